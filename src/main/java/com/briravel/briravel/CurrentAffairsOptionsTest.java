/*
 * Test options menu for one institute from the "institute" extra. It reads "Institutes"/"pdfTest
 * Size"/institute/"size" once to show this month's uploaded megabytes, with no limit line. Its two
 * buttons open InTestAdd and PdfTestAdd, each passing only "institute".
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

public class CurrentAffairsOptionsTest extends AppCompatActivity {
    private DatabaseReference mDatabaseCurrent;
    private TextView optionTestLimit;
    private String institute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_options_test);

        CircleImageView optionTestTest=findViewById(R.id.optionTestTest);
        CircleImageView optionTestPdf=findViewById(R.id.optionTestPdf);
        optionTestLimit=findViewById(R.id.optionTestLimit);

        mDatabaseCurrent= FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        Bundle extras=getIntent().getExtras();
        if(extras!=null)
        {
            institute= (String) extras.get("institute");
        }

        // A single read, so the shown figure does not follow later changes. hasChild needs a
        // non-null institute.
        mDatabaseCurrent.child("Institutes").child("pdfTest Size").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild(institute))
                {
                    Double pdfTestSize=dataSnapshot.child(institute).child("size").getValue(Double.class);
                    // Two decimals with Locale.US: 12 becomes "12.00". A missing "size" child
                    // leaves pdfTestSize null, which formats as "null".
                    String formattedValue = String.format(Locale.US, "%.2f", pdfTestSize);
                    optionTestLimit.setText("("+formattedValue+" MB uploaded this month)");
                }
                else {
                    // No entry for the institute is shown as 0 MB.
                    optionTestLimit.setText("(0 MB uploaded this month)");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        optionTestTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for adding a test, passing the institute.
                Intent intent=new Intent(CurrentAffairsOptionsTest.this,InTestAdd.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });

        optionTestPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for adding a PDF test, passing the institute.
                Intent intent=new Intent(CurrentAffairsOptionsTest.this,PdfTestAdd.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });
    }
}
