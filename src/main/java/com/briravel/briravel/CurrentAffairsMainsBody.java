/*
 * Shows one user's answer to a mains question and lets the viewer grade it with a score out of
 * 12.5 and remarks. The answer lives at Current Affairs/P Mains/<currentkey>/Answers/<userid>. A
 * single value listener on that node drives the whole screen: it picks the text-answer or
 * image-answer scroll view, shows or hides the second image, and switches each score area between
 * an open form and the finished grade. Both send buttons write score and remarks back to the same
 * node, which the listener then reflects. The image fields keep the latest URLs so a tap can open
 * them full screen.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class CurrentAffairsMainsBody extends AppCompatActivity {
    /**
     * Root of the mains tree; each child is keyed by a question key (currentkey), and its Answers
     * child is keyed by user id.
     */
    private DatabaseReference mDatabaseMains;
    private String institute,currentkey,userid;

    /**
     * Latest values read from the answer node. image1 and image2 stay empty until the first
     * snapshot arrives, so a tap before then passes an empty string to the photo view.
     */
    private String body = "";
    private String image1 = "";
    private String image2 = "";

    private RoundedImageView bodyImage1, bodyImage2;
    /**
     * Holds the answer listener added in onCreate so that onDestroy can call removeAll on it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_mains_body);

        mDatabaseMains = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Mains");
        // Keeps this subtree mirrored in Firebase's local cache, so a previously opened answer can
        // still be shown without a connection.
        mDatabaseMains.keepSynced(true);

        // Only one of these two scroll views is visible at a time; the listener shows scrollbody1
        // when the answer has a text child and scrollbody2 otherwise.
        final ScrollView scrollbody1 = (ScrollView)findViewById(R.id.scrollbody1);
        final ScrollView scrollbody2 = (ScrollView)findViewById(R.id.scrollbody2);
        final TextView bodyBody = (TextView)findViewById(R.id.bodyBody);

        //body1
        final EditText scoreNumberEdit = (EditText)findViewById(R.id.scoreNumber);
        final EditText scoreReviewNumberEdit = (EditText)findViewById(R.id.scoreReviewNumber);
        final RelativeLayout scoreLayout = (RelativeLayout)findViewById(R.id.scoreLayout);
        final RelativeLayout checkedLayout = (RelativeLayout)findViewById(R.id.checkedLayout);
        final TextView scoreNumberText = (TextView)findViewById(R.id.scoreNumberText);
        final TextView scoreReviewNumberText = (TextView)findViewById(R.id.scoreReviewNumberText);
        final Button scoreSend = (Button)findViewById(R.id.scoreSend);

        //body2
        final EditText scoreNumberEdit2 = (EditText)findViewById(R.id.scoreNumber2);
        final EditText scoreReviewNumberEdit2 = (EditText)findViewById(R.id.scoreReviewNumber2);
        final RelativeLayout scoreLayout2 = (RelativeLayout)findViewById(R.id.scoreLayout2);
        final RelativeLayout checkedLayout2 = (RelativeLayout)findViewById(R.id.checkedLayout2);
        final TextView scoreNumberText2 = (TextView)findViewById(R.id.scoreNumberText2);
        final TextView scoreReviewNumberText2 = (TextView)findViewById(R.id.scoreReviewNumberText2);
        final Button scoreSend2 = (Button)findViewById(R.id.scoreSend2);

        bodyImage1 = (RoundedImageView)findViewById(R.id.bodyImage1);
        bodyImage2 = (RoundedImageView)findViewById(R.id.bodyImage2);

        ImageButton backBtn = (ImageButton)findViewById(R.id.backArrow);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both typefaces are loaded once here and captured by the listeners below, which reapply
        // them whenever they set text.
        final Typeface baskvol= Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");
        final Typeface comicBold= Typeface.createFromAsset(getAssets(), "fonts/comicsans.ttf");
        scoreNumberEdit.setTypeface(comicBold, Typeface.BOLD);
        scoreReviewNumberEdit.setTypeface(comicBold);

        scoreNumberEdit2.setTypeface(comicBold, Typeface.BOLD);
        scoreReviewNumberEdit2.setTypeface(comicBold);

        // Tapping a score field turns its cursor on.
        scoreNumberEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreNumberEdit.setCursorVisible(true);
            }
        });

        scoreNumberEdit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreNumberEdit2.setCursorVisible(true);
            }
        });

        // The answer node is read only when the intent carries extras; without them no listener is
        // added and the views keep their layout defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            currentkey = (String) extras.get("currentkey");
            userid = (String) extras.get("userid");
            // Runs on the first load and again on every change to the answer node, including the
            // writes made by the send buttons below, so both score areas are redrawn from the
            // stored value.
            listeners.add(mDatabaseMains.child(currentkey).child("Answers").child(userid), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A text child marks a typed answer; any other answer is treated as an image
                    // answer.
                    if(dataSnapshot.hasChild("text")){
                        scrollbody1.setVisibility(View.VISIBLE);
                        scrollbody2.setVisibility(View.GONE);
                    }
                    else {
                        scrollbody1.setVisibility(View.GONE);
                        scrollbody2.setVisibility(View.VISIBLE);
                    }

                    if(dataSnapshot.hasChild("image2")){
                        bodyImage2.setVisibility(View.VISIBLE);
                    }

                    else {
                        bodyImage2.setVisibility(View.GONE);
                    }

                    String score = dataSnapshot.child("score").getValue(String.class);
                    String scorereview = dataSnapshot.child("remarks").getValue(String.class);

                    // An exact "/12.5" means no number precedes the suffix, so the answer counts
                    // as ungraded and both forms stay open. A score such as "9/12.5", or a missing
                    // score (null), takes the else branch and shows the finished grade.
                    if("/12.5".equals(score)){
                        scoreLayout.setVisibility(View.VISIBLE);
                        checkedLayout.setVisibility(View.GONE);

                        scoreLayout2.setVisibility(View.VISIBLE);
                        checkedLayout2.setVisibility(View.GONE);
                    }

                    else {
                        scoreLayout.setVisibility(View.GONE);
                        checkedLayout.setVisibility(View.VISIBLE);

                        scoreLayout2.setVisibility(View.GONE);
                        checkedLayout2.setVisibility(View.VISIBLE);

                        // Both grade views get the same text, so whichever scroll view is visible
                        // shows the right grade.
                        scoreNumberText.setText(score);
                        scoreReviewNumberText.setText(scorereview);

                        scoreNumberText.setTypeface(comicBold, Typeface.BOLD);
                        scoreReviewNumberText.setTypeface(comicBold);

                        scoreNumberText2.setText(score);
                        scoreReviewNumberText2.setText(scorereview);

                        scoreNumberText2.setTypeface(comicBold, Typeface.BOLD);
                        scoreReviewNumberText2.setTypeface(comicBold);
                    }

                    // The body and both image URLs are re-read on every change, so the fields used
                    // by the image taps always match the latest snapshot.
                    body = dataSnapshot.child("body").getValue(String.class);

                    bodyBody.setText(body);
                    bodyBody.setTypeface(baskvol);

                    image1 = dataSnapshot.child("image1").getValue(String.class);

                    // First tries the image from Picasso's disk cache only
                    // (NetworkPolicy.OFFLINE). If that fails, onError repeats the load with
                    // network access allowed. A successful load needs no further step.
                    Picasso.with(getApplicationContext()).load(image1).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(bodyImage1, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(getApplicationContext()).load(image1).centerInside().fit().into(bodyImage1);

                        }
                    });

                    // When image2 is absent, its view was already hidden above.
                    image2 = dataSnapshot.child("image2").getValue(String.class);

                    Picasso.with(getApplicationContext()).load(image2).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(bodyImage2, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(getApplicationContext()).load(image2).centerInside().fit().into(bodyImage2);

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        // Saves the typed number with the suffix /12.5, together with the remarks; input "9" is
        // stored as "9/12.5". A number that is empty after trimming writes nothing and shows a
        // toast instead. Remarks may be empty.
        scoreSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = scoreNumberEdit.getText().toString().trim();
                String reviewNumber = scoreReviewNumberEdit.getText().toString().trim();

                if (!TextUtils.isEmpty(number)){
                    DatabaseReference currentDB = mDatabaseMains.child(currentkey).child("Answers").child(userid);
                    currentDB.child("score").setValue(number+"/12.5");
                    currentDB.child("remarks").setValue(reviewNumber);

                    // The views switch immediately rather than waiting for the listener, which
                    // redraws both score areas once the write reaches the answer node.
                    scoreLayout.setVisibility(View.GONE);
                    checkedLayout.setVisibility(View.VISIBLE);

                    scoreNumberText.setText(number+"/12.5");
                    scoreReviewNumberText.setText(reviewNumber);

                    scoreNumberText.setTypeface(comicBold, Typeface.BOLD);
                    scoreReviewNumberText.setTypeface(comicBold);
                }
                else {
                    displayToast("Give a score out of 12.5!");
                }

            }
        });

        // Same steps as scoreSend, but for the image-answer form. Both buttons write to the same
        // score and remarks children.
        scoreSend2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = scoreNumberEdit2.getText().toString().trim();
                String reviewNumber = scoreReviewNumberEdit2.getText().toString().trim();

                if (!TextUtils.isEmpty(number)){
                    DatabaseReference currentDB = mDatabaseMains.child(currentkey).child("Answers").child(userid);
                    currentDB.child("score").setValue(number+"/12.5");
                    currentDB.child("remarks").setValue(reviewNumber);

                    scoreLayout2.setVisibility(View.GONE);
                    checkedLayout2.setVisibility(View.VISIBLE);

                    scoreNumberText2.setText(number+"/12.5");
                    scoreReviewNumberText2.setText(reviewNumber);

                    scoreNumberText2.setTypeface(comicBold, Typeface.BOLD);
                    scoreReviewNumberText2.setTypeface(comicBold);
                }
                else {
                    displayToast("Give a score out of 12.5!");
                }

            }
        });

        // Opens the full-screen photo view with whatever URL image1 holds at tap time.
        bodyImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurrentAffairsMainsBody.this, CurrentAffairsMainsPhotoView.class);
                intent.putExtra("image", image1);
                startActivity(intent);
            }
        });

        bodyImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurrentAffairsMainsBody.this, CurrentAffairsMainsPhotoView.class);
                intent.putExtra("image", image2);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the answer listener added in onCreate, so it stops updating this screen's views
        // after destruction.
        listeners.removeAll();
    }

    /**
     * Shows text as a short toast; used for the empty-score warning.
     */
    private void displayToast(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
