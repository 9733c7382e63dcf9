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

/**
 * Shows a single-choice list of options read from a settings file, opens VremRasstoanie for the
 * tapped row and hands the edited values back to its caller on Back. Mode ("prov") 0 shows five
 * rows; any other mode shows three.
 */
public class SpocobPolucheni extends Activity{
    String filePath;
    String label1,label2,label3,label4,label5,label6,label7,label8;
    String label9;
    String label10;
    String label11;
    ListView listView;
    /**
     * Six slots: 0-4 mirror the list rows, and slot 5 always holds the "nastr31" flag that is
     * shared with VremRasstoanie.
     */
    ArrayList<Boolean> checkedStates;
    int mode;
    int singleValue;
    int pairCFirst;
    int pairCSecond;
    int pairAFirst;
    int pairASecond;
    int pairBFirst;
    int pairBSecond;
    int itemCount = 5;
    int setting49,setting50,setting51,setting52,setting53,setting54;
    TextView headerText;




    /**
     * Uses request code 5, whose result refills both pairA values. Each launch's request code must
     * match the case in onActivityResult that stores its result.
     */
    public void launchScreen6(){
        Intent koko = new Intent(this, VremRasstoanie.class);
        koko.putExtra ("nastr31", checkedStates.get(5));
        koko.putExtra ("nastr49", setting49);
        koko.putExtra ("nastr50", setting50);
        koko.putExtra ("nastr51", setting51);
        koko.putExtra ("nastr52", setting52);
        koko.putExtra ("nastr53", setting53);
        koko.putExtra ("nastr54", setting54);
        koko.putExtra ("pr_int1", pairAFirst);
        koko.putExtra ("pr_int2", pairASecond);
        koko.putExtra ("prov", 6);
        koko.putExtra ("ime1", label1);
        koko.putExtra ("ime2", label3);
        koko.putExtra ("ime3", label5);
        koko.putExtra ("ime4", label6);
        koko.putExtra ("ime5", label7);
        koko.putExtra ("ime6", label8);
        koko.putExtra ("ime7", label9);
        koko.putExtra ("ime8", label10);
        koko.putExtra ("ime9", label11);
        startActivityForResult(koko, 5);
    }

    /**
     * Uses request code 4, whose result refills both pairB values.
     */
    public void launchScreen5(){
        Intent koko = new Intent(this, VremRasstoanie.class);
        koko.putExtra ("nastr31", checkedStates.get(5));
        koko.putExtra ("nastr49", setting49);
        koko.putExtra ("nastr50", setting50);
        koko.putExtra ("nastr51", setting51);
        koko.putExtra ("nastr52", setting52);
        koko.putExtra ("nastr53", setting53);
        koko.putExtra ("nastr54", setting54);
        koko.putExtra ("pr_int1", pairBFirst);
        koko.putExtra ("pr_int2", pairBSecond);
        koko.putExtra ("prov", 5);
        koko.putExtra ("ime1", label1);
        koko.putExtra ("ime2", label2);
        koko.putExtra ("ime3", label5);
        koko.putExtra ("ime4", label6);
        koko.putExtra ("ime5", label7);
        koko.putExtra ("ime6", label8);
        koko.putExtra ("ime7", label9);
        koko.putExtra ("ime8", label10);
        koko.putExtra ("ime9", label11);
        startActivityForResult(koko, 4);

    }

    /**
     * Sends no shared settings, which is why request code 2 is excluded from reading them back in
     * onActivityResult.
     */
    public void launchScreen4(){
        Intent koko = new Intent(this, VremRasstoanie.class);
        koko.putExtra ("pr_int1", singleValue);
        koko.putExtra ("prov", 4);
        koko.putExtra ("ime1", label4);
        startActivityForResult(koko, 2);
    }

