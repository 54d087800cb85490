/*
 * Checks that a visitor without an account can open the institute information screen, that it
 * shows the institute's description and website, and that tapping the link hands that address on
 * as a view intent.
 */
package com.briravel.briravel;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the institute information page, its text and its website link. */
public class CurrentAffairsInformationTest extends InstituteTestBase {

    @Test
    public void visitorReadsTheInstituteInformation() {
        CurrentAffairsFeed feed = continueWithout(openLogin("Asha"));
        click(feed, R.id.instinfo);
        CurrentAffairsInformation info = next(CurrentAffairsInformation.class);
        assertTrue(text(info, R.id.infoCurrentText).startsWith("DEMO ACADEMY prepares students"));
        assertEquals("http://127.0.0.1:8765/demo-academy", text(info, R.id.infoCurrenturl));
        click(info, R.id.infoCurrenturl);
        // The link leaves the app, so the started intent is read from the application's shadow
        // rather than from a new activity.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:8765/demo-academy", web.getDataString());
    }
}
