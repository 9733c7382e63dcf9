/*
 * Test helper that drives MainActivity through Robolectric the way a user would: it saves a base
 * file, starts the activity, feeds location fixes, taps buttons, picks from the point list,
 * changes settings and plays the sequences the app hands to the player service. All of this shares
 * device and main, and main is only set by start(), so start() must come before at, tap, hear,
 * settings and pick. Each action then calls device.answerAsUser(main), so the next step sees what
 * the action led to. The played list collects every data source the shadow media player is asked
 * about.
 */
package ru.ixrotor.ayay;

// The walker and the phone for GuidanceTest and VoiceTest.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

class Walker {

    // From (55, 37) 1.3 km east, and the hint 40 m north of it.
    static final String HOME = "Дом/55.0/37.02";
    static final String HINT = "povernite;na;z3;chasa;z1;cilometr;z200;z80;metrov;";

    final Device device = new Device();
    final List<DataSource> played = new ArrayList<>(); // handed to the media player
    MainActivity main;

    Walker() {
        // Registered once per Walker and recording into this walker's list. MediaInfo(1000, 0)
        // gives every clip a 1000 ms length and no preparation delay, which is why hear() idles
        // 1100 ms per step.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** A base saved earlier (points "name/lat/lon"). */
    static void savedBase(String... points) throws IOException {
        // Points are joined with ";" and a trailing ";" is added, so savedBase("A/1/2", "B/3/4")
        // writes "...//A/1/2;B/3/4;///". With no points only ";" sits before "///".
        Device.write("Marshrut.txt", "Файл GPX//prov/00.0000/00.0000;///Прогулка//" + String.join(";", points) + ";///");
    }

    /** Guidance to the target picked from the list. */
    static Walker guided(String target, double latitude, double longitude, Object... settings) throws IOException {
        savedBase(target);
        Walker w = new Walker();
        w.start();
        w.at(latitude, longitude);
        // Drains what the app says after the first fix, before the list is opened.
        w.hear();
        if (settings.length > 0) {
            // Changing settings is optional and happens before the target is picked, so it applies
            // to the guidance that follows.
            w.settings(settings);
        }
        w.pick(0, 0);
        w.hear();
        // A second fix at the same place, after the target is set, so the guidance gets a position
        // with the target known.
        w.at(latitude, longitude);
        return w;
    }

    MainActivity start() {
        return main = device.startMain(true);
    }

    static void swipeFromRight(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        // Touches 5 px from the right edge; y is half the width, not the height, so a 480 px wide
        // screen is touched at (475, 240).
        Device.touch(view, width - 5, width / 2);
    }

    void tap(int id) {
        Device.tap(main, id);
        device.answerAsUser(main);
    }

    void at(double latitude, double longitude, float course, float speed) {
        Location fix = Device.location(latitude, longitude);
        fix.setBearing(course);
        fix.setSpeed(speed);
        device.fix(main, fix);
    }

    void at(double latitude, double longitude) {
        device.fix(main, latitude, longitude);
    }

    /** Plays the sequences handed to the player service to their end. */
    List<String> hear() {
        List<String> heard = new ArrayList<>();
        Intent intent;
        // Drains the started-service queue. Services the app starts while a sequence plays are
        // queued too, and the loop picks them up in later rounds.
        while ((intent = shadowOf(device.app).getNextStartedService()) != null) {
            heard.add(intent.getStringExtra("ime"));
            Robolectric.buildService(MouServicePlauMedia.class, intent).create().startCommand(0, 1);
            // Runs one idle more than the number of ";" parts. split drops trailing empty strings,
            // so "a;b;" gives 2 parts and 3 idles of 1100 ms, which lets each 1000 ms clip finish.
            for (int i = intent.getStringExtra("ime").split(";").length; i >= 0; i--) {
                ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            }
            device.answerAsUser(main);
        }
        return heard;
    }

    /** The last hints-window text. */
    String shown() {
        String text = null;
        // Keeps the text of the last broadcast carrying "text_podsc". Returns null if no broadcast
        // has that extra.
        for (Intent sent : shadowOf(device.app).getBroadcastIntents()) {
            text = sent.hasExtra("text_podsc") ? sent.getStringExtra("text_podsc") : text;
        }
        return text;
    }

    /** The settings screen left with these values changed. */
    void settings(Object... keysAndValues) {
        // The options menu is created first so that clicking the settings item finds it.
        main.onCreateOptionsMenu(new RoboMenu(main));
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        Intent shown = Device.started(main, Spisoc.class);
        // The screen's own extras are copied first, so only the given keys change. keysAndValues
        // alternates a String key with a Serializable value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
        Intent result = new Intent().putExtras(shown);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.putExtra((String) keysAndValues[i], (Serializable) keysAndValues[i + 1]);
        }
        shadowOf(main).receiveResult(shown, Activity.RESULT_OK, result);
        device.answerAsUser(main);
    }

    /** A row of the point list tapped (item 0) or a context menu item chosen. */
    void pick(int row, int contextItem) {
        tap(R.id.button2);
        RedactSelMarsh list = Device.open(main, RedactSelMarsh.class);
        // contextItem 0 means a plain row click. Any other value is used as the menu item id, and
        // its menu info points at the row, with the row number also used as the id.
        if (contextItem == 0) {
            ((ListView) list.findViewById(R.id.lvMain)).performItemClick(null, row, row);
        } else {
            list.onContextItemSelected(new RoboMenuItem(contextItem) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new AdapterView.AdapterContextMenuInfo(null, row, row);
                }
            });
        }
        Device.answer(main, list); // RESULT_OK, as the list sets it
        device.answerAsUser(main);
    }
}
