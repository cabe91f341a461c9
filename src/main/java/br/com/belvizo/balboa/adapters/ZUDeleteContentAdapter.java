/*
 * Base adapter over a list of products given by the caller; the subclass's getView draws each row.
 * A row's delete control takes deleteContentListener, which removes the download through
 * ZUDownloadManager and then drops the row.
 */
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;

import java.util.ArrayList;

/**
 * The downloaded products; the app's adapter draws the rows.
 */
public abstract class ZUDeleteContentAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<ZUProduct> products;

    public ZUDeleteContentAdapter(Context context, ArrayList<ZUProduct> products) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied, so removals in deleteContentListener change
        // the caller's list too.
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when a row above is removed.
        return position;
    }

    /**
     * Deletes the product's download and takes its row out.
     */
    public View.OnClickListener deleteContentListener(final ZUProduct product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZUDownloadManager.getInstance().deleteDownload(product);
                // Removal goes by equals on the shared list, then notifyDataSetChanged redraws;
                // when the list becomes empty, the ListView shows its empty view.
                products.remove(product);
                notifyDataSetChanged();
            }
        };
    }
}
