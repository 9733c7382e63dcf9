/*
 * Edits a name and, when coordinates are passed, the "chirota" and "dolgota" strings, and returns
 * them as "ime", "chirota" and "dolgota" extras with RESULT_OK. onCreate fills the fields and
 * labels from the launch intent and hides the coordinate views when "chirota" is absent. The name
 * watcher is attached only in coordinate mode. returnResult replaces separators again, so the
 * returned name adds no fields to the route format. With the "geo" extra set, the activity returns
 * its result at once.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RedactActivity extends Activity implements View.OnClickListener {
	EditText nameEdit;
	EditText chirotaEdit;
	EditText dolgotaEdit;
	TextView degreesView;
	Button okButton;

	Intent launchIntent;
	/**
	 * Set from the "geo" extra in onCreate; when true, returnResult runs before the user sees the
	 * screen.
	 */
	boolean geoMode = false;

	public void addTextWatcher() {
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				// separators used in the stored route format are not allowed in names
				if (text.contains("/") || text.contains(";") || text.contains(",")) {
					// For example "a/b;c,d" becomes "a∕b:c.d". The setText below calls
					// onTextChanged again, but the new text has no separators, so this branch is
					// not re-entered.
					text = text.replaceAll("/", "\u2215");
					text = text.replaceAll(";", ":");
					text = text.replaceAll(",", ".");
					nameEdit.setText(text);
					showInvalidToast();
				}
			}
		});
	}

	public void showInvalidToast() {
		// launchIntent is assigned in onCreate, which runs before any text change can call this.
		Toast.makeText(this, launchIntent.getStringExtra("no_simvol"),
				Toast.LENGTH_SHORT).show();
	}

	public void returnResult() {
		Intent result = new Intent();
		// Replacing here also covers name-only mode, which has no watcher, and a name passed in
		// already holding separators.
		result.putExtra("ime",
				nameEdit.getText().toString().replaceAll(",", ".")
						.replaceAll("/", "\u2215").replaceAll(";", ":"));
		result.putExtra("chirota", chirotaEdit.getText().toString());
		result.putExtra("dolgota", dolgotaEdit.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}

	public void onClick(View v) {
		returnResult();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redactactivity);

		TextView chirotaLabel = (TextView) findViewById(R.id.textView2);
		TextView dolgotaLabel = (TextView) findViewById(R.id.textView3);
		nameEdit = (EditText) findViewById(R.id.etName);
		chirotaEdit = (EditText) findViewById(R.id.etchir);
		dolgotaEdit = (EditText) findViewById(R.id.etdolg);
		degreesView = (TextView) findViewById(R.id.gradus);
		okButton = (Button) findViewById(R.id.btnOK);

		okButton.getBackground().setColorFilter(
				new LightingColorFilter(Color.WHITE, 0xCD));

		degreesView.setLongClickable(false);

		launchIntent = getIntent();
		chirotaLabel.setText(launchIntent.getStringExtra("str_shir"));
		dolgotaLabel.setText(launchIntent.getStringExtra("str_dolg"));
		geoMode = launchIntent.getBooleanExtra("geo", false);
		nameEdit.setText(launchIntent.getStringExtra("ime"));

		String name = nameEdit.getText().toString();
		// An empty name defaults to the current time in the "dd.MM.yyyy  HH:mm:ss" pattern.
		if ("".equals(name)) {
			SimpleDateFormat format = new SimpleDateFormat(
					"dd.MM.yyyy  HH:mm:ss");
			nameEdit.setText(format.format(new Date()));
		}

		// Without coordinates only the name is edited. The timestamp default is overwritten with
		// the raw extra.
		if (launchIntent.getStringExtra("chirota") == null) {
			int color = Color.parseColor("#FF0000");
			nameEdit.setTextColor(color);
			nameEdit.setText(launchIntent.getStringExtra("ime"));
			chirotaLabel.setVisibility(View.GONE);
			dolgotaLabel.setVisibility(View.GONE);
			chirotaEdit.setVisibility(View.GONE);
			dolgotaEdit.setVisibility(View.GONE);
			degreesView.setVisibility(View.GONE);
		} else {
			chirotaEdit.setText(launchIntent.getStringExtra("chirota"));
			dolgotaEdit.setText(launchIntent.getStringExtra("dolgota"));

			String degrees = launchIntent.getStringExtra("DDMMSS1");
			// Without the "DDMMSS1" extra the degrees view is hidden rather than left blank.
			if (degrees == null) {
				degreesView.setVisibility(View.GONE);
			} else {
				degreesView.setText(launchIntent.getStringExtra("DDMMSS1"));
			}
			// Added after the name is set, so the initial text does not trigger the watcher or its
			// toast.
			addTextWatcher();
		}
		okButton.setOnClickListener(this);

		// Runs after the click listener is set, so the result is built from fields that are
		// already filled.
		if (geoMode == true) {
			returnResult();
		}
	}
}
