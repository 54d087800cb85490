/*
 * Holds one multiple-choice test question: the constructor takes the question, four options and
 * answer as Object and stores them as String. Fields are private and have no setters, so the
 * getters return exactly what was passed in.
 */
package com.briravel.briravel;

/**
 * Holds one test question. The Object parameters are cast to String, as in CurrentItemsMains.
 */
public class TestItems {
    private String feedkeyPrev;
    private String feedkey;
    private String ques;
    private String op1;
    private String op2;
    private String op3;
    private String op4;
    /**
     * Stored as passed; nothing here checks that it equals one of the four options.
     */
    private String ans;
    private String institute;

    /**
     * A value that is not a String fails here with ClassCastException, when the item is built
     * rather than when it is read; null passes the cast and stays null.
     */
    public TestItems(String feedkeyPrev, String feedkey, Object ques, Object op1, Object op2, Object op3, Object op4, Object ans, String institute) {
        this.feedkeyPrev = feedkeyPrev;
        this.feedkey = feedkey;
        this.ques = (String) ques;
        this.op1 = (String) op1;
        this.op2 = (String) op2;
        this.op3 = (String) op3;
        this.op4 = (String) op4;
        this.ans = (String) ans;
        this.institute = institute;
    }

    public String getFeedkeyPrev() {
        return feedkeyPrev;
    }

    public String getFeedkey() {
        return feedkey;
    }

    public String getQues() {
        return ques;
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

    public String getAns() {
        return ans;
    }
}
