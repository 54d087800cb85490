/*
 * Covers mains questions end to end: a teacher adds, lists and deletes them, a student answers by
 * text or by photo, and a teacher on another device sees the answers arrive and grades one, with
 * the marks reaching the student's open screens. questionsForAsha and openAndClose chain the
 * common steps, the first to reach a student's mains tab and the second to run a screen through
 * its whole lifecycle. Further tests check that a question needs a category and that screens and
 * list rows add no lasting database listener.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-19: mains questions: a teacher adds them, students answer, the teacher grades. */
public class CurrentAffairsMainsTest extends InstituteTestBase {

    /**
     * Counts attached child views after idle has bound any pending data. It equals the number of
     * items only while every row fits on screen.
     */
    static int rows(Activity activity, int list) {
        idle();
        return ((RecyclerView) activity.findViewById(list)).getChildCount();
    }

    /** The teacher adds the given public questions and logs out; the student Asha logs in; returns her mains tab. */
    static CurrentAffairsMains questionsForAsha(String... questions) {
        // The teacher posts each question from the mains tab, then logs out through the confirm
        // dialog. That logout lands on the login screen, where the student logs in.
        CurrentAffairsMainsTeacher teacher = tab(logIn("teacher1", "teacher123"), R.id.bottommains, CurrentAffairsMainsTeacher.class);
        for (String question : questions) teacher = addMains(teacher, question, true);
        click(teacher, R.id.instlogOut);
        confirm();
        CurrentAffairsFeed feed = logIn(next(CurrentAffairsLogin.class), "student1", "student123");
        return tab(feed, R.id.bottommains, CurrentAffairsMains.class);
    }

    /** Opens a screen, lets its data arrive, then closes it as Android does. */
    static void openAndClose(Class<? extends Activity> type, Intent intent) {
        // setup runs create through resume, and idle lets the screen's listeners deliver. The
        // screen is then taken through pause, stop and destroy in Android's order, so cleanup in
        // any of those callbacks runs before the listener count is read.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        screen.pause().stop().destroy();
        idle();
    }

    @Test
    public void teacherAddsListsAndDeletesQuestions() {
        CurrentAffairsMainsTeacher mains = tab(logIn("teacher1", "teacher123"), R.id.bottommains, CurrentAffairsMainsTeacher.class);
        mains = addMains(mains, "Discuss federalism in India.", true);
        mains = addMains(mains, "Old question", false);
        // The assertions expect the first sorted key to be the non-public question and the second
        // to carry the institute name.
        Object[] keys = new TreeMap<>((Map<?, ?>) read("Current Affairs/P Mains")).keySet().toArray();
        assertEquals("no", read("Current Affairs/P Mains/" + keys[0] + "/public"));
        assertEquals(INSTITUTE, read("Current Affairs/P Mains/" + keys[1] + "/institute"));

        // Rows run newest first, so the later "Old question" is row 0. The topic "National" shows
        // on the federalism row.
        assertEquals(2, rows(mains, R.id.teacherView));
        assertEquals("Old question", text(row(mains, R.id.teacherView, 0), R.id.mtHeading));
        View federalism = row(mains, R.id.teacherView, 1);
        assertEquals("Discuss federalism in India.", text(federalism, R.id.mtHeading));
        assertEquals("National", text(federalism, R.id.mtTopic));

        // After the confirmed delete the record is gone at once. The tab reopens itself about
        // three seconds later with only the federalism question.
        row(mains, R.id.teacherView, 0).findViewById(R.id.mainsDelete).performClick();
        confirm();
        assertNull(read("Current Affairs/P Mains/" + keys[0]));
        wait(3000);
        mains = next(CurrentAffairsMainsTeacher.class);
        assertEquals(1, rows(mains, R.id.teacherView));
        assertEquals("Discuss federalism in India.", text(row(mains, R.id.teacherView, 0), R.id.mtHeading));
    }

