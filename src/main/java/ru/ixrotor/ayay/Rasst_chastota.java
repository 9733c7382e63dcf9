package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edits five integers and returns them when the back key is pressed.
 */
public class Rasst_chastota extends Activity {
	EditText et1;
	EditText et2;
	EditText et3;
	EditText et4;
	EditText et5;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rasst_chastota);

	        Intent intent = getIntent();
	        intent.getIntExtra("pr_int2", 0);
	        intent.getIntExtra("pr_int3", 0);
	        et1 =(EditText) findViewById(R.id.editText5);
	        et2 =(EditText) findViewById(R.id.editText6);
	        et3 =(EditText) findViewById(R.id.editText8);
	        et4 =(EditText) findViewById(R.id.editText9);
	        et5 =(EditText) findViewById(R.id.editText10);
	       TextView tx_ime5=(TextView) findViewById(R.id.textView4);
	       tx_ime5.setText(intent.getStringExtra("ime5"));
	         TextView tx_ime6=(TextView) findViewById(R.id.textView5);
	       tx_ime6.setText(intent.getStringExtra("ime6"));
	         TextView tx_ime7=(TextView) findViewById(R.id.textView6);
	       tx_ime7.setText(intent.getStringExtra("ime7"));
	         TextView tx_ime8=(TextView) findViewById(R.id.textView8);
	       tx_ime8.setText(intent.getStringExtra("ime8"));
	         TextView tx_ime9=(TextView) findViewById(R.id.textView9);
	       tx_ime9.setText(intent.getStringExtra("ime9"));
	         TextView tx_ime10=(TextView) findViewById(R.id.textView10);
	       tx_ime10.setText(intent.getStringExtra("ime7"));
	       // Missing extras show as 0. Field order differs from key order: et4 carries nastr51,
	       // et2 carries nastr52, and et3 carries nastr53.
	       et1.setText(""+intent.getIntExtra("nastr49", 0));
	       et4.setText(""+intent.getIntExtra("nastr51", 0));
	       et2.setText(""+intent.getIntExtra("nastr52", 0));
	       et3.setText(""+intent.getIntExtra("nastr53", 0));
	       et5.setText(""+intent.getIntExtra("nastr54", 0));

	        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Empty fields become "0" so Integer.valueOf does not throw on them. Text that is not an
		// int, or lies outside the int range, still throws.
		if(et1.getText().length()==0)et1.setText("0");
		if(et2.getText().length()==0)et2.setText("0");
		if(et3.getText().length()==0)et3.setText("0");
		if(et4.getText().length()==0)et4.setText("0");
		if(et5.getText().length()==0)et5.setText("0");
		Intent intent = new Intent();
		intent.putExtra("nastr49", Integer.valueOf(et1.getText().toString()).intValue());
		intent.putExtra("nastr51", Integer.valueOf(et4.getText().toString()).intValue());
		intent.putExtra("nastr52", Integer.valueOf(et2.getText().toString()).intValue());
		intent.putExtra("nastr53", Integer.valueOf(et3.getText().toString()).intValue());
		intent.putExtra("nastr54", Integer.valueOf(et5.getText().toString()).intValue());
		// The result is set before finish so the caller receives it. super.onKeyDown still runs
		// afterwards.
		setResult(RESULT_OK, intent);
		finish();}
		return super.onKeyDown(keyCode, event);
		}
}
