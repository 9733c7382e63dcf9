/*
 * Lets the user browse storage folders and pick a file (or, for mp3, its folder), returning the
 * pick to the caller. onCreate reads the mode and a preselected path from the launching intent,
 * builds the list of storage roots, and either opens the preselected folder or shows the roots. A
 * list click appends the chosen entry to currentPath and passes it to selectPath. For a directory,
 * selectPath lists it through listDirectory and showList; for a file the mode accepts, it stores
 * selectedPath and calls returnResult. In mode 3 a context menu on gpx/kml entries sets an export,
 * delete or rename flag before the same file path goes through selectPath.
 */
package ru.ixrotor.ayay;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Vibor_dir extends AppCompatActivity {

	/**
	 * Row last long-pressed, read by onCreateContextMenu and onActivityResult, so the long-click
	 * listener must set it before either of them runs.
	 */
	int selectedPosition;
	/**
	 * Picking mode from the nf extra: 1 accepts _local.txt files, 2 accepts mp3 files inside a
	 * folder whose path contains raw, and 3 accepts gpx or kml files. Any other value accepts no
	 * file, so only folders are listed.
	 */
	int mode;
	/**
	 * Flags sent back by returnResult; each one is set by a single context menu action just before
	 * the file is selected.
	 */
	boolean renameFlag;
	boolean deleteFlag;
	/**
	 * Value returned under nastr39; it starts as the caller's preselected path and is overwritten
	 * by selectPath when a file is accepted.
	 */
	String selectedPath;
	/**
	 * Last listing read by listDirectory; it is never null after that call, because an unreadable
	 * folder becomes an empty array.
	 */
	File[] files;

	/**
	 * Storage roots shown on the top level; secondaryRootPath stays null when only one root is
	 * found, and goUp checks for that before adding it.
	 */
	String rootPath;
	String secondaryRootPath;

	boolean exportAy;
	boolean exportKml;
	boolean exportGpx;
	/**
	 * Rename target, built in onActivityResult as currentPath plus the new name plus a slash.
	 */
	String newName;
	/**
	 * Filled by loadStorageDirs; index 0 is primary storage and index 1, when present and
	 * non-null, is a second volume.
	 */
	File[] externalDirs;
	/**
	 * Names shown in the list. At the roots level they are full root paths; inside a folder they
	 * are only child names. showList wraps this same list in a new adapter, so it must be refilled
	 * before showList is called.
	 */
	private List<String> entries = new ArrayList<String>();

	ArrayAdapter adapter;
	/**
	 * Folder being shown, ending with a slash, or empty at the roots level. Clicks append an entry
	 * plus a slash, so the root /storage/emulated/0 becomes /storage/emulated/0/ and its child
	 * Download becomes /storage/emulated/0/Download/.
	 */
	String currentPath = "";

	/**
	 * A trailing slash on a file path does no harm, because File drops it; paths built by
	 * appending a name and a slash therefore work for files as well as folders.
	 */
	public void selectPath(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			listDirectory(file);
		} else {
			if (mode == 1) {
				if (!file.getAbsolutePath().contains("_local.txt")) {
					return;
				}
				selectedPath = file.getAbsolutePath();
			} else if (mode == 2) {
				// для mp3 возвращается директория raw, в которой лежит файл
				if (file.getAbsolutePath().contains(".mp3") && file.getParent().contains("raw")) {
					selectedPath = file.getParent();
				} else {
					return;
				}
			} else if (mode == 3) {
				if (file.getAbsolutePath().contains(".gpx") || file.getAbsolutePath().contains(".kml")) {
					selectedPath = file.getAbsolutePath();
				} else {
					return;
				}
			} else {
				return;
			}
			// Reached only for an accepted file; a rejected file returns early and leaves the
			// current listing on screen.
			returnResult();
		}
	}

	@SuppressLint("NewApi")
	public void loadStorageDirs() {
		externalDirs = getExternalFilesDirs(null);
	}

	/**
	 * Drops the last segment of currentPath. /storage/emulated/0/Download/ splits into an empty
	 * first part, storage, emulated, 0 and Download, and rebuilding parts 1 to 3 gives
	 * /storage/emulated/0/. At the roots level currentPath is empty, the split yields one part and
	 * newPath stays /, so the roots list is shown again.
	 */
	public void goUp() {
		String[] levels = currentPath.split("/");
		String newPath = "/";
		for (int i = 1; i < levels.length - 1; ++i) {
			newPath += levels[i];
			if (i < levels.length - 1) {
				newPath += "/";
			}
		}
		if (newPath == "") {
			return;
		}
		// на корне хранилища показываем список корней
		if (newPath.equals("/storage/")
				|| newPath.equals("/storage/emulated/")
				|| newPath.equals("/")) {
			entries.clear();
			entries.add(rootPath);
			if (secondaryRootPath != null) {
				entries.add(secondaryRootPath);
			}
			currentPath = "";
			showList();
		} else {
			// currentPath is assigned before selectPath so that later clicks append to the parent
			// folder, not to the folder just left.
			currentPath = newPath;
			selectPath(newPath);
		}
	}

	/**
	 * Builds a fresh adapter over entries and rebinds both listeners on every call. The context
	 * menu is registered only in mode 3, so other modes never reach onCreateContextMenu.
	 */
	public void showList() {
		final ListView list = (ListView) findViewById(R.id.lvMain);
		if (mode == 3) {
			registerForContextMenu(list); // отнаполнения контекстного меню
		}
		adapter = new ArrayAdapter(this, R.layout.spisoctext, entries);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String previousPath = currentPath;
				currentPath += entries.get(position) + "/";
				selectPath(currentPath);
				// A file that selectPath refuses leaves currentPath as it was.
				if (!new File(currentPath).isDirectory()) currentPath = previousPath;
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedPosition = position;
				// Returning false lets the list go on to open the registered context menu, with
				// selectedPosition already set for onCreateContextMenu.
				return false;
			}
		});

	}

	/**
	 * Writes the picked path, the three export flags, the delete and rename flags and the rename
	 * target into the launching intent, then returns it with RESULT_OK. Flags that were never set
	 * stay false, and newName stays null.
	 */
	public void returnResult() {

		Intent intent = getIntent();

		intent.putExtra("nastr39", selectedPath);
		intent.putExtra("ehsport_ay", exportAy);
		intent.putExtra("ehsport_gpx", exportGpx);
		intent.putExtra("ehsport_kml", exportKml);
		intent.putExtra("ud", deleteFlag);
		intent.putExtra("per", renameFlag);

		intent.putExtra("NOW", newName);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the rename screen, started with request code 1. With current /a/GPX/, entry
		// track.gpx and new name run, newName becomes /a/GPX/run/ and /a/GPX/track.gpx/ goes
		// through selectPath, so the file is returned with renameFlag set.
		if ((resultCode == RESULT_OK) && (requestCode == 1)) {
			renameFlag = true;
			newName = data.getStringExtra("ime");
			newName = currentPath + newName + "/";
			currentPath += entries.get(selectedPosition) + "/";
			selectPath(currentPath);

		}
	}

	/**
	 * Item IDs match those added in onCreateContextMenu: 1 sets deleteFlag, 2 opens the rename
	 * screen, 3 selects the file as is, 4 sets exportAy and 5 sets the other-format export. Every
	 * action except 2 appends the entry to currentPath and selects it, which ends the activity
	 * through returnResult.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		item.getItemId(); // возвращается ID запущенного пункта
		switch (item.getItemId()) {
		case 1:
		{
			currentPath += entries.get(info.position) + "/";
			deleteFlag = true;
			selectPath(currentPath);
			return true;
		}
		case 2:
		{
			// Rename goes through RedactActivity with the entry name; onActivityResult completes
			// it using selectedPosition, not info.position.
			Intent intent = new Intent(this, RedactActivity.class);
			intent.putExtra("ime", entries.get(info.position));
			startActivityForResult(intent, 1);
			return true;
		}
		case 3: {
			currentPath += entries.get(info.position) + "/";
			selectPath(currentPath);
			return true;
		}
		case 4:
		{
			currentPath += entries.get(info.position) + "/";
			exportAy = true;
			selectPath(currentPath);
			return true;
		}
		case 5: {

			currentPath += entries.get(info.position) + "/";
			// A name containing gpx is exported to KML and any other name to GPX, matching the
			// menu title chosen in onCreateContextMenu.
			if (entries.get(info.position).contains("gpx")) {
				exportKml = true;
			} else {
				exportGpx = true;
			}
			selectPath(currentPath);
			return true;
		}

		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkedraschet);
		((TextView) findViewById(R.id.tx)).setVisibility(View.GONE);
		TextView titleView = (TextView) findViewById(R.id.tvData1);

		Intent intent = getIntent();

		titleView.setBackgroundColor(Color.parseColor("#00008B"));
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setTextSize(20);

		titleView.setText(intent.getStringExtra("d_v_p"));

		mode = intent.getIntExtra("nf", 0);

		selectedPath = intent.getStringExtra("nastr39");

		// mode 0 это выбор только директории
		// mode 1 это директория загрузки вместе с _local.txt файлом
		// mode 2 это директория загрузки mp3 файла

		// mode 3 это директория загрузки gpx kml файла

		if (mode == 3) {
			// An empty preselected path in mode 3 falls back to the AyAyfree/GPX folder on primary
			// storage.
			if (selectedPath.equals("")) {
				selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/AyAyfree/GPX/";
			}
			if (selectedPath.contains(".gpx") || selectedPath.contains(".kml")) {
				// смещаемся на директорию на один уровень вверх
				List<String> parts = new LinkedList<String>(Arrays.asList(selectedPath.split("(/)")));
				selectedPath = "/";
				parts.remove(0);
				for (; parts.size() > 1;) {// условие размер равен единице содержит название файла поэтому нельзя чтобы нечего
											// не осталось.
					selectedPath = selectedPath + parts.remove(0) + "/";
				}
			}
		}

		// From API 19 the roots come from the app-specific external dirs. API 15 to 18 assume a
		// second card at /storage/extSdCard, and older versions list only primary storage.
		if (Build.VERSION.SDK_INT >= 19) {
			loadStorageDirs(); // тут заполняет массив строками названий директорий из недр системы
			entries.clear();
			if (externalDirs.length != 1 && externalDirs[1] != null) { // null: слот карты не смонтирован
				rootPath = externalDirs[0].toString();
				// Cuts the path just before its Android folder, so
				// /storage/emulated/0/Android/data/…/files gives /storage/emulated/0.
				rootPath = rootPath.substring(0, rootPath.indexOf("Android") - 1); // нахожу корень хранилища
				entries.add(rootPath);
				secondaryRootPath = externalDirs[1].toString();
				secondaryRootPath = secondaryRootPath.substring(0, secondaryRootPath.indexOf("Android") - 1); // нахожу корень хранилища
				entries.add(secondaryRootPath);
			} else {
				Toast.makeText(this, "No SDcard", Toast.LENGTH_LONG).show();
				rootPath = externalDirs[0].toString();
				rootPath = rootPath.substring(0, rootPath.indexOf("Android") - 1); // нахожу корень хранилища
				entries.add(rootPath);
			}
		} else if (Build.VERSION.SDK_INT >= 15) {

			if ((Build.VERSION.SDK_INT <= 18)
					&& (Build.VERSION.SDK_INT >= 15)) {
				entries.clear();
				rootPath = Environment.getExternalStorageDirectory().toString();
				entries.add(rootPath);
				secondaryRootPath = "/storage/extSdCard";
				entries.add(secondaryRootPath);

			}
		} else {
			entries.clear();
			rootPath = Environment.getExternalStorageDirectory().toString();
			entries.add(rootPath);
		}

		if (mode == 1) {
			File selectedFile = new File(selectedPath);
			if (selectedFile.isFile()) {
				// смещаемся на директорию на один уровень вверх
				selectedPath = selectedFile.getParent() + "/";
			}
		}

		// Opens the preselected path directly only if it is an existing folder under one of the
		// listed roots; otherwise the roots list is shown.
		if (entries.size() == 2) {
			if (new File(selectedPath).isDirectory() && (selectedPath.contains(entries.get(0)) || selectedPath.contains(entries.get(1)))) {
				currentPath = selectedPath;
				selectPath(currentPath);
			} else {
				showList();
			}
		} else {
			if (new File(selectedPath).isDirectory() && selectedPath.contains(entries.get(0))) {
				currentPath = selectedPath;
				selectPath(currentPath);
			} else {
				showList();
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items appear only for names containing gpx or kml, folders included. IDs 1 to 3 are
		// added only inside an AyAyfree/GPX folder, with titles taken from the ud, per and act_baz
		// extras.
		String file = entries.get(selectedPosition);
		if (file.contains("gpx") || file.contains("kml")) {
			if (currentPath.contains("AyAyfree/GPX")) {
				menu.add(0, 1, 0, getIntent().getStringExtra("ud"));
				menu.add(0, 2, 0, getIntent().getStringExtra("per"));
				menu.add(0, 3, 0, getIntent().getStringExtra("act_baz"));
			}
			menu.add(0, 4, 0, "Export to АуАу");
			menu.add(0, 5, 0, file.contains("gpx") ? "Export to KML" : "Export to GPX");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dirozv, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is not intercepted here; every key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The levo action item moves up one folder through goUp.
		if (id == R.id.levo) {
			goUp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void listDirectory(File dir) {
		// Folders are always listed; files only when their name matches the mode's extension, and
		// mode 0 or an unknown mode lists no files. Entries keep the order listFiles returns and
		// are not sorted.
		files = dir.listFiles();
		if (files == null) { files = new File[0]; } // папка не читается: пустой список
		entries.clear();
		for (File file : files) {
			if (!file.isDirectory()) {
				if (mode == 1) {
					if (!file.getName().contains("_local.txt")) { continue; }

				} else if (mode == 2) {
					if (!file.getName().contains(".mp3")) { continue; }

				} else if (mode == 3) {
					if (!file.getName().contains(".gpx")
							&& !file.getName().contains(".kml")) {
						continue;
					}
				} else {
					continue;
				}
			}
			entries.add(file.getName());
		}
		showList();
	}
}
