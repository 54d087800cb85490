/*
 * Binds each answer row of the test sheet to its Firebase value and turns taps on four option
 * areas into writes at "Current Affairs"/"P Test"/prevKey/Questions/Answers/feedKey.
 * onBindViewHolder reads the stored letter once to paint the check icons and the question number,
 * then attaches one click listener per option. Each click reads the current value again. It either
 * clears the value to "" when the chosen option is tapped a second time, or stores the new letter
 * and unchecks the other options. Each write fires the activity's child listener, which refreshes
 * the list so the row's number badge is repainted on rebind.
 */
package com.briravel.briravel;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class PdfTestSecondAdapter extends RecyclerView.Adapter<PdfTestSecondAdapter.RecyclerViewHolder>{

    /**
     * Used to inflate rows and to load the number badge drawables.
     */
    private Context mCtx;
    /**
     * The same list the activity appends to. getItemCount reads its size directly, so new rows
     * appear once the activity calls notifyDataSetChanged.
     */
    private List<PdfTestSecondItems> pdfTestSecondItemsList;

    /**
     * Reassigned on every bind to the same root. Click listeners read this field when the click
     * happens.
     */
    private DatabaseReference mDatabaseCurrent;
    private String answer = "";

    private RadioButton radioButton;
    public PdfTestSecondAdapter(Context mCtx, List<PdfTestSecondItems> pdfTestSecondItemsList) {
        this.mCtx = mCtx;
        this.pdfTestSecondItemsList = pdfTestSecondItemsList;
    }

    /**
     * All rows share one layout. The holder looks its views up once, so binds do not repeat
     * findViewById.
     */
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.pdf_test_second_items, null);

        return new RecyclerViewHolder(view);
    }

    /**
     * Holds the question number text, the four tappable option areas pdfSecond1 to pdfSecond4, and
     * the icon buttons inside them. Option n maps to the letters a, b, c, d in that order.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView pdfTestSecondNumber;

        private RelativeLayout pdfSecond1, pdfSecond2, pdfSecond3, pdfSecond4;

        private ImageButton pdfSecond1Bt, pdfSecond2Bt, pdfSecond3Bt, pdfSecond4Bt;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            pdfTestSecondNumber = itemView.findViewById(R.id.pdfTestSecondNumber);

            pdfSecond1 = itemView.findViewById(R.id.pdfSecond1);
            pdfSecond2 = itemView.findViewById(R.id.pdfSecond2);
            pdfSecond3 = itemView.findViewById(R.id.pdfSecond3);
            pdfSecond4 = itemView.findViewById(R.id.pdfSecond4);

            pdfSecond1Bt = itemView.findViewById(R.id.pdfSecond1Bt);
            pdfSecond2Bt = itemView.findViewById(R.id.pdfSecond2Bt);
            pdfSecond3Bt = itemView.findViewById(R.id.pdfSecond3Bt);
            pdfSecond4Bt = itemView.findViewById(R.id.pdfSecond4Bt);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        // Captured as final so that the async callbacks and click listeners below use this row's
        // keys.
        final PdfTestSecondItems pdfTestSecondItems = pdfTestSecondItemsList.get(position);

        // keepSynced mirrors the subtree locally, so the per-row reads and click reads below can
        // be answered from the local copy.
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        // The number shown is the answer's own child key. For example, a child keyed "3" shows
        // "3".
        holder.pdfTestSecondNumber.setText(pdfTestSecondItems.getFeedKey());

        // One-time read of this answer's current value. The icons and badge are painted only when
        // the read returns.
        mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Values are read as strings. "a" to "d" mark a chosen option, and any
                        // other value, including the "" written on clear, falls to the default
                        // case.
                        String stored = dataSnapshot.getValue(String.class);

                        // Example: a stored "c" checks the third icon, unchecks the rest, and
                        // gives the number the test_answered background with white text.
                        switch (stored) {
                            case "a":
                                holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_check);
                                holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfTestSecondNumber.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_answered));
                                holder.pdfTestSecondNumber.setTextColor(Color.parseColor("#FFFFFF"));
                                break;
                            case "b":
                                holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_check);
                                holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfTestSecondNumber.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_answered));
                                holder.pdfTestSecondNumber.setTextColor(Color.parseColor("#FFFFFF"));
                                break;
                            case "c":
                                holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_check);
                                holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfTestSecondNumber.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_answered));
                                holder.pdfTestSecondNumber.setTextColor(Color.parseColor("#FFFFFF"));
                                break;
                            case "d":
                                holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_check);
                                holder.pdfTestSecondNumber.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_answered));
                                holder.pdfTestSecondNumber.setTextColor(Color.parseColor("#FFFFFF"));
                                break;

                            // Unanswered row: all four icons are unchecked and the number returns
                            // to the outline style with black text. This also resets a recycled
                            // holder that last showed an answered row.
                            default:
                                holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                holder.pdfTestSecondNumber.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_number_outline));
                                holder.pdfTestSecondNumber.setTextColor(Color.parseColor("#000000"));
                                break;
                        }
                    }

                    // On a failed read the row keeps whatever icons and badge it already had.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


        // Option one maps to "a". The value is re-read on each click instead of trusting the
        // icons, so the toggle decides from what is actually stored.
        holder.pdfSecond1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                String stored = dataSnapshot.getValue(String.class);

                                // Tapping the option that is already chosen clears it. Only its
                                // own icon needs unchecking, since the others are already
                                // unchecked. The written "" is what the activity's submit query
                                // counts as unanswered.
                                if(stored.equals("a")) {

                                    holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);

                                    mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                            .setValue("");

                                }
                                else {

                                    // Otherwise this option becomes the single checked one. All
                                    // four icons are set because the previous choice may have been
                                    // any other letter.
                                    holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_check);
                                    holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);
                                    holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);

                                    // This write changes an Answers child, so the activity's
                                    // onChildChanged refreshes the list and the rebind repaints
                                    // the number badge as answered.
                                    mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                            .setValue("a");

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }
        });

        // Same toggle as option one, for the letter "b": a second tap writes "", and a first tap
        // checks only this icon and writes "b".
        holder.pdfSecond2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String stored = dataSnapshot.getValue(String.class);

                        if(stored.equals("b")) {

                            holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);

                            mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                    .setValue("");
                        }
                        else {

                            // The icons are set in a different order than in option one's branch,
                            // but the result is the same: only the second icon is checked.
                            holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_check);
                            holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);

                            mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                    .setValue("b");

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Same toggle for the letter "c", with "" written when "c" is already stored.
        holder.pdfSecond3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String stored = dataSnapshot.getValue(String.class);

                        if(stored.equals("c")) {

                            holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);

                            mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                    .setValue("");
                        }
                        else {

                            holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_check);
                            holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);

                            mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                    .setValue("c");

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Same toggle for the letter "d", the last of the four options.
        holder.pdfSecond4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String stored = dataSnapshot.getValue(String.class);

                        if(stored.equals("d")) {

                            holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_uncheck);

                            mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                    .setValue("");
                        }
                        else {

                            holder.pdfSecond4Bt.setBackgroundResource(R.drawable.ic_check);
                            holder.pdfSecond2Bt.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.pdfSecond3Bt.setBackgroundResource(R.drawable.ic_uncheck);
                            holder.pdfSecond1Bt.setBackgroundResource(R.drawable.ic_uncheck);

                            mDatabaseCurrent.child("P Test").child(pdfTestSecondItems.getPrevKey()).child("Questions").child("Answers").child(pdfTestSecondItems.getFeedKey())
                                    .setValue("d");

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
        return pdfTestSecondItemsList.size();
    }



}
