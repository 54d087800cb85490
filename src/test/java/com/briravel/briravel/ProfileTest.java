/*
 * Robolectric tests of the profile screens. In the first test Asha posts two opinions, one
 * anonymous, and a poll. Ravi then opens her profile from the popular screen and sees her counts,
 * no edit button, and only her non-anonymous opinion and her poll. Asha then signs in, renames
 * herself and picks and crops a new picture through an activity result chain, and both the name
 * and the stored picture are checked. The second test covers a profile record without a name and
 * checks that closing profile and poll screens returns the listener count to where it began.
 */
package com.briravel.briravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends OpinionsTestBase {

    @Test
    public void anotherUsersProfileThenOwnProfileEditedWithNewPicture() throws Exception {
        String asha = signUp("Asha");
        coarseLocationAt(28.6139, 77.2090);
        tossOpinion("Trains should be faster", 0, 100);
        // The true argument makes this opinion anonymous, so it is missing from Ravi's view of her
        // opinions but present in her own list at the end.
        tossOpinion("My boss is wrong", 0, 100, true);
        createPoll("Tea or coffee?", "Tea", "Coffee");
        moderate(keyOf("Trains should be faster"), "Politics", true);
        moderate(keyOf("Tea or coffee?"), "Politics", true);

        signUp("Ravi");
        PopularOpinions popular = open(PopularOpinions.class, intent(PopularOpinions.class));
        RecyclerView feed = popular.findViewById(R.id.opViewAll);
        assertNotNull(row(feed, "Tea or coffee?"));
        View post = row(feed, "Trains should be faster");
        // Settling first lets the row load its author data before the author name is tapped.
        settle(50);
        post.findViewById(R.id.opUserName2).performClick();
        UserProfile other = follow(popular, UserProfile.class);
        assertEquals("Asha", text(other, R.id.profText));
        assertEquals(View.INVISIBLE, other.findViewById(R.id.editData).getVisibility());
        // The profile counts as her record holds them; 3 matches her two opinions and one poll.
        assertEquals("3", text(other, R.id.profNumber));
        assertEquals("1", text(other, R.id.userLevel));
        assertEquals("1", text(other, R.id.profTossopsNum));
        assertEquals("4", text(other, R.id.profViewsNum));
        click(other, R.id.opClickUser);
        UserOpinions opinions = follow(other, UserOpinions.class);
        // The opinions screen receives Asha's uid in userIdUser, which selects whose opinions it
        // lists.
        assertEquals(asha, opinions.getIntent().getStringExtra("userIdUser"));
        assertNotNull(row((RecyclerView) opinions.findViewById(R.id.userView), "Trains should be faster"));
        assertNull(row((RecyclerView) opinions.findViewById(R.id.userView), "My boss is wrong"));
        click(other, R.id.pollClickUser);
        UserPolls polls = follow(other, UserPolls.class);
        assertNotNull(row((RecyclerView) polls.findViewById(R.id.userViewPoll), "Tea or coffee?"));

        signIn("Asha");
        TestActivity home = open(TestActivity.class, intent(TestActivity.class));
        click(home, R.id.regIcon);
        settle(100);
        UserProfile own = follow(home, UserProfile.class);
        assertEquals(View.VISIBLE, own.findViewById(R.id.editData).getVisibility());
        assertEquals("1", text(own, R.id.tossNumberNum));
        click(own, R.id.editData);
        assertEquals("Asha", text(own, R.id.profEditText));
        type(own, R.id.profEditText, "Asha Rao");
        click(own, R.id.profChange);
        ShadowActivity.IntentForResult pick = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returning the picked file's URI makes the profile start the crop screen for a result,
        // which is taken next.
        shadowOf(own).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(smallImage()));
        ShadowActivity.IntentForResult crop = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Tapping child 1 of the crop screen's root view produces the result code and intent that
        // are handed back to the profile by hand, as Robolectric does not deliver them itself.
        cropScreen.getChildAt(1).performClick();
        shadowOf(own).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(own, R.id.profSave);
        settle(50);
        assertEquals("Profile Pic Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", read("Users/" + asha + "/name"));
        assertEquals("Asha Rao", text(own, R.id.profText));
        String picture = (String) read("Users/" + asha + "/profilePic");
        assertTrue(picture.contains("/UserProfilePics/"));
        // A stored size above zero shows the cropped picture reached storage, not just that a path
        // was written.
        assertTrue(storedBytes(picture) > 0);

        click(own, R.id.opClickUser);
        UserOpinions mine = follow(own, UserOpinions.class);
        assertNotNull(row((RecyclerView) mine.findViewById(R.id.userView), "My boss is wrong"));
    }

    @Test
    public void aProfileWithoutANameShowsAndProfileScreensStopListeningWhenClosed() throws Exception {
        signUp("Asha");
        // An account whose record holds its toss but no name.
        FirebaseDatabase.getInstance().getReference().child("Users").child("nameless").child("toss").setValue(0);
        int listening = listenerCount();
        ActivityController<UserProfile> other = Robolectric.buildActivity(UserProfile.class, intent(UserProfile.class).putExtra("otherUser", "nameless")).setup();
        settle(50);
        assertEquals("", text(other.get(), R.id.profText));
        other.destroy();
        // The profile and poll screens are also opened without extras and for another user, so
        // each variant's listeners are covered by the final count.
        Robolectric.buildActivity(UserProfile.class).setup().destroy();
        Robolectric.buildActivity(UserPolls.class).setup().destroy();
        Robolectric.buildActivity(UserPolls.class, intent(UserPolls.class).putExtra("userIdUser", "nameless")).setup().destroy();
        idle();
        assertEquals(listening, listenerCount());
    }

    private static Uri smallImage() throws Exception {
        // Writes an 8x8 ARGB PNG into the app's cache directory and returns its file URI, which
        // the tests return as the picked image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
