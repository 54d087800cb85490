package com.briravel.briravel;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Popular opinions: tabs of FragmentPopAll and the popular category fragments, with the bottom bar.
 */
public class PopularOpinions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_opinions);

        final Fragment[] fragments = {new FragmentPopAll(), new FragmentPopPolitics(), new FragmentPopSports(),
                new FragmentPopEntertainment(), new FragmentPopTech(), new FragmentPopEconomy(), new FragmentPopOther()};
        final String[] titles = {"All", "Politics", "Sports", "Entertainment", "Tech", "Economy", "Other"};

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        TestActivity.setBottomBar(this);
    }
}
