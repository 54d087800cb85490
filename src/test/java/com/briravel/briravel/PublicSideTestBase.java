package com.briravel.briravel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the Current Affairs side as its users take them, shared by the public side and dashboard tests. */
abstract class PublicSideTestBase extends AppTestBase {

    /** Puts a finger on the view, moves it by (dx, dy) pixels and lifts it. */
    static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
        idle();
    }

    /** Signs a new user up, who picks Current Affairs on SelectPage; returns the public feed that opens. */
    static PublicCurrentAffairsFeed student(String name) {
        signUp(name);
        SelectPage select = Robolectric.buildActivity(SelectPage.class).setup().get();
        click(select, R.id.selectCurrent);
        return open(PublicCurrentAffairsFeed.class);
    }

    /** A teacher of the institute signs in there with a new app account; returns the institute's feed. */
    static CurrentAffairsFeed teacherFeed(String institute, String account) {
        signUp(account);
        // As after the app's log-out, so that an earlier institute sign-in is not reused.
        Intent loggedOut = new Intent(RuntimeEnvironment.getApplication(), CurrentAffairsLogin.class).putExtra("loggedOut", true);
        CurrentAffairsLogin login = Robolectric.buildActivity(CurrentAffairsLogin.class, loggedOut).setup().get();
        idle();
        ((Spinner) login.findViewById(R.id.currentinstspinner)).setSelection(institute.equals("YR CLASSES") ? 1 : 0);
        type(login, R.id.currentuidText, "teacher1");
        type(login, R.id.currentpwdText, "teacher123");
        click(login, R.id.currentButton);
        open(CurrentAffairsSplash.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return open(CurrentAffairsFeed.class);
    }

    /**
     * A teacher of the institute posts a current affair, a mains question and a two-question test (answers a, a;
     * 4 marks each), all named after the topic; public or not (a paid test is always public).
     */
    static void teacherAdds(String institute, String topic, boolean isPublic, boolean paid) {
        click(teacherFeed(institute, topic), R.id.addCurrent);
        CurrentAffairsOptions options = open(CurrentAffairsOptions.class);
        click(options, R.id.currentAffair);
        CurrentAdd add = open(CurrentAdd.class);
        type(add, R.id.postTitle, topic + " post");
        type(add, R.id.postBody, "About " + topic);
        ((CheckBox) add.findViewById(R.id.feedPublicYes)).setChecked(isPublic);
        click(add, R.id.postButton);
        click(options, R.id.mains);
        CurrentAddMains mains = open(CurrentAddMains.class);
        type(mains, R.id.postTitlemains, topic + " question");
        ((CheckBox) mains.findViewById(R.id.feedPublicYesM)).setChecked(isPublic);
        click(mains, R.id.postButtonmains);
        click(options, R.id.optionTest);
        click(open(CurrentAffairsOptionsTest.class), R.id.optionTestTest);
        InTestAdd test = open(InTestAdd.class);
        type(test, R.id.postTitleTest, topic + " test");
        click(test, R.id.postButtonTest);
        for (int q = 1; q <= 2; q++) {
            InTestAddSecond question = open(InTestAddSecond.class);
            for (int id : new int[]{R.id.createTestQues, R.id.createTestOp1, R.id.createTestOp2, R.id.createTestOp3, R.id.createTestOp4}) {
                type(question, id, topic + " " + q + " " + id);
            }
            ((CheckBox) question.findViewById(R.id.createTestAnsA)).setChecked(true);
            click(question, q == 1 ? R.id.createTestButton : R.id.createTestButtonFinish);
        }
        confirm();
        InTestAddFinal last = open(InTestAddFinal.class);
        type(last, R.id.finalTimer, "10");
        type(last, R.id.finalMarks, "4");
        ((CheckBox) last.findViewById(R.id.finalNegative1)).setChecked(true);
        click(last, paid ? R.id.finalButtonPaid : R.id.finalButtonFree);
        confirm();
        InTestAddFreePaid price = open(InTestAddFreePaid.class);
        ((CheckBox) price.findViewById(R.id.feedPublicYesT)).setChecked(isPublic);
        click(price, R.id.finalButton);
        FirebaseAuth.getInstance().signOut();
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The intent that last started an activity of this class; the record of started activities is then cleared. */
    static Intent started(Class<? extends Activity> type) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return intent;
    }

    /** Starts the next started activity of this class as Android would, and returns it. */
    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return activity;
    }

    /** Lays the screen out and returns the texts it shows, each followed by '|'. */
    static String shown(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return texts(root);
    }

    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The row of the screen's list that shows this text. */
    static View row(Activity activity, int list, String text) {
        shown(activity);
        RecyclerView rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text + "|")) return rows.getChildAt(i);
        }
        throw new AssertionError(text + " is not listed: " + shown(activity));
    }

    /** The view under this one that shows exactly this text. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
