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

/**
 * Points an arrow from the GPS position to the target passed in "chirota" and "dolgota". Finishing
 * returns "sled": 0 for Back or a swipe from the left edge, 2 for a swipe from the right edge.
 */
public class CompasActivity extends Activity implements LocationListener, SensorEventListener, View.OnTouchListener {
    LocationManager locationManager;
    private SensorManager sensorManager;
    String filePath;
    PowerManager.WakeLock wakeLock;
    Location currentLocation; 
    Location targetLocation;
    GeomagneticField geoField;
    int distance;
    RelativeLayout rl1;
    float firstSwipeX, swipeX;
    boolean compasView;
    boolean hasFix;
    float declination;
    TextView textView, textView2, textView3;
    ImageView imageView, imageView2;
    Matrix matrix;
    String ime, imia;
    String[] dannie;
    
  /**
   * golova_za turns the arrow relative to the phone; in dial mode the dial turns by 360 - golova
   * so its north keeps facing magnetic north. Each call decodes the drawable again.
   */
  private void rotateArrow(float golova_za, final float golova) 
  { int x=(int) golova; 
  	chooseDirectionLabel(x);
  	if (!compasView)
    {
	matrix = new Matrix();
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
     	
    matrix.postRotate(golova_za);                    
  	Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
    bitmap.getWidth(), bitmap.getHeight(), matrix, true);                      
    imageView.setImageBitmap(bitmap2); 
    imageView.setScaleType(ImageView.ScaleType.CENTER); }
    
    else {
  		   matrix = new Matrix();
           Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.strelca_comp);
           matrix.postRotate(360f-golova);                    
  	       Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
           bitmap.getWidth(), bitmap.getHeight(), matrix, true);                      
           imageView2.setImageBitmap(bitmap2); 
           imageView2.setScaleType(ImageView.ScaleType.CENTER); }
   }

  public void OnCl1(View view) 
   { if (compasView) {imageView2.setVisibility(View.GONE);
    imageView.setVisibility(View.VISIBLE);
    compasView=false;}
  else {imageView.setVisibility(View.GONE);
    imageView2.setVisibility(View.VISIBLE);
    compasView=true;}
   } 

    public String slovo(int ch_s, String sl1, String sl2, String sl3)
      {String slovo="";
        // Picks a word form by the last digits: 1, 21 and 101 give sl1; 2 to 4 and 23 give sl2; 0,
        // 5 to 20, 25 and 112 give sl3.
        int k=ch_s%100; if (k>20) {k=ch_s%10;}
         if (k==0||k>4) slovo+=sl3;
         else
          if(k>1&&k<5) slovo+=sl2;
           else 
            if(k==1) slovo+=sl1; 
       return slovo;}

   /**
    * az is a heading in degrees: 22 to 68 gives dannie[5], below 21 or above 339 gives dannie[6].
    * At exactly 21 or 69 no branch matches and the label is left as it was.
    */
   public void chooseDirectionLabel(int az)
   {String golnapr;
	if (az<69&&az>21) 
	 {golnapr=dannie[5]; }
	else if (az<=339&&az>=21)
        { 
         if (az>69&&az<111) golnapr=dannie[7]; 
         else if (az>159&&az<201) golnapr=dannie[8]; 
         else if (az>249&&az<291) golnapr=dannie[9]; 
         else if (az>110&&az<160) golnapr=dannie[10]; 
         else if (az>200&&az<250) golnapr=dannie[11]; 
         else if (az>290&&az<340) golnapr=dannie[12]; 
         else return;
         }
   else golnapr=dannie[6]; 
   setHeadingText(golnapr);
   }

    /**
     * Clearing the field makes a second call do nothing; hasFix goes back to false.
     */
    public void stopLocationUpdates() 
     {
        if (locationManager != null) 
		 {locationManager.removeUpdates(this);
          locationManager = null;
          hasFix = false;
         }
    }
    
  public void setHeadingText(String text)
    {
       textView2.setText(text);
    }
  
  /**
   * Joins all lines of the file at filePath with no separator, creating the file if it is missing;
   * returns "" if it cannot be read.
   */
  public String ChtenieFilov(Activity mActivity)
  {       String text="";       
          File LogDirectory = new File(filePath);
          String pathb = "";
          File file = new File (LogDirectory, pathb);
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
   * Declination in degrees, east positive, for the current fix and time; recomputed on every
   * sensor event.
   */
  public void reshenie() 
  {geoField = new GeomagneticField(Double.valueOf(currentLocation.getLatitude()).floatValue(),
  		Double.valueOf(currentLocation.getLongitude()).floatValue(), Double.valueOf(currentLocation.getAltitude()).floatValue(), 
  		System.currentTimeMillis());
   declination = geoField.getDeclination();
  }
  
  /**
   * Fields are taken by position from the ';'-separated file: field 31 is imia, then 74 to 76, 102
   * and 186 to 194 become dannie[0..12] in order. Fewer than 195 fields throws, and an empty
   * trailing field is dropped by split and shortens dannie.
   */
  public void dannie() 
  {String dann=ChtenieFilov(this);
   List <String> stroki = new LinkedList<String>(Arrays.asList(dann.split(";")));	
   String slova="";
 	for(int i=31;i<195;i++) 
  	{if (i==31) {imia=stroki.get(i);} 
  	 if (i>=74&&i<77) {slova+=stroki.get(i)+";";} 
  	 if (i==102) 	{slova+=stroki.get(i)+";";} 
  	 if (i>=186&&i<195) 	{slova+=stroki.get(i)+";";} 
  	} 
   dannie=slova.split(";");
   return;
  }

  public void startLocationUpdates() 
    {locationManager = (LocationManager) getSystemService("location");
        // Zero interval and zero distance ask for every GPS update.
        locationManager.requestLocationUpdates("gps", 0, 0, this);
    }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) 
   {if (!hasFix) textView.setText(imia);} 

