/*
 * Inserts a buy, a partial sell and a dividend for one stock, then checks the single holding that
 * buildTrxHistory builds. Buying 100 for 1000 gives an average cost of 10. Selling 40 for 500
 * removes 40 × 10 = 400 of cost, leaving 60 shares, a cost of 600 and a realised profit of 500 −
 * 400 = 100. The dividend of 30 adds only to dividendTotal. accountId is set before the store is
 * used.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import com.telderix.mobile.tsx.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.model.Holding;
import app.model.Transaction;

@RunWith(RobolectricTestRunner.class)
public class TrxHistoryStoreTest {

   /**
    * price is left unset; only quantity and total are given, so the holding's figures must come
    * from the totals.
    */
   private static Transaction trx(String code, long quantity, float total) {
      Transaction t = new Transaction();
      t.stockCode = t.stockName = "BNS.TO";
      t.trxCode = code;
      t.trxDate = new Date();
      t.quantity = quantity;
      t.totalAmount = total;
      return t;
   }

   @Test
   public void buySellAndDividendAddUpToOneHolding() {
      MyApplication.accountId = "1";
      TrxHistoryStore store = new TrxHistoryStore(RuntimeEnvironment.getApplication());
      store.open();
      store.insertTrx(trx("buy", 100, 1000f));
      store.insertTrx(trx("sell", 40, 500f));
      store.insertTrx(trx("dividend", 0, 30f));
      Holding h = store.buildTrxHistory(false, "BNS.TO").get(0);
      store.close();
      assertEquals(60, h.quantity);
      assertEquals(10.0, h.avgCost, 1e-9);
      assertEquals(600.0, h.totalCost, 1e-9);
      assertEquals(100.0, h.realizedProfit, 1e-9);
      assertEquals(30.0, h.dividendTotal, 1e-9);
   }
}
