/*
 * Each of the two buttons calls select with a section name and a screen. The name is written to
 * Users/<uid>/select, and only after the write succeeds does the matching screen start and this
 * one finish. The strings must match the ones LogIn compares exactly, or the next launch lands
 * here again.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Chooses the default section, stores it in Users/<uid>/select (read by LogIn) and opens it.
 */
public class SelectPage extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_page);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        Button selectOpinions = (Button) findViewById(R.id.selectOpinions);
        Button selectCurrent = (Button) findViewById(R.id.selectCurrent);

        selectOpinions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select("Opinions", TestActivity.class);
            }
        });

        selectCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select("Current Affairs", PublicCurrentAffairsFeed.class);
            }
        });
    }

    //storing the choice, then opening it
    private void select(String section, final Class<?> target) {
        // Requires a signed-in user. Nothing changes on screen while the write is pending, and a
        // failed write never reaches onSuccess.
        mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("select").setValue(section).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Intent intent = new Intent(SelectPage.this, target);
                // CLEAR_TOP together with finish leaves the chosen section on top, and back from
                // it does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }
}
