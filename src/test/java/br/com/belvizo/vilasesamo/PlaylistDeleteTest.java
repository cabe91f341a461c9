/*
 * Exercises the favourites playlist and the delete-downloads screen on a home started in setUp,
 * using three fixed product IDs. Favourites go through ZUFavoriteManager, whose data is kept in
 * the BALBOA_FAVS preferences. The tests null its cached singleton so the next getInstance reloads
 * from those preferences, which proves that changes were written and not only held in memory.
 * dragEnded replays the list's end-of-drag callback without a touch gesture.
 */
package br.com.belvizo.vilasesamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt")
public class PlaylistDeleteTest {

    private static final String PREFIX = "br.com.belvizo.vilasesamo.";
    /**
     * The order is relied on: the playlist rows are expected in this order, and the drag moves
     * index 0 to the end.
     */
    private final List<String> ids = Arrays.asList(PREFIX + "baega.pt.fundodomar", PREFIX + "mundo.pt.bolas", PREFIX + "grover.pt.resgate");
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Support.reset(true);
        Support.bindBilling();
        home = Support.start(MainActivity.class, null);
    }

    private static ZUProduct product(String productID) {
        return ZUProductManager.getInstance().getProductWithID(productID);
    }

    @Test
    public void aProductIsRemovedFromTheNamedListItIsIn() throws Exception {
        // Seeds two named lists. preferencesKey holds the list names as a JSON array, and each
        // name maps to its own JSON array of product IDs; only saved contains the product.
        home.getSharedPreferences("BALBOA_FAVS", 0).edit()
                .putString("preferencesKey", "[\"default\",\"saved\"]")
                .putString("default", "[]")
                .putString("saved", "[\"" + ids.get(0) + "\"]").commit();
        // Dropping the cached instance makes getInstance read the seeded preferences instead of
        // the state loaded in setUp.
        Support.clear(ZUFavoriteManager.class, "favoriteManager");
        ZUFavoriteManager.getInstance().removeProduct(product(ids.get(0)), "saved");
        // The removal is written straight back, leaving saved as an empty JSON array.
        assertEquals("[]", home.getSharedPreferences("BALBOA_FAVS", 0).getString("saved", null));
    }

    @Test
    public void thePlaylistShowsTheFavouritesInOrderAndStoresTheirChanges() throws Exception {
        // Each product is added to the default list in ids order, which is the row order the
        // playlist shows.
        for (String id : ids) {
            ZUFavoriteManager.getInstance().addProduct(product(id));
        }
        home.findViewById(R.id.btnPlaylist).performClick();
        Support.idle();

        DragListView list = home.findViewById(R.id.plDragList);
        RecyclerView rows = list.getRecyclerView();
        // The adapter holds exactly the three favourites. Each row shows its product's name with
        // the star selected.
        assertEquals(3, rows.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(product(ids.get(i)).getName(), ((TextView) row.findViewById(R.id.pl_title)).getText().toString());
            assertTrue(row.findViewById(R.id.plFavorite).isSelected());
        }

        // Moving row 0 to position 2 turns [a, b, c] into [b, c, a]. Clearing the singleton
        // afterwards shows that this order was stored.
        dragEnded(list, 0, 2);
        Support.clear(ZUFavoriteManager.class, "favoriteManager");
        assertEquals(Arrays.asList(ids.get(1), ids.get(2), ids.get(0)), ZUFavoriteManager.getInstance().defaultList());

        // Row 0 now holds ids.get(1), so clicking its star unfavourites that product and a second
        // click favourites it again.
        View star = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.plFavorite);
        star.performClick();
        assertFalse(star.isSelected());
        assertFalse(ZUFavoriteManager.getInstance().isProductFavorite(product(ids.get(1))));
        star.performClick();
        assertTrue(ZUFavoriteManager.getInstance().isProductFavorite(product(ids.get(1))));

        // Play starts VideoActivity with the playlist items equal to the default favourites in
        // their stored order.
        home.findViewById(R.id.plPlay).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ZUFavoriteManager.getInstance().defaultProductList(), ZUPlaylistManager.getInstance().getItems());
    }

    /** What the drag list does when a drag ends: it moves the row and tells its listener. */
    private static void dragEnded(DragListView list, int from, int to) throws Exception {
        // The adapter is reordered before the listener is called, so the listener sees the list
        // already moved. The listener field is not public, so it is read by reflection.
        list.getAdapter().changeItemPosition(from, to);
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        ((DragListView.DragListListener) listener.get(list)).onItemDragEnded(from, to);
    }

    @Test
    public void deleteContentDeletesTheTappedDownloadAndShowsTheEmptyViewAfterTheLast() throws Exception {
        // getFile gives the path the download manager uses for each product. Empty files there are
        // enough for the delete screen to list both products.
        File first = ZUDownloadManager.getInstance().getFile(product(ids.get(0)));
        File second = ZUDownloadManager.getInstance().getFile(product(ids.get(1)));
        assertTrue(first.createNewFile() && second.createNewFile());
        home.findViewById(R.id.btnDelete).performClick();
        Support.idle();

        ListView list = home.findViewById(R.id.opDeleteListView);
        View empty = home.findViewById(R.id.del_no_content);
        assertEquals(2, list.getAdapter().getCount());
        // With files present, the empty view stays hidden.
        assertEquals(View.GONE, empty.getVisibility());

        // The first product's file is listed second, at position 1.
        assertEquals(product(ids.get(0)).getProductID(), ((ZUProduct) list.getAdapter().getItem(1)).getProductID());
        // getView builds a fresh row for that position. Clicking its delete icon removes only that
        // product's file and drops the row, leaving one.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_icon).performClick();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_icon).performClick();
        assertFalse(second.exists());
        // Once the last file is deleted, the empty view is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());

        home.findViewById(R.id.btnBack).performClick();
        Support.idle();
        // Back removes the fragment tagged delete.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("delete"));
    }
}
