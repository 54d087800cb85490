/*
 * Saves a payout account for the current user and then returns to the result screen. On the button
 * press, claimPaytmText is stored under UsersPaid/<uid>/account if it has text, else claimUpiText;
 * with both empty only a toast is shown. It then reopens InTestResult with the same feedkey,
 * institute and intent plus page claim, so that screen skips the cashback writes and shows the
 * claim-done panel, and finishes itself.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class InTestResultClaim extends AppCompatActivity {

    private EditText claimPaytmText,claimUpiText;
    private FirebaseAuth mAuth;
    /**
     * Received from InTestResult and handed back to it unchanged when this screen reopens the
     * result.
     */
    private String feedkey,institute,intentIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_result_claim);
        DatabaseReference mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);
        final DatabaseReference mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseUsers.keepSynced(true);
        mAuth=FirebaseAuth.getInstance();

        claimPaytmText = (EditText) findViewById(R.id.claimPaytmText);
        claimUpiText = (EditText) findViewById(R.id.claimUpiText);
        Button claimButton = (Button)findViewById(R.id.claimButtonGo);
        final Bundle extras = getIntent().getExtras();
        if(extras != null) {
            institute = (String)extras.get("institute");
            feedkey = (String)extras.get("feedkey");
            intentIn = (String) extras.get("intent");
        }



        claimButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String paytmStr = claimPaytmText.getText().toString();
                String upiStr = claimUpiText.getText().toString();

                if(TextUtils.isEmpty(paytmStr) && TextUtils.isEmpty(upiStr)){
                    Toast.makeText(InTestResultClaim.this, "Please fill any one field!", Toast.LENGTH_SHORT).show();
                }

                else{

                    // If both fields are filled, the claimPaytmText value is saved and the
                    // claimUpiText value is ignored.
                    if(!TextUtils.isEmpty(paytmStr)){
                        mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("account").setValue(paytmStr);
                    }

                    else if(!TextUtils.isEmpty(upiStr)){
                        mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("account").setValue(upiStr);
                    }


                        // Reopens the result screen with page claim so it shows the saved-account
                        // panel without writing the tier again; finish removes this screen from
                        // the back stack.
                        Intent goPayResult = new Intent(InTestResultClaim.this, InTestResult.class);
                        goPayResult.putExtra("feedkey", feedkey);
                        goPayResult.putExtra("institute", institute);
                        goPayResult.putExtra("intent", intentIn);
                        goPayResult.putExtra("page", "claim");
                        startActivity(goPayResult);
                        finish();

                }
            }});


    }

}
