/*
 * Tests the opinion feed: TestActivity as opened from SelectPage's Opinions button. Posts are made
 * through toss and shown once approve moderates them into a category. The screen's tabs are All,
 * then one per interest the user ticked, then Categories. Ticking a category on the Categories tab
 * stores it under Users/{uid}/Interests and starts TestActivity again, and the tests build that
 * next activity from the started intent. The tests cover tab titles and per-category lists, each
 * post's radius, and listeners being released as tab views drop. They also cover surviving
 * sign-out and a refresh that ends after the screen is gone, plus live edits and removals.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OpinionFeedTest extends OpinionFeedTestBase {

    /**
     * SelectPage only starts the feed; the test builds TestActivity from that started intent and
     * settles it.
     */
    static TestActivity openFeed() {
        SelectPage select = Robolectric.buildActivity(SelectPage.class).setup().get();
        click(select, R.id.selectOpinions);
        TestActivity feed = Robolectric.buildActivity(TestActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        settle(feed);
        return feed;
    }

    static String tabs(TestActivity feed) {
        TabLayout tabs = (TabLayout) feed.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        // Titles are joined with commas, for example "All,Politics,Categories".
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    /**
     * After selecting, settle lets the tab's list load and lay out.
     */
    static void selectTab(TestActivity feed, int index) {
        ((TabLayout) feed.findViewById(R.id.tabLayout)).getTabAt(index).select();
        settle(feed);
    }

    /** The feed after the user ticks these categories on its Categories tab (each tick restarts it). */
    static ActivityController<TestActivity> withInterests(int... buttons) {
        // Before any interest is ticked, index 1 is the Categories tab, so every tick below is
        // clicked on this first feed.
        TestActivity first = openFeed();
        selectTab(first, 1);
        for (int button : buttons) click(first, button);
        // The returned feed is built from a restart intent after all the ticks, with its tabs read
        // back from the stored interests.
        ActivityController<TestActivity> feed = Robolectric.buildActivity(TestActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        settle(feed.get());
        return feed;
    }

    /**
     * A synthetic vertical drag at x = 100; for 10 to 400 it sends DOWN at 10, MOVEs at 50, 90 up
     * to 370 (the next step, 410, is past 400), then UP at 400.
     */
    private static void pull(View layout, float from, float to) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (float y = from + 40; y <= to; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void allAndCategoryTabsShowApprovedPostsAndPullRefreshes() {
        signUp("Ravi");
        String politics = toss("Buses on time", "Politics", false, 100, DELHI);
        String economy = toss("Cheaper onions", "Economy", false, 100, DELHI);
        approve(politics, "Politics");
        approve(economy, "Economy");

        TestActivity feed = openFeed();
        // With no interests yet there are only the All and Categories tabs.
        assertEquals("All,Categories", tabs(feed));
        assertNotNull(row(feed, R.id.opViewAll, "Buses on time"));
        assertNotNull(row(feed, R.id.opViewAll, "Cheaper onions"));

        selectTab(feed, 1);
        click(feed, R.id.btPol);
        // Ticking Politics stores it as interest I1 and starts the feed again.
        Intent restart = shadowOf(feed).getNextStartedActivity();
        assertEquals("Politics", read("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/Interests/I1"));
        TestActivity withPolitics = Robolectric.buildActivity(TestActivity.class, restart).setup().get();
        settle(withPolitics);
        // The interest tab goes between All and Categories, so index 1 is now Politics.
        assertEquals("All,Politics,Categories", tabs(withPolitics));
        selectTab(withPolitics, 1);
        assertNotNull(row(withPolitics, R.id.opViewPol, "Buses on time"));
        // The Politics list holds only Politics posts.
        assertNull(row(withPolitics, R.id.opViewPol, "Cheaper onions"));

        selectTab(withPolitics, 0);
        // A pull on All makes the feed start TestActivity again once 3600 ms of looper time have
        // passed.
        pull(withPolitics.findViewById(R.id.swipeRefreshLayout), 10, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(TestActivity.class.getName(), shadowOf(withPolitics).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostShowsOnlyWithinItsOwnRadiusOfTheReader() {
        signUp("Sam");
        approve(toss("Agra within 100 km", "Other", false, 100, AGRA), "Other");
        approve(toss("Agra within 200 km", "Other", false, 200, AGRA), "Other");

        FirebaseAuth.getInstance().signOut();
        signUp("Nina");
        approve(toss("Delhi within 100 km", "Other", false, 100, DELHI), "Other");
        // Delhi is about 180 km from Agra.
        TestActivity feed = openFeed();
        assertNotNull(row(feed, R.id.opViewAll, "Delhi within 100 km"));
        assertNotNull(row(feed, R.id.opViewAll, "Agra within 200 km"));
        // Both Agra posts are about 180 km away from Nina in Delhi: the 200 km post reaches her,
        // the 100 km one does not.
        assertNull(row(feed, R.id.opViewAll, "Agra within 100 km"));
    }

    @Test
    public void tabsLetGoOfTheDatabaseAsTheyCloseAndBearSignOutAndALatePull() throws Exception {
        signUp("Ravi");
        // Six ticks give eight tabs, one for each interest between All and Categories.
        ActivityController<TestActivity> controller = withInterests(R.id.btPol, R.id.btSpo, R.id.btEnt, R.id.btTech, R.id.btEco, R.id.btOth);
        TestActivity feed = controller.get();
        assertEquals("All,Politics,Sports,Entertainment,Tech,Economy,Other,Categories", tabs(feed));
        int listening = listenerCount();
        // Each tab shown keeps its neighbours' views and drops the rest; the last visit is All again.
        for (int tab : new int[]{3, 5, 0}) selectTab(feed, tab);
        // Back on All the count is back at baseline, so every tab view that was dropped let go of
        // its listeners.
        assertEquals(listening, listenerCount());
        // On each tab the user signs out, an unrelated record changes and the user signs back in;
        // the feed must keep working through all three.
        for (int tab : new int[]{3, 5, 0}) {
            selectTab(feed, tab);
            // The user signs out (the feed stays below the sign-in screen) and another user's record changes.
            FirebaseAuth.getInstance().signOut();
            set("Users/someone/name", "Asha");
            signIn("Ravi");
        }

        // Clearing the queue means any start seen later can only come from the pull.
        shadowOf(feed).clearNextStartedActivities();
        pull(feed.findViewById(R.id.swipeRefreshLayout), 10, 400);
        // The screen is destroyed before the refresh delay ends, so no restart may follow.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertNull(shadowOf(feed).getNextStartedActivity());
    }

    @Test
    public void listsShowAnEditedPostAndDropARemovedOne() {
        signUp("Ravi");
        approve(toss("Cheaper onions", "Economy", false, 100, DELHI), "Economy");
        approve(toss("A new film", "Entertainment", false, 100, DELHI), "Entertainment");
        TestActivity feed = withInterests(R.id.btEnt, R.id.btEco).get();
        selectTab(feed, 1);
        // The operator corrects one post's text and takes the other down.
        set("Feed/" + keyOf("Cheaper onions") + "/opinion", "Cheaper onions and garlic");
        set("Feed/" + keyOf("A new film"), null);
        // The old text of the edited post and the removed post must be gone from All and from both
        // category lists.
        for (int list : new int[]{R.id.opViewAll, R.id.opViewEnt, R.id.opViewEco}) {
            assertNull(row(feed, list, "A new film"));
            assertNull(row(feed, list, "Cheaper onions"));
        }
        // The corrected text shows in All and in its Economy list.
        assertNotNull(row(feed, R.id.opViewAll, "Cheaper onions and garlic"));
        assertNotNull(row(feed, R.id.opViewEco, "Cheaper onions and garlic"));
    }
}
