package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists the routes of routeData and edits them through a context menu. routeData holds the routes,
 * each followed by "///". A route's first field is its name, and its points follow "//"
 * and each end in ";".
 */
public class RedactMarshrut extends Activity implements View.OnTouchListener {
	boolean downRequested;
	int routeCount;
	int selectedIndex;
	boolean createNewBase;
	String routeData;
	String cutRoute;
	ListView routeList;
	TextView headerText;
	AdapterView.AdapterContextMenuInfo menuInfo;
	int longPressIndex;
	boolean importGpx;
	boolean importKml;

	public void populateList() {
		List<String> routeNames = new ArrayList<String>();
		// String.split drops trailing empty strings, so the "///" after the last route adds no
		// empty entry.
		LinkedList<String> routesList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));

		int count = routesList.size();
		for (int i = 0; i < count; ++i) {
			String route = routesList.remove(0);
			// Only the text before the first "//" of each route is shown.
			routeNames.add(new LinkedList<String>(Arrays.asList(route.split("(//)"))).remove(0));
		}

		registerForContextMenu(routeList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spisoctext, routeNames);
		routeList.setAdapter(adapter);

		routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				downRequested = true;
				putResult();
				finish();
			}
		});

		routeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longPressIndex = position;
				// Returning false lets the long press go on to open the context menu, with the
				// index already recorded.
				return false;
			}
		});
	}

	/**
	 * This sets the result but does not finish. Every caller except onKeyDown calls finish()
	 * itself, and there the default back handling closes the activity.
	 */
	public void putResult() {
		Intent result = new Intent();
		result.putExtra("ind_down", downRequested);
		result.putExtra("ind_imp_gpx", importGpx);
		result.putExtra("ind_imp_kml", importKml);
		result.putExtra("ime", routeData);
		result.putExtra("marnum", routeCount);
		result.putExtra("mar_poz", selectedIndex);
		result.putExtra("soz_nov_baz", createNewBase);
		result.putExtra("virezani_marshrut", cutRoute);
		setResult(RESULT_OK, result);
	}

	public boolean cutSelectedRoute() {
		LinkedList<String> routesList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));

		// The list keeps at least two routes. With two or fewer, nothing is cut and false is
		// returned.
		if (routesList.size() <= 2) {
			return false;
		}

		// The removed route is kept so that menu item 4 can paste it back.
		cutRoute = routesList.remove(menuInfo.position);

		int count = routesList.size();
		routeData = "";
		for (int i = 0; i < count; i++) {
			routeData += routesList.remove(0) + "///";
		}

		routeCount--;
		selectedIndex = 0;

		populateList();
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 4:
				data.getStringExtra("ime");
				List<String> routesList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				String route = routesList.get(selectedIndex);
				// Example: "Name//55.1;37.2;" splits into ["Name", "55.1", "37.2"]. With the new
				// name "New" it is rebuilt as "New//55.1;37.2;", while a route with no other
				// fields becomes just "New". RedactActivity replaces "/" and ";" in the returned
				// name, so the name adds no fields.
				List<String> fields = new LinkedList<String>(Arrays.asList(route.split("(//|;)")));
				fields.set(0, fields.size() == 1 ? data.getStringExtra("ime") : data.getStringExtra("ime") + "//");

				int count = fields.size();
				route = "" + fields.remove(0);
				for (int i = 1; i < count; i++) {
					route += fields.remove(0) + ";";
				}

				routesList.set(selectedIndex, route);

				count = routesList.size();
				routeData = "";
				for (int i = 0; i < count; ++i) {
					routeData += routesList.remove(0) + "///";
				}

				populateList();
				break;
			case 11:
				routeData = data.getStringExtra("ime");
				break;
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Set before any item runs, so the results sent by items 5 to 7 report it as true.
		downRequested = true;
		LinkedList<String> routesList;

		switch (item.getItemId()) {
			case 1:
				routesList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				// the list keeps at least two routes
				if (routesList.size() <= 2) {
					return true;
				}
				routesList.remove(menuInfo.position);

				int count = routesList.size();
				routeData = "";
				for (int i = 0; i < count; ++i) {
					routeData = routeData + routesList.remove(0) + "///";
				}

				routeCount -= 1;
				selectedIndex = 0;

				populateList();

				return true;
			case 2:
				// Only "ime" is passed, so RedactActivity opens in its name-only mode. Its reply
				// is handled under request code 4.
				Intent intent = new Intent(this, RedactActivity.class);
				selectedIndex = menuInfo.position;
				routesList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				String route = routesList.get(menuInfo.position);
				List<String> fields = new LinkedList<String>(Arrays.asList(route.split("(//|;)")));
				intent.putExtra("ime", fields.get(0));
				startActivityForResult(intent, 4);
				return true;
			case 3:
				cutSelectedRoute();
				return true;
			case 4:
				// Nothing cut yet (no or an empty cut route): nothing is pasted.
				if (cutRoute == null || cutRoute.length() == 0) {
					return true;
				}
				routesList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				// The cut route is inserted right after the long-pressed entry.
				routesList.add(menuInfo.position + 1, cutRoute);

				count = routesList.size();
				routeData = "";
				for (int i = 0; i < count; ++i) {
					routeData += routesList.remove(0) + "///";
				}

				routeCount++;
				populateList();

				return true;
			case 5:
				selectedIndex = menuInfo.position;
				putResult();
				finish();
				return true;
			case 6:
				selectedIndex = menuInfo.position;
				importGpx = true;
				putResult();
				finish();
				return true;
			case 7:
				selectedIndex = menuInfo.position;
				importKml = true;
				putResult();
				finish();
				return true;
			default:
				return false;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkedraschet);

		this.headerText = ((TextView) findViewById(R.id.tx));
		this.headerText.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView titleText = (TextView) findViewById(R.id.tvData1);
		headerText.setPadding(5, 5, 5, 5);
		headerText.setTextSize(24);

		headerText.setText(getIntent().getStringExtra("soz_nov_bazi"));

		headerText.setOnTouchListener(this);

		titleText.setText(getIntent().getStringExtra("vbm"));
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setPadding(5, 5, 5, 5);
		titleText.setBackgroundColor(Color.parseColor("#00008B"));
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(20.0F);

		this.routeData = getIntent().getStringExtra("ime");
		String currentName = getIntent().getStringExtra("ime_tec");
		this.routeCount = getIntent().getIntExtra("marnum", 0);
		this.selectedIndex = getIntent().getIntExtra("m_poz", 0);

		this.routeList = ((ListView) findViewById(R.id.lvMain));

		cutRoute = getIntent().getStringExtra("virezani_marshrut");
		populateList();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The first entry never gets a context menu.
		if (longPressIndex == 0) {
			return;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, getIntent().getStringExtra("ud"));
		menu.add(0, 2, 0, getIntent().getStringExtra("per"));
		menu.add(0, 3, 0, getIntent().getStringExtra("virez"));
		menu.add(0, 4, 0, getIntent().getStringExtra("vstav"));
		menu.add(0, 5, 0, getIntent().getStringExtra("act_baz"));
		menu.add(0, 6, 0, "Export to GPX");
		menu.add(0, 7, 0, "Export to KML");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back the result still carries the edited route, but with
		// downRequested false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			downRequested = false;
			putResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes the whole gesture, so the up event
		// reaches this listener.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			createNewBase = true;
			downRequested = false;
			putResult();
			finish();
		}
		return true;
	}
}
