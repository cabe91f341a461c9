/*
 * On create it looks up the product named by the "productID" argument. Each start runs a
 * background task that asks billing for the details of productsID(). The task keeps the price of a
 * matching SKU in priceBundle, then calls didFinishLoadingProducts on the main thread if the
 * fragment is still attached. The buy listener opens the parental control, and on success buys the
 * first SKU with a fresh random payload. startPurchase is shared with ZUSubscriptionFragment, and
 * both rely on ZUActivity.mService being connected.
 */
package br.com.belvizo.balboa.fragments;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZURandomString;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop of one product ("productID" argument): loads the price of its collection from billing
 * and buys it behind the parental control. The purchase result comes to onActivityResult with
 * request code 1001.
 */
public abstract class ZUShopFragment extends Fragment {

    /**
     * The billing item type for one-time products; ZUSubscriptionFragment uses it too.
     */
    public static final String INAPP_ITEM_TYPE = "inapp";
    protected ZUProduct mProduct;
    /**
     * The formatted price text from billing; null until details load.
     */
    protected String priceBundle;
    /**
     * The random developer payload sent with the last purchase request started here.
     */
    protected String payLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the "productID" argument that ZUMainActivity.openShopWithProduct sets.
        mProduct = ZUProductManager.getInstance().getProductWithID(getArguments().getString("productID"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new task runs on every start, so the price is fetched again each time the shop becomes
        // visible.
        new LoadProductsTask().execute();
    }

    protected abstract ArrayList<String> productsID();

    protected abstract void didFinishLoadingProducts();

    protected void readResponseList(ArrayList<String> responseList) {
        for (String response : responseList) {
            try {
                JSONObject object = new JSONObject(response);
                // When several details match, the last one's price is kept; an entry that fails to
                // parse is logged and the rest are still read.
                if (productsID().contains(object.getString("productId"))) {
                    priceBundle = object.getString("price");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected View.OnClickListener buyCollectionClickListener() {
        // The cast assumes the host activity is a ZUActivity.
        return v -> ((ZUActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                // The payload is made fresh for each purchase attempt and stored before the
                // request.
                payLoad = new ZURandomString(36).nextString();
                // Only the first SKU of productsID() is bought.
                startPurchase(ZUShopFragment.this, productsID().get(0), INAPP_ITEM_TYPE, payLoad);
            }
        });
    }

    public String fragmentName() {
        return getClass().getSimpleName();
    }

    /**
     * Asks billing to buy a SKU; when it answers with a buy intent, the purchase screen's result
     * comes to the fragment's onActivityResult.
     */
    static void startPurchase(Fragment fragment, String sku, String type, String payload) {
        try {
            // 3 is the billing API version passed to getBuyIntent; if mService isn't connected
            // yet, the call throws and the catch below logs it.
            Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, fragment.getActivity().getPackageName(), sku, type, payload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // 0 is billing's OK code; any other code is logged and nothing opens.
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Starting from the fragment sends the result to this fragment's onActivityResult
                // with request code 1001; the zeros add no intent flags.
                fragment.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
            } else {
                Log.i("ZUShopFragment", sku + " not bought, billing response " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LoadProductsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Bundle querySkus = new Bundle();
            // The SKUs go under the ITEM_ID_LIST key that getSkuDetails reads.
            querySkus.putStringArrayList("ITEM_ID_LIST", productsID());
            try {
                // The binder call runs in doInBackground, off the main thread.
                Bundle responseBundle = ZUActivity.mService.getSkuDetails(3, getActivity().getPackageName(), INAPP_ITEM_TYPE, querySkus);
                if (responseBundle.getInt("RESPONSE_CODE") == 0) {
                    readResponseList(responseBundle.getStringArrayList("DETAILS_LIST"));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // isAdded skips the callback if the fragment left its activity while the task ran; the
            // callback is also skipped when loading failed.
            if (loaded && isAdded()) {
                didFinishLoadingProducts();
            }
        }
    }
}
