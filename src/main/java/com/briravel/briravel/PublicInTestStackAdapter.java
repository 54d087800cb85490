/*
 * Adapter that turns a list of CurrentItemsMains into test cards, filling each card from the item
 * and from the Firebase node "Current Affairs/P Test/<feedKey>". In "Dashboard" mode the item
 * supplies little more than the feed key, and name, institute, category and date come from that
 * node. In other modes they come from the item, and the node is read only for time, question
 * count, type and answers. Each card then shows one of three states: attempted (score and result
 * button), free or paid (start button), or unpaid (price button). The state for paid tests comes
 * from "UsersPaid". The institute logo uses a listener that stays attached and is kept in
 * holder.listeners, which each bind clears first. Click handlers read the test node again and open
 * the instructions, answers or payment screen with "feedkey" and "institute" extras.
 */
package com.briravel.briravel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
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

public class PublicInTestStackAdapter extends RecyclerView.Adapter<PublicInTestStackAdapter.RecyclerViewHolder>
{
    /**
     * Shared by every row: each score callback overwrites these counts, so they hold the values
     * from whichever callback ran last, not those of any one card.
     */
    Long right= 0L,wrong=0L,totalQuestions=0L;
    /**
     * Shared like the counts above; each callback writes it just before using it to build the "N
     * Questions" label.
     */
    private Long questionCount=0L;
    Boolean pdf=false;
    /**
     * Overwritten by any row's callback with the last amount string it read.
     */
    private String rs;


    /**
     * Points at the "Current Affairs" root and is reassigned on every bind; the click handlers
     * read it when tapped, not when bound.
     */
    private DatabaseReference mDatabaseCurrentUsers;
    private FirebaseAuth mAuth;

    /**
     * Used to inflate rows, load fonts from assets and start the next screens, so it must be able
     * to start activities.
     */
    private Context mCtx;
    /**
     * Read by position in onBindViewHolder and sized by getItemCount; the caller owns it and must
     * notify the adapter after changing it.
     */
    private List<CurrentItemsMains> currentItemsMainsList;

