/*
 * Shows a checkable list of map providers built from the launching intent's extras, pre-checks the
 * row for the map chosen earlier, and on a row tap or the back key returns a map index and a flag
 * through setResult before finishing. buildMapList must run before the adapter is made, since it
 * fills mapNames, which is split into the rows. The click listener and sendResult share
 * selectedmap and downloadRequested with onCreate.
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

import java.util.ArrayList;

public class vibor_cart extends Activity {
   ListView listView;
   /**
    * Map index 0 to 2 in the fixed order Yandex Map Kit, Google Maps, MAPS.ME, returned as extra
    * "vibr"; it differs from a row position when some maps are left out of the list.
    */
   int selectedmap = 0; //выбранная карта
   String[] items; //возможные варианты
   String cartSettingText;
   String mapNames = "";
   /**
    * The four installed flags come from extras "map3", "ym1", "gm2" and "mm3"; downloadRequested
    * goes back as extra "sc_cart".
    */
   boolean downloadRequested = false, mapAppInstalled = false, ymkAppInstalled = false, gmAppInstalled = false, mmAppInstalled = false;
   /**
    * One slot per row, mirroring which row is checked.
    */
   ArrayList<Boolean> checkedRows;

   //формирование списка карт
   public void buildMapList() {
      // With mapAppInstalled or all three flags the list is the fixed three names and downloadRequested stays false;
      // otherwise cartSettingText becomes the last entry and downloadRequested is true.
      if (mapAppInstalled || (ymkAppInstalled && gmAppInstalled && mmAppInstalled)) {
         // Each name ends with a comma so split(",") later yields the names and drops the empty
         // trailing field, giving exactly three items here.
         mapNames = "Yandex Map Kit,";
         mapNames = mapNames + "Google Maps,";
         mapNames = mapNames + "MAPS.ME,";
         return;
      }
      // Example: only Google Maps installed gives "Google Maps," plus the setting text, so two
      // rows, with the setting text at row 1.
      downloadRequested = true;
      if (ymkAppInstalled) mapNames = mapNames + "Yandex Map Kit,";
      if (gmAppInstalled) mapNames = mapNames + "Google Maps,";
      if (mmAppInstalled) mapNames = mapNames + "MAPS.ME,";
      mapNames = mapNames + cartSettingText;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.checkedraschet);
   listView = (ListView) findViewById(R.id.lvMain);
   Intent intent = getIntent();
   TextView tx = (TextView) findViewById(R.id.tx);
   tx.setVisibility(View.GONE);
   TextView titleView = (TextView) findViewById(R.id.tvData1);
   titleView.setBackgroundColor(Color.parseColor("#00008B"));
   titleView.setTextColor(Color.parseColor("#FFFFFF"));
   titleView.setTextSize(20);
   titleView.setText(intent.getStringExtra("zag")); //наименование карты
   selectedmap = intent.getIntExtra("vibr", 0); //какую карту выбрали в предыдущем окне
   cartSettingText = intent.getStringExtra("ust_cart");
   // The added comma matches the name entries; split drops the resulting trailing empty field.
   cartSettingText = cartSettingText + ",";
   mapAppInstalled = intent.getBooleanExtra("map3", false);
   ymkAppInstalled = intent.getBooleanExtra("ym1", false);
   gmAppInstalled = intent.getBooleanExtra("gm2", false);
   mmAppInstalled = intent.getBooleanExtra("mm3", false);
   buildMapList();
   items = mapNames.split(",");
   // Every switch branch adds exactly three values; a "vibr" outside 0 to 2 adds none, and get(0)
   // below then throws IndexOutOfBoundsException.
   checkedRows = new ArrayList<>(3);
   switch (selectedmap) {
      //Яндекс Map Kit
      case 0:
         checkedRows.add(true);
         checkedRows.add(false);
         checkedRows.add(false);
         break;
      //Google Мар
      case 1:
         // Google Maps sits at row 1 only when Yandex Map Kit is listed ahead of it, otherwise at
         // row 0.
         if (mapAppInstalled || ymkAppInstalled) {
            checkedRows.add(false);
            checkedRows.add(true);
            checkedRows.add(false);
         } else {
            checkedRows.add(true);
            checkedRows.add(false);
            checkedRows.add(false);
         }
         break;
      //MAPS.ME
      case 2:
         // MAPS.ME sits at row 2 when both other maps are listed, row 1 when exactly one is, and
         // row 0 when neither is.
         if ((mapAppInstalled) || (ymkAppInstalled && gmAppInstalled)) {
            checkedRows.add(false);
            checkedRows.add(false);
            checkedRows.add(true);
         } else if ((ymkAppInstalled && !gmAppInstalled) || (!ymkAppInstalled && gmAppInstalled)) {
            checkedRows.add(false);
            checkedRows.add(true);
            checkedRows.add(false);
         } else {
            checkedRows.add(true);
            checkedRows.add(false);
            checkedRows.add(false);
         }
         break;
   }
   listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); //выбор одного значения
   ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mou_list_item_checked, items);
   listView.setAdapter(adapter);
   // Only true slots are applied, so at most one row starts checked.
   if (checkedRows.get(0)) {
      listView.setItemChecked(0, checkedRows.get(0));
   }
   if (checkedRows.get(1)) {
      listView.setItemChecked(1, checkedRows.get(1));
   }
   if (checkedRows.get(2)) {
      listView.setItemChecked(2, checkedRows.get(2));
   }
   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
         SparseBooleanArray sbArray = listView.getCheckedItemPositions();
         // The loop always spans three slots, whatever the number of rows, and leaves only the
         // tapped row checked.
         for (int i = 0; i < 3; i++) {
            checkedRows.set(i, sbArray.get(i));
            if (i != position) {
               listView.setItemChecked(i, false);
               checkedRows.set(i, false);
            } else {
               listView.setItemChecked(i, true);
               checkedRows.set(i, true);
               // Row 0 is the first listed app, so it maps back to index 0 if Yandex Map Kit is
               // listed, else 1 for Google Maps, else 2; example: only MAPS.ME installed gives
               // selectedmap 2.
               if (position == 0) {
                  if (mapAppInstalled || ymkAppInstalled) selectedmap = position;
                  else if (gmAppInstalled) selectedmap = 1;
                  else selectedmap = 2;
                  downloadRequested = false;
               }
               // Later checks override earlier ones, so with all three apps installed selectedmap
               // ends at 1; with only one app installed row 1 is the setting text, no check
               // matches and downloadRequested stays true.
               if (position == 1) {
                  if (mapAppInstalled) {
                     selectedmap = position;
                     downloadRequested = false;
                  }
                  if (ymkAppInstalled && gmAppInstalled) {
                     selectedmap = 1;
                     downloadRequested = false;
                  }
                  if (ymkAppInstalled && mmAppInstalled) {
                     selectedmap = 2;
                     downloadRequested = false;
                  }
                  if (gmAppInstalled && mmAppInstalled) {
                     selectedmap = 2;
                     downloadRequested = false;
                  }
                  if (ymkAppInstalled && gmAppInstalled && mmAppInstalled){
                     selectedmap = position;
                     downloadRequested = false;
                  }
                  if (downloadRequested) {
                     listView.setItemChecked(position, false);
                     if (ymkAppInstalled && !gmAppInstalled) {
                     }
                     if (gmAppInstalled && !ymkAppInstalled) {
                     }
                     if (mmAppInstalled && !ymkAppInstalled) {
                     }
                  }
               }
               // With downloadRequested set, the row is unchecked and the result still goes out with
               // downloadRequested true.
               if (position == 2) if (downloadRequested) {
                  downloadRequested = true;
                  listView.setItemChecked(position, false);
               } else {
                  // Reached only for the fixed three-name list, where row 2 is MAPS.ME.
                  selectedmap = position;
               }
               // Runs once per tap, inside the tapped-row branch, and closes the screen.
               sendResult();
            }
         }
      }
   });
}
   public void sendResult(){ //возврат результатов
      // Reuses the launching intent as the result, so its original extras are sent back along with
      // these two.
      Intent result = getIntent();
      result.putExtra("vibr", selectedmap);
      result.putExtra("sc_cart", downloadRequested); //была ли выбрана цель
      setResult(RESULT_OK, result);
      finish();
   }
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {      //обработчик кнопки назад
      // Back returns the current selectedmap with the flag cleared; super then handles the key as
      // usual.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         downloadRequested = false;
         sendResult();
      }
      return super.onKeyDown(keyCode, event);
   }
}
