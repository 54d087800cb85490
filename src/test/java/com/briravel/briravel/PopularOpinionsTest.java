/*
 * Robolectric tests of the popular-opinions screen. The first test has one user post two opinions
 * and moderate them with only one flagged popular. A second user placed at other coordinates then
 * opens the screen from the home icon and sees only the flagged post, in the all list and its own
 * category tab. The second test opens every tab, starts a pull-to-refresh and closes the screen.
 * It then checks that nothing starts afterwards and that the database listener count is back where
 * it began.
 */
package com.briravel.briravel;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PopularOpinionsTest extends OpinionsTestBase {

    @Test
    public void popularTabsShowWhatTheOperatorMarkedPopularFromAnywhere() {
        signUp("Kiran");
        // Kiran posts from one set of coordinates and Devi reads from another, so the flagged post
        // is shown reaching a reader outside the author's area.
        coarseLocationAt(19.0760, 72.8777);
        tossOpinion("Cricket needs more day matches", 1, 10);
        tossOpinion("Stadium food is too dear", 1, 10);
        // The last argument of moderate decides popularity: true for the cricket post and false
        // for the food post, which is why only the first appears below.
        moderate(keyOf("Cricket needs more day matches"), "Sports", true);
        moderate(keyOf("Stadium food is too dear"), "Sports", false);

        signUp("Devi");
        coarseLocationAt(28.6139, 77.2090);
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        click(home, R.id.popIcon);
        // settle lets the click's pending work run, so follow can find the PopularOpinions screen
        // it started.
        settle(100);
        PopularOpinions popular = follow(home, PopularOpinions.class);
        RecyclerView all = popular.findViewById(R.id.opViewAll);
        assertNotNull(row(all, "Cricket needs more day matches"));
        assertNull(row(all, "Stadium food is too dear"));
        showTab(popular, "Sports");
        // The Sports tab holds the post because it was moderated into Sports, while the Politics
        // tab below must not.
        assertNotNull(row((RecyclerView) popular.findViewById(R.id.opViewSpo), "Cricket needs more day matches"));
        showTab(popular, "Politics");
        assertNull(row((RecyclerView) popular.findViewById(R.id.opViewPol), "Cricket needs more day matches"));
    }

    @Test
    public void closingPopularReleasesEveryTabsListenerAndDropsAPendingRefresh() throws Exception {
        // The count is read before the screen exists, so the final comparison covers every
        // listener the screen and its tabs add.
        int before = listenerCount();
        ActivityController<PopularOpinions> popular = Robolectric.buildActivity(PopularOpinions.class).setup();
        for (String tab : TestActivity.CATEGORY_TABS) showTab(popular.get(), tab);
        showTab(popular.get(), "All");
        // The refresh is still pending when the activity is destroyed; settle(4000) runs any
        // delayed work, and a null next activity shows it did not act on the closed screen.
        CurrentAffairsFeedTest.pull(popular.get().findViewById(R.id.swipeRefreshLayout));
        popular.pause().stop().destroy();
        settle(4000);
        assertNull(shadowOf(popular.get()).getNextStartedActivity());
        assertEquals(before, listenerCount());
    }
}