    /**
     * Uses request code 3, whose result refills both pairC values.
     */
    public void launchScreen0(){
        Intent koko = new Intent(this, VremRasstoanie.class);
        koko.putExtra ("nastr31", checkedStates.get(5));
        koko.putExtra ("nastr49", setting49);
        koko.putExtra ("nastr50", setting50);
        koko.putExtra ("nastr51", setting51);
        koko.putExtra ("nastr52", setting52);
        koko.putExtra ("nastr53", setting53);
        koko.putExtra ("nastr54", setting54);
        koko.putExtra ("pr_int1", pairCFirst);
        koko.putExtra ("pr_int2", pairCSecond);
        koko.putExtra ("prov", 0);
        koko.putExtra ("ime1", label1);
        koko.putExtra ("ime2", label4);
        koko.putExtra ("ime3", label5);
        koko.putExtra ("ime4", label6);
        koko.putExtra ("ime5", label7);
        koko.putExtra ("ime6", label8);
        koko.putExtra ("ime7", label9);
        koko.putExtra ("ime8", label10);
        koko.putExtra ("ime9", label11);
        startActivityForResult(koko, 3);

    }

    /**
     * Sends only pr_int1 and no ime2. Request code 1 reads back only pairAFirst.
     */
    public void launchScreen3(){
        Intent koko = new Intent(this, VremRasstoanie.class);
        koko.putExtra ("nastr31", checkedStates.get(5));
        koko.putExtra ("nastr49", setting49);
        koko.putExtra ("nastr50", setting50);
        koko.putExtra ("nastr51", setting51);
        koko.putExtra ("nastr52", setting52);
        koko.putExtra ("nastr53", setting53);
        koko.putExtra ("nastr54", setting54);
        koko.putExtra ("pr_int1", pairAFirst);
        koko.putExtra ("prov", 3);
        koko.putExtra ("ime1", label1);
        koko.putExtra ("ime3", label5);
        koko.putExtra ("ime4", label6);
        koko.putExtra ("ime5", label7);
        koko.putExtra ("ime6", label8);
        koko.putExtra ("ime7", label9);
        koko.putExtra ("ime8", label10);
        koko.putExtra ("ime9", label11);
        startActivityForResult(koko, 1);
    }

