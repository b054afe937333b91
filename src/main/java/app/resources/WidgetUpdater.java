/*
 * Sends ACTION_APPWIDGET_UPDATE limited by setPackage to this app, so only its own receivers get
 * it; no widget ids go in the intent.
 */
package app.resources;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/** Asks this app's home-screen widgets, if any, to refresh. */
public class WidgetUpdater {
    public static void update(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
