/*
 * Exercises institute login in Robolectric. It covers input errors shown as toasts, student and
 * teacher logins that store the device user's uid and a token under the institute, the splash that
 * opens the feed after about three seconds, and entry without an account. It also checks that a
 * remembered login skips the login screen unless the screen is opened with the loggedOut extra,
 * that taps made before the institute list arrives are refused, and that the login and splash
 * screens leave no database listener once destroyed.
 */
package com.briravel.briravel;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 14: institute login as student or teacher, without an account, remembered; the splash. */
public class CurrentAffairsLoginTest extends InstituteTestBase {

    @Test
    public void studentTeacherAndNoAccountLogInThroughTheSplash() {
        CurrentAffairsLogin login = openLogin("Asha");
        // The uid of the device's current Firebase user is what a successful login stores. The
        // same device later logs in as the teacher, so the same uid is expected there too.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        pickInstitute(login);
        // Empty fields are refused first, before either value is looked up.
        click(login, R.id.currentButton);
        assertEquals("UID/password empty!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.currentuidText, "student1");
        type(login, R.id.currentpwdText, "wrong");
        click(login, R.id.currentButton);
        assertEquals("Password Incorrect!", ShadowToast.getTextOfLatestToast());
        // Only the user id is retyped, so the password is still "wrong". The "UID Incorrect!"
        // message shows that the id is checked before the password.
        type(login, R.id.currentuidText, "nobody");
        click(login, R.id.currentButton);
        assertEquals("UID Incorrect!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.currentuidText, "student1");
        type(login, R.id.currentpwdText, "student123");
        click(login, R.id.currentButton);
        // A student login writes the uid under Users and a token under Institutes/tokens. The
        // teacher login below uses Teachers and "T tokens" instead.
        assertEquals(uid, read("Current Affairs/Users/" + INSTITUTE + "/student1/uid"));
        assertNotNull(read("Current Affairs/Institutes/tokens/" + INSTITUTE + "/" + uid));
        CurrentAffairsSplash splash = next(CurrentAffairsSplash.class);
        assertEquals(INSTITUTE, text(splash, R.id.splashText));
        // The splash shows the institute name and after three seconds opens the feed as a
        // logged-in student.
        wait(3000);
        CurrentAffairsFeed feed = next(CurrentAffairsFeed.class);
        assertEquals(INSTITUTE, text(feed, R.id.instText));
        assertEquals("Student", feed.getIntent().getStringExtra("select"));
        assertEquals("yes", feed.getIntent().getStringExtra("logged"));

        // Remembered: the login screen opened again goes straight to the splash.
        CurrentAffairsLogin again = Robolectric.buildActivity(CurrentAffairsLogin.class).setup().get();
        // Once a login is remembered, the screen finishes itself straight away and starts the
        // splash with the saved role and institute.
        assertTrue(again.isFinishing());
        Intent remembered = next(CurrentAffairsSplash.class).getIntent();
        assertEquals("Student", remembered.getStringExtra("select"));
        assertEquals(INSTITUTE, remembered.getStringExtra("institute"));
        wait(3000);
        drain();

        // Logged out, it stays; the teacher logs in.
        CurrentAffairsLogin out = Robolectric.buildActivity(CurrentAffairsLogin.class,
                new Intent().putExtra("loggedOut", true)).setup().get();
        idle();
        pickInstitute(out);
        type(out, R.id.currentuidText, "teacher1");
        type(out, R.id.currentpwdText, "teacher123");
        click(out, R.id.currentButton);
        assertEquals(uid, read("Current Affairs/Teachers/" + INSTITUTE + "/teacher1/uid"));
        assertNotNull(read("Current Affairs/Institutes/T tokens/" + INSTITUTE + "/" + uid));
        assertEquals("Teacher", next(CurrentAffairsSplash.class).getIntent().getStringExtra("select"));
        wait(3000);
        drain();

        CurrentAffairsLogin without = Robolectric.buildActivity(CurrentAffairsLogin.class,
                new Intent().putExtra("loggedOut", true)).setup().get();
        idle();
        pickInstitute(without);
        // Continuing without an account still passes through the splash, but the feed is marked
        // logged "no".
        click(without, R.id.instContinue);
        next(CurrentAffairsSplash.class);
        wait(3000);
        CurrentAffairsFeed visitor = next(CurrentAffairsFeed.class);
        assertEquals("no", visitor.getIntent().getStringExtra("logged"));
    }

    @Test
    public void tapsBeforeTheInstitutesLoadAreRefused() {
        // On screen before the database answers with the institutes
        CurrentAffairsLogin login = Robolectric.buildActivity(CurrentAffairsLogin.class).create().start().resume().get();
        type(login, R.id.currentuidText, "student1");
        type(login, R.id.currentpwdText, "student123");
        login.findViewById(R.id.currentButton).performClick();
        // The button is refused with a toast while no institute is selected. The continue button
        // likewise leaves the screen open.
        assertEquals("Please select an institute!", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.instContinue).performClick();
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginAndSplashLeaveNoListenerWhenTheyClose() throws Exception {
        // Counts database listeners before the screens are built. The splash is destroyed only
        // after it has finished itself at three seconds, so its timer path is covered too.
        int before = listenerCount();
        Robolectric.buildActivity(CurrentAffairsLogin.class).setup().destroy();
        assertEquals(before, listenerCount());
        ActivityController<CurrentAffairsSplash> splash = Robolectric.buildActivity(CurrentAffairsSplash.class, new Intent()
                .putExtra("institute", INSTITUTE).putExtra("select", "Student").putExtra("logged", "no")).setup();
        wait(3000);
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        assertEquals(before, listenerCount());
    }
}
