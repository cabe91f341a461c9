/*
 * Shows a paywall with a yearly and a semester subscription option and starts the purchase for
 * whichever one the user picked. The base fragment takes its product ids from inappsSKUs and
 * subscriptionsSKUs, fills subsInfoObjects, and then calls didFinishLoadingProducts, which writes
 * prices and trial texts into views that initViews bound in onCreateView. The optionSelected field
 * is shared state: the option boxes write it through setSelectedShopOption, and the shop button
 * reads it to choose the product id to buy. The price and trial texts appear only after products
 * have loaded and the views exist.
 */
package br.com.belvizo.vilasesamo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import br.com.belvizo.balboa.fragments.ZUSubscriptionFragment;
import br.com.belvizo.balboa.support.ZUTrialPeriod;
import br.com.belvizo.vilasesamo.MainActivity;
import br.com.belvizo.vilasesamo.R;

import java.util.ArrayList;

public class SubscriptionFragment extends ZUSubscriptionFragment {

    private static final String SUBS_YEAR_PRODUCT_ID = "br.com.belvizo.vilasesamo.subs.365.1";
    private static final String SUBS_SEMESTER_PRODUCT_ID = "br.com.belvizo.vilasesamo.subs.semester.1";
    public static final String OPTION_SUBSCRIPTION_YEARLY = "SUBS_YEARLY";
    public static final String OPTION_SUBSCRIPTION_SEMESTER = "SUBS_SEMESTER";

    private TextView btnShopText;
    private ImageButton btnShop;
    private TextView textViewPriceYear;
    private TextView textViewPriceSemester;
    private View optionSubSemester;
    private View optionSubYearly;
    private AppCompatRadioButton radioYear;
    private AppCompatRadioButton radioSemester;
    /**
     * Defaults to yearly, so the first highlight after products load marks the yearly box and a
     * tap on the shop button with no choice buys the yearly product.
     */
    private String optionSelected = OPTION_SUBSCRIPTION_YEARLY;
    private TextView semesterText;
    private TextView semesterTitle;
    private TextView yearlyText;
    private TextView yearlyTitle;

    @Override
    protected ArrayList<String> inappsSKUs() {
        ArrayList<String> inappsSKUs = new ArrayList<>();
        inappsSKUs.add(SUBS_SEMESTER_PRODUCT_ID);
        return inappsSKUs;
    }

    @Override
    protected ArrayList<String> subscriptionsSKUs() {
        ArrayList<String> subscriptionsSKUs = new ArrayList<>();
        subscriptionsSKUs.add(SUBS_YEAR_PRODUCT_ID);
        subscriptionsSKUs.add(SUBS_SEMESTER_PRODUCT_ID);

        return subscriptionsSKUs;
    }

