/*
 * Robolectric tests cover the student side of paid question tests against the Firebase database. A
 * paid test's row hides its start button behind a price until it is bought. Payment goes through
 * PublicPayUMoney and succeeds once PaytmPGService.paidForTests is set. A top score on a bought
 * test writes a pending cashback claim, which the student settles by giving a UPI ID. Each test
 * builds its tests with questionTest, then checks both the screens and the nodes the app writes
 * under Current Affairs.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PaidTestJobsTest extends ExamSteps {

    @Test
    public void job27_paidPublicTestShowsItsPriceAndOpensOnlyWhenPaid() throws Exception {
        // The free test is created first; the assertions show that the list runs newest first, so
        // the paid quiz is row 0 and the open quiz is row 1.
        questionTest("Open quiz", "5", "1", 1, false, QuestionTestJobsTest.Q3, QuestionTestJobsTest.Q1);
        String test = questionTest("Paid quiz", "5", "1", 1, true, QuestionTestJobsTest.Q1, QuestionTestJobsTest.Q2);
        PublicInTestUser list = publicTests("Asha");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        View free = row(list, R.id.testPagerPublic, 1);
        assertEquals(View.VISIBLE, free.findViewById(R.id.mainsTest).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.mainsTestPaid).getVisibility());
        View paid = row(list, R.id.testPagerPublic, 0);
        assertEquals(View.GONE, paid.findViewById(R.id.mainsTest).getVisibility());
        // The price on the row already includes the additions that the order screen lists below.
        assertEquals("\u20B9 2.41", text(paid, R.id.mainsTestPaid));

        paid.findViewById(R.id.mainsTestPaid).performClick();
        idle();
        PublicPayUMoney order = next(PublicPayUMoney.class);
        assertEquals("Paid quiz", text(order, R.id.finalName));
        assertEquals("2 Questions", text(order, R.id.finalQuestions));
        // The order's parts add up to the row's price: 2.00 + 0.36 + 0.05 = 2.41.
        assertEquals("\u20B9 2.00", text(order, R.id.finalAmountBasicNo));
        assertEquals("\u20B9 0.36", text(order, R.id.finalAmountGstNo));
        assertEquals("\u20B9 0.05", text(order, R.id.finalAmountPayNo));
        assertEquals("\u20B9 2.41", text(order, R.id.finalAmountTotalNo));
        pay(order);
        // While paidForTests is false the payment fails, the user has no paid node and the
        // institute's quantity stays 0.
        assertEquals("Transaction failed!", ShadowToast.getTextOfLatestToast());
        assertNull(read("Current Affairs/UsersPaid/" + uid));
        assertEquals(0L, read("Current Affairs/InstPaid/" + INST + "/Test/" + test + "/qty"));

        // The same order screen is paid again, this time with the static flag set so that the
        // payment succeeds.
        PaytmPGService.paidForTests = true;
        pay(order);
        assertEquals("Transaction Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("yes", read("Current Affairs/UsersPaid/" + uid + "/Test/" + test + "/paid"));
        assertEquals(1L, read("Current Affairs/InstPaid/" + INST + "/Test/" + test + "/qty"));
        // The institute's running total gets 1.96, which is neither the 2.41 the student paid nor
        // the 2.00 base price.
        assertEquals(1.96, read("Current Affairs/InstPaid/" + INST + "/info/total amount"));
        PublicPayUMoneyNext done = next(PublicPayUMoneyNext.class);
        assertEquals("Your payment of \u20B9 2.41 was successfully completed", text(done, R.id.finalPayText2));
        done.onBackPressed();
        PublicCurrentAffairsFeed feed = next(PublicCurrentAffairsFeed.class);
        click(feed, R.id.bottomtest);
        elapse(100);
        // The list is reopened through the feed's tests button; after payment the paid row shows
        // the start button in place of the price, and that button leads to the test's
        // instructions.
        paid = row(next(PublicInTestUser.class), R.id.testPagerPublic, 0);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.mainsTest).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.mainsTestPaid).getVisibility());
        paid.findViewById(R.id.mainsTest).performClick();
        idle();
        next(InTestInstructions.class);
    }

    @Test
    public void job27_aTakenTestsRowBoundToAnUntakenTestShowsNoScore() throws Exception {
        questionTest("Open quiz", "5", "1", 1, false, QuestionTestJobsTest.Q3, QuestionTestJobsTest.Q1);
        questionTest("Other quiz", "5", "1", 1, false, QuestionTestJobsTest.Q2, QuestionTestJobsTest.Q1);
        questionTest("Paid quiz", "5", "1", 1, true, QuestionTestJobsTest.Q1, QuestionTestJobsTest.Q2);
        // Row 2 is the open quiz, the oldest of the three, so it is the one taken and submitted.
        row(publicTests("Asha"), R.id.testPagerPublic, 2).findViewById(R.id.mainsTest).performClick();
        idle();
        click(next(InTestInstructions.class), R.id.instructButton);
        submit(next(InTestTest.class), "cb");
        PublicInTestUser list = open(PublicInTestUser.class, new Intent(RuntimeEnvironment.getApplication(), PublicInTestUser.class));
        View taken = row(list, R.id.testPagerPublic, 2);
        assertEquals(View.VISIBLE, taken.findViewById(R.id.checkResult).getVisibility());

        // Rebinding the taken row's own view holder to positions 0 and 1, the two untaken tests,
        // checks that binding hides the result button and score left over from the taken test.
        RecyclerView tests = list.findViewById(R.id.testPagerPublic);
        for (int untaken = 0; untaken < 2; untaken++) {
            tests.getAdapter().bindViewHolder(tests.getChildViewHolder(taken), untaken);
            idle();
            assertEquals(View.GONE, taken.findViewById(R.id.checkResult).getVisibility());
            assertEquals(View.GONE, taken.findViewById(R.id.mainsScore).getVisibility());
        }
    }

    @Test
    public void job26_topScoreOnABoughtTestEarnsCashbackClaimedWithAUpiId() throws Exception {
        String test = questionTest("Paid quiz", "5", "1", 1, true, QuestionTestJobsTest.Q1, QuestionTestJobsTest.Q2);
        InTestTest paper = buyAndStart("Asha");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        InTestResult result = submit(paper, "ba");
        assertEquals("2.00 / 2", text(result, R.id.resultMarksNo));
        // The node's keys come out sorted: both answers right give full marks of 2.00 / 2, first
        // position, and a 1.00 cashback whose payout is pending.
        assertEquals("{cashback=1.00, done=pending, paid=yes, position=first}", node("Current Affairs/UsersPaid/" + uid + "/Test/" + test));
        Map<?, ?> claims = (Map<?, ?>) read("Current Affairs/WePaid");
        assertEquals(1, claims.size());
        // The claim sits under an unknown push key, so its single value is taken and copied into a
        // TreeMap to get the fields in a fixed order for the string comparison.
        assertEquals("{feedkey=" + test + ", status=pending, uid=" + uid + "}", String.valueOf(new TreeMap<>((Map<?, ?>) claims.values().iterator().next())));
        assertEquals(View.VISIBLE, result.findViewById(R.id.congratsLayout).getVisibility());

        click(result, R.id.congratsButton);
        InTestResultClaim claim = next(InTestResultClaim.class);
        // Submitting with no field filled is refused with a toast and the claim screen stays; one
        // filled UPI field is enough.
        click(claim, R.id.claimButtonGo);
        assertEquals("Please fill any one field!", ShadowToast.getTextOfLatestToast());
        type(claim, R.id.claimUpiText, "asha@upi");
        click(claim, R.id.claimButtonGo);
        // The UPI ID is stored once per user under UsersPaid/<uid>/account, not under the test.
        assertEquals("asha@upi", read("Current Affairs/UsersPaid/" + uid + "/account"));
        result = next(InTestResult.class);
        assertEquals("Account Info saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, result.findViewById(R.id.claimGot).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.congratsLayout).getVisibility());

        // Another student opening the test later makes no new claim for Asha, whose result screens are still open.
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/P Test/" + test + "/Answers/another/submit").setValue("yes");
        idle();
        // After the listeners have seen the other student's submission, WePaid still holds the one
        // claim.
        assertEquals(1, ((Map<?, ?>) read("Current Affairs/WePaid")).size());
    }
}
