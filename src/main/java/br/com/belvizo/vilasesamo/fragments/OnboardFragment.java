/*
 * Shows the onboarding pages in a ViewPager and provides the shared adapter factory that
 * MainActivity also uses for its home banners. setIsntFirstTime sets the preference flag that
 * MainActivity checks before showing onboarding or the promo.
 */
package br.com.belvizo.vilasesamo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.vilasesamo.R;

import java.util.function.Supplier;

/**
 * First-run pages, one OnboardBannerFragment a key of R.array.onboard_banners. The pages beside
 * the current one show at its sides, so that they can be tapped.
 */
public class OnboardFragment extends Fragment {

    public ViewPager viewPager;

    public static void setIsntFirstTime() {
        Context context = ZUApplication.getContext();
        // apply writes in the background, but the in-memory value is visible at once to later
        // reads.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean(context.getPackageName() + ".seenTutorial", true).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = (ViewPager) inflater.inflate(R.layout.fragment_onboard, container, false);
        // The child fragment manager is used because the pages are fragments nested in this one.
        viewPager.setAdapter(bannerAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.onboard_banners), OnboardBannerFragment::new));
        return viewPager;
    }

    /**
     * One page a banner key, made by page with the arguments "position" and "banner".
     */
    public static FragmentStatePagerAdapter bannerAdapter(FragmentManager fragmentManager, final String[] banners, final Supplier<Fragment> page) {
        // With this behaviour only the page on screen reaches the resumed state; its neighbours
        // stay started.
        return new FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return banners.length;
            }

            @Override
            public Fragment getItem(int position) {
                Bundle arguments = new Bundle();
                arguments.putInt("position", position);
                arguments.putString("banner", banners[position]);
                // page must return a new fragment on each call, since each one gets its own
                // arguments.
                Fragment fragment = page.get();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }

    public void changePage(int position) {
        // Only valid after onCreateView has set viewPager; before that it is null.
        viewPager.setCurrentItem(position);
    }
}