@Override
protected void onCreate(Bundle savedInstanceState) 
 {super.onCreate(savedInstanceState);
  setContentView(R.layout.compas);
  rl1=(RelativeLayout) findViewById(R.id.rl1);
  rl1.setOnTouchListener(this);
  imageView = (ImageView) findViewById(R.id.imageView1);
  imageView2 = (ImageView) findViewById(R.id.imageView2);
  textView=(TextView) findViewById(R.id.textView1);
  textView2=(TextView) findViewById(R.id.textView2);
  textView3=(TextView) findViewById(R.id.textView3);
   ime=this.getIntent().getStringExtra("ime");
   targetLocation = new Location("Sel");
   targetLocation.setLatitude(this.getIntent().getDoubleExtra("chirota", 0));
   targetLocation.setLongitude(this.getIntent().getDoubleExtra("dolgota", 0));
   filePath=this.getIntent().getStringExtra("nastr62");   
	sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	// The orientation sensor and the wake lock are set up only when an accelerometer is present,
	// so wakeLock may stay null.
	if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) 
	 {Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	  sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_NORMAL);
	  PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
      wakeLock.acquire();   
     }
   startLocationUpdates();
   // Location callbacks arrive on this thread only after onCreate returns, so dannie is filled
   // before onLocationChanged reads it.
   dannie();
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
   // Truncated to whole metres before rounding, e.g. 1234.9 m shows 1234.
   distance= Math.round((int) location.distanceTo(targetLocation));
   textView3.setText(dannie[3]+ime+" "+distance+slovo(distance, dannie[0], dannie[1], dannie[2]));
   hasFix=true;
  }

@Override
public void onProviderDisabled(String provider) {}

@Override
public void onProviderEnabled(String provider) {}

@Override
 public void onSensorChanged(SensorEvent event) 
 {if (currentLocation == null) {return;}
  // bearingTo gives degrees from true north in (-180, 180].
  float head = Math.round(currentLocation.bearingTo(targetLocation));
  int head_allow; 
  reshenie();
  // Both branches amount to head -= declination, turning the true bearing into a magnetic one to
  // match the sensor azimuth. The sign of declination is lost here, but reshenie recomputes it on
  // the next event.
  if (declination < 0f) {declination = Math.abs(declination); head+=declination;}
   else {head-=declination;}
  int head_nord=(int) Math.round(event.values[0]);
  head_allow=(int) Math.round(head);
  float dan_delt;
  // Arrow angle clockwise from the phone's heading to the target: heading 350 and target 30 give
  // 360 - 320 = 40; target -90 and heading 10 give 260.
  if (head_nord<=head_allow) dan_delt=head_allow-head_nord; 
   else {dan_delt=360-(head_nord-head_allow);}
   
  rotateArrow(dan_delt, head_nord); 
   
  if (compasView==false) 
    {textView.setText(ime+(int) head); 
    setHeadingText(dannie[4]+(int) head_nord);} 
     else {textView.setText(dannie[4]+(int) head_nord); 
    chooseDirectionLabel(head_nord);} 
 	}

@Override
public void onStatusChanged(String provider, int status, Bundle extras) 
 {}
  
@Override
public boolean onTouch(View view, MotionEvent event) 
  {swipeX  = event.getX();
   float swipeY = event.getY();
   int actwidth=getWindowManager().getDefaultDisplay().getWidth();
   switch (event.getAction()) 
    { case MotionEvent.ACTION_DOWN:        
    	firstSwipeX=swipeX;
    	break; 
        case MotionEvent.ACTION_MOVE:
        	break; 
        case MotionEvent.ACTION_UP:
          if (firstSwipeX<30.0&&swipeX>(actwidth/4)) 
        	 { Intent intent = new Intent();
   		       intent.putExtra("sled", 0);
	           setResult(RESULT_OK, intent);
	           finish( );
			   firstSwipeX=0;
        	 } 
          if (firstSwipeX>(actwidth-30)&&swipeX<(actwidth-(actwidth/4)))
        	 { Intent intent = new Intent();
 		       intent.putExtra("sled", 2);
	           setResult(RESULT_OK, intent);
	           finish( );
	           firstSwipeX=0;
        	 }
         break;
        default: return true; 
    }
    return true;
  }
}
