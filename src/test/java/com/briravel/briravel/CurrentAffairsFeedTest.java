/*
 * Drives the institute's current-affairs feed in Robolectric and checks both the screens and the
 * records stored in the database. The first test takes a teacher through posting, opening,
 * switching public, sharing, deleting and refreshing, then a visitor who sees only the public
 * post. The others cover a post edited on the server while the feed is open, a fast scroll that
 * must not write any public flag, and feed screens that must not leave a database listener behind
 * once destroyed.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.FacebookActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 15: the institute feed: posts, view more, public switch, share, delete, refresh; visitors. */
public class CurrentAffairsFeedTest extends InstituteTestBase {

    @Test
    public void teacherManagesPostsAndVisitorSeesPublicOnes() {
        CurrentAffairsFeed feed = logIn("teacher1", "teacher123");
        feed = postCurrentAffair(feed, "Budget passed", "Tax cut for all", true);
        feed = postCurrentAffair(feed, "Staff meeting", "Monday at ten", false);
        feed = postCurrentAffair(feed, "Old notice", "Gone", false);
        // Sorting the stored keys with a TreeMap fixes their order. The assertions below expect
        // keys[1] to belong to the post in row 1 and keys[0] to the post in row 0.
        Object[] keys = new TreeMap<>((Map<?, ?>) read("Current Affairs/P Feed")).keySet().toArray();

        // Rows run newest first. The third post is in row 0, so the second post is in row 1 and
        // the first (public) post is in row 2.
        assertEquals("Staff meeting", text(row(feed, R.id.currentPager, 1), R.id.currentHeading));
        assertEquals("Tax cut for all", text(row(feed, R.id.currentPager, 2), R.id.currentBody));

        // View more opens CurrentViewMore with the heading and body of the post in that row.
        row(feed, R.id.currentPager, 2).findViewById(R.id.currentView).performClick();
        CurrentViewMore more = next(CurrentViewMore.class);
        assertEquals("Budget passed", text(more, R.id.viewHeading));
        assertEquals("Tax cut for all", text(more, R.id.viewBody));

        // Two taps on the same switch flip the stored flag from "no" to "yes" and back. idle lets
        // each database write land before it is read.
        row(feed, R.id.currentPager, 1).findViewById(R.id.feedSwitch).performClick();
        idle();
        assertEquals("yes", read("Current Affairs/P Feed/" + keys[1] + "/public"));
        row(feed, R.id.currentPager, 1).findViewById(R.id.feedSwitch).performClick();
        idle();
        assertEquals("no", read("Current Affairs/P Feed/" + keys[1] + "/public"));

        // Only the launch of Facebook's activity is checked, not what is shared.
        row(feed, R.id.currentPager, 2).findViewById(R.id.feedShareFb).performClick();
        next(FacebookActivity.class);

        // Delete takes effect only after the dialog is confirmed, and the record is gone at once.
        // About three seconds later the feed reopens itself with the two remaining rows.
        row(feed, R.id.currentPager, 0).findViewById(R.id.feedDelete).performClick();
        confirm();
        assertNull(read("Current Affairs/P Feed/" + keys[0]));
        wait(3000);
        feed = next(CurrentAffairsFeed.class);
        assertEquals(2, ((RecyclerView) feed.findViewById(R.id.currentPager)).getAdapter().getItemCount());

        // The pull must start at the top of the list to count as a refresh. The feed restarts
        // about 3.5 seconds later and keeps the "select" extra it was opened with.
        pull(feed.findViewById(R.id.swipeRefreshLayoutCurrent));
        wait(3500);
        feed = next(CurrentAffairsFeed.class);
        assertEquals("Teacher", feed.getIntent().getStringExtra("select"));

        // After logging out and continuing without an account, only the public post is listed.
        CurrentAffairsFeed visitor = continueWithout(logOut(feed));
        assertEquals(1, ((RecyclerView) visitor.findViewById(R.id.currentPager)).getAdapter().getItemCount());
        assertEquals("Budget passed", text(row(visitor, R.id.currentPager, 0), R.id.currentHeading));
    }

    @Test
    public void serverEditShowsAndPostWithoutBodyShares() {
        CurrentAffairsFeed feed = postCurrentAffair(logIn("teacher1", "teacher123"), "Budget passed", "Tax cut for all", true);
        // Only one post exists, so the first key is that post's key.
        String key = (String) ((Map<?, ?>) read("Current Affairs/P Feed")).keySet().iterator().next();
        // Edited on the server while the feed is open: a new heading, and no body
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/P Feed/" + key + "/head").setValue("Budget revised");
        // With the body removed, the row still shows the new heading, and sharing still opens
        // Facebook.
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/P Feed/" + key + "/body").removeValue();
        idle();
        assertEquals("Budget revised", text(row(feed, R.id.currentPager, 0), R.id.currentHeading));
        row(feed, R.id.currentPager, 0).findViewById(R.id.feedShareFb).performClick();
        next(FacebookActivity.class);
    }

    @Test
    public void flingWritesNoPublicSwitch() {
        CurrentAffairsFeed feed = logIn("teacher1", "teacher123");
        // The second row is the public one; a fling binds its row to a later post before its read returns
        for (int i = 0; i < 6; i++) feed = postCurrentAffair(feed, "Notice " + i, "Details " + i, i == 4);
        // A one-element array lets the anonymous listener change the count.
        final int[] changes = new int[1];
        // A Firebase value listener is called once with the current data as soon as it is added. A
        // count of exactly 1 after the fling therefore means no write reached the feed.
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/P Feed").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                changes[0]++;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        ((RecyclerView) feed.findViewById(R.id.currentPager)).scrollBy(0, 100000);
        idle();
        assertEquals(1, changes[0]);
    }

    @Test
    public void closedScreensLeaveNoListener() throws Exception {
        // The listener count is taken first and compared at the end. This covers the feed opened
        // both logged in and logged out, and CurrentViewMore, each built and destroyed in turn.
        int before = listenerCount();
        for (String logged : new String[]{"yes", "no"}) {
            Robolectric.buildActivity(CurrentAffairsFeed.class, new Intent().putExtra("institute", INSTITUTE)
                    .putExtra("select", "Student").putExtra("logged", logged)).setup().destroy();
        }
        Robolectric.buildActivity(CurrentViewMore.class, new Intent().putExtra("feedKey", "1")
                .putExtra("institute", INSTITUTE)).setup().destroy();
        assertEquals(before, listenerCount());
    }

    /** A finger pulling the list down from its top. */
    static void pull(View layout) {
        // All four events share one down time t and are 100 ms apart. The finger drags 500 pixels
        // downward, from y=100 to y=600, before lifting; idle then lets the refresh callback run.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
        idle();
    }
}
