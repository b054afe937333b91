/*
 * Exercises the quote detail screen: its fields and panel colour, the chart ranges, the favourite
 * star against the watchlist store, the extras passed by the menu and the add button, and the
 * periods of the chart screen. Most tests open it as home does, by clicking a home row and
 * relaunching the Intent that home started, so the extras are the ones home really passes. The
 * others build the Intent by hand, as search or history would.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;

import org.achartengine.GraphicalView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;
import java.util.List;

import app.storage.PortfolioStore;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class QuoteDetailActivityTest {

    private static MenuItem star(QuoteDetailActivity a) {
        return ((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_favourite);
    }

    /**
     * Row is the position among the laid-out children of the home list, so openFromHome(2) clicks
     * the third visible row.
     */
    private static QuoteDetailActivity openFromHome(int row) {
        MainActivity main = StartApp.launch(MainActivity.class, new Intent());
        MainActivityTest.list(main).getChildAt(row).performClick();
        return StartApp.launch(QuoteDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void quoteFieldsAndColours() {
        QuoteDetailActivity a = openFromHome(2);
        View v = a.getWindow().getDecorView();
        // the fields the stand-in data fixes, then those it computes from its history
        assertEquals("Canadian National Railway Co.|171.20|-0.85|172.05|1.12M|109.23B|20.07|8.53", MainActivityTest.texts(v, R.id.quote_detail_text_company_name,
                R.id.quote_detail_text_last, R.id.quote_detail_text_change, R.id.quote_detail_text_prv_close, R.id.quote_detail_text_volume,
                R.id.quote_detail_text_mrkt_cap, R.id.quote_detail_text_pe, R.id.quote_detail_text_eps));
        // These values are computed, so only their shape is checked: five prices with two
        // decimals, an average volume in millions, and a time written as day, short month, year
        // and hours:minutes.
        assertTrue(MainActivityTest.texts(v, R.id.quote_detail_text_open, R.id.quote_detail_text_day_high, R.id.quote_detail_text_day_low,
                R.id.quote_detail_text_year_high, R.id.quote_detail_text_year_low, R.id.quote_detail_text_avg_volume, R.id.quote_detail_text_last_traded_time)
                .matches("(\\d+\\.\\d\\d\\|){5}[\\d.]+M\\|\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));
        // With a change of -0.85 the panel is expected in price_red.
        assertEquals(a.getColor(R.color.price_red), ((ColorDrawable) a.findViewById(R.id.quote_detail_panel).getBackground()).getColor());
        ((TextView) a.findViewById(R.id.quote_detail_text_prv_close)).setText("");
        // The previous close is cleared first, so getting 172.05 back proves that onRefresh
        // reloaded the quote and filled the fields again.
        a.onRefresh();
        StartApp.settle();
        assertEquals("172.05", MainActivityTest.texts(v, R.id.quote_detail_text_prv_close));
        // opened with the code alone, as search and history open it: the price is the loaded quote's
        v = StartApp.launch(QuoteDetailActivity.class, new Intent().putExtra("code", "CNR.TO")).getWindow().getDecorView();
        // The percent is worked out from the loaded quote: -0.85 / 172.05 is about -0.494%, shown
        // as -0.49%.
        assertEquals("171.20|-0.85|-0.49%", MainActivityTest.texts(v, R.id.quote_detail_text_last, R.id.quote_detail_text_change,
                R.id.quote_detail_text_change_percent));
        // no quote: the menu waits for one
        a = StartApp.launch(QuoteDetailActivity.class, new Intent().putExtra("code", "ZZZZ.TO"));
        assertEquals("", MainActivityTest.texts(a.getWindow().getDecorView(), R.id.quote_detail_text_company_name));
        // With no quote loaded, the company info item starts nothing.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_company_info));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void chartRangesDrawTheirSeries() {
        QuoteDetailActivity a = openFromHome(1);
        ViewGroup buttons = (ViewGroup) a.findViewById(R.id.quote_detail_btn_chart_1D).getParent();
        // 1D 5D 1M 6M 1Y 5Y MAX: days between the first and the last point, at least and at most
        int[][] span = {{0, 0}, {4, 7}, {27, 31}, {170, 184}, {350, 366}, {1800, 1830}, {1831, 100000}};
        for (int i = 0; i < span.length; i++) {
            buttons.getChildAt(i).performClick();
            StartApp.settle();
            // The series is read from the last cached response, which the click has just replaced.
            List<Date> dates = MyApplication.getCachedResponse().quote.chartDates;
            // Dividing by 86,400,000 milliseconds per day truncates, so a one-day chart falls to
            // 0.
            long days = (dates.get(dates.size() - 1).getTime() - dates.get(0).getTime()) / 86400000L;
            assertTrue("range " + i + ": " + days, days >= span[i][0] && days <= span[i][1]);
            // Every range must also replace the chart area with a GraphicalView.
            assertTrue(((ViewGroup) a.findViewById(R.id.quote_detail_chart_layout)).getChildAt(0) instanceof GraphicalView);
        }
    }

    @Test
    public void starAddsAndRemovesTheStockAndHomeFollows() {
        QuoteDetailActivity a = StartApp.launch(QuoteDetailActivity.class, new Intent().putExtra("code", "TD.TO").putExtra("number", "TD.TO"));
        // The first press adds the stock and turns the star on, and home then lists 5 rows
        // including it; the second press removes it and turns the star off.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_favourite));
        assertTrue(new PortfolioStore(a).isInWatchlist("TD.TO"));
        assertEquals(R.drawable.btn_rating_star_on_mtrl_alpha, shadowOf(star(a).getIcon()).getCreatedFromResId());
        assertEquals(5, MainActivityTest.list(StartApp.launch(MainActivity.class, new Intent())).getAdapter().getItemCount());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_favourite));
        assertFalse(new PortfolioStore(a).isInWatchlist("TD.TO"));
        assertEquals(R.drawable.btn_rating_star_off_normal_holo_light, shadowOf(star(a).getIcon()).getCreatedFromResId());
    }

    @Test
    public void menuFabAndChartScreen() {
        QuoteDetailActivity a = openFromHome(1);
        Menu menu = ((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu();
        // Item 0 is skipped, and every other item must start a screen that carries both the stock
        // code and the name.
        for (int k = 1; k < menu.size(); k++) {
            a.onOptionsItemSelected(menu.getItem(k));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals("RY.TO|Royal Bank of Canada", i.getStringExtra("stock") + "|" + i.getStringExtra("name"));
        }
        a.findViewById(R.id.quote_detail_fab_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(AddTrxActivity.class.getName(), add.getComponent().getClassName());
        // The add button passes the quote's name, its code as number and its last price, so a new
        // transaction starts from the shown price.
        assertEquals("Royal Bank of Canada|RY.TO|134.51", add.getStringExtra("name") + "|" + add.getStringExtra("number") + "|" + add.getStringExtra("price"));
        a.findViewById(R.id.quote_detail_btn_chart_T).performClick();
        ChartActivity chart = StartApp.launch(ChartActivity.class, shadowOf(a).getNextStartedActivity());
        Spinner periods = chart.findViewById(R.id.toolbar_spinner);
        ImageView image = chart.findViewById(R.id.chart_image);
        for (int p = 0; p < periods.getCount(); p++) {
            // The bitmap is cleared before each period, so a non-null bitmap afterwards proves
            // that this period drew its own image.
            image.setImageBitmap(null);
            periods.setSelection(p);
            StartApp.settle();
            assertNotNull("period " + p, ((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }
}
