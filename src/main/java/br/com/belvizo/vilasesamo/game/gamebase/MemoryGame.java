/*
 * Runs one memory game: it builds a shuffled grid of paired cards plus jokers, reveals it after a
 * delay and takes taps two at a time. It compares the two pair ids and reports matches, mismatches
 * and the end of the game to the activity. The tap state in firstCard, secondCard, lastTap and
 * canTap is shared by onClickCard, selectCard, verifyMatch and unselectCard. Alongside this, a
 * self-rescheduling timer swaps a joker with a random card that is neither selected nor matched.
 */
package br.com.belvizo.vilasesamo.game.gamebase;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class MemoryGame {
    private ZUMemoryGameActivity gameActivity;
    private LinearLayout activityLayout;
    private int numColumns;
    private int totalCards;
    private Drawable cardBorderNormal;
    private Drawable cardBorderSelected;
    private Drawable cardBorderMistake;
    public int timeBeforeChangeJokers = 1400;
    public int textSizeDimen;
    private ArrayList<Drawable> cardImages;
    private ArrayList<String> words;
    private ArrayList<Drawable> jokers;
    private ArrayList<Card> cards;
    private Card firstCard;
    private Card secondCard;
    private int cardsMatched;
    private int lastTap;
    private boolean canTap;
    private boolean firstCardTapped;
    Random r = new Random(Calendar.getInstance().getTimeInMillis());
    int timeBeforeShowAllCards;
    /**
     * Static, so one pending joker swap is shared by all instances, and scheduling for a new game
     * cancels any earlier one.
     */
    private static Handler mHandler;
    private static Runnable mRunnable;

    public MemoryGame(ZUMemoryGameActivity gameActivity, LinearLayout activityLayout){
        this.gameActivity = gameActivity;
        this.activityLayout = activityLayout;
    }

    void start(int numColumns, Drawable cardBorderNormal, Drawable cardBorderSelected, Drawable cardBorderMistake, ArrayList<Drawable> cardImages, ArrayList<String> words, ArrayList<Drawable> jokers,  int totalCards){
        this.numColumns = numColumns;
        this.cardBorderNormal = cardBorderNormal;
        this.cardBorderSelected = cardBorderSelected;
        this.cardBorderMistake = cardBorderMistake;
        this.cardImages = cardImages;
        this.jokers = jokers;
        this.words = words;
        this.totalCards = totalCards;
        // Clears the old grid and resets tap state, so start can be called again for a new game.
        activityLayout.removeAllViews();
        lastTap = -1;
        firstCardTapped = false;
        canTap = false;
        cardsMatched =0;
        setupView();

        // The reveal runs on its own Handler, so cancelHandlerCallbacks does not stop it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                canTap= false;
                showAllCards();
            }
        }, timeBeforeShowAllCards);

        startJokersMovement();

    }

    private void setupView(){
        int j =0;
        cards = new ArrayList<>();
        // Shuffling indices rather than the lists keeps each image paired with the word at the
        // same index.
        ArrayList<Integer> shuffleIndex = new ArrayList<>();

        for (int i =0; i<cardImages.size();i++){
            shuffleIndex.add(i);
        }


        Collections.shuffle(shuffleIndex);

        // Pairs = totalCards/2 minus half the jokers: 12 cards with 2 jokers give 6 - 1 = 5 pairs,
        // so 10 cards plus 2 jokers. cardImages and words need at least that many entries.
        for(int i =1;i<= (totalCards/2)-jokers.size()/2;++i){
            cards.add(new Card(gameActivity, i, cardImages.get(shuffleIndex.get(i-1)), cardBorderNormal, cardBorderSelected, cardBorderMistake, words.get(shuffleIndex.get(i-1)), textSizeDimen));
            cards.add(new Card(gameActivity, i, cardImages.get(shuffleIndex.get(i-1)), cardBorderNormal, cardBorderSelected, cardBorderMistake, words.get(shuffleIndex.get(i-1)), textSizeDimen));
            // One joker is added per pair iteration while jokers remain. Joker ids start at 100,
            // apart from pair ids while there are fewer than 100 pairs.
            if (j<=jokers.size()-1) {
                Card newCard = new Card(gameActivity, j+100, jokers.get(j), cardBorderNormal, cardBorderSelected, cardBorderMistake, "", textSizeDimen);
                newCard.isJoker = true;
                cards.add(newCard); // adiciona jokers
            }
            j++;
        }

        Collections.shuffle(cards);

        LinearLayout.LayoutParams params;
        LinearLayout linearLayout = null;
        int position = 0;
        // A new row starts every numColumns cards. A row is attached to the layout once it holds
        // numColumns cards, or with the last card.
        for (final Card card : cards){
            if(position%numColumns == 0) {
                linearLayout = new LinearLayout(gameActivity);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f);
                params.setMarginStart(5);
                params.setMarginEnd(5);
                params.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(params);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            }
            // Width 0 with weight 1 splits a row evenly among its cards until resizeCards replaces
            // these params.
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            card.setLayoutParams(params);
            final int finalPosition = position;
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCard(card, finalPosition);
                }
            });
            card.setAlpha(0);
            linearLayout.addView(card);
            if(position%numColumns == numColumns-1 || position == cards.size()-1) {
                activityLayout.addView(linearLayout);
            }
            position++;
        }

    }

    /**
     * Sets each card's width to the width its centre image is drawn at: intrinsic width times the
     * X scale in the image matrix, so 200 px at scale 0.5 gives 100. The new params carry no
     * weight, so cards stop stretching across the row.
     */
    public void resizeCards(){

        for(Card card : cards){
            float[] f = new float[9];
            card.cardCenterImage.getImageMatrix().getValues(f);
            final float scaleX = f[Matrix.MSCALE_X];
            float intrinsicWidth = card.cardCenterImage.getDrawable().getIntrinsicWidth();
            int scaledWidth = Math.round(intrinsicWidth * scaleX);
            card.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            Log.i("BITMAP_SIZE:  " , String.valueOf((float) scaledWidth));
        }
    }

    /**
     * Ignores taps while locked or on the grid position in lastTap. The first tap sets firstCard.
     * The second sets secondCard and locks taps until verifyMatch or unselectCard unlocks them.
     */
    private void onClickCard(final Card card , int i){
        if(canTap) {
            if(lastTap!=i) {
                lastTap = i;
                if (firstCardTapped) {
                    canTap = false;
                    secondCard = card;
                } else {
                    firstCardTapped = true;
                    firstCard = card;
                }
                selectCard(card);
            }
        }
    }

    private void verifyMatch(){
        if(firstCard==null || secondCard==null) return;

        // A joker keeps a joker id through swaps, so a joker tapped second never matches.
        if(firstCard.getId() == secondCard.getId()){
            gameActivity.onCardsMatchListener();
            lastTap = -1;
            firstCardTapped = false;
            canTap = true;
            firstCard.disableTap();
            firstCard.startWinAnimation();
            firstCard.isAvailableForChangePosition = false;
            secondCard.disableTap();
            secondCard.startWinAnimation();
            secondCard.isAvailableForChangePosition = false;
            cardsMatched+=2;
            // cardsMatched counts cards, two per pair, and jokers never match. With 12 cards and 2
            // jokers the game ends at 10, as it does with 3 jokers.
            if (cardsMatched==((totalCards/2)-jokers.size()/2)*2){
                cancelHandlerCallbacks();
                onGameFinish();
            }
        }else{
            gameActivity.onCardsDontMatchListener();
            // unselectCard(firstCard) nulls only firstCard, so secondCard is still set for the
            // second call, which then nulls it.
            unselectCard(firstCard);
            unselectCard(secondCard);
            gameActivity.onCardHideListener();
        }
    }

    private void onGameFinish(){

        gameActivity.onGameFinishListener();
    }

    /**
     * A joker tapped first is rejected at once through the mismatch and hide callbacks. Any other
     * card is highlighted and locked against joker swaps, and a second card goes to verifyMatch.
     */
    private void selectCard(final Card card){
        if(card.isJoker && card==firstCard){
            gameActivity.onCardsDontMatchListener();
            unselectCard(card);
            gameActivity.onCardHideListener();
        }else {
            card.setCardHighlight(true);
            card.isAvailableForChangePosition = false;

            if (card == secondCard) {
                verifyMatch();
            } else {
                gameActivity.onCardShowListener();
            }
        }
    }

    private void unselectCard(final Card card){
        card.startLoseAnimation();
        card.isAvailableForChangePosition = true;
        lastTap = -1;
        firstCardTapped = false;
        firstCard = null;
        canTap = true;
        if(card==secondCard){
            secondCard = null;
        }
    }

    /**
     * Each card grows from scale 0 with a 10 ms stagger, so with 12 cards the last starts at 110
     * ms. canTap becomes true once the loop reaches the last card, while the animations are still
     * running.
     */
    private void showAllCards(){
        gameActivity.onCardShowListener();
        resizeCards();
        int i=0;
        for(final Card card : cards){
            card.setAlpha(1);
            card.setScaleX(0);
            card.setScaleY(0);
            if(i==cards.size()-1){ // se for o ultimo card habilita tap no jogo
                canTap = true;
            }
            card.animate().scaleX(1).scaleY(1).setStartDelay(i*10).start();
            i++;
        }
    }

    /**
     * Each run swaps one random available joker with an available non-joker and schedules the next
     * run. With no joker available it returns without rescheduling, which ends the cycle.
     */
    public void startJokersMovement(){

        useHandler(new Runnable() {
            @Override
            public void run() {
                List<Card> jokers = new ArrayList<>();
                for (Card card : cards){
                    if (card.isJoker && card.isAvailableForChangePosition){
                        jokers.add(card);
                    }
                }
                if (jokers.isEmpty()) return;


                    Card joker = jokers.get(r.nextInt(jokers.size())); // pega um joker para ser movimentado
                    int destCardIndex = 0;

                    // Keeps drawing until it hits a non-joker card still available for change; the
                    // loop has no other exit.
                    do {
                        destCardIndex = r.nextInt(cards.size());
                    } while (cards.get(destCardIndex).isJoker || !cards.get(destCardIndex).isAvailableForChangePosition); // verifica se card sorteado eh diferente de joker e disponivel

                    try {
                        // The target's values are read before changeToJoker overwrites them and
                        // then go to the old joker, so the two cards trade id, caption and image.
                        int newJokerId = cards.get(destCardIndex).getId();
                        String newJokerText = cards.get(destCardIndex).cardtext;
                        Drawable newJokerDrawableImage = cards.get(destCardIndex).getCardImage();
                        cards.get(destCardIndex).changeToJoker(joker.getId(), joker.getCardImage(), joker.cardtext);
                        joker.changeFromJoker(newJokerId, newJokerDrawableImage, newJokerText);
                        startJokersMovement();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

            }
        }, timeBeforeChangeJokers);

    }

    /**
     * Keeps at most one pending task: before posting, it removes the earlier one along with every
     * other callback and message on the shared Handler. The Handler binds to the looper of the
     * thread that made the first call.
     */
    private void useHandler(final Runnable runnable, int timer) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }

        mRunnable = new Runnable() {

            @Override
            public void run() {
                runnable.run();
            }
        };

        mHandler.postDelayed(mRunnable, timer);
    }

    /**
     * Drops the pending joker swap; called when the last pair matches.
     */
    public void cancelHandlerCallbacks() {
        if (mRunnable!= null && mHandler!=null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
