/*
 * Checks the rules the institute features rest on. Which bottom-bar screen each role reaches, and
 * with which role extra, is asserted first. The add, log-out and download buttons are shown or
 * hidden by role. Public posts appear in everyone's feed, while private ones reach only the
 * institute's members. The options screen reports the size uploaded this month. Sign-in, log-out,
 * visitor entry and posting come from InstituteTestBase; routes and shown are the shared checks.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the institute jobs rest on: roles on the bottom bar, public and private posts, the upload size. */
public class InstituteRulesTest extends InstituteTestBase {

    /** Taps a bottom-bar button; checks which screen it starts, for whom. */
    static void routes(CurrentAffairsFeed feed, int button, Class<? extends Activity> expected, String role) {
        click(feed, button);
        // After a 100 ms wait, the started intent must carry the institute and the role in its
        // "institute" and "select" extras.
        wait(100);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(INSTITUTE, intent.getStringExtra("institute"));
        assertEquals(role, intent.getStringExtra("select"));
    }

    /**
     * Compares each button's visibility with a View constant, so INVISIBLE and GONE count as
     * different.
     */
    static void shown(Activity activity, int add, int logOut, int download) {
        assertEquals(add, activity.findViewById(R.id.addCurrent).getVisibility());
        assertEquals(logOut, activity.findViewById(R.id.instlogOut).getVisibility());
        assertEquals(download, activity.findViewById(R.id.instdownload).getVisibility());
    }

    @Test
    public void bottomBarRoutesTeacherStudentAndVisitor() {
        CurrentAffairsFeed teacher = logIn("teacher1", "teacher123");
        // A teacher sees all three buttons, and both bottom-bar screens get the role "Teacher".
        shown(teacher, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        routes(teacher, R.id.bottommains, CurrentAffairsMainsTeacher.class, "Teacher");
        routes(teacher, R.id.bottomtest, InTestTeacher.class, "Teacher");

        CurrentAffairsFeed student = logIn(logOut(teacher), "student1", "student123");
        // For a student the add button is INVISIBLE and keeps its space, while log-out is GONE.
        shown(student, View.INVISIBLE, View.GONE, View.VISIBLE);
        routes(student, R.id.bottommains, CurrentAffairsMains.class, "Student");
        routes(student, R.id.bottomtest, InTestUser.class, "Student");

        CurrentAffairsFeed visitor = continueWithout(logOut(student));
        // A visitor without an account also loses download, and reaches the ContinueWithout
        // screens with the role "Student".
        shown(visitor, View.INVISIBLE, View.GONE, View.GONE);
        routes(visitor, R.id.bottommains, ContinueWithoutMains.class, "Student");
        routes(visitor, R.id.bottomtest, ContinueWithoutTest.class, "Student");
    }

    @Test
    public void privatePostsStayWithinTheInstitute() {
        CurrentAffairsFeed teacher = logIn("teacher1", "teacher123");
        // The last argument makes a post public: "Budget passed" reaches the public feed, "Staff
        // meeting" does not.
        teacher = postCurrentAffair(teacher, "Budget passed", "Tax cut for all", true);
        teacher = postCurrentAffair(teacher, "Staff meeting", "Monday at ten", false);

        PublicCurrentAffairsFeed everyone = Robolectric.buildActivity(PublicCurrentAffairsFeed.class).setup().get();
        assertEquals("Budget passed", text(row(everyone, R.id.currentPagerPublic, 0), R.id.currentHeading));
        // There is no second row, because the private post never reaches the public feed.
        assertNull(row(everyone, R.id.currentPagerPublic, 1));

        CurrentAffairsFeed student = logIn(logOut(teacher), "student1", "student123");
        // A student sees both posts, the newer one first.
        assertEquals("Staff meeting", text(row(student, R.id.currentPager, 0), R.id.currentHeading));
        assertEquals("Budget passed", text(row(student, R.id.currentPager, 1), R.id.currentHeading));
    }

    @Test
    public void optionsShowTheSizeUploadedThisMonth() {
        CurrentAffairsFeed teacher = logIn("teacher1", "teacher123");
        click(teacher, R.id.addCurrent);
        // Before any upload the text reads "0 MB" and "Limit: 30 MB" with a space, unlike the
        // later texts, so each expectation is written out exactly.
        assertEquals("(0 MB uploaded this month)\nLimit: 30 MB", text(next(CurrentAffairsOptions.class), R.id.upload3));

        CurrentAffairsDownloadsTest.uploadPdf(teacher, "Syllabus", 1024 * 1024);
        click(teacher, R.id.addCurrent);
        // 1024 × 1024 bytes shows as 1.00 MB; adding 512 × 1024 brings the month's total to 1.50
        // MB.
        assertEquals("(1.00 MB uploaded this month)\nLimit: 30MB", text(next(CurrentAffairsOptions.class), R.id.upload3));

        CurrentAffairsDownloadsTest.uploadPdf(teacher, "Timetable", 512 * 1024);
        click(teacher, R.id.addCurrent);
        assertEquals("(1.50 MB uploaded this month)\nLimit: 30MB", text(next(CurrentAffairsOptions.class), R.id.upload3));
    }
}
