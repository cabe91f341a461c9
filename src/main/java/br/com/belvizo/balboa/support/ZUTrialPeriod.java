/*
 * Turns a single-unit ISO-8601 period into a localized plural phrase through plural string
 * resources.
 */
package br.com.belvizo.balboa.support;

import android.content.res.Resources;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZUTrialPeriod {

    private static final Pattern PERIOD = Pattern.compile("P(\\d+)([DWMY])");

    /**
     * An ISO-8601 period of one unit, such as "P7D" or "P1M", in words; "" for anything else.
     */
    public static String parseDuration(String period) {
        Matcher matcher = PERIOD.matcher(period);
        // matches needs the whole string to fit, so compound periods such as "P1Y2M" give "".
        if (!matcher.matches()) {
            return "";
        }
        // A digit run too long for an int throws NumberFormatException.
        int count = Integer.parseInt(matcher.group(1));
        int words;
        switch (matcher.group(2)) {
            case "D":
                words = R.plurals.period_day;
                break;
            case "W":
                words = R.plurals.period_week;
                break;
            case "M":
                words = R.plurals.period_month;
                break;
            // The regex allows only D, W, M or Y, so default is the Y case.
            default:
                words = R.plurals.period_year;
                break;
        }
        Resources resources = ZUApplication.getContext().getResources();
        // count is passed twice, once to choose the plural form and once as the format argument;
        // "P7D" gives the period_day phrase for 7.
        return resources.getQuantityString(words, count, count);
    }
}
