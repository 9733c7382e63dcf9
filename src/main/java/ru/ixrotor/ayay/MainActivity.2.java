package ru.ixrotor.ayay;

import a.a.b.a.b_2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends b_2 implements LocationListener,
		GpsStatus.Listener, SensorEventListener, TextToSpeech.OnUtteranceCompletedListener,
		TextToSpeech.OnInitListener, View.OnTouchListener {

	int radius;
	boolean arrived;
	NotificationManager notificationManager;
	boolean pauseCheck;
	boolean announcePassed;
	int bearingDeg;
	boolean gpsEnabled;
	String statusText;
	Context appContext;
	int hitCount;
	boolean alertOnDeviation;
	String lastSpeech;
	int compassSize;
	boolean routeActive;
	String folderName;
	int pendingCommand;
	boolean enableBeep;
	String statusText2;
	int gradusStraight;
	boolean headingMode;
	int totalDistance;
	boolean paused;
	int markerCount;
	int markerPosition;
	boolean announce;
	String profileName;
	int pointIndex;
	boolean firstPoint;
	String appDirectory;
	int activeRouteIndex;
	boolean announceDirection2;
	String dataDir;
	int alertDistance;
	boolean autoPlay;
	float bearingToTarget;
	int eventCount;
	boolean announce2;
	int announcedCount;
	boolean announceNext;
	boolean pendingGong;
	boolean announcePassed2;
	boolean dayNightFlag;
	int waypointCount;
	boolean showHints;
	double targetLat;
	int gridOffset;
	boolean carMode;
	double targetLon;
	int farTolerance;
	boolean cycleMode;
	int iconSize;
	boolean announceEnabled2;
	int dataCount;
	boolean announce3;
	Button nextButton;
	boolean announce4;
	Button pauseButton;
	int countdown;
	boolean announceSpeed;
	boolean alertOnTurn;
	SharedPreferences.Editor prefsEditor;
	boolean alertOnArrival;
	boolean autoRecalc;
	boolean announceDirection;
	boolean autoCommit;
	boolean exitRequested;
	boolean batterySaverFlag;
	boolean autoCenterFlag;
	boolean announceOn;
	Location currentLocation2;
	boolean alertCaution;
	boolean announceSpeedKmh;
	Location targetLocation;
	boolean alertWarn;
	Location lastAnnouncedLocation;
	boolean isRecording;
	Location referenceLocation;
	PowerManager.WakeLock wakeLock;
	boolean correctPodsFlag;
	AudioManager audioManager;
	int gradusSingle;
	String countTypeSuffix;
	int brightness;
	int maxSpeed;
	boolean announceRemaining;
	String hourPlural;
	BroadcastReceiver receiver;
	int alertDistance2;
	boolean gpsOffEnabled;
	String hourSingle;
	SharedPreferences prefs;
	int accuracy;
	boolean isSimulating;
	boolean isAutoSpeak;
	int gradusStep;
	int chasovMulti;
	boolean exitWhenDone;
	int lastRemaining;
	TextToSpeech tts;
	int alertDelay;
	boolean ttsEnabled;
	String kmOneForm;
	int announceInterval = 0;
	int prevSelection = 0;
	int lastDistance = 0;
	int annCount = 0;
	int lastSegment = 0;
	boolean animateFlag = true;
	boolean hasAccuracy = false;
	boolean continuous = false;
	String announcementText = "";
	String destinationName = "";
	String currentFilePath = "";
	String commandSuffix = "";
	double latitude = 0;
	double longitude = 0;
	Location currentLocation = null;
	List<String> routePoints = new ArrayList<>();
	ArrayList<String> matchGroups = new ArrayList<>();

	public void applySettings(boolean isNavigating) {
		arrived = gpsOffEnabled;

		if (alertOnTurn) {
			if (autoRecalc) {
				announceInterval = gradusSingle;
				announceNext = true;
				if (isNavigating) {pauseTracking();}
            } else if (alertCaution) {
				announceInterval = gradusStep;
				announceNext = true;
			} else {
				if(gpsEnabled) {
					announceNext = false;
					registerMediaButton();
				}
			}
		}

		// This block runs after the alertOnTurn block, so when both flags are set, its
		// announceInterval wins.
		if (alertOnArrival) {
			if (autoCommit) {
				announceInterval = brightness;
				alertDistance = 30;
                announceNext = true;
				if (isNavigating) {pauseTracking();}
			} else if (announceOn) {
				announceInterval = this.maxSpeed;
				alertDistance = alertDistance2;
                announceNext = true;
                if (isNavigating) {pauseTracking();}
            } else {
				if (alertWarn) {
					announceInterval = this.chasovMulti;
					alertDistance = 30;
                    announceNext = true;
                } else {
					if(alertOnDeviation) {
						alertDistance = 30;
                        announceNext = false;
                        registerMediaButton();
					}
				}
			}

			if(batterySaverFlag) {
				// Battery saver runs after the other arrival settings and overrides them.
				// alertDistance and lastRemaining both take accuracy, and routeActive stays set,
				// so checkProgress keeps checking instead of announcing once.
				alertDistance=lastRemaining = accuracy;
				arrived=false;
				routeActive = true;
				this.announceNext = false;
			}
		} 

		if (showHints) {
			lastSpeech =  prefs.getString("gradus",  "");
			folderName =  prefs.getString("gradusa", "");
			statusText2 = prefs.getString("gradusov","");
		} else {
			if (!carMode) {
				if (this.cycleMode) {
					if (prefs.getString("Dir_language", "").contains("ru_local.txt")) {
						lastSpeech =  prefs.getString("minutu", "");
						folderName =  prefs.getString("minuti", "");
						statusText2 = prefs.getString("minut",  "");
					} else {
						lastSpeech =  prefs.getString("minutu", "") + " " + prefs.getString("chas_p",   "");
						folderName =  prefs.getString("minuti", "") + " " + prefs.getString("chasa_p",   "");
						statusText2 = prefs.getString("minut", "") + " " + prefs.getString("chasov_p",   "");
					}
				}
			} else {
				lastSpeech = prefs.getString("chas_p",  "");
				folderName = prefs.getString("chasa_p", "");
				statusText2 = prefs.getString("chasov_p","");
			}
		}

		if (this.continuous) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}

		//tts
		if (ttsEnabled) {
			// The engine is created once and reused; turning TTS off stops it and releases it.
			if (tts == null) {
				tts = new TextToSpeech(this, this);
			}
		} else {
			
			if (tts != null) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
		}

		// уведомление
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
	}

	public void writeTextFile(Uri uri, String fileName, String textData) throws IOException  {
		// The file goes into the document tree saved under "papca_ay". The text uses the platform
		// default charset, which is UTF-8 on Android.
		DocumentFile uriPath = DocumentFile.fromTreeUri(this, Uri.parse(prefs.getString("papca_ay", null)));
		DocumentFile newFile = uriPath.createFile("*/*", fileName);
		OutputStream out;
		out = getContentResolver().openOutputStream(newFile.getUri());
		out.write(textData.getBytes());
		out.close();
	}

	public void startNextRoute() {
		if (!ttsEnabled) {
			if(paused) {return;}
		}
		// Without a position fix no route starts; the status broadcast reports that the
		// coordinates are not yet known.
		if (!hasAccuracy) {
			statusText = prefs.getString("coord_ne_opred", "");
			announcementText = "snu;";
			broadcastStatus(statusText,false);
			return;
		}

		if (this.headingMode) {
			showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str7 : R.string.strus7), 7);
		}

		pauseButton.setTextColor(Color.parseColor("#FFFFFF"));
		pauseButton.setBackgroundColor(Color.parseColor("#FF0000"));
		pauseButton.setTextSize(35);
		pauseButton.setText(prefs.getString("otcl_avto_sel", ""));

		// The name uses markerCount + 1 before the increment. With markerCount 2 the segment is
		// "Маршрут-3", and then markerCount becomes 3.
		String filePath = "Маршрут-"+(markerCount + 1);
		appendSegment(filePath);
		isAutoSpeak = true;
		lastAnnouncedLocation = currentLocation;
		markerCount++;
		arrived = false;
		pointIndex = 0;
		saveRoute();
	}

	public void maybeResumeNavigation() {
		if (arrived) {
		if (!pauseCheck) {
            restartTracking();
            scheduleTimer();
        }
        }
	}

	@SuppressLint("InvalidWakeLockTag")
	public void initialize() {

		File freeDrive = new File(appDirectory + "freelanguage/ru_local.txt");
		
		if (!freeDrive.exists()) {
			showMenu("freelanguage/", "ru_local.txt", true);
		}

		File newDrive = new File(appDirectory + "freelanguage/us_local.txt");
		String langFile = "us_local.txt";

		if (!newDrive.exists()) {
			showMenu("freelanguage/", "us_local.txt", false);
		}

		File sdPath = new File(appDirectory + "GPX");
		if (!sdPath.exists()) {
			sdPath.mkdirs();
		}
		
		String str83 = prefs.getString("Dir_language", "");
		File ru = new File(prefs.getString("Dir_language", ""));

		// The stored language file is kept only if it still exists. Otherwise the device locale
		// picks ru_local.txt or us_local.txt, and the path is saved.
		if (str83.contains("_local.txt") && ru.exists()) {

			if(str83.contains("ru_local.txt")) {
				langFile = "ru_local.txt";
			}
			
		} else {

			String localeTag = getResources().getConfiguration().locale.getLanguage();

			if (localeTag.equals("ru")) {
				str83 = appDirectory + "freelanguage/ru_local.txt";
				langFile = "ru_local.txt";
			} else {
				str83 = appDirectory + "freelanguage/us_local.txt";
			}

			prefsEditor.putString("Dir_language", str83);
		}
		prefsEditor.commit();

		// Marshrut.txt is copied from dataDir only when appDirectory has none, so an existing copy
		// is never overwritten.
		final File metka = new File(appDirectory + "Marshrut.txt");
		if (!metka.exists()) {
			String type84 = dataDir + "Marshrut.txt";
			final File EnableMetka = new File(type84);
			if (EnableMetka.exists()) {

				String destDir = appDirectory + "Marshrut.txt";
				copyFile(type84, destDir);
			}
		}

		startLocationUpdates();

		loadLanguageStrings(str83, langFile);

		loadRoute();

		loadProfile();

		loadSettings(appDirectory, "nastroici_AyAy");

		applySettings(false);

		updateSelectedLocation();

		resetRouteButton();

		updateViews();

		// ru_us is set from the chosen language file; the other methods read it to pick the str or
		// strus string resources.
		if (!prefs.getString("Dir_language", "").contains("ru_local.txt")) {
			ttsEnabled = true;
			prefsEditor.putBoolean("ru_us", false);
		} else {
			prefsEditor.putBoolean("ru_us", true);
		}

		prefsEditor.commit();

        if (!dayNightFlag){statusText="Вывести на передний план";showNotification("АуАу",false);}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock is acquired on every call to initialize.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();

		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data != null) {

			String schemeData = data.getScheme();

			// A file URI only loads a .gpx or .kml route. It returns before the closing message,
			// just as the geo and coordinate branches do.
			if(schemeData.equals("file")) {

				String Path = data.getPath();
				if (Path.contains(".gpx")||Path.contains(".kml")) {
				prefsEditor.putString("Dir_gpx", Path);
				prefsEditor.commit();
				markerPosition = 0;
				advanceRoute(0,false,false,true);

				}

				return;
			}
		String schemeSpecificPart = data.getSchemeSpecificPart();
		if (parseCoordinates(schemeSpecificPart)) {
			boolean p7 = false;
			String p2;
			String p3;
			String p4;
			String p5;
			// With exitWhenDone only two groups are taken; otherwise four are, so matchGroups must
			// hold that many when parseCoordinates returns true.
			if (exitWhenDone) {
				autoPlay = true;
				p2 = matchGroups.remove(0);
				p3 = matchGroups.remove(0);
				p4 = null;
				p5 = null;
				p7 = exitWhenDone;
			} else {
				p2 = matchGroups.remove(0);
				p3 = matchGroups.remove(0);
				p4 = matchGroups.remove(0);
				p5 = matchGroups.remove(0);
			}
			addPoint(schemeData, p2, p3, p4, p5, p7);
		}

		return;
	} else {

		// A latitude or longitude of exactly 0.0 is treated as absent, because the extra's default
		// cannot be told apart from a real zero.
		if (intent.getDoubleExtra("chirota", 0.0) != 0.0 && intent.getDoubleExtra("dolgota", 0.0) != 0.0) {
		targetLat = intent.getDoubleExtra("chirota", 0.0);
		targetLon = intent.getDoubleExtra("dolgota", 0.0);
			String ss = targetLat + "," + targetLon;
		} else if (intent.getStringExtra("coord") != null) {
			profileName = intent.getStringExtra("prof");
			if (profileName != null) {
				selectProfile(profileName);
			}

			destinationName = intent.getStringExtra("ime");
			String coords = intent.getStringExtra("coord");
			if (parseCoordinates(coords)) {
				List coordList = new LinkedList(Arrays.asList(coords.split("(,)")));
				targetLat = Double.valueOf((String) coordList.get(0));
				targetLon = Double.valueOf((String) coordList.get(1));
				// isSimulating is forced true only for this update and then put back to its
				// earlier value.
				boolean isBusy = isSimulating;
				isSimulating=true;
				updateDistanceInfo(1);
				isSimulating=isBusy;
				return;
			}
		}
	}
		int stringRes = prefs.getBoolean("ru_us", false) ? R.string.str1 : R.string.strus1;
		showMessage(getString(stringRes), 1);

	}

	public void updateTargetIndex() {
		if (referenceLocation == null) {
			referenceLocation = currentLocation;
		}

			 if (!announceSpeed) {
			 	return;
			 }

			// On the first call referenceLocation was just set to currentLocation, so the distance
			// is 0 and the first band is chosen. Each branch returns early when announceInterval
			// already holds its value.
			if (Math.round(referenceLocation.distanceTo(currentLocation)) < lastDistance) {
				if(announceInterval==waypointCount) {return;}
				announceInterval=waypointCount;
			} else if (totalDistance>lastSegment){
				if(announceInterval==gridOffset) {return;}
				announceInterval=gridOffset;
			} else {
				if(announceInterval==farTolerance) {return;}
				announceInterval=farTolerance;
			}
		}

	// Обработка нажатий кнопок: сообщение и команда для handleCommand
	public String handleButton(int command) {
		int forNewCommand = -1;
		String message = "";
		boolean p6 = prefs.getBoolean("ru_us", false);
        
		switch (command) {
		case R.id.button2:
			forNewCommand = 3;
            message = getString(p6 ? R.string.str3 : R.string.strus3);
            break;
		case R.id.button4:

			// button4 toggles: while recording it stops the route; otherwise it starts one only
			// when TTS is on or tracking is not paused.
			if (isAutoSpeak) {
				resetRouteButton();
				finishRouteRecording();
				isAutoSpeak = false;
				return "";
			} else {
				if (ttsEnabled || !paused)
				{
					
				} else {
					return "";
				}

					// No fix yet: the button pauses tracking and reports it instead of issuing
					// command 2.
					if (!hasAccuracy) {
						paused = true;
							statusText = prefs.getString("coord_ne_opred", "");
							announcementText = "snu;";
							broadcastStatus(statusText,false);
							return "";
					
					}

			forNewCommand = 2;
                message = getString(p6 ? R.string.str2 : R.string.strus2);
            }

			break;
		case R.id.button5:
			if (isAutoSpeak) { return "";}
            forNewCommand = 7;
            message = getString(p6 ? R.string.str7 : R.string.strus7);
            break;
		}

		// Buttons other than these three do nothing. The return value is always empty.
		if (forNewCommand == -1) {
			return "";
		}

		showMessage(message, forNewCommand);
	return "";
	}

	public boolean findDocumentUri(Uri treeUri, String fileName) {
		DocumentFile uriSearch = DocumentFile.fromTreeUri(this, treeUri);

		for (DocumentFile uriFile : uriSearch.listFiles()) {

			if (uriFile.getName().equals(fileName)) {

				// The first entry with that exact name wins, and its URI is stored with the file
				// name as the key.
				prefsEditor.putString(fileName, uriFile.getUri().toString());
				prefsEditor.apply();
				return true;
			}
		}

		return false;
	}

	public void openEditActivity(Intent data) {
		boolean isLongClick = false;
		// %.7f follows the default locale and may write a decimal comma. It is turned into a dot
		// here because the comma later separates latitude from longitude, e.g.
		// "55.7558260,37.6173000".
		String Wgs = String.format("%.7f", data.getDoubleExtra("chirota", 0)).replaceAll(",", ".");
		String WGS = String.format("%.7f", data.getDoubleExtra("dolgota", 0)).replaceAll(",", ".");
		if (parseCoordinates(Wgs + "," + WGS)) {
			pointIndex++;
			if (exitWhenDone) {
				autoPlay = true;
			}
			if (data.getBooleanExtra("r6", false)) {
				autoPlay = data.getBooleanExtra("BS", false);
				isLongClick = true;
			}

		Intent intent = new Intent(this, RedactActivity.class);

		intent.putExtra("geo", autoPlay);
		intent.putExtra("ime", isLongClick ? prefs.getString("proecsia_nasel", "") : data.getStringExtra("ime"));
				// The removals depend on parseCoordinates having filled matchGroups: two values
				// first, then an optional pair joined for DDMMSS1.
				intent.putExtra("chirota", matchGroups.remove(0));
			intent.putExtra("dolgota", matchGroups.remove(0));
		intent.putExtra("no_simvol", prefs.getString("noy_simvol", ""));
			// get(0) needs matchGroups to hold at least one more entry at this point.
			if (matchGroups.get(0) != null) {
				intent.putExtra("DDMMSS1", matchGroups.remove(0) + " " + matchGroups.remove(0));
			}

		intent.putExtra("str_shir", ""+prefs.getString("str_shirota", ""));
			intent.putExtra("str_dolg", ""+prefs.getString("str_dolgota", ""));
			startActivityForResult(intent, 9);
		}
	}

	public void updateDistanceInfo(int option) {
		totalDistance = 0;
		updateSelectedLocation();
		// A zero coordinate on either end counts as unset, and only the prompt to pick a target is
		// shown.
		if (latitude != 0 && longitude != 0 && targetLat != 0 && targetLon != 0) {
			referenceLocation = currentLocation;
			updateSelectedLocation();

			totalDistance = Math.round(currentLocation.distanceTo(targetLocation));
			iconSize = getTimeInSeconds();
			nextButton.setText(prefs.getString("do_seli", "") + totalDistance + prefs.getString("m", "") + "\n" + destinationName);
		} else {
			nextButton.setText(prefs.getString("vibr_sel", "") + destinationName);
		}

		if (option == 1) {
			if (!this.headingMode) {
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str7 : R.string.strus7), 7);
			}
		} 
	}

	public void openCompass() {
		Intent intent = new Intent(this, CompasActivity.class);

		intent.putExtra("ime", destinationName);

		intent.putExtra("chirota", targetLat);

		intent.putExtra("dolgota", targetLon);

		intent.putExtra("nastr62", prefs.getString("Dir_language", ""));
		startActivityForResult(intent, 13);
	}

	public void changeSelection() {

		if (firstPoint) {
			// Moving back stops at index 1; moving forward stops at the last index of routePoints.
			if(--activeRouteIndex < 1){activeRouteIndex = 1;}
		} else {

			if (announceDirection2) {
				float select1 = ++activeRouteIndex;

				if (select1 > routePoints.size() - 1) {
				activeRouteIndex = routePoints.size() - 1;
			}
		}

		}
		resetPlayback();
	}

	// Разница направлений больше 5 градусов, с учётом перехода через 0
	public boolean isAngleDifferent(float bearing1, float bearing2) {
		if (bearing1 > 355 && bearing2 < 5) {
			if (360 - bearing1 + bearing2 > 5) {
				return true;
			}
		}
		else
		if (bearing2 > 355 && bearing1 < 5) {
			if (360 - bearing2 + bearing1 > 6) {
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

	public void createDirectory(Uri treeUri, String folderName) throws FileNotFoundException {
		ContentResolver resolver = appContext.getContentResolver();

		// Below API 21 nothing is created and no error is raised.
		if (Build.VERSION.SDK_INT >= 21) {
			DocumentsContract.createDocument(resolver, treeUri, DocumentsContract.Document.MIME_TYPE_DIR, folderName);
		}

	}

	// Текст расстояния для озвучки: километры, затем метры
	public String formatDistance(int totalDistance) {
		String result = "";

		// Kilometres come first, then the last three digits as metres. For 12345: 12 is below 20,
		// so it is spoken whole with its plural form. Then 345 becomes hundreds 300, tens 40 and
		// units 5. Numbers from 20 up are split into tens and units; 0 to 19 are sent as one code.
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

	public void checkProgress() {
		if (pendingGong) {
			currentLocation2 = currentLocation;
			pendingGong = false;
			if (!alertWarn) {
				statusText = prefs.getString("gong", "");
				announcementText = "pr;";
				announcedCount++;
				broadcastStatus(statusText,true);
			}
		}

		if (dayNightFlag) {
			// The counter only runs once an announcement has raised it from 0. A gong makes it 1,
			// and this block makes it 2 in the same call. It reaches 5 three calls later, and then
			// notification 1 is cancelled.
			if (announcedCount>0) {
			announcedCount++;
			}

			if (announcedCount==5) {
			announcedCount=0;
			notificationManager.cancel(1);
			}
		}

		if (paused) {
			return;
		}

		if (announceNext && !routeActive) {
			advanceStep();
			if (!routeActive) {} else {return;}
		}

		updateNavigation();

		if (paused) {return;}

		if (!routeActive)
			return;

		int randomInterval = Math.round(currentLocation.distanceTo(currentLocation2));

		if (batterySaverFlag && !isRecording) {
			// The early gong fires once per leg. With accuracy 100 and 75 m moved, 100 - 75 = 25 ≤
			// 30, so it sounds and lastRemaining drops to 30, which blocks a repeat until it is
			// reset to accuracy.
			if (lastRemaining>30) {
				if ((accuracy-randomInterval)<=30) {
					currentLocation2 = currentLocation;
					lastRemaining = 30;
					statusText = prefs.getString("gong", "");
					announcementText = "pr;";
					announcedCount++;
					broadcastStatus(statusText,true);
					return;
				}
			}
		}

		// Nothing is announced until the device has moved at least alertDistance metres from
		// currentLocation2, the point of the last announcement.
		if (randomInterval < alertDistance) {
			return;
		}

		// Without battery saver, one turn message is given per activation; routeActive must be set
		// again before the next one.
		if (!batterySaverFlag) {
			routeActive = false;
		}

		// bearingTo gives degrees east of true north and can be negative; adding 360 maps it to
		// 0..359, so -90 becomes 270 before it is compared with bearingToTarget.
		int bearingChange = Math.round(currentLocation2.bearingTo(currentLocation));
		if (bearingChange < 0) {
			bearingChange += 360;
		}

		currentLocation2 = currentLocation;
			lastRemaining = accuracy;

		// No turn message within radius + 10 metres of the target.
		if (totalDistance < radius + 10) {
			return;
		}

		String message = buildTurnMessage(bearingToTarget, bearingChange);

		announcementText = commandSuffix;

		broadcastStatus(message,false);
		}

	public void showMessage(String msg, final int forNewCommand) {
	  if(!correctPodsFlag) {
		  // When correctPodsFlag is off, any non-zero command runs at once with no dialog; command
		  // 0 always shows it.
		  if (forNewCommand != 0) {
			handleCommand(forNewCommand);
			return;
		 }
	  }
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Внимание!");
		builder.setMessage(msg);
		builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleCommand(forNewCommand);
			}
		});
		// The dialog cannot be dismissed, so handleCommand runs only through OK.
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();

	}

}
