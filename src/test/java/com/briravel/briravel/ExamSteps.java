package com.briravel.briravel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the test jobs share: people signing in to DEMO ACADEMY and a teacher building a test through the app's screens. */
abstract class ExamSteps extends AppTestBase {

    static final String INST = "DEMO ACADEMY";

    /** The screens open, top first, kept in the states Android gives them. */
    private static final Deque<ActivityController<?>> screens = new ArrayDeque<>();

    /** Tests a teacher made in this run (each on an app account of its own). */
    private static int made;

    @Before
    public void noScreens() {
        screens.clear();
        made = 0;
    }

    /** Opens a screen: finished ones are destroyed, the one below stops (no layout while hidden), the new one resumes. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!screens.isEmpty()) {
            Activity shown = screens.peek().pause().stop().get();
            WindowManagerGlobal.getInstance().setStoppedState(shown.getActivityToken(), true);
        }
        for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<?> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.destroy();
                it.remove();
            }
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.push(screen);
        idle();
        return screen.get();
    }

    /** Builds the activity the app started next, as Android would, after checking its class. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The top screen finished (its back arrow); the one below comes back. */
    static void back() {
        screens.pop().pause().stop().destroy();
        WindowManagerGlobal.getInstance().setStoppedState(screens.peek().get().getActivityToken(), false);
        screens.peek().restart().start().resume();
        idle();
    }

