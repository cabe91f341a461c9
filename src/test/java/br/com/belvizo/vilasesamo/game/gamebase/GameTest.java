/*
 * Tests the memory card game in GameActivity, started with a tema extra that names the theme.
 * cards reads the dealt Card views row by row from gameArea. pairs orders the non-joker cards so
 * that positions 0 and 1, 2 and 3 and so on are matching pairs, and joker finds a joker. Time only
 * passes through wait on the main looper, so delayed steps such as the restart overlay run only
 * when a test idles.
 */
package br.com.belvizo.vilasesamo.game.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.belvizo.vilasesamo.R;
import br.com.belvizo.vilasesamo.Support;
import br.com.belvizo.vilasesamo.game.GameActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        Support.reset(true);
    }

    private GameActivity start(String tema) {
        game = Support.start(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("tema", tema));
        // Idles 60 ms after start so that work the game posts has run before the cards are read.
        wait(60);
        return game;
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<Card> cards() {
        List<Card> cards = new ArrayList<>();
        ViewGroup rows = game.findViewById(R.id.gameArea);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cards.add((Card) row.getChildAt(j));
            }
        }
        return cards;
    }

    /** The two cards of each pair, pair after pair. */
    private List<Card> pairs() {
        // Two cards match when neither is a joker and both have the same view id. The contains
        // check keeps a pair from being added twice, since the second card of a pair is already
        // listed when the loop reaches it. With two pairs and two jokers, this returns four cards.
        List<Card> pairs = new ArrayList<>();
        for (Card card : cards()) {
            for (Card other : cards()) {
                if (card != other && !card.isJoker && card.getId() == other.getId() && !pairs.contains(card)) {
                    pairs.add(card);
                    pairs.add(other);
                }
            }
        }
        return pairs;
    }

    private Card joker() {
        for (Card card : cards()) {
            if (card.isJoker) {
                return card;
            }
        }
        throw new AssertionError("no joker");
    }

    private String drawableName(Card card) {
        // Gives the name of the resource the card image was created from, so its theme prefix can
        // be checked.
        return game.getResources().getResourceEntryName(shadowOf(card.getCardImage()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void eachThemeDealsTheEasyLevelFromItsOwnCards() {
        String[][] themes = {{"fruit", "ga_card_"}, {"alphabet", "ga_alphabet_"}, {"forms", "ga_forms_"}};
        for (String[] theme : themes) {
            start(theme[0]);
            // The easy level deals 6 cards: 2 distinct pairs plus 2 jokers.
            assertEquals(6, cards().size());
            assertEquals(4, pairs().size());
            for (Card card : cards()) {
                assertTrue(drawableName(card), drawableName(card).startsWith(card.isJoker ? "ga_joker_" : theme[1]));
                assertEquals(game.getResources().getDimension(R.dimen.gameTextSizeEasy), card.cardCenterText.getTextSize(), 0.5f);
            }
            Set<Integer> pairIds = new HashSet<>();
            for (Card card : pairs()) {
                pairIds.add(card.getId());
            }
            assertEquals(2, pairIds.size());
        }
    }

    @Test
    public void pairsMatchAndStayAndMatchingThemAllShowsTheRestartOverlayThatRestartsByItself() {
        start("fruit");
        List<Card> pairs = pairs();
        // Clicking cards from two different pairs is a miss, and both keep their listeners.
        pairs.get(0).performClick();
        pairs.get(2).performClick();
        assertTrue(pairs.get(0).hasOnClickListeners() && pairs.get(2).hasOnClickListeners());

        // A match removes the click listeners of both cards.
        pairs.get(0).performClick();
        pairs.get(1).performClick();
        assertFalse(pairs.get(0).hasOnClickListeners() || pairs.get(1).hasOnClickListeners());

        View restart = game.findViewById(R.id.gameOverView);
        pairs.get(2).performClick();
        pairs.get(3).performClick();
        // Matching the last pair shows the restart overlay only after a delay. It hides 3.5 s
        // later, when a new deal replaces the cards with clickable ones.
        assertEquals(View.GONE, restart.getVisibility());
        wait(1000);
        assertEquals(View.VISIBLE, restart.getVisibility());
        wait(3500);
        assertEquals(View.GONE, restart.getVisibility());
        assertNotSame(pairs.get(0), cards().get(0));
        assertTrue(cards().get(0).hasOnClickListeners());
    }

    @Test
    public void gamesWithAPartialLastRowAnOddNumberOfJokersOrNoJokersCanBeWon() {
        start("fruit");
        View restart = game.findViewById(R.id.gameOverView);
        // columns, cards asked for, jokers, cards dealt
        int[][] shapes = {{2, 4, 0, 4}, {5, 12, 3, 13}};
        // With 5 columns, 13 cards fill two rows of 5 and a last row of 3, and 3 jokers is an odd
        // count. The 2-column shape deals 4 cards and has no jokers. Asking for 12 cards with 3
        // jokers deals 13.
        for (int[] shape : shapes) {
            // Builds a MemoryGame directly from the activity's drawables and words, so any shape
            // can be dealt.
            MemoryGame memoryGame = new MemoryGame(game, (LinearLayout) game.findViewById(R.id.gameArea));
            memoryGame.textSizeDimen = game.getTextSizeDimen();
            ArrayList<Drawable> jokers = new ArrayList<>(Collections.nCopies(shape[2], game.jokersDrawable.get(0)));
            memoryGame.start(shape[0], game.cardsBorderNormalDrawable, game.cardsBorderSelectedDrawable, game.cardsBorderMistakeDrawable, game.cardsDrawable, game.words, jokers, shape[1]);
            wait(1500);
            assertEquals(shape[3], cards().size());
            // Clicking the pairs in order matches each pair once. The jokers are never clicked,
            // yet the game is still won.
            for (Card card : pairs()) {
                card.performClick();
            }
            wait(1000);
            assertEquals(View.VISIBLE, restart.getVisibility());
            // Hidden by hand so the next shape's win shows the overlay again.
            restart.setVisibility(View.GONE);
        }
    }

    @Test
    public void aJokerTappedFirstIsRejected() {
        start("forms");
        List<Card> pairs = pairs();
        // A joker clicked first is refused. The following pair still matches, and the joker keeps
        // its listener.
        joker().performClick();
        pairs.get(0).performClick();
        pairs.get(1).performClick();
        assertFalse(pairs.get(0).hasOnClickListeners());
        assertTrue(joker().hasOnClickListeners());
    }

    @Test
    public void plusAndMinusChangeTheLevelWithinItsLimits() {
        start("alphabet");
        View plus = game.findViewById(R.id.btnPlus);
        View minus = game.findViewById(R.id.btnMinus);
        // The game starts at the lowest level, so minus starts unclickable.
        assertFalse(minus.isClickable());

        // The levels deal 6, 12 and 20 cards. Plus stops being clickable at 20 and minus at 6.
        plus.performClick();
        assertEquals(12, cards().size());
        assertTrue(minus.isClickable() && plus.isClickable());
        plus.performClick();
        assertEquals(20, cards().size());
        assertFalse(plus.isClickable());

        minus.performClick();
        minus.performClick();
        assertEquals(6, cards().size());
        assertFalse(minus.isClickable());
        assertTrue(plus.isClickable());
    }

    @Test
    public void soundsPlayOnlyWhileEffectsAreOn() throws Exception {
        start("fruit");
        // soundPool is a non-public field of the GameSoundManager singleton, so it is read by
        // reflection and its shadow reports which resources were played.
        Field field = GameSoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool sounds = (SoundPool) field.get(GameSoundManager.getInstance());
        List<Card> pairs = pairs();
        pairs.get(0).performClick();
        pairs.get(1).performClick();
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.ga_card_right));

        // Turning fx off in the BALBOA_SOUND preferences stops the flip and win sounds in the game
        // that is already running. clearPlayed drops the sounds recorded before the change.
        game.getSharedPreferences("BALBOA_SOUND", 0).edit().putBoolean("fx", false).commit();
        shadowOf(sounds).clearPlayed();
        pairs.get(2).performClick();
        pairs.get(3).performClick();
        wait(1000);
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.ga_flip_card) || shadowOf(sounds).wasResourcePlayed(R.raw.ga_win));
    }
}
