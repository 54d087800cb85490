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

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the feed and posting tests: posting through TossOpinion from a place, reading the feed's rows. */
abstract class OpinionFeedTestBase extends OpinionsTestBase {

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

    static void approve(String key, String category) {
        moderate(key, category, false);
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

    static void tap(Activity activity, View row, int id) {
        row.findViewById(id).performClick();
        settle(activity);
    }
}
