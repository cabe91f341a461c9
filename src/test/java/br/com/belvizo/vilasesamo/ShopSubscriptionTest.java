/*
 * Covers buying from the shop, the subscription screen and the promo, and how
 * ZUSubscriptionManager treats a subscription's period. A buy click opens the parental control; a
 * right answer sends a buy request to the store. Content unlocks only when the store grants that
 * request and Support.completePurchase returns the purchase result. Prices arrive in the
 * background, so tests wait on price text with idleUntil. setUp does not bind billing, because
 * some tests bind their own store.
 */
package br.com.belvizo.vilasesamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.belvizo.balboa.support.ZUTrialPeriod;
import br.com.belvizo.vilasesamo.models.ZUSubscriptionManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubs.BillingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt")
public class ShopSubscriptionTest {

    private static final String RESGATE = "br.com.belvizo.vilasesamo.grover.pt.resgate";
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Support.reset(true);
    }

    /**
     * Taps the locked resgate tile and waits until both prices from the store are shown. R$ 9,90
     * is the price reset gives each collection, and R$ 99,90 is the price for YEAR.
     */
    private MainActivity openShop() throws Exception {
        Support.bindBilling();
        home = Support.start(MainActivity.class, null);
        HomeTest.tile(home, RESGATE).performClick();
        Support.idle();
        // Kept in a local variable so the lambda can read it.
        TextView collectionPrice = home.findViewById(R.id.shCollButton);
        Support.idleUntil(() -> collectionPrice.getText().toString().equals("R$ 9,90"));
        Support.idleUntil(() -> ((TextView) home.findViewById(R.id.shSubsPrice)).getText().toString().equals("Assine por R$ 99,90"));
        return home;
    }

    private boolean shown(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void theShopSellsBehindTheParentalControlAndAnUnpaidBuyUnlocksNothing() throws Exception {
        openShop();
        home.findViewById(R.id.shSubsButton).performClick();
        Support.idle();
        assertTrue(shown("parental"));

        // A wrong answer keeps the parental dialog open with its error message and sends no buy
        // request.
        Support.answerParentalControl(home, false);
        assertEquals("Resposta errada. Tente de novo.", ((TextView) home.findViewById(R.id.pcMessage)).getText().toString());
        assertTrue(shown("parental"));
        assertEquals(Collections.emptyList(), Support.store.buyRequests());

        // A right answer sends the YEAR request. The store has not been told to grant it, so no
        // purchase screen is launched, the promo is still due and the tile stays locked.
        Support.answerParentalControl(home, true);
        assertFalse(shown("parental"));
        assertEquals(Arrays.asList(Support.YEAR), Support.store.buyRequests());
        assertNull(shadowOf(home).getLastIntentSenderRequest());
        assertTrue(ZUSubscriptionManager.getInstance().shouldShowPromo());
        assertEquals(R.drawable.hm_lock, HomeTest.overlay(HomeTest.tile(home, RESGATE)));
    }

    @Test
    public void aGrantedCollectionPurchaseUnlocksThatCollectionAndClosesTheShop() throws Exception {
        openShop();
        // Makes the store approve the coming buy, so the app launches a purchase screen that
        // completePurchase then answers.
        Support.store.grantNextPurchase();
        home.findViewById(R.id.shCollButton).performClick();
        Support.idle();
        Support.answerParentalControl(home, true);
        Support.completePurchase(home);

        // The collection is bought under its collection ID, and only tiles in group grover unlock.
        assertEquals(Arrays.asList("br.com.belvizo.vilasesamo.grover.pt"), Support.store.buyRequests());
        assertFalse(shown("shop"));
        for (ProductView tile : HomeTest.tiles(home)) {
            boolean grover = tile.getProduct().getCollection().getGroup().equals("grover");
            assertEquals(grover ? R.drawable.hm_download : R.drawable.hm_lock, HomeTest.overlay(tile));
        }
    }

    @Test
    public void theSubscriptionScreenBuysTheSelectedBoxAndAGrantedOneUnlocksEverything() throws Exception {
        Support.bindBilling();
        home = Support.start(MainActivity.class, null);
        // With no subscription, the promo shows on start.
        assertTrue(shown("promo"));
        home.findViewById(R.id.btnSubscription).performClick();
        Support.idle();
        // Waits until the semester price is filled before reading the four texts.
        Support.idleUntil(() -> ((TextView) home.findViewById(R.id.semesterPriceTextView)).getText().length() > 0);
        assertEquals("R$ 99,90", ((TextView) home.findViewById(R.id.yearlyPriceTextView)).getText().toString());
        assertEquals("R$ 59,90", ((TextView) home.findViewById(R.id.semesterPriceTextView)).getText().toString());
        // The 7 days in the yearly title come from the P7D trial that reset gives YEAR, worded by
        // ZUTrialPeriod.
        assertEquals("Anual, 7 dias grátis", ((TextView) home.findViewById(R.id.anualTitle)).getText().toString());
        assertEquals("Semestral, 7 dias grátis", ((TextView) home.findViewById(R.id.semesterText)).getText().toString());
        assertTrue(((RadioButton) home.findViewById(R.id.anualRadioButton)).isChecked());

        // Tapping the box, not its radio button, selects the semester option.
        home.findViewById(R.id.semesterBox).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.semesterRadioButton)).isChecked());
        Support.store.grantNextPurchase();
        home.findViewById(R.id.trialButton).performClick();
        Support.idle();
        Support.answerParentalControl(home, true);
        Support.completePurchase(home);

        assertEquals(Arrays.asList(Support.SEMESTER), Support.store.buyRequests());
        assertFalse(shown("subscription"));
        for (ProductView tile : HomeTest.tiles(home)) {
            assertEquals(R.drawable.hm_download, HomeTest.overlay(tile));
        }
        // After a granted subscription the promo is no longer due, and a fresh start of home does
        // not show it.
        assertFalse(ZUSubscriptionManager.getInstance().shouldShowPromo());
        home = Support.start(MainActivity.class, null);
        assertFalse(shown("promo"));
    }

    @Test
    public void aSubscriptionWhosePeriodHasPassedUnlocksNothing() {
        // Two spans of 366 days come to 63,244,800,000 ms, well past a one-year period. The 2L
        // keeps the product in long arithmetic, because as an int it would overflow.
        long twoYearsAgo = System.currentTimeMillis() - 2L * 366 * 24 * 3600 * 1000;
        ZUSubscriptionManager.getInstance().activateSubscription(Support.YEAR, twoYearsAgo);
        // With only this expired YEAR subscription, nothing unlocks and the promo stays due.
        assertFalse(ZUSubscriptionManager.getInstance().isUnlocked(null));
        assertTrue(ZUSubscriptionManager.getInstance().shouldShowPromo());

        // Activating SEMESTER with no start time unlocks, and deactivating it locks again.
        ZUSubscriptionManager.getInstance().activateSubscription(Support.SEMESTER);
        assertTrue(ZUSubscriptionManager.getInstance().isUnlocked(null));
        ZUSubscriptionManager.getInstance().deactivateSubscription(Support.SEMESTER);
        assertFalse(ZUSubscriptionManager.getInstance().isUnlocked(null));
    }

    @Test
    public void trialPeriodsReadAsWords() {
        // ISO 8601 periods of one unit become Portuguese words, singular or plural. Empty input
        // and combined periods such as P1Y2M give an empty string.
        assertEquals("3 dias", ZUTrialPeriod.parseDuration("P3D"));
        assertEquals("1 semana", ZUTrialPeriod.parseDuration("P1W"));
        assertEquals("2 meses", ZUTrialPeriod.parseDuration("P2M"));
        assertEquals("1 ano", ZUTrialPeriod.parseDuration("P1Y"));
        assertEquals("", ZUTrialPeriod.parseDuration(""));
        assertEquals("", ZUTrialPeriod.parseDuration("P1Y2M"));
    }

    @Test
    public void thePromoClosesAfterFifteenSecondsUntouchedOnScreen() throws Exception {
        Support.bindBilling();
        // The controller is kept so the test can stop and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        Support.idleUntil(() -> ((TextView) home.findViewById(R.id.prSubsPrice)).getText().toString().equals("Assine por R$ 99,90"));
        // The promo is on screen for 10 s, stopped for 10 s, then resumed. It is still shown 14 s
        // after the resume and gone at 15 s. So the count starts over on resume instead of going
        // on from 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(shown("promo"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown("promo"));
    }

    @Test
    public void thePromoClosesAtOnceWhenPricesCantLoad() throws Exception {
        // This store answers every price query with RESPONSE_CODE 3 and no details, so no prices
        // arrive.
        Support.bindBilling(new BillingStore(RuntimeEnvironment.getApplication()) {
            @Override
            public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle unavailable = new Bundle();
                unavailable.putInt("RESPONSE_CODE", 3);
                return unavailable;
            }
        });
        // Only created at first, so the attached promo can be seen before it closes, which happens
        // after start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        home = controller.get();
        Support.idle();
        assertTrue(shown("promo"));
        controller.start().resume();
        Support.idleUntil(() -> !shown("promo"));
    }
}
