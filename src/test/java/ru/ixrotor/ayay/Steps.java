/*
 * Shared helpers for the tests: fixed settings lines in the app's semicolon-separated format with
 * an editor for them, readers for the files the app writes, and actions on the main list and on
 * dialogs. Every action idles the main looper, so work it queued has run before the caller checks
 * anything. PLAIN is computed from DEFAULTS through with, so changing DEFAULTS also changes PLAIN.
 */
package ru.ixrotor.ayay;

// Steps of the tests: the settings line, the app's files as it reads them, what a user does.

import static org.robolectric.Shadows.shadowOf;
import static ru.ixrotor.ayay.Device.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.IOException;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

class Steps {

    // The 71 values loadSettings falls back to.
    static final String DEFAULTS = "true;true;false;true;false;true;false;false;false;false;false;false;"
            + "false;false;false;true;true;false;false;true;true;false;true;true;true;true;false;false;true;"
            + "false;false;7;3;10;10;10;30;100;60;10;5;60;30;30;30;15;15;15;0;0;0;120;0;200;5;20;5;0;true;"
            + "false;#00008B;#FFFFFF;false;false;true;false;true;true;0;false;false";

    // DEFAULTS with 28 ("restore the defaults") off, as saved once the app has applied them.
    static final String PLAIN = with(DEFAULTS, 28, false);

    // All values differ from the defaults and all numbers from each other, but 17 (cleared on
    // loading) and 59 (read past); 27 on as forced on a non-Russian device; 70: messages on;
    // target: base 1 of ROUTE, point 3.
    static final String NON_DEFAULTS = "false;false;true;false;true;false;true;true;true;true;true;true;"
            + "true;true;true;false;false;false;true;false;false;true;false;false;false;false;true;true;"
            + "false;true;true;5;4;11;12;13;31;101;61;14;6;62;32;33;34;16;17;18;1;3;22;121;19;201;7;21;"
            + "8;9;false;false;#112233;#445566;true;true;false;true;false;false;2;true;true";

    /**
     * A base in the file format: the name, then "//", then points written as
     * name/latitude/longitude and separated by ';', closed by "///".
     */
    static final String ROUTE = "Home//A/55.7601/37.6101;B/55.7602/37.6102;C/55.7603/37.6103;///";

    // The settings line with the given positions set, e.g. with(PLAIN, 22, false); a position may
    // also be given as text ("22").
    static String with(String line, Object... pairs) {
        // Positions are zero-based. split drops trailing empty strings, so a line ending in empty
        // fields comes back shorter, and setting a position past the end throws
        // ArrayIndexOutOfBoundsException.
        String[] values = line.split(";");
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are read two at a time, so an odd count throws on the missing value. For
            // example, with(DEFAULTS, 28, false) replaces the "true" at index 28 with "false".
            values[Integer.parseInt(String.valueOf(pairs[i]))] = String.valueOf(pairs[i + 1]);
        }
        return String.join(";", values);
    }

    // A file's fields as the app reads them: lines joined, split at ';'.
    static String[] fields(String path) throws IOException {
        // Line breaks are removed rather than turned into separators, so a field broken across
        // lines is joined back together: "a;b\nc" gives a and bc.
        return read(path).replaceAll("[\r\n]", "").split(";");
    }

    // The language file the app wrote for this (English) device.
    static String[] language() throws IOException {
        return fields("freelanguage/us_local.txt");
    }

    static Object row(Activity act, int position) {
        // The position is an adapter position rather than a child index, so rows that are scrolled
        // out of view can be read too.
        return ((ListView) act.findViewById(R.id.lvMain)).getAdapter().getItem(position);
    }

    static void tapRow(Activity act, int position) {
        ListView list = act.findViewById(R.id.lvMain);
        // No row view is passed, and the id is set equal to the position.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    // The showing message's text, answered with OK.
    static String ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text is read before the click, because OK dismisses the dialog.
        String text = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    // Back twice, as a user leaves; the system destroys the finished screen.
    static void close(Device device) {
        device.controller.get().onBackPressed();
        device.controller.get().onBackPressed();
        // onBackPressed only finishes the activity; the controller then runs pause, stop and
        // destroy, because the lifecycle does not advance on its own here.
        device.controller.pause().stop().destroy();
    }
}
