/*
 * Shows a profile screen for either the signed-in user or another user whose id arrives as the
 * "otherUser" extra, filling its counters from live Firebase Realtime Database queries on the Feed
 * and Users nodes. Each post-level listener walks the matching Feed items and accumulates levels
 * and counts into the list fields, which getMax and addNumber reduce to the displayed figures. For
 * the signed-in user, an edit mode lets them rename themselves and pick, crop and upload a new
 * picture, which picSaved writes to Storage and the Users node. Bottom icons, a logout button and
 * a popup menu move to other screens, and every listener is handed to one DatabaseListeners
 * instance whose removeAll runs in onDestroy.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose view state depends on userIdUser: null means the signed-in user's own profile
 * with editing enabled, non-null means a read-only view of that user.
 */
public class UserProfile extends AppCompatActivity {

    private CircleImageView profImage;
    private TextView profText;
    private TextView userLevelNum;
    private TextView profNumber;
    private TextView profTossopsNum;
    private TextView profTossdownsNum;
    private TextView profViewNum;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseFeed;
    private StorageReference mStorage;

    private ImageView profChange;
    private ImageView myOpinions;
    private ImageView myPolls;

    private AppCompatButton profSave;

    /**
     * Request code for the gallery pick, kept apart from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE so onActivityResult can tell the two results
     * apart.
     */
    private static final int GALLARY_REQUEST = 1;
    /**
     * Stays null until a crop succeeds; picSaved uploads a picture only when it is set.
     */
    private Uri resultUri = null;

    private EditText profEditText;

    private ProgressDialog mProgress;

    private ImageButton editData;
    /**
     * Delay in milliseconds before each bottom-icon click starts its target activity.
     */
    private static final int WELCOME_TIME =100;

    private ImageButton logOut;

    /**
     * Read from the "otherUser" extra in onCreate; null selects the own-profile branch.
     */
    private String userIdUser = null;
    /**
     * Scratch lists filled while one Feed snapshot is walked and reduced by getMax or addNumber.
     * The three count lists and briravelNumberT are cleared after each pass, so every onDataChange
     * sums the full result set from zero.
     */
    private  List<Long>checklevel = new ArrayList<>();
    private  List<Integer>briravelNumber = new ArrayList<>();
    private  List<Integer>briravelNumberT = new ArrayList<>();
    private  List<Integer>tossdownNumber = new ArrayList<>();
    private  List<Integer>viewsNumber = new ArrayList<>();

    private TextView appText;
    private TextView tossNumberNum;

