/*
 * Shows the answer review of a PDF test, one row per question. Each bind reads Current Affairs/P
 * Test/<feedKey> once and shows the question label and the correct answer from
 * Questions/Answers/<label>. It also shows the user's own answer from Answers/<uid>/All/<label>
 * and colors the row: filled with green answer text when the two match, the not-answered drawable
 * with red text when they differ. No listener is kept, so answers changed later show only when the
 * row is bound again.
 */
package com.briravel.briravel;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class PdfTestAnsStackAdapter extends RecyclerView.Adapter<PdfTestAnsStackAdapter.RecyclerViewHolder> {

    private Context mCtx;
    private List<PdfTestSecondItems> testItemsList;
    private DatabaseReference mDatabaseFeed;
    private FirebaseAuth mAuth;

    public PdfTestAnsStackAdapter(Context mCtx, List<PdfTestSecondItems> testItemsList) {
        this.mCtx = mCtx;
        this.testItemsList = testItemsList;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.pdf_test_ans_items, null);
        return new RecyclerViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final PdfTestSecondItems testItems = testItemsList.get(position);
        // Rebuilt for each row, since every row carries its own feed key.
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test").child(testItems.getFeedKey());
        mDatabaseFeed.keepSynced(true);
        // Read at bind time; the callback uses its current user for every uid lookup.
        mAuth = FirebaseAuth.getInstance();
        // prevKey serves both as the label shown and as the child name looked up under each
        // Answers node.
        holder.pdfAnsText.setText(testItems.getPrevKey());
        // A single read: the callback runs once with the data as it stands and is then dropped.
        mDatabaseFeed.addListenerForSingleValueEvent(new ValueEventListener() {
            // setBackground needs API 16, hence the annotation.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing correct answer reads as null, which leaves the middle text empty.
                String correctText = dataSnapshot.child("Questions").child("Answers").child(testItems.getPrevKey()).getValue(String.class);
                holder.pdfAnsTextR.setText(correctText);
                // Three cases: a user with no answers at all sees a blank, a user who skipped this
                // question sees a dash, and otherwise the two answers are compared. The row starts
                // from the unanswered look, as a recycled row may still show another's colors.
                holder.pdfAnsText.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_number_outline));
                holder.pdfAnsText.setTextColor(Color.parseColor("#000000"));
                holder.pdfAnsTextA.setTextColor(Color.parseColor("#000000"));
                if (dataSnapshot.child("Answers").hasChild(mAuth.getCurrentUser().getUid())) {
                    if (dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("All").hasChild(testItems.getPrevKey())) {
                        // The stored answer is read as a String, so answers must be saved as text.
                        String answerIs = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getPrevKey()).getValue(String.class);
                        holder.pdfAnsTextA.setText(answerIs);
                        // The comparison is exact and case-sensitive: "b" against "B" is shown as
                        // wrong.
                        if (answerIs.equals(correctText)) {
                            holder.pdfAnsText.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_answered));
                            holder.pdfAnsText.setTextColor(Color.parseColor("#FFFFFF"));
                            holder.pdfAnsTextA.setTextColor(Color.parseColor("#228B22"));
                        } else {
                            holder.pdfAnsText.setBackground(ContextCompat.getDrawable(mCtx, R.drawable.test_not_answered));
                            holder.pdfAnsText.setTextColor(Color.parseColor("#FFFFFF"));
                            holder.pdfAnsTextA.setTextColor(Color.parseColor("#B21E1E"));
                        }
                    } else {
                        holder.pdfAnsTextA.setText("\u2013");
                    }
                } else {
                    holder.pdfAnsTextA.setText("");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return testItemsList.size();
    }

    /**
     * Holds the three text views of a row: the label, the correct answer and the user's answer, as
     * bound in onBindViewHolder.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView pdfAnsText;
        private TextView pdfAnsTextR;
        private TextView pdfAnsTextA;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            pdfAnsText = itemView.findViewById(R.id.pdfAnsText);
            pdfAnsTextR = itemView.findViewById(R.id.pdfAnsTextR);
            pdfAnsTextA = itemView.findViewById(R.id.pdfAnsTextA);
        }
    }
}
