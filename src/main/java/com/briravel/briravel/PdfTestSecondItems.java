/*
 * Row data for one answer. feedKey is the answer's child key and prevKey is the test key under "P
 * Test". institute is carried along but the adapter never reads it.
 */
package com.briravel.briravel;

public class PdfTestSecondItems {

    private String feedKey;
    private String institute;
    private String prevKey;

    public PdfTestSecondItems(String feedKey, String institute, String prevKey) {
        this.feedKey = feedKey;
        this.institute = institute;
        this.prevKey = prevKey;
    }

    public String getFeedKey() {
        return feedKey;
    }

    public String getInstitute() {
        return institute;
    }

    public String getPrevKey() {
        return prevKey;
    }
}
