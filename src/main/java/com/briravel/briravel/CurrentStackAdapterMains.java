/*
 * Binds each CurrentItemsMains entry to a card row whose controls depend on the item's intent
 * string. "mains" rows show whether the signed-in user has answered a "P Mains" post and, if so,
 * their score. "test" rows read a "P Test" node to show the question count, the time and a
 * computed mark. "teacher" rows show the price and let the teacher view or delete the test. Each
 * bind reads the item's node under "Current Affairs" and sets visibility and text inside the
 * callback, so the row fills in only after the read returns. Clicks start other activities and
 * pass the feed key and institute as extras.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The context passed in is used to inflate rows, load fonts, start activities and build dialogs.
 * The test delete path also casts it to Activity, so that path needs an Activity context. Rows are
 * read from the list by position.
 */
public class CurrentStackAdapterMains extends RecyclerView.Adapter<CurrentStackAdapterMains.RecyclerViewHolder> {
    private Context mCtx;
    private List<CurrentItemsMains> currentItemsMainsList;
    /**
     * Reassigned to the "Current Affairs" root on every bind. Click handlers read it when they
     * run, not when they are created.
     */
    private DatabaseReference mDatabaseCurrent;
    private FirebaseAuth mAuth;
    /**
     * These are shared by every row and overwritten by each test callback, so they hold only the
     * values from the most recent score calculation.
     */
    Long right = 0L;
    Long wrong = 0L;
    Long totalQuestions = 0L;
    /**
     * Written by the test and teacher callbacks just before the count is shown. The row is set
     * from a local int copy, so later writes by other rows do not change text already shown.
     */
    private Long questionTotal= 0L;
    Boolean pdf = false;

