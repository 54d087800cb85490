/*
 * Robolectric tests of the home screen's Categories tab. They cover the per-category post counts,
 * the leaderboard and the interest buttons. Each interest tap writes the choice under the user's
 * Interests in the database, and the screen restarts so that its tab list is rebuilt. Bookmarking
 * a post makes it show on the Bookmarks screen. Two tests check that redraws, rebinding and
 * fragment re-attachment leave the database replacement's listener count where it was. Users are
 * created through AppTestBase.signUp, which leaves the last one signed in, so later actions and
 * reads are that user's.
 */
package com.briravel.briravel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoriesTest extends OpinionsTestBase {

    @Test
    public void interestsCountsLeaderboardAndBookmarks() {
        coarseLocationAt(28.6139, 77.2090);
        signUp("Bala");
        // Three posts by Bala, one by Chetan and two by Asha set up the leaderboard, which is
        // later expected in descending order: Bala 3, Asha 2, Chetan 1.
        for (String opinion : new String[]{"Bala's first", "Bala's second", "Bala's third"}) tossOpinion(opinion, 5, 100);
        signUp("Chetan");
        tossOpinion("Chetan's only", 5, 100);
        // Asha signs up last, so she is the signed-in user for the rest of the test.
        String asha = signUp("Asha");
        tossOpinion("Parliament should sit longer", 0, 100);
        tossOpinion("More school football", 1, 100);
        // Parallel to opinions by index, so four posts go to Other, one to Politics and one to
        // Sports; the tab then shows Politics 1, Sports 1 and Tech 0.
        String[] categories = {"Other", "Other", "Other", "Other", "Politics", "Sports"};
        String[] opinions = {"Bala's first", "Bala's second", "Bala's third", "Chetan's only", "Parliament should sit longer", "More school football"};
        for (int i = 0; i < opinions.length; i++) moderate(keyOf(opinions[i]), categories[i], false);
        // Asha reads the feed; each post shown keeps its Tossops count, and each author's total follows.
        OpinionFeedTestBase.settle(open(TestActivity.class, intent(TestActivity.class)));

        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        // With no interests chosen yet, the pager holds only the All and Categories pages.
        assertEquals(Arrays.asList("All", "Categories"), tabs(home));
        showTab(home, "Categories");
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.TextCatPolNum));
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.TextCatSpoNum));
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.TextCatTechNum));
        assertEquals(1L, read("Users/" + asha + "/level"));
        assertEquals(Arrays.asList("Bala 3 Tossops", "Asha 2 Tossops", "Chetan 1 Tossops"), board(home));

        // The tap stores "Politics" under the I1 key and restarts the screen, so follow returns
        // the new instance. Its tabs gain Politics between All and Categories.
        click(home, R.id.btPol);
        assertEquals("Politics", read("Users/" + asha + "/Interests/I1"));
        home = follow(home, TestActivity.class);
        assertEquals(Arrays.asList("All", "Politics", "Categories"), tabs(home));
        showTab(home, "Categories");
        assertEquals(View.VISIBLE, home.findViewById(R.id.tickPol).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tickSpo).getVisibility());

        showTab(home, "Politics");
        // The row is found first and settled before its bookmark button is tapped, so the row's
        // binding has finished when the click lands.
        View post = row((RecyclerView) home.findViewById(R.id.opViewPol), "Parliament should sit longer");
        settle(50);
        post.findViewById(R.id.opbBookmark2).performClick();
        settle(50);
        // A bookmark is stored under the post's Feed entry, keyed by the user's uid, with the
        // value "Bookmark".
        assertEquals("Bookmark", read("Feed/" + keyOf("Parliament should sit longer") + "/" + asha));
        showTab(home, "Categories");
        click(home, R.id.bookClick);
        Bookmarks bookmarks = follow(home, Bookmarks.class);
        assertNotNull(row((RecyclerView) bookmarks.findViewById(R.id.bookmarkView), "Parliament should sit longer"));
    }

    @Test
    public void interestTogglesChooseTheTabsAndKeepAtLeastOne() {
        String uid = signUp("Farah");
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        // Each toggle restarts the screen, so the returned activity must replace the old reference
        // before the next toggle.
        home = toggle(home, R.id.btPol);
        home = toggle(home, R.id.btTech);
        assertEquals(Arrays.asList("All", "Politics", "Tech", "Categories"), tabs(home));
        home = toggle(home, R.id.btPol);
        assertEquals(Arrays.asList("All", "Tech", "Categories"), tabs(home));
        // Turning off the last interest does not leave Interests empty: it becomes a single
        // Default entry set to All.
        home = toggle(home, R.id.btTech);
        assertEquals(Arrays.asList("All", "Categories"), tabs(home));
        assertEquals(Collections.singletonMap("Default", "All"), read("Users/" + uid + "/Interests"));
        // Choosing Other replaces that Default entry, leaving I6 set to Other as the only key.
        home = toggle(home, R.id.btOth);
        assertEquals(Arrays.asList("All", "Other", "Categories"), tabs(home));
        assertEquals(Collections.singletonMap("I6", "Other"), read("Users/" + uid + "/Interests"));
    }

    @Test
    public void boardRowsListenOnlyForTheUserTheyShowNow() throws Exception {
        String bala = signUp("Bala");
        signUp("Asha");
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        showTab(home, "Categories");
        assertEquals(2, board(home).size());
        // Taken once the board has settled, so the later comparison shows whether rebinding added
        // listeners instead of replacing them.
        int listening = listenerCount();
        // Bala renames himself on his phone; the board binds its rows again, each to the user it shows now.
        FirebaseDatabase.getInstance().getReference().child("Users").child(bala).child("name").setValue("Bala Rao");
        idle();
        assertTrue(board(home).toString().contains("Bala Rao"));
        assertEquals(listening, listenerCount());
    }

    @Test
    public void categoriesTabLeavesNoListenerAfterATapAndAPageAwayAndBack() throws Exception {
        signUp("Gita");
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        showTab(home, "Categories");
        int shown = categoryListeners();
        click(home, R.id.btSpo);
        FragmentManager fragments = home.getSupportFragmentManager();
        for (Fragment categories : fragments.getFragments()) {
            if (categories instanceof FragmentCategory) {
                // commitNow runs the detach and attach at once, so the fragment's view is torn
                // down and rebuilt before the count is taken.
                fragments.beginTransaction().detach(categories).commitNow();
                fragments.beginTransaction().attach(categories).commitNow();
            }
        }
        settle(50);
        assertEquals(shown, categoryListeners());
    }

    /** How many of the listeners the database replacement holds now are FragmentCategory's own (not its rows'). */
    private static int categoryListeners() throws Exception {
        // Reads the database replacement's private list of registered listens by reflection.
        Field listens = FirebaseDatabase.class.getDeclaredField("listens");
        listens.setAccessible(true);
        int count = 0;
        for (Object listen : (List<?>) listens.get(FirebaseDatabase.getInstance())) {
            Field listener = listen.getClass().getDeclaredField("listener");
            listener.setAccessible(true);
            // Only FragmentCategory's nested or anonymous classes match the name plus "$" (for
            // example FragmentCategory$1); listeners owned by row or adapter classes are not
            // counted.
            if (listener.get(listen).getClass().getName().startsWith(FragmentCategory.class.getName() + "$")) count++;
        }
        return count;
    }

    /** Taps an interest on the Categories tab; the screen restarts itself to rebuild its tabs. */
    private static TestActivity toggle(TestActivity home, int interest) {
        showTab(home, "Categories");
        click(home, interest);
        return follow(home, TestActivity.class);
    }

    static List<String> tabs(TestActivity home) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        // Titles are collected in page order from index 0, so the assertions check order as well
        // as content.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    private static List<String> board(TestActivity home) {
        RecyclerView board = home.findViewById(R.id.boardView);
        // Robolectric lays out nothing by itself, so the list is measured and laid out by hand.
        // Only laid-out children are read, so the 1000-pixel height limits how many rows come
        // back.
        board.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 20000, 1000);
        settle(50);
        List<String> names = new ArrayList<>();
        // Each entry joins the row's name and count text with a space, as in "Bala 3 Tossops".
        for (int i = 0; i < board.getChildCount(); i++) names.add(text(board.getChildAt(i), R.id.boardName) + " " + text(board.getChildAt(i), R.id.boardBriravel));
        return names;
    }
}
