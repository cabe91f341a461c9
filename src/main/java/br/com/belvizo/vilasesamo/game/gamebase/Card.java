/*
 * Builds one card of the memory grid from the card layout. Each card has a centre image, a border
 * drawn over it, a highlight border shown or hidden to mark selection, and a caption. The
 * overridden getId returns a pair id, so two cards match when these ids are equal. Border feedback
 * is a chain of delayed highlight toggles. Joker changes swap the id, caption and image together
 * while the centre image slides out and back in.
 */
package br.com.belvizo.vilasesamo.game.gamebase;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.belvizo.balboa.support.ui.ZUTextEffectsView;
import br.com.belvizo.vilasesamo.R;

class Card extends RelativeLayout{
    ImageView cardCenterImage;
    ImageView cardDefaultBorder;
    ImageView cardHighlightBorder;
    ZUTextEffectsView cardCenterText;

    public String cardtext;
    public boolean isJoker = false;
    /**
     * Cleared while the card is selected or matched; jokers are only moved from or onto cards
     * where this is true.
     */
    public boolean isAvailableForChangePosition = true;

    private Drawable defaultBorderImage;
    private Drawable highlightBorderImage;
    private Drawable highlightMistakeBorderImage;
    private Drawable cardImage;
    /**
     * Pair id returned by getId; both cards of a pair share it, and the joker methods trade it
     * between cards.
     */
    private int id;
    private int textSize;


    public Card(Context context, int id, Drawable cardImage, Drawable cardNormalBorder, Drawable cardSelectedBorder, Drawable cardMistakeBorder, String text, int textSizeDimen) {
        super(context);

        this.defaultBorderImage = cardNormalBorder;
        this.highlightBorderImage = cardSelectedBorder;
        this.highlightMistakeBorderImage = cardMistakeBorder;
        this.cardtext = text;
        this.textSize = textSizeDimen;
        this.id = id;
        this.cardImage = cardImage;
        setupCard();
    }

    public void setupCard(){

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this card makes the views found below its children; without this inflate
        // each findViewById would return null.
        inflater.inflate(R.layout.card, this, true);

        cardCenterImage = findViewById(R.id.cardCenterImage);
        cardCenterImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        cardDefaultBorder = findViewById(R.id.cardDefaultBorder);
        cardDefaultBorder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        cardHighlightBorder = findViewById(R.id.cardHighlightBorder);
        cardHighlightBorder.setImageDrawable(highlightBorderImage);

        setImageDrawable(getCardImage());
        setForegroundImageDrawable(defaultBorderImage);

        cardCenterText = findViewById(R.id.cardCenterText);
        cardCenterText.setText(cardtext);
        // getDimension already yields pixels, so the size is set in px to avoid scaling it a
        // second time.
        cardCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize));
    }

    /**
     * Shows the drawable, keeps it as the image returned by getCardImage, and resets the top
     * border to the default one.
     */
    public void setImageDrawable(Drawable drawable){
        cardCenterImage.setImageDrawable(drawable);
        cardImage = drawable;
        setForegroundImageDrawable(defaultBorderImage);
    }

    public void setForegroundImageDrawable(Drawable drawable){
        cardDefaultBorder.setImageDrawable(drawable);
    }

    public void setCardHighlight(boolean isTrue){

        if(isTrue){
            cardHighlightBorder.setVisibility(View.VISIBLE);
        }else{
            cardHighlightBorder.setVisibility(View.GONE);
        }
    }

    public Drawable getCardImage(){
        return cardImage;
    }

    /**
     * Used after a match, so later taps on the card reach no handler.
     */
    public void disableTap(){
        super.setOnClickListener(null);
    }

    /**
     * Returns the pair id rather than the view id, which is what the game compares to decide a
     * match.
     */
    @Override
    public int getId() {
        return id;
    }

    public void setCardId(int id) {
        this.id = id;
    }

    /**
     * Posts eleven toggles 80 ms apart, from 0 to 800 ms. Even steps show the highlight, so it
     * blinks and ends shown at step 10. The caption then fades to full alpha and plays slide_up.
     */
    public void startWinAnimation(){
        cardHighlightBorder.setImageDrawable(highlightBorderImage);
        for (int i=0; i <= 10;i++) {
            winBorderAnimation(i);
        }
        cardCenterText.animate().alpha(1);
        Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        alphaAnimation.setFillBefore(true);
        cardCenterText.setAnimation(alphaAnimation);
        alphaAnimation.startNow();

    }

    /**
     * Posts five toggles using the mistake border, from 0 to 320 ms. Odd steps show it, so it ends
     * hidden at step 4, where the normal highlight image is restored for the next selection.
     */
    public void startLoseAnimation(){
        cardHighlightBorder.setImageDrawable(highlightMistakeBorderImage);
        for (int i=0; i <= 4;i++) {
            loseBorderAnimation(i);
        }
    }

    /**
     * The id, caption and image change at once, so getCardImage returns the new image before the
     * slide animation shows it.
     */
    public void changeToJoker(int removedCardId, Drawable removedCardDrawableImage, String removedCardText){
        this.isJoker = true;
        this.cardtext = removedCardText;
        cardCenterText.setText(removedCardText);
        this.setCardId(removedCardId);
        this.cardImage = removedCardDrawableImage;
        toJokerAnimation(removedCardDrawableImage);
    }

    public void changeFromJoker(int jokerId, Drawable jokerDrawableImage, String jokerText){
        this.isJoker = false;
        this.cardtext = jokerText;
        cardCenterText.setText(jokerText);
        this.setCardId(jokerId);
        this.cardImage = jokerDrawableImage;
        fromJokerAnimation(jokerDrawableImage);
    }

    private void winBorderAnimation(final int count){

        postDelayed(new Runnable() {
            @Override
            public void run() {
                setCardHighlight(count%2==0);

            }
        }, count*80);

    }

    private void loseBorderAnimation(final int count){

        postDelayed(new Runnable() {
            @Override
            public void run() {
                setCardHighlight(count%2!=0);
                if(count ==4){
                    cardHighlightBorder.setImageDrawable(highlightBorderImage);
                }
            }
        }, count*80);

    }

    /**
     * Slides the image left by its width over 400 ms, then swaps the drawable and places the view
     * at x equal to its width. It then eases translation back to zero in 100 ms. The listener is
     * cleared for that second run so its end does not repeat the swap.
     */
    private void toJokerAnimation(final Drawable jokerDrawableImage){
        cardCenterImage.animate().translationX(-cardCenterImage.getWidth()).setDuration(400).setInterpolator(new AnticipateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardCenterImage.setImageDrawable(jokerDrawableImage);
                cardCenterImage.setX(cardCenterImage.getWidth());
                cardCenterImage.animate().translationX(0).setDuration(100).setListener(null).setInterpolator(new DecelerateInterpolator());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void fromJokerAnimation(final Drawable cardImage){
        cardCenterImage.animate().translationX(-cardCenterImage.getWidth()).setDuration(400).setInterpolator(new AnticipateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardCenterImage.setImageDrawable(cardImage);
                cardCenterImage.setX(cardCenterImage.getWidth());
                cardCenterImage.animate().translationX(0).setDuration(100).setListener(null).setInterpolator(new DecelerateInterpolator());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
