/*
 * Lets a user pick an institute and then either sign in with a UID and password checked against
 * the Current Affairs database, or continue without an account. The institute spinner is filled
 * live from Institutes/names. A sign-in or a continue stores saveLogin, institute, select and
 * logged in the "login" shared preferences, and passes the same three values as extras to
 * CurrentAffairsSplash. On a later launch, onCreate finds saveLogin set and forwards straight to
 * the splash using the stored values. Arriving with the loggedOut extra set to true clears
 * saveLogin first, so that forward is skipped.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

public class CurrentAffairsLogin extends AppCompatActivity {

    /**
     * Holds the database listener added in onCreate; onDestroy calls removeAll on it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    private ProgressDialog mProgress;
    private EditText currentuidText;
    private EditText currentpwdText;
    private FirebaseAuth mAuth;
    private Spinner currentinstspinner;
    /**
     * The "login" preferences and a single editor shared by every write path, each of which puts
     * its values and then calls apply.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Copy of the stored flag, read in onCreate to decide the redirect and read again in onStart.
     */
    Boolean saveLogin;
    private DatabaseReference mDatabaseCurrent;
    /**
     * Backing list for the spinner. Each name the names listener reports is appended, so names
     * appear in arrival order, and a name reported twice appears twice.
     */
    List<String> spinnerArray = new ArrayList<>();
    /**
     * Overwritten by the intent extra, which is null when the extra is absent; that is why it is
     * null-checked before being compared.
     */
    Boolean loggedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_login);

        //setting font
        final Typeface briravelFont = Typeface.createFromAsset(this.getAssets(), "fonts/baskvl.ttf");

        currentuidText = (EditText) findViewById(R.id.currentuidText);
        currentpwdText = (EditText) findViewById(R.id.currentpwdText);
        Button currentButton = (Button) findViewById(R.id.currentButton);
        Button instContinue = (Button) findViewById(R.id.instContinue);
        TextView instHeading = (TextView) findViewById(R.id.instHeading);
        currentinstspinner = (Spinner) findViewById(R.id.currentinstspinner);
        mProgress = new ProgressDialog(this);

        //setting fonts to views
        instHeading.setTypeface(briravelFont, Typeface.BOLD);

        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //setting up database references
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        //checking for logged out data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loggedOut = (Boolean) extras.get("loggedOut");

            // Comparing a null Boolean with true would unbox it and throw NullPointerException, so
            // absence is ruled out first.
            if (loggedOut != null) {

                if (loggedOut == true) {
                    // Clearing the flag here, before it is read below, is what stops the automatic
                    // forward after a log-out; the institute, select and logged keys stay and are
                    // overwritten on the next sign-in.
                    editor.putBoolean("saveLogin", false);
                    editor.apply();
                }
            }
        }

        //checking for user state and redirecting
        saveLogin = sharedPreferences.getBoolean("saveLogin", false);
        // With a saved session, forward to the splash using the stored institute, role and logged
        // values. finish() does not end onCreate, so the listeners below are still set up.
        if (saveLogin) {
            Intent intent = new Intent(CurrentAffairsLogin.this, CurrentAffairsSplash.class);
            intent.putExtra("institute", sharedPreferences.getString("institute", null));
            intent.putExtra("select", sharedPreferences.getString("select", null));
            intent.putExtra("logged", sharedPreferences.getString("logged", null));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            CurrentAffairsLogin.this.finish();
        }

        currentuidText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the cursor in the UID field once it is tapped.
                currentuidText.setCursorVisible(true);
            }
        });

        currentuidText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The test is a bitwise AND with IME_ACTION_DONE (6), so other action ids sharing
                // a bit also match. For example, NEXT is 5, and 5 & 6 = 4, which is non-zero.
                // Returning true marks the action as handled.
                if ((actionId & EditorInfo.IME_ACTION_DONE) != 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // Same keyboard-hiding handling as the UID field.
        currentpwdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_ACTION_DONE) != 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // Each name under Institutes/names is appended, and a new adapter over the whole list is
        // built and set on the spinner; the changed, removed and moved callbacks leave the list
        // untouched.
        listeners.add(mDatabaseCurrent.child("Institutes").child("names"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String inst = dataSnapshot.getValue(String.class);
                spinnerArray.add(inst);

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CurrentAffairsLogin.this,
                        android.R.layout.simple_list_item_1, spinnerArray);

                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                currentinstspinner.setAdapter(spinnerArrayAdapter);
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

        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credential check against the database.
                SignIn();
            }
        });

        instContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//alternate way to login

                ContinueWithout();
            }
        });
    }

    //signing in a registered student or teacher
    private void SignIn()
    {
        // The dialog is shown before any validation, so every early exit below must dismiss it.
        mProgress.setMessage("Please wait...");
        mProgress.show();
        mProgress.setCanceledOnTouchOutside(false);

        // Both inputs are trimmed, so surrounding spaces typed by the user never reach the
        // comparison.
        final String user = currentuidText.getText().toString().trim();
        final String password = currentpwdText.getText().toString().trim();
        Spinner spinner = (Spinner) findViewById(R.id.currentinstspinner);
        // An empty spinner, before any names have arrived, returns null here; calling toString on
        // it would throw, so the method returns first.
        if (spinner.getSelectedItem() == null) {
            mProgress.dismiss();
            displayToast("Please select an institute!");
            return;
        }
        final String institute = spinner.getSelectedItem().toString().trim();

        // Either field empty after trimming stops here without a database read.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password))
        {

            mProgress.dismiss();
            displayToast("UID/password empty!");
        }

        else
        {

            //comparing username and password to the ones stored in the database

            mDatabaseCurrent.addListenerForSingleValueEvent(new ValueEventListener() {
                // Reads the whole Current Affairs subtree once. The lookup checks
                // Users/<institute>/<uid> first, then Teachers/<institute>/<uid>, so an id present
                // under both signs in as a Student.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                   if(dataSnapshot.child("Users").child(institute).hasChild(user))
                   {

                       // A missing pwd child yields null, and password.equals(null) is false, so
                       // the user is told the password is incorrect rather than hitting an
                       // exception.
                       String checkpwdText = dataSnapshot.child("Users").child(institute).child(user).child("pwd").getValue(String.class);

                        if (password.equals(checkpwdText)){

                            //Signing into account

                            editor.putBoolean("saveLogin", true);
                            // These are the values onCreate reads back for the automatic forward;
                            // they match the extras sent to the splash below.
                            editor.putString("institute", institute);
                            editor.putString("select","Student");
                            editor.putString("logged", "yes");
                            editor.apply();

                            // The instance id token is stored under tokens/<institute>/<auth uid>,
                            // and the auth uid is written into the student record, tying the
                            // record to the current Firebase Auth user.
                            final String token = FirebaseInstanceId.getInstance().getToken();

                            mDatabaseCurrent.child("Institutes").child("tokens").child(institute).child(mAuth.getCurrentUser().getUid()).setValue(token);
                            mDatabaseCurrent.child("Users").child(institute).child(user).child("uid").setValue(mAuth.getCurrentUser().getUid());

                            mProgress.dismiss();
                            Intent intent = new Intent(CurrentAffairsLogin.this, CurrentAffairsSplash.class);
                            intent.putExtra("institute", institute);
                            intent.putExtra("select", "Student");
                            intent.putExtra("logged", "yes");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            CurrentAffairsLogin.this.finish();
                        }

                        else {
                            mProgress.dismiss();
                            displayToast("Password Incorrect!");
                        }

                    }

                    else if(dataSnapshot.child("Teachers").child(institute).hasChild(user)){

                        // The teacher branch mirrors the student one, but stores the role Teacher
                        // and writes the token under "T tokens" instead of "tokens".
                        String checkpwdText = dataSnapshot.child("Teachers").child(institute).child(user).child("pwd").getValue(String.class);

                        if (password.equals(checkpwdText)){

                            //Signing into account

                            editor.putBoolean("saveLogin", true);
                            editor.putString("institute", institute);
                            editor.putString("select","Teacher");
                            editor.putString("logged", "yes");
                            editor.apply();

                            final String token = FirebaseInstanceId.getInstance().getToken();

                            mDatabaseCurrent.child("Teachers").child(institute).child(user).child("uid").setValue(mAuth.getCurrentUser().getUid());
                            mDatabaseCurrent.child("Institutes").child("T tokens").child(institute).child(mAuth.getCurrentUser().getUid()).setValue(token);

                            mProgress.dismiss();
                            Intent intent = new Intent(CurrentAffairsLogin.this, CurrentAffairsSplash.class);
                            intent.putExtra("institute", institute);
                            intent.putExtra("select", "Teacher");
                            intent.putExtra("logged", "yes");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            CurrentAffairsLogin.this.finish();
                        }

                   else {
                            mProgress.dismiss();
                            displayToast("Password Incorrect!");
                        }

                    }

                    else {
                        // Reached when neither Users nor Teachers has this id for the chosen
                        // institute.
                        mProgress.dismiss();
                        displayToast("UID Incorrect!");
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }

    //continuing as a student without an account
    private void ContinueWithout(){
        // Needs no credentials and no database read; only a selected institute is required.
        mProgress.setMessage("Please wait...");
        mProgress.show();
        mProgress.setCanceledOnTouchOutside(false);

        Spinner spinner = (Spinner) findViewById(R.id.currentinstspinner);
        if (spinner.getSelectedItem() == null) {
            mProgress.dismiss();
            displayToast("Please select an institute!");
            return;
        }
        final String institute = spinner.getSelectedItem().toString().trim();

        // Differs from a student sign-in only in storing logged as "no", which is also sent as the
        // extra.
        editor.putBoolean("saveLogin", true);
        editor.putString("institute", institute);
        editor.putString("select","Student");
        editor.putString("logged", "no");
        editor.apply();

        mProgress.dismiss();
        Intent intent = new Intent(CurrentAffairsLogin.this, CurrentAffairsSplash.class);
        intent.putExtra("institute", institute);
        intent.putExtra("select", "Student");
        intent.putExtra("logged", "no");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        CurrentAffairsLogin.this.finish();
    }

    //displaying short toasts
    private void displayToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back leaves for PublicCurrentAffairsFeed with a fade and finishes this activity, instead
        // of returning to the previous screen.
        Intent intent = new Intent(CurrentAffairsLogin.this, PublicCurrentAffairsFeed.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        CurrentAffairsLogin.this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshes the cached flag each time the activity starts.
        saveLogin = sharedPreferences.getBoolean("saveLogin", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the names listener added in onCreate be detached once the activity is gone.
        listeners.removeAll();
    }
}
