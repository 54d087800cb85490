/*
 * Screen where a signed-in user writes an opinion and posts it to the Feed node. The user fills in
 * text, picks a category, and can choose an image, which must first pass the storage-permission
 * flow and then the crop activity. The user also sets a radius and the anonymous and level-freeze
 * flags. On posting, the last known network location, or fixed fallback coordinates, is written
 * under the user. A Feed entry is then written under a time-descending key, after the image upload
 * finishes if there is an image. The screen then hands over to Tossing. A Limits listener keeps
 * viewvar current; it is added through listeners, and removeAll is called in onDestroy.
 */
package com.briravel.briravel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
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

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TossOpinion extends AppCompatActivity{

    /**
     * Shares the value 1 with STORAGE_PERMISSION_CODE without clashing, because one arrives in
     * onActivityResult and the other in onRequestPermissionsResult.
     */
    private static final int GALLARY_REQUEST=1;
    private ImageButton postImage;
    private TextInputEditText postTitle;
    private Spinner postSpinner;
    private LocationManager locationManager;
    private ProgressDialog mProgress;
    private StorageReference mStorage;

    private Button postButton;

    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    private final DatabaseListeners listeners = new DatabaseListeners();
    private FirebaseAuth mAuth;

    /**
     * Set by opinionTossed before any post is written, and read again later inside the upload
     * success callback.
     */
    private Double lat;
    private Double lon;

    /**
     * Holds the cropped image URI and is set only after a successful crop; null means the post is
     * sent without an image.
     */
    private Uri resultUri=null;

    private ShowcaseView.Builder showcaseView6;
    /**
     * Id passed to singleShot, so this showcase is shown only once for this id.
     */
    private static final int SHOWCASE_START6 = 6;

    private CheckBox cbAnon;
    private CheckBox cbLevel;
    private SeekBar radSeek;
    private TextView seekText;
    /**
     * radvar and limitrad both track the seek bar's progress, and radvar is the value stored with
     * the post; both start at 100 to match the initial bar position.
     */
    private double radvar=100;
    private int limitrad=100;
    /**
     * Copied from Limits/viewlimit by the listener and written into each post; it stays 0.0 if no
     * Limits value has arrived yet.
     */
    private double viewvar;
    /**
     * Stored in the post as "yes" when the box is checked, otherwise as an empty string; the same
     * holds for levelCheck.
     */
    private String anonCheck="";
    private String levelCheck="";
    private Uri path=null;
    private static final int STORAGE_PERMISSION_CODE = 1;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toss_opinion);

        postImage = (ImageButton)findViewById(R.id.postImage);
        postTitle = (TextInputEditText)findViewById(R.id.postTitle);
        postSpinner= (Spinner)findViewById(R.id.postSpinner);
        postButton = (Button)findViewById(R.id.postButton);
        radSeek=(SeekBar)findViewById(R.id.radSeek);
        seekText=(TextView)findViewById(R.id.seekText);
        cbAnon=(CheckBox)findViewById(R.id.cbAnon);
        cbLevel=(CheckBox)findViewById(R.id.cbLevel);
        ImageButton info = (ImageButton)findViewById(R.id.question);
        ImageButton radinfo = (ImageButton)findViewById(R.id.question2);
        mProgress = new ProgressDialog(this);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TossOpinion.this,LevelFreezeInfo.class);
                startActivity(intent);
            }
        });

        radinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TossOpinion.this,RadiusInfo.class);
                startActivity(intent);
            }
        });


        ImageButton backArrow = (ImageButton)findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mStorage= FirebaseStorage.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // Keeps these nodes mirrored locally. Together with the persistence enabled in Briravel,
        // this lets reads and writes work from the local cache.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);


        // Items come from R.array.category; the selected text becomes the post's category and part
        // of its approve value.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.category));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postSpinner.setAdapter(adapter);


        mShowcaseView6();

        postTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postTitle.setCursorVisible(true);
            }
        });


        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the image picker only if read access is granted; otherwise the request
                // flow runs, and a grant opens the same picker from onRequestPermissionsResult.
                if(ContextCompat.checkSelfPermission(TossOpinion.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){

                    Intent galleryIntent = new Intent();
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent,GALLARY_REQUEST);

                }
                else{
                    requestStoragePermission();
                }
            }
        });


        // The radius range is 0–200 km. The label is set by hand here because setProgress runs
        // before the change listener is attached, so that listener does not fire for the initial
        // value.
        radSeek.setMax(200);
        radSeek.setProgress(limitrad);
        seekText.setText(limitrad+" Km");

        radSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is accepted and stored as a radius of 0.
                limitrad=progress;
                seekText.setText(limitrad+" Km");
                radvar=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Every change to the Limits node refreshes viewvar, so a post uses whatever value was
        // last received.
        listeners.add(mDatabaseLimits, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                viewvar=dataSnapshot.child("viewlimit").getValue(double.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        path = Uri.parse("android.resource://com.briravel.briravel/drawable/nothing");

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    opinionTossed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the Limits listener so it no longer updates this destroyed activity.
        listeners.removeAll();
    }

    private void mShowcaseView6(){
        showcaseView6 = new ShowcaseView.Builder(this)
                .withHoloShowcase()
                .setStyle(R.style.showCaseViewStyle3)
                .setContentTitle("Opinion Level")
                .setContentText("\nOpinions tossed by you will start from Level 1 by default and will be " +
                        "beamed to a particular area around you.")
                .blockAllTouches()
                .singleShot(SHOWCASE_START6)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                });
        showcaseView6.build();
    }


    private void requestStoragePermission() {
        // True after the user has denied once without blocking further prompts. In that case a
        // dialog explains the need first; OK asks again and cancel only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle("Permission Required")
                    .setMessage("Gallery access is required to select an image!")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(TossOpinion.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==STORAGE_PERMISSION_CODE) {
            // grantResults can be empty if the request was interrupted; only index 0 is checked
            // because only one permission is requested.
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                displayToast("Permission granted!");
                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLARY_REQUEST);
            }

            else
            {
                displayToast("Permission denied.");
            }
        }

    }



    private void opinionTossed() {

        // The dialog cannot be dismissed by the user, which prevents a second tap while work is
        // pending; every exit path below dismisses it.
        mProgress.setMessage("Please wait...");
        mProgress.show();
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        final String opinion = postTitle.getText().toString().trim();
        // Looks up the same spinner that is held in postSpinner.
        final String category = ((Spinner) findViewById(R.id.postSpinner)).getSelectedItem().toString().trim();

        // Key decreases over time so newer posts sort first
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        // Both the formatted time and max have 17 digits, so for current years the difference also
        // has 17 digits and string order of keys matches numeric order. A post made 1 ms later
        // gets a key exactly 1 smaller, while two posts in the same millisecond get the same key
        // and write into the same node.
        final BigInteger curr = new BigInteger(time);
        final BigInteger max = new BigInteger("99999999999999999");
        final String sort = "" + max.subtract(curr);

        if (cbAnon.isChecked())
        {
            anonCheck = "yes";
        }
        else
        {
            anonCheck = "";
        }

        if (cbLevel.isChecked())
        {
            levelCheck = "yes";
        }
        else
        {
            levelCheck = "";
        }

        // With neither fine nor coarse location granted, the post is abandoned silently after the
        // dialog closes; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TossOpinion.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            mProgress.dismiss();
            return;
        }

        // Returns null when the network provider has no cached fix, which leads to the fixed
        // fallback coordinates below.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location != null) {

            lat = location.getLatitude();
            lon = location.getLongitude();
            // Requires a signed-in user. The location is written before the opinion text is
            // checked, so even an attempt with empty text updates Users/<uid>/Location.
            DatabaseReference currUser = mDatabaseUsers.child(mAuth.getCurrentUser().getUid());
            currUser.child("Location").child("lat").setValue(lat);
            currUser.child("Location").child("lon").setValue(lon);
        }

        else {
            lat=30.7333;
            lon=76.7794;
            DatabaseReference currUser = mDatabaseUsers.child(mAuth.getCurrentUser().getUid());
            currUser.child("Location").child("lat").setValue(lat);
            currUser.child("Location").child("lon").setValue(lon);
        }

        // Human-readable posting date stored with the post, separate from the sortable key.
        final String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date());

        // Text that is empty after trimming produces only a toast and writes nothing to Feed.
        if(!TextUtils.isEmpty(opinion))
        {
            if(resultUri!=null)
            {
                // The file is stored under UserImages using the last path segment of the cropped
                // file's URI.
                StorageReference filepath = mStorage.child("UserImages").child(resultUri.getLastPathSegment());

                // The Feed entry is written only after the upload succeeds, so its image field can
                // hold the download URL. Fields such as viewvar are read when the callback runs,
                // so a Limits change during the upload is picked up.
                filepath.putFile(resultUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        Uri downloadUrl = taskSnapshot.getDownloadUrl();

                        // Each child is set by its own setValue call, so the node fills in field
                        // by field rather than through one combined update.
                        DatabaseReference newPost = mDatabaseFeed.child(sort);

                        newPost.child("poll").setValue("no");
                        newPost.child("opinion").setValue(opinion);
                        newPost.child("category").setValue(category);
                        newPost.child("image").setValue(downloadUrl.toString());
                        // Every new post starts at level 1.
                        newPost.child("level").setValue(1);
                        newPost.child("video").setValue("");
                        newPost.child("anon").setValue(anonCheck);
                        newPost.child("uid").setValue(mAuth.getCurrentUser().getUid());
                        newPost.child("radvar").setValue(radvar);
                        newPost.child("date").setValue(date);
                        newPost.child("lat").setValue(lat);
                        newPost.child("lon").setValue(lon);
                        // Marks the author as the tosser of the post and as having already viewed
                        // it.
                        newPost.child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");
                        newPost.child("Views").child(mAuth.getCurrentUser().getUid()).setValue(true);

                        // Combines "no_" with the category, so a category X gives "no_X".
                        newPost.child("approve").setValue("no_"+category);
                        newPost.child("a").setValue("no");
                        newPost.child("extra").setValue("");

                        newPost.child("freeze").setValue(levelCheck);

                        newPost.child("viewvar").setValue(viewvar);

                        postTitle.setText("");

                        mProgress.dismiss();

                        Intent mainIntent = new Intent(TossOpinion.this, Tossing.class);
                        // CLEAR_TOP together with finish removes this screen, so Back does not
                        // return to the filled form.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        finish();

                    }
                }) .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mProgress.dismiss();
                        displayToast("Something went wrong.Please try again!");
                    }
                });
            }
            else {

                // Without an image, the same fields are written immediately; image is set to "no"
                // instead of a URL.
                DatabaseReference newPost = mDatabaseFeed.child(sort);

                newPost.child("poll").setValue("no");
                newPost.child("opinion").setValue(opinion);
                newPost.child("category").setValue(category);
                newPost.child("image").setValue("no");
                newPost.child("level").setValue(1);
                newPost.child("video").setValue("");
                newPost.child("anon").setValue(anonCheck);
                newPost.child("uid").setValue(mAuth.getCurrentUser().getUid());
                newPost.child("radvar").setValue(radvar);
                newPost.child("date").setValue(date);
                newPost.child("lat").setValue(lat);
                newPost.child("lon").setValue(lon);
                newPost.child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");
                newPost.child("Views").child(mAuth.getCurrentUser().getUid()).setValue(true);

                newPost.child("approve").setValue("no_"+category);
                newPost.child("a").setValue("no");
                newPost.child("extra").setValue("");

                newPost.child("freeze").setValue(levelCheck);

                newPost.child("viewvar").setValue(viewvar);

                postTitle.setText("");

                mProgress.dismiss();

                Intent mainIntent = new Intent(TossOpinion.this, Tossing.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();

            }
        }
        else {
            mProgress.dismiss();
            displayToast("You need to write an opinion!");
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image goes straight into the crop activity with guidelines on, and its result
        // comes back to this same method under the crop request code.
        if(requestCode == GALLARY_REQUEST && resultCode == RESULT_OK ) {
            Uri imageUri = data.getData();
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }

        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // A cancelled crop leaves resultUri and the preview unchanged.
            if(resultCode == RESULT_OK)
            {
                resultUri = result.getUri();
                postImage.setImageURI(resultUri);
            }
            else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Exception error = result.getError();
            }
        }
    }

    private void displayToast(String message) {
        // Uses the application context so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
