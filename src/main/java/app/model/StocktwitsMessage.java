/*
 * Plain holder; createdAt stays text and nothing is checked.
 */
package app.model;

/** A message of a Stocktwits stream. */
public class StocktwitsMessage {
   public String body;
   public String createdAt;
   public String username;
   public String avatarUrl;
}
