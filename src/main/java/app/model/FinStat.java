/*
 * Plain holder; Quote.finStatistics groups lists of these under a string key.
 */
package app.model;

/** One labelled figure of a statistics or statement table; value may hold several periods split by "|". */
public class FinStat {
   public String section;
   public String key;
   public String value;
}
