/*
 * Drives the app's bases, GPX/KML and track features through its own screens under Robolectric and
 * checks the files they leave behind. Each step opens a screen from main through a menu, a long
 * press or a pick, acts on it, then closes it so main gets the result. Most checks read
 * Marshrut.txt back. Judging by the test data, each base is written as its name, then "//", then
 * points as name/lat/lon each ended by ";", and the base is closed by "///". A base with no points
 * is just its name and "///". Every list is opened again for each step, because each one is closed
 * after use.
 */
package ru.ixrotor.ayay;

// Bases, GPX/KML files and track recording, each gone through on the app's screens.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storage.SdFiles;

@RunWith(RobolectricTestRunner.class)
public class BasesGpxTest extends Screens {

    /**
     * Opens the bases list from options item action_settings1; menu returns the RedactMarshrut
     * screen that main started for it.
     */
    RedactMarshrut bases() {
        return menu(R.id.action_settings1, RedactMarshrut.class);
    }

    /** The bases list's first entry: the file chooser in the app's GPX folder. */
    Vibor_dir files() {
        // Picking row 0 and closing hands the choice to main, which then starts Vibor_dir; open
        // fails the test if main did not.
        RedactMarshrut bases = bases();
        pick(bases, 0);
        close(main, bases);
        return open(main, Vibor_dir.class);
    }

    // A new base from the control menu's row 2 and from the bases list's header.
    @Test
    public void newBase() throws Exception {
        start();
        controlMenu(R.id.textView2);
        // The returned value is the editor's proposed name and must look like Base-N. The base
        // itself is saved under the typed name Forest, as the next line shows.
        assertTrue(nameEditor(main, "Forest").matches("Base-\\d+"));
        assertTrue(marshrut().endsWith("///Forest///"));
        // Closing the targets screen puts the new base on main's button2.
        close(main, targets("Forest"));
        assertTrue(text(main, R.id.button2), text(main, R.id.button2).endsWith("Forest"));

        RedactMarshrut bases = bases();
        // A tap on the list's tx view makes a second base, which is written after Forest.
        tap(bases.findViewById(R.id.tx));
        close(main, bases);
        assertTrue(nameEditor(main, "Lake").startsWith("Base-"));
        assertTrue(marshrut().endsWith("///Forest///Lake///"));
    }

    // The bases list: rename, cut and paste, delete, export as GPX and KML, activate.
    @Test
    public void basesList() throws Exception {
        // Three bases: Home with two points, Park with one, and Shop with none, so Shop is only
        // its name and "///".
        write("Marshrut.txt", HEADER + "Home//Door/55.7540/37.6210;Gate/55.7545/37.6215;///"
                + "Park//Pond/55.7600/37.6300;///Shop///");
        start();
        RedactMarshrut bases = bases();
        longPress(bases, "Home", "Paste"); // nothing cut yet: nothing pasted
        longPress(bases, "Home", "Rename");
        nameEditor(bases, "House");
        // After the cut, the paste, and Park's deletion, only House and Shop remain, in that
        // order, as the assertion below expects.
        longPress(bases, "Shop", "Cut");
        longPress(bases, "House", "Paste");
        longPress(bases, "Park", "Delete");
        longPress(bases, "House", "Export to GPX");
        close(main, bases);
        assertEquals(HEADER + "House//Door/55.7540/37.6210;Gate/55.7545/37.6215;///Shop///",
                marshrut());
        tap((bases = bases()).findViewById(R.id.tx));
        close(main, bases);
        // the header and two bases: the pasted one counts again
        assertEquals("Base-4", nameEditor(main, "Lake"));
        // After readFile, /proc/self/fd must not list Marshrut.txt, so the read left no descriptor
        // open.
        SdFiles.readFile(file("").getPath(), "Marshrut.txt", main);
        assertFalse(openFiles(), openFiles().contains("Marshrut.txt"));
        String gpx = read("GPX/House.gpx");
        assertTrue(gpx, gpx.contains("<wpt lat=\"55.7540\" lon=\"37.6210\">\n<name>Door</name>")
                && gpx.contains("<wpt lat=\"55.7545\" lon=\"37.6215\">\n<name>Gate</name>"));
        // well-formed XML, the schema's namespace and UTC times
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file("GPX/House.gpx"));
        assertTrue(gpx, gpx.contains(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                && gpx.matches("(?s).*</name>\n<time>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ</time>\n</wpt>.*"));
        // KML puts longitude first: Gate at 55.7545/37.6215 becomes 37.6215,55.7545.
        longPress(bases = bases(), "House", "Export to KML");
        close(main, bases);
        String kml = read("GPX/House.kml");
        assertTrue(kml, kml.contains("<name>Gate</name>") && kml.contains("<coordinates>37.6215,55.7545</coordinates>"));

        // Picking Shop makes it the current base. Main then opens the points screen, and closing
        // that screen leaves Shop on button2.
        pick(bases = bases(), "Shop");
        close(main, bases);
        close(main, open(main, RedactSelMarsh.class));
        assertTrue(text(main, R.id.button2), text(main, R.id.button2).endsWith("Shop"));
    }

