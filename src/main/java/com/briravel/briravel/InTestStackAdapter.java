/*
 * Shows a list of four-option quiz questions and stores the signed-in user's chosen option for
 * each one in the Firebase Realtime Database. Binding a row builds the reference Current Affairs/P
 * Test/<previous feed key>/Answers and registers a listener on the user's node under it. That
 * listener repaints the four check icons and label colours from the node's All entry. Tapping an
 * option does a one-shot read of the same node, then either clears the question's All, Right and
 * Wrong entries (when that option was already stored) or writes the option into All and marks the
 * question under Right or Wrong against the item's answer. The click handlers never touch views,
 * and they share the adapter-wide reference, auth object and per-option flags with every row.
 */
package com.briravel.briravel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

/**
 * RecyclerView adapter whose rows each show one TestItems question from R.layout.test_items, with
 * its four options as tappable areas.
 */
public class InTestStackAdapter extends RecyclerView.Adapter<InTestStackAdapter.RecyclerViewHolder> {

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context mCtx;
    /**
     * Kept by reference, not copied; positions index straight into it, so the caller must pair
     * changes to it with the usual RecyclerView notify calls.
     */
    private List<TestItems> testItemsList;
    /**
     * Assigned on every bind; the click handlers read it at tap time to get the current user's
     * uid.
     */
    private FirebaseAuth mAuth;
    /**
     * Answers node of the most recently bound item; reassigned in each onBindViewHolder and read
     * by the click handlers when they fire, not when they were created.
     */
    private DatabaseReference mDatabaseFeed;

    /**
     * One flag per option, shared by all rows: a tap sets it before its read, and the read's
     * callback writes only while it is still set, then clears it. Example: two quick taps on
     * option a start two reads; the first callback writes and clears mOp1, so the second callback
     * finds false and writes nothing.
     */
    private boolean mOp1 = false;
    private boolean mOp2 = false;
    private boolean mOp3 = false;
    private boolean mOp4 = false;

    /**
     * Only stores the context and list; every Firebase reference and listener is set up per bind
     * instead.
     */
    public InTestStackAdapter(Context context, List<TestItems> testItemsList) {
        this.mCtx = context;
        this.testItemsList = testItemsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row root's layout_ attributes are not resolved against
        // the RecyclerView; the holder constructor then looks up the option views once.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.test_items, null);
        return new RecyclerViewHolder(view);
    }

