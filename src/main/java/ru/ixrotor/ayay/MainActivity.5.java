package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class MainActivity extends b_2 implements LocationListener, GpsStatus.Listener, SensorEventListener, TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener, View.OnTouchListener {

	String appDirectory, profile, statusText, routeText, pointText, nameText;
	Notification finalNotification;
	NotificationManager notificationManager;
	BroadcastReceiver receiver;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Button uprsel_v, pauseButton;
	Timer scheduler;
	Location currentLocation, currentLocation1;
	long lastFixTime;

	String dobav_vse, hronom = "", destinationName = "", sbuff = "";
	double destLat, destLon, latitude = 0.0, longitude = 0.0;

	LocationManager lm = null;
	List<String> marshruts1 = new ArrayList<>();

	boolean dayMode, fullMode, enableBeep, autoCenter, autoRecalc, autoCommit, continuous = false, ttsEnabled,
			cycleMode, batterySaver, carMode, simulating;
	boolean alertOnTurn, alertOnArrival, alertOnDeviation, alertCaution, alertWarn, showHints, gpsEnabled,
			isSelecting, gpsOffEnabled, announcePassed, announceEnabled, announceSpeedKmh,
			announceAltitude, announceRemaining, announceDistance, announceOn, announceSpeed;
	boolean headingMode, routeActive, paused, active, drivingMode, record, gpsFixed, exitWhenDone,
			intervalEnabled, announceEnabled2, bearingLocked, inMedia, correctPodsFlag, compassMode;
	boolean arrived, autoCenterFlag, alertNearby, announced, exitRequested, autoPlay, ugol_otkluk,
			nearRouteStart, nearRouteEnd, mDrawError, paramDaps, bearingSmoothed, accuracy_old = false;
	boolean optionSet, signalOn, voiceOn;

	int radius, arrivalDistance, alertInterval, eventCount, promej_vpered, hitCount, zacit_naz, view3, idismiss,
			routePointCount, routeStartTime, stepCounter, stepTotal;
	int waypointCount, gridOffset, farTolerance, compassSize, vibr, lastVolume, playIndex, gradusSingle, brightness,
			maxSpeed, alertDistance2, accuracy, gradusStep, chasovMulti, countdown;
	int updateInterval = 15;
	int announcedCount = 0, lastSelection = 0, totalCount = 0, unitCount = 0, lastSegment = 0;

	/**
	 * Notification id 1 is fixed, so each call replaces the previous notification.
	 * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same request.
	 */
	public void showNotification(String title, boolean auto_cancel) {
		if (Build.VERSION.SDK_INT >= 16) {
			Notification.Builder builder;
			Intent notificationIntent;
			notificationIntent = new Intent(this, MainActivity.class);
			builder = new Notification.Builder(this)
					.setContentTitle(title)
					.setContentText(dobav_vse)
					.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
					.setWhen(System.currentTimeMillis());

			if (auto_cancel) {
				builder.setDefaults(16);
				builder.setAutoCancel(true);
			} else
				builder.setOngoing(true);

			finalNotification = builder.setSmallIcon(R.drawable.ic_launcher).build();
			notificationManager.notify(1, finalNotification);
		} 
		else {
			finalNotification = new Notification(R.drawable.ic_launcher, "Из Ау", System.currentTimeMillis());
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.putExtra(title, dobav_vse);
			PendingIntent.getActivity(this, 0, notificationIntent, 0);

			if (auto_cancel) {
				finalNotification.flags = Notification.FLAG_AUTO_CANCEL;
			} else {
				finalNotification.flags = Notification.FLAG_NO_CLEAR;
			}
			notificationManager.notify(1, finalNotification);
		}
	}

	public void pauseTracking() {
		if (gpsOffEnabled) {
			cancelTimer();
			scheduleTimer();
		}
	}

	public void openRedactor() {
		Intent editIntent = new Intent(this, RedactActivity.class);
		// The number uses the counter before the increment below. With base "P", successive calls
		// give "P1", then "P2".
		editIntent.putExtra("ime", prefs.getString("baza", "") + (zacit_naz + 1));
		editIntent.putExtra("no_simvol", prefs.getString("noy_simvol", ""));
		startActivityForResult(editIntent, 8);
		zacit_naz++;
		idismiss = 0;
	}

	/**
	 * Picks the one/few/many form by the last two digits, or only the last digit above 20. 1 and
	 * 21 give one, 3 and 104 give few, 0, 11, 12 and 25 give many. A negative count matches no
	 * branch and returns "".
	 */
	public String pluralForm(int count, String one, String few, String many) {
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

	public void toggleRoute() {
		if (!headingMode) {
			if (!simulating) {
				// A 0 in either coordinate counts as not determined. Once paused is set, a second
				// call skips this check and moves on to the destination check.
				if ((latitude == 0 || longitude == 0) && !paused) {
					paused = true;
					dobav_vse = prefs.getString("coord_ne_opred", "");
					hronom = "snu;";
					broadcastStatus(dobav_vse, false);
					return;
				}
				if (destLat == 0 || destLon == 0) {
					paused = true;
					dobav_vse = prefs.getString("coord_sel_ne_opred", "");
					hronom = "nvs;";
					broadcastStatus(dobav_vse, false);
					return;
				}

			}
			updateSelectedLocation();
			headingMode = true;
			routeStartTime = getTimeInSeconds();
			if (!simulating) {
				lastFixTime = SystemClock.elapsedRealtime();
			}
			// After a failed start, paused stays true. A later successful start therefore sends no
			// start message and does not show the stop button.
			if (!paused) {
				dobav_vse = prefs.getString("nach_dvigd", "");
				hronom = "nd;";
				broadcastStatus(dobav_vse, false);
				showStopButton();
			}
			routeActive = true;
		} else {
			stopRecording();
			mDrawError = false;
			nearRouteEnd = false;
			nearRouteStart = false;
			currentLocation = null;
			currentLocation1 = null;
			paramDaps = false;
			headingMode = false;
			announced = false;
			paused = false;
			bearingSmoothed = false;
			routeActive = false;
			if (scheduler != null) {
				scheduler.cancel();
			}
			scheduler = null;

			// gpsFixed is set when updates were removed, so this restarts them.
			if (gpsFixed || !accuracy_old) {
				startLocationUpdates();
			}
		}
		saveSettings("", "nastroici_AyAy");
		applySettings(false);
	}

	
	public void appendSegment(String segment) {
		// sbuff is a "///"-terminated list. view3 becomes the index of the segment just added: ""
		// plus "a" gives "a///", which splits to ["a"], so view3 is 0.
		sbuff = sbuff + segment + "///";
		List<String> parts = new LinkedList<>(Arrays.asList(sbuff.split("(///)")));
		view3 = parts.size() - 1;
	}

	public void checkStateOnResume() {
		if (arrived && alertNearby && !autoCenterFlag) {
			stopLocationUpdates();
			if (alertOnArrival) {
				if (!batterySaver && !alertOnDeviation) {
					scheduleTimer();
				}
			} else if (alertOnTurn && !gpsEnabled) {
				scheduleTimer();
			}
		}
		if (alertNearby) {
			hitCount = 0;
		}
		paused = false;
		alertNearby = false;
		autoCenterFlag = false;
		if (announced && enableBeep) {
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str7) : getString(R.string.strus7), 7);
			finish();
		} else if (announced && headingMode) {
			toggleRoute();
		}
		announced = false;
		if (exitRequested) {
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str7) : getString(R.string.strus7), 7);
			finish();
		}
	}

	public String getVpvMarshText() {
		if (nearRouteStart) {
			hronom = "vpvnm;";
		}
		String text = prefs.getString("vpv_nach_marsh", "");
		// The route end wins over the start when both flags are set, for both hronom and the text.
		if (nearRouteEnd) {
			hronom = "vpvcm;";
			text = prefs.getString("vpv_con_marsh", "");
		}
		return text;
	}

	/**
	 * Values outside 1..19 return "", so a caller concatenating codes simply gets no word for
	 * them. compassMode swaps in other codes for 1 and 2 only.
	 */
	public String getSpeechCode(int value) {
		String code = "";
		switch (value) {
			case 1: code = compassMode ? "odnu;" : "z1;"; break;
			case 2: code = compassMode ? "dve;" : "z2;"; break;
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

	public void saveTrack(String entry) {
		String segment = "";
		// view3 == 0 stores the entry as a saved name and re-exports to whichever of .gpx or .kml
		// Dir_gpx names. Dir_gpx then points at a file named after the first saved name.
		if (view3 == 0) {
			marshruts1.add(entry);
			if (prefs.getString("Dir_gpx", "").contains(".gpx")) {
				exportGpx(joinSavedNames());
				prefsEditor.putString("Dir_gpx", appDirectory + "GPX/" + marshruts1.get(0) + ".gpx");
			} else if (prefs.getString("Dir_gpx", "").contains(".kml")) {
				saveKml(joinSavedNames());
				prefsEditor.putString("Dir_gpx", appDirectory + "GPX/" + marshruts1.get(0) + ".kml");
			}
			prefsEditor.commit();
		} else {
			if (sbuff.length() != 0) {
				List<String> parts = new LinkedList<>(Arrays.asList(sbuff.split("(///)")));
				String marker = parts.get(view3);
				// A segment holding no ";" has no points yet, so "//" separates its name from the
				// first point. For example "r1" plus "p/55.7/37.6" becomes "r1//p/55.7/37.6;".
				segment = marker.contains(";") ? marker : marker + "//";
				segment = segment + entry + ";";
				parts.set(view3, segment);
				int size = parts.size();
				sbuff = "";
				// This rebuilds sbuff by draining the LinkedList from its head, so every part,
				// including the rewritten one, gets its "///" terminator back.
				for (int i = 0; i < size; i++) {
					sbuff = sbuff + parts.remove(0) + "///";
				}
			}
			saveRoute();
		}
		if (isSelecting && !exitWhenDone) {
			List<String> pieces = new LinkedList<>(Arrays.asList(entry.split("(/)")));
			dobav_vse = pieces.get(0) + " " + prefs.getString("sel_sohr", "") + ".";
			hronom = "sel;";
			appendAnnouncement(idismiss);
			hronom = hronom + "sohranena;";
			broadcastStatus(dobav_vse, false);
		}
		// Only autoPlay with ugol_otkluk off gets here. Without exitWhenDone the activity
		// finishes. With exitWhenDone and no active heading, the entry just saved becomes the
		// destination instead.
		if (!ugol_otkluk && autoPlay) {
			if (autoPlay && !exitWhenDone) {
				finish();
			}
			// take the saved point as the new target
			if (exitWhenDone && !headingMode) {
				// simulating is forced on only around showMessage. It goes back to false only if
				// it was false before, so an existing simulation is kept.
				boolean restoreSimulating = !simulating;
				// segment is still "" when view3 was 0, which gives one part and a count of 0.
				// "r1//p/55.7/37.6;" splits to ["r1", "p/55.7/37.6"], because String.split drops
				// the trailing empty part, so the count is 1.
				List<String> parts = new LinkedList<>(Arrays.asList(segment.split("(//|;)")));
				routePointCount = parts.size() - 1;
				// The entry must read name/lat/lon. With fewer than three parts the get calls
				// throw, and a non-numeric lat or lon throws NumberFormatException.
				List<String> wpList = new LinkedList<>(Arrays.asList(entry.split("(/)")));
				destinationName = wpList.get(0);
				destLat = Double.valueOf(wpList.get(1));
				destLon = Double.valueOf(wpList.get(2));
				simulating = true;
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str7 : R.string.strus7), 7);
				if (restoreSimulating) {
					simulating = false;
				}
				uprsel_v.setText(prefs.getString("vibr_sel", "") + destinationName);
			}
			autoPlay = false; 
		}
	}

	/**
	 * Only exact multiples of ten from 20 to 90 give a code. Any other value returns "".
	 */
	public String getSpeechCodeTens(int value) {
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

	/**
	 * The receiver reads these by key and type, so a boolean extra must stay boolean. No "nastr47"
	 * is sent.
	 */
	public void openSettings() {
		Intent settingsIntent;
		settingsIntent = new Intent(this, Spisoc.class);

		settingsIntent.putExtra("nastr0", carMode);
		settingsIntent.putExtra("nastr1", alertOnTurn);
		settingsIntent.putExtra("nastr2", alertOnArrival);
		settingsIntent.putExtra("nastr3", record);
		settingsIntent.putExtra("nastr4", cycleMode);
		settingsIntent.putExtra("nastr5", autoRecalc);
		settingsIntent.putExtra("nastr6", autoCommit);
		settingsIntent.putExtra("nastr7", batterySaver);
		settingsIntent.putExtra("nastr8", announceOn);
		settingsIntent.putExtra("nastr10", alertCaution);
		settingsIntent.putExtra("nastr11", alertWarn);
		settingsIntent.putExtra("nastr12", showHints);
		settingsIntent.putExtra("nastr13", gpsEnabled);
		settingsIntent.putExtra("nastr14", alertOnDeviation);
		settingsIntent.putExtra("nastr15", active);
		settingsIntent.putExtra("nastr16", drivingMode);
		settingsIntent.putExtra("nastr17", continuous);
		settingsIntent.putExtra("nastr18", autoCenter);
		settingsIntent.putExtra("nastr19", fullMode);
		settingsIntent.putExtra("nastr20", enableBeep);
		settingsIntent.putExtra("nastr21", simulating);
		settingsIntent.putExtra("nastr22", gpsOffEnabled);
		settingsIntent.putExtra("nastr23", isSelecting);
		settingsIntent.putExtra("nastr24", announceEnabled);
		settingsIntent.putExtra("nastr25", exitWhenDone);
		settingsIntent.putExtra("nastr26", intervalEnabled);
		settingsIntent.putExtra("nastr27", ttsEnabled);
		settingsIntent.putExtra("nastr28", bearingLocked);
		settingsIntent.putExtra("nastr9", dayMode);
		settingsIntent.putExtra("nastr29", playIndex);
		settingsIntent.putExtra("nastr30", lastVolume);
		settingsIntent.putExtra("nastr31", announceSpeed);
		settingsIntent.putExtra("nastr32", gradusSingle);
		settingsIntent.putExtra("nastr33", brightness);
		settingsIntent.putExtra("nastr34", alertDistance2);
		settingsIntent.putExtra("nastr35", countdown);
		settingsIntent.putExtra("nastr36", radius);
		settingsIntent.putExtra("nastr37", arrivalDistance);
		settingsIntent.putExtra("nastr38", alertInterval);
		settingsIntent.putExtra("nastr39", prefs.getString("Dir", ""));
		settingsIntent.putExtra("nastr40", eventCount);
		settingsIntent.putExtra("nastr41", promej_vpered);
		settingsIntent.putExtra("nastr42", updateInterval);
		settingsIntent.putExtra("nastr43", gradusStep);
		settingsIntent.putExtra("nastr44", chasovMulti);
		settingsIntent.putExtra("nastr45", accuracy);
		settingsIntent.putExtra("nastr46", maxSpeed);

		settingsIntent.putExtra("nastr48", lastSelection);
		settingsIntent.putExtra("nastr49", totalCount);
		settingsIntent.putExtra("nastr50", unitCount);
		settingsIntent.putExtra("nastr51", lastSegment);
		settingsIntent.putExtra("nastr52", waypointCount);
		settingsIntent.putExtra("nastr53", gridOffset);
		settingsIntent.putExtra("nastr54", farTolerance);
		settingsIntent.putExtra("nastr55", compassSize);
		settingsIntent.putExtra("nastr56", announcePassed);
		settingsIntent.putExtra("nastr57", announceEnabled2);
		settingsIntent.putExtra("nastr58", announceSpeedKmh);
		settingsIntent.putExtra("nastr59", announceAltitude);
		settingsIntent.putExtra("nastr60", announceRemaining);
		settingsIntent.putExtra("nastr61", announceDistance);
		settingsIntent.putExtra("nastr62", prefs.getString("Dir_language", ""));
		settingsIntent.putExtra("Prof", profile);

		settingsIntent.putExtra("vibr", vibr);
		settingsIntent.putExtra("in_media", inMedia);
		settingsIntent.putExtra("ind_cor_pods", correctPodsFlag); 

		startActivityForResult(settingsIntent, 16);
	}

	public String getSpeechCodeHundreds(int value) {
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
	 * Rounds half up. eventCount 15 over 30 gives 1 and 14 gives 0. For an odd denominator half is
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

	public void updateButtonText2() {
		if (accuracy_old) {
			pauseButton.setText(prefs.getString("sohr_sel", ""));
		} else {
			pauseButton.setText(prefs.getString("coord_ne_opred", ""));
		}
	}

	/**
	 * Ties round down here: 15/30 gives 0 and 16/30 gives 1.
	 */
	public int divideRoundedUp(int numerator, int denominator) {
		int half = denominator / 2;
		int quotient = numerator / denominator;
		if (numerator % denominator > half) {
			quotient++;
		}
		return quotient;
	}

	/**
	 * Fires once every announcedCount + 1 calls. With 0 it fires on every call, with 2 on every
	 * third.
	 */
	public void advanceStep() {
		if (hitCount < announcedCount) {
			hitCount++;
		} else {
			routeActive = true;
			if (alertOnArrival) {
				requestSpeech();
			}
			hitCount = 0;
		}
	}

	/**
	 * The field keeps the cancelled Timer, and a cancelled java.util.Timer rejects any further
	 * schedule call.
	 */
	public void cancelTimer() {
		if (scheduler != null) {
			scheduler.cancel();
		}
	}

	/**
	 * With eventCount 60 the divisor is 2, so distances 0..2 or 10 and above match. 6 never
	 * matches. With eventCount 0 only 0, or 12 and above, match.
	 */
	public boolean isAlertDistance(int distance) {
		if (alertOnTurn && alertCaution) {
			int divisor = divideRounded(eventCount, 5 * 6);
			if ((distance < 6 && distance <= divisor) || (distance >= 7 && distance >= 12 - divisor)) {
				return true;
			}
		}
		return false;
	}

	public void stopLocationUpdates() {
		if (lm != null) {
			lm.removeUpdates(this);
			gpsFixed = true;
		}
	}

	/**
	 * With eventCount 60 the divisor is 10, so distances 0..10 or 50 and above match. 30..34 never
	 * match.
	 */
	public boolean isWarningDistance(int distance) {
		if (alertOnTurn && alertCaution) {
			int divisor = divideRounded(eventCount, 6);
			if ((distance < 30 && distance <= divisor) || (distance >= 35 && distance >= 60 - divisor)) {
				return true;
			}
		}
		return false;
	}

	public void openControlMenu() {
		Intent controlIntent;
		controlIntent = new Intent(this, Upr_seli.class);
		// The upr keys do not follow the cont_menu order: upr3 carries cont_menu6 and upr7 carries
		// cont_menu3.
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
		startActivityForResult(controlIntent, 4);
	}

	public void sendCoordinates() {
		if (latitude != 0 && longitude != 0) {
			shareText(prefs.getString("a_zdes", ""), prefs.getString("http", ""), String.valueOf(latitude), String.valueOf(longitude));
		} else {
			dobav_vse = prefs.getString("coord_ne_opred", "");
			hronom = "snu;";
			broadcastStatus(dobav_vse, false);
		}
		
	}

	/**
	 * Every name ends with a comma, including the last. An empty list gives "".
	 */
	public String joinSavedNames() {
		String result = "";
		for (int i = 0; i < marshruts1.size(); i++) {
			result = result + marshruts1.get(i) + ",";
		}
		return result;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracyLevel) {}

}
