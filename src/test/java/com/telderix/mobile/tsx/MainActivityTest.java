/*
 * Tests MainActivity as a user meets it. Covered are the home list of watchlist quotes and their
 * colours, the index ticker and market status line, a failed fetch and pull-to-refresh,
 * swipe-to-remove with undo, the watchlist picker and the return from Manage, and the drawer's
 * rows and back presses. The helpers lay views out at a fixed size, join TextView texts, search a
 * view tree for a WebView and find the quotes fragment by its tag. The @After method clears the
 * static current watchlist and account so each test starts without them.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.adapter.QuoteAdapter;
import app.model.StockData;
import app.model.WatchlistStore;
import app.storage.PortfolioStore;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test so quotes() can reach the activity's fragment manager.
     */
    private MainActivity main;

    @After
    public void forgetCurrentWatchlist() {
        // as a new process: no current watchlist
        MyApplication.watchlistId = MyApplication.watchlistName = MyApplication.accountId = MyApplication.accountName = null;
    }

    static RecyclerView list(android.app.Activity a) {
        return lay(a.findViewById(R.id.main_list_view));
    }

    static <T extends View> T lay(T v) {
        // Measures and lays out the view at exactly 1600 × 1600 px, so its rows exist and have
        // positions when the tests read them by index, as in getChildAt(1).
        int size = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
        v.measure(size, size);
        v.layout(0, 0, 1600, 1600);
        return v;
    }

    static String texts(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        return sb.toString();
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none; a
     * child whose subtree holds one is searched a second time to return it.
     */
    private static WebView webView(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (webView(((ViewGroup) v).getChildAt(i)) != null) return webView(((ViewGroup) v).getChildAt(i));
        return v instanceof WebView ? (WebView) v : null;
    }

    /**
     * The quotes fragment is looked up by the tag "MY_FRAGMENT"; the result is null while that
     * fragment is not added.
     */
    private MainActivity.QuotesFragment quotes() {
        return (MainActivity.QuotesFragment) main.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
    }

    @Test
    public void homeShowsWatchlistQuotesTickerAndStatus() throws Exception {
        main = StartApp.launch(MainActivity.class, new Intent());
        RecyclerView rv = list(main);
        // index quotes leave the list
        assertEquals(4, rv.getAdapter().getItemCount());
        // Row 1 is RY.TO, split into code and suffix, with its price, volume and a positive change
        // of 0.65 (0.49%); row 1 takes the gained colour and row 2 the loss colour.
        assertEquals("RY|.TO|Royal Bank of Canada|134.51|3.52M|0.65|0.49%", texts(rv.getChildAt(1), R.id.quote_stock_code, R.id.quote_stock_code_suffix,
                R.id.quote_company_name, R.id.quote_last_traded, R.id.quote_volume, R.id.quote_changed, R.id.quote_changed_percent));
        assertEquals(main.getColor(R.color.price_changed_gained), ((TextView) rv.getChildAt(1).findViewById(R.id.quote_changed)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.price_changed_loss), ((TextView) rv.getChildAt(2).findViewById(R.id.quote_changed)).getCurrentTextColor());
        View top = main.getWindow().getDecorView();
        // the status line: the usual delay text while the market is open, else the server's message
        org.json.JSONObject status = new org.json.JSONObject(app.util.HttpClient.get(
                "https://ca.finance.yahoo.com/_finance_doubledown/api/resource/finance.market-time")).getJSONObject("data");
        // The expected text is worked out from the same market-time endpoint, read live: while its
        // status is YFT_MARKET_WILL_CLOSE the quote_delay string is shown, otherwise the status
        // message.
        String expected = "YFT_MARKET_WILL_CLOSE".equals(status.getString("status")) ? main.getString(R.string.quote_delay) : status.getString("message");
        // S&P/TSX first in the ticker; a tap shows the next one
        assertEquals(expected + "|S&P/TSX", texts(top, R.id.main_quote_delayed, R.id.toolbar_index));
        // A tap on the key-data area moves the ticker on to the next index. Its change is
        // negative, so the indicator turns price_red, and the percentage shows without a sign.
        main.findViewById(R.id.toolbar_keydata).performClick();
        assertEquals("S&P/TSX Venture|-2.69(0.46%)", texts(top, R.id.toolbar_index, R.id.toolbar_index_change));
        assertEquals(main.getColor(R.color.price_red), ((ColorDrawable) main.findViewById(R.id.main_index_indi).getBackground()).getColor());
        // a fetch that fails gives no quotes; pull to refresh fetches again
        StockData failed = new StockData();
        failed.quotes = new ArrayList<>();
        // A load with an empty quote list counts as a failure: the status line reads "Data not
        // available" and the list empties.
        quotes().onDataLoaded(failed);
        assertEquals("Data not available", texts(top, R.id.main_quote_delayed));
        assertEquals(0, list(main).getAdapter().getItemCount());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // onRefresh shows the refresh spinner at once; settle runs the fetch, which clears the
        // spinner and fills the four rows again.
        quotes().onRefresh();
        assertTrue(swipe.isRefreshing());
        StartApp.settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(4, list(main).getAdapter().getItemCount());
    }

    @Test
    public void lastPriceRiseToMoreDigitsShowsAsGain() {
        main = StartApp.launch(MainActivity.class, new Intent());
        // RY.TO goes from 134.51 to 1,034.51
        app.model.Quote ry = new app.model.Quote();
        ry.symbol = "RY.TO";
        ry.lastPrice = "1,034.51";
        StockData next = new StockData();
        next.quotes = new ArrayList<>(java.util.List.of(ry));
        // As text, "1,034.51" sorts before "134.51" because ',' comes before '3'. The gained
        // colour on row 0 therefore needs the two prices compared by their numeric value.
        quotes().onDataLoaded(next);
        assertEquals(main.getColor(R.color.price_gained), ((TextView) list(main).getChildAt(0).findViewById(R.id.quote_last_traded)).getCurrentTextColor());
    }

    @Test
    public void compositeUnderItsOsptxSymbolIsNamedSAndPTsx() {
        // OSPTX is added to the watchlist under its own symbol, yet the ticker must still name the
        // composite S&P/TSX.
        new PortfolioStore(MyApplication.getAppContext()).addToWatchlist("OSPTX", "OSPTX");
        main = StartApp.launch(MainActivity.class, new Intent());
        assertEquals("S&P/TSX", texts(main.getWindow().getDecorView(), R.id.toolbar_index));
    }

    @Test
    public void swipeRightRemovesAndUndoRestores() throws Exception {
        main = StartApp.launch(MainActivity.class, new Intent());
        RecyclerView rv = list(main);
        // ItemTouchHelper keeps its callback in the private field mCallback. Reading it through
        // reflection lets the test call onSwiped directly instead of acting out a drag. The helper
        // is item decoration 1 of the list.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(rv.getItemDecorationAt(1))).onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        // A right swipe removes RY.TO from both the list and the store. Idling lets the snackbar
        // appear before its undo action is clicked; undo puts RY.TO back in the store and at
        // position 1.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertFalse(new PortfolioStore(main).isInWatchlist("RY.TO"));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(new PortfolioStore(main).isInWatchlist("RY.TO"));
        assertEquals("RY.TO", ((QuoteAdapter) rv.getAdapter()).getQuote(1).symbol);
    }

    /**
     * Pauses and resumes the activity as a return from another screen would, then settles; the
     * tests below depend on resume picking up watchlist changes.
     */
    private void backFromManage() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        StartApp.settle();
    }

    @Test
    public void pickerSwitchesWatchlistAndOpensManage() {
        // a later start: the drawer stays closed and the toolbar has its menu
        android.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
        main = StartApp.launch(MainActivity.class, new Intent());
        // settings open from the drawer; the toolbar keeps the watchlist picker alone
        Menu menu = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_watchlist).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
        // With a second watchlist, "Banks", the picker lists two rows.
        WatchlistStore.addItem("Banks");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_watchlist));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("watchlist")).getDialog();
        ListView lists = picker.findViewById(R.id.watchlist_dialog_listview);
        assertEquals(2, lists.getAdapter().getCount());
        // The picker's manage button starts WatchlistActivity.
        picker.findViewById(R.id.watchlist_dialog_manage).performClick();
        assertEquals(WatchlistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Picking row 1 switches to Banks, which is empty: the subtitle changes and the list shows
        // 0 rows.
        lists.performItemClick(null, 1, 1);
        StartApp.settle();
        assertEquals("Banks", main.getSupportActionBar().getSubtitle());
        assertEquals(0, list(main).getAdapter().getItemCount());
        // Manage renames, then deletes, the current watchlist: home follows on its return
        WatchlistStore.updateItem("2", "Big Banks");
        // After the rename, the returning home screen shows the new name.
        backFromManage();
        assertEquals("Big Banks", main.getSupportActionBar().getSubtitle());
        // Once the current watchlist is deleted, home falls back to Favourite and its four rows.
        WatchlistStore.delete(2);
        backFromManage();
        assertEquals("Favourite", main.getSupportActionBar().getSubtitle());
        assertEquals(4, list(main).getAdapter().getItemCount());
    }

    @Test
    public void drawerRowsDoWhatTheHandlerSays() {
        main = StartApp.launch(MainActivity.class, new Intent());
        // first start: drawer open
        assertTrue(((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).isDrawerOpen());
        // The drawer has 12 rows.
        ListView rows = main.findViewById(R.id.navigation_drawer);
        assertEquals(12, rows.getAdapter().getCount());
        // Maps drawer row index to the screen it opens. null marks rows handled another way: row 0
        // shows the quotes again and row 8 opens a dialog. Rows 10 and 11 lie past the array and
        // are checked on their own.
        Class<?>[] screens = {null, HoldingActivity.class, HeadlineActivity.class, CommodityActivity.class, CurrencyActivity.class,
                IndexActivity.class, ImportExportActivity.class, MyPreferenceActivity.class, null, HelpActivity.class};
        for (int i = 1; i < screens.length; i++) {
            if (screens[i] == null) continue;
            rows.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Row 8 shows a dialog whose WebView loads the bundled privacy policy page.
        rows.performItemClick(null, 8, 8);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl());
        // Row 10 starts a send intent with the app's comments subject, and row 11 opens the app's
        // store listing.
        rows.performItemClick(null, 10, 10);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + "|Comments(TSX)", mail.getAction() + "|" + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        rows.performItemClick(null, 11, 11);
        assertEquals("market://details?id=com.telderix.mobile.tsx", shadowOf(main).getNextStartedActivity().getDataString());
        // Row 0 brings back the quotes fragment; idling lets the fragment transaction run so
        // quotes() can find it.
        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(quotes());
        // back twice: exit
        main.onBackPressed();
        // The first back press leaves the activity running; only the second one finishes it.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
