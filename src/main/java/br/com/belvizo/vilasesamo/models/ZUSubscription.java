/*
 * Holds one subscription's ID, period, active flag and purchase time. The package-private setters
 * are for the manager, and validity is computed from the period added to the purchase time.
 */
package br.com.belvizo.vilasesamo.models;

import java.time.Period;
import java.util.Calendar;

/**
 * One subscription SKU: its period (ISO-8601, such as "P1Y"), and, once bought, when.
 */
public class ZUSubscription {

    private final String subID;
    private String period;
    private boolean active;
    private long purchaseTime;

    public ZUSubscription(String subID, String period) {
        this.subID = subID;
        this.period = period;
    }

    public String getSubID() {
        return subID;
    }

    void setPeriod(String period) {
        this.period = period;
    }

    void activate(long purchaseTime) {
        this.active = true;
        this.purchaseTime = purchaseTime;
    }

    void deactivate() {
        this.active = false;
    }

    /**
     * The moment the period bought at purchaseTime ends.
     */
    public long getExpiry() {
        Period length = Period.parse(period);
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(purchaseTime);
        expiry.add(Calendar.YEAR, length.getYears());
        expiry.add(Calendar.MONTH, length.getMonths());
        // Calendar clamps to the end of the month: bought on Aug 31 with P6M, the expiry is Feb
        // 28, or Feb 29 in a leap year.
        expiry.add(Calendar.DAY_OF_MONTH, length.getDays());
        return expiry.getTimeInMillis();
    }

    public boolean isValid(long now) {
        // Strict: at the exact expiry moment the subscription no longer counts.
        return active && now < getExpiry();
    }
}
