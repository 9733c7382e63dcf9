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

/**
 * Menu screen that receives the whole settings state as intent extras, opens sub-screens from its
 * rows, and hands the full state back through returnResultAndFinish. The keys sent back must match
 * the keys read in onCreate.
 */
public class Spisoc extends Activity {
	
	/**
	 * List positions do not follow the extra key numbers: 0-8 hold nastr0-8, 9-10 nastr10-11,
	 * 11-12 nastr13-14, 13-14 nastr15-16, 15-24 nastr18-27, 25 nastr28, 26 nastr17, 27 nastr9, 28
	 * nastr12, 29 nastr31. Every get and set below relies on this mapping.
	 */
	ArrayList<Boolean> settingFlags;
	String headerText, spisocText, rasPerPoslText, rasPerPoslLabel,
	directoryPath, vibrationText, deleteProfileText, name1, name2,
	nastr39Text;
	int prInt1, prInt2, setting49Value=0, setting50Value=0, setting51Value=0;
	TextView headerView;
	ListView listView;
	final int RAS_SETTINGS = 1;
	final int OTHER_SETTINGS = 4;
	final int CHG_DIR_CHOOSER = 2;
	final int DISTANCE_BETWEEN_POINTS = 3;
	final int MAIN_SETTINGS_ACTIVITY = 5;
	final int EDIT_PROFILE_ACTIVITY = 6;
	final int PROFILE_CHOOSER = 7;
	final int CART_CHOOSER = 8;
	String cartSettingText, profileDefault, profileBackup, dataFilePath, profileListValue, mediaText;
	String profileName;
	boolean saveProfileFlag, vibProfileFlag, manageSelectedFlag;
	int setting32Value, setting33Value, setting34Value, vibrMode, setting35Value, setting36Value,
	setting37Value, setting38Value, setting40Value, setting41Value, setting42Value, setting43Value,
			setting44Value, setting45Value, setting46Value,setting48Value, setting52Value, setting53Value,
			setting54Value, setting55Value;
	boolean option56, option57, option58, option59, option60, option61, noMapAppsFlag;
	boolean mapAppInstalled, ymkAppInstalled, gmAppInstalled, mmAppInstalled, inMedia, corPodsFlag;
	ArrayAdapter listAdapter;
	
