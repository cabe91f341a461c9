/*
 * Follows a first run through onboarding with seenTutorial false. Home opens on the onboard
 * fragment. Tapping a page that is not current only moves the pager; tapping the current page
 * closes onboarding, stores the flag, puts that page's video in the playlist and starts
 * VideoActivity. A second start of home then skips onboarding.
 */
package br.com.belvizo.vilasesamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.vilasesamo.fragments.OnboardFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt")
public class OnboardTest {

    /**
     * Searches the attached child pages by their position argument rather than by list index,
     * because the fragment list order need not match pager order. It idles afterwards so the
     * click's work runs.
     */
    private static void tapPage(OnboardFragment onboard, int position) {
        for (Fragment page : onboard.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == position) {
                page.getView().findViewById(R.id.image_banner).performClick();
            }
        }
        Support.idle();
    }

    @Test
    public void theFirstRunShowsOnboardingUntilAPageIsChosenAndPlaysItsVideo() throws Exception {
        Support.reset(false);
        Support.bindBilling();
        MainActivity home = Support.start(MainActivity.class, null);
        OnboardFragment onboard = (OnboardFragment) home.getSupportFragmentManager().findFragmentByTag("onboard");
        assertEquals(0, onboard.viewPager.getCurrentItem());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("promo"));

        // The first tap on page 1 scrolls to it and starts no activity.
        tapPage(onboard, 1);
        assertEquals(1, onboard.viewPager.getCurrentItem());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Tapping page 1 again, now current, ends onboarding.
        tapPage(onboard, 1);
        // Advances main-looper time by 400 ms so work the tap posted with a delay has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("onboard"));
        // The flag is kept in the preferences file named after the package, under the package name
        // plus .seenTutorial. This is the same key Support.reset writes.
        assertTrue(home.getSharedPreferences(home.getPackageName(), 0).getBoolean(home.getPackageName() + ".seenTutorial", false));
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("br.com.belvizo.vilasesamo.baega.pt.fundodomar", ZUPlaylistManager.getInstance().getCurrentItem().getProductID());

        // With the flag stored, a fresh start shows no onboarding.
        home = Support.start(MainActivity.class, null);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("onboard"));
    }
}
