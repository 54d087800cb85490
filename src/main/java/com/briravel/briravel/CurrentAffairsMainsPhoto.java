/*
 * Shows the question stored at P Mains/<feedkey> and lets a signed-in user fill two photo slots,
 * each through a gallery pick followed by the cropper. On send, upload sends the filled photos one
 * after another to MainsAnswers/<feedkey> in storage. sendAnswer then writes the download URLs
 * under Answers/<uid> and opens CurrentAffairsMainsBodyUser. Two fields carry state across
 * callbacks: slot is set before the gallery opens and read when the crop returns, and image1 is
 * set by the first upload and read by sendAnswer.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Lets a user answer one "P Mains" question, identified by the "feedkey" extra, with one or two
 * photos.
 */
public class CurrentAffairsMainsPhoto extends AppCompatActivity {

    /**
     * Request code for the gallery pick; crop results come back under the cropper's own code.
     */
    private static final int GALLARY_REQUEST = 1;

    private DatabaseReference mDatabaseCurrentUsers;
    private StorageReference mStorage;
    private FirebaseAuth mAuth;
    private String institute;
    private String feedkey;
    private ProgressDialog mProgress;

    private ImageButton photomains1, photomains2;
    // The slot (1 or 2) the next cropped photo goes into.
    private int slot;
    /**
     * Each stays null until a crop for that slot succeeds; picking the same slot again replaces
     * it.
     */
    private Uri photoUri1 = null, photoUri2 = null;
    /**
     * Download URL of the first uploaded photo, held until sendAnswer writes it.
     */
    private String image1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_mains_photo);

        mDatabaseCurrentUsers = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrentUsers.keepSynced(true);

        mStorage = FirebaseStorage.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();

        mProgress = new ProgressDialog(this);

        final TextView textmainsHeading = findViewById(R.id.textmainsHeading);
        final TextView textmainsTopic = findViewById(R.id.textmainsTopic);
        final TextView textmainsDate = findViewById(R.id.textmainsDate);
        photomains1 = findViewById(R.id.photomains1);
        photomains2 = findViewById(R.id.photomains2);
        Button send = findViewById(R.id.photomainsSend);
        ImageButton backArrow = findViewById(R.id.backArrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final Typeface briravelFont = Typeface.createFromAsset(getAssets(), "fonts/baskvl.ttf");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            feedkey = (String) extras.get("feedkey");
        }

        // A live listener, so changes to the question's text, category or date update the header
        // while the screen is open.
        mDatabaseCurrentUsers.child("P Mains").child(feedkey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String question = dataSnapshot.child("ques").getValue(String.class);
                final String category = dataSnapshot.child("category").getValue(String.class);
                final String date = dataSnapshot.child("date").getValue(String.class);

                textmainsHeading.setText(question);
                textmainsHeading.setTypeface(briravelFont, Typeface.BOLD);

                textmainsTopic.setText(category);
                textmainsDate.setText(date);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        photomains1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto(1);
            }
        });

        photomains2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto(2);
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one slot must be filled; otherwise only a toast is shown.
                if (photoUri1 != null || photoUri2 != null) {
                    mProgress.setMessage("Sending...");
                    mProgress.show();
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);

                    // A single photo is always sent as image1, whichever slot holds it.
                    if (photoUri1 != null) {
                        upload(photoUri1, "image1", photoUri2);
                    } else {
                        upload(photoUri2, "image1", null);
                    }
                } else {
                    displayToast("Add a photo of your answer!");
                }
            }
        });
    }

    /**
     * Only one slot value is kept, so the crop that comes back goes to the slot tapped last.
     */
    private void pickPhoto(int n) {
        slot = n;
        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, GALLARY_REQUEST);
    }

    // Uploads one photo, then the next one if there is one, then writes the answer.
    private void upload(Uri photo, final String name, final Uri next) {
        // The file name is the uid followed by name, for example uid "abc" gives "abcimage1" and
        // "abcimage2". Sending again reuses these paths.
        StorageReference filepath = mStorage.child("MainsAnswers").child(feedkey).child(mAuth.getCurrentUser().getUid() + name);
        filepath.putFile(photo).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                String downloadUrl = taskSnapshot.getDownloadUrl().toString();
                // name decides the stage. With both slots filled: upload(p1, "image1", p2) stores
                // url1 in image1, then upload(p2, "image2", null) calls sendAnswer(url2). With
                // only slot 2 filled: upload(p2, "image1", null) calls sendAnswer(null).
                if (name.equals("image2")) {
                    sendAnswer(downloadUrl);
                } else {
                    image1 = downloadUrl;
                    if (next != null) {
                        upload(next, "image2", null);
                    } else {
                        sendAnswer(null);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // A failure at either stage ends the chain before sendAnswer, so nothing is written to
            // the database. If the second upload fails, the first photo stays in storage.
            @Override
            public void onFailure(@NonNull Exception e) {
                mProgress.dismiss();
                displayToast("Something went wrong.Please try again!");
            }
        });
    }

    private void sendAnswer(String image2) {
        // Keyed by uid, as the text answer is. No "text" child, so the answer screens show the
        // photos.
        DatabaseReference answerDatabase = mDatabaseCurrentUsers.child("P Mains").child(feedkey)
                .child("Answers").child(mAuth.getCurrentUser().getUid());

        // image2 is written only when a second photo was uploaded.
        answerDatabase.child("image1").setValue(image1);
        if (image2 != null) {
            answerDatabase.child("image2").setValue(image2);
        }
        // These initial values are written on every send, replacing any score and remarks already
        // under this uid.
        answerDatabase.child("score").setValue("/12.5");
        answerDatabase.child("remarks").setValue("");

        mProgress.dismiss();

        Intent intent = new Intent(CurrentAffairsMainsPhoto.this, CurrentAffairsMainsBodyUser.class);
        intent.putExtra("currentkey", feedkey);
        intent.putExtra("institute", institute);
        intent.putExtra("userid", mAuth.getCurrentUser().getUid());
        // If CurrentAffairsMainsBodyUser is already in the back stack, the activities above it are
        // cleared before it gets this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GALLARY_REQUEST && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }

        // Separate from the gallery check because the crop result arrives in a later call. A
        // cancelled crop leaves both slots unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Any slot value other than 1 fills the second photo.
                if (slot == 1) {
                    photoUri1 = result.getUri();
                    photomains1.setImageURI(photoUri1);
                } else {
                    photoUri2 = result.getUri();
                    photomains2.setImageURI(photoUri2);
                }
            }
        }
    }

    private void displayToast(String toast) {
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }
}
