/*
 * Renders home-screen widgets from values stored per widget ID in the "widget_pref" preferences,
 * under keys such as "widget_text_<id>" and "widget_color_<id>". onUpdate calls updateWidget for
 * each ID, and a widget with no saved text is left untouched. The text view shows the saved text
 * on the saved background colour. Tapping it opens MainActivity with the text, coordinates and
 * profile as extras. onDeleted removes the text and colour keys of the removed widgets.
 */
package ru.ixrotor.ayay;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;

public class MyWidget extends AppWidgetProvider {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            SharedPreferences sp, int widgetID) {

        // извлекаем сохраненные ранее текст и цвет
        String widgetText = sp.getString("widget_text_" + widgetID, null);
        // если их нет, то выходим
        if (widgetText == null)
            return;

        // The default is a fully transparent background.
        int color = sp.getInt("widget_color_" + widgetID, Color.TRANSPARENT);
        // Coordinates and profile may be null; they are passed on as they are.
        String coordinat = sp.getString("widget_coordinat_" + widgetID, null);
        String prof = sp.getString("widget_profil_" + widgetID, null);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        widgetView.setTextViewText(R.id.tvW, widgetText);
        // setInt calls setBackgroundColor on the view by name, because RemoteViews cannot reach
        // the view object directly.
        widgetView.setInt(R.id.tvW, "setBackgroundColor", color);
        
        Intent intWidgClick = new Intent(context,MainActivity.class);
		int intFlags = 0;
		intWidgClick.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intWidgClick.putExtra("ime",widgetText);
        intWidgClick.putExtra("coord",coordinat);
        intWidgClick.putExtra("prof",prof);

		// Using the widget ID as the request code gives each widget its own PendingIntent;
		// otherwise intents that differ only in extras would share one PendingIntent and its
		// extras.
		PendingIntent pIntent = PendingIntent.getActivity(context, widgetID, intWidgClick, intFlags);
		widgetView.setOnClickPendingIntent(R.id.tvW, pIntent);
        
        appWidgetManager.updateAppWidget(widgetID, widgetView);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor editor = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE).edit();
        for (int widgetID : appWidgetIds) {
            editor.remove("widget_text_" + widgetID);
            editor.remove("widget_color_" + widgetID);
        }
        // commit writes the removals synchronously before the callback returns.
        editor.commit();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences sp = context.getSharedPreferences("widget_pref",
                Context.MODE_PRIVATE);
        for (int widgetID : appWidgetIds) {
            updateWidget(context, appWidgetManager, sp, widgetID);
        }
    }
}
