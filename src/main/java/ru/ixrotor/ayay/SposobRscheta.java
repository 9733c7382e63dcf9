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

/**
 * Screen with a two-row choice list. It carries the incoming settings through the screens it opens
 * and hands them all back to the caller on Back.
 */
public class SposobRscheta extends Activity {

	Intent intent;
	ArrayList<Boolean> arrs;
	/**
	 * ras_per_posl is sent as "prov". It is 2 when row 0 leads straight to SpocobPolucheni, and 0
	 * when SpocobPolucheni is reached through row 1 and CheckedRaschet.
	 */
	int ras_per_posl, set32, set33, set34, set40, set41, set43, set44,
			set45, set46, set48, set49 = 0, set50 = 0, set51 = 0, set52, set53, set54;
	boolean ind_1;
	String set62;
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checkedraschet);
		TextView tx = (TextView) findViewById(R.id.tx);
		tx.setVisibility(TextView.GONE);
		TextView tv = (TextView) findViewById(R.id.tvData1);

		intent = getIntent();

		tv.setBackgroundColor(Color.parseColor("#00008B"));
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setTextSize(20);
		tv.setText(intent.getStringExtra("text_ras_per_posl"));

		// создаем лист выбранностей настроек
		arrs = new ArrayList<Boolean>(12);
		// The index order is fixed and is relied on by onKeyDown, open1-3 and onActivityResult: 0
		// nastr1, 1 nastr2, 2 nastr3, 3 nastr5, 4 nastr6, 5 nastr7, 6 nastr8, 7 nastr10, 8
		// nastr11, 9 nastr13, 10 nastr14, 11 nastr31. Inserting or reordering an entry shifts
		// every index.
		boolean b = intent.getBooleanExtra("nastr1", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr2", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr3", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr5", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr6", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr7", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr8", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr10", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr11", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr13", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr14", false);
		arrs.add(b);
		b = intent.getBooleanExtra("nastr31", false);
		arrs.add(b);

		// 32 настройка
		set32 = intent.getIntExtra("nastr32", 0);
		// 33 настройка
		set33 = intent.getIntExtra("nastr33", 0);
		// 34 настройка
		set34 = intent.getIntExtra("nastr34", 0);
		// 40 настройка
		set40 = intent.getIntExtra("nastr40", 0);
		// 41 настройка
		set41 = intent.getIntExtra("nastr41", 0);
		// 43 настройка
		set43 = intent.getIntExtra("nastr43", 0);
		// 44 настройка
		set44 = intent.getIntExtra("nastr44", 0);
		// 45 настройка
		set45 = intent.getIntExtra("nastr45", 0);
		// 46 настройка
		set46 = intent.getIntExtra("nastr46", 0);
		// 48 настройка
		set48 = intent.getIntExtra("nastr48", 0);
		// 49 настройка
		set49 = intent.getIntExtra("nastr49", 0);
		// 50 настройка
		set50 = intent.getIntExtra("nastr50", 0);
		// 51 настройка
		set51 = intent.getIntExtra("nastr51", 0);
		// 52 настройка
		set52 = intent.getIntExtra("nastr52", 0);
		// 53 настройка
		set53 = intent.getIntExtra("nastr53", 0);
		// 54 настройка
		set54 = intent.getIntExtra("nastr54", 0);
		// 62 настройка
		set62 = intent.getStringExtra("nastr62");

		ind_1 = intent.getBooleanExtra("ind_cor_pods", false);

		// находим список
		lv = (ListView) findViewById(R.id.lvMain);
		// устанавливаем режим выбора пунктов списка
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		String spisoc = intent.getStringExtra("spisoc");
		// spisoc must be present, with rows separated by ";". For example, "A;B;C" gives three
		// rows, but only the first two have selection logic.
		String[] msho = spisoc.split(";");
		// создаем адаптер
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.mou_list_item_checked, msho);
		// присваиваем адаптер списку
		lv.setAdapter(adapter);

		// ставим начальные позиции
		lv.setItemChecked(0, arrs.get(0));
		lv.setItemChecked(1, arrs.get(1));

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SparseBooleanArray sbArray = lv.getCheckedItemPositions();
				// Makes rows 0 and 1 mutually exclusive: the tapped one is checked, the other is
				// cleared, and arrs[0..1] mirror that. A tap on row 2 or later clears both and
				// does nothing else.
				for (int i = 0; i < 2; i++) {
					arrs.set(i, sbArray.get(i));
					if (i != position) {
						lv.setItemChecked(i, false);
						arrs.set(i, false);
					} else {
						lv.setItemChecked(i, true);
						arrs.set(i, true);
					}
				}
				SharedPreferences sPref;
				boolean issusc;

				// Row 0 goes straight to the confirmation that opens SpocobPolucheni with the course
				// settings (code 13).
				if (position == 0) {
					ras_per_posl = 2;
					// "ru_us" in AyAyfree_data picks between the str* and strus* message variants.
					// When the key is absent, the strus* text is shown.
					sPref = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
					issusc = sPref.getBoolean("ru_us", false);
					if (issusc) {
						showConfirmDialog(getString(R.string.str12), 13);
					} else {
						showConfirmDialog(getString(R.string.strus12), 13);
					}
				} 
				
				else if (position == 1) {
					// Row 1 continues only while it reads as checked, and it leads to
					// CheckedRaschet first (code 11).
					if (sbArray.get(position)) {
						ras_per_posl = 0;
						sPref = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
						issusc = sPref.getBoolean("ru_us", false);
						if (issusc) {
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
		// Every tracked setting except set62 and ras_per_posl goes back to the caller. setResult
		// must come before finish() for the result to be delivered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent2 = new Intent();
			intent2.putExtra("nastr1", arrs.get(0));
			intent2.putExtra("nastr2", arrs.get(1));
			intent2.putExtra("nastr3", arrs.get(2));
			intent2.putExtra("nastr5", arrs.get(3));
			intent2.putExtra("nastr6", arrs.get(4));
			intent2.putExtra("nastr7", arrs.get(5));
			intent2.putExtra("nastr8", arrs.get(6));
			intent2.putExtra("nastr10", arrs.get(7));
			intent2.putExtra("nastr11", arrs.get(8));
			intent2.putExtra("nastr13", arrs.get(9));
			intent2.putExtra("nastr14", arrs.get(10));
			intent2.putExtra("nastr31", arrs.get(11));

			intent2.putExtra("nastr32", set32);
			intent2.putExtra("nastr33", set33);
			intent2.putExtra("nastr34", set34);
			intent2.putExtra("nastr40", set40);
			intent2.putExtra("nastr41", set41);
			intent2.putExtra("nastr43", set43);
			intent2.putExtra("nastr44", set44);
			intent2.putExtra("nastr45", set45);
			intent2.putExtra("nastr46", set46);
			intent2.putExtra("nastr48", set48);
			intent2.putExtra("nastr49", set49);
			intent2.putExtra("nastr50", set50);
			intent2.putExtra("nastr51", set51);
			intent2.putExtra("nastr52", set52);
			intent2.putExtra("nastr53", set53);
			intent2.putExtra("nastr54", set54);

			setResult(RESULT_OK, intent2);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When ind_1 (ind_cor_pods) is false, the message is skipped and the action runs at once. The
	 * dialog is not cancelable and has only OK, so once it is shown the action always follows.
	 */
	public void showConfirmDialog(String s, final int vid) {
		if (!ind_1) {
			diacher(vid);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Внимание!");
		builder.setMessage(s);

		builder.setPositiveButton("ОК",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						diacher(vid);
					}
				});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * 11 opens CheckedRaschet; 12 and 13 open SpocobPolucheni with different subsets of settings.
	 * Any other code does nothing.
	 */
	public void diacher(int vid) {
		switch (vid) {
		case 11:
			open1();
			break;
		case 12:
			open2();
			break;
		case 13:
			open3();
			break;
		}
	}

	public void open1() {
		Intent intent2 = new Intent(SposobRscheta.this, CheckedRaschet.class);
		intent2.putExtra("prov", ras_per_posl);
		intent2.putExtra("nastr3", arrs.get(2));

		// vibrat and ras_per_posl are relayed unchanged from the launching intent.
		String s = intent.getStringExtra("vibrat");
		intent2.putExtra("vibrat", s);
		s = intent.getStringExtra("ras_per_posl");
		intent2.putExtra("ras_per_posl", s);
		startActivityForResult(intent2, 1);
	}

	public void open2() {
		Intent intent2 = new Intent(SposobRscheta.this, SpocobPolucheni.class);
		intent2.putExtra("prov", ras_per_posl);
		intent2.putExtra("nastr6", arrs.get(4));
		intent2.putExtra("nastr7", arrs.get(5));
		intent2.putExtra("nastr8", arrs.get(6));
		intent2.putExtra("nastr11", arrs.get(8));

		intent2.putExtra("nastr14", arrs.get(10));
		intent2.putExtra("nastr31", arrs.get(11));

		intent2.putExtra("nastr33", set33);
		intent2.putExtra("nastr34", set34);

		intent2.putExtra("nastr41", set41);

		intent2.putExtra("nastr44", set44);
		intent2.putExtra("nastr45", set45);
		intent2.putExtra("nastr46", set46);

		intent2.putExtra("nastr49", set49);
		intent2.putExtra("nastr50", set50);
		intent2.putExtra("nastr51", set51);
		intent2.putExtra("nastr52", set52);
		intent2.putExtra("nastr53", set53);
		intent2.putExtra("nastr54", set54);

		intent2.putExtra("nastr62", set62);

		startActivityForResult(intent2, 4);
	}

	public void open3() {
		Intent intent2 = new Intent(SposobRscheta.this, SpocobPolucheni.class);
		intent2.putExtra("prov", ras_per_posl);
		intent2.putExtra("nastr5", arrs.get(3));

		intent2.putExtra("nastr10", arrs.get(7));
		intent2.putExtra("nastr13", arrs.get(9));
		intent2.putExtra("nastr31", arrs.get(11));
		// 32 настройка
		intent2.putExtra("nastr32", set32);
		// 40 настройка
		intent2.putExtra("nastr40", set40);
		// 43 настройка
		intent2.putExtra("nastr43", set43);
		// 48 настройка
		intent2.putExtra("nastr48", set48);

		intent2.putExtra("nastr49", set49);
		intent2.putExtra("nastr50", set50);
		intent2.putExtra("nastr51", set51);
		intent2.putExtra("nastr52", set52);
		intent2.putExtra("nastr53", set53);
		intent2.putExtra("nastr54", set54);
		intent2.putExtra("nastr62", set62);

		startActivityForResult(intent2, 3);
	}

	/**
	 * Results other than RESULT_OK, such as a sub-screen closed without a result, leave every
	 * setting untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				boolean b = data.getBooleanExtra("nastr3", false);
				arrs.set(2, b);
				// After CheckedRaschet returns, the flow continues into SpocobPolucheni (code 12)
				// with prov 0.
				ras_per_posl = 0;
				SharedPreferences sPref = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
				if (sPref.getBoolean("ru_us", false)) {
					showConfirmDialog(getString(R.string.str12), 12);
				} else {
					showConfirmDialog(getString(R.string.strus12), 12);
				}
				break;
			case 3:
				// The reply to request 3 uses different keys than the ones sent: nastr_a→nastr5,
				// nastr_b→nastr10, nastr_c→nastr13, nastr_d→set32, nastr_e→set40, nastr_f→set48,
				// nastr_h→set43.
				b = data.getBooleanExtra("nastr_a", false);
				arrs.set(3, b);
				b = data.getBooleanExtra("nastr_b", false);
				arrs.set(7, b);
				b = data.getBooleanExtra("nastr_c", false);
				arrs.set(9, b);
				b = data.getBooleanExtra("nastr31", false);
				arrs.set(11, b);
				// 32 настройка
				set32 = data.getIntExtra("nastr_d", 0);
				// 40 настройка
				set40 = data.getIntExtra("nastr_e", 0);
				// 48 настройка
				set48 = data.getIntExtra("nastr_f", 0);
				set43 = data.getIntExtra("nastr_h", 0);

				break;
			case 4:
				b = data.getBooleanExtra("nastr6", false);
				arrs.set(4, b);
				b = data.getBooleanExtra("nastr7", false);
				arrs.set(5, b);
				b = data.getBooleanExtra("nastr8", false);
				arrs.set(6, b);
				b = data.getBooleanExtra("nastr11", false);
				arrs.set(8, b);
				b = data.getBooleanExtra("nastr14", false);
				arrs.set(10, b);
				b = data.getBooleanExtra("nastr31", false);
				arrs.set(11, b);

				set33 = data.getIntExtra("nastr33", 0);
				set34 = data.getIntExtra("nastr34", 0);
				set41 = data.getIntExtra("nastr41", 0);
				set44 = data.getIntExtra("nastr44", 0);
				set45 = data.getIntExtra("nastr45", 0);
				set46 = data.getIntExtra("nastr46", 0);
				break;
			}
			// Runs for every OK result, request 1 included. Any of these keys missing from the
			// reply (CheckedRaschet sends none of them) keeps its value.
			set49 = data.getIntExtra("nastr49", set49);
			set50 = data.getIntExtra("nastr50", set50);
			set51 = data.getIntExtra("nastr51", set51);
			set52 = data.getIntExtra("nastr52", set52);
			set53 = data.getIntExtra("nastr53", set53);
			set54 = data.getIntExtra("nastr54", set54);

		}
	}
}
