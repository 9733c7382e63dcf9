package ru.ixrotor.ayay;

// The user's hands for BasesGpxTest and SettingsTest: taps, list rows and long-press menus, Back,
// and each screen's result handed to the screen that started it.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

abstract class Screens {

    static final String HEADER = "Файл GPX//prov/00.0000/00.0000;///";

    Device device;
    MainActivity main;
    double lon = 37.6208;

    @Before
    public void device() {
        device = new Device();
        // On a phone the file chooser's storage root (getExternalFilesDirs cut before "Android")
        // is the external storage; Robolectric keeps two folders: make them one.
        String files = device.app.getExternalFilesDir(null).getPath();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(files.substring(0, files.indexOf("/Android"))));
    }

    void start() {
        main = device.startMain(true);
        device.fix(main, 55.7539, lon);
        main.onCreateOptionsMenu(new RoboMenu(main));
    }

    String button(int id) {
        return text(main, id);
    }

    <T extends Activity> T menu(int item, Class<T> screen) {
        shadowOf(main).clickMenuItem(item);
        device.answerAsUser(main);
        return open(main, screen);
    }

    /** The control menu (options menu item 1), then one of its rows. */
    void controlMenu(int row) {
        Upr_seli menu = menu(R.id.action_settings0, Upr_seli.class);
        tap(menu.findViewById(row));
        close(main, menu);
    }

    /** button2's list of the active base or file, its name on top. */
    RedactSelMarsh targets(String name) {
        tap(main.findViewById(R.id.button2));
        RedactSelMarsh targets = open(main, RedactSelMarsh.class);
        assertEquals(name, text(targets, R.id.tvData1));
        return targets;
    }

    /** A target chosen in that list: guidance to it starts. */
    void guideTo(RedactSelMarsh targets, String name) {
        pick(targets, name);
        close(main, targets);
        device.answerAsUser(main);
        assertTrue(button(R.id.button2), button(R.id.button2).matches("(?s)To destination: \\d+ m\n" + name));
        assertEquals("Stop", button(R.id.button5));
    }

    static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static String marshrut() throws Exception {
        return read("AyAyfree/Marshrut.txt");
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(ext(path).toPath()), StandardCharsets.UTF_8);
    }

    static void write(String path, String text) throws Exception {
        ext(path).getParentFile().mkdirs();
        Files.write(ext(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void seek(Activity screen, int bar, int value) {
        ((SeekBar) screen.findViewById(bar)).setProgress(value);
    }

    /** A finger tap on a view that handles touches itself. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the screen the parent has just started for a result. */
    static <T extends Activity> T open(Activity parent, Class<T> screen) {
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull(screen.getSimpleName() + " was not started", next);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    /** Back, unless the screen closed itself; its result goes to the parent. */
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

    /** The name editor: returns the name it offers, takes the name, OK. */
    static String nameEditor(Activity parent, String name) {
        RedactActivity editor = open(parent, RedactActivity.class);
        String offered = text(editor, R.id.etName);
        type(editor, R.id.etName, name);
        editor.findViewById(R.id.btnOK).performClick();
        close(parent, editor);
        return offered;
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
        fail("no row " + text);
        return -1;
    }

    static void pick(Activity screen, String text) {
        pick(screen, row(screen, text));
    }

    /** A tap on a row that opens a screen. */
    static <T extends Activity> T pick(Activity screen, String text, Class<T> opened) {
        pick(screen, text);
        return open(screen, opened);
    }

    static void pick(Activity screen, int row) {
        shadowOf(list(screen)).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    /** A long press on a row, then an item of its menu. */
    static void longPress(Activity screen, String row, String item) {
        ListView list = list(screen);
        list.showContextMenuForChild(list.getChildAt(row(screen, row) - list.getFirstVisiblePosition()));
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (String.valueOf(menu.getListView().getItemAtPosition(i)).equals(item)) {
                shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + item);
    }
}
