/*
 * A settings screen that shows 19 checkable rows, takes their starting states and several numeric,
 * text and flag values from the launching intent, and gets its row and dialog labels from a
 * ';'-separated language file. Tapping some rows opens a dialog for one value, or a directory
 * picker. Each dialog's result comes back through onActivityResult into a field. The full-hint
 * result then starts a second screen, and that screen's six flags come back as request 16. On
 * Back, the row states and held values go back to the caller under the keys they arrived with.
 * onCreate must set languageFilePath and checkStates before setupCheckList runs.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ProchieNastroici extends Activity {
	ListView listView;
	/**
	 * One entry per list row, by row index. It mirrors the ListView checks and is what Back
	 * returns. Rows 1 and 3 start true and are never returned.
	 */
	ArrayList<Boolean> checkStates;
	TextView headerText;
	String fullHintLabel;
	String countdownLabel;
	String radiusLabel;
	String passedPointMarginLabel;
	String option2Label;
	String mp3PickPrompt;
	String s_scor;
	String v_nad;
	String p_rast;
	String z_vrem;
	String zag;
	String o_rast;
	String o_vrem;
	String languageFilePath;
	String soundDirectory;
	boolean sayTimeLeft;
	boolean sayWalked;
	boolean sayElapsed;
	boolean saySpeed;
	boolean sayAltitude;
	boolean sayRemaining;

	/**
	 * Values edited through the dialogs. Each starts from an intent extra, with 0 if absent, and
	 * is returned as-is on Back.
	 */
	int countdown;
	int radius;
	int passedPointMargin;
	int nastr38;
	int fullHintInterval;

	/**
	 * The request code decides which field the result fills in onActivityResult: countdown
	 * 10→countdown, radius 12→radius, passed point margin 13→passedPointMargin, option 2 14→nastr38,
	 * full hint 9→fullHintInterval. The full hint then goes on to Podscazca. Each dialog gets its
	 * current value in "pr_int1" and its label in "ime1".
	 */
	public void openOption2Dialog() {
		Intent i = new Intent(this, VremRasstoanie.class);
		i.putExtra("pr_int1", nastr38);
		i.putExtra("prov", 2);
		i.putExtra("ime1", option2Label);
		startActivityForResult(i, 14);
	}

	public void openCountdownDialog() {
		Intent i = new Intent(this, VremRasstoanie.class);
		i.putExtra("pr_int1", countdown);
		i.putExtra("prov", 2);
		i.putExtra("ime1", countdownLabel);
		startActivityForResult(i, 10);
	}

	public void openFullHintDialog() {
		Intent i = new Intent(this, VremRasstoanie.class);
		i.putExtra("pr_int1", fullHintInterval);
		i.putExtra("prov", 2);
		i.putExtra("ime1", fullHintLabel);
		startActivityForResult(i, 9);
	}

	public void openPassedPointMarginDialog() {
		Intent i = new Intent(this, VremRasstoanie.class);
		i.putExtra("pr_int1", passedPointMargin);
		i.putExtra("prov", 2);
		i.putExtra("ime1", passedPointMarginLabel);
		startActivityForResult(i, 13);
	}

	public void openRadiusDialog() {
		Intent i = new Intent(this, VremRasstoanie.class);
		i.putExtra("pr_int1", radius);
		i.putExtra("prov", 2);
		i.putExtra("ime1", radiusLabel);
		startActivityForResult(i, 12);
	}

	public void openDirectoryPicker() {
		Intent i = new Intent(this, Vibor_dir.class);
		i.putExtra("nastr39", soundDirectory);
		i.putExtra("d_v_p", mp3PickPrompt);
		i.putExtra("nf", 2);
		startActivityForResult(i, 15);
	}

	/**
	 * checkStates must already hold 19 entries. loadListItems reads the file at languageFilePath and
	 * writes headerText, so both must be set before this runs.
	 */
	public void setupCheckList() {
		listView = (ListView) findViewById(R.id.lvMain);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The adapter's row order comes from how loadListItems joins fields, and that order must
		// match the checkStates indices used below and in onKeyDown.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.mou_list_item_checked, loadListItems());
		listView.setAdapter(adapter);

		// Restores each row from checkStates. A list shorter than 19 entries would throw
		// IndexOutOfBoundsException here.
		listView.setItemChecked(0, checkStates.get(0));
		listView.setItemChecked(1, checkStates.get(1));
		listView.setItemChecked(2, checkStates.get(2));
		listView.setItemChecked(3, checkStates.get(3));
		listView.setItemChecked(4, checkStates.get(4));
		listView.setItemChecked(5, checkStates.get(5));
		listView.setItemChecked(6, checkStates.get(6));
		listView.setItemChecked(7, checkStates.get(7));
		listView.setItemChecked(8, checkStates.get(8));
		listView.setItemChecked(9, checkStates.get(9));
		listView.setItemChecked(10, checkStates.get(10));
		listView.setItemChecked(11, checkStates.get(11));
		listView.setItemChecked(12, checkStates.get(12));
		listView.setItemChecked(13, checkStates.get(13));
		listView.setItemChecked(14, checkStates.get(14));
		listView.setItemChecked(15, checkStates.get(15));
		listView.setItemChecked(16, checkStates.get(16));
		listView.setItemChecked(17, checkStates.get(17));
		listView.setItemChecked(18, checkStates.get(18));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// By this point the tap has already toggled the row. All 19 states are copied
				// before branching so that Back returns what is shown. Positions missing from the
				// SparseBooleanArray read as false.
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < 19; i++) {
					checkStates.set(i, checked.get(i));
				}
				// Rows 0, 2, 5 and 12 open their dialog only when the tap turned them on. Turning
				// them off just stores false.
				if ((position == 0) && (checked.get(position))) {
					openCountdownDialog();
				} else if (position == 1) {
					// this item always stays checked
					listView.setItemChecked(1, true);
					openRadiusDialog();
				} else if ((position == 2) && (checked.get(position))) {
					openPassedPointMarginDialog();
				} else if (position == 3) {
					// this item always stays checked
					listView.setItemChecked(3, true);
					openOption2Dialog();
				} else if (position == 5 && checked.get(position)) {
					// Row 5 needs row 13, so checking row 5 also checks row 13. The reverse case
					// is handled at position 13.
					listView.setItemChecked(13, true);
					checkStates.set(13, true);
					openFullHintDialog();
				} else if ((position == 12) && (checked.get(position))) {
					openDirectoryPicker();
				} else if (position == 13) {
					// Unchecking row 13 while row 5 is on clears row 5 too, so row 5 is never left
					// on without row 13.
					if ((!checked.get(position)) && (checked.get(5))) {
						listView.setItemChecked(5, false);
						checkStates.set(5, false);
					}
				} else if (position == 16) {
					// items 16, 17 and 18 are mutually exclusive
					listView.setItemChecked(position, true);
					// The tapped row is re-checked even if the tap unchecked it, so one of rows
					// 16–18 is always on afterwards. For example, tapping 17 while it is on leaves
					// 17 on and 16 and 18 off.
					checkStates.set(position, true);
					listView.setItemChecked(17, false);
					checkStates.set(17, false);
					listView.setItemChecked(18, false);
					checkStates.set(18, false);
				} else if (position == 17) {
					listView.setItemChecked(position, true);
					checkStates.set(position, true);
					listView.setItemChecked(16, false);
					checkStates.set(16, false);
					listView.setItemChecked(18, false);
					checkStates.set(18, false);
				} else if (position == 18) {
					listView.setItemChecked(position, true);
					checkStates.set(position, true);
					listView.setItemChecked(16, false);
					checkStates.set(16, false);
					listView.setItemChecked(17, false);
					checkStates.set(17, false);
				}

			}
		});

	}

	/**
	 * Reads the whole file at languageFilePath, creating it empty if absent. Line breaks are dropped, so
	 * fields are separated only by ';'. On a read error it returns whatever was read so far,
	 * possibly "".
	 */
	public String readFileContents(Activity activity) {
		File file = new File(languageFilePath);
		String data = "";
		File dataFile = new File(file, "");
		// Creating the file first lets FileReader open it. If creation fails, the
		// FileNotFoundException is swallowed and "" is returned.
		if (!dataFile.exists()) {
			try {
				dataFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		FileReader in;
		try {
			in = new FileReader(dataFile);
			BufferedReader fin = new BufferedReader(in);
			String line;
			while ((line = fin.readLine()) != null) {
				data += line;

			}
			fin.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	public String[] loadListItems() {
		String txt = "";
		txt = readFileContents(this);
		// split drops trailing empty strings, and indices up to 168 are read. The file must
		// therefore hold at least 169 fields, or get throws IndexOutOfBoundsException; an empty
		// file yields a one-element list.
		List<String> list = new LinkedList<String>(Arrays.asList(txt.split(";")));
		txt = "";
		// Builds the 19 row labels in display order: rows 0–3 come from fields 139–142, rows 4–5
		// from 84–85, rows 6–7 from 143–144, row 8 from 86, rows 9–13 from 145–149, row 14 from
		// 87, row 15 from 150, and rows 16–18 from 88–90.
		for (int i = 139; i < 143; i++) {
			txt += list.get(i) + ";";
		}
		txt += list.get(84) + ";";
		txt += list.get(85) + ";";
		txt += list.get(143) + ";";
		txt += list.get(144) + ";";
		txt += list.get(86) + ";";
		for (int i = 145; i < 150; i++) {
			txt += list.get(i) + ";";
		}
		txt += list.get(87) + ";";

		txt += list.get(150) + ";";
		txt += list.get(88) + ";";
		txt += list.get(89) + ";";
		txt += list.get(90) + ";";

		// Fields 154–167 fill the header and the labels passed to the value dialogs, the directory
		// picker and the Podscazca screen.
		headerText.setText(list.get(154));
		fullHintLabel = list.get(155);
		countdownLabel = list.get(156);
		radiusLabel = list.get(157);
		passedPointMarginLabel = list.get(158);
		option2Label = list.get(159);
		zag = list.get(160);
		p_rast = list.get(161);
		z_vrem = list.get(162);
		s_scor = list.get(163);
		v_nad = list.get(164);
		o_rast = list.get(165);
		o_vrem = list.get(166);
		mp3PickPrompt = list.get(167);
		list.get(168);

		// Re-splitting keeps empty labels in the middle but drops a trailing one. If field 90 is
		// empty, only 18 rows are returned.
		return txt.split(";");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a dialog closed without setResult, leaves every
		// value unchanged and never reads data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9: { // nastr55
				// A missing "pr_int1" stores 0. "pr_int2" is read and discarded.
				fullHintInterval = data.getIntExtra("pr_int1", 0);
				data.getIntExtra("pr_int2", 0);
				// The Podscazca screen gets the labels and the current six flags, and its answer
				// arrives as case 16. fullHintInterval is already stored even if that screen
				// returns no result.
				Intent i = new Intent(this, Podscazca.class);
				i.putExtra("zag", zag);
				i.putExtra("p_rast", p_rast);
				i.putExtra("z_vrem", z_vrem);
				i.putExtra("s_scor", s_scor);
				i.putExtra("v_nad", v_nad);
				i.putExtra("o_rast", o_rast);
				i.putExtra("o_vrem", o_vrem);
				i.putExtra("nastr56", sayWalked);
				i.putExtra("nastr57", sayElapsed);
				i.putExtra("nastr58", saySpeed);
				i.putExtra("nastr59", sayAltitude);
				i.putExtra("nastr60", sayRemaining);
				i.putExtra("nastr61", sayTimeLeft);

				startActivityForResult(i, 16);

			}
				break;
			case 10: {
				countdown = data.getIntExtra("pr_int1", 0);
				data.getIntExtra("pr_int2", 0);
			}
				break;
			case 12: {
				radius = data.getIntExtra("pr_int1", 0);
				data.getIntExtra("pr_int2", 0);
			}
				break;
			case 13: {
				passedPointMargin = data.getIntExtra("pr_int1", 0);
				data.getIntExtra("pr_int2", 0);
			}
				break;

			case 14: { // nastr38
				nastr38 = data.getIntExtra("pr_int1", 0);
				data.getIntExtra("pr_int2", 0);

			}
				break;
			case 15: { // nastr39
				// getStringExtra gives null when the picker leaves "nastr39" out, and that null is
				// then returned on Back.
				soundDirectory = data.getStringExtra("nastr39");
			}
				break;

			case 16: {
				// Each flag defaults to false, so a key missing from the result clears that flag.
				sayWalked = data.getBooleanExtra("nastr56", false);
				sayElapsed = data.getBooleanExtra("nastr57", false);
				saySpeed = data.getBooleanExtra("nastr58", false);
				sayAltitude = data.getBooleanExtra("nastr59", false);
				sayRemaining = data.getBooleanExtra("nastr60", false);
				sayTimeLeft = data.getBooleanExtra("nastr61", false);
			}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkedraschet);
		TextView tx_info = (TextView) findViewById(R.id.tx);
		tx_info.setVisibility(View.GONE);
		headerText = (TextView) findViewById(R.id.tvData1);
		int color = Color.parseColor("#00008B");
		headerText.setBackgroundColor(color);
		color = Color.parseColor("#FFFFFF");
		headerText.setTextColor(color);
		headerText.setTextSize(20);
		Intent intent = getIntent();

		// The add order defines the row index: nastr15 is row 0, row 1 is fixed true, nastr16 is
		// row 2, row 3 is fixed true, nastr18–nastr27 are rows 4–13, nastr17 is row 14, nastr9 is
		// row 15, and nastr0, nastr4 and nastr12 are rows 16–18.
		checkStates = new ArrayList<Boolean>(18);
		checkStates.add(intent.getBooleanExtra("nastr15", false));
		checkStates.add(true);
		checkStates.add(intent.getBooleanExtra("nastr16", false));
		checkStates.add(true);
		checkStates.add(intent.getBooleanExtra("nastr18", false));
		checkStates.add(intent.getBooleanExtra("nastr19", false));
		checkStates.add(intent.getBooleanExtra("nastr20", false));
		checkStates.add(intent.getBooleanExtra("nastr21", false));
		checkStates.add(intent.getBooleanExtra("nastr22", false));
		checkStates.add(intent.getBooleanExtra("nastr23", false));
		checkStates.add(intent.getBooleanExtra("nastr24", false));
		checkStates.add(intent.getBooleanExtra("nastr25", false));
		checkStates.add(intent.getBooleanExtra("nastr26", false));
		checkStates.add(intent.getBooleanExtra("nastr27", false));
		checkStates.add(intent.getBooleanExtra("nastr17", false));
		checkStates.add(intent.getBooleanExtra("nastr9", false));
		intent.getBooleanExtra("nastr0", false);
		checkStates.add(intent.getBooleanExtra("nastr0", false));
		checkStates.add(intent.getBooleanExtra("nastr4", false));
		checkStates.add(intent.getBooleanExtra("nastr12", false));

		countdown = intent.getIntExtra("nastr35", 0);
		radius = intent.getIntExtra("nastr36", 0);
		passedPointMargin = intent.getIntExtra("nastr37", 0);
		nastr38 = intent.getIntExtra("nastr38", 0);
		soundDirectory = intent.getStringExtra("nastr39");
		fullHintInterval = intent.getIntExtra("nastr55", 0);

		sayWalked = intent.getBooleanExtra("nastr56", false);
		sayElapsed = intent.getBooleanExtra("nastr57", false);
		saySpeed = intent.getBooleanExtra("nastr58", false);
		sayAltitude = intent.getBooleanExtra("nastr59", false);
		sayRemaining = intent.getBooleanExtra("nastr60", false);
		sayTimeLeft = intent.getBooleanExtra("nastr61", false);
		// setupCheckList reads this path through loadListItems, so it must be set first.
		languageFilePath = intent.getStringExtra("nastr62");
		setupCheckList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The keys mirror the mapping in onCreate, so the caller gets every row back under the key
		// it sent, except rows 1 and 3. setResult must come before finish for the caller to
		// receive it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("nastr15", checkStates.get(0));
			intent.putExtra("nastr16", checkStates.get(2));
			intent.putExtra("nastr17", checkStates.get(14));
			intent.putExtra("nastr18", checkStates.get(4));
			intent.putExtra("nastr19", checkStates.get(5));
			intent.putExtra("nastr20", checkStates.get(6));
			intent.putExtra("nastr21", checkStates.get(7));
			intent.putExtra("nastr22", checkStates.get(8));
			intent.putExtra("nastr23", checkStates.get(9));
			intent.putExtra("nastr24", checkStates.get(10));
			intent.putExtra("nastr25", checkStates.get(11));
			intent.putExtra("nastr26", checkStates.get(12));
			intent.putExtra("nastr27", checkStates.get(13));
			intent.putExtra("nastr9", checkStates.get(15));
			intent.putExtra("nastr0", checkStates.get(16));
			intent.putExtra("nastr4", checkStates.get(17));
			intent.putExtra("nastr12", checkStates.get(18));
			intent.putExtra("nastr35", countdown);
			intent.putExtra("nastr36", radius);
			intent.putExtra("nastr37", passedPointMargin);
			intent.putExtra("nastr38", nastr38);
			intent.putExtra("nastr39", soundDirectory);
			intent.putExtra("nastr55", fullHintInterval);
			intent.putExtra("nastr56", sayWalked);
			intent.putExtra("nastr57", sayElapsed);
			intent.putExtra("nastr58", saySpeed);
			intent.putExtra("nastr59", sayAltitude);
			intent.putExtra("nastr60", sayRemaining);
			intent.putExtra("nastr61", sayTimeLeft);

			setResult(RESULT_OK, intent);
			finish();
		}
		// Back still reaches the superclass after finish has been called.
		return super.onKeyDown(keyCode, event);
	}
}
