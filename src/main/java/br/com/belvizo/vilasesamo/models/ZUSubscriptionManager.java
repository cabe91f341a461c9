/*
 * Starts with two built-in subscriptions and replaces each one with its saved JSON when the
 * preferences hold one under its ID. Every change goes through get, then a mutation, then save,
 * which writes the whole object back under the same ID.
 */
package br.com.belvizo.vilasesamo.models;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The yearly and semester subscriptions, kept as JSON in the "BALBOA_SUBS" preferences file. While
 * one is valid, every product is unlocked.
 */
public class ZUSubscriptionManager {

    private static ZUSubscriptionManager subscriptionManager;
    private final SharedPreferences preferences;
    private final List<ZUSubscription> objects = new ArrayList<>();
    private final Gson gson = new Gson();

    private ZUSubscriptionManager() {
        preferences = ZUApplication.getContext().getSharedPreferences("BALBOA_SUBS", Context.MODE_PRIVATE);
        ZUSubscription[] subscriptions = {
                new ZUSubscription("br.com.belvizo.vilasesamo.subs.365.1", "P1Y"),
                new ZUSubscription("br.com.belvizo.vilasesamo.subs.semester.1", "P6M")};
        for (ZUSubscription subscription : subscriptions) {
            String saved = preferences.getString(subscription.getSubID(), null);
            // A saved copy replaces the default as a whole, including its period, so a period set
            // earlier survives restarts.
            objects.add(saved == null ? subscription : gson.fromJson(saved, ZUSubscription.class));
        }
    }

    public static ZUSubscriptionManager getInstance() {
        if (subscriptionManager == null) {
            subscriptionManager = new ZUSubscriptionManager();
        }
        return subscriptionManager;
    }

    public List<ZUSubscription> getObjects() {
        return objects;
    }

    private ZUSubscription get(String subID) {
        for (ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                return subscription;
            }
        }
        return null;
    }

    private void save(ZUSubscription subscription) {
        // commit writes synchronously, so the change is stored before the caller continues.
        preferences.edit().putString(subscription.getSubID(), gson.toJson(subscription)).commit();
    }

    public boolean isSubscription(String subID) {
        return get(subID) != null;
    }

    /**
     * The product argument is not read; shouldShowPromo relies on that by passing null.
     */
    public boolean isUnlocked(ZUProduct product) {
        for (ZUSubscription subscription : objects) {
            // Reads the clock on each check, so a subscription can lapse between two calls.
            if (subscription.isValid(System.currentTimeMillis())) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldShowPromo() {
        return !isUnlocked(null);
    }

    public void activateSubscription(String subID) {
        // Uses the current time as the purchase time, so the period is counted from this call.
        activateSubscription(subID, System.currentTimeMillis());
    }

    public void activateSubscription(String subID, long purchaseTime) {
        ZUSubscription subscription = get(subID);
        // subID must be a known ID (see isSubscription); otherwise get returns null and this line
        // throws NullPointerException. The same holds for the two methods below.
        subscription.activate(purchaseTime);
        save(subscription);
    }

    public void deactivateSubscription(String subID) {
        ZUSubscription subscription = get(subID);
        subscription.deactivate();
        save(subscription);
    }

    public void setSubscriptionPeriod(String subID, String period) {
        ZUSubscription subscription = get(subID);
        subscription.setPeriod(period);
        save(subscription);
    }
}
