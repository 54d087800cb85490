/*
 * Read-only view of one user's mains answer at Current Affairs/P
 * Mains/<currentkey>/Answers/<userid>, showing its body, up to two images, and the stored score
 * and remarks. A value listener fills every view on load and on each change, choosing the text or
 * image layout by whether a text child exists. The latest image URLs are kept in fields so that
 * tapping an image opens it in the photo view. The listener is handed to listeners in onCreate,
 * and removeAll is called on it in onDestroy.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class CurrentAffairsMainsBodyUser extends AppCompatActivity {
    private DatabaseReference mDatabaseMains;
    private String institute,currentkey,userid;

    /**
     * Latest values from the answer node; the image URLs stay empty until the first snapshot
     * arrives, so an early tap passes an empty string.
     */
    private String body = "";
    private String image1 = "";
    private String image2 = "";

    private RoundedImageView userImage1, userImage2;
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_mains_body_user);

        mDatabaseMains = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Mains");
        // Keeps this subtree in Firebase's local cache so the answer can be shown without a
        // connection.
        mDatabaseMains.keepSynced(true);

        final TextView userBody = (TextView)findViewById(R.id.userBody);

        final TextView marksNumber = (TextView)findViewById(R.id.marksNumber);
        final TextView reviewNumber = (TextView)findViewById(R.id.reviewNumber);

        userImage1 = (RoundedImageView)findViewById(R.id.userImage1);
        userImage2 = (RoundedImageView)findViewById(R.id.userImage2);

        final RelativeLayout userTextBody = (RelativeLayout)findViewById(R.id.userTextBody);
        final RelativeLayout userImageBody = (RelativeLayout)findViewById(R.id.userImageBody);

        final Typeface baskvol= Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");
        final Typeface comicBold= Typeface.createFromAsset(getAssets(), "fonts/comicsans.ttf");

        ImageButton backBtn = (ImageButton)findViewById(R.id.backArrow);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The extras supply the question key and user id that locate the answer node read below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            currentkey = (String) extras.get("currentkey");
            userid = (String) extras.get("userid");
        }

        // Fires on load and on each change, so a grade saved to this same node by the grading
        // screen appears here while this screen is open.
        listeners.add(mDatabaseMains.child(currentkey).child("Answers").child(userid), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A text child marks a typed answer and shows the text layout; otherwise the image
                // layout is shown.
                if(dataSnapshot.hasChild("text")){
                    userTextBody.setVisibility(View.VISIBLE);
                    userImageBody.setVisibility(View.GONE);
                }

                else {
                    userTextBody.setVisibility(View.GONE);
                    userImageBody.setVisibility(View.VISIBLE);
                }

                if(dataSnapshot.hasChild("image2")){
                    userImage2.setVisibility(View.VISIBLE);
                }
                else {
                    userImage2.setVisibility(View.GONE);
                }

                // The score is shown exactly as stored, for example "9/12.5", with no ungraded
                // check; an ungraded answer shows "/12.5", or nothing if no score is stored.
                String score = dataSnapshot.child("score").getValue(String.class);
                String scorereview = dataSnapshot.child("remarks").getValue(String.class);

                marksNumber.setText(score);
                marksNumber.setTypeface(comicBold, Typeface.BOLD);
                reviewNumber.setText(scorereview);
                reviewNumber.setTypeface(comicBold);

                body = dataSnapshot.child("body").getValue(String.class);

                userBody.setText(body);
                userBody.setTypeface(baskvol);

                image1 = dataSnapshot.child("image1").getValue(String.class);

                // Tries Picasso's disk cache only first; on failure, onError reloads with network
                // access allowed.
                Picasso.with(getApplicationContext()).load(image1).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(userImage1, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getApplicationContext()).load(image1).centerInside().fit().into(userImage1);

                    }
                });

                // When image2 is absent, its view was already hidden above.
                image2 = dataSnapshot.child("image2").getValue(String.class);

                Picasso.with(getApplicationContext()).load(image2).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(userImage2, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getApplicationContext()).load(image2).centerInside().fit().into(userImage2);

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Passes whatever URL image1 holds at tap time to the photo view.
        userImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurrentAffairsMainsBodyUser.this, CurrentAffairsMainsPhotoView.class);
                intent.putExtra("image", image1);
                startActivity(intent);
            }
        });

        userImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurrentAffairsMainsBodyUser.this, CurrentAffairsMainsPhotoView.class);
                intent.putExtra("image", image2);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the answer listener added in onCreate once the activity is destroyed.
        listeners.removeAll();
    }
}
