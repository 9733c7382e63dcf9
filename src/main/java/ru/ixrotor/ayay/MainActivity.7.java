package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends b_2 implements LocationListener, GpsStatus.Listener, SensorEventListener,
		TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener, View.OnTouchListener {

	AudioManager audioManager;

	Context appContext;

	boolean showHints;
	boolean fullSoundMode;
	boolean continuous;
	boolean carMode;
	boolean cycleMode;

	String appDirectory;
	String dataDir;

	int moveThreshold;
	int recordInterval;
	int targetDistance;

	long lastbackPressed;

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

		FingP = event.getX();
		
		double y2 = event.getY();
		int width = getWindowManager().getDefaultDisplay().getWidth();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			
			startX = FingP;

			break;

		}
			
			
		case MotionEvent.ACTION_UP: {

			int id = arg0.getId();
			// a swipe from the left edge opens one help text, from the right edge another
			if (startX < 40 && FingP > (width / 4)) {
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str5 : R.string.strus5),
						ABOUT_BUTTON_0_ID);
			} else if (startX > (width - 40) && FingP < (width - width / 4)) {
				showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str9 : R.string.strus9),
						ABOUT_BUTTON_9);
			} else {
				// Anything that is not an edge swipe is handled as a tap on the touched view's id.
				handleButton(id);
			
			}
			startX = 0;

			
		}
			break;
		}

		// Returning true consumes every touch event, so this listener alone decides what a press
		// does.
		return true;
	}
	
	Button nextButton;
	Button pauseButton;
	Button toggleButton;
	LinearLayout buttonLayout;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	public void onBackPressed() {
		// A second press within 1000 ms exits. The timestamp is refreshed on every press, so each
		// press restarts the window.
		if (this.lastbackPressed + 1000 > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(getBaseContext(), prefs.getString("Exit", ""), Toast.LENGTH_SHORT).show();
		}
		this.lastbackPressed = System.currentTimeMillis();
	}

	String baseDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = this;

		dataDir = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/Ay Ay Ay/";
		appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/AyAyfree/";

        this.setTitle("");

		buttonLayout = (LinearLayout) findViewById(R.id.rl1);
		buttonLayout.setOnTouchListener(this);
		nextButton = ((Button) findViewById(R.id.button2));
		nextButton.setOnTouchListener(this);
		pauseButton = ((Button) findViewById(R.id.button4));
		pauseButton.setOnTouchListener(this);
		toggleButton = ((Button) findViewById(R.id.button5));
		toggleButton.setOnTouchListener(this);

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

		baseDirectory = prefs.getString("Dir", "");

		registerStatusReceiver();
		prefsEditor.commit();

        // Until "nov_int" holds 19, an opening message is shown, chosen by the system language,
        // instead of calling initialize().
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

	private Menu optionsMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		super.onCreateOptionsMenu(menu);
		this.optionsMenu = menu;
		
		getMenuInflater().inflate(R.menu.main1, menu);
		
		// Titles come from preferences and are empty when a key is missing.
		menu.add(Menu.NONE, ITEM_ID_FOR_FIRST_ENTRY, Menu.NONE, prefs.getString("nastr", ""));
		menu.add(Menu.NONE, ITEM_ID_FOR_THIRD_ENTRY, Menu.NONE, prefs.getString("o_proge", ""));
		menu.add(Menu.NONE, ITEM_ID_FOR_SECOND_ENTRY, Menu.NONE, prefs.getString("vihod", ""));

		// Items are retitled by position, so this relies on the order in which the inflated and
		// added items end up in the menu.
		menu.getItem(0).setTitle(prefs.getString("uprsel", ""));
		menu.getItem(1).setTitle(prefs.getString("cont_menu1", ""));
		menu.getItem(2).setTitle(prefs.getString("nastr", ""));
		
		return true;

	}

	@Override
	public void onDestroy() {

		audioManager.unregisterMediaButtonEventReceiver(mMediaButtonComponent);

		if (mRemoteControlReceiver != null) {
			mRemoteControlReceiver.clearAbortBroadcast();
		}

		if (wakeLock != null)
			wakeLock.release();
		unregisterReceiver(mStatusListener);

		stopLocationUpdates();
		cancelTimer();
		if (isAutoSpeak) {
			advanceRoutePoint();
		}

		isAutoSpeak = false;

		if (notificationManager != null)
			notificationManager.cancelAll();

		saveProfile(profileName);
		saveSettings("", "nastroici_AyAy");
		saveRoute();

		// A missing key restores 0, which is a muted stream or mode 0.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("MUSIC", 0), 0);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, prefs.getInt("SYSTEM", 0), 0);
		audioManager.setMode(prefs.getInt("oldAM", 0));
		audioManager.setRingerMode(prefs.getInt("oldRM", 0));
		audioManager.setSpeakerphoneOn(prefs.getBoolean("PhoneOn", false));

		// tts is null when engine init failed (see onInit), so it is only shut down if it exists.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		
		
		super.onDestroy();
	}

	@Override
	public void onGpsStatusChanged(int event) {

		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		
		if (locationManager.getGpsStatus(null) != null && event == GpsStatus.GPS_EVENT_SATELLITE_STATUS && !exportGpxFlag) {

			// This is the time since the last fix in whole seconds, and under 15 counts as recent.
			// For example, 14999 ms becomes 14, which is recent. With no fix yet, lastFixTime is 0
			// and the time since boot is measured.
			boolean lastLocationIsRecent = (int) (SystemClock.elapsedRealtime() - lastFixTime) / 1000 < 15;

			if (!paused) {
				if (!lastLocationIsRecent) {

					// The lost-signal notice is given only once per loss, because hasAccuracy
					// flips to false here.
					if (hasAccuracy && !gpsOffEnabled) {
						hasAccuracy = false;
						updateButtonText2();
						announcementText = "sp;";
						broadcastStatus(statusText = prefs.getString("psss", ""), false);

						hitCount = 0;
					}
				} else {

					if (!hasAccuracy) {
						hasAccuracy = true;
						updateButtonText2();

						if (!autoPlay) {

							announcementText = "su;";
							broadcastStatus(statusText = prefs.getString("usss", ""), false);
						}
					}
				}
			}
		}
	}
	
	private static final int ITEM_ID_FOR_FIRST_ENTRY = 124;
	private static final int ITEM_ID_FOR_SECOND_ENTRY = 127;
	private static final int ITEM_ID_FOR_THIRD_ENTRY = 126;
	/**
	 * This shares the value 124 with ITEM_ID_FOR_FIRST_ENTRY. Each is matched only in its own
	 * callback, so they do not collide.
	 */
	private static final int REQUEST_CODE_ACCESS_LOCATION = 124;

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		this.lastFixTime = SystemClock.elapsedRealtime();
		this.currentLocation = location;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The first fix only seeds both reference points. No distance can be measured yet.
		if (referenceLocation == null) {
			lastRecordedLocation = referenceLocation = currentLocation;
			return;
		}
		// Once the user has moved more than moveThreshold metres (after rounding), the reference
		// point is moved and the wait ends.
		if (waitingForMove && Math.round(referenceLocation.distanceTo(location)) > moveThreshold) {
			referenceLocation = location;
			waitingForMove = false;
		}
		exportGpxFlag = false;
		if (isAutoSpeak) {
			// store a track point once the distance from the last stored one is large enough
			if (Math.round(lastRecordedLocation.distanceTo(location)) >= recordInterval || recordedPointCount == 0) {
				lastRecordedLocation = location;
				recordedPointCount++;
				writeTrackPoint(recordWithTime
						? new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(new Date()) + "/" + latitude + "/" + longitude
						: prefs.getString("sel", "") + recordedPointCount + "/" + latitude + "/" + longitude);
			}
			// While recording, navigation and the distance display are skipped.
			return;
		}
		// Navigation runs only when both target coordinates are non-zero.
		if (targetLat != 0.0 && targetLon != 0.0) {
			targetDistance = Math.round(location.distanceTo(targetLocation));
			float bearing = Math.round(location.bearingTo(targetLocation));
			bearingToTarget = bearing;
			// The bearing is normalised to 0..360. For example, -90 becomes 270.
			if (bearing < 0.0F) {
				bearingToTarget = bearing + 360.0F;
			}
			float azimuth = getAzimuth();
			if (azimuth < 0.0F) {
				float sum = bearingToTarget + Math.abs(azimuth);
			} else {
				float difference = bearingToTarget - azimuth;
			}
			currentBearing = Math.round(location.getBearing());
			// Speed in m/s times 3600 gives m/h, and times 0.001 gives km/h. For example, 5 m/s
			// becomes 18000, which becomes 18.0.
			double speed = location.getSpeed() * 3600.0F;
			speedKmh = roundTo(speed * 0.001, 2);
			// For example, 2345 m is shown as 2 km 345 m. Under 1000 m, only metres are shown.
			int kilometres = targetDistance / 1000;
			if (kilometres > 0) {
				int metres = targetDistance % 1000;
				nextButton.setText("(" + location.getAccuracy() + ") " + currentWaypointName + " " + kilometres
						+ prefs.getString("km", "") + metres + prefs.getString("m", "") + "\n"
						+ prefs.getString("scorost", "") + " = " + String.valueOf(speedKmh) + " km/h");
			} else {
				nextButton.setText("(" + location.getAccuracy() + ") " + currentWaypointName + " " + targetDistance
						+ prefs.getString("m", "") + "\n" + prefs.getString("scorost", "") + " = "
						+ String.valueOf(speedKmh) + " km/h");
			}
			if (headingMode) {
				if (voiceAlerts) {
					announceTarget();
				} else {
					signalTarget();
				}
			}
			return;
		}
		// With no target set, the distance reads 0.
		targetDistance = 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.action_settings0:
			
			showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str5 : R.string.strus5),
					ABOUT_BUTTON_0_ID);
			
			return true;
		case R.id.action_settings1:
			showMessage(getString(prefs.getBoolean("ru_us", false) ? R.string.str6 : R.string.strus6),
					ABOUT_BUTTON_1_ID);

			return true;
		case R.id.action_settings2:
			
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str4) : getString(R.string.strus4),
					ABOUT_BUTTON_2_ID);
			return true;
		case R.id.action_settings3:
			
			Intent intentmew = new Intent(this, AboutActivity.class);
			intentmew.putExtra("s_r", ttsEnabled);

			if (prefs.getString("Dir_language", "").contains("ru_local.txt")) {
				intentmew.putExtra("ru_us", true);
			} else {
				intentmew.putExtra("ru_us", false);
			}
			startActivityForResult(intentmew, 3);
			return true;

		case ITEM_ID_FOR_FIRST_ENTRY:
			
			showMessage(prefs.getBoolean("ru_us", false) ? getString(R.string.str4) : getString(R.string.strus4),
					ABOUT_BUTTON_2_ID);
			
			return true;
		case ITEM_ID_FOR_SECOND_ENTRY:

			this.finish();
			
			return true;
		case ITEM_ID_FOR_THIRD_ENTRY:
			
			Intent intentmew2 = new Intent(this, AboutActivity.class);
			intentmew2.putExtra("s_r", ttsEnabled);

			if (prefs.getString("Dir_language", "").contains("ru_local.txt")) {
				intentmew2.putExtra("ru_us", true);
			} else {
				intentmew2.putExtra("ru_us", false);
			}
			startActivityForResult(intentmew2, 3);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		// This opens the location settings whenever a provider is disabled. Only "gps" is
		// requested in requestGpsUpdates.
		startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
	}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_ACCESS_LOCATION) {
			int index = 0;
			boolean granted = false;
			// An empty result array, as when the request is cancelled, leaves granted false, so
			// nothing continues. The first denied entry closes the activity.
			while (index < grantResults.length) {
				if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "Предоставьте все разрешения.\nПрограмма закрыта.", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				index++;
				granted = true;
			}
			if (granted) {
				onPermissionsGranted();
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The reading is rounded to a whole number, then summed into the low (<= 10) or high
		// total.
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

	private static final int ABOUT_BUTTON_0_ID = 5;
	private static final int ABOUT_BUTTON_9 = 9;
	private static final int ABOUT_BUTTON_1_ID = 6;
	private static final int ABOUT_BUTTON_2_ID = 4;

	boolean gpsOffEnabled;

	// Broadcaster
	boolean isAutoSpeak;
	public static final String ACTION_MESSAGE_BROADCASTED = "ru.mou.ayayay";
	BroadcastReceiver mStatusListener;

	PowerManager.WakeLock wakeLock;

	Location currentLocation = null;
	Location referenceLocation;
	Location lastRecordedLocation;
	boolean gpsFixed;

	TextToSpeech tts;

	String currentLanguage;
	boolean ttsEnabled;
	boolean firstPoint;
	String profileName;
	String currentWaypointName = "";
	double targetLat;
	double targetLon;
	Location targetLocation;
	float bearingToTarget;
	float currentBearing;
	double speedKmh;
	int pointIndex;
	boolean autoPlay;
	double latitude = 0.0;
	double longitude = 0.0;

	boolean intervalEnabled;
	LocationManager locationManager = null;
	boolean correctPodsFlag;

	boolean alertWarn;
	boolean alertOnArrival;
	boolean hasAccuracy = false;
	boolean paused;
	int maxSpeed;
	long lastFixTime;
	int recordedPointCount;
	int hitCount;

	int zeroState;

	String routeData = "";

	String statusText;
	int frameCount;
	String announcementText = "";
	List<String> routePoints = new ArrayList<>();
	String currentFilePath;

	boolean ended;
	int lastRemaining;
	int activeRouteIndex;
	String destinationName;

	boolean inMedia;
	boolean firstFixPending;
	boolean headingMode;
	boolean voiceAlerts;
	boolean shortHints;
	boolean speakDistance;
	boolean headphonesOnly = false;
	boolean skipDegreesHint;
	boolean skipHoursHint;
	boolean skipMinutesHint;
	boolean recordWithTime;
	boolean waitingForMove;

	boolean exportGpxFlag;
	NotificationManager notificationManager;

	int unitCount = 0;
	boolean isAutoSpeaking2;
	boolean started;
	int lastValue = 0;
	HashMap<String, String> ttsParams;
	boolean announceNext;
	int countdown = 0;
	float sensorValue;
	float shakeSum = 0.0F;
	float shakeSumHigh = 0.0F;
	float FingP;
	float startX;

	@Override
	public void onInit(int initStatus) {
		if (initStatus == TextToSpeech.SUCCESS) {

			tts.setLanguage(Locale.getDefault());

			ttsParams = new HashMap<String, String>();
			tts.setOnUtteranceCompletedListener(this);
			// The speech stream is chosen once here from inMedia.
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, inMedia ? String.valueOf(AudioManager.STREAM_MUSIC)
					: String.valueOf(AudioManager.STREAM_SYSTEM));
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "AyAyAy message ID");
		} else {
			// tts is set to null so later users and onDestroy can tell that the engine is
			// unavailable.
			tts = null;
			Toast.makeText(this, "Не удалось инициализировать TTS двигатель.", Toast.LENGTH_SHORT).show();
			
			
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// Only the utterance id set in onInit counts. Completion clears the pause and the hit
		// count.
		if (utteranceId.equals("AyAyAy message ID")) {

			paused = false;
			hitCount = 0;

			if (active) {
				try {
					// When active, this waits one second before announcing completion.
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			
			// Status 200 signals that the current message has finished.
			Intent broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);

			sendBroadcast(broadcastIntent);
			
		}
	}

	public void appendAnnouncement(int code) {
		announcementText = announcementText + getSpeechCode(code);
	}

	public void requestGpsUpdates() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Updates are requested if either the fine or the coarse permission is granted.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		currentLocation = locationManager.getLastKnownLocation("gps");
		// With 0 ms and 0 m, every GPS fix is delivered.
		locationManager.requestLocationUpdates("gps", 0L, 0.0F, this);
		locationManager.addGpsStatusListener(this);
	}

	public void speakSettingHint(int setting) {
		String key;
		Intent broadcastIntent;
		switch (setting) {
		case 0:
			key = speakDistance ? "ozvuch_rast" : "ne_ozvuch_rast";
			break;
		case 1:
			// The short/full hint is not spoken while distance speaking is on. No completion
			// broadcast is sent in that case.
			if (speakDistance) {
				return;
			}
			key = shortHints ? "corotca_podsc" : "polna_podsc";
			break;
		case 2:
			key = gpsOffEnabled ? "ne_otcluchat_GPS" : "otcluchat_GPS";
			break;
		case 3:
			key = headphonesOnly ? "tolco_naushnici " : "tolco_dinamic";
			break;
		case 4:
			if (!skipDegreesHint) {
				key = "podsc_gradus";
				break;
			}
			// A skipped hint still sends the status 200 broadcast, so whatever waits for speech to
			// end moves on.
			broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
			return;
		case 5:
			if (!skipHoursHint) {
				key = "podsc_chasah";
				break;
			}
			broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
			return;
		case 6:
			if (!skipMinutesHint) {
				key = "podsc_minut";
				break;
			}
			broadcastIntent = new Intent(ACTION_MESSAGE_BROADCASTED);
			broadcastIntent.putExtra("status", 200);
			sendBroadcast(broadcastIntent);
			return;
		// An unknown setting does nothing and broadcasts nothing.
		default:
			return;
		}
		broadcastStatus(prefs.getString(key, ""), false);
	}

	public void listenerPosition(int mode, boolean openInMap, boolean sendMessage, boolean reloadRoute) {
		if (reloadRoute) {
			// routes are separated by "///", points inside a route by "//" or ";"
			if (activeRouteIndex == 0) {
				File file = new File(prefs.getString("Dir_gpx", ""));
				// A GPX or KML file at "Dir_gpx" takes precedence over routeData, but only if the
				// file exists.
				if (prefs.getString("Dir_gpx", "").contains(".gpx") && file.exists()) {
					loadGpx(false);
				} else if (prefs.getString("Dir_gpx", "").contains(".kml") && file.exists()) {
					loadKml();
				} else {
					List<String> routes = new LinkedList<>(Arrays.asList(routeData.split("(///)")));
					activeRouteIndex = 1;
					String route = routes.get(1);
					routePoints = new LinkedList<>(Arrays.asList(route.split("(//|;)")));
				}
			} else {
				String route = new LinkedList<>(Arrays.asList(routeData.split("(///)"))).get(activeRouteIndex);
				routePoints = new LinkedList<>(Arrays.asList(route.split("(//|;)")));
			}
		}
		// A single-point list or an index past the end falls back to point 0.
		if (routePoints.size() == 1 || routePoints.size() <= pointIndex) {
			pointIndex = 0;
		}
		// a point is "name/latitude/longitude"
		List<String> point = new LinkedList<>(Arrays.asList(routePoints.get(pointIndex).split("(/|;)")));
		// Opening in maps returns before the current waypoint changes.
		if (openInMap) {
			openInMaps(point.get(1) + "," + point.get(2));
			return;
		}
		if (sendMessage) {
			sendPointMessage(point.get(0) + " ", prefs.getString("http", ""), point.get(1), point.get(2));
		}
		currentWaypointName = point.get(0);
		// Point 0 is only shown as a selection prompt. Navigation starts from index 1.
		if (pointIndex > 0) {
			targetLat = Double.valueOf(point.get(1));
			targetLon = Double.valueOf(point.get(2));
			startNavigation(mode);
		} else {
			nextButton.setText(prefs.getString("vibr_sel", "") + currentWaypointName);
		}
	}

	ComponentName mMediaButtonComponent;
	RemoteControlReceiver mRemoteControlReceiver;

	boolean active;

	
}
