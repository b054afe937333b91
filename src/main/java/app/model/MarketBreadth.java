/*
 * Plain holder; the counts and the ratio are kept as text, not numbers.
 */
package app.model;

/** Advancing, declining and unchanged issue counts of a market. */
public class MarketBreadth {
   public String advances;
   public String declines;
   public String unchanged;
   public String ratio;
}
