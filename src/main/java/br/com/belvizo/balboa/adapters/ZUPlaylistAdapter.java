/*
 * Base for the app's playlist adapter on the draglistview library. ZUPlaylistFragment builds it by
 * reflection with the rows, a flag that shows the grab handles, and the fragment itself for the
 * row code to use. Subclasses give the grab handle's view ID and bind each row.
 */
package br.com.belvizo.balboa.adapters;

import android.view.View;

import androidx.core.util.Pair;

import br.com.belvizo.balboa.fragments.ZUPlaylistFragment;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the playlist, each a Pair of a unique ID and its product. mItemArray is the list that
 * the drag list reorders.
 */
public abstract class ZUPlaylistAdapter<VH extends DragItemAdapter.ViewHolder> extends DragItemAdapter<Pair<Long, ZUProduct>, VH> {

    protected List<Pair<Long, ZUProduct>> mItemArray;
    protected ZUPlaylistFragment fragmentInstance;
    protected boolean showReorder;

    public ZUPlaylistAdapter(ArrayList data, boolean showReorder, ZUPlaylistFragment fragmentInstance) {
        this.showReorder = showReorder;
        this.fragmentInstance = fragmentInstance;
        // setItemList is overridden below, so mItemArray is set here as well.
        setItemList(data);
    }

    @Override
    public void setItemList(List<Pair<Long, ZUProduct>> itemList) {
        super.setItemList(itemList);
        // mItemArray is the same list object as the library's mItemList, so moves made by dragging
        // show in it and in getUniqueItemId.
        mItemArray = mItemList;
    }

    protected abstract int getGrabHandleId();

    @Override
    public long getUniqueItemId(int position) {
        // Returns the Long of the pair, which ZUPlaylistFragment sets to the row's starting index;
        // it stays with its row after moves, so the ID is stable.
        return mItemArray.get(position).first;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        // The handle is hidden when reordering is off.
        holder.mGrabView.setVisibility(showReorder ? View.VISIBLE : View.GONE);
    }

    public class ZUViewHolder extends DragItemAdapter.ViewHolder {

        public ZUViewHolder(View itemView) {
            // With false, dragging starts when the grab view is touched, not on a long press.
            super(itemView, getGrabHandleId(), false);
        }
    }
}
