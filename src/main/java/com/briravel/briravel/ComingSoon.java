/*
 * Shows a fixed placeholder screen from activity_coming_soon and does nothing else.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ComingSoon extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coming_soon);
    }
}
