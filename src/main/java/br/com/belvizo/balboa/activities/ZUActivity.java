/*
 * Base activity for the app's screens. On create it sets the subclass's layout when one is given
 * and binds the Google Play billing service. The binder goes into the static mService, which the
 * shop and subscription fragments call, and the binding ends in onDestroy. It also shows the
 * parental-control fragment over the whole content area, closes every back-stack fragment on
 * request, and offers immersive full screen and a close handler for layouts.
 */
package br.com.belvizo.balboa.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.belvizo.balboa.fragments.ZUParentalControl;

import com.android.vending.billing.IInAppBillingService;

public abstract class ZUActivity extends AppCompatActivity {

    /**
     * Static so fragments can call billing without holding the activity; null until the first
     * connection and again after a disconnect.
     */
    public static IInAppBillingService mService;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Subclasses that query billing at start hook in here, because mService is set only
            // from this point.
            onBillingServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero means the subclass gives no layout, so setContentView is skipped.
        if (getLayoutResourceId() != 0) {
            setContentView(getLayoutResourceId());
        }

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package is set because, since Android 5.0, bindService throws on an implicit intent.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super releases the connection made in onCreate together with the
        // activity.
        unbindService(mServiceConn);
        super.onDestroy();
    }

    /**
     * Billing answers from now on.
     */
    protected void onBillingServiceConnected() {
    }

    protected int getLayoutResourceId() {
        return 0;
    }

    public void closeFragments() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so every fragment added with
        // addToBackStack closes, the parental control included.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showParentalControl(ZUParentalControl.ParentalControlListenerSuccess listener) {
        ZUParentalControl parentalControl = new ZUParentalControl();
        parentalControl.listener = listener;
        // Added over android.R.id.content, the whole window content, and put on the back stack as
        // "parental", so back, the fragment itself or closeFragments removes it.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, parentalControl, "parental")
                .addToBackStack("parental").commit();
    }

    public void enableImmersiveMode(View decorView) {
        // Sticky immersive hides the status and navigation bars until a swipe, then hides them
        // again; the LAYOUT flags size the layout for the full screen, so it doesn't jump when the
        // bars show.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void onClickClose(View view) {
        finish();
    }
}
