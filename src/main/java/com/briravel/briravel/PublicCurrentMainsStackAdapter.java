/*
 * Binds a list of mains-question items to rows, each showing the question, category, date and the
 * posting institute's name and logo. Every bind registers two Firebase value listeners under
 * "Current Affairs" through the holder's listener set. One loads the institute logo by name. The
 * other watches the question's node under "P Mains" and switches the row between the two answer
 * buttons and the result button with its score. The buttons start separate screens, passing the
 * feed key and institute as extras, and the database reference and auth instance are shared fields
 * reset on each bind.
 */
package com.briravel.briravel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PublicCurrentMainsStackAdapter extends RecyclerView.Adapter<PublicCurrentMainsStackAdapter.RecyclerViewHolder>{

    /**
     * Used to inflate rows, load font assets and start every screen the buttons open.
     */
    private Context mCtx;
    /**
     * Read by adapter position; its size is the item count, so it must hold an element for each
     * position the RecyclerView asks to bind.
     */
    private List<CurrentItemsMains> currentItemsMainsList;
    private DatabaseReference mDatabaseCurrent;
    /**
     * Both this and the reference above are reassigned on every bind. The listeners and click
     * handlers read mAuth when they run, not when they were registered.
     */
    private FirebaseAuth mAuth;

    public PublicCurrentMainsStackAdapter(Context mCtx, List<CurrentItemsMains> currentItemsMainsList) {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public PublicCurrentMainsStackAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // Each new holder gets a fresh public_mains_items view; all item data is filled in later
        // by onBindViewHolder.
        View view = inflater.inflate(R.layout.public_mains_items, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PublicCurrentMainsStackAdapter.RecyclerViewHolder holder, int position) {
        // Drops the listeners this holder registered for the row it showed before, so a recycled
        // holder stops following the old item's nodes before the two new ones are added below.
        holder.listeners.removeAll();
        final CurrentItemsMains currentItemsMains = currentItemsMainsList.get(position);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // keepSynced(true) makes the Firebase client keep the whole "Current Affairs" subtree
        // cached and updated, so both listeners can answer from the local copy while offline.
        mDatabaseCurrent.keepSynced(true);

        mAuth = FirebaseAuth.getInstance();

        // Both fonts are loaded from assets on each bind: baskvl for the bold question heading,
        // comicsans for the bold score.
        Typeface typeface = Typeface.createFromAsset(mCtx.getAssets(),"fonts/baskvl.ttf");
        Typeface briravelFont2 = Typeface.createFromAsset(mCtx.getAssets(),"fonts/comicsans.ttf");

        // An item tagged "publicMainsIn" hides the institute header. getIntent() must be non-null,
        // since equals is called on it.
        if(currentItemsMains.getIntent().equals("publicMainsIn")){
            holder.instLayout.setVisibility(View.GONE);
        }

        // The listener stays attached until the holder is bound again or the screen closes. A
        // later change to this institute's logo value reloads it into the holder captured here.
        holder.listeners.add(mDatabaseCurrent.child("Institutes").child("logos").child(currentItemsMains.getInstitute()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The logo URL is stored as a string keyed by the institute's name. With
                // resize(500,500), centerInside and onlyScaleDown, a 1000x600 logo becomes
                // 500x300, while a 300x200 one keeps its size.
                final String image = dataSnapshot.getValue(String.class);
                // Try the cached logo first, then fall back to the network
                Picasso.with(currentItemsMains.getmContext()).load(image).centerInside().resize(500,500).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE)
                        .into(holder.instImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // Same request without the offline policy, so Picasso may fetch it over
                        // the network. A failure here leaves the view as it was.
                        Picasso.with(currentItemsMains.getmContext()).load(image).resize(500,500).onlyScaleDown().centerInside().into(holder.instImage);


                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The same institute string that keyed the logo lookup above is shown as the name.
        holder.instText.setText(currentItemsMains.getInstitute());

        holder.mainsHeading.setText(currentItemsMains.getQues());
        holder.mainsHeading.setTypeface(typeface, Typeface.BOLD);
        holder.mainsTopic.setText(currentItemsMains.getCategory());
        holder.mainsDate.setText(currentItemsMains.getDate());

        // Answered or not depends on whether "Answers" under this feed key has a child named by
        // the signed-in user's UID. The list can stay open in the back stack while the user signs
        // out, so a change arriving then is ignored. getCurrentUser() must be non-null when the
        // result button is tapped.
        holder.listeners.add(mDatabaseCurrent.child("P Mains").child(currentItemsMains.getFeedKey()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(mAuth.getCurrentUser()==null) return;
                // Example: for the signed-in UID u1, a node holding Answers/u1 shows only the
                // result button (plus any score), while a node whose Answers lacks u1 shows the
                // two answer buttons instead.
                if(dataSnapshot.child("Answers").hasChild(mAuth.getCurrentUser().getUid())){
                    holder.mainsPhoto.setVisibility(View.GONE);
                    holder.mainsText.setVisibility(View.GONE);
                    holder.checkResult.setVisibility(View.VISIBLE);

                    String score = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("score").getValue(String.class);
                    if(score!=null){
                        // A stored score of exactly "/12.5" hides the score view. Any other string
                        // is shown as-is. A missing score child hides it too.
                        if(score.equals("/12.5")){
                            holder.mainsScore.setVisibility(View.GONE);
                        }else{
                            holder.mainsScore.setVisibility(View.VISIBLE);
                            holder.mainsScore.setText(score);
                            holder.mainsScore.setTypeface(briravelFont2, Typeface.BOLD);
                        }
                    }else{
                        holder.mainsScore.setVisibility(View.GONE);
                    }

                }else{
                    // All four views are set in both branches, so a recycled holder that showed a
                    // score for its last item shows the answer buttons and no score here.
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

        // The text and photo buttons send the same "feedkey" and "institute" extras and differ
        // only in the activity started. The result button below uses the key name "currentkey" and
        // adds the user's UID.
        holder.mainsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx,CurrentAffairsMainsText.class);
                intent.putExtra("feedkey", currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                mCtx.startActivity(intent);
            }
        });

        holder.mainsPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx,CurrentAffairsMainsPhoto.class);
                intent.putExtra("feedkey", currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                mCtx.startActivity(intent);
            }
        });

        holder.checkResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx,CurrentAffairsMainsBodyUser.class);
                intent.putExtra("currentkey", currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                intent.putExtra("userid", mAuth.getCurrentUser().getUid());
                mCtx.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list is stored as passed, not copied, so after changing it the owner must notify the
        // adapter for the rows to match.
        return currentItemsMainsList.size();
    }

    /**
     * Looks up each child view once by id, so a bind only sets values. Each holder owns its own
     * listener set, built from the row view's context.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder{

        private TextView mainsHeading, mainsTopic, mainsDate, mainsScore;
        private CircleImageView mainsText, mainsPhoto, checkResult;
        final ImageView instImage;
        final TextView instText;
        final RelativeLayout instLayout;
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mainsHeading = (TextView)itemView.findViewById(R.id.mainsHeading);
            mainsTopic = (TextView)itemView.findViewById(R.id.mainsTopic);
            mainsDate = (TextView)itemView.findViewById(R.id.mainsDate);
            mainsText = (CircleImageView)itemView.findViewById(R.id.mainsText);
            mainsPhoto = (CircleImageView)itemView.findViewById(R.id.mainsPhoto);
            checkResult = (CircleImageView)itemView.findViewById(R.id.checkResult);
            mainsScore = (TextView)itemView.findViewById(R.id.mainsScore);
            instImage = (ImageView)itemView.findViewById(R.id.instImage);
            instText = (TextView)itemView.findViewById(R.id.instText);
            instLayout = (RelativeLayout)itemView.findViewById(R.id.instLayout);

        }
    }
}
