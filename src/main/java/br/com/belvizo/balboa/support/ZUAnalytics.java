package br.com.belvizo.balboa.support;

import android.util.Log;

import br.com.belvizo.balboa.models.entities.ZURevenue;

/**
 * Analytics events. The analytics service can't be reached from here, so the events are logged.
 */
public class ZUAnalytics {

    public static void logRevenue(ZURevenue revenue) {
        Log.i("ZUAnalytics", "revenue " + revenue);
    }

    public static void logPurchaseScreen(String screenName) {
        Log.i("ZUAnalytics", "purchase on " + screenName);
    }
}
