/*
 * Collects email, password and, for sign-up, a name; each button checks the trimmed fields, shows
 * a progress dialog and calls Firebase Auth. A successful call writes the device token, plus name
 * and email for a new account, under Users/<uid>. openSection then reads the stored section once
 * to pick the next screen. A user already signed in goes straight to openSection from onCreate.
 * mAuth, mDatabaseUsers and mProgress are set in onCreate before any handler is attached, and
 * every later step shares them.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Launcher: signs in or creates an account by email and password, then opens the section stored
 * in Users/<uid>/select, or SelectPage when none is stored.
 */
public class LogIn extends AppCompatActivity {

    private EditText logEmail;
    private EditText logPassword;
    private EditText logName;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUsers;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        logEmail = (EditText) findViewById(R.id.logEmail);
        logPassword = (EditText) findViewById(R.id.logPassword);
        logName = (EditText) findViewById(R.id.logName);
        Button logSignIn = (Button) findViewById(R.id.logSignIn);
        Button logSignUp = (Button) findViewById(R.id.logSignUp);
        mProgress = new ProgressDialog(this);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        // keepSynced holds the Users subtree in the local cache and keeps it updated, so
        // openSection's one-off read of select can be answered from it.
        mDatabaseUsers.keepSynced(true);

        //already signed in
        if (mAuth.getCurrentUser() != null) {
            // The form's click listeners are still attached below; this screen closes only when
            // openSection's read returns.
            openSection();
        }

        logSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        logSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    //signing in with an existing account
    private void signIn() {
        final String email = logEmail.getText().toString().trim();
        // The password is trimmed as well, so leading or trailing spaces typed into it never reach
        // Firebase, here or at sign-up.
        final String password = logPassword.getText().toString().trim();

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            displayToast("Email/password empty!");
            return;
        }
        mProgress.setMessage("Signing in...");
        mProgress.show();
        // This only stops a touch outside the dialog from dismissing it while the request runs.
        mProgress.setCanceledOnTouchOutside(false);

        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Dismissed before the result is checked, so the dialog goes away on both success
                // and failure.
                mProgress.dismiss();
                if (task.isSuccessful()) {
                    // The token is cleared on log out (UserProfile), so it is written again here.
                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("token").setValue(FirebaseInstanceId.getInstance().getToken());
                    openSection();
                } else {
                    // The exception's own message, such as a bad email format or a wrong password,
                    // is shown unchanged.
                    displayToast(task.getException().getMessage());
                }
            }
        });
    }

    //creating an account with name, email and password
    private void signUp() {
        final String name = logName.getText().toString().trim();
        final String email = logEmail.getText().toString().trim();
        final String password = logPassword.getText().toString().trim();

        // Sign-up requires the name too, which sign-in ignores.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            displayToast("Name/email/password empty!");
            return;
        }
        mProgress.setMessage("Creating account...");
        mProgress.show();
        mProgress.setCanceledOnTouchOutside(false);

        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                mProgress.dismiss();
                if (task.isSuccessful()) {
                    // A successful create also signs the new account in, so getCurrentUser returns
                    // it here.
                    DatabaseReference user = mDatabaseUsers.child(mAuth.getCurrentUser().getUid());
                    user.child("name").setValue(name);
                    user.child("email").setValue(email);
                    // These writes are not awaited. openSection starts at once, and for a fresh
                    // uid select holds nothing, so the user is sent to SelectPage.
                    user.child("token").setValue(FirebaseInstanceId.getInstance().getToken());
                    openSection();
                } else {
                    displayToast(task.getException().getMessage());
                }
            }
        });
    }

    //opening the default section: "Opinions" or "Current Affairs", written by SelectPage
    private void openSection() {
        mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("select").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives null when select is absent. The equals calls are made on the
                // literals, so null falls through to the else branch.
                String select = dataSnapshot.getValue(String.class);
                Intent intent;
                if ("Opinions".equals(select)) {
                    intent = new Intent(LogIn.this, TestActivity.class);
                } else if ("Current Affairs".equals(select)) {
                    intent = new Intent(LogIn.this, PublicCurrentAffairsFeed.class);
                } else {
                    intent = new Intent(LogIn.this, SelectPage.class);
                }
                // CLEAR_TOP closes anything above an existing instance of the target; finish
                // removes this screen so back does not return to the form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //displaying short toasts
    private void displayToast(String text) {
        // The application context keeps the toast from holding a reference to this activity.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
