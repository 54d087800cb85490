/*
 * Shows the image, heading, body and source of one Hot Topics entry, chosen by the head value
 * passed in the intent. A query on Hot Topics keeps the matching entries under a value listener
 * and writes their fields into the four views each time the data changes.
 */
package com.briravel.briravel;

import android.graphics.Typeface;
import android.os.Bundle;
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

public class InfoHotTopics extends AppCompatActivity {

    //FIRST INITIALISATION
    private DatabaseReference mDatabaseHot;

    private ImageView infoImage;
    private TextView infoHead;
    private TextView infoDesc;
    private TextView infoSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_hot_topics);

        //SECOND INITIALISATION
        mDatabaseHot = FirebaseDatabase.getInstance().getReference().child("Hot Topics");
        mDatabaseHot.keepSynced(true);

        // The custom font is loaded from assets and applied only to the heading.
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");
        infoImage = findViewById(R.id.infoImage);
        infoHead = findViewById(R.id.infoHead);
        infoDesc = findViewById(R.id.infoDesc);
        infoSource = findViewById(R.id.infoSource);

        //BUNDLE
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String headKey = (String) extras.get("head");
            // When there are no extras or no head value, no query is made and the views keep their
            // layout contents.
            if (headKey!=null){
                // Finds entries whose head child equals headKey; a value listener fires again on
                // every change, so edits to the entry refresh the screen.
                mDatabaseHot.orderByChild("head").equalTo(headKey).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Every match writes into the same views, so when two entries share a
                        // head, the one iterated last is what remains visible.
                        for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                            final String head = snapshot.child("head").getValue(String.class);
                            final String image = snapshot.child("image").getValue(String.class);
                            String body = snapshot.child("body").getValue(String.class);
                            String source = snapshot.child("source").getValue(String.class);

                            // fit() sizes the image to the ImageView's measured bounds, and
                            // NetworkPolicy.OFFLINE tries the cache first.
                            Picasso.with(getApplicationContext()).load(image).fit().centerInside().networkPolicy(NetworkPolicy.OFFLINE).into(infoImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // The cache missed, so the load is repeated without the
                                    // offline policy so that the network can be used.
                                    Picasso.with(getApplicationContext()).load(image).fit().centerInside().into(infoImage);
                                }
                            });
                            infoHead.setTypeface(typeface);
                            infoHead.setText(head);
                            infoDesc.setText(body);
                            // A stored source of, for example, "PIB" is shown as "Source: PIB".
                            infoSource.setText("Source: "+source);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }
}
