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

	int setting49;
	int setting50;
	int setting51;
	int setting52;
	int setting53;
	int setting54;

	boolean altMode; // второстепенный режим
	int value1;
	int value2;
	int mode;
	SeekBar seekBar1;
	SeekBar seekBar2;
	CheckedTextView checkBox;
	boolean inMedia;
	AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vrema_rasstoanie);

		setting49 = 0;
		setting50 = 0;
		setting51 = 0;

		intent = getIntent();

		value1 = intent.getIntExtra("pr_int1", 0);
		value2 = intent.getIntExtra("pr_int2", 0);

		altMode = intent.getBooleanExtra("nastr31", false);
		inMedia = intent.getBooleanExtra("in_media", false);

		setting49 = intent.getIntExtra("nastr49", 0);
		setting50 = intent.getIntExtra("nastr50", 0);
		setting51 = intent.getIntExtra("nastr51", 0);
		setting52 = intent.getIntExtra("nastr52", 0);
		setting53 = intent.getIntExtra("nastr53", 0);
		setting54 = intent.getIntExtra("nastr54", 0);

		mode = intent.getIntExtra("prov", 0);

		button = (Button) findViewById(R.id.bt1);
		if (altMode) {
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
		// Listeners must be attached before the setProgress calls below, so that each slider
		// writes its value into the matching field.
		bindSliders();

		// On key release, the typed number moves the slider. The maximum grows to the value when
		// it exceeds 120, so a typed value is never clamped; typing 150 sets the max to 150.
		editText1.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (editText1.length() != 0) {
						int i = Integer.valueOf(editText1.getText().toString());
						if (i > 120) {
							seekBar1.setMax(i);
						} else {
							seekBar1.setMax(120);
						}
						seekBar1.setProgress(i);
					}
				}
				return false;
			}

		});

		editText2.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (editText2.length() != 0) {
						int i = Integer.valueOf(editText2.getText().toString());
						if (i > 200) {
							seekBar2.setMax(i);
						} else {
							seekBar2.setMax(200);
						}
						seekBar2.setProgress(i);
					}
				}
				return false;
			}

		});

		// setProgress(0) on a bar already at 0 does not fire onProgressChanged, so the field would
		// stay empty without this.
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
			String ime7 = intent.getStringExtra("tx_media");
			checkBox.setText(ime7);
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

				// CheckedTextView does not toggle itself on click, so isChecked() is the state
				// before the tap. A checked box switches to dual mode and an unchecked one to
				// media mode.
				@Override
				public void onClick(View view) {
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
				seekBar2.setMax(value2);
			}
		}

		// Repeated for every mode. A slider whose max was never set keeps the SeekBar default of
		// 100, and in mode 1 the max is the stream volume, so progress is clamped to these limits.
		seekBar1.setProgress(value1);
		seekBar2.setProgress(value2);
	}

	public void bindSliders() {
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

	public void setMediaMode() {
		checkBox.setChecked(true);

		seekBar2.setVisibility(View.GONE);

		textView2.setVisibility(View.GONE);
		editText2.setVisibility(View.GONE);

		seekBar1.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		String ime1 = intent.getStringExtra("ime1");
		String ime2 = intent.getStringExtra("ime2");
		// отрезано название таблицы(строки) в звуке
		String delovoy_part = intent.getStringExtra("ime1").substring(0, ime1.length() - 8);
		String opredelit_dlin = intent.getStringExtra("ime2").substring(ime2.length() - 6);
		String dlin_ = opredelit_dlin.substring(opredelit_dlin.length() - 6);
		textView1.setText(delovoy_part + dlin_);// строка (таблица) для звука

		inMedia = true;
	}

	public void but_Click1(View arg0) {
		Intent intent = new Intent(this, Rasst_chastota.class);

		// The first tap only turns alternate mode off. Turning it on opens the settings screen,
		// whose result replaces the settings it returns (it returns no nastr50, which is kept).
		if (altMode) {
			altMode = false;
			setYellowButton();
			return;
		}

		altMode = true;

		setRedButton();

		intent.putExtra("nastr49", setting49);
		intent.putExtra("nastr50", setting50);
		intent.putExtra("nastr51", setting51);
		intent.putExtra("nastr52", setting52);
		intent.putExtra("nastr53", setting53);
		intent.putExtra("nastr54", setting54);

		intent.putExtra("ime5", this.intent.getStringExtra("ime5"));
		intent.putExtra("ime6", this.intent.getStringExtra("ime6"));
		intent.putExtra("ime7", this.intent.getStringExtra("ime7"));
		intent.putExtra("ime8", this.intent.getStringExtra("ime8"));
		intent.putExtra("ime9", this.intent.getStringExtra("ime9"));

		startActivityForResult(intent, 1);
	}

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
		int myColor = Color.parseColor("#FF0000");
		button.setBackgroundColor(myColor);

		int myColor2 = Color.parseColor("#FFFFFF");
		button.setTextColor(myColor2);
		button.setText(intent.getStringExtra("ime3"));
	}

	public void setYellowButton() {
		int myColor = Color.parseColor("#FFFF00");
		button.setBackgroundColor(myColor);// устанавливаем как фон кнопки

		int myColor2 = Color.parseColor("#000000");
		button.setTextColor(myColor2);
		button.setText(intent.getStringExtra("ime4"));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((resultCode == RESULT_OK) && (requestCode == 1)) {

			setting49 = data.getIntExtra("nastr49", 0);
			setting50 = data.getIntExtra("nastr50", setting50);
			setting51 = data.getIntExtra("nastr51", 0);
			setting52 = data.getIntExtra("nastr52", 0);
			setting53 = data.getIntExtra("nastr53", 0);

			setting54 = data.getIntExtra("nastr54", 0);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editText1.getText().length() == 0) {
				editText1.setText("0");
			}
			if (editText2.getText().length() == 0) {
				editText2.setText("0");
			}
			if (mode == 0) {
				// Minimums are enforced through the slider. Its listener rewrites the field before
				// the value is read on the next line, so 3 is returned as 5.
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				if (Integer.valueOf(editText2.getText().toString()) < 5) {
					seekBar2.setProgress(5);
				}
				intent.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				intent.putExtra("pr_int2", Integer.valueOf(editText2.getText().toString()));
			}
			if (mode == 1) {
				intent.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				// In media mode only one slider is shown, so both results carry the first value.
				intent.putExtra("pr_int2", inMedia ? Integer.valueOf(editText1.getText().toString())
						: Integer.valueOf(editText2.getText().toString()));
				intent.putExtra("in_media", inMedia);
			}
			if (mode == 2) {
				intent.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
			}

			if (mode == 3) {
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				intent.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
			}
			if (mode == 4) {
				if (Integer.valueOf(editText1.getText().toString()) < 20) {
					seekBar1.setProgress(20);
				}
				intent.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
			}
			if (mode == 5) {
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				intent.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				intent.putExtra("pr_int2", Integer.valueOf(editText2.getText().toString()));
			}

			if (mode == 6) {
				if (Integer.valueOf(editText1.getText().toString()) < 5) {
					seekBar1.setProgress(5);
				}
				intent.putExtra("pr_int1", Integer.valueOf(editText1.getText().toString()));
				intent.putExtra("pr_int2", Integer.valueOf(editText2.getText().toString()));
			}

			intent.putExtra("nastr31", altMode);

			intent.putExtra("nastr49", setting49);
			intent.putExtra("nastr50", setting50);
			intent.putExtra("nastr51", setting51);
			intent.putExtra("nastr52", setting52);
			intent.putExtra("nastr53", setting53);
			intent.putExtra("nastr54", setting54);

			setResult(RESULT_OK, intent);
			// setResult is called before finish so the caller receives the values; all six
			// settings and the mode flag are returned in every mode.
			finish(); // уничтожаем активность Б чтобы при вызове Б не создовалось очередное окошко
		}
		return super.onKeyDown(keyCode, event);
	}
}
