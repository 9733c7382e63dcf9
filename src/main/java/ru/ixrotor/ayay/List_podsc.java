package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

//
//окно для записи просмотра расчетных "подсечек"
//
public class List_podsc extends Activity {
	

	TextView tV;
	BroadcastReceiver br;
	String tt ="";
	IntentFilter intFilt;

    public void registerPodcastReceiver() {
		br = new BroadcastReceiver() {
			// действия при получении сообщений
			public void onReceive(Context context, Intent intent) {
						
			int status = intent.getIntExtra("stpodsc", 0);
			if (status == 222) {
				String tF = intent.getStringExtra("text_podsc");
				// Text is split at each dot and the dot is put back, so "A.B" becomes "<br />A.<br
				// /><strong>B.</strong>"; only the second piece is bold.
				String[] st = tF.split("\\.");
			    for (int i=0;i < st.length; i++) {
			    	String qw =st[i]+".";
			    	if (i==1) qw ="<strong>"+qw+"</strong>";
			        tt = tt+ "<br />"+qw;
			        }
			        Spanned spp = Html.fromHtml(tt);	        
			        tV.setText(spp);
			        Html.fromHtml("");
			        // Clearing the buffer makes each status 222 message replace the shown text
			        // instead of adding to it.
			        tt="";
			}
			// Status 223 closes this window; any other status is ignored.
			if (status == 223) finish();
			}
		};
		// создаем фильтр для BroadcastReceiver получения сообщений
		intFilt = new IntentFilter("rupodsc");
		// регистрируем (включаем) BroadcastReceiver для приема сообщений
    	registerReceiver(br, intFilt);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podsclist);
		tV = (TextView) findViewById(R.id.tV1);


		tV.setTextSize(25f);

		Intent intent = getIntent();
		String lll = intent.getStringExtra("nach_dv");
		tV.setText(lll);

		    // Регистрация BroadcastReceiver

		    registerPodcastReceiver();

	}
	@Override
	protected void onDestroy() {
		// выключаем BroadcastReceiver, зарегистрированный в onCreate
		unregisterReceiver(br);
		super.onDestroy();
	}
}
