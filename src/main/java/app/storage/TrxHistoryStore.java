/*
 * Stores buy, sell and dividend transactions in trx_history and rebuilds per-stock holdings from
 * them. toContentValues scales prices and amounts to integers and makes non-buy rows negative.
 * cursorToTrx reverses the scaling and removes the sign, so each Transaction read back carries
 * positive figures. buildTrxHistory walks each stock's rows in date order, keeps a running
 * quantity, cost and average cost, and emits one Holding per stock code for the account in
 * MyApplication.accountId.
 */
package app.storage;

import app.util.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telderix.mobile.tsx.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.Holding;
import app.model.Transaction;

public class TrxHistoryStore extends PortfolioStoreBase{

	public TrxHistoryStore(Context context) {
		super(context);
	}

	private ContentValues toContentValues(Transaction trx) {
		ContentValues values = new ContentValues();
		// The sign is +1 for buy and -1 for any other code. A sell of 100 shares with a total of
		// 1234.56 is stored as quantity -100 and total_amt -123456.
		int amt = "buy".equalsIgnoreCase(trx.trxCode) ? 1 : -1;
		values.put("watchlist_id", Integer.valueOf(MyApplication.accountId));
		values.put("stock_code", trx.stockCode);
		values.put("stock_name", trx.stockName);
		values.put("trx_date", trx.trxDate.getTime());
		values.put("trx_code", trx.trxCode);
		values.put("quantity", amt * trx.quantity);
		// Price keeps three decimals, so 12.5 becomes 12500. Brokerage and total keep two
		// decimals, stored in hundredths.
		values.put("price", Math.round(trx.price * 1000));
		values.put("brokerage", Math.round(trx.brokerage * 100));
		values.put("total_amt", amt * Math.round(trx.totalAmount * 100));
		values.put("trx_note", trx.trxNote);
		return values;
	}
	
	public long insertTrx(Transaction trx) {
		ContentValues vals = toContentValues(trx);
		return db.insert("trx_history", null, vals);
	}
	
	public void deleteTrx(Long id) {
		db.execSQL("delete from trx_history where _id=?", new String[] { Long.toString(id)});
	}

	public List<Holding> getTrxHistory(boolean hideZeroQty) {
		return buildTrxHistory(hideZeroQty, null);
	}
	
