/*
 * Shared setup and actions for the tests. reset nulls the singletons and static flags the app
 * caches, writes the seenTutorial preference and builds a new BillingStore. bindBilling must come
 * after reset, because it registers store as the service bound for the billing intent. start, idle
 * and idleUntil drive activities and the main looper, and answerParentalControl and
 * completePurchase act for the user and the purchase screen.
 */
package br.com.belvizo.vilasesamo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.vilasesamo.models.ZUSubscriptionManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import stubs.BillingStore;
import stubs.CastDevice;

/**
 * What the tests share: a clean start for each (Robolectric keeps statics between tests), the
 * billing stand-in bound as the device would, and the host's part in a purchase.
 */
public final class Support {

    public static final String YEAR = "br.com.belvizo.vilasesamo.subs.365.1";
    public static final String SEMESTER = "br.com.belvizo.vilasesamo.subs.semester.1";
    public static BillingStore store;

    /**
     * The managers are cleared before getCollections runs, so the collections that are priced come
     * from a fresh ZUProductManager.
     */
    public static void reset(boolean seenTutorial) throws Exception {
        clear(ZUFavoriteManager.class, "favoriteManager");
        clear(ZUProductManager.class, "productManager");
        clear(ZUDownloadManager.class, "downloadManager");
        clear(ZUPlaylistManager.class, "instance");
        clear(ZUSubscriptionManager.class, "subscriptionManager");
        clear(Class.forName("br.com.belvizo.vilasesamo.game.gamebase.GameSoundManager"), "instance");
        clear(ZUChromecastManager.class, "device");
        clear(CastDevice.class, "connected");
        ZUChromecastManager.isCasting = false;
        ZUActivity.mService = null;

        android.app.Application application = RuntimeEnvironment.getApplication();
        String key = application.getPackageName() + ".seenTutorial";
        // commit writes synchronously, so the flag is in place before any activity reads it.
        application.getSharedPreferences(application.getPackageName(), 0).edit().putBoolean(key, seenTutorial).commit();

        // Each sell call gives an ID, a type, a display price, an amount and two optional periods.
        // YEAR is a subs item with P1Y and P7D; SEMESTER is inapp with no periods.
        store = new BillingStore(application)
                .sell(YEAR, "subs", "R$ 99,90", 99900000, "P1Y", "P7D")
                .sell(SEMESTER, "inapp", "R$ 59,90", 59900000, null, null);
        for (ZUCollection collection : ZUProductManager.getInstance().getCollections()) {
            // Every collection is sold at R$ 9,90 under its collection ID.
            store.sell(collection.getCollectionID(), "inapp", "R$ 9,90", 9900000, null, null);
        }
    }

    public static void bindBilling() {
        bindBilling(store);
    }

    public static void bindBilling(BillingStore store) {
        // Robolectric hands back this store whenever the app binds the vending billing intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    /**
     * Sets a static field of any visibility to null. getDeclaredField finds only fields declared
     * on owner itself, so an inherited field would throw.
     */
    static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible. idle then
        // runs the work that queued on the main looper, such as fragment transactions.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails after 10 s of wall-clock time. Sleeping 5 ms between looper passes gives
        // background threads time to post their results.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            idle();
        }
    }

    /** Answers the parental control's sum, rightly or not, and taps OK. */
    public static void answerParentalControl(FragmentActivity activity, boolean right) {
        TextView question = activity.findViewById(R.id.pcQuestion);
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(question.getText());
        assertTrue(sum.find());
        // Finds the first "a + b" in the question; a wrong answer adds one. For example, "3 + 4"
        // gives 7 when right and 8 when wrong.
        int answer = Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2)) + (right ? 0 : 1);
        ((EditText) activity.findViewById(R.id.pcAnswer)).setText(String.valueOf(answer));
        activity.findViewById(R.id.pcOk).performClick();
        idle();
    }

    /** The host's part: the purchase screen of the last buy intent returns its result. */
    public static void completePurchase(Activity activity) {
        // Takes the last intent sender started for a result and the intent saved in its pending
        // intent. It delivers that intent as RESULT_OK under the same request code.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
        idle();
    }
}
