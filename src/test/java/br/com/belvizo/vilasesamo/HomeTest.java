/*
 * Checks the home screen's collection tiles in the Portuguese locale. setUp resets the shared
 * singletons and binds billing, and each test then starts MainActivity and reads its tiles. tiles
 * walks every collection row's playlistGrid in view order, tile picks one tile by product ID, and
 * overlay reports which drawable resource sits over the thumbnail. ShopSubscriptionTest reuses
 * these three helpers, so they are static and package-visible.
 */
package br.com.belvizo.vilasesamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.vilasesamo.fragments.ShopFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt")
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // reset marks the tutorial as seen, so onboarding does not cover home. It also builds
        // Support.store, which bindBilling registers next, so the order of these two calls
        // matters.
        Support.reset(true);
        Support.bindBilling();
    }

    /**
     * Collects tiles collection by collection, then grid child by grid child. It assumes each
     * collection child holds a playlistGrid and each grid child is a ProductView; otherwise it
     * throws.
     */
    static List<ProductView> tiles(MainActivity home) {
        List<ProductView> tiles = new ArrayList<>();
        ViewGroup collections = home.findViewById(R.id.collectionsContainer);
        for (int i = 0; i < collections.getChildCount(); i++) {
            ViewGroup grid = collections.getChildAt(i).findViewById(R.id.playlistGrid);
            for (int j = 0; j < grid.getChildCount(); j++) {
                tiles.add((ProductView) grid.getChildAt(j));
            }
        }
        return tiles;
    }

    static ProductView tile(MainActivity home, String productID) {
        for (ProductView tile : tiles(home)) {
            if (tile.getProduct().getProductID().equals(productID)) {
                return tile;
            }
        }
        // An AssertionError makes a missing tile fail the test here, rather than as a null
        // dereference later.
        throw new AssertionError(productID + " has no tile");
    }

    static int overlay(ProductView tile) {
        ImageView thumb = tile.findViewById(R.id.hm_thumb);
        // Returns 0 when there is no drawable, which matches no resource id. Otherwise the
        // Robolectric shadow gives the resource id the drawable was created from.
        return thumb.getDrawable() == null ? 0 : shadowOf(thumb.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheLanguagesCollectionsLockedUntilOneIsBought() {
        MainActivity home = Support.start(MainActivity.class, null);
        List<ProductView> tiles = tiles(home);
        // The pt locale shows ten tiles, and each one is locked before anything is activated.
        assertEquals(10, tiles.size());
        for (ProductView tile : tiles) {
            assertEquals("pt", tile.getProduct().getCollection().getLanguage());
            assertEquals(R.drawable.hm_lock, overlay(tile));
            assertEquals(tile.getProduct().getName(), ((TextView) tile.findViewById(R.id.hm_thumb_title)).getText().toString());
        }

        // After one collection product is activated and the collection is reloaded, only tiles
        // whose group is baega switch to the download overlay. The promo is still due.
        ZUProductManager.getInstance().activateProductWithID("br.com.belvizo.vilasesamo.baega.pt", true);
        home.loadCollection();
        for (ProductView tile : tiles(home)) {
            boolean baega = tile.getProduct().getCollection().getGroup().equals("baega");
            assertEquals(baega ? R.drawable.hm_download : R.drawable.hm_lock, overlay(tile));
        }
        assertTrue(ZUProductManager.getInstance().shouldShowPromo());
    }

    @Test
    @Config(qualifiers = "en")
    public void anyOtherLanguageGetsTheSpanishCollections() {
        MainActivity home = Support.start(MainActivity.class, null);
        // An en device is served Spanish collections, so a locale other than pt falls back to es.
        for (ProductView tile : tiles(home)) {
            assertEquals("es", tile.getProduct().getCollection().getLanguage());
        }
    }

    @Test
    public void aLockedTileOpensTheShopForItsProduct() {
        MainActivity home = Support.start(MainActivity.class, null);
        ZUProduct product = ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.grover.pt.resgate");
        tile(home, product.getProductID()).performClick();
        // Runs the main looper so the fragment transaction started by the click commits before the
        // shop is looked up.
        Support.idle();

        ShopFragment shop = (ShopFragment) home.getSupportFragmentManager().findFragmentByTag("shop");
        assertEquals(View.VISIBLE, shop.getView().getVisibility());
        assertEquals("Super Grover", ((TextView) shop.getView().findViewById(R.id.shCollTitle)).getText().toString());
        // The shop gets the tapped product's ID as its productID argument and shows that product's
        // collection title.
        assertEquals(product.getProductID(), shop.getArguments().getString("productID"));
    }
}
