/*
 * Binds each current-affairs item to a card row showing its heading, category, date, image and
 * body, where the body is parsed as HTML when it holds any of five simple tags. Every bind rewires
 * the row's listeners. For items whose "as" value is "Teacher" it shows a delete button and a
 * switch tied to P Feed/<feedKey>/public. All rows can open the detail, opinion and poll screens
 * and share the item either through the Facebook share dialog or as an image plus text through the
 * system chooser. The database reference, progress dialog, body text and share target are adapter
 * fields, so every row shares them and each bind or share click rewrites them.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CurrentStackAdapter extends RecyclerView.Adapter<CurrentStackAdapter.RecyclerViewHolder>{

    /**
     * Must be an Activity: the ShareDialog built in every bind and the delayed handler after a
     * delete both cast it, so a plain Context throws ClassCastException.
     */
    private Context mCtx;
    private List<CurrentItems> currentItemsList;
    /**
     * Reassigned to the same "Current Affairs" node on every bind; click handlers read the field
     * when they run, not when they were set.
     */
    private DatabaseReference mDatabaseCurrent;
    /**
     * Holds the last "public" value read from any row. It is shared across rows and is overwritten
     * by each snapshot that arrives while its row still shows that item.
     */
    private String publicD = "no"; //"yes" or "no"
    /**
     * Holds the body of whichever row was bound last, so each bind copies it into the final local
     * body before the share listeners capture it.
     */
    private String bodyD = "";
    /**
     * These five markers pick the body's rendering. A body containing any of them goes through
     * Html.fromHtml for display and for both shares; any other body is used as plain text. For
     * example, "a<b>x</b>" matches "<b>" and shows x in bold, while "<br/>" matches none of them,
     * because "<br>" is not a substring of it.
     */
    private String checkHtml = "<br>";
    private String checkHtml2 = "<div>";
    private String checkHtml3 = "<b>";
    private String checkHtml4 = "<i>";
    private String checkHtml5 = "<u>";
    /**
     * A new dialog is created on every bind, so a share click shows the dialog made by the most
     * recent bind, not necessarily the one made for its own row.
     */
    private ProgressDialog mProgress;
    private String shareBody = "";
    /** Picasso keeps only a weak reference to a Target, so the share's one is held here while it loads. */
    private Target shareTarget;


    public CurrentStackAdapter(Context mCtx, List<CurrentItems> currentItemsList) {
        this.mCtx = mCtx;
        this.currentItemsList = currentItemsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // With a null parent, the layout_ attributes on the root of current_items get no
        // LayoutParams from the RecyclerView.
        View view = inflater.inflate(R.layout.current_items, null);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // keepSynced(true) keeps this node cached on the device, so the single-value read below
        // can be answered from local data.
        mDatabaseCurrent.keepSynced(true);

        final CurrentItems currentItems = currentItemsList.get(position);
        // This replaces the dialog the previous bind created; that earlier dialog is no longer
        // referenced by the adapter.
        mProgress = new ProgressDialog(mCtx);


        //loading the fonts
        Typeface briravelFont = Typeface.createFromAsset(mCtx.getAssets(), "fonts/baskvl.ttf");
        // Both typefaces are read from assets again on every bind.
        Typeface comicsansFont = Typeface.createFromAsset(mCtx.getAssets(), "fonts/comicsans.ttf");

        //binding the data with the viewholder views
        holder.currentAdd.setTypeface(comicsansFont, Typeface.BOLD);
        holder.currentAddPoll.setTypeface(comicsansFont, Typeface.BOLD);
        holder.currentView.setTypeface(comicsansFont, Typeface.BOLD);
        // OR-ing the flag keeps the view's existing paint flags and only adds the underline.
        holder.currentView.setPaintFlags(holder.currentView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        holder.currentHeading.setText(currentItems.getHeading());
        holder.currentHeading.setTypeface(briravelFont, Typeface.BOLD);

        holder.currentTopic.setText(currentItems.getCategory());
        holder.currentTopic.setTypeface(comicsansFont);

        holder.currentDate.setText(currentItems.getDate());

        // A null body is turned into "" so the equals and contains checks below, and the shares,
        // do not throw.
        if(currentItems.getBody() != null)
        {
            bodyD = currentItems.getBody();
        }
        else
        {
            bodyD = "";
        }
        final String body = bodyD;
        // The holder remembers which item it currently shows, so the asynchronous read below can
        // tell whether the row was recycled for another item before the answer came back.
        holder.feedKey = currentItems.getFeedKey();

        // Only the exact string "Teacher" reveals the delete button and the switch; every other
        // value hides both with GONE, so they take no space.
        if(currentItems.getAs().equals("Teacher")) {
            holder.feedDelete.setVisibility(View.VISIBLE);
            holder.feedSwitch.setVisibility(View.VISIBLE);

            // This is a one-time read of P Feed/<feedKey>/public. The switch is only touched when
            // a value exists and the holder still shows this item, and any value other than "yes"
            // unchecks it.
            mDatabaseCurrent.child("P Feed").child(currentItems.getFeedKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String value = dataSnapshot.child("public").getValue(String.class);

                    if(value != null && currentItems.getFeedKey().equals(holder.feedKey))
                    {
                        // The listener set further down is already attached when this runs.
                        // setChecked therefore fires it whenever the state actually changes, and
                        // it writes the same "yes" or "no" value back to the database.
                        publicD = value;
                        if(publicD.equals("yes"))
                        {
                            holder.feedSwitch.setChecked(true);
                        }
                        else
                        {
                            holder.feedSwitch.setChecked(false);
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
        else {
            holder.feedDelete.setVisibility(View.GONE);
            holder.feedSwitch.setVisibility(View.GONE);
        }



        // The first attempt uses NetworkPolicy.OFFLINE, so only the memory or disk cache is used.
        // If the image is not cached, onError retries the load with the network allowed.
        Picasso.with(currentItems.getmContext()).load(currentItems.getImage())
                .centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.currentImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        Picasso.with(currentItems.getmContext()).load(currentItems.getImage())
                                .centerInside().fit()
                                .into(holder.currentImage);
                    }
                });







        if(bodyD.equals(""))
        {
            // INVISIBLE hides the "view more" link but keeps its space in the layout; it is shown
            // only when the body is non-empty.
            holder.currentView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.currentView.setVisibility(View.VISIBLE);

        }

        if(bodyD.contains(checkHtml) || bodyD.contains(checkHtml2) || bodyD.contains(checkHtml3) || bodyD.contains(checkHtml4) || bodyD.contains(checkHtml5))
        {
            holder.currentBody.setText(Html.fromHtml(bodyD));
        }
        else
        {
            holder.currentBody.setText(bodyD);
        }

        holder.currentBody.setTypeface(briravelFont);

        holder.feedDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first. Confirming deletes the feed node, shows a toast,
                // and after 3000 ms restarts CurrentAffairsFeed with CLEAR_TOP and the teacher
                // extras, then finishes the current activity so the list is rebuilt without the
                // item.
                new AlertDialog.Builder(mCtx,R.style.MyDialogTheme)
                        .setTitle("Delete")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // removeValue is not awaited: the fixed 3000 ms delay runs whether
                                // or not the write has reached the server.
                                mDatabaseCurrent.child("P Feed").child(currentItems.getFeedKey()).removeValue();
                                displayToast("Deleting...");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the main thread 3000 ms after the tap, and casts
                                        // mCtx to Activity to call overridePendingTransition and
                                        // finish.
                                        Activity activity = (Activity) mCtx;
                                        Intent mintent = new Intent(mCtx, CurrentAffairsFeed.class);
                                        mintent.putExtra("institute", currentItems.getInstitute());
                                        mintent.putExtra("select", "Teacher");
                                        mintent.putExtra("logged", "yes");
                                        mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mCtx.startActivity(mintent);  //opening the feed page again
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

        // Setting this replaces the listener left from the holder's previous item. Until the read
        // above answers, the switch keeps whatever checked state that earlier item left behind.
        holder.feedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isChecked() here gives the same value as b, so each toggle writes "yes" or "no"
                // to P Feed/<feedKey>/public.
                if(holder.feedSwitch.isChecked())
                {
                    mDatabaseCurrent.child("P Feed").child(currentItems.getFeedKey()).child("public").setValue("yes");
                }
                else
                {
                    mDatabaseCurrent.child("P Feed").child(currentItems.getFeedKey()).child("public").setValue("no");
                }

            }
        });

        holder.currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mintent = new Intent(mCtx, CurrentViewMore.class);
                mintent.putExtra("feedKey", currentItems.getFeedKey()); //need this item for particular feed data
                mintent.putExtra("institute", currentItems.getInstitute()); //need this item to determine which institute the user is logged in from
                mCtx.startActivity(mintent);
            }
        });

        holder.currentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mintent = new Intent(mCtx, TossOpinion.class);
                mCtx.startActivity(mintent);
            }
        });

        holder.currentAddPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mintent = new Intent(mCtx, GeneratePoll.class);
                mCtx.startActivity(mintent);
            }
        });


        // A ShareDialog is built for every bound row, and creating it casts mCtx to Activity.
        final ShareDialog shareDialog = new ShareDialog((Activity) mCtx);
        holder.feedShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The quote is the heading, a blank line, then the body. String concatenation
                // turns the Spanned from Html.fromHtml into plain text, so styling is dropped but
                // the tags are not shown.
                if(body.contains(checkHtml) || body.contains(checkHtml2) || body.contains(checkHtml3)  || body.contains(checkHtml4) || body.contains(checkHtml5))
                {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(currentItems.getHeading() + "\n\n" + Html.fromHtml(body))
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.briravel.briravel"))
                            .build();
                    shareDialog.show(content);
                }
                else
                {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(currentItems.getHeading() + "\n\n" + body)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.briravel.briravel"))
                            .build();
                    shareDialog.show(content);
                }

            }
        });

        holder.feedShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mProgress.setMessage("Please wait...");
                // The dialog goes up before the image load starts, and every Target callback below
                // dismisses it.
                mProgress.show();

                if(body.contains(checkHtml) || body.contains(checkHtml2) || body.contains(checkHtml3)  || body.contains(checkHtml4) || body.contains(checkHtml5))
                {

                    // Assigning the new Target to shareTarget keeps it referenced while Picasso
                    // loads. Each share click replaces the field, so only the latest share's
                    // target is held.
                    Picasso.with(currentItems.getmContext()).load(currentItems.getImage()).into(shareTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("image/*");
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.putExtra(Intent.EXTRA_TEXT, currentItems.getHeading() + "\n\n" + Html.fromHtml(body)
                                    + "\n\nDownload the Briravel app for more updates: https://play.google.com/store/apps/details?id=com.briravel.briravel");
                            // getLocalBitmapUri returns null if writing the PNG fails with an
                            // IOException, and the chooser is then started with a null stream
                            // extra.
                            i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                            mProgress.dismiss();
                            mCtx.startActivity(Intent.createChooser(i, "Share via"));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            mProgress.dismiss();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Picasso calls onPrepareLoad before an asynchronous load begins, so
                            // the dialog is dismissed at that point rather than when the bitmap
                            // arrives.
                            mProgress.dismiss();
                        }

                    });

                }
                else {

                    // Same share as the HTML branch, except the body goes into the text unparsed.
                    Picasso.with(currentItems.getmContext()).load(currentItems.getImage()).into(shareTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("image/*");
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.putExtra(Intent.EXTRA_TEXT, currentItems.getHeading() + "\n\n" + body + "\n\nDownload the Briravel app for more updates: https://play.google.com/store/apps/details?id=com.briravel.briravel");
                            i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                            mProgress.dismiss();
                            mCtx.startActivity(Intent.createChooser(i, "Share via"));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            mProgress.dismiss();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            mProgress.dismiss();
                        }

                    });

                }

            }
        });

    }

    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // Every share writes a new file whose name uses the current time in milliseconds, so
            // earlier share images stay in the app's external Pictures directory.
            File file =  new File(mCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // FileProvider.getUriForFile throws IllegalArgumentException if the file lies outside
            // the paths configured for this authority. Only IOException is caught here, so that
            // exception would propagate.
            bmpUri = FileProvider.getUriForFile(mCtx, "com.briravel.briravel.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public int getItemCount() {
        return currentItemsList.size();
    }


    //innerclass
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        final ImageView currentImage;
        final ImageView currentImage2;
        final TextView currentHeading;
        final TextView currentTopic;
        final TextView currentDate;
        final TextView currentBody;
        final TextView currentView;
        final TextView currentAdd;
        final TextView currentAddPoll;
        final CircleImageView feedDelete;
        final Switch feedSwitch;
        final CircleImageView feedShare;
        final CircleImageView feedShareFb;
        /**
         * Not final: every bind overwrites it, and the read callback compares against it to detect
         * recycling.
         */
        String feedKey;


        public RecyclerViewHolder(View itemView) {
            super(itemView);

            currentImage = itemView.findViewById(R.id.currentImage);
            currentImage2 = itemView.findViewById(R.id.currentImage2);
            currentHeading = itemView.findViewById(R.id.currentHeading);
            currentTopic = itemView.findViewById(R.id.currentTopic);
            currentDate = itemView.findViewById(R.id.currentDate);
            currentBody = itemView.findViewById(R.id.currentBody);
            currentView = itemView.findViewById(R.id.currentView);
            currentAdd = itemView.findViewById(R.id.currentAdd);
            currentAddPoll = itemView.findViewById(R.id.currentAddPoll);
            feedDelete = itemView.findViewById(R.id.feedDelete);
            feedSwitch = itemView.findViewById(R.id.feedSwitch);
            feedShare = itemView.findViewById(R.id.feedShare);
            feedShareFb = itemView.findViewById(R.id.feedShareFb);


        }

    }

    private void displayToast(String message){
        // Shows a short toast using the adapter's context.
        Toast.makeText(mCtx,message, Toast.LENGTH_SHORT ).show();
    }


}
