package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import storage.SdFiles;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

/**
 * Main screen. It receives location, GPS status, sensor, text-to-speech and touch callbacks
 * directly, and builds the spoken progress reports.
 */
public class MainActivity extends b_2 implements LocationListener, GpsStatus.Listener, SensorEventListener,
        TextToSpeech.OnUtteranceCompletedListener, TextToSpeech.OnInitListener, View.OnTouchListener {

    String statusText;
    boolean routeActive;
    int totalDistance;
    int markerPosition;
    boolean announceSpeed;
    boolean siren;
    int iconSize;
    boolean alertOnTurn;
    Button toggleButton;
    boolean ttsEnabled;
    boolean announcePassed;
    boolean announceEnabled2;
    boolean announceSpeedKmh;
    boolean announceAltitude;
    boolean announceRemaining;
    boolean announceDirection;
    boolean announceDistance;
    Location currentLocation3;
    boolean announceEnabled;
    String currentWaypointName;
    String lastRoute;
    int maxSpeed;
    String lastLocationText;
    BroadcastReceiver mReceiver;
    String kmOneForm;
    SharedPreferences prefs;
    String kmFewForm;
    String clipText;
    boolean switchGPS;
    String commandInformRemainTime;
    boolean intervalEnabled;
    String commandInformRemainDistance;
    int announcedCount = 0;
    String routeData = "";
    Location currentLocation = null;
    List<String> routePoints = new ArrayList<>();

    public void shareText(String title, String agree, String timeToReady, String timeToStart) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, agree + timeToReady + "," + timeToStart);
        // Checking for a handler first avoids the exception startActivity throws when no installed
        // app accepts ACTION_SEND.
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(intent, "Share using"));
        else
            Toast.makeText(this, "На вашем устройстве нет программ для отправки сообщения", Toast.LENGTH_SHORT).show();
    }

    public void saveKml(String history) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = new Date();
        List<String> listH;
        // Position 0 exports the current route: the comma list in history, or routePoints when
        // history is null. Any other position picks that entry from the "///"-separated history
        // and splits it on "//" or ";".
        if (markerPosition == 0) {
            if (history == null) {
                listH = routePoints;
            } else {
                String[] split = history.split("(,)");
                listH = new LinkedList<>(Arrays.asList(split));
            }
        } else {
            String[] historyPoints = history.split("(///)");
            List<String> listP = new LinkedList<>(Arrays.asList(historyPoints));
            String[] points = listP.get(markerPosition).split("(//|;)");
            listH = new LinkedList<>(Arrays.asList(points));
        }
        // The first element is always the route name; every later element is a point in
        // "name/lat/lon" form.
        String fileName = listH.get(0) + ".kml";
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<kml xmlns=\"http://earth.google.com/kml/2.2\">\n<Document>\n" +
                "  <name>" + listH.get(0) + "</name>\n" +
                "  <visibility>1</visibility>"; // Здесь название маршрута(трека)
        int pointsLength = listH.size();
        // Starts at 1 because element 0 is the name, not a point.
        for (int i = 1; i < pointsLength; i++) {
            String[] geo = listH.get(i).split("/");
            content += "\n" +
                    "  <Placemark>\n" +
                    "    <name>" + geo[0] + "</name>\n" +
                    "" +
                    "    <TimeStamp>" +
                    "<when>" + dateFormat.format(date) + "</when>" +
                    "</TimeStamp>\n" +
                    "    <styleUrl>#placemark-red</styleUrl>\n" +
                    "    <Point><coordinates>" + geo[2] + "," + geo[1] + "</coordinates></Point>\n" +
                    "    <ExtendedData xmlns:AyAy=\"http://AyAy\">\n" +
                    "    </ExtendedData>\n" +
                    "  </Placemark>";
        }
        content += "\n</Document>\n</kml>";
        SdFiles.writeFile("GPX/", fileName, content, this);
    }

    // Returns the text to be spoken and appends its displayed variant to statusText
    public String buildSpeech() {
        String speechText;
        // Seconds elapsed since the iconSize reference time.
        int time = getTimeInSeconds() - iconSize;
        float distance = currentLocation3.distanceTo(currentLocation);
        // A zero time or distance would mean dividing by zero in the speed and estimate below, so
        // only the remaining distance is reported.
        if (time != 0 && distance != 0) {
            // speech goes to text-to-speech and gets extra periods for pauses; speechV is the
            // displayed text.
            String speech = "";
            String speechV = "";
            if (announcePassed) {
                speech += prefs.getString("vi_proshli", "");
                String distanceString = buildDistanceText((int) distance, "", true, true);
                String distanceString2 = buildDistanceText((int) distance, "", false, true);
                speech += ". " + distanceString;
                speechV += prefs.getString("vi_proshli", "") + " " + distanceString2;
                // This reduces to announceEnabled2. When the time clause follows, the period is
                // left off so the sentence continues with "za".
                if (announceEnabled2 || announceEnabled2 && announceSpeedKmh) {
                } else {
                    speech += ".";
                    speechV += ".";
                }
            }
            // Each clause picks its lead-in by whether an earlier clause was already said.
            if (announceEnabled2) {
                if (announcePassed) {
                    speech += " " + prefs.getString("za", "");
                    speechV += " " + prefs.getString("za", "");
                } else {
                    speech += prefs.getString("vi_idete", "");
                    speechV += prefs.getString("vi_idete", "");
                }
                speech += ". ";
                speechV += " ";
                // Durations of a minute or more are formatted as a duration; shorter ones are read
                // as plain seconds.
                if (time >= 60) {
                    String timeString = formatDuration(time, false, false);
                    String timeStringV = formatDuration(time, false, true);
                    speech += timeString;
                    speechV += timeStringV;
                } else {
                    String timeString = buildSecondsText(time);
                    String timeStringV = buildSecondsText(time);
                    speech += timeString;
                    speechV += timeStringV;
                }
                speech += ".";
                // When the speed clause follows, the displayed text carries no period here.
                if (announceSpeedKmh) {
                } else {
                    speechV += ".";
                }
            }
            if (announceSpeedKmh) {
                if (announcePassed || announceEnabled2) {
                    speech += " " + prefs.getString("so_sredne_scor", "");
                    speechV += " " + prefs.getString("so_sredne_scor", "");
                } else {
                    speech += " " + prefs.getString("vi_idete", "") + " " + prefs.getString("so_sredne_scor", "");
                    speechV += " " + prefs.getString("vi_idete", "") + " " + prefs.getString("so_sredne_scor", "");
                }
                speech += ". ";
                speechV += " ";
                // Metres per second times 3600 gives metres per hour. For example, 500 m in 120 s
                // gives 15000, which is read as 15 km.
                int kmsh = (int) (distance / time * 3600);
                int kilometers = kmsh / 1000;
                int czses = kmsh % 1000;
                if (kilometers > 0) {
                    speech += kilometers + pluralForm(kilometers, kmOneForm, kmFewForm, clipText);
                    speechV += kilometers + pluralForm(kilometers, kmOneForm, kmFewForm, clipText);
                } else {
                    // Below 1 km/h, czses equals kmsh, and it is rounded down to tens of metres.
                    // For example, 837 becomes 830.
                    int czlen = czses - (czses % 10);
                    speech += czlen + pluralForm(czlen, currentWaypointName, lastRoute, lastLocationText);
                    speechV += czlen + pluralForm(czlen, currentWaypointName, lastRoute, lastLocationText);
                }
                speech += prefs.getString("v", "") + prefs.getString("chas", "") + ".";
                speechV += prefs.getString("v", "") + prefs.getString("chas", "") + ".";
            }
            if (announceAltitude) {
                int al = (int) currentLocation.getAltitude();
                if (!announcePassed && !announceEnabled2 && !announceSpeedKmh) {
                    speech += prefs.getString("vi_nahodites", "") + prefs.getString("na_visote", "");
                    speechV += prefs.getString("vi_nahodites", "");
                    speechV += prefs.getString("na_visote", "");
                } else {
                    speech += " " + prefs.getString("na_visote", "");
                    speechV += " " + prefs.getString("na_visote", "");
                }
                speech += ". ";
                speechV += " ";
                speech += al + pluralForm(al, currentWaypointName, lastRoute, lastLocationText);
                speechV += al + pluralForm(al, currentWaypointName, lastRoute, lastLocationText);
                speech += ".";
                speechV += ".";
            }
            if (announceRemaining) {
                if (!announcePassed && !announceEnabled2 && !announceSpeedKmh && !announceAltitude) {
                    speech += prefs.getString("vam", "") + prefs.getString("ostalos", "");
                    speechV += prefs.getString("vam", "");
                    speechV += prefs.getString("ostalos", "");
                } else {
                    speech += prefs.getString("ostalos", "");
                    speechV += prefs.getString("ostalos", "");
                }
                speech += ". ";
                speechV += " ";
                speech += buildDistanceText(totalDistance, "", true, true) + ".";
                speechV += buildDistanceText(totalDistance, "", false, true) + ".";
            }
            if (announceDistance) {
                speech += prefs.getString("primernoe_vrem", "") + ". ";
                speechV += prefs.getString("primernoe_vrem", "") + " ";
                // Average speed in metres per second from this leg. For example, 1000 m in 200 s
                // is 5 m/s; with 3000 m remaining, secondsWay is 600.
                double kmps = distance / time;
                int secondsWay = (int) (totalDistance / kmps);
                if (secondsWay >= 60) {
                    String timeString = formatDuration(secondsWay, true, false);
                    String timeStringV = formatDuration(secondsWay, true, true);
                    speech += timeString;
                    speechV += timeStringV;
                } else {
                    String timeString = buildSecondsText(secondsWay);
                    String timeStringV = buildSecondsText(secondsWay);
                    speech += timeString;
                    speechV += timeStringV;
                }
                speech += ".";
                speechV += ".";
            }
            speechText = speech;
            // This appends, so statusText accumulates across calls.
            statusText += speechV;
        } else {
            String speech = buildDistanceText(totalDistance, "", true, true) + ".";
            String speechV = buildDistanceText(totalDistance, "", false, true) + ".";
            speechText = speech;
            statusText += speechV;
        }
        return speechText;
    }

    public void saveRoute() {
        SdFiles.writeFile("", "Marshrut.txt", routeData, this);
    }

    public class RefreshTask extends TimerTask {
        /**
         * The Handler binds to the looper of the thread that builds the task, so the task must be
         * built on the UI thread.
         */
        Handler mHandler = new Handler();

        @Override
        public void run() {
            // TimerTask.run executes on the timer thread; posting moves the location and speech
            // work onto the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The timer is cancelled first, before location updates restart.
                    cancelTimer();
                    startLocationUpdates();
                    routeActive = true;
                    requestSpeech();
                }
            });
        }
    }
}
