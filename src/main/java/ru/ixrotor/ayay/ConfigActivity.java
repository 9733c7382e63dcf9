/*
 * Configures a home-screen widget or a launcher shortcut that points at a chosen route point.
 * onCreate reads the widget id and closes if there is none, sets a cancelled result, loads
 * positions and colours with vibratNastr and the route text with vibiratMarshPervonach, then opens
 * point selection. Results chain through onActivityResult. Request 1 yields a point, whose
 * coordinates go into the static latitude and longitude before the profile chooser (request 3)
 * opens. Request 2 returns a route from the full route list and may reopen point selection.
 * onClick saves the label, coordinates, colour and profile under keys suffixed with the widget id,
 * and/or broadcasts a shortcut install, then closes.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import storage.SdFiles;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ConfigActivity extends Activity {
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    RadioButton rbWidget, rbIcon;
    EditText etText;
    int marshrutPos, selPos;
	/**
	 * Static, so the last picked coordinates outlive this instance; they stay 0 until a point with
	 * a positive index is picked.
	 */
	static double latitude = 0;
	static double longitude = 0;
	Intent resultValue;
	String marshrutText, profil, appDir, backgroundColor, textColor, pointName;
	boolean widgetWasChecked, iconWasChecked; 
	int marshrutNum;
   
 /**
  * Does nothing when no route text is loaded. Otherwise opens point selection with the current
  * positions and colours; its answer comes back as request 1.
  */
 public void selectPoints()
  {if (marshrutText.length()!=0)
	{SharedPreferences settings = getSharedPreferences("AyAyfree_data", MODE_PRIVATE);
	 Intent intent = new Intent(ConfigActivity.this, RedactSelMarsh.class); 
	 intent.putExtra("ime", marshrutText); 
     intent.putExtra("mar_poz", marshrutPos);  
     intent.putExtra("sel_poz", selPos);  
     intent.putExtra("chirota", "0");  
     intent.putExtra("dolgota", "0"); 
	 intent.putExtra("fon_c",""+backgroundColor);
	 intent.putExtra("trxt_c",""+textColor);
     intent.putExtra("config", true); 
     intent.putExtra("Dir_language", settings.getString("Dir_language", ""));	
     intent.putExtra("DIR_gpx", settings.getString("Dir_gpx", ""));
     startActivityForResult(intent, 1);
	}
  }	
 
 public void chooseProfile()
  {Intent intent = new Intent(ConfigActivity.this, ViborProfil.class); 
   startActivityForResult(intent, 3);  
  }	

 /**
  * Routes in the file are separated by "///". An empty file is replaced by a single placeholder
  * route.
  */
 public void vibiratMarshPervonach()
   { marshrutText=SdFiles.readFile(appDir,"Marshrut.txt",this);
	if (marshrutText != "") 
	{List<String> marshruti = new LinkedList<String>(Arrays.asList(marshrutText.split("(///)")));}
    else {marshrutText="База-1"+"///"; }
   }
 
 /**
  * The settings file must split into exactly 71 fields, otherwise the screen closes. Trailing
  * empty fields are dropped by split, so an empty last field fails the check. Fields 48 and 49 are
  * the route and point positions; 60 and 61 are passed on as fon_c and trxt_c.
  */
 public void vibratNastr()
   { String settingsText=SdFiles.readFile(appDir,"nastroici_AyAy",this);
	 List<String> elements = new LinkedList<String>(Arrays.asList(settingsText.split(";")));
     int fieldCount=elements.size(); 
	if (fieldCount==71)
	 {marshrutPos=Integer.parseInt(elements.get(48));
	  selPos=Integer.parseInt(elements.get(49));
	  backgroundColor=elements.get(60);
	  textColor=elements.get(61);}
	 else finish( );}
 
 public void vse_marshruti()
   {Intent intent = new Intent(ConfigActivity.this, RedactMarshrut.class); 
    intent.putExtra("ime", marshrutText); 
    intent.putExtra("marnum", marshrutNum);  
    startActivityForResult(intent, 2);  
   }	
   
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
 { if (resultCode == RESULT_OK)
  { int punkts;
    switch (requestCode)
      {case 1: 
        if (data.getBooleanExtra("vse_marsh", false)) 
         {vse_marshruti(); }
        else {marshrutText=data.getStringExtra("ime");  
         // Routes are split on "///", points within a route on "//" or ";", and fields of a point
         // on "/" or ";". For example, route "A/55.1/37.2//B/55.3/37.4" with selPos 1 gives name
         // "B", latitude 55.3 and longitude 37.4.
         marshrutPos=data.getIntExtra("mar_poz",0); 
         selPos=data.getIntExtra("sel_poz",0); 
         List<String> marshruti = new LinkedList<String>(Arrays.asList(marshrutText.split("(///)"))); 
	     String route=marshruti.get(marshrutPos); 
	     List <String> routeParts = new LinkedList<String>(Arrays.asList(route.split("(//|;)"))); 
	     punkts=routeParts.size(); 
         // A route with a single part forces index 0, which skips taking coordinates and the
         // profile chooser.
         if (punkts==1) {selPos=0;} 
		 List <String> pointParts = new LinkedList<String>(Arrays.asList(routeParts.get(selPos).split("(/|;)")));	
	     pointName=pointParts.get(0);
	     // Only a point index above 0 is taken as a point with coordinates; picking one also fills
	     // the label field and asks for a profile.
	     if (selPos>0) 
	      { latitude=Double.valueOf(pointParts.get(1));
	 	   longitude=Double.valueOf(pointParts.get(2));
		   etText.setText(pointName);
		   chooseProfile();
		  }
        } break; 	
      case 2:
         marshrutText=data.getStringExtra("ime"); 
         marshrutNum=data.getIntExtra("marnum",0); 
         marshrutPos=data.getIntExtra("mar_poz",0); 
         // punkts is reused here for "ind_down". A value of 0 resets the point index and reopens
         // point selection on the returned route.
         punkts=data.getIntExtra("ind_down",0); 
 	    if (punkts==0) {selPos=0;selectPoints();} break;
 
      case 3: profil=data.getStringExtra("ime"); break;    
      }  
 } 
}	
	
