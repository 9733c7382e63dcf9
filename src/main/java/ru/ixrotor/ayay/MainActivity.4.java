package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;

import storage.SdFiles;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements location, GPS status, sensor, speech and touch callbacks in one activity. Most fields
 * are loaded from the settings file by loadSettings in a fixed order.
 */
public class MainActivity extends b_2 implements LocationListener,
		GpsStatus.Listener, SensorEventListener, TextToSpeech.OnUtteranceCompletedListener,
		TextToSpeech.OnInitListener, View.OnTouchListener {
	int gridOffset;
	int farTolerance;
	boolean distanceSuppressed;
	int compassSize;
	boolean alertOnTurn;
	int maxSpeed;
	boolean announceDirection;
	String statusText;
	int smallTurnLimit;
	boolean continuous;
	String unitWordOne;
	int smallTurnLimit2;
	String unitWordFew;
	String unitWordMany;
	int distanceToTarget;
	boolean paused1;
	String backgroundColor;
	int markerCount;
	String textColor;
	int markerPosition;
	boolean turnAnnounced;
	String profileName;
	int waypointCount;
	String appDirectory;
	int pointIndex;
	boolean announceEnabled;
	boolean autoStart;
	boolean isRecording;
	boolean dayNightFlag;
	int routePlayCount;
	boolean degreeDirections;
	double targetLat;
	int forwardNavCount;
	boolean clockDirections;
	double targetLon;
	int filePlayCount;
	boolean minuteDirections;
	int mediaSwitchCount;
	boolean numberAsMinutes;
	int infoInterval;
	int announceCounter;
	boolean inMedia;
	Button targetButton;
	boolean active;
	int brightness;
	boolean showHints;
	boolean skipSmallTurns;
	boolean keepRoutePosition;
	boolean skipSmallTurns2;
	boolean periodicInfo;
	long lastFixTime;
	boolean announceOn;
	boolean announcePassed;
	boolean alertCaution;
	boolean announceSpeed;
	boolean alertWarn;
	boolean announceSpeedKmh;
	boolean batterySaverFlag;
	boolean announceAltitude;
	boolean skipSmallTurnsActive;
	boolean announceRemaining;
	Location targetLocation;
	boolean skipSmallTurns2Active;
	boolean announceDistance;
	boolean cycleMode;
	boolean gpsFixed2;
	Location startLocation;
	boolean gpsEnabled;
	int lastVolume;
	boolean isAutoSpeak;
	boolean autoCenter;
	int playIndex;
	boolean movingAway;
	boolean fullSoundMode;
	AudioManager audioManager;
	int arrivalDistance;
	boolean muteDistance;
	String lastSpeech;
	ComponentName mediaButtonComponent;
	int radius;
	RemoteControlReceiver mediaButtonReceiver;
	int alertInterval;
	boolean intervalEnabled;
	String arrivedMessage;
	BroadcastReceiver broadcastReceiver;
	int alertDistance2;
	boolean modeSwitchFlag;
	SharedPreferences prefs;
	int accuracyLimit;
	boolean isSelecting;
	boolean bearingLocked;
	int intervalDistance;
	boolean enableBeep;
	String straightText;
	int intervalSeconds;
	boolean autoRecalc;
	String turnAroundText;
	boolean carMode;
	String rightText;
	TextToSpeech tts;
	int bearingStep;
	boolean ttsEnabled;
	String leftText;
	HashMap<String, String> ttsParams;
	int updateInterval = 15;
	int announcedCount = 0;
	int lastSelection = 0;
	int totalCount = 0;
	int unitCount = 0;
	int lastSegment = 0;
	boolean hasAccuracy = false;
	boolean autoCommit = false;
	String announcementText = "";
	String destinationName = "";
	String routeData = "";
	String soundSequence = "";
	Location currentLocation = null;
	List<String> routePoints = new ArrayList<>();

	public void broadcastStatus(String status, boolean important) {
		String tp = "";

		// The accuracy text is built only when hasAccuracy is set, and currentLocation must be
		// non-null then. Otherwise an empty text is still broadcast.
		if (hasAccuracy) {
			tp = prefs.getString("accuracy", "") + " = "
					+ (int) currentLocation.getAccuracy() + ". " + statusText;
		}
		Intent broadcastIntent = new Intent("rupodsc");
		broadcastIntent.putExtra("stpodsc", 222);
		broadcastIntent.putExtra("text_podsc", tp);
		sendBroadcast(broadcastIntent);

		// With this flag set, the status goes out as a notification and broadcast, and nothing is
		// played or spoken.
		if (dayNightFlag) {
			showNotification("", true);
			broadcastIntent = new Intent("ru.mou.ayayay");
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
		} else {
			// Both stream volumes are reset from the loaded settings before every announcement.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					lastVolume, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
					playIndex, 0);

			// Important messages always use the recorded sound sequence, even when speech is
			// enabled.
			if (ttsEnabled && !important) {
				speak(status);
			} else {
				playMedia(announcementText);
			}
		}
	}

	public void loadRoute() {
		routeData = SdFiles.readFile(appDirectory, "Marshrut.txt", this);

		if (routeData != "") {

			// A placeholder header record is put first, so real routes start at index 1 and
			// markerPosition 0 means the header.
			if (!routeData.contains("Файл GPX//prov/00.0000/00.0000;///")) {
				routeData = "Файл GPX//prov/00.0000/00.0000;///" + routeData;
			}

			List<String> list = new LinkedList<String>(
					Arrays.asList(routeData.split("(///)")));
			// This count includes the header record.
			markerCount = list.size();
		} else {
			routeData = "Файл GPX//prov/00.0000/00.0000;///"
					+ prefs.getString("baza", "") + "1///";
			markerCount = 0;
		}
	}

	public String currentPointName() {
		// At position 0, routePoints from the previous call is reused. pointIndex must be within
		// its range, or get fails.
		if (markerPosition != 0) {
			String route = new LinkedList<String>(Arrays.asList(routeData.split("(///)"))).get(markerPosition);
			routePoints = new LinkedList<String>(Arrays.asList(route.split("(//|;)")));
		}
		// The point name is the first field when the point is split on '/' or ';'.
		return new LinkedList<String>(Arrays.asList(routePoints.get(pointIndex).split("(/|;)"))).get(0);
	}

	// Settings are stored as 71 values separated by ';'
	public void loadSettings(String dir, String fileName) {
		String content = SdFiles.readFile(dir, fileName, this);
		List<String> list = new LinkedList<String>(Arrays.asList(content.split(";")));
		// The removals below consume exactly 71 entries. Any other count makes the whole built-in
		// default list replace the file, and that list must keep exactly 71 entries.
		if (list.size() != 71) {
			list = new LinkedList<String>(Arrays.asList("true;true;false;true;false;true;false;false;false;false;false;false;false;false;false;true;true;false;false;true;true;false;true;true;true;true;false;false;true;false;false;7;3;10;10;10;30;100;60;10;5;60;30;30;30;15;15;15;0;0;0;120;0;200;5;20;5;0;true;false;#00008B;#FFFFFF;false;false;true;false;true;true;0;false;false"
					.split(";")));
			profileName = prefs.getString("po_umol", "");
		}
		clockDirections = Boolean.valueOf(list.remove(0));
		skipSmallTurns = Boolean.valueOf(list.remove(0));
		skipSmallTurns2 = Boolean.valueOf(list.remove(0));
		cycleMode = Boolean.valueOf(list.remove(0));
		minuteDirections = Boolean.valueOf(list.remove(0));
		announceOn = Boolean.valueOf(list.remove(0));
		alertCaution = Boolean.valueOf(list.remove(0));
		alertWarn = Boolean.valueOf(list.remove(0));
		batterySaverFlag = Boolean.valueOf(list.remove(0));
		degreeDirections = Boolean.valueOf(list.remove(0));
		skipSmallTurnsActive = Boolean.valueOf(list.remove(0));
		skipSmallTurns2Active = Boolean.valueOf(list.remove(0));
		alertOnTurn = Boolean.valueOf(list.remove(0));
		announceDirection = Boolean.valueOf(list.remove(0));
		continuous = Boolean.valueOf(list.remove(0));
		gpsEnabled = Boolean.valueOf(list.remove(0));
		isAutoSpeak = Boolean.valueOf(list.remove(0));
		bearingLocked = Boolean.valueOf(list.remove(0));
		muteDistance = Boolean.valueOf(list.remove(0));
		periodicInfo = Boolean.valueOf(list.remove(0));
		intervalEnabled = Boolean.valueOf(list.remove(0));
		isSelecting = Boolean.valueOf(list.remove(0));
		modeSwitchFlag = Boolean.valueOf(list.remove(0));
		enableBeep = Boolean.valueOf(list.remove(0));
		announceEnabled = Boolean.valueOf(list.remove(0));
		autoRecalc = Boolean.valueOf(list.remove(0));
		carMode = Boolean.valueOf(list.remove(0));
		ttsEnabled = Boolean.valueOf(list.remove(0));
		autoStart = Boolean.valueOf(list.remove(0));
		dayNightFlag = Boolean.valueOf(list.remove(0));
		autoCommit = Boolean.valueOf(list.remove(0));
		playIndex = Integer.parseInt(list.remove(0));
		lastVolume = Integer.parseInt(list.remove(0));
		arrivalDistance = Integer.parseInt(list.remove(0));
		radius = Integer.parseInt(list.remove(0));
		alertInterval = Integer.parseInt(list.remove(0));
		alertDistance2 = Integer.parseInt(list.remove(0));
		accuracyLimit = Integer.parseInt(list.remove(0));
		bearingStep = Integer.parseInt(list.remove(0));
		gridOffset = Integer.parseInt(list.remove(0));
		farTolerance = Integer.parseInt(list.remove(0));
		compassSize = Integer.parseInt(list.remove(0));
		maxSpeed = Integer.parseInt(list.remove(0));
		smallTurnLimit = Integer.parseInt(list.remove(0));
		smallTurnLimit2 = Integer.parseInt(list.remove(0));
		updateInterval = Integer.parseInt(list.remove(0));
		intervalDistance = Integer.parseInt(list.remove(0));
		intervalSeconds = Integer.parseInt(list.remove(0));
		// The two stored route indices are still removed, so later values keep their order.
		if (keepRoutePosition) {
			list.remove(0);
			list.remove(0);
		} else {
			markerPosition = Integer.parseInt(list.remove(0));
			pointIndex = Integer.parseInt(list.remove(0));
		}
		lastSelection = Integer.parseInt(list.remove(0));
		totalCount = Integer.parseInt(list.remove(0));
		unitCount = Integer.parseInt(list.remove(0));
		lastSegment = Integer.parseInt(list.remove(0));
		routePlayCount = Integer.parseInt(list.remove(0));
		forwardNavCount = Integer.parseInt(list.remove(0));
		filePlayCount = Integer.parseInt(list.remove(0));
		infoInterval = Integer.parseInt(list.remove(0));
		showHints = Boolean.valueOf(list.remove(0));
		// This entry is read past and discarded.
		list.remove(0);
		backgroundColor = list.remove(0);
		textColor = list.remove(0);
		announcePassed = Boolean.valueOf(list.remove(0));
		announceSpeed = Boolean.valueOf(list.remove(0));
		announceSpeedKmh = Boolean.valueOf(list.remove(0));
		announceAltitude = Boolean.valueOf(list.remove(0));
		announceRemaining = Boolean.valueOf(list.remove(0));
		announceDistance = Boolean.valueOf(list.remove(0));
		brightness = Integer.parseInt(list.remove(0));
		autoCenter = Boolean.valueOf(list.remove(0));
		fullSoundMode = Boolean.valueOf(list.remove(0));
		// The value read from the file is always overridden here.
		bearingLocked = false;
		List<String> routes = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
		// split always returns at least one element, so this clamps to the last route.
		if (routes.size() <= markerPosition) {
			markerPosition = routes.size() - 1;
		}
		String route = routes.get(markerPosition);
		List<String> points = new LinkedList<String>(Arrays.asList(route.split("(//|;)")));
		// An out-of-range point falls back to 1, not 0, because index 0 is not used as a point
		// here.
		if (points.size() <= pointIndex) {
			pointIndex = 1;
		}
		if (new LinkedList<String>(Arrays.asList(routeData.split("/"))).size() >= 5) {
			updateRouteList(0, false, false, true);
		}
		if (autoStart) {
			startNavigation();
		}
		updateTargetButton();
	}

	// Builds the spoken turn hint (clock, minute or degree mode) and fills statusText and soundSequence
	public String buildTurnText(float targetBearing, float heading) {
		statusText = "";
		soundSequence = "";
		// 180 is the turn-around value. Differences in the near-reverse band leave it unchanged.
		int angle = 180;
		String text;
		if (clockDirections) {
			int diff;
			if (heading < targetBearing) {
				diff = (int) (targetBearing - heading);
			} else {
				diff = (int) (360.0F - (heading - targetBearing));
			}
			// Within 15 degrees either way counts as straight ahead. A difference of 170 stays at
			// 180.
			if (diff >= 345 || diff <= 15) {
				diff = 0;
			}
			if (diff < 165 || diff >= 196) {
				angle = diff;
			}
			if (heading < targetBearing) {
				angle = toStepsClockwise(angle, 30);
			} else {
				angle = toStepsCounterClockwise(angle, 30);
			}
			// A repeat of the previous hour is not announced again.
			if (isRepeatedHour(angle)) {
				cancelTurnAnnouncement();
				return "";
			}
			String prefix = prefs.getString("povernite_na", "") + ". " + angle;
			statusText = prefs.getString("povernite_na", "") + " " + angle;
			text = prefix + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			statusText = statusText + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			soundSequence = "povernite;na;";
			soundSequence = soundSequence + numberToSounds(angle);
			soundSequence = soundSequence + pluralForm(angle, "chas;", "chasa;", "chasov;");
			// After stepping by 30, 0 means straight ahead and 6 means turn around. These replace
			// the hour phrase and its sounds.
			if (angle == 0) {
				soundSequence = "vip;";
				text = straightText + ". ";
				statusText = text;
			}
			if (angle == 6) {
				soundSequence = "razvernut;";
				text = turnAroundText + ". ";
				statusText = text;
			}
		} else if (!minuteDirections) {
			if (degreeDirections) {
				String prefix;
				if (heading < targetBearing) {
					float diff = targetBearing - heading;
					// Right below 175 degrees clockwise and left above 185. In between, prefix is
					// empty and angle stays 180.
					if (diff < 175.0F) {
						angle = (int) diff;
						prefix = rightText + ". ";
						statusText = rightText + " ";
						soundSequence = "napravo;";
					} else if (!(diff > 185.0F)) {
						prefix = "";
					} else {
						angle = (int) (360.0F - diff);
						prefix = leftText + ". ";
						statusText = leftText + " ";
						soundSequence = "nalevo;";
					}
				} else {
					float diff = heading - targetBearing;
					// Measured the other way, the band kept at 180 is 170 to 190.
					if (!(diff < 170.0F)) {
						if (diff > 190.0F) {
							angle = (int) (360.0F - diff);
							prefix = rightText + ". ";
							statusText = rightText + " ";
							soundSequence = "napravo;";
						} else {
							prefix = "";
						}
					} else {
						angle = (int) diff;
						prefix = leftText + ". ";
						statusText = leftText + " ";
						soundSequence = "nalevo;";
					}
				}
				String withAngle = prefix + ". " + angle + " ";
				statusText = statusText + " " + angle + " ";
				text = withAngle + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
				statusText = statusText + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
				soundSequence = soundSequence + numberToSounds(angle);
				soundSequence = soundSequence + pluralForm(angle, "gradus;", "gradusa;", "gradusov;");
				// Small angles are spoken as straight ahead, and the band around 180 as turn
				// around.
				if (angle >= 255 || angle <= 5) {
					soundSequence = "vip;";
					text = straightText + ". ";
					statusText = text;
				}
				if (angle <= 185 && angle >= 175) {
					soundSequence = "razvernut;";
					text = turnAroundText + ". ";
					statusText = text;
				}
			} else {
				// With no direction mode, the text is empty and angle is 0. The small-turn and
				// distance steps below still run.
				text = "";
				angle = 0;
			}
		} else {
			int diff;
			if (heading < targetBearing) {
				diff = (int) (targetBearing - heading);
			} else {
				diff = (int) (360.0F - (heading - targetBearing));
			}
			// Minute mode treats within 10 degrees as straight ahead. It steps by 6 degrees, so 30
			// minutes means turn around.
			if (diff >= 350 || diff <= 10) {
				diff = 0;
			}
			if (diff > 190 || diff <= 169) {
				angle = diff;
			}
			if (heading < targetBearing) {
				angle = toStepsClockwise(angle, 6);
			} else {
				angle = toStepsCounterClockwise(angle, 6);
			}
			if (isRepeatedMinute(angle)) {
				cancelTurnAnnouncement();
				return "";
			}
			String prefix = prefs.getString("povernite_na", "") + ". " + angle + " ";
			statusText = prefs.getString("povernite_na", "") + " " + angle + " ";
			text = prefix + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			statusText = statusText + pluralForm(angle, unitWordOne, unitWordFew, unitWordMany) + ". ";
			soundSequence = "povernite;na;";
			// Set only around this one numberToSounds call, then cleared.
			numberAsMinutes = true;
			soundSequence = soundSequence + numberToSounds(angle);
			numberAsMinutes = false;
			soundSequence = soundSequence + pluralForm(angle, "minutu;", "minuti;", "minut;");
			if (angle == 0) {
				soundSequence = "vip;";
				text = straightText + ". ";
				statusText = text;
			}
			if (angle == 30) {
				soundSequence = "razvernut;";
				text = turnAroundText + ". ";
				statusText = text;
			}
		}
		// Limits are compared with the stepped value, so they are in hours, minutes or degrees
		// depending on the mode.
		if (skipSmallTurns && skipSmallTurnsActive && angle < smallTurnLimit) {
			cancelTurnAnnouncement();
			return "";
		}
		if (skipSmallTurns2 && skipSmallTurns2Active && angle < smallTurnLimit2) {
			cancelTurnAnnouncement();
			return "";
		}
		turnAnnounced = true;
		if (!muteDistance && !distanceSuppressed) {
			// The counter runs 0 to infoInterval, so with infoInterval 5 the distance is appended
			// five times and every sixth announcement carries the extra info instead.
			if (ttsEnabled && periodicInfo && announceCounter >= infoInterval) {
				text = text + extraInfoText();
				announceCounter = 0;
			} else {
				String withDot = text + ". ";
				text = addDistanceText(distanceToTarget, withDot, true, false);
				statusText = addDistanceText(distanceToTarget, statusText, false, true);
				announceCounter++;
			}
		}
		return text;
	}

	public void openRouteEditor() {
		Intent intent = new Intent(this, RedactMarshrut.class);
		intent.putExtra("ime", routeData);
		intent.putExtra("marnum", markerCount);
		intent.putExtra("m_poz", markerPosition);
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
		// Request codes 7, 9 and 10 tell the activity results apart.
		startActivityForResult(intent, 10);
	}

	public void checkMovingAway() {
		Location start = startLocation;
		if (start == null) {
			return;
		}
		// This needs targetLocation and currentLocation to be non-null whenever startLocation is
		// set.
		int toTarget = Math.round(start.distanceTo(targetLocation));
		// For example, with the target 300 m from the start and farTolerance 100, being 400 m from
		// the start sets movingAway.
		if (Math.round(startLocation.distanceTo(currentLocation)) - toTarget >= farTolerance) {
			distanceToTarget = 1;
			movingAway = true;
		}
	}

	public void speak(String str) {
		// Does nothing until speech and its parameters exist. Queue mode 1 is
		// TextToSpeech.QUEUE_ADD, so earlier utterances finish first.
		if (tts != null && ttsParams != null) {
			paused1 = true;
			tts.speak(str, 1, ttsParams);
		}
	}

	public void updateTargetButton() {
		if (distanceToTarget > 0) {
			targetButton.setText(prefs.getString("do_seli", "") + distanceToTarget + " м.\n" + destinationName);
		}
		String key;
		// Point index 0 selects the base label, and any other index the target label.
		if (pointIndex == 0) {
			key = "vibr_baza";
		} else {
			key = "vibr_sel";
		}
		targetButton.setText(prefs.getString(key, "") + destinationName);
	}

	public void openGpxDirectory() {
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
		// A zero latitude or longitude counts as unset, and the previous target is kept.
		if (targetLat != 0 && targetLon != 0) {
			targetLocation = new Location("Sel");
			targetLocation.setLatitude(targetLat);
			targetLocation.setLongitude(targetLon);
		}
	}

	public void registerMediaButton() {
		mediaButtonComponent = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		// The highest priority offers the media button broadcast to this receiver before other
		// ordered receivers.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mediaButtonReceiver, filter);
	}

	public void addPoint(String title, String lat, String lon,
			String altitude, String accuracy2, boolean showDialog) {
		// Counted even when a title is given, so auto-numbered names can skip numbers.
		waypointCount++;
		String dn;
		// The name comes from the given title, else a timestamp when enabled, else the stored
		// prefix plus the counter.
		if (title != null) {
			dn = title;
		} else if (announceEnabled) {
			dn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
		} else {
			dn = prefs.getString("sel", "") + "-" + waypointCount;
		}
		Intent intent = new Intent(this, RedactActivity.class);
		intent.putExtra("str_shir",
				"" + prefs.getString("str_shirota", ""));
		intent.putExtra("str_dolg",
				"" + prefs.getString("str_dolgota", ""));
		intent.putExtra("no_simvol",
				prefs.getString("noy_simvol", ""));
		intent.putExtra("geo", showDialog);
		intent.putExtra("ime", dn);
		intent.putExtra("chirota", lat);
		intent.putExtra("dolgota", lon);
		// The altitude and accuracy extra is sent only when altitude is non-null.
		if (altitude != null) {
			intent.putExtra("DDMMSS1", altitude + ", " + accuracy2);
		}
		startActivityForResult(intent, 9);
	}
}
