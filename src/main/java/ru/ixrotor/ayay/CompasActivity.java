/*
 * Points an arrow from the current GPS fix toward a target given by the "chirota" and "dolgota"
 * extras, or in dial mode turns a compass dial; OnCl1 switches between the two. onCreate registers
 * for orientation-sensor and GPS updates and loads the interface words from the ';'-separated
 * language file named by "nastr62". onLocationChanged stores the fix and shows the distance with a
 * word form chosen by slovo. onSensorChanged does nothing until a fix exists, then corrects the
 * bearing by the magnetic declination and rotates the visible image. A swipe in from either screen
 * edge, or Back, closes the screen with a "sled" result of 0 or 2, and onDestroy releases the wake
 * lock and both listeners.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CompasActivity extends Activity implements LocationListener, SensorEventListener, View.OnTouchListener {
    LocationManager locationManager;
    private SensorManager sensorManager;
    String languagePath;
    PowerManager.WakeLock wakeLock;
    Location currentLocation; 
    Location targetLocation;
    GeomagneticField geoField;
    /**
     * Whole metres to the target, refreshed on each fix.
     */
    int distance;
    RelativeLayout rootLayout;
    float firstSwipeX, swipeX;
    /**
     * True when the dial is shown; it selects which image rotateArrow redraws.
     */
    boolean compasView;
    /**
     * Set by the first fix and cleared by stopLocationUpdates; while false, onAccuracyChanged
     * shows unknownLocationText.
     */
    boolean hasFix;
    float declination;
    TextView bearingView, headingView, distanceView;
    ImageView arrowView, dialView;
    Matrix matrix;
    String targetName, unknownLocationText;
    /**
     * Filled by loadWords and read by index throughout: 0 to 2 are distance word forms, 3 prefixes
     * the distance line, 4 prefixes the heading, 5 to 12 are direction labels.
     */
    String[] words;
    
  /**
   * arrowAngle turns the arrow relative to the phone; in dial mode the dial turns by 360 - heading
   * so its north keeps facing magnetic north. Each call decodes the drawable again.
   */
  private void rotateArrow(float arrowAngle, final float heading) 
  { int azimuth=(int) heading; 
  	chooseDirectionLabel(azimuth);
  	if (!compasView)
    {
	matrix = new Matrix();
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
     	
    matrix.postRotate(arrowAngle);                    
  	Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
    bitmap.getWidth(), bitmap.getHeight(), matrix, true);                      
    // CENTER shows the rotated bitmap unscaled. Any angle other than a multiple of 90 makes its
    // bounding box larger than the source image.
    arrowView.setImageBitmap(bitmap2); 
    arrowView.setScaleType(ImageView.ScaleType.CENTER); }
    
    else {
  		   matrix = new Matrix();
           Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.strelca_comp);
           // Rotating by 360 - heading cancels the phone's turn, e.g. a heading of 90 turns the
           // dial 270 degrees.
           matrix.postRotate(360f-heading);                    
  	       Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
           bitmap.getWidth(), bitmap.getHeight(), matrix, true);                      
           dialView.setImageBitmap(bitmap2); 
           dialView.setScaleType(ImageView.ScaleType.CENTER); }
   }

  /**
   * Swaps which image is visible and flips compasView; the next sensor event redraws only the
   * newly visible image.
   */
  public void OnCl1(View view) 
   { if (compasView) {dialView.setVisibility(View.GONE);
    arrowView.setVisibility(View.VISIBLE);
    compasView=false;}
  else {arrowView.setVisibility(View.GONE);
    dialView.setVisibility(View.VISIBLE);
    compasView=true;}
   } 

    public String slovo(int count, String oneForm, String fewForm, String manyForm)
      {String form="";
        // Picks a word form by the last digits: 1, 21 and 101 give oneForm; 2 to 4 and 23 give fewForm; 0,
        // 5 to 20, 25 and 112 give manyForm.
        int lastDigits=count%100; if (lastDigits>20) {lastDigits=count%10;}
         if (lastDigits==0||lastDigits>4) form+=manyForm;
         else
          if(lastDigits>1&&lastDigits<5) form+=fewForm;
           else 
            if(lastDigits==1) form+=oneForm; 
       return form;}

   /**
    * az is a heading in degrees: 22 to 68 gives words[5], below 21 or above 339 gives words[6].
    * At exactly 21 or 69 no branch matches and the label is left as it was.
    */
   public void chooseDirectionLabel(int az)
   {String label;
	if (az<69&&az>21) 
	 {label=words[5]; }
	else if (az<=339&&az>=21)
        { 
         // Sectors in this branch: 70 to 110 give words[7], 111 to 159 words[10], 160 to 200
         // words[8], 201 to 249 words[11], 250 to 290 words[9], and 291 to 339 words[12].
         if (az>69&&az<111) label=words[7]; 
         else if (az>159&&az<201) label=words[8]; 
         else if (az>249&&az<291) label=words[9]; 
         else if (az>110&&az<160) label=words[10]; 
         else if (az>200&&az<250) label=words[11]; 
         else if (az>290&&az<340) label=words[12]; 
         else return;
         }
   else label=words[6]; 
   setHeadingText(label);
   }

    public void stopLocationUpdates() 
     {
        if (locationManager != null) 
		 {locationManager.removeUpdates(this);
          // Nulling the manager makes a second call a no-op, and clearing hasFix brings back the
          // unknown-location text.
          locationManager = null;
          hasFix = false;
         }
    }
    
  public void setHeadingText(String text)
    {
       headingView.setText(text);
    }
  
  /**
   * Joins all lines of the file at languagePath with no separator, creating the file if it is missing;
   * returns "" if it cannot be read.
   */
  public String ChtenieFilov(Activity activity)
  {       String text="";       
          File languageFile = new File(languagePath);
          File file = new File (languageFile, "");
            if(!file.exists()) {try { file.createNewFile();} catch (IOException e) {e.printStackTrace();}
            }
            try {BufferedReader br = new BufferedReader(new FileReader(file));
                 String line;
                 while ((line = br.readLine())!=null) 
                  {text+=line;}
                 br.close();}
            catch (FileNotFoundException e) {}
            catch (IOException e) {e.printStackTrace();}       
          return text;        
 }
  
  /**
   * Builds the Earth field model at the current fix and time, so currentLocation must be non-null;
   * onSensorChanged checks this before calling. Declination is in degrees, positive east.
   */
  public void updateDeclination() 
  {geoField = new GeomagneticField(Double.valueOf(currentLocation.getLatitude()).floatValue(),
  		Double.valueOf(currentLocation.getLongitude()).floatValue(), Double.valueOf(currentLocation.getAltitude()).floatValue(), 
  		System.currentTimeMillis());
   declination = geoField.getDeclination();
  }
  
  /**
   * Fields are taken by position from the ';'-separated file: field 31 is unknownLocationText, then 74 to 76, 102
   * and 186 to 194 become words[0..12] in order. Fewer than 195 fields throws, and an empty
   * trailing field is dropped by split and shortens words.
   */
  public void loadWords() 
  {String text=ChtenieFilov(this);
   List <String> fields = new LinkedList<String>(Arrays.asList(text.split(";")));	
   String slova="";
 	for(int i=31;i<195;i++) 
  	{if (i==31) {unknownLocationText=fields.get(i);} 
  	 if (i>=74&&i<77) {slova+=fields.get(i)+";";} 
  	 if (i==102) 	{slova+=fields.get(i)+";";} 
  	 if (i>=186&&i<195) 	{slova+=fields.get(i)+";";} 
  	} 
   // Example: with fields 74..76 as three word forms, field 102 as a prefix and 186..194 as nine
   // labels, words holds 13 entries.
   words=slova.split(";");
   return;
  }

  public void startLocationUpdates() 
    {locationManager = (LocationManager) getSystemService("location");
        // A minimum time and distance of 0 request every GPS update the provider delivers.
        locationManager.requestLocationUpdates("gps", 0, 0, this);
    }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) 
   {if (!hasFix) bearingView.setText(unknownLocationText);} 

