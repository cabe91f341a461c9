/*
 * Shares one static flag across instances, read through isInBackground. Only onTrimMemory and
 * onActivityResumed change it; the other callbacks are empty because both interfaces require them.
 */
package br.com.belvizo.vilasesamo;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps whether the app is in the background: the UI hidden puts it there, an activity resumed
 * brings it back.
 */
public class MyApplicationLifecycleHandler implements android.app.Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = MyApplicationLifecycleHandler.class.getSimpleName();
    /**
     * Static, so it reads the same from anywhere; it is false before any callback has run.
     */
    private static boolean isInBackground = false;

    public static boolean isInBackground() {
        return isInBackground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The check keeps the log to real transitions; a resume while already in the foreground
        // does nothing.
        if (isInBackground) {
            Log.d(TAG, "app went to foreground");
            isInBackground = false;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels leave the flag alone, so only the UI-hidden signal counts as going to
        // the background.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Log.d(TAG, "app went to background");
            isInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
