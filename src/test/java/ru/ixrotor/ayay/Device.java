package ru.ixrotor.ayay;

// The device's and the user's part for the start and the tests: mounted storage, granted
// permissions, GPS fixes with the satellite report a receiver sends, TextToSpeech that reports
// ready, and a user who answers the app's messages with OK.

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

public class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    public final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /** The texts of the messages answered with OK, in order. */
    public final List<String> messages = new ArrayList<>();
    public ActivityController<MainActivity> controller;
    private ShadowActivity.PermissionsRequest answered;
    private TextToSpeech ready;

    public Device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // A phone has been on for a while: no fix for 15 s at the start means no fix.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /** Starts MainActivity as from the launcher; with answer, its messages are answered with OK. */
    public MainActivity startMain(boolean answer) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (answer) {
            answerAsUser(controller.get());
        }
        return controller.get();
    }

    public static Location location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(150);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A GPS fix, with the satellite report a receiver sends along with it. */
    public void fix(Activity activity, double latitude, double longitude) {
        fix(activity, location(latitude, longitude));
    }

    public void fix(Activity activity, Location location) {
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        for (GpsStatus.Listener listener : shadowOf(locationManager).getGpsStatusListeners()) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
        answerAsUser(activity);
    }

    /** The text TextToSpeech was last asked to say, or null. */
    public static String lastSaid() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    // What a user and the phone do: every message is answered with OK, every permission request
    // is granted, and a new TextToSpeech reports it is ready.
    public void answerAsUser(Activity activity) {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                continue;
            }
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && tts != ready && shadowOf(tts).getOnInitListener() != null) {
                ready = tts;
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                continue;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing() || dialog.getButton(DialogInterface.BUTTON_POSITIVE) == null) {
                return;
            }
            messages.add(String.valueOf(shadowOf(dialog).getMessage()));
            System.out.println("Message: " + shadowOf(dialog).getMessage() + " -> OK");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
