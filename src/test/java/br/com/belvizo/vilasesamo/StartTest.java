/*
 * Checks the application class and the splash screen. A UI-hidden trim marks the app as in
 * background and showing an activity clears that mark. The splash starts MainActivity after 2 s
 * and finishes when it is paused and resumed after that.
 */
package br.com.belvizo.vilasesamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theSplashOpensHomeAfterTwoSecondsAndClosesWhenResumedAfter() throws Exception {
        Support.reset(true);
        android.app.Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof Application);

        // TRIM_MEMORY_UI_HIDDEN is the level the system sends when the app's UI is no longer
        // visible.
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(MyApplicationLifecycleHandler.isInBackground());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(MyApplicationLifecycleHandler.isInBackground());
        // Waiting 1900 ms and then 100 ms brackets the 2 s delay: nothing is started before it,
        // and MainActivity is started at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());

        assertFalse(splash.get().isFinishing());
        // Resuming after the hand-off to home finishes the splash.
        splash.pause().resume();
        assertTrue(splash.get().isFinishing());
    }
}
