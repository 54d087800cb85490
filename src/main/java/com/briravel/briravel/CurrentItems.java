/*
 * Immutable holder for one feed post: the constructor takes raw database values as Object and
 * casts them to String, and the getters only read the fields back.
 */
package com.briravel.briravel;

import android.content.Context;

public class CurrentItems {
    private String feedKey;
    private String image;
    private String heading;
    private Context mContext;
    private String category;
    private String date;
    private String institute,as;
    private String body;
    private String publicD;
    /**
     * Each Object argument is cast to String, so a null stays null but a value of another type,
     * such as a Long, throws ClassCastException here. publicText is the fourth argument but is
     * stored last, in publicD.
     */
    public CurrentItems(Context context,Object feedkey, Object image, Object heading,Object publicText, Object category, Object date, String institute, String as, Object body){
        this.feedKey = (String) feedkey;
        this.image = (String)image;
        this.heading = (String)heading;
        this.mContext = context;
        this.category =(String)category;
        this.date = (String) date;
        this.institute = institute;
        this.as = as;
        this.body = (String) body;
        this.publicD = (String) publicText;
    }

    public String getFeedKey() {
        return feedKey;
    }

    public String getImage() {
        return image;
    }

    public String getHeading() {
        return heading;
    }

    public Context getmContext() {
        return mContext;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getInstitute() {
        return institute;
    }

    public String getAs() {
        return as;
    }

    public String getBody() {
        return body;
    }

    public String getPublicD() {
        return publicD;
    }
}
