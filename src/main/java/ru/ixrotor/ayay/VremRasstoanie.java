/*
 * Edits one or two integer values with a paired slider and text field, laid out by the prov mode,
 * and hands them back when Back is pressed. onCreate reads the values, the rate-by-distance flag
 * and six zone settings from the intent. It binds each slider to write its progress into its field
 * and each field to move its slider, then hides or relabels views per mode. In mode 1 the sliders
 * are scaled to audio stream volumes, and the checkbox switches between one media slider and
 * separate system and music sliders. The button toggles rate by distance; turning it on opens
 * Rasst_chastota, whose result replaces the zone settings, and onKeyDown packs everything into the
 * result.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class VremRasstoanie extends Activity {

	Intent intent;

	Button button;

	TextView textView1;
	EditText editText1;

	TextView textView2;
	EditText editText2;

	/**
	 * Zone settings pass through unchanged unless Rasst_chastota returns new ones; all six go back
	 * to the caller on Back.
	 */
	int startZoneDistance;
	int setting50;
	int farZoneDistance;
	int startZoneInterval;
	int farZoneInterval;
	int nearZoneInterval;

	/**
	 * Shown by the button colour: red with the ime3 text when on, yellow with the ime4 text when
	 * off.
	 */
	boolean rateByDistance; // второстепенный режим
	/**
	 * Initial slider values from pr_int1 and pr_int2; after onCreate the fields and sliders hold
	 * the live values.
	 */
	int value1;
	int value2;
	/**
	 * Layout mode from prov, 0 to 6; any other value leaves every view as the layout defines it.
	 */
	int mode;
	SeekBar seekBar1;
	SeekBar seekBar2;
	CheckedTextView checkBox;
	/**
	 * True when mode 1 shows the single media-volume slider; it is sent back as in_media.
	 */
	boolean inMedia;
	/**
	 * Obtained only in mode 1, so setMediaMode and setDualMode must run only in that mode.
	 */
	AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vrema_rasstoanie);

		startZoneDistance = 0;
		setting50 = 0;
		farZoneDistance = 0;

		intent = getIntent();

		value1 = intent.getIntExtra("pr_int1", 0);
		value2 = intent.getIntExtra("pr_int2", 0);

		rateByDistance = intent.getBooleanExtra("nastr31", false);
		inMedia = intent.getBooleanExtra("in_media", false);

		startZoneDistance = intent.getIntExtra("nastr49", 0);
		setting50 = intent.getIntExtra("nastr50", 0);
		farZoneDistance = intent.getIntExtra("nastr51", 0);
		startZoneInterval = intent.getIntExtra("nastr52", 0);
		farZoneInterval = intent.getIntExtra("nastr53", 0);
		nearZoneInterval = intent.getIntExtra("nastr54", 0);

		mode = intent.getIntExtra("prov", 0);

		button = (Button) findViewById(R.id.bt1);
		if (rateByDistance) {
			setRedButton();
		} else {
			setYellowButton();
		}

		textView1 = (TextView) findViewById(R.id.textView1);

		editText1 = (EditText) findViewById(R.id.editText1);

		textView2 = (TextView) findViewById(R.id.textView2);

		editText2 = (EditText) findViewById(R.id.editText2);

		checkBox = (CheckedTextView) findViewById(R.id.chesktext);// не плохо смотрится ну ли в галочку
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);

		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		// Listeners are bound before any setProgress call in onCreate, so the initial values are
		// copied into the fields.
		bindSliders();

		editText1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key release the typed number moves slider 1, raising its maximum above the
				// default 120 when needed. Typing 150 gives max 150 and progress 150; typing 80
				// keeps max 120. An empty field leaves the slider alone.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (editText1.length() != 0) {
						int typed = Integer.valueOf(editText1.getText().toString());
						if (typed > 120) {
							seekBar1.setMax(typed);
						} else {
							seekBar1.setMax(120);
						}
						seekBar1.setProgress(typed);
					}
				}
				return false;
			}

		});

		editText2.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Works the same as field 1, with a default maximum of 200.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (editText2.length() != 0) {
						int typed = Integer.valueOf(editText2.getText().toString());
						if (typed > 200) {
							seekBar2.setMax(typed);
						} else {
							seekBar2.setMax(200);
						}
						seekBar2.setProgress(typed);
					}
				}
				return false;
			}

		});

		// setProgress(0) on a slider already at 0 fires no change, so without this a zero value
		// would leave the field empty.
		if (value1 == 0) {
			editText1.setText("0");
		}
		if (value2 == 0) {
			editText2.setText("0");
		}
		if (mode == 0) {
			if (value1 > 120) {
				seekBar1.setMax(value1);
			} else {
				seekBar1.setMax(120);
			}
			seekBar1.setProgress(value1);

			if (value2 > 200) {
				seekBar2.setMax(value2);
			} else {
				seekBar2.setMax(200);
			}
			seekBar2.setProgress(value2);

			checkBox.setVisibility(View.GONE);

			textView1.setText(intent.getStringExtra("ime1"));
			textView2.setText(intent.getStringExtra("ime2"));

		}

		else if (mode == 1) {
			// Mode 1 turns the fields into read-only displays; values change only through the
			// sliders, whose maxima come from the audio streams.
			checkBox.setText(intent.getStringExtra("tx_media"));
			button.setVisibility(View.GONE);

			button.setEnabled(false);

			editText1.setEnabled(false);
			editText2.setEnabled(false);

			editText1.setBackgroundColor(Color.WHITE);
			editText1.setKeyListener(null);

			editText2.setBackgroundColor(Color.WHITE);
			editText2.setKeyListener(null);

			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// CheckedTextView does not toggle itself on click, so isChecked is the state
					// before the tap and each branch flips it. Checked goes to two sliders;
					// unchecked goes to the single media slider.
					if (checkBox.isChecked()) {
						setDualMode();

					} else {


						setMediaMode();
					}

				}
			});

			if (inMedia) {
				checkBox.setChecked(true);

				setMediaMode();
			} else {
				checkBox.setChecked(false);
				setDualMode();


			}

		}

		else if (mode == 2) {
			button.setVisibility(View.GONE);
			button.setEnabled(false);

			textView2.setVisibility(View.GONE);
			editText2.setVisibility(View.GONE);

			checkBox.setVisibility(View.GONE);

			seekBar2.setVisibility(View.GONE);

			// Mode 2 raises the maximum only for values above 100; otherwise the layout's own
			// maximum is kept.
			if (value1 > 100) {
				seekBar1.setMax(value1);
			}
			seekBar1.setProgress(value1);
			textView1.setText(intent.getStringExtra("ime1"));
		}

		else if (mode == 3) {
			textView2.setVisibility(View.GONE);
			editText2.setVisibility(View.GONE);

			seekBar2.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			textView1.setText(intent.getStringExtra("ime1"));
			if (value1 <= 120) {
				seekBar1.setMax(120);
			} else {
				seekBar1.setMax(value1);
			}
			seekBar1.setProgress(value1);
		} else if (mode == 4) {
			button.setVisibility(View.GONE);
			button.setEnabled(false);

			textView2.setVisibility(View.GONE);
			editText2.setVisibility(View.GONE);
			textView1.setText(intent.getStringExtra("ime1"));
			checkBox.setVisibility(View.GONE);
			if (value1 > 200) {
				seekBar1.setMax(value1);
			} else {
				seekBar1.setMax(200);
			}
			seekBar1.setProgress(value1);

			seekBar2.setVisibility(View.GONE);
		}

		else if (mode == 5) {
			textView1.setText(intent.getStringExtra("ime1"));
			textView2.setText(intent.getStringExtra("ime2"));

			if (value1 > 120) {
				seekBar1.setMax(value1);
			} else {
				seekBar1.setMax(120);
			}
			seekBar1.setProgress(value1);

			if (value2 > 200) {
				seekBar2.setMax(value2);
			} else {
				seekBar2.setMax(200);
			}
			seekBar2.setProgress(value2);
			checkBox.setVisibility(View.GONE);
		} else if (mode == 6) {
			textView2.setVisibility(View.GONE);
			editText2.setVisibility(View.GONE);

			seekBar2.setVisibility(View.GONE);

			checkBox.setVisibility(View.GONE);
			textView1.setText(intent.getStringExtra("ime1"));
			if (value1 <= 120) {
				seekBar1.setMax(120);
			} else {
				seekBar1.setMax(value1);
			}
			seekBar1.setProgress(value1);
			if (value2 > 100) {
				// Slider 2 is hidden in this mode, but its maximum is still raised so the final
				// setProgress keeps a value above 100.
				seekBar2.setMax(value2);
			}
		}

		// Applied again after each mode has set its maxima. Progress is clamped to max, so in mode
		// 1 a value above the stream's maximum shows as that maximum.
		seekBar1.setProgress(value1);
		seekBar2.setProgress(value2);
	}

	public void bindSliders() {
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change, whether from the user or from setProgress, rewrites the
				// field. This lets onKeyDown raise a value by moving the slider and then read it
				// back from the field.
				editText1.setText("" + progress);
				editText1.setSelection(editText1.getText().length());// для того чтобы курсор был в конце цифры
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				editText2.setText("" + progress);
				editText2.setSelection(editText2.getText().length());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}

	/**
	 * Single-slider media mode: slider 1 is scaled to the music stream and relabelled.
	 */
	public void setMediaMode() {
		checkBox.setChecked(true);

		seekBar2.setVisibility(View.GONE);

		textView2.setVisibility(View.GONE);
		editText2.setVisibility(View.GONE);

		seekBar1.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		String systemLabel = intent.getStringExtra("ime1");
		String mediaLabel = intent.getStringExtra("ime2");
		// отрезано название таблицы(строки) в звуке
		String volumeWord = intent.getStringExtra("ime1").substring(0, systemLabel.length() - 8);
		String mediaWord = intent.getStringExtra("ime2").substring(mediaLabel.length() - 6);
		String mediaTail = mediaWord.substring(mediaWord.length() - 6);
		textView1.setText(volumeWord + mediaTail);// строка (таблица) для звука

		inMedia = true;
	}

	public void but_Click1(View view) {
		Intent ratesIntent = new Intent(this, Rasst_chastota.class);

		// When on, a tap only turns rate by distance off. Turning it on opens the settings screen,
		// whose result replaces the settings it returns (it returns no nastr50, which is kept).
		if (rateByDistance) {
			rateByDistance = false;
			setYellowButton();
			return;
		}

		// The flag is set before Rasst_chastota opens, so it stays on even if that screen returns
		// without RESULT_OK.
		rateByDistance = true;

		setRedButton();

		ratesIntent.putExtra("nastr49", startZoneDistance);
		ratesIntent.putExtra("nastr50", setting50);
		ratesIntent.putExtra("nastr51", farZoneDistance);
		ratesIntent.putExtra("nastr52", startZoneInterval);
		ratesIntent.putExtra("nastr53", farZoneInterval);
		ratesIntent.putExtra("nastr54", nearZoneInterval);

		// Labels ime5 to ime9 are forwarded unchanged to the settings screen.
		ratesIntent.putExtra("ime5", intent.getStringExtra("ime5"));
		ratesIntent.putExtra("ime6", intent.getStringExtra("ime6"));
		ratesIntent.putExtra("ime7", intent.getStringExtra("ime7"));
		ratesIntent.putExtra("ime8", intent.getStringExtra("ime8"));
		ratesIntent.putExtra("ime9", intent.getStringExtra("ime9"));

		startActivityForResult(ratesIntent, 1);
	}

	/**
	 * Two-slider mode: slider 1 is scaled to the system stream and slider 2 to the music stream,
	 * and the caller's labels are restored.
	 */
	public void setDualMode() {
		checkBox.setChecked(false);

		seekBar2.setVisibility(View.VISIBLE);
		textView2.setVisibility(View.VISIBLE);
		editText2.setVisibility(View.VISIBLE);

		seekBar1.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
		seekBar2.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		textView1.setText(intent.getStringExtra("ime1"));
		textView2.setText(intent.getStringExtra("ime2"));

		inMedia = false;
	}

	public void setRedButton() {
		int backgroundColor = Color.parseColor("#FF0000");
		button.setBackgroundColor(backgroundColor);

		int textColor = Color.parseColor("#FFFFFF");
		button.setTextColor(textColor);
		button.setText(intent.getStringExtra("ime3"));
	}

	public void setYellowButton() {
		int backgroundColor = Color.parseColor("#FFFF00");
		button.setBackgroundColor(backgroundColor);// устанавливаем как фон кнопки

		int textColor = Color.parseColor("#000000");
		button.setTextColor(textColor);
		button.setText(intent.getStringExtra("ime4"));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((resultCode == RESULT_OK) && (requestCode == 1)) {

			// Any of the other five settings missing from the result becomes 0.
			startZoneDistance = data.getIntExtra("nastr49", 0);
			setting50 = data.getIntExtra("nastr50", setting50);
			farZoneDistance = data.getIntExtra("nastr51", 0);
			startZoneInterval = data.getIntExtra("nastr52", 0);
			farZoneInterval = data.getIntExtra("nastr53", 0);

			nearZoneInterval = data.getIntExtra("nastr54", 0);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent result = new Intent();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Empty fields count as 0, so the parsing below always gets a number.
			if (editText1.getText().length() == 0) {
				editText1.setText("0");
			}
			if (editText2.getText().length() == 0) {
				editText2.setText("0");
			}
			if (mode == 0) {
				// Minimums are enforced through the slider. A field showing 3 moves slider 1 to 5,
				// its listener writes 5 into the field, and 5 is returned. Modes 0, 3, 5 and 6 use
				// 5 for field 1, mode 0 also for field 2, mode 4 uses 20, and modes 1 and 2 have
				// no minimum.
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				if (Integer.valueOf(editText2.getText().toString()) < 5) {
					seekBar2.setProgress(5);
				}
				result.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				result.putExtra("pr_int2", Integer.valueOf(editText2.getText().toString()));
			}
			if (mode == 1) {
				result.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				// In media mode one slider sets both values, so pr_int2 repeats field 1.
				result.putExtra("pr_int2", inMedia ? Integer.valueOf(editText1.getText().toString())
						: Integer.valueOf(editText2.getText().toString()));
				result.putExtra("in_media", inMedia);
			}
			if (mode == 2) {
				result.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
			}

			if (mode == 3) {
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				result.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
			}
			if (mode == 4) {
				if (Integer.valueOf(editText1.getText().toString()) < 20) {
					seekBar1.setProgress(20);
				}
				result.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
			}
			if (mode == 5) {
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				result.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				result.putExtra("pr_int2", Integer.valueOf(editText2.getText().toString()));
			}

			if (mode == 6) {
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				result.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				result.putExtra("pr_int2", Integer.valueOf(editText2.getText().toString()));
			}

			result.putExtra("nastr31", rateByDistance);

			result.putExtra("nastr49", startZoneDistance);
			result.putExtra("nastr50", setting50);
			result.putExtra("nastr51", farZoneDistance);
			result.putExtra("nastr52", startZoneInterval);
			result.putExtra("nastr53", farZoneInterval);
			result.putExtra("nastr54", nearZoneInterval);

			setResult(RESULT_OK, result);
			// setResult is called before finish so the caller receives the values; all six
			// settings and the rate flag are returned in every mode.
			finish(); // уничтожаем активность Б чтобы при вызове Б не создовалось очередное окошко
		}
		// Every key, Back included after setResult, still goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
