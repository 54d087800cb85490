/*
 * Binds dashboard entries to rows, one row per CurrentItemsMains in the list it is given. Each
 * bind reads the "Current Affairs/P Test" node once and looks for a child named by the item's feed
 * key. If that child exists, the top three text views show its name, category and date; if not,
 * they show "DELETED" and two dashes. The bottom three views always come from the item's own
 * getQues, getCategory and getDate values. The constructor keeps a reference to the caller's list,
 * so the owning screen adds items to it and then calls notifyDataSetChanged.
 */
package com.briravel.briravel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class PublicDashboardInstAdapter extends RecyclerView.Adapter<PublicDashboardInstAdapter.RecyclerViewHolder> {

    private Context mCtx;
    /**
     * Reassigned on every bind; the listener a bind creates uses only that bind's holder and item,
     * not this field.
     */
    private DatabaseReference mDatabaseTest;
    private FirebaseAuth mAuth;
    /**
     * Shared by reference with the screen that created the adapter, so getItemCount always reads
     * the list's current size.
     */
    private List<CurrentItemsMains> currentItemsMainsList;

    public PublicDashboardInstAdapter(Context mCtx, List<CurrentItemsMains> currentItemsMainsList) {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.dashboard_inst_items, null);
        return new RecyclerViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Final so that the listener below, which runs later, can still read this row's item.
        final CurrentItemsMains currentItemsMains = currentItemsMainsList.get(position);

        // keepSynced asks the client to keep a local copy of this node current, so repeated binds
        // can often be answered from that copy.
        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        // A single-value listener fires once and then detaches, so scrolling does not pile up live
        // listeners; the row texts are set only when that read completes.
        mDatabaseTest.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A feed key with no matching child under P Test, for example one whose node was
                // removed, takes the else branch and shows "DELETED".
                if (dataSnapshot.hasChild(currentItemsMains.getFeedKey())) {
                    String title = dataSnapshot.child(currentItemsMains.getFeedKey()).child("name").getValue(String.class);
                    String category = dataSnapshot.child(currentItemsMains.getFeedKey()).child("category").getValue(String.class);
                    String date = dataSnapshot.child(currentItemsMains.getFeedKey()).child("date").getValue(String.class);

                    holder.mainsHeading.setText(title);
                    holder.mainsTopic.setText(category);
                    holder.mainsDate.setText(date);

                    holder.rinfo.setText(currentItemsMains.getQues());
                    holder.qinfo.setText(currentItemsMains.getCategory());
                    holder.ainfo.setText(currentItemsMains.getDate());
                } else {
                    holder.mainsHeading.setText("DELETED");
                    holder.mainsTopic.setText(" - ");
                    holder.mainsDate.setText(" - ");

                    holder.rinfo.setText(currentItemsMains.getQues());
                    holder.qinfo.setText(currentItemsMains.getCategory());
                    holder.ainfo.setText(currentItemsMains.getDate());

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return currentItemsMainsList.size();
    }

    /**
     * Looks up the six text views once per inflated row, so each later bind only sets text and
     * never repeats findViewById.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView mainsHeading, mainsTopic, mainsDate;
        private TextView rinfo, qinfo, ainfo;


        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mainsHeading = (TextView) itemView.findViewById(R.id.mainsHeading);
            mainsTopic = (TextView) itemView.findViewById(R.id.mainsTopic);
            mainsDate = (TextView) itemView.findViewById(R.id.mainsDate);

            rinfo = (TextView) itemView.findViewById(R.id.rinfo);
            qinfo = (TextView) itemView.findViewById(R.id.qinfo);
            ainfo = (TextView) itemView.findViewById(R.id.ainfo);
        }
    }
}
