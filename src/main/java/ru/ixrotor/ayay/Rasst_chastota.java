/*
 * A form of five integer fields filled from intent extras nastr49 and nastr51–nastr54, with
 * captions from ime5–ime9. When Back is pressed, any blank field becomes 0, and the five values
 * are returned under the same keys with RESULT_OK.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class Rasst_chastota extends Activity {
	EditText distance1Field;
	EditText interval1Field;
	EditText interval2Field;
	EditText distance2Field;
	EditText lastIntervalField;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rasst_chastota);

	        Intent intent = getIntent();
	        intent.getIntExtra("pr_int2", 0);
	        intent.getIntExtra("pr_int3", 0);
	        distance1Field =(EditText) findViewById(R.id.editText5);
	        interval1Field =(EditText) findViewById(R.id.editText6);
	        interval2Field =(EditText) findViewById(R.id.editText8);
	        distance2Field =(EditText) findViewById(R.id.editText9);
	        lastIntervalField =(EditText) findViewById(R.id.editText10);
	       TextView titleText=(TextView) findViewById(R.id.textView4);
	       titleText.setText(intent.getStringExtra("ime5"));
	         TextView distance1Text=(TextView) findViewById(R.id.textView5);
	       distance1Text.setText(intent.getStringExtra("ime6"));
	         TextView interval1Text=(TextView) findViewById(R.id.textView6);
	       interval1Text.setText(intent.getStringExtra("ime7"));
	         TextView interval2Text=(TextView) findViewById(R.id.textView8);
	       interval2Text.setText(intent.getStringExtra("ime8"));
	         TextView distance2Text=(TextView) findViewById(R.id.textView9);
	       distance2Text.setText(intent.getStringExtra("ime9"));
	         TextView lastIntervalText=(TextView) findViewById(R.id.textView10);
	       // ime7 captions both the first interval and the last interval fields.
	       lastIntervalText.setText(intent.getStringExtra("ime7"));
	       // Missing extras show as 0. Field order differs from key order: distance2Field carries
	       // nastr51, interval1Field carries nastr52, and interval2Field carries nastr53.
	       distance1Field.setText(""+intent.getIntExtra("nastr49", 0));
	       // Field order differs from key order: distance2Field reads nastr51, interval1Field
	       // reads nastr52, and interval2Field reads nastr53.
	       distance2Field.setText(""+intent.getIntExtra("nastr51", 0));
	       interval1Field.setText(""+intent.getIntExtra("nastr52", 0));
	       interval2Field.setText(""+intent.getIntExtra("nastr53", 0));
	       lastIntervalField.setText(""+intent.getIntExtra("nastr54", 0));

	        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Blanks become "0" so that Integer.valueOf does not throw on empty text. Text that is not
		// an integer, or is outside the int range, still throws NumberFormatException.
		if(distance1Field.getText().length()==0)distance1Field.setText("0");
		if(interval1Field.getText().length()==0)interval1Field.setText("0");
		if(interval2Field.getText().length()==0)interval2Field.setText("0");
		if(distance2Field.getText().length()==0)distance2Field.setText("0");
		if(lastIntervalField.getText().length()==0)lastIntervalField.setText("0");
		Intent intent = new Intent();
		// The same key mapping as in onCreate is used, so a value returns under the key it came in
		// on. For example, "150" in distance2Field returns nastr51=150.
		intent.putExtra("nastr49", Integer.valueOf(distance1Field.getText().toString()).intValue());
		intent.putExtra("nastr51", Integer.valueOf(distance2Field.getText().toString()).intValue());
		intent.putExtra("nastr52", Integer.valueOf(interval1Field.getText().toString()).intValue());
		intent.putExtra("nastr53", Integer.valueOf(interval2Field.getText().toString()).intValue());
		intent.putExtra("nastr54", Integer.valueOf(lastIntervalField.getText().toString()).intValue());
		setResult(RESULT_OK, intent);
		finish();}
		return super.onKeyDown(keyCode, event);
		}
}