@Override
protected void onCreate(Bundle savedInstanceState) 
 {super.onCreate(savedInstanceState);
  setContentView(R.layout.compas);
  rootLayout=(RelativeLayout) findViewById(R.id.rl1);
  rootLayout.setOnTouchListener(this);
  arrowView = (ImageView) findViewById(R.id.imageView1);
  dialView = (ImageView) findViewById(R.id.imageView2);
  bearingView=(TextView) findViewById(R.id.textView1);
  headingView=(TextView) findViewById(R.id.textView2);
  distanceView=(TextView) findViewById(R.id.textView3);
   targetName=this.getIntent().getStringExtra("ime");
   targetLocation = new Location("Sel");
   targetLocation.setLatitude(this.getIntent().getDoubleExtra("chirota", 0));
   targetLocation.setLongitude(this.getIntent().getDoubleExtra("dolgota", 0));
   languagePath=this.getIntent().getStringExtra("nastr62");   
	sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	// The orientation listener and the screen-dim wake lock are set up only when an accelerometer
	// is listed; otherwise wakeLock stays null, which onDestroy checks before releasing.
	if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) 
	 {Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	  sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_NORMAL);
	  PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
      wakeLock.acquire();   
     }
   startLocationUpdates();
   // Location callbacks arrive on this thread only after onCreate returns, so words is filled
   // before onLocationChanged reads it.
   loadWords();
 }  
  
  
