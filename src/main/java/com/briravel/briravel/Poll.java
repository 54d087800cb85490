/*
 * Fills the layout's ViewPager and TabLayout through TestActivity.setTabs with seven poll
 * fragments, titled in order by CATEGORY_TABS, so both lists must keep the same length and order.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Polls feed: tabs of FragmentPollAll and the poll category fragments.
 */
public class Poll extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        TestActivity.setTabs(this, Arrays.<Fragment>asList(new FragmentPollAll(), new FragmentPollPolitics(), new FragmentPollSports(),
                new FragmentPollEntertainment(), new FragmentPollTech(), new FragmentPollEconomy(), new FragmentPollOther()),
                TestActivity.CATEGORY_TABS);
    }
}
