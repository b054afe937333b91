/*
 * Opens each stock screen reached from the quote-detail menu with stock and name extras, lays it
 * out at 1080 by 2400 and checks its visible text, its adapters and the intents its buttons start.
 * open builds the launch intent from extras given as key-value pairs, launches the screen and lays
 * it out once; shown can be called again after a tab, spinner or dialog change to re-measure the
 * screen and read it. The setup step replaces the cached quote before each test. StartApp.settle
 * runs pending work after any action that loads asynchronously, and the screens are read only
 * after it. The last tests cover a stock the server does not know and the note dialog across a
 * recreation.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.*;

import app.adapter.TweetAdapter;
import app.model.Quote;
import start.StartApp;

/** The stock screens of the quote-detail menu, on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

   /** Coming from quote detail, which starts each stock with an empty cached quote. */
   @Before
   public void freshQuote() {
      // Assigning a new Quote through MyApplication.getCachedResponse replaces whatever quote an
      // earlier test left there, so every screen starts from an empty one.
      MyApplication.getCachedResponse().quote = new Quote();
   }

   /**
    * extras is read as key, value, key, value; an odd length throws ArrayIndexOutOfBoundsException
    * at the last key. The name extra is always "Company " plus the stock, e.g. "Company RY.TO".
    * The screen is laid out once before it is returned, so its list rows exist for tests that read
    * them without calling shown.
    */
   static <T extends Activity> T open(Class<T> screen, String stock, String... extras) {
      Intent intent = new Intent().putExtra("stock", stock).putExtra("name", "Company " + stock);
      for (int i = 0; i < extras.length; i += 2)
         intent.putExtra(extras[i], extras[i + 1]);
      T a = StartApp.launch(screen, intent);
      shown(a);
      return a;
   }

   /** Lays the screen out on a phone-sized window and returns its visible texts. */
   static String shown(Activity a) {
      // EXACTLY specs force the decor view to 1080 by 2400 pixels; layout then places it, which
      // makes list views create their visible rows before StartApp.describe reads the screen.
      View d = a.getWindow().getDecorView();
      d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
      d.layout(0, 0, 1080, 2400);
      return StartApp.describe(a);
   }

   /**
    * Works for any AdapterView and counts adapter items rather than child views, so rows that are
    * off screen count too.
    */
   static int rows(Activity a, int listId) {
      return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
   }

   @Test
   public void companyInfoShowsDescriptionAndOpensHomepage() {
      CompanyInfoActivity a = open(CompanyInfoActivity.class, "RY.TO");
      assertTrue(shown(a).contains("Royal Bank of Canada is a diversified financial services company"));
      Button home = a.findViewById(R.id.company_info_btn_homepage);
      assertEquals("https://www.rbc.com", home.getText().toString());
      // The homepage button's text is the URL itself, and a click must open that same URL with
      // ACTION_VIEW.
      home.performClick();
      Intent browse = shadowOf(a).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, browse.getAction());
      assertEquals("https://www.rbc.com", browse.getDataString());
   }

   @Test
   public void officersShowNameAndTitle() {
      String s = shown(open(OfficerActivity.class, "RY.TO"));
      // Passing s as the message prints the whole screen text on failure; the expected block
      // alternates each officer's name with their title.
      assertTrue(s, s.contains("David I. McKay\nPresident, CEO & Director\nNadine Ahn\nChief Financial Officer\nNeil McLaughlin\n"));
   }

   @Test
   public void statisticsTabsEachListTheirItems() {
      FinStatisticActivity a = open(FinStatisticActivity.class, "RY.TO");
      TabLayout tabs = a.findViewById(R.id.fin_stat_sliding_tabs);
      // Each tab index t pairs its section heading with one item listed under it.
      String[][] expect = {{"Valuation Measures", "Trailing P/E"}, {"Profitability", "Return on Equity"}, {"Dividends & Splits", "Short Ratio"}};
      for (int t = 0; t < 3; t++) {
         // Selecting a tab switches the page asynchronously, so settle runs pending work before
         // the screen is read.
         tabs.getTabAt(t).select();
         StartApp.settle();
         String s = shown(a);
         assertTrue(s, s.contains(expect[t][0]) && s.contains(expect[t][1]));
      }
   }

   /** Rows keep the server's order; every value row has one cell per period of the header row. */
   @Test
   public void statementsAnnualAndQuarterlyByType() {
      // Each pair is the type extra and the first row label expected for that statement type.
      for (String[] t : new String[][] {{"15", "Total Revenue"}, {"16", "Cash"}, {"17", "Net Income"}}) {
         StatementActivity a = open(StatementActivity.class, "RY.TO", "type", t[0]);
         for (int period = 0; period < 2; period++) {
            ((Spinner) a.findViewById(R.id.statement_spinner)).setSelection(period);
            StartApp.settle();
            // The two tables share rows: labels is the frozen first column and values the
            // scrolling cells, so their row counts must match.
            TableLayout labels = a.findViewById(R.id.statement_frozenTable), values = a.findViewById(R.id.statement_contentTable);
            assertEquals("Period Ending", label(labels, 0));
            assertEquals(t[1], label(labels, 1));
            assertTrue(t[0], labels.getChildCount() > 5 && labels.getChildCount() == values.getChildCount());
            TableRow head = (TableRow) values.getChildAt(0);
            int periods = head.getChildCount();
            assertEquals(4, periods);
            String first = ((TextView) head.getChildAt(0)).getText().toString(), second = ((TextView) head.getChildAt(1)).getText().toString();
            // Annual columns are a year apart, quarterly ones three months.
            assertEquals(period == 0 ? 12 : 3, months(second, first));
            for (int r = 0; r < labels.getChildCount(); r++) {
               assertEquals(periods, ((TableRow) values.getChildAt(r)).getChildCount());
               String value = ((TextView) ((TableRow) values.getChildAt(r)).getChildAt(0)).getText().toString();
               // Only the row carrying the type's expected label must hold a number: optionally
               // negative, with an optional k, M, B or T suffix, such as 12.3B; other rows are not
               // checked.
               assertTrue(value, !label(labels, r).equals(t[1]) || value.matches("-?[0-9.]+[kMBT]?"));
            }
         }
         // Finishes each statement screen before the next type opens its own.
         a.finish();
      }
   }

   /**
    * Reads the first cell of the given row; in the frozen table that cell is the row's label.
    */
   static String label(TableLayout t, int row) {
      return ((TextView) ((TableRow) t.getChildAt(row)).getChildAt(0)).getText().toString();
   }

   /**
    * Expects text starting yyyy-MM: characters 0 to 3 are the year and 5 to 6 the month. Example:
    * from 2024-06 to 2025-03 gives (2025 - 2024) * 12 + 3 - 6 = 9. Text shorter than 7 characters
    * throws.
    */
   static int months(String from, String to) {
      return (Integer.parseInt(to.substring(0, 4)) - Integer.parseInt(from.substring(0, 4))) * 12
            + Integer.parseInt(to.substring(5, 7)) - Integer.parseInt(from.substring(5, 7));
   }

   /** The table's header row has no td cells and is skipped: one row per declared dividend. */
   @Test
   public void dividendsShowAnnouncementAmountAndExDate() {
      DividendActivity a = open(DividendActivity.class, "RY.TO");
      assertEquals(12, rows(a, R.id.dividend_list_view));
      // A row shows the announcement date, a slash and the ex-date, then the ex-date again on its
      // own line and the amount; the back-reference \1 forces both ex-dates to be equal.
      assertTrue(shown(a).matches("(?s).*\\n\\d+/\\d+/20\\d\\d / (\\d+/\\d+/20\\d\\d)\\n\\1\\n\\$1\\.42\\n.*"));
   }

   @Test
   public void eventsShowDateTimeTitleAndMarkFutureOnes() {
      CompanyEventActivity a = open(CompanyEventActivity.class, "RY.TO");
      ListView list = a.findViewById(R.id.company_event_list_view);
      // A row is a date in "MMM d, yyyy h:mmAM" form with an EST or EDT zone, followed by a
      // quarterly earnings title.
      assertTrue(shown(a).matches("(?s).*\\n[A-Z][a-z]{2} \\d+, 20\\d\\d \\d+:\\d\\d[AP]M E[SD]T\\nQ\\d 20\\d\\d Royal Bank of Canada Earnings Release\\n.*"));
      // Only the date texts of rows currently laid out are read; the set must hold exactly the two
      // colours, so both kinds of event have to be on screen.
      Set<Integer> colours = new HashSet<>();
      for (int i = 0; i < list.getChildCount(); i++)
         colours.add(((TextView) list.getChildAt(i).findViewById(R.id.event_item_date)).getCurrentTextColor());
      assertEquals(new HashSet<>(Arrays.asList(a.getColor(android.R.color.holo_blue_dark), a.getColor(R.color.DarkBlue))), colours);
   }

   @Test
   public void historicPricesCoverTheLastThreeMonths() throws Exception {
      HistoricPriceActivity a = open(HistoricPriceActivity.class, "RY.TO");
      AdapterView<?> list = a.findViewById(R.id.historic_list_view);
      int n = list.getAdapter().getCount();
      // Formatting from and parsing it again with the same dd MMM yyyy pattern drops its time of
      // day, so an oldest row dated exactly three months back still passes.
      SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy");
      Calendar from = Calendar.getInstance();
      from.add(Calendar.MONTH, -3);
      // The oldest price is the adapter's last item; an empty list makes n - 1 equal -1 and
      // getItem fails.
      Date oldest = day.parse(((Quote) list.getAdapter().getItem(n - 1)).date);
      assertFalse(oldest.before(day.parse(day.format(from.getTime()))));
      // from now lies three months back plus seven days; the oldest row must come before it, so
      // the history is not cut short by more than a week.
      from.add(Calendar.DATE, 7);
      assertTrue(oldest.before(from.getTime()));
      assertTrue(shown(a).matches("(?s).*\\n\\d\\d [A-Z][a-z]{2} 20\\d\\d\\n[0-9.]+\\n\\([0-9.]+ - [0-9.]+\\)\\n[0-9.]+\\n.*"));
   }

   @Test
   public void headlinesOfBothSourcesShowAndOpenTheirLink() {
      // Both sources must yield the same headline and summary; the source extra is passed to the
      // screen through open.
      for (String source : new String[] {"yahoo", "google"}) {
         HeadlineActivity a = open(HeadlineActivity.class, "RY.TO", "source", source);
         String s = shown(a);
         assertTrue(s, s.matches("(?s).*\\n[A-Z][a-z]{2}, \\d\\d [A-Z][a-z]{2} 20\\d\\d [0-9:]{8} GMT\\nCanadian banks lift loan-loss provisions as rates stay high\\n.*"
               + "Lenders set aside more money for soured loans while mortgage renewals loom.\\n.*"));
         ListView list = a.findViewById(R.id.headline_list_view);
         if (source.equals("google")) {
            TextView summary = list.getChildAt(0).findViewById(R.id.headline_text_summary);
            android.graphics.drawable.Drawable img = ((android.text.Spanned) summary.getText()).getSpans(0, 1, android.text.style.ImageSpan.class)[0].getDrawable();
            // Polls at most 20 times for the summary's first ImageSpan drawable to get bounds; the
            // assertion below fails if they stay empty.
            for (int i = 0; i < 20 && img.getBounds().isEmpty(); i++)
               StartApp.settle(); // the image is fetched once the row is shown
            assertFalse(img.getBounds().isEmpty());
         }
         // Row 1 is clicked, and the started intent's data must begin with that source's own
         // article link prefix.
         shadowOf(list).performItemClick(1);
         String link = shadowOf(a).getNextStartedActivity().getDataString();
         assertTrue(link, link.startsWith(source.equals("yahoo") ? "https://finance.yahoo.com/news/" : "https://news.google.com/articles/"));
      }
   }

   /** The stream gives ten messages a page; the next page is asked for by the last page's cursor. */
   @Test
   public void marketPulsePagesOnByCursor() {
      // Launched directly rather than through open, so no layout pass runs first and the name
      // extra is RY rather than the "Company" form.
      MarketPulseActivity a = StartApp.launch(MarketPulseActivity.class, new Intent().putExtra("stock", "RY.TO").putExtra("name", "RY"));
      ListView list = a.findViewById(R.id.market_pulse_list_view);
      assertTrue(StartApp.describe(a).contains("tsxtrader\n4 minutes ago\n$RY +0.49% on the day. Watching volume here.\n"));
      assertTrue(list.getAdapter().getCount() < 25);
      for (int i = 0; i < 3; i++) {
         // Each pass scrolls to the last item, which asks for the next page. Three passes are more
         // than the pages need, so the count must stop at exactly 25: 10 + 10 + 5, with a scroll
         // past the end adding nothing.
         list.setSelection(list.getAdapter().getCount() - 1);
         StartApp.settle();
      }
      assertEquals(25, list.getAdapter().getCount());
      // username plus createdAt keys each message; 25 distinct keys mean no page was loaded twice.
      Set<String> seen = new HashSet<>();
      for (int i = 0; i < 25; i++) {
         app.model.StocktwitsMessage m = (app.model.StocktwitsMessage) list.getAdapter().getItem(i);
         seen.add(m.username + m.createdAt);
      }
      assertEquals(25, seen.size());
   }

   @Test
   public void stockTweetsRefreshHelpAndCompose() throws Exception {
      StockTweetsActivity a = open(StockTweetsActivity.class, "RY.TO");
      ListView list = a.findViewById(R.id.tweets_list_view);
      assertEquals(3, list.getAdapter().getCount());
      assertTrue(shown(a).contains("$RY Royal Bank of Canada closes at 134.51 (+0.49%) #TSX"));
      // The compose button is not visible here; below it shows only on a screen opened after a
      // package with a matching ACTION_SEND activity is installed.
      assertNotEquals(View.VISIBLE, a.findViewById(R.id.stock_tweets_fab_add).getVisibility());
      // Pull to refresh on a list that shows nothing: the timeline's newest page comes back.
      ((TweetAdapter) list.getAdapter()).setTweets(new ArrayList<>());
      // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
      // reflection fetches it and calls onRefresh as a pull would.
      java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
      pull.setAccessible(true);
      ((SwipeRefreshLayout.OnRefreshListener) pull.get(a.findViewById(R.id.tweets_swipe_container))).onRefresh();
      StartApp.settle();
      assertEquals(3, list.getAdapter().getCount());
      // The refresh must also turn the spinner off once the page arrives.
      assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.tweets_swipe_container)).isRefreshing());

      shadowOf(a).clickMenuItem(R.id.action_help);
      // The help menu item opens a dialog whose message is not empty.
      assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);

      // Installs a package with an activity that takes ACTION_SEND text/plain in the default
      // category, the kind of target the compose button looks for.
      android.content.pm.PackageInfo twitter = new android.content.pm.PackageInfo();
      twitter.packageName = "com.twitter.android";
      twitter.applicationInfo = new android.content.pm.ApplicationInfo();
      twitter.applicationInfo.packageName = twitter.packageName;
      shadowOf(a.getPackageManager()).installPackage(twitter);
      android.content.ComponentName composer = new android.content.ComponentName(twitter.packageName, "Composer");
      android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND, "text/plain");
      send.addCategory(Intent.CATEGORY_DEFAULT);
      shadowOf(a.getPackageManager()).addActivityIfNotPresent(composer);
      shadowOf(a.getPackageManager()).addIntentFilterForActivity(composer, send);
      // A new screen is opened after the install so that it sees the package from its start.
      StockTweetsActivity b = open(StockTweetsActivity.class, "RY.TO");
      View fab = b.findViewById(R.id.stock_tweets_fab_add);
      assertEquals(View.VISIBLE, fab.getVisibility());
      fab.performClick();
      // The compose intent is started for a result, aimed at that package, with the text prefilled
      // as the stock with a dollar sign and a trailing space.
      Intent compose = shadowOf(b).getNextStartedActivityForResult().intent;
      assertEquals(Intent.ACTION_SEND, compose.getAction());
      assertEquals("com.twitter.android", compose.getPackage());
      assertEquals("$RY.TO ", compose.getStringExtra(Intent.EXTRA_TEXT));
   }

   /** A fetch that fails (the server knows no such stock) leaves each screen's empty text. */
   @Test
   public void failedFetchShowsTheEmptyText() {
      // Each entry is the screen class, its expected empty text, then optional extra key-value
      // pairs for open.
      Object[][] screens = {{OfficerActivity.class, "Sorry, information not available."}, {FinStatisticActivity.class, "Information not available."},
         {StatementActivity.class, "Data not available.", "type", "16"}, {DividendActivity.class, "No dividend record found."},
         {CompanyEventActivity.class, "No event record found."}, {HistoricPriceActivity.class, "No price history record found."},
         {HeadlineActivity.class, "No headlines found.", "source", "google"}, {MarketPulseActivity.class, "No tweets found."}};
      for (Object[] s : screens) {
         @SuppressWarnings("unchecked")
         Activity a = open((Class<Activity>) s[0], "NOSUCH.TO", Arrays.copyOfRange(s, 2, s.length, String[].class));
         // The empty text must be the very last line the screen shows.
         assertTrue(s[1].toString(), shown(a).endsWith("\n" + s[1] + "\n"));
         a.finish();
      }
   }

   /** A stock with no notes opens the add dialog; an empty new note adds nothing. */
   @Test
   public void notesAddEditDelete() {
      NoteActivity a = open(NoteActivity.class, "TD.TO");
      androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.note_list);
      // note reads the dialog text first, so the empty before string checks that the automatic add
      // dialog starts blank.
      note(a, "", "");
      assertEquals(0, list.getAdapter().getItemCount());
      // The add button opens the same dialog, this time saved with text.
      a.findViewById(R.id.note_list_fab_add).performClick();
      note(a, "", "Buy below 80");
      assertTrue(shown(a).contains("\nBuy below 80\n"));
      // A tap on the row reopens the dialog filled with the note's text, and saving must replace
      // that note rather than add a second one.
      list.getChildAt(0).performClick();
      note(a, "Buy below 80", "Buy below 75");
      assertTrue(shown(a).contains("\nBuy below 75\n"));
      assertEquals(1, list.getAdapter().getItemCount());
      // NEGATIVE comes before POSITIVE on the same row: cancelling must keep the note and
      // confirming must remove it, so the order matters.
      for (int answer : new int[] {android.app.AlertDialog.BUTTON_NEGATIVE, android.app.AlertDialog.BUTTON_POSITIVE}) {
         list.getChildAt(0).findViewById(R.id.note_item_btn_delete).performClick();
         org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
         StartApp.settle();
         assertEquals(answer == android.app.AlertDialog.BUTTON_NEGATIVE ? 1 : 0, list.getAdapter().getItemCount());
      }
   }

   /** The edit dialog of a note, recreated by a rotation, still updates that note. */
   @Test
   public void noteEditedAcrossRotationIsUpdated() {
      Intent intent = new Intent().putExtra("stock", "TD.TO").putExtra("name", "TD");
      // A controller is built instead of using StartApp.launch because recreate is needed below.
      ActivityController<NoteActivity> c = Robolectric.buildActivity(NoteActivity.class, intent).setup();
      note(c.get(), "", "Buy below 80");
      ((RecyclerView) c.get().findViewById(R.id.note_list)).getChildAt(0).performClick();
      StartApp.settle();
      // Goes through a configuration change; the restored dialog must still show the old text and
      // update the same note, so the count stays at 1.
      c.recreate();
      note(c.get(), "Buy below 80", "Buy below 75");
      assertEquals(1, ((RecyclerView) c.get().findViewById(R.id.note_list)).getAdapter().getItemCount());
      assertTrue(shown(c.get()).contains("\nBuy below 75\n"));
   }

   /** Checks the open note dialog's text, types the new one and presses OK. */
   static void note(NoteActivity a, String before, String after) {
      StartApp.settle();
      // The dialog is looked up by its fragment tag on each call rather than held, so after a
      // recreation the restored one is found.
      android.app.Dialog d = ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("note_item")).getDialog();
      EditText edit = d.findViewById(R.id.note_dialog_content);
      assertEquals(before, edit.getText().toString());
      edit.setText(after);
      d.findViewById(R.id.note_dialog_ok).performClick();
      StartApp.settle();
      // Lays the screen out again so the rows reflect the save before the caller reads them.
      shown(a);
   }
}