    /**
     * Keeps both arguments as given; no Firebase work happens until a row is bound.
     */
    public PublicInTestStackAdapter(Context mCtx, List<CurrentItemsMains> currentItemsMainsList)
    {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the view is not attached here; the RecyclerView adds it
        // itself.
        View view= LayoutInflater.from(mCtx).inflate(R.layout.public_test_items,null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Drops the listeners registered through this holder for the item it showed before, so a
        // recycled card can't keep receiving the old institute's logo updates.
        holder.listeners.removeAll();
        final CurrentItemsMains currentItemsMains=currentItemsMainsList.get(position);
        // Kept on the holder so async callbacks can tell whether the card still shows this item
        // once their data arrives.
        holder.feedKey=currentItemsMains.getFeedKey();
        // keepSynced keeps this subtree current in the local cache, so the many single-value reads
        // below and in the click handlers can be answered from it.
        mDatabaseCurrentUsers= FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrentUsers.keepSynced(true);
        mAuth= FirebaseAuth.getInstance();
        // Both fonts are loaded from assets on every bind and captured by the callbacks below.
        Typeface baskvl = Typeface.createFromAsset(mCtx.getAssets(), "fonts/baskvl.ttf");
        Typeface comicsans = Typeface.createFromAsset(mCtx.getAssets(), "fonts/comicsans.ttf");
        // Cards opened with intent "publicTestIn" hide the institute block; the rest of the bind
        // is the same as for any other non-Dashboard intent.
        if(currentItemsMains.getIntent().equals("publicTestIn")) {
            holder.instLayout.setVisibility(View.GONE);
        }
        // Dashboard items don't carry the test's name, institute, category or date, so all of them
        // come from the test node before anything is shown.
        if(currentItemsMains.getIntent().equals("Dashboard")) {

            // A single read: later changes to the test node don't update this card until it is
            // bound again.
            mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Guards against recycling: if the holder was bound to key A and then rebound
                    // to key B before A's data came, A's callback sees holder.feedKey equal to B
                    // and stops here.
                    if(!currentItemsMains.getFeedKey().equals(holder.feedKey)) return;
                    String institute=dataSnapshot.child("institute").getValue(String.class);
                    String name=dataSnapshot.child("name").getValue(String.class);
                    String category=dataSnapshot.child("category").getValue(String.class);
                    String date=dataSnapshot.child("date").getValue(String.class);
                    // The amount is read but not shown by this branch; Dashboard cards never show
                    // the price button.
                    rs=dataSnapshot.child("amount").getValue(String.class);
                    String time=dataSnapshot.child("time").getValue(String.class);
                    // Tests with a "pdf" child keep their entries under Questions/Answers, while
                    // others keep one child per question directly under Questions. With 25
                    // children the label reads "25 Questions".
                    if(dataSnapshot.hasChild("pdf"))
                    {
                        questionCount = dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                    }else {
                        questionCount= dataSnapshot.child("Questions").getChildrenCount();
                    }
                    holder.extraInfoQues.setText(questionCount + " Questions");
                    // Builds a suffix for the line next to the question count, e.g. "  |  30 mins"
                    // for time "30".
                    holder.extraInfoTime.setText("  |  "+time + " mins");

                    // This listener stays attached until the holder is bound again or the screen
                    // closes, and runs again whenever the institute's logo URL changes, not just once.
                    holder.listeners.add(mDatabaseCurrentUsers.child("Institutes").child("logos").child(institute), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            final String imgUrl=dataSnapshot.getValue(String.class);
                            // Tries only Picasso's cache first (NetworkPolicy.OFFLINE), scaled
                            // down to fit within 500×500 without ever being enlarged.
                            Picasso.with(currentItemsMains.getmContext()).load(imgUrl).centerInside().resize(500,500).onlyScaleDown()
                                    .networkPolicy(NetworkPolicy.OFFLINE).into(holder.instImage, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                // The cache miss lands here, and the same URL is loaded again
                                // without the offline policy, so Picasso may fetch it over the
                                // network.
                                @Override
                                public void onError() {
                                    Picasso.with(currentItemsMains.getmContext()).load(imgUrl).resize(500,500).onlyScaleDown()
                                            .centerInside().into(holder.instImage);
                                }
                            });

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // Institute name comes from the snapshot because Dashboard items don't carry
                    // it.
                    holder.instText.setText(institute);

                    holder.mainsHeading.setText(name);
                    holder.mainsHeading.setTypeface(baskvl,Typeface.BOLD);
                    holder.mainsTopic.setText(category);
                    holder.mainsDate.setText(date);

                    // A child under Answers named with the user's uid means the test was
                    // submitted; getCurrentUser() must be non-null here, as it is in every branch
                    // that reads the uid.
                    if(dataSnapshot.child("Answers").hasChild(mAuth.getCurrentUser().getUid())){
                        holder.mainsTest.setVisibility(View.GONE);
                        holder.mainsTestPaid.setVisibility(View.GONE);
                        holder.checkResult.setVisibility(View.VISIBLE);
                        holder.mainsScore.setVisibility(View.VISIBLE);
                        // "marks" is stored as a string (points per correct answer) and "negative"
                        // as a number (fraction of those points lost per wrong answer).
                        String marks=dataSnapshot.child("marks").getValue(String.class);
                        Double negative=dataSnapshot.child("negative").getValue(Double.class);
                        if(dataSnapshot.hasChild("pdf"))
                        {
                            totalQuestions=dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                        } else {
                            totalQuestions=dataSnapshot.child("Questions").getChildrenCount();
                        }

                        // Right and Wrong each hold one child per question, so their child counts
                        // are the number answered correctly and wrongly.
                        right=dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Right").getChildrenCount();
                        wrong=dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Wrong").getChildrenCount();

                        // Max marks are the total question count times points per question, so 25
                        // questions at "2" each give 50.
                        int marksInt=Integer.valueOf(marks);
                        int maxMarks=totalQuestions.intValue()*marksInt;
                        // With right 10, wrong 4, marks 2 and negative 0.25: 10×2 − 4×2×0.25 = 20
                        // − 2 = 18. The long and int product is widened to double by the negative
                        // factor.
                        double score = ( (right * marksInt) - (wrong * marksInt * negative) );
                        // Formatted to two decimals, so the card reads "18.00 / 50".
                        String rightWrong=String.format("%.2f",score);
                        holder.mainsScore.setText(rightWrong +" / "+ Integer.toString(maxMarks));
                        holder.mainsScore.setTypeface(comicsans,Typeface.BOLD);


                        // The cashback state sits under UsersPaid/<uid>/Test/<feedKey>/done and is
                        // read only for tests the user has already answered.
                        mDatabaseCurrentUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Without an "account" child under the user's node, no
                                        // cashback status is shown at all.
                                        if (dataSnapshot.hasChild("account")) {
                                            String cashbackDone = dataSnapshot.child("Test").child(currentItemsMains.getFeedKey()).child("done").getValue(String.class);
                                            // "no" and unknown values hide the block, "pending"
                                            // shows yellow "Pending...", and "yes" shows green
                                            // "Done".
                                            switch (cashbackDone) {
                                                case "no":
                                                    holder.cashbackLayout.setVisibility(View.GONE);
                                                    break;
                                                case "pending":
                                                    holder.cashbackLayout.setVisibility(View.VISIBLE);
                                                    holder.mainsCashbackDone.setText("Pending...");
                                                    holder.mainsCashbackDone.setTextColor(Color.parseColor("#d6c402"));
                                                    break;
                                                case "yes":
                                                    holder.cashbackLayout.setVisibility(View.VISIBLE);
                                                    holder.mainsCashbackDone.setText("Done");
                                                    holder.mainsCashbackDone.setTextColor(Color.parseColor("#228b22"));
                                                    break;
                                                default:
                                                    holder.cashbackLayout.setVisibility(View.GONE);
                                            }
                                        }else {
                                            holder.cashbackLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                    } else {
                        // Unanswered Dashboard cards always show the start button; this branch
                        // makes no free or paid check.
                        holder.mainsTest.setVisibility(View.VISIBLE);
                        holder.mainsTestPaid.setVisibility(View.GONE);
                        holder.checkResult.setVisibility(View.GONE);
                        holder.mainsScore.setVisibility(View.GONE);
                        holder.cashbackLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } else {
            // Non-Dashboard items carry the institute, so the logo listener is attached right away
            // instead of after a read. Its image loading mirrors the Dashboard branch.
            holder.listeners.add(mDatabaseCurrentUsers.child("Institutes").child("logos").child(currentItemsMains.getInstitute()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final String imgUrl=dataSnapshot.getValue(String.class);
                    // Loaded from cache only first, at up to 500×500 and never enlarged.
                    Picasso.with(currentItemsMains.getmContext()).load(imgUrl).centerInside().resize(500,500).onlyScaleDown()
                            .networkPolicy(NetworkPolicy.OFFLINE).into(holder.instImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // On a cache miss the same URL is loaded again with no network
                        // restriction.
                        @Override
                        public void onError() {
                            Picasso.with(currentItemsMains.getmContext()).load(imgUrl).resize(500,500).onlyScaleDown()
                                    .centerInside().into(holder.instImage);
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Text fields come straight from the item, so these show without waiting for Firebase.
            holder.instText.setText(currentItemsMains.getInstitute());

            holder.mainsHeading.setText(currentItemsMains.getQues());
            holder.mainsHeading.setTypeface(baskvl,Typeface.BOLD);
            holder.mainsTopic.setText(currentItemsMains.getCategory());
            holder.mainsDate.setText(currentItemsMains.getDate());
            // This read has no feedKey check like the Dashboard one. It is still needed for time,
            // question count, type and whether the user has answered.
            mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String time=dataSnapshot.child("time").getValue(String.class);

                    if(dataSnapshot.hasChild("pdf"))
                    {
                        questionCount = dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                    }else {
                        questionCount= dataSnapshot.child("Questions").getChildrenCount();
                    }
                    holder.extraInfoQues.setText(questionCount + " Questions");
                    holder.extraInfoTime.setText("  |  "+time + " mins");
                    // "type" decides the unanswered state: "free" shows the start button, and any
                    // other value goes through the payment lookup below.
                    String type=dataSnapshot.child("type").getValue(String.class);
                    // An answered test shows its score the same way whether it is free or paid;
                    // type is not checked on this path.
                    if(dataSnapshot.child("Answers").hasChild(mAuth.getCurrentUser().getUid())){

                        holder.mainsTest.setVisibility(View.GONE);
                        holder.mainsTestPaid.setVisibility(View.GONE);
                        holder.checkResult.setVisibility(View.VISIBLE);
                        holder.mainsScore.setVisibility(View.VISIBLE);
                        String marks=dataSnapshot.child("marks").getValue(String.class);
                        Double negative=dataSnapshot.child("negative").getValue(Double.class);
                        if(dataSnapshot.hasChild("pdf"))
                        {
                            totalQuestions=dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                        } else {
                            totalQuestions=dataSnapshot.child("Questions").getChildrenCount();
                        }
                        right=dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Right").getChildrenCount();
                        wrong=dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Wrong").getChildrenCount();

                        // Same scoring as the Dashboard branch: right×marks − wrong×marks×negative
                        // against questions×marks.
                        int marksInt=Integer.valueOf(marks);
                        int maxMarks=totalQuestions.intValue()*marksInt;
                        double score = ( (right * marksInt) - (wrong * marksInt * negative) );
                        String rightWrong=String.format("%.2f",score);
                        holder.mainsScore.setText(rightWrong+" / "+Integer.toString(maxMarks));
                        holder.mainsScore.setTypeface(comicsans,Typeface.BOLD);
                    } else if(type.equals("free")) {
                        holder.mainsTest.setVisibility(View.VISIBLE);
                        holder.mainsTestPaid.setVisibility(View.GONE);
                        holder.checkResult.setVisibility(View.GONE);
                        holder.mainsScore.setVisibility(View.GONE);
                    } else{
                        // The result and score are hidden at once, but the choice between start
                        // and pay waits for the UsersPaid read.
                        holder.checkResult.setVisibility(View.GONE);
                        holder.mainsScore.setVisibility(View.GONE);
                        // Reads the whole UsersPaid node and then checks the user's uid inside it,
                        // rather than reading only the user's own child.
                        mDatabaseCurrentUsers.child("UsersPaid").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Three levels are checked in order: the user's entry, then
                                // Test/<feedKey>/paid, then whether paid equals "yes". Failing at
                                // any level shows the pay button.
                                if(dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())){
                                    if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Test").child(currentItemsMains.getFeedKey()).hasChild("paid")){
                                        // Only the exact string "yes" counts as paid; any other
                                        // stored value shows the price button.
                                        if(dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Test").child(currentItemsMains.getFeedKey()).child("paid").getValue(String.class).equals("yes"))
                                        {
                                            holder.mainsTest.setVisibility(View.VISIBLE);
                                            holder.mainsTestPaid.setVisibility(View.GONE);
                                        } else {
                                            holder.mainsTest.setVisibility(View.GONE);
                                            holder.mainsTestPaid.setVisibility(View.VISIBLE);
                                            // The price is read from its own node and shown as "₹
                                            // " plus the stored string, e.g. "₹ 99".
                                            mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).child("amount")
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            String s=dataSnapshot.getValue(String.class);
                                                            // Any missing amount is shown as "₹ null" because of
                                                            // string concatenation.
                                                            holder.mainsTestPaid.setText("₹ "+s);
                                                            rs = s;
                                                        }
                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                        }
                                                    });
                                        }
                                    } else {
                                        // A user entry with no "paid" flag for this test is
                                        // handled the same as an unpaid one.
                                        holder.mainsTest.setVisibility(View.GONE);
                                        holder.mainsTestPaid.setVisibility(View.VISIBLE);
                                        mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).child("amount")
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        String s=dataSnapshot.getValue(String.class);
                                                        holder.mainsTestPaid.setText("₹ "+s);
                                                        rs=s;
                                                    }
                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                    }
                                                });
                                    }
                                } else {
                                    // A user with no UsersPaid entry at all also gets the price
                                    // button.
                                    holder.mainsTest.setVisibility(View.GONE);
                                    holder.mainsTestPaid.setVisibility(View.VISIBLE);
                                    mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).child("amount")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    String s=dataSnapshot.getValue(String.class);
                                                    holder.mainsTestPaid.setText("₹ "+s);
                                                    rs=s;
                                                }
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }

                                            });
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // setOnClickListener replaces the listener from the holder's previous bind, so the click
        // always works on the item bound last.
        holder.mainsTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node is read again on click so Dashboard items can get their institute,
                // which they don't carry.
                mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Dashboard items take the institute from the test node, as at bind time,
                        // and the others pass the item's own value.
                        if(currentItemsMains.getIntent().equals("Dashboard")){
                            String item=dataSnapshot.child("institute").getValue(String.class);
                            Intent ins = new Intent(mCtx, InTestInstructions.class);
                            ins.putExtra("feedkey", currentItemsMains.getFeedKey());
                            ins.putExtra("institute",item);
                            mCtx.startActivity(ins);
                        } else {
                            Intent ins = new Intent(mCtx, InTestInstructions.class);
                            ins.putExtra("feedkey", currentItemsMains.getFeedKey());
                            ins.putExtra("institute",currentItemsMains.getInstitute());
                            mCtx.startActivity(ins);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
        // Opens the answer review for an answered test, with the screen chosen by the same "pdf"
        // marker that chose how questions were counted.
        holder.checkResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The institute extra is chosen the same way as for the start button.
                        if (currentItemsMains.getIntent().equals("Dashboard")) {
                            String item=dataSnapshot.child("institute").getValue(String.class);
                            // Tests with a "pdf" child open PdfTestViewAnswers, and the rest open
                            // InTestViewAnswers; both get the same two extras.
                            if(dataSnapshot.hasChild("pdf")) {
                                Intent ins = new Intent(mCtx, PdfTestViewAnswers.class);
                                ins.putExtra("feedkey", currentItemsMains.getFeedKey());
                                ins.putExtra("institute",item);
                                mCtx.startActivity(ins);
                            } else {
                                Intent ins = new Intent(mCtx, InTestViewAnswers.class);
                                ins.putExtra("feedkey", currentItemsMains.getFeedKey());
                                ins.putExtra("institute",item);
                                mCtx.startActivity(ins);
                            }
                        } else{
                            if(dataSnapshot.hasChild("pdf")){
                                Intent ins = new Intent(mCtx, PdfTestViewAnswers.class);
                                ins.putExtra("feedkey", currentItemsMains.getFeedKey());
                                ins.putExtra("institute",currentItemsMains.getInstitute());
                                mCtx.startActivity(ins);
                            } else {
                                Intent ins = new Intent(mCtx, InTestViewAnswers.class);
                                ins.putExtra("feedkey", currentItemsMains.getFeedKey());
                                ins.putExtra("institute",currentItemsMains.getInstitute());
                                mCtx.startActivity(ins);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
        // The price button is made visible only in the non-Dashboard branch, where the item
        // carries its institute.
        holder.mainsTestPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatabaseCurrentUsers.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The amount is read again at tap time, so the payment screen gets the
                        // stored value even if the label was set earlier.
                        String s=dataSnapshot.child("amount").getValue(String.class);
                        // PublicPayUMoney gets the feed key, the institute and the amount string
                        // as extras.
                        Intent ins = new Intent(mCtx, PublicPayUMoney.class);
                            ins.putExtra("feedkey", currentItemsMains.getFeedKey());
                            ins.putExtra("institute",currentItemsMains.getInstitute());
                            ins.putExtra("amount",s);
                        mCtx.startActivity(ins);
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
        // Changes to the list show only after the caller notifies the adapter.
        return currentItemsMainsList.size();
    }

    /**
     * Holds the card's views and per-bind state; the adapter's callbacks write to these views
     * directly, so a recycled holder may receive late results.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mainsHeading,mainsTopic,mainsDate;
        private CircleImageView mainsTest,checkResult;
        private Button mainsTestPaid;
        private TextView  mainsScore;
        /**
         * Logo target for both Picasso loads; a later bind's load replaces the image shown.
         */
        final ImageView instImage;
        final TextView instText;
        private TextView extraInfoTime,extraInfoQues;
        final TextView mainsCashbackDone;
        final RelativeLayout cashbackLayout;

        final RelativeLayout instLayout;
        /**
         * Set at the start of each bind and compared in the Dashboard callback to drop data meant
         * for an earlier item.
         */
        private String feedKey;
        /**
         * Field initializers run after super(itemView), so itemView is already set when its
         * context is taken here.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        /**
         * Each view is looked up once per holder, so binds never call findViewById.
         */
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mainsHeading=itemView.findViewById(R.id.mainsHeading);
            mainsTopic=itemView.findViewById(R.id.mainsTopic);
            mainsDate=itemView.findViewById(R.id.mainsDate);
            mainsTest=itemView.findViewById(R.id.mainsTest);
            checkResult=itemView.findViewById(R.id.checkResult);
            mainsTestPaid=itemView.findViewById(R.id.mainsTestPaid);
            mainsScore=itemView.findViewById(R.id.mainsScore);
            instImage=itemView.findViewById(R.id.instImage);
            instText=itemView.findViewById(R.id.instText);
            mainsCashbackDone=itemView.findViewById(R.id.mainsCashbackDone);
            cashbackLayout=itemView.findViewById(R.id.cashbackLayout);
            instLayout=itemView.findViewById(R.id.instLayout);
            extraInfoTime = itemView.findViewById(R.id.extraInfoTime);
            extraInfoQues = itemView.findViewById(R.id.extraInfoQues);

        }
    }
}
