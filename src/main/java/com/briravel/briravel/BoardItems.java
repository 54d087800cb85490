package com.briravel.briravel;

import android.content.Context;

public class BoardItems {

    private Context context;
    private String uid;

    /**
     * object must be a String uid; any other type throws ClassCastException.
     */
    public BoardItems(Context context, Object object) {
        this.context = context;
        this.uid = (String)object;
    }

    public Context getContext() {
        return context;
    }

    public String getUid() {
        return uid;
    }
}