    /**
     * The lint suppression covers the labels built by concatenating literals with item text.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Runs before the add below because holders are reused across positions; it empties the
        // set that the previous binding of this holder filled before this item's listener goes in.
        holder.listeners.removeAll();

        // The item is captured as final so the listener and click callbacks below can read its
        // feed key and answer later.
        final TestItems testItems= testItemsList.get(position);

        // The path is rebuilt for each item because the key under P Test comes from the item's
        // getFeedkeyPrev, so rows with different previous keys point at different Answers nodes.
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test").child(testItems.getFeedkeyPrev()).child("Answers");
        // keepSynced makes the Firebase client keep this path's local cache current, so the
        // one-shot reads in the click handlers can be answered from fresh cached data.
        mDatabaseFeed.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();
        // The uid of the current user names the watched node, so a user must be signed in for the
        // bind to work; everything below reads and writes under Answers/<uid>.
        holder.listeners.add(mDatabaseFeed.child(mAuth.getCurrentUser().getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // All maps each question's feed key to the stored option letter; with no entry for
                // this key every option is drawn unchecked.
                if (dataSnapshot.child("All").hasChild(testItems.getFeedkey())) {
                    String Answer = dataSnapshot.child("All").child(testItems.getFeedkey()).getValue(String.class);
                    // Exactly one option gets ic_check and the red #B21E1E label, and the other
                    // three get ic_uncheck and black. Example: All/<key> = "c" checks option 3 and
                    // leaves 1, 2 and 4 plain. A stored value other than a to d matches no case
                    // and leaves the views as they were.
                    switch (Answer) {
                        case "a":
                            holder.testItemoption1poll.setBackgroundResource(R.drawable.ic_check);
                            holder.testItempollbta.setTextColor(Color.parseColor("#B21E1E"));

                            holder.testItemoption2poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtb.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption3poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtc.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption4poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtd.setTextColor(Color.parseColor("#000000"));

                            break;
                        case "b":
                            holder.testItemoption1poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbta.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption2poll.setBackgroundResource(R.drawable.ic_check);
                            holder.testItempollbtb.setTextColor(Color.parseColor("#B21E1E"));

                            holder.testItemoption3poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtc.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption4poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtd.setTextColor(Color.parseColor("#000000"));

                            break;
                        case "c":
                            holder.testItemoption1poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbta.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption2poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtb.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption3poll.setBackgroundResource(R.drawable.ic_check);
                            holder.testItempollbtc.setTextColor(Color.parseColor("#B21E1E"));

                            holder.testItemoption4poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtd.setTextColor(Color.parseColor("#000000"));

                            break;
                        case "d":
                            holder.testItemoption1poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbta.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption2poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtb.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption3poll.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.testItempollbtc.setTextColor(Color.parseColor("#000000"));

                            holder.testItemoption4poll.setBackgroundResource(R.drawable.ic_check);
                            holder.testItempollbtd.setTextColor(Color.parseColor("#B21E1E"));

                            break;
                    }
                } else {
                    // All four are reset explicitly because a reused holder may still show the
                    // check it was given for the item it bound before.
                    holder.testItemoption1poll.setBackgroundResource(R.drawable.ic_uncheck);
                    holder.testItempollbta.setTextColor(Color.parseColor("#000000"));

                    holder.testItemoption2poll.setBackgroundResource(R.drawable.ic_uncheck);
                    holder.testItempollbtb.setTextColor(Color.parseColor("#000000"));

                    holder.testItemoption3poll.setBackgroundResource(R.drawable.ic_uncheck);
                    holder.testItempollbtc.setTextColor(Color.parseColor("#000000"));

                    holder.testItemoption4poll.setBackgroundResource(R.drawable.ic_uncheck);
                    holder.testItempollbtd.setTextColor(Color.parseColor("#000000"));

                }
            }

            // Read failures are ignored, so the row keeps whatever it currently shows.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The feed key doubles as the displayed question number and as the child key under All,
        // Right and Wrong; for example, key 7 shows "Question 7".
        holder.testItemQuesNo.setText("Question "+ testItems.getFeedkey());
        holder.testItemQues.setText(testItems.getQues());
        // Each label is prefixed with the same letter the database stores for that option, so "a)"
        // pairs with the value "a" written by the first handler.
        holder.testItempollbta.setText("a)  "+testItems.getOp1());
        holder.testItempollbtb.setText("b)  "+testItems.getOp2());
        holder.testItempollbtc.setText("c)  "+testItems.getOp3());
        holder.testItempollbtd.setText("d)  "+testItems.getOp4());

        // The whole RelativeLayout around option a is the tap target. The handler only reads and
        // writes the database; any redraw of the check marks comes from the listener registered
        // above, not from here.
        holder.testItemevery1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp1 = true;
                // A one-shot read of the user's node gives the current choice before deciding
                // between clearing and choosing; the reference used is mDatabaseFeed as it stands
                // at tap time.
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mOp1) {
                            // An existing All entry means the question already has a choice, which
                            // is either this option or another one.
                            if(dataSnapshot.child("All").hasChild(testItems.getFeedkey())){
                                String value = dataSnapshot.child("All").child(testItems.getFeedkey()).getValue(String.class);
                                // Tapping the stored option again clears the choice: All, Right
                                // and Wrong for this key are all removed, so the question counts
                                // as unanswered.
                                if(value.equals("a")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                }
                                else{
                                    // Switching from another option stores a and keeps Right and
                                    // Wrong exclusive by setting one to y and removing the other.
                                    // Example: All/5 was c and getAns() is a, so All/5 becomes a,
                                    // Right/5 becomes y and Wrong/5 is removed.
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("a");

                                    if(testItems.getAns().equals("a")){
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                    }
                                    else{
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    }
                                }
                                // Cleared only after the writes are issued, so a later callback
                                // from an earlier overlapping read is skipped.
                                mOp1 = false;
                            }
                            else{
                                // No earlier choice: store a and write only the matching Right or
                                // Wrong entry as y; the other entry is left untouched.
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("a");
                                if(testItems.getAns().equals("a")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                }
                                else{
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                }
                                // Both branches clear the flag, so the next tap must set it again
                                // before its callback can write.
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

        // Same flow as option a, using letter b and flag mOp2. Tapping b while a is stored
        // replaces it, and tapping b while b is stored clears the question.
        holder.testItemevery2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp2 = true;
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Writes happen only while mOp2 is still set by the tap that started this
                        // read.
                        if (mOp2) {
                            if(dataSnapshot.child("All").hasChild(testItems.getFeedkey())){
                                String value = dataSnapshot.child("All").child(testItems.getFeedkey()).getValue(String.class);
                                // A stored b means this tap toggles the choice off, removing All,
                                // Right and Wrong for the key.
                                if(value.equals("b")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                }
                                else{
                                    // Example: All/2 was a and getAns() is d, so All/2 becomes b,
                                    // Wrong/2 becomes y and Right/2 is removed.
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("b");

                                    if(testItems.getAns().equals("b")){
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                    }
                                    else{
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    }
                                }
                                mOp2 = false;
                            }
                            else{
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("b");
                                if(testItems.getAns().equals("b")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                }
                                else{
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                }
                                mOp2 = false;
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Same flow as option a, using letter c and flag mOp3; the answer key is compared against
        // c.
        holder.testItemevery3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp3 = true;
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mOp3) {
                            if(dataSnapshot.child("All").hasChild(testItems.getFeedkey())){
                                String value = dataSnapshot.child("All").child(testItems.getFeedkey()).getValue(String.class);
                                // A stored c means this tap toggles the choice off.
                                if(value.equals("c")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                }
                                else{
                                    // Replacing another letter rewrites All to c and moves the
                                    // mark between Right and Wrong to match getAns().
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("c");

                                    if(testItems.getAns().equals("c")){
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                    }
                                    else{
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    }
                                }
                                mOp3 = false;
                            }
                            else{
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("c");
                                if(testItems.getAns().equals("c")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                }
                                else{
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                }
                                mOp3 = false;
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Same flow as option a, using letter d and flag mOp4; the answer key is compared against
        // d.
        holder.testItemevery4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOp4 = true;
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (mOp4) {
                            if(dataSnapshot.child("All").hasChild(testItems.getFeedkey())){
                                String value = dataSnapshot.child("All").child(testItems.getFeedkey()).getValue(String.class);
                                // A stored d means this tap toggles the choice off.
                                if(value.equals("d")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                }
                                else{
                                    // Replacing another letter rewrites All to d; if getAns() is
                                    // d, Right becomes y and Wrong is removed, otherwise the
                                    // reverse.
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("d");

                                    if(testItems.getAns().equals("d")){
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).removeValue();
                                    }
                                    else{
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).removeValue();
                                    }
                                }
                                mOp4 = false;
                            }
                            else{
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).setValue("d");
                                if(testItems.getAns().equals("d")){
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(testItems.getFeedkey()).setValue("y");
                                }
                                else{
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(testItems.getFeedkey()).setValue("y");
                                }
                                mOp4 = false;
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

    }


    @Override
    public int getItemCount() {
        // The count follows the backing list's size at the moment the RecyclerView asks, since the
        // list is not copied.
        return testItemsList.size();
    }

    /**
     * Holds one row's views so they are found once per inflation and reused on every later bind of
     * the holder.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Built from the row's own context; onBindViewHolder empties it and then adds one listener
         * each time this holder is bound.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());
        /**
         * Shows the question number taken from the feed key.
         */
        private TextView testItemQuesNo;
        private TextView testItemQues;

