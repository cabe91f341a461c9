/*
 * Application subclass that, after ZUApplication's setup, registers one handler for both activity
 * lifecycle and component callbacks, and installs MultiDex when the base context is attached.
 */
package br.com.belvizo.vilasesamo;

import android.content.Context;

import androidx.multidex.MultiDex;

import br.com.belvizo.balboa.ZUApplication;

public class Application extends ZUApplication {

    public static boolean hasSwitchedFromEnglish = false;

    @Override
    public void onCreate() {
        super.onCreate();
        final MyApplicationLifecycleHandler handler = new MyApplicationLifecycleHandler();
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here so secondary dex files are available before other application
        // code loads classes.
        MultiDex.install(this);
    }
}
