/*
 * Checks what guidance tells the walker, through the Walker helper. at feeds a fix, tap presses a
 * main button, and hear returns what was announced; the tests also call hear just to drain it.
 * With the ru qualifier the app plays sound tokens, which are compared as they stand; one test
 * switches to en and checks TextToSpeech's spoken list instead. Expected distances follow from the
 * coordinates: a degree of latitude is about 111 km, so 0.00036° is about 40 m, and at latitude 55
 * a degree of longitude is about 64 km.
 */
package ru.ixrotor.ayay;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;
import static ru.ixrotor.ayay.Walker.HINT;
import static ru.ixrotor.ayay.Walker.HOME;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

// Guidance to a target and along a route; in Russian the app plays sound tokens.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GuidanceTest {

    // button5 starts and stops guidance; without a fix or a target it says why not.
    @Test
    public void startAndStopGuidance() throws Exception {
        Walker.savedBase(HOME);
        Walker w = new Walker();
        w.start();
        w.tap(R.id.button5);
        assertEquals(asList("snu;"), w.hear());
        w.at(55.0, 37.0);
        assertEquals(asList("su;"), w.hear());
        w.tap(R.id.button5);
        assertEquals(asList("nvs;"), w.hear());

        w.pick(0, 0); // a tap on a point makes it the target and starts at once
        assertEquals(asList("nd;"), w.hear());
        assertEquals("Стоп", text(w.main, R.id.button5));
        // Opaque red while guiding.
        assertEquals(0xFFFF0000, ((ColorDrawable) w.main.findViewById(R.id.button5).getBackground()).getColor());
        w.at(55.00036, 37.0, 0, 1.5f);
        // Speed 1.5 m/s × 3.6 = 5.4 km/h. The "(5.0)" is the fix's accuracy.
        assertEquals("(5.0) Дом 1 км 281 м\nСкорость = 5.4 km/h", text(w.main, R.id.button2));

        w.tap(R.id.button5);
        assertEquals("Старт", text(w.main, R.id.button5));
    }

    // Defaults: a clock hint from the walked leg, the countdown within 50 m, "you have
    // arrived" once within 10 m.
    @Test
    public void hintsWhileWalking() throws Exception {
        Walker w = Walker.guided("Дом/55.0/37.004", 54.9996, 37.0);
        w.at(55.0, 37.0); // 44 m north, the target to the east
        // The target is 0.004° east, about 255 m, given as 200 plus 50 metres.
        assertEquals(asList("povernite;na;z3;chasa;z200;z50;metrov;"), w.hear());
        assertEquals("Точность = 5.  Поверните на 3 часа. 250 метров", w.shown());
        for (double lon : new double[] {37.00328, 37.00335, 37.00342}) {
            w.at(55.0, lon); // 47, 42, 37 m
        }
        assertEquals(asList("z30;z7;"), w.hear());
        w.at(55.0, 37.004);
        w.at(55.0, 37.004);
        assertEquals(asList("vpvmn;"), w.hear());
        assertEquals("Точность = 5. Вы прибыли в место назначения: Дом", w.shown());
        // Guidance ends (and, by position 20's default, the app closes).
        assertEquals("Старт", text(w.main, R.id.button5));
        assertTrue(w.main.isFinishing());
    }

    // By TTS: degrees, minutes, hours from the GPS course (interval: 5 fixes, the least).
    @Test
    @Config(qualifiers = "en")
    public void hintFormsAndGpsCourse() throws Exception {
        // guided takes the target, the start fix, then setting name/value pairs. The target is
        // 0.1° east, about 6.4 km, spoken as 6 kilometers 400 meters.
        Walker w = Walker.guided("Far/55.0/37.1", 55.0, 37.0, "nastr12", true, "nastr0", false, "nastr46", 5);
        double[][] legs = {{55.0, 37.0}, {55.00036, 37.0}, {55.0, 37.0}, {55.0, 37.0006}, {55.0, 37.0}, {55.00036, 37.0}};
        for (int i = 1; i < legs.length; i++) {
            if (i == 5) {
                w.settings("nastr12", false, "nastr4", true); // minutes
            }
            // Six fixes at the previous point, then one at the next, make each leg in turn the
            // walked course for the hint interval of 5.
            for (int k = 0; k < 6; k++) {
                w.at(legs[i - 1][0], legs[i - 1][1]);
            }
            w.at(legs[i][0], legs[i][1]);
        }
        // Standing, heading south (after a restart the first fix marks the start).
        w.tap(R.id.button5);
        w.settings("nastr4", false, "nastr0", true, "nastr1", true, "nastr2", false, "nastr5", true);
        w.tap(R.id.button5);
        for (int i = 0; i < 4; i++) {
            // Standing still with GPS course 180 (south) and the target to the east, the target
            // lies to the left, at 9 o'clock.
            w.at(55.00036, 37.0, 180, 1.5f);
        }
        assertEquals(asList("GPS signal acquired", "Start walking",
                " Turn right. . 90 degrees. . 6 kilometers. 400 meters",
                " Turn left. . 90 degrees. . 6 kilometers. 390 meters",
                " Straight ahead. . 6 kilometers. 360 meters",
                " Turn around. . 6 kilometers. 390 meters",
                " Go toward. 15  minutes  o'clock. . 6 kilometers. 400 meters",
                "Start walking",
                " Go toward. 9 o'clock. . 6 kilometers. 400 meters"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    // "forward" / "back" (point list context menu): each point reached makes the next the
    // target with "point N reached" and the turn; the end / start of the route ends the pass.
    @Test
    public void routePasses() throws Exception {
        // The points are 0.002° of latitude apart, about 222 m, shown as 223 m.
        Walker.savedBase("P1/55.0/37.0", "P2/55.002/37.0", "P3/55.004/37.0");
        Walker w = new Walker();
        w.start();
        w.at(54.999, 37.0);
        w.pick(0, 3); // forward from P1
        w.hear();
        w.at(54.999, 37.0);
        w.at(55.0, 37.0);
        assertEquals(asList("vpcs;z1;vip;z200;z20;metrov;"), w.hear());
        assertEquals("До цели: 223 м\nP2", text(w.main, R.id.button2));
        w.at(55.002, 37.0);
        assertEquals(asList("vpcs;z2;vip;z200;z20;metrov;"), w.hear());
        w.at(55.004, 37.0);
        assertEquals(asList("vpvcm;"), w.hear());
        // Ends this MainActivity so the next start begins again from the saved state.
        w.device.controller.pause().stop().destroy();

        w.start();
        w.at(55.003, 37.0);
        w.pick(1, 2); // back from P2
        w.hear();
        w.at(55.003, 37.0);
        w.at(55.002, 37.0);
        assertEquals(asList("vpcs;z2;vip;z200;z20;metrov;"), w.hear());
        assertEquals("До цели: 223 м\nP1", text(w.main, R.id.button2));
        w.at(55.0, 37.0);
        assertEquals(asList("vpvnm;"), w.hear());
        assertEquals("Точность = 5. Вы прибыли в начало маршрута", w.shown());
    }

    // "turn GPS off": no updates after a hint until the timer; guidance goes on.
    @Test
    public void gpsOffBetweenHints() throws Exception {
        Walker w = Walker.guided(HOME, 55.0, 37.0, "nastr22", true);
        w.at(55.00036, 37.0);
        assertEquals(asList(HINT), w.hear());
        // After the hint the app has removed its location listener.
        assertEquals(emptyList(), shadowOf(w.device.locationManager).getLocationUpdateListeners());
        // No listener is registered, so this fix does not reach the app and the text stays as
        // before, with speed 0.0.
        w.at(55.00072, 37.0);
        assertEquals("(5.0) Дом 1 км 281 м\nСкорость = 0.0 km/h", text(w.main, R.id.button2));
        // java.util.Timer runs on wall time: the test runs the timer task.
        w.main.timer.cancel();
        w.main.new RefreshTask().run();
        ShadowLooper.idleMainLooper();
        // Only after the task has run does the same fix reach the app; the distance moves by one
        // metre and no hint is added.
        w.at(55.00072, 37.0);
        assertEquals("(5.0) Дом 1 км 282 м\nСкорость = 0.0 km/h", text(w.main, R.id.button2));
        assertEquals(asList(HINT), w.hear());
    }

    // Compass (swipe from the right): arrow from the heading to the target, distance,
    // direction word, the dial on a tap; Back or a swipe returns "sled".
    @Test
    public void compass() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Without these sensors the compass would have nothing to register for.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Walker w = Walker.guided(HOME, 55.0, 37.0);
        // Main starts the compass with an intent that is reused below to build the screen twice.
        Walker.swipeFromRight(w.main.findViewById(R.id.button4));
        Intent shown = started(w.main, CompasActivity.class);
        Activity compass = Robolectric.buildActivity(CompasActivity.class, shown).setup().get();
        w.at(55.0, 37.0);
        // The phone points at 350 (magnetic), the target east.
        SensorEvent heading = SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {350, 0, 0}).build();
        shadowOf(sensors).sendSensorEventToListeners(heading);
        assertEquals("До цели: Дом 1279 метров", text(compass, R.id.textView3));
        assertEquals("Азимут: 350", text(compass, R.id.textView2));
        // The magnetic bearing: east less the declination (~11).
        int bearing = Integer.parseInt(text(compass, R.id.textView1).substring(3));
        assertTrue(bearing > 70 && bearing < 85);
        // The arrow turns by bearing minus heading: bearing − 350 + 360 = bearing + 10.
        assertEquals("rotate " + (bearing + 10) + ".0", turn(compass, R.id.imageView1));
        compass.findViewById(R.id.imageView1).performClick();
        shadowOf(sensors).sendSensorEventToListeners(heading);
        assertEquals("Азимут: 350", text(compass, R.id.textView1));
        assertEquals("С", text(compass, R.id.textView2));
        // The dial turns by 360 − 350 = 10.
        assertEquals("rotate 10.0", turn(compass, R.id.imageView2));

        back(compass);
        assertTrue(compass.isFinishing());
        // Back answers sled 0, while a swipe from the right answers 2.
        assertEquals(0, shadowOf(compass).getResultIntent().getIntExtra("sled", -1));
        compass = Robolectric.buildActivity(CompasActivity.class, shown).setup().get();
        Walker.swipeFromRight(compass.findViewById(R.id.rl1));
        assertEquals(2, shadowOf(compass).getResultIntent().getIntExtra("sled", -1));
    }

    /**
     * Reads the rotation from the matrix the image's bitmap was created from, as text such as
     * "rotate 10.0".
     */
    private static String turn(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        return String.join(",", shadowOf(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap())
                .getCreatedFromMatrix()).getPostOperations());
    }
}
