/*
 * Plain holder: quantity is a long and the entered amounts are floats, while soldCost,
 * realizedProfit and avgCost are doubles; nothing checks trxCode.
 */
package app.model;

import java.util.Date;

/** One buy, sell or dividend of a stock in an account. */
public class Transaction {
   public long id;
   public String stockCode;
   public String stockName;
   public Date trxDate;
   public String trxCode;
   public long quantity;
   public float price;
   public float brokerage;
   public float totalAmount;
   public String trxNote;
   public double soldCost;
   public double realizedProfit;
   public double avgCost;
}
