package ru.ixrotor.ayay;

// Jobs of issue 5: the first start, the GPS status, the main screen's touches, the options menu
// and Back.

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Steps.*;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsStatus;
import android.media.AudioManager;
import android.widget.Button;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Device device = new Device();

    private static String text(MainActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private static int background(MainActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    // The permissions the app asks for after its intro message and the one explaining them.
    private ShadowActivity.PermissionsRequest startUntilAsked() {
        shadowOf(device.app).denyPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = device.startMain(false);
        assertEquals(activity.getString(R.string.ab0u), ok());
        ok();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(
                Arrays.asList(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE)));
        return asked;
    }

    // Job 5.1: first start on empty storage, then a second start.
    @Test
    public void firstStartAsksPermissionsWritesLanguageFilesAndShowsTheMainScreen() {
        ShadowActivity.PermissionsRequest asked = startUntilAsked();
        MainActivity activity = device.controller.get();
        shadowOf(device.app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(activity.getString(R.string.strus0), ok());
        device.answerAsUser(activity);

        assertEquals(214, fields("freelanguage/ru_local.txt").length);
        String[] lang = language();
        assertEquals(214, lang.length);
        assertTrue(activity.getSharedPreferences("AyAyfree_data", 0).getString("Dir_language", "")
                .endsWith("/AyAyfree/freelanguage/us_local.txt"));
        // With the default base and no point chosen the code names the base ("Base: Base-1").
        assertEquals(lang[103] + lang[9] + "1", text(activity, R.id.button2));
        assertEquals(lang[31], text(activity, R.id.button4));
        assertEquals(0xFFFFFF00, background(activity, R.id.button4));
        assertEquals(lang[1], text(activity, R.id.button5));
        assertEquals(0xFF7CFC00, background(activity, R.id.button5));
        NotificationManager notifications =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(notifications).getNotification(1);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The second start goes straight to the main screen; the saved settings hold speech on
        // (forced on for a non-Russian device), so the speech engine is started at once.
        device.controller.pause().stop().destroy();
        assertEquals(71, read("nastroici_AyAy").split(";").length);
        AlertDialog lastMessage = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity again = device.startMain(true);
        assertSame(lastMessage, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(lang[103] + lang[9] + "1", text(again, R.id.button2));
        assertEquals(lang[1], text(again, R.id.button5));
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    // Job 5.1: a denied permission closes the app.
    @Test
    public void deniedPermissionClosesTheApp() {
        ShadowActivity.PermissionsRequest asked = startUntilAsked();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        device.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("Предоставьте все разрешения.\nПрограмма закрыта.", ShadowToast.getTextOfLatestToast());
        assertTrue(device.controller.get().isFinishing());
    }

    // Job 5.2: fixes give "save target" and "satellites found"; 15 s without one, "lost".
    @Test
    public void gpsFixesAndTheirLossAreShownAndSaid() {
        // A returning user: speech on, GPS not switched off between hints (else no loss is told).
        write("nastroici_AyAy", with(PLAIN, 22, false, 27, true));
        MainActivity activity = device.startMain(true);
        String[] lang = language();
        assertEquals(lang[31], text(activity, R.id.button4));

        device.fix(activity, 55.75, 37.62);
        assertEquals(lang[0], text(activity, R.id.button4));
        assertEquals(lang[29], Device.lastSaid());
        activity.onUtteranceCompleted("AyAyAy message ID");   // the engine has said it

        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        for (GpsStatus.Listener listener : shadowOf(device.locationManager).getGpsStatusListeners()) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
        assertEquals(lang[31], text(activity, R.id.button4));
        assertEquals(lang[30], Device.lastSaid());
    }

    // Job 5.3: the three buttons act after their confirmation message when prompts are on.
    @Test
    public void buttonsActAfterTheirConfirmation() {
        write("nastroici_AyAy", with(PLAIN, 48, 1, 49, 1, 70, true));
        write("Marshrut.txt", ROUTE);
        MainActivity activity = device.startMain(true);
        String[] lang = language();
        device.fix(activity, 55.755512, 37.620321);

        tap(activity.findViewById(R.id.button2));
        assertEquals(activity.getString(R.string.strus3), ok());
        assertTrue(started(activity, RedactSelMarsh.class, 11).getStringExtra("ime").contains(ROUTE));

        tap(activity.findViewById(R.id.button4));
        assertEquals(activity.getString(R.string.strus2), ok());
        assertEquals("55.755512", started(activity, RedactActivity.class, 9).getStringExtra("chirota"));

        tap(activity.findViewById(R.id.button5));
        assertEquals(activity.getString(R.string.strus7), ok());
        assertEquals(lang[2], text(activity, R.id.button5));
        assertEquals(0xFFFF0000, background(activity, R.id.button5));
        tap(activity.findViewById(R.id.button5));
        ok();
        assertEquals(lang[1], text(activity, R.id.button5));
    }

    // Job 5.3: edge swipes open the control menu and the compass, at once with prompts off.
    @Test
    public void edgeSwipesOpenControlMenuAndCompass() {
        MainActivity activity = device.startMain(true);
        AlertDialog lastMessage = ShadowAlertDialog.getLatestAlertDialog();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        swipe(activity.findViewById(R.id.button2), 5, width / 2f);
        started(activity, Upr_seli.class, 4);
        swipe(activity.findViewById(R.id.button4), width - 5, width / 2f);
        started(activity, CompasActivity.class, 13);
        assertSame(lastMessage, ShadowAlertDialog.getLatestAlertDialog());
    }

    // Job 5.4: the options menu, titled from the language file, opens its screens and exits.
    @Test
    public void optionsMenuOpensItsScreensAndExits() {
        MainActivity activity = device.startMain(true);
        String[] lang = language();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        String[] titles = {lang[3] + " " + lang[4], lang[11], lang[19], null, lang[19], lang[21], lang[22]};
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] != null) {
                assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            }
        }
        ShadowActivity screen = shadowOf(activity);
        screen.clickMenuItem(R.id.action_settings0);
        started(activity, Upr_seli.class, 4);
        screen.clickMenuItem(R.id.action_settings1);
        started(activity, RedactMarshrut.class, 10);
        screen.clickMenuItem(R.id.action_settings2);
        started(activity, Spisoc.class, 16);
        screen.clickMenuItem(R.id.action_settings3);
        started(activity, AboutActivity.class, 3);
        screen.clickMenuItem(menu.getItem(4).getItemId());
        started(activity, Spisoc.class, 16);
        screen.clickMenuItem(menu.getItem(5).getItemId());
        started(activity, AboutActivity.class, 3);
        assertFalse(activity.isFinishing());
        screen.clickMenuItem(menu.getItem(6).getItemId());
        assertTrue(activity.isFinishing());
    }

    // Job 5.5: Back twice within a second closes; closing saves the files and restores audio.
    // The app's classes are instrumented here so that its System.currentTimeMillis() follows
    // Robolectric's clock, as a phone's clock moves on between two presses.
    @Test
    @Config(instrumentedPackages = "ru.ixrotor.ayay")
    public void backTwiceClosesSavingFilesAndRestoringAudio() {
        AudioManager audio = (AudioManager) device.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        write("nastroici_AyAy", with(PLAIN, 30, true));    // "headphones off": speaker on
        MainActivity activity = device.startMain(true);
        String[] lang = language();
        device.fix(activity, 55.75, 37.62);                  // "satellites found" at its volumes
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        activity.onBackPressed();
        assertEquals(lang[196], ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        device.controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();

        assertEquals(with(PLAIN, 30, true, 27, true, 48, 1), read("nastroici_AyAy"));
        assertTrue(read("Marshrut.txt").endsWith("///" + lang[9] + "1///"));
        assertEquals(lang[8], read("profili.txt"));
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(audio.isSpeakerphoneOn());
    }
}
