/*
 * Menu of upload options for one institute, taken from the "institute" extra. It reads
 * "Institutes"/"pdf Size"/institute/"size" once and shows it as megabytes uploaded this month,
 * next to a fixed limit. Each of the four buttons opens an add or upload screen and passes only
 * "institute".
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class CurrentAffairsOptions extends AppCompatActivity {

    private DatabaseReference mDatabaseCurrent;
    private TextView optionTestLimit;
    private String institute;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_options);

        CircleImageView currentAffair=findViewById(R.id.currentAffair);
        CircleImageView mains=findViewById(R.id.mains);
        CircleImageView upload=findViewById(R.id.upload);
        CircleImageView optionTest=findViewById(R.id.optionTest);
        optionTestLimit=findViewById(R.id.upload3);

        mDatabaseCurrent= FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        Bundle extras=getIntent().getExtras();
        if(extras!=null)
        {
            institute= (String) extras.get("institute");
        }

        // A single read, so the figure stays as read even if the size changes while the screen is
        // open. hasChild below needs institute to be non-null.
        mDatabaseCurrent.child("Institutes").child("pdf Size").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild(institute))
                {
                    // Formatted with two decimals and Locale.US, so the separator is always a
                    // point: 3.5 becomes "3.50". If the institute has no "size" child, pdfSize is
                    // null and the format gives "null".
                    Double pdfSize=dataSnapshot.child(institute).child("size").getValue(Double.class);
                    String formattedValue = String.format(Locale.US, "%.2f", pdfSize);
                    // The 30MB limit is fixed text here, not read from the database.
                    optionTestLimit.setText("("+formattedValue+" MB uploaded this month)\nLimit: 30MB");
                }
                else {
                    // An institute with no entry yet is shown as having uploaded 0 MB.
                    optionTestLimit.setText("(0 MB uploaded this month)\nLimit: 30 MB");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        currentAffair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button here passes the institute as its only extra.
                Intent intent=new Intent(CurrentAffairsOptions.this,CurrentAdd.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });

        mains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CurrentAffairsOptions.this,CurrentAddMains.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CurrentAffairsOptions.this,CurrentAffairsUploadPdf.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });

        optionTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CurrentAffairsOptions.this,CurrentAffairsOptionsTest.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });
    }
}
