package ru.ixrotor.ayay;

import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Edits one list of points. Each entry of names is "name/lat/lon", and entry 0 is the list or
 * track name. The list comes either from a GPX/KML file (markerPos == 0) or from list markerPos of
 * routeData. Results go back to the caller through the extras set in sendResultAndFinish.
 */
public class RedactSelMarsh extends AppCompatActivity implements View.OnTouchListener {
	TextView nameView;
	TextView headerView;
	EditText searchField;
	List<String> displayItems, filteredItems;
	List<Integer> filteredIndices;
	boolean filtering, isTrack, toMap, openRouteList, geoCopy, sendRequested, passBackward, passForward, shortRoute, modified,
			configMode;
	String labels[], trackPath, languagePath, noSymbolLabel, title, clipboard;
	double latitude, longitude;
	String routeData, routeString;
	List<String> names = new ArrayList<String>();
	List<String> editedFields = new ArrayList<String>();
	int selectedIndex, selectionPos, startMode = 0;
	int markerPos, minDistance = 10000, nearestIndex;
	ListView listView;
	ArrayAdapter<String> adapter;

	/**
	 * tvData1 sends the whole list (selectedIndex 0 is the header entry); tx sends the openRouteList flag
	 * instead.
	 */
	public void onViewTouched(int id) {
		switch (id) {
		case R.id.tvData1:
			toMap = true;
			selectedIndex = 0;
			sendResultAndFinish();
			break;
		case R.id.tx:
			openRouteList = true;
			sendResultAndFinish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redacselmarsh);

		Intent launchIntent = getIntent();

		searchField = (EditText) findViewById(R.id.inputSearch);
		searchField.setVisibility(View.GONE);

		headerView = (TextView) findViewById(R.id.tx);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL);
		headerView.setPadding(5, 5, 5, 5);
		headerView.setTextSize(24); // Text size in SP (Scale-Independent Pixels)

		nameView = (TextView) findViewById(R.id.tvData1);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setPadding(5, 5, 5, 5);
		nameView.setTextSize(20); // Text size in SP (Scale-Independent Pixels)

		headerView.setOnTouchListener(this);
		nameView.setOnTouchListener(this);

		routeData = launchIntent.getStringExtra("ime");
		launchIntent.getStringExtra("nam_sel");
		markerPos = launchIntent.getIntExtra("mar_poz", 0);
		selectionPos = launchIntent.getIntExtra("sel_poz", 0);
		clipboard = launchIntent.getStringExtra("Clip");
		// Both coordinate extras must be present and numeric: Double.valueOf throws on null or
		// unparsable text.
		latitude = Double.valueOf(launchIntent.getStringExtra("chirota"));
		longitude = Double.valueOf(launchIntent.getStringExtra("dolgota"));
		configMode = launchIntent.getBooleanExtra("config", false);
		trackPath = launchIntent.getStringExtra("DIR_gpx");
		File file = new File(trackPath);
		// File mode without a usable file falls back to list 1 of routeData, so refreshList never
		// tries to parse a missing track.
		if (markerPos == 0 && (trackPath.equals("") || !file.exists())) {
			markerPos = 1;
			selectionPos = 0;
		}
		languagePath = launchIntent.getStringExtra("Dir_language");

