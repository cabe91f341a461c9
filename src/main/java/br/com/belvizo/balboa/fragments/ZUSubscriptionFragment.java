/*
 * Each start queries billing for the in-app SKUs, then the subscription SKUs, in the background.
 * didFinishLoadingProducts runs afterwards whether or not loading worked, as long as the fragment
 * is attached. onActivityResult accepts only a result that carries this fragment's payload and a
 * purchased state. It then reloads the home collection and closes all fragments.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.support.ZURandomString;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the details of the app's SKUs from billing into subsInfoObjects, then calls
 * didFinishLoadingProducts; buys one, as the type billing gave it (a subscription, or an in-app
 * pass), behind the parental control. A purchase activates the app's
 * "<package>.models.ZUSubscriptionManager" subscription of that SKU.
 */
public abstract class ZUSubscriptionFragment extends Fragment {

    public static final String SUBS_ITEM_TYPE = "subs";
    /**
     * Maps productId to its billing detail JSON; filled on the background thread and read after
     * didFinishLoadingProducts.
     */
    protected HashMap<String, JSONObject> subsInfoObjects = new HashMap<>();
    protected String payLoad;

    protected abstract ArrayList<String> inappsSKUs();

    protected abstract ArrayList<String> subscriptionsSKUs();

    protected abstract void didFinishLoadingProducts();

    @Override
    public void onStart() {
        super.onStart();
        new LoadProductsTask().execute();
    }

    protected void buySubscription(final String productID) {
        ((ZUActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                payLoad = new ZURandomString(36).nextString();
                // The detail's own type field chooses inapp or subs; optString falls back to subs
                // when the field is missing.
                String type = subsInfoObjects.get(productID).optString("type", SUBS_ITEM_TYPE);
                ZUShopFragment.startPurchase(ZUSubscriptionFragment.this, productID, type, payLoad);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, a missing intent and any non-zero billing response; a
        // missing RESPONSE_CODE counts as 0.
        if (requestCode != 1001 || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            return;
        }
        try {
            JSONObject purchaseJson = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            // The payload must match the one this fragment sent last, and purchaseState 0 means
            // purchased.
            if (purchaseJson.getString("developerPayload").equals(payLoad) && purchaseJson.getInt("purchaseState") == 0) {
                // The app's manager is reached by reflection: the static getInstance, then
                // activateSubscription(String, long) with the SKU and the purchase time in
                // milliseconds.
                Object manager = Class.forName(getActivity().getPackageName() + ".models.ZUSubscriptionManager").getMethod("getInstance").invoke(null);
                manager.getClass().getMethod("activateSubscription", String.class, long.class)
                        .invoke(manager, purchaseJson.getString("productId"), purchaseJson.getLong("purchaseTime"));
                // The home tiles are rebuilt so the new purchase shows once the fragments close.
                if (getActivity() instanceof ZUMainActivity) {
                    ((ZUMainActivity) getActivity()).loadCollection();
                }
                ((ZUActivity) getActivity()).closeFragments();
            }
        } catch (Exception e) {
            // Any failure, from JSON to reflection, is logged and the remaining steps are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Throws on a binder or JSON error; a non-zero response code adds nothing to the map.
     */
    private void loadDetails(String type, ArrayList<String> skus) throws Exception {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle responseBundle = ZUActivity.mService.getSkuDetails(3, getActivity().getPackageName(), type, querySkus);
        if (responseBundle.getInt("RESPONSE_CODE") == 0) {
            for (String details : responseBundle.getStringArrayList("DETAILS_LIST")) {
                JSONObject object = new JSONObject(details);
                // If a productId comes back from both queries, the later subscription query
                // overwrites the in-app entry.
                subsInfoObjects.put(object.getString("productId"), object);
            }
        }
    }

    private class LoadProductsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If the in-app query throws, the subscription query isn't made.
                loadDetails(ZUShopFragment.INAPP_ITEM_TYPE, inappsSKUs());
                loadDetails(SUBS_ITEM_TYPE, subscriptionsSKUs());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The callback runs even after a failure, so subclasses see whatever loaded, which may
            // be nothing.
            if (isAdded()) {
                didFinishLoadingProducts();
            }
        }
    }
}
