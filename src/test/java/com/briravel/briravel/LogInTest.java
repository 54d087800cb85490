/*
 * Drives the LogIn screen through its fields and buttons, then checks the auth state, the Users
 * record and the next started screen. The first test creates an account, signs out and signs back
 * in with the same email and password. It expects the same uid both times and SelectPage after
 * each step. The second test checks the toast for each refused case: empty email or password, a
 * sign-up without a name, and a wrong password. A refused sign-in must leave no user signed in and
 * start nothing. type, click and read come from AppTestBase.
 */
package com.briravel.briravel;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LogInTest extends AppTestBase {

    @Test
    public void createAccountSignOutAndSignInAgain() {
        // setup() brings the activity to resumed, so its buttons are wired before the clicks.
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.logName, "Asha");
        type(logIn, R.id.logEmail, "asha@example.com");
        type(logIn, R.id.logPassword, "secret1");
        click(logIn, R.id.logSignUp);

        // After sign-up the current user is the new account, and its uid keys the Users record
        // written at sign-up.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Asha", read("Users/" + uid + "/name"));
        assertEquals("asha@example.com", read("Users/" + uid + "/email"));
        // Only the presence of a token is checked, not its value.
        assertNotNull(read("Users/" + uid + "/token"));
        assertEquals(SelectPage.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());

        // Signing out first makes the second LogIn start with no user, so logSignIn has to do the
        // work.
        FirebaseAuth.getInstance().signOut();
        LogIn again = Robolectric.buildActivity(LogIn.class).setup().get();
        type(again, R.id.logEmail, "asha@example.com");
        type(again, R.id.logPassword, "secret1");
        click(again, R.id.logSignIn);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(SelectPage.class.getName(), next.getComponent().getClassName());
        // An equal uid shows that sign-in reached the account made above and did not create a new
        // one.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        // With every field empty, sign-in is refused with the email/password toast.
        click(logIn, R.id.logSignIn);
        assertEquals("Email/password empty!", ShadowToast.getTextOfLatestToast());
        type(logIn, R.id.logEmail, "ravi@example.com");
        type(logIn, R.id.logPassword, "right1");
        // Email and password alone don't satisfy sign-up; it also needs a name, and its toast
        // names all three fields.
        click(logIn, R.id.logSignUp);
        assertEquals("Name/email/password empty!", ShadowToast.getTextOfLatestToast());
        type(logIn, R.id.logName, "Ravi");
        click(logIn, R.id.logSignUp);
        assertEquals(SelectPage.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
        FirebaseAuth.getInstance().signOut();

        LogIn again = Robolectric.buildActivity(LogIn.class).setup().get();
        type(again, R.id.logEmail, "ravi@example.com");
        type(again, R.id.logPassword, "wrong1");
        click(again, R.id.logSignIn);
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
        // After a wrong password no user may remain signed in and no next screen may start.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
