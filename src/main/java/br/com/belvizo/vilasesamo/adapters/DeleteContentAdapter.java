/*
 * List adapter for deleting downloaded products. Each row shows the product's thumbnail, name and
 * collection name on alternating background colors. Its delete button takes a listener from the
 * base class for that row's product.
 */
package br.com.belvizo.vilasesamo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.vilasesamo.R;

import java.util.ArrayList;

public class DeleteContentAdapter extends ZUDeleteContentAdapter {

    public DeleteContentAdapter(Context context, ArrayList<ZUProduct> products) {
        super(context, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZUProduct currentRow = (ZUProduct) getItem(position);

        if (convertView == null) {
            // A recycled convertView is reused; inflating with a null parent means the layout's
            // root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.row_delete, null);
        }

        ImageView icon = convertView.findViewById(R.id.delete_thumb);
        // Missing drawables give id 0, and setImageResource(0) leaves the icon empty.
        int id = context.getResources().getIdentifier("pl_th_" + currentRow.getAssets(), "drawable", context.getPackageName());
        icon.setImageResource(id);

        TextView title = convertView.findViewById(R.id.delete_title);
        title.setText(currentRow.getName());

        TextView subtitle = convertView.findViewById(R.id.delete_subtitle);
        subtitle.setText(currentRow.getCollection().getName());

        // Even positions (0, 2, 4…) get blueviolet and odd ones darkorchid.
        if (position % 2 == 0)
            convertView.setBackgroundColor(context.getResources().getColor(R.color.blueviolet));
        else
            convertView.setBackgroundColor(context.getResources().getColor(R.color.darkorchid));

        ImageButton imageButton = convertView.findViewById(R.id.delete_icon);
        // The listener is set on every call, because a recycled row would otherwise still delete
        // the product it showed before.
        imageButton.setOnClickListener(deleteContentListener(currentRow));

        return convertView;
    }
}
