/*
 * Shows an institute's feed of posts from the Firebase Realtime Database as a vertical list, with
 * buttons that lead to other screens for the same institute. onCreate reads the institute, role
 * and login state from the launching intent's extras and sets which controls are visible. It then
 * attaches a listener for the institute's logo and a child listener on the feed query. The child
 * listeners append CurrentItems to currentItemsList or swap entries in it, and CurrentStackAdapter
 * shows that same list, so the list and the adapter are state shared between the database
 * callbacks and the view. onDestroy calls removeAll on the helper that the listeners were
 * registered with.
 */
package com.briravel.briravel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity for one institute's feed; what it loads is keyed by the institute string taken from the
 * launching intent.
 */
public class CurrentAffairsFeed extends AppCompatActivity {

    /**
     * Feed node under Current Affairs, queried by each post's institute child.
     */
    private DatabaseReference mDatabaseCurrentFeed;
    /**
     * Node mapping institute names to logo image URLs; the child named by institute holds a single
     * string.
     */
    private DatabaseReference mDatabaseCurrentInst;
    /**
     * Root of the Current Affairs tree, used on log out to reach the per-institute token lists.
     */
    private DatabaseReference mDatabaseCurrent;
    /**
     * Users tree keyed by uid; the current user's select child is removed when they change their
     * default.
     */
    private DatabaseReference mDatabaseUsers;
    /**
     * Source of the current user's uid; every uid path below assumes a signed-in user.
     */
    private FirebaseAuth mAuth;
    private ImageButton instChangeDefault;
    private CircleImageView instImage;
    /**
     * Role from the select extra; only "Teacher" and "Student" are acted on, and any other value
     * leaves the role-dependent buttons and navigation untouched.
     */
    private String selectRole;
    private String institute;
    private TextView instText;
    /**
     * Login state from the logged extra, compared with "yes" and "no" as strings.
     */
    private String logged;

    RecyclerView currentPager;
    CurrentStackAdapter currentStackAdapter;

