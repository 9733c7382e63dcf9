/*
 * Checks that values written by one part of MainActivity are read correctly by another. Each test
 * writes the settings file nastroici_AyAy and Marshrut.txt before start, then starts MainActivity
 * answering its messages. Two tests close it and compare the settings file written back with an
 * expected line built from the Steps fixtures.
 */
package ru.ixrotor.ayay;

// What one part of MainActivity writes, another reads.

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;
import static ru.ixrotor.ayay.Steps.*;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own Device.
     */
    private final Device device = new Device();

    // The 71 values loadSettings reads come back into the members saveSettings writes.
    @Test
    public void settingsLineComesBack() throws Exception {
        write("nastroici_AyAy", NON_DEFAULTS);
        write("Marshrut.txt", ROUTE);
        device.startMain(true);
        close(device);
        assertEquals(NON_DEFAULTS, read("nastroici_AyAy"));
    }

    // The settings screen's answer (request 16) lands in the members openSettings sent.
    @Test
    public void settingsScreenAnswerLands() throws Exception {
        write("nastroici_AyAy", NON_DEFAULTS);
        write("Marshrut.txt", ROUTE);
        MainActivity main = device.startMain(true);
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        device.answerAsUser(main);
        // Also checks that the settings screen was started with request code 16.
        Spisoc settings = open(main, Spisoc.class, 16);
        tapRow(settings, 9); // confirmation messages off
        answer(main, settings);
        close(device);
        // Only position 70 of the line may change: row 9's toggle turns it false.
        assertEquals(with(NON_DEFAULTS, 70, false), read("nastroici_AyAy"));
    }

    // With a target set, GPS fixes show the distance on the target button.
    @Test
    public void fixShowsDistance() throws Exception {
        write("nastroici_AyAy", with(PLAIN, 48, 1, 49, 2)); // base Home, target B
        write("Marshrut.txt", ROUTE);
        MainActivity main = device.startMain(true);
        // Two fixes at the same place, since the first one only marks the start.
        device.fix(main, 55.7555, 37.6102); // the first fix marks the start
        device.fix(main, 55.7555, 37.6102);
        Location target = Device.location(55.7602, 37.6102);
        // The expected distance uses the same Location.distanceTo, rounded, plus the unit text at
        // language()[104].
        int metres = Math.round(Device.location(55.7555, 37.6102).distanceTo(target));
        String shown = text(main, R.id.button2);
        assertTrue(shown, shown.startsWith("(5.0) B " + metres + language()[104] + "\n"));
    }
}