    /**
     * A paper of one minute: after half of it the screen is turned (destroyed and made again with its saved
     * state), and when the minute is up one result screen opens, and no other after it.
     */
    static void turnAndRunOut() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        elapse(30000);
        screens.peek().recreate();
        elapse(30000);
        next(InTestResult.class);
        elapse(30000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Submit tapped on a paper turned before its test's details have arrived: the result opens, once, even when the test's time has passed. */
    static void submitEarly(Class<? extends Activity> paper, Intent intent, int submit) {
        click(Robolectric.buildActivity(paper, intent).create().recreate().get(), submit);
        assertEquals(InTestResult.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        elapse(90000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static void elapse(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A node as the app would read it, its keys sorted: "{a=1, b=2}". */
    static String node(String path) {
        return String.valueOf(new TreeMap<>((Map<?, ?>) read(path)));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row {@code position} of a list, laid out and bound with its data. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * A person's own phone, where nobody is signed in: an app account, then the public feed. The app on the phone used
     * before is closed: its screens are destroyed and what it listened to in the database no longer reaches it.
     */
    static PublicCurrentAffairsFeed phone(String name) throws Exception {
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        while (!screens.isEmpty()) {
            screens.pop().destroy();
        }
        Field listens = FirebaseDatabase.class.getDeclaredField("listens");
        listens.setAccessible(true);
        ((List<?>) listens.get(FirebaseDatabase.getInstance())).clear();
        FirebaseAuth.getInstance().signOut();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
        signUp(name);
        return open(PublicCurrentAffairsFeed.class, null);
    }

    /** On their phone a person signs in to DEMO ACADEMY from the public feed's menu. */
    static CurrentAffairsFeed instituteLogIn(String name, String user, String password) throws Exception {
        PublicCurrentAffairsFeed publicFeed = phone(name);
        click(publicFeed, R.id.changePPD);
        click(publicFeed, R.id.popupPrivate);
        CurrentAffairsLogin login = next(CurrentAffairsLogin.class);
        Spinner institutes = login.findViewById(R.id.currentinstspinner);
        institutes.setSelection(0);
        assertEquals(INST, institutes.getSelectedItem());
        type(login, R.id.currentuidText, user);
        type(login, R.id.currentpwdText, password);
        click(login, R.id.currentButton);
        next(CurrentAffairsSplash.class);
        elapse(3000);
        return next(CurrentAffairsFeed.class);
    }

    /** The public list of every institute's tests, from the public feed's bottom bar. */
    static PublicInTestUser publicTests(String name) throws Exception {
        click(phone(name), R.id.bottomtest);
        elapse(100);
        return next(PublicInTestUser.class);
    }

    static InTestTeacher teacherTests(String name) throws Exception {
        click(instituteLogIn(name, "teacher1", "teacher123"), R.id.bottomtest);
        elapse(100);
        return next(InTestTeacher.class);
    }

    static InTestUser studentTests(String name) throws Exception {
        click(instituteLogIn(name, "student1", "student123"), R.id.bottomtest);
        elapse(100);
        return next(InTestUser.class);
    }

    /** A teacher makes a question test (a free one public) through the screens and is back at the list; returns its key. */
    static String questionTest(String name, String minutes, String marks, int negativeBox, boolean paid, String[]... questions) throws Exception {
        InTestAddFreePaid freePaid = settle(writeQuestions(newQuestionTest(teacherTests("Teacher" + ++made)), name, questions), minutes, marks, negativeBox, paid);
        ((CheckBox) freePaid.findViewById(R.id.feedPublicYesT)).setChecked(!paid);
        click(freePaid, R.id.finalButton);
        next(InTestTeacher.class);
        return key(freePaid);
    }

    /** From the teacher's test list: the add button, then the question-test option. */
    static InTestAdd newQuestionTest(InTestTeacher tests) {
        click(tests, R.id.addCurrentTest);
        click(next(CurrentAffairsOptions.class), R.id.optionTest);
        click(next(CurrentAffairsOptionsTest.class), R.id.optionTestTest);
        return next(InTestAdd.class);
    }

    /**
     * Names the test, writes each question ({question, a, b, c, d, right letter}) and finishes; returns the settings screen.
     */
    static InTestAddFinal writeQuestions(InTestAdd add, String name, String[]... questions) {
        type(add, R.id.postTitleTest, name);
        click(add, R.id.postButtonTest);
        InTestAddSecond second = next(InTestAddSecond.class);
        for (int i = 0; i < questions.length; i++) {
            question(second, questions[i]);
            if (i < questions.length - 1) {
                click(second, R.id.createTestButton);
                second = next(InTestAddSecond.class);
            } else {
                click(second, R.id.createTestButtonFinish);
                confirm();
            }
        }
        return next(InTestAddFinal.class);
    }

    /** Writes a question {question, a, b, c, d, right letter} on its screen. */
    static void question(InTestAddSecond second, String[] q) {
        type(second, R.id.createTestQues, q[0]);
        type(second, R.id.createTestOp1, q[1]);
        type(second, R.id.createTestOp2, q[2]);
        type(second, R.id.createTestOp3, q[3]);
        type(second, R.id.createTestOp4, q[4]);
        int[] boxes = {R.id.createTestAnsA, R.id.createTestAnsB, R.id.createTestAnsC, R.id.createTestAnsD};
        ((CheckBox) second.findViewById(boxes[q[5].charAt(0) - 'a'])).setChecked(true);
    }

    /** Sets minutes, marks and the negative-marking box (1: 0, 2: 1/2, 3: 1/3, 4: 1/4), then Free or Paid. */
    static InTestAddFreePaid settle(InTestAddFinal last, String minutes, String marks, int negativeBox, boolean paid) {
        type(last, R.id.finalTimer, minutes);
        type(last, R.id.finalMarks, marks);
        int[] boxes = {R.id.finalNegative1, R.id.finalNegative2, R.id.finalNegative3, R.id.finalNegative4};
        ((CheckBox) last.findViewById(boxes[negativeBox - 1])).setChecked(true);
        click(last, paid ? R.id.finalButtonPaid : R.id.finalButtonFree);
        confirm();
        return next(InTestAddFreePaid.class);
    }

    /** From the teacher's test list: the add button, then the PDF-test option. */
    static PdfTestAdd newPdfTest(InTestTeacher tests) {
        click(tests, R.id.addCurrentTest);
        click(next(CurrentAffairsOptions.class), R.id.optionTest);
        click(next(CurrentAffairsOptionsTest.class), R.id.optionTestPdf);
        return next(PdfTestAdd.class);
    }

    /** Picks a small PDF the way a user does: storage permission granted when asked, then the file chooser's result. */
    static void pickPdf(PdfTestAdd add) throws Exception {
        click(add, R.id.selectuploadTestPdf);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        add.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", chooser.getType());
        File pdf = new File(add.getCacheDir(), "paper.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes("US-ASCII"));
        }
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        idle();
    }

    /** Uploads the picked PDF with its title and question count; returns the answer-key screen. */
    static PdfTestSecond uploadPdf(PdfTestAdd add, String title, int questions) throws Exception {
        type(add, R.id.postTitleTestPdf, title);
        type(add, R.id.questionsNumberTestPdf, String.valueOf(questions));
        pickPdf(add);
        click(add, R.id.postButtonTestPdf);
        return next(PdfTestSecond.class);
    }

    /** Ticks the answer key, one letter per question, and submits it; returns the settings screen. */
    static InTestAddFinal answerKey(PdfTestSecond second, String letters) {
        int[] options = {R.id.pdfSecond1, R.id.pdfSecond2, R.id.pdfSecond3, R.id.pdfSecond4};
        for (int i = 0; i < letters.length(); i++) {
            row(second, R.id.pdfTestSecondLayout, i).findViewById(options[letters.charAt(i) - 'a']).performClick();
            idle();
        }
        click(second, R.id.postButtonTestSecondPdf);
        return next(InTestAddFinal.class);
    }

    /** A teacher makes a PDF test through the screens and is back at the list; returns the test's key. */
    static String pdfTest(String title, String letters, String minutes, String marks, int negativeBox, boolean paid) throws Exception {
        PdfTestSecond second = uploadPdf(newPdfTest(teacherTests("Teacher" + ++made)), title, letters.length());
        InTestAddFreePaid freePaid = settle(answerKey(second, letters), minutes, marks, negativeBox, paid);
        click(freePaid, R.id.finalButton);
        next(InTestTeacher.class);
        return key(freePaid);
    }

    static View button(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps Pay on the order screen and waits (bounded) for the checksum answer and the payment's outcome. */
    static void pay(PublicPayUMoney order) {
        button(order.getWindow().getDecorView(), "Pay").performClick();
        idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && wait.isShowing(); i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            idle();
        }
        idle();
    }

    /** A person buys the newest public test from the list (the stand-in set to paid) and starts it; returns the paper. */
    static InTestTest buyAndStart(String name) throws Exception {
        PublicInTestUser list = publicTests(name);
        row(list, R.id.testPagerPublic, 0).findViewById(R.id.mainsTestPaid).performClick();
        idle();
        PaytmPGService.paidForTests = true;
        pay(next(PublicPayUMoney.class));
        click(next(PublicPayUMoneyNext.class), R.id.finalButtonAmount1);
        click(next(InTestInstructions.class), R.id.instructButton);
        return next(InTestTest.class);
    }

    /** The student taps an option of question {@code index + 1}. */
    static void tap(InTestTest paper, int index, int option) {
        row(paper, R.id.seriesView, index).findViewById(option).performClick();
        idle();
    }

    /** Answers question by question ('-' skips one), taps Submit and returns the result screen. */
    static InTestResult submit(InTestTest paper, String letters) {
        int[] options = {R.id.testItemevery1, R.id.testItemevery2, R.id.testItemevery3, R.id.testItemevery4};
        for (int i = 0; i < letters.length(); i++) {
            if (letters.charAt(i) != '-') {
                tap(paper, i, options[letters.charAt(i) - 'a']);
            }
        }
        click(paper, R.id.seriesButton);
        return next(InTestResult.class);
    }

    /** The key of the test a creation screen works on. */
    static String key(Activity screen) {
        return screen.getIntent().getStringExtra("key2");
    }
}
