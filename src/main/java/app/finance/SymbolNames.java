package app.finance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymbolNames {

    private static final Map<String, String> sectorNames = new HashMap<>();
    private static final Map<String, String> exchangeNames = new HashMap<>();

    static {
        loadExchangeNames();
        loadSectorNames();
    }

    private static void loadSectorNames() {
    }

    private static void loadExchangeNames() {
    }

    /**
     * Each label is the value's text before the first "|", then " - " and the key; "Energy|x" with
     * key "E" gives "Energy - E". The order follows HashMap iteration.
     */
    public static String[] listLabels() {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : sectorNames.entrySet()) {
            values.add(entry.getValue().split("\\|")[0] + " - " + entry.getKey());
        }
        return values.toArray(new String[values.size()]);
    }
}
