/*
 * quote starts as an empty Quote, so a producer for one stock can set its fields directly. Every
 * list, selectedQuote and marketBreadth stay null until set, and the numeric totals start at 0.
 */
package app.model;

import java.util.List;

/**
 * What a background fetch returns to a screen: the quote of one stock with its lists, or the
 * lists and totals of a whole screen.
 */
public class StockData {
   public Quote quote = new Quote();
   public List<Quote> quotes;
   public List<Quote> commodities;
   public List<Quote> indexQuotes;
   public Quote selectedQuote;
   public List<CompanyEvent> releases;
   public MarketBreadth marketBreadth;
   public long cursor;
   public List<Holding> holdings;
   public double marketValue;
   public double unrealizedGainLoss;
   public double unrealizedGainLossPct;
   public double todayGainLoss;
   public double dividend;
   public double investedAmount;
   public double totalDividendYield;
}
