/*
 * Robolectric tests for the home-screen widget and its configuration, launcher shortcuts, sharing,
 * the map add-on and the About screen. Each test writes its files before starting activities. It
 * then works screens through the helpers here: lastStarted empties the start queues and returns
 * one intent, shared unwraps a chooser, phoneHas registers another app, and controlMenuRow and
 * pointMenu open menus and pick rows. The assertions check the intents, broadcasts and preferences
 * that result. lastStarted must run after each action that starts something, so later checks see
 * only new starts.
 */
package ru.ixrotor.ayay;

// Widget, shortcut, sharing, maps, About. Helpers: Device, TargetsTest.

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.*;
import static ru.ixrotor.ayay.TargetsTest.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetShareTest {

    // Beta is stored with fewer digits than GPS gives.
    static final String POINTS = "Alpha/55.7601234/37.6201234;Beta/55.7545/37.621;"
            + "Gamma/55.8001234/37.7001234;";

    /** The activity started last; the shared queues emptied. */
    static Intent lastStarted(Device device) {
        // Takes one intent from the application's queue, or null if none. It then empties both
        // that queue and the for-result queue of the controller's activity, so the next lookup
        // sees only activities started after this call.
        Intent last = shadowOf(device.app).getNextStartedActivity();
        while (shadowOf(device.app).getNextStartedActivity() != null) { }
        while (shadowOf(device.controller.get()).getNextStartedActivityForResult() != null) { }
        return last;
    }

    /** Subject|text of the ACTION_SEND chooser just opened. */
    static String shared(Device device) {
        Intent chooser = lastStarted(device);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A missing extra shows up as "null". A subject of "Beta " keeps its trailing space before
        // the "|".
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Another app on the phone, with an activity for this filter. */
    static void phoneHas(Device device, String app, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(device.app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        pm.installPackage(info);
        ComponentName activity = new ComponentName(app, app + ".Main");
        pm.addActivityIfNotPresent(activity);
        // CATEGORY_DEFAULT is added because implicit startActivity calls only resolve to
        // activities whose filter has that category. The activity's name is the app name plus
        // ".Main".
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    static void clickLast(Activity activity) {
        // The content view's first child must be a ViewGroup, whose last child, the form's final
        // control, is clicked. Otherwise a ClassCastException is thrown.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    static void pickProfile(Device device, Activity parent) {
        ViborProfil profiles = open(parent, ViborProfil.class);
        // Always takes the first profile row.
        profiles.lvMain.performItemClick(null, 0, 0);
        answer(device, parent, profiles);
    }

    // A user with a base and a profile "Walk" (explanations on) places MyWidget;
    // ConfigActivity's point, profile, colour and icon give a widget and a shortcut. The widget
    // starts MainActivity with that target and profile; removing it removes name and colour.
    @Test
    public void widgetAndShortcutTargetPoint() throws Exception {
        Device device = new Device();
        write("Marshrut.txt", "Base-1//" + POINTS + "///");
        device.startMain(true);
        device.controller.pause().stop().destroy();
        write("Profili/Walk", settings("70", "true"));
        AppWidgetManager widgets = AppWidgetManager.getInstance(device.app);
        int id = shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
                configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        RedactSelMarsh points = open(config, RedactSelMarsh.class);
        // Row 1 is Beta, whose stored coordinates have fewer digits than the others.
        points.listView.performItemClick(null, 1, 1);
        answer(device, config, points);
        pickProfile(device, config);
        config.findViewById(R.id.radioGreen).performClick();
        config.findViewById(R.id.radioButton2).performClick();
        clickLast(config);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Unlike the shared link, the widget's coordinates come padded to seven decimals: 55.7545
        // becomes 55.7545000.
        assertShortcut(device, "Beta", "Beta|55.7545000,37.6210000|Walk");
        TextView widget = shadowOf(widgets).getViewFor(id).findViewById(R.id.tvW);
        assertEquals("Beta", text(widget));
        // Checks the background is opaque green (alpha FF, red 00, green FF, blue 00), matching
        // the green radio button clicked earlier.
        assertEquals(0xFF00FF00, ((ColorDrawable) widget.getBackground()).getColor());

        widget.performClick();
        // The intent the widget click started is used to start MainActivity, as the launcher
        // would.
        MainActivity main = device.startMain(lastStarted(device), true);
        assertTrue(ShadowToast.showedToast("Profile Walk"));
        assertEquals(main.getString(R.string.strus7), device.messages.get(device.messages.size() - 1));
        // The first fix only sets the start.
        device.fix(main, LAT, LON);
        device.fix(main, LAT, LON);
        assertTrue(text(main, R.id.button2).startsWith("(5.0) Beta " + metres(55.7545, 37.621)));

        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        shadowOf(widgets).getAppWidgetProviderFor(id).onReceive(device.app,
                deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        SharedPreferences stored = device.app.getSharedPreferences("widget_pref", 0);
        // Both the text key and the colour key for this widget id must be gone after the delete
        // broadcast.
        assertFalse(stored.contains("widget_text_" + id) || stored.contains("widget_color_" + id));
    }

    // shortcut_profil does the same with a picked profile. No screen starts it: it gets what
    // openShortcutProfile would give.
    @Test
    public void shortcutProfileInstallsShortcut() throws Exception {
        Device device = new Device();
        write("Profili/Walk", "");
        // The request carries the point name and the coordinates as one "lat,lon" string.
        Intent request = new Intent(device.app, shortcut_profil.class)
                .putExtra("ime", "Gamma").putExtra("coord", "55.8001234,37.7001234");
        shortcut_profil shortcut = Robolectric.buildActivity(shortcut_profil.class, request).setup().get();
        // Clicking the form's last control comes first: it opens the profile list that pickProfile
        // answers.
        clickLast(shortcut);
        pickProfile(device, shortcut);
        // The coordinates come back exactly as passed in, without padding to seven decimals.
        assertShortcut(device, "Gamma", "Gamma|55.8001234,37.7001234|Walk");
    }

    static void assertShortcut(Device device, String label, String pointCoordProfile) {
        var sent = shadowOf(device.app).getBroadcastIntents();
        // Only the last broadcast is checked, so the install must be the most recent one sent.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(label, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent start = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The short class name starts with "." because MainActivity is in the application's own
        // package.
        assertEquals(".MainActivity|" + pointCoordProfile, start.getComponent().getShortClassName() + "|"
                + start.getStringExtra("ime") + "|" + start.getStringExtra("coord") + "|"
                + start.getStringExtra("prof"));
    }

    static void controlMenuRow(Device device, MainActivity main, int row) {
        shadowOf(main).clickMenuItem(R.id.action_settings0);
        device.answerAsUser(main);
        Upr_seli menu = open(main, Upr_seli.class);
        // Taps the row of the control menu identified by this view id.
        tap(menu, row);
        answer(device, main, menu);
    }

    static void pointMenu(Device device, MainActivity main, int row, String item) {
        RedactSelMarsh points = pointList(device, main);
        contextMenu(points, row, item);
        answer(device, main, points);
    }

    // "share location" (control menu), "send", "short message" (point list) share;
    // without a fix the app says so.
    @Test
    public void shareLocationAndPoints() throws Exception {
        Device device = new Device();
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addDataType("text/plain");
        phoneHas(device, "org.messenger", text);
        write("Marshrut.txt", "Base-1//" + POINTS + "///");
        device.startMain(true);
        MainActivity main = restart(device, new Intent(), "27", "true");
        // With no fix yet, the share row only speaks a message.
        controlMenuRow(device, main, R.id.textView4);
        assertEquals("Location unknown", Device.lastSaid());
        // The last started activity is the control menu itself, so no chooser was opened.
        assertEquals(Upr_seli.class.getName(), lastStarted(device).getComponent().getClassName());

        device.fix(main, LAT, LON);
        controlMenuRow(device, main, R.id.textView4);
        // The link carries the fix's coordinates to seven decimals.
        assertEquals("I am here|https://maps.google.com/maps?q=55.7539123,37.6208456", shared(device));
        pointMenu(device, main, 1, "Send");
        // A point is shared with its stored digits, here 55.7545 and 37.621, without padding.
        assertEquals("Beta |https://maps.google.com/maps?q=55.7545,37.621", shared(device));
        pointMenu(device, main, 2, "Short message");
        assertEquals("Gamma|https://maps.google.com/maps?q=55.8001234,37.7001234", shared(device));
    }

    // "geo" link; "targets on map" (control menu) and "target on map" (point list) go
    // to the map add-on once installed; its answer sets the target.
    @Test
    public void mapsShowPointsAndAnswerTarget() throws Exception {
        Device device = new Device();
        write("Marshrut.txt", "Base-1//" + POINTS + "///");
        MainActivity main = device.startMain(true);
        device.fix(main, LAT, LON);
        pointMenu(device, main, 0, "Geo link");
        Intent geo = lastStarted(device);
        assertEquals(Intent.ACTION_VIEW + " geo:55.7601234,37.6201234?z=16",
                geo.getAction() + " " + geo.getDataString());

        controlMenuRow(device, main, R.id.textView9);
        // Nothing can handle the map action yet, so no activity is started for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        phoneHas(device, "ru.shel.ymk_ay", new IntentFilter("ru.mou.carta.YM"));
        controlMenuRow(device, main, R.id.textView9);
        Intent all = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("ru.mou.carta.YM", all.getAction());
        // With the add-on installed, the whole point string of the base is passed unchanged.
        assertEquals(POINTS, all.getStringExtra("ime"));

        pointMenu(device, main, 1, "Destination on map");
        Intent one = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Beta/55.7545/37.621", one.getStringExtra("ime"));
        // The add-on's answer carries a flag, a name and latitude and longitude as doubles. The
        // test expects these to set Gamma as the target and show the distance to it.
        Intent chosen = new Intent().putExtra("ved_sel", true).putExtra("ime", "Gamma")
                .putExtra("chirota", 55.8).putExtra("dolgota", 37.7);
        shadowOf(main).receiveResult(one, Activity.RESULT_OK, chosen);
        device.answerAsUser(main);
        assertEquals("To destination: " + metres(55.8, 37.7) + "\nGamma", text(main, R.id.button2));
        assertEquals("Stop", text(main, R.id.button5));
    }

    // About: help text in the language file's language, its link, the store buttons.
    @Test
    public void aboutShowsHelpAndStores() throws Exception {
        Device device = new Device();
        MainActivity main = device.startMain(true);
        shadowOf(main).clickMenuItem(R.id.action_settings3);
        AboutActivity about = open(main, AboutActivity.class);
        assertTrue(text(about.infoView).contains("is the voice navigator"));
        Spanned help = (Spanned) about.infoView.getText();
        // Clicks the first link span in the help text, which opens a web page.
        help.getSpans(0, help.length(), URLSpan.class)[0].onClick(about.infoView);
        assertTrue(lastStarted(device).getDataString().startsWith("https://ru.wikipedia.org/wiki/"));
        about.buyButton.performClick();
        // The two store buttons open different package ids.
        assertEquals("market://details?id=ru.ayay", lastStarted(device).getDataString());
        about.reviewButton.performClick();
        assertEquals("market://details?id=ru.ixrotor.ayay", lastStarted(device).getDataString());
    }
}
