/*
 * An immutable price in micros with its currency code; toString converts micros to whole units.
 */
package br.com.belvizo.balboa.models.entities;

/**
 * The price of a purchase, for analytics.
 */
public class ZURevenue {

    public final int priceAmountMicros;
    public final String currencyCode;

    public ZURevenue(int priceAmountMicros, String currencyCode) {
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    @Override
    public String toString() {
        // Dividing by a double keeps the fraction: 1990000 micros gives 1.99.
        return (priceAmountMicros / 1000000.0) + " " + currencyCode;
    }
}
