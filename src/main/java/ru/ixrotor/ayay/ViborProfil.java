/*
 * Lets the user pick or delete a profile file in a fixed folder on external storage, and reports
 * the outcome through resulter, which every exit uses. onCreate creates the folder if it is
 * absent, fills profileNames from its listing and shows them. A tap picks a file and the
 * long-press context menu deletes one. profileName starts as the prof extra and changes only on a
 * pick or on a successful delete of a row other than the first.
 */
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
	int pickedPosition;
	String profileDir; // путь к папке профилей
	/**
	 * deleteTitle is the context menu label taken from udal.
	 */
	String deleteTitle, profileName;
	/**
	 * deleted keeps the outcome of File.delete; picked becomes true only in the row click
	 * listener.
	 */
	boolean deleted, picked;
	File file;
	TextView titleView;
	private List<String> profileNames = new ArrayList<String>();

	/**
	 * picked is set only by a row tap, so deletion, Back and an empty folder report ind_vib_prof
	 * false.
	 */
	public void resulter() {
		Intent result = new Intent();
		result.putExtra("ind_vib_prof", picked);
		result.putExtra("ime", profileName);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 1:
			// info.position is the long-pressed row, which indexes profileNames because the
			// adapter shows that same list.
			file = new File(profileDir + "/" + profileNames.get(info.position));
			deleted = file.delete();

			if (deleted) {
				// Example: with rows a, b and c, deleting b reports ime "a". Deleting a, or a
				// delete that fails, keeps the current name. Each case reports ind_vib_prof false.
				if (info.position > 0)
					profileName = profileNames.get(info.position - 1);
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
		titleView = (TextView) findViewById(R.id.tvData1);

		Intent intent = getIntent();
		deleteTitle = intent.getStringExtra("udal");
		profileName = intent.getStringExtra("prof");
		intent.getStringExtra("b_p");
		titleView.setBackgroundColor(Color.parseColor("#00008B"));
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setTextSize(20);
		titleView.setText(intent.getStringExtra("v_p"));

		lvMain = (ListView) findViewById(R.id.lvMain);
		registerForContextMenu(lvMain);

		profileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/AyAyfree/Profili/";

		file = new File(profileDir);

		if (!file.exists())
			file.mkdir();

		// An empty folder ends the screen at once with picked false; onCreate still runs on and
		// builds an empty list.
		if (file.listFiles().length == 0)
			resulter();

		// Names are shown in the order listFiles returns, which is not sorted.
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++)
			profileNames.add(files[i].getName());

		// создаем адаптер
		adapter = new ArrayAdapter<String>(this,
				R.layout.spisoctext, profileNames);

		// присваиваем адаптер списку
		lvMain.setAdapter(adapter);

		lvMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pickedPosition = position;
				profileName = profileNames.get(pickedPosition);
				picked = true;
				resulter();
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Id 1 is the only item and matches case 1 in onContextItemSelected.
		int deleteItemId = 1;
		menu.add(0, deleteItemId, 0, deleteTitle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resulter();
		}
		return super.onKeyDown(keyCode, event);
	}

}
