/*
 * Only displays the static layout activity_level_freeze_info, with no data loading or click
 * handling.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LevelFreezeInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_freeze_info);
    }
}
