package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends b_2 implements LocationListener, GpsStatus.Listener, SensorEventListener,
        TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener, View.OnTouchListener {
    int setting36;
    boolean guidanceOption;
    int setting37;
    boolean routeLoaded;
    int routeCount;
    boolean menuReady;
    private Menu optionsMenu;
    int lastCommand;
    boolean setting13;
    String coordMessage;
    Context appContext;
    int setting40;
    boolean setting14;
    int setting41;
    boolean gpsEnabled;
    int pointCount;
    boolean autoPassPoints;
    int trackCount;
    String workDir;
    int routeNumber;
    int routePosition;
    String profileName;
    int screenMode;
    boolean passBackward;
    String basePath;
    int selectedPoint;
    boolean passForward;
    boolean setting24;
    boolean restoreDefaults;
    int soundId;
    int counter;
    boolean exporting;
    boolean importing;
    boolean speaking;
    boolean setting9;
    int setting52;
    boolean setting12;
    double targetLatitude;
    int setting53;
    boolean setting0;
    double targetLongitude;
    int setting54;
    boolean setting4;
    int signalCount;
    int setting55;
    boolean paused;
    Button targetButton;
    int vibration;
    boolean setting31;
    Button controlButton;
    boolean setting1;
    boolean recording;
    SharedPreferences.Editor prefsEditor;
    boolean setting2;
    boolean setting19;
    boolean setting5;
    boolean setting56;
    boolean setting6;
    boolean setting57;
    boolean setting7;
    boolean setting58;
    boolean setting8;
    boolean setting59;
    boolean setting10;
    boolean setting60;
    boolean setting11;
    boolean setting61;
    boolean setting3;
    boolean trackSelected;
    boolean setting15;
    boolean firstStart;
    int setting30;
    boolean setting16;
    boolean inMedia;
    int setting29;
    boolean correctPrompts;
    int setting32;
    boolean setting18;
    String statusText;
    int setting33;
    int setting46;
    boolean setting20;
    String lastMessage;
    int setting34;
    boolean setting22;
    SharedPreferences prefs;
    int setting45;
    boolean setting21;
    String speechText;
    int setting43;
    boolean setting23;
    int setting44;
    boolean setting25;
    String trackName;
    boolean setting26;
    String fileName;
    int setting35;
    boolean setting27;
    String routeName;
    int setting42 = 15;
    int setting48 = 0;
    int setting49 = 0;
    int setting50 = 0;
    int setting51 = 0;
    // Follow-up action requested by the screen that returned a result
    int nextAction = 0;
    boolean firstFix = true;
    boolean setting17 = false;
    String messageTag = "";
    String targetName = "";
    String routeData = "";
    double currentLatitude = 0.0;
    double currentLongitude = 0.0;
    Location lastLocation = null;
    List<String> pointNames = new ArrayList<>();
    ArrayList<String> linkParts = new ArrayList<>();

    // Handles the results returned by the app's other screens, keyed by request code
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // One editor is made for the whole call and shared as `editor` and `prefsEditor`, so a put
        // through either name is written by a commit through the other.
        SharedPreferences.Editor editor = prefs.edit();
        this.prefsEditor = editor;
        // Only RESULT_OK (-1) is handled; a cancelled or failed screen skips everything here,
        // including the follow-up action at the end.
        if (resultCode == -1) {
            int intExtra;
            // Leaving this block with `break handled` skips the reset of intExtra below, so the
            // follow-up action still sees the position chosen in case 11. A plain `break` leaves
            // only the switch, and intExtra is then set to 0.
            handled: {
                switch (requestCode) {
                    case 1:
                        targetName = intent.getStringExtra("ime");
                        // Both coordinate extras must be present and numeric. A missing extra
                        // throws NullPointerException and bad text throws NumberFormatException.
                        targetLatitude = Double.valueOf(intent.getStringExtra("chirota"));
                        targetLongitude = Double.valueOf(intent.getStringExtra("dolgota"));
                        // The start mode defaults to 0 here, while case 12 always starts with mode
                        // 1.
                        startNavigation(intent.getIntExtra("bisstart", 0));
                        break;
                    case 2:
                        finish();
                        break;
                    case 3:
                        if (setting27) {
                            showText(intent.getStringExtra("about_text"));
                            showText(intent.getStringExtra("about_text1"));
                        }
                        break;
                    case 4:
                        // The follow-up code is stored before the chosen action runs, and it is
                        // acted on after the switch.
                        this.nextAction = intent.getIntExtra("sled", 0);
                        switch (intent.getIntExtra("poz_upr", 0)) {
                            case 1:
                                showPointList();
                                break;
                            case 2:
                                createNewBase();
                                break;
                            case 4:
                                showTrack();
                                break;
                            case 5:
                                startRecording();
                                break;
                            case 6:
                                stopRecording();
                                break;
                            case 7:
                                showPointOnMap(selectedPoint, true);
                                break;
                            case 8:
                                showPointOnMap(selectedPoint, false);
                                break;
                            case 9:
                                showPointOnMap(0, false);
                                break;
                            case 10:
                                clearRoute();
                                break;
                            case 11:
                                {
                                    double lat = currentLatitude;
                                    // A coordinate of exactly 0.0 is taken as "no fix yet". Both
                                    // values must be non-zero before the location is opened.
                                    if (lat != 0.0) {
                                        double lon = currentLongitude;
                                        if (lon != 0.0) {
                                            openLocation(lat, lon);
                                            // This break leaves only the inner switch. The outer
                                            // case then ends at its own break.
                                            break;
                                        }
                                    }
                                    // The chained assignment keeps the shown text in coordMessage
                                    // as well.
                                    String s = coordMessage = prefs.getString("coord_ne_opred", "");
                                    messageTag = "snu;";
                                    showMessage(s, false);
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
                        processPointIntent(intent);
                        break;
                    case 7:
                        {
                            // `editor` is the same object as prefsEditor, so the next commit
                            // writes this path.
                            editor.putString("Dir_gpx", intent.getStringExtra("nastr39"));
                            this.prefsEditor.commit();
                            // This is the same path just stored under "Dir_gpx". Its extension
                            // picks the reader below, and the delete and rename steps use it.
                            String stringExtra = intent.getStringExtra("nastr39");
                            if (intent.getBooleanExtra("ehsport_kml", false)) {
                                readGpx(true);
                                writeKml(null);
                            } else if (intent.getBooleanExtra("ehsport_gpx", false)) {
                                readKml();
                                writeGpx(null);
                            } else if (intent.getBooleanExtra("ehsport_ay", false)) {
                                if (stringExtra.contains(".gpx")) {
                                    readGpx(true);
                                } else {
                                    readKml();
                                }
                                // The names are appended to whatever routeData already holds. An
                                // empty pointNames throws here. For example, ["A","B","C"] appends
                                // "A//B;C;///": the first name ends with "//", every later name
                                // ends with ";", and "///" closes the entry.
                                routeData = routeData + pointNames.get(0) + "//";
                                for (int index = 1; index < pointNames.size(); index++) {
                                    routeData = routeData + pointNames.get(index) + ";";
                                }
                                routeData = routeData + "///";
                            }
                            // The export above has already run. A selected track only clears the
                            // flag and skips the delete, rename and reload steps.
                            if (trackSelected) {
                                Toast.makeText(getApplicationContext(),
                                        "\u0422\u0440\u0435\u043a\u0438 \u044d\u043a\u0441\u043f\u043e\u0440\u0442\u0443 \u043d\u0435 \u043f\u043e\u0434\u043b\u0435\u0436\u0430\u0442!",
                                        0).show();
                                trackSelected = false;
                                break;
                            }
                            // A delete request wins over a rename, and the list is reloaded after
                            // either one.
                            if (intent.getBooleanExtra("ud", false)) {
                                removeFile(new File(stringExtra));
                                reloadRouteList();
                                break;
                            }
                            if (intent.getBooleanExtra("per", false)) {
                                String newPath = intent.getStringExtra("NOW");
                                File file = new File(stringExtra);
                                // "Dir_gpx" is pointed at the new name whenever the old file
                                // existed. The result of renameTo is not checked.
                                if (file.exists()) {
                                    file.renameTo(new File(newPath));
                                    this.prefsEditor.putString("Dir_gpx", newPath);
                                    this.prefsEditor.commit();
                                }
                            }
                            reloadRouteList();
                            break;
                        }
                    case 8:
                        selectRoute(intent.getStringExtra("ime"));
                        updateRouteView();
                        break;
                    case 9:
                        addPointRecord(intent.getStringExtra("ime") + "/" + intent.getStringExtra("chirota") + "/"
                                + intent.getStringExtra("dolgota"));
                        break;
                    case 10:
                        {
                            routeData = intent.getStringExtra("ime");
                            routeNumber = intent.getIntExtra("marnum", 0);
                            routePosition = intent.getIntExtra("mar_poz", 0);
                            this.prefsEditor.putString("virez_marsh", intent.getStringExtra("virezani_marshrut"));
                            this.prefsEditor.commit();
                            updateRouteView();
                            // An export request ends the case, so the base-creation and download
                            // flags are ignored. A GPX request takes precedence over KML.
                            if (intent.getBooleanExtra("ind_imp_gpx", false)) {
                                writeGpx(routeData);
                                break;
                            }
                            if (intent.getBooleanExtra("ind_imp_kml", false)) {
                                writeKml(routeData);
                                break;
                            }
                            if (intent.getBooleanExtra("soz_nov_baz", false)) {
                                createNewBase();
                            }
                            if (intent.getBooleanExtra("ind_down", false)) {
                                selectedPoint = 0;
                                // A non-zero route position only reloads the list; loadRoute runs
                                // only for position 0.
                                if (routePosition != 0) {
                                    reloadRouteList();
                                    break;
                                }
                                loadRoute();
                            }
                            break;
                        }
                    case 11:
                        {
                            if (intent.getBooleanExtra("r6", false)) {
                                openLocation(Double.valueOf(intent.getStringExtra("chirota")),
                                        Double.valueOf(intent.getStringExtra("dolgota")));
                                break;
                            }
                            routeData = intent.getStringExtra("ime");
                            routePosition = intent.getIntExtra("mar_poz", 0);
                            intExtra = intent.getIntExtra("sel_poz", 0);
                            if (routePosition == 0) {
                                String stringExtra = intent.getStringExtra("nam_sel");
                                // The pattern "(,)" matches a single comma, so this splits on
                                // commas, and String.split drops trailing empty strings. Wrapping
                                // the fixed-size Arrays.asList result in a LinkedList lets later
                                // code add and remove names.
                                pointNames = new LinkedList<>(Arrays.asList(stringExtra.split("(,)")));
                                if (intent.getBooleanExtra("izm", false)) {
                                    SharedPreferences.Editor ed;
                                    String s;
                                    // The stored path's extension chooses the writer. The path is
                                    // then rewritten as basePath + "GPX/" + first name +
                                    // extension; for example, basePath "/x/" with first name
                                    // "Home" gives "/x/GPX/Home.gpx". If neither extension is
                                    // found, the commit below stores nothing new.
                                    if (prefs.getString("Dir_gpx", "").contains(".gpx")) {
                                        writeGpx(stringExtra);
                                        ed = this.prefsEditor;
                                        s = basePath + "GPX/" + pointNames.get(0) + ".gpx";
                                        ed.putString("Dir_gpx", s);
                                    } else if (prefs.getString("Dir_gpx", "").contains(".kml")) {
                                        writeKml(stringExtra);
                                        ed = this.prefsEditor;
                                        s = basePath + "GPX/" + pointNames.get(0) + ".kml";
                                        ed.putString("Dir_gpx", s);
                                    }
                                    this.prefsEditor.commit();
                                }
                            } else {
                                updateRouteView();
                            }
                            // A short-route request ends here through `break handled`. The
                            // clipboard, guidance and list steps are skipped, and intExtra keeps
                            // the chosen position.
                            if (intent.getBooleanExtra("short", false)) {
                                String stringExtra = intent.getStringExtra("nam_sel");
                                showShortRoute(routePosition, intExtra, stringExtra);
                                break handled;
                            }
                            // The result must always carry a "Clip" extra, because a missing one
                            // makes equals throw. An empty string means there is nothing to copy.
                            if (!intent.getStringExtra("Clip").equals("")) {
                                (this.prefsEditor = prefs.edit()).putString("clip_ed", intent.getStringExtra("Clip"));
                                this.prefsEditor.commit();
                                String[] parts = intent.getStringExtra("Clip").split("/");
                                // Only a value with exactly three "/"-separated parts is copied,
                                // reformatted as "a b,c"; for example, "P/1.5/2.5" becomes "P
                                // 1.5,2.5".
                                if (parts.length == 3) {
                                    String s = parts[0] + " " + parts[1] + "," + parts[2];
                                    ((ClipboardManager) getSystemService("clipboard")).setText(s);
                                }
                            }
                            int startMode = intent.getIntExtra("bi_start", 0);
                            passBackward = intent.getBooleanExtra("p_s_nazad", false);
                            boolean forward = passForward = intent.getBooleanExtra("p_s_vpered", false);
                            // Because of short-circuit evaluation, trackSelected is assigned only
                            // when a pass direction was requested; otherwise it keeps its earlier
                            // value. Guidance along a track clears both directions and forces
                            // start mode 0.
                            if ((passBackward || forward) && (trackSelected = intent.getBooleanExtra("Trek", false))) {
                                passBackward = false;
                                passForward = false;
                                Toast.makeText(this,
                                        "\u0412\u0435\u0434\u0435\u043d\u0438\u0435 \u043f\u043e \u0442\u0440\u0435\u043a\u0443 \u043d\u0435 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e.",
                                        0).show();
                                startMode = 0;
                            }
                            boolean onMap = intent.getBooleanExtra("na_cartu", false);
                            boolean send = intent.getBooleanExtra("otpr", false);
                            // When the point is only shown on the map, selectedPoint keeps its
                            // previous value.
                            if (!onMap) {
                                selectedPoint = intExtra;
                            }
                            boolean centerGeo = intent.getBooleanExtra("c_geo", false);
                            // Guidance toward a point needs a position above 0. Otherwise the
                            // target coordinates are zeroed before guidance begins.
                            if (selectedPoint > 0 && !onMap) {
                                if (passBackward || passForward) {
                                    autoPassPoints = true;
                                }
                                // With both setting2 and setting7 on, guidanceOption is forced off
                                // regardless of setting22.
                                if (setting2 && setting7) {
                                    guidanceOption = false;
                                } else {
                                    guidanceOption = setting22;
                                }
                            } else {
                                targetLatitude = 0.0;
                                targetLongitude = 0.0;
                            }
                            beginGuidance(startMode, centerGeo, send, true);
                            if (onMap) {
                                showPointOnMap(intExtra, false);
                            }
                            if (intent.getBooleanExtra("ovb", false)) {
                                showPointList();
                            }
                            // Leaving through `break handled` keeps intExtra so that follow-up
                            // action 2 opens the same point.
                            break handled;
                        }
                    case 12:
                        {
                            String stringExtra = intent.getStringExtra("ime");
                            String s;
                            if (stringExtra.contains("http://")) {
                                s = "http://";
                                stringExtra = stringExtra.substring(0, stringExtra.indexOf(s));
                            } else if (stringExtra.contains("https://")) {
                                s = "https://";
                                stringExtra = stringExtra.substring(0, stringExtra.indexOf(s));
                            }
                            if (intent.getBooleanExtra("sohranit", false)) {
                                // parseLink must leave at least four entries in linkParts. Java
                                // evaluates the arguments left to right, so the entries are
                                // consumed from the front in order.
                                if (parseLink(intent.getStringExtra("ime"))) {
                                    savePoint(stringExtra, linkParts.remove(0), linkParts.remove(0), linkParts.remove(0),
                                            linkParts.remove(0), false);
                                }
                                break;
                            }
                            targetName = stringExtra;
                            targetLatitude = Double.valueOf(intent.getStringExtra("chirota"));
                            targetLongitude = Double.valueOf(intent.getStringExtra("dolgota"));
                            startNavigation(1);
                            break;
                        }
                    case 13:
                        this.nextAction = intent.getIntExtra("sled", 0);
                        break;
                    case 14:
                        if (intent.getBooleanExtra("ved_sel", false)) {
                            targetName = intent.getStringExtra("ime");
                            targetLatitude = intent.getDoubleExtra("chirota", 0.0);
                            targetLongitude = intent.getDoubleExtra("dolgota", 0.0);
                            targetButton.setText(prefs.getString("vibr_sel", "") + targetName);
                            // setting21 is forced on only for this updateTarget call. It is
                            // restored only if the call returns normally.
                            boolean savedSetting21 = this.setting21;
                            this.setting21 = true;
                            updateTarget();
                            this.setting21 = savedSetting21;
                            break;
                        }
                        processPointIntent(intent);
                        break;
                    case 15:
                        {
                            String stringExtra = intent.getStringExtra("chirota");
                            // In this result the coordinate extra holds two comma-separated
                            // values. Fewer than two makes remove(0) throw.
                            List<String> list = new LinkedList<>(Arrays.asList(stringExtra.split("(,)")));
                            addPointRecord(intent.getStringExtra("ime") + "/" + list.remove(0) + "/"
                                    + list.remove(0));
                            break;
                        }
                    case 16:
                        {
                            inMedia = intent.getBooleanExtra("in_media", false);
                            setting0 = intent.getBooleanExtra("nastr0", false);
                            setting1 = intent.getBooleanExtra("nastr1", false);
                            setting2 = intent.getBooleanExtra("nastr2", false);
                            setting3 = intent.getBooleanExtra("nastr3", false);
                            setting4 = intent.getBooleanExtra("nastr4", false);
                            setting5 = intent.getBooleanExtra("nastr5", false);
                            setting6 = intent.getBooleanExtra("nastr6", false);
                            setting7 = intent.getBooleanExtra("nastr7", false);
                            setting8 = intent.getBooleanExtra("nastr8", false);
                            setting9 = intent.getBooleanExtra("nastr9", false);
                            setting10 = intent.getBooleanExtra("nastr10", false);
                            setting11 = intent.getBooleanExtra("nastr11", false);
                            setting12 = intent.getBooleanExtra("nastr12", false);
                            setting13 = intent.getBooleanExtra("nastr13", false);
                            setting14 = intent.getBooleanExtra("nastr14", false);
                            setting15 = intent.getBooleanExtra("nastr15", false);
                            setting16 = intent.getBooleanExtra("nastr16", false);
                            setting17 = intent.getBooleanExtra("nastr17", false);
                            setting18 = intent.getBooleanExtra("nastr18", false);
                            setting19 = intent.getBooleanExtra("nastr19", false);
                            setting20 = intent.getBooleanExtra("nastr20", false);
                            this.setting21 = intent.getBooleanExtra("nastr21", false);
                            setting22 = intent.getBooleanExtra("nastr22", false);
                            setting23 = intent.getBooleanExtra("nastr23", false);
                            setting24 = intent.getBooleanExtra("nastr24", false);
                            setting25 = intent.getBooleanExtra("nastr25", false);
                            setting26 = intent.getBooleanExtra("nastr26", false);
                            setting27 = intent.getBooleanExtra("nastr27", false);
                            restoreDefaults = intent.getBooleanExtra("nastr28", false);
                            this.setting31 = intent.getBooleanExtra("nastr31", false);
                            setting29 = intent.getIntExtra("nastr29", 0);
                            setting30 = intent.getIntExtra("nastr30", 0);
                            setting32 = intent.getIntExtra("nastr32", 0);
                            setting33 = intent.getIntExtra("nastr33", 0);
                            setting34 = intent.getIntExtra("nastr34", 0);
                            this.setting35 = intent.getIntExtra("nastr35", 0);
                            setting36 = intent.getIntExtra("nastr36", 0);
                            setting37 = intent.getIntExtra("nastr37", 0);
                            routeCount = intent.getIntExtra("nastr38", 0);
                            workDir = intent.getStringExtra("nastr39");
                            setting40 = intent.getIntExtra("nastr40", 0);
                            setting41 = intent.getIntExtra("nastr41", 0);
                            setting42 = intent.getIntExtra("nastr42", 0);
                            setting43 = intent.getIntExtra("nastr43", 0);
                            setting44 = intent.getIntExtra("nastr44", 0);
                            setting45 = intent.getIntExtra("nastr45", 0);
                            this.setting46 = intent.getIntExtra("nastr46", 0);
                            profileName = intent.getStringExtra("Prof");
                            setting48 = intent.getIntExtra("nastr48", 0);
                            setting49 = intent.getIntExtra("nastr49", 0);
                            setting50 = intent.getIntExtra("nastr50", 0);
                            setting51 = intent.getIntExtra("nastr51", 0);
                            setting52 = intent.getIntExtra("nastr52", 0);
                            setting53 = intent.getIntExtra("nastr53", 0);
                            setting54 = intent.getIntExtra("nastr54", 0);
                            setting55 = intent.getIntExtra("nastr55", 0);
                            setting56 = intent.getBooleanExtra("nastr56", false);
                            setting57 = intent.getBooleanExtra("nastr57", false);
                            this.setting58 = intent.getBooleanExtra("nastr58", false);
                            setting59 = intent.getBooleanExtra("nastr59", false);
                            setting60 = intent.getBooleanExtra("nastr60", false);
                            setting61 = intent.getBooleanExtra("nastr61", false);
                            String stringExtra = intent.getStringExtra("nastr62");
                            // The old language is read before the new one is put, so the
                            // comparison below can detect a change. Nothing is committed until the
                            // commit further down.
                            String oldLanguage = prefs.getString("Dir_language", "");
                            this.prefsEditor.putString("Dir_language", intent.getStringExtra("nastr62"));
                            this.nextAction = intent.getIntExtra("sled", 0);
                            vibration = intent.getIntExtra("vibr", 0);
                            correctPrompts = intent.getBooleanExtra("ind_cor_pods", false);
                            // The profile is saved even when the name is empty; the toast appears
                            // only for a non-empty name.
                            if (intent.getBooleanExtra("ind_save_prof", false)) {
                                saveProfile("Profili/", profileName);
                                if (!profileName.equals("")) {
                                    Toast.makeText(this,
                                            prefs.getString("profil-", "") + profileName + prefs.getString("sohranen", ""), 0).show();
                                }
                            }
                            if (intent.getBooleanExtra("ind_vib_prof", false)) {
                                loadProfile(profileName);
                            }
                            if (intent.getBooleanExtra("upr_sel", false)) {
                                announce(getString(prefs.getBoolean("ru_us", false) ? ru.ixrotor.ayay.R.string.str5
                                        : ru.ixrotor.ayay.R.string.strus5), 5);
                            }
                            this.prefsEditor.commit();
                            // Any language file other than "ru_local.txt" turns setting27 on, even
                            // when the language is unchanged.
                            if (!stringExtra.contains("ru_local.txt")) {
                                setting27 = true;
                            }
                            if (!stringExtra.equals(oldLanguage)) {
                                // After this loop, s holds the last path segment; for example,
                                // "/sd/lang/en.txt" gives "en.txt". A path without "/" leaves s
                                // empty, which is stored as ru_us false.
                                String[] parts = stringExtra.split("/");
                                String s = "";
                                String s1 = "";
                                for (int index = 0; index < parts.length - 1; index++) {
                                    s1 = s1 + parts[index] + "/";
                                    if (index == parts.length - 2) {
                                        s = parts[index + 1];
                                    }
                                }
                                if (!s.contains("ru_local.txt")) {
                                    setting27 = true;
                                    this.prefsEditor.putBoolean("ru_us", false);
                                } else {
                                    this.prefsEditor.putBoolean("ru_us", true);
                                }
                                this.prefsEditor.commit();
                                loadLanguage(stringExtra, s);
                                reloadStrings();
                                // This needs the options menu to be created already and to hold at
                                // least seven items. Items 2 and 4, and items 3 and 5, take the
                                // same titles.
                                optionsMenu.getItem(0).setTitle(prefs.getString("uprsel", ""));
                                optionsMenu.getItem(1).setTitle(prefs.getString("cont_menu1", ""));
                                optionsMenu.getItem(2).setTitle(prefs.getString("nastr", ""));
                                optionsMenu.getItem(3).setTitle(prefs.getString("o_proge", ""));
                                optionsMenu.getItem(4).setTitle(prefs.getString("nastr", ""));
                                optionsMenu.getItem(5).setTitle(prefs.getString("o_proge", ""));
                                optionsMenu.getItem(6).setTitle(prefs.getString("vihod", ""));
                                updateTexts();
                                updateButtons();
                            }
                            // Settings are applied before "Dir" is stored, and before the defaults
                            // are restored.
                            applySettings(true);
                            this.prefsEditor.putString("Dir", workDir);
                            this.prefsEditor.commit();
                            // The reset runs after the new values were applied. The flag is then
                            // cleared and the profile name becomes the default label.
                            if (restoreDefaults) {
                                resetDefaults();
                                Toast.makeText(this, prefs.getString("po_umol", ""), 0).show();
                                restoreDefaults = false;
                                profileName = prefs.getString("po_umol", "");
                            }
                            break;
                        }
                    case 17:
                        {
                            editor.putString("kk1", intent.getStringExtra("nastr_s3"));
                            this.prefsEditor.putString("kk2", intent.getStringExtra("nastr_s2"));
                            this.prefsEditor.commit();
                            break;
                        }
                    case 18:
                        {
                            // The mask keeps only the read (1) and write (2) URI grant flags,
                            // which is what takePersistableUriPermission accepts.
                            int flags = intent.getFlags() & 3;
                            // Below API 21 the grant is not made persistent and lasts only as long
                            // as the system keeps it.
                            if (Build.VERSION.SDK_INT >= 21) {
                                appContext.getContentResolver().takePersistableUriPermission(intent.getData(), flags);
                            }
                            a.a.a.e.a_2 folder = a.a.a.e.a_2.b(this, intent.getData());
                            this.prefsEditor.putString("papca_ay", folder.d().toString());
                            // apply writes in the background, unlike the commits used elsewhere in
                            // this method.
                            this.prefsEditor.apply();
                            // Each missing entry is created on its own. A failure is logged and
                            // the remaining entries are still tried.
                            if (!existsInFolder(intent.getData(), "language")) {
                                try {
                                    createDirectory(folder.d(), "language");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!existsInFolder(intent.getData(), "Profili")) {
                                try {
                                    createDirectory(folder.d(), "Profili");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!existsInFolder(intent.getData(), "nastroici_AyAy")) {
                                try {
                                    createFile(intent.getData(), "nastroici_AyAy", "");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!existsInFolder(intent.getData(), "Marshrut.txt")) {
                                try {
                                    createFile(intent.getData(), "Marshrut.txt", "");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            existsInFolder(Uri.parse(prefs.getString("language", null)), "ru_local.txt");
                            break;
                        }
                    default:
                        break;
                }
                intExtra = 0;
            }
            // intExtra is 0 here unless case 11 ended with `break handled`.
            int nextAction = this.nextAction;
            String string;
            int code;
            // Code 1 announces message 9 and code 3 announces message 4, in the language chosen by
            // "ru_us". Code 2 opens the point on the map and is the only code cleared here. Any
            // other code does nothing.
            if (nextAction == 1) {
                string = getString(prefs.getBoolean("ru_us", false) ? ru.ixrotor.ayay.R.string.str9
                        : ru.ixrotor.ayay.R.string.strus9);
                code = 9;
            } else {
                if (nextAction == 2) {
                    showPointOnMap(intExtra, false);
                    this.nextAction = 0;
                    return;
                }
                if (nextAction != 3) {
                    return;
                }
                if (prefs.getBoolean("ru_us", false)) {
                    string = getString(ru.ixrotor.ayay.R.string.str4);
                    code = 4;
                } else {
                    code = 4;
                    string = getString(ru.ixrotor.ayay.R.string.strus4);
                }
            }
            announce(string, code);
        }
    }
}
