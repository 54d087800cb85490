/*
 * Binds current-affairs posts to rows showing heading, category, date, image, body and the posting
 * institute's name and logo. Each bind registers a Firebase value listener for the logo under
 * "Current Affairs" and loads the post image from cache first. It renders the body as HTML when it
 * contains one of five marker tags, otherwise as plain text. Row buttons open the full post or the
 * opinion and poll screens, or share the post. A Facebook share is a quote with the store address.
 * A general share loads the image, writes it to a file and sends its content URI with the text to
 * an app the user picks.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class PublicCurrentStackAdapter extends RecyclerView.Adapter<PublicCurrentStackAdapter.RecyclerViewHolder> {

    private String publicD = "no";
    /**
     * Marker substrings: a body containing any of them, matched exactly and case-sensitively, is
     * treated as HTML. For example "Line one<br>Line two" renders on two lines, while "a <BR> b"
     * or "x < y" is shown as written.
     */
    private String bodyD = "", checkHtml="<br>", checkHtml2="<div>", checkHtml3="<b>", checkHtml4="<i>", checkHtml5="<u>";
    private String shareBody="";

    /**
     * Read by adapter position; stored as passed, so the owner must notify the adapter after
     * changing it.
     */
    private List<CurrentItems> currentItemsList;
    /**
     * Used for inflating, font assets, dialogs and starting activities; it is also cast to
     * Activity for the Facebook share dialog.
     */
    private Context mCtx;
    private DatabaseReference mDatabaseCurrent;
    /**
     * A new dialog replaces this one on every bind. The share click shows it, and each Target
     * callback dismisses it.
     */
    private ProgressDialog mProgress;
    /** Picasso keeps only a weak reference to a Target, so the share's one is held here while it loads. */
    private Target shareTarget;

    public PublicCurrentStackAdapter(Context mCtx, List<CurrentItems> currentItemsList) {
        this.mCtx = mCtx;
        this.currentItemsList = currentItemsList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // A fresh public_current_items view per holder; onBindViewHolder fills it.
        View view = inflater.inflate(R.layout.public_current_items, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Drops the listeners this holder registered for its previous row before the logo listener
        // below is added for the new one.
        holder.listeners.removeAll();
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // Keeps the "Current Affairs" subtree cached and synced by the Firebase client, so the
        // logo listener can answer offline.
        mDatabaseCurrent.keepSynced(true);

        final CurrentItems currentItems = currentItemsList.get(position);
        mProgress = new ProgressDialog(mCtx);

        Typeface typeface = Typeface.createFromAsset(mCtx.getAssets(),"fonts/baskvl.ttf");
        Typeface briravelFont = Typeface.createFromAsset(mCtx.getAssets(),"fonts/comicsans.ttf");

       // This listener stays attached until the holder is bound again or the screen closes, so a
       // later change to the institute's logo URL reloads the captured holder's image.
       holder.listeners.add(mDatabaseCurrent.child("Institutes").child("logos").child(currentItems.getInstitute()), new ValueEventListener() {
           @Override
           public void onDataChange(DataSnapshot dataSnapshot) {
                // The logo URL is a string keyed by institute name. resize(500,500) with
                // centerInside and onlyScaleDown turns a 1000x600 logo into 500x300 and leaves a
                // 300x200 one as is.
                final String image = dataSnapshot.getValue(String.class);
                // Try the cached logo first, then fall back to the network
                Picasso.with(currentItems.getmContext()).load(image).centerInside().resize(500,500).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE)
                        .into(holder.instImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // Retries without the offline policy so Picasso may use the network. A
                        // failure here leaves the view unchanged.
                        Picasso.with(currentItems.getmContext()).load(image).resize(500,500).onlyScaleDown().centerInside().into(holder.instImage);


                    }
                });
               
           }

           @Override
           public void onCancelled(DatabaseError databaseError) {

           }
       });


        holder.instText.setText(currentItems.getInstitute());

        holder.currentAdd.setTypeface(briravelFont, Typeface.BOLD);
        holder.currentAddPoll.setTypeface(briravelFont, Typeface.BOLD);
        holder.currentView.setTypeface(briravelFont, Typeface.BOLD);
        // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags adds the underline and keeps
        // whatever flags the view already had.
        holder.currentView.setPaintFlags(holder.currentView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        holder.currentHeading.setText(currentItems.getHeading());
        holder.currentHeading.setTypeface(typeface, Typeface.BOLD);
        holder.currentTopic.setText(currentItems.getCategory());
        holder.currentTopic.setTypeface(briravelFont);
        holder.currentDate.setText(currentItems.getDate());
        // bodyD is a field shared by all binds, so it is reset here. Otherwise a post with a null
        // body would show the previous row's text.
        bodyD = "";
        if(currentItems.getBody()!=null) {
            bodyD = currentItems.getBody();
        }
        // The share buttons use this row's body as shown, "" when the post has none.
        final String body = bodyD;

        // fit() sizes the image to the ImageView's measured bounds, so Picasso waits for layout
        // before decoding. The cache is tried first and the network only on error.
        Picasso.with(currentItems.getmContext()).load(currentItems.getImage()).centerInside().fit().networkPolicy(NetworkPolicy.OFFLINE).into(holder.currentImage, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Picasso.with(currentItems.getmContext()).load(currentItems.getImage()).centerInside().fit().into(holder.currentImage);
            }
        });

        if(bodyD.equals("")) {
            // INVISIBLE rather than GONE keeps the button's space, so rows with and without a body
            // keep the same layout.
            holder.currentView.setVisibility(View.INVISIBLE);
        }else{
            holder.currentView.setVisibility(View.VISIBLE);
        }

        if(bodyD.contains(checkHtml) || bodyD.contains(checkHtml2) || bodyD.contains(checkHtml3) || bodyD.contains(checkHtml4) || bodyD.contains(checkHtml5)){
            // Example: "<b>Note</b> text" matches the "<b>" marker and shows "Note" in bold
            // followed by " text".
            holder.currentBody.setText(Html.fromHtml(bodyD));
        }else{
            holder.currentBody.setText(bodyD);
        }

        holder.currentBody.setTypeface(typeface);

        holder.currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx,CurrentViewMore.class);
                intent.putExtra("feedKey", currentItems.getFeedKey());
                intent.putExtra("institute", currentItems.getInstitute());
                mCtx.startActivity(intent);
            }
        });

        holder.currentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, TossOpinion.class);
                mCtx.startActivity(intent);
            }
        });

        holder.currentAddPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, GeneratePoll.class);
                mCtx.startActivity(intent);
            }
        });

        // mCtx must be an Activity, or this cast throws on every bind. Each bind creates its own
        // dialog, captured by this row's Facebook button.
        final ShareDialog shareDialog = new ShareDialog((Activity) mCtx);

        holder.feedShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLinkContent content;
                // Concatenating the result of Html.fromHtml calls toString, so the quote keeps the
                // text but loses formatting. For example, a body of "<b>Hi</b>" is quoted as "Hi"
                // after the heading and a blank line.
                if(body.contains(checkHtml) || body.contains(checkHtml2) || body.contains(checkHtml3) || body.contains(checkHtml4) || body.contains(checkHtml5)){

                     content = new ShareLinkContent.Builder()
                                .setQuote(currentItems.getHeading() + "\n\n"+ Html.fromHtml(body))
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.briravel.briravel"))
                                .build();
                     shareDialog.show(content);
                }else{

                     content = new ShareLinkContent.Builder()
                                .setQuote(currentItems.getHeading() + "\n\n" + body)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.briravel.briravel"))
                                .build();
                     shareDialog.show(content);
                }
            }
        });

        holder.feedShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProgress.setMessage("Please wait...");
                // The dialog is shown before the image request starts; every Target callback below
                // dismisses it, whether the load succeeds or fails.
                mProgress.show();

                if(body.contains(checkHtml) || body.contains(checkHtml2) || body.contains(checkHtml3) || body.contains(checkHtml4)|| body.contains(checkHtml5)){
                    Picasso.with(currentItems.getmContext())
                            .load(currentItems.getImage())
                            .into(shareTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("image/*");
                                    // The read grant lets the app chosen from the chooser open the
                                    // FileProvider URI attached below as EXTRA_STREAM.
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Text is the heading, a blank line, the body with HTML
                                    // converted to plain text, a blank line, then a download line
                                    // with the store address.
                                    i.putExtra(Intent.EXTRA_TEXT, currentItems.getHeading() + "\n\n"+Html.fromHtml(body)+"\n\nDownload the Briravel app for more updates: https://play.google.com/store/apps/details?id=com.briravel.briravel");
                                    // getLocalBitmapUri returns null if writing the file fails;
                                    // the share still starts, with a null stream extra.
                                    i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));

                                    mProgress.dismiss();
                                    mCtx.startActivity(Intent.createChooser(i, "Share via"));
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    // On a failed load the share is abandoned: only the dialog is
                                    // dismissed and no chooser opens.
                                    mProgress.dismiss();
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    mProgress.dismiss();
                                }
                            });
                }else{
                    Picasso.with(currentItems.getmContext())
                            .load(currentItems.getImage())
                            .into(shareTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("image/*");
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Same share as the HTML branch, but the body is sent exactly
                                    // as stored.
                                    i.putExtra(Intent.EXTRA_TEXT, currentItems.getHeading() + "\n\n"+body+"\n\nDownload the Briravel app for more updates: https://play.google.com/store/apps/details?id=com.briravel.briravel");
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

    /**
     * Saves the bitmap as a PNG in the app's external pictures directory, named "share_image_"
     * plus the millisecond clock, and returns its content URI from the app's FileProvider, which the
     * receiving app may read. Each share adds a new file. Returns null if writing fails.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // getExternalFilesDir places the file in app-specific external storage; the
            // millisecond timestamp keeps names distinct across shares.
            File file =  new File(mCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 90 here.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            // The authority string must match the one the app's FileProvider is declared with, and
            // the directory must be one that provider shares, or getUriForFile throws.
            bmpUri = FileProvider.getUriForFile(mCtx, "com.briravel.briravel.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public int getItemCount() {

        // One row per list element; an empty list shows no rows.
        return currentItemsList.size();
    }

    private void displayToast(String message){
        Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up each child view once by id, so binds only set values. Each holder owns a listener
     * set built from its row view's context.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        final ImageView currentImage, currentImage2;
        final TextView currentHeading, currentTopic, currentDate, currentBody, currentView, currentAdd, currentAddPoll;
        final ImageView instImage;
        final TextView instText;
        final CircleImageView feedShare, feedShareFb;
        final DatabaseListeners listeners = new DatabaseListeners(itemView.getContext());


        public RecyclerViewHolder(View itemView) {
            super(itemView);

            currentImage = (ImageView)itemView.findViewById(R.id.currentImage);
            currentImage2 = (ImageView)itemView.findViewById(R.id.currentImage2);
            currentHeading = (TextView)itemView.findViewById(R.id.currentHeading);
            currentTopic = (TextView)itemView.findViewById(R.id.currentTopic);
            currentDate = (TextView)itemView.findViewById(R.id.currentDate);
            currentBody = (TextView)itemView.findViewById(R.id.currentBody);
            currentView = (TextView)itemView.findViewById(R.id.currentView);
            currentAdd = (TextView)itemView.findViewById(R.id.currentAdd);
            currentAddPoll = (TextView)itemView.findViewById(R.id.currentAddPoll);
            instImage = (ImageView)itemView.findViewById(R.id.instImage);
            instText = (TextView)itemView.findViewById(R.id.instText);
            feedShare = (CircleImageView)itemView.findViewById(R.id.feedShare);
            feedShareFb = (CircleImageView)itemView.findViewById(R.id.feedShareFb);


        }
    }
}
