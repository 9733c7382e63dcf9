/*
 * Simulates the phone and the user for MainActivity tests. A test builds one Device, whose
 * constructor sets up storage, permissions, media and the clock before any screen starts.
 * startMain keeps the controller. fix and answerAsUser run the main looper and reply to whatever
 * the app asks for. The answered and ready fields remember the last permission request and the
 * last TextToSpeech already handled, so a later round does not answer them again. Static helpers
 * map paths onto the external storage and the AyAyfree folder, and follow screens started for a
 * result from parent to child and back.
 */
package ru.ixrotor.ayay;

// The device's and the user's part for the start and the tests: mounted storage, granted
// permissions, GPS fixes with the satellite report a receiver sends, TextToSpeech that reports
// ready, and a user who answers the app's messages with OK. Also what all tests share: the app's
// files, taps, texts, screens started for a result and their answers, Back.

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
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

    /**
     * Robolectric's application for the running test; system services are taken from it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixes are fed to the app through this manager's shadow.
     */
    public final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /** The texts of the messages answered with OK, in order. */
    public final List<String> messages = new ArrayList<>();
    /**
     * Set by the last startMain; tests use it to pause, stop and destroy main.
     */
    public ActivityController<MainActivity> controller;
    /**
     * The permission request already granted. getLastRequestedPermission keeps returning the same
     * object, so it is compared by identity.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * The TextToSpeech whose onInit was already called with SUCCESS.
     */
    private TextToSpeech ready;

    public Device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Gives every data source an empty MediaInfo, so the app's sounds can be prepared instead
        // of the shadow rejecting an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // A phone has been on for a while: no fix for 15 s at the start means no fix.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /** Starts MainActivity as from the launcher; with answer, its messages are answered with OK. */
    public MainActivity startMain(boolean answer) {
        return startMain(null, answer);
    }

    /** Starts MainActivity with this intent (null: as from the launcher). */
    public MainActivity startMain(Intent intent, boolean answer) {
        // setup runs create, start, postCreate, resume and makes the window visible, so prompts
        // raised at startup are already pending.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        if (answer) {
            answerAsUser(controller.get());
        }
        return controller.get();
    }

    /**
     * As on a phone, the file chooser's storage root (getExternalFilesDirs cut before "Android")
     * is the external storage; Robolectric keeps two folders: make them one.
     */
    public void storageAsOnPhone() {
        String files = app.getExternalFilesDir(null).getPath();
        // For example, /s/Android/data/pkg/files is cut to /s, which then becomes the external
        // storage directory. A path without "/Android" makes indexOf return -1, and substring
        // throws.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(files.substring(0, files.indexOf("/Android"))));
    }

    public static Location location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy 5 is what main shows as "(5.0)" and "Точность = 5".
        fix.setAltitude(150);
        fix.setAccuracy(5);
        // The time is current wall time, so every fix is fresh.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A GPS fix, with the satellite report a receiver sends along with it. */
    public void fix(Activity activity, double latitude, double longitude) {
        fix(activity, location(latitude, longitude));
    }

    public void fix(Activity activity, Location location) {
        // Delivers the location to registered listeners, and idling runs whatever they posted.
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        // Only listeners registered through addGpsStatusListener are here. Each one gets a first
        // fix and then a satellite report.
        for (GpsStatus.Listener listener : shadowOf(locationManager).getGpsStatusListeners()) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
        // Answers any prompt the fix raised.
        answerAsUser(activity);
    }

    /** The text TextToSpeech was last asked to say, or null. */
    public static String lastSaid() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null when no TextToSpeech has been created yet.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    // What a user and the phone do: every message is answered with OK, every permission request
    // is granted, and a new TextToSpeech reports it is ready.
    public void answerAsUser(Activity activity) {
        // Each round handles one thing: a permission request, a TextToSpeech init, or one dialog.
        // continue starts a new round, which idles the looper first so the app reacts. The loop
        // ends at the first round with nothing to answer, and at most after 50 rounds.
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The request is granted for all permissions it lists, in the same order.
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                continue;
            }
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Only an instance with an init listener can be told it is ready.
            if (tts != null && tts != ready && shadowOf(tts).getOnInitListener() != null) {
                ready = tts;
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                continue;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog without a positive button is left showing, and the loop stops.
            if (dialog == null || !dialog.isShowing() || dialog.getButton(DialogInterface.BUTTON_POSITIVE) == null) {
                return;
            }
            // Recorded before the click, in the order shown.
            messages.add(String.valueOf(shadowOf(dialog).getMessage()));
            System.out.println("Message: " + shadowOf(dialog).getMessage() + " -> OK");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    // The files: ext under the external storage, file under the app's folder AyAyfree.

    public static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public static File file(String path) {
        // file("") is the AyAyfree folder itself.
        return ext("AyAyfree/" + path);
    }

    /** Reads a file of AyAyfree. */
    public static String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    /** Writes a file of AyAyfree, with its folders. */
    public static void write(String path, String text) throws IOException {
        write(file(path), text);
    }

    public static void write(File file, String text) throws IOException {
        // Creates any missing folders; its result is ignored because they may already exist.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** The paths of the files this process holds open, one a line. */
    public static String openFiles() {
        String open = "";
        // Each entry is a link to what that descriptor refers to. A descriptor closed between
        // listing and reading throws and is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()) + "\n";
            } catch (IOException closed) {
            }
        }
        return open;
    }

    // The user's hands.

    /** A finger down at x and up at toX (edge swipes: near 0 or the width); the looper idled. */
    public static void touch(View view, float x, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down at x and up at toX 50 ms later, both at y 10. The same x gives a tap; a different x
        // gives a swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap mid-screen on a view that acts on touch (main screen buttons, menu rows). */
    public static void tap(View view) {
        // Half the display width, not of the view, so a full-width view is hit in its middle.
        float x = view.getResources().getDisplayMetrics().widthPixels / 2f;
        touch(view, x, x);
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Back as the screen gets it (onKeyDown). */
    public static void back(Activity activity) {
        // Calls onKeyDown directly, so Back reaches the screen without key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    public static String text(Activity activity, int id) {
        return text((TextView) activity.findViewById(id));
    }

    public static String text(TextView view) {
        return view.getText().toString();
    }

    // Screens started for a result.

    /** The intent of the screen the parent has just started for a result; the request code, if given. */
    public static Intent started(Activity parent, Class<?> screen, int... requestCode) {
        // Takes the next start from the parent's queue, so successive calls check successive
        // screens in order.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull(screen.getSimpleName() + " was not started", next);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        // The code is optional; with none given, the request code is not checked.
        for (int code : requestCode) {
            assertEquals(code, next.requestCode);
        }
        return next.intent;
    }

    /** That screen run, with the intent the parent built. */
    public static <T extends Activity> T open(Activity parent, Class<T> screen, int... requestCode) {
        // The child sees the same intent and extras the parent sent.
        return Robolectric.buildActivity(screen, started(parent, screen, requestCode)).setup().get();
    }

    /** The child's result handed to the parent that started it. */
    public static void answer(Activity parent, Activity child) {
        // The child's own intent serves as the request. Its result code and data reach the
        // parent's onActivityResult, and idling lets the parent finish reacting.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
