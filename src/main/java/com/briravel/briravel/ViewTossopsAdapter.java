/*
 * Binds each ViewTossopsItems entry to a row and fills the row from Firebase Realtime Database.
 * Every bind first clears the holder's earlier listeners, then attaches a Users listener that sets
 * the name and profile picture from the row's key. The row's mode string picks the rest:
 * viewAnswers watches a P Mains answer to show or hide the result badge, and viewAnswersT reads a
 * P Test node once to compute a score. Only viewTossops and viewAnswers rows get a click target.
 * The item list is owned by the caller and read here by position.
 */
package com.briravel.briravel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ViewTossopsAdapter extends  RecyclerView.Adapter<ViewTossopsAdapter.RecyclerViewHolder>{

    private Context mCtx;
    /**
     * right, wrong and questionCount are shared by all rows; each viewAnswersT callback overwrites
     * them and reads them within the same call.
     */
    Long right = 0L;
    Long wrong = 0L;
    Long questionCount = 0L;
    private DatabaseReference mDatabaseUsers;
    private List<ViewTossopsItems> viewTossopsItemsList;
    private DatabaseReference mDatabaseMains, mDatabaseTest;

//getting the context and items list with constructor
    public ViewTossopsAdapter(Context mCtx, List<ViewTossopsItems> viewTossopsItemsList) {
        this.mCtx = mCtx;
        this.viewTossopsItemsList = viewTossopsItemsList;
    }

    @Override

    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item layout's own layout_ attributes are not
        // applied from a parent, so RecyclerView gives the row default layout params.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.view_tossops_items, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Clears listeners left from the item this holder showed before, so a recycled holder is
        // not rewritten by its old row's data.
        holder.listeners.removeAll();
        final ViewTossopsItems viewTossopsItems = viewTossopsItemsList.get(position);

        // These references and keepSynced calls are redone on every bind; the fields only keep the
        // latest ones.
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);
        mDatabaseMains = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Mains");
        mDatabaseMains.keepSynced(true);
        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);

        // The font is loaded from assets on each bind and is only used for the test score.
        Typeface briravelFont2 = Typeface.createFromAsset(mCtx.getAssets(), "fonts/comicsans.ttf");


        // This listener stays attached until the holder is bound again or the screen closes, so
        // later changes to the user's name or profilePic rewrite this holder's views.
        holder.listeners.add(mDatabaseUsers.child(viewTossopsItems.getvKey()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String name = dataSnapshot.child("name").getValue(String.class);
                final String profilePic = dataSnapshot.child("profilePic").getValue(String.class);

                holder.vName.setText(name);
                // The first attempt reads only Picasso's cache (OFFLINE); onError retries the same
                // URL with network allowed, and both fall back to the unknown drawable.
                Picasso.with(viewTossopsItems.getContext()).load(profilePic).centerInside().fit().error(R.drawable.unknown).networkPolicy(NetworkPolicy.OFFLINE).into(holder.vProfile,new Callback (){


                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(viewTossopsItems.getContext()).load(profilePic).error(R.drawable.unknown).centerInside().fit().into(holder.vProfile);

                    }

                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // viewAnswers rows keep a live listener on P Mains/<currentkey>/Answers/<vKey>, so
        // currentkey must be set for this mode.
        if(viewTossopsItems.getIntent().equals("viewAnswers")){
            holder.listeners.add(mDatabaseMains.child(viewTossopsItems.getCurrentkey()).child("Answers").child(viewTossopsItems.getvKey()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String score = dataSnapshot.child("score").getValue(String.class);

                    // vResult is hidden only when score equals "/12.5" exactly; a missing score
                    // (null) leaves it visible.
                    if("/12.5".equals(score)){
                        holder.vResult.setVisibility(View.INVISIBLE);
                    } else {
                        holder.vResult.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        if(viewTossopsItems.getIntent().equals("viewAnswersT")){
            // A one-time read of the whole test node, not registered with holder.listeners, so it
            // is not removed when the holder is bound again.
            mDatabaseTest.child(viewTossopsItems.getCurrentkey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String marks = dataSnapshot.child("marks").getValue(String.class);
                    Double negative = dataSnapshot.child("negative").getValue(Double.class);

                    // questionCount comes from Questions/Answers when the test has a "pdf"
                    // child, and from Questions otherwise.
                    if(dataSnapshot.hasChild("pdf")){
                        questionCount = dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                    } else {
                        questionCount = dataSnapshot.child("Questions").getChildrenCount();
                    }

                    // Right and Wrong are counted by their children, so each answer key counts
                    // once whatever its value.
                    right = dataSnapshot.child("Answers").child(viewTossopsItems.getvKey()).child("Right").getChildrenCount();
                    wrong = dataSnapshot.child("Answers").child(viewTossopsItems.getvKey()).child("Wrong").getChildrenCount();

                    // marks must be integer text; null or a decimal such as "2.5" makes
                    // Integer.valueOf throw, and negative must also be present because it is
                    // unboxed below.
                    Integer marksPerQuestion = Integer.valueOf(marks);
                    // The total is marks times question count, e.g. 4 × 25 = 100.
                    Integer mtotal = (marksPerQuestion * questionCount.intValue());

                    // For example, with marks 2, questionCount 10, right 7, wrong 3 and negative 0.33: 14 −
                    // 1.98 = 12.02, so the view shows "12.02 / 20". String.format uses the default
                    // locale, so the decimal separator can be a comma.
                    double finalScore =  (right*marksPerQuestion) - (wrong*marksPerQuestion*negative);
                    String score = String.format("%.2f", finalScore);

                    holder.vScore.setText(score + " / " + Integer.toString(mtotal));
                    holder.vScore.setTypeface(briravelFont2, Typeface.BOLD);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Clicks act only in viewTossops and viewAnswers modes; viewAnswersT rows do nothing when
        // clicked.
        holder.vLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(viewTossopsItems.getIntent().equals("viewTossops")) {
                    Intent intent = new Intent(mCtx, UserProfile.class);
                    intent.putExtra("otherUser", viewTossopsItems.getvKey());
                    mCtx.startActivity(intent);
                } else if (viewTossopsItems.getIntent().equals("viewAnswers")) {
                    Intent intent = new Intent(mCtx, CurrentAffairsMainsBody.class);
                    intent.putExtra("currentkey", viewTossopsItems.getCurrentkey());
                    // institute is read only in this branch; the viewTossops screen leaves it
                    // null.
                    intent.putExtra("institute", viewTossopsItems.getInstitute());
                    intent.putExtra("userid", viewTossopsItems.getvKey());
                    mCtx.startActivity(intent);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the list that ViewTossops appends to, so the count grows with each
        // notifyDataSetChanged there.
        return viewTossopsItemsList.size();
    }

//Inner Class
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView vName;
        private TextView vScore;
        private CircleImageView vProfile;
        private RelativeLayout vLayout;
        private CircleImageView vResult;
        /**
         * Field initializers run after super(itemView), so itemView is already set when getContext
         * is called.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            vName = (TextView) itemView.findViewById(R.id.vName);
            vProfile = (CircleImageView) itemView.findViewById(R.id.vProfile);
            vLayout = (RelativeLayout) itemView.findViewById(R.id.vLayout);
            vResult = (CircleImageView) itemView.findViewById(R.id.vResult);
            vScore = (TextView) itemView.findViewById(R.id.vScore);
        }
    }


}
