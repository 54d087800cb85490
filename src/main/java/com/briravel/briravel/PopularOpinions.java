/*
 * Builds seven popular-opinion tabs through TestActivity.setTabs, pairing each fragment with the
 * CATEGORY_TABS title at the same index. It then wires the shared bottom bar, so the layout must
 * contain viewPager, tabLayout and all five bottom-bar icons.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Popular opinions: tabs of FragmentPopAll and the popular category fragments, with the bottom bar.
 */
public class PopularOpinions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_opinions);

        TestActivity.setTabs(this, Arrays.<Fragment>asList(new FragmentPopAll(), new FragmentPopPolitics(), new FragmentPopSports(),
                new FragmentPopEntertainment(), new FragmentPopTech(), new FragmentPopEconomy(), new FragmentPopOther()),
                TestActivity.CATEGORY_TABS);
        TestActivity.setBottomBar(this);
    }
}
