/*
 * Runs the question-test side of Current Affairs end to end under Robolectric. A teacher builds
 * tests question by question, prices and publishes them, opens the answer key and deletes them. A
 * student takes a timed paper whose answers, right and wrong marks and score are checked both on
 * screen and under "Current Affairs/P Test" in the Firebase database. Each test moves from one
 * started activity to the next through the ExamSteps helpers. Several tests compare
 * listenerCount() before and after a screen's life, so a screen must leave behind no database
 * listener of its own.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QuestionTestJobsTest extends ExamSteps {

    /**
     * Each array holds the question, four options in the order a to d, and the letter of the right
     * option: b for Q1, a for Q2 and c for Q3.
     */
    static final String[] Q1 = {"Capital of India?", "Mumbai", "New Delhi", "Kolkata", "Chennai", "b"};
    static final String[] Q2 = {"Largest planet?", "Jupiter", "Mars", "Earth", "Venus", "a"};
    static final String[] Q3 = {"Currency of Japan?", "Won", "Yuan", "Yen", "Ringgit", "c"};

    /**
     * A teacher makes a free three-question test and a paid two-question one and checks both in
     * the list. The teacher reads the free test's key, deletes the paid test nobody took, and
     * abandons a draft that has no time set.
     */
    @Test
    public void job22_teacherCreatesFreeAndPaidTestsSeesThemAndDeletesOneNobodyTook() throws Exception {
        InTestTeacher tests = teacherTests("Tara");
        InTestAddFinal last = writeQuestions(newQuestionTest(tests), "Weekly quiz", Q1, Q2, Q3);
        assertEquals("Weekly quiz", text(last, R.id.finalName));
        // The count shown follows from the three arrays passed to writeQuestions.
        assertEquals("3 Questions", text(last, R.id.finalQuestions));
        InTestAddFreePaid freePaid = settle(last, "10", "2", 3, false);
        String free = key(freePaid);
        // Ticking the public box before posting is what makes the free test's "public" node read
        // "yes" further down.
        click(freePaid, R.id.feedPublicYesT);
        click(freePaid, R.id.finalButton);
        tests = next(InTestTeacher.class);

        freePaid = settle(writeQuestions(newQuestionTest(tests), "Paid quiz", Q2, Q3), "5", "1", 4, true);
        String paid = key(freePaid);
        click(freePaid, R.id.finalButton);
        tests = next(InTestTeacher.class);

        assertEquals(2, rows(tests, R.id.testPagerT));
        // The later-made paid test is listed at index 0 and the earlier free one at index 1.
        View paidRow = row(tests, R.id.testPagerT, 0);
        assertEquals("Paid quiz", text(paidRow, R.id.mainsHeading));
        assertEquals("2 Questions", text(paidRow, R.id.extraInfoQues));
        assertEquals("\u20B9 2.41", text(paidRow, R.id.mainsPriceT));
        View freeRow = row(tests, R.id.testPagerT, 1);
        assertEquals("Free", text(freeRow, R.id.mainsPriceT));
        assertEquals("yes", read("Current Affairs/P Test/" + free + "/public"));

        // The free row's answers button opens its key. The third row there is Q3, whose right
        // answer is c.
        freeRow.findViewById(R.id.mainsTestT).performClick();
        idle();
        InTestViewAnswers key = next(InTestViewAnswers.class);
        assertEquals("Right Answer: c", text(row(key, R.id.ansView, 2), R.id.rightAnswer));
        click(key, R.id.backArrow);
        back();

        // Deleting the untaken paid test asks for confirmation and removes its node at once. The
        // teacher list reopens only after 3000 ms have elapsed, and then holds one row.
        paidRow.findViewById(R.id.mainsDeleteT).performClick();
        idle();
        confirm();
        assertEquals("Deleting...", ShadowToast.getTextOfLatestToast());
        assertNull(read("Current Affairs/P Test/" + paid));
        elapse(3000);
        tests = next(InTestTeacher.class);
        assertEquals(1, rows(tests, R.id.testPagerT));

        // A test with no time set is refused and stays; Back then cancels it.
        InTestAddFinal draft = writeQuestions(newQuestionTest(tests), "Draft quiz", Q1);
        // Posting as free without a time is refused with a toast after the confirm dialog, and the
        // screen stays open.
        click(draft, R.id.finalButtonFree);
        confirm();
        assertEquals("Required field(s) empty!", ShadowToast.getTextOfLatestToast());
        assertFalse(draft.isFinishing());
        // Backing out and confirming removes the draft's node under the "key" extra the screen was
        // started with, and returns to CurrentAffairsOptions.
        draft.onBackPressed();
        confirm();
        assertNull(read("Current Affairs/P Test/" + draft.getIntent().getStringExtra("key")));
        next(CurrentAffairsOptions.class);
    }

    /**
     * A student takes a three-question paper and lets its time run out, then checks the result and
     * the key. Afterwards a teacher sees who took it and is refused when deleting it.
     */
    @Test
    public void job24_studentTakesTheTestUntilTimeIsUpAndSeesResultAndKey() throws Exception {
        String test = questionTest("Daily quiz", "1", "2", 2, false, Q1, Q2, Q3);
        InTestUser list = studentTests("Sam");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        View entry = row(list, R.id.testPager, 0);
        assertEquals("Daily quiz", text(entry, R.id.mainsHeading));
        assertEquals("3 Questions", text(entry, R.id.extraInfoQues));
        entry.findViewById(R.id.mainsTest).performClick();
        idle();
        InTestInstructions instructions = next(InTestInstructions.class);
        assertTrue(text(instructions, R.id.instructBody).startsWith("Read each question"));
        click(instructions, R.id.instructButton);

        InTestTest paper = next(InTestTest.class);
        assertEquals("Negative Marking: 1/2", text(paper, R.id.seriesNeg));
        // MM is 3 questions times 2 marks, which gives 6.
        assertEquals("MM: 6", text(paper, R.id.seriesMax));
        // The submit flag already reads "yes" as soon as the paper opens, before any answer is
        // tapped.
        assertEquals("yes", read("Current Affairs/P Test/" + test + "/Answers/" + uid + "/submit"));
        // Each tap picks a row, then an option. Q1 gets b, which is right. Q2 gets b, which is
        // wrong since its answer is a. Q3's c is tapped twice and ends unanswered, since All holds
        // only questions 1 and 2.
        tap(paper, 0, R.id.testItemevery2);
        tap(paper, 1, R.id.testItemevery2);
        tap(paper, 2, R.id.testItemevery3);
        tap(paper, 2, R.id.testItemevery3);
        assertEquals("{1=b, 2=b}", node("Current Affairs/P Test/" + test + "/Answers/" + uid + "/All"));
        assertEquals("{1=y}", node("Current Affairs/P Test/" + test + "/Answers/" + uid + "/Right"));
        assertEquals("{2=y}", node("Current Affairs/P Test/" + test + "/Answers/" + uid + "/Wrong"));

        // Elapsing 60000 ms runs the time out and opens the result. Two questions count as
        // attempted, and the score is Q1's 2 marks less half of Q2's 2 marks, so 2 − 1 = 1.00 out
        // of 6.
        elapse(60000);
        InTestResult result = next(InTestResult.class);
        assertEquals("Questions Attempted :      2", text(result, R.id.resultAttempt));
        assertEquals("1.00 / 6", text(result, R.id.resultMarksNo));
        click(result, R.id.resultViewAns);
        InTestViewAnswers key = next(InTestViewAnswers.class);
        assertEquals("Your Answer: b", text(row(key, R.id.ansView, 1), R.id.yourAnswer));
        assertEquals("Right Answer: a", text(row(key, R.id.ansView, 1), R.id.rightAnswer));
        // Q3 was left unanswered, so its "Your Answer" text is empty.
        assertEquals("", text(row(key, R.id.ansView, 2), R.id.yourAnswer));

        // Job 22's part that needs a taker: the teacher sees who answered, and a taken test can't be deleted.
        InTestTeacher tests = teacherTests("Tara2");
        View taken = row(tests, R.id.testPagerT, 0);
        taken.findViewById(R.id.mainsAnsT).performClick();
        CurrentAffairsViewAnswers answered = next(CurrentAffairsViewAnswers.class);
        assertEquals(1, rows(answered, R.id.recyclerView));
        assertEquals("Sam", text(row(answered, R.id.recyclerView, 0), R.id.vName));
        assertEquals("1.00 / 6", text(row(answered, R.id.recyclerView, 0), R.id.vScore));
        click(answered, R.id.backArrow);
        back();
        // Once the test has a taker, delete is refused with a toast straight away, without the
        // confirm step used for the untaken test.
        taken.findViewById(R.id.mainsDeleteT).performClick();
        idle();
        assertEquals("Can't delete now!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opening the list of takers and going back must leave the listener count where it was before
     * the list opened.
     */
    @Test
    public void teacherClosesTheListOfWhoTookATestAndItStopsListening() throws Exception {
        questionTest("Weekly quiz", "10", "2", 3, false, Q1);
        InTestTeacher tests = teacherTests("Tara");
        int listening = listenerCount();
        row(tests, R.id.testPagerT, 0).findViewById(R.id.mainsAnsT).performClick();
        click(next(CurrentAffairsViewAnswers.class), R.id.backArrow);
        back();
        assertEquals(listening, listenerCount());
    }

    /**
     * Daily quiz is made second, so it sits at row 0, and it is the one taken. A single view
     * holder is bound to it and then rebound to row 1, the untaken Weekly quiz. After the rebind
     * the holder must show the take button and hide the result and score views it showed before.
     */
    @Test
    public void rowOfATakenTestReusedForATestNotTakenShowsNoResult() throws Exception {
        questionTest("Weekly quiz", "10", "2", 3, false, Q1);
        questionTest("Daily quiz", "1", "2", 2, false, Q1);
        InTestUser list = studentTests("Sam");
        row(list, R.id.testPager, 0).findViewById(R.id.mainsTest).performClick();
        idle();
        click(next(InTestInstructions.class), R.id.instructButton);
        next(InTestTest.class);

        RecyclerView pager = list.findViewById(R.id.testPager);
        RecyclerView.Adapter adapter = pager.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(pager, 0);
        adapter.bindViewHolder(reused, 0);
        idle();
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.checkResult).getVisibility());
        adapter.bindViewHolder(reused, 1);
        idle();
        assertEquals("Weekly quiz", text(reused.itemView, R.id.mainsHeading));
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.mainsTest).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.checkResult).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.mainsScore).getVisibility());
    }

    /**
     * Five questions are saved and a sixth screen is opened. Three steps back land on Question 3
     * (6 − 3), and finishing there still counts all 5 saved questions.
     */
    @Test
    public void finishingOnAnEarlierQuestionCountsEveryQuestionSavedAndATestNeedsACategory() throws Exception {
        InTestAdd add = newQuestionTest(teacherTests("Tara"));
        type(add, R.id.postTitleTest, "Long quiz");
        click(add, R.id.postButtonTest);
        InTestAddSecond second = next(InTestAddSecond.class);
        int listening = listenerCount();
        for (String[] q : new String[][]{Q1, Q2, Q3, Q1, Q2}) {
            question(second, q);
            click(second, R.id.createTestButton);
            second = next(InTestAddSecond.class);
        }
        // Walking through the five question screens must add no listener.
        assertEquals(listening, listenerCount());
        for (int i = 0; i < 3; i++) {
            click(second, R.id.createTestButtonPrev);
            second = next(InTestAddSecond.class);
        }
        assertEquals("Question 3", text(second, R.id.createTestText));
        click(second, R.id.createTestButtonFinish);
        confirm();
        assertEquals("5 Questions", text(next(InTestAddFinal.class), R.id.finalQuestions));

        // Before any category has arrived (here: there are none), posting is refused and the screen stays.
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/Categories").removeValue();
        // InTestAdd is started directly with only the institute extra, so the categories it can
        // load are the ones left in the database.
        add = open(InTestAdd.class, new Intent().putExtra("institute", INST));
        type(add, R.id.postTitleTest, "Quiz");
        click(add, R.id.postButtonTest);
        assertEquals("You need to choose a category!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * The student list is reopened from the bottom bar and the paper is answered and re-answered.
     * The listener count is compared across these steps, and the stored answers are checked after
     * Q1's answer changes.
     */
    @Test
    public void thePaperHoldsOneListenerPerRowKeepsItsTimeWhenRotatedAndTakesAnEarlySubmit() throws Exception {
        String test = questionTest("Daily quiz", "1", "2", 2, false, Q1, Q2, Q3);
        InTestUser list = studentTests("Sam");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        int listening = listenerCount();
        click(list, R.id.bottomtest);
        elapse(100);
        list = next(InTestUser.class);
        // Reopening the student list must not raise the listener count.
        assertEquals(listening, listenerCount());
        row(list, R.id.testPager, 0).findViewById(R.id.mainsTest).performClick();
        idle();
        click(next(InTestInstructions.class), R.id.instructButton);
        InTestTest paper = next(InTestTest.class);
        tap(paper, 0, R.id.testItemevery2);
        listening = listenerCount();
        tap(paper, 0, R.id.testItemevery1);
        // Forcing every row of the paper to rebind must leave the count as it was before Q1's
        // answer changed from b to a.
        paper.seriesView.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(listening, listenerCount());
        tap(paper, 1, R.id.testItemevery2);
        // Q1's new answer a replaces b rather than adding to it, and Q2 holds b.
        assertEquals("{1=a, 2=b}", node("Current Affairs/P Test/" + test + "/Answers/" + uid + "/All"));
        turnAndRunOut();
        submitEarly(InTestTest.class, paper.getIntent(), R.id.seriesButton);
    }

    /**
     * One intent carries the institute, "feedkey", "key", "m" and "name" extras and is shared by
     * all four screens. Each screen is set up and destroyed in turn, and after idling the listener
     * count must equal its earlier value.
     */
    @Test
    public void screensThatMakeOrTakeATestLeaveNoListenerWhenTheyClose() throws Exception {
        String test = questionTest("Daily quiz", "1", "2", 2, false, Q1);
        int before = listenerCount();
        Intent intent = new Intent().putExtra("institute", INST).putExtra("feedkey", test).putExtra("key", test).putExtra("m", 1).putExtra("name", "Daily quiz");
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(InTestAdd.class, PdfTestAdd.class, InTestAddFinal.class, InTestTest.class)) {
            Robolectric.buildActivity(screen, intent).setup().destroy();
        }
        idle();
        assertEquals(before, listenerCount());
    }
}