    @Test
    public void studentAnswersByTextAndByPhoto() throws Exception {
        CurrentAffairsMains mains = questionsForAsha("Essay on rivers", "Draw the water cycle");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Object[] keys = new TreeMap<>((Map<?, ?>) read("Current Affairs/P Mains")).keySet().toArray();

        // Row 1 is answered by text. Before grading, the marks read "/12.5" with no score in
        // front. The answered row then hides its answer button, shows the result link and keeps
        // the score hidden.
        CurrentAffairsMainsBodyUser answer = answerByText(mains, 1, "Rivers feed the plains.");
        assertEquals("Rivers feed the plains.", text(answer, R.id.userBody));
        assertEquals("/12.5", text(answer, R.id.marksNumber));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.userTextBody).getVisibility());
        View answered = row(mains, R.id.mainsPager, 1);
        assertEquals(View.GONE, answered.findViewById(R.id.mainsText).getVisibility());
        assertEquals(View.VISIBLE, answered.findViewById(R.id.checkResult).getVisibility());
        assertEquals(View.GONE, answered.findViewById(R.id.mainsScore).getVisibility());

        // Row 0 is answered with one photo. The stored image1 path must point at non-empty stored
        // bytes, and no text field is written. Only the first image slot is shown because only one
        // photo was picked.
        row(mains, R.id.mainsPager, 0).findViewById(R.id.mainsPhoto).performClick();
        CurrentAffairsMainsPhoto photo = next(CurrentAffairsMainsPhoto.class);
        assertEquals("Draw the water cycle", text(photo, R.id.textmainsHeading));
        pickImage(photo, R.id.photomains1);
        click(photo, R.id.photomainsSend);
        answer = next(CurrentAffairsMainsBodyUser.class);
        String image = (String) read("Current Affairs/P Mains/" + keys[0] + "/Answers/" + uid + "/image1");
        assertTrue(storedBytes(image) > 0);
        assertNull(read("Current Affairs/P Mains/" + keys[0] + "/Answers/" + uid + "/text"));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.userImageBody).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.userImage2).getVisibility());

        // Tapping the image opens the full view, passing the same stored image string.
        click(answer, R.id.userImage1);
        CurrentAffairsMainsPhotoView full = next(CurrentAffairsMainsPhotoView.class);
        assertEquals(image, full.getIntent().getStringExtra("image"));
    }

    @Test
    public void teacherSeesWhoAnsweredAndGradesOne() {
        answerByText(questionsForAsha("Essay on rivers"), 0, "Rivers feed the plains.");
        String key = (String) ((Map<?, ?>) read("Current Affairs/P Mains")).keySet().iterator().next();

        // otherPhone stands for a second device with its own Firebase user, named as given.
        CurrentAffairsLogin login = otherPhone("Teacher Rao");
        CurrentAffairsMainsTeacher teacher = tab(logIn(login, "teacher1", "teacher123"), R.id.bottommains, CurrentAffairsMainsTeacher.class);
        row(teacher, R.id.teacherView, 0).findViewById(R.id.mtview).performClick();
        CurrentAffairsViewAnswers answers = next(CurrentAffairsViewAnswers.class);
        assertEquals(1, rows(answers, R.id.recyclerView));
        assertEquals("Asha", text(row(answers, R.id.recyclerView, 0), R.id.vName));

        // While the teacher looks, Ravi answers on his phone.
        CurrentAffairsFeed ravi = logIn(otherPhone("Ravi"), "student1", "student123");
        String raviUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        CurrentAffairsMains raviMains = tab(ravi, R.id.bottommains, CurrentAffairsMains.class);
        CurrentAffairsMainsBodyUser raviAnswer = answerByText(raviMains, 0, "Dams and canals.");
        assertEquals(2, rows(answers, R.id.recyclerView));
        assertEquals("Ravi", text(row(answers, R.id.recyclerView, 1), R.id.vName));
        assertEquals(View.INVISIBLE, row(answers, R.id.recyclerView, 1).findViewById(R.id.vResult).getVisibility());

        row(answers, R.id.recyclerView, 1).findViewById(R.id.vLayout).performClick();
        CurrentAffairsMainsBody body = next(CurrentAffairsMainsBody.class);
        assertEquals("Dams and canals.", text(body, R.id.bodyBody));
        assertEquals(View.VISIBLE, body.findViewById(R.id.scoreLayout).getVisibility());
        // Sending without a score is refused with a toast. A score of 9 is stored as "9/12.5" with
        // the remarks, and only Ravi's row shows a result afterwards.
        click(body, R.id.scoreSend);
        assertEquals("Give a score out of 12.5!", ShadowToast.getTextOfLatestToast());
        type(body, R.id.scoreNumber, "9");
        type(body, R.id.scoreReviewNumber, "Good examples");
        click(body, R.id.scoreSend);
        assertEquals("9/12.5", read("Current Affairs/P Mains/" + key + "/Answers/" + raviUid + "/score"));
        assertEquals("Good examples", read("Current Affairs/P Mains/" + key + "/Answers/" + raviUid + "/remarks"));
        assertEquals(View.VISIBLE, body.findViewById(R.id.checkedLayout).getVisibility());
        assertEquals("9/12.5", text(body, R.id.scoreNumberText));
        assertEquals(View.INVISIBLE, row(answers, R.id.recyclerView, 0).findViewById(R.id.vResult).getVisibility());
        assertEquals(View.VISIBLE, row(answers, R.id.recyclerView, 1).findViewById(R.id.vResult).getVisibility());

        // Ravi's phone, still on his answer and his mains tab, shows the marks.
        assertEquals("9/12.5", text(raviAnswer, R.id.marksNumber));
        assertEquals("Good examples", text(raviAnswer, R.id.reviewNumber));
        View graded = row(raviMains, R.id.mainsPager, 0);
        assertEquals(View.VISIBLE, graded.findViewById(R.id.mainsScore).getVisibility());
        assertEquals("9/12.5", text(graded, R.id.mainsScore));

        // Back on the mains tab the teacher deletes the graded question, while the grading screens still listen.
        row(teacher, R.id.teacherView, 0).findViewById(R.id.mainsDelete).performClick();
        confirm();
        // The whole question record goes, including the Answers the open grading screens are still
        // watching.
        assertNull(read("Current Affairs/P Mains/" + key));
    }

    @Test
    public void questionPostedBeforeCategoriesArriveIsRefused() {
        click(tab(logIn("teacher1", "teacher123"), R.id.bottommains, CurrentAffairsMainsTeacher.class), R.id.addCurrentmains);
        click(next(CurrentAffairsOptions.class), R.id.mains);
        // The Options screen starts CurrentAddMains. Rebuilding it from that intent with create,
        // start and resume, without idling, leaves its categories unloaded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CurrentAddMains add = Robolectric.buildActivity(CurrentAddMains.class, intent).create().start().resume().get();
        type(add, R.id.postTitlemains, "Essay on rivers");
        click(add, R.id.postButtonmains);
        // Posting with only a title is refused with a toast, and the screen stays open without
        // writing any mains record.
        assertEquals("You need to choose a category!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(read("Current Affairs/P Mains"));
    }

    @Test
    public void closedMainsScreensStopListening() throws Exception {
        CurrentAffairsMains mains = questionsForAsha("Essay on rivers", "Draw the water cycle");
        answerByText(mains, 1, "Rivers feed the plains.");
        Object[] keys = new TreeMap<>((Map<?, ?>) read("Current Affairs/P Mains")).keySet().toArray();
        Intent answer = new Intent().putExtra("currentkey", (String) keys[1]).putExtra("institute", INSTITUTE)
                .putExtra("userid", FirebaseAuth.getInstance().getCurrentUser().getUid());
        Intent unanswered = new Intent().putExtra("feedkey", (String) keys[0]).putExtra("institute", INSTITUTE);
        // The count is taken after the questions and answer exist, so only the screens opened
        // below can change it.
        int listening = listenerCount();

        openAndClose(CurrentAffairsMainsTeacher.class, new Intent().putExtra("institute", INSTITUTE).putExtra("select", "Teacher"));
        openAndClose(CurrentAddMains.class, new Intent().putExtra("institute", INSTITUTE));
        // The student tab is opened for "YR CLASSES", a different institute from the one the data
        // was stored under.
        openAndClose(CurrentAffairsMains.class, new Intent().putExtra("institute", "YR CLASSES").putExtra("select", "Student"));
        openAndClose(CurrentAffairsMainsText.class, unanswered);
        openAndClose(CurrentAffairsMainsBodyUser.class, answer);
        openAndClose(CurrentAffairsMainsBody.class, answer);
        // Copies the unanswered intent and adds the "intent" extra set to "mains".
        openAndClose(CurrentAffairsViewAnswers.class, new Intent(unanswered).putExtra("intent", "mains"));
        assertEquals(listening, listenerCount());
    }

    @Test
    public void questionEditedOnTheServerShowsInOpenListsWhoseRowsListenOnce() throws Exception {
        // The student's tab and the teacher's tab, on two devices, are open on the same questions.
        CurrentAffairsMains mains = questionsForAsha("Essay on rivers", "Draw the water cycle");
        CurrentAffairsMainsTeacher teacher = tab(logIn(otherPhone("Teacher Rao"), "teacher1", "teacher123"), R.id.bottommains, CurrentAffairsMainsTeacher.class);
        String key = new TreeMap<>((Map<?, ?>) read("Current Affairs/P Mains")).firstKey().toString();
        int listening = listenerCount();

        // Changing only the "ques" field must update row 0 in both lists. An unchanged listener
        // count shows that rebinding those rows added no listener.
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/P Mains/" + key + "/ques").setValue("Draw the rain cycle");
        idle();
        assertEquals("Draw the rain cycle", text(row(teacher, R.id.teacherView, 0), R.id.mtHeading));
        assertEquals("Draw the rain cycle", text(row(mains, R.id.mainsPager, 0), R.id.mainsHeading));
        assertEquals(listening, listenerCount());
    }
}