    // A GPX file chosen in the file chooser lists its points, and one is guided to; the
    // file's long-press menu takes it into the bases, converts it to KML, renames, deletes.
    @Test
    public void gpxFile() throws Exception {
        // Two waypoints and no track; the creator attribute is not checked.
        write("GPX/Trail.gpx", "<gpx version=\"1.1\" creator=\"x\">\n<wpt lat=\"55.7600\" lon=\"37.6208\">\n"
                + "<name>Spring</name>\n</wpt>\n<wpt lat=\"55.7650\" lon=\"37.6250\">\n<name>Oak</name>\n</wpt>\n</gpx>\n");
        start();
        Vibor_dir files = files();
        // Picking the file makes main open its points list, titled with the file name.
        pick(files, "Trail.gpx");
        close(main, files);
        RedactSelMarsh points = open(main, RedactSelMarsh.class);
        assertEquals("Trail.gpx", text(points, R.id.tvData1));
        guideTo(points, "Oak");
        // With an app registered for this intent filter, control row textView9 can start a screen
        // for result carrying the points.
        WidgetShareTest.phoneHas(device, "ru.shel.ymk_ay", new IntentFilter("ru.mou.carta.YM"));
        for (int twice = 0; twice < 2; twice++) { // the map gets the file's points, and they stay
            controlMenu(R.id.textView9);
            // The ime extra lists the points in file order as name/lat/lon;, the same form as
            // Marshrut.txt.
            assertEquals("Spring/55.7600/37.6208;Oak/55.7650/37.6250;",
                    shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("ime"));
        }

        // Importing adds a base named after the file, without its extension, at the end of the
        // route.
        longPress(files = files(), "Trail.gpx", "Export to АуАу");
        close(main, files);
        assertTrue(marshrut().endsWith("///Trail//Spring/55.7600/37.6208;Oak/55.7650/37.6250;///"));
        longPress(files = files(), "Trail.gpx", "Export to KML");
        close(main, files);
        String kml = read("GPX/Trail.kml");
        assertTrue(kml, kml.contains("<name>Oak</name>") && kml.contains("<coordinates>37.6250,55.7650</coordinates>"));
        // Renaming moves the file, so the old name no longer exists.
        longPress(files = files(), "Trail.kml", "Rename");
        nameEditor(files, "Lane.kml");
        close(main, files);
        assertTrue(file("GPX/Lane.kml").exists() && !file("GPX/Trail.kml").exists());
        longPress(files = files(), "Trail.gpx", "Delete");
        close(main, files);
        assertFalse(file("GPX/Trail.gpx").exists());
    }