    public CurrentStackAdapterMains(Context mCtx, List<CurrentItemsMains> currentItemsMainsList) {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.current_items_mains, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Runs at the start of every bind on the holder's listener set, before the mains branch
        // adds its own entry through the same object. A recycled holder therefore starts from
        // removeAll rather than adding to the previous binding's entries.
        holder.listeners.removeAll();
        final CurrentItemsMains currentItemsMains = currentItemsMainsList.get(position);
        // keepSynced(true) asks the Firebase client to keep this subtree cached locally, so the
        // reads below and the reads in the click handlers can be served from that copy.
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        // Both fonts are loaded from assets on each bind. The first is used for the heading and
        // the second for score text.
        final Typeface briravelFont = Typeface.createFromAsset(mCtx.getAssets(),"fonts/baskvl.ttf");
        final Typeface briravelFont2 = Typeface.createFromAsset(mCtx.getAssets(),"fonts/comicsans.ttf");

        //loading to views
        holder.mainsHeading.setText(currentItemsMains.getQues());
        holder.mainsHeading.setTypeface(briravelFont, Typeface.BOLD);
        holder.mainsTopic.setText(currentItemsMains.getCategory());
        holder.mainsDate.setText(currentItemsMains.getDate());

        // The intent string selects the branch. Each branch sets the visibility of the controls it
        // relies on because holders are reused across positions.
        if (currentItemsMains.getIntent().equals("mains")){

            // Mains rows hide all test and teacher controls. The upload controls and the result
            // button are set inside the callback once participation is known.
            holder.mainsTest.setVisibility(View.GONE);
            holder.mainsTestT.setVisibility(View.GONE);
            holder.mainsAnsT.setVisibility(View.GONE);
            holder.mainsDeleteT.setVisibility(View.GONE);
            holder.mainsPriceT.setVisibility(View.GONE);

            //listener
            holder.listeners.add(mDatabaseCurrent.child("P Mains").child(currentItemsMains.getFeedKey()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    //condition checking participated or not
                    if (dataSnapshot.child("Answers").hasChild(mAuth.getCurrentUser().getUid())){

                        // Reached when "Answers" has a child keyed by the current user's uid. This
                        // requires a signed-in user. Answered posts hide both upload controls and
                        // show the result button.
                        holder.mainsPhoto.setVisibility(View.GONE);
                        holder.mainsText.setVisibility(View.GONE);
                        holder.checkResult.setVisibility(View.VISIBLE);

                        String score = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("score").getValue(String.class);

                        // A null score leaves mainsScore as it was. A score of exactly "/12.5"
                        // hides it. Any other string is shown verbatim.
                        if (score != null) {
                            if (score.equals("/12.5")) {

                                holder.mainsScore.setVisibility(View.GONE);

                            } else {

                                holder.mainsScore.setVisibility(View.VISIBLE);
                                holder.mainsScore.setText(score);
                                holder.mainsScore.setTypeface(briravelFont2, Typeface.BOLD);

                            }
                        }

                    }else{

                        // The user has not answered yet, so the upload controls return and the
                        // result button and score are hidden.
                        holder.mainsPhoto.setVisibility(View.VISIBLE);
                        holder.mainsText.setVisibility(View.VISIBLE);
                        holder.checkResult.setVisibility(View.GONE);
                        holder.mainsScore.setVisibility(View.GONE);

                    }

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        }else if (currentItemsMains.getIntent().equals("test")) {

            // Test rows hide the mains upload controls and every teacher control. Whether
            // mainsTest or the result button shows is decided after the read.
            holder.mainsPhoto.setVisibility(View.GONE);
            holder.mainsText.setVisibility(View.GONE);
            holder.mainsTestT.setVisibility(View.GONE);
            holder.mainsAnsT.setVisibility(View.GONE);
            holder.mainsDeleteT.setVisibility(View.GONE);
            holder.mainsPriceT.setVisibility(View.GONE);

            //listener
            mDatabaseCurrent.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    //for loading time
                    String time = dataSnapshot.child("time").getValue(String.class);

                    //for questions total
                    if (dataSnapshot.hasChild("pdf")){

                        // When the test has a "pdf" child, the question count is the number of
                        // children under Questions/Answers. Otherwise it is the number of direct
                        // children of Questions.
                        questionTotal = dataSnapshot.child("Questions").child("Answers").getChildrenCount();

                    }else{

                        questionTotal = dataSnapshot.child("Questions").getChildrenCount();

                    }

                    //loading question count and time
                    int totalquesInt = questionTotal.intValue();
                    // For example, 10 questions and a time of "30" give "10 Questions" and "  |
                    // 30 mins".
                    holder.extraInfoQues.setText(totalquesInt + " Questions");
                    holder.extraInfoTime.setText("  |  "+time+" mins");

                    //condition checking participated or not
                    if (dataSnapshot.child("Answers").hasChild(mAuth.getCurrentUser().getUid())){

                        // The user has an entry under "Answers", so the start control is hidden
                        // and the result button and score are shown.
                        holder.mainsTest.setVisibility(View.GONE);
                        holder.checkResult.setVisibility(View.VISIBLE);
                        holder.mainsScore.setVisibility(View.VISIBLE);

                        // The marks per question are stored as a string and parsed below. The
                        // negative factor is read as a Double and applied per wrong answer.
                        String sMarks = dataSnapshot.child("marks").getValue(String.class);
                        Double sNegative = dataSnapshot.child("negative").getValue(Double.class);

                        if (dataSnapshot.hasChild("pdf")){

                            // Same pdf rule as the count above, applied again to fill the shared
                            // field.
                            totalQuestions = dataSnapshot.child("Questions").child("Answers").getChildrenCount();

                        }else{

                            totalQuestions = dataSnapshot.child("Questions").getChildrenCount();

                        }

                        // Right and wrong are counts of children under the user's "Right" and
                        // "Wrong" entries, not stored numbers.
                        right = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Right").getChildrenCount();
                        wrong = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Wrong").getChildrenCount();

                        int intMarks = Integer.valueOf(sMarks);

                        // The maximum score is questions times marks. For example, 10 questions at
                        // 2 marks gives 20.
                        int newTotal = totalQuestions.intValue() * intMarks;

                        long rightMarks = right * intMarks;

                        // The long count times the int marks times the Double factor yields a
                        // double. For example, 3 wrong × 2 × 0.33 = 1.98.
                        double wrongMarks = wrong * intMarks * sNegative;

                        //score
                        double result = rightMarks - wrongMarks;

                        // Continuing the example with 6 right: 12 − 1.98 = 10.02. The text is
                        // formatted to two decimals in the default locale, giving "10.02 / 20".
                        String endResult = String.format("%.2f", result);

                        holder.mainsScore.setText(endResult+" / "+Integer.toString(newTotal));
                        holder.mainsScore.setTypeface(briravelFont2, Typeface.BOLD);


                    }else{

                        // No answer exists for this user, so the start control is shown and the
                        // result and score are hidden.
                        holder.mainsTest.setVisibility(View.VISIBLE);
                        holder.checkResult.setVisibility(View.GONE);
                        holder.mainsScore.setVisibility(View.GONE);

                    }

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        }else if (currentItemsMains.getIntent().equals("teacher")) {

            // Teacher rows hide all student controls and show the view, answers, delete and price
            // controls.
            holder.mainsPhoto.setVisibility(View.GONE);
            holder.mainsText.setVisibility(View.GONE);
            holder.mainsTest.setVisibility(View.GONE);
            holder.mainsTestT.setVisibility(View.VISIBLE);
            holder.mainsAnsT.setVisibility(View.VISIBLE);
            holder.mainsDeleteT.setVisibility(View.VISIBLE);
            holder.mainsPriceT.setVisibility(View.VISIBLE);

            //listener
            mDatabaseCurrent.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    //for loading time
                    String time = dataSnapshot.child("time").getValue(String.class);

                    //for questions total
                    if (dataSnapshot.hasChild("pdf")){

                        // Same pdf-dependent count rule as the test branch.
                        questionTotal = dataSnapshot.child("Questions").child("Answers").getChildrenCount();

                    }else{

                        questionTotal = dataSnapshot.child("Questions").getChildrenCount();

                    }

                    int totalquesInt = questionTotal.intValue();
                    holder.extraInfoQues.setText(totalquesInt + " Questions");
                    holder.extraInfoTime.setText("  |  "+time+" mins");

                    //price
                    String type = dataSnapshot.child("type").getValue(String.class);

                    // A type of exactly "free" shows "Free". Any other type shows the "amount"
                    // string after a currency symbol and a space.
                    if (type.equals("free")){

                        holder.mainsPriceT.setText("Free");

                    }else{

                        String price = dataSnapshot.child("amount").getValue(String.class);

                        holder.mainsPriceT.setText("\u20B9 " + price);
                    }

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        }

        //Listeners
        holder.mainsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mains upload controls open the text or photo activity for the same post. The
                // targets differ only in the activity class.
                Intent intent = new Intent(mCtx, CurrentAffairsMainsText.class);
                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                mCtx.startActivity(intent);
            }
        });

