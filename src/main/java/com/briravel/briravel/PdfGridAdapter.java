/*
 * Shows the questions of test feedKey as a grid of labels, one per entry in key. Each cell listens
 * to Current Affairs/P Test/<feedKey>/Answers/<uid>/All. A cell is drawn filled with white text
 * when the signed-in user has a child named after its label, and outlined with black text
 * otherwise. The listener set is stored as the view's tag, so it moves with the view when the grid
 * recycles it.
 */
package com.briravel.briravel;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PdfGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Question labels in display order; each also names the child checked under the user's All
     * node.
     */
    private ArrayList<String> key;
    private DatabaseReference mDatabaseAnswers;
    private FirebaseAuth mAuth;
    private String institute;
    private String feedKey;


    public PdfGridAdapter(Context context, ArrayList<String> key, String institute, String feedKey) {
        this.context = context;
        this.key = key;
        this.institute = institute;
        this.feedKey = feedKey;
    }

    @Override
    public int getCount() {
        return key.size();
    }

    @Override
    public Object getItem(int position) {
        return key.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to its question only while the list does
        // not change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mDatabaseAnswers = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test").child(feedKey).child("Answers");
        mDatabaseAnswers.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();
        View view = convertView;
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused; its text, background and text color are reset below, and
        // the listener of the question it showed before goes (all go when the screen closes).
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.pdf_test_grid_items, null);
            view.setTag(new DatabaseListeners(context));
        }
        // Every view this adapter inflates gets its DatabaseListeners tag before first use, so the
        // cast finds one on recycled views too.
        final DatabaseListeners listeners = (DatabaseListeners) view.getTag();
        listeners.removeAll();
        final TextView pdfTestGridText = view.findViewById(R.id.pdfTestGridText);
        pdfTestGridText.setText(key.get(position));
        // The callback runs on the current answers first and again whenever they change, so a cell
        // recolors as soon as an answer is saved.
        listeners.add(mDatabaseAnswers.child(mAuth.getCurrentUser().getUid()).child("All"), new ValueEventListener() {
            // setBackground exists from API 16, hence the annotation.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // position is final and captured, so the callback checks the label this view was
                // bound for.
                if (dataSnapshot.hasChild(key.get(position))) {
                    pdfTestGridText.setBackground(ContextCompat.getDrawable(context, R.drawable.test_answered));
                    pdfTestGridText.setTextColor(Color.parseColor("#FFFFFF"));
                }else{
                    pdfTestGridText.setBackground(ContextCompat.getDrawable(context, R.drawable.test_number_outline));
                    pdfTestGridText.setTextColor(Color.parseColor("#000000"));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return view;
    }
}