    // With no GPX folder the chooser shows the storage; a file named with a comma,
    // waypoints, then a named track of named points: the waypoint and the numbered points.
    @Test
    public void gpxFolderAndNamedTrack() throws Exception {
        start();
        // File.delete removes only an empty folder, so this also checks that start left GPX empty.
        assertTrue(file("GPX").delete()); // the user removed the folder
        Vibor_dir files = files();
        // The chooser now lists the storage root, and its row is named by the full path.
        pick(files, ext("").getPath());
        close(main, files);
        // write recreates the GPX folder through mkdirs.
        write("GPX/Hill,2.gpx", "<gpx>\n<wpt lat=\"55.7600\" lon=\"37.6208\">\n<name>Spring</name>\n</wpt>\n"
                + "<trk><name>Loop</name><trkseg>\n<trkpt lat=\"55.7610\" lon=\"37.6210\"><name>P</name></trkpt>\n"
                + "<trkpt lat=\"55.7620\" lon=\"37.6220\">\n<name>Q</name>\n</trkpt>\n</trkseg></trk>\n</gpx>\n");
        pick(files = files(), "Hill,2.gpx");
        close(main, files);
        RedactSelMarsh points = open(main, RedactSelMarsh.class);
        // The comma in the file name is shown as a dot in the title.
        assertEquals("Hill.2.gpx", text(points, R.id.tvData1));
        // One waypoint plus two track points gives three rows. The track points come after the
        // waypoint and are numbered 1 and 2 rather than shown under their own names P and Q.
        assertEquals(3, list(points).getCount());
        assertTrue(row(points, "Spring") == 0 && row(points, "1\n") == 1 && row(points, "2\n") == 2);
    }

    // A KML file opened from another app (tab-indented, with altitudes) becomes the route.
    @Test
    public void kmlFromAnotherApp() throws Exception {
        // Each coordinate is lon,lat with altitude 0 appended, as KML orders them.
        String placemark = "\t<Placemark>\n\t\t<name>%s</name>\n\t\t<Point><coordinates>%s,0</coordinates></Point>\n"
                + "\t</Placemark>\n";
        write(ext("Download/Walk.kml"), "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n\t<name>Walk</name>\n"
                + String.format(placemark, "Bridge", "37.6208,55.7600")
                + String.format(placemark, "Mill", "37.6300,55.7700") + "</Document>\n</kml>\n");
        // Opens the file as ACTION_VIEW with a file URI, the way another app hands it over, and
        // answers startup messages.
        main = device.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(ext("Download/Walk.kml"))), true);
        // A fix gives guidance a position to start from.
        device.fix(main, 55.7539, 37.6208);
        assertTrue(text(main, R.id.button2), text(main, R.id.button2).endsWith("Walk"));
        guideTo(targets("Walk.kml"), "Mill");
    }

    // Track recording from the control menu's row 5, stopped by row 6 or by button4; each
    // fix is a point of the new base, and the stop adds the last one.
    @Test
    public void trackRecording() throws Exception {
        start();
        // Row textView5 starts recording, and button4 switches to its stop label.
        controlMenu(R.id.textView5);
        assertEquals("Stop recording", text(main, R.id.button4));
        device.fix(main, 55.7545, 37.6208);
        device.fix(main, 55.7551, 37.6208);
        controlMenu(R.id.textView6);
        assertEquals("Save destination", text(main, R.id.button4));
        // The track is everything from the first "Маршрут-" base to the end of the file.
        String route = marshrut(), track = route.substring(route.indexOf("Маршрут-"));
        // The two fixes give two points, and stopping repeats the last position 55.7551 as a
        // third. Point names are not checked.
        assertTrue(route, track.matches(
                "Маршрут-\\d+//[^/]+/55.7545/37.6208;[^/]+/55.7551/37.6208;[^/]+/55.7551/37.6208;///"));

        controlMenu(R.id.textView5);
        device.fix(main, 55.7557, 37.6208);
        // This time recording is stopped by button4, and its label returns to "Save destination".
        tap(main, R.id.button4);
        assertEquals("Save destination", text(main, R.id.button4));
        route = marshrut();
        // The first track is kept unchanged. The second, with one fix, has that fix plus the
        // stop's copy, and is appended after it.
        assertTrue(route, route.startsWith(HEADER + "Base-1///" + track + "Маршрут-") && route.substring(
                route.lastIndexOf("Маршрут-")).matches("Маршрут-\\d+//[^/]+/55.7557/37.6208;[^/]+/55.7557/37.6208;///"));
    }
}
