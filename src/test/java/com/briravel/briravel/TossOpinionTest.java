/*
 * Drives the opinion-posting screens under Robolectric against the in-memory Firebase classes,
 * checking what each screen writes and which screen it starts next. The first test passes each
 * intent taken from getNextStartedActivity() or getNextStartedActivityForResult() to the next
 * buildActivity call. That way screens are built in the order the app starts them, and each intent
 * is consumed once. The second test compares listener counts from before a TossOpinion screen
 * exists with those after it is destroyed.
 */
package com.briravel.briravel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The crop screen and the preview read the picture's bytes.
public class TossOpinionTest extends OpinionFeedTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void postWithAndWithoutPictureThenTossingAndOwnOpinions() throws Exception {
        String uid = signUp("Asha");
        // The Opinions home asks for the location that posting needs (at() below is the user allowing it).
        TestActivity home = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Arrays.asList equality is order-sensitive, so the request must name fine location before
        // coarse location, and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // The "+" on a Current Affairs card opens TossOpinion; those cards come from a teacher's post.
        TossOpinion toss = Robolectric.buildActivity(TossOpinion.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each info screen is built from
        // the intent queued by the click just before it. The screen's content view is cast to
        // TextView, so it must be one.
        click(toss, R.id.question);
        assertTrue(((TextView) content(Robolectric.buildActivity(LevelFreezeInfo.class, shadowOf(toss).getNextStartedActivity()).setup().get())).length() > 0);
        click(toss, R.id.question2);
        assertTrue(((TextView) content(Robolectric.buildActivity(RadiusInfo.class, shadowOf(toss).getNextStartedActivity()).setup().get())).getText().toString().contains("radius"));

        at(toss, DELHI);
        click(toss, R.id.postButton);
        assertEquals("You need to write an opinion!", ShadowToast.getTextOfLatestToast());
        type(toss, R.id.postTitle, "Metro to every district");
        click(toss, R.id.postButton);
        // The stored post is read back as a map under keyOf of its title. A post without a picture
        // holds "no" in both image and a.
        Map<String, Object> post = (Map<String, Object>) read("Feed/" + keyOf("Metro to every district"));
        assertEquals("no", post.get("image"));
        assertEquals("no", post.get("a"));
        assertEquals("no_Politics", post.get("approve"));
        assertEquals(uid, post.get("uid"));
        // This is 100L rather than 100 because the in-memory database stores every whole number as
        // Long, so an Integer would not be equal.
        assertEquals(100L, post.get("radvar"));
        assertEquals(DELHI[0], read("Users/" + uid + "/Location/lat"));

        Intent next = shadowOf(toss).getNextStartedActivity();
        assertEquals(Tossing.class.getName(), next.getComponent().getClassName());
        Tossing tossing = Robolectric.buildActivity(Tossing.class, next).setup().get();
        // Advances the main looper's clock by three seconds, so that work Tossing posts with a
        // delay up to that long runs before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Opinion Tossed", ShadowToast.getTextOfLatestToast());
        // Kept until the end: UserOpinions is built from this intent only after the second post
        // exists, so its list must show both posts.
        Intent own = shadowOf(tossing).getNextStartedActivity();
        assertEquals(UserOpinions.class.getName(), own.getComponent().getClassName());

        // With a picture: the gallery answers with an image, the crop screen crops it, the post uploads it.
        TossOpinion withPicture = Robolectric.buildActivity(TossOpinion.class).setup().get();
        at(withPicture, DELHI);
        // Granted before the click, since the next assertion expects the click to start the
        // gallery for a result straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(withPicture, R.id.postImage);
        Intent gallery = shadowOf(withPicture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(withPicture).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        Intent cropIntent = shadowOf(withPicture).getNextStartedActivityForResult().intent;
        // Built from the crop intent. The next line clicks the second child of its content, which
        // this test relies on being the control that finishes cropping and sets a result.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ((ViewGroup) content(crop)).getChildAt(1).performClick();
        shadowOf(withPicture).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        type(withPicture, R.id.postTitle, "Clean the river banks");
        click(withPicture, R.id.postButton);
        String image = (String) read("Feed/" + keyOf("Clean the river banks") + "/image");
        // The stored image string doubles as the failure message, and storedBytes must report more
        // than zero bytes for it.
        assertTrue(image, storedBytes(image) > 0);

        UserOpinions opinions = Robolectric.buildActivity(UserOpinions.class, own).setup().get();
        assertNotNull(row(opinions, R.id.userView, "Metro to every district"));
        assertNotNull(row(opinions, R.id.userView, "Clean the river banks"));
    }

    @Test
    public void leavingThePostScreenStopsItsListener() throws Exception {
        signUp("Asha");
        // Counted after sign-up and before the screen exists, so a listener the screen adds and
        // does not remove on destroy shows up as a difference.
        int listening = listenerCount();
        Robolectric.buildActivity(TossOpinion.class).setup().destroy();
        idle();
        assertEquals(listening, listenerCount());
    }

    private static Uri picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The one view an activity set as its content. */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
