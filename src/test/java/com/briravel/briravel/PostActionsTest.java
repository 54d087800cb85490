/*
 * Robolectric tests of what a reader can do with a feed card: up and down votes, bookmarks,
 * comments, extra information, the voter list, hot topics, sharing, reporting, deleting, and how
 * the author is named. Most tests begin with readerAndRavisPost, which leaves Bela with a post and
 * Ravi with an approved post near Delhi. They then sign Bela back in and open the feed through
 * OpinionFeedTest.openFeed. Assertions check both the values stored under Feed in the database and
 * the rows the feed redraws. Several compare listenerCount before and after, to show that rebound
 * rows and closed screens leave no extra database listeners.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostActionsTest extends OpinionFeedTestBase {

    /** Up votes / down votes / views / comments as the card shows them. */
    private static String counts(View row) {
        // The four counters are joined with slashes so one assertEquals checks them all; for
        // example "2/0/2/1" is two up votes, no down votes, two views and one comment.
        return text(row, R.id.tossopnum2) + "/" + text(row, R.id.tossdownnum2) + "/" + text(row, R.id.opUnique2) + "/" + text(row, R.id.commentnum2);
    }

    private static int icon(View row, int id) {
        // Returns the resource id the image view's drawable was created from, read through
        // Robolectric's shadow, so tests can compare it with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A reader who has posted once (so the app knows where they are), then Ravi's approved post near them. */
    private static String readerAndRavisPost() {
        signUp("Bela");
        // After posting, Bela signs out so that Ravi's post below is made under his own account.
        toss("Bela's first thought", "Other", false, 100, DELHI);
        FirebaseAuth.getInstance().signOut();
        signUp("Ravi");
        String key = toss("Buses on time", "Politics", false, 100, DELHI);
        // Approving the post under Politics is what lets it show in the feed; the returned key
        // addresses it in the database.
        approve(key, "Politics");
        return key;
    }

    @Test
    public void voteBookmarkCountsVotersAndExtraInformation() {
        String key = readerAndRavisPost();
        // The operator adds the extra information to a post.
        set("Feed/" + key + "/head", "Bus timetables");
        set("Feed/" + key + "/body", "Every route gets a published timetable.");
        set("Feed/" + key + "/source", "City transport office");
        set("Feed/" + key + "/extra", "yes");

        // Ravi opens the voters of his post from his own opinions and leaves the list open.
        UserOpinions own = Robolectric.buildActivity(UserOpinions.class).setup().get();
        // The voter list is opened from Ravi's own opinions screen and kept open, so later
        // assertions show it updating when Bela votes.
        tap(own, row(own, R.id.userView, "Buses on time"), R.id.opViewTossops2);
        ViewTossops voters = Robolectric.buildActivity(ViewTossops.class, shadowOf(own).getNextStartedActivity()).setup().get();
        assertEquals(1, rows(voters, R.id.recyclerView).size());

        // Bela, on her own phone, reads the feed and votes.
        DefaultSectionTest.signInAgain("Bela");
        String bela = FirebaseAuth.getInstance().getCurrentUser().getUid();
        TestActivity feed = OpinionFeedTest.openFeed();
        View post = row(feed, R.id.opViewAll, "Buses on time");
        assertEquals("Ravi", text(post, R.id.opUserName2));
        // Before Bela votes, the card shows one up vote, which the voter names below show to be
        // Ravi's, and two views.
        assertEquals("1/0/2/0", counts(post));
        tap(feed, post, R.id.briravelClick2);
        // A vote is stored as "Tossed" under the post's Tossops, keyed by the voter's uid, and
        // tossopsCount rises with it.
        assertEquals("Tossed", read("Feed/" + key + "/Tossops/" + bela));
        assertEquals("2/0/2/0", counts(row(feed, R.id.opViewAll, "Buses on time")));
        assertEquals(R.drawable.tossopicon, icon(row(feed, R.id.opViewAll, "Buses on time"), R.id.briravel2));
        assertEquals(2L, read("Feed/" + key + "/tossopsCount"));
        List<String> names = new ArrayList<>();
        for (View voter : rows(voters, R.id.recyclerView)) names.add(text(voter, R.id.vName));
        // The names are sorted so the check does not depend on the order in which the voter rows
        // bind.
        Collections.sort(names);
        assertEquals("[Bela, Ravi]", names.toString());
        tap(voters, rows(voters, R.id.recyclerView).get(0), R.id.vLayout);
        // Tapping a voter row opens a profile and passes the voter's id in the otherUser extra.
        assertNotNull(shadowOf(voters).getNextStartedActivity().getStringExtra("otherUser"));

        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.opbBookmark2);
        // A bookmark is stored directly under the post, keyed by the reader's uid with the value
        // "Bookmark". A second tap removes it and turns the icon back.
        assertEquals("Bookmark", read("Feed/" + key + "/" + bela));
        assertEquals(R.drawable.bookmarkred, icon(row(feed, R.id.opViewAll, "Buses on time"), R.id.opbBookmark2));
        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.opbBookmark2);
        assertNull(read("Feed/" + key + "/" + bela));

        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.comment2);
        Comments comments = Robolectric.buildActivity(Comments.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        type(comments, R.id.opComment, "About time");
        click(comments, R.id.opSend);
        // The comment count on the feed card changes from 0 to 1 while the Comments screen is
        // open, without the feed being reopened.
        assertEquals("2/0/2/1", counts(row(feed, R.id.opViewAll, "Buses on time")));

        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.moreInfo2);
        ExtraInformation extra = Robolectric.buildActivity(ExtraInformation.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        // idle runs the pending database reads, so the heading and source are filled in before
        // they are checked.
        idle();
        assertEquals("Bus timetables", ((TextView) extra.findViewById(R.id.heading)).getText().toString());
        assertEquals("City transport office", ((TextView) extra.findViewById(R.id.source)).getText().toString());
    }

    @Test
    public void hotTopicsShareReportAndDeleteOnlyOwnPosts() throws Exception {
        String ravis = readerAndRavisPost();
        String belas = keyOf("Bela's first thought");
        // Bela's post is approved too, so the feed holds two ordinary cards next to the hot-topics
        // card.
        approve(belas, "Other");
        // The operator's hot-topics card in the feed.
        set("Feed/1/category", "hot");
        set("Feed/1/approve", "hot_Economy");
        set("Feed/1/lat", 0);
        set("Feed/1/lon", 0);
        set("Feed/1/a", "yes");

        TestActivity feed = OpinionFeedTest.openFeed();
        View hot = null;
        // The hot card is found by its visible hotLayout rather than by text; if several rows
        // matched, the last one would be kept.
        for (View row : rows(feed, R.id.opViewAll)) if (row.findViewById(R.id.hotLayout).getVisibility() == View.VISIBLE) hot = row;
        assertEquals("New space mission", text(hot, R.id.hotText2));
        assertEquals(View.GONE, hot.findViewById(R.id.hotTopics4).getVisibility());
        tap(feed, hot, R.id.hotTopics2);
        InfoHotTopics topic = Robolectric.buildActivity(InfoHotTopics.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("A new satellite is set to launch next month to study the climate.", ((TextView) topic.findViewById(R.id.infoDesc)).getText().toString());
        assertEquals("Source: DEMO NEWS", ((TextView) topic.findViewById(R.id.infoSource)).getText().toString());

        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.opExtra2);
        DefaultSectionTest.tapMenu(R.id.share_id);
        Intent share = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The numbers of this card, not those of the card bound last (Bela's post has 2 views).
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("OPINION: Buses on time\nCategory: Politics   Level 1\nViews: 1     Tossops: 1   Tossdowns: 0"));

        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.opExtra2);
        DefaultSectionTest.tapMenu(R.id.report_id);
        DefaultSectionTest.tapMenu(R.id.msg02);
        // The second report choice opens the contact page as a view intent.
        assertEquals("http://www.feedapp.example/contact-us/", shadowOf(feed).getNextStartedActivity().getDataString());

        int listening = listenerCount();
        tap(feed, row(feed, R.id.opViewAll, "Bela's first thought"), R.id.opExtra2);
        DefaultSectionTest.tapMenu(R.id.delete_id);
        // Ravi is signed in, so his delete on Bela's post leaves its opinion text in the database.
        assertEquals("Bela's first thought", read("Feed/" + belas + "/opinion"));
        // The ownership check is read once and does not stay listening.
        assertEquals(listening, listenerCount());
        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.opExtra2);
        DefaultSectionTest.tapMenu(R.id.delete_id);
        // Ravi's own post is removed at once, and a toast confirms it.
        assertNull(read("Feed/" + ravis + "/opinion"));
        assertEquals("Opinion deleted!", ShadowToast.getTextOfLatestToast());
        // Advancing the paused main looper by 500 ms runs the delayed restart of TestActivity that
        // follows a delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(TestActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voteTapsAndRedrawnRowsTouchOnlyTheirOwnPost() throws Exception {
        String ravis = readerAndRavisPost();
        String belas = keyOf("Bela's first thought");
        approve(belas, "Other");
        DefaultSectionTest.signInAgain("Bela");
        String bela = FirebaseAuth.getInstance().getCurrentUser().getUid();
        TestActivity feed = OpinionFeedTest.openFeed();
        int listening = listenerCount();
        // Bela votes up Ravi's post; later, as someone else votes on it, she taps up on her own post,
        // withdrawing the vote it started with.
        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), R.id.briravelClick2);
        View own = row(feed, R.id.opViewAll, "Bela's first thought");
        // The other vote lands between Bela's two taps and redraws Ravi's row, so her tap on her
        // own earlier-bound row must still act only on her own post.
        FirebaseDatabase.getInstance().getReference().child("Feed").child(ravis).child("Tossops").child("someone").setValue("Tossed");
        own.findViewById(R.id.briravelClick2).performClick();
        settle(feed);
        // Her vote on Ravi's post survives, and her tap on her own post removes the up vote it had
        // from her.
        assertEquals("Tossed", read("Feed/" + ravis + "/Tossops/" + bela));
        assertNull(read("Feed/" + belas + "/Tossops/" + bela));
        // Each change redrew the rows; each row still listens only for the post it shows.
        assertEquals(listening, listenerCount());
    }

    /** The operator's post (no author uid unless given), shown near Delhi. */
    private static void operatorPost(String key, String opinion, String image, String uid) {
        // Child names and values alternate in one flat array. An empty image gives the post a
        // video URL instead, so "Bela's clip" below becomes a video card and the others picture
        // cards.
        String[] post = {"poll", "no", "image", image, "video", image.isEmpty() ? "file:///clip.mp4" : "", "opinion", opinion,
                "category", "Other", "anon", "", "uid", uid, "date", "Jan 01, 2026", "extra", "", "a", "yes", "approve", "yes_Other"};
        // i steps by two, so post[i] is the child name and post[i + 1] its value; the array must
        // keep an even length.
        for (int i = 0; i < post.length; i += 2) set("Feed/" + key + "/" + post[i], post[i + 1]);
        set("Feed/" + key + "/lat", DELHI[0]);
        set("Feed/" + key + "/lon", DELHI[1]);
        set("Feed/" + key + "/radvar", 200);
        set("Feed/" + key + "/level", 1);
    }

    @Test
    public void pictureCardsShareTheirOwnCountsAndTheOwnerDeletesAVideoPost() {
        String bela = signUp("Bela");
        toss("Bela's first thought", "Other", false, 100, DELHI);
        operatorPost("3", "Picture of the dam", "file:///dam.png", "");
        set("Feed/3/Views/a", "true");
        set("Feed/3/Views/b", "true");
        operatorPost("4", "Picture of the bridge", "file:///bridge.png", "");
        // Passing Bela's uid makes her the author, which is what lets her delete this video post
        // below.
        operatorPost("5", "Bela's clip", "", bela);

        TestActivity feed = OpinionFeedTest.openFeed();
        // The dam card is expected to share three views and the bridge card one, matching the two
        // extra Views entries written for the dam, so each card's share text must use its own
        // counts.
        String[][] cards = {{"Picture of the dam", "3"}, {"Picture of the bridge", "1"}};
        for (String[] card : cards) {
            // Picture and video cards open their menu from opExtra, not the text card's opExtra2.
            tap(feed, row(feed, R.id.opViewAll, card[0]), R.id.opExtra);
            DefaultSectionTest.tapMenu(R.id.share_id);
            Intent share = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("\nViews: " + card[1] + "     Tossops: 0   Tossdowns: 0"));
        }

        tap(feed, row(feed, R.id.opViewAll, "Bela's clip"), R.id.opExtra);
        DefaultSectionTest.tapMenu(R.id.delete_id);
        assertNull(read("Feed/5/opinion"));
        assertEquals("Opinion deleted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voterRowsListenOnceEachAndClosedScreensStopListening() throws Exception {
        String key = readerAndRavisPost();
        int before = listenerCount();
        ActivityController<ViewTossops> voters = Robolectric.buildActivity(ViewTossops.class, intent(ViewTossops.class).putExtra("feedItems", key)).setup();
        assertEquals(1, rows(voters.get(), R.id.recyclerView).size());
        int listening = listenerCount();
        // Someone votes while the list is open; it binds its rows again.
        set("Feed/" + key + "/Tossops/someone", "Tossed");
        assertEquals(2, rows(voters.get(), R.id.recyclerView).size());
        // One new voter row adds exactly one listener, and the rows bound again keep no second
        // listener each.
        assertEquals(listening + 1, listenerCount());
        voters.destroy();
        // Destroying the list releases every listener it held, including the one per row.
        assertEquals(before, listenerCount());

        // ExtraInformation is opened and destroyed at once; idle runs its pending callbacks before
        // the count is compared.
        Robolectric.buildActivity(ExtraInformation.class, intent(ExtraInformation.class).putExtra("feedKey", key)).setup().destroy();
        idle();
        assertEquals(before, listenerCount());
    }

    /** Bela's vote on the post as the database holds it, then the up and down counts the card shows. */
    private static String vote(TestActivity feed, String key, String uid, int button) {
        // Taps the button on Ravi's card, then reports Bela's Tossops and Tossdowns entries (null
        // when absent) and the card's up and down counts, for example "null,Tossed Down 1/1".
        tap(feed, row(feed, R.id.opViewAll, "Buses on time"), button);
        View post = row(feed, R.id.opViewAll, "Buses on time");
        return read("Feed/" + key + "/Tossops/" + uid) + "," + read("Feed/" + key + "/Tossdowns/" + uid) + " "
                + text(post, R.id.tossopnum2) + "/" + text(post, R.id.tossdownnum2);
    }

    @Test
    public void upAndDownVotesExcludeEachOtherAndASecondTapUndoes() {
        String key = readerAndRavisPost();
        DefaultSectionTest.signInAgain("Bela");
        String bela = FirebaseAuth.getInstance().getCurrentUser().getUid();
        TestActivity feed = OpinionFeedTest.openFeed();
        // An up vote adds Bela's vote (2/0). A down vote moves it over (1/1), and a second down
        // tap removes it (1/0). The same holds starting from a down vote, and a second up tap
        // undoes the up vote.
        assertEquals("Tossed,null 2/0", vote(feed, key, bela, R.id.briravelClick2));
        assertEquals("null,Tossed Down 1/1", vote(feed, key, bela, R.id.tossdownClick2));
        assertEquals("null,null 1/0", vote(feed, key, bela, R.id.tossdownClick2));
        assertEquals("null,Tossed Down 1/1", vote(feed, key, bela, R.id.tossdownClick2));
        assertEquals("Tossed,null 2/0", vote(feed, key, bela, R.id.briravelClick2));
        assertEquals("null,null 1/0", vote(feed, key, bela, R.id.briravelClick2));
        // After the last undo, the stored down count is back at zero and not merely hidden on the
        // card.
        assertEquals(0L, read("Feed/" + key + "/tossdownsCount"));
    }

    @Test
    public void cardsNameTheAuthorExceptAnonymousAndTeamPosts() {
        String ravis = readerAndRavisPost();
        // Ravi's uid is read from his post, so the profile tap below can be checked against it.
        String ravi = (String) read("Feed/" + ravis + "/uid");
        // The true argument marks this post anonymous.
        approve(toss("Nobody knows who said this", "Other", true, 100, DELHI), "Other");
        // The operator's own post: no author uid.
        String[] team = {"poll", "no", "image", "no", "video", "", "opinion", "Welcome to the feed", "category", "Other",
                "anon", "", "uid", "", "date", "Jan 01, 2026", "extra", "", "a", "yes", "approve", "yes_Other"};
        // Written in pairs as in operatorPost; the empty uid marks the post as the team's.
        for (int i = 0; i < team.length; i += 2) set("Feed/2/" + team[i], team[i + 1]);
        set("Feed/2/lat", DELHI[0]);
        set("Feed/2/lon", DELHI[1]);
        set("Feed/2/radvar", 200);
        set("Feed/2/level", 1);

        DefaultSectionTest.signInAgain("Bela");
        TestActivity feed = OpinionFeedTest.openFeed();
        View anonymous = row(feed, R.id.opViewAll, "Nobody knows who said this");
        assertEquals("Anonymous", text(anonymous, R.id.opUserName2));
        assertEquals(R.drawable.unnamed, icon(anonymous, R.id.opProfile2));
        tap(feed, anonymous, R.id.opProfile2);
        // Tapping the picture of an anonymous author starts nothing, so the author cannot be
        // reached.
        assertNull(shadowOf(feed).getNextStartedActivity());

        View byTeam = row(feed, R.id.opViewAll, "Welcome to the feed");
        assertEquals("Briravel Team", text(byTeam, R.id.opUserNameBriravel2));
        assertEquals(View.VISIBLE, byTeam.findViewById(R.id.opUserNameBriravel2).getVisibility());
        // Team posts show the team label instead, while the name and level views turn invisible
        // and keep their space.
        assertEquals(View.INVISIBLE, byTeam.findViewById(R.id.opUserName2).getVisibility());
        assertEquals(View.INVISIBLE, byTeam.findViewById(R.id.opLevel2).getVisibility());
        tap(feed, byTeam, R.id.opProfile2);
        assertNull(shadowOf(feed).getNextStartedActivity());

        View named = row(feed, R.id.opViewAll, "Buses on time");
        assertEquals("Ravi", text(named, R.id.opUserName2));
        tap(feed, named, R.id.opProfile2);
        // A named author's picture opens the profile with the author's uid in otherUser.
        assertEquals(ravi, shadowOf(feed).getNextStartedActivity().getStringExtra("otherUser"));
    }

    @Test
    public void screensLeftBelowTheSignInScreenBearChangesToWhatTheyShow() {
        String key = readerAndRavisPost();
        coarseLocationAt(DELHI[0], DELHI[1]);
        createPoll("Open libraries on Sundays?", "Yes", "No");
        String poll = keyOf("Open libraries on Sundays?");
        approve(poll, "Politics");
        DefaultSectionTest.signInAgain("Bela");
        String bela = FirebaseAuth.getInstance().getCurrentUser().getUid();
        TestActivity feed = OpinionFeedTest.openFeed();
        assertNotNull(row(feed, R.id.opViewAll, "Buses on time"));
        click(feed, R.id.notIcon);
        OpinionFeedTest.selectTab(feed, 1);
        // The regional screen is built and settled, so it is one of the screens still open when
        // she signs out.
        settle(Robolectric.buildActivity(RegionalOpinions.class).setup().get());
        // Bela signs out from her profile; the screens she opened stay below the sign-in screen.
        click(Robolectric.buildActivity(UserProfile.class).setup().get(), R.id.logOut);
        ExamSteps.confirm();
        // Others vote, her post reaches a new level, and a notification arrives for her.
        set("Feed/" + key + "/Tossops/someone", "Tossed");
        set("Feed/" + poll + "/Option1/someone", "Yes");
        set("Users/someone/name", "Asha");
        set("Feed/" + keyOf("Bela's first thought") + "/level", 3L);
        set("Users/" + bela + "/Notifications/n1/feedid", key);
        // The test passes when none of the screens left open fails on these changes while nobody
        // is signed in; this assert only confirms the sign-out held.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
