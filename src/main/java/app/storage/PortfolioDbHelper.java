package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class PortfolioDbHelper extends SQLiteOpenHelper {
 
   public PortfolioDbHelper(Context context) {
      // Raising the version number triggers onUpgrade, which must bring older schemas to match
      // onCreate.
      super(context, "mydb", null, 3);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // A fresh database gets one "Favourite" watchlist, and its id is used for all sample rows
      // below.
      db.execSQL("CREATE TABLE watchlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, watch_type TEXT, name TEXT UNIQUE, description TEXT, reserve_txt TEXT, reserve_int INTEGER);");
      ContentValues v = new ContentValues();
      v.put("watch_type", "w");
      v.put("name", "Favourite");
      long watchId = db.insert("watchlist", null, v);
      db.execSQL("CREATE TABLE portfolio (_id INTEGER PRIMARY KEY AUTOINCREMENT, watchlist_id INTEGER, stock_code TEXT, stock_name TEXT, company_name TEXT, note TEXT, cost REAL, quantity INTEGER);");

      ContentValues v2 = new ContentValues();
      v2.put("watchlist_id", watchId);
      v2.put("stock_code", "SU.TO");
      v2.put("stock_name", "SU.TO");
      v2.put("company_name", "Suncor Energy");
      db.insert("portfolio", null, v2);
      ContentValues v3 = new ContentValues();
      v3.put("watchlist_id", watchId);
      v3.put("stock_code", "RY.TO");
      v3.put("stock_name", "RY.TO");
      v3.put("company_name", "Royal Bank of Canada");
     
      db.insert("portfolio", null, v3);
      ContentValues v4 = new ContentValues();
      v4.put("watchlist_id", watchId);
      v4.put("stock_code", "CNR.TO");
      v4.put("stock_name", "CNR.TO");
      v4.put("company_name", "Canadian National Railway");
      db.insert("portfolio", null, v4);
      ContentValues v5 = new ContentValues();
      v5.put("watchlist_id", watchId);
      v5.put("stock_code", "ABX.TO");
      v5.put("stock_name", "ABX.TO");
      v5.put("company_name", "Barrick Gold Corporation");
      db.insert("portfolio", null, v5);

      db.execSQL("CREATE TABLE trx_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, watchlist_id INTEGER, stock_code TEXT, stock_name TEXT, trx_date LONG, trx_code TEXT, quantity INTEGER, price INTEGER, brokerage INTEGER, total_amt INTEGER, clearing_fee INTEGER, stamp_duty INTEGER, trx_note TEXT, number1 INTEGER, number2 INTEGER, txt1 TEXT, txt2 TEXT);");
      db.execSQL("CREATE INDEX idx_trx_hist ON trx_history(stock_code)");

      ContentValues v9 = new ContentValues();
      v9.put("watchlist_id", watchId);
      v9.put("stock_code", "SLF.TO");
      v9.put("stock_name", "SLF.TO");
      v9.put("trx_date", new Date().getTime());
      v9.put("trx_code", "buy");
      v9.put("quantity", 200);
      // These are in the stored scaled units: cursorToTrx reads price 4.177, brokerage 60.00 and
      // total 8414.00.
      v9.put("price", 4177);
      v9.put("brokerage", 6000);
      v9.put("total_amt", 841400);
      v9.put("trx_note", "Sample transaction.");
      db.insert("trx_history", null, v9);
      
      db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, stock_code TEXT, watchlist_id INTEGER, note_date INTEGER, note_content TEXT, txt1 TEXT, txt2 TEXT, num1 INTEGER);");
      db.execSQL("CREATE INDEX note_idx ON note(stock_code)");      
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // The note table arrived in version 3; this statement must match the one in onCreate.
      if (oldVersion < 3) {
         db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, stock_code TEXT, watchlist_id INTEGER, note_date INTEGER, note_content TEXT, txt1 TEXT, txt2 TEXT, num1 INTEGER);");
         db.execSQL("CREATE INDEX note_idx ON note(stock_code)");   
      }
      // Version 1 rows had no watchlist id, so every portfolio and trx_history row is assigned to
      // the watchlist of type 'w'.
      if(oldVersion < 2) {
         db.beginTransaction();
         try {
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
