/*
 * Looks up a symbol after removing a leading "Use ", and falls back to the match search when the
 * first lookup returns no quotes.
 */
package app.finance;

import app.model.StockData;

public class SymbolSearch {
    public static StockData searchSymbol(String symbol) {
        if(symbol.startsWith("Use ")){
            symbol = symbol.substring(4);
        }
        StockData res = YahooFinance.lookupSymbols(symbol);
        if(res.quotes==null||res.quotes.size()==0)
            return GoogleFinanceSource.searchQuotes(symbol);
        return res;
    }
}
