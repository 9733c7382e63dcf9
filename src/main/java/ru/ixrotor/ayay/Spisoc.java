/*
 * Shows a ten-row settings menu whose labels come from a ";"-separated language file, and passes a
 * bundle of settings between the launching screen and several sub-screens. onCreate copies every
 * setting from the launch intent into fields and the settingFlags list, checks which map packages
 * are installed, then builds the rows through setupList and loadItems. A row click either opens a
 * sub-screen with startActivityForResult, sometimes behind a warning dialog from showWarningThen,
 * or sets a field and finishes at once. onActivityResult copies what a sub-screen returns back
 * into the same fields. It then either stays on the menu or calls returnResultAndFinish, which
 * sends every setting back to the caller.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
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

public class Spisoc extends Activity {
	
	/**
	 * Holds 30 flags, and an index is not the number in its key: indexes 0-8 carry keys
	 * nastr0-nastr8, 9-10 carry nastr10-11, 11-24 carry nastr13-16 and nastr18-27, 25 carries
	 * nastr28, 26 carries nastr17, 27 carries nastr9, 28 carries nastr12 and 29 carries nastr31.
	 * onCreate, the open methods, onActivityResult and returnResultAndFinish must all use this
	 * same mapping.
	 */
	ArrayList<Boolean> settingFlags;
	/**
	 * loadItems fills these labels from fixed fields of the language file, except soundDirectory,
	 * which comes from the launch intent and the other-settings result.
	 */
	String mapTitle, spisocText, rasPerPoslText, rasPerPoslLabel,
	languageChooserTitle, whenToCalcText, deleteProfileText, systemVolumeLabel, mediaVolumeLabel,
	soundDirectory;
	int systemVolume, mediaVolume, startZoneDistance=0, setting50Value=0, farZoneDistance=0;
	TextView headerView;
	ListView listView;
	/**
	 * Request codes that onActivityResult switches on to decide which extras to read back.
	 */
	final int RAS_SETTINGS = 1;
	final int OTHER_SETTINGS = 4;
	final int CHG_DIR_CHOOSER = 2;
	final int DISTANCE_BETWEEN_POINTS = 3;
	final int MAIN_SETTINGS_ACTIVITY = 5;
	final int EDIT_PROFILE_ACTIVITY = 6;
	final int PROFILE_CHOOSER = 7;
	final int CART_CHOOSER = 8;
	/**
	 * profileDefault and noProfileName are filled by loadItems and must be set before
	 * openEditProfile compares against them.
	 */
	String cartSettingText, profileDefault, noProfileName, languageFilePath, chooseProfileTitle, mediaText;
	String profileName;
	/**
	 * All three start false. Each is set only by one result or click path that then finishes, and
	 * each goes back to the caller in returnResultAndFinish.
	 */
	boolean saveProfileFlag, profileChosen, manageSelectedFlag;
	/**
	 * Numeric settings copied from the launch intent. Each sub-screen gets its own subset, and
	 * every one of them goes back to the caller.
	 */
	int directionTimeInterval, azimuthTimeInterval, azimuthMixedDistance, selectedMap, countdown, radius,
	passedPointMargin, setting38Value, directionDeviationLimit, setting41Value, updateInterval, directionDeviationInterval,
			azimuthDeviationInterval, azimuthHintDistance, azimuthMixedInterval,arrowValue, startZoneInterval, farZoneInterval,
			nearZoneInterval, fullHintInterval;
	/**
	 * noMapAppsFlag is set by loadItems when none of the four map packages was found, and nothing
	 * here clears it. Row 3 reads it to decide its action.
	 */
	boolean announcePassed, announceElapsedTime, announceSpeedKmh, announceAltitude, announceDistanceLeft, announceTimeLeft, noMapAppsFlag;
	boolean mapAppInstalled, ymkAppInstalled, gmAppInstalled, mmAppInstalled, inMedia, explanationsOn;
	ArrayAdapter listAdapter;
	
	/**
	 * Scans every installed application and matches by substring, so a package whose name only
	 * contains the given text also counts as installed.
	 */
	private boolean isPackageInstalled(String name){  
		List<ApplicationInfo> packages;
		PackageManager pm;
		boolean found = false;
		pm = getApplication().getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.contains(name)){
				found = true;
				break;
				}
			}
		return found;
	  }
	/**
	 * Without explanationsOn the action runs at once and the message is never shown. With it, the
	 * dialog cannot be dismissed by back or an outside touch, so the action runs only after OK.
	 */
	public void showWarningThen(String message, final int code){
		if(!explanationsOn){
			dispatchAction(code);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Внимание!");
			builder.setMessage(message);
			builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			dispatchAction(code);
		}
		});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
	}
	/**
	 * Codes 8, 10 and 13 come from rows 2, 1 and 3 through showWarningThen. Any other code does
	 * nothing.
	 */
	public void dispatchAction(int code){
		if(code == 8)
			openOtherSettings();
		else if(code == 10)
			openCalcMethod();
		else if(code ==13)
			openCartChooser();
	}
	/**
	 * Sends both volumes, their labels and the media flag. The DISTANCE_BETWEEN_POINTS result
	 * updates these values and keeps the menu open.
	 */
	public void openDistanceActivity(){
		Intent intent = new Intent(this, VremRasstoanie.class);
		intent.putExtra("pr_int1", systemVolume);
		intent.putExtra("pr_int2", mediaVolume);
		intent.putExtra("prov", 1);
		intent.putExtra("ime1", systemVolumeLabel);
		intent.putExtra("ime2", mediaVolumeLabel);
		intent.putExtra("in_media", inMedia);
		intent.putExtra("tx_media", mediaText);
		startActivityForResult(intent, DISTANCE_BETWEEN_POINTS);
	}
	/**
	 * Reads the language file and builds the ten menu rows. loadItems throws if the file holds too few
	 * fields.
	 */
	public void setupList(){
		listAdapter = new ArrayAdapter<String>(this, R.layout.spisoctext,
				loadItems());
		listView.setAdapter(listAdapter);
		// setRestoreDefaults only sets flag 25 again, so the header is left as it is when the flag is
		// already set.
		if(settingFlags.get(25))
				setRestoreDefaults();
		else{
			headerView.setTextColor(Color.parseColor("#FFFFFF"));
			headerView.setBackgroundColor(Color.parseColor("#000000"));
		    headerView.setText("");
		}
	}
	/**
	 * Flag 25 goes back to the caller as nastr28. Row 4 sets it and then finishes at once.
	 */
	public void setRestoreDefaults(){
		settingFlags.set(25, true);
	}
	/**
	 * Sends the flags and values that the OTHER_SETTINGS branch of onActivityResult reads back
	 * under the same keys: flags 0, 4, 13-24 and 26-28, plus the countdown, radius, announce and
	 * sound settings.
	 */
	public void openOtherSettings(){
		Intent intent = new Intent(this, ProchieNastroici.class);
		intent.putExtra("nastr0", settingFlags.get(0));
		intent.putExtra("nastr4", settingFlags.get(4));
		intent.putExtra("nastr9", settingFlags.get(27));
		intent.putExtra("nastr12", settingFlags.get(28));
		intent.putExtra("nastr15", settingFlags.get(13));
		intent.putExtra("nastr16", settingFlags.get(14));
		intent.putExtra("nastr17", settingFlags.get(26));
		intent.putExtra("nastr18", settingFlags.get(15));
		intent.putExtra("nastr19", settingFlags.get(16));
		intent.putExtra("nastr20", settingFlags.get(17));
		intent.putExtra("nastr21", settingFlags.get(18));
		intent.putExtra("nastr22", settingFlags.get(19));
		intent.putExtra("nastr23", settingFlags.get(20));
		intent.putExtra("nastr24", settingFlags.get(21));
		intent.putExtra("nastr25", settingFlags.get(22));
		intent.putExtra("nastr26", settingFlags.get(23));
		intent.putExtra("nastr27", settingFlags.get(24));
		intent.putExtra("nastr35", countdown);
		intent.putExtra("nastr36", radius);
		intent.putExtra("nastr37", passedPointMargin);
		intent.putExtra("nastr38", setting38Value);
		intent.putExtra("nastr39", soundDirectory);
		intent.putExtra("nastr55", fullHintInterval);
		intent.putExtra("nastr56", announcePassed);
		intent.putExtra("nastr57", announceElapsedTime);
		intent.putExtra("nastr58", announceSpeedKmh);
		intent.putExtra("nastr59", announceAltitude);
		intent.putExtra("nastr60", announceDistanceLeft);
		intent.putExtra("nastr61", announceTimeLeft);
		intent.putExtra("nastr62", languageFilePath);
		startActivityForResult(intent, OTHER_SETTINGS);
	}
	/**
	 * Returns the whole file as one string with line breaks removed. If the file does not exist,
	 * an empty one is created first, so a missing file gives "" and loadItems then throws.
	 */
	public String readLanguageFile(Activity activity) {
	    String data = "";
	    // A null languageFilePath makes the File constructor throw NullPointerException, so the
	    // launch intent must carry nastr62.
	    File languageFile = new File(languageFilePath);
	    // An empty child name gives the same path as languageFilePath itself.
	    File file = new File(languageFile, "");
	    if (!file.exists()) {
	        try {
	            file.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    FileReader fileReader;
	    try {
	        // If opening fails with FileNotFoundException, "" comes back and nothing is reported.
	        // Any other I/O error is printed and returns whatever was read so far.
	        fileReader = new FileReader(file);
	        BufferedReader reader = new BufferedReader(fileReader);
	        String line = "";
	        // Lines are joined with no separator, so a field broken across two lines is read as
	        // one field, for example "ab" from lines "a" and "b".
	        while ((line = reader.readLine()) != null) {
	            data = data + line;
	        }
	        reader.close();
	    } catch (FileNotFoundException ex) {
	        
	   
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return data;
	}
	/**
	 * Depends on loadItems having already set profileDefault and noProfileName, because calling
	 * equals on a null field would throw.
	 */
	public void openEditProfile(){
		Intent intent = new Intent(this, RedactActivity.class);
		String name = profileName;
		// The default and no-profile names go to the editor with an empty name; no profile name
		// (null) shows empty there too.
		if(profileDefault.equals(profileName) || noProfileName.equals(profileName))
			name = "";
		intent.putExtra("ime", name);
		startActivityForResult(intent, EDIT_PROFILE_ACTIVITY);
		
	}
	/**
	 * Sends flags 1-3, 5-12 and 29 and the interval, zone and arrow values that the RAS_SETTINGS
	 * branch reads back. The screen also gets the texts taken from the language file and the
	 * current explanationsOn state.
	 */
	public void openCalcMethod(){
		Intent intent = new Intent(this,
				SposobRscheta.class);
		intent.putExtra("nastr1", settingFlags.get(1));
		intent.putExtra("nastr2", settingFlags.get(2));
		intent.putExtra("nastr3", settingFlags.get(3));
		intent.putExtra("nastr5", settingFlags.get(5));
		intent.putExtra("nastr6", settingFlags.get(6));
		intent.putExtra("nastr7", settingFlags.get(7));
		intent.putExtra("nastr8", settingFlags.get(8));
		intent.putExtra("nastr10", settingFlags.get(9));
		intent.putExtra("nastr11", settingFlags.get(10));
		intent.putExtra("nastr13", settingFlags.get(11));
		intent.putExtra("nastr14", settingFlags.get(12));
		intent.putExtra("nastr31", settingFlags.get(29));
		intent.putExtra("nastr32", directionTimeInterval);
		intent.putExtra("nastr33", azimuthTimeInterval);
		intent.putExtra("nastr34", azimuthMixedDistance);
		intent.putExtra("nastr40", directionDeviationLimit);
		intent.putExtra("nastr41", setting41Value);
		intent.putExtra("nastr43", directionDeviationInterval);
		intent.putExtra("nastr44", azimuthDeviationInterval);
		intent.putExtra("nastr45", azimuthHintDistance);
		intent.putExtra("nastr46", azimuthMixedInterval);
		intent.putExtra("nastr48", arrowValue);
		intent.putExtra("nastr49", startZoneDistance);
		intent.putExtra("nastr50", setting50Value);
		intent.putExtra("nastr51", farZoneDistance);
		intent.putExtra("nastr52", startZoneInterval);
		intent.putExtra("nastr53", farZoneInterval);
		intent.putExtra("nastr54", nearZoneInterval);
		intent.putExtra("spisoc", spisocText);
		intent.putExtra("vibrat", whenToCalcText);
		intent.putExtra("ras_per_posl", rasPerPoslText);
		intent.putExtra("text_ras_per_posl", rasPerPoslLabel);
		intent.putExtra("nastr62", languageFilePath);
		intent.putExtra("ind_cor_pods", explanationsOn);
		startActivityForResult(intent, RAS_SETTINGS);
		
	}
	/**
	 * The file is one ";"-separated record read by fixed position. Menu rows: 0-2 are fields
	 * 110-112; row 3 is field 151 when a map app is installed, else field 169; rows 4-5 are fields
	 * 114-115; rows 6-7 are fields 17-18; row 8 is fields 3 and 4 joined by a space; row 9 is
	 * field 212 with explanationsOn, else field 211. The record needs at least 213 fields (212
	 * without explanationsOn). An empty or short file throws IndexOutOfBoundsException. split drops
	 * trailing empty fields, so empty fields at the end count as missing.
	 */
	public String[] loadItems() {
		String content = readLanguageFile(this);
		List<String> fields = new LinkedList<String>(Arrays.asList(content
				.split(";")));
		String rows = "";
		// Only i = 8, 80, 110-112, 113 and 116 do anything. Every other step of the loop is empty,
		// and each field is read at a fixed offset from one of these anchors.
		for (int i = 0; i < 121; i++) {
			if( i == 8){
				// Fields 17 and 18 are read here into locals that are not used, but they still
				// have to exist in the record.
				profileDefault = fields.get(i);
				noProfileName = fields.get(i+2);
				String saveProfileText = fields.get(i+9);
				String loadProfileText = fields.get(i+10);
			}
			if( i== 80){
				// The two field pairs are joined again with ";" so that the receiving screen gets
				// both parts in one extra.
				spisocText = fields.get(i) + ";" + fields.get(i + 1);
				rasPerPoslText = fields.get(i + 2) + ";"
						+ fields.get(i + 3);
				deleteProfileText = fields.get(i + 19);
				chooseProfileTitle = fields.get(i+28);
			}
			if (i >= 110 && i < 113)
				rows = rows + fields.get(i) + ";";
			if (i == 113) {
				cartSettingText = fields.get(i + 56);
				// Any one installed map package selects field 151 for row 3; with none, field 169
				// is used and noMapAppsFlag is set. Field 169 is read into cartSettingText in both
				// cases.
				if(mapAppInstalled || ymkAppInstalled || gmAppInstalled || mmAppInstalled )
					rows = rows + fields.get(i + 38) + ";";
				else{
					rows = rows + fields.get(i + 56) + ";";
					noMapAppsFlag = true;
				}
				rows = rows + fields.get(i + 1) + ";";
				rows = rows + fields.get(i + 2) + ";";
			}
			if (i == 116) {
				rows = rows + fields.get(17) + ";" + fields.get(18)
						+ ";";
				rows = rows + fields.get(3) + " " + fields.get(4)
						+ ";";
				if(explanationsOn)
					rows = rows + fields.get(i + 96);
				else 
					rows = rows + fields.get(i + 95);
				// Besides the rows, this reads labels for the sub-screens from fields 116,
				// 118-121, 151 and 184, so field 184 also has to be present.
				languageChooserTitle = fields.get(i);
				systemVolumeLabel = fields.get(i + 2);
				mediaVolumeLabel = fields.get(i + 3);
				whenToCalcText = fields.get(i + 4);
				rasPerPoslLabel = fields.get(i + 5);
				mapTitle = fields.get(i + 35);
				mediaText = fields.get(i+68);
			}
		}
		fields.clear();
		fields.remove(fields);
		return rows.split(";");
	}

	/**
	 * The language file path goes out under "nastr39", the key that other screens use for
	 * soundDirectory. CHG_DIR_CHOOSER reads it back under that key into languageFilePath.
	 */
	public void openDirChooser(){
		Intent intent = new Intent(this, Vibor_dir.class);
		intent.putExtra("nf", 1);
		intent.putExtra("nastr39", languageFilePath);
		intent.putExtra("d_v_p", languageChooserTitle);
		startActivityForResult(intent, CHG_DIR_CHOOSER);
	}
	/**
	 * Gets the same four install flags as loadItems used, so the chooser can offer only the apps
	 * that were found.
	 */
	public void openCartChooser(){
		Intent intent = new Intent(Spisoc.this,
				vibor_cart.class);
		intent.putExtra("zag", mapTitle);	
		intent.putExtra("vibr", selectedMap);
		intent.putExtra("map3", mapAppInstalled);
		intent.putExtra("ym1", ymkAppInstalled);
		intent.putExtra("gm2", gmAppInstalled);
		intent.putExtra("mm3", mmAppInstalled);
		intent.putExtra("ust_cart", cartSettingText);
		startActivityForResult(intent, CART_CHOOSER);
	}
	/**
	 * Sends the current profile name along with the labels from the language file. The
	 * PROFILE_CHOOSER result replaces the name and finishes.
	 */
	public void openProfileChooser(){
		Intent intent = new Intent(this,
				ViborProfil.class);
		intent.putExtra("v_p", chooseProfileTitle);
		intent.putExtra("b_p", noProfileName);
		intent.putExtra("udal", deleteProfileText);
		intent.putExtra("prof", profileName);
		startActivityForResult(intent, PROFILE_CHOOSER);
	}
	/**
	 * Packs every setting under the keys onCreate read, plus the profile, map, media and
	 * explanations state, then ends the activity with RESULT_OK. Each path that leaves the menu
	 * with a result goes through here.
	 */
	public void returnResultAndFinish(){
		Intent result = new Intent();
		result.putExtra("nastr0", settingFlags.get(0));
		result.putExtra("nastr1", settingFlags.get(1));
		result.putExtra("nastr2", settingFlags.get(2));
		result.putExtra("nastr3", settingFlags.get(3));
		result.putExtra("nastr4", settingFlags.get(4));
		result.putExtra("nastr5", settingFlags.get(5));
		result.putExtra("nastr6", settingFlags.get(6));
		result.putExtra("nastr7", settingFlags.get(7));
		result.putExtra("nastr8", settingFlags.get(8));
		result.putExtra("nastr9", settingFlags.get(27));
		result.putExtra("nastr10", settingFlags.get(9));
		result.putExtra("nastr11", settingFlags.get(10));
		result.putExtra("nastr12", settingFlags.get(28));
		result.putExtra("nastr13", settingFlags.get(11));
		result.putExtra("nastr14", settingFlags.get(12));
		result.putExtra("nastr15", settingFlags.get(13));
		result.putExtra("nastr16", settingFlags.get(14));
		result.putExtra("nastr17", settingFlags.get(26));
		result.putExtra("nastr18", settingFlags.get(15));
		result.putExtra("nastr19", settingFlags.get(16));
		result.putExtra("nastr20", settingFlags.get(17));
		result.putExtra("nastr21", settingFlags.get(18));
		result.putExtra("nastr22", settingFlags.get(19));
		result.putExtra("nastr23", settingFlags.get(20));
		result.putExtra("nastr24", settingFlags.get(21));
		result.putExtra("nastr25", settingFlags.get(22));
		result.putExtra("nastr26", settingFlags.get(23));
		result.putExtra("nastr27", settingFlags.get(24));
		result.putExtra("nastr28", settingFlags.get(25));
		result.putExtra("nastr29", systemVolume);
		result.putExtra("nastr30", mediaVolume);
		result.putExtra("nastr31", settingFlags.get(29));
		result.putExtra("nastr32", directionTimeInterval);
		result.putExtra("nastr33", azimuthTimeInterval);
		result.putExtra("nastr34", azimuthMixedDistance);
		result.putExtra("nastr35", countdown);
		result.putExtra("nastr36", radius);
		result.putExtra("nastr37", passedPointMargin);
		result.putExtra("nastr38", setting38Value);
		result.putExtra("nastr39", soundDirectory);
		result.putExtra("nastr40", directionDeviationLimit);
		result.putExtra("nastr41", setting41Value);
		result.putExtra("nastr42", updateInterval);
		result.putExtra("nastr43", directionDeviationInterval);
		result.putExtra("nastr44", azimuthDeviationInterval);
		result.putExtra("nastr45", azimuthHintDistance);
		result.putExtra("nastr46", azimuthMixedInterval);
		result.putExtra("nastr48", arrowValue);
		result.putExtra("nastr49", startZoneDistance);
		result.putExtra("nastr50", setting50Value);
		result.putExtra("nastr51", farZoneDistance);
		result.putExtra("nastr52", startZoneInterval);
		result.putExtra("nastr53", farZoneInterval);
		result.putExtra("nastr54", nearZoneInterval);
		result.putExtra("nastr55", fullHintInterval);
		result.putExtra("nastr56", announcePassed);
		result.putExtra("nastr57", announceElapsedTime);
		result.putExtra("nastr58", announceSpeedKmh);
		result.putExtra("nastr59", announceAltitude);
		result.putExtra("nastr60", announceDistanceLeft);
		result.putExtra("nastr61", announceTimeLeft);
		result.putExtra("nastr62", languageFilePath);
		// "sled" is always 0 from this screen.
		result.putExtra("sled", 0);
		result.putExtra("Prof", profileName);
		result.putExtra("ind_save_prof", saveProfileFlag);
		result.putExtra("ind_vib_prof", profileChosen);
		result.putExtra("upr_sel", manageSelectedFlag);
		result.putExtra("vibr", selectedMap);
		result.putExtra("in_media", inMedia);
		result.putExtra("ind_cor_pods", explanationsOn);
		setResult(RESULT_OK, result);
		finish();
	}
	/**
	 * Any result other than RESULT_OK is ignored, so cancelling a sub-screen changes nothing. In
	 * the switch, a case that ends in return keeps the menu open, and a case that ends in break
	 * falls through to returnResultAndFinish.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		
		if (resultCode == RESULT_OK) {
			// Returning from either settings screen switches the current profile name to the
			// no-profile name.
			if(requestCode == RAS_SETTINGS || requestCode == OTHER_SETTINGS){
				profileName = noProfileName;
				headerView.setText(profileName);
			}	
			switch (requestCode){
			case RAS_SETTINGS:
				settingFlags.set(1, data.getBooleanExtra("nastr1", false));
				settingFlags.set(2, data.getBooleanExtra("nastr2", false));
				settingFlags.set(3, data.getBooleanExtra("nastr3", false));
				settingFlags.set(5, data.getBooleanExtra("nastr5", false));
				settingFlags.set(6, data.getBooleanExtra("nastr6", false));
				settingFlags.set(7, data.getBooleanExtra("nastr7", false));
				settingFlags.set(8, data.getBooleanExtra("nastr8", false));
				settingFlags.set(9, data.getBooleanExtra("nastr10", false));
				settingFlags.set(10, data.getBooleanExtra("nastr11", false));
				settingFlags.set(11, data.getBooleanExtra("nastr13", false));
				settingFlags.set(12, data.getBooleanExtra("nastr14", false));
				settingFlags.set(29, data.getBooleanExtra("nastr31", false));
				directionTimeInterval = data.getIntExtra("nastr32", 0);
				azimuthTimeInterval = data.getIntExtra("nastr33", 0);
				azimuthMixedDistance = data.getIntExtra("nastr34", 0);
				directionDeviationLimit = data.getIntExtra("nastr40", 0);
				setting41Value = data.getIntExtra("nastr41", 0);
				directionDeviationInterval = data.getIntExtra("nastr43", 0);
				azimuthDeviationInterval = data.getIntExtra("nastr44", 0);
				azimuthHintDistance = data.getIntExtra("nastr45", 0);
				azimuthMixedInterval = data.getIntExtra("nastr46", 0);
				arrowValue = data.getIntExtra("nastr48", 0);
				startZoneDistance = data.getIntExtra("nastr49", 0);
				setting50Value = data.getIntExtra("nastr50", 0);
				farZoneDistance = data.getIntExtra("nastr51", 0);
				startZoneInterval = data.getIntExtra("nastr52", 0);
				farZoneInterval = data.getIntExtra("nastr53", 0);
				nearZoneInterval = data.getIntExtra("nastr54", 0);
				// After the copy, flag 19 (nastr22), which belongs to the other-settings group, is
				// set to match flag 1.
				if (settingFlags.get(1))
					settingFlags.set(19,true);
				else
					settingFlags.set(19,false);
				return;
			// The new language file path is stored, and the menu then finishes so the caller
			// receives it as nastr62.
			case CHG_DIR_CHOOSER:
				languageFilePath = data.getStringExtra("nastr39");
				break;
			// Only the two volumes and the media flag change here, and the menu stays open.
			case DISTANCE_BETWEEN_POINTS:
				systemVolume = data
				.getIntExtra("pr_int1", 0);
				mediaVolume = data
				.getIntExtra("pr_int2", 0);
				inMedia = data.getBooleanExtra("in_media", false);
				return;
			case OTHER_SETTINGS:
				settingFlags.set(27, data.getBooleanExtra("nastr9", false));
				settingFlags.set(28, data.getBooleanExtra("nastr12", false));
				settingFlags.set(13, data.getBooleanExtra("nastr15", false));
				settingFlags.set(14, data.getBooleanExtra("nastr16", false));
				settingFlags.set(15, data.getBooleanExtra("nastr18", false));
				settingFlags.set(16, data.getBooleanExtra("nastr19", false));
				settingFlags.set(17, data.getBooleanExtra("nastr20", false));
				settingFlags.set(18, data.getBooleanExtra("nastr21", false));
				settingFlags.set(19, data.getBooleanExtra("nastr22", false));
				settingFlags.set(20, data.getBooleanExtra("nastr23", false));
				settingFlags.set(21, data.getBooleanExtra("nastr24", false));
				settingFlags.set(22, data.getBooleanExtra("nastr25", false));
				settingFlags.set(23, data.getBooleanExtra("nastr26", false));
				settingFlags.set(24, data.getBooleanExtra("nastr27", false));
				settingFlags.set(26, data.getBooleanExtra("nastr17", false));
				settingFlags.set(0, data.getBooleanExtra("nastr0", false));
				settingFlags.set(4, data.getBooleanExtra("nastr4", false));
				countdown = data.getIntExtra("nastr35", 0);
				radius = data.getIntExtra("nastr36", 0);
				passedPointMargin = data.getIntExtra("nastr37", 0);
				setting38Value = data.getIntExtra("nastr38", 0);
				soundDirectory = data.getStringExtra("nastr39");
				fullHintInterval = data.getIntExtra("nastr55", 0);
				announcePassed = data.getBooleanExtra("nastr56", false);
				announceElapsedTime = data.getBooleanExtra("nastr57", false);
				announceSpeedKmh = data.getBooleanExtra("nastr58", false);
				announceAltitude = data.getBooleanExtra("nastr59", false);
				announceDistanceLeft = data.getBooleanExtra("nastr60", false);
				announceTimeLeft = data.getBooleanExtra("nastr61", false);
				return;
			// Updates flag 29, the zone values and updateInterval, which arrives under "pr_int1",
			// and then stays on the menu.
			case MAIN_SETTINGS_ACTIVITY:
				settingFlags.set(29, data.getBooleanExtra("nastr31", false));
				startZoneDistance = data.getIntExtra("nastr49", 0);
				setting50Value = data.getIntExtra("nastr50", 0);
				farZoneDistance = data.getIntExtra("nastr51", 0);
				startZoneInterval = data.getIntExtra("nastr52", 0);
				farZoneInterval = data.getIntExtra("nastr53", 0);
				nearZoneInterval = data.getIntExtra("nastr54", 0);
				updateInterval = data.getIntExtra("pr_int1", 0);
				return;
			// Any OK result from the editor sets saveProfileFlag and takes the name from "ime",
			// which may be null if the extra is missing.
			case EDIT_PROFILE_ACTIVITY:
				saveProfileFlag = true;
				profileName = data.getStringExtra("ime");
				break;
			case PROFILE_CHOOSER:
				profileChosen = data.getBooleanExtra("ind_vib_prof", false);
				profileName = data.getStringExtra("ime");
				break;
			case CART_CHOOSER:
				// When the user asks for the download page, selectedMap keeps its old value. The
				// screen still finishes.
				if(data.getBooleanExtra("sc_cart", false)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/d/map-apps"));
					startActivity(intent);
				}else
					selectedMap = data.getIntExtra("vibr", 0);
				break;
			default:
				return;
			}
		// Reached only from the break cases: CHG_DIR_CHOOSER, EDIT_PROFILE_ACTIVITY,
		// PROFILE_CHOOSER and CART_CHOOSER.
		returnResultAndFinish();
	    }
	}
	
	
	/**
	 * The order of steps matters here. The install flags, languageFilePath and explanationsOn must
	 * be set before setupList, because loadItems reads all of them. The profile header must be
	 * styled after setupList, because setupList may blank it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkedraschet);
		// These four results choose which field becomes row 3 and whether row 3 opens the chooser
		// or the download page.
		mapAppInstalled = isPackageInstalled("ru.ay_maps");
		ymkAppInstalled = isPackageInstalled("ru.shel.ymk_ay");
		gmAppInstalled =  isPackageInstalled("ru.shel.gm_ay");
		mmAppInstalled =  isPackageInstalled("ru.shel.mm_ay");
		TextView titleView = (TextView)findViewById(R.id.tx);
		titleView.setVisibility(View.GONE);
		headerView = (TextView) findViewById(R.id.tvData1);
		// 33 is only the initial capacity. Exactly 30 flags are added, in the key order described
		// at the field.
		settingFlags = new ArrayList<Boolean>(33);
		Intent launchIntent = this.getIntent();
		settingFlags.add(launchIntent.getBooleanExtra("nastr0", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr1", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr2", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr3", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr4", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr5", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr6", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr7", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr8", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr10", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr11", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr13", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr14", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr15", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr16", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr18", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr19", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr20", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr21", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr22", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr23", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr24", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr25", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr26", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr27", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr28", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr17", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr9", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr12", false));
		settingFlags.add(launchIntent.getBooleanExtra("nastr31", false));
		systemVolume = launchIntent.getIntExtra("nastr29", 0);
		mediaVolume = launchIntent.getIntExtra("nastr30", 0);
		directionTimeInterval = launchIntent.getIntExtra("nastr32", 0);
		azimuthTimeInterval = launchIntent.getIntExtra("nastr33", 0);
		azimuthMixedDistance = launchIntent.getIntExtra("nastr34", 0);
		countdown = launchIntent.getIntExtra("nastr35", 0);
		radius = launchIntent.getIntExtra("nastr36", 0);
		passedPointMargin = launchIntent.getIntExtra("nastr37", 0);
		setting38Value = launchIntent.getIntExtra("nastr38", 0);
		soundDirectory = launchIntent.getStringExtra("nastr39");
		directionDeviationLimit = launchIntent.getIntExtra("nastr40", 0);
		setting41Value = launchIntent.getIntExtra("nastr41", 0);
		updateInterval = launchIntent.getIntExtra("nastr42", 0);
		directionDeviationInterval = launchIntent.getIntExtra("nastr43", 0);
		azimuthDeviationInterval = launchIntent.getIntExtra("nastr44", 0);
		azimuthHintDistance = launchIntent.getIntExtra("nastr45", 0);
		azimuthMixedInterval = launchIntent.getIntExtra("nastr46", 0);
		arrowValue = launchIntent.getIntExtra("nastr48", 0);
		startZoneDistance = launchIntent.getIntExtra("nastr49", 0);
		setting50Value = launchIntent.getIntExtra("nastr50", 0);
		farZoneDistance = launchIntent.getIntExtra("nastr51", 0);
		startZoneInterval = launchIntent.getIntExtra("nastr52", 0);
		farZoneInterval = launchIntent.getIntExtra("nastr53", 0);
		nearZoneInterval = launchIntent.getIntExtra("nastr54", 0);
		fullHintInterval = launchIntent.getIntExtra("nastr55", 0);
		announcePassed = launchIntent.getBooleanExtra("nastr56", false);
		announceElapsedTime = launchIntent.getBooleanExtra("nastr57", false);
		announceSpeedKmh = launchIntent.getBooleanExtra("nastr58", false);
		announceAltitude = launchIntent.getBooleanExtra("nastr59", false);
		announceDistanceLeft = launchIntent.getBooleanExtra("nastr60", false);
		announceTimeLeft = launchIntent.getBooleanExtra("nastr61", false);
		// languageFilePath must be non-null and point to a file with enough fields, or setupList
		// throws.
		languageFilePath = launchIntent.getStringExtra("nastr62");
		profileName = launchIntent.getStringExtra("Prof");
		selectedMap = launchIntent.getIntExtra("vibr", 0);
		inMedia = launchIntent.getBooleanExtra("in_media", false);
		explanationsOn = launchIntent.getBooleanExtra("ind_cor_pods", false);
		listView = (ListView) findViewById(R.id.lvMain);
		// When flag 25 is not set, setupList clears the header text. A non-null profile name then
		// restyles the header with the name on a dark blue background.
		setupList();
		if(profileName != null){
			headerView.setGravity(Gravity.CENTER_HORIZONTAL);
			int color = Color.parseColor("#00008B");
			headerView.setBackgroundColor(color);
			color = Color.parseColor("#FFFFFF");
			headerView.setTextColor(color);
			headerView.setText(profileName);
			
		}
		// The positions match the row order built by loadItems: 0 distance and volumes, 1
		// calculation method, 2 other settings, 3 map, 4 flag 25, 5 language file, 6 edit profile,
		// 7 choose profile, 8 manageSelectedFlag, 9 explanations toggle.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if(position == 0)
					openDistanceActivity();
				else if (position == 1){
					// The stored "ru_us" preference chooses between the str and strus resources.
					// If it is missing, it counts as false and the strus text is used.
					boolean russian = getSharedPreferences("AyAyfree_data", MODE_PRIVATE).getBoolean("ru_us", false);
					String message = "";
					if(russian)
						message = getString(R.string.str10);
					else
						message = getString(R.string.strus10);
					showWarningThen(message, 10);
				}
				else if(position == 2){
					boolean russian = getSharedPreferences("AyAyfree_data", MODE_PRIVATE).getBoolean("ru_us", false);
					String message = "";
					if(russian)
						message = getString(R.string.str8);
					else
						message = getString(R.string.strus8);
					showWarningThen(message, 8);
				}
				else if(position == 3){
					// With no map app found, this opens the download page, sets selectedMap to 1 and
					// returns to the caller at once.
					if(noMapAppsFlag){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/d/map-apps"));
						startActivity(intent);
						selectedMap = 1;
						returnResultAndFinish();
					}else{
						boolean russian = getSharedPreferences("AyAyfree_data", MODE_PRIVATE).getBoolean("ru_us", false);
						String message = "";
						if(russian)
							message = getString(R.string.str13);
						else
							message = getString(R.string.strus13);
						showWarningThen(message, 13);
					}
					
				}
				else if(position == 4)
					// программа просмотрена
				{
					setRestoreDefaults();
					returnResultAndFinish();
				}
				else if(position == 5)
					openDirChooser();
				else if(position == 6)
					openEditProfile();
				else if(position == 7)
					openProfileChooser();
				else if(position == 8){
					// Sets the flag and returns to the caller right away without opening any
					// screen.
					manageSelectedFlag = true;
					returnResultAndFinish();
				}else if(position == 9){
					// Flips explanationsOn and finishes, so the caller receives the new value as
					// ind_cor_pods.
					if(explanationsOn)
						explanationsOn = false;
					else
						explanationsOn = true;
					returnResultAndFinish();
				}
				else 
					return;
			}
		});

	}
	/**
	 * Back always sends the full result first through returnResultAndFinish, then hands the key to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) returnResultAndFinish();
		return super.onKeyDown(keyCode, event);
	}

}
