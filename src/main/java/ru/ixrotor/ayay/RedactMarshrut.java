package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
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
 * Lists the points of one route and edits them through a context menu. routeData holds the points,
 * each followed by "///". A point's first field is its name, and any further fields follow "//"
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
		List<String> wordsList = new ArrayList<String>();
		// String.split drops trailing empty strings, so the "///" after the last point adds no
		// empty entry.
		LinkedList<String> pointsList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));

		int pointCount = pointsList.size();
		for (int i = 0; i < pointCount; ++i) {
			String s = pointsList.remove(0);
			// Only the text before the first "//" of each point is shown.
			wordsList.add(new LinkedList<String>(Arrays.asList(s.split("(//)"))).remove(0));
		}

		registerForContextMenu(routeList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spisoctext, wordsList);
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
		Intent i = new Intent();
		i.putExtra("ind_down", downRequested);
		i.putExtra("ind_imp_gpx", importGpx);
		i.putExtra("ind_imp_kml", importKml);
		i.putExtra("ime", routeData);
		i.putExtra("marnum", routeCount);
		i.putExtra("mar_poz", selectedIndex);
		i.putExtra("soz_nov_baz", createNewBase);
		i.putExtra("virezani_marshrut", cutRoute);
		setResult(RESULT_OK, i);
	}

	public boolean deleteRoutePoint() {
		LinkedList<String> pointsList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));

		// A route keeps at least two points. With two or fewer, nothing is cut and false is
		// returned.
		if (pointsList.size() <= 2) {
			return false;
		}

		// The removed point is kept so that menu item 4 can paste it back.
		cutRoute = pointsList.remove(menuInfo.position);

		int pointCount = pointsList.size();
		routeData = "";
		for (int i = 0; i < pointCount; i++) {
			routeData += pointsList.remove(0) + "///";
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
				List<String> pointsList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				String s = pointsList.get(selectedIndex);
				// Example: "Name//55.1;37.2;" splits into ["Name", "55.1", "37.2"]. With the new
				// name "New" it is rebuilt as "New//55.1;37.2;", while a point with no other
				// fields becomes just "New". RedactActivity replaces "/" and ";" in the returned
				// name, so the name adds no fields.
				List<String> wordsList = new LinkedList<String>(Arrays.asList(s.split("(//|;)")));
				wordsList.set(0, wordsList.size() == 1 ? data.getStringExtra("ime") : data.getStringExtra("ime") + "//");

				int wordCount = wordsList.size();
				s = "" + wordsList.remove(0);
				for (int i = 1; i < wordCount; i++) {
					s += wordsList.remove(0) + ";";
				}

				pointsList.set(selectedIndex, s);

				wordCount = pointsList.size();
				routeData = "";
				for (int i = 0; i < wordCount; ++i) {
					routeData += pointsList.remove(0) + "///";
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
		LinkedList<String> pointList;

		switch (item.getItemId()) {
			case 1:
				pointList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				// a route keeps at least two points
				if (pointList.size() <= 2) {
					return true;
				}
				pointList.remove(menuInfo.position);

				int pointCount = pointList.size();
				routeData = "";
				for (int i = 0; i < pointCount; ++i) {
					routeData = routeData + pointList.remove(0) + "///";
				}

				routeCount -= 1;
				selectedIndex = 0;

				populateList();

				return true;
			case 2:
				// Only "ime" is passed, so RedactActivity opens in its name-only mode. Its reply
				// is handled under request code 4.
				Intent i = new Intent(this, RedactActivity.class);
				selectedIndex = menuInfo.position;
				pointList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				String s = pointList.get(menuInfo.position);
				List<String> wordsList = new LinkedList<String>(Arrays.asList(s.split("(//|;)")));
				i.putExtra("ime", wordsList.get(0));
				startActivityForResult(i, 4);
				return true;
			case 3:
				deleteRoutePoint();
				return true;
			case 4:
				// Nothing cut yet (no or an empty cut point): nothing is pasted.
				if (cutRoute == null || cutRoute.length() == 0) {
					return true;
				}
				pointList = new LinkedList<String>(Arrays.asList(routeData.split("(///)")));
				// The cut point is inserted right after the long-pressed entry.
				pointList.add(menuInfo.position + 1, cutRoute);

				pointCount = pointList.size();
				routeData = "";
				for (int l = 0; l < pointCount; ++l) {
					routeData += pointList.remove(0) + "///";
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
		this.headerText.setGravity(1);

		TextView headerText1 = (TextView) findViewById(R.id.tvData1);
		headerText.setPadding(5, 5, 5, 5);
		headerText.setTextSize(24);

		headerText.setText(getIntent().getStringExtra("soz_nov_bazi"));

		headerText.setOnTouchListener(this);

		headerText1.setText(getIntent().getStringExtra("vbm"));
		headerText1.setGravity(1);
		headerText1.setPadding(5, 5, 5, 5);
		headerText1.setBackgroundColor(Color.parseColor("#00008B"));
		headerText1.setTextColor(0xFFFFFFFF);
		headerText1.setTextSize(20.0F);

		this.routeData = getIntent().getStringExtra("ime");
		String tempString = getIntent().getStringExtra("ime_tec");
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
		// 4 is KeyEvent.KEYCODE_BACK. The result still carries the edited route, but with
		// downRequested false.
		if (keyCode == 4) {
			downRequested = false;
			putResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouch(View view, MotionEvent event) {
		// 1 is MotionEvent.ACTION_UP. Returning true consumes the whole gesture, so the up event
		// reaches this listener.
		if (event.getAction() == 1) {
			createNewBase = true;
			downRequested = false;
			putResult();
			finish();
		}
		return true;
	}
}
