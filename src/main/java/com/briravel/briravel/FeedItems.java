/*
 * Holds one feed entry as the category tabs read it from a snapshot map: its key, the context it
 * was built in, and its text fields. The tabs collect these in lists for FeedRecyclerViewAdapter.
 * No field changes after construction.
 */
package com.briravel.briravel;

import android.content.Context;

public class FeedItems {
    private Context mContext;
    /**
     * Any of these may be null. The tabs pass null for op1 to op4 when poll is non-empty, and null
     * for image, video and extra when poll is empty.
     */
    private String poll, image, video, opinion, op1, op2, op3, op4, uid, category, anon, date, feedKey, extra;
    private Long level;
    /**
     * Each Object is cast to String, and level to Long, because the tabs pass raw map values, in
     * which whole numbers arrive as Long. A value of any other type makes the cast throw
     * ClassCastException.
     */
    public FeedItems(Context mContext, Object feedKey, Object poll, Object image, Object video, Object opinion, Object op1, Object op2, Object op3, Object op4, Object uid,
              Object category, Object anon, Object date, Object level, Object extraInfo) {
        this.mContext = mContext;
        this.feedKey = (String) feedKey;
        this.poll = (String) poll;
        this.image = (String) image;
        this.video = (String) video;
        this.opinion = (String) opinion;
        this.op1 = (String) op1;
        this.op2 = (String) op2;
        this.op3 = (String) op3;
        this.op4 = (String) op4;
        this.uid = (String) uid;
        this.category = (String) category;
        this.anon = (String) anon;
        this.date = (String) date;
        this.level = (Long) level;
        this.extra = (String) extraInfo;
    }

    public Context getmContext() {
        return mContext;
    }

    public String getFeedKey() {
        return feedKey;
    }

    public String getPoll() {
        return poll;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public String getOpinion() {
        return opinion;
    }

    public String getUid() {
        return uid;
    }

    public String getCategory() {
        return category;
    }

    public String getAnon() {
        return anon;
    }

    public String getDate() {
        return date;
    }

    public Long getLevel() {
        return level;
    }

    public String getExtra() {
        return extra;
    }

    public String getOp1() {
        return op1;
    }

    public String getOp2() {
        return op2;
    }

    public String getOp3() {
        return op3;
    }

    public String getOp4() {
        return op4;
    }
}
