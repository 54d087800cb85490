/*
 * Shows the activity_radius_info layout; it has no other behaviour.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class RadiusInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radius_info);
    }
}
