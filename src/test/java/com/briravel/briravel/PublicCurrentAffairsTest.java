/*
 * Robolectric tests of the student-facing public current-affairs screens: the feed, the mains
 * questions and the tests, filled from institutes through teacherAdds. They check what each list
 * shows, searching by part of a heading, and live edits. They also cover the draggable floating
 * button, that only public items and all paid tests are listed, and that listeners are released on
 * close and not doubled by rebinding. The last test checks that sharing a post with a picture
 * gives the receiving app a content URI with read permission, even after garbage collection during
 * loading.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class PublicCurrentAffairsTest extends PublicSideTestBase {

    @Test
    public void publicFeedMainsAndTestsOfEveryInstituteAndTheFloatingButton() {
        // The third argument makes the institute's items public; the listing test below pairs
        // false with a true fourth argument for a paid test.
        teacherAdds("DEMO ACADEMY", "Budget", true, false);
        teacherAdds("YR CLASSES", "Rivers", true, false);
        PublicCurrentAffairsFeed feed = student("Asha");

        String posts = shown(feed);
        // Each expected piece ends with a bar, so it must match a whole shown value rather than
        // just its start.
        assertTrue(posts, posts.contains("Budget post|") && posts.contains("About Rivers|") && posts.contains("YR CLASSES|"));
        click(feed, R.id.bottommains);
        String mains = shown(open(PublicCurrentAffairsMains.class));
        assertTrue(mains, mains.contains("Budget question|") && mains.contains("Rivers question|"));
        click(feed, R.id.bottomtest);
        String tests = shown(open(PublicInTestUser.class));
        assertTrue(tests, tests.contains("Budget test|") && tests.contains("Rivers test|") && tests.contains("2 Questions"));

        MovableButton button = feed.findViewById(R.id.movableBtProf);
        float x = button.getX(), y = button.getY();
        // Dragging by minus half its position moves the button halfway toward the origin and
        // starts nothing. A drag of zero is a tap that opens TestActivity and finishes the feed.
        drag(button, -x / 2, -y / 2);
        assertEquals(x / 2, button.getX(), 0.1);
        assertEquals(y / 2, button.getY(), 0.1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        drag(button, 0, 0);
        assertEquals(TestActivity.class.getName(), started(TestActivity.class).getComponent().getClassName());
        assertTrue(feed.isFinishing());
    }

    @Test
    public void aPostAndAQuestionEditedWhileTheirListsAreOpenShowTheNewText() {
        teacherAdds("DEMO ACADEMY", "Budget", true, false);
        PublicCurrentAffairsFeed feed = student("Asha");
        click(feed, R.id.bottommains);
        PublicCurrentAffairsMains mains = open(PublicCurrentAffairsMains.class);

        for (String list : new String[]{"P Feed", "P Mains"}) {
            // Each list holds the single entry that teacherAdds wrote, so the first key is that
            // entry; posts are edited through head and questions through ques.
            String key = (String) ((Map<?, ?>) read("Current Affairs/" + list)).keySet().iterator().next();
            FirebaseDatabase.getInstance().getReference().child("Current Affairs/" + list + "/" + key + (list.equals("P Feed") ? "/head" : "/ques")).setValue("Budget revised");
        }
        assertTrue(shown(feed), shown(feed).contains("Budget revised|"));
        assertTrue(shown(mains), shown(mains).contains("Budget revised|"));
    }

    @Test
    public void searchFindsPublicPostsMainsAndTestsByPartOfTheirName() {
        teacherAdds("DEMO ACADEMY", "Budget", true, false);
        teacherAdds("YR CLASSES", "Rivers", true, false);
        PublicCurrentAffairsFeed feed = student("Asha");

        click(feed, R.id.serText);
        // "BUDGET P" finds "Budget post" although the case differs and only part of the heading is
        // given.
        String posts = search(open(PublicSearch.class), "BUDGET P");
        assertTrue(posts, posts.contains("Budget post|") && !posts.contains("Rivers post"));
        click(feed, R.id.bottommains);
        click(open(PublicCurrentAffairsMains.class), R.id.serText);
        String mains = search(open(PublicSearch.class), "vers quest");
        assertTrue(mains, mains.contains("Rivers question|") && !mains.contains("Budget question"));
        click(feed, R.id.bottomtest);
        click(open(PublicInTestUser.class), R.id.serText);
        String tests = search(open(PublicSearch.class), "rivers T");
        assertTrue(tests, tests.contains("Rivers test|") && !tests.contains("Budget test"));
    }

    @Test
    public void onlyPublicPostsQuestionsAndTestsAreListedAndPaidTestsAlwaysAre() {
        teacherAdds("DEMO ACADEMY", "Secret", false, false);
        teacherAdds("DEMO ACADEMY", "Coins", false, true);
        // Both posts are stored even though neither is public, so their absence below comes from
        // the listing, not from missing data.
        assertEquals(2, ((Map<?, ?>) read("Current Affairs/P Feed")).size());
        PublicCurrentAffairsFeed feed = student("Asha");

        String posts = shown(feed);
        assertFalse(posts, posts.contains("Secret post") || posts.contains("Coins post"));
        click(feed, R.id.bottommains);
        String mains = shown(open(PublicCurrentAffairsMains.class));
        assertFalse(mains, mains.contains("Secret question") || mains.contains("Coins question"));
        click(feed, R.id.bottomtest);
        PublicInTestUser tests = open(PublicInTestUser.class);
        String listed = shown(tests);
        // The paid test is listed with its price after the rupee sign even though it is not
        // public, while the private free one is not.
        assertTrue(listed, listed.contains("Coins test|") && listed.contains("\u20B9 2.41|") && !listed.contains("Secret test"));
        click(tests, R.id.serText);
        String found = search(open(PublicSearch.class), "test");
        assertTrue(found, found.contains("Coins test|") && !found.contains("Secret test"));
    }

    @Test
    public void searchMatchesPartOfTheHeadingInAnyCaseAndNeedsAQuery() {
        teacherAdds("DEMO ACADEMY", "Budget", true, false);
        click(student("Asha"), R.id.serText);
        PublicSearch search = open(PublicSearch.class);

        assertTrue(search(search, "dGET").contains("Budget post|"));
        // An empty query shows a toast and leaves the earlier results in place, so the old row is
        // still there.
        assertTrue(search(search, "").contains("Budget post|"));
        assertEquals("Write something first!", ShadowToast.getTextOfLatestToast());
        // "about" appears in the post's body but not its heading, so it finds nothing.
        assertFalse(search(search, "about").contains("Budget post|"));
    }

    @Test
    public void publicScreensAndSearchesLeaveNoListenerWhenTheyClose() throws Exception {
        signUp("Asha");
        int before = listenerCount();
        Robolectric.buildActivity(PublicCurrentAffairsFeed.class).setup().destroy();
        Robolectric.buildActivity(PublicCurrentAffairsMains.class).setup().destroy();
        Robolectric.buildActivity(PublicInTestUser.class).setup().destroy();
        for (String list : new String[]{"feed", "mains", "test"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicSearch.class).putExtra("class", list);
            ActivityController<PublicSearch> search = Robolectric.buildActivity(PublicSearch.class, intent).setup();
            search(search.get(), "budget");
            search(search.get(), "rivers");
            // Each open search holds one listener however many queries ran, so a new query drops
            // the previous one's listener.
            assertEquals(before + 1, listenerCount());
            search.destroy();
        }
        assertEquals(before, listenerCount());
    }

    @Test
    public void rowsBoundAgainKeepOneSetOfListenersAndAMainsListLeftOpenOutlivesASignOut() throws Exception {
        teacherAdds("DEMO ACADEMY", "Budget", true, false);
        PublicCurrentAffairsFeed feed = student("Asha");
        click(feed, R.id.bottommains);
        PublicCurrentAffairsMains mains = open(PublicCurrentAffairsMains.class);
        click(feed, R.id.bottomtest);
        PublicInTestUser tests = open(PublicInTestUser.class);

        Activity[] screens = {feed, mains, tests};
        int[] lists = {R.id.currentPagerPublic, R.id.mainsPagerPublic, R.id.testPagerPublic};
        for (int i = 0; i < screens.length; i++) {
            shown(screens[i]);
            RecyclerView list = screens[i].findViewById(lists[i]);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
            int listening = listenerCount();
            // Binding the same holder twice to one position must leave the listener count
            // unchanged, as each bind replaces the holder's earlier listeners.
            list.getAdapter().bindViewHolder(holder, 0);
            list.getAdapter().bindViewHolder(holder, 0);
            idle();
            assertEquals(listening, listenerCount());
        }

        FirebaseAuth.getInstance().signOut();
        String question = (String) ((Map<?, ?>) read("Current Affairs/P Mains")).keySet().iterator().next();
        // After sign-out a new answer with a score arrives under the question, and the mains list
        // left open must still show it.
        FirebaseDatabase.getInstance().getReference().child("Current Affairs/P Mains/" + question + "/Answers/another/score").setValue("/12.5");
        assertTrue(shown(mains).contains("Budget question|"));
    }

    @Test
    public void sharingAPostWithAPictureHandsTheOtherAppAContentUriEvenIfMemoryIsReclaimedMeanwhile() throws Exception {
        CurrentAffairsFeed teacher = teacherFeed("DEMO ACADEMY", "Dora");
        click(teacher, R.id.addCurrent);
        click(open(CurrentAffairsOptions.class), R.id.currentAffair);
        CurrentAdd add = open(CurrentAdd.class);
        type(add, R.id.postTitle, "Budget post");
        type(add, R.id.postBody, "About Budget");
        InstituteTestBase.pickImage(add, R.id.postImage);
        ((CheckBox) add.findViewById(R.id.feedPublicYes)).setChecked(true);
        click(add, R.id.postButton);
        sharesAContentUri(teacher, R.id.currentPager);
        FirebaseAuth.getInstance().signOut();
        sharesAContentUri(student("Asha"), R.id.currentPagerPublic);
    }

    /** Shares the "Budget post" row's picture, reclaiming memory while it loads, and checks what the other app gets. */
    private static void sharesAContentUri(Activity feed, int list) {
        shadowOf(feed).clearNextStartedActivities();
        row(feed, list, "Budget post").findViewById(R.id.feedShare).performClick();
        // Asking for garbage collection while the picture loads tests that the share does not
        // depend on anything the collector could reclaim.
        System.gc();
        // The picture arrives on the loader's threads, which deliver it after their own short delays.
        for (int i = 0; i < 100 && shadowOf(feed).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(100);
        }
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The share must grant read permission, as the receiving app cannot open a content URI
        // without it.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static String search(PublicSearch search, String query) {
        // Types the query, taps search, and returns the rows shown in the same form as the other
        // list checks.
        type(search, R.id.serText, query);
        click(search, R.id.serButton);
        return shown(search);
    }
}
