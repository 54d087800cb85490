/*
 * Shows a list of test questions, each with its four lettered options and the correct answer, and
 * then fills in the answer the signed-in user stored for that question. Each bind reads the test's
 * "Answers" node once, finds the user's uid under it, then "All", then the question's feed key,
 * and writes that value into the row. If any of those levels is missing, the user's answer line is
 * set to empty text. Positions and the item count both come from the list given to the
 * constructor.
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

public class InTestAnsStackAdapter extends RecyclerView.Adapter<InTestAnsStackAdapter.RecyclerViewHolder>{

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context mCtx;
    /**
     * The caller's list is kept as given and read on every bind and count.
     */
    private List<TestItems> testItemsList;
    /**
     * Reassigned on each bind, so it only ever holds the Answers node of the most recently bound
     * row.
     */
    private DatabaseReference mDatabaseFeed;
    private FirebaseAuth mAuth;

    public InTestAnsStackAdapter(Context mCtx, List<TestItems> testItemsList) {
        this.mCtx = mCtx;
        this.testItemsList = testItemsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.test_items_ans,null);
        return new RecyclerViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final TestItems testItems = testItemsList.get(position);

        // The test key comes from getFeedkeyPrev() while the question key is getFeedkey(); for a
        // test key "t1" the path is Current Affairs/P Test/t1/Answers.
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test").child(testItems.getFeedkeyPrev()).child("Answers");
        // Keeps a local copy of this node synced, so later one-off reads of it can be served from
        // the device.
        mDatabaseFeed.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        // The number shown is the question's feed key, so key "3" gives "Question 3".
        holder.testItemQuesNo.setText("Question " + testItems.getFeedkey());
        holder.testItemQues.setText(testItems.getQues());
        holder.testItempollbta.setText("a)  "+testItems.getOp1());
        holder.testItempollbtb.setText("b)  "+testItems.getOp2());
        holder.testItempollbtc.setText("c)  "+testItems.getOp3());
        holder.testItempollbtd.setText("d)  "+testItems.getOp4());
        holder.rightAnswer.setText("Right Answer: " + testItems.getAns());

        // A single read means an answer saved after the row is bound only appears when the row is
        // bound again.
        mDatabaseFeed.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both missing-answer branches clear the text, because a recycled holder may still
                // show the answer from the row it held before.
                if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())){
                    if (dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("All").hasChild(testItems.getFeedkey())) {
                        String answer = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("All").child(testItems.getFeedkey()).getValue(String.class);
                        holder.yourAnswer.setText("Your Answer: " + answer);
                    } else {
                        holder.yourAnswer.setText("");
                    }
                }
                else {holder.yourAnswer.setText("");}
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
     * Looks up the row's eight text views once, when the holder is created, so binding only sets
     * their text.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView testItemQuesNo, testItemQues;
        private TextView testItempollbta, testItempollbtb, testItempollbtc, testItempollbtd;
        private TextView yourAnswer, rightAnswer;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            testItemQuesNo = (TextView) itemView.findViewById(R.id.testItemQuesNoA);
            testItemQues = (TextView) itemView.findViewById(R.id.testItemQuesA);
            testItempollbta = (TextView) itemView.findViewById(R.id.testItempollbtaA);
            testItempollbtb = (TextView) itemView.findViewById(R.id.testItempollbtbA);
            testItempollbtc = (TextView) itemView.findViewById(R.id.testItempollbtcA);
            testItempollbtd = (TextView) itemView.findViewById(R.id.testItempollbtdA);
            yourAnswer = (TextView) itemView.findViewById(R.id.yourAnswer);
            rightAnswer = (TextView) itemView.findViewById(R.id.rightAnswer);
        }
    }

}
