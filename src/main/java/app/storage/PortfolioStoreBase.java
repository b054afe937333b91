/*
 * Shared base for the store classes. It owns the helper, the open database handle, and a
 * pipe-delimited text backup and restore of the whole database. open() must run before any query,
 * because db stays null until then, and close() releases it through the helper. backup() turns
 * each row of the watchlist, portfolio, trx_history and note tables into one string tagged W, P, T
 * or N, after an S header. restore() reads such a list back and replaces the table contents inside
 * one transaction.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PortfolioStoreBase {
   private static final String TAG = PortfolioStoreBase.class.getName();

   /**
    * Set by open() and used directly by subclasses; it is null before that call.
    */
   SQLiteDatabase db;
   PortfolioDbHelper helper;
   NumberFormat intFormat = new DecimalFormat("#,###,###");
   NumberFormat amountFormat = new DecimalFormat("#,###,###.00");
   NumberFormat rateFormat = new DecimalFormat("###.000");
   DateFormat dateFormat = new DateFormat();

   public PortfolioStoreBase(Context context) {
      helper = new PortfolioDbHelper(context);
   }

   public void close() {
      helper.close();
   }

   public List<String> backup() {
      List<String> lst = new ArrayList<String>();
      try {
         db.beginTransaction();
         // The header is S|3| plus the current time. restore skips it because S is not one of its
         // table tags.
         lst.add("S|3|" + dateFormat.format("yyyy-MMM-dd hh:mm:ss",
                  new Date()));
         // Get current watchlist records
         Cursor cu = db
                  .rawQuery(
                           "select _id, name, description, watch_type, reserve_txt, reserve_int from watchlist",
                           null);
         while (cu.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            sb.append(cu.getLong(0)).append("|");
            sb.append(cu.getString(1)).append("|");
            sb.append(cu.getString(2)).append("|");
            sb.append(cu.getString(3)).append("|");
            sb.append(cu.getString(4)).append("|");
            sb.append(cu.getLong(5)).append("|");
            // Fields after W are _id, name, description, watch_type, reserve_txt and reserve_int,
            // then a trailing pipe that restore reads as an extra empty field. A null text column
            // is appended as the text null.
            lst.add("W|" + sb.toString());
         }
         cu.close();

         // Get current portfolio records
         cu = db
                  .rawQuery(
                           "select quantity, stock_code, stock_name, watchlist_id from portfolio order by stock_name",
                           null);
         for (cu.moveToFirst(); !cu.isAfterLast(); cu.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            sb.append(cu.getInt(0));
            sb.append("|").append(cu.getString(1));
            sb.append("|").append(cu.getString(2));
            // Written as P|quantity|stock_code|stock_name|watchlist_id. When the fifth field is
            // absent, restore falls back to watchlist 1.
            sb.append("|").append(cu.getInt(3));
            lst.add("P|" + sb.toString());
         }
         cu.close();

         // Get current trx history records
         cu = db
                  .rawQuery(
                           "select stock_code, stock_name, trx_date, trx_code, quantity, price, brokerage, total_amt, trx_note, watchlist_id, number1, number2, txt1, txt2 from trx_history order by stock_code, trx_date",
                           null);
         for (cu.moveToFirst(); !cu.isAfterLast(); cu.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            sb.append(cu.getString(0)).append("|");
            sb.append(cu.getString(1)).append("|");
            sb.append(cu.getLong(2)).append("|");
            sb.append(cu.getString(3)).append("|");
            sb.append(cu.getLong(4)).append("|");
            sb.append(cu.getLong(5)).append("|");
            sb.append(cu.getLong(6)).append("|");
            sb.append(cu.getLong(7)).append("|");
            sb.append(cu.getString(8)).append("|");
            // The field order matches restore's T branch, which reads watchlist_id from position
            // 10.
            sb.append(cu.getString(9)).append("|");
            sb.append(cu.getString(10)).append("|");
            sb.append(cu.getString(11)).append("|");
            sb.append(cu.getString(12)).append("|");
            sb.append(cu.getString(13));
            lst.add("T|" + sb.toString());
         }
         cu.close();

         // Get note records
         cu = db
                  .rawQuery(
                           "select stock_code, watchlist_id, note_date, note_content, txt1, txt2, num1 from note order by stock_code, note_date",
                           null);
         while (cu.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            sb.append(cu.getString(0)).append("|");
            sb.append(cu.getLong(1)).append("|");
            sb.append(cu.getLong(2)).append("|");
            // Line breaks in the note body are encoded so that no record string contains a
            // newline.
            sb.append(encodeNewlines(cu.getString(3))).append("|");
            sb.append(cu.getString(4)).append("|");
            sb.append(cu.getString(5)).append("|");
            sb.append(cu.getLong(6));
            lst.add("N|" + sb.toString());
         }
         cu.close();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
      return lst;
   }

   public void open() throws SQLException {
      db = helper.getWritableDatabase();
   }
   
   /**
    * Each CRLF, lone CR or lone LF becomes `!`, so a\r\nb becomes a`!`b.
    */
   public String encodeNewlines(String s) {
      return s.replaceAll("\\r\\n|\\r|\\n", "`!`");
   }
   /**
    * Every `!` turns back into a single LF, so a\r\nb that was encoded earlier comes back as a\nb
    * rather than with its CRLF.
    */
   public String decodeNewlines(String s) {
      return s.replaceAll("`!`", "\n");
   }

   /**
    * Returns the number of rows inserted. A return of 0 means nothing was inserted; the
    * transaction is then not marked successful, so the deletes are rolled back. A return of -1
    * means some line failed to parse or insert, which also rolls everything back.
    */
   public int restore(List<String> lst) {
      int ct = 0;
      db.beginTransaction();
      boolean del = false;
      try {
         // Holdings, transactions and notes are cleared at the start. Watchlists are cleared only
         // when the first W line is met, so a list without W lines keeps the existing watchlists.
         db.execSQL("delete from PORTFOLIO");
         db.execSQL("delete from TRX_HISTORY");
         db.execSQL("delete from NOTE");
         for (String s : lst) {
            // The -1 limit keeps trailing empty fields, so a|b| splits into a, b and an empty
            // third element, and field positions stay fixed.
            String[] sa = s.split("\\|", -1);
            String key = sa[0];
            ContentValues v = null;
            String table = null;
            if ("P".equals(key)) {
               v = new ContentValues();
               v.put("quantity", sa[1]);
               v.put("stock_code", sa[2]);
               v.put("stock_name", sa[3]);
               v.put("watchlist_id", sa.length > 4 ? Integer.parseInt(sa[4])
                        : 1);
               table = "portfolio";
            } else if ("T".equals(key)) {
               v = new ContentValues();
               v.put("stock_code", sa[1]);
               v.put("stock_name", sa[2]);
               v.put("trx_date", Long.parseLong(sa[3]));
               v.put("trx_code", sa[4]);
               v.put("quantity", Integer.parseInt(sa[5]));
               v.put("price", Integer.parseInt(sa[6]));
               v.put("brokerage", Integer.parseInt(sa[7]));
               v.put("total_amt", Integer.parseInt(sa[8]));
               v.put("trx_note", sa[9]);
               v.put("watchlist_id", sa.length > 10 ? Integer.parseInt(sa[10])
                        : 1);
               table = "trx_history";
            } else if ("N".equals(key)) {
               v = new ContentValues();
             //stock_code|watchlist_id|note_date|note_content|txt1|txt2|num1
               v.put("stock_code", sa[1]);
               v.put("watchlist_id", Long.parseLong(sa[2]));
               v.put("note_date", Long.parseLong(sa[3]));
               v.put("note_content", decodeNewlines(sa[4]));
               v.put("txt1", sa[5]);
               v.put("txt2", sa.length > 6 ? sa[6] : null);
               // A missing or non-numeric num1 field is ignored, and the note row is still
               // inserted without it.
               try {
                  v.put("num1", Long.parseLong(sa[7]));
               } catch(Exception nfe) {};
               
               table = "note";               
            } else if ("W".equals(key)) {
               // The first W line empties the watchlist table; later W lines in the same list only
               // add rows.
               if (!del) {
                  db.execSQL("delete from WATCHLIST");
                  del = true;
               }
               v = new ContentValues();
               // _id is restored explicitly so that watchlist_id values on P, T and N lines keep
               // pointing at the same watchlists.
               v.put("_id", sa[1]);
               v.put("name", sa[2]);
               v.put("description", sa[3]);
               v.put("watch_type", sa[4]);
               v.put("reserve_txt", sa[5]);
               try {
                  v.put("reserve_int", Long.parseLong(sa[6]));
               } catch (Exception e) {
               }
               table = "watchlist";
            } else {
               // Unknown record types (e.g. the "S" header line) are skipped
               continue;
            }
            // insertOrThrow turns a failed insert into an exception. The catch below then rolls
            // back the whole restore.
            db.insertOrThrow(table, null, v);
            ct++;
         }
         if (ct > 0)
            db.setTransactionSuccessful();
      } catch (Exception e) {
         Log.e(TAG, "err restoring..." + e.getMessage(), e);
         ct = -1;
      } finally {
         db.endTransaction();
      }
      return ct;
   }

}
