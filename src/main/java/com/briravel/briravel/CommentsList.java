/*
 * Holds one comment row from Feed/<key>/Comments: feed key, comment key, author uid, text, display
 * date and creating Context, exposed only through getters.
 */
package com.briravel.briravel;

import android.content.Context;

public class CommentsList {

    private Context cContext;
    private String currentFeedKey, commentKey, uid, comment, date;

    /**
     * Values come straight from a database map and are cast to String; a missing value stays null,
     * and a non-string one throws ClassCastException here.
     */
    public CommentsList(Context cContext, Object currentFeedKey, Object commentKey, Object uid, Object comment, Object date) {
        this.cContext = cContext;
        this.currentFeedKey = (String) currentFeedKey;
        this.commentKey = (String) commentKey;
        this.uid = (String) uid;
        this.comment = (String) comment;
        this.date = (String) date;
    }

    public Context getcContext() {
        return cContext;
    }

    public String getCurrentFeedKey() {
        return currentFeedKey;
    }

    public String getCommentKey() {
        return commentKey;
    }

    public String getUid() {
        return uid;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}
