package ru.ixrotor.ayay;

// Small steps the job tests of MainScreenTest, JoinTest and ScreensAgreeTest share: the app's
// files on external storage, the language file's fields, a settings line, a user's touches,
// taps, answers and the way out of a screen.

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

class Steps {

    /** The 71 values loadSettings falls back to, as saveSettings writes them. */
    static final String DEFAULTS = "true;true;false;true;false;true;false;false;false;false;false;false;"
            + "false;false;false;true;true;false;false;true;true;false;true;true;true;true;false;false;true;"
            + "false;false;7;3;10;10;10;30;100;60;10;5;60;30;30;30;15;15;15;0;0;0;120;0;200;5;20;5;0;true;"
            + "false;#00008B;#FFFFFF;false;false;true;false;true;true;0;false;false";

    /** DEFAULTS with 28 ("restore the defaults") off, as the app saves it once it has applied them. */
    static final String PLAIN = with(DEFAULTS, 28, false);

    /**
     * Every value differs from its default and every number from all others, except 17 (cleared
     * after loading) and 59 (read past), which keep what the app writes back. 28 is false (true
     * restores the defaults), 27 true as the app forces it on a non-Russian device, 70 true turns
     * the confirmation messages on. Base 1 of ROUTE, point 3 (C) is the active target.
     */
    static final String NON_DEFAULTS = "false;false;true;false;true;false;true;true;true;true;true;true;"
            + "true;true;true;false;false;false;true;false;false;true;false;false;false;false;true;true;"
            + "false;true;true;5;4;11;12;13;31;101;61;14;6;62;32;33;34;16;17;18;1;3;22;121;19;201;7;21;"
            + "8;9;false;false;#112233;#445566;true;true;false;true;false;false;2;true;true";

    static final String ROUTE = "Home//A/55.7601/37.6101;B/55.7602/37.6102;C/55.7603/37.6103;///";

    static File file(String relative) {
        return new File(Environment.getExternalStorageDirectory(), "AyAyfree/" + relative);
    }

    static void write(String relative, String text) {
        try {
            file(relative).getParentFile().mkdirs();
            Files.write(file(relative).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String read(String relative) {
        try {
            return new String(Files.readAllBytes(file(relative).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The fields of a file, read as the app reads them: lines joined, split at ';'. */
    static String[] fields(String relative) {
        return read(relative).replace("\n", "").replace("\r", "").split(";");
    }

    /** The fields of the language file the app wrote for this (English) device. */
    static String[] language() {
        return fields("freelanguage/us_local.txt");
    }

    /** The settings line with the given positions set, e.g. with(PLAIN, 22, false). */
    static String with(String line, Object... positionsAndValues) {
        String[] values = line.split(";");
        for (int i = 0; i < positionsAndValues.length; i += 2) {
            values[(Integer) positionsAndValues[i]] = String.valueOf(positionsAndValues[i + 1]);
        }
        return String.join(";", values);
    }

    /** A finger down at x and up at toX, on the middle of the view's height. */
    static void swipe(View view, float x, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        swipe(view, 150, 150);
    }

    /** A tap on row position of the screen's list (R.id.lvMain). */
    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lvMain);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The showing message's text; the user answers it with OK. */
    static String ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    /** The screen the activity started for a result; checks its class and request code. */
    static Intent started(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The child's answer, fed to the activity that started it with this intent. */
    static void answer(Activity parent, Intent sent, Activity child) {
        shadowOf(parent).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Back twice, as a user leaves the app, and the system destroys the finished screen. */
    static void close(Device device) {
        device.controller.get().onBackPressed();
        device.controller.get().onBackPressed();
        device.controller.pause().stop().destroy();
    }
}
