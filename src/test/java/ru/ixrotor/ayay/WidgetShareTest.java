package ru.ixrotor.ayay;

// Issue 11: widget, launcher shortcut, sharing, maps and About. Helpers: TargetsTest.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.TargetsTest.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetShareTest {

    // Coordinates as a GPS gives them: MainActivity takes a widget's "coord" only with five or
    // more decimals, and ConfigActivity passes them on as doubles (see the report).
    static final String POINTS = "Alpha/55.7601234/37.6201234;Beta/55.7545123/37.6210456;Gamma/55.8001234/37.7001234;";

    /** The activity started last by any context; the shared queues are emptied. */
    static Intent lastStarted(Device device) {
        Intent last = shadowOf(device.app).getNextStartedActivity();
        while (shadowOf(device.app).getNextStartedActivity() != null) { }
        while (shadowOf(device.controller.get()).getNextStartedActivityForResult() != null) { }
        return last;
    }

    /** The subject and text sent through the ACTION_SEND chooser just opened. */
    static String shared(Device device) {
        Intent chooser = lastStarted(device);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Another app on the phone with an activity for this filter (the device's part). */
    static void phoneHas(Device device, String app, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        shadowOf(device.app.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(app, app + ".Main");
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(activity);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    static void clickLast(Activity activity) {
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    static void pickProfile(Device device, Activity parent) {
        ViborProfil profiles = open(parent, ViborProfil.class);
        profiles.lvMain.performItemClick(null, 0, 0);
        answer(device, parent, profiles);
    }

    /**
     * A user who used the app (a base, a saved profile "Walk" with explanations on) places
     * MyWidget: the launcher opens the configure screen its provider info names, where the user
     * picks the point in that row and the profile.
     */
    static ConfigActivity placeWidget(Device device, int row) throws Exception {
        write("Marshrut.txt", "Base-1//" + POINTS + "///");
        device.startMain(true);
        device.controller.pause().stop().destroy();
        write("Profili/Walk", settings("70", "true"));
        PackageManager pm = device.app.getPackageManager();
        XmlResourceParser info = pm.getReceiverInfo(new ComponentName(device.app, MyWidget.class),
                PackageManager.GET_META_DATA).loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != XmlResourceParser.START_TAG) { }
        assertEquals(ConfigActivity.class.getName(),
                info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        int id = shadowOf(AppWidgetManager.getInstance(device.app)).createWidget(MyWidget.class, R.layout.widget);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        RedactSelMarsh points = open(config, RedactSelMarsh.class);
        points.listView.performItemClick(null, row, row);
        answer(device, config, points);
        pickProfile(device, config);
        return config;
    }

    // Job 11.1: the widget shows the chosen point on the chosen colour; a tap starts MainActivity
    // with that target and profile; removing the widget removes its name and colour.
    @Test
    public void widgetTargetsPoint() throws Exception {
        Device device = new Device();
        ConfigActivity config = placeWidget(device, 1);
        config.findViewById(R.id.radioGreen).performClick();
        clickLast(config);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        AppWidgetManager widgets = AppWidgetManager.getInstance(device.app);
        TextView widget = shadowOf(widgets).getViewFor(config.widgetId).findViewById(R.id.tvW);
        assertEquals("Beta", widget.getText().toString());
        assertEquals(0xFF00FF00, ((ColorDrawable) widget.getBackground()).getColor());

        widget.performClick();
        device.controller = Robolectric.buildActivity(MainActivity.class, lastStarted(device)).setup();
        MainActivity main = device.controller.get();
        device.answerAsUser(main);
        assertTrue(ShadowToast.showedToast("Profile Walk"));
        // The profile's explanations show the offer of guidance.
        assertEquals(main.getString(R.string.strus7), device.messages.get(device.messages.size() - 1));
        // The first fix only sets the start; the next one shows the distance.
        device.fix(main, LAT, LON);
        device.fix(main, LAT, LON);
        assertTrue(text(main, R.id.button2).startsWith("(5.0) Beta " + metres(55.7545123, 37.6210456)));

        shadowOf(widgets).getAppWidgetProviderFor(config.widgetId).onReceive(device.app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.widgetId));
        SharedPreferences stored = device.app.getSharedPreferences("widget_pref", 0);
        assertFalse(stored.contains("widget_text_" + config.widgetId));
        assertFalse(stored.contains("widget_color_" + config.widgetId));
    }

    // Job 11.2: the configure screen's icon choice, and shortcut_profil, send INSTALL_SHORTCUT
    // with the MainActivity intent that carries the point and the profile.
    @Test
    public void shortcutCarriesPointAndProfile() throws Exception {
        Device device = new Device();
        ConfigActivity config = placeWidget(device, 2);
        config.findViewById(R.id.radioButton2).performClick();
        config.findViewById(R.id.radioButton1).performClick();
        clickLast(config);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertShortcut(device, "Gamma");

        // Nothing in the app starts shortcut_profil (see the report); it is given what
        // MainActivity.openShortcutProfile would give it.
        Intent request = new Intent(device.app, shortcut_profil.class)
                .putExtra("ime", "Gamma").putExtra("coord", "55.8001234,37.7001234");
        shortcut_profil shortcut = Robolectric.buildActivity(shortcut_profil.class, request).setup().get();
        shortcut.nameEdit.setText("Mushrooms");
        clickLast(shortcut);
        pickProfile(device, shortcut);
        assertTrue(shortcut.isFinishing());
        assertShortcut(device, "Mushrooms");
    }

    static void assertShortcut(Device device, String label) {
        List<Intent> sent = shadowOf(device.app).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(label, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent start = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("Gamma|55.8001234,37.7001234|Walk",
                start.getStringExtra("ime") + "|" + start.getStringExtra("coord") + "|" + start.getStringExtra("prof"));
    }

    static MainActivity started(Device device) throws Exception {
        write("Marshrut.txt", "Base-1//" + POINTS + "///");
        return device.startMain(true);
    }

    static void controlMenuRow(Device device, MainActivity main, int row) {
        shadowOf(main).clickMenuItem(R.id.action_settings0);
        device.answerAsUser(main);
        Upr_seli menu = open(main, Upr_seli.class);
        tap(menu, row);
        answer(device, main, menu);
    }

    static void pointMenu(Device device, MainActivity main, int row, String item) {
        tap(main, R.id.button2);
        device.answerAsUser(main);
        RedactSelMarsh points = open(main, RedactSelMarsh.class);
        contextMenu(points, row, item);
        answer(device, main, points);
    }

    // Job 11.3: "share location" (control menu row 4), "send" and "short message" (point list)
    // open the ACTION_SEND chooser; without a fix the app says so.
    @Test
    public void shareLocationAndPoints() throws Exception {
        Device device = new Device();
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addDataType("text/plain");
        phoneHas(device, "org.messenger", text);
        started(device);
        MainActivity main = restart(device, new Intent(), "27", "true");
        controlMenuRow(device, main, R.id.textView4);
        assertEquals("Location unknown", Device.lastSaid());
        assertEquals(Upr_seli.class.getName(), lastStarted(device).getComponent().getClassName());

        device.fix(main, LAT, LON);
        controlMenuRow(device, main, R.id.textView4);
        assertEquals("I am here|https://maps.google.com/maps?q=55.7539123,37.6208456", shared(device));
        pointMenu(device, main, 1, "Send");
        assertEquals("Beta |https://maps.google.com/maps?q=55.7545123,37.6210456", shared(device));
        pointMenu(device, main, 2, "Short message");
        assertEquals("Gamma|https://maps.google.com/maps?q=55.8001234,37.7001234", shared(device));
    }

    // Job 11.4: "geo" opens the point as a geo: link; "targets on map" (control menu) and "target
    // on map" (point list) go to the map add-on once it is installed; its answer sets the target.
    @Test
    public void mapsShowPointsAndAnswerTarget() throws Exception {
        Device device = new Device();
        MainActivity main = started(device);
        device.fix(main, LAT, LON);
        pointMenu(device, main, 0, "Geo link");
        Intent geo = lastStarted(device);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:55.7601234,37.6201234?z=16", geo.getDataString());

        controlMenuRow(device, main, R.id.textView9);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        phoneHas(device, "ru.nord.ymk_ay", new IntentFilter("ru.mou.carta.YM"));
        controlMenuRow(device, main, R.id.textView9);
        Intent all = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("ru.mou.carta.YM", all.getAction());
        assertEquals(POINTS, all.getStringExtra("ime"));

        pointMenu(device, main, 1, "Destination on map");
        Intent one = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Beta/55.7545123/37.6210456", one.getStringExtra("ime"));
        Intent chosen = new Intent().putExtra("ved_sel", true).putExtra("ime", "Gamma")
                .putExtra("chirota", 55.8).putExtra("dolgota", 37.7);
        shadowOf(main).receiveResult(one, Activity.RESULT_OK, chosen);
        device.answerAsUser(main);
        assertEquals("To destination: " + metres(55.8, 37.7) + "\nGamma", text(main, R.id.button2));
        assertEquals("Stop", text(main, R.id.button5));
    }

    // Job 11.5: About (options menu): the help text in the language file's language, a working
    // link, the two store buttons.
    @Test
    public void aboutInEnglish() throws Exception {
        Device device = new Device();
        AboutActivity about = openAbout(device);
        assertTrue(about.infoView.getText().toString().contains("is the voice navigator"));
        Spanned help = (Spanned) about.infoView.getText();
        help.getSpans(0, help.length(), URLSpan.class)[0].onClick(about.infoView);
        assertTrue(lastStarted(device).getDataString().startsWith("https://ru.wikipedia.org/wiki/"));
        about.buyButton.performClick();
        assertEquals("market://details?id=ru.ayay", lastStarted(device).getDataString());
        about.reviewButton.performClick();
        assertEquals("market://details?id=ru.ixrotor.ayay", lastStarted(device).getDataString());
    }

    @Test
    @Config(qualifiers = "ru")
    public void aboutInRussian() throws Exception {
        AboutActivity about = openAbout(new Device());
        assertTrue(about.infoView.getText().toString().contains("звуковой навигатор"));
    }

    static AboutActivity openAbout(Device device) {
        MainActivity main = device.startMain(true);
        shadowOf(main).clickMenuItem(R.id.action_settings3);
        return open(main, AboutActivity.class);
    }
}
