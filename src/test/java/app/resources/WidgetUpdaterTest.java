/*
 * Calls WidgetUpdater.update and inspects the broadcasts Robolectric recorded. The first one must
 * be an APPWIDGET_UPDATE intent with its package set to this app, which limits delivery to this
 * app's own receivers.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdaterTest {
    @Test
    public void updateBroadcastsToThisAppsWidgets() {
        Application app = RuntimeEnvironment.getApplication();

        WidgetUpdater.update(app);

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
    }
}
