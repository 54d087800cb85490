/*
 * Checks three exam rules through the ExamSteps screens. Cashback on a paid test follows the score
 * and reaches only students who bought it. The score subtracts a share of the marks for each wrong
 * answer. The price is a per-question amount times the question count, with GST added. Each test
 * builds its exams through the teacher's screens, has people answer them, then reads the stored
 * nodes or the shown text.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.widget.SeekBar;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

public class ExamRulesTest extends ExamSteps {

    /**
     * Each array holds the question, its four options and the letter of the right one, as
     * ExamSteps.question reads them.
     */
    static final String[] Q4 = {"Longest river?", "Nile", "Amazon", "Ganga", "Volga", "a"};
    static final String[] Q5 = {"Water boils at?", "90 C", "100 C", "110 C", "120 C", "b"};

    @Test
    public void cashbackGoesByScoreShareOnlyToBuyers() throws Exception {
        // A paid test of five minutes, one mark per question, box 1 (no negative marking) and five
        // questions, so the full score is 5.
        String test = questionTest("Prize quiz", "5", "1", 1, true,
                QuestionTestJobsTest.Q1, QuestionTestJobsTest.Q2, QuestionTestJobsTest.Q3, Q4, Q5);
        InTestUser list = studentTests("Sam");
        // Sam is an institute student who takes the test without buying it.
        String unpaid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        row(list, R.id.testPager, 0).findViewById(R.id.mainsTest).performClick();
        idle();
        click(next(InTestInstructions.class), R.id.instructButton);
        assertEquals("5.00 / 5", text(submit(next(InTestTest.class), "bacab"), R.id.resultMarksNo));
        List<String> buyers = new ArrayList<>();
        // Against the right answers "bacab" these score 5, 4, 3 and 2.
        String[] answers = {"bacab", "bacaa", "bacdd", "badcd"};
        for (int i = 0; i < answers.length; i++) {
            submit(buyAndStart("Buyer" + i), answers[i]);
            buyers.add(FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        // Sam did not pay, so he gets no position.
        assertEquals("none", read("Current Affairs/UsersPaid/" + unpaid + "/Test/" + test + "/position"));
        // Scores 5, 4 and 3 get 2.50, 1.50 and 0.50 as first, second and third, still pending; the
        // score of 2 gets nothing and no position.
        String[] expected = {"2.50 first pending", "1.50 second pending", "0.50 third pending", "0.0 none no"};
        for (int i = 0; i < expected.length; i++) {
            Map<?, ?> won = (Map<?, ?>) read("Current Affairs/UsersPaid/" + buyers.get(i) + "/Test/" + test);
            assertEquals(expected[i], won.get("cashback") + " " + won.get("position") + " " + won.get("done"));
        }
        Map<String, Integer> claims = new TreeMap<>();
        for (Object claim : ((Map<?, ?>) read("Current Affairs/WePaid")).values()) {
            // Claims are counted by buyer index. A uid that is not a buyer's would count under
            // "-1" and change the expected string.
            claims.merge(buyers.indexOf(((Map<?, ?>) claim).get("uid")) + "", 1, Integer::sum);
        }
        // Exactly one claim each for the top three, and none for the fourth buyer or Sam.
        assertEquals("{0=1, 1=1, 2=1}", claims.toString());
    }

    @Test
    public void scoreIsRightTimesMarksLessWrongTimesMarksTimesEachNegativeChoice() throws Exception {
        // Four marks a question and box 3 (one third per wrong answer) over three questions, so
        // the maximum is 12.
        String test = questionTest("Marks quiz", "5", "4", 3, false, QuestionTestJobsTest.Q1, QuestionTestJobsTest.Q2, QuestionTestJobsTest.Q3);
        row(publicTests("Sam"), R.id.testPagerPublic, 0).findViewById(R.id.mainsTest).performClick();
        idle();
        click(next(InTestInstructions.class), R.id.instructButton);
        // One right, one wrong and one skipped: 4 less a third of 4 is shown as 2.68, and the
        // skipped question costs nothing.
        InTestResult result = submit(next(InTestTest.class), "bb-");
        assertEquals("Negative Marking: 1/3 2.68 / 12", text(result, R.id.resultNeg) + " " + text(result, R.id.resultMarksNo));

        // The same answers under the other choices of InTestAddFinal, each result opened as the claim screen reopens it.
        String[] shown = {"Negative Marking: 0 4.00 / 12", "Negative Marking: 1/2 2.00 / 12", "", "Negative Marking: 1/4 3.00 / 12"};
        for (int box : new int[]{1, 2, 4}) {
            settle(open(InTestAddFinal.class, new Intent().putExtra("institute", INST).putExtra("key", test).putExtra("m", 3)), "5", "4", box, false);
            result = open(InTestResult.class, new Intent().putExtra("feedkey", test).putExtra("institute", INST).putExtra("intent", "InTest").putExtra("page", "claim"));
            assertEquals(shown[box - 1], text(result, R.id.resultNeg) + " " + text(result, R.id.resultMarksNo));
        }
    }

    @Test
    public void priceIsPerQuestionTimesTheQuestionCountWithGst() throws Exception {
        InTestTeacher tests = teacherTests("Tara");
        InTestAddFreePaid price = settle(writeQuestions(newQuestionTest(tests), "Priced quiz",
                QuestionTestJobsTest.Q1, QuestionTestJobsTest.Q2, QuestionTestJobsTest.Q3), "5", "1", 1, true);
        // Per-question price at the seek bar's start; progress 6 makes it ₹1.5.
        assertEquals("\u20B9 1", text(price, R.id.seekTextT));
        ((SeekBar) price.findViewById(R.id.seekBarT)).setProgress(6);
        assertEquals("\u20B9 1.5", text(price, R.id.seekTextT));
        click(price, R.id.finalButton);
        // Basic is 3 questions × 1.5 = 4.50; amount is that figure with GST added.
        assertEquals("4.50 5.42", read("Current Affairs/P Test/" + key(price) + "/basic") + " " + read("Current Affairs/P Test/" + key(price) + "/amount"));
        // The institute's payment record starts with no quantity or amount, and its rate equals
        // the stored amount.
        assertEquals("{amt=0, basic=4.5, qty=0, rate=5.42}", node("Current Affairs/InstPaid/" + INST + "/Test/" + key(price)));

        price = settle(answerKey(uploadPdf(newPdfTest(next(InTestTeacher.class)), "Priced paper", 2), "ca"), "5", "1", 1, true);
        ((SeekBar) price.findViewById(R.id.seekBarT)).setProgress(1);
        click(price, R.id.finalButton);
        assertEquals("0.50 0.60", read("Current Affairs/P Test/" + key(price) + "/basic") + " " + read("Current Affairs/P Test/" + key(price) + "/amount"));
    }
}
