/*
 * Links stored transactions to live quotes. saveTransaction, loadTransaction and loadPositions
 * each open a TrxHistoryStore, make one call and close it. computePortfolio loads the holdings and
 * fetches their quotes through QuoteService.buildQuotes. It then fills each holding's market
 * value, gain, dividend and yield, and writes the totals onto the StockData from
 * MyApplication.getCachedResponse. A holding whose processing throws is logged and left out of the
 * totals.
 */
package app.finance;

import android.util.Log;

import app.model.Holding;
import app.model.Quote;
import app.model.StockData;
import app.model.Transaction;
import app.storage.TrxHistoryStore;

import com.telderix.mobile.tsx.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Portfolio {
    private static final String logTag = Portfolio.class.getName();

    /**
     * A positive id updates the existing row. Zero or a negative value inserts a new
     * one.
     */
    public static Transaction saveTransaction(Transaction data) {
        // The same object is returned. The finally block closes the store even if the write
        // throws.
        TrxHistoryStore store = new TrxHistoryStore(MyApplication.getAppContext());
        store.open();
        try {
            if (data.id > 0) {
                store.updateTrx(data);

            } else {
                store.insertTrx(data);
            }
        } finally {
            store.close();
        }
        return data;
    }

    /**
     * A preLiquidation of "Y" in either case passes true to getTrxHistory. Any other value, null
     * included, passes false.
     */
    public static StockData computePortfolio(String preLiquidation) {
        List<Holding> holdings;
        StockData quotesData = MyApplication.getCachedResponse();
        TrxHistoryStore store = new TrxHistoryStore(MyApplication.getAppContext());
        store.open();
        holdings = store.getTrxHistory("Y".equalsIgnoreCase(preLiquidation));
        // The store is closed before any quotes are fetched, so it stays open only for the read.
        store.close();

        double totalCost = 0.0;
        double totalValue = 0.0;
        double totalGain = 0.0;
        double totalTodayGainLoss = 0.0;
        double totalDividends = 0.0;

        // The totals are zeroed first, so they read zero when there are no holdings or when a
        // failure comes before the sums are stored.
        quotesData.investedAmount = 0.0;
        quotesData.marketValue = 0.0;
        quotesData.unrealizedGainLoss = 0.0;
        quotesData.unrealizedGainLossPct = 0.0;
        quotesData.dividend = 0.0;
        quotesData.totalDividendYield = 0.0;
        quotesData.todayGainLoss = 0.0;

        Quote q = null;
        try {
            if (holdings.size() > 0) {
                quotesData.quotes = QuoteService.buildQuotes(holdings);

                // Quotes are keyed by symbol, so each holding finds its quote by stockCode. If two
                // quotes share a symbol, the later one wins. A holding with no match gets null.
                Map<String, Quote> quoteMap = new HashMap<>();
                for (Quote quote : quotesData.quotes) {
                    Log.d(logTag, "q=" + quote.symbol + "-" + quote.bid + "-" + quote.dividend);
                    quoteMap.put(quote.symbol, quote);
                }
                for (Holding holding : holdings) {
                    try {
                        Log.d(logTag, "holding num=" + holding.stockCode);
                        q = quoteMap.get(holding.stockCode);
                        double last = 0.0D;
                        double dividend = 0.0D;
                        double change = 0.0D;
                        // bid, change and dividend are parsed in that order, and when one fails,
                        // the rest stay 0. For example, a bid of "12.50" with a change of "N/A"
                        // gives last 12.5 and leaves change and dividend at 0.
                        try {
                            last = Double.valueOf(q.bid);
                            change = Double.valueOf(q.change);
                            dividend = Double.valueOf(q.dividend);
                        } catch (Exception ex) {
                            Log.e(logTag, "ex=" + ex.getMessage());
                        }
                        // For example, 100 shares at 12.50 with a total cost of 1000 give market
                        // value 1250, gain 250 and gainPer 0.25. A dividend of 0.40 per share
                        // gives 40 and divYield 0.04. Ratios are fractions, not percentages, and a
                        // zero cost gives 0 instead of infinity or NaN.
                        double mrkVal = holding.quantity * last;
                        holding.marketValue = mrkVal;
                        double gain = mrkVal - holding.totalCost;
                        holding.unrealizedGainLoss = gain;

                        double div = holding.quantity * dividend;
                        holding.dividend = div;

                        double cost = holding.totalCost;
                        if (cost != 0.0) {
                            holding.gainPer = gain / cost;
                            holding.divYield = div / cost;
                        } else {
                            holding.gainPer = 0.0;
                            holding.divYield = 0.0;
                        }
                        // When the quote is missing, q is null. The parse step above falls back to
                        // zeros, but this line throws, so the holding keeps its partial figures
                        // and is left out of the totals.
                        holding.company = q.company;

                        holding.lastTraded = q.bid;
                        holding.lastTradedChange = q.change;
                        holding.todayGainLoss = holding.quantity * change;
                        holding.dividendPerShare = q.dividend;
                        holding.high = q.high;
                        holding.companyName = q.name;

                        totalCost += cost;
                        totalValue += mrkVal;
                        totalGain += gain;
                        // The dividend total adds holding.dividendTotal, not the div value
                        // computed above.
                        totalDividends += holding.dividendTotal;
                        totalTodayGainLoss += holding.todayGainLoss;
                    } catch (Throwable e) {
                        Log.e(logTag, "doNothing=" + e.getMessage());
                    }
                }
                quotesData.investedAmount = totalCost;
                quotesData.marketValue = totalValue;
                quotesData.unrealizedGainLoss = totalGain;
                quotesData.dividend = totalDividends;
                quotesData.todayGainLoss = totalTodayGainLoss;
                // The portfolio-wide ratios use the same fraction form and zero-cost guard as each
                // holding.
                if (totalCost != 0.0) {
                    quotesData.unrealizedGainLossPct = (totalGain / totalCost);
                    quotesData.totalDividendYield = totalDividends / totalCost;
                } else {
                    quotesData.unrealizedGainLossPct = 0.0;
                    quotesData.totalDividendYield = 0.0;
                }
            }
        } catch (Exception ex) {
            // A failure in buildQuotes or in the quote map ends up here. The holdings are still
            // attached below, and the totals stay at zero.
            Log.e(logTag, "holding. err=" + ex.getMessage());
        }

        quotesData.holdings = holdings;
        return quotesData;
    }

    public static Transaction loadTransaction(Long id) {
        TrxHistoryStore store = new TrxHistoryStore(MyApplication.getAppContext());
        store.open();
        Transaction t = store.getTrx(id);
        store.close();
        return t;
    }

    /**
     * Returns the per-transaction history for one stock code, passing false as the first argument.
     * No quotes are fetched.
     */
    public static StockData loadPositions(String stockCode) {
        List<Holding> holdings = null;
        StockData quotesData = MyApplication.getCachedResponse();
        TrxHistoryStore store = new TrxHistoryStore(MyApplication.getAppContext());
        store.open();
        holdings = store.buildTrxHistory(false, stockCode);
        store.close();

        quotesData.holdings = holdings;
        return quotesData;
    }
}
