/*
 * First step of creating a test: the user names it and picks a category, and the pair is written
 * under "Current Affairs/P Test/<key>". Categories are loaded live from "Current
 * Affairs/Categories" into the spinner. After a successful write, the incoming institute, the new
 * key and m = 1 go to InTestAddSecond and this screen closes. The category listener is registered
 * through listeners and detached by removeAll in onDestroy.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class InTestAdd extends AppCompatActivity {

    // Holds the registered database listeners so onDestroy can detach them in one call.
    private final DatabaseListeners listeners = new DatabaseListeners();

    private DatabaseReference mDatabaseCurrent;

    private ProgressDialog mProgress;

    private TextInputEditText postTitleTest;

    // Taken from the "institute" extra; stays null when the intent has no extras, and is written
    // and forwarded as it is.
    private String institute;

    // Grows by one entry per category child received and never shrinks, because changes and
    // removals are ignored.
    List<String> spinnerArray3 = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_add);

        postTitleTest = findViewById(R.id.postTitleTest);

        Button postButton = findViewById(R.id.postButtonTest);

        Spinner postSpinnerTest = this.findViewById(R.id.postSpinnerTest);

        mProgress = new ProgressDialog(this);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");

        mDatabaseCurrent.keepSynced(true);

        ImageButton backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.institute = (String) extras.get("institute");
        }

        postTitleTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTitleTest.setCursorVisible(true);
            }
        });

        // onChildAdded runs once for each existing category and again for each one added later.
        // Every call builds a new adapter over the whole list, which puts the spinner back on its
        // first item.
        listeners.add(mDatabaseCurrent.child("Categories"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String value = dataSnapshot.getValue(String.class);
                spinnerArray3.add(value);
                ArrayAdapter<String> spinnerArrayAdapter3 = new ArrayAdapter<String>(InTestAdd.this, android.R.layout.simple_list_item_1,
                        spinnerArray3);
                spinnerArrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                postSpinnerTest.setAdapter(spinnerArrayAdapter3);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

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


        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAdded();
            }
        });

    }


    private void currentAdded() {
        mProgress.setMessage("Please wait...");
        mProgress.show();


        String testName = postTitleTest.getText().toString().trim();
        Spinner spinner = findViewById(R.id.postSpinnerTest);
        // getSelectedItem() only has a value once at least one category has loaded; until then the
        // post is refused.
        if (spinner.getSelectedItem() == null) {
            mProgress.dismiss();
            displayToast("You need to choose a category!");
            return;
        }
        String spinText = spinner.getSelectedItem().toString().trim();

        // The 17-digit millisecond stamp is subtracted from seventeen nines, so later tests get
        // smaller keys; this key ties the entry to the following screens.
        String currentTimeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date());
        BigInteger currentTime = new BigInteger(currentTimeStamp);
        String mTimeKey = "" + new BigInteger("99999999999999999").subtract(currentTime);

        String currentDate = new SimpleDateFormat("MMM dd, yyyy").format(new java.util.Date());

        // Only the name is checked here; the category was checked above.
        if (!TextUtils.isEmpty(testName)) {
            DatabaseReference testRef = mDatabaseCurrent.child("P Test").child(mTimeKey);

            testRef.child("name").setValue(testName);
            testRef.child("category").setValue(spinText);
            testRef.child("date").setValue(currentDate);
            testRef.child("institute").setValue(institute);

            postTitleTest.setText("");
            mProgress.dismiss();

            // The key identifies the entry just written, and m starts at 1.
            Intent i = new Intent(InTestAdd.this, InTestAddSecond.class);
            i.putExtra("institute", institute);
            i.putExtra("key", mTimeKey);
            i.putExtra("m", 1);
            startActivity(i);
            finish();
        } else {
            mProgress.dismiss();
            displayToast("You need to write a name!");

        }
    }

    private void displayToast(String toastMessage) {
        Toast mToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }
}
