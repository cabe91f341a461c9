/*
 * Holds four effect sounds in one SoundPool, created lazily as a singleton. Each sound plays once
 * at full volume and normal rate, but only while ZUSoundManager reports effects enabled.
 */
package br.com.belvizo.vilasesamo.game.gamebase;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;
import br.com.belvizo.vilasesamo.R;

public class GameSoundManager {

    private static GameSoundManager instance;
    private SoundPool soundPool;
    private final int VOLUME_LEFT = 1;
    private final int VOLUME_RIGHT = 1;
    private final int PRIORITY = 1;
    private final int LOOP = 0; // 0 nao em loop 1 de 1 x eh toca duas vezes , -1 toca em loop
    private final int RATE = 1;// velocidade de reproducao eh de 0.5f a 2.0f
    private int answerRight;
    private int answerWrong;
    private int flipCard;
    private int gameWin;

    private GameSoundManager() {
        // Set up context and SoundPool object
        Context context = ZUApplication.getContext();
        // Up to 10 simultaneous streams on the music stream; the last argument is the sample-rate
        // converter quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        // Looks the sound up by name in the context's package. getIdentifier returns 0 when
        // nothing is found, and the compiled R.raw id is loaded instead.
        int soundId = context.getResources().getIdentifier("ga_card_right", "raw", context.getPackageName());

        if(soundId != 0) {
            answerRight = soundPool.load(context, soundId, 1);
        }
        else
        {
            answerRight = soundPool.load(context, R.raw.ga_card_right, 1);
        }

        soundId = context.getResources().getIdentifier("ga_card_wrong", "raw", context.getPackageName());

        if(soundId != 0) {
            answerWrong = soundPool.load(context, soundId, 1);
        }
        else
        {
            answerWrong = soundPool.load(context, R.raw.ga_card_wrong, 1);
        }

        soundId = context.getResources().getIdentifier("ga_flip_card", "raw", context.getPackageName());

        if(soundId != 0) {
            flipCard = soundPool.load(context, soundId, 1);
        }
        else
        {
            flipCard = soundPool.load(context, R.raw.ga_flip_card, 1);
        }

        // Unlike the other three sounds, the win sound has no fallback, so gameWin stays 0 when
        // the name is not found.
        soundId = context.getResources().getIdentifier("ga_win", "raw", context.getPackageName());

        if(soundId != 0) {
            gameWin = soundPool.load(context, soundId, 1);
        }
    }

    /**
     * The first call builds the instance and loads every sound; later calls return the same
     * object.
     */
    public static GameSoundManager getInstance() {
        if (null == instance) {
            instance = new GameSoundManager();
        }
        return instance;
    }

    public void  playAnswerRight(){
        // The setting is checked on each call, so turning effects on or off takes effect without
        // reloading sounds.
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(answerRight, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }

    public void  playAnswerWrong(){
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(answerWrong, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }

    public void  playWin(){
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(gameWin, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }

    public void  playFlipCard(){
        if(ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(flipCard, VOLUME_LEFT, VOLUME_RIGHT, PRIORITY, LOOP, RATE);
        }
    }

}