    /**
     * Returns the file's lines joined with no separator, so a line break inside the file never
     * splits a field. A missing file is created empty, and a file that cannot be opened yields an
     * empty string. filePath must already be set from "nastr62".
     */
    public String readFile(Activity ac) {
        String str = "";
        StringBuffer buf = new StringBuffer();
        File file = new File(filePath);


        File locationFile = new File(file, "");
        if (!locationFile.exists()) {
            try {
                locationFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(locationFile));
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }


    /**
     * Needs at least 139 ';'-separated fields, since the labels read up to index 138; with fewer,
     * get throws. Must run after headerText and mode are set.
     */
    public String[] loadItems() {
        String[] settings;
        String linie = readFile(this);
        settings = linie.split(";");
        List<String> ListSolvat = new LinkedList<String>(Arrays.asList(settings));


        String zapros = "";

        for (int i = 0; i < 139; i++) {
            // Field 122 is the header title, and fields 128-138 are the eleven labels sent as
            // "ime" extras.
            if (i == 122) {
                headerText.setText(ListSolvat.get(i));
            }
            if (i == 128) {
                label1 = ListSolvat.get(i);
                label2 = ListSolvat.get(i + 1);
                label3 = ListSolvat.get(i + 2);
                label4 = ListSolvat.get(i + 3);
                label5 = ListSolvat.get(i + 4);
                label6 = ListSolvat.get(i + 5);
                label7 = ListSolvat.get(i + 6);
                label8 = ListSolvat.get(i + 7);
                label9 = ListSolvat.get(i + 8);
                label10 = ListSolvat.get(i + 9);
                label11 = ListSolvat.get(i + 10);
            }

            // Mode 0 lists fields 123-127 as five rows; other modes list fields 123, 126 and 127
            // as three rows. The row count must match itemCount and the setItemChecked calls in
            // onCreate.
            if(mode == 0){
                if (i >= 123 && i < 128) {
                    zapros = zapros + ListSolvat.get(i) + ";";
                }
            }
            else{
                if (i == 123) {
                    zapros = zapros + ListSolvat.get(i) + ";";
                    zapros = zapros + ListSolvat.get(i + 3) + ";";
                    zapros = zapros + ListSolvat.get(i + 4);
                }

            }

        }
        // The trailing ';' in mode 0 adds no empty sixth row, because split drops trailing empty
        // strings: "a;b;c;d;e;" gives five items.
        settings = zapros.split(";");
        return settings;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A screen closed without RESULT_OK leaves every value unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    pairAFirst = data.getIntExtra("pr_int1", 0);
                    break;
                case 2:
                    singleValue = data.getIntExtra("pr_int1", 0);
                    break;
                case 3:
                    pairCFirst = data.getIntExtra("pr_int1", 0);
                    pairCSecond = data.getIntExtra("pr_int2", 0);
                    break;
                case 4:
                    pairBFirst = data.getIntExtra("pr_int1", 0);
                    pairBSecond = data.getIntExtra("pr_int2", 0);
                    break;
                case 5:
                    pairAFirst = data.getIntExtra("pr_int1", 0);
                    pairASecond = data.getIntExtra("pr_int2", 0);
                    break;
            }

            // Request 2 sends no shared settings, so reading them here would reset them to their 0
            // and false defaults.
            if(requestCode != 2){
                checkedStates.set(5,data.getBooleanExtra("nastr31", false));
                setting49 = data.getIntExtra("nastr49", 0);
                setting50 = data.getIntExtra("nastr50", 0);
                setting51 = data.getIntExtra("nastr51", 0);
                setting52 = data.getIntExtra("nastr52", 0);
                setting53 = data.getIntExtra("nastr53", 0);
                setting54 = data.getIntExtra("nastr54", 0);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkedraschet);
        TextView tx = (TextView)findViewById(R.id.tx); tx.setVisibility(View.GONE);
        // Must be assigned before loadItems, which writes the header text.
        headerText = (TextView) findViewById(R.id.tvData1);
        int color = Color.parseColor("#00008B");
        headerText.setBackgroundColor(color);
        int color1 = Color.parseColor("#FFFFFF");
        headerText.setTextColor(color1);
        headerText.setTextSize(20);

        // The 6 is only a capacity, so the list stays empty until the add calls. The set(5) below
        // needs all six entries: mode 0 adds its own, every other mode those of mode 2.
        checkedStates = new ArrayList<Boolean>(6);
        Intent prov = getIntent();
        mode = prov.getIntExtra("prov", 0);
        setting49 = prov.getIntExtra("nastr49", 0);
        setting50 = prov.getIntExtra("nastr50", 0);
        setting51 = prov.getIntExtra("nastr51", 0);
        setting52 = prov.getIntExtra("nastr52", 0);
        setting53 = prov.getIntExtra("nastr53", 0);
        setting54 = prov.getIntExtra("nastr54", 0);
        filePath = prov.getStringExtra("nastr62");

        // In mode 0 these keys are the same ones onKeyDown writes back.
        if(mode == 0){
            checkedStates.add(prov.getBooleanExtra("nastr6", false));
            checkedStates.add(prov.getBooleanExtra("nastr7", false));
            checkedStates.add(prov.getBooleanExtra("nastr8", false));
            checkedStates.add(prov.getBooleanExtra("nastr11", false));
            checkedStates.add(prov.getBooleanExtra("nastr14", false));
            checkedStates.add(prov.getBooleanExtra("nastr31", false));
            pairAFirst = prov.getIntExtra("nastr33",0);
            pairCSecond = prov.getIntExtra("nastr34",0);
            pairBSecond = prov.getIntExtra("nastr41",0);
            pairBFirst = prov.getIntExtra("nastr44",0);
            singleValue = prov.getIntExtra("nastr45",0);
            pairCFirst = prov.getIntExtra("nastr46",0);

        }
        else {

            checkedStates.add(prov.getBooleanExtra("nastr5", false));
            checkedStates.add(prov.getBooleanExtra("nastr10", false));
            checkedStates.add(prov.getBooleanExtra("nastr13", false));
            // Placeholders that keep the nastr31 flag at index 5.
            checkedStates.add(false);
            checkedStates.add(false);
            checkedStates.add(prov.getBooleanExtra("nastr31", false));
            pairAFirst = prov.getIntExtra("nastr32",0);
            pairBSecond = prov.getIntExtra("nastr40",0);
            pairBFirst = prov.getIntExtra("nastr43",0);
            pairASecond = prov.getIntExtra("nastr48",0);
        }

        checkedStates.set(5,prov.getBooleanExtra("nastr31", false));
        listView = (ListView) findViewById(R.id.lvMain);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        ArrayAdapter<String> adapter ;
        if(mode == 0){
            adapter = new ArrayAdapter<String>(this, R.layout.mou_list_item_checked, loadItems());
        }
        else{
            adapter = new ArrayAdapter<String>(this, R.layout.mou_list_item_checked, loadItems());
        }

        // The rows must exist before setItemChecked can mark them.
        listView.setAdapter(adapter);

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
            // Limits the onItemClick loop to the three rows of this mode.
            itemCount = 3;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only the tapped item stays checked
                SparseBooleanArray sbArray = listView.getCheckedItemPositions();
                // itemCount must not exceed the row count: 5 in mode 0, 3 otherwise.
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

                // In mode 0, rows 0-3 open screens 3, 4, 0 and 5. In other modes, rows 0 and 1
                // open screens 6 and 5. Row 4 in mode 0 and row 2 in other modes only change the
                // check.
                if (position == 0) {
                    if(mode == 2)launchScreen6();
                    else launchScreen3();
                }
                if (position == 1){
                    if(mode == 0)launchScreen4();
                    else launchScreen5();
                }
                if (position == 2){
                    if(mode == 0)launchScreen0();
                }
                // Row 3 exists only in mode 0.
                if (position == 3){
                    launchScreen5();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns all edited values to the caller with RESULT_OK before finishing.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent search = new Intent();
            if(mode == 0){
                search.putExtra("nastr6", checkedStates.get(0));
                search.putExtra("nastr7", checkedStates.get(1));
                search.putExtra("nastr8", checkedStates.get(2));
                search.putExtra("nastr11", checkedStates.get(3));
                search.putExtra("nastr14", checkedStates.get(4));
                search.putExtra("nastr31", checkedStates.get(5));

                search.putExtra("nastr33", pairAFirst);
                search.putExtra("nastr34", pairCSecond);
                search.putExtra("nastr41", pairBSecond);
                search.putExtra("nastr44", pairBFirst);
                search.putExtra("nastr45", singleValue);
                search.putExtra("nastr46", pairCFirst);

            }
            else {
                // Modes other than 0 answer with the "nastr_a" to "nastr_h" keys rather than the
                // keys onCreate read, so the caller must read these names.
                search.putExtra("nastr_a", checkedStates.get(0));
                search.putExtra("nastr_b", checkedStates.get(1));
                search.putExtra("nastr_c", checkedStates.get(2));
                search.putExtra("nastr31", checkedStates.get(5));

                search.putExtra("nastr_d", pairAFirst);
                search.putExtra("nastr_e", pairBSecond);
                search.putExtra("nastr_f", pairASecond);
                search.putExtra("nastr_h", pairBFirst);
            }
            // This is written again for both modes. The key keeps its last value, which equals the
            // one written above.
            search.putExtra("nastr31", checkedStates.get(5));
            search.putExtra("nastr49", setting49);
            search.putExtra("nastr50", setting50);
            search.putExtra("nastr51", setting51);
            search.putExtra("nastr52", setting52);
            search.putExtra("nastr53", setting53);
            search.putExtra("nastr54", setting54);

            setResult(RESULT_OK, search);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
