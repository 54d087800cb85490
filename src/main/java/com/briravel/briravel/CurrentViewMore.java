/*
 * Shows one Current Affairs entry in full. The "feedKey" extra from the launching intent picks a
 * child of "Current Affairs/P Feed", and a value listener copies its head, category, date and body
 * into four text views. The body is rendered as HTML when it contains one of five tags, and as
 * plain text otherwise. The listener is added in onCreate and handed to removeAll in onDestroy.
 */
package com.briravel.briravel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class CurrentViewMore extends AppCompatActivity {

    private DatabaseReference mDatabaseCurrent;

    /**
     * A body containing any of these exact substrings goes through Html.fromHtml. The match is
     * case-sensitive, so "<BR>" or "<b class=x>" on its own does not count.
     */
    private String checkHtml = "<br>";
    private String checkHtml2 = "<div>";
    private String checkHtml3 = "<b>";
    private String checkHtml4 = "<i>";
    private String checkHtml5 = "<u>";
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_view_more);

        // Loaded once and reused by every data update: the heading gets the bold style and the
        // body the regular style.
        final Typeface typewriterFont = Typeface.createFromAsset(getAssets(),"fonts/baskvl.ttf");

        //Firebase//
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        final TextView viewHeading = (TextView) findViewById(R.id.viewHeading);
        final TextView viewTopic = (TextView) findViewById(R.id.viewTopic);
        final TextView viewDate = (TextView) findViewById(R.id.viewDate);
        final TextView viewBody = (TextView) findViewById(R.id.viewBody);

        viewBody.setTextIsSelectable(true);

        ImageButton backArrow = (ImageButton) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Without extras no listener is added, and the views keep their layout text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String feedKey = (String) bundle.get("feedKey");
            String instituteName = (String) bundle.get("institute");

            // The listener fires once with the current value and again on every later change while
            // the screen is open, so all four views are rewritten on each update.
            listeners.add(mDatabaseCurrent.child("P Feed").child(feedKey), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String head = dataSnapshot.child("head").getValue(String.class);
                    final String cat = dataSnapshot.child("category").getValue(String.class);
                    final String date = dataSnapshot.child("date").getValue(String.class);
                    String body = dataSnapshot.child("body").getValue(String.class);

                    viewHeading.setText(head);
                    viewHeading.setTypeface(typewriterFont, Typeface.BOLD);
                    viewTopic.setText(cat);
                    viewDate.setText(date);


                    // Render as HTML only when the body contains known markup tags
                    if (body != null && (body.contains(checkHtml) || body.contains(checkHtml2) || body.contains(checkHtml3) || body.contains(checkHtml4) || body.contains(checkHtml5))) {
                        // For example, "Line one<br>Line two" shows as two lines here, while "5 <
                        // 6" has none of the listed tags and is shown as typed in the branch
                        // below.
                        viewBody.setText(Html.fromHtml(body));
                    } else {
                        viewBody.setText(body);
                    }
                    viewBody.setTypeface(typewriterFont);
                }

                // Read errors are ignored, so the views keep whatever they last showed.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every listener added in onCreate is passed to removeAll as the screen goes away.
        listeners.removeAll();
    }
}
