/*
 * Plain holder; amounts and dates are kept as unparsed text.
 */
package app.model;

/** One row of a stock's dividend table. */
public class Dividend {
   public String annDate;
   public String amount;
   public String exDate;
   public String type;
   public String frequency;
}
