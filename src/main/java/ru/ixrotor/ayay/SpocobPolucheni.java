/*
 * Lets the user pick one of several checkable list rows, edit the numbers tied to that row in
 * VremRasstoanie, and then hand every choice back to the caller. onCreate reads a mode and the
 * current settings from the starting intent. loadItems builds five rows in mode 0, or three rows
 * in any other mode, from a semicolon-separated file. The click listener keeps a single row
 * checked and starts VremRasstoanie for a result, using a request code per row; onActivityResult
 * copies the returned numbers into the fields that request code names. The back key packs the
 * checked flags and int fields into a result intent and finishes.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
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

public class SpocobPolucheni extends Activity{
    /**
     * Path of the text file that loadItems reads, taken from the nastr62 extra in onCreate.
     */
    String filePath;
    /**
     * Labels that loadItems fills from file fields 128 to 138 in declaration order, from
     * intervalLabel at 128 to distance2Label at 138, and that the open methods pass on as ime
     * extras.
     */
    String intervalLabel,deviationLabel,arrowLabel,distanceLabel,rateOnLabel,rateOffLabel,rateTitle,distance1Label;
    String rateIntervalLabel;
    String interval2Label;
    String distance2Label;
    ListView listView;
    /**
     * Six entries: 0-4 mirror the list rows, and entry 5 always holds the "nastr31" flag that is
     * shared with VremRasstoanie.
     */
    ArrayList<Boolean> checkedStates;
    /**
     * Value of the prov extra. 0 gives five rows and nastr6-style result keys; any other value
     * gives three rows and nastr_a-style result keys, and 2 also sends row 0 to
     * openByTimeWithArrow.
     */
    int mode;
    /**
     * Each of these ints is read from the starting intent, sent to VremRasstoanie as pr_int1 or
     * pr_int2, and replaced from its result; for example, mixedInterval and mixedDistance travel
     * as pr_int1 and pr_int2 under request code 3.
     */
    int hintDistance;
    int mixedInterval;
    int mixedDistance;
    int timeInterval;
    int arrowValue;
    int deviationInterval;
    int allowedDeviation;
    /**
     * Number of rows the click listener walks. onCreate lowers it to 3 outside mode 0 so the loop
     * stays within the three-row list, and it never exceeds 5, so entry 5 of checkedStates is
     * never reset by a click.
     */
    int itemCount = 5;
    /**
     * Zone settings nastr49 to nastr54, carried from the starting intent into every VremRasstoanie
     * launch except openByDistance, replaced from its results and returned on back.
     */
    int startZoneDistance,setting50,farZoneDistance,startZoneInterval,farZoneInterval,nearZoneInterval;
    TextView headerText;




    /**
     * Uses request code 5, whose result refills timeInterval and arrowValue. Each launch's request
     * code must match the case in onActivityResult that stores its result.
     */
    public void openByTimeWithArrow(){
        Intent intent = new Intent(this, VremRasstoanie.class);
        // These seven shared values go out with each launch and come back in onActivityResult for
        // any request code other than 2.
        intent.putExtra ("nastr31", checkedStates.get(5));
        intent.putExtra ("nastr49", startZoneDistance);
        intent.putExtra ("nastr50", setting50);
        intent.putExtra ("nastr51", farZoneDistance);
        intent.putExtra ("nastr52", startZoneInterval);
        intent.putExtra ("nastr53", farZoneInterval);
        intent.putExtra ("nastr54", nearZoneInterval);
        intent.putExtra ("pr_int1", timeInterval);
        intent.putExtra ("pr_int2", arrowValue);
        // prov differs per launch: 6 here, 5 in openOnDeviation, 4 in openByDistance, 0 in
        // openByTimeAndDistance and 3 in openByTime.
        intent.putExtra ("prov", 6);
        intent.putExtra ("ime1", intervalLabel);
        intent.putExtra ("ime2", arrowLabel);
        intent.putExtra ("ime3", rateOnLabel);
        intent.putExtra ("ime4", rateOffLabel);
        intent.putExtra ("ime5", rateTitle);
        intent.putExtra ("ime6", distance1Label);
        intent.putExtra ("ime7", rateIntervalLabel);
        intent.putExtra ("ime8", interval2Label);
        intent.putExtra ("ime9", distance2Label);
        startActivityForResult(intent, 5);
    }

    /**
     * Uses request code 4, whose result refills deviationInterval and allowedDeviation.
     */
    public void openOnDeviation(){
        Intent intent = new Intent(this, VremRasstoanie.class);
        intent.putExtra ("nastr31", checkedStates.get(5));
        intent.putExtra ("nastr49", startZoneDistance);
        intent.putExtra ("nastr50", setting50);
        intent.putExtra ("nastr51", farZoneDistance);
        intent.putExtra ("nastr52", startZoneInterval);
        intent.putExtra ("nastr53", farZoneInterval);
        intent.putExtra ("nastr54", nearZoneInterval);
        intent.putExtra ("pr_int1", deviationInterval);
        intent.putExtra ("pr_int2", allowedDeviation);
        intent.putExtra ("prov", 5);
        intent.putExtra ("ime1", intervalLabel);
        intent.putExtra ("ime2", deviationLabel);
        intent.putExtra ("ime3", rateOnLabel);
        intent.putExtra ("ime4", rateOffLabel);
        intent.putExtra ("ime5", rateTitle);
        intent.putExtra ("ime6", distance1Label);
        intent.putExtra ("ime7", rateIntervalLabel);
        intent.putExtra ("ime8", interval2Label);
        intent.putExtra ("ime9", distance2Label);
        startActivityForResult(intent, 4);

    }

    /**
     * Sends only hintDistance, prov 4 and one label, without the shared zone values, so
     * onActivityResult skips those for request code 2 and reads back only hintDistance.
     */
    public void openByDistance(){
        Intent intent = new Intent(this, VremRasstoanie.class);
        intent.putExtra ("pr_int1", hintDistance);
        intent.putExtra ("prov", 4);
        intent.putExtra ("ime1", distanceLabel);
        startActivityForResult(intent, 2);
    }

    /**
     * Uses request code 3, whose result refills mixedInterval and mixedDistance.
     */
    public void openByTimeAndDistance(){
        Intent intent = new Intent(this, VremRasstoanie.class);
        intent.putExtra ("nastr31", checkedStates.get(5));
        intent.putExtra ("nastr49", startZoneDistance);
        intent.putExtra ("nastr50", setting50);
        intent.putExtra ("nastr51", farZoneDistance);
        intent.putExtra ("nastr52", startZoneInterval);
        intent.putExtra ("nastr53", farZoneInterval);
        intent.putExtra ("nastr54", nearZoneInterval);
        intent.putExtra ("pr_int1", mixedInterval);
        intent.putExtra ("pr_int2", mixedDistance);
        intent.putExtra ("prov", 0);
        intent.putExtra ("ime1", intervalLabel);
        intent.putExtra ("ime2", distanceLabel);
        intent.putExtra ("ime3", rateOnLabel);
        intent.putExtra ("ime4", rateOffLabel);
        intent.putExtra ("ime5", rateTitle);
        intent.putExtra ("ime6", distance1Label);
        intent.putExtra ("ime7", rateIntervalLabel);
        intent.putExtra ("ime8", interval2Label);
        intent.putExtra ("ime9", distance2Label);
        startActivityForResult(intent, 3);

    }

    /**
     * Sends only pr_int1 and no ime2. Request code 1 reads back only timeInterval.
     */
    public void openByTime(){
        Intent intent = new Intent(this, VremRasstoanie.class);
        intent.putExtra ("nastr31", checkedStates.get(5));
        intent.putExtra ("nastr49", startZoneDistance);
        intent.putExtra ("nastr50", setting50);
        intent.putExtra ("nastr51", farZoneDistance);
        intent.putExtra ("nastr52", startZoneInterval);
        intent.putExtra ("nastr53", farZoneInterval);
        intent.putExtra ("nastr54", nearZoneInterval);
        intent.putExtra ("pr_int1", timeInterval);
        intent.putExtra ("prov", 3);
        intent.putExtra ("ime1", intervalLabel);
        intent.putExtra ("ime3", rateOnLabel);
        intent.putExtra ("ime4", rateOffLabel);
        intent.putExtra ("ime5", rateTitle);
        intent.putExtra ("ime6", distance1Label);
        intent.putExtra ("ime7", rateIntervalLabel);
        intent.putExtra ("ime8", interval2Label);
        intent.putExtra ("ime9", distance2Label);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns the file's whole content with line breaks dropped, so lines are joined directly and
     * only semicolons separate fields. A missing file is created empty first; a read error yields
     * whatever was appended before it, which is an empty string if nothing was.
     */
    public String readFile(Activity activity) {
        String line = "";
        StringBuffer buf = new StringBuffer();
        File file = new File(filePath);


        File dataFile = new File(file, "");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(dataFile));
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }


    /**
     * Needs at least 139 semicolon-separated fields, since indexes up to 138 are read; with fewer,
     * fields.get throws IndexOutOfBoundsException. Besides returning the row texts, it sets the
     * header text and all eleven labels, so headerText must be bound before it runs.
     */
    public String[] loadItems() {
        String[] parts;
        String linie = readFile(this);
        parts = linie.split(";");
        List<String> fields = new LinkedList<String>(Arrays.asList(parts));


        String rowText = "";

        // Walks each field index below 139 once; the checks pick out the header at 122, the row
        // texts from 123 and the labels from 128.
        for (int i = 0; i < 139; i++) {
            if (i == 122) {
                headerText.setText(fields.get(i));
            }
            if (i == 128) {
                intervalLabel = fields.get(i);
                deviationLabel = fields.get(i + 1);
                arrowLabel = fields.get(i + 2);
                distanceLabel = fields.get(i + 3);
                rateOnLabel = fields.get(i + 4);
                rateOffLabel = fields.get(i + 5);
                rateTitle = fields.get(i + 6);
                distance1Label = fields.get(i + 7);
                rateIntervalLabel = fields.get(i + 8);
                interval2Label = fields.get(i + 9);
                distance2Label = fields.get(i + 10);
            }

            // Mode 0 takes fields 123 to 127, each followed by a semicolon; for fields A, B, C, D,
            // E this builds A;B;C;D;E; and the split below yields five rows.
            if(mode == 0){
                if (i >= 123 && i < 128) {
                    rowText = rowText + fields.get(i) + ";";
                }
            }
            else{
                // Other modes take only fields 123, 126 and 127; with the same fields this builds
                // A;D;E and yields three rows.
                if (i == 123) {
                    rowText = rowText + fields.get(i) + ";";
                    rowText = rowText + fields.get(i + 3) + ";";
                    rowText = rowText + fields.get(i + 4);
                }

            }

        }
        // String.split drops trailing empty strings, so the trailing semicolon in mode 0 adds no
        // sixth row, and an empty last field removes that row as well.
        parts = rowText.split(";");
        return parts;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            // Each case matches the request code of one open method: 1 openByTime, 2
            // openByDistance, 3 openByTimeAndDistance, 4 openOnDeviation, 5 openByTimeWithArrow. A
            // missing extra reads as 0.
            switch (requestCode) {
                case 1:
                    timeInterval = data.getIntExtra("pr_int1", 0);
                    break;
                case 2:
                    hintDistance = data.getIntExtra("pr_int1", 0);
                    break;
                case 3:
                    mixedInterval = data.getIntExtra("pr_int1", 0);
                    mixedDistance = data.getIntExtra("pr_int2", 0);
                    break;
                case 4:
                    deviationInterval = data.getIntExtra("pr_int1", 0);
                    allowedDeviation = data.getIntExtra("pr_int2", 0);
                    break;
                case 5:
                    // Request code 5 writes the same timeInterval that request code 1 fills, so
                    // both row-0 screens edit one value.
                    timeInterval = data.getIntExtra("pr_int1", 0);
                    arrowValue = data.getIntExtra("pr_int2", 0);
                    break;
            }

            // Request code 2 comes from openByDistance, which sends none of these values, so they
            // are taken only from the other results.
            if(requestCode != 2){
                checkedStates.set(5,data.getBooleanExtra("nastr31", false));
                startZoneDistance = data.getIntExtra("nastr49", 0);
                setting50 = data.getIntExtra("nastr50", 0);
                farZoneDistance = data.getIntExtra("nastr51", 0);
                startZoneInterval = data.getIntExtra("nastr52", 0);
                farZoneInterval = data.getIntExtra("nastr53", 0);
                nearZoneInterval = data.getIntExtra("nastr54", 0);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkedraschet);
        // The tx view is hidden and headerText is styled white on dark blue; loadItems later
        // writes file field 122 into it.
        TextView tx = (TextView)findViewById(R.id.tx); tx.setVisibility(View.GONE);
        headerText = (TextView) findViewById(R.id.tvData1);
        int backgroundColor = Color.parseColor("#00008B");
        headerText.setBackgroundColor(backgroundColor);
        int textColor = Color.parseColor("#FFFFFF");
        headerText.setTextColor(textColor);
        headerText.setTextSize(20);

        // The 6 is only a capacity, so the list stays empty until the add calls. The set(5) below
        // needs all six entries: mode 0 adds its own, every other mode those of mode 2.
        checkedStates = new ArrayList<Boolean>(6);
        Intent intent = getIntent();
        mode = intent.getIntExtra("prov", 0);
        startZoneDistance = intent.getIntExtra("nastr49", 0);
        setting50 = intent.getIntExtra("nastr50", 0);
        farZoneDistance = intent.getIntExtra("nastr51", 0);
        startZoneInterval = intent.getIntExtra("nastr52", 0);
        farZoneInterval = intent.getIntExtra("nastr53", 0);
        nearZoneInterval = intent.getIntExtra("nastr54", 0);
        // Must be set before loadItems runs below, since readFile builds its File from this path.
        filePath = intent.getStringExtra("nastr62");

        // Mode 0 fills all five row flags from its own keys. Other modes have three rows, so
        // entries 3 and 4 are fixed at false to keep the shared flag at index 5.
        if(mode == 0){
            checkedStates.add(intent.getBooleanExtra("nastr6", false));
            checkedStates.add(intent.getBooleanExtra("nastr7", false));
            checkedStates.add(intent.getBooleanExtra("nastr8", false));
            checkedStates.add(intent.getBooleanExtra("nastr11", false));
            checkedStates.add(intent.getBooleanExtra("nastr14", false));
            checkedStates.add(intent.getBooleanExtra("nastr31", false));
            // These are the keys onKeyDown sends back in mode 0, so the caller gets the same names
            // it supplied; for example, timeInterval read from nastr33 returns as nastr33.
            timeInterval = intent.getIntExtra("nastr33",0);
            mixedDistance = intent.getIntExtra("nastr34",0);
            allowedDeviation = intent.getIntExtra("nastr41",0);
            deviationInterval = intent.getIntExtra("nastr44",0);
            hintDistance = intent.getIntExtra("nastr45",0);
            mixedInterval = intent.getIntExtra("nastr46",0);

        }
        else {

            checkedStates.add(intent.getBooleanExtra("nastr5", false));
            checkedStates.add(intent.getBooleanExtra("nastr10", false));
            checkedStates.add(intent.getBooleanExtra("nastr13", false));
            checkedStates.add(false);
            checkedStates.add(false);
            checkedStates.add(intent.getBooleanExtra("nastr31", false));
            // Outside mode 0, mixedInterval, mixedDistance and hintDistance are not read and stay
            // 0; only rows that exist in mode 0 use them.
            timeInterval = intent.getIntExtra("nastr32",0);
            allowedDeviation = intent.getIntExtra("nastr40",0);
            deviationInterval = intent.getIntExtra("nastr43",0);
            arrowValue = intent.getIntExtra("nastr48",0);
        }

        checkedStates.set(5,intent.getBooleanExtra("nastr31", false));
        listView = (ListView) findViewById(R.id.lvMain);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        ArrayAdapter<String> adapter ;
        if(mode == 0){
            // loadItems also fills headerText and the labels, so it must run before any open
            // method reads them.
            adapter = new ArrayAdapter<String>(this, R.layout.mou_list_item_checked, loadItems());
        }
        else{
            adapter = new ArrayAdapter<String>(this, R.layout.mou_list_item_checked, loadItems());
        }

        listView.setAdapter(adapter);

        // Restores each row's check from the incoming flags, which assumes loadItems produced at
        // least as many rows as are set here.
        if(mode == 0){
            listView.setItemChecked(0, checkedStates.get(0));
            listView.setItemChecked(1, checkedStates.get(1));
            listView.setItemChecked(2, checkedStates.get(2));
            listView.setItemChecked(3, checkedStates.get(3));
            listView.setItemChecked(4, checkedStates.get(4));
        }
        else{
            listView.setItemChecked(0, checkedStates.get(0));
            listView.setItemChecked(1, checkedStates.get(1));
            listView.setItemChecked(2, checkedStates.get(2));
            itemCount = 3;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only the tapped item stays checked
                SparseBooleanArray sbArray = listView.getCheckedItemPositions();
                // Tapping an already checked row keeps it checked instead of toggling it off,
                // because the loop forces the tapped position to true in both the list and
                // checkedStates.
                for (int i=0; i<itemCount; i++)
                {
                    checkedStates.set(i, sbArray.get(i));
                    if(i != position){
                        listView.setItemChecked(i,false);
                        checkedStates.set(i,false);
                    }
                    else{
                        listView.setItemChecked(i,true);
                        checkedStates.set(i,true);
                    }
                }

                // Row 0 opens openByTimeWithArrow in mode 2 and openByTime otherwise. Row 1 opens
                // openByDistance in mode 0 and openOnDeviation otherwise. Row 2 opens
                // openByTimeAndDistance only in mode 0, and row 3, present only in mode 0, opens
                // openOnDeviation. Row 4 only changes the check.
                if (position == 0) {
                    if(mode == 2)openByTimeWithArrow();
                    else openByTime();
                }
                if (position == 1){
                    if(mode == 0)openByDistance();
                    else openOnDeviation();
                }
                if (position == 2){
                    if(mode == 0)openByTimeAndDistance();
                }
                if (position == 3){
                    openOnDeviation();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current state to the caller; other keys go straight to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result = new Intent();
            if(mode == 0){
                result.putExtra("nastr6", checkedStates.get(0));
                result.putExtra("nastr7", checkedStates.get(1));
                result.putExtra("nastr8", checkedStates.get(2));
                result.putExtra("nastr11", checkedStates.get(3));
                result.putExtra("nastr14", checkedStates.get(4));
                result.putExtra("nastr31", checkedStates.get(5));

                result.putExtra("nastr33", timeInterval);
                result.putExtra("nastr34", mixedDistance);
                result.putExtra("nastr41", allowedDeviation);
                result.putExtra("nastr44", deviationInterval);
                result.putExtra("nastr45", hintDistance);
                result.putExtra("nastr46", mixedInterval);

            }
            else {
                // Other modes answer under nastr_a to nastr_h instead of the nastr5, nastr10,
                // nastr13, nastr32, nastr40, nastr43 and nastr48 keys they were read from, so the
                // caller must read these names; for example, arrowValue read from nastr48 returns
                // as nastr_f.
                result.putExtra("nastr_a", checkedStates.get(0));
                result.putExtra("nastr_b", checkedStates.get(1));
                result.putExtra("nastr_c", checkedStates.get(2));
                result.putExtra("nastr31", checkedStates.get(5));

                result.putExtra("nastr_d", timeInterval);
                result.putExtra("nastr_e", allowedDeviation);
                result.putExtra("nastr_f", arrowValue);
                result.putExtra("nastr_h", deviationInterval);
            }
            // The shared values go back in every mode, so the caller keeps any changes made
            // through VremRasstoanie.
            result.putExtra("nastr31", checkedStates.get(5));
            result.putExtra("nastr49", startZoneDistance);
            result.putExtra("nastr50", setting50);
            result.putExtra("nastr51", farZoneDistance);
            result.putExtra("nastr52", startZoneInterval);
            result.putExtra("nastr53", farZoneInterval);
            result.putExtra("nastr54", nearZoneInterval);

            // setResult must come before finish, or the caller does not receive this intent.
            setResult(RESULT_OK, result);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