    private PullRefreshLayout swipeRefreshLayout;
    /**
     * Delay in milliseconds before the bottom-bar buttons navigate.
     */
    private static final int WELCOME_TIMEGO = 100;
    /**
     * Extra delay in milliseconds added after the 3000 ms pull-to-refresh wait, before the
     * restart.
     */
    private static final int WELCOME_TIME = 500;
    /**
     * Backing list shared by the adapter and every feed listener; this activity only appends to it
     * or swaps entries in it.
     */
    private List<CurrentItems> currentItemsList = new ArrayList<>();
    /**
     * Collects each database listener added in onCreate, so onDestroy can call removeAll on them
     * together.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    /**
     * Wires the views, reads the extras, registers the database listeners and then sets the
     * adapter; the listeners reach the adapter only from inside their callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_feed);

        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayoutCurrent);

        // Four references into the same database: the feed and the logos nodes sit under the
        // Current Affairs root, and the users tree is separate.
        mDatabaseCurrentFeed = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Feed");
        // keepSynced keeps a local copy of each of these nodes up to date while the app runs.
        mDatabaseCurrentFeed.keepSynced(true);
        mDatabaseCurrentInst = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("Institutes").child("logos");
        mDatabaseCurrentInst.keepSynced(true);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);

        mAuth = FirebaseAuth.getInstance();

        final CircleImageView addCurrentButton = (CircleImageView) findViewById(R.id.addCurrent);
        instImage = (CircleImageView) findViewById(R.id.instImage);
        instText = (TextView) findViewById(R.id.instText);
        ImageButton currentButton = (ImageButton) findViewById(R.id.bottomcurrent);
        ImageButton mainsButton = (ImageButton) findViewById(R.id.bottommains);
        ImageButton testButton = (ImageButton) findViewById(R.id.bottomtest);
        final ImageButton logOutButton = (ImageButton) findViewById(R.id.instlogOut);
        ImageButton infoButton = (ImageButton) findViewById(R.id.instinfo);
        instChangeDefault = (ImageButton) findViewById(R.id.instChangeDefault);

        final CircleImageView instDownloadButton = (CircleImageView) findViewById(R.id.instdownload);
        final ImageView fakeImage = (ImageView) findViewById(R.id.fakeImage);
        final RelativeLayout popupLayout = (RelativeLayout) findViewById(R.id.popupLayout);
        final RelativeLayout publicPopup = (RelativeLayout) findViewById(R.id.popupPublic);
        final RelativeLayout privatePopup = (RelativeLayout) findViewById(R.id.popupPrivate);
        RelativeLayout dashboardPopup = (RelativeLayout) findViewById(R.id.popupDashboard);
        ImageButton changePpdButton = (ImageButton) findViewById(R.id.changePPD);
        ImageButton changePpdClickButton = (ImageButton) findViewById(R.id.changePPDClick);

        currentPager = (RecyclerView) findViewById(R.id.currentPager);
        // A fixed size lets RecyclerView skip relayout of the view itself when items change, since
        // its size does not depend on its contents.
        currentPager.setHasFixedSize(true);

        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);

        // Pulling to refresh restarts this activity after a short delay
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The wait before the restart is 3000 ms here plus WELCOME_TIME inside, about 3500
                // ms in all; reusing getIntent with CLEAR_TOP relaunches this screen with its
                // original extras.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent homeIntent = getIntent();
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }, WELCOME_TIME);
                    }
                }, 3000);

            }
        });

        // Extras carry institute, select and logged as strings; when there are no extras, all
        // three fields stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            institute = (String) bundle.get("institute");
            selectRole = (String) bundle.get("select");
            logged = (String) bundle.get("logged");
            // Teachers get both the add-post button and the button that opens a dashboard; for
            // students the add button is hidden but keeps its space, while the other is removed
            // from the layout.
            if (selectRole.equals("Teacher")) {
                addCurrentButton.setVisibility(View.VISIBLE);
                logOutButton.setVisibility(View.VISIBLE);
            } else if (selectRole.equals("Student")) {
                addCurrentButton.setVisibility(View.INVISIBLE);
                logOutButton.setVisibility(View.GONE);
            }
            // The downloads button is shown only when logged is "yes"; any other value removes it.
            if (logged.equals("yes")) {
                instDownloadButton.setVisibility(View.VISIBLE);
            } else {
                instDownloadButton.setVisibility(View.GONE);
            }
        }

        // Listens on the logo child named by institute, so a changed URL reloads the image and
        // resets the label.
        listeners.add(mDatabaseCurrentInst.child(institute), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node's value is read as the image URL string.
                final String image = dataSnapshot.getValue(String.class);
                // Try the cached logo first, fall back to the network on failure
                Picasso.with(getApplicationContext()).load(image).centerInside().resize(500, 500).onlyScaleDown()
                        .networkPolicy(NetworkPolicy.OFFLINE).into(instImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Runs when the image is not in Picasso's cache; the same load repeats
                        // with the default network policy, bounded to 500 by 500 with scale-down
                        // only, so small logos are never enlarged.
                        Picasso.with(getApplicationContext()).load(image).resize(500, 500).onlyScaleDown().centerInside().into(instImage);
                    }
                });
                // The label shows the institute string from the extras, not a value read from the
                // database.
                instText.setText(institute);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // All three branches below share this query: feed children whose institute child equals
        // this institute, ordered by that child.
        Query query = mDatabaseCurrentFeed.orderByChild("institute").equalTo(institute);

        // Chooses the listener by login state: "no" keeps only public posts, while "yes" and every
        // other value add each matching post.
        switch (logged) {
            case "yes":
                listeners.add(query, new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                        String feedKey = dataSnapshot.getKey();

                        // The raw map fields are passed on together with this screen's institute
                        // and role; the key is kept so that later changes can find this entry.
                        currentItemsList.add(new CurrentItems(getApplicationContext(), feedKey, map.get("image"), map.get("head"), map.get("public"), map.get("category"), map.get("date"), institute, selectRole, map.get("body")));
                        // The whole adapter is notified after each child, so an initial load of n
                        // posts triggers n full refreshes.
                        currentStackAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        replaceItem(dataSnapshot);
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
                break;
            case "no":
                // Users who are not logged in only see public items
                listeners.add(query, new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                        // Only children whose public field equals "yes" are added; a post with
                        // public "no" is skipped, but the adapter is still notified.
                        if (map.get("public").equals("yes")) {
                            String feedKey = dataSnapshot.getKey();

                            currentItemsList.add(new CurrentItems(getApplicationContext(), feedKey, map.get("image"), map.get("head"), map.get("public"), map.get("category"), map.get("date"), institute, selectRole, map.get("body")));
                        }
                        currentStackAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        // replaceItem only updates entries already in the list, so a post skipped
                        // above stays out of the list after it changes.
                        replaceItem(dataSnapshot);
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
                break;
            // Any logged value other than "yes" or "no" gets the same unfiltered listener as
            // "yes".
            default:
                listeners.add(query, new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                        String feedKey = dataSnapshot.getKey();

                        currentItemsList.add(new CurrentItems(getApplicationContext(), feedKey, map.get("image"), map.get("head"), map.get("public"), map.get("category"), map.get("date"), institute, selectRole, map.get("body")));
                        currentStackAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        replaceItem(dataSnapshot);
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
                break;
        }

        currentPager.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps the same list the listeners fill, so their appends and swaps appear
        // once they call notifyDataSetChanged.
        currentStackAdapter = new CurrentStackAdapter(CurrentAffairsFeed.this, currentItemsList);
        currentPager.setAdapter(currentStackAdapter);

        // After WELCOME_TIMEGO, reopens this feed with the same three extras, clearing activities
        // above it and finishing this instance.
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsFeed.class);
                        mainIntent.putExtra("institute", institute);
                        mainIntent.putExtra("select", selectRole);
                        mainIntent.putExtra("logged", logged);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        CurrentAffairsFeed.this.finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });
        // Teachers go to the teacher screen; students go to the full screen only when logged is
        // "yes", and to the limited one otherwise; only institute and select are forwarded.
        mainsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectRole.equals("Teacher")) {
                            Intent mainIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsMainsTeacher.class);
                            mainIntent.putExtra("institute", institute);
                            mainIntent.putExtra("select", selectRole);
                            startActivity(mainIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else if (selectRole.equals("Student")) {
                            if (logged.equals("yes")) {
                                Intent mainIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsMains.class);
                                mainIntent.putExtra("institute", institute);
                                mainIntent.putExtra("select", selectRole);
                                startActivity(mainIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                Intent mainIntent = new Intent(CurrentAffairsFeed.this, ContinueWithoutMains.class);
                                mainIntent.putExtra("institute", institute);
                                mainIntent.putExtra("select", selectRole);
                                startActivity(mainIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                    }
                }, WELCOME_TIMEGO);
            }
        });
        // Same branching as the mains button, for tests; nothing happens for a role other than
        // Teacher or Student.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectRole.equals("Teacher")) {
                            Intent mainIntent = new Intent(CurrentAffairsFeed.this, InTestTeacher.class);
                            mainIntent.putExtra("institute", institute);
                            mainIntent.putExtra("select", selectRole);
                            startActivity(mainIntent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else if (selectRole.equals("Student")) {
                            if (logged.equals("yes")) {
                                Intent mainIntent = new Intent(CurrentAffairsFeed.this, InTestUser.class);
                                mainIntent.putExtra("institute", institute);
                                mainIntent.putExtra("select", selectRole);
                                startActivity(mainIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                Intent mainIntent = new Intent(CurrentAffairsFeed.this, ContinueWithoutTest.class);
                                mainIntent.putExtra("institute", institute);
                                mainIntent.putExtra("select", selectRole);
                                startActivity(mainIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                    }
                }, WELCOME_TIMEGO);
            }
        });
        // Opens the options screen for adding a post, passing only the institute.
        addCurrentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsOptions.class);
                mainIntent.putExtra("institute", institute);
                startActivity(mainIntent);
            }
        });
        // Opens a dashboard rather than logging out: one institute name has its own dashboard
        // screen, and every other institute gets the general one.
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (institute.equals("YR CLASSES")) {
                    Intent logOutIntent = new Intent(CurrentAffairsFeed.this, PublicDashboardWe.class);
                    logOutIntent.putExtra("institute", institute);
                    startActivity(logOutIntent);
                } else {
                    Intent logOutIntent = new Intent(CurrentAffairsFeed.this, PublicDashboardInstitute.class);
                    logOutIntent.putExtra("institute", institute);
                    startActivity(logOutIntent);
                }
            }
        });
        instChangeDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors a menu of two actions to the change-default button.
                PopupMenu popupMenu = new PopupMenu(CurrentAffairsFeed.this, instChangeDefault);
                popupMenu.getMenuInflater().inflate(R.menu.change_default_ca, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        if (i == R.id.change_ca_id) {
                            // Clears the user's saved select value, and only after that write
                            // succeeds returns to SelectPage and finishes; if the removal fails,
                            // the user stays here.
                            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("select").removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Intent mainIntent = new Intent(CurrentAffairsFeed.this, SelectPage.class);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            });
                            return true;
                        } else if (i == R.id.logout_ca_id) {
                            // Log out asks for confirmation first; Cancel only dismisses the
                            // dialog.
                            new AlertDialog.Builder(CurrentAffairsFeed.this, R.style.MyDialogTheme)
                                    .setTitle("Log Out")
                                    .setMessage("Are you sure?")
                                    .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Teachers drop their uid from this institute's
                                            // teacher token list and logged-in students from the
                                            // student token list, while students not logged in
                                            // remove nothing; each then opens the login screen
                                            // with loggedOut set and finishes, without waiting for
                                            // the removal.
                                            if (selectRole.equals("Teacher")) {
                                                mDatabaseCurrent.child("Institutes").child("T tokens").child(institute).child(mAuth.getCurrentUser().getUid()).removeValue();
                                                Intent logOutIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsLogin.class);
                                                logOutIntent.putExtra("loggedOut", true);
                                                startActivity(logOutIntent);
                                                finish();
                                            } else if (selectRole.equals("Student")) {
                                                if (logged.equals("yes")) {
                                                    mDatabaseCurrent.child("Institutes").child("tokens").child(institute).child(mAuth.getCurrentUser().getUid()).removeValue();
                                                    Intent logOutIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsLogin.class);
                                                    logOutIntent.putExtra("loggedOut", true);
                                                    logOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(logOutIntent);
                                                    finish();
                                                } else {
                                                    Intent logOutIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsLogin.class);
                                                    logOutIntent.putExtra("loggedOut", true);
                                                    logOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(logOutIntent);
                                                    finish();
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            return true;
                        }
                        // Any other menu item is reported as handled without doing anything.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsInformation.class);
                infoIntent.putExtra("institute", institute);
                startActivity(infoIntent);
            }
        });
        // When extras are present, this button is visible only for logged "yes".
        instDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CurrentAffairsFeed.this, CurrentAffairsDownloads.class);
                intent.putExtra("institute", institute);
                intent.putExtra("select", selectRole);
                startActivity(intent);
            }
        });
        // Opens the overlay of three choices; tapping fakeImage behind it closes it again.
        changePpdClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.VISIBLE);
            }
        });
        fakeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        // The public and dashboard choices keep this activity on the back stack, while the private
        // choice finishes it after opening the login screen.
        publicPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.GONE);
                Intent mainIntent = new Intent(CurrentAffairsFeed.this, PublicCurrentAffairsFeed.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        privatePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.GONE);
                Intent mainIntent = new Intent(CurrentAffairsFeed.this, CurrentAffairsLogin.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
        dashboardPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.GONE);
                Intent mainIntent = new Intent(CurrentAffairsFeed.this, PublicDashboardUser.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    // An edited post takes the place of the entry with its key, so the edit shows
    private void replaceItem(DataSnapshot dataSnapshot) {
        // Scans the whole list and rebuilds every entry whose key matches, so duplicates would all
        // be updated, and nothing is added when no key matches. Example: with keys [a, b, c] and a
        // change to b, index 1 is rebuilt from the new map.
        Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
        String feedKey = dataSnapshot.getKey();
        for (int i = 0; i < currentItemsList.size(); i++) {
            if (currentItemsList.get(i).getFeedKey().equals(feedKey)) {
                currentItemsList.set(i, new CurrentItems(getApplicationContext(), feedKey, map.get("image"), map.get("head"), map.get("public"), map.get("category"), map.get("date"), institute, selectRole, map.get("body")));
            }
        }
        // Notifies the adapter even when no entry matched.
        currentStackAdapter.notifyDataSetChanged();
    }

    private void displayToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and takes off the database listeners registered in onCreate,
        // through the same helper.
        listeners.removeAll();
    }
}
