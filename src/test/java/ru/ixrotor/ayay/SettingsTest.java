/*
 * Walks the settings screens as the user does and checks the effect on the next spoken hint, the
 * audio volumes, the saved settings file, profiles and the language. Before each test a route with
 * base Base-1 and point Tower, due north of the start position, is written and the main screen
 * started. hint() moves the user east one location at a time until the app speaks. A test can
 * therefore change settings, close the screens back to main, and compare the next hint. Every
 * child screen is closed and answered before its parent, so the values reach main.
 */
package ru.ixrotor.ayay;

// Settings, profiles and language, each gone through on the settings screens.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Screens {

    /**
     * Music and system volumes as music/system, captured the moment the last hint was spoken.
     */
    String volumes;

    @Before
    public void tower() throws Exception {
        // Tower at 55.7700 lies 0.0161 degrees north of the start at 55.7539 on the same
        // longitude, about 1.79 km, matching the 1 kilometer 790 meters heard later.
        write("Marshrut.txt", HEADER + "Base-1//Tower/55.7700/37.6208;///");
        start();
    }

    /** Options menu → settings (command 4). */
    Spisoc settings() {
        return menu(R.id.action_settings2, Spisoc.class);
    }

    /** The walker goes east, a fix a second, to the next hint; volumes: music/system at it. */
    String hint() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The count of spoken texts before walking, so only a new utterance ends the loop.
        int before = shadowOf(tts).getSpokenTextList().size();
        for (int i = 0; i < 25; i++) {
            // At most 25 locations, each 0.0006 degrees east of the last; walking east with the
            // target due north puts it at 9 o'clock.
            shadowOf(device.locationManager).simulateLocation(Device.location(55.7539, lon += 0.0006));
            // Runs the main looper one task at a time and stops right after the speech, before
            // later tasks can end the utterance and restore the volumes.
            while (!looper.isIdle() && shadowOf(tts).getSpokenTextList().size() == before) {
                looper.runOneTask();
            }
            List<String> said = shadowOf(tts).getSpokenTextList();
            if (said.size() > before) {
                volumes = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
                        + audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
                // The rest of the queue then runs, so the next call starts from an idle looper.
                looper.idle();
                return said.get(said.size() - 1);
            }
        }
        throw new AssertionError("no hint");
    }

    // Volume and other settings reach the main screen and change the next hint.
    @Test
    public void volumeAndOtherSettingsInTheNextHint() throws Exception {
        guideTo(targets("Base-1"), "Tower");
        assertTrue(hint().matches(" Go toward. 9 o'clock. . 1 kilometer. \\d+ meters"));
        // Default volumes at a hint: music 3, system 7.
        assertEquals("3/7", volumes);
        Spisoc settings = settings();
        VremRasstoanie volume = pick(settings, "Volume", VremRasstoanie.class);
        // seekBar1 ends as the system volume and seekBar2 as the music volume: 5 and 9 give 9/5.
        seek(volume, R.id.seekBar1, 5);
        seek(volume, R.id.seekBar2, 9);
        close(settings, volume);
        ProchieNastroici other = pick(settings, "Other settings", ProchieNastroici.class);
        pick(other, "Hints in degrees");
        pick(other, "Do not announce distance");
        pick(other, "Speaker only");
        close(settings, other);
        close(main, settings);
        String hint = hint();
        assertTrue(hint, hint.matches(" Turn left. . \\d+ degrees. "));
        assertEquals("9/5", volumes);
        // Speaker only shows up as the speakerphone being on at the next hint.
        assertTrue(((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    // Every settings screen hands its values back, and the main screen saves them.
    @Test
    public void everySettingsScreenHandsItsValuesBack() throws Exception {
        write(ext("Music/raw/z1.mp3"), "");
        write(ext("Music/loose.mp3"), ""); // not in a raw folder: refused
        Spisoc settings = settings();
        VremRasstoanie volume = pick(settings, "Volume", VremRasstoanie.class);
        volume.findViewById(R.id.chesktext).performClick();
        close(settings, volume);

        SposobRscheta method = pick(settings, "Hint calculation method", SposobRscheta.class);
        CheckedRaschet moment = pick(method, "By azimuth", CheckedRaschet.class);
        pick(moment, "Calculate before the hint");
        close(method, moment);
        SpocobPolucheni when = open(method, SpocobPolucheni.class);
        VremRasstoanie interval = pick(when, "By time", VremRasstoanie.class);
        seek(interval, R.id.seekBar1, 25);
        // bt1 opens the distance-rate screen, whose two fields end in positions 51 (150) and 56
        // (7).
        interval.findViewById(R.id.bt1).performClick();
        Rasst_chastota rates = open(interval, Rasst_chastota.class);
        type(rates, R.id.editText5, "150");
        type(rates, R.id.editText10, "7");
        close(interval, rates);
        close(when, interval);
        close(method, when);
        close(settings, method);

        ProchieNastroici other = pick(settings, "Other settings", ProchieNastroici.class);
        pick(other, "Turn GPS off between hints");
        VremRasstoanie every = pick(other, "Full hint", VremRasstoanie.class);
        seek(every, R.id.seekBar1, 4);
        close(other, every);
        Podscazca extra = open(other, Podscazca.class);
        pick(extra, "Distance walked");
        pick(extra, "Time remaining");
        close(other, extra);
        Vibor_dir folder = pick(other, "Own sound files (mp3)", Vibor_dir.class);
        // The chooser is walked down from the storage root; the tap on loose.mp3 is refused, then
        // raw and z1.mp3 leave the folder Music/raw saved under Dir.
        for (String entry : new String[] {ext("").getPath(), "Music", "loose.mp3", "raw", "z1.mp3"}) {
            pick(folder, entry);
        }
        close(other, folder);
        close(settings, other);
        close(main, settings);
        device.controller.pause().stop().destroy();

        // The settings file is one line of 71 fields split by ';'; each checked position is added
        // as at=value, so one assertion covers them all.
        String[] saved = read("nastroici_AyAy").split(";");
        String got = saved.length + ":";
        // 1-3 method and moment, 6/8/34 by time, 51/56/58 by distance, 19/22/26 other settings,
        // 57/62/67 extra information, 69 speech at the media volume
        for (int at : new int[] {1, 2, 3, 6, 8, 34, 51, 56, 58, 19, 22, 26, 57, 62, 67, 69}) {
            got += " " + at + "=" + saved[at];
        }
        assertEquals("71: 1=false 2=true 3=false 6=true 8=false 34=25 51=150 56=7 58=true 19=true 22=true"
                + " 26=true 57=4 62=true 67=false 69=true", got);
        assertEquals(ext("Music/raw").getPath(), main.getSharedPreferences("AyAyfree_data", 0).getString("Dir", ""));
    }

    // Explanations on: the azimuth path (row 1, the moment screen, the hint times) keeps
    // 51-56; the deviation pair (44) and a time of the other settings (41) over 100 reopen as
    // saved; the hint times in another mode show their three rows.
    @Test
    public void carriedValuesSurviveTheMethodScreens() throws Exception {
        // The activity started by tower() is destroyed, so start() reads the newly written
        // settings.
        device.controller.pause().stop().destroy();
        write("nastroici_AyAy", Steps.with(Steps.PLAIN, 41, 150, 44, 150, 70, true));
        start();
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        device.answerAsUser(main);
        Spisoc settings = open(main, Spisoc.class);
        SposobRscheta method = answered(settings, "Hint calculation method", SposobRscheta.class);
        close(method, answered(method, "By azimuth", CheckedRaschet.class));
        device.answerAsUser(method);
        SpocobPolucheni when = open(method, SpocobPolucheni.class);
        VremRasstoanie deviation = pick(when, "On course deviation", VremRasstoanie.class);
        assertEquals("150", text(deviation, R.id.editText2));
        close(when, deviation);
        // Another instance built from the same intent, with prov 1, stands for another mode and
        // lists three rows.
        SpocobPolucheni other = Robolectric.buildActivity(SpocobPolucheni.class,
                new Intent(when.getIntent()).putExtra("prov", 1)).setup().get();
        assertEquals(3, list(other).getCount());
        close(method, when);
        close(settings, method);
        ProchieNastroici more = answered(settings, "Other settings", ProchieNastroici.class);
        Steps.tapRow(more, 3);
        VremRasstoanie time = open(more, VremRasstoanie.class);
        assertEquals("150", text(time, R.id.editText1));
        close(more, time);
        close(settings, more);
        close(main, settings);
        device.controller.pause().stop().destroy();
        String[] saved = read("nastroici_AyAy").split(";");
        // Positions 41 and 44 keep 150, and 51 to 56 hold 120, 0, 200, 5, 20, 5.
        assertEquals("150 150 120;0;200;5;20;5", saved[41] + " " + saved[44] + " "
                + String.join(";", Arrays.copyOfRange(saved, 51, 57)));
    }

    /** A row tapped, its message answered, the screen it opens. */
    <T extends Activity> T answered(Activity screen, String row, Class<T> opened) {
        // Like pick with an opened screen, but the row's explanation is answered between the tap
        // and the open.
        pick(screen, row);
        device.answerAsUser(screen);
        return open(screen, opened);
    }

    // Confirm prompts turned on (settings row 9), and the map add-on chosen in vibor_cart.
    @Test
    public void confirmPromptsAndMapAddOn() throws Exception {
        // A package with the add-on's name is installed so that the map screen lists it.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "ru.ay_maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(main.getPackageManager()).installPackage(maps);
        Spisoc settings = settings();
        pick(settings, "Turn explanations on");
        close(main, settings);

        shadowOf(main).clickMenuItem(R.id.action_settings2);
        // With explanations on, the settings item first shows a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        device.answerAsUser(main);
        settings = open(main, Spisoc.class);
        pick(settings, "Map");
        device.answerAsUser(settings);
        vibor_cart cart = open(settings, vibor_cart.class);
        pick(cart, "Google Maps");
        close(settings, cart);
        close(main, settings);
        // the control menu's row 9 opens the destinations in the chosen map
        controlMenu(R.id.textView9);
        Intent map = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("ru.mou.carta.GM", map.getAction());
        // The destinations are passed as the Tower record alone, without the base name, in the
        // route file's point form.
        assertEquals("Tower/55.7700/37.6208;", map.getStringExtra("ime"));
    }

    // A profile saved under a name (row 6); restore defaults (row 4) brings the
    // hours back and the default profile; the profile chosen again (row 7), then deleted.
    @Test
    public void profileSavedDefaultsRestoredProfileChosenAndDeleted() throws Exception {
        guideTo(targets("Base-1"), "Tower");
        Spisoc settings = settings();
        ProchieNastroici other = pick(settings, "Other settings", ProchieNastroici.class);
        pick(other, "Hints in degrees");
        close(settings, other);
        close(main, settings);
        // The degree form replaces the o'clock form of the first hint.
        assertTrue(hint().endsWith(" degrees. . 1 kilometer. 790 meters"));
        settings = settings();
        pick(settings, "Save profile");
        nameEditor(settings, "Walk");
        close(main, settings);
        assertEquals("true", read("Profili/Walk").split(";")[9]);

        // Restoring defaults brings back the o'clock form and the profile name Default.
        pick(settings = settings(), "Restore defaults");
        close(main, settings);
        assertTrue(hint().matches(" Go toward. \\d+ o'clock. . 1 kilometer. \\d+ meters"));
        assertEquals("Default", text(settings = settings(), R.id.tvData1));
        ViborProfil chooser = pick(settings, "Load profile", ViborProfil.class);
        pick(chooser, "Walk");
        close(settings, chooser);
        close(main, settings);
        // loading the profile during guidance keeps the distance on button2
        assertTrue(text(main, R.id.button2).matches("To destination: \\d+ m\nTower"));
        assertTrue(hint().matches(" Turn left. . \\d+ degrees. . \\d kilometers?. \\d+ meters"));
        assertEquals("Walk", text(settings = settings(), R.id.tvData1));

        // The chooser is opened again and Walk is deleted from its long-press menu; its file is
        // removed with it.
        longPress(chooser = pick(settings, "Load profile", ViborProfil.class), "Walk", "Delete");
        close(settings, chooser);
        assertFalse(file("Profili/Walk").exists());

        // Settings started with no profile name: "Save profile" offers an empty name.
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        Intent noProfile = started(main, Spisoc.class);
        // Removing Prof from the intent main built starts the settings screen with no profile
        // name.
        noProfile.removeExtra("Prof");
        settings = Robolectric.buildActivity(Spisoc.class, noProfile).setup().get();
        pick(settings, "Save profile");
        assertEquals("", nameEditor(settings, "Run"));
        close(main, settings);
        assertTrue(file("Profili/Run").exists());
    }

    // The language file chosen in settings row 5 switches the buttons, the options menu and
    // the spoken texts, and stays after a restart.
    @Test
    public void languageChosenInSettingsStays() throws Exception {
        // The menu built before the switch is the one checked after it, so the screen retitles the
        // menu it already holds.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        Spisoc settings = settings();
        Vibor_dir files = pick(settings, "Language", Vibor_dir.class);
        pick(files, "ru_local.txt");
        close(settings, files);
        close(main, settings);
        device.answerAsUser(main);
        assertEquals("Сохранить цель", text(main, R.id.button4));
        assertEquals("Старт", text(main, R.id.button5));
        assertEquals("Управление целью", menu.getItem(0).getTitle().toString());
        assertEquals("Настройки", menu.getItem(2).getTitle().toString());
        tap(main, R.id.button5);
        // button5 with no target speaks its message in Russian, so speech follows the chosen file
        // too.
        assertEquals("Координаты цели не определены", Device.lastSaid());

        // After a restart the buttons still show the chosen language, so the choice is read back
        // from storage.
        device.controller.pause().stop().destroy();
        start();
        assertEquals("Сохранить цель", text(main, R.id.button4));
        assertEquals("Старт", text(main, R.id.button5));
    }
}
