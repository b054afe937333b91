/*
 * Tests HoldingActivity and HoldingGraphActivity, each started through StartApp. The database
 * already holds a holding of 200 SLF.TO bought for 8,414.00, priced at a bid of 67.94 with a
 * change of -0.17. Each test saves its own transactions with trx, launches a screen and reads its
 * TextViews through texts. Together the tests cover the row figures and colours, the summary
 * sheet, the summary figure that cycles, the hide-zero filter lasting across launches, the account
 * spinner and the pie chart legend.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.finance.Portfolio;
import app.model.Transaction;
import app.storage.PortfolioStore;
import app.util.ColorPalette;
import start.StartApp;

/** Holdings and the holding graph. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HoldingScreensTest {

   /**
    * Sets account 1 and a fixed time of 0, then derives the price as total / quantity. A dividend
    * has quantity 0, so it gets price 0 instead of the NaN or infinity a float division by zero
    * would give.
    */
   static void trx(String code, String type, long quantity, float total) {
      MyApplication.accountId = "1";
      Transaction t = new Transaction();
      t.stockCode = t.stockName = code;
      t.trxCode = type;
      t.trxDate = new Date(0);
      t.quantity = quantity;
      t.price = quantity == 0 ? 0 : total / quantity;
      t.totalAmount = total;
      Portfolio.saveTransaction(t);
   }

   /**
    * Joins the text of each listed TextView with "|", in the order of the ids, so a single assert
    * checks a whole row.
    */
   static String texts(View view, int... ids) {
      List<String> out = new ArrayList<>();
      for (int id : ids)
         out.add(((TextView) view.findViewById(id)).getText().toString());
      return String.join("|", out);
   }

   /**
    * Builds row i through the adapter with no view to reuse, so any row can be read whether or not
    * it is on screen.
    */
   private static View row(ListView list, int i) {
      return list.getAdapter().getView(i, null, list);
   }

   @Test
   public void sampleHoldingIsPricedAndSummedAndTheSummaryFigureCycles() {
      trx("SLF.TO", "dividend", 0, 46.8f);
      HoldingActivity a = StartApp.launch(HoldingActivity.class, new Intent());
      ListView list = a.findViewById(R.id.holding_list_view);
      assertEquals(1, list.getAdapter().getCount());
      // The average is 8,414 / 200 = 42.070, shown to three places; market value is 200 × 67.94 =
      // 13,588.00; the gain is 13,588 − 8,414 = 5,174, and 5,174 / 8,414 = 61.49%.
      View row = row(list, 0);
      // 200 SLF.TO bought for 8,414.00, priced at the bid 67.94 (change -0.17), 46.80 of dividends received.
      assertEquals("SLF.TO| - Sun Life Financial Inc.|200|67.94(-0.17)|42.070|13,588.00|8,414.00|46.80|+5,174.00(61.49%)",
               texts(row, R.id.holding_item_stock_code, R.id.holding_item_company_name, R.id.holding_item_quantity,
                        R.id.holding_item_last_traded, R.id.holding_item_average_price, R.id.holding_item_market_value,
                        R.id.holding_item_cost, R.id.holding_item_dividend_received, R.id.holding_item_unrealized_gainloss));
      // The gain is positive, so the unrealised figure takes the price_changed_gained colour.
      assertEquals(ContextCompat.getColor(a, R.color.price_changed_gained),
               ((TextView) row.findViewById(R.id.holding_item_unrealized_gainloss)).getCurrentTextColor());
      View screen = a.getWindow().getDecorView();
      // Today's figure is 200 × −0.17 = −34.00. The summary starts on Market Value.
      assertEquals("13,588.00|+5,174.00(61.49%)|-34.00|46.80|8,414.00|Market Value|13,588.00",
               texts(screen, R.id.holding_sheet_market_value, R.id.holding_sheet_unrealized_gainloss,
                        R.id.holding_sheet_today_gainloss, R.id.holding_sheet_dividend, R.id.holding_sheet_invested_amount,
                        R.id.holding_summary_label, R.id.holding_summary_value));
      List<String> figures = new ArrayList<>();
      // Each onSwitchData call moves to the next of six figures and wraps around, so the sixth
      // call comes back to Market Value. The percentage figure shows only the ratio.
      for (int i = 0; i < 6; i++) {
         a.onSwitchData(null);
         figures.add(texts(screen, R.id.holding_summary_label, R.id.holding_summary_value));
      }
      assertEquals(Arrays.asList("Unrealized Gain/Loss|+5,174.00", "Unrealized Gain/Loss %|+61.49%", "Today's Gain/Loss|-34.00",
               "Dividend Received|46.80", "Invested Amount|8,414.00", "Market Value|13,588.00"), figures);

      shadowOf(a).clickMenuItem(R.id.action_manage);
      assertEquals(WatchlistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void hideZeroFilterIsRememberedAndEachWatchlistIsAnAccount() {
      // A second watchlist, "Other", is added; the spinner later lists it as account 2, because
      // each watchlist serves as an account.
      PortfolioStore store = new PortfolioStore(MyApplication.getAppContext());
      store.open();
      store.addWatchlist("Other");
      store.close();
      // Buying 10 for 1000 and selling them for 1200 leaves 0 shares and a cost of 0.
      trx("RY.TO", "buy", 10, 1000f);
      trx("RY.TO", "sell", 10, 1200f);
      HoldingActivity a = StartApp.launch(HoldingActivity.class, new Intent());
      ListView list = a.findViewById(R.id.holding_list_view);
      // Sold out, RY.TO has a zero cost: its gain ratio is zero rather than a division by zero.
      assertEquals("RY.TO|0.00(0.00%)", texts(row(list, 0), R.id.holding_item_stock_code, R.id.holding_item_unrealized_gainloss));
      // The filter item turns on hiding of zero-quantity holdings; settle lets the saved choice
      // and the reload finish before the next launch.
      shadowOf(a).clickMenuItem(R.id.action_filter);
      StartApp.settle();

      // A fresh launch already hides RY.TO and shows only SLF.TO, which proves the choice was
      // stored and not just kept in the first activity.
      HoldingActivity again = StartApp.launch(HoldingActivity.class, new Intent());
      list = again.findViewById(R.id.holding_list_view);
      assertEquals("SLF.TO", texts(row(list, 0), R.id.holding_item_stock_code));
      assertEquals(1, list.getAdapter().getCount());
      Spinner accounts = again.findViewById(R.id.toolbar_spinner);
      assertEquals("Other", accounts.getAdapter().getItem(1));
      // Choosing spinner position 1 makes accountId "2"; that account has no transactions, so the
      // list empties.
      accounts.setSelection(1);
      StartApp.settle();
      assertEquals("2", MyApplication.accountId);
      assertEquals(0, list.getAdapter().getCount());
   }

   @Test
   public void chartShowsEachPricedHoldingAsASliceWithItsLegend() {
      // BNS.TO is priced at 63.86, so 100 shares are worth 6,386.00. With SLF.TO the total is
      // 19,974, giving 6,386 / 19,974 = 31.97% and 13,588 / 19,974 = 68.03%.
      trx("BNS.TO", "buy", 100, 6000f);
      trx("RY.TO", "buy", 10, 1000f);
      trx("RY.TO", "sell", 10, 1200f);
      HoldingActivity a = StartApp.launch(HoldingActivity.class, new Intent());
      shadowOf(a).clickMenuItem(R.id.action_chart);
      // The graph activity is built from the very intent HoldingActivity started, so it gets
      // whatever that intent carries.
      HoldingGraphActivity g = Robolectric.buildActivity(HoldingGraphActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();

      ListView legend = g.findViewById(R.id.holding_graph_list);
      // RY.TO, sold out, has no market value and so no slice.
      assertEquals(2, legend.getAdapter().getCount());
      int[] ids = {R.id.holding_graph_item_stock_code, R.id.holding_graph_item_amount, R.id.holding_graph_item_percentage};
      assertEquals("BNS.TO|6,386.00|31.97%", texts(row(legend, 0), ids));
      assertEquals("SLF.TO|13,588.00|68.03%", texts(row(legend, 1), ids));
      // The second legend row's swatch takes ColorPalette.colors[1].
      assertEquals(Color.parseColor(ColorPalette.colors[1]),
               ((ColorDrawable) row(legend, 1).findViewById(R.id.holding_graph_item_color).getBackground()).getColor());
      assertTrue(((ViewGroup) g.findViewById(R.id.holding_graph_chart)).getChildAt(0) instanceof GraphicalView);
   }
}
