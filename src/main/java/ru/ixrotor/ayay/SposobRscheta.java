/*
 * Shows a list of choices from the spisoc extra and, when the user taps row 0 or row 1, walks
 * through the matching settings screens and keeps the settings they send back. Settings arrive as
 * extras on the starting intent and are held in settingFlags and the int fields. They go in
 * subsets to CheckedRaschet and SpocobPolucheni, are updated from their OK replies in
 * onActivityResult, and go back to the caller on Back. Row 0 leads through showConfirmDialog and
 * runAction code 13 to request 3. Row 1 leads through code 11 to request 1, whose OK reply chains
 * code 12 and request 4.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SposobRscheta extends Activity {

	/**
	 * The starting intent, kept so openCalcMoment can forward its vibrat and ras_per_posl extras
	 * unchanged.
	 */
	Intent intent;
	/**
	 * Twelve boolean settings in the fixed index order listed in onCreate; every later read or
	 * write uses these indexes, not the key names.
	 */
	ArrayList<Boolean> settingFlags;
	/**
	 * nextMode is sent as "prov". It is 2 when row 0 leads straight to SpocobPolucheni, and 0
	 * when SpocobPolucheni is reached through row 1 and CheckedRaschet.
	 */
	int nextMode, directionTimeInterval, azimuthTimeInterval, azimuthMixedDistance, directionDeviationLimit, setting41, directionDeviationInterval, azimuthDeviationInterval,
			azimuthHintDistance, azimuthMixedInterval, arrowValue, startZoneDistance = 0, setting50 = 0, farZoneDistance = 0, startZoneInterval, farZoneInterval, nearZoneInterval;
	/**
	 * Read once from ind_cor_pods and never changed, so either every step on this screen shows its
	 * confirmation or none does.
	 */
	boolean explanationsOn;
	/**
	 * Read from nastr62 and sent to both SpocobPolucheni requests; no reply updates it.
	 */
	String dataFilePath;
	/**
	 * Rows come from the spisoc extra; only taps on rows 0 and 1 lead anywhere.
	 */
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checkedraschet);
		// The tx view of this shared layout is not used here, so it is hidden.
		TextView tx = (TextView) findViewById(R.id.tx);
		tx.setVisibility(TextView.GONE);
		// tvData1 becomes a white-on-dark-blue header showing text_ras_per_posl.
		TextView headerText = (TextView) findViewById(R.id.tvData1);

		intent = getIntent();

		headerText.setBackgroundColor(Color.parseColor("#00008B"));
		headerText.setTextColor(Color.parseColor("#FFFFFF"));
		headerText.setTextSize(20);
		headerText.setText(intent.getStringExtra("text_ras_per_posl"));

		// создаем лист выбранностей настроек
		settingFlags = new ArrayList<Boolean>(12);
		// The index order is fixed; onKeyDown, the open methods and onActivityResult rely on it: 0
		// nastr1, 1 nastr2, 2 nastr3, 3 nastr5, 4 nastr6, 5 nastr7, 6 nastr8, 7 nastr10, 8
		// nastr11, 9 nastr13, 10 nastr14, 11 nastr31. Inserting or reordering an entry shifts
		// every index.
		settingFlags.add(intent.getBooleanExtra("nastr1", false));
		settingFlags.add(intent.getBooleanExtra("nastr2", false));
		settingFlags.add(intent.getBooleanExtra("nastr3", false));
		settingFlags.add(intent.getBooleanExtra("nastr5", false));
		settingFlags.add(intent.getBooleanExtra("nastr6", false));
		settingFlags.add(intent.getBooleanExtra("nastr7", false));
		settingFlags.add(intent.getBooleanExtra("nastr8", false));
		settingFlags.add(intent.getBooleanExtra("nastr10", false));
		settingFlags.add(intent.getBooleanExtra("nastr11", false));
		settingFlags.add(intent.getBooleanExtra("nastr13", false));
		settingFlags.add(intent.getBooleanExtra("nastr14", false));
		settingFlags.add(intent.getBooleanExtra("nastr31", false));

		// 32 настройка
		directionTimeInterval = intent.getIntExtra("nastr32", 0);
		// 33 настройка
		azimuthTimeInterval = intent.getIntExtra("nastr33", 0);
		// 34 настройка
		azimuthMixedDistance = intent.getIntExtra("nastr34", 0);
		// 40 настройка
		directionDeviationLimit = intent.getIntExtra("nastr40", 0);
		// 41 настройка
		setting41 = intent.getIntExtra("nastr41", 0);
		// 43 настройка
		directionDeviationInterval = intent.getIntExtra("nastr43", 0);
		// 44 настройка
		azimuthDeviationInterval = intent.getIntExtra("nastr44", 0);
		// 45 настройка
		azimuthHintDistance = intent.getIntExtra("nastr45", 0);
		// 46 настройка
		azimuthMixedInterval = intent.getIntExtra("nastr46", 0);
		// 48 настройка
		arrowValue = intent.getIntExtra("nastr48", 0);
		// 49 настройка
		startZoneDistance = intent.getIntExtra("nastr49", 0);
		// 50 настройка
		setting50 = intent.getIntExtra("nastr50", 0);
		// 51 настройка
		farZoneDistance = intent.getIntExtra("nastr51", 0);
		// 52 настройка
		startZoneInterval = intent.getIntExtra("nastr52", 0);
		// 53 настройка
		farZoneInterval = intent.getIntExtra("nastr53", 0);
		// 54 настройка
		nearZoneInterval = intent.getIntExtra("nastr54", 0);
		// 62 настройка
		dataFilePath = intent.getStringExtra("nastr62");

		explanationsOn = intent.getBooleanExtra("ind_cor_pods", false);

		// находим список
		lv = (ListView) findViewById(R.id.lvMain);
		// устанавливаем режим выбора пунктов списка
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Row labels are separated by ';', so "A;B;C" gives three rows; a trailing ';' adds no
		// empty row because split drops trailing empty strings.
		String spisoc = intent.getStringExtra("spisoc");
		String[] rows = spisoc.split(";");
		// создаем адаптер
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.mou_list_item_checked, rows);
		// присваиваем адаптер списку
		lv.setAdapter(adapter);

		// ставим начальные позиции
		lv.setItemChecked(0, settingFlags.get(0));
		// The initial checks come from nastr1 and nastr2; if both are true, both rows start
		// checked until the first tap.
		lv.setItemChecked(1, settingFlags.get(1));

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Check states held by the ListView for this tap; the row 1 branch consults it
				// again below.
				SparseBooleanArray sbArray = lv.getCheckedItemPositions();
				// Makes rows 0 and 1 mutually exclusive: the tapped one is checked, the other is
				// cleared, and settingFlags[0..1] mirror that. A tap on row 2 or later clears both and
				// does nothing else.
				for (int i = 0; i < 2; i++) {
					settingFlags.set(i, sbArray.get(i));
					if (i != position) {
						lv.setItemChecked(i, false);
						settingFlags.set(i, false);
					} else {
						lv.setItemChecked(i, true);
						settingFlags.set(i, true);
					}
				}
				SharedPreferences sPref;
				boolean isRussian;

				// Row 0 goes straight to the confirmation that opens SpocobPolucheni with the course
				// settings (code 13).
				if (position == 0) {
					// Set before the dialog because openCourseHintTimes sends it as prov, possibly
					// only after OK is tapped.
					nextMode = 2;
					// ru_us in the AyAyfree_data preferences picks the message language: true uses
					// the str strings, false or absent uses the strus ones.
					sPref = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
					isRussian = sPref.getBoolean("ru_us", false);
					if (isRussian) {
						showConfirmDialog(getString(R.string.str12), 13);
					} else {
						showConfirmDialog(getString(R.string.strus12), 13);
					}
				} 
				
				else if (position == 1) {
					// Row 1 moves on only if the list reports it checked; otherwise the tap ends
					// here.
					if (sbArray.get(position)) {
						nextMode = 0;
						sPref = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
						isRussian = sPref.getBoolean("ru_us", false);
						if (isRussian) {
							showConfirmDialog(getString(R.string.str11), 11);
							
						} else {
							showConfirmDialog(getString(R.string.strus11), 11);
						}
					}
					else
						return;
				} 
				
				else
					return;

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every tracked setting except dataFilePath and nextMode goes back to the caller. setResult
		// must come before finish() for the result to be delivered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every value goes back under the same key onCreate read it from, so the caller reads
			// the results with the names it sent.
			Intent result = new Intent();
			result.putExtra("nastr1", settingFlags.get(0));
			result.putExtra("nastr2", settingFlags.get(1));
			result.putExtra("nastr3", settingFlags.get(2));
			result.putExtra("nastr5", settingFlags.get(3));
			result.putExtra("nastr6", settingFlags.get(4));
			result.putExtra("nastr7", settingFlags.get(5));
			result.putExtra("nastr8", settingFlags.get(6));
			result.putExtra("nastr10", settingFlags.get(7));
			result.putExtra("nastr11", settingFlags.get(8));
			result.putExtra("nastr13", settingFlags.get(9));
			result.putExtra("nastr14", settingFlags.get(10));
			result.putExtra("nastr31", settingFlags.get(11));

			result.putExtra("nastr32", directionTimeInterval);
			result.putExtra("nastr33", azimuthTimeInterval);
			result.putExtra("nastr34", azimuthMixedDistance);
			result.putExtra("nastr40", directionDeviationLimit);
			result.putExtra("nastr41", setting41);
			result.putExtra("nastr43", directionDeviationInterval);
			result.putExtra("nastr44", azimuthDeviationInterval);
			result.putExtra("nastr45", azimuthHintDistance);
			result.putExtra("nastr46", azimuthMixedInterval);
			result.putExtra("nastr48", arrowValue);
			result.putExtra("nastr49", startZoneDistance);
			result.putExtra("nastr50", setting50);
			result.putExtra("nastr51", farZoneDistance);
			result.putExtra("nastr52", startZoneInterval);
			result.putExtra("nastr53", farZoneInterval);
			result.putExtra("nastr54", nearZoneInterval);

			setResult(RESULT_OK, result);
			finish();

		}
		// Back still reaches the default handling after finish(); other keys go there untouched.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When explanationsOn is false, the message is skipped and the action runs at once. The
	 * dialog is not cancelable and has only OK, so once it is shown the action always follows.
	 */
	public void showConfirmDialog(String message, final int action) {
		if (!explanationsOn) {
			runAction(action);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Title and button text are fixed Russian strings whatever ru_us says; only the message
		// follows the language setting.
		builder.setTitle("Внимание!");
		builder.setMessage(message);

		builder.setPositiveButton("ОК",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						runAction(action);
					}
				});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void runAction(int action) {
		// Codes come from three places: 13 from row 0, 11 from row 1, and 12 from a successful
		// CheckedRaschet reply; any other code does nothing.
		switch (action) {
		case 11:
			openCalcMoment();
			break;
		case 12:
			openAzimuthHintTimes();
			break;
		case 13:
			openCourseHintTimes();
			break;
		}
	}

	public void openCalcMoment() {
		// Of the settings only prov and nastr3 are sent; request code 1 routes the reply to case 1
		// of onActivityResult, which chains to code 12.
		Intent request = new Intent(this, CheckedRaschet.class);
		request.putExtra("prov", nextMode);
		request.putExtra("nastr3", settingFlags.get(2));

		// vibrat and ras_per_posl are passed on from the starting intent unchanged.
		request.putExtra("vibrat", intent.getStringExtra("vibrat"));
		request.putExtra("ras_per_posl", intent.getStringExtra("ras_per_posl"));
		startActivityForResult(request, 1);
	}

	public void openAzimuthHintTimes() {
		// Reached only through case 1 of onActivityResult, which has just set nextMode to 0, so
		// prov is 0 here.
		Intent request = new Intent(this, SpocobPolucheni.class);
		request.putExtra("prov", nextMode);
		// Azimuth flags at indexes 4, 5, 6, 8, 10 and 11; the reply to request 4 returns them
		// under these same keys.
		request.putExtra("nastr6", settingFlags.get(4));
		request.putExtra("nastr7", settingFlags.get(5));
		request.putExtra("nastr8", settingFlags.get(6));
		request.putExtra("nastr11", settingFlags.get(8));

		request.putExtra("nastr14", settingFlags.get(10));
		request.putExtra("nastr31", settingFlags.get(11));

		request.putExtra("nastr33", azimuthTimeInterval);
		request.putExtra("nastr34", azimuthMixedDistance);

		request.putExtra("nastr41", setting41);

		request.putExtra("nastr44", azimuthDeviationInterval);
		request.putExtra("nastr45", azimuthHintDistance);
		request.putExtra("nastr46", azimuthMixedInterval);

		// The zone values nastr49–nastr54 go to both SpocobPolucheni requests, and any reply
		// updates them, so a change made in one screen reaches the other.
		request.putExtra("nastr49", startZoneDistance);
		request.putExtra("nastr50", setting50);
		request.putExtra("nastr51", farZoneDistance);
		request.putExtra("nastr52", startZoneInterval);
		request.putExtra("nastr53", farZoneInterval);
		request.putExtra("nastr54", nearZoneInterval);

		request.putExtra("nastr62", dataFilePath);

		startActivityForResult(request, 4);
	}

	public void openCourseHintTimes() {
		// Reached from row 0 with nextMode 2; sends the course flags at indexes 3, 7, 9 and 11 and
		// the course intervals.
		Intent request = new Intent(this, SpocobPolucheni.class);
		request.putExtra("prov", nextMode);
		request.putExtra("nastr5", settingFlags.get(3));

		request.putExtra("nastr10", settingFlags.get(7));
		request.putExtra("nastr13", settingFlags.get(9));
		request.putExtra("nastr31", settingFlags.get(11));
		// 32 настройка
		request.putExtra("nastr32", directionTimeInterval);
		// 40 настройка
		request.putExtra("nastr40", directionDeviationLimit);
		// 43 настройка
		request.putExtra("nastr43", directionDeviationInterval);
		// 48 настройка
		request.putExtra("nastr48", arrowValue);

		request.putExtra("nastr49", startZoneDistance);
		request.putExtra("nastr50", setting50);
		request.putExtra("nastr51", farZoneDistance);
		request.putExtra("nastr52", startZoneInterval);
		request.putExtra("nastr53", farZoneInterval);
		request.putExtra("nastr54", nearZoneInterval);
		request.putExtra("nastr62", dataFilePath);

		// The reply to request code 3 comes back under renamed keys; see case 3 of
		// onActivityResult.
		startActivityForResult(request, 3);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK changes nothing and starts no next step.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Only nastr3 comes back from CheckedRaschet. Example: a reply with nastr3 true
				// sets settingFlags[2] to true and resets nextMode to 0. It then shows str12, or
				// runs at once when explanations are off, and that opens SpocobPolucheni as
				// request 4.
				boolean b = data.getBooleanExtra("nastr3", false);
				settingFlags.set(2, b);
				nextMode = 0;
				SharedPreferences sPref = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
				if (sPref.getBoolean("ru_us", false)) {
					showConfirmDialog(getString(R.string.str12), 12);
				} else {
					showConfirmDialog(getString(R.string.strus12), 12);
				}
				break;
			case 3:
				// The reply to request 3 uses different keys than the ones sent: nastr_a→nastr5,
				// nastr_b→nastr10, nastr_c→nastr13, nastr_d→nastr32, nastr_e→nastr40, nastr_f→nastr48,
				// nastr_h→nastr43.
				b = data.getBooleanExtra("nastr_a", false);
				settingFlags.set(3, b);
				b = data.getBooleanExtra("nastr_b", false);
				settingFlags.set(7, b);
				b = data.getBooleanExtra("nastr_c", false);
				settingFlags.set(9, b);
				// Index 11 (nastr31) is written by both case 3 and case 4, so whichever reply
				// arrives last sets it.
				b = data.getBooleanExtra("nastr31", false);
				settingFlags.set(11, b);
				// 32 настройка
				directionTimeInterval = data.getIntExtra("nastr_d", 0);
				// 40 настройка
				directionDeviationLimit = data.getIntExtra("nastr_e", 0);
				// 48 настройка
				arrowValue = data.getIntExtra("nastr_f", 0);
				// In the switch a missing key falls back to false or 0 and overwrites the stored
				// value, unlike the zone values after the switch; a reply without nastr_h sets
				// directionDeviationInterval to 0.
				directionDeviationInterval = data.getIntExtra("nastr_h", 0);

				break;
			case 4:
				b = data.getBooleanExtra("nastr6", false);
				settingFlags.set(4, b);
				b = data.getBooleanExtra("nastr7", false);
				settingFlags.set(5, b);
				b = data.getBooleanExtra("nastr8", false);
				settingFlags.set(6, b);
				b = data.getBooleanExtra("nastr11", false);
				settingFlags.set(8, b);
				b = data.getBooleanExtra("nastr14", false);
				settingFlags.set(10, b);
				b = data.getBooleanExtra("nastr31", false);
				settingFlags.set(11, b);

				// This reply uses the same keys as were sent; a missing key resets the field to 0.
				azimuthTimeInterval = data.getIntExtra("nastr33", 0);
				azimuthMixedDistance = data.getIntExtra("nastr34", 0);
				setting41 = data.getIntExtra("nastr41", 0);
				azimuthDeviationInterval = data.getIntExtra("nastr44", 0);
				azimuthHintDistance = data.getIntExtra("nastr45", 0);
				azimuthMixedInterval = data.getIntExtra("nastr46", 0);
				break;
			}
			// Runs for every OK result, request 1 included. Any of these keys missing from the
			// reply (CheckedRaschet sends none of them) keeps its value.
			startZoneDistance = data.getIntExtra("nastr49", startZoneDistance);
			setting50 = data.getIntExtra("nastr50", setting50);
			farZoneDistance = data.getIntExtra("nastr51", farZoneDistance);
			startZoneInterval = data.getIntExtra("nastr52", startZoneInterval);
			farZoneInterval = data.getIntExtra("nastr53", farZoneInterval);
			nearZoneInterval = data.getIntExtra("nastr54", nearZoneInterval);

		}
	}
}
