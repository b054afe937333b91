/*
 * Saves one buy through Portfolio.saveTransaction and reads it back through loadPositions, then
 * compares price, brokerage and total with a delta of 0, so storing and reading must not round
 * these float values at all.
 */
package app.finance;

import static org.junit.Assert.assertEquals;

import com.telderix.mobile.tsx.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import app.model.Transaction;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PortfolioTest {

   @Test
   public void savedTransactionReadsBackWithTheSameAmounts() {
      Transaction t = new Transaction();
      t.stockCode = t.stockName = "BNS.TO";
      t.trxCode = "buy";
      t.trxDate = new Date();
      t.quantity = 100;
      t.price = 4.177f;
      t.brokerage = 9.95f;
      // The total is quantity × price plus brokerage: 100 × 4.177 = 417.70, and adding 9.95 gives
      // 427.65.
      t.totalAmount = 427.65f;
      Portfolio.saveTransaction(t);
      Transaction back = Portfolio.loadPositions("BNS.TO").holdings.get(0).transactions.get(0);
      assertEquals(4.177f, back.price, 0f);
      assertEquals(9.95f, back.brokerage, 0f);
      assertEquals(427.65f, back.totalAmount, 0f);
   }
}
