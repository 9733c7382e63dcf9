/*
 * Shows a titled menu whose row texts come from upr extras and reports the user's choice to the
 * caller as an OK result. All rows and the surrounding layout share one onTouch handler. It
 * records the x where a touch goes down and, on release, tells an edge swipe from a tap; a tap
 * goes to selector with the touched view's id. A left-edge swipe returns sled 3, while a
 * right-edge swipe and Back both go through finishBack and return sled 0.
 */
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

	/**
	 * tv3 is hidden and never given text, and tv11 shows upr12, so upr3 is never read.
	 */
	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
	TextView tv11;

	/**
	 * downX is the x of the last ACTION_DOWN, in the touched view's own coordinates; each release
	 * sets it back to 0.
	 */
	float lastX, downX = 0;

	RelativeLayout rootLayout;

	/**
	 * Maps textViewN to poz_upr N (1–11). Any other id, such as the surrounding layout, falls
	 * through and the screen stays open.
	 */
	public void selector(int viewId) {
		Intent result;
			
		switch (viewId) {
		// Each case builds its own result and finishes, so a single tap returns one poz_upr value.
		case R.id.textView1:
			result = new Intent();
			result.putExtra("poz_upr", 1);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView2:
			result = new Intent();
			result.putExtra("poz_upr", 2);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView3:
			result = new Intent();
			result.putExtra("poz_upr", 3);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView4:
			result = new Intent();
			result.putExtra("poz_upr", 4);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView5:
			result = new Intent();
			result.putExtra("poz_upr", 5);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView6:
			result = new Intent();
			result.putExtra("poz_upr", 6);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView7:
			result = new Intent();
			result.putExtra("poz_upr", 7);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView8:
			result = new Intent();
			result.putExtra("poz_upr", 8);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView9:
			result = new Intent();
			result.putExtra("poz_upr", 9);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView10:
			result = new Intent();
			result.putExtra("poz_upr", 10);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.textView11:
			result = new Intent();
			result.putExtra("poz_upr", 11);
			setResult(RESULT_OK, result);
			finish();
			break;

		}
	}

	/**
	 * Shared exit for Back and the right-edge swipe; the result carries sled 0 and no poz_upr.
	 */
	public void finishBack() {
		Intent result = new Intent();
		result.putExtra("sled", 0);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upr_seli);

		Intent intent = getIntent();
		// upr11 becomes the window title, not a row.
		String text = intent.getStringExtra("upr11");
		setTitle(text);

		rootLayout = (RelativeLayout) findViewById(R.id.ll1);
		// The layout gets the same listener so swipes that start outside the rows are seen; a
		// plain tap there matches no selector case and leaves the screen open.
		rootLayout.setOnTouchListener(this);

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
		text = intent.getStringExtra("upr1");
		tv1.setText(text);
		

		tv2.setTextSize(21);
		text = intent.getStringExtra("upr2");
		tv2.setText(text);

		// Row 3 is hidden; a GONE view receives no touches, so poz_upr 3 is never returned even
		// though its listener is set.
		tv3.setVisibility(View.GONE);

		tv4.setTextSize(21);
		text = intent.getStringExtra("upr4");
		tv4.setText(text);

		tv5.setTextSize(21);
		text = intent.getStringExtra("upr5");
		tv5.setText(text);

		tv6.setTextSize(21);
		text = intent.getStringExtra("upr6");
		tv6.setText(text);

		tv7.setTextSize(21);
		text = intent.getStringExtra("upr7");
		tv7.setText(text);

		tv8.setTextSize(21);
		text = intent.getStringExtra("upr8");
		tv8.setText(text);

		tv9.setTextSize(21);
		text = intent.getStringExtra("upr9");
		tv9.setText(text);

		tv10.setTextSize(21);
		text = intent.getStringExtra("upr10");
		tv10.setText(text);

		tv11.setTextSize(21);
		// Row 11 shows upr12.
		text = intent.getStringExtra("upr12");
		tv11.setText(text);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getX is measured from the left edge of v.
		lastX = event.getX();
		Display display = getWindowManager().getDefaultDisplay();
		// The width is used only for the swipe thresholds below.
		int screenWidth = display.getWidth();

		Intent intent;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX;
			break;
		case MotionEvent.ACTION_UP:

			int id = v.getId();

			// свайп от левого края
			if (downX < 40 && lastX > screenWidth / 4) {
				intent = new Intent();
				intent.putExtra("sled", 3);
				setResult(RESULT_OK, intent);
				finish();
			} 
			// свайп от правого края
			else if (downX > screenWidth - 40 && lastX < screenWidth - screenWidth / 4) {
				finishBack();
			}

			else {
				downX = 0;
				selector(id);

			}
			downX = 0;
			break;

		default:
			break;
		}

		// Returning true consumes ACTION_DOWN, which a view must do to receive the matching
		// ACTION_UP.
		return true;
	}
	
}
