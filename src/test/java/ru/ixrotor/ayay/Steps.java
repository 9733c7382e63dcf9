package ru.ixrotor.ayay;

// Steps of the job tests: the app's files and what a user does.

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.*;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

class Steps {

    // The 71 values loadSettings falls back to.
    static final String DEFAULTS = "true;true;false;true;false;true;false;false;false;false;false;false;"
            + "false;false;false;true;true;false;false;true;true;false;true;true;true;true;false;false;true;"
            + "false;false;7;3;10;10;10;30;100;60;10;5;60;30;30;30;15;15;15;0;0;0;120;0;200;5;20;5;0;true;"
            + "false;#00008B;#FFFFFF;false;false;true;false;true;true;0;false;false";

    // DEFAULTS with 28 ("restore the defaults") off, as saved once the app has applied them.
    static final String PLAIN = with(DEFAULTS, 28, false);

    // All values differ from the defaults and all numbers from each other, but 17 (cleared on
    // loading) and 59 (read past); 27 on as forced on a non-Russian device; 70: messages on;
    // target: base 1 of ROUTE, point 3.
    static final String NON_DEFAULTS = "false;false;true;false;true;false;true;true;true;true;true;true;"
            + "true;true;true;false;false;false;true;false;false;true;false;false;false;false;true;true;"
            + "false;true;true;5;4;11;12;13;31;101;61;14;6;62;32;33;34;16;17;18;1;3;22;121;19;201;7;21;"
            + "8;9;false;false;#112233;#445566;true;true;false;true;false;false;2;true;true";

    static final String ROUTE = "Home//A/55.7601/37.6101;B/55.7602/37.6102;C/55.7603/37.6103;///";

    // The settings line with the given positions set, e.g. with(PLAIN, 22, false).
    static String with(String line, Object... pairs) {
        String[] values = line.split(";");
        for (int i = 0; i < pairs.length; i += 2) {
            values[(Integer) pairs[i]] = String.valueOf(pairs[i + 1]);
        }
        return String.join(";", values);
    }

    static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), "AyAyfree/" + path);
    }

    static void write(String path, String text) throws IOException {
        file(path).getParentFile().mkdirs();
        Files.writeString(file(path).toPath(), text);
    }

    static String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    // A file's fields as the app reads them: lines joined, split at ';'.
    static String[] fields(String path) throws IOException {
        return read(path).replaceAll("[\r\n]", "").split(";");
    }

    // The language file the app wrote for this (English) device.
    static String[] language() throws IOException {
        return fields("freelanguage/us_local.txt");
    }

    // A finger down at x and up at toX.
    static void swipe(View view, float x, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    static void tap(Activity act, int id) {
        swipe(act.findViewById(id), 150, 150);
    }

    static Object row(Activity act, int position) {
        return ((ListView) act.findViewById(R.id.lvMain)).getAdapter().getItem(position);
    }

    static void tapRow(Activity act, int position) {
        ListView list = act.findViewById(R.id.lvMain);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    // The showing message's text, answered with OK.
    static String ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    // The intent of the screen started for a result.
    static Intent started(Activity act, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    static void back(Activity act) {
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // The screen the parent started, opened with the intent the parent built.
    static <T extends Activity> T open(Activity parent, Class<T> screen, int requestCode) {
        return Robolectric.buildActivity(screen, started(parent, screen, requestCode)).setup().get();
    }

    static void answer(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    // Back twice, as a user leaves; the system destroys the finished screen.
    static void close(Device device) {
        device.controller.get().onBackPressed();
        device.controller.get().onBackPressed();
        device.controller.pause().stop().destroy();
    }
}
