/*
 * Drives MainActivity through a fresh Device and checks what the user sees and hears: button texts
 * and colours, spoken text, toasts, the notification, the screens started and the files saved on
 * close. JUnit builds a new instance for every test method, so no state carries between tests.
 * Each test first writes the settings file (nastroici_AyAy) or the route file, then calls
 * startMain, so the activity reads them while it starts. Locations, taps, menu clicks and Back
 * presses are then fed in. Texts are checked against language(), the app's language file indexed
 * by position, so the expectations follow the device language.
 */
package ru.ixrotor.ayay;

// The first start, the GPS status, the main screen's touches, the options menu, Back.

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;
import static ru.ixrotor.ayay.Steps.*;

import android.app.*;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsStatus;
import android.media.AudioManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * New for every test; the tests use its app, its location manager and the controller of the
     * activity it started.
     */
    private final Device device = new Device();

    /**
     * Casts the view's background to ColorDrawable, so a view with any other kind of background
     * throws and fails the test.
     */
    private static int color(MainActivity main, int id) {
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    // Empty storage, no permissions: intro message, explanation, request.
    private PermissionsRequest startUntilAsked() {
        // Both permissions are denied, so the starting activity has to explain and ask for them,
        // which is what the rest of this method waits for.
        shadowOf(device.app).denyPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE);
        MainActivity main = device.startMain(false);
        // The first ok() answers the intro message and is compared with its text; the second
        // answers the explanation that precedes the request.
        assertEquals(main.getString(R.string.ab0u), ok());
        ok();
        // The shadow records the request instead of showing it; callers reuse its requestCode and
        // the permission order to answer it.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        return asked;
    }

    // First start, then a second start.
    @Test
    public void firstStart() throws Exception {
        PermissionsRequest asked = startUntilAsked();
        MainActivity main = device.controller.get();
        // The grant goes through the shadow first, so permission checks made inside the callback
        // already pass; the two zeros of new int[2] equal PERMISSION_GRANTED.
        shadowOf(device.app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        assertEquals(main.getString(R.string.strus0), ok());
        device.answerAsUser(main);

        // The bundled Russian file and the language in use both have 214 entries, so an index into
        // lang points at the same text in either.
        assertEquals(214, fields("freelanguage/ru_local.txt").length);
        String[] lang = language();
        assertEquals(214, lang.length);
        // No point chosen in the default base: the code names the base ("Base: Base-1").
        assertEquals(lang[103] + lang[9] + "1", text(main, R.id.button2));
        assertEquals(lang[31], text(main, R.id.button4));
        assertEquals(0xFFFFFF00, color(main, R.id.button4));
        assertEquals(lang[1], text(main, R.id.button5));
        assertEquals(0xFF7CFC00, color(main, R.id.button5));
        NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 must carry FLAG_ONGOING_EVENT, which keeps it in the status bar while
        // the app runs.
        assertTrue((shadowOf(notes).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Already this session, the English device speaks and the options menu has its titles.
        device.fix(main, 55.75, 37.62);
        assertEquals(lang[29], Device.lastSaid());
        assertEquals(lang[11], shadowOf(main).getOptionsMenu().getItem(1).getTitle().toString());

        // A second start: the main screen at once, with the saved settings (speech on).
        device.controller.pause().stop().destroy();
        assertEquals(lang[1], text(device.startMain(true), R.id.button5));
        assertTrue(device.messages.isEmpty()); // no intro message
        // The speech engine exists right after start, before any location arrives.
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    // A denied permission closes the app.
    @Test
    public void deniedPermissionCloses() {
        PermissionsRequest asked = startUntilAsked();
        // Every entry is denied; the toast text is Russian whatever the device language, and the
        // activity finishes itself.
        device.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("Предоставьте все разрешения.\nПрограмма закрыта.", ShadowToast.getTextOfLatestToast());
        assertTrue(device.controller.get().isFinishing());
    }

    // Fixes give "save target" and "satellites found"; 15 s without one, "satellites lost".
    @Test
    public void gpsStatus() throws Exception {
        // Speech on; GPS not switched off between hints (that silences the loss).
        write("nastroici_AyAy", with(PLAIN, 22, false, 27, true));
        MainActivity main = device.startMain(true);
        String[] lang = language();
        device.fix(main, 55.75, 37.62);
        assertEquals(lang[0], text(main, R.id.button4));
        assertEquals(lang[29], Device.lastSaid());
        // The id handed back must be the one the activity uses for its messages, or the completion
        // would not match that utterance.
        main.onUtteranceCompleted("AyAyAy message ID"); // said

        // Exactly 15 s with no new location and then one satellite-status event: button4 goes back
        // to lang[31], the text it shows before the first location, and lang[30] is spoken.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        // Every registered listener gets the event, since the test does not pick out the one the
        // activity added.
        for (GpsStatus.Listener listener : shadowOf(device.locationManager).getGpsStatusListeners()) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
        assertEquals(lang[31], text(main, R.id.button4));
        assertEquals(lang[30], Device.lastSaid());
    }

    // With confirmation messages on, each button acts after its message.
    @Test
    public void buttonsActAfterConfirmation() throws Exception {
        write("nastroici_AyAy", with(PLAIN, 48, 1, 49, 1, 70, true));
        write("Marshrut.txt", ROUTE);
        MainActivity main = device.startMain(true);
        String[] lang = language();
        // Seven-digit coordinates, so the latitude handed to the editor can be checked in full.
        device.fix(main, 55.755512, 37.620321);

        // Each tap first shows its message; only after ok() answers it does the screen start,
        // checked by class and request code (11, then 9).
        tap(main, R.id.button2);
        assertEquals(main.getString(R.string.strus3), ok());
        assertTrue(started(main, RedactSelMarsh.class, 11).getStringExtra("ime").contains(ROUTE));

        tap(main, R.id.button4);
        assertEquals(main.getString(R.string.strus2), ok());
        // 55.755512 reaches the editor as the string 55.7555120, with seven decimals.
        assertEquals("55.7555120", started(main, RedactActivity.class, 9).getStringExtra("chirota"));

        tap(main, R.id.button5);
        assertEquals(main.getString(R.string.strus7), ok());
        // button5 toggles: the first confirmed tap gives lang[2], the second returns it to
        // lang[1].
        assertEquals(lang[2], text(main, R.id.button5));
        tap(main, R.id.button5);
        ok();
        assertEquals(lang[1], text(main, R.id.button5));
    }

    // With messages off, edge swipes and the options menu (titled from the language
    // file) open their screens at once; "exit" closes.
    @Test
    public void swipesAndOptionsMenu() throws Exception {
        MainActivity main = device.startMain(true);
        // Touch x = 5 on button2 and x = 315 on button4 count as edge swipes; they start the
        // control screen (request 4) and the compass (request 13).
        touch(main.findViewById(R.id.button2), 5, 160); // from the left edge
        started(main, Upr_seli.class, 4);
        touch(main.findViewById(R.id.button4), 315, 160); // from the right edge
        started(main, CompasActivity.class, 13);

        String[] lang = language();
        // A fresh RoboMenu filled by onCreateOptionsMenu gives the test the same item ids the
        // activity handles.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        String[] titles = {lang[3] + " " + lang[4], lang[11], lang[19], "О программе / About", lang[19],
                lang[21], lang[22]};
        // Class and request code for items 0 to 5; items 2 and 4 share the title lang[19] and both
        // start Spisoc with 16, items 3 and 5 both start AboutActivity with 3.
        Object[] opens = {Upr_seli.class, 4, RedactMarshrut.class, 10, Spisoc.class, 16,
                AboutActivity.class, 3, Spisoc.class, 16, AboutActivity.class, 3};
        for (int i = 0; i < 7; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        // Only the first six items are clicked in the loop, because item 6 finishes the activity
        // and is checked separately.
        for (int i = 0; i < 6; i++) {
            shadowOf(main).clickMenuItem(menu.getItem(i).getItemId());
            started(main, (Class<?>) opens[2 * i], (Integer) opens[2 * i + 1]);
        }
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(menu.getItem(6).getItemId());
        assertTrue(main.isFinishing());
    }

    // Back twice within a second closes, saving the files and restoring the audio. The
    // app's classes are instrumented so that its System.currentTimeMillis() follows the clock.
    @Test
    @Config(instrumentedPackages = "ru.ixrotor.ayay")
    public void backTwiceCloses() throws Exception {
        AudioManager audio = (AudioManager) device.app.getSystemService(Context.AUDIO_SERVICE);
        // The audio state before start: music 11, system 2, communication mode; the final checks
        // expect exactly these values back after destroy.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        write("nastroici_AyAy", with(PLAIN, 30, true)); // speaker on
        MainActivity main = device.startMain(true);
        String[] lang = language();
        // Speech (forced on for English) keeps its volumes until the test ends the utterance.
        ReflectionHelpers.setField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mUtteranceProgressListener", null);
        // Speaking the message for this location sets music to 3 and the mode to normal, and they
        // stay so because the utterance never completes.
        device.fix(main, 55.75, 37.62); // its volumes
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        main.onBackPressed();
        assertEquals(lang[196], ShadowToast.getTextOfLatestToast());
        // Timing: the first press only shows the warning; 1500 ms later is outside the one-second
        // window, so the second press counts as a new first press; 900 ms after that the third
        // falls inside the window and finishes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Destroy runs the activity's shutdown; the files and the audio state checked below are
        // its result.
        device.controller.pause().stop().destroy();

        // The settings file gains 27 true and 48 1 over what was written, the route file ends with
        // the default base record, and profili.txt holds lang[8].
        assertEquals(with(PLAIN, 30, true, 27, true, 48, 1), read("nastroici_AyAy"));
        assertTrue(read("Marshrut.txt").endsWith("///" + lang[9] + "1///"));
        assertEquals(lang[8], read("profili.txt"));
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }
}
