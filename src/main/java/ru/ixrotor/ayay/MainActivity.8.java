package ru.ixrotor.ayay;

import a.a.b.a.b_2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import storage.SdFiles;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class MainActivity extends b_2 implements LocationListener,
		GpsStatus.Listener, SensorEventListener,TextToSpeech.
		OnUtteranceCompletedListener,TextToSpeech.OnInitListener,View.OnTouchListener{

	int radius;
	boolean arrived;
	int hintInterval;
	String statusText;
	int eventCount;
	boolean alertOnDeviation;
	int frameCount;
	boolean routeActive;
	int maxCount;
	int hitCount;
	boolean headingMode;
	boolean paused;
	int lastSelection;
	String profileName;
	int gpsCount;
	String appDirectory;
	boolean automaticMode;
	int alertDistance;
	boolean bearingLocked;
	int routeLength;
	int sampleCount;
	boolean dayNightFlag;
	boolean showHints;
	boolean carMode;
	boolean cycleMode;// велосипедный режим
	boolean active;
	boolean exitRequested;
	int lastDistance;
	boolean autoSurge;
	boolean alertOnTurn;
	boolean ended;
	SharedPreferences.Editor prefsEditor;
	boolean alertOnArrival;
	boolean fullSoundMode;
	boolean autoRecalc;
	boolean autoCommit;
	boolean batterySaverFlag;
	boolean intervalEnabled;
	boolean announceOn;
	boolean alertCaution;
	boolean alertWarn;
	boolean isRecording;
	boolean continueAudio;
	int lastVolume;
	int playIndex;
	boolean correctPodsFlag;
	AudioManager audioManager;
	boolean autoCenter;
	String lastRoute;
	int cursor;
	boolean enableBeep;
	String currentFilePath;
	BroadcastReceiver statusReceiver;
	boolean gpsOffEnabled;
	String alertMessage;
	SharedPreferences prefs;
	boolean isSimulating;
	String arrivedMessage;
	IntentFilter filter;
	String currentDir;
	boolean calcEnabled;
	String kmOneForm;
	boolean alertCaution2;
	String kmFewForm;
	int maxSpeed;
	boolean autoStop;
	int alertInterval;
	boolean ttsEnabled;
	int updateInterval = 15;
	int announcedCount = 0;
	int pointIndex = 0;
	int unitCount = 0;
	int countRec = 0;
	boolean isSelecting = true;
	boolean continuous = false;
	String announcementText = "";
	// для передачи строки с выбранными точками
	String routeData = "";
	double latitude = 0, longitude = 0;
	Location currentLocation = null;
	// массив точек
	List<String> routePoints = new ArrayList<String>();
	ArrayList<String> matchGroups = new ArrayList<String>();

	public boolean parseCoordinates(String input) {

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
			String replaced = input.replace(':', '"');
			result = extractTwoMatches(
					Pattern.compile("(\\d+[\"]\\d+[\"]?\\d+[.]\\d+\\D*\\d+[\"]\\d+[\"]?\\d+[.]\\d+)"),
					Pattern.compile("(\\d+[\"]\\d+[\"]?\\d+[.]\\d+)"),
					replaced);
		}
		if (result) {
			// дублируем первую
			String checkType = matchGroups.get(0);
			matchGroups.add(checkType);

			// дублируем вторую
			checkType = matchGroups.get(1);
			matchGroups.add(checkType);

			checkType = matchGroups.get(0);
			checkType = MainActivity.parseCoordinate(checkType);
			matchGroups.set(0, checkType);

			checkType = matchGroups.get(1);
			checkType = MainActivity.parseCoordinate(checkType);
			matchGroups.set(1, checkType);

			return true;
		}
		// пример 55.730731, 37.702956
		if (extractTwoMatches(
				Pattern.compile("([\\d]{2,3})\\.[\\d]{5,15}.+([\\d]{2,3})\\.[\\d]{5,15}"),
				Pattern.compile("([\\d]{2,3})\\.[\\d]{5,15}"),
				input)) {
			matchGroups.add(2, toDegreesMinutes(
					Double.valueOf(matchGroups.get(0)).doubleValue()));
			matchGroups.add(3, toDegreesMinutes(
					Double.valueOf(matchGroups.get(1)).doubleValue()));
			return true;
		}
		return false;
	}
	
	public void toggleMode(int which) {
		switch (which) {
		case 0:
			if (!autoCenter)
				autoCenter = true;
			else
				autoCenter = false;
			break;
		case 1:
			if (!fullSoundMode)
				fullSoundMode = true;
			else
				fullSoundMode = false;
			break;
		case 2:
			if (!gpsOffEnabled)
				gpsOffEnabled = true;
			else
				gpsOffEnabled = false;
			break;
		case 3:
			if (!continuous) {
				continuous = true;
			} else
				continuous = false;
			break;
		case 4:
			showHints = true;
			carMode = false;
			cycleMode = false;
			break;
		case 5:
			carMode = true;
			showHints = false;
			cycleMode = false;
			break;
		case 6:
			cycleMode = true;//велосипедный режим
			showHints = false;
			carMode = false;
		}
	}
	
	public void selectProfile(String newProfileName) {
		bearingLocked = false;
		if(profileName==null){profileName=prefs.getString("bez_prof", "");return;}
		if(!newProfileName.equals(prefs.getString("bez_prof", ""))){
			saveProfile(newProfileName);
			
			ended = true;
			String s=appDirectory;
			s+="Profili/";
			loadSettings(s, profileName);
			ended = false;
			Toast.makeText(MainActivity.this,
					prefs.getString("profil-", "")+profileName,Toast.LENGTH_SHORT).show();
		}
		
	}
	public void checkLanguageFiles() {
		if(prefs.getInt("nov_int", 0)!=19){	
			String lng= getResources().getConfiguration().locale.getLanguage();
			
			if(getResources().getConfiguration().locale.getLanguage().contains("ru"))
			showMessage(getString(R.string.str0),0);
			else
			showMessage(getString(R.string.strus0),0);
			
			prefsEditor.putInt("nov_int",19);
			prefsEditor.commit();
			
			File f=new File(appDirectory+"freelanguage/ru_local.txt");
			if(f.exists())deleteFile(f);
			f=new File(appDirectory+"freelanguage/us_local.txt");
			if(f.exists())deleteFile(f);
		}else initialize();
	}
	
	// время месяца в секундах (день, часы, минуты, секунды)
	public int getTimeInSeconds(){
		 DateFormat dateFormatter = 
		    new SimpleDateFormat("dd:HH:mm:ss");
		 Date today = new Date();
		 String str=dateFormatter.format(today);
		 List<String>arr=new LinkedList<String>( Arrays.asList(str.split(":")) );
		 int v=Integer.parseInt(String.valueOf(arr.remove(0)))*86400;
		 v+=+ Integer.parseInt(String.valueOf(arr.remove(0)))*3600;
		 v+=+ Integer.parseInt(String.valueOf(arr.remove(0)))*60;
		 v+= Integer.parseInt(String.valueOf(arr.remove(0)));
		 return v;
	}
	public void setDefaults2(){
		         radius=10;
		         alertInterval=50;
		         announcedCount=updateInterval;
		         alertDistance=30;
		         hintInterval=60;
		         eventCount=30;
		         frameCount=30;
		         arrived=true;
		         gpsOffEnabled=false;
		         pointIndex=0;
		         alertCaution=false;
		         alertOnTurn=false;
		         autoRecalc=false;
		         alertOnArrival=true;
		         isRecording=true;
		         autoCommit=false;
		         batterySaverFlag=false;
		         announceOn=true;
		         alertWarn=false;
		         alertOnDeviation=false;
		         ttsEnabled=false;
		         continueAudio=true;
		         autoStop=false;
		         showHints=false;
		         carMode=true;
		         cycleMode=false;
		         dayNightFlag=false;
		         isSimulating=false;
		         enableBeep=true;
		         lastVolume=3;
		         playIndex=7;
		         autoSurge=false;
		         fullSoundMode=false;
		         correctPodsFlag=false;
		         bearingLocked=false;
		  }
	
	public String formatDuration(int duration2,boolean isFeminine,boolean humanMode) {
int rem;
String r="";
		if(duration2>=86400){
			rem=duration2/86400;			
			r+=(rem+" "+pluralForm(rem,prefs.getString("den", ""),
					prefs.getString("dna", ""),
					prefs.getString("dnei", "")));
			if(humanMode)r+=" ";else r+=". ";
			
			duration2=duration2-rem*86400;
		}
		if(duration2>=3600){
			rem=duration2/3600;
			r+=(rem+" "+pluralForm(rem,prefs.getString("chas", ""),
					prefs.getString("chasa", ""),
					prefs.getString("chasov", "")));
			if(humanMode)r+=" ";else r+=". ";
			duration2=duration2-rem*3600;
		}
		if(duration2>=60){
			rem=duration2/60;
			int min2=rem%10;
			int tens=rem-min2;
			String minuteForm;
			
			if(humanMode){
				if(isFeminine)minuteForm=prefs.getString("minuta", "");
				else minuteForm=prefs.getString("minutu", "");
				
				r+=rem;
				r+=pluralForm(rem,minuteForm,
						prefs.getString("minuti", ""),
						prefs.getString("minut", ""));
				
				return r;
			}
			// "одна"/"одну"/"две" словом, чтобы совпал род с "минута"
			if(tens==0){
				if(min2!=1&&min2!=2)r+=min2;
				else if(min2==2)r+=prefs.getString("dve", "");
				else if(isFeminine)r+=prefs.getString("odna", "");
				else r+=prefs.getString("odnu", "");
			}else if(rem==11||rem==12||!(min2==1||min2==2))r+=rem;
			else if(min2==2)r+=""+tens+prefs.getString("dve", "");
			else if(isFeminine)r+=""+tens+prefs.getString("odna", "");
			else r+=""+tens+prefs.getString("odnu", "");
			
			if(isFeminine)minuteForm=prefs.getString("minuta", "");
			else minuteForm=prefs.getString("minutu", "");
			
			r+=pluralForm(rem,minuteForm,
					prefs.getString("minuti", ""),
					prefs.getString("minut", ""));
			
		}
		
		return r;
	}
	
	
	public void pasteCoordinates(){
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboard.hasText()) {
			String pattern = clipboard.getText().toString();
			if(parseCoordinates(pattern)){
				
				addPoint(null,matchGroups.remove(0),matchGroups.remove(0),
						matchGroups.remove(0),matchGroups.remove(0),false);
				
			}else 	addPoint(null,"","",null,null,false);
				
		}else 	addPoint(null,"","",null,null,false);
		
		
	}
	public void launchNavigator(int startPoint, boolean selectedOnly) {
       
        if(!(isPackageInstalled("ru.ay_maps")||isPackageInstalled("ru.nord.gm_ay")||isPackageInstalled("ru.nord.ymk_ay")||isPackageInstalled("ru.nord.mm_ay")))return;
        
		if(lastDistance == 0&& currentLocation == null) {
			
			Toast.makeText(MainActivity.this,prefs.getString("coord_ne_opred", ""),
					Toast.LENGTH_SHORT).show();
			statusText=prefs.getString("coord_ne_opred", "");
			announcementText = "snu;";
			broadcastStatus(statusText, false);
			return;
		}
		List<String> dynamic;

		
		if(lastSelection==0){
			String help= this.routePoints.get(0);
		dynamic = this.routePoints;}else{
		LinkedList<String> props2
			= new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
		String _routeStr =  props2.get(lastSelection);
	    props2 = new LinkedList<String>(Arrays.asList(_routeStr.split("(//|;)")));
	    dynamic = props2;
		}
		if(dynamic.size() == 1){
			Toast.makeText(MainActivity.this,
					prefs.getString("net_seli", ""),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent3=getIntent();
		if(lastDistance==0){
			intent3=new Intent("ru.mou.carta.YM");
			intent3.putExtra("Dir_language",prefs.getString("Dir_language", ""));
			
			String s=prefs.getString("cnopci", "");
			
			intent3.putExtra("cnopci",prefs.getString("cnopci", ""));}
		else if(lastDistance==1) {
			
			intent3=new Intent("ru.mou.carta.GM");
			intent3.putExtra("Dir_language",prefs.getString("Dir_language", ""));
			}
		else if(lastDistance==2) {intent3=new Intent("ru.mou.carta.MM");}
		
		String point= "";

		if(startPoint==0){
			if(lastDistance==2);
			else dynamic.remove(0);
			for (int i = 0; i < dynamic.size(); i++){
			point += dynamic.get(i) + ";";}
			
		}else point =dynamic.get(startPoint);
		
		intent3.putExtra("ime", point);
		if(selectedOnly){intent3.putExtra("Ind", true);}
		intent3.putExtra("Dir_language",prefs.getString("Dir_language", ""));
		startActivityForResult(intent3,14);
	}
	
	
	public void saveProfile(String name) {
		if(name==null || name.isEmpty()) {name=prefs.getString("po_umol", "");profileName=name;}
		
        SdFiles.writeFile("", "profili.txt", name, MainActivity.this);
	}
	public void openInMaps(String str22) {
		// показ точки в навигаторе
		String uri = "geo:"+str22+"?z=16";

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		    Uri.parse(uri));
		startActivity(intent);
	}
	public void exportGpx(String routePropsParam){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		String utc = df.format(new Date());
		DateFormat df1 = new SimpleDateFormat("dd-MM-yyyy' 'HH:mm:ss");
		String utc1 = df1.format(new Date());
		String gpx="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx \nxmlns=\"http://www.topografix.com/GPX/1/1\"" +
				"version=\"1.1\"\ncreator=\"AyAy\"" +
				"xmlns:xsi=\"http://www.w3.org/2001//nXMLSchema-instance\"\n" +
				"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 \n" +
				"http://www.topografix.com/GPX/1/1/gpx.xsd\">\n" +
				"<time>"+utc+"</time>\n<metadata>\n<name>";
		  List<String> props2;
		  String fn="";
		if(lastSelection==0){
			if(routePropsParam==null)	props2=this.routePoints;
			else { props2
					= new LinkedList<String>(Arrays.asList(routePropsParam.split("(,)")));}
				}
			else{
		 props2
		= new LinkedList<String>(Arrays.asList(routePropsParam.split("(///)")));
		
		String _routeStr =  props2.get(lastSelection);
	    props2 = new LinkedList<String>(Arrays.asList(_routeStr.split("(//|;)")));
		}
		
		for(int i=0;i<props2.size();i++){
			
			if(i==0){fn=props2.get(i)+".gpx";
			gpx+=props2.get(i)+"</name>\n<desc>"+utc1+"</desc>\n<author><name>nord</name></author>\n" +
					"</metadata>";}
			else{
				String[] arr=props2.get(i).split("/");
				arr[0] = arr[0].replaceAll("\n|\r\n", " "); // Замена разрыва строки
				gpx+="\n<wpt lat=\""+arr[1]+"\" lon=\""+arr[2]+"\">\n<name>"+arr[0]+"</name>\n<time>"+utc1+"</time>\n</wpt>";
			
			}
		}
		 SdFiles.writeFile("GPX/",""+fn, gpx+"\n</gpx>", MainActivity.this);
			
		}
	
	public void registerStatusReceiver(){
		statusReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context arg0, Intent mp) {
			
				int key=mp.getIntExtra("status", 0);
				
				if(key==200){
					if(!dayNightFlag){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("MUSIC", 0), 0);
					audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, prefs.getInt("SYSTEM", 0), 0);
					int volume = lastVolume;
					}
					if(!active){
						checkStateOnResume();return;}
					playSoundSetting(++sampleCount);
					if(sampleCount==7){active=false;paused=false;}
				}
				else if(key==322){
					sampleCount=0;
					if(active){active=false;paused=false;}
					else {
						if (alertOnTurn) {
							alertOnTurn = false;
							alertOnArrival = true;
							statusText = prefs.getString("po_azimutu","");
							announcementText = "po_azim;";
						} else {
							alertOnTurn = true;
							alertOnArrival = false;
							statusText = prefs.getString("po_napravlen", "");
							announcementText="po_napr;";
						}
						broadcastStatus(statusText, false);
				}}else 
					if(key==323){
					if(!ttsEnabled){
						statusText=prefs.getString("progr_zacrita", "");
						exitRequested=true;
						announcementText = "vihod;";
						broadcastStatus(statusText, false);
					}else{
					sampleCount=0;
					
					if(!active){active=true;
					playSoundSetting(0);
					}else{active=false;
					paused=false;
						}
					}
				}
				else if(key==300){
					if(active){toggleMode(sampleCount);return;}
					if((latitude==0||longitude==0)) {
					statusText=prefs.getString("coord_ne_opred", "");
					announcementText="snu;";
					broadcastStatus(statusText, false);
					return;
				}if(!headingMode){
					if(prefs.getBoolean("ru_us", false))showMessage
					(getString(R.string.str7), 7);
					else showMessage(getString(R.string.strus7), 7);
				}else{
					routeActive=true;
					hitCount=0;
					if(arrived){
					startLocationUpdates();
					}
				
					requestSpeech();
					
				}
				
				}else if(key==400){
					openEditActivity(mp);
				}else if(key==532){
					// добавить текущее положение как точку
					String r=latitude+","+longitude;
					
				if(parseCoordinates(r)){
			addPoint(null,matchGroups.remove(0),matchGroups.remove(0),
					matchGroups.remove(0),matchGroups.remove(0),false);
				}
					
				}
				
			}
		};
		filter=new IntentFilter("ru.mou.ayayay");
		MainActivity.this.registerReceiver(statusReceiver, filter);
			
	}
	
}
