/*
 * Shows one onboarding page whose image is chosen from the "banner" argument and whose index comes
 * from the "position" argument. A tap on the image either asks the parent pager to show this page,
 * or, when this page is already the current one, marks the tutorial as seen, loads one product
 * into the playlist manager, and after 400 ms opens a video activity and removes the parent
 * fragment. The parent fragment must be an OnboardFragment. The product is picked from the banner
 * key and the current language.
 */
package br.com.belvizo.vilasesamo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.vilasesamo.R;

public class OnboardBannerFragment extends Fragment {


    /**
     * Index of this page in the parent's ViewPager, read in onCreateView; the click handler
     * compares it with the pager's current item.
     */
    int position;
    /**
     * Key from the "banner" argument that selects both the image and the product to play; it stays
     * null until onCreateView runs.
     */
    String banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard_banner, null);
        ImageView imageView = view.findViewById(R.id.image_banner);
        imageView.setClickable(true);
        imageView.setOnClickListener(onClickAdvanceOnboard());

        position = getArguments().getInt("position");
        banner = getArguments().getString("banner");
        // "banner" must be present: a switch on a null String throws NullPointerException.
        switch (banner) {
            case "tudecides":
                imageView.setImageResource(R.drawable.on_bg_odesafiodoelmo);
                break;
            case "baega":
                imageView.setImageResource(R.drawable.on_bg_baega);
                break;
            case "elmothemusical":
                imageView.setImageResource(R.drawable.on_bg_elmothemusical);
                break;
            case "supergrover":
                imageView.setImageResource(R.drawable.on_bg_supergrover);
                break;
            case "cookiecrumby":
                imageView.setImageResource(R.drawable.on_bg_cookiecrumby);
                break;
            case "wecandoit":
                imageView.setImageResource(R.drawable.on_bg_wecandoit);
                break;
            default:
                imageView.setImageResource(R.drawable.on_bg_omundodeelmo);
                break;
        }

        return view;
    }

    protected View.OnClickListener onClickAdvanceOnboard() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Throws ClassCastException if the parent is another fragment type, and later
                // NullPointerException if there is no parent.
                final OnboardFragment onboardFragment = (OnboardFragment) getParentFragment();

                // A tap on the page already showing finishes onboarding; a tap on any other page
                // only moves the pager to it.
                if (onboardFragment.viewPager.getCurrentItem() == position) {
                    OnboardFragment.setIsntFirstTime();
                    // The flag is stored under the key package name + ".seenTutorial" in a
                    // preferences file named after the package; commit() writes synchronously, so
                    // the flag is on disk before the video starts.
                    getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                            .edit().putBoolean(getActivity().getPackageName() + ".seenTutorial", true).commit();
                    // The playlist is set to this single product before the activity starts.
                    ZUPlaylistManager.getInstance().setItems(getProductToPlay());

                    // The Runnable runs on the main thread after 400 ms and calls getActivity() at
                    // that time, so the fragment must still be attached.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), getVideoClass()));
                            // commitAllowingStateLoss lets the removal go through even if the
                            // activity has already saved its state, for example after
                            // startActivity has begun pausing it; the removal is then not restored
                            // after recreation.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_up, R.anim.fade_out, R.anim.slide_up, R.anim.fade_out)
                                    .remove(onboardFragment).commitAllowingStateLoss();
                        }
                    }, 400);
                }
                else {
                    onboardFragment.changePage(position);
                }
            }
        };
    }

    /**
     * Looks up the product in two steps, first by banner key and then by language from
     * ZUConfigManager: "pt" gets the Portuguese ID, while "es" and any other language get the "es"
     * ID. For example, banner "baega" with language "en" returns the product
     * "br.com.belvizo.vilasesamo.baega.es.fondodelmar". Keys are matched exactly, so any key
     * without a branch here, such as "cookiecrumby", gets the default product.
     */
    public ZUProduct getProductToPlay() {
        switch (banner) {
            case "mundo":
                switch (ZUConfigManager.getInstance().getCurrentLanguage()) {
                    case "pt":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.mundo.pt.bolas");
                    case "es":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.mundo.es.bolas");
                    default:    return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.mundo.es.bolas");
                }
            case "tudecides":
                switch (ZUConfigManager.getInstance().getCurrentLanguage()) {
                    case "pt":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.tudecides.pt.comerbemfazbem");
                    case "es":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.tudecides.es.comerbienesbuenoparati");
                    default:    return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.tudecides.es.comerbienesbuenoparati");
                }
            case "baega":
                switch (ZUConfigManager.getInstance().getCurrentLanguage()) {
                    case "pt":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.baega.pt.fundodomar");
                    case "es":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.baega.es.fondodelmar");
                    default:    return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.baega.es.fondodelmar");
                }
            case "grover":
                switch (ZUConfigManager.getInstance().getCurrentLanguage()) {
                    case "pt":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.grover.pt.fazendobrinquedos");
                    case "es":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.grover.es.fabricaciondejuguetes");
                    default:    return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.grover.es.fabricaciondejuguetes");
                }
            case "juegaconmigo":
                switch (ZUConfigManager.getInstance().getCurrentLanguage()) {
                    case "pt":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.juegaconmigo.pt.s1eps2");
                    case "es":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.juegaconmigo.es.s1eps2");
                    default:    return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.juegaconmigo.es.s1eps2");
                }
            // The default branch returns the same IDs as "mundo".
            default:
                switch (ZUConfigManager.getInstance().getCurrentLanguage()) {
                    case "pt":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.mundo.pt.bolas");
                    case "es":  return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.mundo.es.bolas");
                    default:    return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.mundo.es.bolas");
                }
        }
    }

    /**
     * Loads, by reflection, a class named after the application's package name plus
     * ".VideoActivity", for example "br.com.belvizo.vilasesamo.VideoActivity", and falls back to
     * ZUVideoActivity if no such class exists. The package name here is the application ID, which
     * need not match the Java package of the class.
     */
    protected Class getVideoClass() {
        try {
            return Class.forName(ZUApplication.getContext().getPackageName() +".VideoActivity");
        } catch (ClassNotFoundException e) {
            return ZUVideoActivity.class;
        }
    }

}
