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
	 EditText coordsEdit;
	 EditText distanceEdit;
	 EditText azimuthEdit;
	 Intent intent;
	 Button saveNowButton;
	 Button editButton;
	 boolean saveNow=false;
	 String []labels;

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
	     if((distanceEdit.getText().length()==0)||(azimuthEdit.getText().length()==0)){
	    	 Toast.makeText(this, labels[0]+", "+labels[1], Toast.LENGTH_SHORT).show();
	     }
	     else {String coordsText = coordsEdit.getText().toString();
	     // coordsEdit must read "lat, lon" in degrees; Double.valueOf trims the space after the
	     // comma. A missing comma or non-numeric text throws, since only distanceEdit and azimuthEdit
	     // are checked for emptiness.
	     String [] latLon = coordsText.split(",");
	     double latDegrees = Double.valueOf(latLon[0]).doubleValue();
	     double lonDegrees = Double.valueOf(latLon[1]).doubleValue();
	     double distance = Double.valueOf(distanceEdit.getText().toString()).doubleValue();

	     double azimuth =Double.valueOf(azimuthEdit.getText().toString()).doubleValue();
	      double latRadians = latDegrees * (Math.PI / 180.0);
	      azimuth = azimuth * (Math.PI / 180.0);
	      double radius = gEllipsoidRadius(latRadians);
	      double cosLat = Math.cos(latRadians);
	      double cosAzimuth = Math.cos(azimuth);
	      double sinAzimuth = Math.sin(azimuth);
	      // Angle in radians, so the distance is in metres. Example: 1000 m due north (azimuth 0)
	      // at latitude 0 gives 1000/6378137 ≈ 1.5679e-4 rad ≈ 0.0089832°.
	      double angle =  distance /radius;
	      // small-distance offset; the longitude step grows with 1/cos(latitude)
	      double latNew = Math.rint((latDegrees + cosAzimuth * (180.0 / Math.PI) * angle) * 10000000) /10000000;
	      double lonNew = Math.rint((lonDegrees + sinAzimuth / cosLat * (180.0 / Math.PI) * angle) * 10000000) /10000000;
	      // Both results are rounded to 7 decimals. saveNow tells the caller which button was pressed.
	      // The launching intent is reused, so its incoming extras ride along, with chirota and
	      // dolgota overwritten.
	      intent.putExtra("r6", true);
	      intent.putExtra("BS",saveNow);
	      intent.putExtra("chirota", latNew);
	      intent.putExtra("dolgota",lonNew);
	      setResult(RESULT_OK, intent);
	      finish();} }


	 public void but_Click1(View v) {
			saveNow=true;
	       but_Click();
	 }

	 public void but_Click2(View v) {
			saveNow=false;
		 but_Click();
	 }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.proecsia);
	        coordsEdit = (EditText)findViewById(R.id.et1);
	        distanceEdit = (EditText)findViewById(R.id.et2);
	        azimuthEdit = (EditText)findViewById(R.id.et3);
	        saveNowButton = (Button)findViewById(R.id.bt1);
	        editButton = (Button)findViewById(R.id.bt2);
		        intent = getIntent();
		        double chirota = intent.getDoubleExtra("chirota",0);
		        double dolgota = intent.getDoubleExtra("dolgota",0);
		        String coords=chirota+", "+dolgota;
		        coordsEdit.setText(coords);
		        String labelsText =intent.getStringExtra("proecsia");
		        // "proecsia" must hold at least four comma-separated words: two hints, then two
		        // button labels. The first two also form the empty-field toast.
		        labels = labelsText.split(",");
		        distanceEdit.setHint(labels[0]);
		       azimuthEdit.setHint(labels[1]);
		       saveNowButton.setText(labels[2]);
		       editButton.setText(labels[3]);

	    }
}
