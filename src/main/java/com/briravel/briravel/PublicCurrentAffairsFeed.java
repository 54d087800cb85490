/*
 * Shows the public current-affairs feed: a Firebase query on Current Affairs/P Feed for children
 * whose public field is "yes" fills currentItemsList, and PublicCurrentStackAdapter draws that
 * list in a vertical RecyclerView. The child listener and the adapter share the list: each added
 * or edited child changes it, then notifyDataSetChanged redraws it. A popup overlay, a bottom bar
 * and a search field lead to other screens, and pull-to-refresh reloads by relaunching this
 * activity. The listener is registered through listeners and detached with removeAll in onDestroy.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicCurrentAffairsFeed extends AppCompatActivity {

    /**
     * Delay in ms used only by pull-to-refresh, after its 3000 ms wait, so a refresh relaunches
     * the screen about 3.5 s after the pull.
     */
    private static final int WELCOME_TIME = 500;
    /**
     * Pause in ms before each bottom-bar button starts its screen.
     */
    private static final int WELCOME_TIMEGO = 100;
    private PullRefreshLayout swipeRefreshLayout;
    private DatabaseReference mDatabaseCurrentFeed,mDatabaseUsers;
    private FirebaseAuth mAuth;

    private ImageButton instChangeDefault;

    RecyclerView currentPagerPublic;

    PublicCurrentStackAdapter publicCurrentStackAdapter;
    /**
     * Filled only by the query callbacks and read by the adapter, so both see the same entries.
     */
    private List<CurrentItems> currentItemsList = new ArrayList<>();
    /**
     * Keeps the query listener so that onDestroy can detach it with removeAll.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_current_affairs_feed);
        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayoutCurrent);
        EditText text = findViewById(R.id.serText);
        // keepSynced keeps a local copy of this subtree current, so the query can be answered from
        // the local cache when offline.
        mDatabaseCurrentFeed = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Feed");
        mDatabaseCurrentFeed.keepSynced(true);

        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        // Only the signed-in user's select child under Users is touched here, by the
        // change-default menu.
        mDatabaseUsers.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        ImageButton currentButton = findViewById(R.id.bottomcurrent);
        ImageButton mainsButton = findViewById(R.id.bottommains);
        ImageButton footButton = findViewById(R.id.bottomtest);
        TextView appTextViewCurr = findViewById(R.id.appTextProf);

        ImageButton changePdpButton = findViewById(R.id.changePPD);
        instChangeDefault = findViewById(R.id.changeDefault);

        // createFromAsset throws if fonts/engagement.ttf is not in the app's assets.
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/engagement.ttf");
        appTextViewCurr.setTypeface(myCustomFont);

        final ImageView fakeImage = findViewById(R.id.fakeImage);

        // pdpRelLayout is the overlay holding the Public, Private and Dashboard options; the
        // profile button and the title show it, fakeImage hides it, and each option hides it
        // before navigating.
        final RelativeLayout pdpRelLayout = findViewById(R.id.popupLayout);
        final RelativeLayout pPublic = findViewById(R.id.popupPublic);
        final RelativeLayout pPrivate = findViewById(R.id.popupPrivate);
        final RelativeLayout pdashboard = findViewById(R.id.popupDashboard);

        currentPagerPublic = findViewById(R.id.currentPagerPublic);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter reports
        // changes.
        currentPagerPublic.setHasFixedSize(true);

        final MovableButton movableButton = findViewById(R.id.movableBtProf);
        movableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TestActivity and finishes this screen, so pressing back there does not
                // return here.
                Intent upacI = new Intent(PublicCurrentAffairsFeed.this,TestActivity.class);
                PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                startActivity(upacI);
                finish();
            }
        });


        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        // Refresh waits 3000 ms on the layout's handler, then WELCOME_TIME more, then relaunches
        // the intent that started this activity; with FLAG_ACTIVITY_CLEAR_TOP and the standard
        // launch mode the running instance is finished and recreated, so onCreate runs again and
        // the query rebuilds the list from scratch.
        swipeRefreshLayout.setOnRefreshListener(
                new PullRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // start refresh
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        Intent intent = getIntent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                                    }
                                }, WELCOME_TIME);
                            }
                        }, 3000);



                    }
                });

        // Only children whose public field equals the string "yes" match, so every entry built
        // below gets "yes" as its public value.
        Query query = mDatabaseCurrentFeed.orderByChild("public").equalTo("yes");

        // The callbacks use publicCurrentStackAdapter, which is assigned further down; Firebase
        // delivers them on the main thread after onCreate returns, so it is set by then.
        listeners.add(query, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                // The child's value is read as a map from field name to value; a field the child
                // lacks comes back from get as null.
                Map<String,Object> mapData = (Map<String,Object>)dataSnapshot.getValue();
                String qKey = dataSnapshot.getKey();
                // Entries are appended in the order the query delivers them: with every public
                // value equal, that is ascending key order. institute is the only field cast to
                // String; the others reach CurrentItems as Object.
                currentItemsList.add(new CurrentItems(getApplicationContext(),qKey,mapData.get("image"),mapData.get("head"),mapData.get("public"),mapData.get("category"),mapData.get("date"),
                        (String)mapData.get("institute"),null,mapData.get("body")));
                publicCurrentStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                // The edited post takes the place of the entry with its key.
                Map<String,Object> mapData = (Map<String,Object>)dataSnapshot.getValue();
                String qKey = dataSnapshot.getKey();
                // Linear scan by feed key that replaces every entry whose key matches; with keys
                // [a, b, c], an edit to b rebuilds index 1 only. If no key matches, the list is
                // unchanged but still redrawn.
                for (int i = 0; i < currentItemsList.size(); i++) {
                    if (currentItemsList.get(i).getFeedKey().equals(qKey)) {
                        currentItemsList.set(i, new CurrentItems(getApplicationContext(),qKey,mapData.get("image"),mapData.get("head"),mapData.get("public"),mapData.get("category"),mapData.get("date"),
                                (String)mapData.get("institute"),null,mapData.get("body")));
                    }
                }
                publicCurrentStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        currentPagerPublic.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is built over currentItemsList, the same list the query callbacks change.
        publicCurrentStackAdapter = new PublicCurrentStackAdapter(this,currentItemsList);
        currentPagerPublic.setAdapter(publicCurrentStackAdapter);

        changePdpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pdpRelLayout.setVisibility(View.VISIBLE);
            }
        });


        appTextViewCurr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdpRelLayout.setVisibility(View.VISIBLE);
            }
        });

        // fakeImage serves as the dismiss area behind the popup options.
        fakeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdpRelLayout.setVisibility(View.GONE);
            }
        });

        // Opens PublicSearch with the extra class set to "feed"; the mains screen sends "mains" in
        // the same extra.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sAC = new Intent(PublicCurrentAffairsFeed.this,PublicSearch.class);
                sAC.putExtra("class", "feed");
                startActivity(sAC);
            }
        });

        // Relaunches this same screen and finishes the current one, so the feed is rebuilt from
        // the query.
        pPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdpRelLayout.setVisibility(View.GONE);
                Intent pPC = new Intent(PublicCurrentAffairsFeed.this, PublicCurrentAffairsFeed.class);
                startActivity(pPC);
                PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                finish();
            }
        });

        // Unlike Public, the Private and Dashboard options leave this screen on the back stack.
        pPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdpRelLayout.setVisibility(View.GONE);
                Intent pCAC = new Intent(PublicCurrentAffairsFeed.this, CurrentAffairsLogin.class);
                startActivity(pCAC);
                PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
            }
        });

        pdashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdpRelLayout.setVisibility(View.GONE);
                Intent pdU = new Intent(PublicCurrentAffairsFeed.this, PublicDashboardUser.class);

                startActivity(pdU);
                PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
            }
        });


        instChangeDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu is built again and anchored to instChangeDefault on every tap.
                PopupMenu popup = new PopupMenu(PublicCurrentAffairsFeed.this, instChangeDefault);
                popup.getMenuInflater().inflate(R.menu.change_default, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();

                        // Only change_id acts; every item click returns true, so the menu treats
                        // it as handled.
                        if (id == R.id.change_id) {

                            // Needs a signed-in user. Removes Users/<uid>/select and opens
                            // SelectPage, finishing this screen, only once the removal succeeds;
                            // if it fails, the user stays here.
                            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("select").removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Intent select = new Intent(PublicCurrentAffairsFeed.this, SelectPage.class);
                                    select.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                                    startActivity(select);
                                    finish();
                                }
                            });
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });


        // Restarts this screen after WELCOME_TIMEGO and finishes the old instance, like the Public
        // popup option.
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mai = new Intent(PublicCurrentAffairsFeed.this,PublicCurrentAffairsFeed.class);
                        mai.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mai);
                        PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                        finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });

        // The mains and test buttons open their screens without finishing, so back returns here.
        mainsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mai = new Intent(PublicCurrentAffairsFeed.this,PublicCurrentAffairsMains.class);
                        startActivity(mai);
                        PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                    }
                }, WELCOME_TIMEGO);
            }
        });

        footButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mai = new Intent(PublicCurrentAffairsFeed.this,PublicInTestUser.class);
                        startActivity(mai);
                        PublicCurrentAffairsFeed.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                    }
                }, WELCOME_TIMEGO);
            }
        });



    }

    /**
     * Back opens the launcher home screen instead of finishing, so this activity stays alive in
     * its task.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the query listener so it stops changing the list and adapter of a destroyed
        // activity.
        listeners.removeAll();
    }
}
