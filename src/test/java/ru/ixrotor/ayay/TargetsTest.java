package ru.ixrotor.ayay;

// Issue 6: saving and choosing targets, through the main screen as a user works it.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TargetsTest {

    static final double LAT = 55.7539123, LON = 37.6208456;

    /** The settings the app saved on leaving, with some positions changed by the user. */
    static String settings(String... positionValue) throws Exception {
        String[] values = read("nastroici_AyAy").split(";");
        for (int i = 0; i < positionValue.length; i += 2) {
            values[Integer.parseInt(positionValue[i])] = positionValue[i + 1];
        }
        return String.join(";", values);
    }

    static void write(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "AyAyfree/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "AyAyfree/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The user leaves the app, changes these settings (position, value, ...) and comes back. */
    static MainActivity restart(Device device, Intent intent, String... changes) throws Exception {
        device.controller.pause().stop().destroy();
        write("nastroici_AyAy", settings(changes));
        device.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        device.answerAsUser(device.controller.get());
        return device.controller.get();
    }

    /** A tap in the middle of a view that acts on touch (the main screen's buttons, menu rows). */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        int x = view.getResources().getDisplayMetrics().widthPixels / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts, for real, the screen the parent asked for with startActivityForResult. */
    static <T extends Activity> T open(Activity parent, Class<T> type) {
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void answer(Device device, Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        device.answerAsUser(parent);
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** A long press on a row of the point list, then the context menu item with that title. */
    static void contextMenu(RedactSelMarsh screen, int row, String title) {
        ShadowLooper.idleMainLooper();
        ListView list = screen.listView;
        assertTrue(list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (title.equals(((MenuItem) entries.getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    static String metres(double lat, double lon) {
        Location here = Device.location(LAT, LON), there = Device.location(lat, lon);
        return Math.round(here.distanceTo(there)) + " m";
    }

    // Job 6.1: button4 saves the current position through the point editor; without a fix it
    // only says so.
    @Test
    public void button4SavesCurrentPosition() throws Exception {
        Device device = new Device();
        device.startMain(true);
        // Names by number (24 off), no guidance to a received point (25 off), speech on (27).
        MainActivity main = restart(device, new Intent(), "24", "false", "25", "false", "27", "true");
        tap(main, R.id.button4);
        device.answerAsUser(main);
        assertEquals("Location unknown", Device.lastSaid());
        assertNull(shadowOf(main).peekNextStartedActivity());

        device.fix(main, LAT, LON);
        tap(main, R.id.button4);
        device.answerAsUser(main);
        RedactActivity editor = open(main, RedactActivity.class);
        assertEquals("Point-1", editor.nameEdit.getText().toString());
        assertEquals("55.7539123", editor.chirotaEdit.getText().toString());
        assertEquals("37.6208456", editor.dolgotaEdit.getText().toString());
        assertEquals("55°45'14.084'', 37°37'15.044''", editor.degreesView.getText().toString());
        editor.nameEdit.setText("Home/yard;gate,2");
        assertEquals("Home\u2215yard:gate.2", editor.nameEdit.getText().toString());
        editor.okButton.performClick();
        answer(device, main, editor);
        assertTrue(read("Marshrut.txt"), read("Marshrut.txt").contains("///Base-1//Home\u2215yard:gate.2/55.7539123/37.6208456;///"));
        assertEquals("Home\u2215yard:gate.2 saved.", Device.lastSaid());

        // With naming by date and time (24 on) the name is the current date and time.
        main = restart(device, new Intent(), "24", "true");
        device.fix(main, LAT, LON);
        tap(main, R.id.button4);
        device.answerAsUser(main);
        editor = open(main, RedactActivity.class);
        assertTrue(editor.nameEdit.getText().toString().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    // Job 6.2: button2 lists the active base with distances, the nearest at hand; search filters
    // by the start of the name, Back leaves the search; a tap makes the point the target.
    @Test
    public void button2ChoosesTarget() throws Exception {
        Device device = new Device();
        String base = "Base-1//";
        for (char c = 'A'; c <= 'J'; c++) {
            // D is 66 m away, the others 5 to 16 km to the north.
            base += c + (c == 'D' ? "/55.7545000/37.6210000;" : "/55.8" + (c - 'A') + "00000/37.6208456;");
        }
        write("Marshrut.txt", base + "///");
        device.startMain(true);
        // Explanations before each command (70), so the offer of guidance shows as a message.
        MainActivity main = restart(device, new Intent(), "70", "true");
        device.fix(main, LAT, LON);
        tap(main, R.id.button2);
        device.answerAsUser(main);
        RedactSelMarsh screen = open(main, RedactSelMarsh.class);
        ShadowLooper.idleMainLooper();
        List<String> shown = items(screen.listView);
        assertEquals(10, shown.size());
        assertEquals("A\n" + metres(55.80, LON).replaceFirst("(\\d)(\\d{3}) m", "$1 km $2 m"), shown.get(0));
        assertEquals("D\n" + metres(55.7545, 37.621), shown.get(3));
        assertEquals(3, screen.listView.getFirstVisiblePosition());

        shadowOf(screen).clickMenuItem(R.id.searchmen);
        screen.searchField.setText("d");
        assertEquals(List.of(shown.get(3)), items(screen.listView));
        back(screen);
        assertFalse(screen.isFinishing());
        assertEquals(shown, items(screen.listView));
        assertEquals(View.GONE, screen.searchField.getVisibility());

        shadowOf(screen).clickMenuItem(R.id.searchmen);
        screen.searchField.setText("D");
        screen.listView.performItemClick(null, 0, 0);
        answer(device, main, screen);
        assertEquals("To destination: 66 m\nD", text(main, R.id.button2));
        assertEquals(main.getString(R.string.strus7), device.messages.get(device.messages.size() - 1));
        assertEquals("Stop", text(main, R.id.button5));
    }

    // Job 6.3: copy, cut, paste and edit in the point list's context menu; Back stores the base.
    @Test
    public void pointListEditsBase() throws Exception {
        Device device = new Device();
        write("Marshrut.txt", "Base-1//Alpha/55.7600000/37.6200000;Beta/55.7545000/37.6210000;"
                + "Gamma/55.8000000/37.7000000;///");
        MainActivity main = device.startMain(true);
        tap(main, R.id.button2);
        device.answerAsUser(main);
        RedactSelMarsh screen = open(main, RedactSelMarsh.class);
        contextMenu(screen, 0, "Copy");
        contextMenu(screen, 2, "Paste");
        contextMenu(screen, 1, "Cut");
        assertEquals(List.of("Alpha", "Gamma", "Alpha"), items(screen.listView));
        contextMenu(screen, 1, "Edit");
        RedactActivity editor = open(screen, RedactActivity.class);
        assertEquals("Gamma", editor.nameEdit.getText().toString());
        assertEquals("55.8000000", editor.chirotaEdit.getText().toString());
        editor.nameEdit.setText("Delta");
        editor.chirotaEdit.setText("55.8100000");
        editor.dolgotaEdit.setText("37.7100000");
        editor.okButton.performClick();
        answer(device, screen, editor);
        assertEquals(List.of("Alpha", "Delta", "Alpha"), items(screen.listView));
        back(screen);
        answer(device, main, screen);
        assertTrue(read("Marshrut.txt"), read("Marshrut.txt").endsWith("///Base-1//Alpha/55.7600000/37.6200000;Delta/55.8100000/37.7100000;"
                + "Alpha/55.7600000/37.6200000;///"));
    }

    // Job 6.4: a geo: link from another app goes through Geo_scheme to MainActivity's point
    // editor, whose OK stores the point; with "guide to a received point" on (the default) the
    // editor returns at once and the point becomes the target.
    @Test
    public void geoLinkStoresPoint() throws Exception {
        Device device = new Device();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.751244,37.618423"));
        Geo_scheme geo = Robolectric.buildActivity(Geo_scheme.class, link).setup().get();
        Intent forwarded = shadowOf(geo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(link.getData(), forwarded.getData());
        device.controller = Robolectric.buildActivity(MainActivity.class, forwarded).setup();
        MainActivity main = device.controller.get();
        device.answerAsUser(main);
        RedactActivity editor = open(main, RedactActivity.class);
        assertEquals("55.751244", editor.chirotaEdit.getText().toString());
        assertEquals("37.618423", editor.dolgotaEdit.getText().toString());
        answer(device, main, editor);
        assertTrue(read("Marshrut.txt"), read("Marshrut.txt").endsWith("///Base-1//geo/55.751244/37.618423;///"));
        assertEquals("Destination: geo", text(main, R.id.button2));

        // "Guide to a received point" off (25): the editor waits for OK.
        main = restart(device, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.7600000,37.6200000")),
                "25", "false");
        editor = open(main, RedactActivity.class);
        assertFalse(editor.isFinishing());
        assertEquals("55.7600000", editor.chirotaEdit.getText().toString());
        assertEquals("55°45'36.000'', 37°37'12.000''", editor.degreesView.getText().toString());
        editor.okButton.performClick();
        answer(device, main, editor);
        assertTrue(read("Marshrut.txt"), read("Marshrut.txt").endsWith("geo/55.751244/37.618423;geo/55.7600000/37.6200000;///"));
    }

    // Job 6.5: the projection screen offsets "lat, lon" by a distance and an azimuth and opens the
    // result in the point editor; an empty field only shows the hint.
    @Test
    public void projectionOpensOffsetPoint() throws Exception {
        Device device = new Device();
        MainActivity main = device.startMain(true);
        device.fix(main, LAT, LON);
        // Nothing on the screens starts it (see the report): MainActivity's own opener.
        main.openProecsiaActivity(main.latitude, main.longitude);
        ProecsiaActivity projection = open(main, ProecsiaActivity.class);
        assertEquals("55.7539123, 37.6208456", projection.et1.getText().toString());
        projection.et2.setText("1000");
        projection.bt2.performClick();
        assertEquals("Distance (m), Azimuth (deg)", ShadowToast.getTextOfLatestToast());
        assertFalse(projection.isFinishing());
        projection.et3.setText("90");
        projection.bt2.performClick();
        answer(device, main, projection);
        RedactActivity editor = open(main, RedactActivity.class);
        // 1000 m due east: the latitude stays, the longitude grows by 0.0159996 degrees.
        assertEquals("Projection", editor.nameEdit.getText().toString());
        assertEquals("55.7539123", editor.chirotaEdit.getText().toString());
        assertEquals("37.6368452", editor.dolgotaEdit.getText().toString());
        assertEquals("55°45'14.084'' 37°38'12.643''", editor.degreesView.getText().toString());
        editor.okButton.performClick();
        answer(device, main, editor);
        assertTrue(read("Marshrut.txt"), read("Marshrut.txt").endsWith("///Base-1//Projection/55.7539123/37.6368452;///"));
    }
}
