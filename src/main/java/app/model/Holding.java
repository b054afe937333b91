/*
 * Plain holder: quantity is a long and money figures are doubles, while lastTraded,
 * lastTradedChange, high and dividendPerShare stay as text. transactions holds the Transaction
 * rows the figures were summed from and is null until set.
 */
package app.model;

import java.util.List;

/** A position in one stock of an account, summed from its transactions and priced by its quote. */
public class Holding {
   public String stockCode;
   public String stockName;
   public String companyName;
   public String company;
   public String exchange;
   public long quantity;
   public double totalCost;
   public double avgCost;
   public double realizedProfit;
   public double dividendTotal;
   public double marketValue;
   public double unrealizedGainLoss;
   public double gainPer;
   public double dividend;
   public double divYield;
   public double todayGainLoss;
   public String lastTraded;
   public String lastTradedChange;
   public String high;
   public String dividendPerShare;
   public List<Transaction> transactions;
}
