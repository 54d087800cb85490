/*
 * Checkout screen for buying one paid test. onCreate reads the test's details and the price ratios
 * from Firebase to show a price breakdown, and loads the signed-in user's email into userMail.
 * navigateToBaseActivity reads the gateway settings stored under "Limits" and posts the order
 * fields with Volley to a server URL that returns a CHECKSUMHASH. It then starts a Paytm payment
 * transaction. On a successful status it marks the test as paid for the user, adds the sale to the
 * institute's per-test quantity and amount and to its total, and opens PublicPayUMoneyNext. The
 * fields institute, feedkey and rs come from the intent extras and are shared by every step.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicPayUMoney extends AppCompatActivity {

    /**
     * mDatabaseTest points at the test catalogue. mDatabaseCurrentPaid is the database root, used
     * for the pricing, gateway, paid-user and institute paths.
     */
    private DatabaseReference mDatabaseTest, mDatabaseCurrentPaid;
    private FirebaseAuth mAuth;

    /**
     * mProgress covers the database writes after a successful payment. dialog covers the wait for
     * the checksum request.
     */
    private ProgressDialog mProgress, dialog;
    private TextView finalName, finalQuestions, mainsTopic, mainsDate, finalTimes, finalAmountBasicNo,
            finalAmountGstNo, finalAmountPayNo, finalAmountTotalNo;
    /**
     * Number of questions shown on the summary. The source node depends on whether the test has a
     * pdf.
     */
    Long questionCount = 0L;
    /**
     * institute, feedkey and rs are read from the extras. name and userMail are filled later by
     * asynchronous database reads, so they stay null until those reads return.
     */
    private String name, userMail, institute, feedkey, rs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_pay_umoney);

        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);

        DatabaseReference mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);

        mDatabaseCurrentPaid = FirebaseDatabase.getInstance().getReference();
        mDatabaseCurrentPaid.keepSynced(true);

        mAuth = FirebaseAuth.getInstance();

        finalName = findViewById(R.id.finalName);
        finalQuestions = findViewById(R.id.finalQuestions);
        mainsTopic = findViewById(R.id.mainsTopic);
        mainsDate = findViewById(R.id.mainsDate);
        finalTimes = findViewById(R.id.finalTimes);
        TextView orderDetails = findViewById(R.id.orderDetails);
        finalAmountBasicNo = findViewById(R.id.finalAmountBasicNo);
        finalAmountGstNo = findViewById(R.id.finalAmountGstNo);
        finalAmountPayNo = findViewById(R.id.finalAmountPayNo);
        finalAmountTotalNo = findViewById(R.id.finalAmountTotalNo);
        TextView agreeReturn2 = findViewById(R.id.agreeReturn2);
        TextView agreeReturn4 = findViewById(R.id.agreeReturn4);

        mProgress = new ProgressDialog(this);
        dialog = new ProgressDialog(this);

        // With no extras, all three values stay null. feedkey and rs are used in every later
        // lookup and price calculation.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            feedkey = (String) extras.get("feedkey");
            rs = (String) extras.get("amount");
        }

        orderDetails.setText(Html.fromHtml("After the payment is done, you'll <b>instantly</b> receive your test."));

        // The reads are nested so that both the gst and instGst ratios are known before the test
        // node is read and the breakdown is calculated.
        mDatabaseCurrentPaid.child("Current Affairs").child("PayParams").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue(Double.class) returns null for a missing child. Unboxing that null in
                // the arithmetic below would throw.
                final Double gst = dataSnapshot.child("gst").getValue(Double.class);
                final Double instGst = dataSnapshot.child("instGst").getValue(Double.class);

                mDatabaseTest.child(feedkey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot1) {
                        name = dataSnapshot1.child("name").getValue(String.class);
                        String category = dataSnapshot1.child("category").getValue(String.class);
                        String date = dataSnapshot1.child("date").getValue(String.class);
                        String time = dataSnapshot1.child("time").getValue(String.class);
                        String basic = dataSnapshot1.child("basic").getValue(String.class);

                        // Tests that have a pdf keep their answers under Questions/Answers and are
                        // counted there. Other tests count the direct children of Questions.
                        if (dataSnapshot1.hasChild("pdf")) {
                            questionCount = dataSnapshot1.child("Questions").child("Answers").getChildrenCount();
                        } else {
                            questionCount = dataSnapshot1.child("Questions").getChildrenCount();
                        }

                        finalName.setText(name);
                        mainsTopic.setText(category);
                        mainsDate.setText(date);
                        finalQuestions.setText(questionCount + " Questions");
                        finalTimes.setText(time + " mins");
                        finalAmountBasicNo.setText("₹ " + basic);
                        // GST line = basic × instGst. For example, basic "200" with instGst 0.1
                        // shows ₹ 20.00. basic is stored as a string and must parse as a number.
                        Double mis = Double.valueOf(basic) * instGst;
                        finalAmountGstNo.setText("₹ " + String.format(Locale.US,"%.2f", mis));
                        // Payable line = rs − basic × gst. For example, rs "250", basic "200" and
                        // gst 0.1 give 250 − 20 = ₹ 230.00. Locale.US keeps '.' as the decimal
                        // separator.
                        Double mins = Double.valueOf(rs) - (Double.valueOf(basic) * gst);
                        finalAmountPayNo.setText("₹ " + String.format(Locale.US,"%.2f", mins));
                        // The total shows the amount string exactly as it arrived in the extras;
                        // it is not recalculated.
                        finalAmountTotalNo.setText("₹ " + rs);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Requires a signed-in user, because getCurrentUser() is dereferenced directly. The email
        // arrives asynchronously and is read when payment starts.
        mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                userMail = dataSnapshot.child("email").getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        agreeReturn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in an external viewer chosen by the system.
                Uri uri = Uri.parse("https://exampleapp.example/privacy-policy");
                Intent intentg = new Intent(Intent.ACTION_VIEW, uri);
                intentg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentg);
            }
        });

        agreeReturn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase policy page in the same way.
                Uri uri = Uri.parse("https://exampleapp.example/purchase-policy");
                Intent intentg = new Intent(Intent.ACTION_VIEW, uri);
                intentg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentg);
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler. Each call creates a new order. The progress
     * dialog is shown first and is dismissed on a request error, on a JSON error, or just before
     * the payment screen opens.
     */
    public void navigateToBaseActivity(View view) {
        dialog.setMessage("Please wait");
        dialog.show();

        // "Limits" holds the merchant id, the website value, the checksum server URL and the
        // callback URL used for both the checksum request and the order.
        mDatabaseCurrentPaid.child("Limits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String mId = dataSnapshot.child("mId").getValue(String.class);
                final String website = dataSnapshot.child("website").getValue(String.class);
                final String url = dataSnapshot.child("url").getValue(String.class);
                final String verifyurl = dataSnapshot.child("verifyurl").getValue(String.class);

                final String amount = rs;
                // The email is taken at tap time. If the user lookup in onCreate has not returned
                // yet, the email is null.
                final String email = userMail;
                // A random UUID string has 36 characters including hyphens. Keeping the first 28
                // gives a fresh order id for every tap.
                final String order_id = UUID.randomUUID().toString().substring(0, 28);
                final String customer_id = mAuth.getCurrentUser().getUid();

                // A new request queue is created on each tap.
                RequestQueue queue = Volley.newRequestQueue(PublicPayUMoney.this);
                // POST form request to the checksum URL. The body comes from getParams below, and
                // the reply is expected to be a JSON object.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                try{
                                    JSONObject jsonObject = new JSONObject(response);

                                    // A transaction starts only when the reply contains
                                    // CHECKSUMHASH.
                                    if(jsonObject.has("CHECKSUMHASH")){
                                        String CHECKSUMHASH = jsonObject.getString("CHECKSUMHASH");
                                        String custid = customer_id;

                                        //Creating a paytm service
                                        PaytmPGService Service = PaytmPGService.getProductionService();

                                        //Creating a hashmap containing all the values required
                                        HashMap<String, String> paramMap = new HashMap<>();

                                        // These values mirror the fields posted in getParams, with
                                        // the returned CHECKSUMHASH added, so the order carries
                                        // the same values the checksum was requested for.
                                        paramMap.put("MID", mId);
                                        paramMap.put("ORDER_ID", order_id);
                                        paramMap.put("CUST_ID", custid);
                                        paramMap.put("MOBILE_NO", "");
                                        paramMap.put("EMAIL", email);
                                        paramMap.put("CHANNEL_ID", "WAP");
                                        paramMap.put("TXN_AMOUNT", amount);
                                        paramMap.put("WEBSITE", website);
                                        paramMap.put("INDUSTRY_TYPE_ID", "Retail");
                                        paramMap.put("CALLBACK_URL", verifyurl);
                                        paramMap.put("CHECKSUMHASH", CHECKSUMHASH);

                                        //creating a paytm order object using the hashmap
                                        PaytmOrder order = new PaytmOrder(paramMap);

                                        //intializing the paytm service
                                        Service.initialize(order, null);

                                        //finally starting the payment transaction
                                        dialog.dismiss();
                                        Service.startPaymentTransaction(PublicPayUMoney.this, true, true,
                                                new PaytmPaymentTransactionCallback() {
                                                    @Override
                                                    public void onTransactionResponse(Bundle inResponse) {
                                                        // Only the STATUS value "TXN_SUCCESS" counts as a
                                                        // successful payment. Every other status falls
                                                        // through to the failure toast.
                                                        String response = (String) inResponse.get("STATUS");
                                                        if (response.equals("TXN_SUCCESS")) {
                                                            // The progress dialog is made non-cancellable so the
                                                            // user cannot leave while the paid flag and the
                                                            // institute totals are being written.
                                                            mProgress.setMessage("Please wait...");
                                                            mProgress.show();
                                                            mProgress.setCancelable(false);
                                                            mProgress.setCanceledOnTouchOutside(false);

                                                            // Marks this test as paid for the current user. This
                                                            // write is issued before the institute totals are
                                                            // read, so it does not depend on them.
                                                            mDatabaseCurrentPaid.child("Current Affairs").child("UsersPaid")
                                                                    .child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("paid").setValue("yes");

                                                            // The ratios are read again here rather than reused
                                                            // from onCreate, so the institute's credit uses the
                                                            // values stored at the time of payment.
                                                            mDatabaseCurrentPaid.child("Current Affairs").child("PayParams")
                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    Double shareInst = dataSnapshot.child("instShare").getValue(Double.class);
                                                                    Double gstInst = dataSnapshot.child("instGst").getValue(Double.class);

                                                                    // Reads the institute's whole record so that the
                                                                    // per-test figures and the running total come from
                                                                    // one snapshot.
                                                                    mDatabaseCurrentPaid.child("Current Affairs").child("InstPaid").child(institute).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(DataSnapshot dataSnapshot1) {
                                                                            // Ibasic is read here as a Double, whereas onCreate
                                                                            // reads the basic price of the test from the
                                                                            // catalogue as a String.
                                                                            Double Ibasic = dataSnapshot1.child("Test").child(feedkey).child("basic").getValue(Double.class);

                                                                            Double Iqty = dataSnapshot1.child("Test").child(feedkey).child("qty").getValue(Double.class);
                                                                            Double Iamt = dataSnapshot1.child("Test").child(feedkey).child("amt").getValue(Double.class);
                                                                            Double totIAmt = dataSnapshot1.child("info").child("total amount").getValue(Double.class);

                                                                            // Only when all six values exist is anything updated
                                                                            // and the user sent on to the next screen.
                                                                            if (Iqty != null && Iamt != null && shareInst != null && Ibasic != null && gstInst != null && totIAmt != null) {
                                                                                Double finIqty = Iqty + 1.0;
                                                                                // Credit per sale = (shareInst + gstInst) × Ibasic.
                                                                                // For example, Ibasic 200, shareInst 0.7 and gstInst
                                                                                // 0.1 add 160 to both the test's amt and the
                                                                                // institute total, and qty goes up by 1.
                                                                                Double finIamt = Iamt + (shareInst * Ibasic + (gstInst * Ibasic));
                                                                                Double finaltIAmt = totIAmt + (shareInst * Ibasic + (gstInst * Ibasic));

                                                                                // Rounds to two decimals by formatting with
                                                                                // Locale.US and parsing back, so the stored amounts
                                                                                // keep a '.' decimal separator.
                                                                                Double resultIamt = Double.valueOf(String.format(Locale.US,"%.2f", finIamt));
                                                                                Double resultTotIamt = Double.valueOf(String.format(Locale.US,"%.2f", finaltIAmt));

                                                                                DatabaseReference databaseReference = mDatabaseCurrentPaid.child("Current Affairs")
                                                                                        .child("InstPaid")
                                                                                        .child(institute);
                                                                                // The three values are written with separate
                                                                                // setValue calls, each based on the snapshot read
                                                                                // above.
                                                                                databaseReference.child("Test").child(feedkey).child("qty").setValue(finIqty);
                                                                                databaseReference.child("Test").child(feedkey).child("amt").setValue(resultIamt);

                                                                                databaseReference.child("info").child("total amount").setValue(resultTotIamt);

                                                                                mProgress.dismiss();
                                                                                Toast.makeText(PublicPayUMoney.this, "Transaction Successful!", Toast.LENGTH_LONG).show();
                                                                                // Passes on the same institute, feedkey and amount
                                                                                // extras. This screen then finishes.
                                                                                Intent intent = new Intent(PublicPayUMoney.this, PublicPayUMoneyNext.class);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                intent.putExtra("institute", institute);
                                                                                intent.putExtra("feedkey", feedkey);
                                                                                intent.putExtra("amount", rs);
                                                                                startActivity(intent);
                                                                                finish();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(DatabaseError databaseError) {

                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });

                                                        } else {
                                                            // Any status other than TXN_SUCCESS ends here.
                                                            // Nothing is written to the database.
                                                            Toast.makeText(getApplicationContext(), "Transaction failed!", Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void networkNotAvailable() {
                                                        // The payment SDK reports that no network is
                                                        // available. The order is abandoned and a new tap
                                                        // creates a new one.
                                                        Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void clientAuthenticationFailed(String inErrorMessage) {
                                                        Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void someUIErrorOccurred(String inErrorMessage) {
                                                        Toast.makeText(getApplicationContext(), "UI Error Occured!", Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                                                        Toast.makeText(getApplicationContext(), "Cannot load webpage!", Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void onBackPressedCancelTransaction() {
                                                        // Cancelling with the back button during the
                                                        // transaction only shows a toast.
                                                        Toast.makeText(getApplicationContext(), "Transaction Cancelled!", Toast.LENGTH_LONG).show();
                                                    }

                                                    @Override
                                                    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                                                        Toast.makeText(getApplicationContext(), "Transaction Cancelled!", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                    }
                                } catch (JSONException e){
                                    // A reply body that is not valid JSON is logged, and the
                                    // progress dialog is dismissed so the screen is usable again.
                                    e.printStackTrace();
                                    dialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error){
                                // Called on a network or HTTP error from the checksum request. It
                                // clears the wait dialog and asks the user to retry.
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Please Try Again!", Toast.LENGTH_LONG).show();
                            }
                        })
                {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("MID", mId);
                        params.put("ORDER_ID", order_id);
                        params.put("CUST_ID", customer_id);
                        params.put("MOBILE_NO", "");
                        params.put("EMAIL", email);
                        params.put("CHANNEL_ID", "WAP");
                        params.put("TXN_AMOUNT", amount);
                        params.put("WEBSITE", website);
                        params.put("INDUSTRY_TYPE_ID", "Retail");
                        params.put("CALLBACK_URL", verifyurl);

                        return params;
                    }
                };
                // The request runs asynchronously. Its listeners handle the reply on the main
                // thread.
                queue.add(stringRequest);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
