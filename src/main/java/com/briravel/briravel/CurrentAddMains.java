/*
 * Lets a user post a mains question to the Firebase Realtime Database under "Current Affairs/P
 * Mains". onCreate fills the category spinner from the "Current Affairs/Categories" children as
 * they arrive, reads the institute passed in the intent, and wires the post button to
 * currentAdded. currentAdded checks the selected category and the question text, builds a key that
 * falls as time rises, writes the fields one by one, then opens CurrentAffairsMainsTeacher and
 * closes itself. The category listener is registered through listeners, and removeAll is called on
 * it in onDestroy.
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
import android.widget.CheckBox;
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

public class CurrentAddMains extends AppCompatActivity {

    private TextInputEditText postTitlemains;
    private Spinner postSpinnermains;
    private CheckBox feedPublicYesM;
    private ProgressDialog mProgress;
    private DatabaseReference mDatabaseCurrent;

    private String institute;
    /**
     * Recomputed from the checkbox on every post and stored as the string "yes" or "no" rather
     * than a boolean.
     */
    private String publicData = "no";

    /**
     * Category names in arrival order; it backs the spinner adapter, so its order is the spinner's
     * order.
     */
    List<String> spinnerArray2 = new ArrayList<>();
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_add_mains);

        postTitlemains = findViewById(R.id.postTitlemains);
        postSpinnermains = findViewById(R.id.postSpinnermains);
        final Button addQbButton = findViewById(R.id.postButtonmains);
        feedPublicYesM = findViewById(R.id.feedPublicYesM);

        mProgress = new ProgressDialog(this);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // keepSynced keeps the whole Current Affairs subtree cached on the device, so categories
        // can load from the local copy.
        mDatabaseCurrent.keepSynced(true);

        ImageButton backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        postTitlemains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postTitlemains.setCursorVisible(true);
            }
        });

        // Each category child fires onChildAdded once when the listener is attached and again for
        // each later addition, and its value is read as a String. The adapter is rebuilt over the
        // same list each time so the spinner shows the grown list.
        listeners.add(mDatabaseCurrent.child("Categories"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String information = dataSnapshot.getValue(String.class);
                spinnerArray2.add(information);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CurrentAddMains.this, android.R.layout.simple_list_item_1, spinnerArray2);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                postSpinnermains.setAdapter(adapter);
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

        // institute stays null when the intent carries no extras, and that null is later passed to
        // setValue as the post's institute.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
        }

        addQbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAdded();
            }
        });
    }

    private void currentAdded() {

        // The dialog is dismissed on every exit path below: a missing category, an empty question,
        // and a successful post.
        mProgress.setMessage("Posting...");
        mProgress.show();
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        String question = postTitlemains.getText().toString().trim();
        // Checked before the category is read, because getSelectedItem returns null while the
        // spinner has no items, for example before any category has loaded.
        if (postSpinnermains.getSelectedItem() == null) {
            mProgress.dismiss();
            displayToast("You need to choose a category!");
            return;
        }
        String category = ((Spinner) findViewById(R.id.postSpinnermains)).getSelectedItem().toString().trim();
        // The key is 99999999999999999 minus the 17-digit time stamp, so newer posts get smaller
        // keys. A stamp ending in 000 gives a key ending in 999, and one millisecond later the key
        // ends in 998. Sorted by key, the newest post comes first.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        BigInteger timeS = new BigInteger(timeStamp);
        BigInteger timeSs = new BigInteger("99999999999999999");
        BigInteger timeSss = timeSs.subtract(timeS);
        String postNumber = "" + timeSss;
        String dateStamp = new SimpleDateFormat("MMM dd, yyyy").format(new Date());

        if (feedPublicYesM.isChecked()) {
            publicData = "yes";
        } else publicData = "no";

        // This check comes after the key is built, so nothing is written unless the trimmed text
        // has at least one character.
        if (!TextUtils.isEmpty(question)) {
            DatabaseReference mainsDatabase = mDatabaseCurrent.child("P Mains").child(postNumber);
            // Five separate writes, each its own setValue call, rather than one write of a map.
            mainsDatabase.child("ques").setValue(question);
            mainsDatabase.child("institute").setValue(institute);
            mainsDatabase.child("category").setValue(category);
            mainsDatabase.child("date").setValue(dateStamp);
            mainsDatabase.child("public").setValue(publicData);

            // Clears the field, then replaces this screen with the teacher's mains list, passing
            // the same institute and the Teacher role.
            postTitlemains.setText("");
            mProgress.dismiss();
            Intent i = new Intent(CurrentAddMains.this, CurrentAffairsMainsTeacher.class);
            i.putExtra("institute", institute);
            i.putExtra("select", "Teacher");
            startActivity(i);
            finish();
        } else {
            mProgress.dismiss();
            displayToast("You need to write a question!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with listeners.add in onCreate, tying the category listener to this activity's
        // lifetime.
        listeners.removeAll();
    }

    private void displayToast(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }
}
