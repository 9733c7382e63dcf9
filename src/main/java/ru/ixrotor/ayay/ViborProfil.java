package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files in AyAyfree/Profili on external storage. A tap returns that file's name with
 * ind_vib_prof true; other exits return false with the current name in ime.
 */
public class ViborProfil extends Activity {

	ListView lvMain;
	ArrayAdapter<String> adapter;
	int posit2;
	String sd; // путь к папке профилей
	String str, str1;
	boolean delet, pr;
	File f1;
	TextView tv;
	private List<String> massiv1 = new ArrayList<String>();

	/**
	 * pr is set only by a row tap, so deletion, Back and an empty folder report ind_vib_prof
	 * false.
	 */
	public void resulter() {
		Intent intent2mn = new Intent();
		intent2mn.putExtra("ind_vib_prof", pr);
		intent2mn.putExtra("ime", str1);
		setResult(RESULT_OK, intent2mn);
		finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 1:
			// After a successful delete, ime becomes the name just above the removed entry;
			// otherwise it keeps its earlier value. The result is sent whether or not the file was
			// removed.
			f1 = new File(sd + "/" + massiv1.get(acmi.position));
			delet = f1.delete();

			if (delet) {
				if (acmi.position > 0)
					str1 = massiv1.get(acmi.position - 1);
				else
					resulter();
			}

			resulter();
			break;

		default:
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkedraschet);
		TextView tx = (TextView) findViewById(R.id.tx);
		tx.setVisibility(TextView.GONE);
		tv = (TextView) findViewById(R.id.tvData1);

		Intent intent = getIntent();
		str = intent.getStringExtra("udal");
		str1 = intent.getStringExtra("prof");
		intent.getStringExtra("b_p");
		tv.setBackgroundColor(Color.parseColor("#00008B"));
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setTextSize(20);
		tv.setText(intent.getStringExtra("v_p"));

		lvMain = (ListView) findViewById(R.id.lvMain);
		registerForContextMenu(lvMain);

		sd = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/AyAyfree/Profili/";

		f1 = new File(sd);

		if (!f1.exists())
			f1.mkdir();

		// With an empty folder, the screen returns at once with the incoming "prof" name.
		if (f1.listFiles().length == 0)
			resulter();

		File[] fil = f1.listFiles();

		// Rows appear in the order listFiles returns them, without sorting.
		for (int i = 0; i < fil.length; i++)
			massiv1.add(fil[i].getName());

		// создаем адаптер
		adapter = new ArrayAdapter<String>(this,
				R.layout.spisoctext, massiv1);

		// присваиваем адаптер списку
		lvMain.setAdapter(adapter);

		lvMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				posit2 = position;
				str1 = massiv1.get(posit2);
				pr = true;
				resulter();
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int idm = 1;
		// Single item with id 1, titled from the "udal" extra; onContextItemSelected keys on that
		// id.
		menu.add(0, idm, 0, str);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resulter();
		}
		return super.onKeyDown(keyCode, event);
	}

}
