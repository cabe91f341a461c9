/*
 * RecyclerView adapter for a playlist held in mItemArray as pairs whose second element is the
 * product. It binds thumbnail, name, collection, favorite state and alternating row colors, with
 * the reorder icon as drag handle. The favorite button keeps its on/off state in its tag and
 * passes each change to the fragment, which does the saving.
 */
package br.com.belvizo.vilasesamo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.adapters.ZUPlaylistAdapter;
import br.com.belvizo.balboa.fragments.ZUPlaylistFragment;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.vilasesamo.R;

import java.util.ArrayList;

public class PlaylistAdapter extends ZUPlaylistAdapter<PlaylistAdapter.ViewHolder> {

    @Override
    protected int getGrabHandleId() {
        // The drag handle is the same view that ViewHolder keeps as reorder.
        return R.id.plReorder;
    }

    public PlaylistAdapter(ArrayList data, boolean showReorder, ZUPlaylistFragment fragmentInstance) {
        super(data, true, fragmentInstance);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ZUProduct currentRow = mItemArray.get(position).second;
        // The row view is tagged with its whole pair, not just the product.
        holder.itemView.setTag(mItemArray.get(position));

        Context context = ZUApplication.getContext();
        // getIdentifier returns 0 when no "pl_th_" drawable matches the asset name; any exception
        // from setting it is ignored.
        int id = context.getResources().getIdentifier("pl_th_" + currentRow.getAssets(), "drawable", context.getPackageName());
        try {
            holder.icon.setImageResource(id);
        } catch (Exception e) {
            // thumbnail is optional
        }
        holder.title.setText(currentRow.getName());
        holder.subtitle.setText(currentRow.getCollection().getName());

        // Favorite state is read from the manager's first list only.
        if (ZUFavoriteManager.getInstance().isProductFavorite(mItemArray.get(position).second)) {
            holder.favorite.setSelected(true);
            // The tag mirrors the selection and is read as a Boolean by the click handler, so it
            // must be set on every bind.
            holder.favorite.setTag(true);
        } else {
            holder.favorite.setSelected(false);
            holder.favorite.setTag(false);
        }

        if (position % 2 == 0)
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.blueviolet));
        else
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.darkorchid));

    }

    class ViewHolder extends ZUPlaylistAdapter.ZUViewHolder {

        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView reorder;
        ImageView favorite;


        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.pl_thumb);
            title = itemView.findViewById(R.id.pl_title);
            subtitle = itemView.findViewById(R.id.pl_col);
            reorder = itemView.findViewById(R.id.plReorder);
            favorite = itemView.findViewById(R.id.plFavorite);

            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag decides the direction; the icon flips at once and the fragment is
                    // told afterwards.
                    if ((Boolean) favorite.getTag()) {
                        favorite.setTag(false);
                        favorite.setSelected(false);

                        // With no fragment only the icon changes and nothing is saved.
                        if (fragmentInstance != null) {
                            ArrayList<ZUProduct> temp = new ArrayList<>();
                            for (Pair<?, ZUProduct> pair : mItemArray) {
                                temp.add(pair.second);
                            }

                            // getAdapterPosition gives the holder's current place, which can
                            // differ from its bind position after items are reordered.
                            fragmentInstance.removeFavorite(temp.get(getAdapterPosition()));
                        }
                    } else {
                        favorite.setTag(true);
                        favorite.setSelected(true);

                        if (fragmentInstance != null) {
                            ArrayList<ZUProduct> temp = new ArrayList<>();
                            for (Pair<?, ZUProduct> pair : mItemArray) {
                                temp.add(pair.second);
                            }

                            // Rebuilds the product list the same way as removal and passes the
                            // product at the current position to the fragment.
                            fragmentInstance.setFavorite(temp.get(getAdapterPosition()));
                        }
                    }
                }
            });
        }
    }

}
