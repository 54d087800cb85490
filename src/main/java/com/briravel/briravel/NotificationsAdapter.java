/*
 * Fills a list of notification rows for the signed-in user. For each row, onBindViewHolder sets
 * the message, then attaches two database listeners through the holder's listener set. One listens
 * on Users/<uid>/Notifications/<notkey>, shows the row bold until a "viewed" child exists and
 * schedules the write of that child. The other listens on Feed/<feedid> and picks the row's icon.
 * Tapping a row opens NotificationWindow with the feed id. The Firebase fields are reset on every
 * bind and read later by the delayed marking task, and mCtx must be a LifecycleOwner because that
 * task casts it.
 */
package com.briravel.briravel;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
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

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.RecyclerViewHolder> {
    private Context mCtx;
    private List<NotificationsItems> notificationsItemsList;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;

    /**
     * The list is kept by reference, so changes to it show only after the caller notifies the
     * adapter.
     */
    public NotificationsAdapter(Context mCtx, List<NotificationsItems> notificationsItemsList) {
        this.mCtx = mCtx;
        this.notificationsItemsList = notificationsItemsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.notifications_items, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Clears what an earlier bind of this holder registered before new listeners are added, so
        // callbacks for a notification the row no longer shows do not restyle it.
        holder.listeners.removeAll();
        final NotificationsItems notificationsItems = notificationsItemsList.get(position);

        // These fields are overwritten on each bind, but every bind sets them to the same
        // locations, so the delayed task below reads the right ones whichever bind ran last.
        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        // keepSynced keeps the whole Feed node cached and current on the device, even while no
        // listener is attached.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);
        // A value listener fires once with the current data and again on every change at this
        // path.
        holder.listeners.add(mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Notifications").child(notificationsItems.getNotkey()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the presence of "viewed" counts, not its value.
                if (dataSnapshot.hasChild("viewed")) {
                    holder.nName.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.nName.setTypeface(null,Typeface.BOLD);
                    // Unread notifications are marked as viewed after 15 seconds
                    final Handler handler = new Handler();
                    // The delayed write captures this notification's key. It is skipped if the
                    // user has signed out or the row has left the screen meanwhile. While another
                    // screen covers this one, it waits until this one shows again, then 15 seconds
                    // more. Once "viewed" exists, this listener fires again and the text switches
                    // to normal.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAuth.getCurrentUser() == null || !ViewCompat.isAttachedToWindow(holder.itemView)) return;
                            final Lifecycle lifecycle = ((LifecycleOwner) mCtx).getLifecycle();
                            if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                // Inside the Runnable, this is the Runnable itself, so the same
                                // task is posted again and repeats every check when it runs.
                                final Runnable mark = this;
                                lifecycle.addObserver(new LifecycleObserver() {
                                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                                    void resumed() {
                                        // The observer removes itself on the first resume, so one
                                        // pause posts the task once rather than on every later
                                        // resume.
                                        lifecycle.removeObserver(this);
                                        handler.postDelayed(mark, 15000);
                                    }
                                });
                                return;
                            }
                            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Notifications").child(notificationsItems.getNotkey()).child("viewed").setValue("true");
                        }
                    }, 15000);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The text is set at once, while the icon and typeface arrive later through the listeners.
        holder.nName.setText(notificationsItems.getMessage());

        // A feed entry whose "poll" is not "no" gets the poll icon. Otherwise "image" is either
        // "no", which gives the default icon, or an image URL. A feed entry that was deleted or has
        // no "poll" child leaves the icon as it is.
        holder.listeners.add(mDatabaseFeed.child(notificationsItems.getFeedid()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue yields null when "poll" is missing, including when the feed entry is
                // gone.
                String pollCheck = dataSnapshot.child("poll").getValue(String.class);
                if (pollCheck == null) return;
                if (pollCheck.equals("no")) {
                    final String profile = dataSnapshot.child("image").getValue(String.class);
                    if (profile.equals("no")) {
                        holder.nProfile.setImageResource(R.drawable.ic_opinion);
                    } else {
                        // The first load reads only Picasso's cache (NetworkPolicy.OFFLINE). On
                        // failure, onError repeats the load with the default policy, which may
                        // fetch over the network, and shows the unknown drawable if that fails
                        // too.
                        Picasso.with(notificationsItems.getContext())
                                .load(profile)
                                .centerInside()
                                .fit()
                                .error(R.drawable.unknown)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(holder.nProfile, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        Picasso.with(notificationsItems.getContext())
                                                .load(profile)
                                                .error(R.drawable.unknown)
                                                .centerInside()
                                                .fit()
                                                .into(holder.nProfile);
                                    }
                                });
                    }
                } else {
                    holder.nProfile.setImageResource(R.drawable.ic_pollnot);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The listener is replaced on every bind so it captures this row's feed id.
        holder.nLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notWindow = new Intent(mCtx, NotificationWindow.class);
                notWindow.putExtra("feedid", notificationsItems.getFeedid());
                mCtx.startActivity(notWindow);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationsItemsList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView nName;
        private CircleImageView nProfile;
        private RelativeLayout nLayout;
        /**
         * This initializer runs after super(itemView) in the constructor, so itemView is already
         * set when its context is read.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            nName = itemView.findViewById(R.id.nName);
            nProfile = itemView.findViewById(R.id.nProfile);
            nLayout = itemView.findViewById(R.id.nLayout);
        }
    }
}
