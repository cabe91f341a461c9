/*
 * Sets up the home screen: a banner pager, first-run onboarding, a promo once billing connects,
 * and one grid of product tiles for each collection in the device's language. Whether onboarding
 * has been seen is a flag in the package-named preferences. OnboardFragment.setIsntFirstTime
 * writes it, and this class reads it both for onboarding and for the promo. The onClick methods
 * open fragments by tag, toggle casting or start the game.
 */
package br.com.belvizo.vilasesamo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.fragments.ZUPlaylistFragment;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;
import br.com.belvizo.vilasesamo.fragments.DeleteContentFragment;
import br.com.belvizo.vilasesamo.fragments.HomeBannerFragment;
import br.com.belvizo.vilasesamo.fragments.OnboardFragment;
import br.com.belvizo.vilasesamo.fragments.PromoFragment;
import br.com.belvizo.vilasesamo.fragments.SubscriptionFragment;
import br.com.belvizo.vilasesamo.game.GameActivity;
import br.com.belvizo.vilasesamo.models.ZUSubscriptionManager;

import java.util.ArrayList;

public class MainActivity extends ZUMainActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager bannerPager = findViewById(R.id.bannerPager);
        // The home pager reuses OnboardFragment's adapter with HomeBannerFragment pages, one for
        // each entry of R.array.home_banners.
        bannerPager.setAdapter(OnboardFragment.bannerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.home_banners), HomeBannerFragment::new));

        // Only on a fresh start: after recreation the fragment manager restores an onboarding
        // fragment already added, so adding it again would stack a second one.
        if (savedInstanceState == null && !seenTutorial()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new OnboardFragment(), "onboard").commit();
        }
    }

    private boolean seenTutorial() {
        // Defaults to false, so a first install shows onboarding.
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(getPackageName() + ".seenTutorial", false);
    }

    /**
     * The promo needs billing for its price, so it opens once billing answers.
     */
    @Override
    protected void onBillingServiceConnected() {
        // All four must hold: tutorial seen, some product unbought, no valid subscription, and no
        // promo already open, so a repeated billing connection doesn't open a second one.
        if (seenTutorial() && ZUProductManager.getInstance().shouldShowPromo() && ZUSubscriptionManager.getInstance().shouldShowPromo()
                && getSupportFragmentManager().findFragmentByTag("promo") == null) {
            openFragment(new PromoFragment(), "promo");
        }
    }

    /**
     * One grid a collection of the current language: "pt" for Portuguese, "es" for any other.
     */
    @Override
    public void loadCollection() {
        LinearLayout collectionsContainer = findViewById(R.id.collectionsContainer);
        // Clearing first lets a reload replace the grids instead of appending copies.
        collectionsContainer.removeAllViews();
        // Any language but "pt" falls back to "es"; an "en" device shows the "es" collections.
        String language = ZUConfigManager.getInstance().getCurrentLanguage().equals("pt") ? "pt" : "es";

        for (ZUCollection collection : ZUProductManager.getInstance().getCollections()) {
            if (collection.getLanguage().equals(language)) {
                ArrayList<ZUProductView> productViews = new ArrayList<>();
                for (ZUProduct product : collection.getProducts()) {
                    // Each new tile registers itself with ZUDownloadManager in its constructor.
                    productViews.add(new ProductView(this, product));
                }
                collectionsContainer.addView(new CollectionsGridView(this, productViews, collection.getName()).getView());
            }
        }
    }

    public void onClickPlaylist(View view) {
        openFragment(new ZUPlaylistFragment(), "playlist");
    }

    public void onClickDelete(View view) {
        openFragment(new DeleteContentFragment(), "delete");
    }

    public void onClickSubscription(View view) {
        openFragment(new SubscriptionFragment(), "subscription");
    }

    public void onClickCast(View view) {
        ZUChromecastManager.toggleSession();
        // Read after toggling, so the button shows the new cast state.
        view.setSelected(ZUChromecastManager.isCasting);
    }

    public void onClickGame(View view) {
        // The tapped view's tag names the theme; a tag that isn't a String throws
        // ClassCastException.
        startActivity(new Intent(this, GameActivity.class).putExtra("tema", (String) view.getTag()));
    }
}
