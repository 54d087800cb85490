/*
 * Robolectric tests follow a PDF test from the teacher's upload to a student's answers. The
 * teacher names a PDF and a question count, fills an answer key on PdfTestSecond, sets the marks
 * and price, and publishes. The student answers each question by letter, jumps between questions
 * through a grid, and then sees the result and the key. The tests also check the form's refusals,
 * that two uploads with one title keep separate files, and that screens and grid cells remove the
 * Firebase listeners they add. State passes through the database under Current Affairs/P
 * Test/<key> and through intent extras such as key and name.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PdfTestJobsTest extends ExamSteps {

    @Test
    public void job23_teacherUploadsAPdfTestWithItsAnswerKey() throws Exception {
        PdfTestSecond second = uploadPdf(newPdfTest(teacherTests("Tara")), "Mock paper", 3);
        // The test's database key reaches the answer-key screen as the key extra.
        String test = second.getIntent().getStringExtra("key");
        assertEquals("Mock paper.pdf", read("Current Affairs/P Test/" + test + "/name"));
        assertEquals("3", read("Current Affairs/P Test/" + test + "/Questions/number"));
        // The stored download link ends in the storage path with its spaces URL-encoded as %20,
        // and the file name joins the test key to the title.
        assertTrue(((String) read("Current Affairs/P Test/" + test + "/Questions/pdf")).endsWith("Test%20PDF%20Uploads/" + test + "%20Mock%20paper.pdf"));
        // The screen shows one answer row per question, three here.
        assertEquals(3, rows(second, R.id.pdfTestSecondLayout));
        click(second, R.id.postButtonTestSecondPdf);
        // Publishing before each question has a key answer is refused with a toast.
        assertEquals("Some Questions are still unanswered!", ShadowToast.getTextOfLatestToast());

        InTestAddFinal last = answerKey(second, "bda");
        // The key string bda gives one letter per question, numbered from 1.
        assertEquals("{1=b, 2=d, 3=a}", node("Current Affairs/P Test/" + test + "/Questions/Answers"));
        assertEquals("Mock paper.pdf", text(last, R.id.finalName));
        assertEquals("3 Questions", text(last, R.id.finalQuestions));
        InTestAddFreePaid freePaid = settle(last, "20", "2", 1, false);
        click(freePaid, R.id.feedPublicYesT);
        click(freePaid, R.id.finalButton);
        InTestTeacher tests = next(InTestTeacher.class);
        Map<?, ?> size = (Map<?, ?>) read("Current Affairs/Institutes/pdfTest Size/" + INST);
        // Publishing records a positive size under the institute's PDF test size node.
        assertTrue((Double) size.get("size") > 0);

        View entry = row(tests, R.id.testPagerT, 0);
        assertEquals("Mock paper.pdf", text(entry, R.id.mainsHeading));
        assertEquals("3 Questions", text(entry, R.id.extraInfoQues));
        assertEquals("Free", text(entry, R.id.mainsPriceT));
        entry.findViewById(R.id.mainsTestT).performClick();
        idle();
        PdfTestViewAnswers key = next(PdfTestViewAnswers.class);
        // Opening the teacher's entry shows its key; row 1 holds the second question's answer, d.
        assertEquals("d", text(row(key, R.id.ansView, 1), R.id.pdfAnsTextR));
    }

    @Test
    public void job25_studentTakesThePdfTestWithTheGridAndSeesResultAndKey() throws Exception {
        // pdfTest builds the same three-question test, with key bda, in one step.
        String test = pdfTest("Mock paper", "bda", "1", "2", 2, false);
        InTestUser list = studentTests("Sam");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        row(list, R.id.testPager, 0).findViewById(R.id.mainsTest).performClick();
        idle();
        click(next(InTestInstructions.class), R.id.instructButton);

        PdfTestTest paper = next(PdfTestTest.class);
        // The maximum of 6 for three questions works out to 2 marks per question.
        assertEquals("MM: 6", text(paper, R.id.seriesMaxPdf));
        assertEquals("1", text(paper, R.id.pdfTestQuestionNo));
        click(paper, R.id.testItemevery2Pdf);
        click(paper, R.id.seriesButtonNext);
        assertEquals("2", text(paper, R.id.pdfTestQuestionNo));
        click(paper, R.id.testItemevery1Pdf);
        // Each choice is written when it is made: All keeps every answer, Right marks question 1
        // (b matches the key) and Wrong marks question 2 (a against d).
        assertEquals("{1=b, 2=a}", node("Current Affairs/P Test/" + test + "/Answers/" + uid + "/All"));
        assertEquals("{1=y}", node("Current Affairs/P Test/" + test + "/Answers/" + uid + "/Right"));
        assertEquals("{2=y}", node("Current Affairs/P Test/" + test + "/Answers/" + uid + "/Wrong"));

        click(paper, R.id.pdfTestSpinnerPdf);
        GridView grid = paper.findViewById(R.id.pdfGrid);
        assertEquals(View.VISIBLE, paper.findViewById(R.id.gridViewLayout).getVisibility());
        // The grid has one cell per question, the unanswered third included.
        assertEquals(3, grid.getCount());
        TextView third = grid.getAdapter().getView(2, null, grid).findViewById(R.id.pdfTestGridText);
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.pdfTestGridText);
        idle();
        // The skipped third question's cell is drawn in black and the answered first in white.
        assertEquals(Color.BLACK, third.getCurrentTextColor());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        // Tapping a cell jumps to its question and closes the grid.
        grid.performItemClick(third, 2, 2);
        idle();
        assertEquals("3", text(paper, R.id.pdfTestQuestionNo));
        assertEquals(View.GONE, paper.findViewById(R.id.gridViewLayout).getVisibility());

        click(paper, R.id.seriesButtonSubmit);
        InTestResult result = next(InTestResult.class);
        assertEquals("Total Questions :      3", text(result, R.id.resultTotal));
        // One right, one wrong and one skipped answer give a score of 1.00 out of the maximum of
        // 6.
        assertEquals("1.00 / 6", text(result, R.id.resultMarksNo));
        click(result, R.id.resultViewAns);
        PdfTestViewAnswers key = next(PdfTestViewAnswers.class);
        assertEquals("b", text(row(key, R.id.ansView, 0), R.id.pdfAnsTextA));
        assertEquals("a", text(row(key, R.id.ansView, 1), R.id.pdfAnsTextA));
        assertEquals("d", text(row(key, R.id.ansView, 1), R.id.pdfAnsTextR));
        // A skipped question shows an en dash in place of the student's answer.
        assertEquals("\u2013", text(row(key, R.id.ansView, 2), R.id.pdfAnsTextA));

        // The row of the answered first question, recycled for the skipped third, loses its colors.
        RecyclerView answers = key.findViewById(R.id.ansView);
        // Calling the adapter's onBindViewHolder directly on a holder that is already bound
        // imitates RecyclerView reusing it; the raw cast lets a holder of unknown type be passed.
        RecyclerView.ViewHolder recycled = answers.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) answers.getAdapter()).onBindViewHolder(recycled, 2);
        idle();
        assertEquals("\u2013", text(recycled.itemView, R.id.pdfAnsTextA));
        assertEquals(Color.BLACK, ((TextView) recycled.itemView.findViewById(R.id.pdfAnsTextA)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) recycled.itemView.findViewById(R.id.pdfAnsText)).getCurrentTextColor());
    }

    @Test
    public void aPdfTestNeedsACountAndACategoryKeepsItsOwnFileAndWaitsWhenItsSizeCantBeRead() throws Exception {
        InTestTeacher tests = teacherTests("Tara");
        PdfTestAdd add = newPdfTest(tests);
        type(add, R.id.postTitleTestPdf, "Mock paper");
        pickPdf(add);
        click(add, R.id.postButtonTestPdf);
        assertEquals("You need to write the number of questions!", ShadowToast.getTextOfLatestToast());
        // A missing question count is refused with a toast, and no progress dialog is left
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(add, R.id.questionsNumberTestPdf, "2");
        click(add, R.id.postButtonTestPdf);
        PdfTestSecond second = next(PdfTestSecond.class);
        int listening = listenerCount();
        InTestAddFinal last = answerKey(second, "bd");
        assertEquals(listening, listenerCount()); // the key's screen has gone with its listener, the settings screen has one
        InTestAddFreePaid freePaid = settle(last, "20", "2", 1, false);
        // The first test's stored link is kept so that its file can be checked after the second
        // upload with the same title.
        String first = (String) read("Current Affairs/P Test/" + key(freePaid) + "/Questions/pdf");
        click(freePaid, R.id.finalButton);

        // A second test of the same title; its file's size can't be read (here: the file has gone), so it says so and stays.
        freePaid = settle(answerKey(uploadPdf(newPdfTest(next(InTestTeacher.class)), "Mock paper", 1), "c"), "20", "2", 1, false);
        FirebaseStorage.getInstance().getReference().child("Test PDF Uploads").child(freePaid.getIntent().getStringExtra("name")).delete();
        click(freePaid, R.id.finalButton);
        assertEquals("Something went wrong. Please try again!", ShadowToast.getTextOfLatestToast());
        // The failure toast comes with the progress dialog dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first test's file still has bytes, so the second upload with the same title did not
        // replace it.
        assertTrue(storedBytes(first) > 0);

        // With no categories in the database, a fully filled form opened with only the institute
        // extra is still refused, and the screen does not finish.
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/Categories").removeValue();
        add = open(PdfTestAdd.class, new Intent().putExtra("institute", INST));
        type(add, R.id.postTitleTestPdf, "Quiz paper");
        type(add, R.id.questionsNumberTestPdf, "2");
        pickPdf(add);
        click(add, R.id.postButtonTestPdf);
        assertEquals("You need to choose a category!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aPdfPaperHoldsOneListenerPerQuestionAndCellLeavesNoneAndKeepsItsTimeWhenRotated() throws Exception {
        pdfTest("Mock paper", "bda", "1", "2", 2, false);
        InTestUser list = studentTests("Sam");
        row(list, R.id.testPager, 0).findViewById(R.id.mainsTest).performClick();
        idle();
        InTestInstructions instructions = next(InTestInstructions.class);
        // The count is taken on the instructions screen, before the paper adds its listeners.
        int before = listenerCount();
        click(instructions, R.id.instructButton);
        PdfTestTest paper = next(PdfTestTest.class);
        click(paper, R.id.pdfTestSpinnerPdf);
        GridView grid = paper.findViewById(R.id.pdfGrid);
        View cell = grid.getAdapter().getView(0, null, grid);
        idle();
        // The count is taken once the paper and one grid cell are set up.
        int listening = listenerCount();
        // The count asserted below holds through reusing the cell as the convert view for position
        // 2, answering, changing an answer, and moving forward and back.
        grid.getAdapter().getView(2, cell, grid);
        click(paper, R.id.testItemevery2Pdf);
        click(paper, R.id.seriesButtonNext);
        click(paper, R.id.testItemevery1Pdf);
        click(paper, R.id.seriesButtonPrev);
        click(paper, R.id.testItemevery1Pdf);
        assertEquals(listening, listenerCount());
        turnAndRunOut();
        // After turnAndRunOut the count returns to the figure taken before the paper opened.
        assertEquals(before, listenerCount());
        submitEarly(PdfTestTest.class, paper.getIntent(), R.id.seriesButtonSubmit);
    }
}
