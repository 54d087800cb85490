/*
 * Lets a user publish a test as a PDF. Categories stream into the spinner from Current
 * Affairs/Categories. The upload button asks for storage permission if needed, then opens a PDF
 * picker whose result sets resultUri. Posting requires that file; currentAdded then checks
 * category, question count and title and uploads the file to storage. Only after the upload
 * succeeds does it write the test under Current Affairs/P Test/<key> and open PdfTestSecond; the
 * category listener lives until onDestroy.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdfTestAdd extends AppCompatActivity {

    /**
     * Holds the category listener so onDestroy can remove it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    private TextInputEditText postTitleTest;
    /**
     * Only grows: onChildAdded appends each category and the other child callbacks leave it
     * unchanged.
     */
    List<String> spinnerArray = new ArrayList<String>();
    private DatabaseReference mDatabaseCurrent;
    private EditText questionsNumberTestPdf;
    private ProgressDialog mProgress;
    /**
     * Both request codes equal 1 but never clash, as one comes back through onActivityResult and
     * the other through onRequestPermissionsResult.
     */
    private static final int GALLARY_REQUEST = 1;
    private StorageReference mStorage;
    private TextView fileNameupload;
    private static final int STORAGE_PERMISSION_CODE = 1;
    private String institute;
    /**
     * Set only by a successful pick in onActivityResult; the post button refuses while it is null.
     */
    private Uri resultUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_test_add);
        postTitleTest = findViewById(R.id.postTitleTestPdf);
        Button postButtonTest = findViewById(R.id.postButtonTestPdf);
        final Spinner postSpinnerTest = findViewById(R.id.postSpinnerTestPdf);
        fileNameupload = findViewById(R.id.fileNameuploadTestPdf);
        Button uploadbtn = findViewById(R.id.selectuploadTestPdf);
        questionsNumberTestPdf = findViewById(R.id.questionsNumberTestPdf);
        mProgress = new ProgressDialog(this);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);
        // Root of Firebase Storage; uploads go under Test PDF Uploads.
        mStorage = FirebaseStorage.getInstance().getReference();
        ImageButton backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when the intent has no extras, and is then written to the record and
            // forwarded as null.
            institute = (String) extras.get("institute");
        }
        postTitleTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postTitleTest.setCursorVisible(true);
            }
        });
        // onChildAdded fires once for each existing category and then for each new one, and every
        // call builds a fresh adapter over the whole list.
        listeners.add(mDatabaseCurrent.child("Categories"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String cats = dataSnapshot.getValue(String.class);
                spinnerArray.add(cats);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(PdfTestAdd.this,
                        android.R.layout.simple_list_item_1, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                postSpinnerTest.setAdapter(adapter);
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
        uploadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the permission already held the picker opens at once; otherwise
                // onRequestPermissionsResult opens the same picker after a grant.
                if (ContextCompat.checkSelfPermission(PdfTestAdd.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    startActivityForResult(intent, GALLARY_REQUEST);
                } else {
                    requestStoragePermission();
                }
            }
        });
        postButtonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the file is checked here; the other inputs are checked in currentAdded.
                if (resultUri != null) {
                    currentAdded();
                } else {
                    displayToast("Please select a file!");
                }
            }
        });
    }

    /**
     * Uploads the chosen PDF and writes the test record. It is refused until a category has
     * loaded, and while the question count is not a number.
     */
    private void currentAdded() {
        // The dialog is shown before validation, so each early exit below dismisses it.
        mProgress.setMessage("Please wait...");
        mProgress.show();
        final Spinner postSpinnerTest = findViewById(R.id.postSpinnerTestPdf);
        // The spinner has no selected item until the first category arrives.
        if (postSpinnerTest.getSelectedItem() == null) {
            mProgress.dismiss();
            displayToast("You need to choose a category!");
            return;
        }
        // Trimmed so stray spaces around a category name are not stored.
        final String category = postSpinnerTest.getSelectedItem().toString().trim();
        final String number = questionsNumberTestPdf.getText().toString();
        // Accepts one or more digits only: "12" passes, "" and "12a" fail, "007" passes and later
        // parses as 7, and "0" passes with no answer slots written.
        if (!number.matches("[0-9]+")) {
            mProgress.dismiss();
            displayToast("You need to write the number of questions!");
            return;
        }
        // name, with ".pdf" added, is the title shown; pdfName is the bare title.
        final String name = postTitleTest.getText().toString() + ".pdf";
        final String pdfName = postTitleTest.getText().toString();
        // Key is counted down from a constant so that newer entries sort first
        SimpleDateFormat resultdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date resultdate = new Date();
        // A 17-digit stamp one millisecond later yields a key one smaller, for example
        // 99999999999999999 − now versus 99999999999999999 − (now + 1). Keys sort as strings, so this
        // order holds only while every key has the same number of digits.
        BigInteger now = new BigInteger(resultdf.format(resultdate));
        final BigInteger max = new BigInteger("99999999999999999");
        // Concatenating with "" turns the BigInteger into its decimal string, which serves as the
        // database key and as part of the file name.
        final String timeStamp = "" + max.subtract(now);
        // The stored file is named by the test's key too, so tests with the same title keep their
        // own files.
        final String file = timeStamp + " " + name;
        // The display date uses the device's default locale for the month name.
        DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date today = new Date();
        final String tossDate = dateFormat.format(today);
        // The bare title is checked because name always has ".pdf" appended and so is never empty.
        if (!TextUtils.isEmpty(pdfName)) {
            StorageReference filepath = mStorage.child("Test PDF Uploads").child(file);
            // The upload reports through three listeners: progress updates the dialog, failure
            // dismisses it with a message, and success writes the database record.
            filepath.putFile(resultUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The download URL comes from the finished upload and is stored so the test
                    // can link to the file.
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    DatabaseReference newTest = mDatabaseCurrent.child("P Test").child(timeStamp);
                    // Each setValue is a separate write, so the children appear one by one rather
                    // than all at once.
                    newTest.child("pdf").setValue("yes");
                    newTest.child("name").setValue(name);
                    newTest.child("institute").setValue(institute);
                    newTest.child("category").setValue(category);
                    newTest.child("date").setValue(tossDate);
                    newTest.child("Questions").child("pdf").setValue(downloadUrl.toString());
                    newTest.child("Questions").child("pdfName").setValue(pdfName);
                    newTest.child("Questions").child("number").setValue(number);
                    // Writes one empty answer slot per question, keyed from 1: a count of "3"
                    // gives Answers/1, Answers/2 and Answers/3.
                    for (int i = 1; i <= Integer.valueOf(number); i++) {
                        newTest.child("Questions").child("Answers").child(String.valueOf(i)).setValue("");
                    }
                    postTitleTest.setText("");
                    mProgress.dismiss();
                    // PdfTestSecond gets the test key, the question count as an int under "m", and
                    // the storage file name under "name".
                    Intent intent = new Intent(PdfTestAdd.this, PdfTestSecond.class);
                    intent.putExtra("institute", institute);
                    intent.putExtra("key", timeStamp);
                    intent.putExtra("m", Integer.valueOf(number));
                    intent.putExtra("name", file);
                    startActivity(intent);
                    // Finishing removes the form from the back stack, so going back from the next
                    // screen does not return to it.
                    finish();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mProgress.dismiss();
                    displayToast("Something went wrong. Please try again!");
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Multiplies before dividing in long arithmetic, so 512 of 2048 bytes gives
                    // 100 * 512 / 2048 = 25 rather than 0.
                    int currentprogress = (int) (100 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                    mProgress.setProgress(currentprogress);
                }
            });
        } else {
            mProgress.dismiss();
            displayToast("You need to write a name!");
        }
    }

    private void requestStoragePermission() {
        // True when the user has refused before without choosing not to be asked again, so the
        // dialog explains the request first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle("Permission Required")
                    .setMessage("Storage access is required to select a file!")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PdfTestAdd.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // grantResults can be empty when the request is interrupted, hence the length check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                displayToast("Permission granted!");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                startActivityForResult(intent, GALLARY_REQUEST);
            } else {
                displayToast("Permission denied.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves resultUri as it was, so an earlier choice still counts.
        if (requestCode == GALLARY_REQUEST && resultCode == RESULT_OK && data != null) {
            resultUri = data.getData();
            // The last path segment of a content URI need not be the file's display name.
            fileNameupload.setText("Selected File: " + data.getData().getLastPathSegment());
        } else {
            displayToast("Please select a file!");
        }
    }

    private void displayToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the category listener here stops further spinner updates once the activity is
        // gone.
        listeners.removeAll();
    }
}
