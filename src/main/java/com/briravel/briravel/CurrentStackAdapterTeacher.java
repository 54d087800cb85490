/*
 * Binds each CurrentItemsMains entry to a teacher-side row for a "P Mains" post. Each row has a
 * heading, a topic and a date, two controls that open CurrentAffairsViewAnswers with intent
 * "mains", and a delete control. Delete asks for confirmation and then removes the post's node
 * under "Current Affairs"/"P Mains". After 3000 ms it restarts CurrentAffairsMainsTeacher and
 * finishes the current activity. Nothing is read from the database while binding; the reference is
 * used only by the delete action.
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

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The context must be an Activity for the delete path, which casts it. It is also used to inflate
 * rows, load fonts and start activities.
 */
public class CurrentStackAdapterTeacher extends RecyclerView.Adapter<CurrentStackAdapterTeacher.RecyclerViewHolder> {
    private Context mCtx;
    private List<CurrentItemsMains> currentItemsMainsList;
    /**
     * Reassigned to the "Current Affairs" root on every bind and read later by the delete dialog.
     */
    private DatabaseReference mDatabaseCurrent;

    public CurrentStackAdapterTeacher(Context mCtx, List<CurrentItemsMains> currentItemsMainsList) {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.current_items_teacher, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final CurrentItemsMains currentItemsMains = currentItemsMainsList.get(position);
        // keepSynced(true) keeps this subtree in the Firebase client's local cache, although this
        // adapter only writes to it.
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        final Typeface briravelFont = Typeface.createFromAsset(mCtx.getAssets(),"fonts/baskvl.ttf");
        final Typeface briravelFont2 = Typeface.createFromAsset(mCtx.getAssets(),"fonts/comicsans.ttf");

        //load to views
        holder.mtHeading.setText(currentItemsMains.getQues());
        holder.mtHeading.setTypeface(briravelFont, Typeface.BOLD);
        holder.mtTopic.setText(currentItemsMains.getCategory());
        holder.mtDate.setText(currentItemsMains.getDate());
        // The view control's text uses the second font in bold, while the heading uses the first.
        holder.mtView.setTypeface(briravelFont2, Typeface.BOLD);

        //Listeners
        holder.mtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view text and the photo control both start the same activity with identical
                // extras.
                Intent intent = new Intent(mCtx, CurrentAffairsViewAnswers.class);
                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                intent.putExtra("intent", "mains");
                mCtx.startActivity(intent);
            }
        });
        holder.mtPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mCtx, CurrentAffairsViewAnswers.class);
                intent.putExtra("feedkey",currentItemsMains.getFeedKey());
                intent.putExtra("institute", currentItemsMains.getInstitute());
                intent.putExtra("intent", "mains");
                mCtx.startActivity(intent);
            }
        });

        holder.mainsDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete control shows a confirmation dialog with no prior check. Unlike the
                // test delete in the mains adapter, it does not look for existing answers.
                new AlertDialog.Builder(mCtx, R.style.MyDialogTheme)
                        .setTitle("Delete")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The removal is not awaited. The restart is scheduled 3000 ms
                                // later regardless of when the write completes.
                                mDatabaseCurrent.child("P Mains").child(currentItemsMains.getFeedKey()).removeValue();

                                Toast.makeText(mCtx, "Deleting...", Toast.LENGTH_SHORT).show();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The cast requires that the adapter was built with an
                                        // Activity context.
                                        Activity activity = (Activity) mCtx;
                                        Intent intent = new Intent(mCtx, CurrentAffairsMainsTeacher.class);
                                        intent.putExtra("institute", currentItemsMains.getInstitute());
                                        intent.putExtra("select", "Teacher");
                                        // FLAG_ACTIVITY_CLEAR_TOP, followed by finish, replaces
                                        // the current screen with a fresh
                                        // CurrentAffairsMainsTeacher, passing the institute and
                                        // "select" = "Teacher".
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
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the current size of the list supplied to the constructor.
        return currentItemsMainsList.size();
    }

    /**
     * Holds the row's views, looked up once per holder. mtView is found under the id mtview.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView mtHeading;
        private TextView mtTopic;
        private TextView mtDate;
        private TextView mtView;

        private CircleImageView mtPhoto;
        private CircleImageView mainsDelete;

        public RecyclerViewHolder(View view) {
            super(view);

            mtHeading = view.findViewById(R.id.mtHeading);
            mtTopic = view.findViewById(R.id.mtTopic);
            mtDate = view.findViewById(R.id.mtDate);
            mtView = view.findViewById(R.id.mtview);

            mtPhoto = view.findViewById(R.id.mtPhoto);
            mainsDelete = view.findViewById(R.id.mainsDelete);

        }
    }
}