		listView = (ListView) findViewById(R.id.lvMain);
		loadLabels();
		headerView.setText(title);
		refreshList(true);

	}

	public void showSearch() { // если нажата кнопка поиска
		headerView.setVisibility(View.GONE);
		nameView.setVisibility(View.GONE);
		searchField.setVisibility(View.VISIBLE);

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				String searchedChars = cs.toString();
				filterList(searchedChars);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchField.requestFocus(); // ставлю курсор в поле ввода
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);// открываю клавиатуру принудительно
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // обработка нажатий кнопок в меню Action Bar
		switch (item.getItemId()) {
		case R.id.searchmen:
			showSearch();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mnuInflater = getMenuInflater();
		mnuInflater.inflate(R.menu.setchmenu, menu);
		return true;
	}

	public String readFileContent(Activity context) {
		// languagePath names the language file itself; new File(dir, "") resolves to the same path.
		File languageFile = new File(languagePath);
		String content = "";
		// Получаем файл
		File file = new File(languageFile, "");
		if (!file.exists())
			try {
				file.createNewFile(); // для избежания вылета.
			} catch (IOException e) {

				e.printStackTrace();
			}
		try {
			// Открываем его для чтения
			BufferedReader reader = new BufferedReader(new FileReader(file));
			// И построчно считываем
			String line;
			// Lines are joined with no separator, so only ';' delimits fields and a field may span
			// lines.
			while ((line = reader.readLine()) != null) {
				content += line;
			}
			reader.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public void parseGpx() { // парсинг gpx-файла
		BufferedReader trackReader = null;
		try {
			trackReader = new BufferedReader(new InputStreamReader(new FileInputStream(trackPath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} // собс-но открываем файл трека для чтения

		// Track name is the last path segment up to ".gpx", e.g. "/sd/walk.gpx" gives "walk".
		List<String> pathParts = new LinkedList<String>(Arrays.asList(trackPath.split("(/)")));
		String trackName = pathParts.get(pathParts.size() - 1).substring(0,
				pathParts.get(pathParts.size() - 1).indexOf(".gpx")); // выделение из пути имени трека
		String line = "";
		String latString = "", lonString = "";
		names.add(trackName); // первый элемент массива - имя трека
		int number = 0;
		// при ошибке чтения продолжаем чтение файла
		while (true) {
			try {
				while ((line = trackReader.readLine()) != null) {
					// A waypoint only remembers lat/lon; its entry is added when its <name> line
					// follows. Offsets 5 and 7 are the lengths of lat=" and " lon=", so <wpt
					// lat="55.7" lon="37.6"> gives "55.7" and "37.6".
					if (line.contains("<wpt lat=\"") && line.contains("\" lon=\"") && line.contains("\">")) // если попался маркер
					{
						latString = line.substring(line.indexOf("lat=\"") + 5); // вырезаем широту
						latString = latString.substring(0, latString.indexOf("\" lon=\""));
						lonString = line.substring(line.indexOf("\" lon=\"") + 7); // вырезаем долготу
						lonString = lonString.substring(0, lonString.indexOf("\">"));
						isTrack = false;
					}
					// Track points are added at once, named by running number: "1/55.7/37.6",
					// "2/...".
					if (line.contains("<trkpt lat=\"") && line.contains("\" lon=\"") && line.contains("\">")) // если попался тревелпоинт
					{
						isTrack = true;
						latString = line.substring(line.indexOf("lat=\"") + 5); // вырезаем широту
						latString = latString.substring(0, latString.indexOf("\" lon=\""));
						lonString = line.substring(line.indexOf("\" lon=\"") + 7); // вырезаем долготу
						lonString = lonString.substring(0, lonString.indexOf("\">"));
						number++;
						String pointName = String.valueOf(number);
						names.add(pointName + "/" + latString + "/" + lonString); // добавляю элеент, вместо имени
																			// трекпоинта-порядковый его номер в треке
						latString = ""; // имя трекпоинта новой точки не добавляет
					}
					if (line.contains("<name>") && line.contains("</name>") && latString != "") {
						String name = line.substring(line.indexOf("<name>") + 6);
						name = name.substring(0, name.indexOf("</name>"));
						if (name.isEmpty()) {
							number++;
							name = String.valueOf(number);
						}
						// These characters are separators elsewhere: '/' splits name/lat/lon, ';'
						// and "//" split entries in routeData, ',' splits entries in joinNames. So
						// they are replaced with look-alikes.
						name = name.replaceAll(",", "."); // а нечего, на замену запятые
						name = name.replaceAll("/", "∕");
						name = name.replaceAll(";", ":");
						names.add(name + "/" + latString + "/" + lonString);
						latString = ""; // следующее имя (трека) без своего маркера не добавляется
					}
				}
				trackReader.close();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void parseKml() {
		String kmlPath = trackPath;
		BufferedReader trackReader = null;
		try {
			trackReader = new BufferedReader(new InputStreamReader(new FileInputStream(kmlPath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} // собс-но открываем файл трека для чтения

		// Unlike parseGpx, this starts names afresh.
		names = new ArrayList<String>();
		List<String> pathParts = new LinkedList<String>(Arrays.asList(kmlPath.split("(/)")));
		String trackName = pathParts.get(pathParts.size() - 1).substring(0,
				pathParts.get(pathParts.size() - 1).indexOf(".kml")); // выделение из пути имени трека
		names.add(trackName); // первый элемент массива - имя трека
		String line = "";
		String latString = "", lonString = "", name = "";
		boolean inPlacemark = false; // если прочитан маркер
		int number = 0;
		// при ошибке чтения продолжаем чтение файла
		while (true) {
			try {
				while ((line = trackReader.readLine()) != null) {
					// A line containing "<Placemark>" opens a point; name and coordinates are read
					// only while it is open.
					if (line.contains("<Placemark>")) {
						inPlacemark = true;
					}
					if (inPlacemark == true && line.contains("<name>") && line.contains("</name>")) {
						name = line.substring(line.indexOf("<name>") + 6);
						name = name.substring(0, name.indexOf("</name>"));
						if (name.isEmpty()) {
							number++;
							name = String.valueOf(number);
						}
						name = name.replaceAll(",", ".");
						name = name.replaceAll("/", "∕");
						name = name.replaceAll(";", ":");
					}
					// KML gives longitude first: <coordinates>37.6,55.7,0</coordinates> gives lon
					// "37.6", lat "55.7"; an altitude after a second comma is dropped.
					if (inPlacemark == true && line.contains("<coordinates>") && line.contains("</coordinates>")) {
						lonString = line.substring(line.indexOf("<coordinates>") + 13);
						lonString = lonString.substring(0, lonString.indexOf(","));
						latString = line.substring(line.indexOf(",") + 1);
						latString = latString.substring(0, latString.indexOf("</coordinates>"));
						if (latString.indexOf(',') >= 0) latString = latString.substring(0, latString.indexOf(','));
						inPlacemark = false;
						names.add(name + "/" + latString + "/" + lonString); // добавляю элемент
						inPlacemark = false;
					}

				}
				trackReader.close();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshList(boolean firstRun) {
		if (markerPos == 0 && firstRun) // если выбор GPX или KML
		{
			if (trackPath.contains(".gpx")) {
				parseGpx();
			} else if (trackPath.contains(".kml")) {
				parseKml();
			}
		}
		if (markerPos != 0) {
			// routeData holds lists separated by "///". Each list is
			// "header//p1/lat/lon;p2/lat/lon;", so "Home//p1/55.7/37.6;" splits into ["Home",
			// "p1/55.7/37.6"].
			List<String> routeLists = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
			String routeList = routeLists.get(markerPos); // измененная строка
			names = new LinkedList<String>(Arrays.asList(routeList.split("(//|;)")));
		}
		// displayItems excludes entry 0, so display position p is names index p + 1 everywhere
		// below.
		displayItems = new ArrayList<String>();
		String entry;
		for (int i = 0, len = names.size(); i < len; i++) // для все названий
		{
			entry = names.get(i);
			List<String> parts = new LinkedList<String>(Arrays.asList(entry.split("(/)")));
			String listViewText = "";

			// если название содержит запятые, слэши или точки с запятой
			if (parts.get(0).contains(",") || parts.get(0).contains("/") || parts.get(0).contains(";"))
			{
				// Sanitizes names that arrived with separator characters and marks the list
				// modified so the clean form is written back.
				parts.set(0, parts.get(0).replaceAll(",", ".").replaceAll("/", "∕").replaceAll(";", ":"));
				// The header entry (i == 0) is a name only, with no coordinates.
				String cleanEntry = parts.get(0) + (i == 0 ? "" : "/" + parts.get(1) + "/" + parts.get(2));
				names.set(i, cleanEntry); // меняем эл. массива
				modified = true;
			}

			// The current position counts as known only when both coordinates are strictly
			// positive.
			if (i > 0 && latitude > 0 && longitude > 0) {
				double selectedPointLatitude = Double.valueOf(parts.get(1));
				double selectedPointLongitude = Double.valueOf(parts.get(2));
				Location location = new Location("loc");
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				Location selectedPoint = new Location("selloc");
				selectedPoint.setLatitude(selectedPointLatitude);
				selectedPoint.setLongitude(selectedPointLongitude);

				int distance = Math.round(location.distanceTo(selectedPoint));

				// minDistance starts at 10000 m, so only points closer than 10 km can become
				// nearestIndex.
				if (distance < minDistance) {
					minDistance = distance;
					nearestIndex = i;
				}

				if (i != 0) {
					// 12345 m shows as "12" + labels[0] + "345" + labels[1]; 850 m shows as "850"
					// + labels[1]. The metre part is not zero-padded, so 1050 gives "1" +
					// labels[0] + "50".
					int km = distance / 1000;
					if (km > 0) {
						listViewText += parts.get(0) + "\n" + km + labels[0] + (distance % 1000) + labels[1];
					} else {
						listViewText += parts.get(0) + "\n" + distance + labels[1];
					}
					displayItems.add(listViewText); // добавляю в видимый список
					continue;
				}

				if (markerPos != 0) {
					nameView.setText(parts.get(0)); // показываю его названние
				} else {
					if (trackPath.contains(".gpx")) { // показываю, добавив расширение
						nameView.setText(parts.get(0) + ".gpx");
					}
					if (trackPath.contains(".kml")) { // показываю, добавив расширение
						nameView.setText(parts.get(0) + ".kml");
					}
				}
				continue;
			}

			// если не известны координаты текущего места
			if (i != 0) {
				displayItems.add(parts.get(0)); // добавляю в видимый список
				continue;
			}

			if (markerPos != 0) {
				nameView.setText(parts.get(0)); // показываю его названние
			} else {
				if (trackPath.contains(".gpx")) { // показываю, добавив расширение
					nameView.setText(parts.get(0) + ".gpx");
				}
				if (trackPath.contains(".kml")) { // показываю, добавив расширение
					nameView.setText(parts.get(0) + ".kml");
				}
			}

		}

		// Writes sanitized names back into routeData; in file mode they travel back through
		// joinNames instead.
		if (markerPos != 0 && modified == true) {
			rebuildRoute();
		}

		showList(displayItems); // отображаю его
		if (latitude > 0 && longitude > 0) {
			// nearestIndex is a names index; minus 1 turns it into a display position.
			listView.setSelection(nearestIndex - 1);
		}
		if (!configMode) {
			registerForContextMenu(listView);
		} // регистрируем для контекстного меню
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// While filtering, the tapped position is in filteredItems; filteredIndices maps
				// it back to displayItems.
				if (filtering) {
					position = filteredIndices.get(position);
					filteredItems.clear();
					filteredIndices.clear();
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0); // прячу клавиатуру
					filtering = false;
				}
				selectedIndex = position + 1; // получаем позицию нажатия
				startMode = 1;

				sendResultAndFinish();
			}
		});

	}

	/**
	 * Needs at least 183 ';'-separated fields. labels[0] and [1] come from fields 97 and 104 (the
	 * distance units); labels[2..12] come from fields 172..182 (context menu texts). Field 11 is
	 * the title and field 171 is noSymbolLabel.
	 */
	public void loadLabels() {
		String content = readFileContent(this); // читаю файл языка
		List<String> fields = new LinkedList<String>(Arrays.asList(content.split(";"))); // разбираю строку
		String labelText = ""; // формирую список
		for (int i = 11; i < 183; i++) {
			if (i == 11) {
				title = fields.get(i); // Заголовок
			}
			if (i == 97) {
				labelText += fields.get(i) + ";";
				labelText += fields.get(i + 7) + ";"; // из ветки списка пунктов редактирования
			}
			if (i == 171) { // из ветки списка пунктов контекстного меню
				noSymbolLabel = fields.get(i);
			}
			if (i >= 172 && i < 183) {
				labelText += fields.get(i) + ";";
			}
		}
		labels = labelText.split(";"); // готовый список надписей на GUI
	}

	/**
	 * Every entry gets a trailing comma, e.g. ["walk", "1/55.7/37.6"] gives "walk,1/55.7/37.6,".
	 */
	public String joinNames() {
		String joined = "";
		for (int i = 0; i < names.size(); i++) {
			joined += names.get(i) + ",";
		}
		return joined;
	}

	public void sendResultAndFinish() {
		Intent intent = new Intent();
		/* Отправка результата */
		intent.putExtra("short", shortRoute);
		intent.putExtra("ime", routeData);
		intent.putExtra("nam_sel", joinNames());
		intent.putExtra("izm", modified);
		intent.putExtra("mar_poz", markerPos); // интент для перехода между списками: маркера - треки
		intent.putExtra("sel_poz", selectedIndex);
		intent.putExtra("bi_start", startMode);
		intent.putExtra("p_s_nazad", passBackward);
		intent.putExtra("p_s_vpered", passForward);
		intent.putExtra("Trek", isTrack);
		intent.putExtra("na_cartu", toMap);
		intent.putExtra("c_geo", geoCopy);
		intent.putExtra("otpr", sendRequested);
		intent.putExtra("Clip", clipboard);
		intent.putExtra("ovb", openRouteList);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Inverse of the split in refreshList: rebuilds list markerPos as "header//e1;e2;" and rejoins
	 * all lists with a trailing "///".
	 */
	public void rebuildRoute() {
		routeString = names.get(0) + "//";
		List<String> markNames = new LinkedList<String>(Arrays.asList(routeData.split("(///)"))); // преобразую все метки
		for (int i = 1, len = names.size(); i < len; i++) // по списку названий трека
		{
			routeString += names.get(i) + ";";
		}
		markNames.set(markerPos, routeString); // меняем измененную строку

		int len = markNames.size();
		routeData = "";
		for (int i = 0; i < len; i++) {
			routeData += markNames.get(i) + "///"; // собираю обратно
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) // получение нового имени
	{
		// Request code 2 is the edit started from context item 11.
		if (resultCode == RESULT_OK && requestCode == 2) {
			String entry = data.getStringExtra("ime");
			entry = entry.replaceAll(",", "."); // чтобы не вылетало
			editedFields.set(0, entry); // возможно, не верно

			// The header entry (index 0) has no coordinates, so only its name is replaced.
			if (selectedIndex < 1) // если недоступно редактировать координаты- не вносим изменения
				editedFields.remove(0);
			else
				entry += "/" + data.getStringExtra("chirota") + "/" + data.getStringExtra("dolgota");

			names.set(selectedIndex, entry); // заменяем имя
			modified = true;
			if (markerPos != 0) {
				rebuildRoute();
			}
			refreshList(false); // обновляю списки
			listView.setSelection(selectedIndex - 1); // возврат фокуса списка на эл.
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first leaves search mode and restores the full list instead of closing the
			// screen.
			if (filtering) {
				filteredItems.clear();
				filtering = false;

				headerView.setVisibility(View.VISIBLE);
				nameView.setVisibility(View.VISIBLE);
				searchField.setVisibility(View.GONE);

				showList(displayItems);
				if (!filteredIndices.isEmpty()) listView.setSelection(filteredIndices.get(0));
				filteredIndices.clear();
				return true;
			}

			if (selectionPos == 0) // если было только что выбрана смена режима - кпопка завершения
			{
				// selectionPos 0 is turned into 1 before returning.
				selectionPos = 1; // чтобы не стал траковым
			}
			// The result is only set here; super.onKeyDown still handles Back and closes the
			// activity. Names and the modified flag are returned only in file mode.
			Intent intent = new Intent();
			intent.putExtra("ime", routeData);
			if (markerPos == 0) {
				intent.putExtra("nam_sel", joinNames());
				intent.putExtra("izm", modified);
			}
			intent.putExtra("mar_poz", markerPos);
			intent.putExtra("sel_poz", selectionPos);
			intent.putExtra("Clip", clipboard);
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Case-insensitive prefix match on the shown text, whose first line is the point name. It is
	 * rebuilt on every keystroke.
	 */
	public void filterList(String searchedString) { // для фильтра списка
		filtering = true;

		filteredItems = new ArrayList<String>();
		filteredIndices = new ArrayList<Integer>();
		for (int i = 0, len = displayItems.size(); i < len; i++) {
			if (displayItems.get(i).toLowerCase().startsWith(searchedString.toLowerCase())) {
				filteredItems.add(displayItems.get(i));
				filteredIndices.add(i);
			}
		}
		showList(filteredItems);
	}

	public void showList(List<String> items) {
		adapter = new ArrayAdapter<String>(this, R.layout.spisoctext, items); // заполняю список
		listView.setAdapter(adapter); // назначаю списку адаптер
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onViewTouched(view.getId());
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent editIntent = new Intent(this, RedactActivity.class);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemId = item.getItemId();

		// selectedIndex is always a names index: display position + 1.
		if (filtering) { // выбор из отфильтрованного списка - переводим позицию в полный список
			selectedIndex = filteredIndices.get(info.position) + 1;
			filteredItems.clear();
			filteredIndices.clear();
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0); // прячу клавиатуру
			filtering = false;
			headerView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			searchField.setVisibility(View.GONE);
			// Only copy stays on this screen, so it alone needs the full list shown again.
			if (itemId == 8) {
				showList(displayItems);
			}
		} else {
			selectedIndex = ++info.position;
		}

		// Items 4 and 5 are refused for track points.
		if (isTrack && (item.getItemId() == 4 || item.getItemId() == 5)) // если выбирам трек
		{
			String message = "Для трека данная опция не доступна"; // подготавливаем сообщение
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG); // инициализируем тост
			toast.show(); // показываем
			return false;
		}

		switch (itemId) {
		case 1: // переключение режима
			startMode = 0;
			sendResultAndFinish();
			return true;
		case 2: // назад
			passBackward = true;
			startMode = 1;
			sendResultAndFinish();
			return true;
		case 3: // вперед
			passForward = true;
			startMode = 1;
			sendResultAndFinish();
			return true;
		case 4: // на карту
			toMap = true;
			sendResultAndFinish();
			return true;
		case 5: // короткое сообщение
			shortRoute = true;
			sendResultAndFinish();
			return true;
		case 6: // геокод в буфер обмена
			geoCopy = true;
			sendResultAndFinish();
			return true;
		case 7: // отправить
			sendRequested = true;
			sendResultAndFinish();
			return true;
		case 8: // копировать
			clipboard = names.get(selectedIndex);
			return true;
		case 9: // вырезать
			// After cutting, selection moves to the previous entry.
			clipboard = names.remove(selectedIndex);
			selectedIndex--;
			if (selectionPos != 0) {
				selectionPos--;
			} // вниз
			modified = true;
			if (markerPos != 0) {
				rebuildRoute();
			}
			refreshList(false); // обновляю списки
			listView.setSelection(selectedIndex - 1);
			return true;
		case 10: // вставить
			if (clipboard == null || clipboard.equals("")) {
				return true;
			} // отлов вылета
			// Pastes right after the selected entry.
			names.add(selectedIndex + 1, clipboard);
			modified = true;
			if (markerPos != 0) {
				rebuildRoute();
			}
			refreshList(false); // обновляю списки
			listView.setSelection(selectedIndex - 1);
			return true;
		case 11: // редактировать
			routeString = names.get(selectedIndex);
			editedFields = new LinkedList<String>(Arrays.asList(routeString.split("(/)"))); // разбивается на состовляющие
			editIntent.putExtra("ime", editedFields.get(0)); // имя
			editIntent.putExtra("no_simvol", noSymbolLabel);
			// Index 0 is the header and carries no coordinates to edit.
			if (selectedIndex > 0) // если не трек
			{
				editIntent.putExtra("chirota", editedFields.get(1));
				editIntent.putExtra("dolgota", editedFields.get(2));
			}
			startActivityForResult(editIntent, 2);
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// заполняем меню
		loadLabels(); // загружаю подсказки из строк языка - там формируются массив labels[]
		// Menu.NONE - это 0 (нет позиции-не сортировать)
		menu.add(0, 1, 0, labels[2]);
		// Item ids 1..11 must match the cases in onContextItemSelected; labels[2..12] are language
		// fields 172..182.
		menu.add(0, 2, 0, labels[3]);
		menu.add(0, 3, 0, labels[4]);
		menu.add(0, 4, 0, labels[5]);
		menu.add(0, 5, 0, labels[6]);
		menu.add(0, 6, 0, labels[7]);
		menu.add(0, 7, 0, labels[8]);
		menu.add(0, 8, 0, labels[9]);
		menu.add(0, 9, 0, labels[10]);
		menu.add(0, 10, 0, labels[11]);
		menu.add(0, 11, 0, labels[12]);
	}

}
