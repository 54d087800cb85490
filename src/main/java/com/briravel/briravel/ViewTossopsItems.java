/*
 * Holds one row's data for ViewTossopsAdapter: a Context for Picasso, the row's user key, a mode
 * string, and the test key and institute used by the answer modes.
 */
package com.briravel.briravel;

import android.content.Context;

public class ViewTossopsItems {
    private Context context;
    private String vKey;
    /**
     * A mode tag, not an Android Intent; the adapter compares it with fixed strings.
     */
    private String intent;
    private String currentkey, institute;


    public ViewTossopsItems(Context context, String vKey, String intent, String currentkey, String institute) {
        this.context = context;
        this.vKey = vKey;
        this.intent = intent;
        this.currentkey = currentkey;
        this.institute = institute;

    }

    public Context getContext() {
        return context;
    }


    public String getvKey() {
        return vKey;
    }

    public String getIntent() {return intent;}

    public String getCurrentkey() {return currentkey;}

    public String getInstitute() {return institute;}

}
