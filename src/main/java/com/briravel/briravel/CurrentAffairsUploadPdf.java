/*
 * Lets a user pick a PDF through the system content picker, asking for storage read permission
 * first if needed, then uploads it under the entered title. The select button,
 * onRequestPermissionsResult and onActivityResult together set resultUri; the post button requires
 * it and calls currentAdded. currentAdded chains three asynchronous steps: the storage upload, the
 * metadata read for the file size, and a single read-then-write of the institute's size total. It
 * then opens CurrentAffairsDownloads as "Teacher" and closes. A progress dialog blocks the screen
 * during the chain and is dismissed when it finishes or one of its failure handlers runs.
 */
package com.briravel.briravel;

import android.Manifest;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks a PDF, uploads it to storage at PDFUploads/<key>/<title>.pdf, and records name, URL, date
 * and institute under "Current Affairs/P Uploads". It also adds the file's size in MiB to the
 * institute's total under "Institutes/pdf Size".
 */
public class CurrentAffairsUploadPdf extends AppCompatActivity {

    private TextInputEditText postTitleupload;
    private TextView fileNameupload;
    private ProgressDialog mProgress;
    private StorageReference mStorage;
    private DatabaseReference mDatabaseCurrent;
    /**
     * Content URI of the chosen PDF; it stays null until onActivityResult gets a result, and the
     * post button refuses to upload while it is null.
     */
    private Uri resultUri;
    /**
     * Both request codes are 1, but one is checked only in onActivityResult and the other only in
     * onRequestPermissionsResult, so they do not meet.
     */
    private static final int GALLARY_REQUEST = 1;
    /**
     * Institute id from the launching intent; it keys the database record and the size total, and
     * is passed on to CurrentAffairsDownloads.
     */
    private String institute;
    private static final int STORAGE_PERMISSION_CODE = 1;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_upload_pdf);

        postTitleupload = (TextInputEditText)findViewById(R.id.postTitleupload);
        fileNameupload = (TextView)findViewById(R.id.fileNameupload);
        Button postButton = (Button)findViewById(R.id.postButtonupload);
        Button selectButton = (Button)findViewById(R.id.selectupload);


        mProgress = new ProgressDialog(this);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        mStorage = FirebaseStorage.getInstance().getReference();



        ImageButton backArrow = (ImageButton)findViewById(R.id.backArrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        postTitleupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                postTitleupload.setCursorVisible(true);

            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");

        }

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When read permission is already granted the picker opens directly; otherwise the
                // request path ends in onRequestPermissionsResult, which opens the same picker on
                // a grant.
                if (ContextCompat.checkSelfPermission(CurrentAffairsUploadPdf.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // Restricting the type to application/pdf limits the picker to PDF documents.
                    galleryIntent.setType("application/pdf");

                    startActivityForResult(galleryIntent, GALLARY_REQUEST);

                } else {
                    requestStoragePermission();
                }
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultUri != null) {
                    currentAdded();
                }else {
                    displayToast("Please select a file!");
                }
            }
        });

    }

    /**
     * Runs the whole upload chain; resultUri must be set before the call, which the post button
     * checks.
     */
    private void currentAdded() {
        mProgress.setMessage("Uploading File ...");
        mProgress.setProgressStyle(mProgress.STYLE_HORIZONTAL);
        mProgress.setProgress(0);
        // The dialog cannot be cancelled by Back or an outside tap, so the screen stays locked
        // until the chain dismisses it.
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        // The storage name is the title, in a folder of this upload's key (uploadKey below), so an
        // upload with a title already used does not replace the earlier file.
        final String fileName = postTitleupload.getText().toString() + ".pdf";
        final String title = postTitleupload.getText().toString();
        // The 17-digit stamp (year down to milliseconds) is subtracted from seventeen nines, so a
        // later upload gets a smaller key. Stamps ending 000 and 001 within one second give keys
        // ending 999 and 998, and ascending key order lists newer uploads first.
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeStamp = (sdfs.format(new Date()));
        BigInteger time = new BigInteger(timeStamp);
        BigInteger max = new BigInteger("99999999999999999");
        final String uploadKey = "" + max.subtract(time);

        // Human-readable date stored with the record, separate from the key.
        DateFormat df = new SimpleDateFormat("MMM dd, yyyy");
        final String tossDate = df.format(new Date());

        // The title is checked only after the dialog is shown, so the empty case in the else
        // branch must dismiss it again.
        if (!TextUtils.isEmpty(title)) {

            final StorageReference userMedia = mStorage.child("PDFUploads").child(uploadKey).child(fileName);

            userMedia.putFile(resultUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    // The download URL comes from the upload snapshot; nothing is written to the
                    // database before the upload succeeds, so a failed upload leaves no record.
                    final Uri downloadUrl = taskSnapshot.getDownloadUrl();

                    // The record uses the same key as the storage folder, which lets the metadata
                    // failure handler remove both.
                    final DatabaseReference newUpload = mDatabaseCurrent.child("P Uploads").child(uploadKey);
                    newUpload.child("name").setValue(title);
                    newUpload.child("file").setValue(downloadUrl.toString());
                    newUpload.child("date").setValue(tossDate);
                    newUpload.child("institute").setValue(institute);

                    userMedia.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata storageMetadata) {
                            // Size in bytes as a double, so the MiB division below keeps its
                            // fraction.
                            final Double newSize = (double) storageMetadata.getSizeBytes();

                            // addListenerForSingleValueEvent reads the total once, so the write
                            // below does not trigger this listener again.
                            mDatabaseCurrent.child("Institutes").child("pdf Size").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // An institute that already has a size entry gets this file
                                    // added to it; a new one gets the size and the current date
                                    // written as its first entry.
                                    if (dataSnapshot.hasChild(institute)) {
                                        Double sizeA = dataSnapshot.child(institute).child("size").getValue(Double.class);
                                        // Bytes to MiB: 3145728 bytes / 1024 / 1024 = 3.0, which
                                        // is then added to the stored total, e.g. 2.5 + 3.0 = 5.5.
                                        Double newSizeA = newSize / 1024 / 1024;
                                        Double trueSize = newSizeA + sizeA;

                                        mDatabaseCurrent.child("Institutes").child("pdf Size").child(institute).child("size").setValue(trueSize);


                                        postTitleupload.setText("");
                                        mProgress.dismiss();

                                        // Opens the downloads list as a teacher for the same
                                        // institute; finish() removes this screen from the back
                                        // stack.
                                        Intent i = new Intent(CurrentAffairsUploadPdf.this, CurrentAffairsDownloads.class);
                                        i.putExtra("institute", institute);
                                        i.putExtra("select", "Teacher");
                                        startActivity(i);
                                        finish();
                                    } else {
                                        // The date is written only with the institute's first size
                                        // entry and is not updated by later uploads.
                                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                                        String date = (sdf.format(new Date()));

                                        Double newSizeA = newSize / 1024 / 1024;

                                        mDatabaseCurrent.child("Institutes").child("pdf Size").child(institute).child("size").setValue(newSizeA);
                                        mDatabaseCurrent.child("Institutes").child("pdf Size").child(institute).child("date").setValue(date);

                                        postTitleupload.setText("");
                                        mProgress.dismiss();

                                        Intent i = new Intent(CurrentAffairsUploadPdf.this, CurrentAffairsDownloads.class);
                                        i.putExtra("institute", institute);
                                        i.putExtra("select", "Teacher");
                                        startActivity(i);
                                        finish();
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // Without its size the upload is taken back, so that trying again
                            // lists the file once and counts it in "pdf Size".
                            newUpload.removeValue();
                            userMedia.delete();
                            mProgress.dismiss();
                            displayToast("Something went wrong. Please try again!");
                        }
                    });


                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    // The upload failed before any database write, so only the dialog has to be
                    // closed.
                    mProgress.dismiss();
                    displayToast("Something went wrong. Please try again!");
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                    // Percent done from bytes: 512 of 2048 bytes gives 100 * 512 / 2048 = 25. The
                    // multiplication happens in long arithmetic before the division, so small
                    // fractions are not rounded down to zero.
                    @SuppressWarnings("VisibleForTests") int progress = (int) (100 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                    mProgress.setProgress(progress);

                }
            });
        } else {
            mProgress.dismiss();
            displayToast("You need to give a name!");
        }
    }

    private void requestStoragePermission() {
        // True when the user has denied the permission before without choosing not to be asked
        // again; in that case a dialog explains the need first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously, explain why it is needed
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle("Permission Required")
                    .setMessage("Storage access is required to select a file!")

                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(CurrentAffairsUploadPdf.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog; no request is made and the picker
                            // does not open.
                            dialog.dismiss();
                        }
                    })
                    .create().show();


        } else {
            // permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                displayToast("Permission granted!");
                // The same picker intent as the select button, so a fresh grant continues straight
                // to file selection.
                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("application/pdf");

                startActivityForResult(galleryIntent, GALLARY_REQUEST);
            } else {
                //Displaying another toast if permission is not granted
                displayToast("Permission denied.");
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code falls to the else branch and shows the
        // select prompt; resultUri keeps its earlier value then.
        if (requestCode == GALLARY_REQUEST && resultCode == RESULT_OK && data != null) {

            resultUri = data.getData();
            // Shows only the URI's last path segment as the selected name.
            fileNameupload.setText("Selected File: " + data.getData().getLastPathSegment());

        } else {
            displayToast("Please select a file!");
        }
    }

    private void displayToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
