package br.com.belvizo.balboa.support.sound;

import android.content.Context;

import br.com.belvizo.balboa.ZUApplication;

/**
 * The sound settings, in the "BALBOA_SOUND" preferences file. Effects are on unless "fx" is false.
 */
public class ZUSoundManager {

    private static ZUSoundManager soundManager;

    public static ZUSoundManager getInstance() {
        if (soundManager == null) {
            soundManager = new ZUSoundManager();
        }
        return soundManager;
    }

    public boolean isFXEnabled() {
        return ZUApplication.getContext().getSharedPreferences("BALBOA_SOUND", Context.MODE_PRIVATE).getBoolean("fx", true);
    }
}
