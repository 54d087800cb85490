package com.briravel.briravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Opinions around the place chosen in Search: tabs of FragmentRegAll and the regional category
 * fragments, with the bottom bar.
 */
public class RegionalOpinions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regional_opinions);

        TestActivity.setTabs(this, Arrays.<Fragment>asList(new FragmentRegAll(), new FragmentRegPolitics(), new FragmentRegSports(),
                new FragmentRegEntertainment(), new FragmentRegTech(), new FragmentRegEconomy(), new FragmentRegOther()),
                TestActivity.CATEGORY_TABS);
        TestActivity.setBottomBar(this);
    }
}
