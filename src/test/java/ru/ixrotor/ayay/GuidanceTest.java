package ru.ixrotor.ayay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

// Issue 7: guidance to a target and along a route. Mostly in Russian, where TTS is off and the app
// plays its recorded sound tokens, so what the walker hears is the token sequences.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GuidanceTest {

    private static int color(Walker w, int id) {
        return ((ColorDrawable) ((Button) w.main.findViewById(id)).getBackground()).getColor();
    }

    // 7.1: button5 starts and stops guidance; without a fix or a target it says why not.
    @Test
    public void startAndStopGuidance() throws Exception {
        Walker.savedBase("Прогулка", "Дом/55.0/37.02");
        Walker w = new Walker();
        w.start();
        w.tap(R.id.button5);
        assertEquals(Arrays.asList("snu;"), w.hear());
        w.at(55.0, 37.0);
        assertEquals(Arrays.asList("su;"), w.hear());
        w.tap(R.id.button5);
        assertEquals(Arrays.asList("nvs;"), w.hear());
        assertEquals("Старт", w.button(R.id.button5));

        // Tapping a point in the list makes it the target and starts at once.
        w.pick(0, 0);
        assertEquals(Arrays.asList("nd;"), w.hear());
        assertEquals("Стоп", w.button(R.id.button5));
        assertEquals(0xFFFF0000, color(w, R.id.button5));
        w.at(55.00036, 37.0, 0, 1.5f);
        assertEquals("(5.0) Дом 1 км 281 м\nСкорость = 5.4 km/h", w.button(R.id.button2));

        w.tap(R.id.button5);
        assertEquals("Старт", w.button(R.id.button5));
        assertEquals(0xFF7CFC00, color(w, R.id.button5));
        assertEquals(Collections.emptyList(), w.hear());
        w.tap(R.id.button5);
        assertEquals(Arrays.asList("nd;"), w.hear());
        assertEquals("Стоп", w.button(R.id.button5));
    }

    // 7.2: by the defaults, a clock-hour hint from the azimuth of the walked leg, the distance
    // counted down inside 50 m, and "you have arrived" once inside the 10 m radius.
    @Test
    public void hintsWhileWalking() throws Exception {
        Walker.savedBase("Прогулка", "Дом/55.0/37.004");
        Walker w = new Walker();
        w.start();
        w.at(54.9996, 37.0);
        w.hear();
        w.pick(0, 0);
        assertEquals(Arrays.asList("nd;"), w.hear());
        w.at(54.9996, 37.0);
        w.at(55.0, 37.0); // 44 m north, the target to the east
        assertEquals(Arrays.asList("povernite;na;z3;chasa;z200;z50;metrov;"), w.hear());
        assertEquals("Точность = 5.  Поверните на 3 часа. 250 метров", w.shown());

        for (double lon : new double[] {37.00328, 37.00335, 37.00342}) {
            w.at(55.0, lon); // 47, 42, 37 m: the nearer, the more often
        }
        assertEquals(Arrays.asList("z30;z7;"), w.hear());
        w.at(55.0, 37.004);
        w.at(55.0, 37.004);
        assertEquals(Arrays.asList("vpvmn;"), w.hear());
        assertEquals("Точность = 5. Вы прибыли в место назначения: Дом", w.shown());
        // Then guidance ends (and, by the default of position 20, the app closes).
        assertEquals("Старт", w.button(R.id.button5));
        assertTrue(w.main.isFinishing());
        w.at(55.0, 37.004);
        assertEquals(Collections.emptyList(), w.hear());
    }

    // 7.2: the other hint forms, spoken by TTS (English): degrees, minutes, and from the GPS
    // course instead of the walked leg.
    @Test
    @Config(qualifiers = "en")
    public void hintFormsAndGpsCourse() throws Exception {
        Walker.savedBase("Walk", "Far/55.0/37.1");
        Walker w = new Walker();
        w.start();
        w.at(55.0, 37.0);
        // Degrees, and a hint on every leg (interval 0).
        w.settings("nastr12", true, "nastr0", false, "nastr46", 0);
        w.pick(0, 0);
        double[][] legs = {{55.0, 37.0}, {55.00036, 37.0}, {55.0, 37.0}, {55.0, 37.0006}, {55.0, 37.0}};
        for (int i = 1; i < legs.length; i++) {
            w.at(legs[i - 1][0], legs[i - 1][1]);
            w.at(legs[i][0], legs[i][1]);
        }
        w.settings("nastr12", false, "nastr4", true); // minutes
        w.at(55.0, 37.0);
        w.at(55.00036, 37.0);
        // Clock hours from the GPS course (nastr1): the walker stands heading south. After a
        // restart the first fix marks the start, the next two must agree on the course.
        w.tap(R.id.button5);
        w.settings("nastr4", false, "nastr0", true, "nastr1", true, "nastr2", false, "nastr5", true);
        w.tap(R.id.button5);
        for (int i = 0; i < 4; i++) {
            w.at(55.00036, 37.0, 180, 1.5f);
        }
        assertEquals(Arrays.asList("Start walking",
                " Turn right. . 90 degrees. . 6 kilometers. 400 meters",
                " Turn left. . 90 degrees. . 6 kilometers. 390 meters",
                " Straight ahead. . 6 kilometers. 360 meters",
                " Turn around. . 6 kilometers. 390 meters",
                " Go toward. 15  minutes  o'clock. . 6 kilometers. 400 meters",
                "Start walking",
                " Go toward. 9 o'clock. . 6 kilometers. 400 meters"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    // 7.3: "forward" and "back" from the point list's context menu: each point reached makes the
    // next one the target with "point N reached" and the turn to it; the route's end or start
    // ends the pass. (The app closes after the end message, so the second pass is a new start.)
    @Test
    public void routePasses() throws Exception {
        Walker.savedBase("Маршрут", "P1/55.0/37.0", "P2/55.002/37.0", "P3/55.004/37.0");
        Walker w = new Walker();
        w.start();
        w.at(54.999, 37.0);
        w.hear();
        w.pick(0, 3); // forward from P1
        assertEquals(Arrays.asList("nd;"), w.hear());
        w.at(54.999, 37.0);
        w.at(55.0, 37.0);
        assertEquals(Arrays.asList("vpcs;z1;vip;z200;z20;metrov;"), w.hear());
        assertEquals("До цели: 223 м\nP2", w.button(R.id.button2));
        w.at(55.002, 37.0);
        assertEquals(Arrays.asList("vpcs;z2;vip;z200;z20;metrov;"), w.hear());
        assertEquals("До цели: 223 м\nP3", w.button(R.id.button2));
        w.at(55.004, 37.0);
        assertEquals(Arrays.asList("vpvcm;"), w.hear());
        assertEquals("Точность = 5. Вы прибыли в конец маршрута", w.shown());
        w.device.controller.pause().stop().destroy();

        Walker back = new Walker();
        back.start();
        back.at(55.003, 37.0);
        back.hear();
        back.pick(1, 2); // back from P2
        assertEquals(Arrays.asList("nd;"), back.hear());
        back.at(55.003, 37.0);
        back.at(55.002, 37.0);
        assertEquals(Arrays.asList("vpcs;z2;vip;z200;z20;metrov;"), back.hear());
        assertEquals("До цели: 223 м\nP1", back.button(R.id.button2));
        back.at(55.0, 37.0);
        assertEquals(Arrays.asList("vpvnm;"), back.hear());
        assertEquals("Точность = 5. Вы прибыли в начало маршрута", back.shown());
    }

    // 7.4: with "turn GPS off" the location updates stop once a hint has been heard, and the
    // timer turns them on again; guidance goes on with the next hint at once.
    @Test
    public void gpsOffBetweenHints() throws Exception {
        Walker.savedBase("Прогулка", "Дом/55.0/37.02");
        Walker w = new Walker();
        w.start();
        w.at(55.0, 37.0);
        w.hear();
        w.settings("nastr22", true);
        w.pick(0, 0);
        w.hear();
        w.at(55.0, 37.0);
        w.at(55.00036, 37.0);
        assertEquals(Arrays.asList("povernite;na;z3;chasa;z1;cilometr;z200;z80;metrov;"), w.hear());
        assertEquals(Collections.emptyList(), shadowOf(w.device.locationManager).getLocationUpdateListeners());
        w.at(55.00072, 37.0);
        assertEquals("(5.0) Дом 1 км 281 м\nСкорость = 0.0 km/h", w.button(R.id.button2));

        // The interval passes: the app's timer fires (java.util.Timer runs on wall time, so the
        // test cancels it and runs its task as the timer would).
        w.main.timer.cancel();
        w.main.new RefreshTask().run();
        ShadowLooper.idleMainLooper();
        w.at(55.00072, 37.0);
        assertEquals("(5.0) Дом 1 км 282 м\nСкорость = 0.0 km/h", w.button(R.id.button2));
        assertEquals(Arrays.asList("povernite;na;z3;chasa;z1;cilometr;z200;z80;metrov;"), w.hear());
    }

    // 7.5: a swipe from the right edge opens the compass: the arrow turns from the phone's heading
    // to the target, the distance and the direction word show, the arrow switches to the dial,
    // and Back or a swipe returns "sled".
    @Test
    public void compass() throws Exception {
        Walker.savedBase("Прогулка", "Дом/55.0/37.02");
        Walker w = new Walker();
        SensorManager sensors = (SensorManager) w.device.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        w.start();
        w.at(55.0, 37.0);
        w.pick(0, 0);
        Walker.swipeFromRight(w.main, w.main.findViewById(R.id.button4));
        Intent shown = shadowOf(w.main).getNextStartedActivityForResult().intent;
        CompasActivity compass = Robolectric.buildActivity(CompasActivity.class, shown).setup().get();
        w.at(55.0, 37.0);
        // The phone points at 350 degrees (magnetic); the target lies east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {350, 0, 0}).build());
        TextView line1 = compass.findViewById(R.id.textView1);
        TextView line2 = compass.findViewById(R.id.textView2);
        assertEquals("До цели: Дом 1279 метров", ((TextView) compass.findViewById(R.id.textView3)).getText().toString());
        assertEquals("Азимут: 350", line2.getText().toString());
        // Line 1: the magnetic bearing to the target (east less the declination, about 11).
        int bearing = Integer.parseInt(line1.getText().toString().substring("Дом".length()));
        assertTrue(bearing > 70 && bearing < 85);
        assertEquals(Arrays.asList("rotate " + (bearing + 10) + ".0"), turns(compass, R.id.imageView1));

        ImageView arrow = compass.findViewById(R.id.imageView1);
        arrow.performClick();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {350, 0, 0}).build());
        assertEquals(android.view.View.GONE, arrow.getVisibility());
        assertEquals("Азимут: 350", line1.getText().toString());
        assertEquals("С", line2.getText().toString());
        assertEquals(Arrays.asList("rotate 10.0"), turns(compass, R.id.imageView2));

        compass.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(compass.isFinishing());
        assertEquals(0, shadowOf(compass).getResultIntent().getIntExtra("sled", -1));
        CompasActivity again = Robolectric.buildActivity(CompasActivity.class, shown).setup().get();
        Walker.swipeFromRight(again, again.findViewById(R.id.rl1));
        assertEquals(2, shadowOf(again).getResultIntent().getIntExtra("sled", -1));
    }

    private static java.util.List<String> turns(CompasActivity compass, int image) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) compass.findViewById(image)).getDrawable()).getBitmap();
        return shadowOf(shadowOf(shown).getCreatedFromMatrix()).getPostOperations();
    }
}