	public List<Holding> buildTrxHistory(boolean hideZeroQty, String stockCode) {
		List<Holding> hlist = new ArrayList<Holding>();
		Cursor cu = null;
		// Rows are sorted by stock_code so each stock's rows are contiguous, then by date and _id
		// so the running averages below follow trade order.
		if(stockCode==null) //getting entire trx history
			cu = db.rawQuery("select * from trx_history where watchlist_id = ? order by stock_code, stock_name, trx_date, _id", new String[] {MyApplication.accountId});
		else
			cu = db.rawQuery("select * from trx_history where stock_code = ? and watchlist_id = ? order by trx_date, _id", new String[] { stockCode, MyApplication.accountId});
		
		String cname = "";
		long qty = 0;
		double costes = 0;
		double avgcost = 0;
		double realprof = 0, divtotal = 0;
		int tm=0;
		boolean firstround = true;
		List<Transaction> trxlist = new ArrayList<Transaction>();
		while(cu.moveToNext()) {
			tm++;
//-------------- group by stock... aggregate
			Transaction trx = cursorToTrx(cu);
			// A change of stock code closes the previous group. Its totals become a Holding, and
			// the running values reset before this row is counted.
			if(!trx.stockCode.equalsIgnoreCase(cname)) {
				if(firstround) {
					firstround = false;
					cname = trx.stockCode;
				}
				else {	
					Holding hf = new Holding();
					hf.quantity = qty;
					if(qty==0) {
						hf.totalCost = 0;
						hf.avgCost = 0;
						avgcost = 0;
						costes = 0;
					}
					else{
						hf.totalCost = costes;
						hf.avgCost = avgcost;
					}
					hf.realizedProfit = realprof;
					hf.dividendTotal = divtotal;
					hf.stockName = cname;
					hf.stockCode = cname;
					hf.transactions = trxlist;
					realprof=0;
					divtotal=0;
					if (!hideZeroQty || qty!=0)
						hlist.add(hf);
					// tm restarts at 1 because the current row already belongs to the new group.
					tm = 1;
					qty = 0;
					costes = 0;
					avgcost = 0;
					cname = trx.stockCode;
					trxlist = new ArrayList<Transaction>();
				}
			}
//----------- end of group by stcok
					
//============= calculate based on trx code
			if("sell".equalsIgnoreCase(trx.trxCode)) {
				// Sold shares leave at the current average cost. Example: buying 100 for 1000 and
				// another 100 for 1200 gives an average of 11.000. Selling 50 for 700 then records
				// a soldCost of 550 and a profit of 150, leaving 150 shares that cost 1650.
				trx.soldCost = avgcost * trx.quantity;
				trx.realizedProfit = trx.totalAmount - trx.soldCost;
				qty -= trx.quantity;
				costes -= trx.soldCost;
				realprof += trx.realizedProfit;
			}
			else if("buy".equalsIgnoreCase(trx.trxCode)){
				qty += trx.quantity;
				costes += trx.totalAmount;
			}
			else if("dividend".equalsIgnoreCase(trx.trxCode)) {
				// Dividends change neither quantity nor cost; they only add to the dividend total.
				divtotal += trx.totalAmount;
			}
//=========== end of based on trx code
//------------- avg cost
			if(qty==0)
				avgcost = 0;
			else avgcost = Utils.roundToThreeDecimals(costes / qty);
			// The average is recomputed after every row and stored on it. It drops to 0 when the
			// position is fully closed.
			trx.avgCost = avgcost;
			trxlist.add(trx);
		}
		cu.close();
		// Flushes the last group. tm is 0 only when the query returned no rows, in which case the
		// list comes back empty.
		if(tm > 0) {
			Holding hf = new Holding();
			hf.quantity = qty;
			if(qty==0) {
				hf.totalCost = 0;
				hf.avgCost = 0;
			}
			else{
				hf.totalCost = costes;
				hf.avgCost = avgcost;
			}
			hf.realizedProfit = realprof;
			hf.dividendTotal = divtotal;
			hf.stockName = cname;
			hf.stockCode = cname;
			hf.transactions = trxlist;
			if (!hideZeroQty || qty!=0)
				hlist.add(hf);
		}
		return hlist;
	}

	public Transaction getTrx(Long id) {
		Transaction trx = new Transaction();
		Cursor cu = db.rawQuery("select * from trx_history h where _id=?", new String[] { id.toString()});
		// When no row has this id, the blank Transaction created above is returned instead of
		// null.
		if(cu.moveToFirst())
			trx = cursorToTrx(cu);
		cu.close();
		return trx;
	}  
	
	public Transaction cursorToTrx(Cursor cu) {
		Transaction trx = new Transaction();
		if(cu!=null) {
			trx.id = cu.getLong(cu.getColumnIndex("_id"));
			trx.stockCode = cu.getString(cu.getColumnIndex("stock_code"));
			trx.stockName = cu.getString(cu.getColumnIndex("stock_name"));
			trx.trxDate = new Date(cu.getLong(cu.getColumnIndex("trx_date")));
			trx.trxCode = cu.getString(cu.getColumnIndex("trx_code"));
			// Absolute values undo the sign written by toContentValues, so callers tell buys from
			// sells only through trxCode.
			trx.quantity = Math.abs(cu.getLong(cu.getColumnIndex("quantity")));
		   trx.price = (float)cu.getInt(cu.getColumnIndex("price")) / 1000 ;
		   trx.brokerage = (float)cu.getInt(cu.getColumnIndex("brokerage")) / 100;
		   trx.totalAmount = (float)Math.abs(cu.getInt(cu.getColumnIndex("total_amt"))) / 100;
		   trx.trxNote = cu.getString(cu.getColumnIndex("trx_note"));
		}
		return trx;
	}

	public long updateTrx(Transaction trx) {
		ContentValues vals = toContentValues(trx);
		// Rewrites every column from the Transaction, including the current accountId, and returns
		// the number of rows changed.
		return db.update("trx_history", vals, "_id=?", new String[] { Long.toString(trx.id) });
	}
}
