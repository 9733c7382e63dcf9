/*
 * Shows a text screen that starts with the "nach_dv" text from its launching intent and is then
 * redrawn by broadcasts with the action "rupodsc". onCreate finds the view before calling
 * registerHintReceiver, so the receiver has a view to write to, and onDestroy unregisters the
 * receiver. A broadcast whose "stpodsc" is 222 replaces the text with the "text_podsc" message
 * laid out one sentence per line, and 223 closes the screen.
 */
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
	

	TextView hintView;
	BroadcastReceiver receiver;
	/**
	 * Holds the markup for one message only; it is cleared after each render, so a new message
	 * replaces the old text instead of adding to it.
	 */
	String html ="";
	IntentFilter filter;

    public void registerHintReceiver() {
		receiver = new BroadcastReceiver() {
			// действия при получении сообщений
			public void onReceive(Context context, Intent intent) {
						
			// A broadcast without this extra gives 0, which matches neither branch and is ignored.
			int status = intent.getIntExtra("stpodsc", 0);
			if (status == 222) {
				String text = intent.getStringExtra("text_podsc");
				// Splits on periods and adds each period back, e.g. "A. B. C" gives "A.", " B."
				// and " C." on separate lines; split drops trailing empty pieces, so a final
				// period adds no empty line.
				String[] sentences = text.split("\\.");
			    for (int i=0;i < sentences.length; i++) {
			    	String sentence =sentences[i]+".";
			    	// Index 1 is the second sentence, which is shown in bold.
			    	if (i==1) sentence ="<strong>"+sentence+"</strong>";
			        html = html+ "<br />"+sentence;
			        }
			        Spanned styled = Html.fromHtml(html);	        
			        hintView.setText(styled);
			        Html.fromHtml("");
			        html="";
			}
			if (status == 223) finish();
			}
		};
		// создаем фильтр для BroadcastReceiver получения сообщений
		filter = new IntentFilter("rupodsc");
		// регистрируем (включаем) BroadcastReceiver для приема сообщений
    	registerReceiver(receiver, filter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podsclist);
		hintView = (TextView) findViewById(R.id.tV1);


		hintView.setTextSize(25f);

		Intent intent = getIntent();
		String startText = intent.getStringExtra("nach_dv");
		hintView.setText(startText);

		    // Регистрация BroadcastReceiver

		    registerHintReceiver();

	}
	@Override
	protected void onDestroy() {
		// выключаем BroadcastReceiver, зарегистрированный в onCreate
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
