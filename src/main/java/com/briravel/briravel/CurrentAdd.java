/*
 * Collects a heading, a body, an optional cropped picture, a category and a public flag, and posts
 * them on button tap. currentAdded checks that heading and body are not empty, builds a reversed
 * timestamp key and, if a picture was cropped, uploads it to CurrentImages/<key> first. writePost
 * then writes each field under P Feed/<key> and opens CurrentAffairPosting. Picking a picture
 * takes two round trips through onActivityResult, gallery then cropper, and only the second sets
 * resultUri. Categories stream in from Current Affairs/Categories and fill the spinner.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A teacher's form for one current affair: heading, picture, body with bold, italic and underline
 * tags, category and public flag, written under "Current Affairs/P Feed".
 */
public class CurrentAdd extends AppCompatActivity {

    /**
     * Request code for the gallery pick; the cropper answers under its own
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int GALLARY_REQUEST = 1;

    private TextInputEditText postTitle;
    private EditText postBody;
    private ImageButton postImage;
    private Spinner postSpinner;
    private CheckBox feedPublicYes;
    private ProgressDialog mProgress;
    private DatabaseReference mDatabaseCurrentUsers;
    private StorageReference mStorage;

    private String institute;
    /**
     * Reset from the checkbox on every post attempt, so this starting value is never what gets
     * written.
     */
    private String publicData = "no";
    /**
     * Null means no picture; set only after a crop finishes with RESULT_OK, and a later successful
     * crop replaces it.
     */
    private Uri resultUri = null;

