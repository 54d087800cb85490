/*
 * Drives a teacher through feed, options and CurrentAdd to post a current affair. It then checks
 * the post stored under Current Affairs/P Feed and how the restarted feed shows it. The picture is
 * checked by counting the bytes its stored download URL serves.
 */
package com.briravel.briravel;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: a teacher posts a current affair with a picture and bold text from the toolbar. */
public class CurrentAddTest extends InstituteTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void teacherPostsACurrentAffairWithBoldText() throws Exception {
        CurrentAffairsFeed feed = logIn("teacher1", "teacher123");
        click(feed, R.id.addCurrent);
        CurrentAffairsOptions options = next(CurrentAffairsOptions.class);
        click(options, R.id.currentAffair);
        CurrentAdd add = next(CurrentAdd.class);

        type(add, R.id.postTitle, "Monsoon arrives");
        EditText body = add.findViewById(R.id.postBody);
        body.setText("Rain in Delhi");
        // Selecting the first four characters before tapping bold makes the toolbar wrap exactly
        // "Rain" in b tags.
        body.setSelection(0, 4);
        click(add, R.id.bold);
        assertEquals("<b>Rain</b> in Delhi", body.getText().toString());
        // The spinner's third entry is later read back as "Economy" in the stored category.
        pickImage(add, R.id.postImage);
        ((Spinner) add.findViewById(R.id.postSpinner)).setSelection(2);
        click(add, R.id.feedPublicYes);
        click(add, R.id.postButton);

        Map<String, Object> posts = (Map<String, Object>) read("Current Affairs/P Feed");
        // Exactly one post must exist, so the single value is taken as the new post.
        assertEquals(1, posts.size());
        Map<String, Object> post = (Map<String, Object>) posts.values().iterator().next();
        assertEquals("Monsoon arrives", post.get("head"));
        assertEquals("Economy", post.get("category"));
        assertEquals("yes", post.get("public"));
        assertEquals(INSTITUTE, post.get("institute"));
        assertTrue(storedBytes((String) post.get("image")) > 0);

        next(CurrentAffairPosting.class);
        // The posting screen moves on after a delay, so the test waits before expecting the feed
        // to open again.
        wait(3000);
        CurrentAffairsFeed after = next(CurrentAffairsFeed.class);
        View row = row(after, R.id.currentPager, 0);
        assertEquals("Monsoon arrives", ((TextView) row.findViewById(R.id.currentHeading)).getText().toString());
        // The feed turns the stored tags into a span: the text shows "Rain in Delhi" with one bold
        // StyleSpan from 0 to 4, matching the earlier selection.
        Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.currentBody)).getText();
        assertEquals("Rain in Delhi", shown.toString());
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(0, shown.getSpanStart(bold));
        assertEquals(4, shown.getSpanEnd(bold));
    }
}
