/*
 * Shows an institute's logo, name and ad for three seconds, then opens CurrentAffairsFeed for that
 * institute. onCreate reads the institute, select and logged extras and listens on Current
 * Affairs/Institutes. On each update it picks that institute's entries from the logos, names, ads
 * and hide children. Each image is loaded from Picasso's cache first and from the network only
 * when that fails. A Handler started at the same time forwards the three extras to the feed after
 * 3000 ms, whether or not the data has arrived, and the listener is removed again in onDestroy.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class CurrentAffairsSplash extends AppCompatActivity {

    private ImageView splashImage,splashAd;
    private TextView splashText;
    private DatabaseReference mDatabaseCurrent;
    private String institute,as,logged;
    /**
     * Holds the listeners registered in onCreate so that onDestroy can remove them all in one
     * call.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_splash);


        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // Keeps the Current Affairs subtree cached and synced on the device, so the splash data
        // can be read even without a connection.
        mDatabaseCurrent.keepSynced(true);

        Typeface briravelFont = Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");

        splashImage = (ImageView)findViewById(R.id.splashImage);
        splashAd = (ImageView)findViewById(R.id.splashAd);
        splashText = (TextView)findViewById(R.id.splashText);
        Bundle extras = getIntent().getExtras();
        // Nothing below runs without extras: no listener is added and no timer is posted.
        if (extras != null) {
            institute = (String) extras.get("institute");
            as = (String) extras.get("select");
            logged = (String) extras.get("logged");
            // The listener stays registered until the splash is destroyed, so any change under
            // Institutes meanwhile runs this again and reloads both images.
            listeners.add(mDatabaseCurrent.child("Institutes"), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each map under Institutes is keyed by institute id, so one snapshot holds
                    // every institute and only this one's four values are picked out.
                    final String logo = dataSnapshot.child("logos").child(institute).getValue(String.class);
                    final String name = dataSnapshot.child("names").child(institute).getValue(String.class);
                    final String ad = dataSnapshot.child("ads").child(institute).getValue(String.class);
                    final String hide = dataSnapshot.child("hide").child(institute).getValue(String.class);

                    // OFFLINE makes Picasso use only its cache; onError then retries the same URL
                    // over the network, so a cached logo shows at once and a first visit still
                    // loads it.
                    Picasso.with(getApplicationContext()).load(logo).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(splashImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(getApplicationContext()).load(logo).centerInside().fit().into(splashImage);
                        }
                    });
                    // Only "yes" blanks the title; "no" and any other value show the name in the
                    // bold asset font.
                    switch (hide) {
                        case "no":
                            splashText.setText(name);
                            splashText.setTypeface(briravelFont, Typeface.BOLD);
                            break;

                        case "yes":
                            splashText.setText("");
                            break;

                        default:
                            splashText.setText(name);
                            splashText.setTypeface(briravelFont, Typeface.BOLD);
                            break;

                    }

                    // Same cache-first, then-network loading as the logo, for the ad image.
                    Picasso.with(getApplicationContext()).load(ad).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(splashAd, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(getApplicationContext()).load(ad).centerInside().fit().into(splashAd);
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent home = new Intent(CurrentAffairsSplash.this, CurrentAffairsFeed.class);
                    home.putExtra("institute",institute);
                    home.putExtra("select",as);
                    home.putExtra("logged",logged);
                    // CLEAR_TOP reuses a feed already in the task by clearing what is above it,
                    // and finish() drops the splash so Back does not return to it.
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(home);
                    finish();
                }
            },3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }
}
