/*
 * Shows six setting labels as a multiple-choice checklist and hands their checked states back to
 * the caller. onCreate joins six label extras with commas, splits them back into items, and takes
 * the initial states from the boolean extras "nastr56" to "nastr61", which default to false. Each
 * click copies the list's checked positions into checkedStates, and the back key returns the
 * states under the same keys with RESULT_OK.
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

//
//список значений полей, для установки настроечных режимов
//

public class Podscazca extends Activity {
	
ListView listView;
String[] items ;	

/**
 * Entry i holds the state of list item i and of the key "nastr" followed by 56+i.
 */
ArrayList<Boolean> checkedStates;
	
	
	
	public void returnResult() {
		// Reuses the launching intent as the result, so its original extras go back too, with the
		// six flags overwritten.
		Intent result = getIntent();
		result.putExtra("nastr56", checkedStates.get(0));
		result.putExtra("nastr57", checkedStates.get(1));
		result.putExtra("nastr58", checkedStates.get(2));
		result.putExtra("nastr59", checkedStates.get(3));
		result.putExtra("nastr60", checkedStates.get(4));
		result.putExtra("nastr61", checkedStates.get(5));
	
		setResult(RESULT_OK, result);
		finish();}
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkedraschet);

		listView = (ListView) findViewById(R.id.lvMain);
		Intent intent = getIntent();
		
		TextView tx = (TextView) findViewById(R.id.tx);
		tx.setVisibility(View.GONE);
		

		TextView tvData=(TextView) findViewById(R.id.tvData1);
		   
		tvData.setBackgroundColor(Color.parseColor("#00008B"));
		tvData.setTextColor(Color.parseColor("#FFFFFF"));
		tvData.setTextSize(20);
		String title =intent.getStringExtra("zag");
		tvData.setText(title);	
		

		// Labels must not contain commas, because a comma splits one label into two items and
		// moves the later labels away from their keys; a missing extra appears as the text "null".
		String joinedItems=intent.getStringExtra("p_rast")+",";
		joinedItems+=intent.getStringExtra("z_vrem")+",";
		joinedItems+=intent.getStringExtra("s_scor")+",";
		joinedItems+=intent.getStringExtra("v_nad")+",";
		joinedItems+=intent.getStringExtra("o_rast")+",";
		joinedItems+=intent.getStringExtra("o_vrem")+",";
		// split drops the trailing empty piece, so six labels give six items.
		items = joinedItems.split(",");

		checkedStates = new ArrayList<Boolean>(6);

		checkedStates.add(intent.getBooleanExtra("nastr56",false));
		checkedStates.add(intent.getBooleanExtra("nastr57",false));
		checkedStates.add(intent.getBooleanExtra("nastr58",false));
		checkedStates.add(intent.getBooleanExtra("nastr59",false));
		checkedStates.add(intent.getBooleanExtra("nastr60",false));
		checkedStates.add(intent.getBooleanExtra("nastr61",false));
		



	
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		R.layout.mou_list_item_checked, items);
	




		listView.setAdapter(adapter); 
		




		// Checking is done after setAdapter so that the positions exist in the list.
		listView.setItemChecked(0, checkedStates.get(0));
		listView.setItemChecked(1, checkedStates.get(1));
		listView.setItemChecked(2, checkedStates.get(2));
		listView.setItemChecked(3, checkedStates.get(3));
		listView.setItemChecked(4, checkedStates.get(4));
		listView.setItemChecked(5, checkedStates.get(5));
		
		
		
	
		
			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// протестируем значения checked для данного Item
				SparseBooleanArray sbArray = listView.getCheckedItemPositions();
				// get returns false for positions that were never checked, so every one of the six
				// entries is rewritten on each click.
				for (int i = 0; i < 6; i++) {
					// получим очередной элемент i-й и проверим, выделен ли он (checked)
					boolean checked = sbArray.get(i);				
					if (checked) {
						checkedStates.set(i, true);
					} else {
						checkedStates.set(i, false);
					}
				}
			}
		});
			
			       	
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

		// returnResult calls finish; the back key is then still passed to the superclass.
		returnResult(); // вернем 
    }
    return super.onKeyDown(keyCode, event);
}
}
