/*
 * onCreateView reads the favourites from ZUFavoriteManager and wraps each one as a Pair of its
 * starting index and the product. It hands these rows to the app's adapter, built by reflection,
 * in a vertical DragListView. When a drag ends, the same entry moves in ZUFavoriteManager, which
 * keeps the stored order in step with the rows. Play copies the current favourites into
 * ZUPlaylistManager and opens the video screen; removeFavorite and setFavorite change only the
 * stored favourites, not the rows.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

/**
 * The favourites, in their stored order, with the app's "<package>.adapters.PlaylistAdapter".
 * Dragging a row by its handle stores the new order.
 */
public class ZUPlaylistFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        ArrayList<ZUProduct> favorites = ZUFavoriteManager.getInstance().defaultProductList();
        ArrayList<Pair<Long, ZUProduct>> rows = new ArrayList<>();
        for (int i = 0; i < favorites.size(); i++) {
            // The index serves as the ID: unique in this list and tied to its product when rows
            // move. For example, (0,A),(1,B),(2,C) becomes (2,C),(0,A),(1,B) after C is dragged to
            // the top.
            rows.add(new Pair<>((long) i, favorites.get(i)));
        }

        DragListView dragListView = view.findViewById(R.id.plDragList);
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows move only up and down.
        dragListView.setCanDragHorizontally(false);
        try {
            // The constructor must take exactly (ArrayList, boolean, ZUPlaylistFragment); true
            // shows the grab handles, and the final false is setAdapter's hasFixedItemSize.
            dragListView.setAdapter((ZUPlaylistAdapter<?>) Class.forName(getContext().getPackageName() + ".adapters.PlaylistAdapter")
                    .getConstructor(ArrayList.class, boolean.class, ZUPlaylistFragment.class)
                    .newInstance(rows, true, this), false);
        } catch (Exception e) {
            // The screen can't work without the app's adapter, so the failure is thrown instead of
            // logged.
            throw new IllegalStateException("PlaylistAdapter can't be made", e);
        }
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop at its own start position changes nothing, so the storage is left alone.
                if (fromPosition != toPosition) {
                    // Row positions and stored positions agree because both start from the same
                    // order and every move is mirrored here.
                    ZUFavoriteManager.getInstance().moveProductAtIndex(fromPosition, toPosition);
                }
            }
        });

        view.findViewById(R.id.plPlay).setOnClickListener(v -> {
            // The favourites are read again at tap time, so reorders made on this screen are
            // included; setItems copies them and resets the index to 0.
            ZUPlaylistManager.getInstance().setItems(ZUFavoriteManager.getInstance().defaultProductList());
            startActivity(new Intent(getActivity(), ZUVideoActivity.appClass()));
        });
        view.findViewById(R.id.plClose).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }

    public void removeFavorite(ZUProduct product) {
        ZUFavoriteManager.getInstance().removeProduct(product);
    }

    public void setFavorite(ZUProduct product) {
        ZUFavoriteManager.getInstance().addProduct(product);
    }
}
