package com.briravel.briravel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the Opinions tests: posting through TossOpinion, the operator's moderation, reading the feed. */
abstract class OpinionFeedTestBase extends AppTestBase {

    static final double[] DELHI = {28.6139, 77.2090};
    static final double[] AGRA = {27.1767, 78.0081};

    /** Posts an opinion through TossOpinion from a phone at the given place; returns the new post's key. */
    static String toss(String text, String category, boolean anon, int radiusKm, double[] place) {
        TossOpinion toss = Robolectric.buildActivity(TossOpinion.class).setup().get();
        at(toss, place);
        type(toss, R.id.postTitle, text);
        Spinner spinner = (Spinner) toss.findViewById(R.id.postSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(category)) spinner.setSelection(i);
        }
        ((CheckBox) toss.findViewById(R.id.cbAnon)).setChecked(anon);
        ((SeekBar) toss.findViewById(R.id.radSeek)).setProgress(radiusKm);
        click(toss, R.id.postButton);
        shadowOf(toss).getNextStartedActivity();
        return keyOf(text);
    }

    /** The phone's location permission and its network provider's last fix. */
    static void at(Activity activity, double[] place) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(place[0]);
        fix.setLongitude(place[1]);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @SuppressWarnings("unchecked")
    static String keyOf(String opinion) {
        Map<String, Object> feed = (Map<String, Object>) read("Feed");
        for (Map.Entry<String, Object> post : feed.entrySet()) {
            if (opinion.equals(((Map<String, Object>) post.getValue()).get("opinion"))) return post.getKey();
        }
        return null;
    }

    /** The operator's moderation, which no screen of the app does: the post goes into the feeds. */
    static void approve(String key, String category) {
        set("Feed/" + key + "/a", "yes");
        set("Feed/" + key + "/approve", "yes_" + category);
    }

    /** A write by a party outside the app (the operator); each caller says which. */
    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** Lets database callbacks run and lays the screen out (tall enough for every row) until both settle. */
    static void settle(Activity activity) {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 20000);
        }
    }

    /** The rows a list shows now. */
    static List<View> rows(Activity activity, int listId) {
        settle(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row whose opinion text (either layout) is the given one, or null. */
    static View row(Activity activity, int listId, String opinion) {
        for (View row : rows(activity, listId)) {
            if (opinion.equals(text(row, R.id.opText2)) || opinion.equals(text(row, R.id.opText))) return row;
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, View row, int id) {
        row.findViewById(id).performClick();
        settle(activity);
    }
}
