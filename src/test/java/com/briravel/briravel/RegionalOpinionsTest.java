/*
 * Checks the regional opinions screen, which lists moderated posts by category tab around the
 * place a user last searched for. That place is stored as serLat and serLon under
 * "Users/<uid>/Search". Posts are tossed from set coarse locations and moderated into categories.
 * The tests then open RegionalOpinions, either through a search or directly, and look rows up by
 * their text in each tab's RecyclerView. Further tests check that the lists follow database edits
 * and removals, and that closing the screen leaves no listener and no pending refresh.
 */
package com.briravel.briravel;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegionalOpinionsTest extends OpinionsTestBase {

    /** Jaipur as the gazetteer of the geocoding stand-in has it; Delhi and Ajmer as the users stand there. */
    private static final double[] JAIPUR = {26.9124, 75.7873}, DELHI = {28.6139, 77.2090}, AJMER = {26.4499, 74.6399};

    /**
     * One user posts from Jaipur and from Delhi. A second user's search for a place that is not
     * found writes nothing. A search for Jaipur stores its coordinates and lists only the Jaipur
     * post, in both the All and Politics tabs.
     */
    @Test
    public void searchAPlaceThenSeeOpinionsAroundIt() {
        signUp("Kiran");
        coarseLocationAt(JAIPUR[0], JAIPUR[1]);
        tossOpinion("Jaipur needs more shade trees", 0, 50);
        coarseLocationAt(DELHI[0], DELHI[1]);
        tossOpinion("Delhi metro should run later", 0, 50);
        moderate(keyOf("Jaipur needs more shade trees"), "Politics", false);
        moderate(keyOf("Delhi metro should run later"), "Politics", false);

        String uid = signUp("Nisha");
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        click(home, R.id.serIcon);
        settle(100);
        Search search = follow(home, Search.class);
        type(search, R.id.searchPlace, "Atlantis");
        click(search, R.id.searchButton);
        assertEquals("Place not found!", ShadowToast.getTextOfLatestToast());
        assertNull(read("Users/" + uid + "/Search"));

        type(search, R.id.searchPlace, "Jaipur");
        click(search, R.id.searchButton);
        assertEquals(JAIPUR[0], read("Users/" + uid + "/Search/serLat"));
        assertEquals(JAIPUR[1], read("Users/" + uid + "/Search/serLon"));
        RegionalOpinions regional = follow(search, RegionalOpinions.class);
        RecyclerView all = regional.findViewById(R.id.opViewAll);
        assertNotNull(row(all, "Jaipur needs more shade trees"));
        assertNull(row(all, "Delhi metro should run later"));
        RecyclerView politics = regional.findViewById(R.id.opViewPol);
        assertNotNull(row(politics, "Jaipur needs more shade trees"));
        assertNull(row(politics, "Delhi metro should run later"));
    }

    /**
     * The three Ajmer posts differ only in the last two tossOpinion arguments. Of them, only the
     * post passed 150 is expected around Jaipur.
     */
    @Test
    public void regionalTabsMeasureFromTheSearchedPlaceNotFromTheUser() {
        signUp("Ravi");
        coarseLocationAt(AJMER[0], AJMER[1]);
        tossOpinion("Ajmer news reaches Jaipur", 1, 150);
        tossOpinion("Ajmer news stays near Ajmer", 3, 100);
        tossOpinion("Ajmer budget stays near Ajmer", 4, 100);
        moderate(keyOf("Ajmer news reaches Jaipur"), "Sports", false);
        moderate(keyOf("Ajmer news stays near Ajmer"), "Tech", false);
        moderate(keyOf("Ajmer budget stays near Ajmer"), "Economy", false);

        // Ravi has stored no search yet, so the screen opened from home lists none of his posts,
        // although he stands at Ajmer where they were tossed.
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        click(home, R.id.pollIcon);
        settle(100);
        RegionalOpinions before = follow(home, RegionalOpinions.class);
        assertNull(row((RecyclerView) before.findViewById(R.id.opViewAll), "Ajmer news reaches Jaipur"));
        showTab(before, "Economy");
        assertNull(row((RecyclerView) before.findViewById(R.id.opViewEco), "Ajmer budget stays near Ajmer"));
        assertNull(row((RecyclerView) before.findViewById(R.id.opViewTech), "Ajmer news stays near Ajmer"));

        Search search = open(Search.class, intent(Search.class));
        type(search, R.id.searchPlace, "Jaipur");
        click(search, R.id.searchButton);
        // After searching Jaipur, only the post passed 150 is listed, both in All and in Sports.
        // The Tech and Economy posts stay out.
        RegionalOpinions regional = follow(search, RegionalOpinions.class);
        RecyclerView all = regional.findViewById(R.id.opViewAll);
        assertNotNull(row(all, "Ajmer news reaches Jaipur"));
        assertNull(row(all, "Ajmer news stays near Ajmer"));
        showTab(regional, "Sports");
        assertNotNull(row((RecyclerView) regional.findViewById(R.id.opViewSpo), "Ajmer news reaches Jaipur"));
        showTab(regional, "Economy");
        assertNull(row((RecyclerView) regional.findViewById(R.id.opViewTech), "Ajmer news stays near Ajmer"));
        assertNull(row((RecyclerView) regional.findViewById(R.id.opViewEco), "Ajmer budget stays near Ajmer"));
    }

    /**
     * Every tab is shown once and a pull-to-refresh is started before the screen is paused,
     * stopped and destroyed. After that, no activity may be started and the listener count must
     * equal its value before the screen opened.
     */
    @Test
    public void pagingAwayOrLeavingReleasesTheTabsListenersAndDropsAPendingRefresh() throws Exception {
        signUp("Meena");
        int before = listenerCount();
        ActivityController<RegionalOpinions> screen = Robolectric.buildActivity(RegionalOpinions.class, intent(RegionalOpinions.class)).setup();
        settle(50);
        RegionalOpinions regional = screen.get();
        for (String tab : TestActivity.CATEGORY_TABS) showTab(regional, tab);
        showTab(regional, "All");

        View pull = regional.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to y 400, 390 px in all, pulls the refresh layout.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        settle(3200);
        screen.pause().stop().destroy();
        // The extra 1000 ms after destroy lets any refresh still pending come due; it must start
        // no activity.
        settle(1000);
        assertNull(shadowOf(regional).getNextStartedActivity());
        assertEquals(before, listenerCount());
    }

    /**
     * The searched place is written straight into the database rather than through the Search
     * screen. One post's opinion text is then edited and the other post's node removed. Both the
     * All and Politics lists must show the edited text and neither of the old rows.
     */
    @Test
    public void regionalTabsShowAnEditedPostAndDropARemovedOne() {
        String uid = signUp("Asha");
        coarseLocationAt(JAIPUR[0], JAIPUR[1]);
        tossOpinion("Jaipur parks close early", 0, 50);
        tossOpinion("Jaipur roads need repair", 0, 50);
        moderate(keyOf("Jaipur parks close early"), "Politics", false);
        moderate(keyOf("Jaipur roads need repair"), "Politics", false);
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("Users/" + uid + "/Search/serLat").setValue(JAIPUR[0]);
        db.child("Users/" + uid + "/Search/serLon").setValue(JAIPUR[1]);
        RegionalOpinions regional = open(RegionalOpinions.class, intent(RegionalOpinions.class));
        showTab(regional, "Politics");
        // The operator corrects one post's text and takes the other down.
        db.child("Feed/" + keyOf("Jaipur parks close early") + "/opinion").setValue("Jaipur parks close at nine");
        db.child("Feed/" + keyOf("Jaipur roads need repair")).removeValue();
        idle();
        for (int id : new int[]{R.id.opViewAll, R.id.opViewPol}) {
            RecyclerView list = regional.findViewById(id);
            assertNotNull(row(list, "Jaipur parks close at nine"));
            assertNull(row(list, "Jaipur parks close early"));
            assertNull(row(list, "Jaipur roads need repair"));
        }
    }
}
