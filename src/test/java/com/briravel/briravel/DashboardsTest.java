/*
 * Checks the public-side dashboards: a student's list of tests bought or taken, with cashback
 * status; an institute's earnings as total, paid and due; and the operator screens that record
 * payouts and settle cashback claims. The private helpers chain the purchase flow: buy sets the
 * payment flag and waits for the payment to complete, takeTest answers option a of every shown
 * question and submits, and claimCashback combines them with a claim to a Paytm number. The last
 * two tests compare database listener counts.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardsTest extends PublicSideTestBase {

    @Test
    public void studentDashboardListsTheTestsBoughtOrTaken() {
        // "Coins test" is bought below through its paid button, while "Budget test" is started
        // from its plain test button.
        teacherAdds("DEMO ACADEMY", "Coins", true, true);
        teacherAdds("DEMO ACADEMY", "Budget", true, false);
        PublicCurrentAffairsFeed feed = student("Asha");
        buy(feed, "Coins test");
        click(feed, R.id.bottomtest);
        row(open(PublicInTestUser.class), R.id.testPagerPublic, "Budget test").findViewById(R.id.mainsTest).performClick();
        takeTest();

        PublicDashboardUser dashboard = dashboard(feed);
        // A bought but untaken test keeps its test button and hides the score. A taken test shows
        // "8.00 / 8" and hides the button.
        View bought = row(dashboard, R.id.currentPagerPublic, "Coins test");
        assertEquals(View.VISIBLE, bought.findViewById(R.id.mainsTest).getVisibility());
        assertEquals(View.GONE, bought.findViewById(R.id.mainsScore).getVisibility());
        View taken = row(dashboard, R.id.currentPagerPublic, "Budget test");
        // The row's text is passed as the failure message, so a mismatch shows what the row
        // actually held.
        assertTrue(texts(taken), texts(taken).contains("8.00 / 8|"));
        assertEquals(View.GONE, taken.findViewById(R.id.mainsTest).getVisibility());
    }

    @Test
    public void instituteEarningsAfterAPaidTestWasBought() {
        teacherAdds("DEMO ACADEMY", "Coins", true, true);
        buy(student("Asha"), "Coins test");
        FirebaseAuth.getInstance().signOut();

        click(teacherFeed("DEMO ACADEMY", "Dora"), R.id.instlogOut);
        PublicDashboardInstitute earnings = open(PublicDashboardInstitute.class);
        // Total from the sale: the institute's share 0.8 and GST 0.18 of the basic price 2.00 (2 questions at 1.00);
        // nothing paid out yet, so all of it is due.
        assertEquals("1.96|0.0|1.96", amounts(earnings));
        String sold = texts(row(earnings, R.id.instAccountPager, "Coins test"));
        assertTrue(sold, sold.contains("2.41|1|1.96|"));
    }

    @Test
    public void operatorRecordsAPayoutAndSettlesAPendingCashbackClaim() {
        teacherAdds("DEMO ACADEMY", "Coins", true, true);
        claimCashback();
        FirebaseAuth.getInstance().signOut();

        // Logging out from the YR CLASSES teacher feed leads to the operator's list of institutes,
        // opened here.
        click(teacherFeed("YR CLASSES", "Ravi"), R.id.instlogOut);
        PublicDashboardWe institutes = open(PublicDashboardWe.class);
        View demo = row(institutes, R.id.weAccountPager, "DEMO ACADEMY");
        assertTrue(texts(demo), texts(demo).contains("1.96|0.0|1.96|"));
        // Records two payouts of 1 and 0.5, each confirmed and announced by a toast. After each
        // one the list is reopened and the row fetched again, so the final row reads paid 1.5 and
        // due 1.96 − 1.5 = 0.46.
        for (String payout : new String[]{"1", "0.5"}) {
            ((TextView) demo.findViewById(R.id.accountInfoTextPay)).setText(payout);
            demo.findViewById(R.id.accountInfoNoPay).performClick();
            confirm();
            assertEquals("Paid amount: \u20B9 " + payout, ShadowToast.getTextOfLatestToast());
            InstituteTestBase.wait(500);
            institutes = open(PublicDashboardWe.class);
            demo = row(institutes, R.id.weAccountPager, "DEMO ACADEMY");
        }
        assertTrue(texts(demo), texts(demo).contains("1.96|1.5|0.46|"));
        // The row's info button opens that institute's earnings screen, which shows the same three
        // amounts.
        demo.findViewById(R.id.infoDashboard).performClick();
        PublicDashboardInstitute earnings = open(PublicDashboardInstitute.class);
        assertEquals("DEMO ACADEMY", ((TextView) earnings.findViewById(R.id.appText)).getText().toString());
        assertEquals("1.96|1.5|0.46", amounts(earnings));

        click(institutes, R.id.weCashback);
        // The pending claim is found by its Paytm number and shows the 1.00 cashback.
        View claim = row(open(PublicDashboardWeUser.class), R.id.weAccountPager, "9876543210");
        assertTrue(texts(claim), texts(claim).contains("1.00|"));
        claim.findViewById(R.id.ainfo).performClick();
        idle();
        confirm();
        assertEquals("Cashback paid!", ShadowToast.getTextOfLatestToast());
        // Only one WePaid entry exists here, so its first value is this claim. Settling the claim
        // marks it "yes" and marks the student's test as done, and the settled claim no longer
        // appears in the operator's list.
        Map<?, ?> settled = (Map<?, ?>) ((Map<?, ?>) read("Current Affairs/WePaid")).values().iterator().next();
        assertEquals("yes", settled.get("status"));
        assertEquals("yes", read("Current Affairs/UsersPaid/" + settled.get("uid") + "/Test/" + settled.get("feedkey") + "/done"));
        assertFalse(shown(open(PublicDashboardWeUser.class)).contains("9876543210"));
    }

    @Test
    public void dashboardShowsTheCashbackClaimAsNoPendingThenDone() {
        teacherAdds("DEMO ACADEMY", "Coins", true, true);
        teacherAdds("DEMO ACADEMY", "Budget", true, false);
        PublicCurrentAffairsFeed feed = claimCashback();
        click(feed, R.id.bottomtest);
        row(open(PublicInTestUser.class), R.id.testPagerPublic, "Budget test").findViewById(R.id.mainsTest).performClick();
        takeTest();
        PublicDashboardUser dashboard = dashboard(feed);
        // The free test that was taken shows no cashback section. The paid test with a claim shows
        // "Pending..." until the operator settles it.
        assertEquals(View.GONE, row(dashboard, R.id.currentPagerPublic, "Budget test").findViewById(R.id.cashbackLayout).getVisibility());
        assertTrue(texts(row(dashboard, R.id.currentPagerPublic, "Coins test")).contains("Pending...|"));
        FirebaseAuth.getInstance().signOut();

        click(teacherFeed("YR CLASSES", "Ravi"), R.id.instlogOut);
        click(open(PublicDashboardWe.class), R.id.weCashback);
        row(open(PublicDashboardWeUser.class), R.id.weAccountPager, "9876543210").findViewById(R.id.ainfo).performClick();
        idle();
        confirm();
        FirebaseAuth.getInstance().signOut();

        // The student signs in again by email after the operator's sign-out, and the same row now
        // reads "Done".
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.logEmail, "asha@example.com");
        type(logIn, R.id.logPassword, "secret1");
        click(logIn, R.id.logSignIn);
        dashboard = dashboard(open(PublicCurrentAffairsFeed.class));
        assertTrue(texts(row(dashboard, R.id.currentPagerPublic, "Coins test")).contains("Done|"));
    }

    @Test
    public void dashboardScreensLeaveNoListenerWhenTheyClose() throws Exception {
        signUp("Asha");
        int before = listenerCount();
        // Builds and destroys the user dashboard and one institute's earnings screen, then
        // requires the listener count to be back where it started.
        Robolectric.buildActivity(PublicDashboardUser.class).setup().destroy();
        Intent earnings = new Intent(RuntimeEnvironment.getApplication(), PublicDashboardInstitute.class).putExtra("institute", "DEMO ACADEMY");
        Robolectric.buildActivity(PublicDashboardInstitute.class, earnings).setup().destroy();
        assertEquals(before, listenerCount());
    }

    @Test
    public void operatorsRowsRefuseAPayoutThatIsNoNumberAndKeepOneLogoListenerWhenBoundAgain() throws Exception {
        click(teacherFeed("YR CLASSES", "Ravi"), R.id.instlogOut);
        PublicDashboardWe institutes = open(PublicDashboardWe.class);
        View demo = row(institutes, R.id.weAccountPager, "DEMO ACADEMY");
        ((TextView) demo.findViewById(R.id.accountInfoTextPay)).setText(".");
        demo.findViewById(R.id.accountInfoNoPay).performClick();
        confirm();
        assertEquals("Please enter a value!", ShadowToast.getTextOfLatestToast());
        assertNull(read("Current Affairs/InstPaid/DEMO ACADEMY/info/pay value"));

        RecyclerView list = institutes.findViewById(R.id.weAccountPager);
        int listening = listenerCount();
        for (int i = 0; i < 2; i++) {
            // Binding the same holder to position 0 twice, with idle after each bind, must leave
            // the listener count unchanged, so a rebound row adds no second logo listener.
            list.getAdapter().bindViewHolder(list.getChildViewHolder(demo), 0);
            idle();
        }
        assertEquals(listening, listenerCount());
    }

    /** The student Asha buys the paid test "Coins test", takes it with full marks and claims the cashback to a Paytm number. */
    private PublicCurrentAffairsFeed claimCashback() {
        PublicCurrentAffairsFeed feed = student("Asha");
        // The payment result screen's button leads on to the test, and the congratulations button
        // after full marks leads to the claim screen.
        click(buy(feed, "Coins test"), R.id.finalButtonAmount1);
        click(takeTest(), R.id.congratsButton);
        InTestResultClaim claim = open(InTestResultClaim.class);
        type(claim, R.id.claimPaytmText, "9876543210");
        click(claim, R.id.claimButtonGo);
        open(InTestResult.class);
        return feed;
    }

    /** Total, paid and due on an institute's earnings screen. */
    private static String amounts(PublicDashboardInstitute earnings) {
        // Joins the total, paid and due texts with "|" between them, for example "1.96|0.0|1.96".
        int[] ids = {R.id.accountInfoNoTA, R.id.accountInfoNoPA, R.id.accountInfoNoDA};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(shown.length() > 0 ? "|" : "").append(((TextView) earnings.findViewById(id)).getText());
        return shown.toString();
    }

    private static PublicDashboardUser dashboard(PublicCurrentAffairsFeed feed) {
        // The dashboard is reached through the feed's popup menu, not a tab.
        click(feed, R.id.changePPD);
        click(feed, R.id.popupDashboard);
        return open(PublicDashboardUser.class);
    }

    /** The student opens the tests tab and buys this test there (the billing stand-in set to paid). */
    private PublicPayUMoneyNext buy(PublicCurrentAffairsFeed feed, String test) {
        // Set before the pay button is tapped, so the payment reports success.
        PaytmPGService.paidForTests = true;

        click(feed, R.id.bottomtest);
        PublicInTestUser tests = open(PublicInTestUser.class);
        row(tests, R.id.testPagerPublic, test).findViewById(R.id.mainsTestPaid).performClick();
        idle();
        PublicPayUMoney pay = open(PublicPayUMoney.class);
        withText(pay.getWindow().getDecorView(), "Pay").performClick();
        // The checksum comes back on Volley's threads; the payment then completes on the main thread.
        for (int i = 0; i < 100 && shadowOf(pay).peekNextStartedActivity() == null; i++) {
            ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(100);
            idle();
        }
        return open(PublicPayUMoneyNext.class);
    }

    /** From the instructions the student starts the test, taps option a of every question and submits. */
    private static InTestResult takeTest() {
        click(open(InTestInstructions.class), R.id.instructButton);
        InTestTest test = open(InTestTest.class);
        shown(test);
        RecyclerView questions = test.findViewById(R.id.seriesView);
        // Only attached rows are tapped, so every question must be on screen to get the full marks
        // that other tests expect.
        for (int i = 0; i < questions.getChildCount(); i++) {
            questions.getChildAt(i).findViewById(R.id.testItemevery1).performClick();
            idle();
        }
        click(test, R.id.seriesButton);
        return open(InTestResult.class);
    }
}
