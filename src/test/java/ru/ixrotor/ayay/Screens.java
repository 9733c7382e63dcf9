/*
 * Base class for screen tests that walk the app as a user would. Before each test it builds a new
 * Device with phone-like storage, and start() opens the main screen with a location and its
 * options menu. The helpers tap views and list rows, open child screens, and close them. Child
 * activities do not return to their parent on their own, so close() first ends a screen with Back
 * and only then hands its result to the parent; the order matters. Rows are found by their text
 * and the test fails when none matches.
 */
package ru.ixrotor.ayay;

// The user's hands for BasesGpxTest and SettingsTest: taps, list rows and long-press menus, Back,
// and each screen's result handed to the screen that started it.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

abstract class Screens {

    /**
     * First record of the route file the subclasses write, placed before base records such as
     * Base-1.
     */
    static final String HEADER = "Файл GPX//prov/00.0000/00.0000;///";

    Device device;
    MainActivity main;
    /**
     * The user's longitude: start() places the user there, and SettingsTest.hint() moves it east
     * on every simulated location, so it carries over from one hint to the next in a test.
     */
    double lon = 37.6208;

    @Before
    public void device() {
        device = new Device();
        device.storageAsOnPhone();
    }

    void start() {
        main = device.startMain(true);
        device.fix(main, 55.7539, lon);
        // Builds the options menu so that clickMenuItem later finds its items.
        main.onCreateOptionsMenu(new RoboMenu(main));
    }

    <T extends Activity> T menu(int item, Class<T> screen) {
        // Clicks the item, lets the device answer any message it raised, then returns the screen
        // that was started.
        shadowOf(main).clickMenuItem(item);
        device.answerAsUser(main);
        return open(main, screen);
    }

    /** The control menu (options menu item 1), then one of its rows. */
    void controlMenu(int row) {
        Upr_seli menu = menu(R.id.action_settings0, Upr_seli.class);
        tap(menu.findViewById(row));
        // The control menu is closed after its row acts, so its result reaches main.
        close(main, menu);
    }

    /** button2's list of the active base or file, its name on top. */
    RedactSelMarsh targets(String name) {
        tap(main, R.id.button2);
        RedactSelMarsh targets = open(main, RedactSelMarsh.class);
        assertEquals(name, text(targets, R.id.tvData1));
        return targets;
    }

    /** A target chosen in that list: guidance to it starts. */
    void guideTo(RedactSelMarsh targets, String name) {
        pick(targets, name);
        close(main, targets);
        device.answerAsUser(main);
        // The button text is also the failure message, so a mismatch shows what was on screen.
        assertTrue(text(main, R.id.button2), text(main, R.id.button2).matches("(?s)To destination: \\d+ m\n" + name));
        assertEquals("Stop", text(main, R.id.button5));
    }

    static String marshrut() throws Exception {
        return read("Marshrut.txt");
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void seek(Activity screen, int bar, int value) {
        ((SeekBar) screen.findViewById(bar)).setProgress(value);
    }

    /** Back, unless the screen closed itself; its result goes to the parent. */
    static void close(Activity parent, Activity screen) {
        // A screen that finished itself, for example on OK, only gets answered; otherwise back()
        // is tried, then onBackPressed() if the screen still runs.
        if (!screen.isFinishing()) {
            back(screen);
            if (!screen.isFinishing()) {
                screen.onBackPressed();
            }
        }
        // Comes after the screen has finished, so the parent receives the result that screen set.
        answer(parent, screen);
    }

    /** The name editor: returns the name it offers, takes the name, OK. */
    static String nameEditor(Activity parent, String name) {
        RedactActivity editor = open(parent, RedactActivity.class);
        // The offered name is read before typing replaces it.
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
        // The first row whose text starts with the given text wins, so a shorter prefix earlier in
        // the list takes precedence.
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) {
                return i;
            }
        }
        // fail throws, so the -1 is never returned.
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
        // Runs whatever the click posted, such as starting a screen or showing a dialog, before
        // the caller looks.
        ShadowLooper.idleMainLooper();
    }

    /** A long press on a row, then an item of its menu. */
    static void longPress(Activity screen, String row, String item) {
        ListView list = list(screen);
        // getChildAt counts only the visible rows, hence the subtraction of the first visible
        // position.
        list.showContextMenuForChild(list.getChildAt(row(screen, row) - list.getFirstVisiblePosition()));
        ShadowLooper.idleMainLooper();
        // The long-press menu is taken as the latest dialog, an AlertDialog, and its items are
        // matched by exact text.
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
