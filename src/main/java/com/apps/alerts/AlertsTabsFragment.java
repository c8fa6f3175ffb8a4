/*
 * Hosts two pages in a ViewPager2 with a TabLayout: the alert web page for the given city and
 * latlng, and the saved-cities list. The arguments from newInstance are read in onCreateView and
 * passed on to AlertWebFragment.newInstance. TabLayoutMediator ties the tabs to the pager and
 * gives each tab a custom title view. Two extra listeners keep the tab strip's scroll position and
 * the pager's current page in step in both directions.
 */
package com.apps.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.List;

public class AlertsTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private String city ="";
    private String latlng = "";
    public static AlertsTabsFragment newInstance(String city, String latlng) {

        Bundle args = new Bundle();
        args.putString("city", city);
        args.putString("latlng", latlng);

        AlertsTabsFragment fragment = new AlertsTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parent_fragment_layout, container, false);

        viewPager = view.findViewById(R.id.childViewPager);
        tabLayout = view.findViewById(R.id.childTabLayout);

        List<Fragment> fragmentList = new ArrayList<>();
        if (getArguments() != null) {
            if (getArguments().getString("city") != null) {
                 city = getArguments().getString("city");
            }
            if (getArguments().getString("latlng") != null) {
                 latlng = getArguments().getString("latlng");
            }
        }
        // The order of this list sets the page and tab order: index 0 is the web alerts page and
        // index 1 is the cities list.
        fragmentList.add(AlertWebFragment.newInstance(city,latlng));
        fragmentList.add(new CityAlertsFragment());


        // Child fragment manager and this fragment's lifecycle are used so the pages are owned by
        // and live within this fragment.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), getLifecycle(), fragmentList);
        viewPager.setAdapter(adapter);




        // attach() below clears the tabs and re-creates them from the adapter's item count, so the
        // visible titles come from the mediator callback.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.weather_notification_alertmap_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.weather_notification_cities_tab)));


        // Position 0 gets the alert-map title, and every other position gets the cities title, so
        // a third page added to the list would also be titled cities.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            View customTabView = LayoutInflater.from(requireContext()).inflate(R.layout.custom_tab_layout, null);
            TextView tabTitle = customTabView.findViewById(R.id.tabTitle);

            if (position == 0) {
                tabTitle.setText(getString(R.string.weather_notification_alertmap_tab));
            } else {
                tabTitle.setText(getString(R.string.weather_notification_cities_tab));
            }

            tab.setCustomView(customTabView);
        }).attach();

        // Moves the tab indicator when the user swipes, so the strip matches the current page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setScrollPosition(position, 0, true);
            }
        });

        // Selecting a tab moves the pager to the same index with a smooth scroll.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {

            }
        });

        return view;
    }

    /**
     * Serves prebuilt fragments from a fixed list; createFragment returns the list's instance for
     * that index rather than a new one, and the page count is the list size, which is 2 here.
     */
    private static class TabsPagerAdapter extends FragmentStateAdapter {

        private final List<Fragment> fragments;

        public TabsPagerAdapter(@NonNull FragmentManager fragmentManager,
                                @NonNull Lifecycle lifecycle,
                                List<Fragment> fragments) {
            super(fragmentManager, lifecycle);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // position must be below fragments.size(), or get throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
