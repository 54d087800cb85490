/*
 * Robolectric tests of the Comments screen, opened from a post's comment button on the home or
 * PopularOpinions feed. They cover sending a comment and voting on it: a Tossops or Tossdowns
 * entry is stored per voter under Feed/<post>/Comments/<key>. They also cover the overflow menu's
 * delete, report and share actions. The final test checks that votes and the row redraws they
 * cause leave the listener count unchanged. Sending a comment restarts the Comments activity, so
 * the helpers expect that restart after each send.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends OpinionsTestBase {

    /**
     * Used both as the opinion's text and as the text that row looks up in the feed.
     */
    private static final String POST = "Parks should stay open at night";

    @Test
    public void writeReadVoteDeleteOwnReportAndShareComments() throws Exception {
        String asha = signUp("Asha");
        coarseLocationAt(28.6139, 77.2090);
        tossOpinion(POST, 0, 100);
        String key = keyOf(POST);
        moderate(key, "Politics", true);

        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        Comments comments = openComments(home, (RecyclerView) home.findViewById(R.id.opViewAll));
        send(comments, "I agree");
        // The comment's push key is not known beforehand, so it is found by scanning the post's
        // comments for matching text.
        String agree = commentKey(key, "I agree");
        assertEquals(asha, read("Feed/" + key + "/Comments/" + agree + "/uid"));
        // The author's own comment starts with a Tossops entry for the author, which is why Ravi
        // later sees a count of 1.
        assertEquals("Tossed", read("Feed/" + key + "/Comments/" + agree + "/Tossops/" + asha));

        // Signing up Ravi makes him the current user, so every vote and menu action after this is
        // his.
        String ravi = signUp("Ravi");
        PopularOpinions popular = open(PopularOpinions.class, intent(PopularOpinions.class));
        comments = openComments(popular, (RecyclerView) popular.findViewById(R.id.opViewAll));
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        View mine = row(list, "I agree");
        settle(50);
        assertEquals("Asha", text(mine, R.id.cName));
        assertEquals("1", text(mine, R.id.cBriravelNum));
        mine.findViewById(R.id.cBriravel).performClick();
        settle(50);
        assertEquals("2", text(mine, R.id.cBriravelNum));
        // Tossing down removes Ravi's Tossops entry and adds a Tossdowns entry, so the counts go
        // from 2 and 0 to 1 and 1.
        mine.findViewById(R.id.cTossdown).performClick();
        settle(50);
        assertNull(read("Feed/" + key + "/Comments/" + agree + "/Tossops/" + ravi));
        assertEquals("Tossed Down", read("Feed/" + key + "/Comments/" + agree + "/Tossdowns/" + ravi));
        assertEquals("1", text(mine, R.id.cBriravelNum));
        assertEquals("1", text(mine, R.id.cTossdownNum));

        int listening = listenerCount();
        // Ravi is not the author, so delete leaves Asha's comment in the database and registers no
        // new listener.
        menu(mine, R.id.delete_id);
        assertNotNull(read("Feed/" + key + "/Comments/" + agree));
        assertEquals(listening, listenerCount());
        menu(mine, R.id.report_id);
        // The report item opened a second popup; msg02 is picked from that latest popup without
        // tapping the row's overflow button again.
        menu(mine, R.id.msg02);
        assertEquals(Intent.ACTION_VIEW, shadowOf(comments).getNextStartedActivity().getAction());
        menu(mine, R.id.share_id);
        // The started activity wraps the share intent as its EXTRA_INTENT, so the text is read
        // from the inner intent.
        Intent share = shadowOf(comments).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("COMMENT: I agree"));

        send(comments, "Not in winter");
        String winter = commentKey(key, "Not in winter");
        // Reopened with the same intent so that the list is rebuilt and includes the newly sent
        // comment.
        comments = open(Comments.class, comments.getIntent());
        View own = row((RecyclerView) comments.findViewById(R.id.recyclerView), "Not in winter");
        settle(50);
        // Ravi wrote this comment, so delete removes it. The screen shows a toast, starts a fresh
        // Comments activity and finishes itself.
        menu(own, R.id.delete_id);
        assertEquals("Comment deleted!", ShadowToast.getTextOfLatestToast());
        assertNull(read("Feed/" + key + "/Comments/" + winter));
        assertEquals(Comments.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        assertTrue(comments.isFinishing());
    }

    @Test
    public void voteTapsAndRedrawnRowsLeaveNoListenerBehind() throws Exception {
        signUp("Asha");
        coarseLocationAt(28.6139, 77.2090);
        tossOpinion(POST, 0, 100);
        moderate(keyOf(POST), "Politics", true);
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        Comments comments = openComments(home, (RecyclerView) home.findViewById(R.id.opViewAll));
        send(comments, "I agree");
        send(comments, "Not in winter");
        comments = open(Comments.class, comments.getIntent());
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        assertNotNull(row(list, "Not in winter"));
        settle(50);
        // Taken only after both comments are shown and settled, so the loop's votes are measured
        // against a steady baseline.
        int listening = listenerCount();
        // Each vote changes the comments, and the list redraws its rows.
        for (int button : new int[]{R.id.cTossdown, R.id.cBriravel}) {
            // The row is looked up again on each pass, because the redraw after the previous vote
            // may have bound a different view.
            row(list, "I agree").findViewById(button).performClick();
            settle(50);
            assertNotNull(row(list, "Not in winter"));
            settle(50);
        }
        assertEquals(listening, listenerCount());
    }

    private static Comments openComments(android.app.Activity feed, RecyclerView list) {
        View post = row(list, POST);
        settle(50);
        post.findViewById(R.id.comment2).performClick();
        // Returns the Comments activity that the feed started for the tapped post.
        return follow(feed, Comments.class);
    }

    /** Writes and sends a comment; the screen then restarts itself. */
    private static void send(Comments comments, String text) {
        type(comments, R.id.opComment, text);
        click(comments, R.id.opSend);
        settle(50);
        assertEquals(Comments.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picks an item of the row's overflow menu (or of the report menu it opened last). */
    private static void menu(View row, int item) {
        // For msg02 the row's overflow button is not tapped, because the report popup opened by
        // the previous call is still the latest.
        if (item != R.id.msg02) row.findViewById(R.id.cExtra).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly through the shadow, so no popup needs to be
        // drawn.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        settle(600);
    }

    @SuppressWarnings("unchecked")
    private static String commentKey(String post, String text) {
        // A post with no comments makes read return null and fails here. With duplicate texts, the
        // first entry the map yields wins.
        for (Map.Entry<String, Object> c : ((Map<String, Object>) read("Feed/" + post + "/Comments")).entrySet()) {
            if (text.equals(((Map<String, Object>) c.getValue()).get("comment"))) return c.getKey();
        }
        // Fails the test when no comment has the given text.
        throw new AssertionError("no comment " + text);
    }
}