    /**
     * Category names in the order the listener receives them; the spinner adapter reads this list.
     */
    List<String> spinnerArray2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_add);

        postTitle = findViewById(R.id.postTitle);
        postBody = findViewById(R.id.postBody);
        postImage = findViewById(R.id.postImage);
        postSpinner = findViewById(R.id.postSpinner);
        final Button addButton = findViewById(R.id.postButton);
        feedPublicYes = findViewById(R.id.feedPublicYes);

        mProgress = new ProgressDialog(this);
        mDatabaseCurrentUsers = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrentUsers.keepSynced(true);
        mStorage = FirebaseStorage.getInstance().getReference();

        ImageButton backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        postTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postTitle.setCursorVisible(true);
            }
        });

        // The chosen image is not used directly; onActivityResult passes it on to the cropper
        // first.
        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLARY_REQUEST);
            }
        });

        // The RichTextActions toolbar in the layout holds these buttons. Each wraps the selected
        // text in the tag that the feed renders through Html.fromHtml.
        findViewById(R.id.bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrapSelection("b");
            }
        });

        findViewById(R.id.italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrapSelection("i");
            }
        });

        findViewById(R.id.underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrapSelection("u");
            }
        });

        // Each new category builds and sets a fresh adapter over the whole list so far. Changed or
        // removed categories reach no handler, so the spinner keeps their old entries.
        mDatabaseCurrentUsers.child("Categories").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String information = dataSnapshot.getValue(String.class);
                spinnerArray2.add(information);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CurrentAdd.this, android.R.layout.simple_list_item_1, spinnerArray2);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                postSpinner.setAdapter(adapter);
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

        // Without extras institute stays null, and writePost passes that null on to both the
        // institute child and CurrentAffairPosting.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentAdded();
            }
        });
    }

    /**
     * Wraps the selected range of the body in an opening and closing tag. min and max handle a
     * selection made backwards, where start is past end. Example: in "hello world" with "world" (6
     * to 11) selected, "b" gives "hello <b>world</b>". With no selection, start equals end and an
     * empty "<b></b>" is inserted at the cursor.
     */
    private void wrapSelection(String tag) {
        int start = Math.min(postBody.getSelectionStart(), postBody.getSelectionEnd());
        int end = Math.max(postBody.getSelectionStart(), postBody.getSelectionEnd());
        Editable text = postBody.getText();
        text.replace(start, end, "<" + tag + ">" + text.subSequence(start, end) + "</" + tag + ">");
    }

    /**
     * The progress dialog is shown before validation and dismissed on each exit: empty fields, a
     * failed upload, or the end of writePost.
     */
    private void currentAdded() {

        mProgress.setMessage("Posting...");
        mProgress.show();
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        final String head = postTitle.getText().toString().trim();
        // Line breaks become <br>, so they survive Html.fromHtml in the feed.
        final String body = postBody.getText().toString().trim().replace("\n", "<br>");
        // The selected category is read when the post button is tapped, so it is whatever the
        // spinner holds at that moment.
        final String category = postSpinner.getSelectedItem().toString().trim();
        // The same reversed 17-digit key as CurrentAddMains: newer posts get smaller keys.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        // yyyyMMddHHmmssSSS gives a 17-digit number that grows with time, and subtracting it from
        // seventeen nines reverses the order. Two posts one millisecond apart get keys that differ
        // by 1, with the later post having the smaller key. While the result keeps 17 digits,
        // sorting the keys as strings matches sorting them as numbers.
        BigInteger timeS = new BigInteger(timeStamp);
        BigInteger timeSs = new BigInteger("99999999999999999");
        BigInteger timeSss = timeSs.subtract(timeS);
        final String postNumber = "" + timeSss;
        // Display date stored with the post; the key above is used only for ordering.
        final String dateStamp = new SimpleDateFormat("MMM dd, yyyy").format(new Date());

        if (feedPublicYes.isChecked()) {
            publicData = "yes";
        } else publicData = "no";

        // Both checks run on trimmed text, so a heading or body made only of whitespace counts as
        // empty. The picture is optional.
        if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(body)) {
            if (resultUri != null) {
                // Nothing goes to P Feed until the picture is uploaded.
                StorageReference filepath = mStorage.child("CurrentImages").child(postNumber);
                // The post is written only from the success callback. On failure the form stays
                // filled, so the user can tap post again.
                filepath.putFile(resultUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        writePost(postNumber, head, taskSnapshot.getDownloadUrl().toString(), body, category, dateStamp);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mProgress.dismiss();
                        displayToast("Something went wrong.Please try again!");
                    }
                });
            } else {
                // "no" marks a post without a picture, as in TossOpinion.
                writePost(postNumber, head, "no", body, category, dateStamp);
            }
        } else {
            mProgress.dismiss();
            displayToast("You need to write a heading and the news!");
        }
    }

    /**
     * Each field is its own setValue call, so each one is a separate write. After queueing the
     * writes, the method clears the inputs, dismisses the dialog and opens CurrentAffairPosting
     * with the same institute. finish() then closes this form, so Back does not return to it.
     */
    private void writePost(String postNumber, String head, String image, String body, String category, String dateStamp) {
        DatabaseReference feedDatabase = mDatabaseCurrentUsers.child("P Feed").child(postNumber);
        feedDatabase.child("head").setValue(head);
        feedDatabase.child("image").setValue(image);
        feedDatabase.child("body").setValue(body);
        feedDatabase.child("category").setValue(category);
        feedDatabase.child("date").setValue(dateStamp);
        // "public" last: the public feed lists the post from that write on, so it must be complete.
        feedDatabase.child("institute").setValue(institute);
        feedDatabase.child("public").setValue(publicData);

        postTitle.setText("");
        postBody.setText("");
        mProgress.dismiss();
        Intent i = new Intent(CurrentAdd.this, CurrentAffairPosting.class);
        i.putExtra("institute", institute);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // First step: the gallery result only starts the cropper, and nothing is stored yet.
        if (requestCode == GALLARY_REQUEST && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }

        // Checked separately from the block above because the crop result arrives in a later call.
        // A cancelled crop keeps any earlier resultUri and preview.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                resultUri = result.getUri();
                postImage.setImageURI(resultUri);
            }
        }
    }

    private void displayToast(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }
}
