/*
 * Subclasses supply the list view, its empty view and the adapter; once the view exists they are
 * wired so an empty list shows the empty view. backButtonClickListener pops the top entry of the
 * back stack.
 */
package br.com.belvizo.balboa.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;

/**
 * Lists the downloaded products so that they can be deleted.
 */
public abstract class ZUDeleteContentFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = getListViewResourceId();
        listView.setEmptyView(getEmptyView());
        listView.setAdapter(getAdapter());
    }

    protected View.OnClickListener backButtonClickListener() {
        // popBackStack is asynchronous and removes the top entry of the parent manager's back
        // stack.
        return v -> getParentFragmentManager().popBackStack();
    }

    protected abstract ListView getListViewResourceId();

    protected abstract ZUDeleteContentAdapter getAdapter();

    protected abstract View getEmptyView();
}
