/*
 * Drives each market screen under Robolectric: every test launches an activity through
 * StartApp.launch, reads list rows through the small helpers below, and compares counts and texts
 * with the fixed data the app loads in tests. Spinner changes go through select, which settles the
 * main looper so the load a selection starts has reported before any row is read. pickWhileLoading
 * reproduces a load that reports after the user has already moved on, and reads the screen at the
 * moment between that late result and the new load's own result.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.twitter.sdk.android.core.models.Tweet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.storage.PortfolioStore;
import start.StartApp;

/** The markets screens, each run from its start on the stand-in data. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

   /**
    * Reads the arguments two at a time, keys at even indexes and values at the odd index after
    * them, so extras("type", "18") puts the string "18" under "type".
    */
   private static Intent extras(String... kv) {
      Intent intent = new Intent();
      for (int i = 0; i < kv.length; i += 2)
         intent.putExtra(kv[i], kv[i + 1]);
      return intent;
   }

   /**
    * Trims the text so that assertions compare only the bare value, whatever spacing the row
    * layout adds around it.
    */
   private static String text(View row, int id) {
      return ((TextView) row.findViewById(id)).getText().toString().trim();
   }

   /**
    * Asks the adapter for a fresh view instead of taking a child of the list, so a position that
    * is not laid out can still be read; the null convertView means no recycled view is reused.
    */
   private static View row(ListView list, int position) {
      return list.getAdapter().getView(position, null, list);
   }

   /**
    * Only holders that are already bound are found, and findViewHolderForAdapterPosition gives
    * null for a position not laid out, so callers read only the first rows.
    */
   private static View row(RecyclerView list, int position) {
      return list.findViewHolderForAdapterPosition(position).itemView;
   }

   private static void select(Spinner spinner, int position) {
      spinner.setSelection(position);
      // Settling after setSelection lets the selection listener run and the load it starts finish
      // before the caller reads rows.
      StartApp.settle();
   }

   /** Picks a row, lets its load post its result, then picks another; returns what is shown right after that result has run. */
   private static <T> T pickWhileLoading(Spinner spinner, int first, int then, Supplier<T> shown) throws InterruptedException {
      // Calling the listener directly runs the pick at once and does not settle, so the load for
      // first is left pending rather than drained.
      spinner.getOnItemSelectedListener().onItemSelected(spinner, null, first, first);
      Thread.sleep(1500);
      List<T> seen = new ArrayList<>();
      // This reader is queued behind the result that first's load has already posted, so it runs
      // after that result but before anything the second pick posts.
      new Handler(Looper.getMainLooper()).post(() -> seen.add(shown.get()));
      // The second pick runs before settle drains the queue, so first's result arrives only once
      // its spinner row has been left.
      spinner.getOnItemSelectedListener().onItemSelected(spinner, null, then, then);
      StartApp.settle();
      // The posted reader adds exactly one value while settle runs, so index 0 is what was shown
      // right after the late result.
      return seen.get(0);
   }

   @Test
   public void newsSectionsListTheirFeedsAndATapOpensTheLink() throws Exception {
      // Empty stock and name with type 18 open the market-wide news, and the first section is the
      // one selected at launch.
      HeadlineActivity news = StartApp.launch(HeadlineActivity.class, extras("stock", "", "name", "", "type", "18", "source", "google"));
      Spinner sections = news.findViewById(R.id.toolbar_spinner);
      ListView list = news.findViewById(R.id.headline_list_view);
      assertEquals("TSX Markets", sections.getSelectedItem());
      assertEquals(3, list.getAdapter().getCount());
      // A tap must start an ACTION_VIEW Intent whose data is the link of the headline in that row.
      list.performItemClick(row(list, 0), 0, 0);
      Intent open = shadowOf(news).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, open.getAction());
      assertEquals("https://news.google.com/articles/tsx-closes-higher-led-by-financials-and-materials", open.getDataString());
      // Section 0 is already selected at launch; sections 0 and 1 share the same leading headline
      // in the test data, so only the later entries tell the feeds apart.
      String[] newest = {"TSX closes higher", "TSX closes higher", "Canadian banks lift", "Oil sands producers"};
      for (int i = 0; i < newest.length; i++) {
         select(sections, i);
         assertTrue(text(row(list, 0), R.id.headline_text_content).startsWith(newest[i]));
      }
      // the late result of a section left while it loaded does not end the progress of the new one
      MenuItem refresh = ((Toolbar) news.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_refresh);
      // The refresh item is visible while a load is running and hidden once it ends, so a true
      // value here means section 2's late result left the progress of section 3 running.
      assertTrue(pickWhileLoading(sections, 2, 3, refresh::isVisible));
      assertFalse(refresh.isVisible());
      // Once settled, the list holds section 3's own feed rather than section 2's late one.
      assertTrue(text(row(list, 0), R.id.headline_text_content).startsWith(newest[3]));
   }

   @Test
   public void eachCommodityGroupListsItsFuturesWithPricesAndChanges() {
      CommodityActivity screen = StartApp.launch(CommodityActivity.class, new Intent());
      Spinner groups = screen.findViewById(R.id.toolbar_spinner);
      RecyclerView list = screen.findViewById(R.id.commodity_list);
      // Each entry holds a row count, the first future's code and its name, one entry for each
      // group in spinner order.
      String[][] groupFirst = {{"7", "GC=F", "Gold"}, {"5", "CL=F", "Crude Oil"}, {"7", "C=F", "Corn"},
         {"3", "FC=F", "Feeder Cattle"}, {"6", "CC=F", "Cocoa"}};
      for (int i = 0; i < groupFirst.length; i++) {
         select(groups, i);
         assertEquals(Integer.parseInt(groupFirst[i][0]), list.getAdapter().getItemCount());
         assertEquals(groupFirst[i][1], text(row(list, 0), R.id.quote_stock_code));
         assertEquals(groupFirst[i][2], text(row(list, 0), R.id.quote_company_name));
      }
      // After the loop the last group is still selected, and its first row shows the grouping
      // separator and two decimals; 221 is 2.77% of 7,990, the price before the change.
      assertEquals("8,211.00", text(row(list, 0), R.id.quote_last_traded));
      assertEquals("221.00", text(row(list, 0), R.id.quote_changed));
      assertEquals("2.77%", text(row(list, 0), R.id.quote_changed_percent));
   }

   @Test
   public void currenciesShowEachRateBothWaysWithItsFlagAndTheirNews() {
      CurrencyActivity screen = StartApp.launch(CurrencyActivity.class, new Intent());
      ListView list = screen.findViewById(R.id.currency_list_view);
      // Every one of the 13 rows needs a flag that is a BitmapDrawable with a real bitmap; any
      // other drawable type fails the cast.
      assertEquals(13, list.getAdapter().getCount());
      for (int i = 0; i < 13; i++) {
         ImageView flag = row(list, i).findViewById(R.id.currency_item_flag);
         assertNotNull(((BitmapDrawable) flag.getDrawable()).getBitmap());
      }
      assertEquals("1 CAD = 0.7314 USD", text(row(list, 0), R.id.currency_item_from));
      View yen = row(list, 3);
      assertEquals("JPY - Japanese Yen", text(yen, R.id.currency_item_code));
      // The two lines of a row are reciprocals of each other: 1 / 113.1990 comes to about
      // 0.008834, so one rate is shown in both directions.
      assertEquals("1 JPY = 0.008834 CAD", text(yen, R.id.currency_item_to));
      assertEquals("1 CAD = 113.1990 JPY", text(yen, R.id.currency_item_from));

      screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_news));
      // The Intent the news menu started is relaunched as it is, so the title and feed come from
      // the extras the currency screen set.
      HeadlineActivity news = StartApp.launch(HeadlineActivity.class, shadowOf(screen).getNextStartedActivity());
      ListView headlines = news.findViewById(R.id.headline_list_view);
      assertEquals("Currencies News", news.getSupportActionBar().getTitle());
      assertEquals(3, headlines.getAdapter().getCount());
      assertTrue(text(row(headlines, 0), R.id.headline_text_content).startsWith("Loonie slips"));
   }

   @Test
   public void indicesListTheIndexQuotes() {
      IndexActivity screen = StartApp.launch(IndexActivity.class, new Intent());
      RecyclerView list = screen.findViewById(R.id.index_list);
      assertEquals(15, list.getAdapter().getItemCount());
      View first = row(list, 0);
      assertEquals("S&P/TSX Composite index", text(first, R.id.quote_company_name));
      // Changes are shown with an explicit sign; 56.56 over the earlier 22,051.87 gives +0.26%.
      assertEquals("22,108.43", text(first, R.id.quote_last_traded));
      assertEquals("+56.56", text(first, R.id.quote_changed));
      assertEquals("+0.26%", text(first, R.id.quote_changed_percent));
   }

   @Test
   public void summaryCategoriesListTheirQuotesAndTheMenuAddsToTheCurrentWatchlist() {
      SummaryActivity screen = StartApp.launch(SummaryActivity.class, new Intent());
      Spinner categories = screen.findViewById(R.id.toolbar_spinner);
      RecyclerView list = screen.findViewById(R.id.summary_list_view);
      String[] first = {"RY", "SU", "ABX", "BCE"};
      int[] sizes = {5, 5, 5, 3};
      // Walking down from 3 makes every selection a change from the one before, because 0 is
      // selected at launch, and leaves category 0 shown for the long press below.
      for (int i = 3; i >= 0; i--) {
         select(categories, i);
         assertEquals(sizes[i], list.getAdapter().getItemCount());
         assertEquals(first[i], text(row(list, 0), R.id.quote_stock_code));
      }
      PortfolioStore store = new PortfolioStore(screen);
      // The current watchlist is a static field shared by every test in the JVM, so it is saved
      // here and put back in the finally block.
      String current = MyApplication.watchlistId;
      store.open();
      try {
         // addWatchlist returns the new id, which becomes the current watchlist, so the menu
         // action must write into this empty list.
         MyApplication.watchlistId = String.valueOf(store.addWatchlist("Banks"));
         store.close();
         row(list, 1).performLongClick();
         screen.onContextItemSelected(new RoboMenuItem(R.id.pop_add_portfolio));
         assertEquals("The Toronto-Dominion Bank added.", ShadowToast.getTextOfLatestToast());
         // The new watchlist then holds only the one stock from the pressed row, showing that the
         // add went to the current list and nowhere else.
         assertEquals(Arrays.asList("TD.TO"), store.getWatchlistStocks(MyApplication.watchlistId));
      } finally {
         MyApplication.watchlistId = current;
      }
   }

   @Test
   public void releasesListAndATapOpensTheArticleText() {
      CompanyReleasesActivity screen = StartApp.launch(CompanyReleasesActivity.class, new Intent());
      ListView list = screen.findViewById(R.id.company_releases_list_view);
      assertEquals(8, list.getAdapter().getCount());
      View first = row(list, 0);
      assertEquals("Royal Bank of Canada declares quarterly dividend", text(first, R.id.event_item_name));
      // The date line ends with a relative age after a dash rather than a fixed time.
      assertTrue(text(first, R.id.event_item_date).endsWith(" - 2 hours ago"));
      list.performItemClick(first, 0, 0);
      WebContentActivity page = StartApp.launch(WebContentActivity.class, shadowOf(screen).getNextStartedActivity());
      WebView web = page.findViewById(R.id.web_content_webView);
      // The article is handed to the WebView as data with loadDataWithBaseURL, so the assertion
      // checks the HTML body that was built rather than a URL.
      assertEquals("<h2>Royal Bank of Canada declares quarterly dividend</h2><p>TORONTO - Royal Bank of Canada today declared"
               + " a quarterly common share dividend of $1.42 per share.</p><p>The dividend is payable on the next payment date"
               + " to shareholders of record at the close of business on the record date.</p>",
               shadowOf(web).getLastLoadDataWithBaseURL().data);
   }

   @Test
   public void eachAccountShowsItsTimelineAndPullToRefreshReloadsIt() throws Exception {
      FollowTweetsActivity screen = StartApp.launch(FollowTweetsActivity.class, new Intent());
      Spinner accounts = screen.findViewById(R.id.toolbar_spinner);
      ListView list = screen.findViewById(R.id.tweets_list_view);
      String[] names = screen.getResources().getStringArray(R.array.twitter_code);
      // The loop runs from the last account down to 0 for the same reason as in the summary test,
      // and every tweet must come from the selected account so that no other timeline is mixed in.
      for (int i = names.length - 1; i >= 0; i--) {
         select(accounts, i);
         assertTrue(list.getAdapter().getCount() > 0);
         for (int k = 0; k < list.getAdapter().getCount(); k++)
            assertEquals(names[i], ((Tweet) list.getAdapter().getItem(k)).user.screenName);
      }
      Tweet before = (Tweet) list.getAdapter().getItem(0);
      SwipeRefreshLayout swipe = screen.findViewById(R.id.tweets_swipe_container);
      // The refresh listener is a private field of SwipeRefreshLayout, read by reflection so that
      // a refresh can be fired the way a pull gesture would fire it; the test depends on that
      // field name.
      Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
      listener.setAccessible(true);
      ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
      StartApp.settle();
      Tweet after = (Tweet) list.getAdapter().getItem(0);
      // A new object with the same text shows that the timeline was loaded again rather than kept,
      // and the spinner of the swipe layout is cleared afterwards.
      assertNotSame(before, after);
      assertEquals(before.text, after.text);
      assertFalse(swipe.isRefreshing());
      // the late result of an account left while it loaded is not shown
      assertNotEquals(names[1], pickWhileLoading(accounts, 1, 2,
               () -> list.getAdapter().getCount() > 0 ? ((Tweet) list.getAdapter().getItem(0)).user.screenName : ""));
      assertEquals(names[2], ((Tweet) list.getAdapter().getItem(0)).user.screenName);
   }
}