@Override
public void onDestroy()
{if (wakeLock != null) wakeLock.release();
 sensorManager.unregisterListener(this);
 stopLocationUpdates();
 super.onDestroy();
 }

@Override
 public boolean onKeyDown(int keyCode, KeyEvent event) 
{if (keyCode == KeyEvent.KEYCODE_BACK)
 {
	Intent intent = new Intent();
	intent.putExtra("sled", 0);
	setResult(RESULT_OK, intent);
	finish();	
 }
  return super.onKeyDown(keyCode, event);
}

@Override
 public void onLocationChanged(Location location) 
  {currentLocation= location;
   // distanceTo gives metres as a float, and the int cast truncates it, e.g. 1234.7 m becomes
   // 1234. slovo(1234, ...) then looks at 34, which is over 20, so it uses the last digit 4 and
   // picks words[1].
   distance= Math.round((int) location.distanceTo(targetLocation));
   distanceView.setText(words[3]+targetName+" "+distance+slovo(distance, words[0], words[1], words[2]));
   hasFix=true;
  }

@Override
public void onProviderDisabled(String provider) {}

@Override
public void onProviderEnabled(String provider) {}

@Override
 public void onSensorChanged(SensorEvent event) 
 {if (currentLocation == null) {return;}
  // bearingTo returns -180 to 180 degrees from true north, so bearing can be negative.
  float bearing = Math.round(currentLocation.bearingTo(targetLocation));
  int intBearing; 
  updateDeclination();
  // Both branches amount to bearing -= declination, turning the true bearing into a magnetic one to
  // match the sensor azimuth. The sign of declination is lost here, but updateDeclination recomputes it on
  // the next event.
  if (declination < 0f) {declination = Math.abs(declination); bearing+=declination;}
   else {bearing-=declination;}
  int heading=Math.round(event.values[0]);
  intBearing=Math.round(bearing);
  float arrowAngle;
  // Clockwise turn from the heading to the target, e.g. heading 350 and bearing 10 give 360 - 340
  // = 20. A negative bearing also works: heading 10 and bearing -90 give 260.
  if (heading<=intBearing) arrowAngle=intBearing-heading; 
   else {arrowAngle=360-(heading-intBearing);}
   
  rotateArrow(arrowAngle, heading); 
   
  // Arrow mode shows the target name with the bearing and the heading with words[4]. Dial mode
  // shows the heading in bearingView and the compass-sector label in headingView.
  if (compasView==false) 
    {bearingView.setText(targetName+(int) bearing); 
    setHeadingText(words[4]+heading);} 
     else {bearingView.setText(words[4]+heading); 
    chooseDirectionLabel(heading);} 
 	}

@Override
public void onStatusChanged(String provider, int status, Bundle extras) 
 {}
  
@Override
public boolean onTouch(View view, MotionEvent event) 
  {swipeX  = event.getX();
   float swipeY = event.getY();
   int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
   switch (event.getAction()) 
    { case MotionEvent.ACTION_DOWN:        
    	firstSwipeX=swipeX;
    	break; 
        case MotionEvent.ACTION_MOVE:
        	break; 
        case MotionEvent.ACTION_UP:
          // A swipe that starts within 30 px of the left edge and ends past a quarter of the width
          // returns sled 0. On an 800 px screen that means starting below 30 and ending above 200.
          if (firstSwipeX<30.0&&swipeX>(screenWidth/4)) 
        	 { Intent intent = new Intent();
   		       intent.putExtra("sled", 0);
	           setResult(RESULT_OK, intent);
	           finish( );
			   firstSwipeX=0;
        	 } 
          // The mirror case starts within 30 px of the right edge and must end before three
          // quarters of the width, e.g. start above 770 and end below 600 on 800 px; it returns
          // sled 2.
          if (firstSwipeX>(screenWidth-30)&&swipeX<(screenWidth-(screenWidth/4)))
        	 { Intent intent = new Intent();
 		       intent.putExtra("sled", 2);
	           setResult(RESULT_OK, intent);
	           finish( );
	           firstSwipeX=0;
        	 }
         break;
        default: return true; 
    }
    // Returning true for every action keeps MOVE and UP events coming after DOWN.
    return true;
  }
}