        holder.mainsPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, CurrentAffairsMainsPhoto.class);
                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                mCtx.startActivity(intent);
            }
        });

        holder.mainsTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the instructions screen for the test. This control is visible only on test
                // rows that the user has not yet answered.
                Intent intent = new Intent(mCtx, InTestInstructions.class);
                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                mCtx.startActivity(intent);
            }
        });

        holder.mainsTestT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "pdf" flag is read again at click time to choose between the pdf answer
                // viewer and the regular one.
                mDatabaseCurrent.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.hasChild("pdf")){

                            Intent intent = new Intent(mCtx, PdfTestViewAnswers.class);
                            intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                            intent.putExtra("institute", currentItemsMains.getInstitute());
                            mCtx.startActivity(intent);

                        }else{

                            Intent intent = new Intent(mCtx, InTestViewAnswers.class);
                            intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                            intent.putExtra("institute", currentItemsMains.getInstitute());
                            mCtx.startActivity(intent);

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                });

            }
        });

        holder.mainsAnsT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes "test" as the intent extra, where the teacher mains adapter passes
                // "mains" to the same activity.
                Intent intent = new Intent(mCtx, CurrentAffairsViewAnswers.class);
                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                intent.putExtra("intent", "test");
                mCtx.startActivity(intent);
            }
        });

        holder.mainsDeleteT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatabaseCurrent.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Deletion is refused as soon as the test has any "Answers" child. The
                        // dialog appears only for tests nobody has answered.
                        if (dataSnapshot.hasChild("Answers")){

                            Toast.makeText(mCtx, "Can't delete now!", Toast.LENGTH_SHORT).show();

                        }else{

                            new AlertDialog.Builder(mCtx, R.style.MyDialogTheme)
                                    .setTitle("Delete")
                                    .setMessage("Are you sure?")
                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // removeValue is started without waiting for it to
                                            // complete. The screen restart below is driven by a
                                            // 3000 ms timer rather than by the write finishing.
                                            mDatabaseCurrent.child("P Test").child(currentItemsMains.getFeedKey()).removeValue();

                                            Toast.makeText(mCtx, "Deleting...", Toast.LENGTH_SHORT).show();

                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The cast requires that the adapter was built with
                                                    // an Activity context.
                                                    Activity activity = (Activity) mCtx;
                                                    Intent intent = new Intent(mCtx, InTestTeacher.class);
                                                    intent.putExtra("institute", currentItemsMains.getInstitute());
                                                    intent.putExtra("select", "Teacher");
                                                    // FLAG_ACTIVITY_CLEAR_TOP, followed by finish,
                                                    // replaces the current screen with a fresh
                                                    // InTestTeacher. The fade animations apply to that
                                                    // switch.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mCtx.startActivity(intent);
                                                    activity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                                    activity.finish();

                                                }
                                            }, 3000);

                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            dialogInterface.dismiss();

                                        }
                                    })
                                    .create()
                                    .show();

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                });



            }
        });

        holder.checkResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On mains rows the result button opens the user's own answer, passing the key as
                // "currentkey" and the user's uid. Test rows pick the viewer by the "pdf" flag.
                // Any other intent does nothing.
                if (currentItemsMains.getIntent().equals("mains")){
                    Intent intent = new Intent(mCtx, CurrentAffairsMainsBodyUser.class);
                    intent.putExtra("currentkey",currentItemsMains.getFeedKey());
                    intent.putExtra("institute", currentItemsMains.getInstitute());
                    intent.putExtra("userid", mAuth.getCurrentUser().getUid());
                    mCtx.startActivity(intent);
                }else if (currentItemsMains.getIntent().equals("test")){
                    mDatabaseCurrent.child("P Test").child(currentItemsMains.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.hasChild("pdf")){

                                Intent intent = new Intent(mCtx, PdfTestViewAnswers.class);
                                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                                intent.putExtra("institute", currentItemsMains.getInstitute());
                                mCtx.startActivity(intent);

                            }else{

                                Intent intent = new Intent(mCtx, InTestViewAnswers.class);
                                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                                intent.putExtra("institute", currentItemsMains.getInstitute());
                                mCtx.startActivity(intent);

                            }

                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the list size at the moment RecyclerView asks, so list changes must be
        // reported to the adapter.
        return currentItemsMainsList.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created, plus the per-holder
     * listener set used by the mains branch.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView mainsHeading;
        private TextView mainsTopic;
        private TextView mainsDate;
        private TextView mainsScore;
        private TextView mainsPriceT;
        private TextView extraInfoTime;
        private TextView extraInfoQues;

        private CircleImageView mainsText;
        private CircleImageView mainsTest;
        private CircleImageView mainsPhoto;
        private CircleImageView checkResult;
        private CircleImageView mainsTestT;
        private CircleImageView mainsAnsT;
        private CircleImageView mainsDeleteT;
        /**
         * Field initializers run after super(view) sets itemView, so itemView.getContext() is
         * available here.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        public RecyclerViewHolder(View view) {
            super(view);

            mainsHeading = view.findViewById(R.id.mainsHeading);
            mainsTopic = view.findViewById(R.id.mainsTopic);
            mainsDate = view.findViewById(R.id.mainsDate);

            mainsText = view.findViewById(R.id.mainsText);
            mainsTest = view.findViewById(R.id.mainsTest);
            mainsPhoto = view.findViewById(R.id.mainsPhoto);
            checkResult = view.findViewById(R.id.checkResult);
            mainsTestT = view.findViewById(R.id.mainsTestT);
            mainsAnsT = view.findViewById(R.id.mainsAnsT);
            mainsDeleteT = view.findViewById(R.id.mainsDeleteT);

            mainsScore = view.findViewById(R.id.mainsScore);
            mainsPriceT = view.findViewById(R.id.mainsPriceT);

            extraInfoTime = view.findViewById(R.id.extraInfoTime);
            extraInfoQues = view.findViewById(R.id.extraInfoQues);

        }
    }
}
