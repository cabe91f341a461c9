package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ui.ZUProductView;

/**
 * Home screen base: its tiles report taps here, and the screens it opens go into
 * R.id.fragmentContainer, one above the other, until closeFragments. The tiles are built anew on
 * every resume, so purchases, downloads and favourites changed elsewhere show.
 */
public abstract class ZUMainActivity extends ZUActivity implements ZUProductView.OnProductClickListener {

    public abstract void loadCollection();

    @Override
    public void onResume() {
        super.onResume();
        loadCollection();
    }

    public void openFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment, tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void openShopWithProduct(ZUProduct product) {
        try {
            Fragment shop = (Fragment) Class.forName(getPackageName() + ".fragments.ShopFragment").getConstructor().newInstance();
            Bundle arguments = new Bundle();
            arguments.putString("productID", product.getProductID());
            shop.setArguments(arguments);
            openFragment(shop, "shop");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openVideoWithProduct(ZUProduct product) {
        ZUPlaylistManager.getInstance().setItems(product);
        startActivity(new Intent(this, ZUVideoActivity.appClass()));
    }
}
