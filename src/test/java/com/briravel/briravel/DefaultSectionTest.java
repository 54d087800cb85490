/*
 * Tests the default section a user picks after signing up. Picking a section on SelectPage stores
 * its name under the user's "select" node, and later sign-ins open that section's screen. The
 * change-default menu on the profile, on the public feed and on an institute feed clears that node
 * and returns to SelectPage. A second test confirms the profile's log-out dialog and checks that
 * it empties the stored token, signs out of Firebase and opens LogIn.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.PopupMenu;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DefaultSectionTest extends AppTestBase {

    /** The class of the next started activity; the queue is drained up to it. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started, so a caller's assertEquals fails with a message
        // instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Taps a popup menu's item the way a finger would after the anchor opened it. */
    static void tapMenu(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the item's action as if it had been selected, without flags, and then lets the work
        // it posted run before the caller reads the database.
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static String signInAgain(String name) {
        FirebaseAuth.getInstance().signOut();
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.logEmail, name.toLowerCase() + "@example.com");
        type(logIn, R.id.logPassword, "secret1");
        click(logIn, R.id.logSignIn);
        return next(logIn);
    }

    /**
     * Builds a fresh SelectPage, taps one section button and checks which screen it opens.
     */
    private static void choose(int button, String expected) {
        SelectPage select = Robolectric.buildActivity(SelectPage.class).setup().get();
        click(select, button);
        assertEquals(expected, next(select));
    }

    @Test
    public void chooseTheDefaultSectionLandThereAndChangeItFromEachMenu() {
        String uid = signUp("Mira");
        choose(R.id.selectOpinions, TestActivity.class.getName());
        // The Opinions button stores "Opinions", and the next sign-in goes straight to
        // TestActivity.
        assertEquals("Opinions", read("Users/" + uid + "/select"));
        assertEquals(TestActivity.class.getName(), signInAgain("Mira"));

        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
        click(profile, R.id.changeDefault);
        tapMenu(R.id.change_id);
        // Changing the default removes the node, so read gives null, and with no choice stored the
        // next sign-in lands on SelectPage again.
        assertNull(read("Users/" + uid + "/select"));
        assertEquals(SelectPage.class.getName(), next(profile));
        assertEquals(SelectPage.class.getName(), signInAgain("Mira"));

        choose(R.id.selectCurrent, PublicCurrentAffairsFeed.class.getName());
        assertEquals(PublicCurrentAffairsFeed.class.getName(), signInAgain("Mira"));
        PublicCurrentAffairsFeed publicFeed = Robolectric.buildActivity(PublicCurrentAffairsFeed.class).setup().get();
        click(publicFeed, R.id.changeDefault);
        tapMenu(R.id.change_id);
        assertNull(read("Users/" + uid + "/select"));
        assertEquals(SelectPage.class.getName(), next(publicFeed));

        // A section is stored again so the institute feed has something to clear; that feed uses
        // its own button and menu ids.
        choose(R.id.selectCurrent, PublicCurrentAffairsFeed.class.getName());
        // An institute's feed as ContinueWithoutMains opens it for a student without an account.
        Intent asStudent = new Intent().putExtra("institute", "DEMO ACADEMY").putExtra("select", "Student").putExtra("logged", "no");
        CurrentAffairsFeed instituteFeed = Robolectric.buildActivity(CurrentAffairsFeed.class,
                asStudent.setClassName("com.briravel.briravel", CurrentAffairsFeed.class.getName())).setup().get();
        click(instituteFeed, R.id.instChangeDefault);
        tapMenu(R.id.change_ca_id);
        assertNull(read("Users/" + uid + "/select"));
        assertEquals(SelectPage.class.getName(), next(instituteFeed));
    }

    @Test
    public void signOutFromTheProfileBackToLogIn() {
        String uid = signUp("Tara");
        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
        click(profile, R.id.logOut);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The token is left as an empty string rather than removed, so read returns "" and not
        // null.
        assertEquals("", read("Users/" + uid + "/token"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LogIn.class.getName(), next(profile));
    }
}
