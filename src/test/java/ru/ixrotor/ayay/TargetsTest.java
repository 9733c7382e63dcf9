/*
 * Drives the target screens end to end: each test starts MainActivity through Device, changes
 * settings by rewriting nastroici_AyAy and restarting, and opens child screens by tapping. Results
 * from children are handed back to the parent explicitly with answer, because a finished child
 * does not return to its parent on its own. Each test then checks what the app wrote to
 * Marshrut.txt, the button texts and the last spoken line. The static helpers are shared, and LAT,
 * LON is the fix against which every expected distance is measured.
 */
package ru.ixrotor.ayay;

// Saving and choosing targets. The helpers serve WidgetShareTest too.

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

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

    /**
     * Seven decimals, so the editor's coordinate fields can be compared digit for digit.
     */
    static final double LAT = 55.7539123, LON = 37.6208456;

    /** The settings the app saved, with changes: position, value, ... */
    static String settings(String... changes) throws Exception {
        // The cast passes the strings as the varargs array of Steps.with, so they are read as
        // position, value pairs.
        return Steps.with(read("nastroici_AyAy"), (Object[]) changes);
    }

    /** The user leaves, changes settings and comes back through the intent. */
    static MainActivity restart(Device device, Intent intent, String... changes) throws Exception {
        // The old screen runs through its full lifecycle before the file is rewritten, so the new
        // screen reads the changed settings.
        device.controller.pause().stop().destroy();
        write("nastroici_AyAy", settings(changes));
        return device.startMain(intent, true);
    }

    /** The point editor's name|latitude|longitude|degrees. */
    static String fields(RedactActivity e) {
        // Joining with '|' lets one assertEquals check all four fields; an empty degrees view
        // leaves a trailing '|', as in "Gamma|55.8|37.7|".
        return text(e.nameEdit) + "|" + text(e.chirotaEdit) + "|" + text(e.dolgotaEdit) + "|" + text(e.degreesView);
    }

    /** Hands the finished child's result to the parent. */
    static void answer(Device device, Activity parent, Activity child) {
        // If the child were still open, the step under test would not have finished it, so this
        // check fails first with a clear cause.
        assertTrue(child.isFinishing());
        Device.answer(parent, child);
        device.answerAsUser(parent);
    }

    /** A whole Back key press (down and up) through the window, unlike Device.back. */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return items;
    }

    /** A long press on a row of the point list, then a context menu item. */
    static void contextMenu(RedactSelMarsh screen, int row, String title) {
        ShadowLooper.idleMainLooper();
        // getChildAt counts only visible children, so the first visible position is subtracted.
        // Idling first lets the list lay out its rows.
        assertTrue(screen.listView.getChildAt(row - screen.listView.getFirstVisiblePosition()).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        int i = 0;
        // The loop has no upper bound, so the title must be one of the menu's entries.
        while (!title.equals(((MenuItem) entries.getItem(i)).getTitle().toString())) {
            i++;
        }
        shadowOf(menu).clickOnItem(i);
    }

    static RedactSelMarsh pointList(Device device, MainActivity main) {
        tap(main, R.id.button2);
        device.answerAsUser(main);
        return open(main, RedactSelMarsh.class);
    }

    static String metres(double lat, double lon) {
        // The distance from LAT, LON, rounded to whole metres as the list shows it. For (55.80,
        // LON) this is about 5.1 km, which the caller reformats into km and m.
        return Math.round(Device.location(LAT, LON).distanceTo(Device.location(lat, lon))) + " m";
    }

    // button4 saves the position through the point editor; without a fix it says so.
    @Test
    public void button4SavesCurrentPosition() throws Exception {
        Device device = new Device();
        device.startMain(true);
        // Names by number (24), no guidance to a received point (25), speech (27).
        MainActivity main = restart(device, new Intent(), "24", "false", "25", "false", "27", "true");
        tap(main, R.id.button4);
        device.answerAsUser(main);
        // Without a fix, button4 only speaks: peekNextStartedActivity returns null, so no editor
        // was started.
        assertEquals("Location unknown", Device.lastSaid());
        assertNull(shadowOf(main).peekNextStartedActivity());

        device.fix(main, LAT, LON);
        tap(main, R.id.button4);
        device.answerAsUser(main);
        RedactActivity editor = open(main, RedactActivity.class);
        // The degrees text is derived from the decimals: 0.7539123° is 45.2347', and 0.2347' is
        // 14.084''; 0.6208456° is 37.2507', and 0.2507' is 15.044''.
        assertEquals("Point-1|55.7539123|37.6208456|55°45'14.084'', 37°37'15.044''", fields(editor));
        editor.nameEdit.setText("Home/yard;gate,2");
        // '/' and ';' separate fields in the route file, so they are replaced: '/' with U+2215 and
        // ';' with ':', and ',' becomes '.' as well.
        assertEquals("Home\u2215yard:gate.2", text(editor.nameEdit));
        editor.okButton.performClick();
        answer(device, main, editor);
        // The point starts a new base, Base-1, which is appended after the "///" that closes the
        // file's earlier content.
        assertTrue(read("Marshrut.txt").endsWith("///Base-1//Home\u2215yard:gate.2/55.7539123/37.6208456;///"));
        assertEquals("Home\u2215yard:gate.2 saved.", Device.lastSaid());

        // Naming by date and time on (24); a fix south of the equator, near Greenwich, few digits.
        main = restart(device, new Intent(), "24", "true");
        // A negative latitude and a short longitude show that the fields keep the sign and pad to
        // seven decimals: -34.6037000 and 2.2900000.
        device.fix(main, -34.6037, 2.29);
        tap(main, R.id.button4);
        device.answerAsUser(main);
        editor = open(main, RedactActivity.class);
        // The name comes from the clock, so only its shape, dd.mm.yyyy hh:mm:ss, is checked.
        assertTrue(text(editor.nameEdit).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("-34.6037000|2.2900000", text(editor.chirotaEdit) + "|" + text(editor.dolgotaEdit));
    }

    // button2 lists the base with distances, the nearest in view; search, Back; a tap targets.
    @Test
    public void button2ChoosesTarget() throws Exception {
        Device device = new Device();
        String base = "Base-1//";
        // Ten points, Ad to Jd; c - 'A' runs from 0 to 9, which gives latitudes 55.80 to 55.89.
        // Only Dd is placed close by.
        for (char c = 'A'; c <= 'J'; c++) {
            // Dd is 66 m away, the others 5 to 16 km north.
            base += c + "d" + (c == 'D' ? "/55.7545000/37.6210000;" : "/55.8" + (c - 'A') + "00000/37.6208456;");
        }
        write("Marshrut.txt", base + "///");
        device.startMain(true);
        // Explanations (70): the offer of guidance shows as a message.
        MainActivity main = restart(device, new Intent(), "70", "true");
        device.fix(main, LAT, LON);
        RedactSelMarsh screen = pointList(device, main);
        ShadowLooper.idleMainLooper();
        List<String> shown = items(screen.listView);
        // Ad lies at 55.80, about 5.1 km away. The regex turns a four-digit count such as "5125 m"
        // into "5 km 125 m", the way the list writes distances of 1000 m and more.
        assertEquals("Ad\n" + metres(55.80, LON).replaceFirst("(\\d)(\\d{3}) m", "$1 km $2 m"), shown.get(0));
        assertEquals("Dd\n66 m", shown.get(3));
        // The nearest point, Dd at row 3, is the first row visible.
        assertEquals(3, screen.listView.getFirstVisiblePosition());

        shadowOf(screen).clickMenuItem(R.id.searchmen);
        screen.searchField.setText("d");
        // Every name contains a lower-case d, yet only Dd remains.
        assertEquals(List.of("Dd\n66 m"), items(screen.listView));
        // Back with search open restores the full list instead of finishing the screen, even when
        // the search matched nothing.
        pressBack(screen);
        assertFalse(screen.isFinishing());
        assertEquals(shown, items(screen.listView));
        shadowOf(screen).clickMenuItem(R.id.searchmen);
        screen.searchField.setText("x"); // no match
        pressBack(screen);
        assertEquals(shown, items(screen.listView));

        shadowOf(screen).clickMenuItem(R.id.searchmen);
        screen.searchField.setText("D");
        // After filtering, position 0 is Dd, so Dd becomes the target, not Ad.
        screen.listView.performItemClick(null, 0, 0);
        answer(device, main, screen);
        assertEquals("To destination: 66 m\nDd", text(main, R.id.button2));
        assertEquals(main.getString(R.string.strus7), device.messages.get(device.messages.size() - 1));
        // Choosing a target changes button5 to Stop.
        assertEquals("Stop", text(main, R.id.button5));
    }

    // Copy, cut, paste and edit in the point list; Back stores the base.
    @Test
    public void pointListEditsBase() throws Exception {
        Device device = new Device();
        write("Marshrut.txt", "Base-1//Alpha/55.76/37.62;Beta/55.75/37.61;Gamma/55.8/37.7;///");
        MainActivity main = device.startMain(true);
        RedactSelMarsh screen = pointList(device, main);
        // Trace: copying Alpha and pasting on row 2 gives Alpha, Beta, Gamma, Alpha, so Paste
        // inserts after the pressed row; cutting row 1 then removes Beta.
        contextMenu(screen, 0, "Copy");
        contextMenu(screen, 2, "Paste");
        contextMenu(screen, 1, "Cut");
        assertEquals(List.of("Alpha", "Gamma", "Alpha"), items(screen.listView));
        contextMenu(screen, 1, "Edit");
        RedactActivity editor = open(screen, RedactActivity.class);
        // Opened from the list, the editor leaves the degrees field empty.
        assertEquals("Gamma|55.8|37.7|", fields(editor));
        editor.nameEdit.setText("Delta");
        editor.chirotaEdit.setText("55.81");
        editor.okButton.performClick();
        answer(device, screen, editor);
        assertEquals(List.of("Alpha", "Delta", "Alpha"), items(screen.listView));
        pressBack(screen);
        answer(device, main, screen);
        // Only the latitude changed, so Delta keeps Gamma's longitude of 37.7.
        assertTrue(read("Marshrut.txt").endsWith("//Alpha/55.76/37.62;Delta/55.81/37.7;Alpha/55.76/37.62;///"));

        // Started with no clipboard extra: Paste adds nothing.
        tap(main, R.id.button2);
        device.answerAsUser(main);
        // The intent that main started is taken and stripped of Clip, so the list starts as if no
        // clipboard had been passed.
        Intent noClip = started(main, RedactSelMarsh.class);
        noClip.removeExtra("Clip");
        // setup runs create, start and resume, as the system would for the started intent.
        screen = Robolectric.buildActivity(RedactSelMarsh.class, noClip).setup().get();
        contextMenu(screen, 0, "Paste");
        assertEquals(List.of("Alpha", "Delta", "Alpha"), items(screen.listView));
    }

    // A geo: link goes through Geo_scheme to the point editor, which stores the point:
    // at once, as the new target, while "guide to a received point" (25) is on; else on OK.
    @Test
    public void geoLinkStoresPoint() throws Exception {
        Device device = new Device();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.751244,37.618423"));
        Geo_scheme geo = Robolectric.buildActivity(Geo_scheme.class, link).setup().get();
        // Geo_scheme forwards the link's data unchanged to the screen it starts.
        Intent forwarded = shadowOf(geo).getNextStartedActivity();
        assertEquals(link.getData(), forwarded.getData());
        MainActivity main = device.startMain(forwarded, true);
        RedactActivity editor = open(main, RedactActivity.class);
        // The name is "geo", and the coordinates keep the link's own digits.
        assertEquals("geo|55.751244|37.618423|", fields(editor));
        answer(device, main, editor);
        assertTrue(read("Marshrut.txt").endsWith("///Base-1//geo/55.751244/37.618423;///"));
        // With setting 25 on, the point is stored without pressing OK and becomes the destination
        // at once.
        assertEquals("Destination: geo", text(main, R.id.button2));

        main = restart(device, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.7600000,37.6200000")), "25", "false");
        editor = open(main, RedactActivity.class);
        // 0.76° is 45.6', and 0.6' is 36.000''; 0.62° is 37.2', and 0.2' is 12.000''.
        assertEquals("geo|55.7600000|37.6200000|55°45'36.000'', 37°37'12.000''", fields(editor));
        editor.okButton.performClick();
        answer(device, main, editor);
        // The second point is appended to the same base, after the first geo point.
        assertTrue(read("Marshrut.txt").endsWith("geo/55.751244/37.618423;geo/55.7600000/37.6200000;///"));
    }

    // Control menu, "Projection": by distance and azimuth into the point editor; empty
    // fields: the hint.
    @Test
    public void projectionOpensOffsetPoint() throws Exception {
        Device device = new Device();
        MainActivity main = device.startMain(true);
        device.fix(main, LAT, LON);
        shadowOf(main).clickMenuItem(R.id.action_settings0);
        Upr_seli menu = open(main, Upr_seli.class, 4);
        assertEquals("Projection", text(menu, R.id.textView11));
        tap(menu, R.id.textView11);
        answer(device, main, menu);
        ProecsiaActivity projection = open(main, ProecsiaActivity.class, 6);
        // The coordinates are prefilled from the current fix.
        assertEquals("55.7539123, 37.6208456", text(projection.coordsEdit));
        projection.distanceEdit.setText("1000");
        projection.editButton.performClick();
        // With the azimuth still empty, the hint is shown and the screen stays open.
        assertEquals("Distance (m), Azimuth (deg)", ShadowToast.getTextOfLatestToast());
        assertFalse(projection.isFinishing());
        projection.azimuthEdit.setText("90");
        projection.editButton.performClick();
        answer(device, main, projection);
        RedactActivity editor = open(main, RedactActivity.class);
        // 1000 m due east.
        assertEquals("Projection|55.7539123|37.6368452|55°45'14.084'' 37°38'12.643''", fields(editor));
        editor.okButton.performClick();
        answer(device, main, editor);
        assertTrue(read("Marshrut.txt").endsWith("///Base-1//Projection/55.7539123/37.6368452;///"));
    }
}
