/*
 * Checks screens that pass values to one another through files, intents and activity results,
 * using the real activities wherever a test can drive them. Each test builds the starting screen
 * and opens the child with the intent and request code its caller built. It feeds the child taps,
 * then hands its result back with answer(), child before parent, before checking the caller. The
 * final state is read from the files the app writes when it closes.
 */
package ru.ixrotor.ayay;

// Values one screen writes and another reads, through the real screens, each started
// with the intent its caller builds.

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;
import static ru.ixrotor.ayay.Steps.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensAgreeTest {

    private final Device device = new Device();

    // Item 1: configured from a point of the app's base (its settings and route files in
    // AyAyfree, DIR_gpx passed on), a widget shows the point; a tap opens the app with it.
    @Test
    public void widgetFromAppBase() throws Exception {
        // One base, Home, with one point, Well; the widget's label and coordinates come from this
        // record.
        write("Marshrut.txt", "Home//Well/55.760123/37.620456;///");
        device.startMain(true);
        // The app runs and closes once, so its files exist before the configuration screen reads
        // them.
        close(device);
        AppWidgetManager widgets = AppWidgetManager.getInstance(device.app);
        // The widget is created through the shadow, and its id goes in as EXTRA_APPWIDGET_ID, as a
        // launcher would pass it.
        int id = shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, new Intent(device.app,
                ConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // The point list the configuration screen starts with request code 1; row 0 is Well.
        RedactSelMarsh points = open(config, RedactSelMarsh.class, 1);
        tapRow(points, 0);
        answer(config, points);
        answer(config, open(config, ViborProfil.class, 3)); // no profile saved yet
        config.onClick(null); // its OK button

        TextView label = shadowOf(widgets).getViewFor(id).findViewById(R.id.tvW);
        assertEquals("Well", text(label));
        label.performClick();
        // The coordinates return with seven decimals, 55.760123 as 55.7601230, joined by a comma.
        assertEquals("55.7601230,37.6204560", shadowOf(device.app).getNextStartedActivity().getStringExtra("coord"));
    }

    // Item 2: a profile saved from the settings screen is listed by the chooser and loads.
    @Test
    public void savedProfileListedAndLoads() throws Exception {
        MainActivity main = device.startMain(true);
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        Spisoc settings = open(main, Spisoc.class, 16);
        tapRow(settings, 6); // name a profile
        // Row 6 starts RedactActivity with request 6; its result, the name Walk, is handed back
        // here instead of running the editor.
        shadowOf(settings).receiveResult(started(settings, RedactActivity.class, 6), Activity.RESULT_OK,
                new Intent().putExtra("ime", "Walk"));
        answer(main, settings);
        // The profile file as first saved, kept to compare after loading.
        String walk = read("Profili/Walk");

        shadowOf(main).clickMenuItem(R.id.action_settings2);
        settings = open(main, Spisoc.class, 16);
        // Changes the settings after the profile was saved, so loading it has to undo this.
        tapRow(settings, 9); // confirmation messages on
        answer(main, settings);

        shadowOf(main).clickMenuItem(R.id.action_settings2);
        // With messages now on, the menu click raises one that must be answered before the
        // settings screen opens.
        device.answerAsUser(main);
        settings = open(main, Spisoc.class, 16);
        tapRow(settings, 7); // choose a profile
        ViborProfil profiles = open(settings, ViborProfil.class, 7);
        assertEquals("Walk", row(profiles, 0));
        tapRow(profiles, 0);
        answer(settings, profiles);
        answer(main, settings);
        // The load toast is lang[35] followed by the profile name.
        assertEquals(language()[35] + "Walk", ShadowToast.getTextOfLatestToast());
        close(device);
        assertEquals("Walk", read("profili.txt"));
        assertEquals(walk, read("nastroici_AyAy")); // messages off again, as saved in the profile
    }

    // Item 3: the GPX chooser opens in the app's GPX folder and offers delete/rename there.
    @Test
    public void gpxChooserInAppFolder() throws Exception {
        // Phone-like storage, so the app's GPX folder is where the test writes the file.
        device.storageAsOnPhone();
        MainActivity main = device.startMain(true);
        write("GPX/walk.gpx", "<gpx>\n<wpt lat=\"55.76\" lon=\"37.62\">\n<name>Well</name>\n</wpt>\n</gpx>");
        shadowOf(main).clickMenuItem(R.id.action_settings1);
        RedactMarshrut bases = open(main, RedactMarshrut.class, 10);
        tapRow(bases, 0); // the GPX file entry
        answer(main, bases);
        // The chooser is started from main with request 7 and lists the folder's only file.
        Vibor_dir chooser = open(main, Vibor_dir.class, 7);
        ListView list = chooser.findViewById(R.id.lvMain);
        assertEquals("walk.gpx", row(chooser, 0));

        // The long click comes first, as on a device, before the context menu is built.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        List<Object> titles = new ArrayList<>(); // its context menu
        // The proxy answers every ContextMenu call by keeping its fourth argument, the title in
        // add(group, id, order, title), and returns null either way.
        chooser.onCreateContextMenu((ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> titles.add(args[3]) ? null : null),
                list, null);
        String[] lang = language();
        assertTrue(titles.containsAll(Arrays.asList(lang[99], lang[100], lang[101])));
        // The menu info gives position 0, the only row, walk.gpx.
        chooser.onContextItemSelected(new RoboMenuItem(1) { // delete
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        answer(main, chooser);
        assertFalse(file("GPX/walk.gpx").exists());
    }

    // Item 4: row 0 of the hint-calculation screen edits the course settings (request 3); they
    // come back to MainActivity as edited while the azimuth settings stay as they were.
    @Test
    public void courseSettingsComeBack() throws Exception {
        write("nastroici_AyAy", NON_DEFAULTS); // confirmation messages on
        write("Marshrut.txt", ROUTE);
        MainActivity main = device.startMain(true);
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        device.answerAsUser(main);
        Spisoc settings = open(main, Spisoc.class, 16);
        tapRow(settings, 1);
        device.answerAsUser(settings);
        // Explanations are on, so each level's message is answered before its child screen is
        // opened.
        SposobRscheta method = open(settings, SposobRscheta.class, 1);
        tapRow(method, 0); // by GPS course, after its message
        assertEquals(method.getString(R.string.strus12), ok());
        SpocobPolucheni course = open(method, SpocobPolucheni.class, 3);
        ListView rows = course.findViewById(R.id.lvMain); // positions 5, 10, 13
        assertEquals("[false, true, true]", Arrays.toString(new boolean[] {rows.isItemChecked(0),
                rows.isItemChecked(1), rows.isItemChecked(2)}));
        tapRow(course, 1);
        Intent toValues = started(course, VremRasstoanie.class, 4);
        // The values screen gets position 46 as pr_int1 (17) and position 43 as pr_int2 (33);
        // sending back 27 and 43 ends as 46=27 and 43=43 in the saved file.
        assertEquals(17, toValues.getIntExtra("pr_int1", 0)); // position 46
        assertEquals(33, toValues.getIntExtra("pr_int2", 0)); // position 43
        shadowOf(course).receiveResult(toValues, Activity.RESULT_OK,
                new Intent(toValues).putExtra("pr_int1", 27).putExtra("pr_int2", 43));
        // Closing runs from the child up: Back, then answer, at each level, so the edited values
        // travel up to main before the app closes.
        back(course);
        answer(method, course);
        back(method);
        answer(settings, method);
        back(settings);
        answer(main, settings);
        close(device);
        // Row 0 sets 1 on, 2 off (22 follows 1); course row 1 leaves only 10 on.
        assertEquals(with(NON_DEFAULTS, 1, true, 2, false, 13, false, 22, true, 43, 43, 46, 27),
                read("nastroici_AyAy"));
    }
}
