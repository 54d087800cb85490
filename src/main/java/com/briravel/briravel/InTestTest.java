/*
 * Runs one timed practice test for the signed-in user. onCreate sets this user's submit entry for
 * the test to "yes". It reads the test's settings once to fill the header and start a
 * CountDownTimer, and it listens for questions, appending each one to a list the adapter draws.
 * The timer running out and the SUBMIT button both open InTestResult with the same extras, then
 * finish this screen, and Back is blocked with a toast. The time left is saved when the screen is
 * recreated. onDestroy detaches the question listener and cancels the timer.
 */
package com.briravel.briravel;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InTestTest extends AppCompatActivity {

    /**
     * Holds every child listener registered through it, so onDestroy can detach them all with one
     * call.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseTest;
    private String feedkey;
    private String institute;
    /**
     * Shared by reference with inTestStackAdapter; the question listener appends to it and then
     * notifies the adapter.
     */
    private List<TestItems> testItemsList = new ArrayList<>();
    RecyclerView seriesView;
    InTestStackAdapter inTestStackAdapter;
    private TextView seriesName, seriesTopic, seriesDate, seriesMarks, seriesTimer, seriesNeg, seriesMax;
    /**
     * Milliseconds left on the clock. It stays null until the settings arrive, then each timer
     * tick updates it so onSaveInstanceState can store the latest value.
     */
    private Long timeLeft;
    private Boolean mTimer;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_test);
        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        seriesName = (TextView) findViewById(R.id.seriesName);
        seriesTopic = (TextView) findViewById(R.id.seriesTopic);
        seriesDate = (TextView) findViewById(R.id.seriesDate);
        seriesTimer = (TextView) findViewById(R.id.seriesTimer);
        seriesMarks = (TextView) findViewById(R.id.seriesMarks);
        seriesNeg = (TextView) findViewById(R.id.seriesNeg);
        seriesMax = (TextView) findViewById(R.id.seriesMax);
        Button seriesButton = (Button) findViewById(R.id.seriesButton);
        TextView checkFakeText = (TextView) findViewById(R.id.checkFakeText);

        seriesView = (RecyclerView) findViewById(R.id.seriesView);
        seriesView.setHasFixedSize(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            feedkey = (String) extras.get("feedkey");
            // The answer entry for this user is set to "yes" as soon as the test opens, before any
            // question is answered.
            mDatabaseTest.child(feedkey).child("Answers").child(mAuth.getCurrentUser().getUid()).child("submit").setValue("yes");
        }

        // A screen recreated (e.g. on rotation) goes on with the time that was left.
        final Long timeSaved = savedInstanceState == null ? null : (Long) savedInstanceState.get("timeLeft");

        // Read once. The timer starts only after this data arrives, and countDownTimer stays null
        // until then. Data that arrives after SUBMIT has closed the screen, or after the screen
        // was destroyed to be turned, starts no timer.
        mDatabaseTest.child(feedkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isFinishing() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                String name = dataSnapshot.child("name").getValue(String.class);
                String category = dataSnapshot.child("category").getValue(String.class);
                String date = dataSnapshot.child("date").getValue(String.class);
                String marks = dataSnapshot.child("marks").getValue(String.class);
                Double negative = dataSnapshot.child("negative").getValue(Double.class);
                // The duration is stored as a string of whole minutes and parsed here; a missing
                // value makes Long.valueOf throw.
                Long time = Long.valueOf(dataSnapshot.child("time").getValue(String.class));
                // A saved value wins over the full duration; for example, a time of "30" gives 30
                // × 60000 = 1,800,000 ms when there is nothing saved.
                timeLeft = timeSaved != null ? timeSaved : time * 60000L;
                startTimer();
                // The number of questions is taken from this one read and is used only to work out
                // the maximum marks.
                Long count = dataSnapshot.child("Questions").getChildrenCount();
                seriesName.setText(name);
                seriesTopic.setText(category);
                seriesDate.setText(date);
                seriesMarks.setText("Marks/Ques: " + marks);
                // Double.equals needs an exact match, so any other stored value leaves seriesNeg
                // showing whatever the layout set.
                if (negative.equals(0.0)) {
                    seriesNeg.setText("Negative Marking: 0");
                } else if (negative.equals(0.5)) {
                    seriesNeg.setText("Negative Marking: 1/2");
                } else if (negative.equals(0.25)) {
                    seriesNeg.setText("Negative Marking: 1/4");
                } else if (negative.equals(0.33)) {
                    seriesNeg.setText("Negative Marking: 1/3");
                }
                // Maximum marks are marks per question times the question count; for example, "2"
                // with 25 questions gives MM: 50. marks must parse as an integer.
                int max = Integer.valueOf(marks) * count.intValue();
                seriesMax.setText("MM: " + Integer.toString(max));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The uid is split into single characters before makeString reverses the last six of them.
        checkFakeText.setText(makeString(mAuth.getCurrentUser().getUid().split("")));

        // Registered through listeners so onDestroy removes it; onChildAdded runs once for each
        // existing question and again for each one added later.
        listeners.add(mDatabaseTest.child(feedkey).child("Questions"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Map newQues = (Map) dataSnapshot.getValue();
                String key = dataSnapshot.getKey();
                // The question fields come from a raw Map and reach TestItems as untyped Objects,
                // together with the test key and institute.
                testItemsList.add(new TestItems(feedkey, key, newQues.get("ques"), newQues.get("op1"), newQues.get("op2"), newQues.get("op3"), newQues.get("op4"), newQues.get("ans"), institute));
                inTestStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Only redraws the list; the TestItems already stored for the changed question is
                // not replaced.
                inTestStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        seriesView.setLayoutManager(new LinearLayoutManager(this));
        inTestStackAdapter = new InTestStackAdapter(this, testItemsList);
        seriesView.setAdapter(inTestStackAdapter);

        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first stops onFinish from opening a second result screen after this
                // one. There is no timer yet if the test's settings haven't arrived, and none
                // starts when they arrive after finish().
                if (countDownTimer != null) countDownTimer.cancel();
                // These are the same extras onFinish sends, so InTestResult gets the same input
                // whether the user submits or the time runs out.
                Intent submit = new Intent(InTestTest.this, InTestResult.class);
                submit.putExtra("feedkey", feedkey);
                submit.putExtra("institute", institute);
                submit.putExtra("intent", "InTest");
                submit.putExtra("page", "no");
                startActivity(submit);
                finish();
            }
        });
    }

    private void startTimer() {
        // The timer counts down from timeLeft and ticks every 1000 ms. Each tick stores the
        // remaining time and redraws the clock.
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                updateTimer();
            }

            @Override
            public void onFinish() {
                // Set to false when time runs out; startTimer sets it to true once the timer is
                // running.
                mTimer = false;
                Intent submit = new Intent(InTestTest.this, InTestResult.class);
                submit.putExtra("feedkey", feedkey);
                submit.putExtra("institute", institute);
                submit.putExtra("intent", "InTest");
                submit.putExtra("page", "no");
                startActivity(submit);
                finish();
            }
        }.start();
        mTimer = true;
    }

    private void updateTimer() {
        // Both parts come from whole seconds; for example, 125,000 ms is 125 s, which shows as
        // 02:05.
        int mins = (int) (timeLeft / 1000) / 60;
        int secs = (int) (timeLeft / 1000) % 60;

        // %02d pads each part to two digits, and the default locale decides which digits are
        // printed.
        String timeLeftText = String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
        seriesTimer.setText(timeLeftText);
    }

    // Last six characters of the split uid, in reverse order
    private String makeString(String[] checkFake) {
        // The array must have at least six elements, or the indexing throws
        // ArrayIndexOutOfBoundsException.
        return checkFake[checkFake.length-1] + checkFake[checkFake.length-2] + checkFake[checkFake.length-3] + checkFake[checkFake.length-4] + checkFake[checkFake.length-5] + checkFake[checkFake.length-6];
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The time is saved only once the timer has started; before that, a recreated screen uses
        // the full duration from the database.
        if (timeLeft != null) outState.putLong("timeLeft", timeLeft);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the question listener so it stops appending to this screen's list, and cancels
        // the timer so onFinish cannot open a result screen after the screen is destroyed.
        listeners.removeAll();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the test; the only ways out are SUBMIT or the timer running out.
        Toast.makeText(getApplicationContext(), "Tap SUBMIT Button!", Toast.LENGTH_LONG).show();
    }
}
