/*
 * Binds each feed entry to one row layout that holds four sections (hot topics, text post, image
 * or video post, poll) and shows only the section that the entry's category, poll and image fields
 * select. For the chosen section, onBindViewHolder registers persistent Firebase Realtime Database
 * listeners through the holder's listener set; these fill in counts, vote state, bookmark state
 * and author details, and write the derived counts back beside the post. Taps on votes, poll
 * options and bookmarks read the post once and then add, move or remove the current user's uid
 * under the matching child, which the persistent listeners then pick up. Several adapter fields
 * are shared by every row and hold whatever the last callback wrote, while the views each row
 * shows belong to its holder. The context passed in is cast to Activity by the holder and by the
 * delete flow, so it must be one.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FeedRecyclerViewAdapter extends RecyclerView.Adapter<FeedRecyclerViewAdapter.RecyclerViewHolder> {

    /**
     * Used for inflation, assets, toasts and every startActivity call. The holder's field
     * initialiser and the delete callbacks cast it to Activity, so a non-Activity context throws
     * ClassCastException as soon as a holder is created.
     */
    private Context mCtx;
    /**
     * The adapter keeps the caller's list object itself, not a copy, so getItemCount and
     * onBindViewHolder see later changes to it; each position indexes straight into it.
     */
    private List<FeedItems> feedItemsList;
    /**
     * Reassigned on every bind. Data callbacks and click handlers read the current user from it
     * when they run, not when they were registered.
     */
    private FirebaseAuth mAuth;
    /**
     * Feed node. Each post lives under Feed/<feedKey>, with children Views, Tossops, Tossdowns,
     * Comments, Option1 to Option4, the written-back count fields, and one child per bookmarking
     * uid.
     */
    private DatabaseReference mDatabaseFeed;
    /**
     * Users node, read per author uid for the name and profilePic values shown in the post
     * sections.
     */
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    /**
     * Storage instance. The image-layout delete resolves the post's image URL to a storage
     * reference through it.
     */
    private FirebaseStorage mStorage;
    private ProgressDialog progressDialog;
    /**
     * These three strings are shared by all rows. Each count listener overwrites them with its own
     * row's value.
     */
    private String briravelNumStr;
    private String tossdownNumStr;
    private String viewNumStr;
    /**
     * File written by saveBitmap and attached by shareIt. It stays null until saveBitmap has run
     * at least once.
     */
    private File imagePath;
    /**
     * One-shot flags for the vote and bookmark taps. Each is raised by a tap and cleared by the
     * single read that tap makes.
     */
    private boolean mTossops = false;
    private boolean mTossdowns = false;
    private boolean mBookmark = false;
    /**
     * Prefix for the level labels of all three post sections. A null level shows as this prefix
     * plus "1".
     */
    private String levelText = "Level ";
    /**
     * Hot Topics node. Every hot row's listener reads it whole.
     */
    private DatabaseReference mDatabaseHot;
    /**
     * Last option counts read by any poll row's OptionN listener. Each of those listeners also
     * writes its count into its own post as opNCount, and that stored field is where a per-post
     * value is kept.
     */
    private Long opNum1;
    private Long opNum2;
    private Long opNum3;
    private Long opNum4;
    /**
     * One-shot flags for the four poll option taps. Each is set by its tap and cleared inside the
     * single read that tap makes, in the same way as the vote and bookmark flags above.
     */
    private boolean mOp1 = false;
    private boolean mOp2 = false;
    private boolean mOp3 = false;
    private boolean mOp4 = false;
    /**
     * Divisor for the poll percentages, shared by all poll rows. It is 1 when a poll has no votes
     * and otherwise the sum of the four option counts, so it is never zero when the division runs.
     */
    private Long total;
    /**
     * The last computed percentages, shared across all poll rows. Each row also shows its own on
     * its result views, which the poll share text reads.
     */
    private float opNumnew1 = 0;
    private float opNumnew2 = 0;
    private float opNumnew3 = 0;
    private float opNumnew4 = 0;

    /**
     * Suffix appended to each percentage. Java prints a float 75 as "75.0", so a row shows "75.0
     * %".
     */
    private String percentText = " %";

    /**
     * Heads of the twelve hot-topic slots from the most recent Hot Topics snapshot. A tap on slot
     * N sends headN as the "head" extra, so these stay null until that listener has fired once.
     */
    private String head1;
    private String head2;
    private String head3;
    private String head4;
    private String head5;
    private String head6;
    private String head7;
    private String head8;
    private String head9;
    private String head10;
    private String head11;
    private String head12;

    /**
     * Stores only the context and the list. The Firebase references are set up in
     * onBindViewHolder, so no database work happens before the first bind.
     */
    public FeedRecyclerViewAdapter(Context mCtx, List<FeedItems>feedItemsList){
        this.mCtx = mCtx;
        this.feedItemsList = feedItemsList;
    }



    /**
     * Delay of 500 milliseconds between a confirmed delete and the restart of TestActivity, during
     * which the "deleted" toast is already showing.
     */
    private static final int WELCOME_TIME = 500;
    /**
     * Every position gets the same feed_items_1 layout whatever viewType is. The four sections
     * inside it are switched by visibility at bind time, so a recycled holder may come from any
     * kind of entry and must have each visibility set again.
     */
    @Override
    public RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with no parent. The holder reads its views from this root once, in its
        // constructor.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.feed_items_1,null);
        return new RecyclerViewHolder(view);
    }

    /**
     * Binds one entry in three stages. The section switch sets visibilities, fills static text and
     * registers this row's persistent listeners. Click listeners are then attached to the views of
     * all four sections, visible or not. Taps finally act through single reads of the post. Every
     * persistent listener captures this holder and this feedItems, so handling the listener set
     * first keeps a recycled row from being written by callbacks that belong to its earlier entry.
     */
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

        // Every persistent listener in this method is registered through holder.listeners.add,
        // paired with its reference. removeAll is called on that same object before any add, so
        // whatever it holds from the holder's previous position is handled before this bind
        // registers its own.
        holder.listeners.removeAll();
        // The entry for this position. Every callback and click listener below captures it as
        // final, so each one acts on the entry that was bound when it was created.
        final FeedItems feedItems = feedItemsList.get(position);
            // These fields are reassigned on every bind. getInstance returns the same default
            // instances each time, so the references point at the same nodes again; callbacks from
            // earlier binds read them at run time.
            mAuth = FirebaseAuth.getInstance();
            mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
            mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
            mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
            mStorage = FirebaseStorage.getInstance();

            // keepSynced(true) makes the Firebase client keep these nodes synced and cached on the
            // device even without an active listener, so the single reads made on tap can be
            // answered from local data.
            mDatabaseFeed.keepSynced(true);
            mDatabaseUsers.keepSynced(true);
            mDatabaseLimits.keepSynced(true);


            // Hot Topics is a separate top-level node, also kept synced so hot rows can fill from
            // cache.
            mDatabaseHot = FirebaseDatabase.getInstance().getReference().child("Hot Topics");
            mDatabaseHot.keepSynced(true);

            // Loaded from assets on every bind and applied only to the three level labels:
            // opLevel, opLevel2 and opLevelpoll.
            final Typeface typeface = Typeface.createFromAsset(mCtx.getAssets(), "fonts/mvboli.ttf");


                progressDialog = new ProgressDialog(mCtx);

        // Category picks the section. "hot" shows the hot-topics block, and every other value
        // falls to default, where the poll field decides. Category must be non-null, because a
        // switch on a null String throws NullPointerException.
        switch (feedItems.getCategory()){
            case "hot":
                // The hot section hides the other three with GONE so they take no space in the
                // shared row layout.
                holder.hotLayout.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.GONE);
                holder.textLayout.setVisibility(View.GONE);
                holder.pollLayout.setVisibility(View.GONE);

                // One listener on the whole Hot Topics node. Each change rereads all twelve slots,
                // keyed "100" to "1200", each holding "a", "head" and "image".
                holder.listeners.add(mDatabaseHot, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                            // Slot flags and image URLs go into locals, while the heads go into
                            // the shared headN fields that the hotTopics taps send on. A later
                            // snapshot, from this or any other hot row, overwrites them.
                            String show1 = dataSnapshot.child("100").child("a").getValue(String.class);
                            head1 = dataSnapshot.child("100").child("head").getValue(String.class);
                            String image1 = dataSnapshot.child("100").child("image").getValue(String.class);

                        String show2 = dataSnapshot.child("200").child("a").getValue(String.class);
                        head2 = dataSnapshot.child("200").child("head").getValue(String.class);
                        String image2 = dataSnapshot.child("200").child("image").getValue(String.class);

                        String show3 = dataSnapshot.child("300").child("a").getValue(String.class);
                        head3 = dataSnapshot.child("300").child("head").getValue(String.class);
                        String image3 = dataSnapshot.child("300").child("image").getValue(String.class);

                        String show4 = dataSnapshot.child("400").child("a").getValue(String.class);
                        head4 = dataSnapshot.child("400").child("head").getValue(String.class);
                        String image4 = dataSnapshot.child("400").child("image").getValue(String.class);

                        String show5 = dataSnapshot.child("500").child("a").getValue(String.class);
                        head5 = dataSnapshot.child("500").child("head").getValue(String.class);
                        String image5 = dataSnapshot.child("500").child("image").getValue(String.class);

                        String show6 = dataSnapshot.child("600").child("a").getValue(String.class);
                        head6 = dataSnapshot.child("600").child("head").getValue(String.class);
                        String image6 = dataSnapshot.child("600").child("image").getValue(String.class);

                        String show7 = dataSnapshot.child("700").child("a").getValue(String.class);
                        head7 = dataSnapshot.child("700").child("head").getValue(String.class);
                        String image7 = dataSnapshot.child("700").child("image").getValue(String.class);

                        String show8 = dataSnapshot.child("800").child("a").getValue(String.class);
                        head8 = dataSnapshot.child("800").child("head").getValue(String.class);
                        String image8 = dataSnapshot.child("800").child("image").getValue(String.class);


                        String show9 = dataSnapshot.child("900").child("a").getValue(String.class);
                        head9 = dataSnapshot.child("900").child("head").getValue(String.class);
                        String image9 = dataSnapshot.child("900").child("image").getValue(String.class);

                        String show10 = dataSnapshot.child("1000").child("a").getValue(String.class);
                        head10 = dataSnapshot.child("1000").child("head").getValue(String.class);
                        String image10 = dataSnapshot.child("1000").child("image").getValue(String.class);

                        String show11 = dataSnapshot.child("1100").child("a").getValue(String.class);
                        head11 = dataSnapshot.child("1100").child("head").getValue(String.class);
                        String image11 = dataSnapshot.child("1100").child("image").getValue(String.class);

                        String show12 = dataSnapshot.child("1200").child("a").getValue(String.class);
                        head12 = dataSnapshot.child("1200").child("head").getValue(String.class);
                        String image12 = dataSnapshot.child("1200").child("image").getValue(String.class);

                        // A slot shows only when its "a" value is exactly "yes"; any other string
                        // hides it with GONE. Each "a" must be present, since equals is called on
                        // it. For example, slot "300" with a = "yes" shows hotTopics3, sets
                        // hotText3 to head3 and loads image3 into hotImage3.
                        if (show1.equals("yes")) {
                            holder.hotTopics1.setVisibility(View.VISIBLE);
                            holder.hotText1.setText(head1);
                            // Picasso's fit() waits for the target view to be measured and resizes
                            // to it, and centerInside keeps the whole image within those bounds.
                            Picasso.with(feedItems.getmContext()).load(image1).
                                    centerInside().fit().into(holder.hotImage1);
                        } else {
                            holder.hotTopics1.setVisibility(View.GONE);
                        }

                        // Slots 2 to 12 repeat the rule for their own key, container, text view
                        // and image view, so a change to one slot's handling has to be repeated in
                        // each.
                        if (show2.equals("yes")) {
                            holder.hotTopics2.setVisibility(View.VISIBLE);
                            holder.hotText2.setText(head2);
                            Picasso.with(feedItems.getmContext()).load(image2).
                                    centerInside().fit().into(holder.hotImage2);
                        } else {
                            holder.hotTopics2.setVisibility(View.GONE);
                        }

                        if (show3.equals("yes")) {
                            holder.hotTopics3.setVisibility(View.VISIBLE);
                            holder.hotText3.setText(head3);
                            Picasso.with(feedItems.getmContext()).load(image3).
                                    centerInside().fit().into(holder.hotImage3);
                        } else {
                            holder.hotTopics3.setVisibility(View.GONE);
                        }

                        if (show4.equals("yes")) {
                            holder.hotTopics4.setVisibility(View.VISIBLE);
                            holder.hotText4.setText(head4);
                            Picasso.with(feedItems.getmContext()).load(image4).
                                    centerInside().fit().into(holder.hotImage4);
                        } else {
                            holder.hotTopics4.setVisibility(View.GONE);
                        }

                        if (show5.equals("yes")) {
                            holder.hotTopics5.setVisibility(View.VISIBLE);
                            holder.hotText5.setText(head5);
                            Picasso.with(feedItems.getmContext()).load(image5).
                                    centerInside().fit().into(holder.hotImage5);
                        } else {
                            holder.hotTopics5.setVisibility(View.GONE);
                        }

                        if (show6.equals("yes")) {
                            holder.hotTopics6.setVisibility(View.VISIBLE);
                            holder.hotText6.setText(head6);
                            Picasso.with(feedItems.getmContext()).load(image6).
                                    centerInside().fit().into(holder.hotImage6);
                        } else {
                            holder.hotTopics6.setVisibility(View.GONE);
                        }

                        if (show7.equals("yes")) {
                            holder.hotTopics7.setVisibility(View.VISIBLE);
                            holder.hotText7.setText(head7);
                            Picasso.with(feedItems.getmContext()).load(image7).
                                    centerInside().fit().into(holder.hotImage7);
                        } else {
                            holder.hotTopics7.setVisibility(View.GONE);
                        }

                        if (show8.equals("yes")) {
                            holder.hotTopics8.setVisibility(View.VISIBLE);
                            holder.hotText8.setText(head8);
                            Picasso.with(feedItems.getmContext()).load(image8).
                                    centerInside().fit().into(holder.hotImage8);
                        } else {
                            holder.hotTopics8.setVisibility(View.GONE);
                        }


                        // Slots 9 to 12 read keys "900" to "1200" in the same way.
                        if (show9.equals("yes")) {
                            holder.hotTopics9.setVisibility(View.VISIBLE);
                            holder.hotText9.setText(head9);
                            Picasso.with(feedItems.getmContext()).load(image9).
                                    centerInside().fit().into(holder.hotImage9);
                        } else {
                            holder.hotTopics9.setVisibility(View.GONE);
                        }

                        if (show10.equals("yes")) {
                            holder.hotTopics10.setVisibility(View.VISIBLE);
                            holder.hotText10.setText(head10);
                            Picasso.with(feedItems.getmContext()).load(image10).
                                    centerInside().fit().into(holder.hotImage10);
                        } else {
                            holder.hotTopics10.setVisibility(View.GONE);
                        }

                        if (show11.equals("yes")) {
                            holder.hotTopics11.setVisibility(View.VISIBLE);
                            holder.hotText11.setText(head11);
                            Picasso.with(feedItems.getmContext()).load(image11).
                                    centerInside().fit().into(holder.hotImage11);
                        } else {
                            holder.hotTopics11.setVisibility(View.GONE);
                        }

                        if (show12.equals("yes")) {
                            holder.hotTopics12.setVisibility(View.VISIBLE);
                            holder.hotText12.setText(head12);
                            Picasso.with(feedItems.getmContext()).load(image12).
                                    centerInside().fit().into(holder.hotImage12);
                        } else {
                            holder.hotTopics12.setVisibility(View.GONE);
                        }

                    }

                    // Every onCancelled in this adapter has an empty body, so a denied or failed
                    // read leaves the row's views as they were.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                break;




            // Every non-hot entry comes here. Poll is "no" for plain posts and "" for polls. Any
            // other value matches neither case, so no section visibility is set and the holder
            // keeps whatever its previous bind showed. Poll must also be non-null for this switch.
            default:

                switch (feedItems.getPoll()){
                    case "no":

                        // The image field chooses between the text layout ("no") and the image
                        // layout (any other value). In the image layout, "" means a video and
                        // anything else is an image URL.
                        switch (feedItems.getImage()){
                            case "no":

                                // Exactly one of the four sections is made visible, and the others
                                // are GONE so the shared layout collapses around it.
                                holder.imageLayout.setVisibility(View.GONE);
                                holder.textLayout.setVisibility(View.VISIBLE);
                                holder.pollLayout.setVisibility(View.GONE);
                                holder.hotLayout.setVisibility(View.GONE);

                                // Text-layout listeners write into the views whose names end in 2.
                                // The image layout uses those ending in 1, and the poll layout
                                // those with poll in their names.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Views"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // This and the other row listeners that read the current
                                        // user do nothing once the user has signed out, as the
                                        // feed can stay open under the sign-in screen.
                                        if (mAuth.getCurrentUser() == null) return;
                                        // Records the current user as a viewer of this post. The
                                        // write fires this same listener again, but the uid is now
                                        // present, so the write happens once per user.
                                        if (!dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Counts the uids under Tossops, shows the number and writes it
                                // back as tossopsCount on the post. With three uids under Tossops,
                                // tossopnum2 shows "3" and tossopsCount becomes 3.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // getChildrenCount counts direct children only, so each
                                        // uid counts once whatever value is stored under it. A
                                        // missing node counts 0.
                                        Long tossopsNum = dataSnapshot.getChildrenCount();
                                        briravelNumStr = Long.toString(tossopsNum);
                                        holder.tossopnum2.setText(briravelNumStr);
                                        // This write lands under the same post node that the
                                        // whole-post listeners below watch, so they run again when
                                        // the stored count changes.
                                        mDatabaseFeed.child(feedItems.getFeedKey()).child("tossopsCount").setValue(tossopsNum);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });

                                // Same count pattern for Tossdowns, shown in tossdownnum2 and
                                // written back as tossdownsCount.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Long tossdownsNum = dataSnapshot.getChildrenCount();
                                        tossdownNumStr = Long.toString(tossdownsNum);
                                        holder.tossdownnum2.setText(tossdownNumStr);
                                        mDatabaseFeed.child(feedItems.getFeedKey()).child("tossdownsCount").setValue(tossdownsNum);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // A second listener on Views. The first one adds the marker, and
                                // this one counts viewers into opUnique2 and viewCount, so a new
                                // viewer's own marker raises the number by one.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Views"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Long viewsNum = dataSnapshot.getChildrenCount();
                                        viewNumStr = Long.toString(viewsNum);
                                        holder.opUnique2.setText(viewNumStr);
                                        mDatabaseFeed.child(feedItems.getFeedKey()).child("viewCount").setValue(viewsNum);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Comments are counted for display only; this listener writes no
                                // count field back.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Comments"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Long commentsNum = dataSnapshot.getChildrenCount();
                                        String commentsNumStr = Long.toString(commentsNum);
                                        holder.commentnum2.setText(commentsNumStr);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Vote state for the current user. Tossops is checked before
                                // Tossdowns, so a uid present under both shows as a tossop. The
                                // user's side gets the full icon and #B21E1E text; the other side,
                                // or both when there is no vote, gets the gray icon and #474747.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (mAuth.getCurrentUser() == null) return;
                                        if (dataSnapshot.child("Tossops").hasChild(mAuth.getCurrentUser().getUid())) {
                                            holder.briravel2.setImageResource(R.drawable.tossopicon);
                                            holder.tossopnum2.setTextColor(Color.parseColor("#B21E1E"));
                                            holder.tossdown2.setImageResource(R.drawable.tossdownicongray);
                                            holder.tossdownnum2.setTextColor(Color.parseColor("#474747"));
                                        } else if (dataSnapshot.child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())) {
                                            holder.briravel2.setImageResource(R.drawable.tossopicongray);
                                            holder.tossopnum2.setTextColor(Color.parseColor("#474747"));
                                            holder.tossdown2.setImageResource(R.drawable.tossdownicon);
                                            holder.tossdownnum2.setTextColor(Color.parseColor("#B21E1E"));
                                        } else {
                                            holder.briravel2.setImageResource(R.drawable.tossopicongray);
                                            holder.tossopnum2.setTextColor(Color.parseColor("#474747"));
                                            holder.tossdown2.setImageResource(R.drawable.tossdownicongray);
                                            holder.tossdownnum2.setTextColor(Color.parseColor("#474747"));
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Extra must be exactly "yes" to show the more-info button. Null
                                // and "" hide it with INVISIBLE, keeping its space, and any other
                                // value leaves the visibility from the holder's previous bind.
                                if (feedItems.getExtra() != null) {
                                    switch (feedItems.getExtra()) {
                                        case "":
                                            holder.moreinfo2.setVisibility(View.INVISIBLE);
                                            break;
                                        case "yes":
                                            holder.moreinfo2.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                } else {
                                    holder.moreinfo2.setVisibility(View.INVISIBLE);
                                }

                                // A bookmark is stored as a child named by the user's uid directly
                                // under the post, not under a sub-node. That is why hasChild on
                                // the post snapshot itself tells whether this user has bookmarked
                                // it.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (mAuth.getCurrentUser() == null) return;
                                        if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                            holder.opbBookmark2.setImageResource(R.drawable.bookmarkred);
                                        } else {
                                            holder.opbBookmark2.setImageResource(R.drawable.bookmarkgrey);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Opinion, category and date are shown exactly as stored, with no
                                // formatting.
                                holder.opText2.setText(feedItems.getOpinion());
                                holder.opCategory2.setText(feedItems.getCategory());
                                holder.opDate2.setText(feedItems.getDate());

                                // A missing level shows as "Level 1". Otherwise the level's
                                // toString is appended, so a level of 4 shows "Level 4".
                                if (feedItems.getLevel() != null) {
                                    holder.opLevel2.setText(levelText + feedItems.getLevel().toString());
                                    holder.opLevel2.setTypeface(typeface);
                                } else {
                                    holder.opLevel2.setText(levelText + "1");
                                    holder.opLevel2.setTypeface(typeface);
                                }

                                // Icons for the six known categories. Any other category matches
                                // no case and keeps whatever icon the holder showed before.
                                switch (feedItems.getCategory()){
                                    case "Politics":
                                        holder.opIcon2.setImageResource(R.drawable.polblack2);
                                        break;
                                    case "Sports":
                                        holder.opIcon2.setImageResource(R.drawable.spoblack2);
                                        break;
                                    case "Entertainment":
                                        holder.opIcon2.setImageResource(R.drawable.entblack2);
                                        break;
                                    case "Tech":
                                        holder.opIcon2.setImageResource(R.drawable.techblack2);
                                        break;
                                    case "Economy":
                                        holder.opIcon2.setImageResource(R.drawable.dollargray2);
                                        break;
                                    case "Other":
                                        holder.opIcon2.setImageResource(R.drawable.other);
                                        break;
                                }

                                // Author display. Anon "yes" shows the anonymous placeholder. Anon
                                // "" then looks at uid: "" marks a team post, and any other uid is
                                // looked up under Users. Any other anon value sets nothing,
                                // leaving the previous bind's author views.
                                switch (feedItems.getAnon().toString()){
                                    case "":
                                        switch (feedItems.getUid()){
                                            // Team posts hide the level and the ordinary name view
                                            // and show the fixed team name in the separate
                                            // opUserNameBriravel2 view, with the tossop icon as
                                            // avatar. Both name views get the same text.
                                            case "":
                                                holder.opProfile2.setImageResource(R.drawable.tossopicon);
                                                holder.opUserNameBriravel2.setVisibility(View.VISIBLE);
                                                holder.opUserName2.setVisibility(View.INVISIBLE);
                                                holder.opLevel2.setVisibility(View.INVISIBLE);
                                                holder.opUserName2.setText("Briravel Team");
                                                holder.opUserNameBriravel2.setText("Briravel Team");
                                                break;

                                            default:
                                                // Ordinary authors need the name view and level
                                                // shown again, since a team post may have hidden
                                                // them on this holder's previous bind.
                                                holder.opUserNameBriravel2.setVisibility(View.INVISIBLE);
                                                holder.opUserName2.setVisibility(View.VISIBLE);
                                                holder.opLevel2.setVisibility(View.VISIBLE);
                                                // A persistent listener on the author's user node,
                                                // so a name or picture change updates the row while
                                                // it stays bound.
                                                holder.listeners.add(mDatabaseUsers.child(feedItems.getUid()), new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        String postUserName = dataSnapshot.child("name").getValue(String.class);
                                                        final String postUserProfile = dataSnapshot.child("profilePic").getValue(String.class);
                                                        // A missing name reads as null, which setText shows
                                                        // as empty text.
                                                        holder.opUserName2.setText(postUserName);

                                        /*
                                        This Cache allows for the png images to be cached on the device for offline use
                                         */
                                                        Picasso.with(feedItems.getmContext())
                                                                .load(postUserProfile)
                                                                .centerInside()
                                                                .fit().error(R.drawable.unknown)
                                                                .networkPolicy(NetworkPolicy.OFFLINE)
                                                                .into(holder.opProfile2, new Callback() {
                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        //Try again online if cache failed
                                                                        Picasso.with(feedItems.getmContext())
                                                                                .load(postUserProfile)
                                                                                .centerInside()
                                                                                .error(R.drawable.unknown)
                                                                                .fit()
                                                                                .into(holder.opProfile2);
                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                                break;

                                        }
                                        break;

                                    // Anonymous posts still show the level, with the unnamed
                                    // avatar and fixed text. No user lookup is made, so the
                                    // author's identity is not read here.
                                    case "yes":
                                        holder.opUserNameBriravel2.setVisibility(View.INVISIBLE);
                                        holder.opUserName2.setVisibility(View.VISIBLE);
                                        holder.opLevel2.setVisibility(View.VISIBLE);
                                        holder.opProfile2.setImageResource(R.drawable.unnamed);
                                        holder.opUserName2.setText("Anonymous");
                                        break;
                                }

                                break;

                            // Image layout, which also serves video posts; the image-value switch
                            // further down tells the two apart.
                            default:

                                holder.imageLayout.setVisibility(View.VISIBLE);
                                holder.textLayout.setVisibility(View.GONE);
                                holder.pollLayout.setVisibility(View.GONE);
                                holder.hotLayout.setVisibility(View.GONE);


                                // Same view marker as in the text layout. The image layout's
                                // listeners write into the views ending in 1.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Views"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (mAuth.getCurrentUser() == null) return;
                                        if (!dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // The tossop, tossdown and view counters mirror the text layout.
                                // They show in tossopnum1, tossdownnum1 and opUnique and are
                                // written back to the same tossopsCount, tossdownsCount and
                                // viewCount fields.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Long tossopsNum = dataSnapshot.getChildrenCount();
                                        briravelNumStr = Long.toString(tossopsNum);
                                        holder.tossopnum1.setText(briravelNumStr);
                                        mDatabaseFeed.child(feedItems.getFeedKey()).child("tossopsCount").setValue(tossopsNum);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });

                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Long tossdownsNum = dataSnapshot.getChildrenCount();
                                        tossdownNumStr = Long.toString(tossdownsNum);
                                        holder.tossdownnum1.setText(tossdownNumStr);
                                        mDatabaseFeed.child(feedItems.getFeedKey()).child("tossdownsCount").setValue(tossdownsNum);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Views"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Long viewsNum = dataSnapshot.getChildrenCount();
                                        viewNumStr = Long.toString(viewsNum);
                                        holder.opUnique.setText(viewNumStr);
                                        mDatabaseFeed.child(feedItems.getFeedKey()).child("viewCount").setValue(viewsNum);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Display-only comment count for the image layout's comment
                                // button.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Comments"), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Long commentsNum = dataSnapshot.getChildrenCount();
                                        String commentsNumStr = Long.toString(commentsNum);
                                        holder.commentnum1.setText(commentsNumStr);
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Vote state with the same precedence as the text layout, where a
                                // tossop outranks a tossdown, applied to the views ending in 1.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (mAuth.getCurrentUser() == null) return;
                                        if (dataSnapshot.child("Tossops").hasChild(mAuth.getCurrentUser().getUid())) {
                                            holder.briravel1.setImageResource(R.drawable.tossopicon);
                                            holder.tossopnum1.setTextColor(Color.parseColor("#B21E1E"));
                                            holder.tossdown1.setImageResource(R.drawable.tossdownicongray);
                                            holder.tossdownnum1.setTextColor(Color.parseColor("#474747"));
                                        } else if (dataSnapshot.child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())) {
                                            holder.briravel1.setImageResource(R.drawable.tossopicongray);
                                            holder.tossopnum1.setTextColor(Color.parseColor("#474747"));
                                            holder.tossdown1.setImageResource(R.drawable.tossdownicon);
                                            holder.tossdownnum1.setTextColor(Color.parseColor("#B21E1E"));
                                        } else {
                                            holder.briravel1.setImageResource(R.drawable.tossopicongray);
                                            holder.tossopnum1.setTextColor(Color.parseColor("#474747"));
                                            holder.tossdown1.setImageResource(R.drawable.tossdownicongray);
                                            holder.tossdownnum1.setTextColor(Color.parseColor("#474747"));
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // Same extra rule for the image layout's more-info button: only
                                // "yes" shows it.
                                if (feedItems.getExtra() != null) {
                                    switch (feedItems.getExtra()) {
                                        case "":
                                            holder.moreinfo.setVisibility(View.INVISIBLE);
                                            break;
                                        case "yes":
                                            holder.moreinfo.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                } else {
                                    holder.moreinfo.setVisibility(View.INVISIBLE);
                                }

                                // Bookmark icon from the uid child under the post, as in the text
                                // layout.
                                holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()), new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (mAuth.getCurrentUser() == null) return;
                                        if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                            holder.opbBookmark.setImageResource(R.drawable.bookmarkred);
                                        } else {
                                            holder.opbBookmark.setImageResource(R.drawable.bookmarkgrey);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                // The image layout keeps its own text views, so these are set
                                // separately from the text layout's.
                                holder.opText.setText(feedItems.getOpinion());
                                holder.opCategory.setText(feedItems.getCategory());
                                holder.opDate.setText(feedItems.getDate());

                                // Same level rule as the text layout: null becomes "Level 1".
                                if (feedItems.getLevel() != null) {
                                    holder.opLevel.setText(levelText + feedItems.getLevel().toString());
                                    holder.opLevel.setTypeface(typeface);

                                } else {
                                    holder.opLevel.setText(levelText + "1");
                                    holder.opLevel.setTypeface(typeface);
                                }

                                // Same category-to-icon mapping, on opIcon.
                                switch (feedItems.getCategory()){
                                    case "Politics":
                                        holder.opIcon.setImageResource(R.drawable.polblack2);
                                        break;
                                    case "Sports":
                                        holder.opIcon.setImageResource(R.drawable.spoblack2);
                                        break;
                                    case "Entertainment":
                                        holder.opIcon.setImageResource(R.drawable.entblack2);
                                        break;
                                    case "Tech":
                                        holder.opIcon.setImageResource(R.drawable.techblack2);
                                        break;
                                    case "Economy":
                                        holder.opIcon.setImageResource(R.drawable.dollargray2);
                                        break;
                                    case "Other":
                                        holder.opIcon.setImageResource(R.drawable.other);
                                        break;
                                }

                                // Same author rule as the text layout, applied to the image
                                // layout's views and its own Users listener.
                                switch (feedItems.getAnon().toString()){
                                    case "":
                                        switch (feedItems.getUid()){
                                            case "":
                                                holder.opProfile.setImageResource(R.drawable.tossopicon);
                                                holder.opUserNameBriravel.setVisibility(View.VISIBLE);
                                                holder.opUserName.setVisibility(View.INVISIBLE);
                                                holder.opLevel.setVisibility(View.INVISIBLE);
                                                holder.opUserName.setText("Briravel Team");
                                                holder.opUserNameBriravel.setText("Briravel Team");
                                                break;

                                            default:
                                                holder.opUserNameBriravel.setVisibility(View.INVISIBLE);
                                                holder.opUserName.setVisibility(View.VISIBLE);
                                                holder.opLevel.setVisibility(View.VISIBLE);
                                                holder.listeners.add(mDatabaseUsers.child(feedItems.getUid()), new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        String postUserName = dataSnapshot.child("name").getValue(String.class);
                                                        final String postUserProfile = dataSnapshot.child("profilePic").getValue(String.class);
                                                        holder.opUserName.setText(postUserName);

                                        /*
                                        This Cache allows for the png images to be cached on the device for offline use
                                         */
                                                        Picasso.with(feedItems.getmContext())
                                                                .load(postUserProfile)
                                                                .centerInside()
                                                                .fit().error(R.drawable.unknown)
                                                                .networkPolicy(NetworkPolicy.OFFLINE)
                                                                .into(holder.opProfile, new Callback() {
                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        //Try again online if cache failed
                                                                        Picasso.with(feedItems.getmContext())
                                                                                .load(postUserProfile)
                                                                                .centerInside()
                                                                                .error(R.drawable.unknown)
                                                                                .fit()
                                                                                .into(holder.opProfile);
                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                                break;
                                        }
                                        break;

                                    case "yes":
                                        holder.opUserNameBriravel.setVisibility(View.INVISIBLE);
                                        holder.opUserName.setVisibility(View.VISIBLE);
                                        holder.opLevel.setVisibility(View.VISIBLE);
                                        holder.opProfile.setImageResource(R.drawable.unnamed);
                                        holder.opUserName.setText("Anonymous");
                                        break;
                                }

                                // "" selects a video: the VideoView, play button and tap overlay
                                // are shown and the image is hidden. Any other value is an image
                                // URL loaded into opImage, with the play button INVISIBLE.
                                switch (feedItems.getImage()){

                                    case "":

                                        holder.opVideo.setVisibility(View.VISIBLE);
                                        holder.opPlay.setVisibility(View.VISIBLE);
                                        holder.opImage.setVisibility(View.GONE);
                                        holder.opTap.setVisibility(View.VISIBLE);



                                        // The play button toggles. If the video is not playing, it
                                        // shows the progress bar and sets the URI, which starts
                                        // preparation; if it is playing, it pauses. The tap
                                        // overlay is hidden on the first tap in either case.
                                        holder.opPlay.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                holder.opTap.setVisibility(View.INVISIBLE);
                                                try {

                                                    // After a pause isPlaying is false, so the next tap
                                                    // takes this branch again and sets the URI anew,
                                                    // which starts a fresh preparation of the video.
                                                    if (!holder.opVideo.isPlaying())
                                                    {
                                                        holder.progressBar.setVisibility(ProgressBar.VISIBLE);

                                                        // A null video value makes Uri.parse throw. The
                                                        // catch below takes the exception and the code
                                                        // continues, so the prepared listener is still set.
                                                        Uri video = Uri.parse(feedItems.getVideo());
                                                        holder.opVideo.setVideoURI(video);

                                                        // On completion only the button image changes; the
                                                        // tap overlay and progress bar keep their current
                                                        // state.
                                                        holder.opVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                                holder.opPlay.setImageResource(R.drawable.play_pause);
                                                            }
                                                        });

                                                    } else {
                                                        holder.opVideo.pause();


                                                    }
                                                } catch (Exception e) {

                                                }

                                                /*
                                                The video starts only once it is prepared; until then
                                                the progress bar stays visible
                                                 */
                                                holder.opVideo.requestFocus();
                                                // Set on every tap, replacing the listener from the
                                                // previous tap. Preparation reports back
                                                // asynchronously through it, after this click
                                                // handler has returned.
                                                holder.opVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                                        /*
                                                        Hide the progress bar and start playing
                                                        once the video is prepared
                                                         */
                                                        holder.progressBar.setVisibility(ProgressBar.INVISIBLE);
                                                        holder.opVideo.start();
                                                    }
                                                });

                                            }
                                        });

                                        break;

                                    // Image posts make an offline-only cache request first. On
                                    // error the same URL is loaded again with the default network
                                    // policy, and the placeholder and error images apply to both
                                    // attempts.
                                    default:

                                        holder.opVideo.setVisibility(View.GONE);
                                        holder.opImage.setVisibility(View.VISIBLE);
                                        holder.opPlay.setVisibility(View.INVISIBLE);
                                        // Copied into a final local so the error callback can
                                        // reload the same URL.
                                        final String opImageUrl = feedItems.getImage();
                                        Picasso.with(feedItems.getmContext())
                                                .load(feedItems.getImage())
                                                .fit()
                                                .placeholder(R.drawable.loadingimage)
                                                .error(R.drawable.errorimage)
                                                .centerInside()
                                                .networkPolicy(NetworkPolicy.OFFLINE)
                                                .into(holder.opImage, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        //Try again online if cache failed
                                                        Picasso.with(feedItems.getmContext())
                                                                .load(opImageUrl)
                                                                .fit()
                                                                .placeholder(R.drawable.loadingimage)
                                                                .error(R.drawable.errorimage)
                                                                .centerInside()
                                                                .into(holder.opImage);
                                                    }
                                                });

                                        break;
                                }

                                break;
                        }

                        break;




                    // Poll layout, where poll is "". The four OptionN nodes each hold one child
                    // per voting uid.
                    case "":

                        holder.imageLayout.setVisibility(View.GONE);
                        holder.textLayout.setVisibility(View.GONE);
                        holder.pollLayout.setVisibility(View.VISIBLE);
                        holder.hotLayout.setVisibility(View.GONE);

                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Views"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Same view marker as the post layouts, taking effect once per
                                // signed-in user.
                                if (mAuth.getCurrentUser() == null) return;
                                if (!dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                    mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Each OptionN listener keeps its count in the shared opNumN field and
                        // writes it to the post as opNCount. For a poll with two uids under
                        // Option1, op1Count becomes 2.
                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Option1"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                opNum1 = dataSnapshot.getChildrenCount();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("op1Count").setValue(opNum1);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Options 2 to 4 follow the same pattern with their own node and count
                        // field, whether or not the poll has text for that option.
                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Option2"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                opNum2 = dataSnapshot.getChildrenCount();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("op2Count").setValue(opNum2);

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Option3"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                opNum3 = dataSnapshot.getChildrenCount();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("op3Count").setValue(opNum3);

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Option4"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                opNum4 = dataSnapshot.getChildrenCount();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("op4Count").setValue(opNum4);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Viewer count for polls, shown in opUniquepoll and written back as
                        // viewCount.
                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Views"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Long viewsPoll = dataSnapshot.getChildrenCount();
                                viewNumStr = Long.toString(viewsPoll);
                                holder.opUniquepoll.setText(viewNumStr);
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("viewCount").setValue(viewsPoll);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Comment count for the poll's comment button, display only.
                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()).child("Comments"), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Long commentsNum = dataSnapshot.getChildrenCount();
                                String commentsNumStr = Long.toString(commentsNum);
                                holder.commentNumpoll4.setText(commentsNumStr);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });


                        // Marks the current user's choice with ic_check and #B21E1E, and the rest
                        // with ic_uncheck and #474747. Options are tested from 1 to 4 and the
                        // first match wins, so a uid under two options shows the lower-numbered
                        // one. With no vote, all four are unchecked.
                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (mAuth.getCurrentUser() == null) return;
                                if (dataSnapshot.child("Option1").hasChild(mAuth.getCurrentUser().getUid())){
                                    holder.option1poll.setBackgroundResource(R.drawable.ic_check);
                                    holder.poll1.setTextColor(Color.parseColor("#B21E1E"));
                                    holder.option2poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll2.setTextColor(Color.parseColor("#474747"));
                                    holder.option3poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll3.setTextColor(Color.parseColor("#474747"));
                                    holder.option4poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll4.setTextColor(Color.parseColor("#474747"));

                                }else if (dataSnapshot.child("Option2").hasChild(mAuth.getCurrentUser().getUid())){
                                    holder.option1poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll1.setTextColor(Color.parseColor("#474747"));
                                    holder.option2poll.setBackgroundResource(R.drawable.ic_check);
                                    holder.poll2.setTextColor(Color.parseColor("#B21E1E"));
                                    holder.option3poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll3.setTextColor(Color.parseColor("#474747"));
                                    holder.option4poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll4.setTextColor(Color.parseColor("#474747"));

                                }else if (dataSnapshot.child("Option3").hasChild(mAuth.getCurrentUser().getUid())){
                                    holder.option1poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll1.setTextColor(Color.parseColor("#474747"));
                                    holder.option2poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll2.setTextColor(Color.parseColor("#474747"));
                                    holder.option3poll.setBackgroundResource(R.drawable.ic_check);
                                    holder.poll3.setTextColor(Color.parseColor("#B21E1E"));
                                    holder.option4poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll4.setTextColor(Color.parseColor("#474747"));

                                }else if (dataSnapshot.child("Option4").hasChild(mAuth.getCurrentUser().getUid())){
                                    holder.option1poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll1.setTextColor(Color.parseColor("#474747"));
                                    holder.option2poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll2.setTextColor(Color.parseColor("#474747"));
                                    holder.option3poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll3.setTextColor(Color.parseColor("#474747"));
                                    holder.option4poll.setBackgroundResource(R.drawable.ic_check);
                                    holder.poll4.setTextColor(Color.parseColor("#B21E1E"));

                                }else{
                                    holder.option1poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll1.setTextColor(Color.parseColor("#474747"));
                                    holder.option2poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll2.setTextColor(Color.parseColor("#474747"));
                                    holder.option3poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll3.setTextColor(Color.parseColor("#474747"));
                                    holder.option4poll.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.poll4.setTextColor(Color.parseColor("#474747"));

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Percentage listener. Counts are read again from this post's snapshot
                        // rather than from the shared opNum fields, so the figures belong to this
                        // post.
                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Long opVoteNum1 = dataSnapshot.child("Option1").getChildrenCount();
                                Long opVoteNum2 = dataSnapshot.child("Option2").getChildrenCount();
                                Long opVoteNum3 = dataSnapshot.child("Option3").getChildrenCount();
                                Long opVoteNum4 = dataSnapshot.child("Option4").getChildrenCount();

                                // With no votes, total is set to 1 so each percentage becomes 0 *
                                // 100 / 1 = 0 instead of a division by zero, while the votes label
                                // still shows "0".
                                if ((opVoteNum1 == 0) && (opVoteNum2 == 0) && (opVoteNum3 == 0) && (opVoteNum4 == 0)) {
                                    total = 1L;
                                    holder.votes4.setText("0");
                                } else {
                                    // The total adds all four option nodes, whatever op3 and op4
                                    // hold for this post.
                                    total = opVoteNum1 + opVoteNum2 + opVoteNum3 + opVoteNum4;
                                    holder.votes4.setText(total.toString());
                                }

                                // The division is done on longs, so the fraction is dropped before
                                // the float is stored. Votes 3, 1, 0, 0 give a total of 4 and 75.0
                                // % and 25.0 %; votes 1, 1, 1, 0 give a total of 3 and 33.0 %
                                // each, which sums to 99.
                                opNumnew1 = ((opVoteNum1 * 100) / total);
                                holder.pollresulta.setText(opNumnew1 + percentText);
                                opNumnew2 = ((opVoteNum2 * 100) / total);
                                holder.pollresultb.setText(opNumnew2 + percentText);

                                // An empty op3 hides its row as INVISIBLE and clears its text. The
                                // static bind below sets the same row GONE, so whichever of the
                                // two runs last decides whether the row keeps its space.
                                switch (feedItems.getOp3()){

                                    case "":

                                        holder.backOp3.setVisibility(View.INVISIBLE);
                                        holder.pollresultc.setText("");

                                        break;

                                    default:

                                        holder.backOp3.setVisibility(View.VISIBLE);
                                        // opNumnew3 is only updated when a third option exists.
                                        // Otherwise it keeps the value computed for whichever poll
                                        // last had one, while this row's result is cleared.
                                        opNumnew3 = ((opVoteNum3 * 100) / total);
                                        holder.pollresultc.setText(opNumnew3 + percentText);

                                        break;
                                }

                                // Same rule for the fourth option: empty means absent, and its
                                // percentage is then not recomputed but cleared from the row.
                                switch (feedItems.getOp4()){

                                    case "":

                                        holder.backOp4.setVisibility(View.INVISIBLE);
                                        holder.pollresultd.setText("");
                                        break;

                                    default:

                                        // A present fourth option gets its row shown and its
                                        // percentage written with the same integer division.
                                        holder.backOp4.setVisibility(View.VISIBLE);
                                        opNumnew4 = ((opVoteNum4 * 100) / total);
                                        holder.pollresultd.setText(opNumnew4 + percentText);
                                        break;


                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Poll bookmark icon, using the same uid-child rule as the other sections.
                        holder.listeners.add(mDatabaseFeed.child(feedItems.getFeedKey()), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (mAuth.getCurrentUser() == null) return;
                                if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                    holder.opbBookmarkpoll4.setImageResource(R.drawable.bookmarkred);
                                } else {
                                    holder.opbBookmarkpoll4.setImageResource(R.drawable.bookmarkgrey);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                        // Static poll text. Option labels 1 and 2 are set every time, and their
                        // rows are never hidden here.
                        holder.opTextpoll.setText(feedItems.getOpinion());
                        holder.opCategorypoll.setText(feedItems.getCategory());
                        holder.opDatepoll.setText(feedItems.getDate());
                        holder.poll1.setText(feedItems.getOp1());
                        holder.poll2.setText(feedItems.getOp2());

                        // An empty op3 or op4 removes that option row with GONE; otherwise the row
                        // is shown and labelled. getOp3 and getOp4 must be non-null for these
                        // switches.
                        switch (feedItems.getOp3()){
                            case "":
                                holder.backOp3.setVisibility(View.GONE);
                                break;

                            default:
                                holder.backOp3.setVisibility(View.VISIBLE);
                                holder.poll3.setText(feedItems.getOp3());

                                break;

                        }

                        switch (feedItems.getOp4()) {
                            case "":
                                holder.backOp4.setVisibility(View.GONE);
                                break;

                            default:

                                holder.backOp4.setVisibility(View.VISIBLE);
                                holder.poll4.setText(feedItems.getOp4());

                                break;
                        }

                        // Same level rule as the post sections, on opLevelpoll.
                        if (feedItems.getLevel() != null) {
                            holder.opLevelpoll.setText(levelText + feedItems.getLevel().toString());
                            holder.opLevelpoll.setTypeface(typeface);

                        } else {
                            holder.opLevelpoll.setText(levelText + "1");
                            holder.opLevelpoll.setTypeface(typeface);
                        }

                        // Same category-to-icon mapping, on opIconpoll.
                        switch (feedItems.getCategory()){
                            case "Politics":
                                holder.opIconpoll.setImageResource(R.drawable.polblack2);
                                break;
                            case "Sports":
                                holder.opIconpoll.setImageResource(R.drawable.spoblack2);
                                break;
                            case "Entertainment":
                                holder.opIconpoll.setImageResource(R.drawable.entblack2);
                                break;
                            case "Tech":
                                holder.opIconpoll.setImageResource(R.drawable.techblack2);
                                break;
                            case "Economy":
                                holder.opIconpoll.setImageResource(R.drawable.dollargray2);
                                break;
                            case "Other":
                                holder.opIconpoll.setImageResource(R.drawable.other);
                                break;
                        }

                        // Same author rule as the other sections. getAnon is switched on directly,
                        // which the case labels show to be a String, so the toString used above
                        // gives the same result.
                        switch (feedItems.getAnon()){
                            case "":
                                switch (feedItems.getUid()){
                                    case "":
                                        holder.opProfilepoll.setImageResource(R.drawable.tossopicon);
                                        holder.opUserNamepollBriravel.setVisibility(View.VISIBLE);
                                        holder.opUserNamepoll.setVisibility(View.INVISIBLE);
                                        holder.opUserNamepoll.setText("Briravel Team");
                                        holder.opUserNamepollBriravel.setText("Briravel Team");
                                        holder.opLevelpoll.setVisibility(View.INVISIBLE);
                                        break;

                                    default:

                                        holder.opUserNamepollBriravel.setVisibility(View.INVISIBLE);
                                        holder.opUserNamepoll.setVisibility(View.VISIBLE);
                                        holder.opLevelpoll.setVisibility(View.VISIBLE);

                                        // The poll section's own Users listener, filling
                                        // opUserNamepoll and opProfilepoll with the same
                                        // offline-then-online image load.
                                        holder.listeners.add(mDatabaseUsers.child(feedItems.getUid()), new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                String postUserName = dataSnapshot.child("name").getValue(String.class);
                                                final String postUserProfile = dataSnapshot.child("profilePic").getValue(String.class);
                                                holder.opUserNamepoll.setText(postUserName);

                                        /*
                                        This Cache allows for the png images to be cached on the device for offline use
                                         */
                                                Picasso.with(feedItems.getmContext())
                                                        .load(postUserProfile)
                                                        .centerInside()
                                                        .error(R.drawable.unknown)
                                                        .fit()
                                                        .networkPolicy(NetworkPolicy.OFFLINE)
                                                        .into(holder.opProfilepoll, new Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {
                                                                //Try again online if cache failed
                                                                Picasso.with(feedItems.getmContext())
                                                                        .load(postUserProfile)
                                                                        .centerInside()
                                                                        .error(R.drawable.unknown)
                                                                        .fit()
                                                                        .into(holder.opProfilepoll);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                        break;
                                }
                                break;

                            case "yes":
                                holder.opUserNamepollBriravel.setVisibility(View.INVISIBLE);
                                holder.opUserNamepoll.setVisibility(View.VISIBLE);
                                holder.opLevelpoll.setVisibility(View.VISIBLE);
                                holder.opProfilepoll.setImageResource(R.drawable.unnamed);
                                holder.opUserNamepoll.setText("Anonymous");
                                break;
                        }
                        break;

                }

                break;
        }


            // Click listeners from here on are set on the views of every section on each bind,
            // whichever section is visible. Each setOnClickListener replaces the previous bind's
            // listener on that view, and captures this bind's feedItems.
            holder.moreinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ExtraInformation gets the post key under "feedKey", while Comments reads it
                    // under "currentFeedKey"; the extra name differs by target screen.
                    Intent i = new Intent(mCtx,ExtraInformation.class);
                    i.putExtra("feedKey",feedItems.getFeedKey());
                    mCtx.startActivity(i);
                }
            });

            // Image-layout comment button; the text layout's comment2 and the poll's commentpoll4
            // open the same screen the same way.
            holder.comment1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mCtx, Comments.class);
                    i.putExtra("currentFeedKey", feedItems.getFeedKey());
                    mCtx.startActivity(i);
                }
            });

        holder.moreinfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mCtx,ExtraInformation.class);
                i.putExtra("feedKey",feedItems.getFeedKey());
                mCtx.startActivity(i);
            }
        });

        holder.comment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, Comments.class);
                i.putExtra("currentFeedKey", feedItems.getFeedKey());
                mCtx.startActivity(i);
            }
        });

        // Overflow menu of the image layout, built from popup_menu with delete, share and report
        // entries, anchored on opExtra.
        holder.opExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mCtx,holder.opExtra);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu items without a case fall out of the switch and are still reported
                        // as handled by the return below.
                        switch (item.getItemId()) {
                            case R.id.delete_id:
                                // The query returns only posts whose uid field equals the current
                                // user, so the delete runs only when this post belongs to that
                                // user. It is read once.
                                mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // True only when this post's key is among the current
                                        // user's posts in the query result.
                                        if (dataSnapshot.hasChild(feedItems.getFeedKey())) {
                                            mDatabaseFeed.child(feedItems.getFeedKey()).removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("tossopsCount").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("tossdownsCount").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("viewCount").removeValue();
                                            // Only the image-layout menu deletes a storage file,
                                            // and it treats the image value as a storage URL. A
                                            // video post's image value is empty, so it has none.
                                            // The text-post menu below skips this step, since text
                                            // posts carry "no" rather than a file URL.
                                            if (!feedItems.getImage().equals("")) mStorage.getReferenceFromUrl(feedItems.getImage()).delete();
                                            Toast.makeText(mCtx, "Opinion deleted!", Toast.LENGTH_SHORT).show();
                                            // After WELCOME_TIME milliseconds, TestActivity is
                                            // started with CLEAR_TOP, a fade transition is applied
                                            // and the current activity finishes.
                                            new Handler().postDelayed(new Runnable(){
                                                @Override
                                                public void run(){
                                                    // mCtx must be an Activity here for the transition
                                                    // and finish calls.
                                                    Activity activity = (Activity) mCtx;
                                                    Intent i = new Intent(mCtx,TestActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mCtx.startActivity(i);
                                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    activity.finish();
                                                }
                                            }, WELCOME_TIME);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                break;

                            case R.id.share_id:
                                // Plain-text share for this post, with the view and vote numbers
                                // this row shows.
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                // The subject repeats the opinion plus a fixed line, and the body
                                // adds category, level and the counters.
                                String shareSubject = "Opinion: " + feedItems.getOpinion() +
                                        "\nDownload the Briravel app now! www.feedapp.example";
                                // Counts are read from this row's image-layout views, so the text
                                // carries whatever those views show at the moment of sharing,
                                // including empty text if a counter has not loaded.
                                String shareBody = "OPINION: " + feedItems.getOpinion() +
                                        "\nCategory: " + feedItems.getCategory() +
                                        "   Level " + feedItems.getLevel() +
                                        "\nViews: " + holder.opUnique.getText() +
                                        "     Tossops: " + holder.tossopnum1.getText() +
                                        "   Tossdowns: " + holder.tossdownnum1.getText() +
                                        "\nDownload the Briravel app now! www.feedapp.example";
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                mCtx.startActivity(Intent.createChooser(sharingIntent, "Share Using"));
                                break;


                            case R.id.report_id:

                                // Report opens a second popup from report_menu on the same anchor.
                                // Each of its three items opens the same contact page through
                                // ACTION_VIEW with CLEAR_TOP.
                                PopupMenu popup2 = new PopupMenu(mCtx,holder.opExtra);
                                //Inflating the Popup using xml file
                                popup2.getMenuInflater()
                                        .inflate(R.menu.report_menu, popup2.getMenu());

                                popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.msg01:
                                                Uri uri01 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent01 = new Intent(Intent.ACTION_VIEW,uri01);
                                                intent01.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent01);
                                                break;


                                            case R.id.msg02:
                                                Uri uri02 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent02 = new Intent(Intent.ACTION_VIEW,uri02);
                                                intent02.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent02);
                                                break;


                                            case R.id.msg03:
                                                Uri uri03 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent03 = new Intent(Intent.ACTION_VIEW,uri03);
                                                intent03.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent03);
                                                break;
                                        }
                                        // Returning true marks the item click as handled.
                                        return true;
                                    }
                                });
                                popup2.show();
                                break;

                        }
                        return true;
                    }
                });
                popup.show();
            }
        });




        // Text layout's overflow menu. It matches the image layout's, except that delete touches
        // no storage file and share reads the views ending in 2.
        holder.opExtra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mCtx,holder.opExtra2);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete_id:
                                // Same ownership query as the image layout: the post is removed
                                // only when its key is among the results for the current user's
                                // uid.
                                mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(feedItems.getFeedKey())) {
                                            mDatabaseFeed.child(feedItems.getFeedKey()).removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("tossopsCount").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("tossdownsCount").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("viewCount").removeValue();
                                            Toast.makeText(mCtx, "Opinion deleted!", Toast.LENGTH_SHORT).show();
                                            new Handler().postDelayed(new Runnable(){
                                                @Override
                                                public void run(){
                                                    Activity activity = (Activity) mCtx;
                                                    Intent i = new Intent(mCtx,TestActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mCtx.startActivity(i);
                                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    activity.finish();
                                                }
                                            }, WELCOME_TIME);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                break;

                            case R.id.share_id:
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                String shareSubject = "Opinion: " + feedItems.getOpinion() +
                                        "\nDownload the Briravel app now! www.feedapp.example";
                                // Shared numbers come from opUnique2, tossopnum2 and tossdownnum2,
                                // the text layout's counters.
                                String shareBody = "OPINION: " + feedItems.getOpinion() +
                                        "\nCategory: " + feedItems.getCategory() +
                                        "   Level " + feedItems.getLevel() +
                                        "\nViews: " + holder.opUnique2.getText() +
                                        "     Tossops: " + holder.tossopnum2.getText() +
                                        "   Tossdowns: " + holder.tossdownnum2.getText() +
                                        "\nDownload the Briravel app now! www.feedapp.example";
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                mCtx.startActivity(Intent.createChooser(sharingIntent, "Share Using"));
                                break;

                            case R.id.report_id:

                                PopupMenu popup2 = new PopupMenu(mCtx, holder.opExtra2);
                                //Inflating the Popup using xml file
                                popup2.getMenuInflater()
                                        .inflate(R.menu.report_menu, popup2.getMenu());

                                popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.msg01:
                                                Uri uri01 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent01 = new Intent(Intent.ACTION_VIEW,uri01);
                                                intent01.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent01);
                                                break;


                                            case R.id.msg02:
                                                Uri uri02 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent02 = new Intent(Intent.ACTION_VIEW,uri02);
                                                intent02.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent02);
                                                break;


                                            case R.id.msg03:
                                                Uri uri03 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent03 = new Intent(Intent.ACTION_VIEW,uri03);
                                                intent03.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent03);
                                                break;
                                        }
                                        return true;
                                    }
                                });
                                popup2.show();
                                break;

                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Poll overflow menu. Delete also clears the four opNCount fields, and its toast refers to
        // a poll.
        holder.opExtrapoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mCtx,holder.opExtrapoll);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete_id:
                                // Same ownership check on the uid field before anything is
                                // removed, followed by the same delayed restart.
                                mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.hasChild(feedItems.getFeedKey())) {
                                            mDatabaseFeed.child(feedItems.getFeedKey()).removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("op1Count").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("op2Count").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("op3Count").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("op4Count").removeValue();
                                            mDatabaseFeed.child(feedItems.getFeedKey()).child("viewCount").removeValue();
                                            Toast.makeText(mCtx, "Poll deleted!", Toast.LENGTH_SHORT).show();
                                            new Handler().postDelayed(new Runnable(){
                                                @Override
                                                public void run(){
                                                    Activity activity = (Activity) mCtx;
                                                    Intent i = new Intent(mCtx,TestActivity.class);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mCtx.startActivity(i);
                                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    activity.finish();
                                                }
                                            }, WELCOME_TIME);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                                break;

                            case R.id.share_id:
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                // The C and D lines are always included, even for polls with fewer
                                // options. They then show an empty label and no percentage.
                                String shareSubject = "Question: " + feedItems.getOpinion() +
                                        "\nDownload the Briravel app now! www.feedapp.example";
                                // The percentage texts come from the row's result views, for
                                // example "75.0 %", so the share matches what the row shows at
                                // that moment.
                                String shareBody = "QUESTION: " + feedItems.getOpinion() +
                                        "\nCategory: " + feedItems.getCategory() +
                                        "   Level " + feedItems.getLevel() +
                                        "\nViews: " + holder.opUniquepoll.getText() +
                                        "\n\nA: " + feedItems.getOp1() + "    " + holder.pollresulta.getText() +
                                        "\nB: " + feedItems.getOp2() + "    " + holder.pollresultb.getText() +
                                        "\nC: " + feedItems.getOp3() + "    " + holder.pollresultc.getText() +
                                        "\nD: " + feedItems.getOp4() + "    " + holder.pollresultd.getText() +
                                        "\nDownload the Briravel app now! www.feedapp.example";
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                mCtx.startActivity(Intent.createChooser(sharingIntent, "Share Using"));
                                break;

                            case R.id.report_id:

                                PopupMenu popup2 = new PopupMenu(mCtx,holder.opExtrapoll);
                                //Inflating the Popup using xml file
                                popup2.getMenuInflater()
                                        .inflate(R.menu.report_menu, popup2.getMenu());

                                popup2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.msg01:
                                                Uri uri01 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent01 = new Intent(Intent.ACTION_VIEW,uri01);
                                                intent01.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent01);
                                                break;


                                            case R.id.msg02:
                                                Uri uri02 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent02 = new Intent(Intent.ACTION_VIEW,uri02);
                                                intent02.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent02);
                                                break;


                                            case R.id.msg03:
                                                Uri uri03 = Uri.parse("http://www.feedapp.example/contact-us/");
                                                Intent intent03 = new Intent(Intent.ACTION_VIEW,uri03);
                                                intent03.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent03);
                                                break;
                                        }
                                        return true;
                                    }
                                });
                                popup2.show();
                                break;

                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Vote taps. The first branch removes an existing tossop, so a second tap undoes the vote.
        // The second moves a tossdown over to a tossop. The third adds a fresh tossop stored as
        // "Tossed". Every branch clears the flag.
        holder.briravelClick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the read is made. Its callback reads it to decide
                // whether to act.
                mTossops = true;
                // A tap sets this shared flag and only then reads the post once, so a later change
                // to this or another post does not act on the votes again.
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (mTossops) {
                            // These tap handlers read the uid straight from getCurrentUser without
                            // a null check, so they expect a signed-in user.
                            if (dataSnapshot.child("Tossops").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mTossops = false;
                            } else if (dataSnapshot.child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");
                                mTossops = false;
                            } else {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");
                                mTossops = false;
                            }
                        }

                        // Marks a view where the uid is missing, independent of the flag. A vote
                        // therefore also counts as a view.
                        if (!dataSnapshot.child("Views").hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Text layout's tossop tap, with the same three cases and the same view marking.
        holder.briravelClick2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTossops = true;
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mTossops){
                            if (dataSnapshot.child("Tossops").hasChild(mAuth.getCurrentUser().getUid())){
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mTossops = false;
                            } else if (dataSnapshot.child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");
                                mTossops = false;
                            } else {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");
                                mTossops = false;
                            }
                        }

                        if (!dataSnapshot.child("Views").hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // The tossdown tap mirrors the tossop tap with the roles swapped. For example, a user
        // holding a tossop taps here: Tossops/uid is removed and Tossdowns/uid is written as
        // "Tossed Down", so the tossop counter drops by one and the tossdown counter rises by one.
        holder.tossdownClick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTossdowns = true;
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mTossdowns){
                            if (dataSnapshot.child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())){
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mTossdowns = false;

                            }else if (dataSnapshot.child("Tossops").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).setValue("Tossed Down");
                                mTossdowns = false;

                            }else {


                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).setValue("Tossed Down");
                                mTossdowns = false;

                            }
                        }

                        // A vote on a post the user had not viewed also adds the view marker in
                        // the same read.
                        if (!dataSnapshot.child("Views").hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Text layout's tossdown tap, with identical rules.
        holder.tossdownClick2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTossdowns = true;
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mTossdowns){
                            if (dataSnapshot.child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())){
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mTossdowns = false;
                            }
                            else if (dataSnapshot.child("Tossops").hasChild(mAuth.getCurrentUser().getUid())){
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).setValue("Tossed Down");
                                mTossdowns = false;
                            } else {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).setValue("Tossed Down");
                                mTossdowns = false;
                            }
                        }

                        if (!dataSnapshot.child("Views").hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Bookmark tap. A uid child under the post is removed if present and otherwise written as
        // "Bookmark", and the row's bookmark listener then swaps the icon.
        holder.opbBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBookmark = true;
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (mBookmark) {
                            if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child(mAuth.getCurrentUser().getUid()).removeValue();
                                mBookmark = false;
                            } else {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child(mAuth.getCurrentUser().getUid()).setValue("Bookmark");
                                mBookmark = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // A separate single read of Views records the view for a bookmark tap as well.
                mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Same bookmark toggle and view marking for the text layout.
        holder.opbBookmark2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBookmark = true;
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (mBookmark) {
                            if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child(mAuth.getCurrentUser().getUid()).removeValue();
                                mBookmark = false;
                            } else {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child(mAuth.getCurrentUser().getUid()).setValue("Bookmark");
                                mBookmark = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Author taps open UserProfile with the uid under "otherUser". Anonymous posts (anon
        // "yes") and team posts (uid "") do nothing, and any other anon value also does nothing.
        holder.opUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (feedItems.getAnon()){
                    case "yes":
                        break;

                    case "":

                        switch (feedItems.getUid()){
                            case "":
                                break;

                            default:

                                Intent i = new Intent(mCtx, UserProfile.class);
                                i.putExtra("otherUser", feedItems.getUid());
                                mCtx.startActivity(i);

                                break;
                        }
                        break;
                }
            }
        });

        // Same rule for the text layout's name view.
        holder.opUserName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (feedItems.getAnon()){
                    case "yes":
                        break;

                    case "":

                        switch (feedItems.getUid()){
                            case "":
                                break;

                            default:

                                Intent i = new Intent(mCtx, UserProfile.class);
                                i.putExtra("otherUser", feedItems.getUid());
                                mCtx.startActivity(i);

                                break;
                        }
                        break;
                }
            }
        });

        // Same rule for the image layout's avatar.
        holder.opProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (feedItems.getAnon()){
                    case "yes":
                        break;

                    case "":

                        switch (feedItems.getUid()){
                            case "":
                                break;

                            default:

                                Intent i = new Intent(mCtx, UserProfile.class);
                                i.putExtra("otherUser", feedItems.getUid());
                                mCtx.startActivity(i);

                                break;
                        }
                        break;
                }
            }
        });

        // Same rule for the text layout's avatar.
        holder.opProfile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (feedItems.getAnon()){
                    case "yes":
                        break;

                    case "":

                        switch (feedItems.getUid()){
                            case "":
                                break;

                            default:

                                Intent i = new Intent(mCtx, UserProfile.class);
                                i.putExtra("otherUser", feedItems.getUid());
                                mCtx.startActivity(i);

                                break;
                        }
                        break;
                }
            }
        });


        // Poll comments button, using the same extra name as the other comment buttons.
        holder.commentpoll4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, Comments.class);
                i.putExtra("currentFeedKey", feedItems.getFeedKey());
                mCtx.startActivity(i);
            }
        });


        // Option taps. Tapping the chosen option removes the vote. Tapping another while a vote
        // exists deletes the uid from the other three nodes and writes "Selected" under this one.
        // With no vote it is simply written. For example, a user under Option3 taps option 1:
        // Option2 to Option4 lose the uid and Option1 gains it, so op3Count drops by one and
        // op1Count rises by one.
        holder.backOp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp1 = true;
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // This handler writes no view marker, whereas the taps for options 2 to 4
                        // add one when it is missing.
                        if (mOp1){
                            if (dataSnapshot.child("Option1").hasChild(mAuth.getCurrentUser().getUid())){
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option1").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mOp1 = false;
                            } else if (dataSnapshot.child("Option2").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option3").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option4").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option2").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option3").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option4").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option1").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp1 = false;
                            } else {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option1").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp1 = false;
                            }
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        // Option 2 tap, with the same rule, plus the view marker.
        holder.backOp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp2 = true;

                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mOp2) {
                            if (dataSnapshot.child("Option2").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option2").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mOp2 = false;

                            } else if (dataSnapshot.child("Option1").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option3").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option4").hasChild(mAuth.getCurrentUser().getUid())) {

                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option1").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option3").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option4").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option2").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp2 = false;

                            } else {

                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option2").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp2 = false;

                            }

                        }

                        if (!dataSnapshot.child("Views").hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        // Option 3 tap, with the same rule. Its row is GONE or INVISIBLE when op3 is empty.
        holder.backOp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp3 = true;

                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mOp3) {

                            if (dataSnapshot.child("Option3").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option3").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mOp3 = false;

                            } else if (dataSnapshot.child("Option2").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option1").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option4").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option2").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option1").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option4").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option3").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp3 = false;

                            } else {

                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option3").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp3 = false;
                            }

                        }

                        if (!dataSnapshot.child("Views").hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        // Option 4 tap, with the same rule.
        holder.backOp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp4 = true;

                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mOp4) {
                            if (dataSnapshot.child("Option4").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option4").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mOp4 = false;

                            } else if (dataSnapshot.child("Option2").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option3").hasChild(mAuth.getCurrentUser().getUid()) || dataSnapshot.child("Option1").hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option2").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option3").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option1").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option4").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp4 = false;

                            } else {

                                mDatabaseFeed.child(feedItems.getFeedKey()).child("Option4").child(mAuth.getCurrentUser().getUid()).setValue("Selected");
                                mOp4 = false;
                            }

                        }

                        if (!dataSnapshot.child("Views").hasChild(mAuth.getCurrentUser().getUid())) {
                            mDatabaseFeed.child(feedItems.getFeedKey()).child("Views").child(mAuth.getCurrentUser().getUid()).setValue("true");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });



        // Poll bookmark toggle. Unlike the other two bookmark taps, it makes no Views read.
        holder.opbBookmarkpoll4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBookmark = true;
                mDatabaseFeed.child(feedItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (mBookmark) {
                            if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child(mAuth.getCurrentUser().getUid()).removeValue();
                                mBookmark = false;
                            } else {
                                mDatabaseFeed.child(feedItems.getFeedKey()).child(mAuth.getCurrentUser().getUid()).setValue("Bookmark");
                                mBookmark = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Poll author taps, with the same anon and uid rule as the other sections.
        holder.opUserNamepoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (feedItems.getAnon()){
                    case "yes":
                        break;

                    case "":

                        switch (feedItems.getUid()){
                            case "":
                                break;

                            default:

                                Intent i = new Intent(mCtx, UserProfile.class);
                                i.putExtra("otherUser", feedItems.getUid());
                                mCtx.startActivity(i);

                                break;
                        }
                        break;
                }
            }
        });

        holder.opProfilepoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (feedItems.getAnon()){
                    case "yes":
                        break;

                    case "":

                        switch (feedItems.getUid()){
                            case "":
                                break;

                            default:

                                Intent i = new Intent(mCtx, UserProfile.class);
                                i.putExtra("otherUser", feedItems.getUid());
                                mCtx.startActivity(i);

                                break;
                        }
                        break;
                }
            }
        });




        // Hot topic taps send the shared headN field, so they pass whatever head the latest Hot
        // Topics snapshot held for that slot, or null before the first snapshot.
        holder.hotTopics1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head1);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head2);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head3);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head4);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head5);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head6);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head7);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head8);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head9);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head10);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head11);
                mCtx.startActivity(i);
            }
        });

        holder.hotTopics12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx, InfoHotTopics.class);
                i.putExtra("head", head12);
                mCtx.startActivity(i);
            }
        });

            // Opens ViewTossops with the post key under the extra named "feedItems".
            holder.opViewTossops.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mCtx,ViewTossops.class);
                    i.putExtra("feedItems",feedItems.getFeedKey());
                    mCtx.startActivity(i);
                }
            });

        // Same for the text layout's link.
        holder.opViewTossops2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mCtx,ViewTossops.class);
                i.putExtra("feedItems",feedItems.getFeedKey());
                mCtx.startActivity(i);
            }
        });

    }

    /**
     * One row per list entry. Hot entries take one row each, like any other entry.
     */
    @Override
    public int getItemCount() {
        return feedItemsList.size();
    }

    /**
     * Holds the views of all four sections of feed_items_1, found once at creation, plus this
     * row's listener set.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder{

        /**
         * Looked up from the activity window at creation, which is another place where mCtx must
         * be an Activity.
         */
        private View rootView = ((Activity) mCtx).getWindow().getDecorView().findViewById(android.R.id.content);
        /**
         * Per-holder set through which onBindViewHolder registers its persistent database
         * listeners, built with the item view's context.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        /**
         * Section containers. After a bind that matches a known case, exactly one of them is
         * VISIBLE.
         */
        private RelativeLayout imageLayout;
        private RelativeLayout textLayout;
        private RelativeLayout pollLayout;
        private RelativeLayout hotLayout;
        /**
         * Twelve hot-topic slots, each made of a container, a head text and an image.
         */
        private TextView hotText1;
        private RoundedImageView hotImage1;
        private RelativeLayout hotTopics1;
        private TextView hotText2;
        private RoundedImageView hotImage2;
        private RelativeLayout hotTopics2;
        private TextView hotText3;
        private RoundedImageView hotImage3;
        private RelativeLayout hotTopics3;
        private TextView hotText4;
        private RoundedImageView hotImage4;
        private RelativeLayout hotTopics4;
        private TextView hotText5;
        private RoundedImageView hotImage5;
        private RelativeLayout hotTopics5;
        private TextView hotText6;
        private RoundedImageView hotImage6;
        private RelativeLayout hotTopics6;
        private TextView hotText7;
        private RoundedImageView hotImage7;
        private RelativeLayout hotTopics7;
        private TextView hotText8;
        private RoundedImageView hotImage8;
        private RelativeLayout hotTopics8;
        private TextView hotText9;
        private RoundedImageView hotImage9;
        private RelativeLayout hotTopics9;
        private TextView hotText10;
        private RoundedImageView hotImage10;
        private RelativeLayout hotTopics10;
        private TextView hotText11;
        private RoundedImageView hotImage11;
        private RelativeLayout hotTopics11;
        private TextView hotText12;
        private RoundedImageView hotImage12;
        private RelativeLayout hotTopics12;
        /**
         * Image-layout views. Video playback uses opVideo, opPlay, opTap and progressBar.
         */
        private ImageView opImage;
        private VideoView opVideo;
        private ImageButton opPlay;
        private TextView opText;
        private ImageButton opbBookmark;
        private CircleImageView opProfile;
        private TextView opUserName;
        private TextView opUserNameBriravel;
        private TextView opCategory;
        private TextView opDate;
        private ImageButton opTap;
        private ImageView opIcon;
        private ImageButton opExtra;
        private ProgressBar progressBar;
        private TextView opUnique;
        private TextView opLevel;
        private ImageButton briravel1;
        private ImageButton tossdown1;
        private ImageButton briravelClick1;
        private ImageButton tossdownClick1;
        private ImageButton comment1;
        private ImageButton moreinfo;
        private TextView tossopnum1;
        private TextView tossdownnum1;
        private TextView commentnum1;
        private TextView opViewTossops;

        /**
         * Text-layout views, suffixed 2.
         */
        private TextView opText2;
        private ImageButton opbBookmark2;
        private CircleImageView opProfile2;
        private TextView opUserName2;
        private TextView opUserNameBriravel2;
        private TextView opCategory2;
        private TextView opDate2;
        private ImageView opIcon2;
        private ImageButton opExtra2;
        private TextView opUnique2;
        private TextView opLevel2;
        private ImageButton briravel2;
        private ImageButton tossdown2;
        private ImageButton briravelClick2;
        private ImageButton tossdownClick2;
        private ImageButton comment2;
        private ImageButton moreinfo2;
        private TextView tossopnum2;
        private TextView tossdownnum2;
        private TextView commentnum2;
        private TextView opViewTossops2;

        /**
         * Poll-layout views: optionNpoll are the check marks, pollN the labels, pollresulta to
         * pollresultd the percentages and backOpN the tappable option rows.
         */
        private TextView opTextpoll;
        private ImageButton option1poll;
        private ImageButton option2poll;
        private ImageButton option3poll;
        private ImageButton option4poll;
        private TextView pollresulta;
        private TextView pollresultb;
        private TextView pollresultc;
        private TextView pollresultd;
        private TextView poll1;
        private TextView poll2;
        private TextView poll3;
        private TextView poll4;
        private CircleImageView opProfilepoll;
        private TextView opUserNamepoll;
        private TextView opUserNamepollBriravel;
        private TextView opCategorypoll;
        private TextView opDatepoll;
        private ImageView opIconpoll;
        private ImageButton opExtrapoll;
        private TextView opUniquepoll;
        private TextView opLevelpoll;
        private RelativeLayout backOp1;
        private RelativeLayout backOp2;
        private RelativeLayout backOp3;
        private RelativeLayout backOp4;
        private ImageButton commentpoll4;
        private TextView commentNumpoll4;
        private TextView votes4;
        private ImageButton opbBookmarkpoll4;


        /**
         * Binds every field by id. A few ids differ from the field names: moreinfo uses moreInfo,
         * poll1 to poll4 use pollbta to pollbtd, backOp1 to backOp4 use every1 to every4, and
         * commentNumpoll4 uses commentnumpoll4.
         */
        public RecyclerViewHolder(View itemView){
            super(itemView);

            imageLayout = (RelativeLayout)itemView.findViewById(R.id.imageLayout);
            textLayout = (RelativeLayout)itemView.findViewById(R.id.textLayout);
            pollLayout = (RelativeLayout)itemView.findViewById(R.id.pollLayout);
            hotLayout = (RelativeLayout)itemView.findViewById(R.id.hotLayout);
            hotText1 = (TextView)itemView.findViewById(R.id.hotText1);
            hotImage1 = (RoundedImageView) itemView.findViewById(R.id.hotImage1);
            hotTopics1 = (RelativeLayout)itemView.findViewById(R.id.hotTopics1);
            hotText2 = (TextView)itemView.findViewById(R.id.hotText2);
            hotImage2 = (RoundedImageView) itemView.findViewById(R.id.hotImage2);
            hotTopics2 = (RelativeLayout)itemView.findViewById(R.id.hotTopics2);
            hotText3 = (TextView)itemView.findViewById(R.id.hotText3);
            hotImage3 = (RoundedImageView) itemView.findViewById(R.id.hotImage3);
            hotTopics3 = (RelativeLayout)itemView.findViewById(R.id.hotTopics3);
            hotText4 = (TextView)itemView.findViewById(R.id.hotText4);
            hotImage4 = (RoundedImageView) itemView.findViewById(R.id.hotImage4);
            hotTopics4 = (RelativeLayout)itemView.findViewById(R.id.hotTopics4);
            hotText5 = (TextView)itemView.findViewById(R.id.hotText5);
            hotImage5 = (RoundedImageView) itemView.findViewById(R.id.hotImage5);
            hotTopics5 = (RelativeLayout)itemView.findViewById(R.id.hotTopics5);
            hotText6 = (TextView)itemView.findViewById(R.id.hotText6);
            hotImage6 = (RoundedImageView) itemView.findViewById(R.id.hotImage6);
            hotTopics6 = (RelativeLayout)itemView.findViewById(R.id.hotTopics6);
            hotText7 = (TextView)itemView.findViewById(R.id.hotText7);
            hotImage7 = (RoundedImageView) itemView.findViewById(R.id.hotImage7);
            hotTopics7 = (RelativeLayout)itemView.findViewById(R.id.hotTopics7);
            hotText8 = (TextView)itemView.findViewById(R.id.hotText8);
            hotImage8 = (RoundedImageView) itemView.findViewById(R.id.hotImage8);
            hotTopics8 = (RelativeLayout)itemView.findViewById(R.id.hotTopics8);
            hotText9 = (TextView)itemView.findViewById(R.id.hotText9);
            hotImage9 = (RoundedImageView) itemView.findViewById(R.id.hotImage9);
            hotTopics9 = (RelativeLayout)itemView.findViewById(R.id.hotTopics9);
            hotText10 = (TextView)itemView.findViewById(R.id.hotText10);
            hotImage10 = (RoundedImageView) itemView.findViewById(R.id.hotImage10);
            hotTopics10 = (RelativeLayout)itemView.findViewById(R.id.hotTopics10);
            hotText11 = (TextView)itemView.findViewById(R.id.hotText11);
            hotImage11 = (RoundedImageView) itemView.findViewById(R.id.hotImage11);
            hotTopics11 = (RelativeLayout)itemView.findViewById(R.id.hotTopics11);
            hotText12 = (TextView)itemView.findViewById(R.id.hotText12);
            hotImage12 = (RoundedImageView) itemView.findViewById(R.id.hotImage12);
            hotTopics12 = (RelativeLayout)itemView.findViewById(R.id.hotTopics12);
            opImage = (ImageView)itemView.findViewById(R.id.opImage);
            opVideo = (VideoView)itemView.findViewById(R.id.opVideo);
            opPlay = (ImageButton)itemView.findViewById(R.id.opPlay);
            opText = (TextView)itemView.findViewById(R.id.opText);
            opbBookmark = (ImageButton)itemView.findViewById(R.id.opbBookmark);
            opProfile = (CircleImageView)itemView.findViewById(R.id.opProfile);
            opUserName = (TextView) itemView.findViewById(R.id.opUserName);
            opUserNameBriravel = (TextView) itemView.findViewById(R.id.opUserNameBriravel);
            opCategory = (TextView) itemView.findViewById(R.id.opCategory);
            opDate = (TextView) itemView.findViewById(R.id.opDate);
            opTap = (ImageButton) itemView.findViewById(R.id.opTap);
            opIcon = (ImageView) itemView.findViewById(R.id.opIcon);
            opExtra = (ImageButton) itemView.findViewById(R.id.opExtra);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            opUnique = (TextView) itemView.findViewById(R.id.opUnique);
            opLevel = (TextView) itemView.findViewById(R.id.opLevel);
            briravel1 = (ImageButton) itemView.findViewById(R.id.briravel1);
            tossdown1 = (ImageButton) itemView.findViewById(R.id.tossdown1);
            briravelClick1 = (ImageButton) itemView.findViewById(R.id.briravelClick1);
            tossdownClick1 = (ImageButton) itemView.findViewById(R.id.tossdownClick1);
            comment1 = (ImageButton) itemView.findViewById(R.id.comment1);
            moreinfo = (ImageButton) itemView.findViewById(R.id.moreInfo);
            tossopnum1 = (TextView) itemView.findViewById(R.id.tossopnum1);
            tossdownnum1 = (TextView) itemView.findViewById(R.id.tossdownnum1);
            commentnum1 = (TextView) itemView.findViewById(R.id.commentnum1);
            opViewTossops = (TextView)itemView.findViewById(R.id.opViewTossops);

            opText2 = (TextView)itemView.findViewById(R.id.opText2);
            opbBookmark2 = (ImageButton)itemView.findViewById(R.id.opbBookmark2);
            opProfile2 = (CircleImageView)itemView.findViewById(R.id.opProfile2);
            opUserName2 = (TextView)itemView.findViewById(R.id.opUserName2);
            opUserNameBriravel2 = (TextView) itemView.findViewById(R.id.opUserNameBriravel2);
            opCategory2 = (TextView)itemView.findViewById(R.id.opCategory2);
            opDate2 = (TextView)itemView.findViewById(R.id.opDate2);
            opIcon2 = (ImageView)itemView.findViewById(R.id.opIcon2);
            opExtra2 = (ImageButton)itemView.findViewById(R.id.opExtra2);
            opUnique2 = (TextView)itemView.findViewById(R.id.opUnique2);
            opLevel2 = (TextView)itemView.findViewById(R.id.opLevel2);
            briravel2 = (ImageButton) itemView.findViewById(R.id.briravel2);
            tossdown2 = (ImageButton) itemView.findViewById(R.id.tossdown2);
            briravelClick2 = (ImageButton) itemView.findViewById(R.id.briravelClick2);
            tossdownClick2 = (ImageButton) itemView.findViewById(R.id.tossdownClick2);
            comment2 = (ImageButton) itemView.findViewById(R.id.comment2);
            moreinfo2 = (ImageButton) itemView.findViewById(R.id.moreInfo2);
            tossopnum2 = (TextView) itemView.findViewById(R.id.tossopnum2);
            tossdownnum2 = (TextView) itemView.findViewById(R.id.tossdownnum2);
            commentnum2 = (TextView) itemView.findViewById(R.id.commentnum2);
            opViewTossops2 = (TextView)itemView.findViewById(R.id.opViewTossops2);

            opTextpoll = (TextView) itemView.findViewById(R.id.opTextpoll);
            option1poll = (ImageButton) itemView.findViewById(R.id.option1poll);
            option2poll = (ImageButton) itemView.findViewById(R.id.option2poll);
            option3poll = (ImageButton) itemView.findViewById(R.id.option3poll);
            option4poll = (ImageButton) itemView.findViewById(R.id.option4poll);
            pollresulta = (TextView)itemView.findViewById(R.id.pollresulta);
            pollresultb = (TextView)itemView.findViewById(R.id.pollresultb);
            pollresultc = (TextView)itemView.findViewById(R.id.pollresultc);
            pollresultd = (TextView)itemView.findViewById(R.id.pollresultd);
            poll1 = (TextView)itemView.findViewById(R.id.pollbta);
            poll2 = (TextView)itemView.findViewById(R.id.pollbtb);
            poll3 = (TextView)itemView.findViewById(R.id.pollbtc);
            poll4 = (TextView)itemView.findViewById(R.id.pollbtd);
            opProfilepoll = (CircleImageView) itemView.findViewById(R.id.opProfilepoll);
            opUserNamepoll = (TextView) itemView.findViewById(R.id.opUserNamepoll);
            opUserNamepollBriravel = (TextView) itemView.findViewById(R.id.opUserNamepollBriravel);
            opCategorypoll = (TextView) itemView.findViewById(R.id.opCategorypoll);
            opDatepoll = (TextView) itemView.findViewById(R.id.opDatepoll);
            opIconpoll = (ImageView) itemView.findViewById(R.id.opIconpoll);
            opExtrapoll = (ImageButton) itemView.findViewById(R.id.opExtrapoll);
            opUniquepoll = (TextView) itemView.findViewById(R.id.opUniquepoll);
            opLevelpoll = (TextView) itemView.findViewById(R.id.opLevelpoll);
            backOp1 = (RelativeLayout) itemView.findViewById(R.id.every1);
            backOp2 = (RelativeLayout) itemView.findViewById(R.id.every2);
            backOp3 = (RelativeLayout) itemView.findViewById(R.id.every3);
            backOp4 = (RelativeLayout) itemView.findViewById(R.id.every4);
            commentpoll4 = (ImageButton) itemView.findViewById(R.id.commentpoll4);
            commentNumpoll4 = (TextView) itemView.findViewById(R.id.commentnumpoll4);
            votes4 = (TextView)itemView.findViewById(R.id.votes4);
            opbBookmarkpoll4 = (ImageButton) itemView.findViewById(R.id.opbBookmarkpoll4);



        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into screenshot.png in the external storage
     * root and keeps that path in imagePath. A failure to open or write the file shows the
     * exception message as a toast.
     */
    public void saveBitmap(Bitmap bitmap) {
        // The file name is fixed, so each save overwrites the previous one.
        imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(mCtx, e.getMessage(), Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            Toast.makeText(mCtx, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the file at imagePath as an image with a fixed subject and text. saveBitmap must run
     * first, because Uri.fromFile needs a non-null file.
     */
    private void shareIt() {
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String shareSubject = "My Tweecher score";
        sharingIntent.setType("image/*");

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "In Tweecher, My highest score with screen shot");

        /*
         * Attach the image saved by saveBitmap
         */
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // createChooser lets the user pick the target app on every share.
        mCtx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Returns the context the adapter was created with.
     */
    public Context con(){
        return mCtx;
    }
}
