package ru.ixrotor.ayay;

// Issue 8: bases, GPX/KML files and track recording, each job gone through on the app's screens.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Screens.close;
import static ru.ixrotor.ayay.Screens.ext;
import static ru.ixrotor.ayay.Screens.longPress;
import static ru.ixrotor.ayay.Screens.open;
import static ru.ixrotor.ayay.Screens.pick;
import static ru.ixrotor.ayay.Screens.read;
import static ru.ixrotor.ayay.Screens.tap;
import static ru.ixrotor.ayay.Screens.write;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class BasesGpxTest {

    static final String HEADER = "Файл GPX//prov/00.0000/00.0000;///";

    Device device;
    MainActivity main;

    @Before
    public void setUp() {
        device = new Device();
        Screens.oneStorageRoot();
    }

    void start() {
        main = device.startMain(true);
        device.fix(main, 55.7539, 37.6208);
        main.onCreateOptionsMenu(new RoboMenu(main));
    }

    String button(int id) {
        return ((Button) main.findViewById(id)).getText().toString();
    }

    /** The options menu's control menu, then one of its rows. */
    void controlMenu(int row) {
        shadowOf(main).clickMenuItem(R.id.action_settings0);
        device.answerAsUser(main);
        Upr_seli menu = open(main, Upr_seli.class);
        tap(menu.findViewById(row));
        close(main, menu);
    }

    RedactMarshrut basesList() {
        shadowOf(main).clickMenuItem(R.id.action_settings1);
        device.answerAsUser(main);
        return open(main, RedactMarshrut.class);
    }

    /** The name editor the main screen opened: the name it offers, then the user's name and OK. */
    String nameEditor(String name) {
        RedactActivity editor = open(main, RedactActivity.class);
        EditText field = editor.findViewById(R.id.etName);
        String offered = field.getText().toString();
        field.setText(name);
        editor.findViewById(R.id.btnOK).performClick();
        close(main, editor);
        return offered;
    }

    // Job 1: a new base from the control menu's row 2 and from the bases list's header.
    @Test
    public void newBaseFromControlMenuAndBasesList() throws Exception {
        start();
        controlMenu(R.id.textView2);
        assertTrue(nameEditor("Forest").matches("Base-\\d+"));
        assertTrue(read("AyAyfree/Marshrut.txt").endsWith("///Forest///"));
        // button2 now offers the new base
        tap(main.findViewById(R.id.button2));
        RedactSelMarsh targets = open(main, RedactSelMarsh.class);
        assertEquals("Forest", ((TextView) targets.findViewById(R.id.tvData1)).getText().toString());
        close(main, targets);
        assertTrue(button(R.id.button2), button(R.id.button2).endsWith("Forest"));

        RedactMarshrut bases = basesList();
        tap(bases.findViewById(R.id.tx));
        close(main, bases);
        assertTrue(nameEditor("Lake").startsWith("Base-"));
        assertTrue(read("AyAyfree/Marshrut.txt").endsWith("///Forest///Lake///"));
    }

    // Job 2: the bases list: rename, cut and paste, delete, export as GPX and KML, activate.
    @Test
    public void basesListEditsExportsAndActivates() throws Exception {
        write("AyAyfree/Marshrut.txt", HEADER + "Home//Door/55.7540/37.6210;Gate/55.7545/37.6215;///"
                + "Park//Pond/55.7600/37.6300;///Shop///");
        start();
        RedactMarshrut bases = basesList();
        longPress(bases, "Home", "Rename");
        RedactActivity editor = open(bases, RedactActivity.class);
        ((EditText) editor.findViewById(R.id.etName)).setText("House");
        editor.findViewById(R.id.btnOK).performClick();
        close(bases, editor);
        longPress(bases, "Shop", "Cut");
        longPress(bases, "House", "Paste");
        longPress(bases, "Park", "Delete");
        longPress(bases, "House", "Export to GPX");
        close(main, bases);
        String house = "House//Door/55.7540/37.6210;Gate/55.7545/37.6215;";
        assertEquals(HEADER + house + "///Shop///", read("AyAyfree/Marshrut.txt"));
        String gpx = read("AyAyfree/GPX/House.gpx");
        assertTrue(gpx, gpx.contains("<wpt lat=\"55.7540\" lon=\"37.6210\">\n<name>Door</name>"));
        assertTrue(gpx, gpx.contains("<wpt lat=\"55.7545\" lon=\"37.6215\">\n<name>Gate</name>"));

        longPress(bases = basesList(), "House", "Export to KML");
        close(main, bases);
        String kml = read("AyAyfree/GPX/House.kml");
        assertTrue(kml, kml.contains("<name>Gate</name>") && kml.contains("<coordinates>37.6215,55.7545</coordinates>"));

        // a tap makes Shop the active base: its list opens, and button2 offers it
        pick(bases = basesList(), "Shop");
        close(main, bases);
        RedactSelMarsh targets = open(main, RedactSelMarsh.class);
        assertEquals("Shop", ((TextView) targets.findViewById(R.id.tvData1)).getText().toString());
        close(main, targets);
        assertTrue(button(R.id.button2), button(R.id.button2).endsWith("Shop"));
    }

    static final String TRAIL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"x\">\n"
            + "<wpt lat=\"55.7600\" lon=\"37.6208\">\n<name>Spring</name>\n</wpt>\n"
            + "<wpt lat=\"55.7650\" lon=\"37.6250\">\n<name>Oak</name>\n</wpt>\n</gpx>\n";

    /** The bases list's first entry: the file chooser, opened in the app's GPX folder. */
    Vibor_dir fileChooser() {
        RedactMarshrut bases = basesList();
        pick(bases, 0);
        close(main, bases);
        return open(main, Vibor_dir.class);
    }

    // Job 3: a GPX file chosen in the file chooser lists its points, and one of them is guided to.
    @Test
    public void gpxFileChosenAsRoute() throws Exception {
        write("AyAyfree/GPX/Trail.gpx", TRAIL);
        start();
        Vibor_dir chooser = fileChooser();
        assertEquals(3, chooser.getIntent().getIntExtra("nf", 0));
        pick(chooser, "Trail.gpx");
        close(main, chooser);
        RedactSelMarsh points = open(main, RedactSelMarsh.class);
        assertEquals("Trail.gpx", ((TextView) points.findViewById(R.id.tvData1)).getText().toString());
        assertEquals(2, Screens.list(points).getCount());
        pick(points, "Oak");
        close(main, points);
        device.answerAsUser(main);
        assertTrue(button(R.id.button2), button(R.id.button2).matches("(?s)To destination: \\d+ m\nOak"));
        assertEquals("Stop", button(R.id.button5));
    }

    // Job 3: the file's long-press menu: into the bases, GPX to KML, rename, delete.
    @Test
    public void gpxFileMenuImportsConvertsRenamesDeletes() throws Exception {
        write("AyAyfree/GPX/Trail.gpx", TRAIL);
        start();
        Vibor_dir chooser = fileChooser();
        longPress(chooser, "Trail.gpx", "Export to АуАу");
        close(main, chooser);
        assertTrue(read("AyAyfree/Marshrut.txt").endsWith(
                "///Trail//Spring/55.7600/37.6208;Oak/55.7650/37.6250;///"));

        longPress(chooser = fileChooser(), "Trail.gpx", "Export to KML");
        close(main, chooser);
        String kml = read("AyAyfree/GPX/Trail.kml");
        assertTrue(kml, kml.contains("<name>Oak</name>") && kml.contains("<coordinates>37.6250,55.7650</coordinates>"));

        longPress(chooser = fileChooser(), "Trail.kml", "Rename");
        RedactActivity editor = open(chooser, RedactActivity.class);
        ((EditText) editor.findViewById(R.id.etName)).setText("Lane.kml");
        editor.findViewById(R.id.btnOK).performClick();
        close(chooser, editor);
        close(main, chooser);
        assertTrue(ext("AyAyfree/GPX/Lane.kml").exists());
        assertFalse(ext("AyAyfree/GPX/Trail.kml").exists());

        longPress(chooser = fileChooser(), "Trail.gpx", "Delete");
        close(main, chooser);
        assertFalse(ext("AyAyfree/GPX/Trail.gpx").exists());
    }

    // Job 4: a KML file opened from another app (tab-indented, with altitudes) becomes the route.
    @Test
    public void kmlFromAnotherAppLoadsAsRoute() throws Exception {
        write("Download/Walk.kml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n\t<name>Walk</name>\n"
                + "\t<Placemark>\n\t\t<name>Bridge</name>\n"
                + "\t\t<Point><coordinates>37.6208,55.7600,0</coordinates></Point>\n\t</Placemark>\n"
                + "\t<Placemark>\n\t\t<name>Mill</name>\n"
                + "\t\t<Point><coordinates>37.6300,55.7700,0</coordinates></Point>\n\t</Placemark>\n"
                + "</Document>\n</kml>\n");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(ext("Download/Walk.kml")));
        main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        device.answerAsUser(main);
        device.fix(main, 55.7539, 37.6208);
        assertTrue(button(R.id.button2), button(R.id.button2).endsWith("Walk"));
        tap(main.findViewById(R.id.button2));
        RedactSelMarsh points = open(main, RedactSelMarsh.class);
        assertEquals("Walk.kml", ((TextView) points.findViewById(R.id.tvData1)).getText().toString());
        pick(points, "Mill");
        close(main, points);
        device.answerAsUser(main);
        assertTrue(button(R.id.button2), button(R.id.button2).matches("(?s)To destination: \\d+ m\nMill"));
    }

    // Job 5: track recording, started from the control menu's row 5 and stopped from row 6 or
    // with button4; each fix while recording is a point of the new base.
    @Test
    public void trackRecording() throws Exception {
        start();
        controlMenu(R.id.textView5);
        assertEquals("Stop recording", button(R.id.button4));
        device.fix(main, 55.7545, 37.6208);
        device.fix(main, 55.7551, 37.6208);
        controlMenu(R.id.textView6);
        assertEquals("Save destination", button(R.id.button4));
        String route = read("AyAyfree/Marshrut.txt");
        String track = route.substring(route.lastIndexOf("Маршрут-"));
        assertTrue(route, track.matches("Маршрут-\\d+//[^;/]+/55\\.7545/37\\.6208;[^;/]+/55\\.7551/37\\.6208;"
                + "[^;/]+/55\\.7551/37\\.6208;///"));

        controlMenu(R.id.textView5);
        device.fix(main, 55.7557, 37.6208);
        tap(main.findViewById(R.id.button4));
        assertEquals("Save destination", button(R.id.button4));
        route = read("AyAyfree/Marshrut.txt");
        assertTrue(route, route.startsWith(HEADER + "Base-1///" + track + "Маршрут-"));
        assertTrue(route, route.endsWith("///") && route.substring(route.lastIndexOf("Маршрут-")).matches(
                "Маршрут-\\d+//[^;/]+/55\\.7557/37\\.6208;[^;/]+/55\\.7557/37\\.6208;///"));
    }
}
