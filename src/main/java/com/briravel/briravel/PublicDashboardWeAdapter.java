/*
 * Binds each institute row of a payments dashboard: it reads the row's total, paid and due amounts
 * once from the InstPaid node, then listens on the institute's logo node to load the logo and show
 * the key as the name. Every database path is built from the row's feed key, and the holder
 * remembers that key so callbacks from an earlier binding can tell the row has moved on.
 * Confirming a typed amount in the dialog writes it as the row's pay value. After a short delay it
 * relaunches PublicDashboardWe for the same institute and finishes the current activity, and the
 * info button opens that institute's own dashboard.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.util.List;

public class PublicDashboardWeAdapter extends RecyclerView.Adapter<PublicDashboardWeAdapter.RecyclerViewHolder> {

    /**
     * Delay in milliseconds between a successful payment write and the relaunch of
     * PublicDashboardWe.
     */
    private static final int WELCOME_TIME = 500;

    /**
     * Used to inflate rows, build dialogs and toasts and start activities; the delayed relaunch
     * casts it to Activity, so the adapter must be created with an Activity context.
     */
    private Context mCtx;
    /**
     * Backing list, read by position in onBindViewHolder; its size is the item count.
     */
    private List<CurrentItemsMains> currentItemsMainsList;
    /**
     * Reassigned on every bind. The InstPaid and logos references get the same paths each time,
     * while the account reference is per row and is only read within the bind that set it.
     */
    private DatabaseReference mDatabaseInstAccount, mDatabaseInstPaid, mDatabaseCurrentInst;
    private FirebaseAuth mAuth;

    public PublicDashboardWeAdapter(Context mCtx, List<CurrentItemsMains> currentItemsMainsList) {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.dashboard_we_items, null);
        return new RecyclerViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // Called at the start of every bind, before this bind registers its logo listener through
        // listeners.add, so each binding begins from the holder's listener set being cleared.
        holder.listeners.removeAll();
        final CurrentItemsMains currentItemsMains = currentItemsMainsList.get(position);
        // Recorded on the holder so the asynchronous read below can check that the view still
        // belongs to this item when its data arrives.
        holder.feedKey = currentItemsMains.getFeedKey();
        // Per-row node Current Affairs/InstPaid/<feed key>; its info child holds the three
        // amounts.
        mDatabaseInstAccount = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("InstPaid").child(currentItemsMains.getFeedKey());
        // keepSynced keeps these paths cached locally, so the single-value reads can be answered
        // from the local copy.
        mDatabaseInstAccount.keepSynced(true);
        mDatabaseInstPaid = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("InstPaid");
        mDatabaseInstPaid.keepSynced(true);
        mDatabaseCurrentInst = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("Institutes").child("logos");
        mDatabaseCurrentInst.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        // Tapping the amount field only makes its cursor visible.
        holder.accountInfoTextPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.accountInfoTextPay.setCursorVisible(true);
            }
        });

        // Read once rather than listened to, so the amounts shown do not update while the row
        // stays on screen.
        mDatabaseInstAccount.child("info").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Drops the result if the holder has since been rebound to another item, for
                // example after scrolling, so stale amounts never overwrite the new row.
                if (!currentItemsMains.getFeedKey().equals(holder.feedKey)) return;
                final Double totalAmt = dataSnapshot.child("total amount").getValue(Double.class);
                final Double paidAmt = dataSnapshot.child("paid amount").getValue(Double.class);
                Double dueAmt = dataSnapshot.child("due amount").getValue(Double.class);
                // A missing amount shows as zero; the conditional promotes both branches to
                // double, so null gives "0.0" and a stored 1500 gives "1500.0".
                holder.accountInfoNoTA.setText(Double.toString(totalAmt != null ? totalAmt : 0));
                holder.accountInfoNoPA.setText(Double.toString(paidAmt != null ? paidAmt : 0));
                holder.accountInfoNoDA.setText(Double.toString(dueAmt != null ? dueAmt : 0));

                // The logo lookup is chained inside the amounts callback, so it only starts after
                // the amounts arrived and the key check passed; it is registered through
                // holder.listeners rather than directly on the reference.
                holder.listeners.add(mDatabaseCurrentInst.child(currentItemsMains.getFeedKey()), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final String image = dataSnapshot.getValue(String.class);
                        // First attempt uses the OFFLINE network policy, loading only from
                        // Picasso's cache. resize with onlyScaleDown and centerInside fits large
                        // images within 500 by 500, keeping their shape, so 1000 by 800 becomes
                        // 500 by 400, and smaller images are left unscaled.
                        Picasso.with(currentItemsMains.getmContext())
                                .load(image)
                                .centerInside()
                                .resize(500, 500)
                                .onlyScaleDown()
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(holder.instImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        //no action
                                    }

                                    @Override
                                    public void onError() {
                                        // Cache miss or load failure: load the same URL again with
                                        // the default network policy and the same sizing.
                                        Picasso.with(currentItemsMains.getmContext())
                                                .load(image)
                                                .resize(500, 500)
                                                .onlyScaleDown()
                                                .centerInside()
                                                .into(holder.instImage);
                                    }
                                });
                        // The feed key itself is shown as the institute name.
                        holder.instText.setText(currentItemsMains.getFeedKey());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Empty input is rejected with a toast before any dialog; non-empty text is shown in the
        // confirmation dialog exactly as typed.
        holder.accountInfoNoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String val = holder.accountInfoTextPay.getText().toString();
                if (!TextUtils.isEmpty(val)) {
                    new AlertDialog.Builder(mCtx, R.style.MyDialogTheme)
                            .setTitle("Status Check")
                            .setMessage("Amount: " + val)
                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    double value;
                                    // Parsing happens only when Pay is pressed: "250" becomes
                                    // 250.0, while text such as "abc" throws, shows a toast and
                                    // writes nothing.
                                    try {
                                        value = Double.valueOf(val);
                                    } catch (NumberFormatException e) {
                                        Toast.makeText(mCtx, "Please enter a value!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Writes to InstPaid/<feed key>/info/pay value, a sibling of
                                    // the amounts read above; the toast echoes the raw text rather
                                    // than the parsed number.
                                    mDatabaseInstPaid.child(currentItemsMains.getFeedKey()).child("info").child("pay value").setValue(value);
                                    Toast.makeText(mCtx, "Paid amount: \u20B9 " + val, Toast.LENGTH_SHORT).show();

                                    // After the delay the dashboard is relaunched with CLEAR_TOP
                                    // and the current activity is finished, so the list is rebuilt
                                    // from the database.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Throws ClassCastException if the adapter was built
                                            // with a non-Activity context.
                                            Activity activity = (Activity) mCtx;
                                            Intent intent = new Intent(mCtx, PublicDashboardWe.class);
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
                    Toast.makeText(mCtx, "Please enter a value!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Opens the institute dashboard with the feed key as the institute and "we" as the caller
        // tag.
        holder.infoDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, PublicDashboardInstitute.class);
                intent.putExtra("institute", currentItemsMains.getFeedKey());
                intent.putExtra("intent", "we");
                mCtx.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return currentItemsMainsList.size();
    }

    /**
     * Holds a row's views, the feed key of the item it currently shows, and the listener set for
     * that row.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView accountInfoNoTA;
        private TextView accountInfoNoPA;
        private TextView accountInfoNoDA;
        private EditText accountInfoTextPay;
        private ImageButton infoDashboard;
        private Button accountInfoNoPay;
        private TextView instText;
        private ImageView instImage;
        /**
         * Set on each bind and compared in async callbacks to detect that the holder was reused.
         */
        private String feedKey;
        /**
         * Field initializers run after super(itemView), so itemView is already set when its
         * context is taken.
         */
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            accountInfoNoTA = itemView.findViewById(R.id.accountInfoNoTA);
            accountInfoNoPA = itemView.findViewById(R.id.accountInfoNoPA);
            accountInfoNoDA = itemView.findViewById(R.id.accountInfoNoDA);
            accountInfoTextPay = itemView.findViewById(R.id.accountInfoTextPay);
            accountInfoNoPay = itemView.findViewById(R.id.accountInfoNoPay);
            instText = itemView.findViewById(R.id.instText);
            instImage = itemView.findViewById(R.id.instImage);
            infoDashboard = itemView.findViewById(R.id.infoDashboard);
        }
    }
}
