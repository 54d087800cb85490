/*
 * Robolectric tests follow a poll from GeneratePoll through the Creating screen to UserPolls. Once
 * moderate approves its Feed entry, the poll is voted on in the Poll screen's tabs. Each vote is
 * checked in two places: the row's percentages and total, and the Feed node. In that node a voter
 * is listed under OptionN/<uid> and the counts are kept in opNCount. Users are signed up and in
 * through the shared base, so pollRow reopens Poll as whichever user is current.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollTest extends OpinionsTestBase {

    private static final String QUESTION = "Should the city add bus lanes?";

    @Test
    public void createPollThenVoteInPollFeed() {
        String uid = signUp("Meera");
        // The coarse network fix is set before the form, and its coordinates end up in both the
        // post and the user's node.
        coarseLocationAt(28.6139, 77.2090);

        GeneratePoll form = createPoll(QUESTION, "Yes", "No");
        Creating creating = follow(form, Creating.class);
        // Handler delays of up to 3000 ms are run, which covers both the toast and the move to
        // UserPolls.
        settle(3000);
        assertEquals("Poll Created", ShadowToast.getTextOfLatestToast());
        UserPolls mine = follow(creating, UserPolls.class);
        assertNotNull(row((RecyclerView) mine.findViewById(R.id.userViewPoll), QUESTION));

        String key = keyOf(QUESTION);
        // Unused fields are stored as empty strings: poll is empty, and so is op3 on a two-option
        // poll.
        assertEquals("", read("Feed/" + key + "/poll"));
        assertEquals("", read("Feed/" + key + "/op3"));
        // A new post waits unapproved, with approve set to no_ plus its category (Politics here)
        // and a set to no, until moderate flips both.
        assertEquals("no_Politics", read("Feed/" + key + "/approve"));
        assertEquals("no", read("Feed/" + key + "/a"));
        // A poll stores 200 as radvar.
        assertEquals(200L, read("Feed/" + key + "/radvar"));
        assertEquals(28.6139, read("Feed/" + key + "/lat"));
        assertEquals(77.2090, read("Users/" + uid + "/Location/lon"));

        moderate(key, "Politics", false);
        TestActivity home = open(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        showTab(home, "Categories");
        click(home, R.id.pollClick);
        Poll polls = follow(home, Poll.class);
        RecyclerView list = polls.findViewById(R.id.opViewAll);
        View poll = row(list, QUESTION);
        settle(50);
        assertEquals("0", text(poll, R.id.votes4));
        // The third option's button is not shown on a two-option poll; votes4 holds the vote
        // total.
        assertNotEquals(View.VISIBLE, poll.findViewById(R.id.every3).getVisibility());

        poll.findViewById(R.id.every1).performClick();
        settle(50);
        assertEquals("Selected", read("Feed/" + key + "/Option1/" + uid));
        // Each percentage is an option's count over the total: 1 of 1 gives 100.0 % and 0 of 1
        // gives 0.0 %.
        assertEquals("100.0 %", text(poll, R.id.pollresulta));
        assertEquals("0.0 %", text(poll, R.id.pollresultb));
        assertEquals("1", text(poll, R.id.votes4));

        // Choosing another option moves the vote, and the whole Option1 node goes once its only
        // voter leaves it.
        poll.findViewById(R.id.every2).performClick();
        settle(50);
        assertNull(read("Feed/" + key + "/Option1"));
        assertEquals("Selected", read("Feed/" + key + "/Option2/" + uid));
        assertEquals("100.0 %", text(poll, R.id.pollresultb));

        // Tapping the chosen option again withdraws the vote, so the total and op2Count both fall
        // to 0.
        poll.findViewById(R.id.every2).performClick();
        settle(50);
        assertNull(read("Feed/" + key + "/Option2"));
        assertEquals("0", text(poll, R.id.votes4));
        assertEquals(0L, read("Feed/" + key + "/op2Count"));
        showTab(polls, "Politics");
        assertNotNull(row((RecyclerView) polls.findViewById(R.id.opViewPol), QUESTION));
        assertNull(row((RecyclerView) polls.findViewById(R.id.opViewSpo), QUESTION));
        // Leaving the Politics tab and coming back still lists the poll.
        showTab(polls, "Other");
        showTab(polls, "Politics");
        assertNotNull(row((RecyclerView) polls.findViewById(R.id.opViewPol), QUESTION));
    }

    @Test
    public void pollTabsOutliveASignOutAndLeaveNothingBehindWhenClosed() throws Exception {
        signUp("Lena");
        // The count is taken before Poll opens, so it can be compared once Poll is destroyed.
        int before = listenerCount();
        ActivityController<Poll> polls = Robolectric.buildActivity(Poll.class).setup();
        // Every category tab and All are shown so that each tab's list is set up, and then a pull
        // refresh runs.
        for (String tab : TestActivity.CATEGORY_TABS) showTab(polls.get(), tab);
        showTab(polls.get(), "All");
        CurrentAffairsFeedTest.pull(polls.get().findViewById(R.id.swipeRefreshLayout));

        // Signed out on a screen opened from this one; then another user's device writes under Users.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().child("Users").child("elsewhere").child("token").setValue("t");
        settle(50);

        // After destroy and 4000 ms of delays, no screen has been started and the listener count
        // is back to its figure from before Poll opened.
        polls.pause().stop().destroy();
        settle(4000);
        assertNull(shadowOf(polls.get()).getNextStartedActivity());
        assertEquals(before, listenerCount());
    }

    @Test
    public void optionsFilledInOrderThenOneVotePerUserWithTruncatedPercentages() {
        signUp("Ravi");
        coarseLocationAt(30.7333, 76.7794);
        createPoll("Gap?", "A", "", "C");
        // An empty option before a filled one is refused, and nothing reaches Feed.
        assertEquals("Required field(s) empty!", ShadowToast.getTextOfLatestToast());
        assertNull(read("Feed"));

        createPoll("Best season?", "Summer", "Monsoon", "Winter", "Spring");
        String key = keyOf("Best season?");
        moderate(key, "Politics", false);

        String asha = null;
        // Three new users vote in turn, two for option 1 and one for option 3; the second voter's
        // uid is kept to check a later change of vote.
        int[] choices = {R.id.every1, R.id.every1, R.id.every3};
        View poll = null;
        for (int i = 0; i < choices.length; i++) {
            String voter = signUp("Voter" + i);
            if (i == 1) asha = voter;
            poll = pollRow("Best season?");
            poll.findViewById(choices[i]).performClick();
            settle(50);
        }
        // Shares are cut to whole numbers, not rounded: 2 of 3 is 66.66… and shows 66.0 %, and 1
        // of 3 shows 33.0 %.
        assertEquals("66.0 %", text(poll, R.id.pollresulta));
        assertEquals("0.0 %", text(poll, R.id.pollresultb));
        assertEquals("33.0 %", text(poll, R.id.pollresultc));
        assertEquals("0.0 %", text(poll, R.id.pollresultd));
        assertEquals("3", text(poll, R.id.votes4));
        assertEquals(2L, read("Feed/" + key + "/op1Count"));
        assertEquals(1L, read("Feed/" + key + "/op3Count"));

        // The second voter signs in again and switches to option 4, so option 1 falls to 1 of 3
        // (33.0 %), option 4 shows 33.0 % and the total stays 3.
        signIn("Voter1");
        poll = pollRow("Best season?");
        poll.findViewById(R.id.every4).performClick();
        settle(50);
        assertNull(read("Feed/" + key + "/Option1/" + asha));
        assertEquals("Selected", read("Feed/" + key + "/Option4/" + asha));
        assertEquals("33.0 %", text(poll, R.id.pollresulta));
        assertEquals("33.0 %", text(poll, R.id.pollresultd));
        assertEquals("3", text(poll, R.id.votes4));
    }

    @Test
    public void aTwoOptionPollSharesItsOwnResults() {
        signUp("Ravi");
        coarseLocationAt(30.7333, 76.7794);
        createPoll("Best season?", "Summer", "Monsoon", "Winter", "Spring");
        createPoll("Tea or coffee?", "Tea", "Coffee");
        moderate(keyOf("Best season?"), "Politics", false);
        moderate(keyOf("Tea or coffee?"), "Politics", false);
        // The only vote goes to the four-option poll, so the two-option poll's shared text must
        // still show 0.0 % for both of its options.
        pollRow("Best season?").findViewById(R.id.every3).performClick();
        settle(50);

        Poll polls = open(Poll.class, new Intent(RuntimeEnvironment.getApplication(), Poll.class));
        View tea = row((RecyclerView) polls.findViewById(R.id.opViewAll), "Tea or coffee?");
        settle(50);
        tea.findViewById(R.id.opExtrapoll).performClick();
        DefaultSectionTest.tapMenu(R.id.share_id);
        // The share text is read from the EXTRA_INTENT that the started chooser intent wraps.
        String share = shadowOf(polls).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Options C and D are empty on a two-option poll, so they appear with blank text.
        assertTrue(share, share.contains("\nA: Tea    0.0 %\nB: Coffee    0.0 %\nC:     \nD:     \n"));
    }

    /**
     * Opens a fresh Poll screen as the current user and runs pending work after finding the row,
     * so the caller clicks an up-to-date row.
     */
    private static View pollRow(String question) {
        Poll polls = open(Poll.class, new Intent(RuntimeEnvironment.getApplication(), Poll.class));
        View row = row((RecyclerView) polls.findViewById(R.id.opViewAll), question);
        settle(50);
        return row;
    }
}
