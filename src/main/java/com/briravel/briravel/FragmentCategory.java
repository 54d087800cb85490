/*
 * Builds a category screen with three parts: a horizontal board of up to ten users, a post count
 * for each of six feed categories, and a tick beside each category the signed-in user has picked
 * as an interest. All of it is fed by Firebase Realtime Database queries on the Feed and Users
 * nodes, each handed to the listeners holder in onCreateView; onDestroyView calls its removeAll.
 * Tapping a category button reads Users once, toggles that category's I1 to I6 key under the
 * user's Interests, and restarts the host activity. A separate feed query gathers the levels of
 * the user's own posts and writes their maximum, found by getMax, to the user's record. Three
 * image views open the poll, bookmark and current affairs screens.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects a signed-in user when its view is built, because the level query, the six Interests
 * watchers and every toggle are keyed on getCurrentUser().getUid().
 */
public class FragmentCategory extends Fragment {

    /**
     * Horizontal list of board entries; its adapter is created only after the board query is
     * registered.
     */
    RecyclerView boardView;
    BoardAdapter boardAdapter;
    /**
     * Backing list shared with BoardAdapter; the board callback inserts into it and then asks the
     * adapter to redraw, so both must refer to this same list.
     */
    List<BoardItems> boardItems;

    private boolean mAll = true;
    /**
     * These per-category flags (mPolitics through mOther) are each set true by their button's
     * click and set false by the one read that applies that button's toggle.
     */
    private boolean mPolitics = false;
    private boolean mSports = false;
    private boolean mEntertainment = false;
    private boolean mTech = false;
    private boolean mEconomy = false;
    private boolean mOther = false;

