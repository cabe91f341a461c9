/*
 * Runs a memory card game whose card images and words depend on the theme string passed in the
 * "tema" intent extra. getNumberOfCards maps the theme to a card count. loadCardDrawables and
 * loadWords then look up resources named by a theme prefix plus an index from 1 to that count and
 * refill the base class lists cardsDrawable and words. onResume starts a new game each time the
 * activity returns to the foreground, and onClickPlus moves to the next level and restarts the
 * game.
 */
package br.com.belvizo.vilasesamo.game;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.vilasesamo.R;
import br.com.belvizo.vilasesamo.game.gamebase.ZUMemoryGameActivity;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends ZUMemoryGameActivity {

    /**
     * Replaced in onCreate by the intent extra; the literal only applies to code that runs before
     * that assignment.
     */
    String tema = "fruit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_game);
        super.onCreate(savedInstanceState);
        tema = getIntent().getStringExtra("tema");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_game;
    }

    @Override
    public void onResume() {
        super.onResume();
        enableImmersiveMode(getWindow().getDecorView());
        // A new game starts on every resume, so coming back from the background resets the board.
        startNewGame();
    }

    /**
     * A selected button is ignored. Otherwise, moving up a level means a lower one now exists, so
     * minus is re-enabled; plus is dimmed and disabled once the last level is reached.
     */
    @Override
    public void onClickPlus(View v){
        if (v.isSelected()){
            return;
        } else {
            btnMinus.setClickable(true);
            btnMinus.setAlpha(1f);
            chooseNextAvailableLevel(true);
            if (checkIsLastLevel(true)){
                v.setAlpha(0.25f);
                v.setClickable(false);
            }
            startNewGame();
        }
    }

    public void onClickTest(View v){
        onCLickChangePositionsTest();
    }

    /**
     * Left empty, so promo fragments are never shown from this activity.
     */
    @Override
    public void openPromoFragment(Fragment fragment, String tag, boolean keepPreviousFragments) {}

    @Override
    public void closeFragments() {
        // The blackout overlay is faded only on tablets, matching the is_tablet resource flag; one
        // back stack entry is then popped.
        if (getResources().getBoolean(R.bool.is_tablet)){
            findViewById(R.id.blackout).animate().alpha(0f);
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClickClose(View view) {
        onBackPressed();
    }

    /**
     * For example, "forms" gives 10, so the loaders fetch ga_forms_1 through ga_forms_10; an
     * unknown theme falls back to the fruit count.
     */
    @Override
    public int getNumberOfCards() {
        switch (tema){
            case "fruit":
                return 15;
            case "alphabet":
                return 26;
            case "forms":
                return 10;
            default:
                return 15;
        }
    }

    /**
     * Builds a local list first and then replaces the contents of cardsDrawable, so the base class
     * keeps the same list object. getIdentifier returns 0 for a missing name, and getDrawable is
     * not guarded against that here.
     */
    @Override
    public void loadCardDrawables() {
        List<Drawable> drawables = new ArrayList<>();
        switch (tema){
            case "fruit":
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    int resourceId = getResources().getIdentifier("ga_card_" + i, "drawable", getPackageName());
                    drawables.add(getResources().getDrawable(resourceId));
                }
                cardsDrawable.clear();
                cardsDrawable.addAll(drawables);
                break;
            case "alphabet":
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    int resourceId = getResources().getIdentifier("ga_alphabet_" + i, "drawable", getPackageName());
                    drawables.add(getResources().getDrawable(resourceId));
                }
                cardsDrawable.clear();
                cardsDrawable.addAll(drawables);
                break;
            case "forms":
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    int resourceId = getResources().getIdentifier("ga_forms_" + i, "drawable", getPackageName());
                    drawables.add(getResources().getDrawable(resourceId));
                }
                cardsDrawable.clear();
                cardsDrawable.addAll(drawables);
                break;
            default:
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    int resourceId = getResources().getIdentifier("ga_card_" + i, "drawable", getPackageName());
                    drawables.add(getResources().getDrawable(resourceId));
                }
                cardsDrawable.clear();
                cardsDrawable.addAll(drawables);
                break;
        }
    }


    /**
     * Same naming scheme as the drawables, but for string resources. A missing string adds ""
     * instead, so words always holds getNumberOfCards entries and stays aligned by index with the
     * card images.
     */
    @Override
    public void loadWords() {
        List<String> strings = new ArrayList<>();
        switch (tema){
            case "fruit":
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    try {
                        int resourceId = getResources().getIdentifier("ga_card_" + i, "string", getPackageName());
                        strings.add(getResources().getString(resourceId));
                    } catch (Resources.NotFoundException e){
                        e.printStackTrace();
                        strings.add("");
                    }
                }
                words.clear();
                words.addAll(strings);
                break;
            case "alphabet":
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    try {
                        int resourceId = getResources().getIdentifier("ga_alphabet_" + i, "string", getPackageName());
                        strings.add(getResources().getString(resourceId));
                    } catch (Resources.NotFoundException e){
                        e.printStackTrace();
                        strings.add("");
                    }
                }
                words.clear();
                words.addAll(strings);
                break;
            case "forms":
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    try {
                        int resourceId = getResources().getIdentifier("ga_forms_" + i, "string", getPackageName());
                        strings.add(getResources().getString(resourceId));
                    } catch (Resources.NotFoundException e){
                        e.printStackTrace();
                        strings.add("");
                    }
                }
                words.clear();
                words.addAll(strings);
                break;
            default:
                for (int i = 1; i <= getNumberOfCards(); i++) {
                    try {
                        int resourceId = getResources().getIdentifier("ga_card_" + i, "string", getPackageName());
                        strings.add(getResources().getString(resourceId));
                    } catch (Resources.NotFoundException e){
                        e.printStackTrace();
                        strings.add("");
                    }
                }
                words.clear();
                words.addAll(strings);
                break;
        }
    }

    /**
     * Tells the base game class which container in activity_game holds the cards.
     */
    @Override
    public int getGameLinearLayoutId() {
        return R.id.gameArea;
    }
}
