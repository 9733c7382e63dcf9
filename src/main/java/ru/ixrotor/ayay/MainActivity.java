package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import storage.SdFiles;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends b_2 implements LocationListener, GpsStatus.Listener, SensorEventListener,
        TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener, View.OnTouchListener {
    private static final int INTERVAL = 1000;
    private static final int REQUEST_LOCATION_PERMISSION = 124;
    int radius;
    boolean arrived;
    NotificationManager notificationManager;
    int arrivalDistance;
    boolean autoCenterFlag;
    Notification notification;
    int alertInterval;
    boolean announceDirection;
    private Menu optionsMenu;
    int dataCount;
    boolean gpsEnabled;
    String statusText;
    Context appContext;
    int eventCount;
    boolean alertOnDeviation;
    String statusText2;
    int frameCount;
    boolean routeActive;
    String appDirectory;
    int gpsCount;
    boolean gpsFixed;
    String folderName;
    int hitCount;
    boolean headingMode;
    String baseDirectory;
    int totalDistance;
    boolean paused;
    String backgroundColor;
    int repeatCount;
    String textColor;
    int markerPosition;
    boolean recording;
    String importPath;
    int lastRemaining;
    boolean firstPoint;
    String currentFilePath;
    int activeRouteIndex;
    boolean announceDirection2;
    String currentDirectory;
    boolean announceEnabled;
    int maxDistance;
    boolean pendingGong;
    float currentBearing;
    boolean bearingLocked;
    float bearingToTarget;
    int bearingDeg;
    boolean announced;
    float lastBearingDeg;
    int iconSize;
    boolean debugMode;
    int pointIndex;
    boolean arrivedMessagePending;
    float pitch;
    boolean announceNext;
    boolean firstFixPending;
    float smoothDistance;
    boolean dayNightFlag;
    float lastValue;
    int waypointCount;
    boolean showHints;
    double targetLat;
    int gridOffset;
    boolean carMode;
    double targetLon;
    int farTolerance;
    boolean cycleMode;
    int selectionIndex;
    boolean exitRequested;
    int compassSize;
    double distanceKm;
    int moveStep;
    boolean showDebug;
    Button pauseButton;
    boolean hasOperation;
    Button nextButton;
    int lastDistance;
    boolean announceSpeed;
    Button previousButton;
    boolean alertOnTurn;
    boolean activationFlag;
    SharedPreferences.Editor prefsEditor;
    boolean alertOnArrival;
    boolean fullSoundMode;
    long lastFixTime;
    boolean autoRecalc;
    boolean announcePassed;
    long lastUpdateTime;
    boolean autoCommit;
    boolean announceEnabled2;
    Timer timer;
    boolean batterySaverFlag;
    boolean announceSpeedKmh;
    boolean announceOn;
    boolean announceAltitude;
    Location currentLocation2;
    boolean alertCaution;
    boolean announceRemaining;
    Location targetLocation;
    boolean alertWarn;
    boolean announceDistance;
    Location lastLocation;
    boolean isRecording;
    boolean exportGpxFlag;
    Location startLocation;
    boolean active2;
    boolean waypointAnnounced;
    int lastVolume;
    boolean drivingMode;
    boolean inMedia;
    PowerManager.WakeLock wakeLock;
    int playIndex;
    boolean isSoundOn;
    boolean correctPodsFlag;
    AudioManager audioManager;
    int gradusSingle;
    boolean autoCenter;
    String kmFewForm;
    ComponentName mediaButtonComponent;
    int brightness;
    String kmOneForm;
    RemoteControlReceiver mediaButtonReceiver;
    int maxSpeed;
    boolean enableBeep;
    String lastLocationText;
    BroadcastReceiver statusReceiver;
    int alertDistance2;
    boolean gpsOffEnabled;
    String lastRoute;
    SharedPreferences prefs;
    int accuracy;
    boolean isSimulating;
    String currentWaypointName;
    IntentFilter filter;
    boolean isAutoSpeak;
    String clipText;
    LinearLayout buttonLayout;
    int gradusStep;
    boolean isSelecting;
    String arrivedMessage;
    int chasovMulti;
    boolean exitWhenDone;
    String currentDir;
    int sampleCount;
    boolean intervalEnabled;
    String soundFile;
    TextToSpeech tts;
    int countdown;
    boolean ttsEnabled;
    String marshrut;
    HashMap<String, String> ttsParams;
    int updateInterval = 15;
    int announcedCount = 0;
    int lastSelection = 0;
    int totalCount = 0;
    int unitCount = 0;
    int lastSegment = 0;
    int updateTimer = 0;
    boolean animateFlag = true;
    boolean alertNearby = false;
    boolean continuous = false;
    String announcementText = "";
    String destinationName = "";
    String routeData = "";
    String commandSuffix = "";
    float savedBearing = 0.0F;
    float shakeSum = 0.0F;
    double latitude = 0.0;
    double longitude = 0.0;
    Location currentLocation = null;
    LocationManager locationManager = null;
    List<String> routePoints = new ArrayList<String>();
    ArrayList<String> matchGroups = new ArrayList<String>();

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(List<String> requests, String permission) {
        // Returns true when granted, or when not granted but a rationale should be shown. Any
        // permission that is not granted is added to requests either way.
        boolean status = true;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            status = false;
            requests.add(permission);
            if (shouldShowRequestPermissionRationale(permission)) {
                status = true;
            }
        }
        return status;

    }

    // Announces the approach to the next route point or the remaining distance.
    private void updateNavigation() {
        if (gpsFixed && drivingMode) {
            checkProgress2();
        }

        // arrived is cleared within 100 of the point, whatever the radius.
        if (totalDistance <= 100) {
            arrived = false;
        }

        if (totalDistance <= radius) {
            // Location.bearingTo returns degrees in (-180, 180]. Adding 360 to negatives maps them
            // onto 0..359, so -90 becomes 270.
            bearingDeg = Math.round(currentLocation2.bearingTo(currentLocation));
            if (bearingDeg < 0)
                bearingDeg = bearingDeg + 360;

            autoCenterFlag = false;
            if (gpsFixed) {
                if (isSoundOn) {
                    announcementText = "ab;sel;";
                    appendAnnouncement(activeRouteIndex);
                    announcementText = announcementText + "propushena;";
                    // The announcement token above uses activeRouteIndex as it was before
                    // changeSelection. The bearing and the text message below are read after it,
                    // so they use whatever index and targetLocation changeSelection leaves.
                    changeSelection();
                    bearingToTarget = Math.round(currentLocation.bearingTo(targetLocation));
                    if (bearingToTarget < 0)
                        bearingToTarget = bearingToTarget + 360;
                    String message = prefs.getString("sel_propushena", "") + activeRouteIndex + " " + getCurrentName() + buildTurnMessage(bearingToTarget, bearingDeg);
                    announcementText = announcementText + commandSuffix;
                    statusText = message;
                    broadcastStatus(message, true);
                    // Resetting both here means the sound-on prefix is used only for the first
                    // announcement after isSoundOn is set.
                    isSoundOn = false; hitCount = 0;
                } else {
                    // && binds tighter than ||, so this is (firstPoint at index 1) or
                    // (announceDirection2 at the last index, size - 1). Either case broadcasts the
                    // getVpvMarshText text instead of a turn message.
                    if (firstPoint && activeRouteIndex == 1 || announceDirection2 && activeRouteIndex == routePoints.size() - 1) {
                        statusText = getVpvMarshText();
                        announced = true;
                        broadcastStatus(statusText, false);
                    } else {
                        announcementText = "vpcs;";
                        appendAnnouncement(activeRouteIndex);
                        changeSelection();
                        bearingToTarget = Math.round(currentLocation.bearingTo(targetLocation));
                        if (bearingToTarget < 0)
                            bearingToTarget = bearingToTarget + 360;
                        String message = prefs.getString("vpc_sel_marsh", "") + activeRouteIndex + " " + getCurrentName() + buildTurnMessage(bearingToTarget, bearingDeg);
                        announcementText = announcementText + commandSuffix;
                        statusText = message;
                        broadcastStatus(message, false);
                        isSoundOn = false; hitCount = 0;
                        waypointAnnounced = true;
                    }
                }
            } else {
                announcementText = "vpvmn;";
                statusText = prefs.getString("vpv_mest_nazn", "") + destinationName;
                // The announced flag limits this broadcast to once, however many fixes arrive
                // inside the radius without gpsFixed.
                if (!announced)
                    broadcastStatus(statusText, false);
                announced = true;
            }
        } else {
            // Outside the radius, the distance only counts down once it is within countdown, and
            // only while active2 is set.
            updateTargetIndex();
            if (totalDistance > countdown) {
                autoCenterFlag = false;
            } else {
                if (active2) {
                    // The closer to the point, the fewer calls are skipped between announcements
                    int step = totalDistance <= (countdown - radius) / 2 ? 1 : 2;
                    int value = totalDistance <= ((countdown - radius) / 2) / 2 ? 0 : step;
                    autoCenterFlag = true;
                    // gpsCount counts the calls skipped since the last announcement and is reset
                    // to 0 once one is made.
                    if (gpsCount < value) {
                        gpsCount++;
                        return;
                    }
                    gpsCount = 0;
                    announcementText = formatDistance(totalDistance);
                    // While paused, announcementText is still refreshed, but nothing is broadcast.
                    if (!paused) {
                        statusText = totalDistance + lastLocationText;
                        broadcastStatus(totalDistance + "", false);
                    }
                }
            }
        }

    }

    // Stores the settings as one ';'-separated line.
    public void saveSettings(String Dir, String Nfail) {
        // Each value is identified only by its position in the line. Reordering, inserting or
        // removing a field changes what every later position means. Booleans are written as
        // true/false, and a null String as "null". A ';' inside backgroundColor or textColor would
        // shift all following positions.
        String texcoh = carMode + ";" + alertOnTurn + ";" + alertOnArrival + ";" + isRecording + ";" + cycleMode + ";" + autoRecalc + ";" + autoCommit + ";" + batterySaverFlag + ";" + announceOn + ";" + showHints + ";" + alertCaution + ";" + alertWarn + ";" + announceDirection + ";" + gpsEnabled + ";" + alertOnDeviation + ";" + active2 + ";" + drivingMode + ";" + isAutoSpeak + ";" + autoCenter + ";" + fullSoundMode + ";" + enableBeep + ";" + isSimulating + ";" + gpsOffEnabled + ";" + isSelecting + ";" + announceEnabled + ";" + exitWhenDone + ";" + intervalEnabled + ";" + ttsEnabled + ";" + bearingLocked + ";" + dayNightFlag + ";" + continuous + ";" + playIndex + ";" +
                lastVolume + ";" + gradusSingle + ";" + brightness + ";" + maxSpeed + ";" + alertDistance2 + ";" + accuracy + ";" + countdown + ";" + radius + ";" + arrivalDistance + ";" + alertInterval + ";" + dataCount + ";" + eventCount + ";" + frameCount + ";" +
                updateInterval + ";" + gradusStep + ";" + chasovMulti + ";" + markerPosition + ";" + activeRouteIndex + ";" + lastSelection + ";" + totalCount + ";" + unitCount + ";" + lastSegment + ";" + waypointCount + ";" + gridOffset + ";" + farTolerance + ";" + compassSize + ";" + announceSpeed + ";" + headingMode + ";" + backgroundColor + ";" +
                textColor + ";" + announcePassed + ";" + announceEnabled2 + ";" + announceSpeedKmh + ";" + announceAltitude + ";" + announceRemaining + ";" + announceDistance + ";" + lastDistance + ";" + inMedia + ";" + correctPodsFlag;
        SdFiles.writeFile(Dir, Nfail, texcoh, this);

    }

    public void openMarshEditor() {
        // An empty routeData opens nothing. The result comes back under request code 11.
        if (routeData.length() != 0) {
            Intent intent = new Intent(this, RedactSelMarsh.class);
            intent.putExtra("ime", routeData);
            intent.putExtra("mar_poz", markerPosition);
            intent.putExtra("sel_poz", activeRouteIndex);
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
        // Rounds to 7 decimals and passes doubles, so 55.12345678 becomes 55.1234568.
        // openMarshEditor passes the same keys as strings.
        intent.putExtra("chirota", Math.rint(latitude * 10000000) / 10000000);
        intent.putExtra("dolgota", Math.rint(longitude * 10000000) / 10000000);
        intent.putExtra("proecsia", prefs.getString("proecsia_activ", ""));
        startActivityForResult(intent, 6);

    }

    public static boolean copyFile(String sourcePath, String destPath) {
        boolean result = true;
        try {
            File srcFile = new File(sourcePath);
            if (srcFile.isFile()) {
                File destFile = new File(destPath);
                InputStream in = new FileInputStream(srcFile);
                OutputStream out = new FileOutputStream(destFile);
                int bufferSize = 1024;
                byte[] buf = new byte[bufferSize];
                while (true) {
                    int len = in.read(buf);
                    // read returns -1 at end of stream, which ends the loop. A source that is not
                    // a regular file leaves the destination untouched.
                    if (len <= 0) {
                        break;
                    }
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                result = true;
            }
        } catch (IOException e) {
            result = true;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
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
        // Every non-granted permission is requested. The explaining dialog is shown first only
        // when at least one of them returned false from checkPermission. Both permissions share
        // request code 124.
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
        // 128 is PackageManager.GET_META_DATA. Matching is by substring, so any package whose name
        // contains namePart counts.
        for (ApplicationInfo info : getApplication().getPackageManager().getInstalledApplications(128)) {
            if (info.packageName.contains(namePart)) {
                return true;
            }
        }
        return false;
    }

    private void openShortcutProfile(int nomer, int vspol, String svai_id) {
        // svai_id holds comma-separated entries of the form profile/x/y. For example, entry
        // "p/55.7/37.6" gives profile "p" and coord "55.7,37.6". An entry with fewer than three
        // '/' parts throws ArrayIndexOutOfBoundsException.
        String[] massiv = svai_id.split(",")[vspol].split("/");
        String profil = massiv[0];
        String koord = massiv[1] + "," + massiv[2];
        Intent intent = new Intent(this, shortcut_profil.class);
        intent.putExtra("ime", profil);
        intent.putExtra("coord", koord);
        startActivityForResult(intent, 2);
    }

    private void resetPlayback() {
        advanceRoute(0, false, false, false);
    }

    private void scheduleTimer() {
        timer = new Timer();
        // The delay is announcedCount seconds, so 3 gives 3000 ms and 0 runs at once.
        timer.schedule(new RefreshTask(), announcedCount * INTERVAL);
    }

    // Converts a degrees/minutes[/seconds] string into decimal degrees, cut to 9 characters.
    public static String parseCoordinate(String coord) {
        // All four marks (°, ', ′ and ") are unified to ″ so a single split handles them. For
        // example, 55°45'30" gives [55, 45, 30], because split drops the trailing empty part.
        String delimit = String.valueOf(coord.replace('\u00B0', '\u2033').replace('\'', '\u2033').replace('\u2032', '\u2033').replace('\"', '\u2033'));

        List<String> parsed = new LinkedList<String>(Arrays.asList(delimit.split("(\u2033)")));

        double degrs, min, sec, degr;

        // Two parts are read as degrees and minutes. Anything else is read as degrees, minutes and
        // seconds, so a single part throws IndexOutOfBoundsException.
        if (parsed.size() == 2) {
            degrs = Double.valueOf(parsed.get(0)).doubleValue();
            min = Double.valueOf(parsed.get(1)).doubleValue();
            degr = degrs + min / 60;
        } else {
            degrs = Double.valueOf(parsed.get(0)).doubleValue();
            min = Double.valueOf(parsed.get(1)).doubleValue();
            sec = Double.valueOf(parsed.get(2)).doubleValue();
            degr = degrs + min / 60 + sec / 3600;
        }
        String result = Double.toString(degr);
        // This truncates rather than rounds. 55 + 45/60 + 30/3600 = 55.758333… becomes
        // "55.758333". The sign and integer digits count toward the 9 characters, so 123.456789
        // keeps only "123.45678".
        if (result.length() > 9) {
            result = result.substring(0, 9);
        }
        return result;
    }

    /**
     * Example: 55.75 becomes 55, then 0.75 × 60 = 45, then 0 seconds, giving 55°45'0.000''. The
     * decimal separator of the seconds follows the default locale.
     */
    public static String toDegreesMinutes(double latitude) {
        double res = latitude;
        int firstStep = (int) res;
        double firstNumber = firstStep;
        res = res - firstNumber;
        res = res * 60;
        int thirdStep = (int) res;
        res = res - thirdStep;

        res = res * 60;
        DecimalFormat df = new DecimalFormat("#0.000");
        String latitude2 = df.format(res);
        String latstring = String.format("" + "%d" + "°" + "%d" + "'" + "%s" + "''" + "", firstStep, thirdStep, latitude2);
        return latstring;
    }

    private double roundToScale(double value, int scale) {
        // new BigDecimal(double) takes the exact binary value, so 2.675 (stored as 2.67499…)
        // becomes 2.67 at scale 2, even with HALF_UP.
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public void playMedia(String media_marsh) {
        // Without intervalEnabled, the service starts with no file check and also receives
        // in_media.
        if (!intervalEnabled) {
            paused = true;
            startService(new Intent(this, MouServicePlauMedia.class)
                    .putExtra("ime", media_marsh)
                    .putExtra("ind", intervalEnabled)
                    .putExtra("Dir", baseDirectory)
                    .putExtra("in_media", inMedia));
            return;
        }
        // The file name has ';' replaced by ':', so "a;b" is looked up as baseDirectory/a:b.mp3.
        // The toast still shows the name with ';'.
        String sss = media_marsh.replaceAll(";", ":");
        if (new File(baseDirectory + "/" + sss + ".mp3").exists()) {
            // paused is set only when the service is actually started.
            paused = true;
            startService(new Intent(this, MouServicePlauMedia.class)
                    .putExtra("ime", media_marsh)
                    .putExtra("ind", intervalEnabled)
                    .putExtra("Dir", baseDirectory));
        } else {
            Toast.makeText(MainActivity.this, media_marsh + ".mp3" + " File not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the first parent match is searched. Child matches are inserted at indices 0 and 1,
     * which pushes earlier entries of matchGroups back. With a single child match, that one entry
     * stays inserted and false is returned.
     */
    public boolean extractTwoMatches(Pattern parentPattern, Pattern childPattern, String input) {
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
         * The Handler is bound to the looper of the thread that constructs this task, so the
         * posted body runs there and not on the Timer thread.
         */
        Handler handler = new Handler();

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancelling first makes each scheduleTimer call fire this body once.
                    cancelTimer();
                    startLocationUpdates();
                    routeActive = true;
                    requestSpeech();
                }
            });
        }
    }
}
