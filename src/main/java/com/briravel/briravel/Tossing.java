/*
 * Confirmation screen shown after a post is written. It reads the ViewAds node once and shows the
 * image at its imageOpinion URL, trying the local Picasso cache first. After a fixed delay it
 * shows a toast and replaces itself with UserOpinions, whether or not the image has loaded.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Tossing extends AppCompatActivity{

    /**
     * Delay in milliseconds before moving on, so 3000 gives three seconds.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    private DatabaseReference mDatabaseAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tossing);


        mDatabaseAds = FirebaseDatabase.getInstance().getReference().child("ViewAds");
        // Keeps ViewAds mirrored locally, so the single read below can be answered from the local
        // copy.
        mDatabaseAds.keepSynced(true);

        TextView tossing = (TextView)findViewById(R.id.tossing);
        final ImageView ads = (ImageView) findViewById(R.id.adsOpinion);


        mDatabaseAds.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String ad = dataSnapshot.child("imageOpinion").getValue(String.class);

                    // Try the cached image first, then fall back to the network
                    Picasso.with(getApplicationContext()).load(ad).centerInside()
                            .fit().networkPolicy(NetworkPolicy.OFFLINE).into(ads, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The retry uses the default network policy, so the image is fetched
                            // over the network.
                            Picasso.with(getApplicationContext()).load(ad).centerInside()
                                    .fit().into(ads);
                        }
                    });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Posted from onCreate, so the Runnable runs on the main thread after three seconds
        // regardless of the image load's outcome.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(), "Opinion Tossed"  , Toast.LENGTH_SHORT).show();

                Intent mainIntent = new Intent(Tossing.this, UserOpinions.class);
                startActivity(mainIntent);
                // Finishing here removes this screen from the back stack, so Back from
                // UserOpinions does not return to it.
                finish();

            }
        }, SPLASH_TIME_OUT );

    }
}
