/*
 * Shows one full-size banner image, choosing its drawable from the string argument "banner". Each
 * known key maps to its own drawable, and any other key gets a default image.
 */
package br.com.belvizo.vilasesamo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.belvizo.vilasesamo.R;

public class HomeBannerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root element are ignored, and
        // the view is not attached to anything here.
        View view = inflater.inflate(R.layout.fragment_home_banner, null);

        ImageView imageView = view.findViewById(R.id.image_banner);

        // The fragment must be created with an arguments bundle holding "banner": a missing bundle
        // or a null string throws NullPointerException, since a switch on a null String throws.
        switch (getArguments().getString("banner")) {
            case "tudecides":
                imageView.setImageResource(R.drawable.hm_bg_odesafiodoelmo);
                break;
            case "cookiecrumby":
                imageView.setImageResource(R.drawable.hm_bg_cookiecrumby);
                break;
            case "baega":
                imageView.setImageResource(R.drawable.hm_bg_baega);
                break;
            case "supergrover":
                imageView.setImageResource(R.drawable.hm_bg_supergrover);
                break;
            case "elmothemusical":
                imageView.setImageResource(R.drawable.hm_bg_elmothemusical);
                break;
            case "wecandoit":
                imageView.setImageResource(R.drawable.hm_bg_wecandoit);
                break;
            case "game":
                imageView.setImageResource(R.drawable.hm_bg_encontreospares);
                break;
            // Any key not listed above, for example "mundo", gets this image, so a misspelt key
            // shows this banner without an error.
            default:
                imageView.setImageResource(R.drawable.hm_bg_omundodeelmo);
                break;
        }

        return view;
    }
}
