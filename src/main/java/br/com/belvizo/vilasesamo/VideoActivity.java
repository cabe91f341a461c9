/*
 * Video player screen built on ZUVideoActivity. It supplies thumbnails named "pl_th_" plus the
 * product's asset, turns ads off, leaves the interstitial hooks empty and enables immersive mode
 * on create.
 */
package br.com.belvizo.vilasesamo;

import android.os.Bundle;

import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

public class VideoActivity extends ZUVideoActivity {

    @Override
    public int getImageResouce(ZUProduct zuProduct) {
        // getIdentifier returns 0 when no drawable by that name exists.
        return getResources().getIdentifier("pl_th_" + zuProduct.getAssets(), "drawable", getPackageName());
    }

    @Override
    public boolean shouldLoadAd() {
        return false;
    }

    @Override
    public void loadInterstitial() {

    }

    @Override
    public void showInterstitial() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableImmersiveMode(getWindow().getDecorView());
    }

}
