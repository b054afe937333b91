/*
 * Holds static lookup tables that are filled once when the class loads, and builds display labels
 * from the sector table.
 */
package app.finance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymbolNames {

    /**
     * Both maps are keyed by code strings and filled in the static initializer.
     */
    private static final Map<String, String> sectorNames = new HashMap<>();
    private static final Map<String, String> exchangeNames = new HashMap<>();

    static {
        loadExchangeNames();
        loadSectorNames();
    }

    /** GICS sector code -> sector name. */
    private static void loadSectorNames() {
        sectorNames.put("10", "Energy");
        sectorNames.put("15", "Materials");
        sectorNames.put("20", "Industrials");
        sectorNames.put("25", "Consumer Discretionary");
        sectorNames.put("30", "Consumer Staples");
        sectorNames.put("35", "Health Care");
        sectorNames.put("40", "Financials");
        sectorNames.put("45", "Information Technology");
        sectorNames.put("50", "Communication Services");
        sectorNames.put("55", "Utilities");
        sectorNames.put("60", "Real Estate");
    }

    /** Exchange code -> "exchange name|Yahoo symbol suffix". */
    private static void loadExchangeNames() {
        exchangeNames.put("TOR", "Toronto Stock Exchange|.TO");
        exchangeNames.put("VAN", "TSX Venture Exchange|.V");
        exchangeNames.put("CNQ", "Canadian Securities Exchange|.CN");
    }

    /**
     * Each label has the form "name - code", for example "Energy - 10". The split on "|" keeps
     * only the text before a pipe; sector names contain none, so they pass unchanged. HashMap
     * iteration has no defined order, so the labels are not sorted by code.
     */
    public static String[] listLabels() {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : sectorNames.entrySet()) {
            values.add(entry.getValue().split("\\|")[0] + " - " + entry.getKey());
        }
        return values.toArray(new String[values.size()]);
    }
}
