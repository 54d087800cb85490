package com.briravel.briravel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the institute side as a user takes them, shared by the Current Affairs tests. */
abstract class InstituteTestBase extends AppTestBase {

    static final String INSTITUTE = "DEMO ACADEMY";

    /** The next screen the app started, which must be of the given class, opened with its intent. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs up (a new user) and opens the institute login as the app does: public feed, popup, Private. */
    static CurrentAffairsLogin openLogin(String name) {
        signUp(name);
        drain();
        PublicCurrentAffairsFeed feed = Robolectric.buildActivity(PublicCurrentAffairsFeed.class).setup().get();
        idle();
        click(feed, R.id.appTextProf);
        click(feed, R.id.popupPrivate);
        return next(CurrentAffairsLogin.class);
    }

    static void pickInstitute(CurrentAffairsLogin login) {
        Spinner spinner = login.findViewById(R.id.currentinstspinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (INSTITUTE.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    /** Logs in to the demo institute, goes through the splash and returns the institute feed. */
    static CurrentAffairsFeed logIn(CurrentAffairsLogin login, String user, String password) {
        pickInstitute(login);
        type(login, R.id.currentuidText, user);
        type(login, R.id.currentpwdText, password);
        click(login, R.id.currentButton);
        next(CurrentAffairsSplash.class);
        wait(3000);
        return next(CurrentAffairsFeed.class);
    }

    /** A new user Asha logs in to the demo institute. */
    static CurrentAffairsFeed logIn(String user, String password) {
        return logIn(openLogin("Asha"), user, password);
    }

    /** Another person on another phone: a new account whose institute login is not remembered. */
    static CurrentAffairsLogin otherPhone(String name) {
        FirebaseAuth.getInstance().signOut();
        signUp(name);
        drain();
        CurrentAffairsLogin login = Robolectric.buildActivity(CurrentAffairsLogin.class,
                new Intent().putExtra("loggedOut", true)).setup().get();
        idle();
        return login;
    }

    /** Taps a bottom-bar button; returns the screen it opens. */
    static <T extends Activity> T tab(Activity from, int button, Class<T> expected) {
        click(from, button);
        wait(100);
        return next(expected);
    }

    /** Goes on without an account from the login screen; returns the institute feed. */
    static CurrentAffairsFeed continueWithout(CurrentAffairsLogin login) {
        pickInstitute(login);
        click(login, R.id.instContinue);
        next(CurrentAffairsSplash.class);
        wait(3000);
        return next(CurrentAffairsFeed.class);
    }

    /** Log out from the feed's menu, confirmed; returns the login screen. */
    static CurrentAffairsLogin logOut(CurrentAffairsFeed feed) {
        click(feed, R.id.instChangeDefault);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.logout_ca_id));
        confirm();
        return next(CurrentAffairsLogin.class);
    }

    /** A teacher on the institute feed posts a current affair; returns the feed the app lands on. */
    static CurrentAffairsFeed postCurrentAffair(CurrentAffairsFeed feed, String head, String body, boolean isPublic) {
        click(feed, R.id.addCurrent);
        click(next(CurrentAffairsOptions.class), R.id.currentAffair);
        CurrentAdd add = next(CurrentAdd.class);
        type(add, R.id.postTitle, head);
        type(add, R.id.postBody, body);
        if (isPublic) click(add, R.id.feedPublicYes);
        click(add, R.id.postButton);
        next(CurrentAffairPosting.class);
        wait(3000);
        return next(CurrentAffairsFeed.class);
    }

    /** A teacher on the mains tab adds a question; returns the mains tab the app lands on. */
    static CurrentAffairsMainsTeacher addMains(CurrentAffairsMainsTeacher mains, String question, boolean isPublic) {
        click(mains, R.id.addCurrentmains);
        click(next(CurrentAffairsOptions.class), R.id.mains);
        CurrentAddMains add = next(CurrentAddMains.class);
        type(add, R.id.postTitlemains, question);
        if (isPublic) click(add, R.id.feedPublicYesM);
        click(add, R.id.postButtonmains);
        return next(CurrentAffairsMainsTeacher.class);
    }

    /** A student on the mains tab answers the question in the given row by text; returns the answer screen. */
    static CurrentAffairsMainsBodyUser answerByText(CurrentAffairsMains mains, int position, String answer) {
        row(mains, R.id.mainsPager, position).findViewById(R.id.mainsText).performClick();
        CurrentAffairsMainsText write = next(CurrentAffairsMainsText.class);
        type(write, R.id.textmainsAnswer, answer);
        click(write, R.id.textmainsSend);
        return next(CurrentAffairsMainsBodyUser.class);
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A file on the user's device, as the system picker hands it over: a content Uri. */
    static Uri userFile(byte[] bytes) {
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Taps the picker button, then answers the gallery and the cropper with a small picture of the user's. */
    static void pickImage(Activity activity, int button) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent picked = new Intent().setData(userFile(png.toByteArray()));
        click(activity, button);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, picked);
        idle();
    }

    /** The view of one row of a list, scrolled into sight. */
    static View row(Activity activity, int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        rows.scrollToPosition(position);
        idle();
        return rows.getLayoutManager().findViewByPosition(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