    /**
     * Buttons and ticks follow one order, Politics, Sports, Entertainment, Tech, Economy, Other,
     * which matches the Interests keys I1 to I6 written by the click handlers.
     */
    private ImageButton btPol, btSpo, btEnt, btTech, btEco, btOth;
    private ImageView tickPol, tickSpo, tickEnt, tickTech, tickEco, tickOth;
    private ImageView pollClick, bookClick, currentClick;
    /**
     * The TextCal labels name the categories and get the bold font; the matching Num views show
     * live post counts and keep the layout's font.
     */
    private TextView selectText, TextCalPol, TextCalSpo, TextCalEnt, TextCalTech,
            TextCalEco, TextCalOth, TextCalPolNum, TextCalSpoNum, TextCalEntNum, TextCalTechNum,
            TextCalEcoNum, TextCalOthNum, boardHead;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUsers, mDatabaseFeed;
    /**
     * Levels read from the user's posts; nothing in this class clears it, so each feed callback
     * adds to the values already collected.
     */
    private List <Long> checklevel = new ArrayList<>();
    /**
     * Holds every long-lived query registered here; the single-value reads made by the category
     * buttons are not added to it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fragment_category, container, false);

        mAuth = FirebaseAuth.getInstance();
        // Both references sit directly under the database root; Feed holds posts with uid, level
        // and category fields, and Users holds per-user records keyed by uid.
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        // keepSynced keeps a local copy of both nodes up to date, so the many queries below can be
        // answered from the cache while the screen is open.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);

        // Created fresh for each view, before any callback can add to it.
        boardItems = new ArrayList<>();
        boardView = view.findViewById(R.id.boardView);
        // The RecyclerView's own size does not depend on how many board entries there are, which
        // lets it skip a layout pass when items change.
        boardView.setHasFixedSize(true);

        // Loaded once and reused for the heading, the prompt and the six category labels.
        final Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helveticaneuebold.ttf");
        btPol = view.findViewById(R.id.btPol);
        btSpo = view.findViewById(R.id.btSpo);
        btEnt = view.findViewById(R.id.btEnt);
        btTech = view.findViewById(R.id.btTech);
        btEco = view.findViewById(R.id.btEco);
        btOth = view.findViewById(R.id.btOth);

        tickPol = view.findViewById(R.id.tickPol);
        tickSpo = view.findViewById(R.id.tickSpo);
        tickEnt = view.findViewById(R.id.tickEnt);
        tickTech = view.findViewById(R.id.tickTech);
        tickEco = view.findViewById(R.id.tickEco);
        tickOth = view.findViewById(R.id.tickOth);

        pollClick = view.findViewById(R.id.pollClick);
        bookClick = view.findViewById(R.id.bookClick);
        currentClick = view.findViewById(R.id.currentClick);

        selectText = view.findViewById(R.id.selectText);
        TextCalPol = view.findViewById(R.id.TextCatPol);
        TextCalSpo = view.findViewById(R.id.TextCatSpo);
        TextCalEnt = view.findViewById(R.id.TextCatEnt);
        TextCalTech = view.findViewById(R.id.TextCatTech);
        TextCalEco = view.findViewById(R.id.TextCatEco);
        TextCalOth = view.findViewById(R.id.TextCatOth);

        TextCalPolNum = view.findViewById(R.id.TextCatPolNum);
        TextCalSpoNum = view.findViewById(R.id.TextCatSpoNum);
        TextCalEntNum = view.findViewById(R.id.TextCatEntNum);
        TextCalTechNum = view.findViewById(R.id.TextCatTechNum);
        TextCalEcoNum = view.findViewById(R.id.TextCatEcoNum);
        TextCalOthNum = view.findViewById(R.id.TextCatOthNum);

        // Only headings and category names get the custom font; the count views are left alone.
        boardHead = view.findViewById(R.id.boardHead);
        boardHead.setTypeface(custom_font);
        selectText.setTypeface(custom_font);
        TextCalPol.setTypeface(custom_font);
        TextCalSpo.setTypeface(custom_font);
        TextCalEnt.setTypeface(custom_font);
        TextCalTech.setTypeface(custom_font);
        TextCalEco.setTypeface(custom_font);
        TextCalOth.setTypeface(custom_font);

        //upload level to db
        listeners.add(mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Does nothing once the user has signed out, as this screen can stay open under the
                // sign-in screen.
                if (mAuth.getCurrentUser() == null) return;
                // Walks every Feed post whose uid field equals the current user's uid; posts
                // without a level child add nothing to checklevel.
                for (DataSnapshot s : dataSnapshot.getChildren()) {
                    if (s.hasChild("level")) {
                        // The level is read as a Long and unboxed into a primitive long.
                        long level_db = s.child("level").getValue(Long.class);
                        checklevel.add(level_db);
                    }
                    // Sits inside the loop, so one write is made per post; each write carries the
                    // highest level seen so far, so the last one holds the overall maximum. For
                    // posts with levels 2, 5 and 3 the writes are 2, 5, 5. With no matching posts
                    // nothing is written.
                    long maxLevel = getMax(checklevel);
                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("level").setValue(maxLevel);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //go to poll
        pollClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three navigation clicks build an explicit intent for the target activity and
                // ask for the fade animation pair.
                Intent polls = new Intent(getActivity(), Poll.class);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                startActivity(polls);
            }
        });

        //go to bookmarks
        bookClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bookmarks = new Intent(getActivity(), Bookmarks.class);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                startActivity(bookmarks);
            }
        });

        //go to current affairs
        currentClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent currentaffairs = new Intent(getActivity(), PublicCurrentAffairsFeed.class);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                startActivity(currentaffairs);
            }
        });

        // Orders Users by their toss value and keeps the last ten, that is the ten highest;
        // entries beyond the tenth are not delivered.
        listeners.add(mDatabaseUsers.orderByChild("toss").limitToLast(10), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String uid = dataSnapshot.getKey();
                // Children arrive in ascending toss order, so inserting each at the front leaves
                // the highest first. Arrivals with toss 5, 8, 12 give a list ordered 12, 8, 5.
                // Only the uid and the activity are passed to each entry.
                boardItems.add(0, new BoardItems(getActivity(), uid));
                // Reads boardAdapter when the callback runs, which happens after onCreateView has
                // assigned it.
                boardAdapter.notifyDataSetChanged();
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // The list is not edited here; only a redraw is requested for the entries already
                // held.
                boardAdapter.notifyDataSetChanged();
            }
            // Removals and moves leave boardItems as it is.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
        // Horizontal, not reversed, so index 0 (the highest toss) sits at the start of the row.
        boardView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the same list object the board callback fills.
        boardAdapter = new BoardAdapter(getActivity(), boardItems);
        boardView.setAdapter(boardAdapter);

        // Six separate listeners watch the same Interests node, one per tick; each shows its tick
        // when its key exists and hides it otherwise. INVISIBLE keeps the tick's space in the
        // layout.
        listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // I1 is the key the Politics button writes.
                if(dataSnapshot.hasChild("I1")) {
                    tickPol.setVisibility(View.VISIBLE);
                }
                else {
                    tickPol.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Watches the same Interests node for I2, the Sports key, and drives tickSpo.
        listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("I2")) {
                    tickSpo.setVisibility(View.VISIBLE);
                }
                else{
                    tickSpo.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Same pattern for I3, the Entertainment key, driving tickEnt.
        listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("I3")) {
                    tickEnt.setVisibility(View.VISIBLE);
                }
                else{
                    tickEnt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Same pattern for I4, the Tech key, driving tickTech.
        listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("I4")) {
                    tickTech.setVisibility(View.VISIBLE);
                }
                else{
                    tickTech.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Same pattern for I5, the Economy key, driving tickEco.
        listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("I5")) {
                    tickEco.setVisibility(View.VISIBLE);
                }
                else{
                    tickEco.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Same pattern for I6, the Other key, driving tickOth.
        listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("I6")) {
                    tickOth.setVisibility(View.VISIBLE);
                }
                else{
                    tickOth.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

                //code for category calculation
                listeners.add(mDatabaseFeed.orderByChild("category").equalTo("Politics"), new ValueEventListener() {
                    // Each category count query matches Feed posts whose category field equals the
                    // exact string given, so the spelling must match what posts store.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getChildrenCount gives a long, boxed here into a Long and unboxed again
                        // for the comparison.
                        Long CatCalNum = dataSnapshot.getChildrenCount();
                        // Both branches show the count as text: 4 matching posts give "4", and
                        // none gives "0". The query is live, so the label follows new and deleted
                        // posts.
                        if(CatCalNum != 0) {
                            TextCalPolNum.setText(CatCalNum.toString());
                        }
                        else{
                            TextCalPolNum.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Live count of posts with category "Sports" into TextCalSpoNum.
                listeners.add(mDatabaseFeed.orderByChild("category").equalTo("Sports"), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Long CatCalNum = dataSnapshot.getChildrenCount();
                        if(CatCalNum != 0) {
                            TextCalSpoNum.setText(CatCalNum.toString());
                        }
                        else{
                            TextCalSpoNum.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Live count of posts with category "Entertainment" into TextCalEntNum.
                listeners.add(mDatabaseFeed.orderByChild("category").equalTo("Entertainment"), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Long CatCalNum = dataSnapshot.getChildrenCount();
                        if(CatCalNum != 0) {
                            TextCalEntNum.setText(CatCalNum.toString());
                        }
                        else{
                            TextCalEntNum.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Live count of posts with category "Tech" into TextCalTechNum.
                listeners.add(mDatabaseFeed.orderByChild("category").equalTo("Tech"), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Long CatCalNum = dataSnapshot.getChildrenCount();
                        if(CatCalNum != 0) {
                            TextCalTechNum.setText(CatCalNum.toString());
                        }
                        else{
                            TextCalTechNum.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Live count of posts with category "Economy" into TextCalEcoNum.
                listeners.add(mDatabaseFeed.orderByChild("category").equalTo("Economy"), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Long CatCalNum = dataSnapshot.getChildrenCount();
                        if(CatCalNum != 0) {
                            TextCalEcoNum.setText(CatCalNum.toString());
                        }
                        else{
                            TextCalEcoNum.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Live count of posts with category "Other" into TextCalOthNum.
                listeners.add(mDatabaseFeed.orderByChild("category").equalTo("Other"), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Long CatCalNum = dataSnapshot.getChildrenCount();
                        if(CatCalNum != 0) {
                            TextCalOthNum.setText(CatCalNum.toString());
                        }
                        else{
                            TextCalOthNum.setText("0");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });



        //set interests
        btPol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPolitics = true;
                // This reads the whole Users node once. mPolitics is set on click and cleared by
                // the first read that applies the toggle, so the read of a second quick tap skips
                // the if and writes nothing.
                mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                    // Runs once with a snapshot of the whole Users node; the user's Interests are
                    // read from the child keyed by their uid.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //Default
                        if(mPolitics){
                            // Default marks that no category is chosen. Picking Politics then
                            // replaces it: {Default} becomes {I1}.
                            if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("Default")){
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I1").setValue("Politics");
                                mPolitics = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I1") && (
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I2") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I3") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I4") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I5") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I6")
                            )){
                                // Other interests remain, so dropping I1 still leaves at least
                                // one. For example {I1, I3} becomes {I3}.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I1").removeValue();
                                mPolitics = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I1")){
                                // I1 was the last interest, so Default "All" takes its place: {I1}
                                // becomes {Default}.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I1").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").setValue("All");
                                mPolitics = false;
                            }
                            else{
                                // Neither Default nor I1 exists, so I1 is added next to whatever
                                // keys are already there: {I2} becomes {I1, I2}.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I1").setValue("Politics");
                                mPolitics = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Restarts the host activity from its own intent right after the read is
                // registered, without waiting for the write; CLEAR_TOP clears any activities above
                // an existing instance in the task.
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The fade pair applies to the restart just started.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Same toggle as Politics for I2 with the value "Sports": Default is swapped for I2, I2
        // with others is removed, a lone I2 becomes Default "All", and a missing I2 is added.
        btSpo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSports = true;
                // Reads the whole Users node once; mSports guards against applying the toggle a
                // second time.
                mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //Default
                        if(mSports){
                            if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("Default")){
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I2").setValue("Sports");
                                mSports = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I2") && (
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I1") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I3") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I4") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I5") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I6")
                            )){
                                // Any of I1, I3, I4, I5 or I6 still present, so only I2 goes.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I2").removeValue();
                                mSports = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I2")){
                                // I2 was the only interest, so Default "All" is written in its
                                // place.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I2").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").setValue("All");
                                mSports = false;
                            }
                            else{
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I2").setValue("Sports");
                                mSports = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Restarts the host activity the same way as the Politics button.
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Same toggle for I3 with the value "Entertainment", guarded by mEntertainment.
        btEnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntertainment = true;
                mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //Default
                        if(mEntertainment){
                            if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("Default")){
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I3").setValue("Entertainment");
                                mEntertainment = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I3") && (
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I1") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I2") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I4") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I5") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I6")
                            )){
                                // Others remain among I1, I2, I4, I5, I6, so only I3 is removed.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I3").removeValue();
                                mEntertainment = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I3")){
                                // I3 alone becomes Default "All".
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I3").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").setValue("All");
                                mEntertainment = false;
                            }
                            else{
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I3").setValue("Entertainment");
                                mEntertainment = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Restarts the host activity with CLEAR_TOP and the fade pair.
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Same toggle for I4 with the value "Tech", guarded by mTech.
        btTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTech = true;
                mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                            //Default
                            if (mTech) {
                                if (dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("Default")) {
                                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").removeValue();
                                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I4").setValue("Tech");
                                    mTech = false;
                                } else if (dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I4") && (
                                        dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I1") ||
                                                dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I2") ||
                                                dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I3") ||
                                                dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I5") ||
                                                dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I6")
                                )) {
                                    // Others remain among I1, I2, I3, I5, I6, so only I4 is
                                    // removed.
                                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I4").removeValue();
                                    mTech = false;
                                } else if (dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I4")) {
                                    // I4 alone becomes Default "All".
                                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I4").removeValue();
                                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").setValue("All");
                                    mTech = false;
                                } else {
                                    mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I4").setValue("Tech");
                                    mTech = false;
                                }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Restarts the host activity with CLEAR_TOP and the fade pair.
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Same toggle for I5 with the value "Economy", guarded by mEconomy.
        btEco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEconomy = true;
                mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //Default
                        if(mEconomy){
                            if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("Default")){
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I5").setValue("Economy");
                                mEconomy = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I5") && (
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I2") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I3") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I4") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I1") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I6")
                            )){
                                // The or-list checks I1 to I4 and I6 in a different order, which
                                // does not change the result: any one present means only I5 goes.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I5").removeValue();
                                mEconomy = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I5")){
                                // I5 alone becomes Default "All".
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I5").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").setValue("All");
                                mEconomy = false;
                            }
                            else{
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I5").setValue("Economy");
                                mEconomy = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Restarts the host activity with CLEAR_TOP and the fade pair.
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Same toggle for I6 with the value "Other", guarded by mOther.
        btOth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOther = true;
                mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //Default
                        if(mOther){
                            if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("Default")){
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I6").setValue("Other");
                                mOther = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I6") && (
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I2") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I3") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I4") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I1") ||
                                    dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I5")
                            )){
                                // Any of I1 to I5 present means only I6 is removed.
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I6").removeValue();
                                mOther = false;
                            }
                            else if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Interests").hasChild("I6")){
                                // I6 alone becomes Default "All".
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I6").removeValue();
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("Default").setValue("All");
                                mOther = false;
                            }
                            else{
                                mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").child("I6").setValue("Other");
                                mOther = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Restarts the host activity with CLEAR_TOP and the fade pair.
                Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

         // Every query above is only registered here; the texts, ticks and board fill in later as
         // callbacks arrive.
         return view;

    }

    /**
     * Linear scan for the largest value in the list; for [3, 7, 5] it returns 7.
     */
    public long getMax(List<Long> checklevel) {
        // Starting at 0 means an empty list gives 0, and a list of only negative values also gives
        // 0.
        long max = 0;
        for (int i = 0; i < checklevel.size(); i++) {
            // Each element is unboxed for the comparison; a null element would fail here.
            if (checklevel.get(i) > max) {
                max = checklevel.get(i);
            }
        }
        return max;
    }

    /**
     * Ends the listeners' lifetime with the view, since their callbacks write into views held in
     * this fragment's fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass call and covers every query handed to listeners in
        // onCreateView.
        listeners.removeAll();
    }
}