public void onClick(View v) {
		
	        // The checked colour button sets the colour, and Color.RED is used when none is
	        // checked.
	        int color;
	        RadioGroup colorGroup = (RadioGroup)findViewById(R.id.rgColor);
	        switch(colorGroup.getCheckedRadioButtonId()){
	          case R.id.radioRed:
	            color = Color.parseColor("#FFFF00");
	            break;
	          case R.id.radioGreen:
	            color = Color.parseColor("#00ff00");
	            break;
	          case R.id.radioBlue:
	            color = Color.parseColor("#0000CD");
	            break;
	          default:
	        	color = Color.RED;
	        }	
	        
	        // rbWidget and rbIcon toggle independently, so both branches can run on one click.
	        if (rbWidget.isChecked()) {  
		    String widget_text="widget_text_";
		    String widget_coordinat="widget_coordinat_";
		    String widget_color = "widget_color_";
		    String widget_profil = "widget_profil_";
		    
		    SharedPreferences widgetSettings = getSharedPreferences(
					"widget_pref", MODE_PRIVATE);

			SharedPreferences.Editor editor = widgetSettings.edit();
					editor.putString(widget_text+widgetId, etText.getText()
							.toString());
					// Seven decimals, with any locale comma turned into a dot, e.g.
					// "55.7558000,37.6173000"; the comma between the two numbers is the separator.
					editor.putString(widget_coordinat+widgetId, String.format("%.7f", latitude).replaceAll(",", ".") + ","
							+ String.format("%.7f", longitude).replaceAll(",", "."));
					editor.putInt(widget_color+widgetId, color);
					editor.putString(widget_profil+widgetId, profil);
					editor.commit();
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this); 
	    	MyWidget.updateWidget(this, appWidgetManager, widgetSettings, widgetId);
	       
	    	// Only this branch reports success. Otherwise the cancelled result set in onCreate
	    	// stands, so the launcher drops an unconfigured widget.
	    	setResult(RESULT_OK, resultValue); 
	        }

	        if (rbIcon.isChecked()) {

	            Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
	            // CLEAR_TASK makes launching the shortcut start MainActivity in a fresh task with
	            // the label, coordinates and profile as extras.
	            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
						
			    shortcutIntent.putExtra("ime", etText.getText().toString());
		        shortcutIntent.putExtra("coord", String.format("%.7f", latitude).replaceAll(",", ".") + ","
					+ String.format("%.7f", longitude).replaceAll(",", "."));
		        shortcutIntent.putExtra("prof", profil);
			    shortcutIntent.setAction(Intent.ACTION_MAIN);

				Intent addIntent = new Intent();
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, etText.getText().toString());
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.shop13));
				// The shortcut is requested by a broadcast to the launcher, not by a direct call.
				addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

	       
				getApplicationContext().sendBroadcast(addIntent);	
				}

	        finish();
		
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appDir=Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/AyAyfree/";
		// извлекаем ID конфигурируемого виджета
		Intent configIntent = getIntent();
		Bundle extras = configIntent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (widgetId==AppWidgetManager.INVALID_APPWIDGET_ID) {
		finish();
		return;
		} 
		
		// Setting the cancelled result first means leaving by Back, or any early finish, cancels
		// placement of the widget.
		resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_CANCELED, resultValue);
		
		setContentView(R.layout.config);

		etText = (EditText)findViewById(R.id.etText);
		rbWidget = (RadioButton) findViewById(R.id.radioButton1);
		rbIcon = (RadioButton) findViewById(R.id.radioButton2);
		rbWidget.setChecked(true);
		widgetWasChecked = rbWidget.isChecked();
		iconWasChecked = rbIcon.isChecked();
		
		
	    RadioButton rbYellow = (RadioButton) findViewById(R.id.radioRed);
	    RadioButton rbGreen = (RadioButton) findViewById(R.id.radioGreen);
	    RadioButton rbBlue = (RadioButton) findViewById(R.id.radioBlue);
	 
	    rbYellow.setBackgroundColor(Color.parseColor("#FFFF00"));
	    rbGreen.setBackgroundColor(Color.parseColor("#00ff00"));
	    rbBlue.setBackgroundColor(Color.parseColor("#0000ff"));
	    
	    vibratNastr();
	    // vibratNastr finishes the screen when the settings field count is wrong; stopping here
	    // keeps point selection from opening anyway.
	    if (isFinishing()) return;
	    vibiratMarshPervonach();
	    selectPoints();
	    
	}
	
	/**
	 * widgetWasChecked and iconWasChecked hold each button's previous state, so a tap on an already checked button clears
	 * it; each button toggles on its own.
	 */
	public void onRBclicked(View view) {
        // Флаг отмечена ли RadioButton
        boolean clickRB = ((RadioButton) view).isChecked();
        
        switch (view.getId()) {
        
        case R.id.radioButton1:         
            // The first tap only records the button as checked; the next tap on it clears both the
            // flag and the check.
            if (!widgetWasChecked) {widgetWasChecked=true;  return;}
            else {widgetWasChecked=false; rbWidget.setChecked(false);}
                 
            break;           
        
        case R.id.radioButton2:       
            if (!iconWasChecked) {iconWasChecked = true; return;}
            else {iconWasChecked=false;  rbIcon.setChecked(false);}
        	
        	break;
        }
	}
}
