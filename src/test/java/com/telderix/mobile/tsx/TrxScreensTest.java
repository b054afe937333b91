/*
 * Checks the transaction history screen and the add and edit screen against what Portfolio stores.
 * Transactions are seeded through HoldingScreensTest.trx. The history screen is laid out at 1600
 * by 1600 so its RecyclerView binds rows, and summary joins the header fields with bars so one
 * comparison covers them all. add always targets BNS.TO in account 1, sets the type, quantity and
 * price, and leaves saving to the test. stored reads back the first holding's transactions so
 * totals and edits can be checked.
 */
package com.telderix.mobile.tsx;

import static com.telderix.mobile.tsx.HoldingScreensTest.texts;
import static com.telderix.mobile.tsx.HoldingScreensTest.trx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import app.finance.Portfolio;
import app.model.Transaction;
import start.StartApp;

/** Transaction history, and adding or editing a transaction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TrxScreensTest {

   /**
    * The RecyclerView creates no child rows until it is measured and laid out, so it gets an exact
    * 1600 square before tests call getChildAt.
    */
   private static TrxHistoryActivity history(String code) {
      Intent intent = new Intent().putExtra("stock", code).putExtra("code", code);
      TrxHistoryActivity a = StartApp.launch(TrxHistoryActivity.class, intent);
      RecyclerView list = a.findViewById(R.id.trx_list_list_view);
      int size = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
      list.measure(size, size);
      list.layout(0, 0, 1600, 1600);
      return a;
   }

   private static String summary(TrxHistoryActivity a) {
      return texts(a.getWindow().getDecorView(), R.id.trx_list_text_stock_code, R.id.trx_list_text_quantity,
               R.id.trx_list_text_average_price, R.id.trx_list_text_cost, R.id.trx_list_text_realized_gainloss,
               R.id.trx_list_text_dividend_amount);
   }

   /**
    * Reads only the code's first holding; it throws IndexOutOfBoundsException when the code has
    * none.
    */
   private static List<Transaction> stored(String code) {
      return Portfolio.loadPositions(code).holdings.get(0).transactions;
   }

   /**
    * The type is a spinner position (0 buy, 1 sell, 2 dividend, as the tests use it).
    * MyApplication.accountId is set before the launch.
    */
   private static AddTrxActivity add(int type, String quantity, String price) {
      MyApplication.accountId = "1";
      AddTrxActivity a = StartApp.launch(AddTrxActivity.class, new Intent().putExtra("number", "BNS.TO").putExtra("name", "BNS.TO"));
      ((Spinner) a.findViewById(R.id.add_trx_type)).setSelection(type);
      ((EditText) a.findViewById(R.id.add_trx_quantity)).setText(quantity);
      ((EditText) a.findViewById(R.id.add_trx_price)).setText(price);
      return a;
   }

   @Test
   public void historyShowsTheHoldingSummaryAndItsTradeAndDividendRows() {
      trx("RY.TO", "buy", 10, 1000f);
      trx("RY.TO", "sell", 4, 500f);
      trx("RY.TO", "dividend", 0, 12f);
      TrxHistoryActivity a = history("RY.TO");
      // Buying 10 for 1000 is 100.00 each; selling 4 for 500 leaves 6 at a cost of 600.00 and
      // realizes 500 - 4 * 100 = 100.00; the dividend adds 12.00.
      assertEquals("RY.TO|6|100.00|600.00|100.00|12.00", summary(a));
      RecyclerView list = a.findViewById(R.id.trx_list_list_view);
      assertEquals(3, list.getChildCount());
      // The sell row's price is 500 / 4 = 125.000, with three decimals, and its gain is the
      // realized 100.00 above.
      assertEquals("SELL|4|125.000|$500.00|Gained|100.00", texts(list.getChildAt(1), R.id.trx_hist_trx_code,
               R.id.trx_hist_trx_quantity, R.id.trx_hist_trx_price, R.id.trx_hist_trx_amount, R.id.trx_hist_text_gainloss,
               R.id.trx_hist_gainloss_amount));
      View dividend = list.getChildAt(2);
      // A dividend row hides the trade panel and shows only its code and amount.
      assertEquals(View.GONE, dividend.findViewById(R.id.trx_hist_trx_panel).getVisibility());
      assertEquals("DIVIDEND|$12.00", texts(dividend, R.id.trx_hist_dividend_code, R.id.trx_hist_dividend_amount));

      shadowOf(a).clickMenuItem(R.id.action_view_quote);
      Intent quote = shadowOf(a).getNextStartedActivity();
      assertEquals(QuoteDetailActivity.class.getName(), quote.getComponent().getClassName());
      assertEquals("RY.TO", quote.getStringExtra("code"));
      // The add button passes the same stock on as number.
      a.findViewById(R.id.trx_list_fab_add).performClick();
      assertEquals("RY.TO", shadowOf(a).getNextStartedActivity().getStringExtra("number"));
   }

   @Test
   public void rowIsDeletedByItsButtonOnceConfirmedAndBySwipeUntilUndone() throws Exception {
      trx("RY.TO", "buy", 10, 1000f);
      trx("RY.TO", "sell", 4, 500f);
      TrxHistoryActivity a = history("RY.TO");
      RecyclerView list = a.findViewById(R.id.trx_list_list_view);
      list.getChildAt(1).findViewById(R.id.trx_hist_btn_delete).performClick();
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      StartApp.settle();
      assertEquals("RY.TO|10|100.00|1,000.00|0.00|0.00", summary(a));

      // ItemTouchHelper keeps its Callback in the private field mCallback; reflection reaches it
      // so onSwiped can be called as a right swipe would. The helper is item decoration 1 of the
      // list.
      Field swipe = ItemTouchHelper.class.getDeclaredField("mCallback");
      swipe.setAccessible(true);
      ((ItemTouchHelper.Callback) swipe.get(list.getItemDecorationAt(1))).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
      // The swipe deletes at once: once the main looper has run the stored holding is gone, and
      // the snackbar's action must bring the row back with its quantity.
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(Portfolio.loadPositions("RY.TO").holdings.isEmpty());
      a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
      assertEquals(1, list.getAdapter().getItemCount());
      assertEquals(10, stored("RY.TO").get(0).quantity);
   }

   @Test
   public void buyWithoutAPriceIsRefusedThenSavedInTheCurrentAccountAndShownInTheHistory() {
      AddTrxActivity a = add(0, "100", "");
      a.findViewById(R.id.add_trx_save).performClick();
      // An empty price keeps the screen open and shows a toast.
      assertEquals("Please enter the quantity and the price", ShadowToast.getTextOfLatestToast());
      assertFalse(a.isFinishing());
      ((EditText) a.findViewById(R.id.add_trx_price)).setText("63.87");
      ((EditText) a.findViewById(R.id.add_trx_brokerage)).setText("9.95");
      a.findViewById(R.id.add_trx_save).performClick();
      assertTrue(a.isFinishing());
      // The average price includes the brokerage: (100 * 63.87 + 9.95) / 100 = 63.9695, shown as
      // 63.97, with a cost of 6,396.95.
      assertEquals("BNS.TO|100|63.97|6,396.95|0.00|0.00", summary(history("BNS.TO")));
   }

   @Test
   public void sellAndDividendTotalsAndAnEditRewriteTheSameRow() {
      trx("BNS.TO", "buy", 100, 6000f);
      AddTrxActivity sell = add(1, "40", "70");
      ((EditText) sell.findViewById(R.id.add_trx_brokerage)).setText("10");
      sell.findViewById(R.id.add_trx_save).performClick();
      add(2, "60", "1.06").findViewById(R.id.add_trx_save).performClick();
      List<Transaction> rows = stored("BNS.TO");
      // The sell total is net of brokerage: 40 * 70 - 10 = 2790. The dividend total is 60 * 1.06 =
      // 63.6, compared within 1e-4 because it is a float.
      assertEquals(2790f, rows.get(1).totalAmount, 0f);
      assertEquals(63.6f, rows.get(2).totalAmount, 1e-4f);

      // Launching with only the id extra loads that row for editing; saving must rewrite it in
      // place, so there are still 3 rows and the total becomes 50 * 70 - 10 = 3490.
      AddTrxActivity edit = StartApp.launch(AddTrxActivity.class, new Intent().putExtra("id", rows.get(1).id));
      assertEquals("40", ((EditText) edit.findViewById(R.id.add_trx_quantity)).getText().toString());
      ((EditText) edit.findViewById(R.id.add_trx_quantity)).setText("50");
      edit.findViewById(R.id.add_trx_save).performClick();
      rows = stored("BNS.TO");
      assertEquals(3, rows.size());
      assertEquals(50, rows.get(1).quantity);
      assertEquals(3490f, rows.get(1).totalAmount, 0f);
   }
}
