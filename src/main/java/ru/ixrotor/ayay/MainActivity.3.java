package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import storage.SdFiles;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends b_2 implements
        LocationListener, GpsStatus.Listener,
        SensorEventListener,
        TextToSpeech.OnUtteranceCompletedListener, //для голосов tts
        TextToSpeech.OnInitListener, View.OnTouchListener
         {
    boolean arrived;
    int maxSpeed;
    int countdown;
    String gongText;
    int eventCount;
    boolean routeActive;
	int hitCount;//подсчет обнаружений штурмана по курсу
    boolean paused;
    int pointIndex;
    boolean active;
    String appDirectory;
    int sampleCount;
    boolean active2;
    boolean active3;
    boolean announced;
    boolean gpsFixed;
    float bearingToTarget;
    int dataCount;
    boolean firstPoint;
	float currentBearing;//текущий угол движения
    int routeIndex;
    boolean announceNext;
    int bearingStep;
    boolean ended;
	float savedBearing;//угол штурмана по началу планирования
    boolean pendingGong;
    boolean arrivalReached;
    int bearingDeg;
    boolean announceAltitude;
    double distanceKm;
    int announcedCount;
    boolean announceEnabled;
    Button pauseButton;
    boolean showHints;
    Button toggleButton;
    boolean bearingLocked;
    boolean batterySaverFlag;
    SharedPreferences.Editor prefsEditor;
    boolean alertOnArrival;
    boolean drivingMode;
    boolean autoCommit;
    boolean alertOnTurn;
    boolean announceRemaining;
    boolean announceDistance;
    Location lastAnnouncedLocation;
    boolean isRecording;
    boolean gpsFixed2;
    boolean announceSpeed;
    boolean exportGpxFlag;
    String currentWaypointName;
    String lastRoute;
    int stepCount;
    String lastLocationText;
    BroadcastReceiver statusReceiver;
    boolean gpsOffEnabled;
    String kmOneForm;
    SharedPreferences prefs;
    String kmFewForm;
    String clipText;
    String arrivedMessage;
    String currentDir;
    String importPath;
    int stateIndex;
    String currentFilePath;
    int lastSelection = 0;
    int arrivalDistance = 0;
    int totalCount = 0;
    int unitCount = 0;
    boolean animateFlag = true;
    boolean hasAccuracy = false;
    String announcementText = "";
    String destinationName = "";
    String commandSuffix = "";
    double latitude = 0.0;
    double longitude = 0.0;
    Location currentLocation = null;
    /**
     * The first entry is the route name, and the others are "name/lat/lon" strings.
     */
    List<String> routePoints = new ArrayList<>();
    ArrayList<String> matchGroups = new ArrayList<>();


	public void updateNavigation2() {
        if (paused) {
            return;
        }

        if (announceNext && !routeActive) {
            advanceStep();
        }

        updateNavigation();
        // Checked again because updateNavigation can set paused.
        if (paused) {
            return;
        }
        // First pass after arrival: the gong plays only when arrivalDistance is nonzero. The
        // arrival spot becomes the reference for the movement measured below.
        if (routeActive && !arrivalReached) {
            if (arrivalDistance != 0) {
                String gong = gongText = prefs.getString("gong", "");
                announcementText = "pr;";
                broadcastStatus(gong, true);
            }
            lastAnnouncedLocation = currentLocation;
            arrivalReached = true;
            //дополнительное очищение значений
            currentLocation.removeBearing();
            currentLocation.removeSpeed();
            routeIndex++;

        }

        if (routeActive) {
            // Below 1.4 km to the target, no turn advice is given.
            if (distanceKm < 1.4) {
                return;
            }

            double movedDistance = currentLocation.distanceTo(lastAnnouncedLocation);
            // Act only once the walker has moved at least arrivalDistance meters, rounded, from
            // the arrival spot. With arrivalDistance 0 this is true on every call.
            if (Math.round(movedDistance) >= arrivalDistance) {
            	// Bearings of 355 and above are treated as 0, so readings just below north compare
            	// equal to ones just above it.
            	if (currentBearing >= 355) {
            		currentBearing = 0;
			}
                // With fewer than two hits the current bearing is stored for comparison. The
                // announcement waits for a later call whose bearing still matches it.
                if (hitCount < 2) {
                    savedBearing = currentBearing;
                    advanceStep();
                }
                else {
                    hitCount = 0;
                    // If the direction changed since it was saved, hitCount is set to 1 and no
                    // turn is announced on this call.
                    if (isAngleDifferent(savedBearing, currentBearing)) {
                        hitCount = 1;
                        return;
                    }
                    String message = buildTurnMessage(bearingToTarget, currentBearing);
                    announcementText = commandSuffix;
                    broadcastStatus(message, false);
                    arrivalReached = false;

                    //дополнительное очищение значений
                    currentLocation.removeAccuracy();
                    currentLocation.removeAltitude();
                    currentLocation.removeSpeed();
                    currentLocation.removeBearing();

                    //бездействие
                    routeActive = false;
                    // hitCount 3 keeps the next arrival pass on the comparison branch, but
                    // routeActive is false now, so nothing runs until a route is active again.
                    hitCount = 3;
                }
            }
        }
    }

    public void handleCommand(int command) {
        if (command == 0) {
            if (Build.VERSION.SDK_INT < 23) {
                checkLanguageFiles();
            } else {
                requestMissingPermissions();
                checkPermissions();
            }
        } else if (command == 2) {
            // A true result must leave at least four groups in matchGroups. The arguments are
            // evaluated left to right, so the first removed group becomes the second argument.
            if (parseCoordinates(latitude + "," + longitude)) {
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
            toggleRoute();
        } else if (command != 9) {
            if (command != 14) {
                if (command != 15) {
                    if (command == 16) {
                        sendCoordinates();
                    } else if (command == 17) {
                        startNextRoute();
                    } else if (command == 18) {
                        pasteCoordinates();
                    } else if (command != 19) {
                    } else {
                        requestMissingPermissions();
                        checkPermissions();
                    }
                }
            } else {
                openRedactor();
            }
        } else {
            openCompass();
        }
    }
    public void requestSpeech() {
        if (!alertOnArrival) {
            return;
        }
        if (isRecording) {
            return;
        }
        pendingGong = true;
    }

    public String buildDistanceText(int value, String prefix, boolean withDot, boolean noCommand) {
        // Above 200 m the value is rounded down to 10 m, for example 237 becomes 230. The rounded
        // value is used for the spoken command too.
        if (this.animateFlag && value > 200) {
            value -= value % 10;
        }

        String distanceText;
        if (withDot) {
            distanceText = prefix + buildKilometersText(value, true);
        } else {
            distanceText = prefix + buildKilometersText(value, false);
        }
        if (!noCommand) {
            this.commandSuffix += formatDistance(value);
        }

        // Whole kilometers get no meter word. 2000 gives prefix plus "2" and the km form, and 0
        // gives just the prefix.
        if (value % 1000 == 0)
            return distanceText;


        // Example: 1230 with withDot gives "1" plus the km form, then ". 230", then the meter form
        // chosen for 1230.
        distanceText += pluralForm(value, currentWaypointName, lastRoute, lastLocationText);
        if (!noCommand) {
            // The command string builds up semicolon-terminated tokens. It is only appended to
            // here.
            this.commandSuffix += pluralForm(value,"metr;", "metra;", "metrov;");
        }
        return distanceText;
    }

    public String buildSecondsText(int seconds) {
        int remainder = seconds % 10;
        int base = seconds - remainder;
        String timeText;

        // A final 2 is spoken with the "dve" string instead of the digit. 2 gives "dve" plus the
        // form for 2, and 22 gives "20", "dve", then the form for 2. 12 is excluded and spoken as
        // a plain number.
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

        // A final 1 is dropped: 21 is spoken as 20 and 11 as 10.
        if (remainder == 1) {
            seconds = base;
        }

        return "" + seconds +
                pluralForm(seconds, prefs.getString("secundu", ""), prefs.getString("secundi", ""), prefs.getString("secund", ""));
    }

    public String buildKilometersText(int meters, boolean trailingSpaceOnly) {
        // Example: 1230 gives 1 km with 230 left over, so "1" plus the km form, then a space or ".
        // ", then "230". Below 1000 only the meters are returned, and 0 returns an empty string.
        int kilometers = meters / 1000;
        int leftover = meters % 1000;
        String result;
        if (kilometers == 0) {
            result = "";
        } else {
            String kmLabel = kilometers + pluralForm(kilometers, kmOneForm, kmFewForm, clipText);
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
 
 
	public void advanceRoutePoint() {
		pointIndex++;
		// Same slash-separated shape as routePoints entries: the "sel" prefix with the index as
		// the name, then latitude and longitude.
		String storedPoint = prefs.getString("sel", "") + pointIndex + "/" + latitude + "/" + longitude;
		saveTrack(storedPoint);
		arrived = gpsOffEnabled;
	}

    //Для Android от версии 6.0 (API 23)
    @TargetApi(23)
    public void checkPermissions() {
        // 0 is PackageManager.PERMISSION_GRANTED. Language files load only when both storage and
        // fine location are granted.
        int storagePermission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        int locationPermission = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        if (storagePermission == 0 &&
                locationPermission == 0) {
            checkLanguageFiles();
        }
    }
	
	public void showPauseButton() {
	    pauseButton.setTextColor(Color.parseColor("#000000"));
	    int pauseColor = Color.parseColor("#FFFF00");
	    pauseButton.setBackgroundColor(pauseColor);
	    updateButtonText2();
	}
	
	String profileName;
	
	public void loadProfile() {		
	    profileName = SdFiles.readFile(appDirectory, "profili.txt", this);
	    if (profileName != "") {
	    } else {
	profileName = prefs.getString("po_umol", "");
	    }
	}
	
	public void showStartButton() {
	    int startColor = Color.parseColor("#7CFC00");
	    toggleButton.setBackgroundColor(startColor);
	    toggleButton.setTextColor(Color.parseColor("#000000"));
	    toggleButton.setText(prefs.getString("start", ""));
	}
	
	public void parseGpxFile(boolean bVavi) {
		String filePath = prefs.getString("Dir_gpx", "");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String lon  = "";
		String lat = "";
		int counter = 0;
		String name = "";
		routePoints = new ArrayList<String>();
		// The route name is the last path segment cut before ".gpx", so the path must contain
		// ".gpx". It is always stored as the first routePoints entry.
		List<String> parts = new LinkedList<String>(Arrays.asList(filePath.split("(/)")));
		name = parts.get(parts.size()-1);
		name = name.substring(0, name.indexOf(".gpx"));
		routePoints.add(name);
		while (true) {
			try {
				String line = reader.readLine();
				if (line == null)
					break;
				// Tags are matched per line, so each wpt or trkpt must sit on one line, with lat
				// before lon and the tag closed by ">". Waypoint coordinates are only remembered
				// here and stored when a name follows.
				if (line.contains("<wpt lat=\"") && line.contains("\" lon=\"") && line.contains("\">")) {
					lat = line.substring(line.indexOf("lat=\"")+"lat=\"".length());
						lat = lat.substring(0, lat.indexOf("\" lon=\""));
						lon = line.substring(line.indexOf("\" lon=\"")+"\" lon=\"".length());
						lon = lon.substring(0, lon.indexOf("\">"));
				}
				if (line.contains("<trkpt lat=\"") && line.contains("\" lon=\"") && line.contains("\">")) {
					// When the flag is set, finding any track point sets gpsFixed2.
					if (bVavi == true)
						gpsFixed2 = true;
					lat = line.substring(line.indexOf("lat=\"")+"lat=\"".length());
					lat = lat.substring(0, lat.indexOf("\" lon=\""));
					lon = line.substring(line.indexOf("\" lon=\"")+"\" lon=\"".length());
					lon = lon.substring(0, lon.indexOf("\">"));
					// Track points are stored at once, numbered from 1 in file order.
					routePoints.add(counter + 1 + "/" + lat + "/" + lon);
					counter++;
				}
				if (line.contains("<name>") && line.contains("</name>")) {
					// lat keeps the most recent wpt or trkpt coordinates. A name seen before any
					// coordinate line, like a track or file name, is skipped.
					if (lat != "") {
						name = line.substring(line.indexOf("<name>")+"<name>".length());
						name = name.substring(0, name.indexOf("</name>"));
						if (name == "") {
							name = ++counter + "";
						}
						// "/" separates the name/lat/lon fields, so a name cannot contain one. It
						// becomes U+2215, and "," and ";" become "." and ":".
						name = name.replaceAll(",", ".");
						name = name.replaceAll("/", "\u2215");
						name = name.replaceAll(";", ":");
						routePoints.add(name + "/" + lat + "/" + lon);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void showStopButton() {
	    toggleButton.setTextColor(Color.parseColor("#FFFFFF"));
	    int stopColor = Color.parseColor("#FF0000");
	    toggleButton.setBackgroundColor(stopColor);
	    toggleButton.setText(prefs.getString("stop", ""));
	}

    public void parseKmlFile() {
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
		boolean ticker = false;
		routePoints = new ArrayList<String>();
		List<String> parts = new LinkedList<String>(Arrays.asList(filePath.split("(/)")));
		String fileName = parts.get(parts.size()-1);
		fileName = fileName.substring(0, fileName.indexOf(".kml"));
		routePoints.add(fileName);

		while (true) {
			try {
				String line = reader.readLine();
				if (line == null)
					break;
				// Only names and coordinates after a Placemark opens are taken. A placemark with
				// no name of its own reuses the previous name.
				if (line.contains("<Placemark>")) {
					ticker = true;
				}
				if (ticker == true && line.contains("<name>") && line.contains("</name>")) {
					name = line.substring(line.indexOf("<name>")+"<name>".length());
					name = name.substring(0, name.indexOf("</name>"));
					if (name == "") {
						name = ++counter + "";
					}
					name = name.replaceAll(",", ".");
					name = name.replaceAll("/", "\u2215");
					name = name.replaceAll(";", ":");
				}
				if (ticker == true && line.contains("<coordinates>") && line.contains("</coordinates>")) {
					// KML lists longitude first. Latitude is everything after the first comma up
					// to the closing tag, so the coordinates must be on one line.
					lon = line.substring(line.indexOf("<coordinates>")+"<coordinates>".length());
					lon = lon.substring(0, lon.indexOf(","));
					lat = line.substring(line.indexOf(",")+",".length());
					lat = lat.substring(0, lat.indexOf("</coordinates>"));
					// Cleared so further coordinate lines in the same placemark are ignored.
					ticker = false;
					routePoints.add(name + "/" + lat + "/" + lon);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public float getDeclination2() {
		Double curLat = currentLocation.getLatitude();
		Double curLon = currentLocation.getLongitude();
		Double curAlt = currentLocation.getAltitude();
		// GeomagneticField takes float degrees, altitude in meters and time in epoch milliseconds.
		// The declination is in degrees, positive east.
		GeomagneticField geomagField = new GeomagneticField(curLat.floatValue(), curLon.floatValue(), curAlt.floatValue(), System.currentTimeMillis());
		return geomagField.getDeclination();
	}

	public void loadLanguageStrings(String directoryPath, String defaultFileName) {
		String fileContent = SdFiles.readFile(directoryPath, "", this);
		List<String> entries = new LinkedList<>();
		entries.addAll(Arrays.asList(fileContent.split(";")));
		// a language file with the wrong number of entries is replaced by the one for the device locale
		if (entries.size() != 214) {
			boolean usLocale;
			String localeFileName;
			if (!getResources().getConfiguration().locale.getLanguage().equals("ru")) {
				usLocale = false;
				prefsEditor.putBoolean("ru_us", false);
				localeFileName = "us_local.txt";
			} else {
				usLocale = true;
				prefsEditor.putBoolean("ru_us", true);
				localeFileName = "ru_local.txt";
			}
			if (!directoryPath.equals("ru_local.txt") || !directoryPath.equals("us_local.txt")) {
				String[] pathSegments = directoryPath.split("/");
				directoryPath = directoryPath.replace(pathSegments[pathSegments.length - 1], localeFileName);
				prefsEditor.putString("Dir_language", directoryPath);
				prefsEditor.commit();
				Toast.makeText(MainActivity.this, "Ошибка редактирования " + pathSegments[pathSegments.length - 1], 0).show();
			}
			showMenu("freelanguage/", localeFileName, usLocale);
			fileContent = SdFiles.readFile(directoryPath, "", this);
			entries = new LinkedList<>(Arrays.asList(fileContent.split(";")));
		}
		// Until here the "ru_us" and "Dir_language" writes went through the previous editor, so
		// they were committed at the commit call above. From here on, the prefs and editor fields
		// point at "AyAyfree_data".
		SharedPreferences sharedPreferences = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
		this.prefs = sharedPreferences;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		this.prefsEditor = editor;
		editor.putString("sohr_sel", entries.get(0));
		this.prefsEditor.putString("start", entries.get(1));
		this.prefsEditor.putString("stop", entries.get(2));
		this.prefsEditor.putString("uprsel", entries.get(3) + " " + entries.get(4));
		this.prefsEditor.putString("otcl_avto_sel", entries.get(5));
		this.prefsEditor.putString("str_shirota", entries.get(6));
		this.prefsEditor.putString("str_dolgota", entries.get(7));
		String value = entries.get(8);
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
		// Entries 70 to 79 go into fields, not preferences. 74 to 76 are the meter plural forms
		// and 77 to 79 the kilometer forms used by buildDistanceText and buildKilometersText.
		this.arrivedMessage = entries.get(70);
		this.currentDir = entries.get(71);
		this.importPath = entries.get(72);
		this.currentFilePath = entries.get(73);
		this.currentWaypointName = entries.get(74);
		this.lastRoute = entries.get(75);
		this.lastLocationText = entries.get(76);
		this.kmOneForm = entries.get(77);
		this.kmFewForm = entries.get(78);
		this.clipText = entries.get(79);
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
		// The three entries are joined with ";" so they fit in one preference, and readers must
		// split them again. Indexes between the ones used here are skipped on purpose, but they
		// still count toward the 214.
		this.prefsEditor.putString("cnopci", entries.get(198) + ";" + entries.get(199) + ";" + entries.get(200));
		this.prefsEditor.commit();
	}

}
