/*
 * Shows the shop for one collection, offering both that collection's purchase and the
 * subscription, and loads the subscription price from the billing service. mProduct supplies the
 * thumbnail, title, logo group and the single ID returned by productsID, and the collection price
 * arrives through didFinishLoadingProducts via priceBundle. onStart launches DownloadInfoTask,
 * which asks for every subscription's details off the main thread; readResponseList stores price
 * and revenue, and onPostExecute shows the price or closes the fragments. Subscribing passes the
 * parental check, starts the purchase with a fresh random payLoad, and onActivityResult applies
 * the result only when its payload matches.
 */
package br.com.belvizo.vilasesamo.fragments;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.fragments.ZUShopFragment;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;
import br.com.belvizo.vilasesamo.R;
import br.com.belvizo.vilasesamo.models.ZUSubscription;
import br.com.belvizo.vilasesamo.models.ZUSubscriptionManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends ZUShopFragment {

    /**
     * Item type used for both the detail query and the purchase request, so both address
     * subscriptions.
     */
    public static final String SUBS_ITEM_TYPE = "subs";
    /**
     * Written by loadSubscriptions on the background thread and read in onPostExecute to choose
     * between showing the price and closing.
     */
    private boolean isPriceSubscriptionLoaded;
    private String priceSub;
    protected ZUActivity mActivity;
    public boolean isTablet;

    /**
     * Price and currency of the last subscription parsed, logged as revenue once a purchase is
     * confirmed.
     */
    private ZURevenue mSubRevenue;

    /**
     * Keeps the host as ZUActivity for closing and parental checks; a host of another type makes
     * the cast throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        mActivity = (ZUActivity) getActivity();
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new task on every start, so the subscription price is queried again each time the
        // fragment starts.
        new DownloadInfoTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_shop, container, false);
        ImageView thumb = view.findViewById(R.id.shThumb);

        if(getResources().getBoolean(R.bool.is_tablet)){
            // On tablets the thumbnail drawable is found by name, the sh_th_ prefix plus the
            // product's assets value; getIdentifier yields 0 when no drawable has that name.
            int drawableID = getResources().getIdentifier("sh_th_" + mProduct.getAssets(), "drawable", getActivity().getPackageName());
            thumb.setImageResource(drawableID);
        }

        TextView textCollectionTitle = view.findViewById(R.id.shCollTitle);
        textCollectionTitle.setText(mProduct.getCollection().getName());

        //Set Collection Button
        View collectionButton = view.findViewById(R.id.shCollButton);
        // Starts the collection purchase; the same listener is attached again in
        // didFinishLoadingProducts once the price is known.
        collectionButton.setOnClickListener(buyCollectionClickListener());

        //Set Subscribe Button
        View subsButton = view.findViewById(R.id.shSubsButton);
        // Subscribe buttons always target the first subscription in the manager's list, which
        // therefore must not be empty or get(0) throws.
        subsButton.setOnClickListener(onClickSubscribe(ZUSubscriptionManager.getInstance().getObjects().get(0).getSubID()));
        // The pressed effect only adds a touch listener that returns false, so the click listeners
        // set above still fire.
        buttonsClickEffect(collectionButton);
        buttonsClickEffect(subsButton);

        // Tablet layouts also make the price text a subscribe button and show a logo chosen by the
        // collection's group.
        if(isTablet) {
            subsButton = view.findViewById(R.id.shSubsPrice);
            buttonsClickEffect(subsButton);
            subsButton.setOnClickListener(onClickSubscribe(ZUSubscriptionManager.getInstance().getObjects().get(0).getSubID()));

            String group = mProduct.getCollection().getGroup();
            ImageView logo = view.findViewById(R.id.shLogo);
            // Each known group string maps to one logo drawable; an unknown group leaves the
            // layout's logo as is, and a null group makes the String switch throw.
            switch (group) {
                case "tudecides":
                    logo.setImageResource(R.drawable.sh_logo_odesafiodeelmo);
                    break;
                case "baega":
                    logo.setImageResource(R.drawable.sh_logo_baega);
                    break;
                case "grover":
                    logo.setImageResource(R.drawable.sh_logo_grover);
                    break;
                case "juegaconmigo":
                    logo.setImageResource(R.drawable.sh_logo_brinquecomigo);
                    break;
                case "mundo":
                    logo.setImageResource(R.drawable.sh_logo_elmundodeelmo);
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * The product query covers only the displayed collection, so this list holds exactly one ID.
     */
    @Override
    protected ArrayList<String> productsID() {
        ArrayList<String> productsID = new ArrayList<>();
        productsID.add(mProduct.getCollection().getCollectionID());
        return productsID;
    }

    /**
     * Shows priceBundle on the collection button, attaches the buy listener again and fades the
     * button to full opacity.
     */
    @Override
    protected void didFinishLoadingProducts() {
        TextView textView = getView().findViewById(R.id.shCollButton);
        textView.setText(priceBundle);
        textView.setOnClickListener(buyCollectionClickListener());
        textView.animate().alpha(1);
    }

    /**
     * Called only after a successful query; priceSub is the last subscription price parsed,
     * formatted with the tablet or phone string.
     */
    protected void didFinishLoadingSubscriptions(){
        TextView textView = getView().findViewById(R.id.shSubsPrice);
        if(getResources().getBoolean(R.bool.is_tablet)) {
            textView.setText(getString(R.string.assinaturadems2, priceSub));
        } else{
            textView.setText(getString(R.string.assinaturadems, priceSub));
        }
        textView.animate().alpha(1);

        getView().findViewById(R.id.shSubsButton).animate().alpha(1);
    }

    /**
     * The parental check must succeed before the purchase starts; the product ID is fixed when the
     * listener is built.
     */
    protected View.OnClickListener onClickSubscribe(final String productID){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        super.onParentalControlSuccess();
                        subscribe(productID);
                    }
                });
            }
        };
    }

    /**
     * While touched, the bottom padding drops by 3 px on tablets or 10 px on phones (a padding of
     * 24 becomes 21 or 14) to look pressed. The padding read here is restored on release, cancel,
     * or a move that leaves the pressed state, and returning false keeps normal click handling.
     */
    public void buttonsClickEffect(View pressedButton){
        final int pLeft = pressedButton.getPaddingLeft();
        final int pTop = pressedButton.getPaddingTop();
        final int pRight = pressedButton.getPaddingRight();
        final int pBottom = pressedButton.getPaddingBottom();

        final int padding[] = {pLeft,pTop,pRight,pBottom};

        pressedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View button, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isTablet) {
                            button.setPadding(padding[0], padding[1], padding[2], padding[3] - 3);
                        }else{
                            button.setPadding(padding[0], padding[1], padding[2], padding[3] - 10);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        button.setPadding(padding[0], padding[1], padding[2], padding[3]);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!button.isPressed()){
                            button.setPadding(padding[0], padding[1], padding[2], padding[3]);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Each attempt stores a new 36-character payload for onActivityResult to match. Status 0 opens
     * the purchase screen with request code 1001, 7 activates the subscription locally, 6 shows an
     * error dialog, and other codes do nothing; exceptions are printed and ignored.
     */
    protected void subscribe(String productID){
        try {
            String packageName = getActivity().getPackageName();
            payLoad = new ZURandomString(36).nextString();
            Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, packageName, productID, SUBS_ITEM_TYPE, payLoad);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            switch (response){
                case(0):
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
                    break;
                case(7):
                    ZUSubscriptionManager.getInstance().activateSubscription(productID);
                    break;
                case(6):
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage("BILLING_RESPONSE_RESULT_ERROR");
                    alert.setCancelable(true);
                    alert.create().show();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Moves the blocking detail query off the main thread and applies its outcome back on the main
     * thread.
     */
    private class DownloadInfoTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadSubscriptions();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips all work if the fragment was detached while the query ran; a failed query
            // closes the fragments, since no price can be shown.
            if(isAdded()) {
                if(isPriceSubscriptionLoaded){
                    didFinishLoadingSubscriptions();
                }else{
                    try {
                        mActivity.closeFragments();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Gathers every subscription ID into one query. Only response code 0 sets the flag true; other
     * codes leave it unchanged, and any exception, including one from readResponseList, sets it
     * false.
     */
    protected void loadSubscriptions(){
        ArrayList<String> subscriptionsID = new ArrayList<>();
        for (ZUSubscription subscription : ZUSubscriptionManager.getInstance().getObjects()){
            subscriptionsID.add(subscription.getSubID());
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", subscriptionsID);
        try {
            String packageName = getActivity().getPackageName();
            Bundle responseBundle = ZUActivity.mService.getSkuDetails(3, packageName, SUBS_ITEM_TYPE, querySkus);
            int response = responseBundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                isPriceSubscriptionLoaded = true;
                ArrayList<String> responseList = responseBundle.getStringArrayList("DETAILS_LIST");
                readResponseList(responseList);
            }
        }catch (Exception e){
            isPriceSubscriptionLoaded = false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the purchase flow started in subscribe (request code 1001) with result
        // data; an absent RESPONSE_CODE is read as 0.
        if (requestCode == 1001 && data != null) {
            String jsonDetails = data.getStringExtra("INAPP_PURCHASE_DATA");
            int response = data.getIntExtra("RESPONSE_CODE", 0);

            if (response == 0){
                try {
                    JSONObject purchaseJson = new JSONObject(jsonDetails);
                    String productID = purchaseJson.getString("productId");
                    String developerPayload = purchaseJson.getString("developerPayload");
                    // With a mismatching payload nothing is logged, activated or closed.
                    if (developerPayload.equals(payLoad)) {
                        ZUAnalytics.logRevenue(mSubRevenue);
                        ZUAnalytics.logPurchaseScreen(fragmentName());
                        // A subscription with purchaseState 0 is activated with its purchase time
                        // and any other state deactivates it; other SKUs such as this collection
                        // are activated as products.
                        if (ZUSubscriptionManager.getInstance().isSubscription(productID)) {
                            int purchaseState = purchaseJson.getInt("purchaseState");
                            long purchaseTime = purchaseJson.getLong("purchaseTime");
                            if (purchaseState == 0) {
                                ZUSubscriptionManager.getInstance().activateSubscription(productID, purchaseTime);
                            } else {
                                ZUSubscriptionManager.getInstance().deactivateSubscription(productID);
                            }
                        }
                        else{
                            ZUProductManager.getInstance().activateProductWithID(productID, true);
                        }

                        // Reloads the collection before closing so the purchase shows at once; a
                        // failure here is printed and the screen stays open.
                        try {
                            if (mActivity instanceof ZUMainActivity){
                                ((ZUMainActivity)mActivity).loadCollection();
                            }
                            mActivity.closeFragments();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Parses each JSON entry; a subscription SKU records its period in the manager and sets
     * mSubRevenue and priceSub, so the last subscription listed wins. price_amount_micros is the
     * price times one million, so 9.90 arrives as 9900000. A non-subscription entry passes the
     * whole list to the superclass, and an entry that fails to parse is skipped.
     */
    @Override
    protected void readResponseList(ArrayList<String> responseList){
        for (String thisResponse : responseList) {
            try {
                JSONObject object = new JSONObject(thisResponse);
                String sku = object.getString("productId");
                if (ZUSubscriptionManager.getInstance().isSubscription(sku)) {
                    String period = object.getString("subscriptionPeriod");
                    String price = object.getString("price");
                    int priceAmountMicros = object.getInt("price_amount_micros");
                    String priceCurrencyCode = object.getString("price_currency_code");

                    ZUSubscriptionManager.getInstance().setSubscriptionPeriod(sku, period);
                    mSubRevenue = new ZURevenue(priceAmountMicros, priceCurrencyCode);
                    priceSub = price;
                } else {
                    super.readResponseList(responseList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
