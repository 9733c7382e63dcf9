package ru.ixrotor.ayay;

// What a walker with a phone does for the guidance and voice tests: saved bases on the card, taps
// and swipes on the main screen, the point list and the settings screen answered, fixes while
// walking, and a phone that plays the sounds the app hands to its player service to the end.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

class Walker {

    final Device device = new Device();
    /** What the media player was handed, in order. */
    final List<DataSource> played = new ArrayList<>();
    /** The last player service that played to the end. */
    MouServicePlauMedia player;
    MainActivity main;

    Walker() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static void write(String path, String text) throws IOException {
        File file = external(path);
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /** A base saved earlier: "name/lat/lon" points, as the app keeps them in Marshrut.txt. */
    static void savedBase(String name, String... points) throws IOException {
        write("AyAyfree/Marshrut.txt", "Файл GPX//prov/00.0000/00.0000;///" + name + "//"
                + String.join(";", points) + ";///");
    }

    MainActivity start() {
        main = device.startMain(true);
        return main;
    }

    String button(int id) {
        return ((Button) main.findViewById(id)).getText().toString();
    }

    /** A finger on the middle of the view, lifted at once. */
    void tap(int id) {
        View view = main.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 20, 0));
        device.answerAsUser(main);
    }

    /** A swipe from the right edge of the screen to its middle. */
    static void swipeFromRight(Activity activity, View view) {
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 5, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2, 20, 0));
    }

    /** A fix at the place, moving on the course (degrees) at the speed (m/s). */
    void at(double latitude, double longitude, float course, float speed) {
        Location fix = Device.location(latitude, longitude);
        fix.setBearing(course);
        fix.setSpeed(speed);
        device.fix(main, fix);
    }

    void at(double latitude, double longitude) {
        device.fix(main, latitude, longitude);
    }

    /**
     * The phone plays every sound sequence handed to the player service to its end (status 200
     * goes back to the main screen) and returns the sequences, in order.
     */
    List<String> hear() {
        List<String> heard = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(device.app).getNextStartedService()) != null) {
            heard.add(intent.getStringExtra("ime"));
            ServiceController<MouServicePlauMedia> service =
                    Robolectric.buildService(MouServicePlauMedia.class, intent).create().startCommand(0, 1);
            player = service.get();
            for (String ignored : intent.getStringExtra("ime").split(";")) {
                ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            }
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            device.answerAsUser(main);
        }
        return heard;
    }

    /** The text the main screen last sent to the hints window. */
    String shown() {
        List<Intent> sent = shadowOf(device.app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("rupodsc".equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("text_podsc");
            }
        }
        return null;
    }

    /** Opens the settings from the menu and leaves them with the given values changed. */
    void settings(Object... keysAndValues) {
        main.onCreateOptionsMenu(new RoboMenu(main));
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtras(shown);
        Bundle changes = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) {
                changes.putBoolean((String) keysAndValues[i], (Boolean) value);
            } else if (value instanceof Integer) {
                changes.putInt((String) keysAndValues[i], (Integer) value);
            } else {
                changes.putString((String) keysAndValues[i], (String) value);
            }
        }
        result.putExtras(changes);
        shadowOf(main).receiveResult(shown, Activity.RESULT_OK, result);
        device.answerAsUser(main);
    }

    /**
     * Opens the point list with button2 and picks the point in the row: with a tap (contextItem
     * 0) or with an item of its context menu (2 back, 3 forward).
     */
    void pick(int row, int contextItem) {
        tap(R.id.button2);
        ShadowActivity.IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<RedactSelMarsh> list = Robolectric.buildActivity(RedactSelMarsh.class, shown.intent).setup();
        ListView rows = list.get().findViewById(R.id.lvMain);
        if (contextItem == 0) {
            rows.performItemClick(null, row, row);
        } else {
            list.get().onContextItemSelected(new RoboMenuItem(contextItem) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new AdapterView.AdapterContextMenuInfo(null, row, row);
                }
            });
        }
        shadowOf(main).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        device.answerAsUser(main);
    }
}
