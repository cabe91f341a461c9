/*
 * Runs a memory card game screen. It picks a difficulty level, loads card, joker and border images
 * and card words from resources named by index, and passes them to a MemoryGame built on a layout
 * that the subclass names. startNewGame is the entry point and looks up its views, so the content
 * view must already be set when it is called. currentLevel sets the column count, card count,
 * joker count and text size. The plus and minus handlers step through the levels that
 * getAvailableLevels returns for the current orientation. When a game finishes, delayed runnables
 * show the restart view and then restart the game automatically.
 */
package br.com.belvizo.vilasesamo.game.gamebase;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.vilasesamo.R;
import br.com.belvizo.vilasesamo.models.ZUSubscriptionManager;

import java.util.ArrayList;

public abstract class ZUMemoryGameActivity extends ZUActivity {

    /**
     * Resource id of the LinearLayout that MemoryGame fills with cards; startNewGame fades it in
     * from fully transparent over 100 ms.
     */
    public abstract int getGameLinearLayoutId();

    protected View viewRestart;
    protected View btnPlus;
    protected View btnMinus;
    protected MemoryGame memoryGame;

    protected Drawable cardsBorderNormalDrawable, cardsBorderSelectedDrawable, cardsBorderMistakeDrawable;

    /**
     * Copied into each new MemoryGame before start, so a subclass must change it before calling
     * startNewGame.
     */
    protected int timeBeforeShowAllCards = 50;
    /**
     * Starts at 0, which is also MemoryCardLevelVeryEasy; startNewGame treats 0 as "no level
     * chosen yet".
     */
    private int currentLevel;

    /**
     * These are final ints set to constant values, so they count as constant expressions and can
     * serve as switch case labels below.
     */
    public final int MemoryCardLevelVeryEasy = 0;
    public final int MemoryCardLevelEasy = 1;
    public final int MemoryCardLevelNormal = 2;
    public final int MemoryCardLevelHard = 3;
    public final int MemoryCardLevelVeryHard = 4;

