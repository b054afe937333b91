/*
 * Chooses the quote and symbol-search providers, trying a second source when the first returns an
 * empty list.
 */
package app.finance;

import app.model.Holding;
import app.model.Quote;
import app.model.StockData;

import java.util.List;

public class QuoteService {
    public static StockData getQuote(String symbol){
        return YahooFetcher.fetchBasicQuote(symbol);
    }

    public static boolean isRemoteEnabled(){
        return true;
    }

    public static StockData getFullQuote(String symbol) {
        return YahooFetcher.fetchFullQuote(symbol);
    }

    /**
     * The second source is tried only when the first returns an empty list. An exception from the
     * first source is not caught here.
     */
    public static List<Quote> buildQuotes(List<Holding> holdings){
        List<Quote> quotes = YahooFinance.fetchQuotesForTickers(holdings);
        if(quotes.size()==0)
            quotes = YahooFetcher.fetchQuotesForHoldings(holdings);
        return quotes;
    }

    public static List<String> searchSymbols(String symbol){
        if(isRemoteEnabled()) {
            // When SymbolSearcher returns nothing, JsonQuoteService is queried with "TOR VAN" as
            // its second argument.
            List<String> res = SymbolSearcher.search(symbol, "");
            if(res.size()==0)
                res = JsonQuoteService.searchSymbols(symbol,"TOR VAN");
            return res;
        }
        else
            return GoogleFinanceSource.searchMatches(symbol);
    }
}