	/**
	 * Returns true when any installed package name contains the given text, so a longer name that
	 * includes it also counts. Only packages visible to this app are listed.
	 */
	private boolean isPackageInstalled(String nazv){  
		List<ApplicationInfo> packages;
		PackageManager pm;
		boolean pack = false;
		pm = getApplication().getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.contains(nazv)){
				pack = true;
				break;
				}
			}
		return pack;
	  }
	/**
	 * Without corPodsFlag the action runs at once and the message is never shown. With it, the
	 * dialog cannot be dismissed by back or an outside touch, so the action runs only after OK.
	 */
	public void showWarningThen(String message, final int code){
		if(!corPodsFlag){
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
	 * The codes match the menu rows: 10 is row 1, 8 is row 2 and 13 is row 3. Any other code does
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
	public void openDistanceActivity(){
		Intent intent2 = new Intent(this, VremRasstoanie.class);
		intent2.putExtra("pr_int1", prInt1);
		intent2.putExtra("pr_int2", prInt2);
		intent2.putExtra("prov", 1);
		intent2.putExtra("ime1", name1);
		intent2.putExtra("ime2", name2);
		intent2.putExtra("in_media", inMedia);
		intent2.putExtra("tx_media", mediaText);
		startActivityForResult(intent2, DISTANCE_BETWEEN_POINTS);
	}
	/**
	 * Reads the data file and builds the ten menu rows. loadItems throws if the file holds too few
	 * fields.
	 */
	public void setupList(){
		listAdapter = new ArrayAdapter<String>(this, R.layout.spisoctext,
				loadItems());
		listView.setAdapter(listAdapter);
		// setSeenFlag only sets flag 25 again, so the header is left as it is when the flag is
		// already set.
		if(settingFlags.get(25))
				setSeenFlag();
		else{
			headerView.setTextColor(Color.parseColor("#FFFFFF"));
			headerView.setBackgroundColor(Color.parseColor("#000000"));
		    headerView.setText("");
		}
	}
	public void setSeenFlag(){
		settingFlags.set(25, true);
	}
	public void openOtherSettings(){
		Intent intent1 = new Intent(this, ProchieNastroici.class);
		intent1.putExtra("nastr0", settingFlags.get(0));
		intent1.putExtra("nastr4", settingFlags.get(4));
		intent1.putExtra("nastr9", settingFlags.get(27));
		intent1.putExtra("nastr12", settingFlags.get(28));
		intent1.putExtra("nastr15", settingFlags.get(13));
		intent1.putExtra("nastr16", settingFlags.get(14));
		intent1.putExtra("nastr17", settingFlags.get(26));
		intent1.putExtra("nastr18", settingFlags.get(15));
		intent1.putExtra("nastr19", settingFlags.get(16));
		intent1.putExtra("nastr20", settingFlags.get(17));
		intent1.putExtra("nastr21", settingFlags.get(18));
		intent1.putExtra("nastr22", settingFlags.get(19));
		intent1.putExtra("nastr23", settingFlags.get(20));
		intent1.putExtra("nastr24", settingFlags.get(21));
		intent1.putExtra("nastr25", settingFlags.get(22));
		intent1.putExtra("nastr26", settingFlags.get(23));
		intent1.putExtra("nastr27", settingFlags.get(24));
		intent1.putExtra("nastr35", setting35Value);
		intent1.putExtra("nastr36", setting36Value);
		intent1.putExtra("nastr37", setting37Value);
		intent1.putExtra("nastr38", setting38Value);
		intent1.putExtra("nastr39", nastr39Text);
		intent1.putExtra("nastr55", setting55Value);
		intent1.putExtra("nastr56", option56);
		intent1.putExtra("nastr57", option57);
		intent1.putExtra("nastr58", option58);
		intent1.putExtra("nastr59", option59);
		intent1.putExtra("nastr60", option60);
		intent1.putExtra("nastr61", option61);
		intent1.putExtra("nastr62", dataFilePath);
		startActivityForResult(intent1, OTHER_SETTINGS);
	}
	/**
	 * Returns the file's lines joined with no separator, so a field broken across lines is read as
	 * one field. A missing file is created and read as empty. A read error returns whatever was
	 * read before it, or "".
	 */
	public String readSavedFile(Activity activity) {
		String strPath = dataFilePath;
	    String data = "";
	    File profDir = new File(strPath);
	    // An empty child name gives the same path as dataFilePath itself.
	    File f = new File(profDir, "");
	    if (!f.exists()) {
	        try {
	            f.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    FileReader fileReader;
	    try {
	        fileReader = new FileReader(f);
	        BufferedReader reader = new BufferedReader(fileReader);
	        String line = "";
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
	public void openEditProfile(){
		Intent intent5 = new Intent(this, RedactActivity.class);
		String ime = profileName;
		// The default and backup profiles go to the editor with an empty name; no profile name
		// (null) shows empty there too.
		if(profileDefault.equals(profileName) || profileBackup.equals(profileName))
			ime = "";
		intent5.putExtra("ime", ime);
		startActivityForResult(intent5, EDIT_PROFILE_ACTIVITY);
		
	}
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
		intent.putExtra("nastr32", setting32Value);
		intent.putExtra("nastr33", setting33Value);
		intent.putExtra("nastr34", setting34Value);
		intent.putExtra("nastr40", setting40Value);
		intent.putExtra("nastr41", setting41Value);
		intent.putExtra("nastr43", setting43Value);
		intent.putExtra("nastr44", setting44Value);
		intent.putExtra("nastr45", setting45Value);
		intent.putExtra("nastr46", setting46Value);
		intent.putExtra("nastr48", setting48Value);
		intent.putExtra("nastr49", setting49Value);
		intent.putExtra("nastr50", setting50Value);
		intent.putExtra("nastr51", setting51Value);
		intent.putExtra("nastr52", setting52Value);
		intent.putExtra("nastr53", setting53Value);
		intent.putExtra("nastr54", setting54Value);
		intent.putExtra("spisoc", spisocText);
		intent.putExtra("vibrat", vibrationText);
		intent.putExtra("ras_per_posl", rasPerPoslText);
		intent.putExtra("text_ras_per_posl", rasPerPoslLabel);
		intent.putExtra("nastr62", dataFilePath);
		intent.putExtra("ind_cor_pods", corPodsFlag);
		startActivityForResult(intent, RAS_SETTINGS);
		
	}
	/**
	 * The file is one ";"-separated record read by fixed position. Menu rows: 0-2 are fields
	 * 110-112; row 3 is field 151 when a map app is installed, else field 169; rows 4-5 are fields
	 * 114-115; rows 6-7 are fields 17-18; row 8 is fields 3 and 4 joined by a space; row 9 is
	 * field 212 with corPodsFlag, else field 211. The record needs at least 213 fields (212
	 * without corPodsFlag). An empty or short file throws IndexOutOfBoundsException. split drops
	 * trailing empty fields, so empty fields at the end count as missing.
	 */
	public String[] loadItems() {
		String vrem = readSavedFile(this);
		List<String> list = new LinkedList<String>(Arrays.asList(vrem
				.split(";")));
		String s = "";
		// Only passes with i = 8, 80, 110-113 and 116 do anything; the rest are empty.
		for (int i = 0; i < 121; i++) {
			if( i == 8){
				// These are fields 8 and 10.
				profileDefault = list.get(i);
				profileBackup = list.get(i+2);
				String profileName1 = list.get(i+9);
				String parentProfileName = list.get(i+10);
			}
			if( i== 80){
				// Fields 80-81 and 82-83 are kept as pairs with the ";" between them put back.
				// Fields 99 and 108 follow.
				spisocText = list.get(i) + ";" + list.get(i + 1);
				rasPerPoslText = list.get(i + 2) + ";"
						+ list.get(i + 3);
				deleteProfileText = list.get(i + 19);
				profileListValue = list.get(i+28);
			}
			if (i >= 110 && i < 113)
				s = s + list.get(i) + ";";
			if (i == 113) {
				// Field 169 is both the fallback row text and the text passed to the map chooser.
				cartSettingText = list.get(i + 56);
				if(mapAppInstalled || ymkAppInstalled || gmAppInstalled || mmAppInstalled )
					s = s + list.get(i + 38) + ";";
				else{
					s = s + list.get(i + 56) + ";";
					// This flag is only ever set to true. Row 3 then opens the download page
					// instead of the chooser.
					noMapAppsFlag = true;
				}
				s = s + list.get(i + 1) + ";";
				s = s + list.get(i + 2) + ";";
			}
			if (i == 116) {
				// These read the fixed fields 17, 18, 3 and 4, not offsets from i.
				s = s + list.get(17) + ";" + list.get(18)
						+ ";";
				s = s + list.get(3) + " " + list.get(4)
						+ ";";
				// The last row has no trailing ";". The split below gives the same ten items
				// either way.
				if(corPodsFlag)
					s = s + list.get(i + 96);
				else 
					s = s + list.get(i + 95);
				// These are fields 116, 118-121, 151 and 184.
				directoryPath = list.get(i);
				name1 = list.get(i + 2);
				name2 = list.get(i + 3);
				vibrationText = list.get(i + 4);
				rasPerPoslLabel = list.get(i + 5);
				headerText = list.get(i + 35);
				mediaText = list.get(i+68);
			}
		}
		list.clear();
		list.remove(list);
		// The item order here is the position order the click handler in onCreate relies on.
		String[] mas = s.split(";");
		return mas;
	}

	public void openDirChooser(){
		Intent intent2 = new Intent(this, Vibor_dir.class);
		intent2.putExtra("nf", 1);
		intent2.putExtra("nastr39", dataFilePath);
		intent2.putExtra("d_v_p", directoryPath);
		startActivityForResult(intent2, CHG_DIR_CHOOSER);
	}
	public void openCartChooser(){
		// The chooser gets all four install results and the field 169 text.
		Intent intent8 = new Intent(Spisoc.this,
				vibor_cart.class);
		intent8.putExtra("zag", headerText);	
		intent8.putExtra("vibr", vibrMode);
		intent8.putExtra("map3", mapAppInstalled);
		intent8.putExtra("ym1", ymkAppInstalled);
		intent8.putExtra("gm2", gmAppInstalled);
		intent8.putExtra("mm3", mmAppInstalled);
		intent8.putExtra("ust_cart", cartSettingText);
		startActivityForResult(intent8, CART_CHOOSER);
	}
	public void openProfileChooser(){
		Intent p = new Intent(this,
				ViborProfil.class);
		p.putExtra("v_p", profileListValue);
		p.putExtra("b_p", profileBackup);
		p.putExtra("udal", deleteProfileText);
		p.putExtra("prof", profileName);
		startActivityForResult(p, PROFILE_CHOOSER);
	}
	/**
	 * Sends back every value read in onCreate, with any edits, under the same keys. "sled" is
	 * always 0. The result is always RESULT_OK, so the caller applies the state even when nothing
	 * changed.
	 */
	public void returnResultAndFinish(){
		Intent in0 = new Intent();
		in0.putExtra("nastr0", settingFlags.get(0));
		in0.putExtra("nastr1", settingFlags.get(1));
		in0.putExtra("nastr2", settingFlags.get(2));
		in0.putExtra("nastr3", settingFlags.get(3));
		in0.putExtra("nastr4", settingFlags.get(4));
		in0.putExtra("nastr5", settingFlags.get(5));
		in0.putExtra("nastr6", settingFlags.get(6));
		in0.putExtra("nastr7", settingFlags.get(7));
		in0.putExtra("nastr8", settingFlags.get(8));
		in0.putExtra("nastr9", settingFlags.get(27));
		in0.putExtra("nastr10", settingFlags.get(9));
		in0.putExtra("nastr11", settingFlags.get(10));
		in0.putExtra("nastr12", settingFlags.get(28));
		in0.putExtra("nastr13", settingFlags.get(11));
		in0.putExtra("nastr14", settingFlags.get(12));
		in0.putExtra("nastr15", settingFlags.get(13));
		in0.putExtra("nastr16", settingFlags.get(14));
		in0.putExtra("nastr17", settingFlags.get(26));
		in0.putExtra("nastr18", settingFlags.get(15));
		in0.putExtra("nastr19", settingFlags.get(16));
		in0.putExtra("nastr20", settingFlags.get(17));
		in0.putExtra("nastr21", settingFlags.get(18));
		in0.putExtra("nastr22", settingFlags.get(19));
		in0.putExtra("nastr23", settingFlags.get(20));
		in0.putExtra("nastr24", settingFlags.get(21));
		in0.putExtra("nastr25", settingFlags.get(22));
		in0.putExtra("nastr26", settingFlags.get(23));
		in0.putExtra("nastr27", settingFlags.get(24));
		in0.putExtra("nastr28", settingFlags.get(25));
		in0.putExtra("nastr29", prInt1);
		in0.putExtra("nastr30", prInt2);
		in0.putExtra("nastr31", settingFlags.get(29));
		in0.putExtra("nastr32", setting32Value);
		in0.putExtra("nastr33", setting33Value);
		in0.putExtra("nastr34", setting34Value);
		in0.putExtra("nastr35", setting35Value);
		in0.putExtra("nastr36", setting36Value);
		in0.putExtra("nastr37", setting37Value);
		in0.putExtra("nastr38", setting38Value);
		in0.putExtra("nastr39", nastr39Text);
		in0.putExtra("nastr40", setting40Value);
		in0.putExtra("nastr41", setting41Value);
		in0.putExtra("nastr42", setting42Value);
		in0.putExtra("nastr43", setting43Value);
		in0.putExtra("nastr44", setting44Value);
		in0.putExtra("nastr45", setting45Value);
		in0.putExtra("nastr46", setting46Value);
		in0.putExtra("nastr48", setting48Value);
		in0.putExtra("nastr49", setting49Value);
		in0.putExtra("nastr50", setting50Value);
		in0.putExtra("nastr51", setting51Value);
		in0.putExtra("nastr52", setting52Value);
		in0.putExtra("nastr53", setting53Value);
		in0.putExtra("nastr54", setting54Value);
		in0.putExtra("nastr55", setting55Value);
		in0.putExtra("nastr56", option56);
		in0.putExtra("nastr57", option57);
		in0.putExtra("nastr58", option58);
		in0.putExtra("nastr59", option59);
		in0.putExtra("nastr60", option60);
		in0.putExtra("nastr61", option61);
		in0.putExtra("nastr62", dataFilePath);
		in0.putExtra("sled", 0);
		in0.putExtra("Prof", profileName);
		in0.putExtra("ind_save_prof", saveProfileFlag);
		in0.putExtra("ind_vib_prof", vibProfileFlag);
		in0.putExtra("upr_sel", manageSelectedFlag);
		in0.putExtra("vibr", vibrMode);
		in0.putExtra("in_media", inMedia);
		in0.putExtra("ind_cor_pods", corPodsFlag);
		setResult(RESULT_OK, in0);
		finish();
	}
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		
		// A cancelled sub-screen leaves the state and this screen untouched.
		if (resultCode == RESULT_OK) {
			// Returning from either settings screen switches the current profile name to the
			// backup profile.
			if(requestCode == RAS_SETTINGS || requestCode == OTHER_SETTINGS){
				profileName = profileBackup;
				headerView.setText(profileName);
			}	
			// Cases that return keep this screen open. Cases that break finish it and report to
			// the caller.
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
				setting32Value = data.getIntExtra("nastr32", 0);
				setting33Value = data.getIntExtra("nastr33", 0);
				setting34Value = data.getIntExtra("nastr34", 0);
				setting40Value = data.getIntExtra("nastr40", 0);
				setting41Value = data.getIntExtra("nastr41", 0);
				setting43Value = data.getIntExtra("nastr43", 0);
				setting44Value = data.getIntExtra("nastr44", 0);
				setting45Value = data.getIntExtra("nastr45", 0);
				setting46Value = data.getIntExtra("nastr46", 0);
				setting48Value = data.getIntExtra("nastr48", 0);
				setting49Value = data.getIntExtra("nastr49", 0);
				setting50Value = data.getIntExtra("nastr50", 0);
				setting51Value = data.getIntExtra("nastr51", 0);
				setting52Value = data.getIntExtra("nastr52", 0);
				setting53Value = data.getIntExtra("nastr53", 0);
				setting54Value = data.getIntExtra("nastr54", 0);
				// Flag 19 (nastr22) is forced to mirror flag 1 (nastr1).
				if (settingFlags.get(1))
					settingFlags.set(19,true);
				else
					settingFlags.set(19,false);
				return;
			case CHG_DIR_CHOOSER:
				dataFilePath = data.getStringExtra("nastr39");
				break;
			case DISTANCE_BETWEEN_POINTS:
				prInt1 = data
				.getIntExtra("pr_int1", 0);
				prInt2 = data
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
				setting35Value = data.getIntExtra("nastr35", 0);
				setting36Value = data.getIntExtra("nastr36", 0);
				setting37Value = data.getIntExtra("nastr37", 0);
				setting38Value = data.getIntExtra("nastr38", 0);
				nastr39Text = data.getStringExtra("nastr39");
				setting55Value = data.getIntExtra("nastr55", 0);
				option56 = data.getBooleanExtra("nastr56", false);
				option57 = data.getBooleanExtra("nastr57", false);
				option58 = data.getBooleanExtra("nastr58", false);
				option59 = data.getBooleanExtra("nastr59", false);
				option60 = data.getBooleanExtra("nastr60", false);
				option61 = data.getBooleanExtra("nastr61", false);
				return;
			case MAIN_SETTINGS_ACTIVITY:
				settingFlags.set(29, data.getBooleanExtra("nastr31", false));
				setting49Value = data.getIntExtra("nastr49", 0);
				setting50Value = data.getIntExtra("nastr50", 0);
				setting51Value = data.getIntExtra("nastr51", 0);
				setting52Value = data.getIntExtra("nastr52", 0);
				setting53Value = data.getIntExtra("nastr53", 0);
				setting54Value = data.getIntExtra("nastr54", 0);
				setting42Value = data.getIntExtra("pr_int1", 0);
				return;
			case EDIT_PROFILE_ACTIVITY:
				saveProfileFlag = true;
				profileName = data.getStringExtra("ime");
				break;
			case PROFILE_CHOOSER:
				vibProfileFlag = data.getBooleanExtra("ind_vib_prof", false);
				profileName = data.getStringExtra("ime");
				break;
			case CART_CHOOSER:
				// When the user asks for the download page, vibrMode keeps its old value. The
				// screen still finishes.
				if(data.getBooleanExtra("sc_cart", false)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/d/map-apps"));
					startActivity(intent);
				}else
					vibrMode = data.getIntExtra("vibr", 0);
				break;
			default:
				return;
			}
		returnResultAndFinish();
	    }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkedraschet);
		// These must be set before setupList, because loadItems uses them to pick the row 3 text
		// and to set noMapAppsFlag.
		mapAppInstalled = isPackageInstalled("ru.ay_maps");
		ymkAppInstalled = isPackageInstalled("ru.shel.ymk_ay");
		gmAppInstalled =  isPackageInstalled("ru.shel.gm_ay");
		mmAppInstalled =  isPackageInstalled("ru.shel.mm_ay");
		TextView tx = (TextView)findViewById(R.id.tx);
		tx.setVisibility(View.GONE);
		headerView = (TextView) findViewById(R.id.tvData1);
		// The order of the add calls defines the indices of settingFlags; see the mapping at the
		// field. 33 is only an initial capacity, and 30 entries are added.
		settingFlags = new ArrayList<Boolean>(33);
		Intent in = this.getIntent();
		settingFlags.add(in.getBooleanExtra("nastr0", false));
		settingFlags.add(in.getBooleanExtra("nastr1", false));
		settingFlags.add(in.getBooleanExtra("nastr2", false));
		settingFlags.add(in.getBooleanExtra("nastr3", false));
		settingFlags.add(in.getBooleanExtra("nastr4", false));
		settingFlags.add(in.getBooleanExtra("nastr5", false));
		settingFlags.add(in.getBooleanExtra("nastr6", false));
		settingFlags.add(in.getBooleanExtra("nastr7", false));
		settingFlags.add(in.getBooleanExtra("nastr8", false));
		settingFlags.add(in.getBooleanExtra("nastr10", false));
		settingFlags.add(in.getBooleanExtra("nastr11", false));
		settingFlags.add(in.getBooleanExtra("nastr13", false));
		settingFlags.add(in.getBooleanExtra("nastr14", false));
		settingFlags.add(in.getBooleanExtra("nastr15", false));
		settingFlags.add(in.getBooleanExtra("nastr16", false));
		settingFlags.add(in.getBooleanExtra("nastr18", false));
		settingFlags.add(in.getBooleanExtra("nastr19", false));
		settingFlags.add(in.getBooleanExtra("nastr20", false));
		settingFlags.add(in.getBooleanExtra("nastr21", false));
		settingFlags.add(in.getBooleanExtra("nastr22", false));
		settingFlags.add(in.getBooleanExtra("nastr23", false));
		settingFlags.add(in.getBooleanExtra("nastr24", false));
		settingFlags.add(in.getBooleanExtra("nastr25", false));
		settingFlags.add(in.getBooleanExtra("nastr26", false));
		settingFlags.add(in.getBooleanExtra("nastr27", false));
		settingFlags.add(in.getBooleanExtra("nastr28", false));
		settingFlags.add(in.getBooleanExtra("nastr17", false));
		settingFlags.add(in.getBooleanExtra("nastr9", false));
		settingFlags.add(in.getBooleanExtra("nastr12", false));
		settingFlags.add(in.getBooleanExtra("nastr31", false));
		prInt1 = in.getIntExtra("nastr29", 0);
		prInt2 = in.getIntExtra("nastr30", 0);
		setting32Value = in.getIntExtra("nastr32", 0);
		setting33Value = in.getIntExtra("nastr33", 0);
		setting34Value = in.getIntExtra("nastr34", 0);
		setting35Value = in.getIntExtra("nastr35", 0);
		setting36Value = in.getIntExtra("nastr36", 0);
		setting37Value = in.getIntExtra("nastr37", 0);
		setting38Value = in.getIntExtra("nastr38", 0);
		nastr39Text = in.getStringExtra("nastr39");
		setting40Value = in.getIntExtra("nastr40", 0);
		setting41Value = in.getIntExtra("nastr41", 0);
		setting42Value = in.getIntExtra("nastr42", 0);
		setting43Value = in.getIntExtra("nastr43", 0);
		setting44Value = in.getIntExtra("nastr44", 0);
		setting45Value = in.getIntExtra("nastr45", 0);
		setting46Value = in.getIntExtra("nastr46", 0);
		setting48Value = in.getIntExtra("nastr48", 0);
		setting49Value = in.getIntExtra("nastr49", 0);
		setting50Value = in.getIntExtra("nastr50", 0);
		setting51Value = in.getIntExtra("nastr51", 0);
		setting52Value = in.getIntExtra("nastr52", 0);
		setting53Value = in.getIntExtra("nastr53", 0);
		setting54Value = in.getIntExtra("nastr54", 0);
		setting55Value = in.getIntExtra("nastr55", 0);
		option56 = in.getBooleanExtra("nastr56", false);
		option57 = in.getBooleanExtra("nastr57", false);
		option58 = in.getBooleanExtra("nastr58", false);
		option59 = in.getBooleanExtra("nastr59", false);
		option60 = in.getBooleanExtra("nastr60", false);
		option61 = in.getBooleanExtra("nastr61", false);
		dataFilePath = in.getStringExtra("nastr62");
		profileName = in.getStringExtra("Prof");
		vibrMode = in.getIntExtra("vibr", 0);
		inMedia = in.getBooleanExtra("in_media", false);
		corPodsFlag = in.getBooleanExtra("ind_cor_pods", false);
		listView = (ListView) findViewById(R.id.lvMain);
		// This must run before the header styling below, so that a non-null profile name overrides
		// the plain header set in setupList.
		setupList();
		if(profileName != null){
			headerView.setGravity(Gravity.CENTER_HORIZONTAL);
			int t = Color.parseColor("#00008B");
			headerView.setBackgroundColor(t);
			t = Color.parseColor("#FFFFFF");
			headerView.setTextColor(t);
			headerView.setText(profileName);
			
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Positions follow the row order built by loadItems.
				if(position == 0)
					openDistanceActivity();
				else if (position == 1){
					// "ru_us" set to true selects the str texts; false selects the strus texts.
					boolean vis = getSharedPreferences("AyAyfree_data", MODE_PRIVATE).getBoolean("ru_us", false);
					String error = "";
					if(vis)
						error = getString(R.string.str10);
					else
						error = getString(R.string.strus10);
					showWarningThen(error, 10);
				}
				else if(position == 2){
					boolean vis = getSharedPreferences("AyAyfree_data", MODE_PRIVATE).getBoolean("ru_us", false);
					String error = "";
					if(vis)
						error = getString(R.string.str8);
					else
						error = getString(R.string.strus8);
					showWarningThen(error, 8);
				}
				else if(position == 3){
					// With no map app found, this opens the download page, sets vibrMode to 1 and
					// returns to the caller at once.
					if(noMapAppsFlag){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/d/map-apps"));
						startActivity(intent);
						vibrMode = 1;
						returnResultAndFinish();
					}else{
						boolean vis = getSharedPreferences("AyAyfree_data", MODE_PRIVATE).getBoolean("ru_us", false);
						String error = "";
						if(vis)
							error = getString(R.string.str13);
						else
							error = getString(R.string.strus13);
						showWarningThen(error, 13);
					}
					
				}
				else if(position == 4)
					// программа просмотрена
				{
					setSeenFlag();
					returnResultAndFinish();
				}
				else if(position == 5)
					openDirChooser();
				else if(position == 6)
					openEditProfile();
				else if(position == 7)
					openProfileChooser();
				else if(position == 8){
					manageSelectedFlag = true;
					returnResultAndFinish();
				}else if(position == 9){
					// The toggled value goes back to the caller. This screen is not rebuilt, so
					// the row 9 text does not change before it finishes.
					if(corPodsFlag)
						corPodsFlag = false;
					else
						corPodsFlag = true;
					returnResultAndFinish();
				}
				else 
					return;
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back still returns the current state as RESULT_OK rather than a cancel.
		if (keyCode==KeyEvent.KEYCODE_BACK) returnResultAndFinish();
		return super.onKeyDown(keyCode, event);
	}

}
