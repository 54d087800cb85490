package com.briravel.briravel;

import android.content.Context;

public class BoardItems {

    private Context context;
    private String uid;

    /**
     * uid must be a String; any other type throws ClassCastException.
     */
    public BoardItems(Context context, Object uid) {
        this.context = context;
        this.uid = (String)uid;
    }

    public Context getContext() {
        return context;
    }

    public String getUid() {
        return uid;
    }
}
