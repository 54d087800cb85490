/*
 * Lists downloadable uploads for one institute from "Current Affairs/P Uploads" in a RecyclerView.
 * onCreate reads the institute and role from the intent, asks for write access to external storage
 * if it is not yet granted, and attaches a child listener to the uploads whose institute field
 * equals that institute. Each matching child becomes a CurrentItemsMains appended to the list
 * given to CurrentStackAdapterDownloads. If the permission request ends without a grant, the
 * activity closes.
 */
package com.briravel.briravel;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrentAffairsDownloads extends AppCompatActivity {

    RecyclerView downloadPager;
    CurrentStackAdapterDownloads currentStackAdapterDownloads;
    /**
     * Passed to the adapter at the end of onCreate; the listener appends here and then calls
     * notifyDataSetChanged rather than building a new list.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    private DatabaseReference mDatabaseCurrentUploads;
    private String institute;
    private String select;

    /**
     * Request code that ties the result in onRequestPermissionsResult back to this request.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_downloads);

        mDatabaseCurrentUploads = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Uploads");
        mDatabaseCurrentUploads.keepSynced(true);

        downloadPager = (RecyclerView) findViewById(R.id.downloadPager);
        downloadPager.setHasFixedSize(true);

        ImageButton back = findViewById(R.id.backArrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            select = (String) extras.get("select");
        }

        // Asks only when the permission is missing; if it is already granted, both the dialog and
        // the request are skipped.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            requestStoragePermission();
        }

        // The query matches children whose institute child equals this screen's institute. Each
        // match fires onChildAdded once when the listener is attached and again for later matches.
        mDatabaseCurrentUploads.orderByChild("institute").equalTo(institute).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The raw Map supplies the name, file and date values as stored; the child key is
                // passed along with them, and null fills the seventh argument.
                Map newPost = (Map) dataSnapshot.getValue();
                String uploadKey = dataSnapshot.getKey();
                CurrentItemsMains currentItemsMains = new CurrentItemsMains(getApplicationContext(), uploadKey, newPost.get("name"),  newPost.get("file"), newPost.get("date"), institute, null, select);
                currentItemsMainsList.add(currentItemsMains);
                // Relies on currentStackAdapterDownloads being assigned at the end of onCreate
                // before any child event is delivered.
                currentStackAdapterDownloads.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                currentStackAdapterDownloads.notifyDataSetChanged();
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
        // The adapter is built over the same list the listener fills, so later additions appear
        // after notifyDataSetChanged.
        downloadPager.setLayoutManager(new LinearLayoutManager(this));
        currentStackAdapterDownloads = new CurrentStackAdapterDownloads(this, currentItemsMainsList);
        downloadPager.setAdapter(currentStackAdapterDownloads);
    }

    private void requestStoragePermission() {
        // shouldShowRequestPermissionRationale is true after an earlier denial, so the user gets
        // an explanation first; otherwise the system prompt appears directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle("Permission Required")
                    .setMessage("Storage access is required to download files!")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CurrentAffairsDownloads.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        // Cancelling only closes the dialog; the activity stays open without the
                        // permission, and no result callback follows.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults array means the request was interrupted, so it is treated like
            // a denial: the activity finishes and shows a toast.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                displayToast("Permission denied.");
            }
        }
    }

    private void displayToast(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

}
