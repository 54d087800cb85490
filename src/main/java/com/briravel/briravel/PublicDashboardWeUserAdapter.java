/*
 * Shows one row per pending payment record and lets the operator settle it. Binding reads the
 * user's UsersPaid node once to show the cashback for the row's category, plus the account or "-".
 * The action button reads the same node again, so the confirmation dialog uses current data.
 * Confirming marks the user's test category done and sets the record's WePaid status to "yes",
 * then restarts the activity to reload. Whether the dialog offers Paid or Remove depends only on
 * whether an account child exists.
 */
package com.briravel.briravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class PublicDashboardWeUserAdapter extends RecyclerView.Adapter<PublicDashboardWeUserAdapter.RecyclerViewHolder> {

    /**
     * Milliseconds between the database writes and the relaunch of PublicDashboardWeUser.
     */
    private static final int WELCOME_TIME = 500;

    /**
     * Cast to Activity when relaunching, so it must be an Activity context.
     */
    private Context mCtx;
    private List<CurrentItemsMains> currentItemsMainsList;
    /**
     * Reassigned on every bind to the same Current Affairs root; the click handlers read it later,
     * which works because the path never changes.
     */
    private DatabaseReference mDatabaseCurrent;
    private FirebaseAuth mAuth;

    public PublicDashboardWeUserAdapter(Context mCtx, List<CurrentItemsMains> currentItemsMainsList) {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.dashboard_we_user_items, null);
        return new RecyclerViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final CurrentItemsMains currentItemsMains = currentItemsMainsList.get(position);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // keepSynced keeps this subtree cached locally so the single-value reads can be served
        // without waiting for the network.
        mDatabaseCurrent.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        // Node keyed by the item's getQues value; the cashback sits under Test/<category>/cashback
        // and the account directly under the node.
        mDatabaseCurrent.child("UsersPaid").child(currentItemsMains.getQues()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String cashback = dataSnapshot.child("Test").child(currentItemsMains.getCategory()).child("cashback").getValue(String.class);
                // A missing cashback leaves the text view empty, since setText receives null.
                holder.qinfo.setText(cashback);
                // The account shows as "-" when the child is absent.
                if (dataSnapshot.hasChild("account")) {
                    String account = dataSnapshot.child("account").getValue(String.class);
                    holder.pinfo.setText(account);
                } else {
                    holder.pinfo.setText("-");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        holder.ainfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read at click time instead of using the bound texts, so the dialog reflects
                // any change since the row was shown.
                mDatabaseCurrent.child("UsersPaid").child(currentItemsMains.getQues()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing cashback is concatenated as "null" in the dialog message.
                        final String cashback = dataSnapshot.child("Test").child(currentItemsMains.getCategory()).child("cashback").getValue(String.class);
                        // With an account present the positive button is Paid, without one it is
                        // Remove. Both branches perform the same two writes and the same restart;
                        // only the toast text differs.
                        if (dataSnapshot.hasChild("account")) {
                            final String account = dataSnapshot.child("account").getValue(String.class);
                            new AlertDialog.Builder(mCtx, R.style.MyDialogTheme)
                                    .setTitle("Status Check")
                                    .setMessage("Account: " + account + "\n" + "Cashback: " + cashback)
                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton("Paid", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Two independent writes: the user's test category
                                            // gets done = "yes", then the WePaid record's status
                                            // becomes "yes". That no longer equals "pending", so
                                            // the record drops out of the list query after the
                                            // restart.
                                            mDatabaseCurrent.child("UsersPaid").child(currentItemsMains.getQues()).child("Test").child(currentItemsMains.getCategory()).child("done").setValue("yes");
                                            mDatabaseCurrent.child("WePaid").child(currentItemsMains.getFeedKey()).child("status").setValue("yes");
                                            Toast.makeText(mCtx, "Cashback paid!", Toast.LENGTH_SHORT).show();

                                            // After the delay, restarts PublicDashboardWeUser with
                                            // the item's institute and CLEAR_TOP and finishes the
                                            // current activity, so the pending list is read anew.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Activity activity = (Activity) mCtx;
                                                    Intent intent = new Intent(mCtx, PublicDashboardWeUser.class);
                                                    intent.putExtra("institute", currentItemsMains.getInstitute());
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mCtx.startActivity(intent);
                                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    activity.finish();
                                                }
                                            }, WELCOME_TIME);
                                        }
                                    })

                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();

                        } else {
                            // No account: the same dialog, with "-" in place of the account.
                            new AlertDialog.Builder(mCtx, R.style.MyDialogTheme)
                                    .setTitle("Status Check")
                                    .setMessage("Account: " + "-" + "\n" + "Cashback: " + cashback)
                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same two writes as the Paid branch.
                                            mDatabaseCurrent.child("UsersPaid").child(currentItemsMains.getQues()).child("Test").child(currentItemsMains.getCategory()).child("done").setValue("yes");
                                            mDatabaseCurrent.child("WePaid").child(currentItemsMains.getFeedKey()).child("status").setValue("yes");
                                            Toast.makeText(mCtx, "User removed!", Toast.LENGTH_SHORT).show();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Activity activity = (Activity) mCtx;
                                                    Intent intent = new Intent(mCtx, PublicDashboardWeUser.class);
                                                    intent.putExtra("institute", currentItemsMains.getInstitute());
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    mCtx.startActivity(intent);
                                                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    activity.finish();
                                                }
                                            }, WELCOME_TIME);
                                        }
                                    })

                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }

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
        return currentItemsMainsList.size();
    }

    /**
     * Holds the row's account text (pinfo), cashback text (qinfo) and action button (ainfo).
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView pinfo;
        private TextView qinfo;
        private Button ainfo;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            pinfo = itemView.findViewById(R.id.pinfo);
            qinfo = itemView.findViewById(R.id.qinfo);
            ainfo = itemView.findViewById(R.id.ainfo);
        }
    }
}
