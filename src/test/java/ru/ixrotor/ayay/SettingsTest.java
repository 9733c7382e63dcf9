package ru.ixrotor.ayay;

// Issue 9: settings, profiles and language, each job gone through on the settings screens.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Screens.close;
import static ru.ixrotor.ayay.Screens.open;
import static ru.ixrotor.ayay.Screens.pick;
import static ru.ixrotor.ayay.Screens.read;
import static ru.ixrotor.ayay.Screens.tap;
import static ru.ixrotor.ayay.Screens.write;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Device device;
    MainActivity main;
    double lon = 37.6208;
    String volumes;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        Screens.oneStorageRoot();
        write("AyAyfree/Marshrut.txt", "Файл GPX//prov/00.0000/00.0000;///Base-1//Tower/55.7700/37.6208;///");
        start();
    }

    void start() {
        main = device.startMain(true);
        device.fix(main, 55.7539, lon);
        main.onCreateOptionsMenu(new RoboMenu(main));
    }

    String button(int id) {
        return ((Button) main.findViewById(id)).getText().toString();
    }

    /** Options menu → settings (command 4). */
    Spisoc settings() {
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        device.answerAsUser(main);
        return open(main, Spisoc.class);
    }

    /** Guidance to Tower, 1.8 km north, chosen from the list button2 opens. */
    void guideToTower() {
        tap(main.findViewById(R.id.button2));
        RedactSelMarsh targets = open(main, RedactSelMarsh.class);
        pick(targets, "Tower");
        close(main, targets);
        device.answerAsUser(main);
    }

    /** The walker goes east, a fix a second, until the next hint; the music and system volumes
     * it is spoken at are kept in volumes. */
    String hint() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        for (int before = shadowOf(tts).getSpokenTextList().size(), i = 0; i < 25; i++) {
            shadowOf(device.locationManager).simulateLocation(Device.location(55.7539, lon += 0.0006));
            for (List<String> said = shadowOf(tts).getSpokenTextList(); !looper.isIdle();
                    said = shadowOf(tts).getSpokenTextList()) {
                if (said.size() > before) {
                    volumes = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
                            + audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    looper.idle();
                    return said.get(said.size() - 1);
                }
                looper.runOneTask();
            }
        }
        throw new AssertionError("no hint");
    }

    // Job 1: volume and other settings go back to the main screen and change the next hint.
    @Test
    public void volumeAndOtherSettingsShowInTheNextHint() throws Exception {
        guideToTower();
        assertTrue(hint().matches(" Go toward. 9 o'clock. . 1 kilometer. \\d+ meters"));
        assertEquals("3/7", volumes);
        Spisoc settings = settings();
        pick(settings, "Volume");
        VremRasstoanie volume = open(settings, VremRasstoanie.class);
        ((SeekBar) volume.findViewById(R.id.seekBar1)).setProgress(5);
        ((SeekBar) volume.findViewById(R.id.seekBar2)).setProgress(9);
        close(settings, volume);
        pick(settings, "Other settings");
        ProchieNastroici other = open(settings, ProchieNastroici.class);
        pick(other, "Hints in degrees");
        pick(other, "Do not announce distance");
        pick(other, "Speaker only");
        close(settings, other);
        close(main, settings);
        String hint = hint();
        assertTrue(hint, hint.matches(" Turn left. . \\d+ degrees. "));
        assertEquals("9/5", volumes);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
    }

    static void seek(android.app.Activity screen, int bar, int value) {
        ((SeekBar) screen.findViewById(bar)).setProgress(value);
    }

    // Job 1: every settings screen hands its values back, and the main screen saves them.
    @Test
    public void everySettingsScreenHandsItsValuesBack() throws Exception {
        write("Music/raw/z1.mp3", "");
        Spisoc settings = settings();
        pick(settings, "Volume");
        VremRasstoanie volume = open(settings, VremRasstoanie.class);
        volume.findViewById(R.id.chesktext).performClick();
        close(settings, volume);

        pick(settings, "Hint calculation method");
        SposobRscheta method = open(settings, SposobRscheta.class);
        pick(method, "By azimuth");
        CheckedRaschet moment = open(method, CheckedRaschet.class);
        pick(moment, "Calculate before the hint");
        close(method, moment);
        SpocobPolucheni when = open(method, SpocobPolucheni.class);
        pick(when, "By time");
        VremRasstoanie interval = open(when, VremRasstoanie.class);
        seek(interval, R.id.seekBar1, 25);
        interval.findViewById(R.id.bt1).performClick();
        Rasst_chastota rates = open(interval, Rasst_chastota.class);
        ((EditText) rates.findViewById(R.id.editText5)).setText("150");
        ((EditText) rates.findViewById(R.id.editText10)).setText("7");
        close(interval, rates);
        close(when, interval);
        close(method, when);
        close(settings, method);

        pick(settings, "Other settings");
        ProchieNastroici other = open(settings, ProchieNastroici.class);
        pick(other, "Turn GPS off between hints");
        pick(other, "Full hint");
        VremRasstoanie every = open(other, VremRasstoanie.class);
        seek(every, R.id.seekBar1, 4);
        close(other, every);
        Podscazca extra = open(other, Podscazca.class);
        pick(extra, "Distance walked");
        pick(extra, "Time remaining");
        close(other, extra);
        pick(other, "Own sound files (mp3)");
        Vibor_dir folder = open(other, Vibor_dir.class);
        for (String entry : new String[] {Screens.ext("").getPath(), "Music", "raw", "z1.mp3"}) {
            pick(folder, entry);
        }
        close(other, folder);
        close(settings, other);
        close(main, settings);
        device.controller.pause().stop().destroy();

        String[] saved = read("AyAyfree/nastroici_AyAy").split(";");
        assertEquals(71, saved.length);
        // position: 1-3 calculation and moment, 6/8 by time, 34 its interval, 51/56 rates by
        // distance, 58 their switch, 19/22/26 other settings, 57/62/67 the extra information,
        // 69 speech through the media volume
        int[] at = {1, 2, 3, 6, 8, 34, 51, 56, 58, 19, 22, 26, 57, 62, 67, 69};
        String[] expected = {"false", "true", "false", "true", "false", "25", "150", "7", "true", "true",
            "true", "true", "4", "true", "false", "true"};
        for (int i = 0; i < at.length; i++) {
            assertEquals("position " + at[i], expected[i], saved[at[i]]);
        }
        assertEquals(Screens.ext("Music/raw").getPath(),
                main.getSharedPreferences("AyAyfree_data", 0).getString("Dir", ""));
    }

    // Job 1: confirm prompts on and off (settings row 9), and the map add-on chosen in vibor_cart.
    @Test
    public void confirmPromptsAndMapAddOnChoice() throws Exception {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "ru.ay_maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(main.getPackageManager()).installPackage(maps);
        Spisoc settings = settings();
        pick(settings, "Turn explanations on");
        close(main, settings);

        shadowOf(main).clickMenuItem(R.id.action_settings2);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.strus4), shadowOf(prompt).getMessage().toString());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        device.answerAsUser(main);
        settings = open(main, Spisoc.class);
        pick(settings, "Map");
        device.answerAsUser(settings);
        vibor_cart cart = open(settings, vibor_cart.class);
        pick(cart, "Google Maps");
        close(settings, cart);
        close(main, settings);

        shadowOf(main).clickMenuItem(R.id.action_settings0);
        device.answerAsUser(main);
        Upr_seli menu = open(main, Upr_seli.class);
        tap(menu.findViewById(R.id.textView9));
        close(main, menu);
        device.answerAsUser(main);
        Intent map = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("ru.mou.carta.GM", map.getAction());
        assertEquals("Tower/55.7700/37.6208;", map.getStringExtra("ime"));

        pick(settings = settings(), "Turn explanations off");
        close(main, settings);
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        assertEquals(Spisoc.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Settings → other settings → one of its rows, and back to the main screen. */
    void otherSetting(String row) {
        Spisoc settings = settings();
        pick(settings, "Other settings");
        ProchieNastroici other = open(settings, ProchieNastroici.class);
        pick(other, row);
        close(settings, other);
        close(main, settings);
    }

    // Job 2: restore defaults (settings row 4): the next hint is in hours again, and the profile
    // is the default one.
    @Test
    public void restoreDefaults() throws Exception {
        guideToTower();
        otherSetting("Hints in degrees");
        assertTrue(hint().endsWith(" degrees. . 1 kilometer. 790 meters"));
        Spisoc settings = settings();
        pick(settings, "Restore defaults");
        close(main, settings);
        String hint = hint();
        assertTrue(hint, hint.matches(" Go toward. \\d+ o'clock. . 1 kilometer. \\d+ meters"));
        settings = settings();
        assertEquals("Default", ((TextView) settings.findViewById(R.id.tvData1)).getText().toString());
    }

    // Job 3: a profile saved under a name (row 6), chosen again (row 7) and deleted in the chooser.
    @Test
    public void profileSavedChosenAndDeleted() throws Exception {
        guideToTower();
        otherSetting("Hints in degrees");
        Spisoc settings = settings();
        pick(settings, "Save profile");
        RedactActivity name = open(settings, RedactActivity.class);
        ((EditText) name.findViewById(R.id.etName)).setText("Walk");
        name.findViewById(R.id.btnOK).performClick();
        close(settings, name);
        close(main, settings);
        assertEquals("true", read("AyAyfree/Profili/Walk").split(";")[9]);

        pick(settings = settings(), "Restore defaults");
        close(main, settings);
        assertTrue(hint().contains("o'clock"));
        pick(settings = settings(), "Load profile");
        ViborProfil chooser = open(settings, ViborProfil.class);
        pick(chooser, "Walk");
        close(settings, chooser);
        close(main, settings);
        assertTrue(hint().matches(" Turn left. . \\d+ degrees. . 1 kilometer. \\d+ meters"));
        assertEquals("Walk", ((TextView) (settings = settings()).findViewById(R.id.tvData1)).getText().toString());

        pick(settings, "Load profile");
        Screens.longPress(chooser = open(settings, ViborProfil.class), "Walk", "Delete");
        close(settings, chooser);
        assertFalse(Screens.ext("AyAyfree/Profili/Walk").exists());
    }

    // Job 4: the language file chosen in settings row 5 switches the buttons, the options menu and
    // the spoken texts, and stays after a restart.
    @Test
    public void languageChosenInSettingsStays() throws Exception {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        Spisoc settings = settings();
        pick(settings, "Language");
        Vibor_dir files = open(settings, Vibor_dir.class);
        assertEquals(1, files.getIntent().getIntExtra("nf", 0));
        pick(files, "ru_local.txt");
        close(settings, files);
        close(main, settings);
        device.answerAsUser(main);
        assertEquals("Сохранить цель", button(R.id.button4));
        assertEquals("Старт", button(R.id.button5));
        assertEquals("Управление целью", menu.getItem(0).getTitle().toString());
        assertEquals("Список баз", menu.getItem(1).getTitle().toString());
        assertEquals("Настройки", menu.getItem(2).getTitle().toString());
        tap(main.findViewById(R.id.button5));
        assertEquals("Координаты цели не определены", Device.lastSaid());

        device.controller.pause().stop().destroy();
        start();
        assertEquals("Сохранить цель", button(R.id.button4));
        assertEquals("Старт", button(R.id.button5));
    }
}
