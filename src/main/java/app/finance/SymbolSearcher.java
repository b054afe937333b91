/*
 * Filters autocomplete matches by exchange. search asks YahooFinance.fetchAutocomplete for
 * "symbol|name" strings and keeps those whose symbol suffix maps to a code that occurs in
 * exchanges.
 */
package app.finance;

import java.util.ArrayList;
import java.util.List;

/** Symbol matches as "symbol|name" from Yahoo's autocomplete. */
public class SymbolSearcher {
    /**
     * exchanges holds Yahoo exchange codes ("TOR VAN"); empty keeps every Canadian match. As with
     * JsonQuoteService.searchSymbols, a query of two characters or fewer finds nothing.
     */
    public static List<String> search(String symbol, String exchanges) {
        List<String> matches = new ArrayList<>();
        if (symbol.length() <= 2) return matches;
        for (String match : YahooFinance.fetchAutocomplete(symbol)) {
            // The -1 limit keeps empty parts, so a match "ABC.TO|" still yields "ABC.TO" as its
            // first part.
            if (exchanges.isEmpty() || exchanges.contains(exchangeOf(match.split("\\|", -1)[0]))) {
                matches.add(match);
            }
        }
        return matches;
    }

    /**
     * Maps by suffix only: "ABC.TO" gives "TOR", "ABC.V" gives "VAN", "ABC.CN" gives "CNQ", and
     * anything else gives "YHD".
     */
    private static String exchangeOf(String symbol) {
        if (symbol.endsWith(".TO")) return "TOR";
        if (symbol.endsWith(".V")) return "VAN";
        if (symbol.endsWith(".CN")) return "CNQ";
        return "YHD";
    }
}