    /**
     * Runs once the base class has product details in subsInfoObjects; any exception, such as a
     * product id missing from the map, closes the fragments through MainActivity instead of
     * leaving the prices blank.
     */
    @Override
    protected void didFinishLoadingProducts() {
        try {

            // The views stay null until initViews runs, so this check skips filling them if
            // products arrive before onCreateView has inflated the layout.
            if (textViewPriceYear != null) {
                String priceYearly = subsInfoObjects.get(SUBS_YEAR_PRODUCT_ID).getString("price");
                textViewPriceYear.setText(priceYearly);
                // Highlighting is applied here as well, because setSelectedShopOption touches all
                // option views and this block runs only when they are bound.
                setSelectedShopOption(optionSelected);
                String yearMessage = getString(R.string.yearly_text, getTrialPeriodMessage(SUBS_YEAR_PRODUCT_ID));
                yearlyTitle.setText(yearMessage);

            }
            if (textViewPriceSemester != null) {
                String priceSemester = subsInfoObjects.get(SUBS_SEMESTER_PRODUCT_ID).getString("price");
                textViewPriceSemester.setText(priceSemester);

                String semesterMessage = getString(R.string.semester_text, getTrialPeriodMessage(SUBS_YEAR_PRODUCT_ID));
                semesterText.setText(semesterMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ((MainActivity)getActivity()).closeFragments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied; the
        // fragment machinery attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_subscription, null, false);
        initViews(v);
        optionSubSemester.setOnClickListener(view -> setSelectedShopOption(OPTION_SUBSCRIPTION_SEMESTER));
        optionSubYearly.setOnClickListener(view -> setSelectedShopOption(OPTION_SUBSCRIPTION_YEARLY));
        // optionSelected is only ever set to one of the two option constants, so a tap calls
        // buySubscription exactly once.
        btnShop.setOnClickListener(view -> {
            if (optionSelected.equals(OPTION_SUBSCRIPTION_SEMESTER)) {
                buySubscription(SUBS_SEMESTER_PRODUCT_ID);
            }
            if (optionSelected.equals(OPTION_SUBSCRIPTION_YEARLY)) {
                buySubscription(SUBS_YEAR_PRODUCT_ID);
            }

        });
        return v;
    }

    private void initViews(View v) {
        radioYear = v.findViewById(R.id.anualRadioButton);
        radioSemester = v.findViewById(R.id.semesterRadioButton);
        optionSubSemester = v.findViewById(R.id.semesterBox);
        optionSubYearly = v.findViewById(R.id.yearbox);
        btnShop = v.findViewById(R.id.trialButton);
        btnShopText = v.findViewById(R.id.trialTextView);
        textViewPriceYear = v.findViewById(R.id.yearlyPriceTextView);
        textViewPriceSemester = v.findViewById(R.id.semesterPriceTextView);
        semesterTitle = v.findViewById(R.id.semesterTitle);
        semesterText = v.findViewById(R.id.semesterText);
        yearlyTitle = v.findViewById(R.id.anualTitle);
        yearlyText = v.findViewById(R.id.anualText);
    }

    /**
     * Reads the product's free trial period and formats it with ZUTrialPeriod; if the lookup
     * throws, the empty string is passed on, so a product without trial data still produces a
     * message instead of failing.
     */
    private String getTrialPeriodMessage(String productID) {
        String trialPeriod = "";
        try {
            trialPeriod = subsInfoObjects.get(productID).getString("freeTrialPeriod");
        } catch (Exception e){
            e.printStackTrace();
        }

        return ZUTrialPeriod.parseDuration(trialPeriod);
    }

    /**
     * Needs the views bound by initViews. Each call hides the button text and fades it back in,
     * and it swaps the purple-on-yellow and white-on-blue styling between the two boxes. Any value
     * other than the two constants is stored, but the colors stay unchanged and the button text
     * stays transparent.
     */
    private void setSelectedShopOption(String optionSelected) {
        btnShopText.setAlpha(0);
        this.optionSelected = optionSelected;
        switch (optionSelected) {
            case OPTION_SUBSCRIPTION_SEMESTER:
                optionSubYearly.setSelected(true);
                btnShopText.animate().alpha(1f);
                radioYear.setChecked(false);
                radioSemester.setChecked(true);

                semesterTitle.setTextColor(getContext().getResources().getColor(R.color.subscribePurpleText));
                semesterText.setTextColor(getContext().getResources().getColor(R.color.subscribePurpleText));
                textViewPriceSemester.setTextColor(getContext().getResources().getColor(R.color.subscribePurpleText));
                optionSubSemester.setBackgroundResource(R.drawable.rounded_border_yellow_box);

                yearlyTitle.setTextColor(getContext().getResources().getColor(R.color.white));
                yearlyText.setTextColor(getContext().getResources().getColor(R.color.white));
                textViewPriceYear.setTextColor(getContext().getResources().getColor(R.color.white));
                optionSubYearly.setBackgroundResource(R.drawable.rounded_border_blue_box);
                break;
            case OPTION_SUBSCRIPTION_YEARLY:
                optionSubSemester.setSelected(true);
                btnShopText.animate().alpha(1f);
                radioYear.setChecked(true);
                radioSemester.setChecked(false);

                semesterTitle.setTextColor(getContext().getResources().getColor(R.color.white));
                semesterText.setTextColor(getContext().getResources().getColor(R.color.white));
                textViewPriceSemester.setTextColor(getContext().getResources().getColor(R.color.white));
                optionSubSemester.setBackgroundResource(R.drawable.rounded_border_blue_box);

                yearlyTitle.setTextColor(getContext().getResources().getColor(R.color.subscribePurpleText));
                yearlyText.setTextColor(getContext().getResources().getColor(R.color.subscribePurpleText));
                textViewPriceYear.setTextColor(getContext().getResources().getColor(R.color.subscribePurpleText));
                optionSubYearly.setBackgroundResource(R.drawable.rounded_border_yellow_box);
                break;
        }
    }

}
