package br.com.belvizo.balboa.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Base of the promo that the app shows at start while something is locked.
 */
public abstract class ZUPromoFragment extends Fragment {

    protected abstract void didFinishLoadingProducts();

    /**
     * The promo sells subscriptions only; the app reads those, and other SKUs are left aside.
     */
    protected void readResponseList(ArrayList<String> responseList) {
    }

    public String fragmentName() {
        return getClass().getSimpleName();
    }
}
