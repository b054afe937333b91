/*
 * Runs one producer off the UI thread, chosen by a string code, and returns its StockData to the
 * callback. Most codes pass params[1] on, and some also pass params[2]; a few wrap a bare list in
 * a new StockData. Code 20 always returns null, and onPostExecute takes null as the image case,
 * reading the bitmap field set in doInBackground.
 */
package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import app.finance.ChartService;
import app.finance.CommodityService;
import app.finance.DividendScraper;
import app.finance.GoogleFinanceSource;
import app.finance.NewsFeed;
import app.finance.Portfolio;
import app.finance.QuoteRouter;
import app.finance.QuoteService;
import app.finance.StocktwitsClient;
import app.finance.SymbolSearch;
import app.finance.TmxHeadlines;
import app.finance.YahooFetcher;
import app.finance.YahooFinance;
import app.model.Quote;
import app.model.StockData;
import app.resources.DataCallback;

/**
 * Runs the fetch named by the request code in params[0] and hands the result to the callback on the
 * UI thread: the StockData to onDataLoaded, or for "20" the chart image to onImageLoaded.
 */
public class DataFetchTask extends AsyncTask<String, Void, StockData> {
    private static final String TAG = "DataFetchTask";

    private final DataCallback callback;
    /**
     * Written only by code 20 in doInBackground and read in onPostExecute, which AsyncTask runs
     * afterwards with those writes visible.
     */
    private Bitmap bitmap;

    public DataFetchTask(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StockData doInBackground(String... params) {
        StockData res;
        // params[0] must not be null, as a String switch throws NullPointerException on it; codes
        // that read params[2] need three arguments.
        switch (params[0]) {
            case "1":
                // Codes 1 and 11 differ only in the letter given to QuoteRouter.fetchQuote.
                return QuoteRouter.fetchQuote("w");
            case "2":
                return QuoteService.getFullQuote(params[1]);
            case "3":
                res = new StockData();
                // The bare list is wrapped in a fresh StockData whose quote stays empty; code 19
                // does the same for CURRENCY_PAIRS.
                res.quotes = YahooFetcher.fetchQuotes(params[1]);
                return res;
            case "4":
                return CommodityService.getCommodities(params[1]);
            case "5":
                return Portfolio.computePortfolio(params[1]);
            case "6":
                return Portfolio.loadPositions(params[1]);
            case "7":
            case "12":
                return YahooFetcher.fetchProfile(params[1]);
            case "8":
                res = ChartService.getSixMonthStockData(params[1]);
                // The chart holds six months; the screen asks for the days from params[2] (yyyy-MM-dd).
                try {
                    // A row dated on the from day is kept, as before() is strict, and MMM is read
                    // in the default locale. A ParseException stops the loop: rows already removed
                    // stay removed, later ones are kept, and the result is still returned.
                    Date from = new SimpleDateFormat("yyyy-MM-dd").parse(params[2]);
                    for (Iterator<Quote> rows = res.quote.historicPrices.iterator(); rows.hasNext(); ) {
                        if (new SimpleDateFormat("dd MMM yyyy").parse(rows.next().date).before(from)) {
                            rows.remove();
                        }
                    }
                } catch (ParseException ex) {
                    Log.e(TAG, "history: " + ex.getMessage());
                }
                return res;
            case "9":
                // params[2] picks the feed: yahoo reads params[1]'s feed, yahoo_currency the fixed
                // currency pairs, and anything else the company news.
                if ("yahoo".equals(params[2])) {
                    return YahooFinance.fetchRssNews(params[1]);
                } else if ("yahoo_currency".equals(params[2])) {
                    return YahooFinance.fetchRssNews(YahooFetcher.CURRENCY_PAIRS);
                }
                return NewsFeed.fetchCompanyNews(params[1]);
            case "10":
                return SymbolSearch.searchSymbol(params[1]);
            case "11":
                return QuoteRouter.fetchQuote("c");
            case "13":
                return DividendScraper.scrapeDividends(params[1]);
            case "14":
                return YahooFetcher.fetchStatistics(params[1]);
            case "15":
            case "16":
            case "17":
                // params[0] is passed on so fetchStatement can tell the three statement codes
                // apart.
                return YahooFetcher.fetchStatement(params[0], params[1], params[2]);
            case "18":
                return NewsFeed.fetchNewsFeed(params[1]);
            case "19":
                res = new StockData();
                res.quotes = YahooFetcher.fetchQuotes(YahooFetcher.CURRENCY_PAIRS);
                return res;
            case "20":
                try {
                    // Returning null sends onPostExecute to onImageLoaded; after an IOException
                    // bitmap stays null, so the callback gets null.
                    bitmap = YahooFinance.downloadChart("3", params[1], params[2]);
                } catch (IOException ex) {
                    Log.e(TAG, "chart: " + ex.getMessage());
                }
                return null;
            case "23":
                return GoogleFinanceSource.fetchEvents(params[1]);
            case "24":
                return StocktwitsClient.fetchStreamMessages(params[1], params[2]);
            case "25":
                return TmxHeadlines.fetchHeadlines();
            default:
                // No producer: the screen gets an empty result.
                return new StockData();
        }
    }

    @Override
    protected void onPostExecute(StockData result) {
        // Any null result, not only from code 20, reaches onImageLoaded, with bitmap null unless
        // code 20 set it.
        if (result == null) {
            callback.onImageLoaded(bitmap);
        } else {
            callback.onDataLoaded(result);
        }
    }
}
