/*
 * Supplies the layout and data for an inherited delete-content screen: onCreateView inflates the
 * layout and wires the back button, and the overrides return the list view, an adapter over the
 * downloaded products, and the view shown when the list is empty.
 */
package br.com.belvizo.vilasesamo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.fragments.ZUDeleteContentFragment;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.vilasesamo.R;
import br.com.belvizo.vilasesamo.adapters.DeleteContentAdapter;

public class DeleteContentFragment extends ZUDeleteContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_delete, container, false);
        view.findViewById(R.id.btnBack).setOnClickListener(backButtonClickListener());
        return view;
    }

    @Override
    protected ListView getListViewResourceId() {
        // getView() is null until onCreateView has returned, so this and getEmptyView only work
        // after the view exists.
        return getView().findViewById(R.id.opDeleteListView);
    }

    @Override
    protected ZUDeleteContentAdapter getAdapter() {
        // Builds a new adapter on each call over the product list as it is at that moment.
        return new DeleteContentAdapter(getContext(), ZUProductManager.getInstance().downloadedProducts());
    }

    @Override
    protected View getEmptyView() {
        return getView().findViewById(R.id.del_no_content);
    }
}