        /**
         * Each option is made of a RelativeLayout tap target, an ImageButton showing ic_check or
         * ic_uncheck, and a TextView label whose colour marks the chosen option.
         */
        private RelativeLayout testItemevery1;
        private ImageButton testItemoption1poll;
        private TextView testItempollbta;

        private RelativeLayout testItemevery2;
        private ImageButton testItemoption2poll;
        private TextView testItempollbtb;

        private RelativeLayout testItemevery3;
        private ImageButton testItemoption3poll;
        private TextView testItempollbtc;

        private RelativeLayout testItemevery4;
        private ImageButton testItemoption4poll;
        private TextView testItempollbtd;

        /**
         * The ids must exist in R.layout.test_items with matching view types, since each lookup is
         * cast straight to the field's type.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);

            testItemQuesNo = (TextView) itemView.findViewById(R.id.testItemQuesNo);
            testItemQues = (TextView) itemView.findViewById(R.id.testItemQues);

            testItemevery1 = (RelativeLayout) itemView.findViewById(R.id.testItemevery1);
            testItemoption1poll = (ImageButton) itemView.findViewById(R.id.testItemoption1poll);
            testItempollbta = (TextView) itemView.findViewById(R.id.testItempollbta);

            testItemevery2 = (RelativeLayout) itemView.findViewById(R.id.testItemevery2);
            testItemoption2poll = (ImageButton) itemView.findViewById(R.id.testItemoption2poll);
            testItempollbtb = (TextView) itemView.findViewById(R.id.testItempollbtb);

            testItemevery3 = (RelativeLayout) itemView.findViewById(R.id.testItemevery3);
            testItemoption3poll = (ImageButton) itemView.findViewById(R.id.testItemoption3poll);
            testItempollbtc = (TextView) itemView.findViewById(R.id.testItempollbtc);

            testItemevery4 = (RelativeLayout) itemView.findViewById(R.id.testItemevery4);
            testItemoption4poll = (ImageButton) itemView.findViewById(R.id.testItemoption4poll);
            testItempollbtd = (TextView) itemView.findViewById(R.id.testItempollbtd);
        }
    }


}
