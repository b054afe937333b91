/*
 * Creates and migrates the SQLite database mydb at schema version 3, with tables for watchlists,
 * portfolio holdings, transaction history and per-stock notes. A fresh install runs onCreate,
 * which builds all four tables and seeds one watchlist with sample holdings and one sample
 * transaction. An install at an older version runs onUpgrade instead, which adds what it lacks.
 * The store classes get their database through this helper.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class PortfolioDbHelper extends SQLiteOpenHelper {
 
   public PortfolioDbHelper(Context context) {
      // Raising the version above 3 makes the platform call onUpgrade with the old number on the
      // next open. Each new step must therefore go there as well as into onCreate.
      super(context, "mydb", null, 3);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE watchlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, watch_type TEXT, name TEXT UNIQUE, description TEXT, reserve_txt TEXT, reserve_int INTEGER);");
      ContentValues v = new ContentValues();
      v.put("watch_type", "w");
      v.put("name", "Favourite");
      // The generated id of this default watchlist, of type w, becomes the watchlist_id of every
      // seeded row below.
      long watchId = db.insert("watchlist", null, v);
      db.execSQL("CREATE TABLE portfolio (_id INTEGER PRIMARY KEY AUTOINCREMENT, watchlist_id INTEGER, stock_code TEXT, stock_name TEXT, company_name TEXT, note TEXT, cost REAL, quantity INTEGER);");

      ContentValues suncorRow = new ContentValues();
      suncorRow.put("watchlist_id", watchId);
      suncorRow.put("stock_code", "SU.TO");
      suncorRow.put("stock_name", "SU.TO");
      suncorRow.put("company_name", "Suncor Energy");
      db.insert("portfolio", null, suncorRow);
      ContentValues royalBankRow = new ContentValues();
      royalBankRow.put("watchlist_id", watchId);
      royalBankRow.put("stock_code", "RY.TO");
      royalBankRow.put("stock_name", "RY.TO");
      royalBankRow.put("company_name", "Royal Bank of Canada");
     
      db.insert("portfolio", null, royalBankRow);
      ContentValues cnrRow = new ContentValues();
      cnrRow.put("watchlist_id", watchId);
      cnrRow.put("stock_code", "CNR.TO");
      cnrRow.put("stock_name", "CNR.TO");
      cnrRow.put("company_name", "Canadian National Railway");
      db.insert("portfolio", null, cnrRow);
      ContentValues barrickRow = new ContentValues();
      barrickRow.put("watchlist_id", watchId);
      barrickRow.put("stock_code", "ABX.TO");
      barrickRow.put("stock_name", "ABX.TO");
      barrickRow.put("company_name", "Barrick Gold Corporation");
      db.insert("portfolio", null, barrickRow);

      // Money columns are integers. Rows written through TrxHistoryStore keep price scaled by
      // 1000, and brokerage and total_amt scaled by 100.
      db.execSQL("CREATE TABLE trx_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, watchlist_id INTEGER, stock_code TEXT, stock_name TEXT, trx_date LONG, trx_code TEXT, quantity INTEGER, price INTEGER, brokerage INTEGER, total_amt INTEGER, clearing_fee INTEGER, stamp_duty INTEGER, trx_note TEXT, number1 INTEGER, number2 INTEGER, txt1 TEXT, txt2 TEXT);");
      db.execSQL("CREATE INDEX idx_trx_hist ON trx_history(stock_code)");

      ContentValues sampleTrxRow = new ContentValues();
      sampleTrxRow.put("watchlist_id", watchId);
      sampleTrxRow.put("stock_code", "SLF.TO");
      sampleTrxRow.put("stock_name", "SLF.TO");
      sampleTrxRow.put("trx_date", new Date().getTime());
      sampleTrxRow.put("trx_code", "buy");
      sampleTrxRow.put("quantity", 200);
      sampleTrxRow.put("price", 4177);
      sampleTrxRow.put("brokerage", 6000);
      sampleTrxRow.put("total_amt", 841400);
      sampleTrxRow.put("trx_note", "Sample transaction.");
      db.insert("trx_history", null, sampleTrxRow);
      
      // This matches the note table built in onUpgrade, so fresh and upgraded installs end with
      // the same note schema.
      db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, stock_code TEXT, watchlist_id INTEGER, note_date INTEGER, note_content TEXT, txt1 TEXT, txt2 TEXT, num1 INTEGER);");
      db.execSQL("CREATE INDEX note_idx ON note(stock_code)");      
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The steps are separate checks rather than else branches, so a version 1 database gets both
      // the note table and the watchlist reassignment in one call.
      if (oldVersion < 3) {
         db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, stock_code TEXT, watchlist_id INTEGER, note_date INTEGER, note_content TEXT, txt1 TEXT, txt2 TEXT, num1 INTEGER);");
         db.execSQL("CREATE INDEX note_idx ON note(stock_code)");   
      }
      if(oldVersion < 2) {
         db.beginTransaction();
         try {
            // Every holding and transaction is pointed at the watchlist of type w. The transaction
            // makes both updates land together or not at all.
            db.execSQL("update portfolio set watchlist_id=(select _id from watchlist where watch_type='w')");
            db.execSQL("update trx_history set watchlist_id=(select _id from watchlist where watch_type='w')");
            db.setTransactionSuccessful();
         }
         finally {
            db.endTransaction();
         }
      }
   }


}
