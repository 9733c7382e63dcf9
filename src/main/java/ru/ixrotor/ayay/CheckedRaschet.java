/*
 * Shows a two-row checkable list built from the ';'-separated "ras_per_posl" extra, under a header
 * taken from "vibrat", and returns whether the first row is chosen as the boolean "nastr3" result.
 * onCreate seeds arrIsChecked from the incoming "nastr3", with the second row set to its opposite.
 * A tap leaves only the tapped row checked and returns at once, and Back also returns the current
 * state.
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

public class CheckedRaschet extends Activity
{ListView lvMain;
 String ras_per_posl[]; 
 /**
  * Mirrors the check state of the two list rows; only index 0 is sent back to the caller.
  */
 ArrayList<Boolean> arrIsChecked; 
	
 /**
  * Sends row 0's state as "nastr3", so true means the first row was picked, then closes the
  * screen.
  */
 public void returnResult()
   {Intent intent = new Intent();
	intent.putExtra("nastr3", arrIsChecked.get(0)); 
	setResult(RESULT_OK, intent);
	finish();}
	
@Override 
protected void onCreate(Bundle savedInstanceState) 
 {super.onCreate(savedInstanceState);
  setContentView(R.layout.checkedraschet);
  TextView tx=(TextView) findViewById(R.id.tx); 
  tx.setVisibility(TextView.GONE);
  TextView tvData1 = (TextView) findViewById(R.id.tvData1);
  Intent intent=getIntent();
 
  ras_per_posl = intent.getStringExtra("ras_per_posl").split(";");
 tvData1.setBackgroundColor(Color.parseColor("#00008B"));
 tvData1.setTextColor(Color.parseColor("#FFFFFF"));
 tvData1.setTextSize(20);	
 tvData1.setText(intent.getStringExtra("vibrat"));	
     	
  arrIsChecked = new ArrayList<Boolean>(2);    
  
  intent.getIntExtra("prov", 0);
  	
  arrIsChecked.add(intent.getBooleanExtra("nastr3", false));
  
  // The two rows exclude each other, e.g. an incoming "nastr3" of true gives [true, false] and
  // false gives [false, true].
  if (arrIsChecked.get(0)) arrIsChecked.add(false);
   else arrIsChecked.add(true); 	 
	
	lvMain=(ListView) findViewById(R.id.lvMain);
  	lvMain.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
  	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.mou_list_item_checked,ras_per_posl);
  	lvMain.setAdapter(adapter);
	lvMain.setItemChecked(0, arrIsChecked.get(0));  
	lvMain.setItemChecked(1, arrIsChecked.get(1));  

lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() 
  { @Override
   public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	 { SparseBooleanArray chosen = lvMain.getCheckedItemPositions();
       // Only the first two rows are tracked. After the loop the tapped row is the only checked
       // one, e.g. tapping row 1 gives [false, true] and returns "nastr3" = false.
       for (int i = 0; i < 2; i++) 
	 	 { arrIsChecked.set(i, chosen.get(i));
	  	  if (i==pos) {lvMain.setItemChecked(i, true);	 
     arrIsChecked.set(i, true);}
   		  else {lvMain.setItemChecked(i, false);
	 arrIsChecked.set(i, false);}
	 	  } 
      returnResult();
	 }	
  });
 }
 
  
/**
 * Back returns the current state before the default handling runs.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
  {if (keyCode == KeyEvent.KEYCODE_BACK)
  returnResult();	
   return super.onKeyDown(keyCode, event);
  }
}
