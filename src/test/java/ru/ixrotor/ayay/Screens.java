package ru.ixrotor.ayay;

// The user's hands on the app's screens, for BasesGpxTest and SettingsTest: taps on views that
// listen to touches, list rows by their text, long-press menus, Back, and the hand-over of a
// screen's result to the screen that started it.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

final class Screens {

    private Screens() {}

    /** On a phone the storage roots the app lists (getExternalFilesDirs up to "Android") are the
     * external storage itself; Robolectric keeps them in two folders, so make them one. */
    static void oneStorageRoot() {
        String files = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(files.substring(0, files.indexOf("/Android"))));
    }

    static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(ext(path).toPath()), StandardCharsets.UTF_8);
    }

    static void write(String path, String text) throws Exception {
        ext(path).getParentFile().mkdirs();
        Files.write(ext(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A finger tap on a view that handles touches itself. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the screen the parent has just started for a result; it must be of the given class. */
    static <T extends Activity> T open(Activity parent, Class<T> screen) {
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull(screen.getSimpleName() + " was not started", next);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    /** Closes the screen (with Back unless it closed itself) and hands its result to the parent. */
    static void close(Activity parent, Activity screen) {
        if (!screen.isFinishing()) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            if (!screen.isFinishing()) {
                screen.onBackPressed();
            }
        }
        shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.lvMain);
    }

    static int row(Activity screen, String text) {
        ListView list = list(screen);
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) {
                return i;
            }
        }
        fail("no row " + text + " on " + screen.getClass().getSimpleName());
        return -1;
    }

    /** A tap on the list row that starts with the text. */
    static void pick(Activity screen, String text) {
        shadowOf(list(screen)).performItemClick(row(screen, text));
        ShadowLooper.idleMainLooper();
    }

    static void pick(Activity screen, int row) {
        shadowOf(list(screen)).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    /** A long press on a list row, then the item of the menu it opens. */
    static void longPress(Activity screen, String row, String item) {
        ListView list = list(screen);
        list.showContextMenuForChild(list.getChildAt(row(screen, row) - list.getFirstVisiblePosition()));
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getItemAtPosition(i)).equals(item)) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + item);
    }
}
