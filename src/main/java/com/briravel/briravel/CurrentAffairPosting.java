/*
 * Shows a confirmation screen for three seconds, then toasts "Posted!" and opens
 * CurrentAffairsFeed as a logged-in teacher, forwarding the institute it received.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

public class CurrentAffairPosting extends AppCompatActivity {

    /**
     * Delay in milliseconds before leaving this screen; 3000 ms is three seconds.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    private String institute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affair_posting);

        TextView posted = findViewById(R.id.tossingP);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            institute = (String) extras.get("institute");
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Posted!", Toast.LENGTH_SHORT).show();
                Intent feed = new Intent(CurrentAffairPosting.this, CurrentAffairsFeed.class);
                feed.putExtra("institute", institute);
                feed.putExtra("select", "Teacher");
                feed.putExtra("logged", "yes");
                // CLEAR_TOP closes the activities above an existing CurrentAffairsFeed in the task
                // instead of stacking a new copy on top; finish then drops this screen as well.
                feed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(feed);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
