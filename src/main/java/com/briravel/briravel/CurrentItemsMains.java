/*
 * Immutable holder for one question item: raw database values arrive as Object and are cast to
 * String, and the getters only read the fields back.
 */
package com.briravel.briravel;

import android.content.Context;

public class CurrentItemsMains {
    private String feedKey;
    private String ques;
    private Context mContext;
    private String category;
    private String date;
    private String institute;
    private String intent;
    private String as;
    /**
     * The casts let a null through as null but throw ClassCastException for any non-String value;
     * institute, intent and as are already Strings and are stored as given.
     */
    public CurrentItemsMains(Context context,Object feedkey, Object ques ,Object category, Object date, String institute, String intent, String as){
        this.feedKey = (String) feedkey;
        this.ques = (String) ques;
        this.mContext = context;
        this.category =(String)category;
        this.date = (String) date;
        this.institute = institute;
        this.intent = intent;
        this.as = as;
    }

    public String getFeedKey() {
        return feedKey;
    }

    public String getQues() {
        return ques;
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

    public String getIntent() {
        return intent;
    }

    public String getAs() {
        return as;
    }
}
