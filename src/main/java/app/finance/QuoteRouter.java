/*
 * Maps the special codes "w" and "c" to the watchlist and to the index-quote scrape. Any other
 * symbol is fetched as a single quote.
 */
package app.finance;

import app.model.StockData;

public class QuoteRouter {
    public static StockData fetchQuote(String symbol) {
        if ("w".equals(symbol))
            return YahooFetcher.fetchWatchlist();
        else if ("c".equals(symbol))
            return IndexQuoteScraper.scrapeIndexQuotes(symbol);
        else{
            return YahooFetcher.fetchQuote(symbol);
        }
    }
}
