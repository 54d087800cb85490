/*
 * Shows one institute's information page. It reads the institute name from the launching intent's
 * "institute" extra and listens on that institute's node under Current Affairs/Institutes/info.
 * From that node it fills a text view, a link view and an image with the text, url and image
 * children. The url is kept in a field so that the click handler on the link view can later open
 * it. The listener stays attached, so changes to the node refresh the page while it is open.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class CurrentAffairsInformation extends AppCompatActivity {

    private DatabaseReference mDatabaseCurrent;

    /**
     * Written by the database callback and read by the click handler; it is the only state the two
     * share, and it holds whatever the latest snapshot reported.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_information);

        final ImageView infoCurrentImage = (ImageView) findViewById(R.id.infoCurrentImage);
        final TextView infoCurrentText = (TextView) findViewById(R.id.infoCurrentText);
        final TextView infoCurrenturl = (TextView) findViewById(R.id.infoCurrenturl);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // keepSynced keeps this subtree's local copy current, so the info node can be served from
        // the device cache.
        mDatabaseCurrent.keepSynced(true);

        final Typeface briravelFont = Typeface.createFromAsset(this.getAssets(), "fonts/baskvl.ttf");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String inst = (String) extras.get("institute");

            // Without an "institute" extra nothing is loaded and the views keep their layout
            // defaults.
            mDatabaseCurrent.child("Institutes").child("info").child(inst).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final String image = dataSnapshot.child("image").getValue(String.class);
                    final String text = dataSnapshot.child("text").getValue(String.class);

                    url = dataSnapshot.child("url").getValue(String.class);

                    infoCurrentText.setText(text);
                    infoCurrentText.setTypeface(briravelFont);

                    infoCurrenturl.setText(url);
                    infoCurrenturl.setTypeface(briravelFont);

                    // The image is first looked up only in Picasso's cache
                    // (NetworkPolicy.OFFLINE); onError retries the same URL with the network
                    // allowed, so a cached image appears without a download.
                    Picasso.with(getApplicationContext()).load(image).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(infoCurrentImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(getApplicationContext()).load(image).centerInside().fit().into(infoCurrentImage);
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Parses the stored url and hands it to ACTION_VIEW, letting the system choose an app that
        // handles the link.
        infoCurrenturl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse(url);
                Intent webintent = new Intent(Intent.ACTION_VIEW, webpage);
                webintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(webintent);
            }
        });
    }

}
