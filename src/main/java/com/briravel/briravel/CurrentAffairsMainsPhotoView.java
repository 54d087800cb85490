/*
 * Loads the picture named by the launching intent's "image" extra into the layout's single
 * ImageView with Picasso, which fetches and decodes it off the main thread.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows one answer photo, given by the "image" extra, full screen.
 */
public class CurrentAffairsMainsPhotoView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_mains_photo_view);

        ImageView photoView = findViewById(R.id.photoView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String image = (String) extras.get("image");
            // TextUtils.isEmpty covers both null and "", so a missing or empty extra leaves the
            // view without a picture.
            if (!TextUtils.isEmpty(image)) {
                Picasso.with(this).load(image).into(photoView);
            }
        }
    }
}
