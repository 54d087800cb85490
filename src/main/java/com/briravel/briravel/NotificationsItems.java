/*
 * Holds one notification row's data: its key under the user's Notifications node, the feed entry
 * it refers to, its message, and a Context that NotificationsAdapter uses for Picasso.
 */
package com.briravel.briravel;

import android.content.Context;

public class NotificationsItems {
    private String notkey;
    private String feedid;
    private String message;
    private Context context;

    /**
     * The casts throw ClassCastException for non-String values, while null passes through.
     */
    public NotificationsItems(Context context, Object notkey, Object feedid, Object message) {
        this.context = context;
        this.notkey = (String) notkey;
        this.feedid = (String) feedid;
        this.message = (String) message;
    }

    public Context getContext() {
        return context;
    }

    public String getNotkey() {
        return notkey;
    }

    public String getFeedid() {
        return feedid;
    }

    public String getMessage() {
        return message;
    }
}
