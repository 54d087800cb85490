package com.briravel.briravel;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.paytm.pgsdk.PaytmPGService;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/** Each test starts from the seed alone, with no accounts and nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * What Android does for an installed app and Robolectric does not: grant the manifest's INTERNET
     * permission, and start the Facebook SDK as the manifest's FacebookInitProvider would
     * (Robolectric starts no providers). The SDK's background jobs (settings fetch, event upload) are
     * dropped and automatic event logging is off, so nothing calls out.
     */
    @Before
    public void installAndStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    @Before
    public void freshBackend() throws Exception {
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseAuth.getInstance().signOut();
        PaytmPGService.paidForTests = false;
        for (String name : new String[]{"USERS", "PASSWORDS"}) {
            Field accounts = FirebaseAuth.class.getDeclaredField(name);
            accounts.setAccessible(true);
            ((Map<?, ?>) accounts.get(null)).clear();
        }
    }

    /**
     * Each test's app builds its own Picasso (Briravel.onCreate); the test's one stops with the test, as it would
     * with the app's process, so that no image load still under way reaches the next test.
     */
    @After
    public void stopPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) picasso.shutdown();
    }

    /** Creates an account through LogIn, as a new user does, and returns its uid (signed in). */
    static String signUp(String name) {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.logName, name);
        type(logIn, R.id.logEmail, name.toLowerCase() + "@example.com");
        type(logIn, R.id.logPassword, "secret1");
        click(logIn, R.id.logSignUp);
        shadowOf(logIn).getNextStartedActivity();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** How many bytes a download URL of the Storage replacement serves. */
    static int storedBytes(String url) throws IOException {
        int count = 0;
        try (InputStream in = new URL(url).openStream()) {
            while (in.read() != -1) count++;
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The value at a database path, as the app would read it once. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** How many listeners are registered with the database replacement now (single-value reads excluded). */
    static int listenerCount() throws Exception {
        Field listens = FirebaseDatabase.class.getDeclaredField("listens");
        listens.setAccessible(true);
        return ((List<?>) listens.get(FirebaseDatabase.getInstance())).size();
    }
}
