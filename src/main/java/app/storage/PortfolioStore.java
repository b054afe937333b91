/*
 * SQL over two tables through the db handle inherited from PortfolioStoreBase. Watchlist rows come
 * back joined as text, and portfolio rows are keyed by watchlist_id and stock_code. Deleting a
 * watchlist deletes its stock rows too.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderix.mobile.tsx.MyApplication;

import java.util.ArrayList;
import java.util.List;

/*
 * Watchlists (also the accounts of the portfolio) in table watchlist, as "id|name";
 * the stocks of each watchlist in table portfolio.
 * getAccountList and the watchlist edits need open(); the stock methods open and close the
 * store themselves, and work on the current watchlist MyApplication.watchlistId.
 */
public class PortfolioStore extends PortfolioStoreBase {

	public PortfolioStore(Context context) {
		super(context);
	}

	public List<String> getAccountList() {
		List<String> lst = new ArrayList<String>();
		// Rows come in _id order, so index 0 is the lowest id; _id 2 named Tech gives "2|Tech",
		// and the name is joined without escaping.
		Cursor cu = db.rawQuery("select _id, name from watchlist order by _id", null);
		while (cu.moveToNext()) {
			lst.add(cu.getLong(0) + "|" + cu.getString(1));
		}
		cu.close();
		return lst;
	}

	public long addWatchlist(String name) {
		ContentValues v = new ContentValues();
		v.put("watch_type", "w");
		v.put("name", name);
		// Returns the new row id, or -1 when SQLite rejects the insert; watch_type is always "w"
		// here.
		return db.insert("watchlist", null, v);
	}

	/** A name already in use leaves the watchlist as it was; the result is the rows renamed. */
	public int renameWatchlist(String id, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		return db.updateWithOnConflict("watchlist", v, "_id=?", new String[] { id }, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteWatchlist(Integer id) {
		// Stock rows go first, so none remain pointing at the removed watchlist's id.
		db.execSQL("delete from portfolio where watchlist_id=?", new Object[] { id });
		db.execSQL("delete from watchlist where _id=?", new Object[] { id });
	}

	public void addToWatchlist(String code, String name) {
		open();
		try {
			ContentValues v = new ContentValues();
			// Long.valueOf throws NumberFormatException when no current watchlist is set or its id
			// is not numeric, so a current watchlist must exist first.
			v.put("watchlist_id", Long.valueOf(MyApplication.watchlistId));
			v.put("stock_code", code);
			v.put("stock_name", name);
			db.insert("portfolio", null, v);
		} finally {
			close();
		}
	}

	public void removeFromWatchlist(String code) {
		open();
		try {
			db.execSQL("delete from portfolio where stock_code=? and watchlist_id=?", new String[] { code, MyApplication.watchlistId });
		} finally {
			close();
		}
	}

	public boolean isInWatchlist(String code) {
		open();
		try {
			Cursor cu = db.rawQuery("select 1 from portfolio where stock_code=? and watchlist_id=?", new String[] { code, MyApplication.watchlistId });
			boolean found = cu.moveToFirst();
			cu.close();
			return found;
		} finally {
			close();
		}
	}

	public List<String> getWatchlistStocks(String watchlistId) {
		List<String> lst = new ArrayList<String>();
		open();
		try {
			// Takes the watchlist id as an argument instead of the current one and returns codes
			// in _id order; an unknown id gives an empty list.
			Cursor cu = db.rawQuery("select stock_code from portfolio where watchlist_id=? order by _id", new String[] { watchlistId });
			while (cu.moveToNext()) {
				lst.add(cu.getString(0));
			}
			cu.close();
		} finally {
			close();
		}
		return lst;
	}
}
