/*
 * Adapts a list of comments on one feed item into rows, each showing the author's name and picture
 * from the Users node and live up-vote and down-vote counts. It also shows arrow icons that change
 * with the signed-in user's own vote. Each bind points the shared reference fields at that
 * comment's feed and attaches value listeners through the holder's DatabaseListeners object. Click
 * handlers on the row read the shared fields when they fire to toggle votes and to delete, report
 * or share a comment. Tapping the name opens that author's profile.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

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
 * Rows come from commentsListFinal, and each one's database paths are built from its CommentsList
 * item's feed key, comment key and author uid.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

    /**
     * Backing list, held by reference and not copied, so getItemCount and position lookups follow
     * whatever the caller's list holds.
     */
    private List<CommentsList> commentsListFinal;
    /**
     * Used to inflate rows, build popups and start activities; the delete path casts it to
     * Activity, so it must be one there.
     */
    private Context mCtx;

    //Firebase
    private FirebaseAuth mAuth;

    /**
     * Points at Feed/<feedKey>/Comments and is reassigned on every bind; the click callbacks read
     * this field when they run, not when they were created.
     */
    private DatabaseReference mDatabaseFeedComment;
    private DatabaseReference mDatabaseUsers;

    /**
     * Flags shared by all rows: a click sets one true, and the single-read callback acts only
     * while it is still true, then clears it.
     */
    private boolean mcBriravel = false;
    private boolean mcTossdown = false;

    /**
     * Delay in milliseconds between deleting a comment and restarting the comments screen.
     */
    private static final int WELCOME_TIME = 500;

    public RecyclerViewAdapter(Context mCtx, List<CommentsList> commentsListFinal){

        this.mCtx = mCtx;
        this.commentsListFinal = commentsListFinal;
    }

    @Override
    public RecyclerViewAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the row is not attached here; the RecyclerView attaches
        // it after this returns.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.comment_items, null);
        RecyclerViewHolder mViewHolder = new RecyclerViewHolder(view);
        return mViewHolder;
    }

    /**
     * Wires one recycled row to the comment at position: it drops earlier registrations and
     * re-points the references, then attaches five value listeners that keep name, picture, icons
     * and counts current. It also installs click handlers for the menu, both vote buttons and the
     * author name.
     */
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        // Runs before any add below so that listeners registered by an earlier bind of this
        // recycled holder do not keep writing old comment data into it.
        holder.listeners.removeAll();
        final CommentsList commentsList = commentsListFinal.get(position);

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeedComment = FirebaseDatabase.getInstance().getReference().child("Feed").child(commentsList.getCurrentFeedKey()).child("Comments");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        // keepSynced keeps both nodes cached locally, which lets the offline-first reads below
        // answer from the local copy.
        mDatabaseFeedComment.keepSynced(true);
        mDatabaseUsers.keepSynced(true);

        // The overflow button opens a popup with delete, report and share actions for this
        // comment.
        holder.cExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mCtx, holder.cExtra);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete_id:

                                // Queries only comments whose uid equals the signed-in user's uid,
                                // so the key check that follows succeeds only when this comment is
                                // the user's own.
                                mDatabaseFeedComment.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {

                                        // For example, if the user wrote comments A and B and this
                                        // row shows C, the snapshot holds only A and B, and
                                        // nothing is removed.
                                        if (snapshot.hasChild(commentsList.getCommentKey())) {

                                            mDatabaseFeedComment.child(commentsList.getCommentKey()).removeValue();
                                            Toast.makeText(mCtx, "Comment deleted!", Toast.LENGTH_SHORT).show();

                                            // After the removal, waits WELCOME_TIME, then reopens
                                            // Comments for the same feed and finishes the current
                                            // activity so the list is rebuilt.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Activity activity = (Activity) mCtx;

                                                    Intent mIntent = new Intent(mCtx, Comments.class);
                                                    mIntent.putExtra("currentFeedKey", commentsList.getCurrentFeedKey());
                                                    // With CLEAR_TOP, an existing Comments instance in
                                                    // the task is reused and the activities above it are
                                                    // cleared rather than stacked again.
                                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                    mCtx.startActivity(mIntent);
                                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    activity.finish();
                                                }
                                            }, WELCOME_TIME);

                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                                break;
                            // Report opens a second popup anchored to the same button, and each of
                            // its three items opens the same contact page in a browser.
                            case R.id.report_id:

                                PopupMenu popup = new PopupMenu(mCtx, holder.cExtra);
                                //Inflating the Popup using xml file
                                popup.getMenuInflater().inflate(R.menu.report_menu, popup.getMenu());

                                //registering popup with OnMenuItemClickListener
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.msg01:
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/contact-us/"));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent);
                                                break;

                                            case R.id.msg02:
                                                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/contact-us/"));
                                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent1);
                                                break;

                                            case R.id.msg03:
                                                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/contact-us/"));
                                                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mCtx.startActivity(intent2);
                                                break;
                                        }
                                        return true;
                                    }
                                });
                                //displaying the popup
                                popup.show();
                                break;

                            // Share hands the comment to any app that accepts plain text through a
                            // chooser, with the date as subject and the comment as body.
                            case R.id.share_id:

                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                String date = "Commented on: " + commentsList.getDate() + "\nDownload the Briravel app now! www.app-site.example";
                                String comment = "COMMENT: " + commentsList.getComment() + "\nDownload the Briravel app now! www.app-site.example";

                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, date);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, comment);
                                mCtx.startActivity(Intent.createChooser(sharingIntent, "Share Using"));
                                break;
                        }
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

        //Check if own ID is a child of this comment's Tossops node
        holder.listeners.add(mDatabaseFeedComment, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Checks for the signed-in uid under this comment's Tossops; its presence selects
                // the coloured up icon, and its absence selects the grey one.
                if (snapshot.child(commentsList.getCommentKey()).child("Tossops").hasChild(mAuth.getCurrentUser().getUid())) {

                    holder.cBriravel.setImageResource(R.drawable.tossopicon);

                } else {

                    holder.cBriravel.setImageResource(R.drawable.tossopicongray);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //Check if own ID is a child of this comment's Tossdowns node
        holder.listeners.add(mDatabaseFeedComment, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Same check as above for Tossdowns, switching the down icon between coloured and
                // grey.
                if (snapshot.child(commentsList.getCommentKey()).child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())) {
                    holder.cTossdown.setImageResource(R.drawable.tossdownicon);

                } else {
                    holder.cTossdown.setImageResource(R.drawable.tossdownicongray);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Listens to the author's Users entry and fills the name, date, comment text and avatar
        // each time that entry changes.
        holder.listeners.add(mDatabaseUsers.child(commentsList.getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Read as String; if profilePic is absent this is null and Picasso falls back to
                // the unknown drawable.
                final String profilePic = snapshot.child("profilePic").getValue(String.class);
                String cName = snapshot.child("name").getValue(String.class);

                holder.cName.setText(cName);
                holder.cDate.setText(commentsList.getDate());
                holder.cComment.setText(commentsList.getComment());

                // The first load uses NetworkPolicy.OFFLINE, so only a cached image is used; on
                // failure onError retries with the default policy, which may fetch from the
                // network.
                Picasso.with(commentsList.getcContext()).load(profilePic).centerInside().fit()
                        .error(R.drawable.unknown)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(holder.cProfile, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                                Picasso.with(commentsList.getcContext()).load(profilePic).centerInside().error(R.drawable.unknown)
                                        .fit()
                                        .into(holder.cProfile);

                            }
                        });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The vote count is the number of uid children under Tossops; three voters give "3", and
        // an absent node gives "0".
        holder.listeners.add(mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossops"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                long cBriravelCount = snapshot.getChildrenCount();
                String cString = Long.toString(cBriravelCount);

                holder.cBriravelNum.setText(cString);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Mirrors the Tossops count for Tossdowns and writes it to cTossdownNum.
        holder.listeners.add(mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossdowns"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                long cTossdownCount = snapshot.getChildrenCount();
                String rString = Long.toString(cTossdownCount);

                holder.cTossdownNum.setText(rString);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Up-vote toggle: it reads the whole Comments node once, then picks one of three cases for
        // the signed-in user.
        holder.cBriravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcBriravel = true;

                mDatabaseFeedComment.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        // Cases for the up button: already up-voted means the vote is removed;
                        // down-voted means down is removed and up is set, so the up count rises by
                        // one and the down count falls by one; no vote means up is set. The value
                        // stored is "Tossed".
                        if (mcBriravel) {
                            if (snapshot.child(commentsList.getCommentKey()).child("Tossops").hasChild(mAuth.getCurrentUser().getUid())) {

                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mcBriravel = false;

                            } else if (snapshot.child(commentsList.getCommentKey()).child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())) {

                                // Removing the down vote before adding the up vote keeps the user
                                // under at most one of the two nodes.
                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");

                                mcBriravel = false;

                            } else {
                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");

                                mcBriravel = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        // Down-vote toggle with the same three cases, with the roles of Tossops and Tossdowns
        // swapped and "Tossed Down" as the stored value.
        holder.cTossdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcTossdown = true;

                mDatabaseFeedComment.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (mcTossdown) {
                            // Already down-voted means the vote is removed; up-voted means up is
                            // removed and down is set; no vote means down is set.
                            if (snapshot.child(commentsList.getCommentKey()).child("Tossdowns").hasChild(mAuth.getCurrentUser().getUid())) {

                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mcTossdown = false;

                            } else if (snapshot.child(commentsList.getCommentKey()).child("Tossops").hasChild(mAuth.getCurrentUser().getUid())) {

                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossops").child(mAuth.getCurrentUser().getUid()).removeValue();
                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).setValue("Tossed Down");

                                mcTossdown = false;

                            } else {
                                mDatabaseFeedComment.child(commentsList.getCommentKey()).child("Tossdowns").child(mAuth.getCurrentUser().getUid()).setValue("Tossed Down");

                                mcTossdown = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        // Opens the profile of the comment's author, passing that author's uid as the otherUser
        // extra.
        holder.cName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent otherUser = new Intent(mCtx, UserProfile.class);
                otherUser.putExtra("otherUser", commentsList.getUid());
                mCtx.startActivity(otherUser);

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so the caller must notify the adapter after
        // changing it.
        return commentsListFinal.size();
    }

    /**
     * Caches the row's views once per inflated row, so binds only update them and never look them
     * up again.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder{

        private TextView cName;
        private TextView cComment;
        private ImageButton cBriravel;
        private ImageButton cTossdown;
        private TextView cBriravelNum;
        private TextView cTossdownNum;
        private CircleImageView cProfile;
        private TextView cDate;
        private ImageButton cExtra;
        /**
         * Created with the row's context when the holder is built; onBindViewHolder registers all
         * of its value listeners here so they can be dropped on rebind.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        public RecyclerViewHolder (View itemView) {

            super(itemView);

            //Find the item views
            cName = (TextView) itemView.findViewById(R.id.cName);
            cComment = (TextView) itemView.findViewById(R.id.cComment);
            cBriravel = (ImageButton) itemView.findViewById(R.id.cBriravel);
            cTossdown = (ImageButton) itemView.findViewById(R.id.cTossdown);
            cBriravelNum = (TextView) itemView.findViewById(R.id.cBriravelNum);
            cTossdownNum = (TextView) itemView.findViewById(R.id.cTossdownNum);
            cProfile = (CircleImageView) itemView.findViewById(R.id.cProfile);
            cDate = (TextView) itemView.findViewById(R.id.cDate);
            cExtra = (ImageButton) itemView.findViewById(R.id.cExtra);
        }

    }
}
