package com.briravel.briravel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the Opinions tests share: open the next screen, let delays run, find a row by its text. */
abstract class OpinionsTestBase extends AppTestBase {

    /** Runs what the main looper holds, including Handler delays up to the given milliseconds. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(50);
        return activity;
    }

    /** Opens the screen the given one started, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Signs in again through LogIn an account that signUp(name) created. */
    static void signIn(String name) {
        FirebaseAuth.getInstance().signOut();
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.logEmail, name.toLowerCase() + "@example.com");
        type(logIn, R.id.logPassword, "secret1");
        click(logIn, R.id.logSignIn);
        shadowOf(logIn).getNextStartedActivity();
    }

    /** The operator's moderation, which no screen of the app does: it approves a post for the feeds. */
    static void moderate(String key, String category, boolean popular) {
        DatabaseReference post = FirebaseDatabase.getInstance().getReference().child("Feed").child(key);
        post.child("a").setValue("yes");
        post.child("approve").setValue("yes_" + category);
        if (popular) {
            post.child("pop").setValue("yes");
            post.child("popCat").setValue("yes_" + category);
        }
        idle();
    }

    /** Shows the pager's tab with this title (its fragment is then created and laid out). */
    static void showTab(Activity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
                settle(50);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The shown row of a list that holds a visible text equal to the given one, or null. */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The Feed key of the post with this text (the app keys posts by time, so the test looks it up). */
    @SuppressWarnings("unchecked")
    static String keyOf(String opinion) {
        Map<String, Object> feed = (Map<String, Object>) read("Feed");
        for (Map.Entry<String, Object> post : feed.entrySet()) {
            if (opinion.equals(((Map<String, Object>) post.getValue()).get("opinion"))) return post.getKey();
        }
        throw new AssertionError("no post " + opinion);
    }

    /** The user lets the app use the approximate location only; the device's network fix is at lat, lon. */
    static void coarseLocationAt(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Creates a poll through GeneratePoll (a current-affairs card's poll button opens it with no extras). */
    static GeneratePoll createPoll(String question, String... options) {
        GeneratePoll form = open(GeneratePoll.class, intent(GeneratePoll.class));
        type(form, R.id.pollTitle, question);
        int[] fields = {R.id.pollTitleOp1, R.id.pollTitleOp2, R.id.pollTitleOp3, R.id.pollTitleOp4};
        for (int i = 0; i < options.length; i++) type(form, fields[i], options[i]);
        click(form, R.id.pollButton);
        return form;
    }

    /** Posts a text opinion through TossOpinion (opened, like GeneratePoll, from a current-affairs card). */
    static void tossOpinion(String opinion, int category, int radiusKm) {
        tossOpinion(opinion, category, radiusKm, false);
    }

    static void tossOpinion(String opinion, int category, int radiusKm, boolean anonymous) {
        TossOpinion form = open(TossOpinion.class, new Intent(RuntimeEnvironment.getApplication(), TossOpinion.class));
        type(form, R.id.postTitle, opinion);
        ((Spinner) form.findViewById(R.id.postSpinner)).setSelection(category);
        ((SeekBar) form.findViewById(R.id.radSeek)).setProgress(radiusKm);
        ((CheckBox) form.findViewById(R.id.cbAnon)).setChecked(anonymous);
        click(form, R.id.postButton);
        shadowOf(form).getNextStartedActivity();
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
