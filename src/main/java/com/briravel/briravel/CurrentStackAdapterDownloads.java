/*
 * Lists uploaded documents: each row shows a title and a date, and has a button that queues the
 * item's URL with the system DownloadManager as a PDF named after the title. For "Teacher" rows it
 * also shows a delete button, which removes P Uploads/<feedKey> after confirmation. Three seconds
 * after a delete it reopens CurrentAffairsDownloads and finishes the current activity. The
 * database reference and download manager are adapter fields shared by all rows.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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

public class CurrentStackAdapterDownloads extends RecyclerView.Adapter<CurrentStackAdapterDownloads.RecyclerViewHolder>{

    /**
     * Must be an Activity, because the delayed handler after a delete casts it to call
     * overridePendingTransition and finish.
     */
    private Context mCtx;
    private List<CurrentItemsMains> currentItemsMainsList;
    private DownloadManager downloadManager;
    private DatabaseReference mDatabaseCurrent;

    public CurrentStackAdapterDownloads(Context mCtx, List<CurrentItemsMains> currentItemsMainsList) {
        this.mCtx = mCtx;
        this.currentItemsMainsList = currentItemsMainsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // A null parent means the root of current_items_downloads gets no LayoutParams from the
        // RecyclerView.
        View view = inflater.inflate(R.layout.current_items_downloads, null);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        final CurrentItemsMains currentItemsMains = currentItemsMainsList.get(position);

        //loading the custom font
        Typeface briravelFont = Typeface.createFromAsset(mCtx.getAssets(), "fonts/baskvl.ttf");

        // Re-fetched on every bind; the delete handler reads this field when it runs.
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        //binding the data with the viewholder views
        holder.mtHeadingDown.setText(currentItemsMains.getQues());
        holder.mtHeadingDown.setTypeface(briravelFont, Typeface.BOLD);
        holder.mtDateDown.setText(currentItemsMains.getDate());

        // A switch on a String throws NullPointerException when getAs() is null. "Student" and any
        // other value hide the delete button with INVISIBLE, which keeps its space.
        switch (currentItemsMains.getAs()) {
            case "Teacher" :
                holder.mtDeleteDown.setVisibility(View.VISIBLE);
                break;

            case "Student" :
                holder.mtDeleteDown.setVisibility(View.INVISIBLE);
                break;

            default:
                holder.mtDeleteDown.setVisibility(View.INVISIBLE);
        }

        holder.mtPhotoDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mCtx, "Downloading...", Toast.LENGTH_SHORT).show();
                downloadManager = (DownloadManager)mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
                // getCategory() is parsed as the download URL, and DownloadManager.Request rejects
                // any URI whose scheme is not http or https with IllegalArgumentException.
                Uri uri = Uri.parse(currentItemsMains.getCategory());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The system notification stays visible while downloading and remains after
                // completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file name comes from the title with path separators replaced. For example,
                // the title "GS/Paper 1" gives "GS_Paper 1.pdf".
                request.setDestinationInExternalPublicDir("", downloadFileName(currentItemsMains.getQues()) + ".pdf");
                downloadManager.enqueue(request);
            }
        });


        holder.mtDeleteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                new AlertDialog.Builder(mCtx,R.style.MyDialogTheme)
                        .setTitle("Delete")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // removeValue is not awaited; the 3000 ms delay below runs whether
                                // or not the delete has reached the server.
                                mDatabaseCurrent.child("P Uploads").child(currentItemsMains.getFeedKey()).removeValue();
                                Toast.makeText(mCtx, "Deleting...", Toast.LENGTH_SHORT).show();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Activity activity = (Activity) mCtx;
                                            Intent mintent = new Intent(mCtx, CurrentAffairsDownloads.class);
                                            mintent.putExtra("institute", currentItemsMains.getInstitute());
                                            mintent.putExtra("select", "Teacher");
                                            // CLEAR_TOP with the institute and teacher extras,
                                            // followed by finish(), rebuilds the downloads list
                                            // without the removed item.
                                            mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mCtx.startActivity(mintent);  //opening the downloads page again
                                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                            activity.finish();
                                        }
                                    }, 3000);


                            }})
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();

            }
        });


    }

    /**
     * String.valueOf turns a null title into "null", so a missing title gives "null.pdf".
     * Replacing '/' and '\' keeps a title from adding directory levels. For example, "A/B\C"
     * becomes "A_B_C".
     */
    private static String downloadFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    @Override
    public int getItemCount() {
        return currentItemsMainsList.size();
    }


    //innerclass
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView mtHeadingDown;
        private TextView mtDateDown;
        private CircleImageView mtPhotoDown;
        private CircleImageView mtDeleteDown;


        public RecyclerViewHolder(View itemView) {
            super(itemView);

            mtHeadingDown = itemView.findViewById(R.id.mtHeadingDown);
            mtDateDown = itemView.findViewById(R.id.mtDateDown);
            mtPhotoDown = itemView.findViewById(R.id.mtPhotoDown);
            mtDeleteDown = itemView.findViewById(R.id.mtDeleteDown);
        }

    }


}