    protected ArrayList< Drawable > cardsDrawable = new ArrayList<>();
    protected ArrayList< Drawable > jokersDrawable = new ArrayList<>();
    protected ArrayList< String > words = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initializes the sound manager singleton
        GameSoundManager.getInstance();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (memoryGame != null)
            memoryGame.cancelHandlerCallbacks();
    }

    /**
     * Each call rebuilds everything, because the joker count, columns, card count and text size
     * all depend on currentLevel.
     */
    protected void startNewGame()
    {
        getLayoutViews();
        loadCardDrawables();
        loadCardsBorderDrawable();
        loadJokerDrawables();
        loadWords();

        // On the first start, the lowest available level replaces 0; that is Easy in both
        // orientations, so minus starts disabled.
        if (currentLevel == 0)
        {
            btnMinus.setAlpha(0.25f);
            btnMinus.setClickable(false);
            currentLevel = getAvailableLevels().get(0);
        }

        LinearLayout layout = findViewById(getGameLinearLayoutId());
        layout.setAlpha(0);
        layout.animate().alpha(1).setDuration(100);

        // The previous game's pending callbacks are cancelled so they cannot act on the layout the
        // new game reuses.
        if (memoryGame != null)
            memoryGame.cancelHandlerCallbacks();

        memoryGame = new MemoryGame( this, layout );
        memoryGame.timeBeforeShowAllCards = timeBeforeShowAllCards;
        memoryGame.textSizeDimen = getTextSizeDimen();
        memoryGame.start(
                getNumColumns(),
                cardsBorderNormalDrawable,
                cardsBorderSelectedDrawable,
                cardsBorderMistakeDrawable,
                cardsDrawable,
                words,
                jokersDrawable,
                getNumCards());
    }


    public void getLayoutViews()
    {
        int idViewRestart = getResources().getIdentifier("gameOverView", "id", getPackageName());
        viewRestart = findViewById( idViewRestart );

        int idBtnPlus = getResources().getIdentifier("btnPlus", "id", getPackageName());
        btnPlus = findViewById( idBtnPlus );

        int idBtnMinus = getResources().getIdentifier("btnMinus", "id", getPackageName());
        btnMinus = findViewById( idBtnMinus );
    }

    public void loadCardDrawables()
    {
        ArrayList< Drawable > array = new ArrayList<>();

        // Loads ga_card_1 through ga_card_15. A missing drawable gives id 0, and getDrawable then
        // throws Resources.NotFoundException; unlike loadWords, nothing here catches it.
        for (int i = 1; i <= getNumberOfCards(); i++)
        {
            int id = getResources().getIdentifier("ga_card_" + i, "drawable", getPackageName());
            array.add( getResources().getDrawable( id ) );
        }

        // The list is filled first and then copied into the existing object, so the field keeps
        // the same ArrayList instance from game to game.
        cardsDrawable.clear();
        cardsDrawable.addAll(array);
    }

    public void loadJokerDrawables()
    {
        ArrayList< Drawable > array = new ArrayList<>();

        for (int i = 1; i <= getNumJokers(); i++)
        {
            int id = getResources().getIdentifier("ga_joker_" + i, "drawable", getPackageName());
            array.add( getResources().getDrawable( id ) );
        }

        jokersDrawable.clear();
        jokersDrawable.addAll(array);
    }

    public void loadCardsBorderDrawable()
    {
        int idBorderNormal = getResources().getIdentifier("ga_border_normal", "drawable", getPackageName());
        int idBorderSelected = getResources().getIdentifier("ga_border_selected", "drawable", getPackageName());
        int idBorderMistake = getResources().getIdentifier("ga_border_mistake", "drawable", getPackageName());

        cardsBorderNormalDrawable = getResources().getDrawable( idBorderNormal );
        cardsBorderSelectedDrawable = getResources().getDrawable( idBorderSelected );
        cardsBorderMistakeDrawable = getResources().getDrawable( idBorderMistake );
    }

    /**
     * Words use the same ga_card_i names as the drawables, but as string resources. Index i here
     * therefore pairs with index i in cardsDrawable.
     */
    public void loadWords()
    {
        ArrayList< String > array = new ArrayList<>();

        for (int i = 1; i <= getNumberOfCards(); i++)
        {
            try {
                int id = getResources().getIdentifier("ga_card_" + i, "string", getPackageName());
                array.add(getResources().getString(id));
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
                // A missing string adds an empty entry instead of skipping it, which keeps words
                // aligned with cardsDrawable.
                array.add("");
            }
        }

        words.clear();
        words.addAll(array);
    }

    /**
     * Returns a dimen resource id, not a pixel size; VeryEasy and any unknown level use the Easy
     * size.
     */
    public int getTextSizeDimen()
    {
        int dimen;

        switch (currentLevel)
        {
            case MemoryCardLevelEasy:
                dimen = getResources().getIdentifier("gameTextSizeEasy", "dimen", getPackageName());
                break;
            case MemoryCardLevelNormal:
                dimen = getResources().getIdentifier("gameTextSizeNormal", "dimen", getPackageName());
                break;
            case MemoryCardLevelHard:
                dimen = getResources().getIdentifier("gameTextSizeHard", "dimen", getPackageName());
                break;
            case MemoryCardLevelVeryHard:
                dimen = getResources().getIdentifier("gameTextSizeVeryHard", "dimen", getPackageName());
                break;
            default:
                dimen = getResources().getIdentifier("gameTextSizeEasy", "dimen", getPackageName());
                break;
        }

        return dimen;
    }

    public int getNumJokers()
    {
        int value;

        switch ( currentLevel )
        {
            case MemoryCardLevelVeryEasy:
            case MemoryCardLevelEasy:
                value = 2;
                break;
            default:
                value = 4;
        }

        return value;
    }

    /**
     * Columns and card counts pair into full grids. For Hard in portrait, 4 columns and 20 cards
     * give 5 rows. In landscape, a tablet gets 6 columns and 18 cards (3 rows), and a phone gets 5
     * columns and 20 cards (4 rows).
     */
    public int getNumColumns()
    {
        int value;

        switch ( currentLevel )
        {
            case MemoryCardLevelEasy:
                value = getTableOrientation() == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
                break;
            case MemoryCardLevelNormal:
                value = getTableOrientation() == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
                break;
            case MemoryCardLevelHard:
                if ( getTableOrientation() == Configuration.ORIENTATION_PORTRAIT )
                    value = 4;
                else
                    value = getResources().getBoolean(R.bool.is_tablet) ? 6 : 5;
                break;
            case MemoryCardLevelVeryHard:
                value = 6;
                break;
            default:
                value = 2;
        }

        return value;
    }

    /**
     * Number of distinct card resources to load; how many cards are dealt is set by getNumCards.
     */
    public int getNumberOfCards()
    {
        return 15;
    }

    /**
     * Examples: Normal deals 12 cards, which is 4 rows of 3 in portrait or 3 rows of 4 in
     * landscape. VeryHard deals 24 cards in 6 columns, which is 4 rows.
     */
    public int getNumCards()
    {
        int value;

        switch ( currentLevel )
        {
            case MemoryCardLevelVeryEasy:
                value = 4;
                break;
            case MemoryCardLevelEasy:
                value = 6;
                break;
            case MemoryCardLevelNormal:
                value = 12;
                break;
            case MemoryCardLevelHard:
                value = getTableOrientation() == Configuration.ORIENTATION_PORTRAIT ?
                        20 :
                        (getResources().getBoolean(R.bool.is_tablet) ? 18 : 20);
                break;
            case MemoryCardLevelVeryHard:
                value = 24;
                break;
            default:
                value = 2;
        }

        return value;
    }

    /**
     * Any orientation other than portrait, including undefined, is reported as landscape.
     */
    public int getTableOrientation()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The list is in ascending order, and chooseNextAvailableLevel depends on that. VeryEasy is
     * never listed, and VeryHard appears only in landscape.
     */
    public ArrayList< Integer > getAvailableLevels()
    {
        ArrayList< Integer > list = new ArrayList<>();

        if (getTableOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            list.add(MemoryCardLevelEasy);
            list.add(MemoryCardLevelNormal);
            list.add(MemoryCardLevelHard);
        }
        else
        {
            list.add(MemoryCardLevelEasy);
            list.add(MemoryCardLevelNormal);
            list.add(MemoryCardLevelHard);
            list.add(MemoryCardLevelVeryHard);
        }

        return list;
    }


    public void onCardsMatch()
    {
        GameSoundManager.getInstance().playAnswerRight();
    }

    public void onCardsDontMatch()
    {
        GameSoundManager.getInstance().playAnswerWrong();
    }

    public void onCardShow()
    {
        GameSoundManager.getInstance().playFlipCard();
    }

    public void onCardHide()
    {
    }

    /**
     * These wrappers forward to public hooks that subclasses can override; onCardHide does nothing
     * by default.
     */
    protected void onGameFinishListener()
    {
        onGameFinish();
    }

    protected void onCardsMatchListener()
    {
        onCardsMatch();
    }

    protected void onCardsDontMatchListener()
    {
        onCardsDontMatch();
    }

    protected void onCardShowListener()
    {
        onCardShow();
    }

    protected void onCardHideListener()
    {
        onCardHide();
    }

    public void onClickMinus( View view )
    {
        // A selected button ignores clicks.
        if (view.isSelected())
            return;

        // Going down always leaves a higher level to return to, so plus is re-enabled without a
        // check.
        btnPlus.setAlpha(1.0f);
        btnPlus.setClickable(true);

        chooseNextAvailableLevel(false);

        if ( checkIsLastLevel(false) )
        {
            view.setAlpha( 0.25f );
            view.setClickable( false );
        }

        startNewGame();
    }

    public void onClickPlus( View view )
    {
        if (view.isSelected())
            return;

        // Raising the level past Normal opens the promo when both managers ask for it; the level
        // and the game stay unchanged in that case.
        if ((currentLevel + 1) > MemoryCardLevelNormal && ZUProductManager.getInstance().shouldShowPromo() && ZUSubscriptionManager.getInstance().shouldShowPromo())
        {
            onPromoFragment();
        }
        else
        {
            btnMinus.setClickable(true);
            btnMinus.setAlpha(1f);

            chooseNextAvailableLevel(true);

            // Example: in landscape, going from Hard (3) to VeryHard (4) reaches the last list
            // entry, so plus is disabled.
            if (checkIsLastLevel(true)) {
                view.setAlpha(0.25f);
                view.setClickable(false);
            }

            startNewGame();
        }
    }

    public void onClickRestart( View view )
    {
        // Restarts at the same level; the restart view is hidden after the new game is built.
        startNewGame();
        viewRestart.setVisibility( View.GONE );
    }

    public void onGameFinish()
    {
        // Both runnables are posted on viewRestart, so MemoryGame.cancelHandlerCallbacks does not
        // remove them. They do nothing once another game has started.
        final MemoryGame finishedGame = memoryGame;
        // After 1 second, plays the win sound and shows the restart view.
        viewRestart.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if ( finishedGame != memoryGame )
                    return;
                GameSoundManager.getInstance().playWin(); // sound
                viewRestart.setVisibility( View.VISIBLE );
            }
        }, 1000);

        // Restarts automatically after getFinishDelay, unless the restart view has already been
        // hidden or another game has replaced the finished one.
        viewRestart.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if ( viewRestart.getVisibility() == View.VISIBLE && finishedGame == memoryGame )
                    onClickRestart( viewRestart );
            }
        }, getFinishDelay() );
    }

    /**
     * Measured in milliseconds from onGameFinish, so with the defaults the restart view stays up
     * for 3.5 seconds before the automatic restart.
     */
    public int getFinishDelay()
    {
        return 4500;
    }

    /**
     * Going up takes the first listed level above the current one. Going down takes the entry
     * before the current one in the list. If there is no such level, currentLevel is unchanged; a
     * level missing from the list also leaves it unchanged. Example in landscape with [1,2,3,4] at
     * 2: up gives 3, down gives 1.
     */
    protected void chooseNextAvailableLevel( boolean increase )
    {
        if ( increase )
        {
            for (int level : getAvailableLevels() )
            {
                if ( level > currentLevel )
                {
                    currentLevel = level;
                    break;
                }
            }
        }
        else
        {
            for (int level : getAvailableLevels() )
            {
                if ( level == currentLevel )
                {
                    if (getAvailableLevels().indexOf( level ) != 0)
                        currentLevel = getAvailableLevels().get( getAvailableLevels().indexOf( level ) - 1 );

                    break;
                }
            }
        }
    }

    /**
     * When going up, the result depends only on the final list entry. Example in portrait with
     * [1,2,3] at 3: the last entry is not above 3, so the result is true. When going down, the
     * result is true when the current level is the first entry.
     */
    protected boolean checkIsLastLevel( boolean increase )
    {
        boolean isLast = false;

        if ( increase )
        {
            // last only if no level after the current one is higher
            for ( int level : getAvailableLevels() )
            {
                if (level > currentLevel)
                {
                    isLast = false;
                    continue;
                }

                isLast = true;
            }
        }
        else
        {
            isLast = getAvailableLevels().indexOf( currentLevel ) == 0;
        }

        return isLast;
    }


    /**
     * Subclasses decide how the fragment is shown; onPromoFragment passes the tag "promo" and
     * true.
     */
    public abstract void openPromoFragment( Fragment fragment, String tag, boolean keepPreviousFragments );

    /**
     * Builds the class name from the application package plus ".fragments.PromoFragment" and
     * creates it with its no-argument constructor. The "promo" tag lookup prevents stacking a
     * second instance. Any failure, such as a missing class or constructor, is swallowed and
     * nothing is shown.
     */
    public void onPromoFragment()
    {
        Log.i("promo","openPromoCalled");

        if ( ZUProductManager.getInstance().shouldShowPromo() )
        {
            try
            {
                String packageName = ZUApplication.getContext().getPackageName();
                String className = ".fragments.PromoFragment";

                Class< ? > clazz = Class.forName(packageName + className);

                if (getSupportFragmentManager().findFragmentByTag("promo") == null)
                    openPromoFragment((Fragment) clazz.getConstructor().newInstance(), "promo", true);

            }
            catch (Exception ignored)
            {
            }
        }
    }



    /**
     * memoryGame is assigned only in startNewGame, so this needs a game to have started.
     */
    public void onCLickChangePositionsTest()
    {
        memoryGame.startJokersMovement();
    }

}
