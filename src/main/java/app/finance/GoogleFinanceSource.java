/*
 * Converts between the app's suffixed symbols, such as ABC.TO, and exchange-prefixed ones, such as
 * TSE:ABC, and uses them to query remote finance endpoints. fetchEvents streams a JSON events
 * document into CompanyEvent objects. searchMatches turns a symbol-match JSON reply into
 * "symbol.suffix|name" strings for the three supported exchanges, and searchQuotes splits those
 * strings into Quote objects. Results are written onto the StockData from
 * MyApplication.getCachedResponse, and the fetch methods catch their failures and return what they
 * collected.
 */
package app.finance;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import app.model.CompanyEvent;
import app.model.Quote;
import app.model.StockData;
import app.util.HttpClient;

import com.telderix.mobile.tsx.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleFinanceSource {
    private static final String logTag = GoogleFinanceSource.class.getName();

    public static Map<String, String> cache = new HashMap<>();
    private static DateFormat torontoDateFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
    private static DateFormat localDateFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");

    static {
        torontoDateFormat.setTimeZone(TimeZone.getTimeZone("America/Toronto"));
    }

    /**
     * Dots inside a ticker become dashes, so the final dot stays the only one and marks the
     * exchange suffix. stripExchangeSuffix and toExchangeSymbol turn the dashes back into dots.
     */
    private static String encodeSymbol(String symbol) {
        return symbol.replace(".", "-");
    }

    /**
     * For example, "ABC-B.TO" has suffix "TO", strips to "ABC.B" and becomes "TSE:ABC.B". An
     * unknown suffix gives the stripped symbol with no prefix.
     */
    public static String toExchangeSymbol(String symbol) {
        // With no dot, lastIndexOf gives -1, so the suffix is the whole symbol.
        String suffix = symbol.substring(symbol.lastIndexOf(".") + 1);
        String symbolReplaced = stripExchangeSuffix(symbol);
        if ("TO".equals(suffix))
            symbolReplaced = "TSE:" + symbolReplaced;
        else if ("CN".equals(suffix))
            symbolReplaced = "CNSX:" + symbolReplaced;
        else if ("V".equals(suffix))
            symbolReplaced = "CVE:" + symbolReplaced;
        return symbolReplaced.replace("-",".");
    }

    /**
     * A JSON null is consumed and mapped to an empty string, so event fields read through here
     * never receive null. Any other token is read with nextString.
     */
    private static String readNullableString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return "";
        }
        return reader.nextString();
    }

    /**
     * Reads the top-level "events" array. Each non-null entry becomes a CompanyEvent: its name
     * comes from "desc", and its date, description and important flag come from "start_date",
     * "start_time" and "is_future_time" inside "localizedinfo". Unknown keys are skipped with
     * skipValue, which keeps the reader aligned with the nesting.
     */
    public static StockData fetchEvents(String symbol) {
        List<CompanyEvent> events = new ArrayList<>();
        StockData res = MyApplication.getCachedResponse();

        String getUrl = "https://www.google.ca/finance/events?q=" + toExchangeSymbol(symbol) + "&output=json";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(getUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);

            // Reading the stream sends the request. An error status makes getInputStream throw,
            // and the catch below handles it.
            BufferedInputStream readStream = new BufferedInputStream(conn.getInputStream());
            JsonReader reader = new JsonReader(new InputStreamReader(readStream, "UTF-8"));
            // Lenient mode accepts relaxed syntax that strict parsing rejects, such as unquoted or
            // single-quoted names.
            reader.setLenient(true);

            String name;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                if ("events".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Null array entries are skipped instead of opened, because beginObject
                        // would throw on them.
                        if (reader.peek() != JsonToken.NULL) {
                            reader.beginObject();
                            String subName;
                            CompanyEvent event = new CompanyEvent();
                            while (reader.hasNext()) {
                                subName = reader.nextName();
                                if ("desc".equals(subName)) {
                                    event.name = readNullableString(reader);
                                } else if ("localizedinfo".equals(subName)) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String locName = reader.nextName();
                                        if ("start_date".equals(locName)) {
                                            event.date = readNullableString(reader);
                                        } else if ("start_time".equals(locName)) {
                                            event.description = readNullableString(reader);
                                        } else if ("is_future_time".equals(locName)) {
                                            event.important = reader.nextBoolean();
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            // An event is added even if some keys were absent; those fields keep
                            // CompanyEvent's defaults.
                            events.add(event);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endArray();
                } else
                    reader.skipValue();
            }
            reader.endObject();

        } catch (Throwable t) {
            // Events parsed before the error are kept. The connection is disconnected here only
            // when logging itself throws, just before rethrowing; otherwise it is closed below.
            try {
                Log.e(logTag, "Err downloading. " + t.getMessage());
            } catch (Throwable logError) {
                if (conn != null)
                    conn.disconnect();
                throw logError;
            }
        }
        if (conn != null)
            conn.disconnect();
        // The events replace the quote's list even when the list is empty.
        res.quote.events = events;
        return res;
    }

    /**
     * This is the inverse of the prefixes in toExchangeSymbol. Any other code yields an empty
     * suffix.
     */
    private static String exchangeSuffix(String exch) {
        if ("TSE".equals(exch))
            return ".TO";
        else if ("CVE".equals(exch))
            return ".V";
        else if ("CNSX".equals(exch))
            return ".CN";
        return "";
    }

    private static boolean isSupportedExchange(String exch) {
        if ("TSE".equals(exch))
            return true;
        else if ("CVE".equals(exch))
            return true;
        else if ("CNSX".equals(exch))
            return true;
        return false;
    }

    /**
     * Each match string is split on "|" with limit -1, so trailing empty fields are kept. The
     * first part becomes both symbol and localSymbol, and the second becomes the name. A line
     * without "|" throws at parts[1], and the catch ends the loop while keeping the quotes already
     * added.
     */
    public static StockData searchQuotes(String symbol) {
        List<Quote> quotes = new ArrayList<>();
        StockData res = MyApplication.getCachedResponse();

        Quote quote;
        try {
            for (String line : searchMatches(symbol)) {
                String[] parts = line.split("\\|", -1);
                quote = new Quote();
                quote.symbol = quote.localSymbol = parts[0];
                quote.name = parts[1];
                quotes.add(quote);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        res.quotes = quotes;
        return res;
    }

    /**
     * For example, "XYZ-UN.V" becomes "XYZ.UN". Without a dot, only the dashes are converted.
     */
    public static String stripExchangeSuffix(String symbol) {
        int idx = symbol.lastIndexOf(".");
        if (idx > -1)
            return symbol.substring(0, idx).replace("-", ".");
        return symbol.replace("-", ".");
    }

    /**
     * Queries the match endpoint with the URL-encoded text and keeps only entries on TSE, CVE or
     * CNSX. For example, ticker "ABC.B" on TSE named "Alpha" yields "ABC-B.TO|Alpha". A failed
     * request or an empty body gives an empty list. A JSON error, including a missing key in one
     * entry, returns the entries collected before it.
     */
    public static List<String> searchMatches(String symbol) {
        List<String> symbols = new ArrayList<>();

        String res = null;
        try {
           res = HttpClient.get("https://finance.google.ca/finance/match?matchtype=matchall&q=" + URLEncoder.encode(symbol, "UTF-8"));
        } catch (IOException e) {
        }
        if (res != null && !res.isEmpty()) {
            try {
                JSONObject json = new JSONObject(res);
                JSONArray arr = json.getJSONArray("matches");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject sym = arr.getJSONObject(i);
                    String exch = sym.getString("e");
                    if (!isSupportedExchange(exch))
                        continue;

                    String t = sym.getString("t");
                    t = encodeSymbol(t);
                    String n = sym.getString("n");
                    String suf = exchangeSuffix(exch);
                    symbols.add(t + suf + "|" + n);
                }
            } catch (JSONException e) {
                return symbols;
            }
        }
        return symbols;
    }

}
