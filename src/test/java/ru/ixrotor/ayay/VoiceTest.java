/*
 * Checks the app's audio and hint output in a Russian locale. A Walker moves the device through
 * fixes and collects what was played or spoken, and each test compares that with the expected
 * sound tokens, media sources, TTS text, notifications or window text. Headset input goes straight
 * to RemoteControlReceiver. Timers and utterance ends that would wait on real time are triggered
 * by the test itself, so each run takes the same path.
 */
package ru.ixrotor.ayay;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Walker.HINT;
import static ru.ixrotor.ayay.Walker.HOME;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

// Voice output, headset, notification mode, hints window (in Russian: sound tokens).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class VoiceTest {

    // Headset presses; java.util.Timer runs on wall time, so the test runs the burst check.
    private static void press(Walker w, int times) {
        RemoteControlReceiver first = null;
        // Each press is two events: i % 2 gives ACTION_DOWN (0) and then ACTION_UP (1).
        for (int i = 0; i < times * 2; i++) {
            RemoteControlReceiver receiver = new RemoteControlReceiver();
            receiver.onReceive(w.device.app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(i % 2, KeyEvent.KEYCODE_HEADSETHOOK))); // down, up
            first = first == null ? receiver : first;
        }
        // Only the first receiver's timer is used. It is cancelled so the wall-clock task never
        // fires, and the check is run by hand. The loop repeats while the check leaves a new
        // timer, and idling afterwards runs the work the check posted.
        while (first.timer != null) {
            first.timer.cancel();
            first.timer = null;
            first.new PressCheckTask().run();
            ShadowLooper.idleMainLooper();
        }
    }

    // TTS off: tokens played in turn from raw (or own mp3) files, volumes set and restored;
    // TTS on: spoken on the chosen stream.
    @Test
    public void soundsAndSpeech() throws Exception {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        Walker w = Walker.guided(HOME, 55.0, 37.0);
        w.at(55.00036, 37.0);
        // During playback the app sets its own volumes, 3 for music and 7 for system, in place of
        // the 9 and 5 set above.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        // Cleared between the fix and hear, so the comparison below covers only what was played
        // from here on.
        w.played.clear();
        assertEquals(asList(HINT), w.hear());
        List<DataSource> expected = new ArrayList<>();
        for (int id : new int[] {R.raw.povernite, R.raw.na, R.raw.z3, R.raw.chasa, R.raw.z1, R.raw.cilometr,
                R.raw.z200, R.raw.z80, R.raw.metrov}) {
            // Raw resources are played as android.resource URIs made of the package and the
            // resource id.
            expected.add(DataSource.toDataSource("android.resource://ru.ixrotor.ayay/" + id));
        }
        assertEquals(expected, w.played);
        // Restored by status 200 after the last token.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));

        File folder = Device.ext("Music/raw");
        folder.mkdirs();
        expected.clear();
        // Files drop the z prefix that the raw names carry (R.raw.z3 becomes "3.mp3"), because
        // resource names cannot start with a digit.
        for (String token : "povernite;na;3;chasa;1;cilometr;200;80;metrov".split(";")) {
            new File(folder, token + ".mp3").createNewFile();
            expected.add(DataSource.toDataSource(folder + "/" + token + ".mp3"));
        }
        w.settings("nastr26", true, "nastr39", folder.getPath());
        // Eleven fixes at the same spot, then one about 40 m further north, bring the walk to the
        // next hint.
        for (int i = 0; i < 11; i++) {
            w.at(55.00036, 37.0);
        }
        w.at(55.00072, 37.0);
        w.played.clear();
        assertEquals(asList(HINT), w.hear());
        assertEquals(expected, w.played);
        // A later token's file missing: the app says so and plays nothing.
        new File(folder, "metrov.mp3").delete();
        for (int i = 0; i < 11; i++) {
            w.at(55.00072, 37.0);
        }
        w.at(55.00108, 37.0);
        // With one file missing, nothing from the hint is played at all.
        assertEquals(emptyList(), w.hear());
        assertEquals(HINT + ".mp3 File not found", ShadowToast.getTextOfLatestToast());

        // Speech, then "through media" switched on: the next words take that stream.
        w.settings("nastr26", false, "nastr27", true);
        w.settings("in_media", true);
        // button5 toggles guidance, so two taps turn it off and back on, and the start phrase is
        // spoken again.
        w.tap(R.id.button5);
        w.tap(R.id.button5);
        assertEquals("Начните движение", Device.lastSaid());
        // The stream is read from the parameters of the last speak call.
        assertEquals(AudioManager.STREAM_MUSIC, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
        // Speech goes through TTS, so no sound token is heard.
        assertEquals(emptyList(), w.hear());
    }

    // The player service: a track that cannot be opened is skipped; a new start while a
    // list plays releases that list's player and plays the new one.
    @Test
    public void playerSkipsBadTrackAndReleasesOldPlayer() throws Exception {
        Walker w = new Walker();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every created player is recorded in creation order, so the state of each list's player
        // can be checked later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as on a phone
            players.add(shadow);
        });
        String raw = "android.resource://ru.ixrotor.ayay/";
        // The failure is tied to the source with resource id 0, which is the one expected for
        // "nosuch"; the list goes on to metrov.
        ShadowMediaPlayer.addException(DataSource.toDataSource(raw + 0), new IOException("no such track"));
        Intent play = new Intent(w.device.app, MouServicePlauMedia.class).putExtra("ime", "na;nosuch;metrov");
        MouServicePlauMedia service = Robolectric.buildService(MouServicePlauMedia.class, play).create()
                .startCommand(0, 1).get();
        // The looper clock is advanced so that delayed playlist steps run.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState()); // metrov
        service.onStartCommand(new Intent(play).putExtra("ime", "chasa"), 0, 2);
        // Starting a new list releases the player that was still playing metrov.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // "nosuch" never reaches the player, so only three sources were played.
        assertEquals(asList(DataSource.toDataSource(raw + R.raw.na), DataSource.toDataSource(raw + R.raw.metrov),
                DataSource.toDataSource(raw + R.raw.chasa)), w.played);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState()); // the list done
    }

    // 1 press: next hint now; 2: the other method, said; 3 with TTS off: "app closed".
    @Test
    public void headsetButton() throws Exception {
        Walker w = Walker.guided(HOME, 55.0, 37.0);
        w.at(55.00036, 37.0);
        assertEquals(asList(HINT), w.hear());
        w.at(55.00036, 37.0);
        w.at(55.00072, 37.0);
        // Ten fixes must pass before the next hint, so none is given here.
        assertEquals(emptyList(), w.hear()); // the next hint is ten fixes away
        // One press brings the next hint forward to the next fix.
        press(w, 1);
        w.at(55.00108, 37.0);
        assertEquals(asList(HINT), w.hear());

        press(w, 2);
        assertEquals(asList("po_napr;"), w.hear());
        press(w, 1);
        for (int i = 0; i < 3; i++) {
            // With a course of 180 and a speed of 1.5, the hint is built from the GPS course: the
            // turn becomes z9 chasov in place of the earlier z3 chasa.
            w.at(55.00108, 37.0, 180, 1.5f); // by the GPS course now
        }
        assertEquals(asList("povernite;na;z9;chasov;z1;cilometr;z200;z80;metrov;"), w.hear());
        press(w, 2);
        assertEquals(asList("po_azim;"), w.hear());
        press(w, 3);
        assertEquals(asList("vihod;"), w.hear());
        // Three presses with TTS off close the app after saying so.
        assertTrue(w.main.isFinishing());
    }

    // TTS on, 3 presses: the voice menu speaks its hints in turn, a press toggles the one
    // being spoken, the menu ends after the last.
    @Test
    public void voiceSettingsMenu() throws Exception {
        Walker.savedBase(HOME);
        Walker w = new Walker();
        w.start();
        w.settings("nastr27", true);
        // Each utterance ends when the test says so.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        // The listener is kept in engine for the test to call, and the field is cleared so the TTS
        // object holds no listener of its own.
        ReflectionHelpers.setField(tts, "mUtteranceProgressListener", null);
        press(w, 3);
        assertEquals(asList("Не озвучивать расстояние"), shadowOf(tts).getSpokenTextList());
        press(w, 1); // distance off: the short/full hint is not offered next
        for (int i = 0; i < 6; i++) {
            // The utterance id matches the one the app passes, so the app treats each call as the
            // end of its current hint.
            engine.onDone("AyAyAy message ID");
            ShadowLooper.idleMainLooper();
        }
        assertEquals(asList("Не озвучивать расстояние", "Отключать GPS между подсказками", "Только динамик",
                "Подсказка в градусах", "Подсказка в минутах"), shadowOf(tts).getSpokenTextList());
        // Two presses while the menu is closed switch the guidance method, and the new one is
        // announced.
        press(w, 2);
        assertEquals("По направлению движения", Device.lastSaid());
    }

    // Notification mode: hints as notifications, no sound, the next step at once.
    @Test
    public void notificationMode() throws Exception {
        Walker w = Walker.guided(HOME, 55.0, 37.0, "nastr9", true);
        NotificationManager notes = w.device.app.getSystemService(NotificationManager.class);
        // Each hint replaces the text of notification 1 instead of adding a new one.
        assertEquals("Начните движение", shadowOf(notes).getNotification(1).extras.getString("android.text"));
        w.at(55.00036, 37.0);
        assertEquals(" Поверните на 3 часа. 1 километр 280 метров",
                shadowOf(notes).getNotification(1).extras.getString("android.text"));
        // No service is started, so no sound plays in this mode.
        assertNull(shadowOf(w.device.app).peekNextStartedService());
    }

    // Guidance on (button5) opens the hints window with the start text; it shows each hint,
    // the second sentence bold; guidance off closes it.
    @Test
    public void hintsWindow() throws Exception {
        Walker w = Walker.guided(HOME, 55.0, 37.0);
        w.tap(R.id.button5);
        w.tap(R.id.button5);
        w.hear();
        Intent opened = shadowOf(w.main).getNextStartedActivity();
        // The window is built from the intent main started, so it gets the same extras.
        List_podsc window = Robolectric.buildActivity(List_podsc.class, opened).setup().get();
        TextView text = window.findViewById(R.id.tV1);
        assertEquals("Начните движение", text.getText().toString());
        w.at(55.0, 37.0);
        w.at(55.00036, 37.0);
        // A hint adds a line for accuracy ahead of its two sentences.
        assertEquals("\nТочность = 5.\nПоверните на 3 часа.\n1 километр 280 метров.", text.getText().toString());
        Spanned shown = (Spanned) text.getText();
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The span starts and ends exactly on the second sentence.
        assertEquals("Поверните на 3 часа.", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
        w.tap(R.id.button5);
        // Turning guidance off finishes the window.
        assertTrue(window.isFinishing());
    }
}
