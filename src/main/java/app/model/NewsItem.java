/*
 * date holds a Date beside the raw pubDate text; nothing here keeps the two in step.
 */
package app.model;

import java.util.Date;

/** A headline of a news feed: the title and description are HTML, pubDate the feed's date text. */
public class NewsItem {
   public String title;
   public String description;
   public String link;
   public String pubDate;
   public Date date;
}
