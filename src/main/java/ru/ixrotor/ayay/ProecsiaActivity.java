package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Offsets a point by a distance and an azimuth, and returns the new coordinates in the intent that
 * launched it.
 */
public class ProecsiaActivity extends Activity {
	 EditText et1;
	 EditText et2;
	 EditText et3;
	 Intent intent;
	 Button bt1;
	 Button bt2;
	 boolean BS=false;
	 String []slova;

	 // Geocentric radius of the ellipsoid (semi-axes 6378137 m and 6356752.3 m) at the given latitude in radians
	 public double gEllipsoidRadius(double lat)
	    {
	        // The two constants are the squared semi-axes. At latitude 0 this returns 6378137; at
	        // π/2 it returns 6356752.3.
	        double cosLat = Math.cos(lat);
	        double sinLat = Math.sin(lat);
	        double a2cos = 4.0680631590769E13 * cosLat;
	        double b2sin = 4.040829980355529E13 * sinLat;
	        double acos = cosLat * 6378137.0;
	        double bsin = sinLat * 6356752.3;
	        return Math.sqrt((a2cos * a2cos + b2sin * b2sin) / (acos * acos + bsin * bsin));
	    }
	 public void but_Click() {
	     if((et2.getText().length()==0)||(et3.getText().length()==0)){
	    	 Toast.makeText(this, slova[0]+", "+slova[1], Toast.LENGTH_SHORT).show();
	     }
	     else {String stroka = et1.getText().toString();
	     // et1 must read "lat, lon" in degrees; Double.valueOf trims the space after the comma. A
	     // missing comma or non-numeric text throws, since only et2 and et3 are checked for
	     // emptiness.
	     String [] mes = stroka.split(",");
	     Object  radiusnull = Double.valueOf(mes[0]).doubleValue();
	     Object  radiusnull1 = Double.valueOf(mes[1]).doubleValue();
	     double latDegrees = ((Double) radiusnull).doubleValue();
	     double lonDegrees =((Double) radiusnull1).doubleValue();
	     Object obj = Double.valueOf(et2.getText().toString()).doubleValue();

	     double distance = ((Double) obj).doubleValue();
	     double azimuth =Double.valueOf(et3.getText().toString()).doubleValue();
	      double latRadians = latDegrees * (Math.PI / 180.0);
	      azimuth = azimuth * (Math.PI / 180.0);
	      double radius = gEllipsoidRadius(latRadians);
	      double cosLat = Math.cos(latRadians);
	      double cosAzimuth = Math.cos(azimuth);
	      double sinAzimuth = Math.sin(azimuth);
	      // Angle in radians, so the distance is in metres. Example: 1000 m due north (azimuth 0)
	      // at latitude 0 gives 1000/6378137 ≈ 1.5679e-4 rad ≈ 0.0089832°.
	      double dbl =  distance /radius;
	      // small-distance offset; the longitude step grows with 1/cos(latitude)
	      double latNew = Math.rint((latDegrees + cosAzimuth * (180.0 / Math.PI) * dbl) * 10000000) /10000000;
	      double lonNew = Math.rint((lonDegrees + sinAzimuth / cosLat * (180.0 / Math.PI) * dbl) * 10000000) /10000000;
	      // Both results are rounded to 7 decimals. BS tells the caller which button was pressed.
	      // The launching intent is reused, so its incoming extras ride along, with chirota and
	      // dolgota overwritten.
	      intent.putExtra("r6", true);
	      intent.putExtra("BS",BS);
	      intent.putExtra("chirota", latNew);
	      intent.putExtra("dolgota",lonNew);
	      setResult(RESULT_OK, intent);
	      finish();} }


	 public void but_Click1(View v) {
			BS=true;
	       but_Click();
	 }

	 public void but_Click2(View v) {
			BS=false;
		 but_Click();
	 }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.proecsia);
	        et1 = (EditText)findViewById(R.id.et1);
	        et2 = (EditText)findViewById(R.id.et2);
	        et3 = (EditText)findViewById(R.id.et3);
	        bt1 = (Button)findViewById(R.id.bt1);
	        bt2 = (Button)findViewById(R.id.bt2);
		        intent = getIntent();
		        double chirota = intent.getDoubleExtra("chirota",0);
		        double dolgota = intent.getDoubleExtra("dolgota",0);
		        String cord=chirota+", "+dolgota;
		        et1.setText(cord);
		        String prov =intent.getStringExtra("proecsia");
		        // "proecsia" must hold at least four comma-separated words: two hints, then two
		        // button labels. The first two also form the empty-field toast.
		        slova = prov.split(",");
		        et2.setHint(slova[0]);
		       et3.setHint(slova[1]);
		       bt1.setText(slova[2]);
		       bt2.setText(slova[3]);

	    }
}
