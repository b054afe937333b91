/*
 * Plain holder: every price, volume and date field is kept as text, so nothing here parses or
 * checks numbers, while the chart series are Float and Date lists. The list fields start null and
 * are set only by whichever fetch fills them. finStatistics alone starts as an empty HashMap, so
 * it can be put into without a null check.
 */
package app.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One stock, index, currency pair or future: its quote fields and the lists of its screens. */
public class Quote {
   public String symbol;
   public String displaySymbol;
   public String localSymbol;
   public String exchange;
   public String name;
   public String company;
   public String lastPrice;
   public String change;
   public String changePercent;
   public String bid;
   public String ask;
   public String open;
   public String close;
   public String adjClose;
   public String previousClose;
   public String high;
   public String low;
   public String dayHigh;
   public String dayLow;
   public String yearHigh;
   public String yearLow;
   public String volume;
   public String averageVolume;
   public String marketCap;
   public String peRatio;
   public String earningsPerShare;
   public String dividend;
   public String dividendYield;
   public String exDividendDate;
   public String date;
   public String openClose;
   public String lastTradeDate;
   public String lastTradeTime;
   public String lastTradedDetail;
   public String errorIndication;
   public String description;
   public String homepage;
   public List<Float> chartPrices;
   public List<Float> chartVolumes;
   public List<Date> chartDates;
   /**
    * Each history row is itself a Quote; DataFetchTask reads its date text as dd MMM yyyy when
    * trimming the range.
    */
   public List<Quote> historicPrices;
   public List<NewsItem> headlines;
   public List<StocktwitsMessage> tweets;
   public List<CompanyEvent> events;
   public List<Dividend> dividends;
   public List<Officer> officers;
   public List<FinStat> statements;
   public Map<String, List<FinStat>> finStatistics = new HashMap<String, List<FinStat>>();
}
