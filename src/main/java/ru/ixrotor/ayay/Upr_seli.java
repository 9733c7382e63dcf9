package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Menu of up to eleven text rows. A tap returns poz_upr with the row number; an edge swipe or Back
 * returns sled instead.
 */
public class Upr_seli extends Activity implements OnTouchListener {

	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
	TextView tv11;

	float lastX, downX = 0;

	RelativeLayout ll1;

	/**
	 * Maps textViewN to poz_upr N (1–11). Any other id, such as the surrounding layout, falls
	 * through and the screen stays open.
	 */
	public void selector(int id2) {
		Intent intent3;
			
		switch (id2) {
		case R.id.textView1:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 1);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView2:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 2);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView3:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 3);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView4:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 4);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView5:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 5);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView6:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 6);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView7:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 7);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView8:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 8);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView9:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 9);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView10:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 10);
			setResult(RESULT_OK, intent3);
			finish();
			break;
		case R.id.textView11:
			intent3 = new Intent();
			intent3.putExtra("poz_upr", 11);
			setResult(RESULT_OK, intent3);
			finish();
			break;

		}
	}

	/**
	 * Result for Back and for a swipe from the right edge: sled 0, with no poz_upr.
	 */
	public void finish1() {
		Intent intent3 = new Intent();
		intent3.putExtra("sled", 0);
		setResult(RESULT_OK, intent3);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upr_seli);

		Intent intent = getIntent();
		String s = intent.getStringExtra("upr11");
		setTitle(s);

		ll1 = (RelativeLayout) findViewById(R.id.ll1);
		ll1.setOnTouchListener(this);

		tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setOnTouchListener(this);

		tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setOnTouchListener(this);

		tv3 = (TextView) findViewById(R.id.textView3);
		tv3.setOnTouchListener(this);

		tv4 = (TextView) findViewById(R.id.textView4);
		tv4.setOnTouchListener(this);

		tv5 = (TextView) findViewById(R.id.textView5);
		tv5.setOnTouchListener(this);

		tv6 = (TextView) findViewById(R.id.textView6);
		tv6.setOnTouchListener(this);

		tv7 = (TextView) findViewById(R.id.textView7);
		tv7.setOnTouchListener(this);

		tv8 = (TextView) findViewById(R.id.textView8);
		tv8.setOnTouchListener(this);

		tv9 = (TextView) findViewById(R.id.textView9);
		tv9.setOnTouchListener(this);

		tv10 = (TextView) findViewById(R.id.textView10);
		tv10.setOnTouchListener(this);

		tv11 = (TextView) findViewById(R.id.textView11);
		tv11.setOnTouchListener(this);

		tv1.setTextSize(21);
		s = intent.getStringExtra("upr1");
		tv1.setText(s);
		

		tv2.setTextSize(21);
		s = intent.getStringExtra("upr2");
		tv2.setText(s);

		// Row 3 is hidden and "upr3" is not read, so poz_upr 3 is not produced from a visible row.
		tv3.setVisibility(View.GONE);

		tv4.setTextSize(21);
		s = intent.getStringExtra("upr4");
		tv4.setText(s);

		tv5.setTextSize(21);
		s = intent.getStringExtra("upr5");
		tv5.setText(s);

		tv6.setTextSize(21);
		s = intent.getStringExtra("upr6");
		tv6.setText(s);

		tv7.setTextSize(21);
		s = intent.getStringExtra("upr7");
		tv7.setText(s);

		tv8.setTextSize(21);
		s = intent.getStringExtra("upr8");
		tv8.setText(s);

		tv9.setTextSize(21);
		s = intent.getStringExtra("upr9");
		tv9.setText(s);

		tv10.setTextSize(21);
		s = intent.getStringExtra("upr10");
		tv10.setText(s);

		tv11.setTextSize(21);
		s = intent.getStringExtra("upr12");
		tv11.setText(s);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish1();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getX is relative to the touched view, so the edge tests compare view-local positions
		// with the full display width.
		lastX = event.getX();
		Display display = getWindowManager().getDefaultDisplay();
		int dX = display.getWidth();

		Intent intent;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX;
			break;
		case MotionEvent.ACTION_UP:

			// At a width of 480, a left swipe must start below 40 and end beyond 120, and a right
			// swipe must start beyond 440 and end below 360. Anything else counts as a tap on v.
			int id = v.getId();

			// свайп от левого края
			if (downX < 40 && lastX > dX / 4) {
				// A swipe from the left edge returns sled 3.
				intent = new Intent();
				intent.putExtra("sled", 3);
				setResult(RESULT_OK, intent);
				finish();
			} 
			// свайп от правого края
			else if (downX > dX - 40 && lastX < dX - dX / 4) {
				finish1();
			}

			else {
				downX = 0;
				selector(id);

			}
			// Reset so the next gesture cannot reuse a stale start point.
			downX = 0;
			break;

		default:
			break;
		}

		// Consuming ACTION_DOWN is what makes ACTION_UP reach this listener. Returning false would
		// stop both taps and swipes.
		return true;
	}
	
}
