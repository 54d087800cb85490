/*
 * Fills a RecyclerView of user rows from a list of BoardItems, each carrying only a user id. When
 * a row is bound, it reads that user's node under "Users" in Firebase and fills in the name,
 * level, "Tossops" count and profile picture. Tapping the row opens UserProfile for that user.
 * Each holder keeps its own DatabaseListeners, which is cleared at the start of every bind, so
 * reads from an earlier bind are not added to.
 */
package com.briravel.briravel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Holds the list by reference, so later changes to the caller's list show only after that caller
 * notifies the adapter.
 */
public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.RecyclerViewHolder>{

    private Context mCtx;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUsers;
    private List<BoardItems> boardItemsList;

    BoardAdapter(Context mCtx, List<BoardItems> boardItemsList)
    {
        this.mCtx = mCtx;
        this.boardItemsList = boardItemsList;
    }
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView boardName;
        private TextView boardLevel;
        private TextView boardBriravel;
        private CircleImageView boardImage;
        private RelativeLayout boardLayout;
        /**
         * The field initializer runs after super(view) has set itemView, so the view's context is
         * available here.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());
        RecyclerViewHolder(View view) {

            super(view);
            boardName = (TextView) view.findViewById(R.id.boardName);
            boardLevel = (TextView) view.findViewById(R.id.boardLevel);
            boardBriravel = (TextView) view.findViewById(R.id.boardBriravel);
            boardImage = (CircleImageView) view.findViewById(R.id.boardImage);
            boardLayout = (RelativeLayout) view.findViewById(R.id.boardLayout);
        }
    }
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflating with a null parent means the root's layout_* attributes in board_items are not
        // applied.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.board_items,null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {

        // A recycled holder may still carry the previous row's listener; removing it first stops
        // another user's data from overwriting this row.
        holder.listeners.removeAll();
        final BoardItems boardItems = boardItemsList.get(position);
        mAuth = FirebaseAuth.getInstance();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);
        // The font is loaded from assets again on every bind and set on the level text when data
        // arrives.
        final Typeface typeface = Typeface.createFromAsset(mCtx.getAssets(), "fonts/mvboli.ttf");
        // The listener runs again whenever this user's node changes, until the holder is bound
        // again or the screen closes.
        holder.listeners.add(mDatabaseUsers.child(boardItems.getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String nameMain = dataSnapshot.child("name").getValue(String.class);
                final String image = dataSnapshot.child("profilePic").getValue(String.class);
                // Missing "level" or "toss" children come back as null, and concatenation then
                // shows "Level null" or "null Tossops".
                Long level = dataSnapshot.child("level").getValue(Long.class);
                Long toss = dataSnapshot.child("toss").getValue(Long.class);
                holder.boardName.setText(nameMain);
                holder.boardLevel.setText("Level "+level);
                holder.boardLevel.setTypeface(typeface);
                holder.boardBriravel.setText(toss + " Tossops");
                // Picasso is first limited to its local cache (NetworkPolicy.OFFLINE); only if
                // that fails does onError repeat the load with network allowed. For example, a
                // first visit fails offline, then downloads. In both tries a failed load shows
                // R.drawable.unknown.
                Picasso.with(boardItems.getContext())
                        .load(image)
                        .centerInside()
                        .fit()
                        .error(R.drawable.unknown)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(holder.boardImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                                Picasso.with(boardItems.getContext())
                                        .load(image)
                                        .centerInside()
                                        .fit()
                                        .error(R.drawable.unknown)
                                        .into(holder.boardImage);
                            }
                        });
                // The click target is set inside onDataChange, so it is replaced each time this
                // user's data is delivered.
                holder.boardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mCtx, UserProfile.class);
                        intent.putExtra("otherUser",boardItems.getUid());
                        mCtx.startActivity(intent);
                    }
                });
            }

            // A cancelled read leaves the row showing whatever it had before.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return boardItemsList.size();
    }
}
