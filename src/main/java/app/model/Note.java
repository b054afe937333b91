/*
 * Implements Serializable, so a Note and its Date can pass through Java object serialization.
 */
package app.model;

import java.util.Date;

/** A note kept on a stock. */
public class Note implements java.io.Serializable {
   public long id;
   public String stockCode;
   public Date noteDate;
   public String content;
}
