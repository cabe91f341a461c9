/*
 * Stand-in for the Play store behind the billing service. It sells the SKUs it is given, answers
 * their details, and answers every buy unpaid (response 1, the buyer cancelled), except the one
 * after a test's own grantNextPurchase(): that one gets a buy intent whose purchase screen returns
 * the purchase data.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves sku details and buy intents from the details and types maps that sell fills, and records
 * every SKU asked for in buyRequests, whether it is granted or not.
 */
public class BillingStore extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, JSONObject> details = new LinkedHashMap<>();
    private final Map<String, String> types = new LinkedHashMap<>();
    private final List<String> buyRequests = new ArrayList<>();
    private boolean grantNext;

    public BillingStore(Context context) {
        this.context = context;
    }

    /**
     * Sells sku; subscriptionPeriod and freeTrialPeriod are given for subscriptions only.
     */
    public BillingStore sell(String sku, String type, String price, long priceAmountMicros, String subscriptionPeriod, String freeTrialPeriod) {
        try {
            JSONObject object = new JSONObject().put("productId", sku).put("type", type).put("price", price)
                    .put("price_amount_micros", priceAmountMicros).put("price_currency_code", "BRL");
            if (subscriptionPeriod != null) {
                object.put("subscriptionPeriod", subscriptionPeriod).put("freeTrialPeriod", freeTrialPeriod);
            }
            details.put(sku, object);
            types.put(sku, type);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void grantNextPurchase() {
        grantNext = true;
    }

    public List<String> buyRequests() {
        return buyRequests;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (type.equals(types.get(sku))) {
                list.add(details.get(sku).toString());
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("DETAILS_LIST", list);
        return response;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyRequests.add(sku);
        Bundle response = new Bundle();
        if (!grantNext || !type.equals(types.get(sku))) {
            response.putInt("RESPONSE_CODE", 1);
            return response;
        }
        grantNext = false;
        try {
            String purchase = new JSONObject().put("orderId", "stand-in." + buyRequests.size()).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).toString();
            Intent result = new Intent("stubs.BillingStore.PURCHASE").putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase);
            response.putInt("RESPONSE_CODE", 0);
            response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, buyRequests.size(), result, PendingIntent.FLAG_IMMUTABLE));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }
}
