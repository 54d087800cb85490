/*
 * Checks the notification list on TestActivity. Each test writes Users/{uid}/Notifications entries
 * straight into the database, opens the screen and taps notIcon to show the list. The first test
 * checks that each row shows an icon for its post's kind. Rows stay bold until 15 seconds of shown
 * time mark them viewed, after which they lose the bold. Tapping a row opens NotificationWindow
 * holding only that post. The second test checks that a rebind adds listeners only for the new
 * row, and that a row for a deleted post still shows. It also checks that nothing is marked viewed
 * if the screen is destroyed, stopped or signed out before the 15 seconds pass.
 */
package com.briravel.briravel;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends OpinionsTestBase {

    @Test
    public void notificationListedMarkedReadAndItsPostOpened() {
        String asha = signUp("Asha");
        coarseLocationAt(28.6139, 77.2090);
        tossOpinion("Libraries should open on Sundays", 0, 100);
        createPoll("Open libraries on Sundays?", "Yes", "No");
        // Notifications come from the operator's server side: nothing in the app writes Users/{uid}/Notifications.
        DatabaseReference notifications = FirebaseDatabase.getInstance().getReference().child("Users").child(asha).child("Notifications");
        // Each entry needs feedid, the key of the post it is about, and message, the text its row
        // shows.
        notifications.child("n1").child("feedid").setValue(keyOf("Libraries should open on Sundays"));
        notifications.child("n1").child("message").setValue("Your opinion reached Level 2");
        notifications.child("n2").child("feedid").setValue(keyOf("Open libraries on Sundays?"));
        notifications.child("n2").child("message").setValue("Your poll got 10 votes");

        // The list starts GONE, and notIcon makes it visible.
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        RecyclerView list = home.findViewById(R.id.notView);
        assertEquals(View.GONE, list.getVisibility());
        click(home, R.id.notIcon);
        assertEquals(View.VISIBLE, list.getVisibility());
        View opinion = row(list, "Your opinion reached Level 2");
        View poll = row(list, "Your poll got 10 votes");
        // 50 ms lets each row look up its post and bind its icon and text style before the checks.
        settle(50);
        // The icon follows the notified post's kind, ic_opinion for the opinion and ic_pollnot for
        // the poll, compared by drawable resource id.
        assertEquals(R.drawable.ic_opinion, shadowOf(((ImageView) opinion.findViewById(R.id.nProfile)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_pollnot, shadowOf(((ImageView) poll.findViewById(R.id.nProfile)).getDrawable()).getCreatedFromResId());
        // An unread row has a bold name and no viewed field in the database yet.
        assertTrue(bold(opinion));
        assertNull(read("Users/" + asha + "/Notifications/n1/viewed"));

        // After 15 seconds on screen the entry gets viewed = true, which read reports as "true",
        // and the row loses its bold.
        settle(15000);
        assertEquals("true", read("Users/" + asha + "/Notifications/n1/viewed"));
        assertFalse(bold(opinion));

        // Tapping the row's layout opens NotificationWindow for its feed id, and the window lists
        // that one post as its only item.
        opinion.findViewById(R.id.nLayout).performClick();
        NotificationWindow window = follow(home, NotificationWindow.class);
        RecyclerView post = window.findViewById(R.id.notWindowView);
        assertNotNull(row(post, "Libraries should open on Sundays"));
        assertEquals(1, post.getAdapter().getItemCount());
    }

    @Test
    public void rowsListenOnceEachAndADeletedPostLeavingOrSigningOutCrashNothing() throws Exception {
        String asha = signUp("Asha");
        coarseLocationAt(28.6139, 77.2090);
        tossOpinion("Libraries should open on Sundays", 0, 100);
        DatabaseReference notifications = FirebaseDatabase.getInstance().getReference().child("Users").child(asha).child("Notifications");
        notifications.child("n1").child("feedid").setValue(keyOf("Libraries should open on Sundays"));
        notifications.child("n1").child("message").setValue("Your opinion reached Level 2");
        // The notified post has since been deleted.
        notifications.child("n2").child("feedid").setValue("deleted");
        notifications.child("n2").child("message").setValue("Your old post got a comment");

        // The controller is kept so the test can drive this screen's lifecycle by hand.
        ActivityController<TestActivity> left = Robolectric.buildActivity(TestActivity.class, intent(TestActivity.class)).setup();
        click(left.get(), R.id.notIcon);
        RecyclerView list = left.get().findViewById(R.id.notView);
        // The row for the missing post still shows its message.
        assertNotNull(row(list, "Your old post got a comment"));
        settle(50);
        // Baseline count, taken once the first two rows are bound.
        int listening = listenerCount();
        // A new notification arrives; the list binds its rows again.
        Map<String, Object> level3 = new HashMap<>();
        level3.put("feedid", keyOf("Libraries should open on Sundays"));
        level3.put("message", "Your opinion reached Level 3");
        // n3 is written as one map, so both of its fields arrive together in a single change.
        notifications.child("n3").setValue(level3);
        idle();
        assertNotNull(row(list, "Your opinion reached Level 3"));
        settle(50);
        // The count must rise by exactly two after the rebind; rows bound before must not add
        // listeners again.
        assertEquals(listening + 2, listenerCount());
        // The user leaves the screen before the 15 seconds pass: nothing is marked as viewed.
        left.pause().stop().destroy();
        settle(15000);
        assertNull(read("Users/" + asha + "/Notifications/n1/viewed"));

        ActivityController<TestActivity> home = Robolectric.buildActivity(TestActivity.class, intent(TestActivity.class)).setup();
        click(home.get(), R.id.notIcon);
        assertNotNull(row((RecyclerView) home.get().findViewById(R.id.notView), "Your opinion reached Level 2"));
        settle(50);
        // The user opens another screen by the bottom bar, and this one stays below: nothing is marked until it shows again.
        home.pause().stop();
        settle(15000);
        assertNull(read("Users/" + asha + "/Notifications/n1/viewed"));
        home.restart().resume();
        settle(15000);
        assertEquals("true", read("Users/" + asha + "/Notifications/n1/viewed"));
        // n4 arrives while the screen shows, and signing out before 15 seconds pass leaves it
        // unmarked.
        notifications.child("n4").setValue(level3);
        settle(50);
        FirebaseAuth.getInstance().signOut();
        settle(15000);
        assertNull(read("Users/" + asha + "/Notifications/n4/viewed"));
    }

    /**
     * Only an exactly BOLD name counts; bold italic or a null typeface return false.
     */
    private static boolean bold(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.nName)).getTypeface();
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }
}
