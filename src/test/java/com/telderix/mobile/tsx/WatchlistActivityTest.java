/*
 * Exercises the watchlist screen's add, rename and delete flows and checks each against
 * WatchlistStore.getItems, which lists entries as id|name. save idles the main looper so the
 * watchlist_item dialog fragment is attached, fills in its name field and presses OK, then idles
 * again so the store and the list catch up. row lays the list out before returning a child view.
 * Each step builds on the one before, since the ids and names asserted later come from the earlier
 * adds and renames.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import app.model.WatchlistStore;
import start.StartApp;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {

    /**
     * Set by the test before save or row is called; both read the screen through it.
     */
    private WatchlistActivity a;

    private void save(String name) {
        // DialogFragment transactions are committed on the main looper, so the fragment is found
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("watchlist_item");
        ((EditText) dialog.getDialog().findViewById(R.id.watchlist_dialog_name)).setText(name);
        dialog.getDialog().findViewById(R.id.watchlist_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        return MainActivityTest.lay((ListView) a.findViewById(R.id.watchlist_listview)).getChildAt(position);
    }

    @Test
    public void addRenameDelete() {
        a = StartApp.launch(WatchlistActivity.class, new Intent());
        // A one-element array lets the lambda count; the proxy counts onActivityResumed calls and
        // returns null for every other callback.
        int[] resumed = {0};
        a.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> method.getName().equals("onActivityResumed") ? resumed[0]++ : null));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        save("Banks");
        assertEquals(Arrays.asList("1|Favourite", "2|Banks"), WatchlistStore.getItems());
        // the list is reloaded without the screen going through its resume step again
        assertEquals(0, resumed[0]);
        // an empty name adds nothing
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        save("");
        assertEquals(2, WatchlistStore.getItems().size());
        // a tap on a row renames it
        ((ListView) a.findViewById(R.id.watchlist_listview)).performItemClick(row(1), 1, 1);
        save("Big Banks");
        assertEquals("2|Big Banks", WatchlistStore.getItems().get(1));
        // a name in use leaves the watchlist as it was
        ((ListView) a.findViewById(R.id.watchlist_listview)).performItemClick(row(0), 0, 0);
        save("Big Banks");
        assertEquals(Arrays.asList("1|Favourite", "2|Big Banks"), WatchlistStore.getItems());
        // id 1 can't be deleted; another one goes after the confirmation
        assertFalse(row(0).findViewById(R.id.watchlist_item_btn_delete).isEnabled());
        row(1).findViewById(R.id.watchlist_item_btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The store stays unchanged until the confirmation's positive button is pressed.
        assertEquals(2, WatchlistStore.getItems().size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1|Favourite"), WatchlistStore.getItems());
        assertEquals(1, ((ListView) a.findViewById(R.id.watchlist_listview)).getAdapter().getCount());
    }
}
