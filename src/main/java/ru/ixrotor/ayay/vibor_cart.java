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
   int selectedmap = 0; //выбранная карта
   String[] items; //возможные варианты
   String izcart;
   String sh = "";
   boolean cartluck = false, map3 = false, ym = false, gm = false, mm = false;
   ArrayList<Boolean> catritem;

   //формирование списка карт
   public void buildMapList() {
      // With map3 or all three flags the list is the fixed three names and cartluck stays false;
      // otherwise izcart becomes the last entry and cartluck is true.
      if (map3 || (ym && gm && mm)) {
         sh = "Yandex Map Kit,";
         sh = sh + "Google Maps,";
         sh = sh + "MAPS.ME,";
         return;
      }
      cartluck = true;
      if (ym) sh = sh + "Yandex Map Kit,";
      if (gm) sh = sh + "Google Maps,";
      if (mm) sh = sh + "MAPS.ME,";
      sh = sh + izcart;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.checkedraschet);
   listView = (ListView) findViewById(R.id.lvMain);
   Intent intent = getIntent();
   TextView tx = (TextView) findViewById(R.id.tx);
   tx.setVisibility(View.GONE);
   TextView tv = (TextView) findViewById(R.id.tvData1);
   tv.setBackgroundColor(Color.parseColor("#00008B"));
   tv.setTextColor(Color.parseColor("#FFFFFF"));
   tv.setTextSize(20);
   tv.setText(intent.getStringExtra("zag")); //наименование карты
   selectedmap = intent.getIntExtra("vibr", 0); //какую карту выбрали в предыдущем окне
   izcart = intent.getStringExtra("ust_cart");
   izcart = izcart + ",";
   map3 = intent.getBooleanExtra("map3", false);
   ym = intent.getBooleanExtra("ym1", false);
   gm = intent.getBooleanExtra("gm2", false);
   mm = intent.getBooleanExtra("mm3", false);
   buildMapList();
   // Every name ends with a comma, and split drops the trailing empty string: "Yandex Map Kit,X,"
   // gives ["Yandex Map Kit", "X"].
   items = sh.split(",");
   catritem = new ArrayList<>(3);
   // Fills exactly three flags, one per list position, so selectedmap must be 0..2 for the
   // get(0..2) calls below.
   switch (selectedmap) {
      //Яндекс Map Kit
      case 0:
         catritem.add(true);
         catritem.add(false);
         catritem.add(false);
         break;
      //Google Мар
      case 1:
         // Google's row is 1 only when Yandex is listed ahead of it; otherwise it is row 0.
         if (map3 || ym) {
            catritem.add(false);
            catritem.add(true);
            catritem.add(false);
         } else {
            catritem.add(true);
            catritem.add(false);
            catritem.add(false);
         }
         break;
      //MAPS.ME
      case 2:
         // The MAPS.ME row equals how many of the other two names are listed before it.
         if ((map3) || (ym && gm)) {
            catritem.add(false);
            catritem.add(false);
            catritem.add(true);
         } else if ((ym && !gm) || (!ym && gm)) {
            catritem.add(false);
            catritem.add(true);
            catritem.add(false);
         } else {
            catritem.add(true);
            catritem.add(false);
            catritem.add(false);
         }
         break;
   }
   listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); //выбор одного значения
   ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mou_list_item_checked, items);
   listView.setAdapter(adapter);
   if (catritem.get(0)) {
      listView.setItemChecked(0, catritem.get(0));
   }
   if (catritem.get(1)) {
      listView.setItemChecked(1, catritem.get(1));
   }
   if (catritem.get(2)) {
      listView.setItemChecked(2, catritem.get(2));
   }
   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
         SparseBooleanArray sbArray = listView.getCheckedItemPositions();
         // Keeps a single checked row: the tapped one is forced on so a second tap does not clear
         // it, and all others are cleared.
         for (int i = 0; i < 3; i++) {
            catritem.set(i, sbArray.get(i));
            if (i != position) {
               listView.setItemChecked(i, false);
               catritem.set(i, false);
            } else {
               listView.setItemChecked(i, true);
               catritem.set(i, true);
               if (position == 0) {
                  // Row 0 is the first listed map, so it maps back to Yandex, then Google, then
                  // MAPS.ME.
                  if (map3 || ym) selectedmap = position;
                  else if (gm) selectedmap = 1;
                  else selectedmap = 2;
                  cartluck = false;
               }
               if (position == 1) {
                  if (map3) {
                     selectedmap = position;
                     cartluck = false;
                  }
                  if (ym && gm) {
                     selectedmap = 1;
                     cartluck = false;
                  }
                  if (ym && mm) {
                     selectedmap = 2;
                     cartluck = false;
                  }
                  if (gm && mm) {
                     selectedmap = 2;
                     cartluck = false;
                  }
                  if (ym && gm && mm){
                     selectedmap = position;
                     cartluck = false;
                  }
                  if (cartluck) {
                     listView.setItemChecked(position, false);
                     if (ym && !gm) {
                     }
                     if (gm && !ym) {
                     }
                     if (mm && !ym) {
                     }
                  }
               }
               // With cartluck set, the row is unchecked and the result still goes out with
               // cartluck true.
               if (position == 2) if (cartluck) {
                  cartluck = true;
                  listView.setItemChecked(position, false);
               } else {
                  selectedmap = position;
               }
               // Runs once, for the tapped row, and closes the screen.
               sendResult();
            }
         }
      }
   });
}
   public void sendResult(){ //возврат результатов
      // Reuses the incoming intent, so the caller also gets back the extras it sent.
      Intent in = getIntent();
      in.putExtra("vibr", selectedmap);
      in.putExtra("sc_cart", cartluck); //была ли выбрана цель
      setResult(RESULT_OK, in);
      finish();
   }
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {      //обработчик кнопки назад
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         // Back means nothing was chosen.
         cartluck = false;
         sendResult();
      }
      return super.onKeyDown(keyCode, event);
   }
}