    private ImageButton changeDefault;
    /**
     * Starts empty and is only filled by the own-profile Users listener, so opening edit mode
     * before that data arrives prefills an empty name.
     */
    private String userName = "";
    /**
     * Every ValueEventListener in onCreate is added here with its query so onDestroy can call
     * removeAll on them together.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        profImage = (CircleImageView)findViewById(R.id.profImage);
        profText = (TextView)findViewById(R.id.profText);
        userLevelNum = (TextView)findViewById(R.id.userLevel);
        profNumber = (TextView)findViewById(R.id.profNumber);
        profTossopsNum = (TextView)findViewById(R.id.profTossopsNum);
        profTossdownsNum = (TextView)findViewById(R.id.profTossdownsNum);
        profViewNum = (TextView)findViewById(R.id.profViewsNum);


        profChange = (ImageView)findViewById(R.id.profChange);
        profSave = (AppCompatButton) findViewById(R.id.profSave);
        myOpinions = (ImageView)findViewById(R.id.opClickUser);
        myPolls  = (ImageView)findViewById(R.id.pollClickUser);

        profEditText = (EditText)findViewById(R.id.profEditText);

        mProgress = new ProgressDialog(this);

        mStorage = FirebaseStorage.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");

        // keepSynced keeps local copies of both nodes up to date, which lets the cache-first loads
        // below have data offline.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);

        appText = (TextView)findViewById(R.id.appText);
        tossNumberNum = (TextView)findViewById(R.id.tossNumberNum);

        Typeface typeFace= Typeface.createFromAsset(getAssets(),"fonts/engagement.ttf");
        appText.setTypeface(typeFace);
        tossNumberNum.setTypeface(typeFace, Typeface.BOLD);

        editData = (ImageButton)findViewById(R.id.editData);
        changeDefault = (ImageButton)findViewById(R.id.changeDefault);

        //total number of tossops of the signed-in user
        listeners.add(mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Walks every Feed item whose uid is the signed-in user, regardless of which
                // profile is shown, and shows the running tossopsCount total in tossNumberNum
                // after each item. With three items holding 3, 5 and 2 the label reads 3, then 8,
                // then 10.
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    if(snapshot.hasChild("tossopsCount")){
                        // The stored count is read as a double and truncated by intValue, so 4.9
                        // becomes 4.
                        int briravelNumT = snapshot.child("tossopsCount").getValue(double.class).intValue();
                        briravelNumberT.add(briravelNumT);
                    }

                    String newcountBriravel = Integer.toString(addNumber(briravelNumberT));
                    tossNumberNum.setText(newcountBriravel);
                }
                // Cleared after the pass so the next snapshot, which again contains every matching
                // item, does not add onto the old totals.
                briravelNumberT.clear();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        logOut = (ImageButton)findViewById(R.id.logOut);

        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(UserProfile.this, R.style.MyDialogTheme)
                        .setTitle("Log Out")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the stored token first and only signs out once that write
                                // succeeds; nothing handles a failed write, so the user then stays
                                // signed in.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("token").setValue("").addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        logout();
                                    }
                                });
                            }

                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        changeDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(UserProfile.this,changeDefault);
                popup.getMenuInflater().inflate(R.menu.change_default,popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()){
                            case R.id.change_id:
                                 // Deletes the user's "select" value, then on success opens
                                 // SelectPage with CLEAR_TOP and finishes this screen.
                                 mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("select").removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Intent startPageIntent = new Intent(UserProfile.this, SelectPage.class);
                                        startPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        startActivity(startPageIntent);
                                        finish();
                                    }
                                });
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });


        Typeface typeFace1= Typeface.createFromAsset(getAssets(),"fonts/helveticaneue.ttf");

        profNumber.setTypeface(typeFace1);
        userLevelNum.setTypeface(typeFace1);
        profTossopsNum.setTypeface(typeFace1);
        profViewNum.setTypeface(typeFace1);
        profTossdownsNum.setTypeface(typeFace1);

        //Icon click listeners
        ImageButton feedIcon = (ImageButton)findViewById(R.id.feedIcon);
        ImageButton popIcon = (ImageButton)findViewById(R.id.popIcon);
        ImageButton regIcon = (ImageButton)findViewById(R.id.regIcon);
        ImageButton pollIcon = (ImageButton)findViewById(R.id.pollIcon);
        ImageButton serIcon = (ImageButton)findViewById(R.id.serIcon);


        //click events
        feedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon posts its navigation to a Handler on the main thread so the target
                // activity starts WELCOME_TIME (100 ms) after the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent feedIntent = new Intent(UserProfile.this, TestActivity.class);
                        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, WELCOME_TIME);






            }
        });
        popIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent feedIntent = new Intent(UserProfile.this, PopularOpinions.class);
                        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                    }
                }, WELCOME_TIME);

            }
        });
        serIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent feedIntent = new Intent(UserProfile.this, Search.class);
                        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                    }
                }, WELCOME_TIME);

            }
        });
        pollIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent feedIntent = new Intent(UserProfile.this, RegionalOpinions.class);
                        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                    }
                }, WELCOME_TIME);




            }
        });

        regIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Restarts this same activity with no extras, so it opens the signed-in
                        // user's own profile, and finishes the current instance.
                        Intent feedIntent = new Intent(UserProfile.this, UserProfile.class);
                        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }, WELCOME_TIME);




            }
        });


        //get extra from intent
        final Bundle extras= getIntent().getExtras();
        // A missing extras bundle leaves userIdUser null and falls through to the own-profile
        // branch.
        if(extras != null){
            userIdUser = (String)extras.get("otherUser");
        }
        // Other-user branch: the edit button is hidden, and the listeners below mirror the
        // own-profile ones but query by userIdUser.
        if (userIdUser !=null){
            editData.setVisibility(View.INVISIBLE);
            //number of posts
            Query databaseRef = mDatabaseFeed.orderByChild("uid").equalTo(userIdUser);
            // The number of posts is the number of Feed children matching the uid query, so zero
            // matches shows 0.
            listeners.add(databaseRef, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String newcount = Long.toString(dataSnapshot.getChildrenCount());
                    profNumber.setText(newcount);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            //level check and totals
            listeners.add(databaseRef, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // One pass per snapshot: each item's level, tossopsCount, tossdownsCount and
                    // viewCount go into their lists, and the labels are rewritten after every
                    // item, so the last item leaves the full totals shown.
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                        if(snapshot.hasChild("level")){
                            // Levels are collected and reduced with getMax, so the shown level is
                            // the highest across the posts, or 0 if none has one.
                            long highestLevel = snapshot.child("level").getValue(long.class);
                            checklevel.add(highestLevel);
                        }

                        // For levels 2, 7 and 4 across three posts, getMax returns 7.
                        String newCountLevel = Long.toString(getMax(checklevel));
                        userLevelNum.setText(newCountLevel);


                        if(snapshot.hasChild("tossopsCount")){
                            int briravelNum = snapshot.child("tossopsCount").getValue(double.class).intValue();
                            briravelNumber.add(briravelNum);
                        }

                        String newcountBriravel = Integer.toString(addNumber(briravelNumber));
                        profTossopsNum.setText(newcountBriravel);


                        if(snapshot.hasChild("tossdownsCount")){
                            int tossdownNum = snapshot.child("tossdownsCount").getValue(double.class).intValue();
                            tossdownNumber.add(tossdownNum);
                        }

                        String newcountTossdown = Integer.toString(addNumber(tossdownNumber));
                        profTossdownsNum.setText(newcountTossdown);


                        if(snapshot.hasChild("viewCount")){
                            int opCviews = snapshot.child("viewCount").getValue(double.class).intValue();
                            viewsNumber.add(opCviews);
                        }

                        String newcountViews = Integer.toString(addNumber(viewsNumber));
                        profViewNum.setText(newcountViews);
                    }
                    // The three count lists are cleared here, but checklevel is not, so later
                    // snapshots take the maximum over every level collected so far.
                    briravelNumber.clear();
                    tossdownNumber.clear();
                    viewsNumber.clear();


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });



            // Shows the other user's name and picture from their Users node; userName is not set
            // here, which is harmless because edit mode is hidden in this branch.
            listeners.add(mDatabaseUsers.child(userIdUser), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String name = dataSnapshot.child("name").getValue(String.class);
                    final String prof_pic = dataSnapshot.child("profilePic").getValue(String.class);

                    profText.setText(name);

                    // Tries Picasso's disk cache only (OFFLINE policy) first; onError retries with
                    // a normal network load, and the "unknown" drawable is shown if that also
                    // fails.
                    Picasso.with(UserProfile.this).load(prof_pic).centerInside().fit()
                            .error(R.drawable.unknown).networkPolicy(NetworkPolicy.OFFLINE).into(profImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(UserProfile.this).load(prof_pic).centerInside().error(R.drawable.unknown).fit().into(profImage);
                        }
                    });

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }else{

            // Own-profile branch: same counters as above, but queried by the signed-in user's uid,
            // with the edit button shown.
            editData.setVisibility(View.VISIBLE);

            //number of posts
            Query databaseRef = mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid());
            listeners.add(databaseRef, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String newcount = Long.toString(dataSnapshot.getChildrenCount());
                    profNumber.setText(newcount);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            //level check and totals
            listeners.add(databaseRef, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Same accumulate-and-display pass as the other-user branch, driven by the
                    // signed-in user's posts.
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                        if(snapshot.hasChild("level")){
                            long highestLevel = snapshot.child("level").getValue(long.class);
                            checklevel.add(highestLevel);
                        }

                        String newCountLevel = Long.toString(getMax(checklevel));
                        userLevelNum.setText(newCountLevel);

                        if(snapshot.hasChild("tossopsCount")){
                            int briravelNum = snapshot.child("tossopsCount").getValue(double.class).intValue();
                            briravelNumber.add(briravelNum);
                        }

                        String newcountBriravel = Integer.toString(addNumber(briravelNumber));
                        profTossopsNum.setText(newcountBriravel);


                        if(snapshot.hasChild("tossdownsCount")){
                            int tossdownNum = snapshot.child("tossdownsCount").getValue(double.class).intValue();
                            tossdownNumber.add(tossdownNum);
                        }

                        String newcountTossdown = Integer.toString(addNumber(tossdownNumber));
                        profTossdownsNum.setText(newcountTossdown);


                        if(snapshot.hasChild("viewCount")){
                            int opCviews = snapshot.child("viewCount").getValue(double.class).intValue();
                            viewsNumber.add(opCviews);
                        }

                        String newcountViews = Integer.toString(addNumber(viewsNumber));
                        profViewNum.setText(newcountViews);
                    }
                    // Count lists reset for the next snapshot; checklevel keeps growing, as above.
                    briravelNumber.clear();
                    tossdownNumber.clear();
                    viewsNumber.clear();


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });



            // Live listener on the signed-in user's Users node, so the name written by picSaved
            // flows back here and updates both profText and userName.
            listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()), new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot) {
                    // Stored in the field so editData can prefill the edit box with the current
                    // name.
                    userName = dataSnapshot.child("name").getValue(String.class);
                    final String prof_pic = dataSnapshot.child("profilePic").getValue(String.class);

                    profText.setText(userName);


                    Picasso.with(UserProfile.this).load(prof_pic).centerInside().fit()
                            .error(R.drawable.unknown).networkPolicy(NetworkPolicy.OFFLINE).into(profImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(UserProfile.this).load(prof_pic).error(R.drawable.unknown).centerInside().fit().into(profImage);
                        }
                    });

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }



        myOpinions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When viewing another user, their id is passed as "userIdUser"; without the extra
                // the opened screen gets no user id.
                if(userIdUser !=null){
                    Intent userOps = new Intent(UserProfile.this, UserOpinions.class);
                    userOps.putExtra("userIdUser", userIdUser);
                    startActivity(userOps);

                }else {

                    Intent userOps = new Intent(UserProfile.this, UserOpinions.class);
                    startActivity(userOps);
                }

            }
        });

        myPolls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userIdUser !=null){

                    Intent userPolls = new Intent( UserProfile.this, UserPolls.class);
                    userPolls.putExtra("userIdUser", userIdUser);
                    startActivity(userPolls);

                }else {
                    Intent userPolls = new Intent( UserProfile.this, UserPolls.class);
                    startActivity(userPolls);

                }
            }
        });



        // Switches into edit mode: picture and save controls appear and the name label is swapped
        // for an editable box holding userName.
        editData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profChange.setVisibility(View.VISIBLE);
                profSave.setVisibility(View.VISIBLE);
                profText.setVisibility(View.INVISIBLE);




                profEditText.setVisibility(View.VISIBLE);
                profEditText.setText(userName);
            }
        });

        profChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                // The chosen image comes back to onActivityResult with GALLARY_REQUEST, which then
                // starts the crop step.
                startActivityForResult(galleryIntent,GALLARY_REQUEST);



            }
        });

        profSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts the writes and leaves edit mode at once; the upload finishes in
                // the background behind the progress dialog.
                picSaved();
                profSave.setVisibility(View.INVISIBLE);
                profChange.setVisibility(View.INVISIBLE);

                profEditText.setVisibility(View.INVISIBLE);
                profText.setVisibility(View.VISIBLE);
            }
        });





    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every listener added in onCreate so no callback touches this activity's views
        // after it is destroyed.
        listeners.removeAll();
    }

    /**
     * Writes the edited name and, when a cropped picture is pending, uploads it and stores its
     * download URL under profilePic.
     */
    private void picSaved() {
        mProgress.setMessage("Saving...");
        mProgress.show();
        // The dialog cannot be cancelled by the user, so it only closes through one of the dismiss
        // calls below.
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        // Trimmed text is written as is, so an empty box stores an empty name.
        final String name_val = profEditText.getText().toString().trim();

        // The name write is not waited on; the dialog's lifetime depends only on the picture
        // upload.
        mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("name").setValue(name_val);

        if(resultUri !=null){

            // The file is stored under UserProfilePics using the last path segment of the cropped
            // file's URI as its name, so two uploads with the same segment share one object.
            StorageReference filepath = mStorage.child("UserProfilePics").child(resultUri.getLastPathSegment());

            filepath.putFile(resultUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The URL from the upload snapshot is what the profile screens later load with
                    // Picasso.
                    Uri downloadUri = taskSnapshot.getDownloadUrl();

                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("profilePic").setValue(downloadUri.toString());
                    mProgress.dismiss();
                    displayToast("Profile Pic Saved");




                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    mProgress.dismiss();
                    displayToast("Something went wrong. Try Again");
                }
            });
        }
        else {
            // With no new picture there is nothing to wait for, so the dialog is closed
            // immediately.
            mProgress.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery step: a successful pick is handed to the cropper with guidelines shown; its
        // result comes back to this method under the cropper's request code.
        if (requestCode == GALLARY_REQUEST && resultCode == RESULT_OK){

            Uri mImageUri = data.getData();

            CropImage.activity(mImageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }

        // Crop step: only a successful crop sets resultUri and previews it in profImage; the
        // picture is uploaded later by picSaved.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if(resultCode == RESULT_OK){

                resultUri = result.getUri();
                profImage.setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                Exception error = result.getError();
            }
        }


    }

    /**
     * Signs out of Firebase and the Facebook SDK, then opens LogIn and finishes this screen.
     */
    private void logout() {

        mAuth.signOut();
        // Facebook login sign out
        LoginManager.getInstance().logOut();
        startActivity(new Intent(UserProfile.this,LogIn.class));
        finish();
    }


    private void displayToast(String message){

        Toast toast = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Returns the largest value in the list, starting from 0, so an empty list or one holding only
     * negatives yields 0; for [2, 7, 4] it returns 7.
     */
    public long getMax(List<Long> inputArray){
        long maxValue = 0;
        for(int i=0;i<inputArray.size();i++){
            if(inputArray.get(i) > maxValue){
                maxValue = inputArray.get(i);
            }
        }
        return maxValue;
    }

    /**
     * Sums the list into an int; an empty list gives 0 and [3, 5, 2] gives 10. A sum past
     * Integer.MAX_VALUE wraps to a negative value.
     */
    public int addNumber(List<Integer> inputArray){
        int total = 0;
        for(int i=0;i<inputArray.size();i++){
            total = total+inputArray.get(i);
        }
        return total;
    }

}
