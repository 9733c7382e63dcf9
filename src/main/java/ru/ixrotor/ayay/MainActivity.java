package ru.ixrotor.ayay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import storage.SdFiles;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity implements LocationListener, GpsStatus.Listener, SensorEventListener,
        TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener, View.OnTouchListener {
    /**
     * Turns hintInterval seconds into the millisecond delay that scheduleTimer passes to the
     * Timer.
     */
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * This shares the value 124 with ITEM_ID_SETTINGS. Each is matched only in its own
     * callback, so they do not collide.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 124;
    /**
     * Arrival radius in metres: updateNavigation treats totalDistance <= radius as reaching the
     * point, and updateAzimuthHints gives no turn hint below radius + 10. restoreDefaultSettings
     * sets it to 10.
     */
    int radius;
    boolean gpsOffAllowed;
    NotificationManager notificationManager;
    /**
     * Extra distance in metres used by checkMovingAway: once the walker is this much farther from
     * startLocation than the target is, the point counts as passed.
     */
    int passedPointMargin;
    /**
     * True while updateNavigation is counting down metres inside the countdown band. It blocks
     * pauseGpsUntilHint and the distance suffix in buildTurnText, and onAnnouncementDone clears
     * it.
     */
    boolean countingDown;
    Notification finalNotification;
    int alertInterval;
    boolean announceDirection;
    private Menu optionsMenu;
    int dataCount;
    boolean directionOnButton;
    /**
     * Text shown with the accuracy line, in notifications and in the status broadcast. Builders
     * such as buildTurnText and buildFullHint fill it as they go, so it holds the display form of
     * the last message.
     */
    String statusText;
    Context appContext;
    int directionDeviationLimit;
    boolean azimuthOnButton;
    String unitWordOne;
    int azimuthDeviationLimit;
    /**
     * Gate for the next turn hint. countToHint, RefreshTask, toggleGuidance and status 300 set it;
     * the hint routines clear it after announcing, except in azimuth distance mode.
     */
    boolean hintDue;
    String unitWordFew;
    /**
     * Number of countdown calls skipped since the last spoken distance. updateNavigation compares
     * it with the skip count chosen for the current distance band.
     */
    int countdownSkips;
    /**
     * Set when a route is followed point by point in either direction. updateNavigation then
     * advances to the next point on arrival instead of ending guidance.
     */
    boolean followingRoute;
    String unitWordMany;
    /**
     * Shared counter. countToHint uses it to space periodic hints, and updateDirectionHints uses
     * it to compare courses across passes. Several completion paths reset it to 0.
     */
    int tickCount;
    boolean guidanceOn;
    String soundDirectory;
    /**
     * Rounded metres from the current fix to the target. checkMovingAway sets it to 1 to force the
     * arrival branch once a point has been passed.
     */
    int totalDistance;
    /**
     * True from the start of playback or speech until the completion broadcast or utterance
     * callback clears it. While set, new hints and several commands are skipped.
     */
    boolean announcing;
    String backgroundColor;
    /**
     * Number of entries in routeData, counting the header entry. createNewBase and
     * startTrackRecording use baseCount + 1 for the next route's default name.
     */
    int baseCount;
    String textColor;
    /**
     * Index of the active route in routeData split on '///'. 0 is the header entry and means the
     * point list comes from the GPX or KML file stored under 'Dir_gpx'.
     */
    int baseIndex;
    boolean turnAnnounced;
    String profileName;
    /**
     * Running count of points saved in this session or recording. It numbers default point names
     * and decides whether the first recorded fix is stored at once.
     */
    int recordedPointCount;
    boolean routeBackward;
    String appDirectory;
    /**
     * Index into routePoints. Entry 0 is the route or file name and has no coordinates, so real
     * points start at 1.
     */
    int pointIndex;
    boolean routeForward;
    String dataDir;
    boolean nameByDateTime;
    /**
     * Minimum metres moved from bearingStartLocation before updateAzimuthHints announces a turn.
     * applySettings sets it to 30 or to a user distance, depending on the azimuth mode.
     */
    int hintMoveDistance;
    boolean actOnSavedPoint;
    boolean restoreDefaults;
    /**
     * Bearing from the current fix to the target, rounded and moved into 0..360 degrees.
     */
    float bearingToTarget;
    /**
     * Direction of travel from bearingStartLocation to the current fix in 0..360 degrees.
     * updateNavigation uses it to word the turn after a waypoint.
     */
    int movementBearing;
    /**
     * Set once arrival at the final destination or route end has been announced.
     * onAnnouncementDone reads it to exit or stop guidance, then clears it.
     */
    boolean arrivalAnnounced;
    float currentBearing;
    /**
     * Counts fixes after a gong. In notifications-only mode, updateAzimuthHints cancels
     * notification 1 when the count reaches 5.
     */
    int ticksSinceGong;
    boolean periodicHints;
    /**
     * Position in the spoken settings menu, 0 to 6. Each status 200 advances it, and status 300
     * toggles the setting at this position.
     */
    int voiceMenuItem;
    float savedBearing;
    /**
     * Set by requestGong. The next updateAzimuthHints call plays the gong and restarts distance
     * measuring from that fix.
     */
    boolean pendingGong;
    boolean bearingStartSet;
    boolean notificationsOnly;
    int startZoneInterval;
    boolean degreeHints;
    double targetLat;
    int farZoneInterval;
    boolean clockHints;
    double targetLon;
    int nearZoneInterval;
    boolean minuteHints;
    /**
     * Time reference from getTimeInSeconds, taken when distance info is computed or guidance
     * starts. buildFullHint subtracts it to get elapsed seconds.
     */
    int startTimeSeconds;
    boolean numberAsMinutes;
    int fullHintInterval;
    /**
     * GPS speed in km/h, rounded to two decimals. updateDirectionHints gives no advice below 1.4.
     */
    double speedKmh;
    /**
     * Number of distance-only hints since the last full hint. buildTurnText compares it with
     * fullHintInterval.
     */
    int announceCounter;
    /**
     * True while the spoken settings menu runs. Status 200 then advances the menu, and status 300
     * toggles the item instead of forcing a hint.
     */
    boolean voiceMenuActive;
    Button targetButton;
    boolean exitRequested;
    Button saveButton;
    int mapApp;
    boolean rateByDistance;
    Button startStopButton;
    boolean hintsByDirection;
    /**
     * While true, loadSettings skips the stored route and point positions. selectProfile sets it
     * so that loading a profile does not move the route.
     */
    boolean keepRoutePosition;
    SharedPreferences.Editor prefsEditor;
    boolean hintsByAzimuth;
    boolean fullHints;
    /**
     * elapsedRealtime in milliseconds of the latest fix. onGpsStatusChanged compares it with now
     * to decide whether the signal is lost.
     */
    long lastFixTime;
    boolean directionByTime;
    boolean announcePassed;
    boolean azimuthByTime;
    boolean announceElapsedTime;
    Timer timer;
    boolean azimuthByDistance;
    boolean announceSpeedKmh;
    boolean azimuthByTimeAndDistance;
    boolean announceAltitude;
    /**
     * Reference fix for movement: turn hints measure distance and direction of travel from here,
     * and each hint or gong moves it forward.
     */
    Location bearingStartLocation;
    boolean directionOnDeviation;
    boolean announceDistanceLeft;
    Location targetLocation;
    boolean azimuthOnDeviation;
    boolean announceTimeLeft;
    /**
     * Last fix stored while recording a track. onLocationChanged measures recordInterval from it.
     */
    Location lastRecordedLocation;
    boolean calculateAfterHint;
    boolean trackSelected;
    /**
     * Fix where measuring started. It is set from the first fix and by updateDistanceInfo, and
     * checkMovingAway, updateHintInterval and buildFullHint use it. toggleGuidance clears it on
     * stop.
     */
    Location startLocation;
    boolean countdownEnabled;
    boolean waypointAnnounced;
    int musicVolume;
    boolean detectPassedPoints;
    boolean inMedia;
    PowerManager.WakeLock wakeLock;
    int systemVolume;
    boolean pointSkipped;
    boolean showExplanations;
    AudioManager audioManager;
    int directionTimeInterval;
    boolean muteDistance;
    String meterOneForm;
    ComponentName mediaButtonComponent;
    int azimuthTimeInterval;
    String meterFewForm;
    RemoteControlReceiver mediaButtonReceiver;
    int azimuthMixedInterval;
    boolean exitOnArrival;
    String meterManyForm;
    BroadcastReceiver statusReceiver;
    int azimuthMixedDistance;
    boolean gpsOffEnabled;
    String kmOneForm;
    SharedPreferences prefs;
    int azimuthHintDistance;
    boolean skipStartChecks;
    String kmFewForm;
    IntentFilter filter;
    boolean recordingTrack;
    String kmManyForm;
    LinearLayout buttonLayout;
    int directionDeviationInterval;
    boolean announceSavedPoint;
    String straightText;
    int azimuthDeviationInterval;
    boolean guideToSavedPoint;
    String turnAroundText;
    /**
     * Distance used to fire one early gong per leg in azimuth distance mode. It drops to 30 after
     * the gong and returns to azimuthHintDistance after each hint.
     */
    int earlyGongDistance;
    boolean ownSoundFiles;
    String rightText;
    TextToSpeech tts;
    int countdown;
    boolean ttsEnabled;
    String leftText;
    HashMap<String, String> ttsParams;
    /**
     * Value that restoreDefaultSettings copies into hintInterval. loadSettings and the settings
     * screen overwrite it.
     */
    int updateInterval = 15;
    /**
     * Seconds for the GPS-off timer, and the number of skipped calls for countToHint.
     * applySettings and updateHintInterval choose it from the active mode or zone.
     */
    int hintInterval = 0;
    int arrowValue = 0;
    int minMoveDistance = 0;
    int startZoneDistance = 0;
    int unitCount = 0;
    int farZoneDistance = 0;
    // Follow-up action requested by the screen that returned a result
    int nextAction = 0;
    boolean roundLongDistances = true;
    boolean hasFix = false;
    boolean speakerOnly = false;
    /**
     * ';'-terminated sound names for playMedia, for example "vpcs;z3;". Each announcement builds
     * it just before broadcastStatus.
     */
    String soundSequence = "";
    String destinationName = "";
    String routeData = "";
    /**
     * Sound tokens for the turn text, built by buildTurnText and buildDistanceText. Callers copy
     * or append it into soundSequence.
     */
    String hintSounds = "";
    float shakeSum = 0.0F;
    double latitude = 0.0;
    double longitude = 0.0;
    Location currentLocation = null;
    LocationManager locationManager = null;
    /**
     * Points of the open route: entry 0 is the route or file name, and later entries are
     * 'name/lat/lon'. selectRoutePoint, the file parsers and currentPointName refill it.
     */
    List<String> routePoints = new ArrayList<String>();
    /**
     * Results of extractTwoMatches and parseCoordinates. Callers consume entries from the front
     * with remove(0), in the order the parser leaves them.
     */
    ArrayList<String> matchGroups = new ArrayList<String>();
    /**
     * Set when location updates were removed, so toggleGuidance knows to request them again on
     * stop.
     */
    boolean gpsUpdatesRemoved;
    boolean skipSavedPointAction, paramDaps, bearingSmoothed;
    Location currentLocation1;
    /**
     * Time in milliseconds of the previous back press, for the double-press exit in onBackPressed.
     */
    long lastbackPressed;
    int moveThreshold;
    int recordInterval;
    /**
     * Blocks the GPS status handling in onGpsStatusChanged while set. onLocationChanged clears it
     * on every fix past the first.
     */
    boolean ignoreGpsStatus;
    float sensorValue;
    float shakeSumHigh = 0.0F;
    float touchX;
    float startX;
    /**
     * Option-menu IDs for items added in code. They are matched in onOptionsItemSelected, not in
     * onRequestPermissionsResult, so the shared 124 does not matter.
     */
    private static final int ITEM_ID_SETTINGS = 124;
    private static final int ITEM_ID_EXIT = 127;
    private static final int ITEM_ID_ABOUT = 126;
    /**
     * Command numbers passed to showMessage and run by handleCommand: 5 control menu, 9 compass, 6
     * route editor, 4 settings.
     */
    private static final int COMMAND_CONTROL_MENU = 5;
    private static final int COMMAND_COMPASS = 9;
    private static final int COMMAND_ROUTE_EDITOR = 6;
    private static final int COMMAND_SETTINGS = 4;
    /**
     * Action that registerStatusReceiver listens on. Status code 200 on it marks the end of an
     * announcement.
     */
    public static final String ACTION_MESSAGE_BROADCASTED = "ru.mou.ayayay";


    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(List<String> requests, String permission) {
        boolean status = true;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            status = false;
            requests.add(permission);
            // When a rationale should be shown, the permission is still requested, but it counts
            // as not missing.
            if (shouldShowRequestPermissionRationale(permission)) {
                status = true;
            }
        }
        return status;

    }

    // Announces the approach to the next route point or the remaining distance.
    private void updateNavigation() {
        // The first call makes the current fix the reference for movementBearing below.
        if (bearingStartLocation == null) bearingStartLocation = currentLocation;
        if (followingRoute && detectPassedPoints) {
            // checkMovingAway can set pointSkipped and force totalDistance to 1, so it runs before
            // the radius test to send a passed point through the arrival branch.
            checkMovingAway();
        }

        // gpsOffAllowed is cleared within 100 of the point, whatever the radius.
        if (totalDistance <= 100) {
            gpsOffAllowed = false;
        }

        if (totalDistance <= radius) {
            // bearingTo gives -180..180, so -90 becomes 270 on the next line. This is the
            // direction of travel since the last reference point.
            movementBearing = Math.round(bearingStartLocation.bearingTo(currentLocation));
            if (movementBearing < 0)
                movementBearing = movementBearing + 360;

            // Arrival ends any countdown, which lets buildTurnText append the distance again for
            // the next point.
            countingDown = false;
            if (followingRoute) {
                if (pointSkipped) {
                    soundSequence = "ab;sel;";
                    // appendNumberSound adds the spoken code of the point number, for example
                    // "z3;" for index 3. It adds nothing above 19.
                    appendNumberSound(pointIndex);
                    soundSequence = soundSequence + "propushena;";
                    // The announcement token above uses pointIndex as it was before
                    // changeSelection. The bearing and the text message below are read after it,
                    // so they use whatever index and targetLocation changeSelection leaves.
                    changeSelection();
                    // The new target's bearing is rounded and moved into 0..360 the same way, so
                    // buildTurnText compares two values in one range.
                    bearingToTarget = Math.round(currentLocation.bearingTo(targetLocation));
                    if (bearingToTarget < 0)
                        bearingToTarget = bearingToTarget + 360;
                    // buildTurnText also rebuilds hintSounds and statusText. statusText is then
                    // replaced by the full message, while hintSounds is appended to the
                    // announcement tokens.
                    String message = prefs.getString("sel_propushena", "") + pointIndex + " " + currentPointName() + buildTurnText(bearingToTarget, movementBearing);
                    soundSequence = soundSequence + hintSounds;
                    statusText = message;
                    broadcastStatus(message, true);
                    // Resetting both here means the sound-on prefix is used only for the first
                    // announcement after pointSkipped is set.
                    pointSkipped = false; tickCount = 0;
                } else {
                    // && binds tighter than ||, so this is (routeBackward at index 1) or
                    // (routeForward at the last index, size - 1). Either case broadcasts the
                    // getRouteEndText text instead of a turn message.
                    if (routeBackward && pointIndex == 1 || routeForward && pointIndex == routePoints.size() - 1) {
                        // getRouteEndText also sets soundSequence to the start or end token, so
                        // nothing else is prepared here.
                        statusText = getRouteEndText();
                        arrivalAnnounced = true;
                        broadcastStatus(statusText, false);
                    } else {
                        // "vpcs;" is followed by the number of the point just reached, before
                        // changeSelection moves the index on.
                        soundSequence = "vpcs;";
                        appendNumberSound(pointIndex);
                        changeSelection();
                        bearingToTarget = Math.round(currentLocation.bearingTo(targetLocation));
                        if (bearingToTarget < 0)
                            bearingToTarget = bearingToTarget + 360;
                        // After changeSelection, pointIndex and currentPointName refer to the next
                        // point, so the message names the new target.
                        String message = prefs.getString("vpc_sel_marsh", "") + pointIndex + " " + currentPointName() + buildTurnText(bearingToTarget, movementBearing);
                        soundSequence = soundSequence + hintSounds;
                        statusText = message;
                        broadcastStatus(message, false);
                        pointSkipped = false; tickCount = 0;
                        // waypointAnnounced lets onLocationChanged move startLocation forward once
                        // the walker leaves this point, so checkMovingAway measures the next leg
                        // from there.
                        waypointAnnounced = true;
                    }
                }
            } else {
                soundSequence = "vpvmn;";
                // With no route, arrival shows the destination name. arrivalAnnounced makes
                // onAnnouncementDone exit or stop guidance.
                statusText = prefs.getString("vpv_mest_nazn", "") + destinationName;
                // The arrivalAnnounced flag limits this broadcast to once, however many fixes arrive
                // inside the radius without followingRoute.
                if (!arrivalAnnounced)
                    broadcastStatus(statusText, false);
                arrivalAnnounced = true;
            }
        } else {
            // Outside the radius, the distance only counts down once it is within countdown, and
            // only while countdownEnabled is set.
            updateHintInterval();
            if (totalDistance > countdown) {
                countingDown = false;
            } else {
                if (countdownEnabled) {
                    // The closer to the point, the fewer calls are skipped between announcements
                    int step = totalDistance <= (countdown - radius) / 2 ? 1 : 2;
                    // The band between radius and countdown is halved twice. With countdown 100
                    // and radius 10: above 45 m two calls are skipped, from 23 to 45 m one is
                    // skipped, and at 22 m or less every call speaks.
                    int callsToSkip = totalDistance <= ((countdown - radius) / 2) / 2 ? 0 : step;
                    countingDown = true;
                    // countdownSkips counts the calls skipped since the last announcement and is reset
                    // to 0 once one is made.
                    if (countdownSkips < callsToSkip) {
                        countdownSkips++;
                        return;
                    }
                    countdownSkips = 0;
                    // numberToSounds yields number tokens only. No metre word is added in
                    // countdown mode.
                    soundSequence = numberToSounds(totalDistance);
                    // While announcing, soundSequence is still refreshed, but nothing is broadcast.
                    if (!announcing) {
                        statusText = totalDistance + meterManyForm;
                        // The spoken or broadcast text is the bare number, and statusText shows it
                        // with the plural-many unit word.
                        broadcastStatus(totalDistance + "", false);
                    }
                }
            }
        }

    }

    // Stores the settings as one ';'-separated line.
    public void saveSettings(String settingsDir, String settingsFile) {
        // The 71 values follow the exact order loadSettings reads. Adding, removing or reordering
        // one here must be mirrored there, or every later field shifts. guidanceOn is written, but
        // loadSettings discards it.
        String settingsLine = clockHints + ";" + hintsByDirection + ";" + hintsByAzimuth + ";" + calculateAfterHint + ";" + minuteHints + ";" + directionByTime + ";" + azimuthByTime + ";" + azimuthByDistance + ";" + azimuthByTimeAndDistance + ";" + degreeHints + ";" + directionOnDeviation + ";" + azimuthOnDeviation + ";" + announceDirection + ";" + directionOnButton + ";" + azimuthOnButton + ";" + countdownEnabled + ";" + detectPassedPoints + ";" + recordingTrack + ";" + muteDistance + ";" + fullHints + ";" + exitOnArrival + ";" + skipStartChecks + ";" + gpsOffEnabled + ";" + announceSavedPoint + ";" + nameByDateTime + ";" + guideToSavedPoint + ";" + ownSoundFiles + ";" + ttsEnabled + ";" + restoreDefaults + ";" + notificationsOnly + ";" + speakerOnly + ";" + systemVolume + ";" +
                musicVolume + ";" + directionTimeInterval + ";" + azimuthTimeInterval + ";" + azimuthMixedInterval + ";" + azimuthMixedDistance + ";" + azimuthHintDistance + ";" + countdown + ";" + radius + ";" + passedPointMargin + ";" + alertInterval + ";" + dataCount + ";" + directionDeviationLimit + ";" + azimuthDeviationLimit + ";" +
                updateInterval + ";" + directionDeviationInterval + ";" + azimuthDeviationInterval + ";" + baseIndex + ";" + pointIndex + ";" + arrowValue + ";" + startZoneDistance + ";" + unitCount + ";" + farZoneDistance + ";" + startZoneInterval + ";" + farZoneInterval + ";" + nearZoneInterval + ";" + fullHintInterval + ";" + rateByDistance + ";" + guidanceOn + ";" + backgroundColor + ";" +
                textColor + ";" + announcePassed + ";" + announceElapsedTime + ";" + announceSpeedKmh + ";" + announceAltitude + ";" + announceDistanceLeft + ";" + announceTimeLeft + ";" + mapApp + ";" + inMedia + ";" + showExplanations;
        // settingsDir is "" for the main settings file and "Profili/" when a profile is saved.
        SdFiles.writeFile(settingsDir, settingsFile, settingsLine, this);

    }

    public void openMarshEditor() {
        // Nothing opens while routeData is empty. The edited list returns as request 11.
        if (routeData.length() != 0) {
            Intent intent = new Intent(this, RedactSelMarsh.class);
            intent.putExtra("ime", routeData);
            intent.putExtra("mar_poz", baseIndex);
            intent.putExtra("sel_poz", pointIndex);
            intent.putExtra("Clip", prefs.getString("clip_ed", ""));
            intent.putExtra("chirota", "" + latitude);
            intent.putExtra("dolgota", "" + longitude);
            intent.putExtra("fon_c", "" + backgroundColor);
            intent.putExtra("trxt_c", "" + textColor);
            intent.putExtra("DIR_gpx", prefs.getString("Dir_gpx", ""));
            intent.putExtra("Dir_language", prefs.getString("Dir_language", ""));
            startActivityForResult(intent, 11);
        }
    }

    public void openProecsiaActivity(double latitude, double longitude) {
        Intent intent = new Intent(this, ProecsiaActivity.class);
        // Rounding to 7 decimals by scaling: 55.12345678 becomes 551234567.8, then 551234568 after
        // rint, then 55.1234568. The result comes back as request 6 and goes to openEditActivity.
        intent.putExtra("chirota", Math.rint(latitude * 10000000) / 10000000);
        intent.putExtra("dolgota", Math.rint(longitude * 10000000) / 10000000);
        intent.putExtra("proecsia", prefs.getString("proecsia_activ", ""));
        startActivityForResult(intent, 6);

    }

    public static boolean copyFile(String sourcePath, String destPath) {
        // result starts true and becomes false only on an IOException. A source that is not a
        // regular file returns true with nothing copied. An existing destination is overwritten.
        boolean result = true;
        try {
            File srcFile = new File(sourcePath);
            if (srcFile.isFile()) {
                File destFile = new File(destPath);
                InputStream in = new FileInputStream(srcFile);
                OutputStream out = null;
                try {
                out = new FileOutputStream(destFile);
                int bufferSize = 1024;
                byte[] buf = new byte[bufferSize];
                while (true) {
                    int len = in.read(buf);
                    // read returns -1 at end of stream, which ends the loop.
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                } finally {
                in.close();
                if (out != null) out.close();
                }
                result = true;
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        // missing holds labels for the explanation dialog, and permissions holds the names to
        // request. A permission can be in permissions without being in missing.
        List<String> missing = new ArrayList<String>();
        List<String> permissions = new ArrayList<String>();

        boolean hasLocation = checkPermission(permissions, ACCESS_FINE_LOCATION);
        if (!hasLocation) {
            missing.add("GPS");
        }

        boolean hasStorage = checkPermission(permissions, WRITE_EXTERNAL_STORAGE);
        if (!hasStorage) {
            missing.add(" Memory");
        }
        // Nothing happens when every permission is already granted. Otherwise the request is sent,
        // after an OK dialog when at least one label was collected.
        if (permissions.size() > 0) {
            if (missing.size() > 0) {
                String message = "Вы должны предоставить доступ к " + missing.get(0);
                for (int i = 1; i < missing.size(); i++) {
                    message += ", " + missing.get(i);
                }
                showAlert(message, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int which) {
                        // The grant result returns to onRequestPermissionsResult under
                        // REQUEST_LOCATION_PERMISSION, which then calls checkPermissions on full
                        // success.
                        MainActivity.this.requestPermissions(
                                permissions.toArray(new String[permissions.size()]),
                                REQUEST_LOCATION_PERMISSION);
                    }
                });
            } else {
                requestPermissions(
                        permissions.toArray(new String[permissions.size()]),
                        REQUEST_LOCATION_PERMISSION);
            }

        }

    }

    private void showAlert(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create().show();
    }

    // True when an installed package name contains the given text.
    private boolean isPackageInstalled(String namePart) {
        // Matching is by substring, so any package whose name contains namePart counts.
        for (ApplicationInfo info : getApplication().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.packageName.contains(namePart)) {
                return true;
            }
        }
        return false;
    }

    private void openShortcutProfile(int nomer, int entryIndex, String shortcutEntries) {
        // shortcutEntries holds comma-separated entries of the form profile/x/y. For example, entry
        // "p/55.7/37.6" gives profile "p" and coord "55.7,37.6". An entry with fewer than three
        // '/' parts throws ArrayIndexOutOfBoundsException.
        String[] entryParts = shortcutEntries.split(",")[entryIndex].split("/");
        String profil = entryParts[0];
        String koord = entryParts[1] + "," + entryParts[2];
        Intent intent = new Intent(this, shortcut_profil.class);
        intent.putExtra("ime", profil);
        intent.putExtra("coord", koord);
        startActivityForResult(intent, 2);
    }

    private void selectCurrentPoint() {
        // Mode 0 with no map, share or reload: re-reads the point at pointIndex from routePoints
        // as the target, and updateDistanceInfo shows no start prompt.
        selectRoutePoint(0, false, false, false);
    }

    private void scheduleTimer() {
        // Each call creates a new one-shot Timer. RefreshTask cancels it after firing and then
        // turns GPS back on.
        timer = new Timer();
        // The delay is hintInterval seconds, so 3 gives 3000 ms and 0 runs at once.
        timer.schedule(new RefreshTask(), hintInterval * MILLIS_PER_SECOND);
    }

    // Converts a degrees/minutes[/seconds] string into decimal degrees, cut to 9 characters.
    public static String parseCoordinate(String coord) {
        // Every degree, minute and second mark becomes one separator: "55°44.5'" turns into
        // "55″44.5″", which splits to ["55", "44.5"] because split drops the trailing empty part.
        String unifiedMarks = String.valueOf(coord.replace('\u00B0', '\u2033').replace('\'', '\u2033').replace('\u2032', '\u2033').replace('\"', '\u2033'));

        List<String> parsed = new LinkedList<String>(Arrays.asList(unifiedMarks.split("(\u2033)")));

        double wholeDegrees, min, sec, decimalDegrees;

        // Two parts are read as degrees and decimal minutes, three as degrees, minutes and
        // seconds. A single part throws IndexOutOfBoundsException on get(1).
        if (parsed.size() == 2) {
            wholeDegrees = Double.valueOf(parsed.get(0)).doubleValue();
            min = Double.valueOf(parsed.get(1)).doubleValue();
            decimalDegrees = wholeDegrees + min / 60;
        } else {
            wholeDegrees = Double.valueOf(parsed.get(0)).doubleValue();
            min = Double.valueOf(parsed.get(1)).doubleValue();
            sec = Double.valueOf(parsed.get(2)).doubleValue();
            decimalDegrees = wholeDegrees + min / 60 + sec / 3600;
        }
        String result = Double.toString(decimalDegrees);
        // The text is cut, not rounded: 55 + 44.5 / 60 prints as 55.74166666666667 and becomes
        // "55.741666".
        if (result.length() > 9) {
            result = result.substring(0, 9);
        }
        return result;
    }

    public static String toDegreesMinutes(double degreesValue) {
        // Casting truncates toward zero: 55.5 gives 55 degrees, 30 minutes and 0.000 seconds. A
        // negative input gives negative minutes and seconds as well.
        double res = degreesValue;
        int wholeDegrees = (int) res;
        res = res - wholeDegrees;
        res = res * 60;
        int wholeMinutes = (int) res;
        res = res - wholeMinutes;

        res = res * 60;
        // DecimalFormat uses the default locale, so the seconds can carry a comma as the decimal
        // mark.
        DecimalFormat df = new DecimalFormat("#0.000");
        String secondsText = df.format(res);
        return String.format("" + "%d" + "°" + "%d" + "'" + "%s" + "''" + "", wholeDegrees, wholeMinutes, secondsText);
    }

    private double roundToScale(double value, int scale) {
        // new BigDecimal(double) keeps the exact binary value, and HALF_UP applies to it: 5.128 at
        // scale 2 gives 5.13.
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public void playMedia(String soundList) {
        // An empty list plays nothing and leaves announcing unchanged, so no completion broadcast
        // is expected.
        if (soundList.length() == 0) return;
        // Without ownSoundFiles, the service starts with no file check and also receives
        // in_media.
        if (!ownSoundFiles) {
            announcing = true;
            startService(new Intent(this, MouServicePlauMedia.class)
                    .putExtra("ime", soundList)
                    .putExtra("ind", ownSoundFiles)
                    .putExtra("Dir", soundDirectory)
                    .putExtra("in_media", inMedia));
            return;
        }
        // Every token is looked up as the service plays it, without the number prefix "z".
        for (String soundName : soundList.split(";")) {
            // Number tokens carry a "z" prefix, so "z3" is checked as "3.mp3" in soundDirectory.
            if (soundName.startsWith("z")) soundName = soundName.substring(1);
            if (!new File(soundDirectory + "/" + soundName + ".mp3").exists()) {
                // The toast names the whole token list rather than the missing file, and
                // announcing stays unset because nothing plays.
                Toast.makeText(MainActivity.this, soundList + ".mp3" + " File not found", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // announcing is set only when the service is actually started.
        announcing = true;
        startService(new Intent(this, MouServicePlauMedia.class)
                .putExtra("ime", soundList)
                .putExtra("ind", ownSoundFiles)
                .putExtra("Dir", soundDirectory));
    }

    public boolean extractTwoMatches(Pattern parentPattern, Pattern childPattern, String input) {
        // Finds the first parentPattern match, then inserts the first two childPattern matches
        // from it at positions 0 and 1 of matchGroups. Earlier entries shift right and are not
        // cleared. A single child match leaves one inserted entry and returns false.
        int counter = 0;
        Matcher parentMatcher = parentPattern.matcher(input);
        if (parentMatcher.find()) {
            Matcher childMatcher = childPattern.matcher(parentMatcher.group());
            while (childMatcher.find()) {
                matchGroups.add(counter, childMatcher.group());
                counter = counter + 1;
                if (counter == 2)
                    return true;
            }
        }
        return false;
    }

    public class RefreshTask extends TimerTask {
        /**
         * A TimerTask runs on the Timer's own thread. The Handler is bound to the thread that
         * creates the task, so the posted work runs there instead.
         */
        Handler handler = new Handler();

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Order of steps: drop the spent timer, restart GPS, mark the hint due, then
                    // queue a gong for azimuth mode.
                    cancelTimer();
                    requestGpsUpdates();
                    hintDue = true;
                    requestGong();
                }
            });
        }
    }


	/**
	 * Derives runtime state from the stored flags: hintInterval, hintMoveDistance, periodicHints,
	 * unit words, audio routing, TTS and the notification manager. isNavigating restarts the hint
	 * timer for the timed modes; initialize and toggleGuidance pass false.
	 */
	public void applySettings(boolean isNavigating) {
		// GPS switching starts from the user setting, and azimuth distance mode forces it off
		// below.
		gpsOffAllowed = gpsOffEnabled;

		// Direction modes are tried in priority order: by time, then on deviation, then on a media
		// button.
		if (hintsByDirection) {
			if (directionByTime) {
				hintInterval = directionTimeInterval;
				periodicHints = true;
				if (isNavigating) {restartHintTimer();}
            } else if (directionOnDeviation) {
				hintInterval = directionDeviationInterval;
				periodicHints = true;
			} else {
				if(directionOnButton) {
					periodicHints = false;
					// The button mode listens for headset media buttons instead of running
					// periodic hints.
					registerMediaButton();
				}
			}
		}

		// This block runs after the hintsByDirection block, so when both flags are set, its
		// hintInterval wins.
		if (hintsByAzimuth) {
			if (azimuthByTime) {
				hintInterval = azimuthTimeInterval;
				hintMoveDistance = 30;
                periodicHints = true;
				if (isNavigating) {restartHintTimer();}
			} else if (azimuthByTimeAndDistance) {
				hintInterval = this.azimuthMixedInterval;
				hintMoveDistance = azimuthMixedDistance;
                periodicHints = true;
                if (isNavigating) {restartHintTimer();}
            } else {
				if (azimuthOnDeviation) {
					hintInterval = this.azimuthDeviationInterval;
					hintMoveDistance = 30;
                    periodicHints = true;
                } else {
					if(azimuthOnButton) {
						hintMoveDistance = 30;
                        periodicHints = false;
                        registerMediaButton();
					}
				}
			}

			if(azimuthByDistance) {
				// Distance mode runs after the other azimuth settings and overrides them.
				// hintMoveDistance and earlyGongDistance both take azimuthHintDistance, and hintDue stays set,
				// so updateAzimuthHints keeps checking instead of announcing once.
				hintMoveDistance=earlyGongDistance = azimuthHintDistance;
				gpsOffAllowed=false;
				hintDue = true;
				this.periodicHints = false;
			}
		} 

		// Unit words follow the hint style: degrees, minutes (without clock mode), or clock hours.
		// With none of the three set, the words keep their earlier values.
		if (degreeHints) {
			unitWordOne =  prefs.getString("gradus",  "");
			unitWordFew =  prefs.getString("gradusa", "");
			unitWordMany = prefs.getString("gradusov","");
		} else {
			if (!clockHints) {
				if (this.minuteHints) {
					// The Russian file uses plain minute words. Other languages append the
					// hour-word form to each minute word.
					if (prefs.getString("Dir_language", "").contains("ru_local.txt")) {
						unitWordOne =  prefs.getString("minutu", "");
						unitWordFew =  prefs.getString("minuti", "");
						unitWordMany = prefs.getString("minut",  "");
					} else {
						unitWordOne =  prefs.getString("minutu", "") + " " + prefs.getString("chas_p",   "");
						unitWordFew =  prefs.getString("minuti", "") + " " + prefs.getString("chasa_p",   "");
						unitWordMany = prefs.getString("minut", "") + " " + prefs.getString("chasov_p",   "");
					}
				}
			} else {
				unitWordOne = prefs.getString("chas_p",  "");
				unitWordFew = prefs.getString("chasa_p", "");
				unitWordMany = prefs.getString("chasov_p","");
			}
		}

		if (this.speakerOnly) {
			// Forces playback through the loudspeaker. onDestroy restores the saved mode and
			// speaker state.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}

		//tts
		if (ttsEnabled) {
			if (tts == null) {
				// The engine is created lazily. onInit finishes setup and creates ttsParams, and
				// speak does nothing until then.
				tts = new TextToSpeech(this, this);
			}
		} else {
			
			if (tts != null) {
				// Turning TTS off stops and releases the engine, so a later enable creates a new
				// one.
				tts.stop();
				tts.shutdown();
				tts = null;
			}
		}

		// уведомление
		if (notificationManager == null) {
			// Fetched once and reused for notification ID 1 by showNotification,
			// updateAzimuthHints and onDestroy.
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
	}

	public void writeTextFile(Uri uri, String fileName, String textData) throws IOException  {
		// The document is created in the tree whose URI is stored under "papca_ay", which request
		// 18 saves.
		DocumentFile treeRoot = DocumentFile.fromTreeUri(this, Uri.parse(prefs.getString("papca_ay", null)));
		DocumentFile newFile = treeRoot.createFile("*/*", fileName);
		OutputStream out;
		out = getContentResolver().openOutputStream(newFile.getUri());
		try {
			// getBytes() uses the platform default charset.
			out.write(textData.getBytes());
		} finally {
			out.close();
		}
	}

	public void startTrackRecording() {
		// Without TTS, an announcement that is still playing blocks the start.
		if (!ttsEnabled) {
			if(announcing) {return;}
		}
		// Without a fix there is nothing to record, so "coordinates not determined" is announced
		// instead.
		if (!hasFix) {
			statusText = prefs.getString("coord_ne_opred", "");
			soundSequence = "snu;";
			broadcastStatus(statusText,false);
			return;
		}

		if (this.guidanceOn) {
			// Command 7 runs toggleGuidance, which stops the running guidance before recording
			// begins, either at once or after the dialog.
			showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str7 : R.string.strus7), 7);
		}

		// While recording, the save button turns red with the stop label. showSaveButton restores
		// it.
		saveButton.setTextColor(Color.parseColor("#FFFFFF"));
		saveButton.setBackgroundColor(Color.parseColor("#FF0000"));
		saveButton.setTextSize(35);
		saveButton.setText(prefs.getString("otcl_avto_sel", ""));

		// The name uses baseCount + 1 before the increment. With baseCount 2 the segment is
		// "Маршрут-3", and then baseCount becomes 3.
		String segmentName = "Маршрут-"+(baseCount + 1);
		appendSegment(segmentName);
		recordingTrack = true;
		// The current fix is the distance reference, and recordedPointCount 0 makes
		// onLocationChanged store the first fix at once.
		lastRecordedLocation = currentLocation;
		baseCount++;
		// GPS stays on for the whole recording. saveTrackPoint restores the user setting at the
		// end.
		gpsOffAllowed = false;
		recordedPointCount = 0;
		// The new empty segment is written to Marshrut.txt straight away.
		saveRoute();
	}

	public void pauseGpsUntilHint() {
		// Called when a turn is too small to announce. If GPS may be switched off and no countdown
		// runs, updates stop and the timer turns them on again after hintInterval seconds.
		if (gpsOffAllowed) {
		if (!countingDown) {
            stopLocationUpdates();
            scheduleTimer();
        }
        }
	}

	public void copyLanguageFile(String subDir, String fileName, boolean russian) {
		// Copies the built-in language file from the assets over what stands at the path: a
		// missing file read once before is left there as a directory.
		File target = new File(appDirectory + subDir + fileName);
		if (target.isDirectory()) {
			target.delete();
		}
		// The parent directories are created first, so FileOutputStream can open the target.
		target.getParentFile().mkdirs();
		try {
			// The asset is chosen by the russian flag alone. fileName only names the target.
			InputStream in = getAssets().open("freelanguage/" + (russian ? "ru_local.txt" : "us_local.txt"));
			OutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// A failure is only printed and initialize continues.
			e.printStackTrace();
		}
	}

	@SuppressLint("InvalidWakeLockTag")
	public void initialize() {

		File ruBundled = new File(appDirectory + "freelanguage/ru_local.txt");
		
		// Bundled language files are copied out only when missing, so edited copies stay.
		if (!ruBundled.exists()) {
			copyLanguageFile("freelanguage/", "ru_local.txt", true);
		}

		File usBundled = new File(appDirectory + "freelanguage/us_local.txt");
		// langFile defaults to the English file and switches to Russian only when the path or
		// locale says so.
		String langFile = "us_local.txt";

		if (!usBundled.exists()) {
			copyLanguageFile("freelanguage/", "us_local.txt", false);
		}

		File gpxDir = new File(appDirectory + "GPX");
		if (!gpxDir.exists()) {
			gpxDir.mkdirs();
		}
		
		String languagePath = prefs.getString("Dir_language", "");
		File languageFile = new File(prefs.getString("Dir_language", ""));

		// A stored path that names a *_local.txt file that exists is kept. Otherwise the device
		// language picks the Russian or English file, and that path is stored.
		if (languagePath.contains("_local.txt") && languageFile.exists()) {

			if(languagePath.contains("ru_local.txt")) {
				langFile = "ru_local.txt";
			}
			
		} else {

			String localeTag = getResources().getConfiguration().locale.getLanguage();

			if (localeTag.equals("ru")) {
				languagePath = appDirectory + "freelanguage/ru_local.txt";
				langFile = "ru_local.txt";
			} else {
				languagePath = appDirectory + "freelanguage/us_local.txt";
			}

			prefsEditor.putString("Dir_language", languagePath);
		}
		prefsEditor.commit();

		final File routeFile = new File(appDirectory + "Marshrut.txt");
		// When appDirectory has no Marshrut.txt but dataDir has one, it is copied across before
		// loadRoute reads it.
		if (!routeFile.exists()) {
			String bundledRoutePath = dataDir + "Marshrut.txt";
			final File bundledRouteFile = new File(bundledRoutePath);
			if (bundledRouteFile.exists()) {

				String routeCopyPath = appDirectory + "Marshrut.txt";
				copyFile(bundledRoutePath, routeCopyPath);
			}
		}

		// GPS is requested early so that a last known fix may already be in currentLocation when
		// the target is computed below.
		requestGpsUpdates();

		loadLanguageStrings(languagePath, langFile);
		// The menu is rebuilt so that onCreateOptionsMenu reads the freshly stored titles.
		invalidateOptionsMenu();

		loadRoute();

		loadProfile();

		loadSettings(appDirectory, "nastroici_AyAy");

		// Any language other than the Russian file forces TTS on. ru_us then chooses between the
		// str* and strus* strings throughout.
		if (!prefs.getString("Dir_language", "").contains("ru_local.txt")) {
			ttsEnabled = true;
			prefsEditor.putBoolean("ru_us", false);
		} else {
			prefsEditor.putBoolean("ru_us", true);
		}

		prefsEditor.commit();

		// false means no hint timer is started, because guidance is not running yet.
		applySettings(false);

		updateSelectedLocation();

		showSaveButton();

		showStartButton();

        // An ongoing notification is posted unless notificationsOnly is set.
        if (!notificationsOnly){statusText="Вывести на передний план";showNotification("АуАу",false);}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock is acquired on every call to initialize; the previous one is released.
		if (wakeLock != null)
			wakeLock.release();
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();

		Intent intent = getIntent();
		Uri data = intent.getData();
		// A launching URI is either a file to open as route 0 or a scheme whose specific part
		// holds coordinates.
		if (data != null) {

			String schemeData = data.getScheme();

			if(schemeData.equals("file")) {

				String openedPath = data.getPath();
				// A path containing .gpx or .kml becomes Dir_gpx. baseIndex 0 with reloadRoute
				// true makes selectRoutePoint parse that file.
				if (openedPath.contains(".gpx")||openedPath.contains(".kml")) {
				prefsEditor.putString("Dir_gpx", openedPath);
				prefsEditor.commit();
				baseIndex = 0;
				selectRoutePoint(0,false,false,true);

				}

				// Every file URI returns here, whatever its extension.
				return;
			}
		// For "geo:55.730731,37.702956" the specific part is the coordinate pair, and the scheme
		// name "geo" becomes the point title in addPoint.
		String schemeSpecificPart = data.getSchemeSpecificPart();
		if (parseCoordinates(schemeSpecificPart)) {
			boolean saveAtOnce = false;
			String latText;
			String lonText;
			String latDms;
			String lonDms;
			// With guideToSavedPoint only two groups are taken; otherwise four are, so matchGroups must
			// hold that many when parseCoordinates returns true.
			if (guideToSavedPoint) {
				actOnSavedPoint = true;
				latText = matchGroups.remove(0);
				lonText = matchGroups.remove(0);
				latDms = null;
				lonDms = null;
				saveAtOnce = guideToSavedPoint;
			} else {
				latText = matchGroups.remove(0);
				lonText = matchGroups.remove(0);
				latDms = matchGroups.remove(0);
				lonDms = matchGroups.remove(0);
			}
			// addPoint opens the point editor, and saveAtOnce is passed to it as "geo". The result
			// returns as request 9.
			addPoint(schemeData, latText, lonText, latDms, lonDms, saveAtOnce);
		}

		return;
	} else {

		// Both extras must be nonzero to set the target. Execution then falls through to message
		// 1.
		if (intent.getDoubleExtra("chirota", 0.0) != 0.0 && intent.getDoubleExtra("dolgota", 0.0) != 0.0) {
		targetLat = intent.getDoubleExtra("chirota", 0.0);
		targetLon = intent.getDoubleExtra("dolgota", 0.0);
		} else if (intent.getStringExtra("coord") != null) {
			// Shortcut launch: the profile is applied first, then the destination from the "coord"
			// extra.
			String prof = intent.getStringExtra("prof");
			if (prof != null) {
				profileName = prof;
				selectProfile(profileName);
			}

			destinationName = intent.getStringExtra("ime");
			String coords = intent.getStringExtra("coord");
			if (parseCoordinates(coords)) {
				// parseCoordinates only checks the format here. The values come from splitting on
				// ',', so "coord" must be "lat,lon".
				List coordList = new LinkedList(Arrays.asList(coords.split("(,)")));
				targetLat = Double.valueOf((String) coordList.get(0));
				targetLon = Double.valueOf((String) coordList.get(1));
				// skipStartChecks is forced true only for this update and then put back to its
				// earlier value.
				boolean wasSimulating = skipStartChecks;
				skipStartChecks=true;
				updateDistanceInfo(1);
				skipStartChecks=wasSimulating;
				return;
			}
		}
	}
		// Command 1 has no branch in handleCommand, so this is a notice only. Without explanations
		// nothing is shown.
		int stringRes = prefs.getBoolean("ru_us", false) ? R.string.str1 : R.string.strus1;
		showMessage(getString(stringRes), 1);

	}

	public void updateHintInterval() {
		// Chooses hintInterval by zone while rateByDistance is on. With startZoneDistance 120,
		// farZoneDistance 200 and intervals 5, 20 and 5: 50 m from the start gives 5; 150 m from
		// the start with 500 m left gives 20; 150 m with 150 m left gives 5.
		if (startLocation == null) {
			startLocation = currentLocation;
		}

			 if (!rateByDistance) {
			 	return;
			 }

			// On the first call startLocation was just set to currentLocation, so the distance
			// is 0 and the first band is chosen. Each branch returns early when hintInterval
			// already holds its value.
			if (Math.round(startLocation.distanceTo(currentLocation)) < startZoneDistance) {
				if(hintInterval==startZoneInterval) {return;}
				hintInterval=startZoneInterval;
			} else if (totalDistance>farZoneDistance){
				if(hintInterval==farZoneInterval) {return;}
				hintInterval=farZoneInterval;
			} else {
				if(hintInterval==nearZoneInterval) {return;}
				hintInterval=nearZoneInterval;
			}
		}

	// Обработка нажатий кнопок: сообщение и команда для handleCommand
	public String handleButton(int command) {
		// -1 means no command. Every path returns "", so callers act only through the dialog or
		// the command.
		int forNewCommand = -1;
		String message = "";
		boolean inRussian = prefs.getBoolean("ru_us", false);
        
		switch (command) {
		case R.id.button2:
			// The target button leads to command 3, the route point list.
			forNewCommand = 3;
            message = getString(inRussian ? R.string.str3 : R.string.strus3);
            break;
		case R.id.button4:

			// button4 toggles: while recording it stops the route; otherwise it starts one only
			// when TTS is on or no announcement is playing.
			if (recordingTrack) {
				showSaveButton();
				saveTrackPoint();
				recordingTrack = false;
				return "";
			} else {
				if (ttsEnabled || !announcing)
				{
					
				} else {
					return "";
				}

					if (!hasFix) {
						// announcing is set before the broadcast, so hints wait for the completion
						// broadcast.
						announcing = true;
							statusText = prefs.getString("coord_ne_opred", "");
							soundSequence = "snu;";
							broadcastStatus(statusText,false);
							return "";
					
					}

			// Command 2 saves a point at the current coordinates through the point editor.
			forNewCommand = 2;
                message = getString(inRussian ? R.string.str2 : R.string.strus2);
            }

			break;
		case R.id.button5:
			// Start and stop are ignored while recording. Command 7 toggles guidance.
			if (recordingTrack) { return "";}
            forNewCommand = 7;
            message = getString(inRussian ? R.string.str7 : R.string.strus7);
            break;
		}

		if (forNewCommand == -1) {
			return "";
		}

		showMessage(message, forNewCommand);
	return "";
	}

	public boolean findDocumentUri(Uri treeUri, String fileName) {
		// Searches only the direct children of the tree. A match stores its URI under a preference
		// key equal to the name, which request 18 reads back later, for "language" among others.
		DocumentFile treeRoot = DocumentFile.fromTreeUri(this, treeUri);

		for (DocumentFile uriFile : treeRoot.listFiles()) {

			if (uriFile.getName().equals(fileName)) {

				prefsEditor.putString(fileName, uriFile.getUri().toString());
				prefsEditor.apply();
				return true;
			}
		}

		return false;
	}

	public void openEditActivity(Intent data) {
		boolean fromProjection = false;
		// String.format follows the locale, so a comma decimal mark is turned back into '.', and
		// "55,7000000" becomes "55.7000000" for parseCoordinates.
		String latText = String.format("%.7f", data.getDoubleExtra("chirota", 0)).replaceAll(",", ".");
		String lonText = String.format("%.7f", data.getDoubleExtra("dolgota", 0)).replaceAll(",", ".");
		// Seven decimals fit the 5 to 15 digit decimal pattern, so four entries are left: two
		// decimals followed by two degree-minute texts.
		if (parseCoordinates(latText + "," + lonText)) {
			recordedPointCount++;
			if (guideToSavedPoint) {
				actOnSavedPoint = true;
			}
			if (data.getBooleanExtra("r6", false)) {
				// A result from the projection screen (r6) takes its save-at-once flag from BS and
				// uses the projection name.
				actOnSavedPoint = data.getBooleanExtra("BS", false);
				fromProjection = true;
			}

		Intent intent = new Intent(this, RedactActivity.class);

		intent.putExtra("geo", actOnSavedPoint);
		intent.putExtra("ime", fromProjection ? prefs.getString("proecsia_nasel", "") : data.getStringExtra("ime"));
				// The two removes take the decimals. The remaining two entries are the degree
				// texts, joined by a space below.
				intent.putExtra("chirota", matchGroups.remove(0));
			intent.putExtra("dolgota", matchGroups.remove(0));
		intent.putExtra("no_simvol", prefs.getString("noy_simvol", ""));
			if (matchGroups.get(0) != null) {
				intent.putExtra("DDMMSS1", matchGroups.remove(0) + " " + matchGroups.remove(0));
			}

		intent.putExtra("str_shir", ""+prefs.getString("str_shirota", ""));
			intent.putExtra("str_dolg", ""+prefs.getString("str_dolgota", ""));
			// The edited point comes back as request 9 and goes to savePoint.
			startActivityForResult(intent, 9);
		}
	}

	public void updateDistanceInfo(int option) {
		// The distance is reset first, so the button shows the choose-target prompt whenever
		// either position is still 0.
		totalDistance = 0;
		updateSelectedLocation();
		if (latitude != 0 && longitude != 0 && targetLat != 0 && targetLon != 0) {
			// Measuring restarts from here: updateHintInterval, checkMovingAway and buildFullHint
			// all use startLocation.
			startLocation = currentLocation;
			updateSelectedLocation();

			totalDistance = Math.round(currentLocation.distanceTo(targetLocation));
			// The elapsed-time reference restarts with the new target.
			startTimeSeconds = getTimeInSeconds();
			targetButton.setText(prefs.getString("do_seli", "") + totalDistance + prefs.getString("m", "") + "\n" + destinationName);
		} else {
			targetButton.setText(prefs.getString("vibr_sel", "") + destinationName);
		}

		if (option == 1) {
			// Option 1 offers to start guidance, and only when it is not already running, because
			// command 7 toggles it.
			if (!this.guidanceOn) {
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str7 : R.string.strus7), 7);
			}
		} 
	}

	public void openCompass() {
		// The compass returns as request 13, where only its follow-up action is read.
		Intent intent = new Intent(this, CompasActivity.class);

		intent.putExtra("ime", destinationName);

		intent.putExtra("chirota", targetLat);

		intent.putExtra("dolgota", targetLon);

		intent.putExtra("nastr62", prefs.getString("Dir_language", ""));
		startActivityForResult(intent, 13);
	}

	public void changeSelection() {

		// Moves one point along the route in the active direction, clamped to 1..size-1, then
		// re-reads that point as the target. With four entries (name plus three points), forward
		// at index 3 stays at 3. With neither flag set, the index stays.
		if (routeBackward) {
			if(--pointIndex < 1){pointIndex = 1;}
		} else {

			if (routeForward) {
				float nextIndex = ++pointIndex;

				if (nextIndex > routePoints.size() - 1) {
				pointIndex = routePoints.size() - 1;
			}
		}

		}
		selectCurrentPoint();
	}

	// Разница направлений больше 5 градусов, с учётом перехода через 0
	public boolean isAngleDifferent(float bearing1, float bearing2) {
		// Across north: 358 and 2 differ by 4, so the result is false. In the plain cases 100 and
		// 106 differ by 6, so it is true. Equal bearings return false.
		if (bearing1 > 355 && bearing2 < 5) {
			if (360 - bearing1 + bearing2 > 5) {
				return true;
			}
		}
		else
		if (bearing2 > 355 && bearing1 < 5) {
			if (360 - bearing2 + bearing1 > 5) {
				return true;
			}
		}
		else
		if (bearing1 > bearing2) {
			if (bearing1 - bearing2 > 5) {
				return true;
			}
		} else
		if (bearing2 > bearing1) {
			if (bearing2 - bearing1 > 5) {
				return true;
			}
		}
		return false;
	}

	public void createDirectory(Uri treeUri, String dirName) throws FileNotFoundException {
		ContentResolver resolver = appContext.getContentResolver();

		// Below API 21 nothing is created and no error is raised.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DocumentsContract.createDocument(resolver, treeUri, DocumentsContract.Document.MIME_TYPE_DIR, dirName);
		}

	}

	// Текст расстояния для озвучки: километры, затем метры
	public String numberToSounds(int totalDistance) {
		String result = "";

		// Worked example, 2345 m: km 2 gives "z2;cilometra;", and metres 345 give "z300;z40;z5;".
		// No metre word is added here; buildDistanceText adds it. With numberAsMinutes, 1 and 2
		// use other codes.
		int kilometers = totalDistance / 1000;

		if (kilometers != 0) {
			int kmRemainder = kilometers % 100;
			result += getSpeechCodeHundreds(kilometers - kmRemainder);

			if (kmRemainder >= 20) {
				int kmDigits = kilometers % 10;
				result += getSpeechCodeTens(kmRemainder - kmDigits);
				result += getSpeechCode(kmDigits);
			} else {
				result += getSpeechCode(kmRemainder);
			}

			result += pluralForm(kilometers,
					"cilometr;",
					"cilometra;",
					"cilometrov;");
		}

		int metersRemainder = totalDistance % 1000;
		// The last two digits of the distance, equal to the last two digits of metersRemainder.
		int hundredsRemainder = totalDistance % 100;
		result += getSpeechCodeHundreds(metersRemainder - hundredsRemainder);

		if (hundredsRemainder >= 20) {
			int metersDigits = totalDistance % 10;
			result += getSpeechCodeTens(hundredsRemainder - metersDigits);
			result += getSpeechCode(metersDigits);
		} else {
			result += getSpeechCode(hundredsRemainder);
		}

		return result;
	}

	public void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	public void updateAzimuthHints() {
		// The gong moves the reference point, so distance and direction for the next hint are
		// measured from the moment of the gong. With azimuthOnDeviation the reset happens
		// silently.
		if (pendingGong) {
			bearingStartLocation = currentLocation;
			pendingGong = false;
			if (!azimuthOnDeviation) {
				statusText = prefs.getString("gong", "");
				soundSequence = "pr;";
				ticksSinceGong++;
				broadcastStatus(statusText,true);
			}
		}

		if (notificationsOnly) {
			// After a gong the counter climbs with each fix, and notification 1 is removed when it
			// reaches 5, four fixes later.
			if (ticksSinceGong>0) {
			ticksSinceGong++;
			}

			if (ticksSinceGong==5) {
			ticksSinceGong=0;
			notificationManager.cancel(1);
			}
		}

		if (announcing) {
			return;
		}

		if (periodicHints && !hintDue) {
			// When countToHint makes the hint due on this call, the method returns, and the next
			// fix handles the gong and the hint.
			countToHint();
			if (!hintDue) {} else {return;}
		}

		// updateNavigation handles arrival and countdown and may start an announcement, which is
		// checked next.
		updateNavigation();

		if (announcing) {return;}

		if (!hintDue)
			return;

		// Metres moved since the last hint or gong.
		int metersMoved = Math.round(currentLocation.distanceTo(bearingStartLocation));

		if (azimuthByDistance && !calculateAfterHint) {
			// The early gong fires once per leg. With azimuthHintDistance 100 and 75 m moved, 100 - 75 = 25 ≤
			// 30, so it sounds and earlyGongDistance drops to 30, which blocks a repeat until it is
			// reset to azimuthHintDistance.
			if (earlyGongDistance>30) {
				if ((azimuthHintDistance-metersMoved)<=30) {
					bearingStartLocation = currentLocation;
					earlyGongDistance = 30;
					statusText = prefs.getString("gong", "");
					soundSequence = "pr;";
					ticksSinceGong++;
					broadcastStatus(statusText,true);
					return;
				}
			}
		}

		// Nothing is announced until the device has moved at least hintMoveDistance metres from
		// bearingStartLocation, the point of the last announcement.
		if (metersMoved < hintMoveDistance) {
			return;
		}

		// Without distance mode, one turn message is given per activation; hintDue must be set
		// again before the next one.
		if (!azimuthByDistance) {
			hintDue = false;
		}

		// Direction of travel since the reference point, moved into 0..360 and compared with
		// bearingToTarget by buildTurnText.
		int bearingChange = Math.round(bearingStartLocation.bearingTo(currentLocation));
		if (bearingChange < 0) {
			bearingChange += 360;
		}

		bearingStartLocation = currentLocation;
			// Each hint re-arms the early gong for the next leg.
			earlyGongDistance = azimuthHintDistance;

		// No turn hint close to the point: with radius 10, 15 m left stays silent.
		if (totalDistance < radius + 10) {
			return;
		}

		// For a turn too small to mention, buildTurnText returns "" with empty hintSounds.
		// playMedia then plays nothing.
		String message = buildTurnText(bearingToTarget, bearingChange);

		soundSequence = hintSounds;

		broadcastStatus(message,false);
		}

	public void showMessage(String msg, final int forNewCommand) {
	  if(!showExplanations) {
		  // When showExplanations is off, any non-zero command runs at once with no dialog; command
		  // 0 always shows it.
		  if (forNewCommand != 0) {
			handleCommand(forNewCommand);
			return;
		 }
	  }
		// The dialog cannot be cancelled, so the command runs only through OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Внимание!");
		builder.setMessage(msg);
		builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleCommand(forNewCommand);
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();

	}



	public void updateDirectionHints() {
        // Direction mode uses the GPS course (currentBearing) rather than a bearing between fixes.
        // Once a hint is due it takes a reference spot. After minMoveDistance and at walking
        // speed, it compares courses across passes and speaks only when the course is steady.
        if (announcing) {
            return;
        }

        if (periodicHints && !hintDue) {
            // countToHint may make the hint due on this same call.
            countToHint();
        }

        updateNavigation();
        // Checked again because updateNavigation can set announcing.
        if (announcing) {
            return;
        }
        // First pass when due: the gong plays only when minMoveDistance is nonzero. The
        // current spot becomes the reference for the movement measured below.
        if (hintDue && !bearingStartSet) {
            if (minMoveDistance != 0) {
                String gong = statusText = prefs.getString("gong", "");
                soundSequence = "pr;";
                broadcastStatus(gong, true);
            }
            bearingStartLocation = currentLocation;
            bearingStartSet = true;
            //дополнительное очищение значений
            currentLocation.removeBearing();
            currentLocation.removeSpeed();
            ticksSinceGong++;

        }

        if (hintDue) {
            // Below a speed of 1.4 km/h, no turn advice is given.
            if (speedKmh < 1.4) {
                return;
            }

            double movedDistance = currentLocation.distanceTo(bearingStartLocation);
            // Act only once the walker has moved at least minMoveDistance meters, rounded, from
            // the reference spot. With minMoveDistance 0 this is true on every call.
            if (Math.round(movedDistance) >= minMoveDistance) {
            	// Headings of 355 or more count as 0, matching the ±5° tolerance of
            	// isAngleDifferent near north.
            	if (currentBearing >= 355) {
            		currentBearing = 0;
			}
                if (tickCount < 2) {
                    // savedBearing keeps the course to compare with on the pass that reaches the
                    // comparison branch.
                    savedBearing = currentBearing;
                    countToHint();
                }
                else {
                    tickCount = 0;
                    // If the direction changed since it was saved, tickCount is set to 1 and no
                    // turn is announced on this call.
                    if (isAngleDifferent(savedBearing, currentBearing)) {
                        tickCount = 1;
                        return;
                    }
                    // The turn is worded from the GPS course against the bearing to the target.
                    String message = buildTurnText(bearingToTarget, currentBearing);
                    soundSequence = hintSounds;
                    broadcastStatus(message, false);
                    // The next due hint takes a new reference spot and, with minMoveDistance set,
                    // plays the gong again.
                    bearingStartSet = false;

                    //дополнительное очищение значений
                    currentLocation.removeAccuracy();
                    currentLocation.removeAltitude();
                    currentLocation.removeSpeed();
                    currentLocation.removeBearing();

                    //бездействие
                    hintDue = false;
                    // tickCount 3 keeps the next measuring pass on the comparison branch, but
                    // hintDue is false now, so nothing runs until a hint is due again.
                    tickCount = 3;
                }
            }
        }
    }

    public void handleCommand(int command) {
        // Command map: 0 and 19 permissions, 2 add point here, 3 route points, 4 settings, 5
        // control menu, 6 route editor, 7 start or stop guidance, 9 compass, 14 new route, 16
        // share position, 17 record track, 18 paste coordinates. 15 and unlisted numbers do
        // nothing.
        if (command == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 permissions are granted at install, so the language check runs
                // directly.
                checkLanguageFiles();
            } else {
                requestMissingPermissions();
                checkPermissions();
            }
        } else if (command == 2) {
            // Seven decimals with '.' make the decimal pattern match, leaving the four entries
            // that addPoint consumes in order.
            if (parseCoordinates(String.format("%.7f", latitude).replaceAll(",", ".") + ","
                    + String.format("%.7f", longitude).replaceAll(",", "."))) {
                addPoint(null, matchGroups.remove(0), matchGroups.remove(0), matchGroups.remove(0), matchGroups.remove(0), false);
            }
        } else if (command == 3) {
            openMarshEditor();
        } else if (command == 4) {
            openSettings();
        } else if (command == 5) {
            openControlMenu();
        } else if (command == 6) {
            openRouteEditor();
        } else if (command == 7) {
            toggleGuidance();
        } else if (command != 9) {
            if (command != 14) {
                if (command != 15) {
                    if (command == 16) {
                        sendCoordinates();
                    } else if (command == 17) {
                        startTrackRecording();
                    } else if (command == 18) {
                        pasteCoordinates();
                    } else if (command != 19) {
                    } else {
                        requestMissingPermissions();
                        checkPermissions();
                    }
                }
            } else {
                createNewBase();
            }
        } else {
            openCompass();
        }
    }
    public void requestGong() {
        // Only azimuth mode gets a gong, and only when calculateAfterHint is off.
        // updateAzimuthHints plays it on the next fix.
        if (!hintsByAzimuth) {
            return;
        }
        if (calculateAfterHint) {
            return;
        }
        pendingGong = true;
    }

    public String buildDistanceText(int value, String prefix, boolean withDot, boolean noCommand) {
        // Values above 200 are rounded down to tens: 1234 becomes 1230, then "1 km. 230" plus the
        // metre word for 1230. A whole 2000 returns without a metre word. With noCommand false,
        // number and metre tokens go into hintSounds.
        if (this.roundLongDistances && value > 200) {
            value -= value % 10;
        }

        String distanceText;
        if (withDot) {
            distanceText = prefix + buildKilometersText(value, true);
        } else {
            distanceText = prefix + buildKilometersText(value, false);
        }
        if (!noCommand) {
            this.hintSounds += numberToSounds(value);
        }

        // Whole kilometres get no metre word or metre token.
        if (value % 1000 == 0)
            return distanceText;


        distanceText += pluralForm(value, meterOneForm, meterFewForm, meterManyForm);
        if (!noCommand) {
            this.hintSounds += pluralForm(value,"metr;", "metra;", "metrov;");
        }
        return distanceText;
    }

    public String buildSecondsText(int seconds) {
        // A count ending in 2 uses the "dve" word: 22 gives "20" + dve + the few form, and 2 gives
        // dve + the few form. 12 stays numeric with its own plural.
        int remainder = seconds % 10;
        int base = seconds - remainder;
        String timeText;

        if (remainder == 2) {
            if (base == 0) {
                timeText = "";
            } else if (seconds == 12) {
                return "" + seconds +
                        pluralForm(seconds, prefs.getString("secundu", ""), prefs.getString("secundi", ""), prefs.getString("secund", ""));
            } else {
                timeText = "" + base;
            }

            return timeText + prefs.getString("dve", "") +
                    pluralForm(remainder, prefs.getString("secundu", ""), prefs.getString("secundi", ""), prefs.getString("secund", ""));
        }

        if (remainder == 1) {
            seconds = base;
        }

        return "" + seconds +
                pluralForm(seconds, prefs.getString("secundu", ""), prefs.getString("secundi", ""), prefs.getString("secund", ""));
    }

    public String buildKilometersText(int meters, boolean trailingSpaceOnly) {
        // Example: 2500 with trailingSpaceOnly gives "2" + the km few form + ". 500". 500 gives
        // "500", and 2000 gives the km part with no leftover.
        int kilometers = meters / 1000;
        int leftover = meters % 1000;
        String result;
        if (kilometers == 0) {
            result = "";
        } else {
            String kmLabel = kilometers + pluralForm(kilometers, kmOneForm, kmFewForm, kmManyForm);
            if (trailingSpaceOnly) {
                result = kmLabel + ". ";
            } else {
                result = kmLabel + " ";
            }
        }

        if (leftover > 0) {
            result += "" + leftover;
        }

        return result;
    }
 
 
	public void saveTrackPoint() {
		// The closing point gets the next number, for example "sel5/lat/lon". GPS switching
		// returns to the user setting.
		recordedPointCount++;
		String storedPoint = prefs.getString("sel", "") + recordedPointCount + "/" + latitude + "/" + longitude;
		savePoint(storedPoint);
		gpsOffAllowed = gpsOffEnabled;
	}

	public void stopTrackRecording() {
		// Does nothing when not recording, so a repeated stop saves no extra point.
		if (recordingTrack) {
			showSaveButton();
			saveTrackPoint();
			recordingTrack = false;
		}
	}

    //Для Android от версии 6.0 (API 23)
    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions() {
        // Language files load only when both storage and fine location are granted.
        int storagePermission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        int locationPermission = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        if (storagePermission == PackageManager.PERMISSION_GRANTED &&
                locationPermission == PackageManager.PERMISSION_GRANTED) {
            checkLanguageFiles();
        }
    }
	
	public void showSaveButton() {
	    // Yellow with black text is the idle look. The label shows whether a fix is available.
	    saveButton.setTextColor(Color.parseColor("#000000"));
	    int pauseColor = Color.parseColor("#FFFF00");
	    saveButton.setBackgroundColor(pauseColor);
	    updateSaveButtonText();
	}
	
	public void loadProfile() {		
	    // Reads the last profile name written by saveProfile into profili.txt.
	    profileName = SdFiles.readFile(appDirectory, "profili.txt", this);
	    if (profileName != "") {
	    } else {
	profileName = prefs.getString("po_umol", "");
	    }
	}
	
	public void showStartButton() {
	    // Green with the start label. showStopButton switches to red.
	    int startColor = Color.parseColor("#7CFC00");
	    startStopButton.setBackgroundColor(startColor);
	    startStopButton.setTextColor(Color.parseColor("#000000"));
	    startStopButton.setText(prefs.getString("start", ""));
	}
	
	public void parseGpxFile(boolean flagTrack) {
		// Line-based GPX reader: routePoints becomes [file name without ".gpx", "name/lat/lon",
		// ...]. A wpt only remembers lat and lon, and becomes a point when a later <name> line
		// arrives. A trkpt becomes a numbered point at once. Each tag and its attributes must be
		// on one line.
		String filePath = prefs.getString("Dir_gpx", "");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
		} catch (FileNotFoundException e) {
			// A missing file leaves reader null, so routePoints ends up holding only the name.
			e.printStackTrace();
		}
		String lon  = "";
		String lat = "";
		int counter = 0;
		String name = "";
		routePoints = new ArrayList<String>();
		List<String> parts = new LinkedList<String>(Arrays.asList(filePath.split("(/)")));
		name = parts.get(parts.size()-1);
		// "/sd/GPX/Walk.gpx" gives "Walk", the route name in entry 0.
		name = name.substring(0, name.indexOf(".gpx"));
		routePoints.add(name);
		while (reader != null) {
			try {
				String line = reader.readLine();
				if (line == null)
					break;
				if (line.contains("<wpt lat=\"") && line.contains("\" lon=\"") && line.contains("\">")) {
					// From '<wpt lat="55.7" lon="37.6">' this takes "55.7" and "37.6".
					lat = line.substring(line.indexOf("lat=\"")+"lat=\"".length());
						lat = lat.substring(0, lat.indexOf("\" lon=\""));
						lon = line.substring(line.indexOf("\" lon=\"")+"\" lon=\"".length());
						lon = lon.substring(0, lon.indexOf("\">"));
				}
				if (line.contains("<trkpt lat=\"") && line.contains("\" lon=\"") && line.contains("\">")) {
					// When the flag is set, finding any track point sets trackSelected.
					if (flagTrack == true)
						trackSelected = true;
					lat = line.substring(line.indexOf("lat=\"")+"lat=\"".length());
					lat = lat.substring(0, lat.indexOf("\" lon=\""));
					lon = line.substring(line.indexOf("\" lon=\"")+"\" lon=\"".length());
					lon = lon.substring(0, lon.indexOf("\">"));
					routePoints.add(counter + 1 + "/" + lat + "/" + lon);
					counter++;
				}
				if (line.contains("<name>") && line.contains("</name>")) {
					// lat still holds the initial "" literal until the first wpt or trkpt, so
					// names appearing before any point are skipped.
					if (lat != "") {
						name = line.substring(line.indexOf("<name>")+"<name>".length());
						name = name.substring(0, name.indexOf("</name>"));
						if (name.isEmpty()) {
							// An empty name takes the next counter number.
							name = ++counter + "";
						}
						// ',', '/' and ';' are separators in routeData and saved lists, so they
						// are replaced inside names.
						name = name.replaceAll(",", ".");
						name = name.replaceAll("/", "\u2215");
						name = name.replaceAll(";", ":");
						routePoints.add(name + "/" + lat + "/" + lon);
					}
				}
			} catch (IOException e) {
				// A read error is printed and the loop tries the next line.
				e.printStackTrace();
			}
		}
		try {
			if (reader != null) reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void showStopButton() {
	    // Red with white text and the stop label while guidance runs.
	    startStopButton.setTextColor(Color.parseColor("#FFFFFF"));
	    int stopColor = Color.parseColor("#FF0000");
	    startStopButton.setBackgroundColor(stopColor);
	    startStopButton.setText(prefs.getString("stop", ""));
	}

    public void parseKmlFile() {
		// KML reader that fills routePoints the same way as parseGpxFile. Each Placemark's <name>
		// is kept until its <coordinates> line adds the point.
		String filePath = prefs.getString("Dir_gpx", "");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String name = "";
		String lon  = "";
		String lat = "";
		int counter = 0;
		boolean inPlacemark = false;
		routePoints = new ArrayList<String>();
		List<String> parts = new LinkedList<String>(Arrays.asList(filePath.split("(/)")));
		String fileName = parts.get(parts.size()-1);
		fileName = fileName.substring(0, fileName.indexOf(".kml"));
		routePoints.add(fileName);

		while (reader != null) {
			try {
				String line = reader.readLine();
				if (line == null)
					break;
				if (line.contains("<Placemark>")) {
					inPlacemark = true;
				}
				if (inPlacemark == true && line.contains("<name>") && line.contains("</name>")) {
					name = line.substring(line.indexOf("<name>")+"<name>".length());
					name = name.substring(0, name.indexOf("</name>"));
					if (name.isEmpty()) {
						name = ++counter + "";
					}
					name = name.replaceAll(",", ".");
					name = name.replaceAll("/", "\u2215");
					name = name.replaceAll(";", ":");
				}
				if (inPlacemark == true && line.contains("<coordinates>") && line.contains("</coordinates>")) {
					// KML lists longitude first. Latitude is what follows the first comma, up to an
					// altitude's comma or the closing tag, so the coordinates must be on one line.
					lon = line.substring(line.indexOf("<coordinates>")+"<coordinates>".length());
					// Example: "<coordinates>37.6,55.7,0</coordinates>" gives lon "37.6" and lat
					// "55.7".
					lon = lon.substring(0, lon.indexOf(","));
					lat = line.substring(line.indexOf(",")+",".length());
					lat = lat.substring(0, lat.indexOf("</coordinates>"));
					if (lat.indexOf(',') >= 0) lat = lat.substring(0, lat.indexOf(','));
					inPlacemark = false;
					routePoints.add(name + "/" + lat + "/" + lon);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			if (reader != null) reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public float getDeclination() {
		Double curLat = currentLocation.getLatitude();
		Double curLon = currentLocation.getLongitude();
		Double curAlt = currentLocation.getAltitude();
		// GeomagneticField gives the magnetic declination at this place and time, in degrees,
		// positive east.
		GeomagneticField geomagField = new GeomagneticField(curLat.floatValue(), curLon.floatValue(), curAlt.floatValue(), System.currentTimeMillis());
		return geomagField.getDeclination();
	}

	public void loadLanguageStrings(String languageFilePath, String defaultFileName) {
		// A valid file has exactly 214 ';'-separated entries. Each position maps to a fixed
		// preference key or field, so entries must keep their order.
		String fileContent = SdFiles.readFile(languageFilePath, "", this);
		List<String> entries = new LinkedList<>();
		entries.addAll(Arrays.asList(fileContent.split(";")));
		// a language file with the wrong number of entries is replaced by the one for the device locale
		if (entries.size() != 214) {
			boolean russianLocale;
			String localeFileName;
			if (!getResources().getConfiguration().locale.getLanguage().equals("ru")) {
				russianLocale = false;
				prefsEditor.putBoolean("ru_us", false);
				localeFileName = "us_local.txt";
			} else {
				russianLocale = true;
				prefsEditor.putBoolean("ru_us", true);
				localeFileName = "ru_local.txt";
			}
			if (!languageFilePath.equals("ru_local.txt") || !languageFilePath.equals("us_local.txt")) {
				String[] pathSegments = languageFilePath.split("/");
				// Only the file name at the end is swapped: "/x/lang/my.txt" becomes
				// "/x/lang/us_local.txt" for a non-Russian locale, and that path is stored.
				languageFilePath = languageFilePath.replace(pathSegments[pathSegments.length - 1], localeFileName);
				prefsEditor.putString("Dir_language", languageFilePath);
				prefsEditor.commit();
				Toast.makeText(MainActivity.this, "Ошибка редактирования " + pathSegments[pathSegments.length - 1], Toast.LENGTH_SHORT).show();
			}
			copyLanguageFile("freelanguage/", localeFileName, russianLocale);
			fileContent = SdFiles.readFile(languageFilePath, "", this);
			entries = new LinkedList<>(Arrays.asList(fileContent.split(";")));
		}
		// The prefs and editor are fetched again from the same "AyAyfree_data" store.
		this.prefs = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
		this.prefsEditor = prefs.edit();
		this.prefsEditor.putString("sohr_sel", entries.get(0));
		this.prefsEditor.putString("start", entries.get(1));
		this.prefsEditor.putString("stop", entries.get(2));
		// The control menu title joins entries 3 and 4 with a space.
		this.prefsEditor.putString("uprsel", entries.get(3) + " " + entries.get(4));
		this.prefsEditor.putString("otcl_avto_sel", entries.get(5));
		this.prefsEditor.putString("str_shirota", entries.get(6));
		this.prefsEditor.putString("str_dolgota", entries.get(7));
		this.prefsEditor.putString("po_umol", entries.get(8));
		this.prefsEditor.putString("baza", entries.get(9));
		this.prefsEditor.putString("bez_prof", entries.get(10));
		this.prefsEditor.putString("cont_menu1", entries.get(11));
		this.prefsEditor.putString("cont_menu2", entries.get(12));
		this.prefsEditor.putString("cont_menu3", entries.get(13));
		this.prefsEditor.putString("cont_menu4", entries.get(14));
		this.prefsEditor.putString("cont_menu5", entries.get(15));
		this.prefsEditor.putString("cont_menu6", entries.get(16));
		this.prefsEditor.putString("cont_menu7", entries.get(17));
		this.prefsEditor.putString("cont_menu8", entries.get(18));
		this.prefsEditor.putString("nastr", entries.get(19));
		this.prefsEditor.putString("pod_mest", entries.get(20));
		this.prefsEditor.putString("o_proge", entries.get(21));
		this.prefsEditor.putString("vihod", entries.get(22));
		this.prefsEditor.putString("vpv_mest_nazn", entries.get(23));
		this.prefsEditor.putString("vpv_con_marsh", entries.get(24));
		this.prefsEditor.putString("vpv_nach_marsh", entries.get(25));
		this.prefsEditor.putString("vpc_sel_marsh", entries.get(26));
		this.prefsEditor.putString("sel_propushena", entries.get(27));
		this.prefsEditor.putString("sel_sohr", entries.get(28));
		this.prefsEditor.putString("usss", entries.get(29));
		this.prefsEditor.putString("psss", entries.get(30));
		this.prefsEditor.putString("coord_ne_opred", entries.get(31));
		this.prefsEditor.putString("povernite_na", entries.get(32));
		this.prefsEditor.putString("coord_sel_ne_opred", entries.get(33));
		this.prefsEditor.putString("nach_dvigd", entries.get(34));
		this.prefsEditor.putString("profil-", entries.get(35));
		this.prefsEditor.putString("sohranen", entries.get(36));
		this.prefsEditor.putString("gong", entries.get(37));
		this.prefsEditor.putString("gradus", entries.get(38));
		this.prefsEditor.putString("gradusa", entries.get(39));
		this.prefsEditor.putString("gradusov", entries.get(40));
		this.prefsEditor.putString("den", entries.get(41));
		this.prefsEditor.putString("dna", entries.get(42));
		this.prefsEditor.putString("dnei", entries.get(43));
		this.prefsEditor.putString("chas", entries.get(44));
		this.prefsEditor.putString("chasa", entries.get(45));
		this.prefsEditor.putString("chasov", entries.get(46));
		this.prefsEditor.putString("chas_p", entries.get(47));
		this.prefsEditor.putString("chasa_p", entries.get(48));
		this.prefsEditor.putString("chasov_p", entries.get(49));
		this.prefsEditor.putString("minutu", entries.get(50));
		this.prefsEditor.putString("minuti", entries.get(51));
		this.prefsEditor.putString("minut", entries.get(52));
		this.prefsEditor.putString("minuta", entries.get(53));
		this.prefsEditor.putString("secundu", entries.get(54));
		this.prefsEditor.putString("secundi", entries.get(55));
		this.prefsEditor.putString("secund", entries.get(56));
		this.prefsEditor.putString("vi_proshli", entries.get(57));
		this.prefsEditor.putString("za", entries.get(58));
		this.prefsEditor.putString("so_sredne_scor", entries.get(59));
		this.prefsEditor.putString("v", entries.get(60));
		this.prefsEditor.putString("na_visote", entries.get(61));
		this.prefsEditor.putString("ostalos", entries.get(62));
		this.prefsEditor.putString("primernoe_vrem", entries.get(63));
		this.prefsEditor.putString("vi_idete", entries.get(64));
		this.prefsEditor.putString("vi_nahodites", entries.get(65));
		this.prefsEditor.putString("vam", entries.get(66));
		this.prefsEditor.putString("odna", entries.get(67));
		this.prefsEditor.putString("odnu", entries.get(68));
		this.prefsEditor.putString("dve", entries.get(69));
		// Entries 70 to 79 go into fields rather than preferences, so they live only in memory and
		// are read again on each load.
		this.straightText = entries.get(70);
		this.turnAroundText = entries.get(71);
		this.rightText = entries.get(72);
		this.leftText = entries.get(73);
		this.meterOneForm = entries.get(74);
		this.meterFewForm = entries.get(75);
		this.meterManyForm = entries.get(76);
		this.kmOneForm = entries.get(77);
		this.kmFewForm = entries.get(78);
		this.kmManyForm = entries.get(79);
		this.prefsEditor.putString("po_napravlen", entries.get(80));
		this.prefsEditor.putString("po_azimutu", entries.get(81));
		this.prefsEditor.putString("rasche_posle", entries.get(82));
		this.prefsEditor.putString("rasche_pered", entries.get(83));
		this.prefsEditor.putString("ne_ozvuch_rast", entries.get(84));
		this.prefsEditor.putString("polna_podsc", entries.get(85));
		this.prefsEditor.putString("otcluchat_GPS", entries.get(86));
		this.prefsEditor.putString("tolco_dinamic", entries.get(87));
		this.prefsEditor.putString("podsc_chasah", entries.get(88));
		this.prefsEditor.putString("podsc_minut", entries.get(89));
		this.prefsEditor.putString("podsc_gradus", entries.get(90));
		this.prefsEditor.putString("tolco_naushnici", entries.get(91));
		this.prefsEditor.putString("ne_otcluchat_GPS", entries.get(92));
		this.prefsEditor.putString("ozvuch_rast", entries.get(93));
		this.prefsEditor.putString("corotca_podsc", entries.get(94));
		this.prefsEditor.putString("progr_zacrita", entries.get(95));
		this.prefsEditor.putString("net_seli", entries.get(96));
		this.prefsEditor.putString("km", entries.get(97));
		this.prefsEditor.putString("vib_baz_marsh", entries.get(98));
		this.prefsEditor.putString("udalit", entries.get(99));
		this.prefsEditor.putString("pereimenovat", entries.get(100));
		this.prefsEditor.putString("activ_baza", entries.get(101));
		this.prefsEditor.putString("do_seli", entries.get(102));
		this.prefsEditor.putString("vibr_baza", entries.get(103));
		this.prefsEditor.putString("m", entries.get(104));
		this.prefsEditor.putString("scorost", entries.get(105));
		this.prefsEditor.putString("vibr_sel", entries.get(106));
		this.prefsEditor.putString("sel", entries.get(107));
		this.prefsEditor.putString("vib_prof", entries.get(108));
		// Entries from 109 onwards are read selectively; indexes not listed are ignored here.
		this.prefsEditor.putString("accuracy", entries.get(117));
		this.prefsEditor.putString("strela", entries.get(130));
		this.prefsEditor.putString("http", entries.get(152));
		this.prefsEditor.putString("a_zdes", entries.get(153));
		this.prefsEditor.putString("Vib_file_gpx", entries.get(170));
		this.prefsEditor.putString("noy_simvol", entries.get(171));
		this.prefsEditor.putString("sel_map", entries.get(175));
		this.prefsEditor.putString("virez", entries.get(180));
		this.prefsEditor.putString("vstav", entries.get(181));
		this.prefsEditor.putString("seli_map", entries.get(183));
		this.prefsEditor.putString("proecsia_nasel", entries.get(185));
		this.prefsEditor.putString("proecsia_activ", entries.get(195));
		this.prefsEditor.putString("Exit", entries.get(196));
		// Entries 198 to 200 are joined with ';' for the map intent in showOnMap.
		this.prefsEditor.putString("cnopci", entries.get(198) + ";" + entries.get(199) + ";" + entries.get(200));
		// commit writes synchronously, so the strings are readable as soon as this returns.
		this.prefsEditor.commit();
	}


	public void broadcastStatus(String status, boolean important) {
		// Central output path. The status text always goes out as code 222 on "rupodsc". Then
		// either a notification is posted, or volumes are set and the message plays: TTS for
		// ordinary messages when enabled, otherwise the soundSequence tokens.
		String accuracyText = "";

		// The accuracy text is built only when hasFix is set, and currentLocation must be
		// non-null then. Otherwise an empty text is still broadcast.
		if (hasFix) {
			accuracyText = prefs.getString("accuracy", "") + " = "
					+ (int) currentLocation.getAccuracy() + ". " + statusText;
		}
		Intent broadcastIntent = new Intent("rupodsc");
		broadcastIntent.putExtra("stpodsc", 222);
		broadcastIntent.putExtra("text_podsc", accuracyText);
		sendBroadcast(broadcastIntent);

		if (notificationsOnly) {
			// No sound plays in notifications-only mode, so status 200 is sent at once and the
			// receiver treats the message as finished.
			showNotification("", true);
			broadcastIntent = new Intent("ru.mou.ayayay");
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
		} else {
			// The configured volumes are set for each message. The receiver restores the saved
			// levels on status 200.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					musicVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
					systemVolume, 0);

			if (ttsEnabled && !important) {
				// important messages, such as gongs and skipped-point notices, use sound files
				// even with TTS on.
				speak(status);
			} else {
				playMedia(soundSequence);
			}
		}
	}

	public void loadRoute() {
		routeData = SdFiles.readFile(appDirectory, "Marshrut.txt", this);

		if (routeData != "") {

			// A placeholder header record is put first, so real routes start at index 1 and
			// baseIndex 0 means the header.
			if (!routeData.contains("Файл GPX//prov/00.0000/00.0000;///")) {
				routeData = "Файл GPX//prov/00.0000/00.0000;///" + routeData;
			}

			// baseCount includes the header: "header///R1//a/1/2;///" splits into two entries.
			List<String> list = new LinkedList<String>(
					Arrays.asList(routeData.split("(///)")));
			baseCount = list.size();
		} else {
			// With an empty file: the header plus a first route named from "baza" and "1", with
			// baseCount 0.
			routeData = "Файл GPX//prov/00.0000/00.0000;///"
					+ prefs.getString("baza", "") + "1///";
			baseCount = 0;
		}
	}

	public String currentPointName() {
		// For a stored route, routePoints is rebuilt from routeData first. Route 0 keeps the list
		// parsed from the file.
		if (baseIndex != 0) {
			String route = new LinkedList<String>(Arrays.asList(routeData.split("(///)"))).get(baseIndex);
			routePoints = new LinkedList<String>(Arrays.asList(route.split("(//|;)")));
		}
		// "a/55.7/37.6" gives "a".
		return new LinkedList<String>(Arrays.asList(routePoints.get(pointIndex).split("(/|;)"))).get(0);
	}

	// Settings are stored as 71 values separated by ';'
	public void loadSettings(String dir, String fileName) {
		String content = SdFiles.readFile(dir, fileName, this);
		List<String> list = new LinkedList<String>(Arrays.asList(content.split(";")));
		// Any other count, an empty file included, loads the built-in defaults. These set
		// restoreDefaults true, so restoreDefaultSettings below overrides many of them.
		if (list.size() != 71) {
			list = new LinkedList<String>(Arrays.asList("true;true;false;true;false;true;false;false;false;false;false;false;false;false;false;true;true;false;false;true;true;false;true;true;true;true;false;false;true;false;false;7;3;10;10;10;30;100;60;10;5;60;30;30;30;15;15;15;0;0;0;120;0;200;5;20;5;0;true;false;#00008B;#FFFFFF;false;false;true;false;true;true;0;false;false"
					.split(";")));
			profileName = prefs.getString("po_umol", "");
		}
		clockHints = Boolean.valueOf(list.remove(0));
		hintsByDirection = Boolean.valueOf(list.remove(0));
		hintsByAzimuth = Boolean.valueOf(list.remove(0));
		calculateAfterHint = Boolean.valueOf(list.remove(0));
		minuteHints = Boolean.valueOf(list.remove(0));
		directionByTime = Boolean.valueOf(list.remove(0));
		azimuthByTime = Boolean.valueOf(list.remove(0));
		azimuthByDistance = Boolean.valueOf(list.remove(0));
		azimuthByTimeAndDistance = Boolean.valueOf(list.remove(0));
		degreeHints = Boolean.valueOf(list.remove(0));
		directionOnDeviation = Boolean.valueOf(list.remove(0));
		azimuthOnDeviation = Boolean.valueOf(list.remove(0));
		announceDirection = Boolean.valueOf(list.remove(0));
		directionOnButton = Boolean.valueOf(list.remove(0));
		azimuthOnButton = Boolean.valueOf(list.remove(0));
		countdownEnabled = Boolean.valueOf(list.remove(0));
		detectPassedPoints = Boolean.valueOf(list.remove(0));
		recordingTrack = Boolean.valueOf(list.remove(0));
		muteDistance = Boolean.valueOf(list.remove(0));
		fullHints = Boolean.valueOf(list.remove(0));
		exitOnArrival = Boolean.valueOf(list.remove(0));
		skipStartChecks = Boolean.valueOf(list.remove(0));
		gpsOffEnabled = Boolean.valueOf(list.remove(0));
		announceSavedPoint = Boolean.valueOf(list.remove(0));
		nameByDateTime = Boolean.valueOf(list.remove(0));
		guideToSavedPoint = Boolean.valueOf(list.remove(0));
		ownSoundFiles = Boolean.valueOf(list.remove(0));
		ttsEnabled = Boolean.valueOf(list.remove(0));
		restoreDefaults = Boolean.valueOf(list.remove(0));
		notificationsOnly = Boolean.valueOf(list.remove(0));
		speakerOnly = Boolean.valueOf(list.remove(0));
		systemVolume = Integer.parseInt(list.remove(0));
		musicVolume = Integer.parseInt(list.remove(0));
		directionTimeInterval = Integer.parseInt(list.remove(0));
		azimuthTimeInterval = Integer.parseInt(list.remove(0));
		azimuthMixedInterval = Integer.parseInt(list.remove(0));
		azimuthMixedDistance = Integer.parseInt(list.remove(0));
		azimuthHintDistance = Integer.parseInt(list.remove(0));
		countdown = Integer.parseInt(list.remove(0));
		radius = Integer.parseInt(list.remove(0));
		passedPointMargin = Integer.parseInt(list.remove(0));
		alertInterval = Integer.parseInt(list.remove(0));
		dataCount = Integer.parseInt(list.remove(0));
		directionDeviationLimit = Integer.parseInt(list.remove(0));
		azimuthDeviationLimit = Integer.parseInt(list.remove(0));
		updateInterval = Integer.parseInt(list.remove(0));
		directionDeviationInterval = Integer.parseInt(list.remove(0));
		azimuthDeviationInterval = Integer.parseInt(list.remove(0));
		// keepRoutePosition (set by selectProfile) skips the stored route and point positions, so
		// loading a profile keeps the current route.
		if (keepRoutePosition) {
			list.remove(0);
			list.remove(0);
		} else {
			baseIndex = Integer.parseInt(list.remove(0));
			pointIndex = Integer.parseInt(list.remove(0));
		}
		arrowValue = Integer.parseInt(list.remove(0));
		startZoneDistance = Integer.parseInt(list.remove(0));
		unitCount = Integer.parseInt(list.remove(0));
		farZoneDistance = Integer.parseInt(list.remove(0));
		startZoneInterval = Integer.parseInt(list.remove(0));
		farZoneInterval = Integer.parseInt(list.remove(0));
		nearZoneInterval = Integer.parseInt(list.remove(0));
		fullHintInterval = Integer.parseInt(list.remove(0));
		rateByDistance = Boolean.valueOf(list.remove(0));
		// The stored guidanceOn slot is discarded, so guidance starts off after a load.
		list.remove(0);
		backgroundColor = list.remove(0);
		textColor = list.remove(0);
		announcePassed = Boolean.valueOf(list.remove(0));
		announceElapsedTime = Boolean.valueOf(list.remove(0));
		announceSpeedKmh = Boolean.valueOf(list.remove(0));
		announceAltitude = Boolean.valueOf(list.remove(0));
		announceDistanceLeft = Boolean.valueOf(list.remove(0));
		announceTimeLeft = Boolean.valueOf(list.remove(0));
		mapApp = Integer.parseInt(list.remove(0));
		inMedia = Boolean.valueOf(list.remove(0));
		showExplanations = Boolean.valueOf(list.remove(0));
		// A recording is never resumed from stored settings.
		recordingTrack = false;
		List<String> routes = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
		// The indexes are clamped to the current routeData: baseIndex to the last entry, and
		// pointIndex back to 1 when past the end.
		if (routes.size() <= baseIndex) {
			baseIndex = routes.size() - 1;
		}
		String route = routes.get(baseIndex);
		List<String> points = new LinkedList<String>(Arrays.asList(route.split("(//|;)")));
		if (points.size() <= pointIndex) {
			pointIndex = 1;
		}
		if (new LinkedList<String>(Arrays.asList(routeData.split("/"))).size() >= 5) {
			// Re-reads the route at baseIndex and takes the point at pointIndex as the target,
			// without a start prompt.
			selectRoutePoint(0, false, false, true);
		}
		if (restoreDefaults) {
			// Applied after reading, so the defaults override the stored values for the fields
			// they cover.
			restoreDefaultSettings();
		}
		// The button shows the distance when one is known, or else a choose prompt.
		updateTargetButton();
	}

	// Builds the spoken turn hint (clock, minute or degree mode) and fills statusText and soundSequence
	public String buildTurnText(float targetBearing, float heading) {
		statusText = "";
		hintSounds = "";
		// 180 is the turn-around value, kept when the difference falls in the turn-around band.
		int angle = 180;
		String text;
		if (clockHints) {
			// Clockwise angle from the heading to the target: heading 90 with target 180 gives 90,
			// and heading 180 with target 90 gives 360 - 90 = 270.
			int diff;
			if (heading < targetBearing) {
				diff = (int) (targetBearing - heading);
			} else {
				diff = (int) (360.0F - (heading - targetBearing));
			}
			// Within 15° of straight ahead counts as 0.
			if (diff >= 345 || diff <= 15) {
				diff = 0;
			}
			// Differences from 165 to 195 leave angle at 180, which becomes 6 o'clock.
			if (diff < 165 || diff >= 196) {
				angle = diff;
			}
			if (heading < targetBearing) {
				// Degrees become clock hours: 100 / 30 gives 3 remainder 10, so 3; 110 gives
				// remainder 20, so 4. In the other direction a remainder of exactly 15 does not
				// round up.
				angle = divideRounded(angle, 30);
			} else {
				angle = divideRoundedUp(angle, 30);
			}
			if (isSmallClockTurn(angle)) {
				// A turn too small to mention pauses GPS when allowed, and returns "" with empty
				// hintSounds.
				pauseGpsUntilHint();
				return "";
			}
			String prefix = prefs.getString("povernite_na", "") + ". " + angle;
			statusText = prefs.getString("povernite_na", "") + " " + angle;
			text = prefix + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			statusText = statusText + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			hintSounds = "povernite;na;";
			hintSounds = hintSounds + numberToSounds(angle);
			hintSounds = hintSounds + pluralForm(angle, "chas;", "chasa;", "chasov;");
			// 0 o'clock means straight on and 6 means turn around. Both replace the clock wording.
			if (angle == 0) {
				hintSounds = "vip;";
				text = straightText + ". ";
				statusText = text;
			}
			if (angle == 6) {
				hintSounds = "razvernut;";
				text = turnAroundText + ". ";
				statusText = text;
			}
		} else if (!minuteHints) {
			if (degreeHints) {
				String prefix;
				if (heading < targetBearing) {
					float diff = targetBearing - heading;
					// Target clockwise of the heading: heading 10 and target 100 give right 90;
					// target 300 gives diff 290, so left 70. From 175 to 185 no side is named and
					// angle stays 180.
					if (diff < 175.0F) {
						angle = (int) diff;
						prefix = rightText + ". ";
						statusText = rightText + " ";
						hintSounds = "napravo;";
					} else if (!(diff > 185.0F)) {
						prefix = "";
					} else {
						angle = (int) (360.0F - diff);
						prefix = leftText + ". ";
						statusText = leftText + " ";
						hintSounds = "nalevo;";
					}
				} else {
					// Target counter-clockwise: heading 100 and target 10 give left 90; heading
					// 300 and target 10 give diff 290, so right 70. From 170 to 190 angle stays
					// 180.
					float diff = heading - targetBearing;
					if (!(diff < 170.0F)) {
						if (diff > 190.0F) {
							angle = (int) (360.0F - diff);
							prefix = rightText + ". ";
							statusText = rightText + " ";
							hintSounds = "napravo;";
						} else {
							prefix = "";
						}
					} else {
						angle = (int) diff;
						prefix = leftText + ". ";
						statusText = leftText + " ";
						hintSounds = "nalevo;";
					}
				}
				String withAngle = prefix + ". " + angle + " ";
				statusText = statusText + " " + angle + " ";
				text = withAngle + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
				statusText = statusText + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
				hintSounds = hintSounds + numberToSounds(angle);
				hintSounds = hintSounds + pluralForm(angle, "gradus;", "gradusa;", "gradusov;");
				if (angle >= 255 || angle <= 5) {
					hintSounds = "vip;";
					text = straightText + ". ";
					statusText = text;
				}
				// 175 to 185 degrees, the untouched 180 included, is spoken as turn around.
				if (angle <= 185 && angle >= 175) {
					hintSounds = "razvernut;";
					text = turnAroundText + ". ";
					statusText = text;
				}
			} else {
				// With no style flag set, the text is empty and angle 0 falls under any positive
				// deviation limit below.
				text = "";
				angle = 0;
			}
		} else {
			int diff;
			// Minute mode treats the circle as a clock face of 60 minutes, 6° each: heading 0 and
			// target 90 give 15 minutes.
			if (heading < targetBearing) {
				diff = (int) (targetBearing - heading);
			} else {
				diff = (int) (360.0F - (heading - targetBearing));
			}
			// Within 10° of ahead counts as 0. From 170 to 190 angle stays 180, which is 30
			// minutes, turn around.
			if (diff >= 350 || diff <= 10) {
				diff = 0;
			}
			if (diff > 190 || diff <= 169) {
				angle = diff;
			}
			if (heading < targetBearing) {
				angle = divideRounded(angle, 6);
			} else {
				angle = divideRoundedUp(angle, 6);
			}
			if (isSmallMinuteTurn(angle)) {
				pauseGpsUntilHint();
				return "";
			}
			String prefix = prefs.getString("povernite_na", "") + ". " + angle + " ";
			statusText = prefs.getString("povernite_na", "") + " " + angle + " ";
			text = prefix + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			statusText = statusText + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			hintSounds = "povernite;na;";
			// numberAsMinutes is on only during this call, so 1 and 2 get the minute forms of the
			// number codes.
			numberAsMinutes = true;
			hintSounds = hintSounds + numberToSounds(angle);
			numberAsMinutes = false;
			hintSounds = hintSounds + pluralForm(angle, "minutu;", "minuti;", "minut;");
			if (angle == 0) {
				hintSounds = "vip;";
				text = straightText + ". ";
				statusText = text;
			}
			if (angle == 30) {
				hintSounds = "razvernut;";
				text = turnAroundText + ". ";
				statusText = text;
			}
		}
		// In deviation modes a turn below the limit is not announced, and GPS may pause until the
		// next timed check.
		if (hintsByDirection && directionOnDeviation && angle < directionDeviationLimit) {
			pauseGpsUntilHint();
			return "";
		}
		if (hintsByAzimuth && azimuthOnDeviation && angle < azimuthDeviationLimit) {
			pauseGpsUntilHint();
			return "";
		}
		// turnAnnounced tells onAnnouncementDone that a turn was spoken, so it may switch GPS off
		// and reset tickCount.
		turnAnnounced = true;
		if (!muteDistance && !countingDown) {
			// The counter runs 0 to fullHintInterval, so with fullHintInterval 5 the distance is appended
			// five times and every sixth announcement carries the extra info instead.
			if (ttsEnabled && fullHints && announceCounter >= fullHintInterval) {
				text = text + buildFullHint();
				announceCounter = 0;
			} else {
				String withDot = text + ". ";
				// Speech gets the distance with dot pauses and sound tokens. The status text gets
				// the plain form with no tokens.
				text = buildDistanceText(totalDistance, withDot, true, false);
				statusText = buildDistanceText(totalDistance, statusText, false, true);
				announceCounter++;
			}
		}
		return text;
	}

	public void openRouteEditor() {
		// The whole routeData goes to the editor, which returns it as request 10 to replace
		// routeData.
		Intent intent = new Intent(this, RedactMarshrut.class);
		intent.putExtra("ime", routeData);
		intent.putExtra("marnum", baseCount);
		intent.putExtra("m_poz", baseIndex);
		intent.putExtra("fon_c", "" + backgroundColor);
		intent.putExtra("trxt_c", "" + textColor);
		intent.putExtra("vbm", prefs.getString("vib_baz_marsh", ""));
		intent.putExtra("ud", prefs.getString("udalit", ""));
		intent.putExtra("per", prefs.getString("pereimenovat", ""));
		intent.putExtra("virez", prefs.getString("virez", ""));
		intent.putExtra("vstav", prefs.getString("vstav", ""));
		intent.putExtra("act_baz", prefs.getString("activ_baza", ""));
		intent.putExtra("soz_nov_bazi", prefs.getString("cont_menu2", ""));
		intent.putExtra("virezani_marshrut", prefs.getString("virez_marsh", ""));
		startActivityForResult(intent, 10);
	}

	public void checkMovingAway() {
		Location start = startLocation;
		if (start == null) {
			return;
		}
		// startLocation is reset by updateDistanceInfo and moved forward after each announced
		// waypoint, so the test covers the current leg.
		int toTarget = Math.round(start.distanceTo(targetLocation));
		// For example, with the target 300 m from the start and passedPointMargin 100, being 400 m from
		// the start sets pointSkipped.
		if (Math.round(startLocation.distanceTo(currentLocation)) - toTarget >= passedPointMargin) {
			// 1 falls inside any radius of 1 or more, so updateNavigation takes the arrival branch
			// and announces the skipped point.
			totalDistance = 1;
			pointSkipped = true;
		}
	}

	public void speak(String spokenText) {
		// Does nothing until speech and its parameters exist. Queue mode 1 is
		// TextToSpeech.QUEUE_ADD, so earlier utterances finish first.
		// The speech stream follows inMedia at each call.
		if (tts != null && ttsParams != null) {
			announcing = true;
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, inMedia ? String.valueOf(AudioManager.STREAM_MUSIC)
					: String.valueOf(AudioManager.STREAM_SYSTEM));
			tts.speak(spokenText, TextToSpeech.QUEUE_ADD, ttsParams);
		}
	}

	public void updateTargetButton() {
		// A positive distance shows metres left. Otherwise pointIndex 0 asks to choose a route and
		// other indexes ask to choose a target.
		if (totalDistance > 0) {
			targetButton.setText(prefs.getString("do_seli", "") + totalDistance + prefs.getString("m", "") + "\n" + destinationName);
			return;
		}
		String key;
		if (pointIndex == 0) {
			key = "vibr_baza";
		} else {
			key = "vibr_sel";
		}
		targetButton.setText(prefs.getString(key, "") + destinationName);
	}

	public void chooseGpxFile() {
		// The file chooser returns as request 7, with flags for export, delete or rename.
		Intent intent = new Intent(this, Vibor_dir.class);
		intent.putExtra("nastr39", prefs.getString("Dir_gpx", ""));
		intent.putExtra("d_v_p", prefs.getString("Vib_file_gpx", ""));
		intent.putExtra("ud", prefs.getString("udalit", ""));
		intent.putExtra("per", prefs.getString("pereimenovat", ""));
		intent.putExtra("act_baz", prefs.getString("activ_baza", ""));
		intent.putExtra("nf", 3);
		startActivityForResult(intent, 7);
	}

	public void updateSelectedLocation() {
		// Coordinates of exactly 0 count as unset, so targetLocation keeps its previous value
		// then.
		if (targetLat != 0 && targetLon != 0) {
			targetLocation = new Location("Sel");
			targetLocation.setLatitude(targetLat);
			targetLocation.setLongitude(targetLon);
		}
	}

	public void registerMediaButton() {
		// Registers both the media-button component with AudioManager and a dynamic receiver at
		// top priority. onDestroy unregisters the component.
		mediaButtonComponent = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		mediaFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mediaButtonReceiver, mediaFilter);
	}

	public void addPoint(String title, String lat, String lon,
			String latDms, String lonDms, boolean saveAtOnce) {
		// The counter rises before the editor opens, so the default name uses the new count: with
		// 2 saved, the name ends in "-3".
		recordedPointCount++;
		String pointName;
		if (title != null) {
			pointName = title;
		} else if (nameByDateTime) {
			// SimpleDateFormat uses the default locale and time zone.
			pointName = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
		} else {
			pointName = prefs.getString("sel", "") + "-" + recordedPointCount;
		}
		Intent intent = new Intent(this, RedactActivity.class);
		intent.putExtra("str_shir",
				"" + prefs.getString("str_shirota", ""));
		intent.putExtra("str_dolg",
				"" + prefs.getString("str_dolgota", ""));
		intent.putExtra("no_simvol",
				prefs.getString("noy_simvol", ""));
		intent.putExtra("geo", saveAtOnce);
		intent.putExtra("ime", pointName);
		intent.putExtra("chirota", lat);
		intent.putExtra("dolgota", lon);
		// The latDms and lonDms extra is sent only when latDms is non-null.
		if (latDms != null) {
			intent.putExtra("DDMMSS1", latDms + ", " + lonDms);
		}
		startActivityForResult(intent, 9);
	}


	public void showNotification(String title, boolean autoCancel) {
		// One notification ID, 1, is reused, so each call replaces the previous notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder;
			Intent notificationIntent;
			notificationIntent = new Intent(this, MainActivity.class);
			builder = new Notification.Builder(this)
					.setContentTitle(title)
					.setContentText(statusText)
					.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
					.setWhen(System.currentTimeMillis());

			// autoCancel notifications go when tapped. Otherwise the notification is ongoing and
			// cannot be swiped away.
			if (autoCancel) {
				builder.setDefaults(16);
				builder.setAutoCancel(true);
			} else
				builder.setOngoing(true);

			finalNotification = builder.setSmallIcon(R.drawable.ic_launcher).build();
			notificationManager.notify(1, finalNotification);
		} 
		else {
			// Before Jelly Bean the notification is built through its public fields instead of a
			// Builder.
			finalNotification = new Notification(R.drawable.ic_launcher, "Из Ау", System.currentTimeMillis());
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.putExtra(title, statusText);
			finalNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			if (autoCancel) {
				finalNotification.flags = Notification.FLAG_AUTO_CANCEL;
			} else {
				finalNotification.flags = Notification.FLAG_NO_CLEAR;
			}
			notificationManager.notify(1, finalNotification);
		}
	}

	public void restartHintTimer() {
		// Only when GPS switching is enabled, and any pending timer is cancelled before the new
		// one.
		if (gpsOffEnabled) {
			cancelTimer();
			scheduleTimer();
		}
	}

	public void createNewBase() {
		Intent editIntent = new Intent(this, RedactActivity.class);
		// The editor proposes the next route name. baseCount rises at once, before any result, and
		// the result returns as request 8 to append the segment.
		editIntent.putExtra("ime", prefs.getString("baza", "") + (baseCount + 1));
		editIntent.putExtra("no_simvol", prefs.getString("noy_simvol", ""));
		startActivityForResult(editIntent, 8);
		baseCount++;
		recordedPointCount = 0;
	}

	public String pluralForm(int count, String one, String few, String many) {
		// Slavic plural choice from the last two digits, or the last digit above 20: 1 and 21 pick
		// one; 3 and 22 pick few; 11, 25 and 100 pick many. A negative count matches no branch and
		// returns "".
		String result = "";
		int mod = count % 100;
		if (mod > 20) {
			mod = count % 10;
		}
		if (mod == 0 || mod > 4) {
			result = result + many;
		}

		if (mod > 1 && mod < 5) {
			result = few;
		} else if (mod == 1) {
			result = one;
		}
		return result;
	}

	public void toggleGuidance() {
		// Start branch: check positions, build the target and announce the start. Stop branch:
		// reset route and measurement state and restart GPS if needed.
		if (!guidanceOn) {
			if (!skipStartChecks) {
				// A 0 in either coordinate counts as not determined. Once announcing is set, a second
				// call skips this check and moves on to the destination check.
				if ((latitude == 0 || longitude == 0) && !announcing) {
					announcing = true;
					statusText = prefs.getString("coord_ne_opred", "");
					soundSequence = "snu;";
					broadcastStatus(statusText, false);
					return;
				}
				if (targetLat == 0 || targetLon == 0) {
					announcing = true;
					statusText = prefs.getString("coord_sel_ne_opred", "");
					soundSequence = "nvs;";
					broadcastStatus(statusText, false);
					return;
				}

			}
			// The target Location is rebuilt from targetLat and targetLon before guidance starts.
			updateSelectedLocation();
			guidanceOn = true;
			startTimeSeconds = getTimeInSeconds();
			if (!skipStartChecks) {
				// A fresh fix time keeps onGpsStatusChanged from calling the signal lost right
				// after the start.
				lastFixTime = SystemClock.elapsedRealtime();
			}
			// After a failed start, announcing stays true. A later successful start therefore sends no
			// start message and does not show the stop button.
			if (!announcing) {
				statusText = prefs.getString("nach_dvigd", "");
				soundSequence = "nd;";
				broadcastStatus(statusText, false);
				startActivity(new Intent(this, List_podsc.class).putExtra("nach_dv", statusText));
				showStopButton();
			}
			// The first fix after the start may announce at once.
			hintDue = true;
		} else {
			// Code 223 goes on the same "rupodsc" action that broadcastStatus uses for code 222.
			sendBroadcast(new Intent("rupodsc").putExtra("stpodsc", 223));
			showStartButton();
			followingRoute = false;
			routeForward = false;
			routeBackward = false;
			// The next fix sets startLocation again, and onLocationChanged returns early on that
			// fix.
			startLocation = null;
			currentLocation1 = null;
			paramDaps = false;
			guidanceOn = false;
			arrivalAnnounced = false;
			announcing = false;
			bearingSmoothed = false;
			hintDue = false;
			if (timer != null) {
				timer.cancel();
			}
			timer = null;

			// gpsUpdatesRemoved is set when updates were removed, so this restarts them.
			if (gpsUpdatesRemoved || !hasFix) {
				requestGpsUpdates();
			}
		}
		// Settings are saved and reapplied on each toggle, so the file keeps the new guidanceOn
		// state.
		saveSettings("", "nastroici_AyAy");
		applySettings(false);
	}

	
	public void appendSegment(String segment) {
		// routeData is a "///"-terminated list. baseIndex becomes the index of the segment just added: ""
		// plus "a" gives "a///", which splits to ["a"], so baseIndex is 0.
		routeData = routeData + segment + "///";
		List<String> parts = new LinkedList<>(Arrays.asList(routeData.split("(///)")));
		baseIndex = parts.size() - 1;
	}

	public void onAnnouncementDone() {
		// Runs when a message has finished playing. GPS is switched off only after a turn hint
		// outside a countdown, and the timer is set only for the timed modes, not for distance or
		// button modes.
		if (gpsOffAllowed && turnAnnounced && !countingDown) {
			stopLocationUpdates();
			if (hintsByAzimuth) {
				if (!azimuthByDistance && !azimuthOnButton) {
					scheduleTimer();
				}
			} else if (hintsByDirection && !directionOnButton) {
				scheduleTimer();
			}
		}
		if (turnAnnounced) {
			tickCount = 0;
		}
		announcing = false;
		turnAnnounced = false;
		countingDown = false;
		// Arrival with exitOnArrival stops guidance through command 7 and closes the screen.
		// Arrival without it only stops guidance.
		if (arrivalAnnounced && exitOnArrival) {
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str7) : getString(R.string.strus7), 7);
			finish();
		} else if (arrivalAnnounced && guidanceOn) {
			toggleGuidance();
		}
		arrivalAnnounced = false;
		// exitRequested comes from status 323 without TTS, after the goodbye message.
		if (exitRequested) {
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str7) : getString(R.string.strus7), 7);
			finish();
		}
	}

	public String getRouteEndText() {
		if (routeBackward) {
			soundSequence = "vpvnm;";
		}
		String text = prefs.getString("vpv_nach_marsh", "");
		// The route end wins over the start when both flags are set, for both soundSequence and the text.
		if (routeForward) {
			soundSequence = "vpvcm;";
			text = prefs.getString("vpv_con_marsh", "");
		}
		return text;
	}

	/**
	 * Values outside 1..19 return "", so a caller concatenating codes simply gets no word for
	 * them. numberAsMinutes swaps in other codes for 1 and 2 only.
	 */
	public String getSpeechCode(int value) {
		String code = "";
		switch (value) {
			case 1: code = numberAsMinutes ? "odnu;" : "z1;"; break;
			case 2: code = numberAsMinutes ? "dve;" : "z2;"; break;
			case 3: code = "z3;"; break;
			case 4: code = "z4;"; break;
			case 5: code = "z5;"; break;
			case 6: code = "z6;"; break;
			case 7: code = "z7;"; break;
			case 8: code = "z8;"; break;
			case 9: code = "z9;"; break;
			case 10: code = "z10;"; break;
			case 11: code = "z11;"; break;
			case 12: code = "z12;"; break;
			case 13: code = "z13;"; break;
			case 14: code = "z14;"; break;
			case 15: code = "z15;"; break;
			case 16: code = "z16;"; break;
			case 17: code = "z17;"; break;
			case 18: code = "z18;"; break;
			case 19: code = "z19;"; break;
		}
		return code;
	}

	public void savePoint(String entry) {
		// Stores a "name/lat/lon" entry either in the open file list (baseIndex 0) or in route
		// baseIndex of routeData, then may announce it, finish, or make it the new target.
		String segment = "";
		// baseIndex == 0 stores the entry as a saved name and re-exports to whichever of .gpx or .kml
		// Dir_gpx names. Dir_gpx then points at a file named after the first saved name.
		if (baseIndex == 0) {
			routePoints.add(entry);
			if (prefs.getString("Dir_gpx", "").contains(".gpx")) {
				exportGpx(joinSavedNames());
				prefsEditor.putString("Dir_gpx", appDirectory + "GPX/" + routePoints.get(0) + ".gpx");
			} else if (prefs.getString("Dir_gpx", "").contains(".kml")) {
				saveKml(joinSavedNames());
				prefsEditor.putString("Dir_gpx", appDirectory + "GPX/" + routePoints.get(0) + ".kml");
			}
			prefsEditor.commit();
		} else {
			if (routeData.length() != 0) {
				List<String> parts = new LinkedList<>(Arrays.asList(routeData.split("(///)")));
				String marker = parts.get(baseIndex);
				// A route with no points yet lacks ';' and gets "//" first: "R1" becomes
				// "R1//p/1/2;", while "R1//a/1/2;" becomes "R1//a/1/2;p/3/4;".
				segment = marker.contains(";") ? marker : marker + "//";
				segment = segment + entry + ";";
				parts.set(baseIndex, segment);
				int size = parts.size();
				routeData = "";
				// This rebuilds routeData by draining the LinkedList from its head, so every part,
				// including the rewritten one, gets its "///" terminator back.
				for (int i = 0; i < size; i++) {
					routeData = routeData + parts.remove(0) + "///";
				}
			}
			// The whole routeData is written back to Marshrut.txt.
			saveRoute();
		}
		if (announceSavedPoint && !guideToSavedPoint) {
			List<String> pieces = new LinkedList<>(Arrays.asList(entry.split("(/)")));
			statusText = pieces.get(0) + " " + prefs.getString("sel_sohr", "") + ".";
			soundSequence = "sel;";
			// Only counts from 1 to 19 have a code, so larger numbers get none.
			appendNumberSound(recordedPointCount);
			soundSequence = soundSequence + "sohranena;";
			broadcastStatus(statusText, false);
		}
		// Only actOnSavedPoint with skipSavedPointAction off gets here. Without guideToSavedPoint the activity
		// finishes. With guideToSavedPoint and no guidance running, the entry just saved becomes the
		// destination instead.
		if (!skipSavedPointAction && actOnSavedPoint) {
			if (actOnSavedPoint && !guideToSavedPoint) {
				finish();
			}
			// take the saved point as the new target
			if (guideToSavedPoint && !guidanceOn) {
				// skipStartChecks is forced on only around showMessage. It goes back to false only if
				// it was false before, so an existing setting is kept.
				boolean restoreSimulating = !skipStartChecks;
				// segment is still "" when baseIndex was 0, which gives one part and a count of 0.
				// "r1//p/55.7/37.6;" splits to ["r1", "p/55.7/37.6"], because String.split drops
				// the trailing empty part, so the count is 1.
				List<String> parts = new LinkedList<>(Arrays.asList(segment.split("(//|;)")));
				pointIndex = parts.size() - 1;
				List<String> wpList = new LinkedList<>(Arrays.asList(entry.split("(/)")));
				destinationName = wpList.get(0);
				targetLat = Double.valueOf(wpList.get(1));
				targetLon = Double.valueOf(wpList.get(2));
				skipStartChecks = true;
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str7 : R.string.strus7), 7);
				if (restoreSimulating) {
					skipStartChecks = false;
				}
				targetButton.setText(prefs.getString("vibr_sel", "") + destinationName);
			}
			actOnSavedPoint = false; 
		}
	}

	public String getSpeechCodeTens(int value) {
		// Only the exact multiples of ten from 20 to 90 have a code; anything else gives "".
		String code = "";
		switch (value) {
			case 20: code = "z20;"; break;
			case 30: code = "z30;"; break;
			case 40: code = "z40;"; break;
			case 50: code = "z50;"; break;
			case 60: code = "z60;"; break;
			case 70: code = "z70;"; break;
			case 80: code = "z80;"; break;
			case 90: code = "z90;"; break;
		}
		return code;
	}

	public void openSettings() {
		// Each setting goes out under an "nastrN" key, and request 16 reads the same keys back.
		// The sound folder is taken from the "Dir" preference.
		Intent settingsIntent;
		settingsIntent = new Intent(this, Spisoc.class);

		settingsIntent.putExtra("nastr0", clockHints);
		settingsIntent.putExtra("nastr1", hintsByDirection);
		settingsIntent.putExtra("nastr2", hintsByAzimuth);
		settingsIntent.putExtra("nastr3", calculateAfterHint);
		settingsIntent.putExtra("nastr4", minuteHints);
		settingsIntent.putExtra("nastr5", directionByTime);
		settingsIntent.putExtra("nastr6", azimuthByTime);
		settingsIntent.putExtra("nastr7", azimuthByDistance);
		settingsIntent.putExtra("nastr8", azimuthByTimeAndDistance);
		settingsIntent.putExtra("nastr10", directionOnDeviation);
		settingsIntent.putExtra("nastr11", azimuthOnDeviation);
		settingsIntent.putExtra("nastr12", degreeHints);
		settingsIntent.putExtra("nastr13", directionOnButton);
		settingsIntent.putExtra("nastr14", azimuthOnButton);
		settingsIntent.putExtra("nastr15", countdownEnabled);
		settingsIntent.putExtra("nastr16", detectPassedPoints);
		settingsIntent.putExtra("nastr17", speakerOnly);
		settingsIntent.putExtra("nastr18", muteDistance);
		settingsIntent.putExtra("nastr19", fullHints);
		settingsIntent.putExtra("nastr20", exitOnArrival);
		settingsIntent.putExtra("nastr21", skipStartChecks);
		settingsIntent.putExtra("nastr22", gpsOffEnabled);
		settingsIntent.putExtra("nastr23", announceSavedPoint);
		settingsIntent.putExtra("nastr24", nameByDateTime);
		settingsIntent.putExtra("nastr25", guideToSavedPoint);
		settingsIntent.putExtra("nastr26", ownSoundFiles);
		settingsIntent.putExtra("nastr27", ttsEnabled);
		settingsIntent.putExtra("nastr28", restoreDefaults);
		settingsIntent.putExtra("nastr9", notificationsOnly);
		settingsIntent.putExtra("nastr29", systemVolume);
		settingsIntent.putExtra("nastr30", musicVolume);
		settingsIntent.putExtra("nastr31", rateByDistance);
		settingsIntent.putExtra("nastr32", directionTimeInterval);
		settingsIntent.putExtra("nastr33", azimuthTimeInterval);
		settingsIntent.putExtra("nastr34", azimuthMixedDistance);
		settingsIntent.putExtra("nastr35", countdown);
		settingsIntent.putExtra("nastr36", radius);
		settingsIntent.putExtra("nastr37", passedPointMargin);
		settingsIntent.putExtra("nastr38", alertInterval);
		settingsIntent.putExtra("nastr39", prefs.getString("Dir", ""));
		settingsIntent.putExtra("nastr40", directionDeviationLimit);
		settingsIntent.putExtra("nastr41", azimuthDeviationLimit);
		settingsIntent.putExtra("nastr42", updateInterval);
		settingsIntent.putExtra("nastr43", directionDeviationInterval);
		settingsIntent.putExtra("nastr44", azimuthDeviationInterval);
		settingsIntent.putExtra("nastr45", azimuthHintDistance);
		settingsIntent.putExtra("nastr46", azimuthMixedInterval);

		settingsIntent.putExtra("nastr48", arrowValue);
		settingsIntent.putExtra("nastr49", startZoneDistance);
		settingsIntent.putExtra("nastr50", unitCount);
		settingsIntent.putExtra("nastr51", farZoneDistance);
		settingsIntent.putExtra("nastr52", startZoneInterval);
		settingsIntent.putExtra("nastr53", farZoneInterval);
		settingsIntent.putExtra("nastr54", nearZoneInterval);
		settingsIntent.putExtra("nastr55", fullHintInterval);
		settingsIntent.putExtra("nastr56", announcePassed);
		settingsIntent.putExtra("nastr57", announceElapsedTime);
		settingsIntent.putExtra("nastr58", announceSpeedKmh);
		settingsIntent.putExtra("nastr59", announceAltitude);
		settingsIntent.putExtra("nastr60", announceDistanceLeft);
		settingsIntent.putExtra("nastr61", announceTimeLeft);
		settingsIntent.putExtra("nastr62", prefs.getString("Dir_language", ""));
		settingsIntent.putExtra("Prof", profileName);

		settingsIntent.putExtra("vibr", mapApp);
		settingsIntent.putExtra("in_media", inMedia);
		settingsIntent.putExtra("ind_cor_pods", showExplanations); 

		startActivityForResult(settingsIntent, 16);
	}

	public String getSpeechCodeHundreds(int value) {
		// Only the exact hundreds from 100 to 900 have a code, so numberToSounds gives none for
		// hundreds of kilometres above 999.
		String code = "";
		switch (value) {
			case 100: code = "z100;"; break;
			case 200: code = "z200;"; break;
			case 300: code = "z300;"; break;
			case 400: code = "z400;"; break;
			case 500: code = "z500;"; break;
			case 600: code = "z600;"; break;
			case 700: code = "z700;"; break;
			case 800: code = "z800;"; break;
			case 900: code = "z900;"; break;
		}
		return code;
	}

	/**
	 * Rounds half up. directionDeviationLimit 15 over 30 gives 1 and 14 gives 0. For an odd denominator half is
	 * floored, so 5/3 gives 2. A zero denominator throws ArithmeticException.
	 */
	public int divideRounded(int numerator, int denominator) {
		int half = denominator / 2;
		int quotient = numerator / denominator;
		if (numerator % denominator >= half) {
			quotient++;
		}
		return quotient;
	}

	public void updateSaveButtonText() {
		// The label tells whether a point can be saved now.
		if (hasFix) {
			saveButton.setText(prefs.getString("sohr_sel", ""));
		} else {
			saveButton.setText(prefs.getString("coord_ne_opred", ""));
		}
	}

	public int divideRoundedUp(int numerator, int denominator) {
		// Rounds up only past half: 45 / 30 stays 1 because 15 is not above 15, while 46 / 30
		// gives 2.
		int half = denominator / 2;
		int quotient = numerator / denominator;
		if (numerator % denominator > half) {
			quotient++;
		}
		return quotient;
	}

	/**
	 * Fires once every hintInterval + 1 calls. With 0 it fires on every call, with 2 on every
	 * third.
	 */
	public void countToHint() {
		if (tickCount < hintInterval) {
			tickCount++;
		} else {
			hintDue = true;
			if (hintsByAzimuth) {
				requestGong();
			}
			tickCount = 0;
		}
	}

	public void cancelTimer() {
		// The field keeps the cancelled Timer. scheduleTimer replaces it with a new one.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * With directionDeviationLimit 60 the divisor is 2, so distances 0..2 or 10 and above match. 6 never
	 * matches. With directionDeviationLimit 0 only 0, or 12 and above, match.
	 */
	public boolean isSmallClockTurn(int distance) {
		if (hintsByDirection && directionOnDeviation) {
			int divisor = divideRounded(directionDeviationLimit, 5 * 6);
			if ((distance < 6 && distance <= divisor) || (distance >= 7 && distance >= 12 - divisor)) {
				return true;
			}
		}
		return false;
	}

	public void stopLocationUpdates() {
		// gpsUpdatesRemoved lets toggleGuidance turn updates back on when guidance stops.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			gpsUpdatesRemoved = true;
		}
	}

	/**
	 * With directionDeviationLimit 60 the divisor is 10, so distances 0..10 or 50 and above match. 30..34 never
	 * match.
	 */
	public boolean isSmallMinuteTurn(int distance) {
		if (hintsByDirection && directionOnDeviation) {
			int divisor = divideRounded(directionDeviationLimit, 6);
			if ((distance < 30 && distance <= divisor) || (distance >= 35 && distance >= 60 - divisor)) {
				return true;
			}
		}
		return false;
	}

	public void openControlMenu() {
		Intent controlIntent;
		// The control menu receives its labels and returns the chosen action as "poz_upr" under
		// request 4.
		controlIntent = new Intent(this, Upr_seli.class);
		controlIntent.putExtra("upr1", prefs.getString("cont_menu1", ""));
		controlIntent.putExtra("upr2", prefs.getString("cont_menu2", ""));
		controlIntent.putExtra("upr3", prefs.getString("cont_menu6", ""));
		controlIntent.putExtra("upr4", prefs.getString("pod_mest", ""));
		controlIntent.putExtra("upr5", prefs.getString("cont_menu5", ""));
		controlIntent.putExtra("upr6", prefs.getString("cont_menu4", ""));
		controlIntent.putExtra("upr7", prefs.getString("cont_menu3", ""));
		controlIntent.putExtra("upr8", prefs.getString("sel_map", ""));
		controlIntent.putExtra("upr9", prefs.getString("seli_map", ""));
		controlIntent.putExtra("upr10", prefs.getString("strela", ""));
		controlIntent.putExtra("upr11", prefs.getString("uprsel", ""));
		controlIntent.putExtra("upr12", prefs.getString("proecsia_nasel", ""));
		startActivityForResult(controlIntent, 4);
	}

	public void sendCoordinates() {
		// A 0 in either coordinate counts as no fix, and the user hears so.
		if (latitude != 0 && longitude != 0) {
			shareText(prefs.getString("a_zdes", ""), prefs.getString("http", ""), String.valueOf(latitude), String.valueOf(longitude));
		} else {
			statusText = prefs.getString("coord_ne_opred", "");
			soundSequence = "snu;";
			broadcastStatus(statusText, false);
		}
		
	}

	public String joinSavedNames() {
		// ["a", "b"] gives "a,b,". The trailing comma vanishes when readers split on ','.
		String result = "";
		for (int i = 0; i < routePoints.size(); i++) {
			result = result + routePoints.get(i) + ",";
		}
		return result;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracyLevel) {}


    // Handles the results returned by the app's other screens, keyed by request code
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A fresh editor replaces prefsEditor, so every case below writes through it.
        SharedPreferences.Editor editor = prefs.edit();
        this.prefsEditor = editor;
        // Cancelled results do nothing, follow-up action included.
        if (resultCode == RESULT_OK) {
            int chosenPoint;
            // Leaving this block with `break handled` skips the reset of chosenPoint below, so the
            // follow-up action still sees the position chosen in case 11. A plain `break` leaves
            // only the switch, and chosenPoint is then set to 0.
            handled: {
                switch (requestCode) {
                    case 1:
                        // A target chosen by name: coordinates arrive as strings, and "bisstart"
                        // decides whether to offer a start.
                        destinationName = intent.getStringExtra("ime");
                        targetLat = Double.valueOf(intent.getStringExtra("chirota"));
                        targetLon = Double.valueOf(intent.getStringExtra("dolgota"));
                        updateDistanceInfo(intent.getIntExtra("bisstart", 0));
                        break;
                    case 2:
                        finish();
                        break;
                    case 3:
                        if (ttsEnabled) {
                            // Both texts queue in TTS one after the other.
                            speak(intent.getStringExtra("about_text"));
                            speak(intent.getStringExtra("about_text1"));
                        }
                        break;
                    case 4:
                        // The follow-up action is stored first and runs after the chosen action,
                        // below the switch.
                        this.nextAction = intent.getIntExtra("sled", 0);
                        switch (intent.getIntExtra("poz_upr", 0)) {
                            case 1:
                                openRouteEditor();
                                break;
                            case 2:
                                createNewBase();
                                break;
                            case 4:
                                sendCoordinates();
                                break;
                            case 5:
                                startTrackRecording();
                                break;
                            case 6:
                                stopTrackRecording();
                                break;
                            case 7:
                                showOnMap(pointIndex, true);
                                break;
                            case 8:
                                showOnMap(pointIndex, false);
                                break;
                            case 9:
                                showOnMap(0, false);
                                break;
                            case 10:
                                openCompass();
                                break;
                            case 11:
                                {
                                    double lat = latitude;
                                    if (lat != 0.0) {
                                        double lon = longitude;
                                        if (lon != 0.0) {
                                            openProecsiaActivity(lat, lon);
                                            break;
                                        }
                                    }
                                    // The chained assignment keeps the shown text in statusText
                                    // as well.
                                    String coordMessage = statusText = prefs.getString("coord_ne_opred", "");
                                    soundSequence = "snu;";
                                    broadcastStatus(coordMessage, false);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 5:
                        if (intent.getBooleanExtra("vihod", false)) {
                            finish();
                        }
                        break;
                    case 6:
                        openEditActivity(intent);
                        break;
                    case 7:
                        {
                            // Dir_gpx is committed first, so the parsers read the newly chosen
                            // file.
                            editor.putString("Dir_gpx", intent.getStringExtra("nastr39"));
                            this.prefsEditor.commit();
                            String gpxPath = intent.getStringExtra("nastr39");
                            if (intent.getBooleanExtra("ehsport_kml", false)) {
                                // Conversion to KML: the GPX is parsed into routePoints, and
                                // saveKml(null) writes them when route 0 is active.
                                parseGpxFile(true);
                                saveKml(null);
                            } else if (intent.getBooleanExtra("ehsport_gpx", false)) {
                                parseKmlFile();
                                exportGpx(null);
                            } else if (intent.getBooleanExtra("ehsport_ay", false)) {
                                if (gpxPath.contains(".gpx")) {
                                    parseGpxFile(true);
                                } else {
                                    parseKmlFile();
                                }
                                // The names are appended to whatever routeData already holds. An
                                // empty routePoints throws here. For example, ["A","B","C"] appends
                                // "A//B;C;///": the first name ends with "//", every later name
                                // ends with ";", and "///" closes the entry.
                                routeData = routeData + routePoints.get(0) + "//";
                                for (int index = 1; index < routePoints.size(); index++) {
                                    routeData = routeData + routePoints.get(index) + ";";
                                }
                                routeData = routeData + "///";
                                saveRoute();
                            }
                            if (trackSelected) {
                                Toast.makeText(getApplicationContext(),
                                        "\u0422\u0440\u0435\u043a\u0438 \u044d\u043a\u0441\u043f\u043e\u0440\u0442\u0443 \u043d\u0435 \u043f\u043e\u0434\u043b\u0435\u0436\u0430\u0442!",
                                        Toast.LENGTH_SHORT).show();
                                trackSelected = false;
                                // Track files end the case here, skipping delete, rename and the
                                // point list.
                                break;
                            }
                            if (intent.getBooleanExtra("ud", false)) {
                                // After deletion the route point list opens again.
                                deleteFile(new File(gpxPath));
                                openMarshEditor();
                                break;
                            }
                            if (intent.getBooleanExtra("per", false)) {
                                String newPath = intent.getStringExtra("NOW");
                                File file = new File(gpxPath);
                                if (file.exists()) {
                                    // A rename also moves Dir_gpx to the new path, so the next
                                    // open finds the file.
                                    file.renameTo(new File(newPath));
                                    this.prefsEditor.putString("Dir_gpx", newPath);
                                    this.prefsEditor.commit();
                                }
                            }
                            openMarshEditor();
                            break;
                        }
                    case 8:
                        // The new route is appended, becomes baseIndex, and is saved at once.
                        appendSegment(intent.getStringExtra("ime"));
                        saveRoute();
                        break;
                    case 9:
                        savePoint(intent.getStringExtra("ime") + "/" + intent.getStringExtra("chirota") + "/"
                                + intent.getStringExtra("dolgota"));
                        break;
                    case 10:
                        {
                            // The route editor returns the whole routeData with the route count
                            // and position, which replace the current ones.
                            routeData = intent.getStringExtra("ime");
                            baseCount = intent.getIntExtra("marnum", 0);
                            baseIndex = intent.getIntExtra("mar_poz", 0);
                            this.prefsEditor.putString("virez_marsh", intent.getStringExtra("virezani_marshrut"));
                            this.prefsEditor.commit();
                            saveRoute();
                            if (intent.getBooleanExtra("ind_imp_gpx", false)) {
                                exportGpx(routeData);
                                break;
                            }
                            if (intent.getBooleanExtra("ind_imp_kml", false)) {
                                saveKml(routeData);
                                break;
                            }
                            if (intent.getBooleanExtra("soz_nov_baz", false)) {
                                createNewBase();
                            }
                            if (intent.getBooleanExtra("ind_down", false)) {
                                // Downloading starts at point 0: a stored route opens its point
                                // list, while route 0 first asks for a file.
                                pointIndex = 0;
                                if (baseIndex != 0) {
                                    openMarshEditor();
                                    break;
                                }
                                chooseGpxFile();
                            }
                            break;
                        }
                    case 11:
                        {
                            if (intent.getBooleanExtra("r6", false)) {
                                openProecsiaActivity(Double.valueOf(intent.getStringExtra("chirota")),
                                        Double.valueOf(intent.getStringExtra("dolgota")));
                                break;
                            }
                            routeData = intent.getStringExtra("ime");
                            baseIndex = intent.getIntExtra("mar_poz", 0);
                            // chosenPoint is read before the short-route exit, so sharePoint gets
                            // the chosen position.
                            chosenPoint = intent.getIntExtra("sel_poz", 0);
                            if (baseIndex == 0) {
                                String namesText = intent.getStringExtra("nam_sel");
                                routePoints = new LinkedList<>(Arrays.asList(namesText.split("(,)")));
                                if (intent.getBooleanExtra("izm", false)) {
                                    // The stored path's extension chooses the writer. The path is
                                    // then rewritten as appDirectory + "GPX/" + first name +
                                    // extension; for example, appDirectory "/x/" with first name
                                    // "Home" gives "/x/GPX/Home.gpx". If neither extension is
                                    // found, the commit below stores nothing new.
                                    if (prefs.getString("Dir_gpx", "").contains(".gpx")) {
                                        exportGpx(namesText);
                                        this.prefsEditor.putString("Dir_gpx", appDirectory + "GPX/" + routePoints.get(0) + ".gpx");
                                    } else if (prefs.getString("Dir_gpx", "").contains(".kml")) {
                                        saveKml(namesText);
                                        this.prefsEditor.putString("Dir_gpx", appDirectory + "GPX/" + routePoints.get(0) + ".kml");
                                    }
                                    this.prefsEditor.commit();
                                }
                            } else {
                                saveRoute();
                            }
                            // A short-route request ends here through `break handled`. The
                            // clipboard, guidance and list steps are skipped, and chosenPoint keeps
                            // the chosen position.
                            if (intent.getBooleanExtra("short", false)) {
                                String namesText = intent.getStringExtra("nam_sel");
                                sharePoint(baseIndex, chosenPoint, namesText);
                                break handled;
                            }
                            if (!intent.getStringExtra("Clip").equals("")) {
                                (this.prefsEditor = prefs.edit()).putString("clip_ed", intent.getStringExtra("Clip"));
                                this.prefsEditor.commit();
                                // A "name/lat/lon" clip becomes "name lat,lon" on the clipboard.
                                String[] parts = intent.getStringExtra("Clip").split("/");
                                if (parts.length == 3) {
                                    String clipLine = parts[0] + " " + parts[1] + "," + parts[2];
                                    ((ClipboardManager) getSystemService("clipboard")).setText(clipLine);
                                }
                            }
                            int startMode = intent.getIntExtra("bi_start", 0);
                            routeBackward = intent.getBooleanExtra("p_s_nazad", false);
                            boolean forward = routeForward = intent.getBooleanExtra("p_s_vpered", false);
                            // && short-circuits, so trackSelected is updated only when a direction
                            // was requested, and tracks cannot be followed point by point.
                            if ((routeBackward || forward) && (trackSelected = intent.getBooleanExtra("Trek", false))) {
                                routeBackward = false;
                                routeForward = false;
                                Toast.makeText(this,
                                        "\u0412\u0435\u0434\u0435\u043d\u0438\u0435 \u043f\u043e \u0442\u0440\u0435\u043a\u0443 \u043d\u0435 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e.",
                                        Toast.LENGTH_SHORT).show();
                                startMode = 0;
                            }
                            boolean onMap = intent.getBooleanExtra("na_cartu", false);
                            boolean send = intent.getBooleanExtra("otpr", false);
                            // When the point is only shown on the map, pointIndex keeps its
                            // previous value.
                            if (!onMap) {
                                pointIndex = chosenPoint;
                            }
                            boolean centerGeo = intent.getBooleanExtra("c_geo", false);
                            if (pointIndex > 0 && !onMap) {
                                if (routeBackward || routeForward) {
                                    followingRoute = true;
                                }
                                // With both hintsByAzimuth and azimuthByDistance on, gpsOffAllowed is forced off
                                // regardless of gpsOffEnabled.
                                if (hintsByAzimuth && azimuthByDistance) {
                                    // Otherwise GPS switching follows the user setting while a
                                    // route point is followed.
                                    gpsOffAllowed = false;
                                } else {
                                    gpsOffAllowed = gpsOffEnabled;
                                }
                            } else {
                                // Choosing entry 0 or only showing the map clears the target
                                // coordinates.
                                targetLat = 0.0;
                                targetLon = 0.0;
                            }
                            // Loads the chosen point as the target with the returned start mode,
                            // optional map centring and sharing.
                            selectRoutePoint(startMode, centerGeo, send, true);
                            if (onMap) {
                                showOnMap(chosenPoint, false);
                            }
                            if (intent.getBooleanExtra("ovb", false)) {
                                openRouteEditor();
                            }
                            // Leaving through `break handled` keeps chosenPoint so that follow-up
                            // action 2 opens the same point.
                            break handled;
                        }
                    case 12:
                        {
                            String linkName = intent.getStringExtra("ime");
                            String urlStart;
                            if (linkName.contains("http://")) {
                                urlStart = "http://";
                                linkName = linkName.substring(0, linkName.indexOf(urlStart));
                            } else if (linkName.contains("https://")) {
                                urlStart = "https://";
                                linkName = linkName.substring(0, linkName.indexOf(urlStart));
                            }
                            if (intent.getBooleanExtra("sohranit", false)) {
                                // parseCoordinates must leave at least four entries in matchGroups. Java
                                // evaluates the arguments left to right, so the entries are
                                // consumed from the front in order.
                                if (parseCoordinates(intent.getStringExtra("ime"))) {
                                    addPoint(linkName, matchGroups.remove(0), matchGroups.remove(0), matchGroups.remove(0),
                                            matchGroups.remove(0), false);
                                }
                                break;
                            }
                            destinationName = linkName;
                            // Otherwise the link becomes the target and a start is offered.
                            targetLat = Double.valueOf(intent.getStringExtra("chirota"));
                            targetLon = Double.valueOf(intent.getStringExtra("dolgota"));
                            updateDistanceInfo(1);
                            break;
                        }
                    case 13:
                        this.nextAction = intent.getIntExtra("sled", 0);
                        break;
                    case 14:
                        // The map may ask to guide to a point; otherwise its result opens the
                        // point editor.
                        if (intent.getBooleanExtra("ved_sel", false)) {
                            destinationName = intent.getStringExtra("ime");
                            targetLat = intent.getDoubleExtra("chirota", 0.0);
                            targetLon = intent.getDoubleExtra("dolgota", 0.0);
                            targetButton.setText(prefs.getString("vibr_sel", "") + destinationName);
                            // skipStartChecks is forced on only for this updateDistanceInfo call. It is
                            // restored only if the call returns normally.
                            boolean wasSimulating = this.skipStartChecks;
                            this.skipStartChecks = true;
                            updateDistanceInfo(1);
                            this.skipStartChecks = wasSimulating;
                            break;
                        }
                        openEditActivity(intent);
                        break;
                    case 15:
                        {
                            String coordPair = intent.getStringExtra("chirota");
                            // The pair arrives as one "lat,lon" string in "chirota".
                            List<String> list = new LinkedList<>(Arrays.asList(coordPair.split("(,)")));
                            savePoint(intent.getStringExtra("ime") + "/" + list.remove(0) + "/"
                                    + list.remove(0));
                            break;
                        }
                    case 16:
                        {
                            // Each setting is read from the same "nastrN" key openSettings used. A
                            // missing key falls back to false or 0.
                            inMedia = intent.getBooleanExtra("in_media", false);
                            clockHints = intent.getBooleanExtra("nastr0", false);
                            hintsByDirection = intent.getBooleanExtra("nastr1", false);
                            hintsByAzimuth = intent.getBooleanExtra("nastr2", false);
                            calculateAfterHint = intent.getBooleanExtra("nastr3", false);
                            minuteHints = intent.getBooleanExtra("nastr4", false);
                            directionByTime = intent.getBooleanExtra("nastr5", false);
                            azimuthByTime = intent.getBooleanExtra("nastr6", false);
                            azimuthByDistance = intent.getBooleanExtra("nastr7", false);
                            azimuthByTimeAndDistance = intent.getBooleanExtra("nastr8", false);
                            notificationsOnly = intent.getBooleanExtra("nastr9", false);
                            directionOnDeviation = intent.getBooleanExtra("nastr10", false);
                            azimuthOnDeviation = intent.getBooleanExtra("nastr11", false);
                            degreeHints = intent.getBooleanExtra("nastr12", false);
                            directionOnButton = intent.getBooleanExtra("nastr13", false);
                            azimuthOnButton = intent.getBooleanExtra("nastr14", false);
                            countdownEnabled = intent.getBooleanExtra("nastr15", false);
                            detectPassedPoints = intent.getBooleanExtra("nastr16", false);
                            speakerOnly = intent.getBooleanExtra("nastr17", false);
                            muteDistance = intent.getBooleanExtra("nastr18", false);
                            fullHints = intent.getBooleanExtra("nastr19", false);
                            exitOnArrival = intent.getBooleanExtra("nastr20", false);
                            this.skipStartChecks = intent.getBooleanExtra("nastr21", false);
                            gpsOffEnabled = intent.getBooleanExtra("nastr22", false);
                            announceSavedPoint = intent.getBooleanExtra("nastr23", false);
                            nameByDateTime = intent.getBooleanExtra("nastr24", false);
                            guideToSavedPoint = intent.getBooleanExtra("nastr25", false);
                            ownSoundFiles = intent.getBooleanExtra("nastr26", false);
                            ttsEnabled = intent.getBooleanExtra("nastr27", false);
                            restoreDefaults = intent.getBooleanExtra("nastr28", false);
                            this.rateByDistance = intent.getBooleanExtra("nastr31", false);
                            systemVolume = intent.getIntExtra("nastr29", 0);
                            musicVolume = intent.getIntExtra("nastr30", 0);
                            directionTimeInterval = intent.getIntExtra("nastr32", 0);
                            azimuthTimeInterval = intent.getIntExtra("nastr33", 0);
                            azimuthMixedDistance = intent.getIntExtra("nastr34", 0);
                            this.countdown = intent.getIntExtra("nastr35", 0);
                            radius = intent.getIntExtra("nastr36", 0);
                            passedPointMargin = intent.getIntExtra("nastr37", 0);
                            alertInterval = intent.getIntExtra("nastr38", 0);
                            soundDirectory = intent.getStringExtra("nastr39");
                            directionDeviationLimit = intent.getIntExtra("nastr40", 0);
                            azimuthDeviationLimit = intent.getIntExtra("nastr41", 0);
                            updateInterval = intent.getIntExtra("nastr42", 0);
                            directionDeviationInterval = intent.getIntExtra("nastr43", 0);
                            azimuthDeviationInterval = intent.getIntExtra("nastr44", 0);
                            azimuthHintDistance = intent.getIntExtra("nastr45", 0);
                            this.azimuthMixedInterval = intent.getIntExtra("nastr46", 0);
                            profileName = intent.getStringExtra("Prof");
                            arrowValue = intent.getIntExtra("nastr48", 0);
                            startZoneDistance = intent.getIntExtra("nastr49", 0);
                            unitCount = intent.getIntExtra("nastr50", 0);
                            farZoneDistance = intent.getIntExtra("nastr51", 0);
                            startZoneInterval = intent.getIntExtra("nastr52", 0);
                            farZoneInterval = intent.getIntExtra("nastr53", 0);
                            nearZoneInterval = intent.getIntExtra("nastr54", 0);
                            fullHintInterval = intent.getIntExtra("nastr55", 0);
                            announcePassed = intent.getBooleanExtra("nastr56", false);
                            announceElapsedTime = intent.getBooleanExtra("nastr57", false);
                            this.announceSpeedKmh = intent.getBooleanExtra("nastr58", false);
                            announceAltitude = intent.getBooleanExtra("nastr59", false);
                            announceDistanceLeft = intent.getBooleanExtra("nastr60", false);
                            announceTimeLeft = intent.getBooleanExtra("nastr61", false);
                            String languagePath = intent.getStringExtra("nastr62");
                            String oldLanguage = prefs.getString("Dir_language", "");
                            this.prefsEditor.putString("Dir_language", intent.getStringExtra("nastr62"));
                            this.nextAction = intent.getIntExtra("sled", 0);
                            mapApp = intent.getIntExtra("vibr", 0);
                            showExplanations = intent.getBooleanExtra("ind_cor_pods", false);
                            if (intent.getBooleanExtra("ind_save_prof", false)) {
                                // The settings just read are saved under the profile name in
                                // "Profili/".
                                saveSettings("Profili/", profileName);
                                if (!profileName.equals("")) {
                                    Toast.makeText(this,
                                            prefs.getString("profil-", "") + profileName + prefs.getString("sohranen", ""), Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (intent.getBooleanExtra("ind_vib_prof", false)) {
                                // Selecting a profile loads its stored settings, which override
                                // the values just read.
                                selectProfile(profileName);
                            }
                            if (intent.getBooleanExtra("upr_sel", false)) {
                                // Message 5 leads to the control menu.
                                showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str5
                                        : R.string.strus5), 5);
                            }
                            this.prefsEditor.commit();
                            // The defaults are restored before the language's speech rule and the
                            // applying of the settings below, so both act on them. The flag is then
                            // cleared and the profile name becomes the default label.
                            if (restoreDefaults) {
                                restoreDefaultSettings();
                                Toast.makeText(this, prefs.getString("po_umol", ""), Toast.LENGTH_SHORT).show();
                                restoreDefaults = false;
                                profileName = prefs.getString("po_umol", "");
                            }
                            // Any language file other than "ru_local.txt" turns ttsEnabled on, even
                            // when the language is unchanged.
                            if (!languagePath.contains("ru_local.txt")) {
                                ttsEnabled = true;
                            }
                            if (!languagePath.equals(oldLanguage)) {
                                // After this loop, languageFile holds the last path segment; for example,
                                // "/sd/lang/en.txt" gives "en.txt". A path without "/" leaves languageFile
                                // empty, which is stored as ru_us false.
                                String[] parts = languagePath.split("/");
                                String languageFile = "";
                                String languageDir = "";
                                for (int index = 0; index < parts.length - 1; index++) {
                                    languageDir = languageDir + parts[index] + "/";
                                    if (index == parts.length - 2) {
                                        languageFile = parts[index + 1];
                                    }
                                }
                                if (!languageFile.contains("ru_local.txt")) {
                                    ttsEnabled = true;
                                    this.prefsEditor.putBoolean("ru_us", false);
                                } else {
                                    this.prefsEditor.putBoolean("ru_us", true);
                                }
                                this.prefsEditor.commit();
                                loadLanguageStrings(languagePath, languageFile);
                                loadRoute();
                                // Titles are set by position, matching the order of items in
                                // onCreateOptionsMenu.
                                optionsMenu.getItem(0).setTitle(prefs.getString("uprsel", ""));
                                optionsMenu.getItem(1).setTitle(prefs.getString("cont_menu1", ""));
                                optionsMenu.getItem(2).setTitle(prefs.getString("nastr", ""));
                                optionsMenu.getItem(3).setTitle(prefs.getString("o_proge", ""));
                                optionsMenu.getItem(4).setTitle(prefs.getString("nastr", ""));
                                optionsMenu.getItem(5).setTitle(prefs.getString("o_proge", ""));
                                optionsMenu.getItem(6).setTitle(prefs.getString("vihod", ""));
                                showSaveButton();
                                showStartButton();
                            }
                            // Settings are applied before "Dir" is stored.
                            applySettings(true);
                            this.prefsEditor.putString("Dir", soundDirectory);
                            this.prefsEditor.commit();
                            break;
                        }
                    case 17:
                        {
                            // editor and prefsEditor are the same object here, so both values go
                            // out in one commit.
                            editor.putString("kk1", intent.getStringExtra("nastr_s3"));
                            this.prefsEditor.putString("kk2", intent.getStringExtra("nastr_s2"));
                            this.prefsEditor.commit();
                            break;
                        }
                    case 18:
                        {
                            // Masking with 3 keeps only the read and write URI grant flags for
                            // takePersistableUriPermission.
                            int flags = intent.getFlags() & 3;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                appContext.getContentResolver().takePersistableUriPermission(intent.getData(), flags);
                            }
                            DocumentFile folder = DocumentFile.fromTreeUri(this, intent.getData());
                            // The chosen folder is remembered under "papca_ay", where
                            // writeTextFile creates files.
                            this.prefsEditor.putString("papca_ay", folder.getUri().toString());
                            this.prefsEditor.apply();
                            // Each required entry is created only when findDocumentUri misses it.
                            // Found entries have their URIs stored under their own names.
                            if (!findDocumentUri(intent.getData(), "language")) {
                                try {
                                    createDirectory(folder.getUri(), "language");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!findDocumentUri(intent.getData(), "Profili")) {
                                try {
                                    createDirectory(folder.getUri(), "Profili");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!findDocumentUri(intent.getData(), "nastroici_AyAy")) {
                                try {
                                    writeTextFile(intent.getData(), "nastroici_AyAy", "");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!findDocumentUri(intent.getData(), "Marshrut.txt")) {
                                try {
                                    writeTextFile(intent.getData(), "Marshrut.txt", "");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Looks for the Russian language file inside the "language" folder
                            // whose URI was stored by the lookup above.
                            findDocumentUri(Uri.parse(prefs.getString("language", null)), "ru_local.txt");
                            break;
                        }
                    default:
                        break;
                }
                chosenPoint = 0;
            }
            // chosenPoint is 0 here unless case 11 ended with `break handled`.
            int followUp = this.nextAction;
            String followUpText;
            int code;
            // Follow-ups: 1 offers the compass, 2 shows the chosen point on the map, 3 offers
            // settings. Other values end here.
            if (followUp == 1) {
                followUpText = getString(prefs.getBoolean("ru_us", false) ? R.string.str9
                        : R.string.strus9);
                code = 9;
            } else {
                if (followUp == 2) {
                    showOnMap(chosenPoint, false);
                    this.nextAction = 0;
                    return;
                }
                if (followUp != 3) {
                    return;
                }
                if (prefs.getBoolean("ru_us", false)) {
                    followUpText = getString(R.string.str4);
                    code = 4;
                } else {
                    code = 4;
                    followUpText = getString(R.string.strus4);
                }
            }
            showMessage(followUpText, code);
        }
    }


	@Override
	public boolean onTouch(View touchedView, MotionEvent event) {

		// The three buttons and the layout share this listener, so taps reach handleButton on
		// ACTION_UP, and swipes are caught here too.
		touchX = event.getX();
		
		int width = getWindowManager().getDefaultDisplay().getWidth();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			
			startX = touchX;

			break;

		}
			
			
		case MotionEvent.ACTION_UP: {

			int id = touchedView.getId();
			// a swipe from the left edge opens one help text, from the right edge another
			if (startX < 40 && touchX > (width / 4)) {
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str5 : R.string.strus5),
						COMMAND_CONTROL_MENU);
			} else if (startX > (width - 40) && touchX < (width - width / 4)) {
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str9 : R.string.strus9),
						COMMAND_COMPASS);
			} else {
				handleButton(id);
			
			}
			startX = 0;

			
		}
			break;
		}

		// Returning true consumes every event, so the views' own click handling never starts.
		return true;
	}

	@Override
	public void onBackPressed() {
		// A second press within 1000 ms exits. Any other press shows the exit hint and starts a
		// new window.
		if (this.lastbackPressed + 1000 > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(getBaseContext(), prefs.getString("Exit", ""), Toast.LENGTH_SHORT).show();
		}
		this.lastbackPressed = System.currentTimeMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = this;

		// dataDir holds a bundled route copied in by initialize. appDirectory holds language
		// files, GPX, profiles and settings.
		dataDir = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/Ay Ay Ay/";
		appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/AyAyfree/";

        this.setTitle("");

		buttonLayout = (LinearLayout) findViewById(R.id.rl1);
		buttonLayout.setOnTouchListener(this);
		targetButton = ((Button) findViewById(R.id.button2));
		targetButton.setOnTouchListener(this);
		saveButton = ((Button) findViewById(R.id.button4));
		saveButton.setOnTouchListener(this);
		startStopButton = ((Button) findViewById(R.id.button5));
		startStopButton.setOnTouchListener(this);

		// get the AudioManager for volume control
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// init preferences
		prefs = getSharedPreferences("AyAyfree_data", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// remember the audio state to restore it in onDestroy
		prefsEditor.putInt("MUSIC", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		prefsEditor.putInt("SYSTEM", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
		prefsEditor.putInt("oldAM", audioManager.getMode());
		prefsEditor.putInt("oldRM", audioManager.getRingerMode());
		prefsEditor.putBoolean("PhoneOn", audioManager.isSpeakerphoneOn());

		// The sound folder comes from the "Dir" preference, which the settings screen updates.
		soundDirectory = prefs.getString("Dir", "");

		// The receiver is registered before initialize, so status broadcasts during start-up are
		// handled.
		registerStatusReceiver();
		prefsEditor.commit();

        // "nov_int" 19 marks a finished first run. Otherwise a welcome dialog with command 0 leads
        // through permissions and checkLanguageFiles to initialize.
        if(prefs.getInt("nov_int", 0) != 19)
        {
        	if (getResources().getConfiguration().locale.getLanguage().contains("ru")) 
	        {
	        	showMessage(getString(R.string.ab0r), 0);
	        } else {
	        	showMessage(getString(R.string.ab0u), 0);
	        }
        } else {
        	  initialize();
        }
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		super.onCreateOptionsMenu(menu);
		// The menu is kept so that request 16 can retitle its items after a language change.
		this.optionsMenu = menu;
		
		getMenuInflater().inflate(R.menu.main1, menu);
		
		menu.add(Menu.NONE, ITEM_ID_SETTINGS, Menu.NONE, prefs.getString("nastr", ""));
		menu.add(Menu.NONE, ITEM_ID_ABOUT, Menu.NONE, prefs.getString("o_proge", ""));
		menu.add(Menu.NONE, ITEM_ID_EXIT, Menu.NONE, prefs.getString("vihod", ""));

		// The first three items are retitled from language strings. initialize calls
		// invalidateOptionsMenu after loading them, so this runs again.
		menu.getItem(0).setTitle(prefs.getString("uprsel", ""));
		menu.getItem(1).setTitle(prefs.getString("cont_menu1", ""));
		menu.getItem(2).setTitle(prefs.getString("nastr", ""));
		
		return true;

	}

	@Override
	public void onDestroy() {

		// Tear-down order: media buttons, wake lock, receiver, GPS and timer, then saving, then
		// audio restore and TTS release.
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);

		if (mediaButtonReceiver != null) {
			mediaButtonReceiver.clearAbortBroadcast();
		}

		if (wakeLock != null)
			wakeLock.release();
		unregisterReceiver(statusReceiver);

		stopLocationUpdates();
		cancelTimer();
		// A running recording is closed with a final point before the route is saved.
		if (recordingTrack) {
			saveTrackPoint();
		}

		recordingTrack = false;

		if (notificationManager != null)
			notificationManager.cancelAll();

		// The profile name, settings and route are written out.
		saveProfile(profileName);
		saveSettings("", "nastroici_AyAy");
		saveRoute();

		// Restores the volume, mode, ringer and speaker state saved in onCreate.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("MUSIC", 0), 0);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, prefs.getInt("SYSTEM", 0), 0);
		audioManager.setMode(prefs.getInt("oldAM", 0));
		audioManager.setRingerMode(prefs.getInt("oldRM", 0));
		audioManager.setSpeakerphoneOn(prefs.getBoolean("PhoneOn", false));

		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		
		
		super.onDestroy();
	}

	@Override
	public void onGpsStatusChanged(int event) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		
		if (locationManager.getGpsStatus(null) != null && event == GpsStatus.GPS_EVENT_SATELLITE_STATUS && !ignoreGpsStatus) {

			// Recent means the last fix came less than 15 s ago: 14999 ms gives 14 and passes,
			// while 15000 ms gives 15 and fails.
			boolean lastLocationIsRecent = (SystemClock.elapsedRealtime() - lastFixTime) / 1000 < 15;

			// No signal messages are given while an announcement is playing.
			if (!announcing) {
				if (!lastLocationIsRecent) {

					// The lost-signal notice is given only once per loss, because hasFix
					// flips to false here.
					if (hasFix && !gpsOffEnabled) {
						hasFix = false;
						updateSaveButtonText();
						soundSequence = "sp;";
						broadcastStatus(statusText = prefs.getString("psss", ""), false);

						tickCount = 0;
					}
				} else {

					if (!hasFix) {
						hasFix = true;
						updateSaveButtonText();

						// A regained signal is announced only when no saved-point action is
						// pending.
						if (!actOnSavedPoint) {

							soundSequence = "su;";
							broadcastStatus(statusText = prefs.getString("usss", ""), false);
						}
					}
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		// lastFixTime feeds the 15-second test in onGpsStatusChanged.
		this.lastFixTime = SystemClock.elapsedRealtime();
		this.currentLocation = location;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The first fix only seeds the start and recording reference, and returns without
		// navigation.
		if (startLocation == null) {
			lastRecordedLocation = startLocation = currentLocation;
			return;
		}
		// After a waypoint, startLocation moves on once the walker has left it by more than
		// moveThreshold.
		if (waypointAnnounced && Math.round(startLocation.distanceTo(location)) > moveThreshold) {
			startLocation = location;
			waypointAnnounced = false;
		}
		ignoreGpsStatus = false;
		// While recording, no guidance runs, only track points are stored.
		if (recordingTrack) {
			// store a track point once the distance from the last stored one is large enough
			if (Math.round(lastRecordedLocation.distanceTo(location)) >= recordInterval || recordedPointCount == 0) {
				lastRecordedLocation = location;
				recordedPointCount++;
				savePoint(nameByDateTime
						? new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(new Date()) + "/" + latitude + "/" + longitude
						: prefs.getString("sel", "") + recordedPointCount + "/" + latitude + "/" + longitude);
			}
			return;
		}
		if (targetLat != 0.0 && targetLon != 0.0) {
			totalDistance = Math.round(location.distanceTo(targetLocation));
			// The bearing is rounded and moved into 0..360: -45 becomes 315.
			float bearing = Math.round(location.bearingTo(targetLocation));
			bearingToTarget = bearing;
			if (bearing < 0.0F) {
				bearingToTarget = bearing + 360.0F;
			}
			float azimuth = getDeclination();
			if (azimuth < 0.0F) {
				float sum = bearingToTarget + Math.abs(azimuth);
			} else {
				float difference = bearingToTarget - azimuth;
			}
			// currentBearing is the GPS course, which direction mode compares with the bearing to
			// the target.
			currentBearing = Math.round(location.getBearing());
			// m/s times 3600 gives m/h, and times 0.001 gives km/h: 1.5 m/s becomes 5.4 km/h.
			double speed = location.getSpeed() * 3600.0F;
			speedKmh = roundToScale(speed * 0.001, 2);
			// 2345 m shows as 2 km 345 m, and shorter distances show metres only.
			int kilometres = totalDistance / 1000;
			if (kilometres > 0) {
				int metres = totalDistance % 1000;
				targetButton.setText("(" + location.getAccuracy() + ") " + destinationName + " " + kilometres
						+ prefs.getString("km", "") + metres + prefs.getString("m", "") + "\n"
						+ prefs.getString("scorost", "") + " = " + String.valueOf(speedKmh) + " km/h");
			} else {
				targetButton.setText("(" + location.getAccuracy() + ") " + destinationName + " " + totalDistance
						+ prefs.getString("m", "") + "\n" + prefs.getString("scorost", "") + " = "
						+ String.valueOf(speedKmh) + " km/h");
			}
			if (guidanceOn) {
				// Direction mode when hintsByDirection is set, azimuth mode otherwise.
				if (hintsByDirection) {
					updateDirectionHints();
				} else {
					updateAzimuthHints();
				}
			}
			return;
		}
		// No target means no distance.
		totalDistance = 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each explained item shows its text before the command runs, or runs it at once when
		// explanations are off.
		switch (item.getItemId()) {
		case R.id.action_settings0:
			
			showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str5 : R.string.strus5),
					COMMAND_CONTROL_MENU);
			
			return true;
		case R.id.action_settings1:
			showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str6 : R.string.strus6),
					COMMAND_ROUTE_EDITOR);

			return true;
		case R.id.action_settings2:
			
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str4) : getString(R.string.strus4),
					COMMAND_SETTINGS);
			return true;
		case R.id.action_settings3:
			
			// About returns as request 3, which can speak the about texts with TTS.
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			aboutIntent.putExtra("s_r", ttsEnabled);

			if (prefs.getString("Dir_language", "").contains("ru_local.txt")) {
				aboutIntent.putExtra("ru_us", true);
			} else {
				aboutIntent.putExtra("ru_us", false);
			}
			startActivityForResult(aboutIntent, 3);
			return true;

		case ITEM_ID_SETTINGS:
			
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str4) : getString(R.string.strus4),
					COMMAND_SETTINGS);
			
			return true;
		case ITEM_ID_EXIT:

			this.finish();
			
			return true;
		case ITEM_ID_ABOUT:
			
			Intent aboutMenuIntent = new Intent(this, AboutActivity.class);
			aboutMenuIntent.putExtra("s_r", ttsEnabled);

			if (prefs.getString("Dir_language", "").contains("ru_local.txt")) {
				aboutMenuIntent.putExtra("ru_us", true);
			} else {
				aboutMenuIntent.putExtra("ru_us", false);
			}
			startActivityForResult(aboutMenuIntent, 3);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Disabling the provider opens the system location settings.
		startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
	}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every result must be granted. One denial closes the screen. An empty result array leaves
		// granted false, so nothing happens.
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			int index = 0;
			boolean granted = false;
			while (index < grantResults.length) {
				if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "Предоставьте все разрешения.\nПрограмма закрыта.", Toast.LENGTH_SHORT).show();
					finish();
					granted = false;
					break;
				}
				index++;
				granted = true;
			}
			if (granted) {
				checkPermissions();
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the first sensor value is used, rounded to a whole number.
		float value = Math.round(event.values[0]);
		sensorValue = value;
		// small and large readings are summed up separately
		if (value <= 10.0F) {
			shakeSum += value;
		} else {
			shakeSumHigh += value;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onInit(int initStatus) {
		// On success the language follows the device locale, and the utterance ID lets
		// onUtteranceCompleted recognise its own messages.
		if (initStatus == TextToSpeech.SUCCESS) {

			tts.setLanguage(Locale.getDefault());

			ttsParams = new HashMap<String, String>();
			tts.setOnUtteranceCompletedListener(this);
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "AyAyAy message ID");
		} else {
			// Failure drops the engine, so speak does nothing.
			tts = null;
			Toast.makeText(this, "Не удалось инициализировать TTS двигатель.", Toast.LENGTH_SHORT).show();
			
			
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if (utteranceId.equals("AyAyAy message ID")) {

			// Completion clears announcing and tickCount, then status 200 lets the receiver run
			// onAnnouncementDone or the next voice-menu item.
			announcing = false;
			tickCount = 0;

			if (voiceMenuActive) {
				try {
					// When voiceMenuActive, this waits one second before announcing completion.
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			
			Intent broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);

			sendBroadcast(broadcastIntent);
			
		}
	}

	public void appendNumberSound(int code) {
		// Only numbers from 1 to 19 add a code.
		soundSequence = soundSequence + getSpeechCode(code);
	}

	public void requestGpsUpdates() {
		// Continues when either fine or coarse location is granted.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// The last known fix may be null. requestLocationUpdates with 0 ms and 0 m reports every
		// fix.
		currentLocation = locationManager.getLastKnownLocation("gps");
		locationManager.requestLocationUpdates("gps", 0L, 0.0F, this);
		locationManager.addGpsStatusListener(this);
	}

	public void speakSettingHint(int setting) {
		// Speaks what the next status 300 would toggle for menu item n. Items with nothing to
		// offer send status 200 to move on. Item 7 and above say nothing.
		String key;
		Intent broadcastIntent;
		switch (setting) {
		case 0:
			// The text names the opposite of the current state: with muteDistance on, the
			// "ozvuch_rast" text is spoken.
			key = muteDistance ? "ozvuch_rast" : "ne_ozvuch_rast";
			break;
		case 1:
			// The short/full hint is not spoken while distance speaking is on; the status 200
			// broadcast moves on to the next one.
			if (muteDistance) {
				broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
				broadcastIntent.putExtra("status", 200);
				sendBroadcast(broadcastIntent);
				return;
			}
			key = fullHints ? "corotca_podsc" : "polna_podsc";
			break;
		case 2:
			key = gpsOffEnabled ? "ne_otcluchat_GPS" : "otcluchat_GPS";
			break;
		case 3:
			key = speakerOnly ? "tolco_naushnici" : "tolco_dinamic";
			break;
		case 4:
			if (!degreeHints) {
				key = "podsc_gradus";
				break;
			}
			broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
			return;
		case 5:
			if (!clockHints) {
				key = "podsc_chasah";
				break;
			}
			broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
			return;
		case 6:
			if (!minuteHints) {
				key = "podsc_minut";
				break;
			}
			broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
			return;
		default:
			return;
		}
		broadcastStatus(prefs.getString(key, ""), false);
	}

	public void selectRoutePoint(int mode, boolean openInMap, boolean sendMessage, boolean reloadRoute) {
		if (reloadRoute) {
			// routes are separated by "///", points inside a route by "//" or ";"
			if (baseIndex == 0) {
				File file = new File(prefs.getString("Dir_gpx", ""));
				if (prefs.getString("Dir_gpx", "").contains(".gpx") && file.exists()) {
					parseGpxFile(false);
				} else if (prefs.getString("Dir_gpx", "").contains(".kml") && file.exists()) {
					parseKmlFile();
				} else {
					List<String> routes = new LinkedList<>(Arrays.asList(routeData.split("(///)")));
					baseIndex = 1;
					String route = routes.get(1);
					routePoints = new LinkedList<>(Arrays.asList(route.split("(//|;)")));
				}
			} else {
				String route = new LinkedList<>(Arrays.asList(routeData.split("(///)"))).get(baseIndex);
				routePoints = new LinkedList<>(Arrays.asList(route.split("(//|;)")));
			}
		}
		// A list holding only the name, or an index past the end, selects entry 0.
		if (routePoints.size() == 1 || routePoints.size() <= pointIndex) {
			pointIndex = 0;
		}
		// a point is "name/latitude/longitude"
		List<String> point = new LinkedList<>(Arrays.asList(routePoints.get(pointIndex).split("(/|;)")));
		if (openInMap) {
			// Map only: the point opens in a map app and the target is left unchanged.
			openInMaps(point.get(1) + "," + point.get(2));
			return;
		}
		if (sendMessage) {
			shareText(point.get(0) + " ", prefs.getString("http", ""), point.get(1), point.get(2));
		}
		destinationName = point.get(0);
		// Entry 0 is a name without coordinates, so only the prompt is shown.
		if (pointIndex > 0) {
			targetLat = Double.valueOf(point.get(1));
			targetLon = Double.valueOf(point.get(2));
			updateDistanceInfo(mode);
		} else {
			targetButton.setText(prefs.getString("vibr_sel", "") + destinationName);
		}
	}


	public boolean parseCoordinates(String input) {

		// Formats are tried in order: degrees with decimal minutes, degrees-minutes-seconds, ':'
		// or '"' separated, then plain decimals with 5 to 15 fraction digits. On success the front
		// of matchGroups holds two decimal-degree texts, then two degree texts.
		boolean result;
		// определяем формат координат
		result = extractTwoMatches(Pattern
				.compile("(\\d+[°]\\d+[.]\\d+[']\\D*\\d+[°]\\d+[.]\\d+['])"),
				Pattern.compile("(\\d+[°]\\d+[.]\\d+['])"), input);
		if (!result) {
			result = extractTwoMatches(
					Pattern.compile("(\\d+[°]\\d+([']|[′])\\d+[.]\\d+(['']|[″])\\D*\\d+([°])\\d+([']|[′])\\d+[.]\\d+(['']|[″]))"),
					Pattern.compile("(\\d+[°]\\d+([']|[′])\\d+[.]\\d+(['']|[″]))"),
					input);
		}
		if (!result) {
			// Colons become '"' so that one pattern covers both separators.
			String replaced = input.replace(':', '"');
			result = extractTwoMatches(
					Pattern.compile("(\\d+[\"]\\d+[\"]?\\d+[.]\\d+\\D*\\d+[\"]\\d+[\"]?\\d+[.]\\d+)"),
					Pattern.compile("(\\d+[\"]\\d+[\"]?\\d+[.]\\d+)"),
					replaced);
		}
		if (result) {
			// дублируем первую
			String groupText = matchGroups.get(0);
			matchGroups.add(groupText);

			// дублируем вторую
			groupText = matchGroups.get(1);
			matchGroups.add(groupText);

			// The first two entries become decimal degrees, and the appended copies keep the
			// original text.
			groupText = matchGroups.get(0);
			groupText = MainActivity.parseCoordinate(groupText);
			matchGroups.set(0, groupText);

			groupText = matchGroups.get(1);
			groupText = MainActivity.parseCoordinate(groupText);
			matchGroups.set(1, groupText);

			return true;
		}
		// пример 55.730731, 37.702956
		if (extractTwoMatches(
				Pattern.compile("(-?[\\d]{1,3})\\.[\\d]{5,15}.+(-?[\\d]{1,3})\\.[\\d]{5,15}"),
				Pattern.compile("(-?[\\d]{1,3})\\.[\\d]{5,15}"),
				input)) {
			// The decimal case inserts the degree texts at 2 and 3: 55.730731 gives
			// "55°43'50.632''".
			matchGroups.add(2, toDegreesMinutes(
					Double.valueOf(matchGroups.get(0)).doubleValue()));
			matchGroups.add(3, toDegreesMinutes(
					Double.valueOf(matchGroups.get(1)).doubleValue()));
			return true;
		}
		return false;
	}
	
	public void toggleVoiceSetting(int which) {
		// Items 0 to 3 flip a flag. Items 4 to 6 pick one hint style and clear the other two, in
		// the same order speakSettingHint speaks them.
		switch (which) {
		case 0:
			if (!muteDistance)
				muteDistance = true;
			else
				muteDistance = false;
			break;
		case 1:
			if (!fullHints)
				fullHints = true;
			else
				fullHints = false;
			break;
		case 2:
			if (!gpsOffEnabled)
				gpsOffEnabled = true;
			else
				gpsOffEnabled = false;
			break;
		case 3:
			if (!speakerOnly) {
				speakerOnly = true;
			} else
				speakerOnly = false;
			break;
		case 4:
			degreeHints = true;
			clockHints = false;
			minuteHints = false;
			break;
		case 5:
			clockHints = true;
			degreeHints = false;
			minuteHints = false;
			break;
		case 6:
			minuteHints = true;//велосипедный режим
			degreeHints = false;
			clockHints = false;
		}
	}
	
	public void selectProfile(String newProfileName) {
		// A null name takes the no-profile label and stops there. The no-profile label itself
		// changes nothing. Any other name is saved as the last profile and its settings are
		// loaded, keeping the route position.
		restoreDefaults = false;
		if(profileName==null){profileName=prefs.getString("bez_prof", "");return;}
		if(!newProfileName.equals(prefs.getString("bez_prof", ""))){
			profileName = newProfileName;
			saveProfile(newProfileName);
			
			keepRoutePosition = true;
			loadSettings(appDirectory + "Profili/", profileName);
			keepRoutePosition = false;
			Toast.makeText(MainActivity.this,
					prefs.getString("profil-", "")+profileName,Toast.LENGTH_SHORT).show();
		}
		
	}
	public void checkLanguageFiles() {
		// First run: shows text 0, marks "nov_int" 19 and deletes the bundled language files. OK
		// then runs command 0 again, which lands in initialize. Later runs go straight to
		// initialize.
		if(prefs.getInt("nov_int", 0)!=19){	
			
			if(getResources().getConfiguration().locale.getLanguage().contains("ru"))
			showMessage(getString(R.string.str0),0);
			else
			showMessage(getString(R.string.strus0),0);
			
			prefsEditor.putInt("nov_int",19);
			prefsEditor.commit();
			
			File bundledLanguage=new File(appDirectory+"freelanguage/ru_local.txt");
			if(bundledLanguage.exists())deleteFile(bundledLanguage);
			bundledLanguage=new File(appDirectory+"freelanguage/us_local.txt");
			if(bundledLanguage.exists())deleteFile(bundledLanguage);
		}else initialize();
	}
	
	// время месяца в секундах (день, часы, минуты, секунды)
	public int getTimeInSeconds(){
		 // Day 3 at 10:05:07 gives 3*86400 + 36000 + 300 + 7 = 295507.
		 DateFormat dateFormatter = 
		    new SimpleDateFormat("dd:HH:mm:ss");
		 Date today = new Date();
		 String stamp=dateFormatter.format(today);
		 List<String>stampParts=new LinkedList<String>( Arrays.asList(stamp.split(":")) );
		 int secondsOfMonth=Integer.parseInt(String.valueOf(stampParts.remove(0)))*86400;
		 secondsOfMonth+=+ Integer.parseInt(String.valueOf(stampParts.remove(0)))*3600;
		 secondsOfMonth+=+ Integer.parseInt(String.valueOf(stampParts.remove(0)))*60;
		 secondsOfMonth+= Integer.parseInt(String.valueOf(stampParts.remove(0)));
		 return secondsOfMonth;
	}
	public void restoreDefaultSettings(){
		         // Only the fields listed change. hintInterval copies updateInterval, and
		         // gpsOffAllowed is set while gpsOffEnabled is cleared.
		         radius=10;
		         countdown=50;
		         hintInterval=updateInterval;
		         hintMoveDistance=30;
		         alertInterval=60;
		         directionDeviationLimit=30;
		         azimuthDeviationLimit=30;
		         gpsOffAllowed=true;
		         gpsOffEnabled=false;
		         arrowValue=0;
		         directionOnDeviation=false;
		         hintsByDirection=false;
		         directionByTime=false;
		         hintsByAzimuth=true;
		         calculateAfterHint=true;
		         azimuthByTime=false;
		         azimuthByDistance=false;
		         azimuthByTimeAndDistance=true;
		         azimuthOnDeviation=false;
		         azimuthOnButton=false;
		         ttsEnabled=false;
		         countdownEnabled=true;
		         ownSoundFiles=false;
		         degreeHints=false;
		         clockHints=true;
		         minuteHints=false;
		         notificationsOnly=false;
		         skipStartChecks=false;
		         exitOnArrival=true;
		         musicVolume=3;
		         systemVolume=7;
		         rateByDistance=false;
		         fullHints=false;
		         showExplanations=false;
		         restoreDefaults=false;
		  }
	
	public String formatDuration(int secondsLeft,boolean isFeminine,boolean humanMode) {
// Builds days, hours and minutes; leftover seconds are dropped. 3725 s gives 1 hour and 2 minutes.
// humanMode is the display form with digits, and the speech form uses words for one and two to
// match gender.
int amount;
String durationText="";
		if(secondsLeft>=86400){
			amount=secondsLeft/86400;			
			durationText+=(amount+" "+pluralForm(amount,prefs.getString("den", ""),
					prefs.getString("dna", ""),
					prefs.getString("dnei", "")));
			if(humanMode)durationText+=" ";else durationText+=". ";
			
			secondsLeft=secondsLeft-amount*86400;
		}
		if(secondsLeft>=3600){
			amount=secondsLeft/3600;
			durationText+=(amount+" "+pluralForm(amount,prefs.getString("chas", ""),
					prefs.getString("chasa", ""),
					prefs.getString("chasov", "")));
			if(humanMode)durationText+=" ";else durationText+=". ";
			secondsLeft=secondsLeft-amount*3600;
		}
		if(secondsLeft>=60){
			amount=secondsLeft/60;
			int lastDigit=amount%10;
			int tens=amount-lastDigit;
			String minuteForm;
			
			if(humanMode){
				if(isFeminine)minuteForm=prefs.getString("minuta", "");
				else minuteForm=prefs.getString("minutu", "");
				
				durationText+=amount;
				durationText+=pluralForm(amount,minuteForm,
						prefs.getString("minuti", ""),
						prefs.getString("minut", ""));
				
				return durationText;
			}
			// "одна"/"одну"/"две" словом, чтобы совпал род с "минута"
			if(tens==0){
				if(lastDigit!=1&&lastDigit!=2)durationText+=lastDigit;
				else if(lastDigit==2)durationText+=prefs.getString("dve", "");
				else if(isFeminine)durationText+=prefs.getString("odna", "");
				else durationText+=prefs.getString("odnu", "");
			}else if(amount==11||amount==12||!(lastDigit==1||lastDigit==2))durationText+=amount;
			else if(lastDigit==2)durationText+=""+tens+prefs.getString("dve", "");
			else if(isFeminine)durationText+=""+tens+prefs.getString("odna", "");
			else durationText+=""+tens+prefs.getString("odnu", "");
			
			if(isFeminine)minuteForm=prefs.getString("minuta", "");
			else minuteForm=prefs.getString("minutu", "");
			
			durationText+=pluralForm(amount,minuteForm,
					prefs.getString("minuti", ""),
					prefs.getString("minut", ""));
			
		}
		
		return durationText;
	}
	
	
	public void pasteCoordinates(){
		
		// Without text or without a recognised format, the point editor opens with empty
		// coordinates.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboard.hasText()) {
			String clipContent = clipboard.getText().toString();
			if(parseCoordinates(clipContent)){
				
				addPoint(null,matchGroups.remove(0),matchGroups.remove(0),
						matchGroups.remove(0),matchGroups.remove(0),false);
				
			}else 	addPoint(null,"","",null,null,false);
				
		}else 	addPoint(null,"","",null,null,false);
		
		
	}
	public void showOnMap(int startPoint, boolean selectedOnly) {
       
        // Needs one of four companion map packages, matched by substring, and silently returns
        // when none is installed.
        if(!(isPackageInstalled("ru.ay_maps")||isPackageInstalled("ru.shel.gm_ay")||isPackageInstalled("ru.shel.ymk_ay")||isPackageInstalled("ru.shel.mm_ay")))return;
        
		// Map app 0 needs a current fix.
		if(mapApp == 0&& currentLocation == null) {
			
			Toast.makeText(MainActivity.this,prefs.getString("coord_ne_opred", ""),
					Toast.LENGTH_SHORT).show();
			statusText=prefs.getString("coord_ne_opred", "");
			soundSequence = "snu;";
			broadcastStatus(statusText, false);
			return;
		}
		List<String> navPoints;

		
		// Route 0 is copied, so removing the name below leaves routePoints intact.
		if(baseIndex==0){
			String routeTitle= this.routePoints.get(0);
		navPoints = new ArrayList<String>(this.routePoints);}else{
		LinkedList<String> routeParts
			= new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
		String routeEntry =  routeParts.get(baseIndex);
	    routeParts = new LinkedList<String>(Arrays.asList(routeEntry.split("(//|;)")));
	    navPoints = routeParts;
		}
		if(navPoints.size() == 1){
			Toast.makeText(MainActivity.this,
					prefs.getString("net_seli", ""),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent navIntent=getIntent();
		if(mapApp==0){
			navIntent=new Intent("ru.mou.carta.YM");
			navIntent.putExtra("Dir_language",prefs.getString("Dir_language", ""));
			
			navIntent.putExtra("cnopci",prefs.getString("cnopci", ""));}
		else if(mapApp==1) {
			
			navIntent=new Intent("ru.mou.carta.GM");
			navIntent.putExtra("Dir_language",prefs.getString("Dir_language", ""));
			}
		else if(mapApp==2) {navIntent=new Intent("ru.mou.carta.MM");}
		
		String point= "";

		// startPoint 0 sends every point joined by ';', with the route name dropped except for map
		// app 2. Any other value sends just that entry.
		if(startPoint==0){
			if(mapApp==2);
			else navPoints.remove(0);
			for (int i = 0; i < navPoints.size(); i++){
			point += navPoints.get(i) + ";";}
			
		}else point =navPoints.get(startPoint);
		
		navIntent.putExtra("ime", point);
		if(selectedOnly){navIntent.putExtra("Ind", true);}
		navIntent.putExtra("Dir_language",prefs.getString("Dir_language", ""));
		// The map returns as request 14, which can guide to a point or edit it.
		startActivityForResult(navIntent,14);
	}
	
	
	public void saveProfile(String name) {
		// An empty or null name falls back to the default label, and profileName follows it.
		if(name==null || name.isEmpty()) {name=prefs.getString("po_umol", "");profileName=name;}
		
        SdFiles.writeFile("", "profili.txt", name, MainActivity.this);
	}
	public void openInMaps(String geoCoords) {
		// показ точки в навигаторе
		String uri = "geo:"+geoCoords+"?z=16";

		Intent intent = new Intent(Intent.ACTION_VIEW, 
		    Uri.parse(uri));
		startActivity(intent);
	}
	public void exportGpx(String routeSource){
		// The GPX time is UTC in ISO form, and the description uses local time.
		DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = utcFormat.format(new Date());
		DateFormat localFormat = new SimpleDateFormat("dd-MM-yyyy' 'HH:mm:ss");
		String localTime = localFormat.format(new Date());
		String gpx="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx \nxmlns=\"http://www.topografix.com/GPX/1/1\"" +
				" version=\"1.1\"\ncreator=\"AyAy\"" +
				" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 \n" +
				"http://www.topografix.com/GPX/1/1/gpx.xsd\">\n" +
				"<time>"+utcTime+"</time>\n<metadata>\n<name>";
		  List<String> gpxEntries;
		  String gpxFileName="";
		// Route 0 takes the comma list, or routePoints when routeSource is null. Otherwise
		// routeSource is the whole routeData, and route baseIndex is cut from it.
		if(baseIndex==0){
			if(routeSource==null)	gpxEntries=this.routePoints;
			else { gpxEntries
					= new LinkedList<String>(Arrays.asList(routeSource.split("(,)")));}
				}
			else{
		 gpxEntries
		= new LinkedList<String>(Arrays.asList(routeSource.split("(///)")));
		
		String routeEntry =  gpxEntries.get(baseIndex);
	    gpxEntries = new LinkedList<String>(Arrays.asList(routeEntry.split("(//|;)")));
		}
		
		for(int i=0;i<gpxEntries.size();i++){
			
			// The first entry names both the file and the GPX metadata. Each later "name/lat/lon"
			// becomes a <wpt>.
			if(i==0){gpxFileName=gpxEntries.get(i)+".gpx";
			gpx+=gpxEntries.get(i)+"</name>\n<desc>"+localTime+"</desc>\n<author><name>nord</name></author>\n" +
					"</metadata>";}
			else{
				String[] pointFields=gpxEntries.get(i).split("/");
				pointFields[0] = pointFields[0].replaceAll("\n|\r\n", " "); // Замена разрыва строки
				gpx+="\n<wpt lat=\""+pointFields[1]+"\" lon=\""+pointFields[2]+"\">\n<name>"+pointFields[0]+"</name>\n<time>"+utcTime+"</time>\n</wpt>";
			
			}
		}
		 SdFiles.writeFile("GPX/",""+gpxFileName, gpx+"\n</gpx>", MainActivity.this);
			
		}
	
	public void registerStatusReceiver(){
		// Status codes on this action: 200 message finished, 322 switch hint mode or leave the
		// menu, 323 open or close the voice menu or exit, 300 hint now or toggle a menu item, 400
		// edit a point, 532 save the current position.
		statusReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context receiverContext, Intent statusIntent) {
			
				int statusCode=statusIntent.getIntExtra("status", 0);
				
				if(statusCode==200){
					if(!notificationsOnly){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("MUSIC", 0), 0);
					audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, prefs.getInt("SYSTEM", 0), 0);
					}
					if(!voiceMenuActive){
						onAnnouncementDone();return;}
					// Each completion during the menu speaks the next item. After item 6, the 7th
					// completion ends the menu.
					speakSettingHint(++voiceMenuItem);
					if(voiceMenuItem==7){voiceMenuActive=false;announcing=false;}
				}
				else if(statusCode==322){
					voiceMenuItem=0;
					if(voiceMenuActive){voiceMenuActive=false;announcing=false;}
					else {
						if (hintsByDirection) {
							hintsByDirection = false;
							hintsByAzimuth = true;
							statusText = prefs.getString("po_azimutu","");
							soundSequence = "po_azim;";
						} else {
							hintsByDirection = true;
							hintsByAzimuth = false;
							statusText = prefs.getString("po_napravlen", "");
							soundSequence="po_napr;";
						}
						broadcastStatus(statusText, false);
				}}else 
					if(statusCode==323){
					if(!ttsEnabled){
						statusText=prefs.getString("progr_zacrita", "");
						exitRequested=true;
						soundSequence = "vihod;";
						broadcastStatus(statusText, false);
					}else{
					voiceMenuItem=0;
					
					if(!voiceMenuActive){voiceMenuActive=true;
					speakSettingHint(0);
					}else{voiceMenuActive=false;
					announcing=false;
						}
					}
				}
				else if(statusCode==300){
					// Inside the menu, 300 toggles the item just spoken.
					if(voiceMenuActive){toggleVoiceSetting(voiceMenuItem);return;}
					if((latitude==0||longitude==0)) {
					statusText=prefs.getString("coord_ne_opred", "");
					soundSequence="snu;";
					broadcastStatus(statusText, false);
					return;
				}if(!guidanceOn){
					if(prefs.getBoolean("ru_us", false))showMessage
					(getString(R.string.str7), 7);
					else showMessage(getString(R.string.strus7), 7);
				}else{
					// A forced hint: the hint is marked due, the counter reset, GPS turned on if
					// it may have been off, and a gong queued.
					hintDue=true;
					tickCount=0;
					if(gpsOffAllowed){
					requestGpsUpdates();
					}
				
					requestGong();
					
				}
				
				}else if(statusCode==400){
					openEditActivity(statusIntent);
				}else if(statusCode==532){
					// добавить текущее положение как точку
					String hereText=latitude+","+longitude;
					
				// Double.toString may give fewer than 5 decimals, for example 55.75, and then the
				// decimal pattern does not match.
				if(parseCoordinates(hereText)){
			addPoint(null,matchGroups.remove(0),matchGroups.remove(0),
					matchGroups.remove(0),matchGroups.remove(0),false);
				}
					
				}
				
			}
		};
		filter=new IntentFilter("ru.mou.ayayay");
		MainActivity.this.registerReceiver(statusReceiver, filter);
			
	}


    public void shareText(String title, String linkPrefix, String latText, String lonText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, linkPrefix + latText + "," + lonText);
        // The chooser opens only when some app accepts plain text.
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(intent, "Share using"));
        else
            Toast.makeText(this, "На вашем устройстве нет программ для отправки сообщения", Toast.LENGTH_SHORT).show();
    }

    public void sharePoint(int routePosition, int pointPosition, String names) {
        // names is the open list: the list name first, then "name/lat/lon" entries.
        String[] entries = names.split(",");
        // Index 0 is the list name, so only real points can be shared.
        if (pointPosition < 1 || pointPosition >= entries.length) {
            return;
        }
        String[] point = entries[pointPosition].split("/");
        if (point.length < 3) {
            return;
        }
        shareText(point[0], prefs.getString("http", ""), point[1], point[2]);
    }

    public void saveKml(String history) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        List<String> kmlEntries;
        // Route 0 uses the comma list, or routePoints when history is null. Otherwise history is
        // the whole routeData, and route baseIndex is cut from it.
        if (baseIndex == 0) {
            if (history == null) {
                kmlEntries = routePoints;
            } else {
                String[] split = history.split("(,)");
                kmlEntries = new LinkedList<>(Arrays.asList(split));
            }
        } else {
            String[] historyPoints = history.split("(///)");
            List<String> routeList = new LinkedList<>(Arrays.asList(historyPoints));
            String[] points = routeList.get(baseIndex).split("(//|;)");
            kmlEntries = new LinkedList<>(Arrays.asList(points));
        }
        String fileName = kmlEntries.get(0) + ".kml";
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<kml xmlns=\"http://earth.google.com/kml/2.2\">\n<Document>\n" +
                "  <name>" + kmlEntries.get(0) + "</name>\n" +
                "  <visibility>1</visibility>"; // Здесь название маршрута(трека)
        int pointsLength = kmlEntries.size();
        for (int i = 1; i < pointsLength; i++) {
            // KML wants longitude first, so "p/55.7/37.6" is written as 37.6,55.7.
            String[] pointFields = kmlEntries.get(i).split("/");
            content += "\n" +
                    "  <Placemark>\n" +
                    "    <name>" + pointFields[0] + "</name>\n" +
                    "" +
                    "    <TimeStamp>" +
                    "<when>" + dateFormat.format(date) + "</when>" +
                    "</TimeStamp>\n" +
                    "    <styleUrl>#placemark-red</styleUrl>\n" +
                    "    <Point><coordinates>" + pointFields[2] + "," + pointFields[1] + "</coordinates></Point>\n" +
                    "    <ExtendedData xmlns:AyAy=\"http://AyAy\">\n" +
                    "    </ExtendedData>\n" +
                    "  </Placemark>";
        }
        content += "\n</Document>\n</kml>";
        SdFiles.writeFile("GPX/", fileName, content, this);
    }

    // Returns the text to be spoken and appends its displayed variant to statusText
    public String buildFullHint() {
        String speechText;
        // Seconds elapsed since the startTimeSeconds reference time.
        int time = getTimeInSeconds() - startTimeSeconds;
        float distance = startLocation.distanceTo(currentLocation);
        // Right after the start no time has passed or no distance was covered, so only the
        // remaining distance is given.
        if (time != 0 && distance != 0) {
            // speech goes to text-to-speech and gets extra periods for pauses; shownText is the
            // displayed text.
            String speech = "";
            String shownText = "";
            if (announcePassed) {
                speech += prefs.getString("vi_proshli", "");
                String distanceString = buildDistanceText((int) distance, "", true, true);
                String distanceString2 = buildDistanceText((int) distance, "", false, true);
                speech += ". " + distanceString;
                shownText += prefs.getString("vi_proshli", "") + " " + distanceString2;
                // This reduces to announceElapsedTime. When the time clause follows, the period is
                // left off so the sentence continues with "za".
                if (announceElapsedTime || announceElapsedTime && announceSpeedKmh) {
                } else {
                    speech += ".";
                    shownText += ".";
                }
            }
            if (announceElapsedTime) {
                if (announcePassed) {
                    speech += " " + prefs.getString("za", "");
                    shownText += " " + prefs.getString("za", "");
                } else {
                    speech += prefs.getString("vi_idete", "");
                    shownText += prefs.getString("vi_idete", "");
                }
                speech += ". ";
                shownText += " ";
                if (time >= 60) {
                    String timeString = formatDuration(time, false, false);
                    String timeStringV = formatDuration(time, false, true);
                    speech += timeString;
                    shownText += timeStringV;
                } else {
                    String timeString = buildSecondsText(time);
                    String timeStringV = buildSecondsText(time);
                    speech += timeString;
                    shownText += timeStringV;
                }
                speech += ".";
                if (announceSpeedKmh) {
                } else {
                    shownText += ".";
                }
            }
            if (announceSpeedKmh) {
                if (announcePassed || announceElapsedTime) {
                    speech += " " + prefs.getString("so_sredne_scor", "");
                    shownText += " " + prefs.getString("so_sredne_scor", "");
                } else {
                    speech += " " + prefs.getString("vi_idete", "") + " " + prefs.getString("so_sredne_scor", "");
                    shownText += " " + prefs.getString("vi_idete", "") + " " + prefs.getString("so_sredne_scor", "");
                }
                speech += ". ";
                shownText += " ";
                // Average speed in m/h: 1500 m in 600 s gives 9000, which is spoken as 9 km.
                int metersPerHour = (int) (distance / time * 3600);
                int kilometers = metersPerHour / 1000;
                int leftoverMeters = metersPerHour % 1000;
                if (kilometers > 0) {
                    speech += kilometers + pluralForm(kilometers, kmOneForm, kmFewForm, kmManyForm);
                    shownText += kilometers + pluralForm(kilometers, kmOneForm, kmFewForm, kmManyForm);
                } else {
                    // Below 1 km/h, leftoverMeters equals metersPerHour, and it is rounded down to tens of metres.
                    // For example, 837 becomes 830.
                    int roundedMeters = leftoverMeters - (leftoverMeters % 10);
                    speech += roundedMeters + pluralForm(roundedMeters, meterOneForm, meterFewForm, meterManyForm);
                    shownText += roundedMeters + pluralForm(roundedMeters, meterOneForm, meterFewForm, meterManyForm);
                }
                speech += prefs.getString("v", "") + prefs.getString("chas", "") + ".";
                shownText += prefs.getString("v", "") + prefs.getString("chas", "") + ".";
            }
            if (announceAltitude) {
                int altitudeMeters = (int) currentLocation.getAltitude();
                if (!announcePassed && !announceElapsedTime && !announceSpeedKmh) {
                    speech += prefs.getString("vi_nahodites", "") + prefs.getString("na_visote", "");
                    shownText += prefs.getString("vi_nahodites", "");
                    shownText += prefs.getString("na_visote", "");
                } else {
                    speech += " " + prefs.getString("na_visote", "");
                    shownText += " " + prefs.getString("na_visote", "");
                }
                speech += ". ";
                shownText += " ";
                speech += altitudeMeters + pluralForm(altitudeMeters, meterOneForm, meterFewForm, meterManyForm);
                shownText += altitudeMeters + pluralForm(altitudeMeters, meterOneForm, meterFewForm, meterManyForm);
                speech += ".";
                shownText += ".";
            }
            if (announceDistanceLeft) {
                if (!announcePassed && !announceElapsedTime && !announceSpeedKmh && !announceAltitude) {
                    speech += prefs.getString("vam", "") + prefs.getString("ostalos", "");
                    shownText += prefs.getString("vam", "");
                    shownText += prefs.getString("ostalos", "");
                } else {
                    speech += prefs.getString("ostalos", "");
                    shownText += prefs.getString("ostalos", "");
                }
                speech += ". ";
                shownText += " ";
                speech += buildDistanceText(totalDistance, "", true, true) + ".";
                shownText += buildDistanceText(totalDistance, "", false, true) + ".";
            }
            if (announceTimeLeft) {
                speech += prefs.getString("primernoe_vrem", "") + ". ";
                shownText += prefs.getString("primernoe_vrem", "") + " ";
                double metersPerSecond = distance / time;
                // Remaining seconds are distance left divided by average speed: at 2.5 m/s, 1000 m
                // left gives 400 s, spoken as 6 minutes.
                int secondsWay = (int) (totalDistance / metersPerSecond);
                if (secondsWay >= 60) {
                    String timeString = formatDuration(secondsWay, true, false);
                    String timeStringV = formatDuration(secondsWay, true, true);
                    speech += timeString;
                    shownText += timeStringV;
                } else {
                    String timeString = buildSecondsText(secondsWay);
                    String timeStringV = buildSecondsText(secondsWay);
                    speech += timeString;
                    shownText += timeStringV;
                }
                speech += ".";
                shownText += ".";
            }
            speechText = speech;
            // The shown text is appended to the statusText that buildTurnText began.
            statusText += shownText;
        } else {
            String speech = buildDistanceText(totalDistance, "", true, true) + ".";
            String shownText = buildDistanceText(totalDistance, "", false, true) + ".";
            speechText = speech;
            statusText += shownText;
        }
        return speechText;
    }

    public void saveRoute() {
        // The whole routeData is written to Marshrut.txt, which loadRoute reads back.
        SdFiles.writeFile("", "Marshrut.txt", routeData, this);
    }
}
