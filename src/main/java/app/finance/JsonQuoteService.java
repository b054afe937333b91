/*
 * Turns symbol lists and search queries into Quote objects by opening an HTTP connection and
 * streaming the JSON through an android.util.JsonReader. getQuotes builds a quote URL and passes
 * it to fetchQuotes, which walks the response and calls parseQuote for each element. parseQuote
 * relies on readString, readFormattedOrRaw and readTimestamp, each of which consumes exactly one
 * value so the reader stays on the next name. searchSymbols opens its own connection, reads a
 * different response shape and filters hits by exchange. The static dateFormat is shared by every
 * parse.
 */
package app.finance;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import app.model.Quote;

/**
 * Fetches quotes and symbol searches over HTTP and reads the JSON with a streaming reader. The
 * public methods never throw on network or parse failures; they log the error and return an empty
 * or partial list.
 */
public class JsonQuoteService
{
    private static final String TAG = JsonQuoteService.class.getName();
    /**
     * One formatter shared by all calls to parseQuote; its zone is set once, when the class loads.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");

    static
    {
        // The zone is fixed so last-trade times read the same on every device, whatever the
        // device's own zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Toronto"));
    }

    /**
     * Returns "" for a JSON null. The null is still consumed so the reader stays on the next name.
     */
    private static String readString(JsonReader reader) throws IOException
    {
        String str = "";

        if (reader.peek() == JsonToken.NULL)
        {
            reader.skipValue();
        }
        else
        {
            str = reader.nextString();
        }

        return str;
    }

    /**
     * Handles two response shapes. Under "quoteResponse.result" each element is a flat quote.
     * Under "quoteSummary.result" the "price", "summaryDetail" and "defaultKeyStatistics"
     * sub-objects of an element are merged into one Quote. Any failure stops parsing and returns
     * the quotes already added.
     */
    static List<Quote> fetchQuotes(String url)
    {
        // Filled in document order and returned as is, even when parsing stops early.
        List<Quote> results = new ArrayList();
        HttpURLConnection httpConn = null;

        try
        {
            InputStream in = null;
            // The request is sent when getInputStream is called below; any connection or HTTP
            // failure lands in the outer catch.
            httpConn = (HttpURLConnection) (new URL(url).openConnection());

            // Allows 15 seconds each for connecting and for waiting on data; a timeout throws into
            // the outer catch, so the list comes back empty.
            httpConn.setReadTimeout(15000);
            httpConn.setConnectTimeout(15000);
            httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");

            in = new BufferedInputStream(httpConn.getInputStream());

            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

            // Lenient mode lets the reader accept input that strict JSON parsing would reject.
            reader.setLenient(true);
            // The body must start with a JSON object; anything else throws, and the method returns
            // an empty list.
            reader.beginObject();

            while (reader.hasNext())
            {
                String objToken = reader.nextName();

                // Top-level names are matched with case, so "QuoteResponse" would fall to the skip
                // branch.
                if ("quoteResponse".equals(objToken))
                {
                    reader.beginObject();

                    while (reader.hasNext())
                    {
                        String resultToken = reader.nextName();

                        if ("result".equals(resultToken))
                        {
                            reader.beginArray();

                            while (reader.hasNext())
                            {
                                // Null elements are skipped, so they neither add a Quote nor end
                                // the loop.
                                if (reader.peek() != JsonToken.NULL)
                                {
                                    // A quote that fails here is reported and left out; the quotes
                                    // before it are kept.
                                    try
                                    {
                                        // Each element gets a fresh Quote, unlike the summary
                                        // branch, where three sub-objects share one.
                                        Quote quote = parseQuote(reader, new Quote());

                                        results.add(quote);
                                    }
                                    catch (Throwable t)
                                    {
                                        FirebaseCrashlytics.getInstance().recordException(t);
                                    }
                                }
                                else
                                {
                                    reader.skipValue();
                                }
                            }

                            reader.endArray();
                        }
                        else
                        {
                            // Members of quoteResponse other than result, such as an error member,
                            // are skipped whole.
                            reader.skipValue();
                        }
                    }
                }
                else if ("quoteSummary".equals(objToken))
                {
                    reader.beginObject();

                    while (reader.hasNext())
                    {
                        String resultToken = reader.nextName();

                        if ("result".equals(resultToken))
                        {
                            reader.beginArray();

                            while (reader.hasNext())
                            {
                                if (reader.peek() != JsonToken.NULL)
                                {
                                    // A single Quote collects the fields of all three sub-objects
                                    // of this result element.
                                    Quote quote = new Quote();

                                    reader.beginObject();

                                    while (reader.hasNext())
                                    {
                                        String valName = reader.nextName();

                                        if ("price".equals(valName) || "summaryDetail".equals(valName) || "defaultKeyStatistics".equals(valName))
                                        {
                                            // The sub-objects write into the same Quote, so a key
                                            // present in two keeps the value from whichever comes
                                            // later.
                                            quote = parseQuote(reader, quote);
                                        }
                                        else
                                        {
                                            reader.skipValue();
                                        }
                                    }

                                    reader.endObject();
                                    // Added even when none of the three sub-objects was present,
                                    // which gives a Quote holding only its default fields.
                                    results.add(quote);
                                }
                                else
                                {
                                    reader.skipValue();
                                }
                            }
                            reader.endArray();
                        }
                        else
                        {
                            reader.skipValue();
                        }
                    }
                }
                else
                {
                    // An unknown top-level value is skipped whole. The continue bypasses the
                    // endObject below, which only closes the objects opened for the two known
                    // keys.
                    reader.skipValue();
                    continue;
                }

                // Closes the quoteResponse or quoteSummary object opened above, once all of its
                // names have been read.
                reader.endObject();
            }

            // If this throws, results still holds every quote already parsed.
            reader.endObject();
        }
        catch (Throwable ex)
        {
            // Only logged; the caller gets whatever quotes were added before the failure.
            Log.e(TAG, "Err retriving data:" + ex.getMessage(), ex);
        }
        finally
        {
            // Runs on success and failure alike, so the connection is always released.
            if (httpConn != null)
            {
                httpConn.disconnect();
            }
        }

        return results;
    }

    /**
     * Reads either an object such as {"raw":...,"fmt":...} or a bare scalar. The "fmt" member is
     * picked when readFormatted is true, otherwise "raw". Returns "-" for a JSON null or for an
     * object without the chosen member.
     */
    private static String readFormattedOrRaw(JsonReader reader, boolean readFormatted) throws IOException
    {
        String val = "-";
        String compareVal = "raw";

        if (readFormatted)
        {
            compareVal = "fmt";
        }

        if (reader.peek() != JsonToken.NULL)
        {
            // The whole object is consumed. Only the chosen member is kept, and if that member
            // appears twice, the later value wins.
            if (reader.peek() == JsonToken.BEGIN_OBJECT)
            {
                reader.beginObject();

                while (reader.hasNext())
                {
                    String token = reader.nextName();

                    if (compareVal.equals(token))
                    {
                        val = readString(reader);
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            }
            else  if (reader.peek() == JsonToken.NUMBER)
            {
                // A bare number is read as written, so 1500 gives "1500" and 1.25 gives "1.25".
                val = reader.nextString();
            }
            else
            {
                // Returns strings as they are. For an array or a boolean, nextString throws
                // without reading the value, and parseQuote's catch reports it and skips the
                // value.
                val = reader.nextString();
            }
        }
        else
        {
            reader.skipValue();
        }

        return val;
    }

    /**
     * Every numeric field in parseQuote goes through here, so an object value yields its "fmt"
     * display text, not "raw".
     */
    private static String readFormatted(JsonReader reader) throws IOException
    {
        return readFormattedOrRaw(reader, true);
    }

    /**
     * Reads epoch seconds, bare or under "raw", and returns milliseconds: 1700000000 becomes
     * 1700000000000. Returns null for a JSON null or an object without "raw".
     */
    private static Long readTimestamp(JsonReader reader) throws IOException
    {
        Long val = null;

        if (reader.peek() == JsonToken.NULL)
        {
            reader.skipValue();
        }
        else
        {
            // Mirrors readFormattedOrRaw, but always takes "raw", because a display string can't
            // be turned into a Date.
            if (reader.peek() == JsonToken.BEGIN_OBJECT)
            {
                reader.beginObject();

                while (reader.hasNext())
                {
                    String token = reader.nextName();

                    if ("raw".equals(token))
                    {
                        val = (reader.nextLong() * 1000);
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            }
            else
            {
                // A bare number. nextLong throws on anything that isn't a whole number, and
                // parseQuote's catch then reports it.
                val = (reader.nextLong() * 1000);
            }
        }

        return val;
    }

    /**
     * Fills the given Quote from one JSON object and returns the same instance. Each member is
     * read inside its own try, so one bad value is reported and skipped, and the loop moves on to
     * the next name.
     */
    private static Quote parseQuote(JsonReader reader, Quote quote) throws IOException
    {
        // The reader must be on the object itself; the caller has already consumed the name or
        // array slot that leads to it.
        reader.beginObject();

        while (reader.hasNext())
        {
            try
            {
                // nextName is inside the try too, so a failure while reading one member is
                // confined to that member.
                String token = reader.nextName();

                if ("symbol".equals(token))
                {
                    // Both fields start equal here. searchSymbols sets only displaySymbol.
                    quote.symbol = quote.displaySymbol = readString(reader);
                }
                else if ("exchange".equals(token))
                {
                    // Keeps the exchange as text; a JSON null gives "".
                    quote.exchange = readString(reader);
                }
                else if ("shortName".equals(token))
                {
                    quote.name = readString(reader);
                }
                else if ("longName".equals(token))
                {
                    // A non-empty shortName always wins. When shortName is null or empty, longName
                    // fills the name only if it arrives after shortName, because a later shortName
                    // overwrites it.
                    String tempVal = readString(reader);

                    if (quote.name == null || quote.name.isEmpty())
                    {
                        quote.name = tempVal;
                    }
                }
                else if ("bid".equals(token))
                {
                    // bid and the fields below keep display text, and become "-" when the value is
                    // null or has no fmt member.
                    quote.bid = readFormatted(reader);
                }
                else if ("ask".equals(token))
                {
                    quote.ask = readFormatted(reader);
                }
                else if ("regularMarketPrice".equals(token))
                {
                    // regularMarketPrice fills lastPrice, the price the list rows show.
                    quote.lastPrice = readFormatted(reader);
                }
                else if ("regularMarketChange".equals(token))
                {
                    quote.change = readFormatted(reader);
                }
                else if ("regularMarketChangePercent".equals(token))
                {
                    quote.changePercent = readFormatted(reader);
                }
                else if ("regularMarketVolume".equals(token))
                {
                    quote.volume = readFormatted(reader);
                }
                else if ("averageVolume".equals(token))
                {
                    quote.averageVolume = readFormatted(reader);
                }
                else if ("regularMarketDayHigh".equals(token))
                {
                    quote.dayHigh = readFormatted(reader);
                }
                else if ("regularMarketDayLow".equals(token))
                {
                    quote.dayLow = readFormatted(reader);
                }
                else if ("fiftyTwoWeekLow".equals(token))
                {
                    quote.yearLow = readFormatted(reader);
                }
                else if ("fiftyTwoWeekHigh".equals(token))
                {
                    quote.yearHigh = readFormatted(reader);
                }
                else if ("regularMarketPreviousClose".equals(token))
                {
                    quote.previousClose = readFormatted(reader);
                }
                else if ("regularMarketOpen".equals(token))
                {
                    quote.open = readFormatted(reader);
                }
                else if ("marketCap".equals(token))
                {
                    quote.marketCap = readFormatted(reader);
                }
                else if ("trailingPE".equals(token))
                {
                    quote.peRatio = readFormatted(reader);
                }
                else if ("epsTrailingTwelveMonths".equals(token) || "trailingEps".equals(token))
                {
                    // Both names fill earningsPerShare. When both appear, the later one is kept.
                    quote.earningsPerShare = readFormatted(reader);
                }
                else if ("regularMarketTime".equals(token))
                {
                    // Reset first so a null or raw-less timestamp leaves an empty time, not one
                    // from an earlier object merged into the same Quote.
                    quote.lastTradeTime = "";
                    Long timestamp = readTimestamp(reader);

                    if (timestamp != null)
                    {
                        Date date = new Date(timestamp.longValue());
                        // The output follows the pattern "dd MMM yyyy HH:mm" in the zone set in
                        // the static block.
                        quote.lastTradeTime = dateFormat.format(date);
                    }
                }
                else
                {
                    // Unlisted members, nested objects included, are skipped whole, so they don't
                    // disturb the name loop.
                    reader.skipValue();
                }
            }
            catch (Throwable t)
            {
                FirebaseCrashlytics.getInstance().recordException(t);
                // Moves past the value whose read failed, so the loop can go on to the next name.
                reader.skipValue();
            }
        }

        // Closes the object opened at the top, leaving the reader where the caller expects it: on
        // the next array element or name.
        reader.endObject();

        // Runs after all members are read, so for these two symbols the fixed names replace
        // anything set from shortName or longName.
        if ("T.TO".equals(quote.symbol))
        {
            quote.name = "TELUS Corporation";
        }
        else if ("TD.TO".equals(quote.symbol))
        {
            quote.name = "The Toronto-Dominion Bank";
        }

        // The same instance passed in is returned, which lets fetchQuotes merge several
        // sub-objects into one Quote.
        return quote;
    }

    /**
     * Symbols may be separated by '+'. They become a comma list, so "A+B" becomes "A,B", and URL
     * encoding then sends the commas as %2C. The symbols argument must not be null, because it is
     * dereferenced before the try.
     */
    public static List<Quote> getQuotes(String symbols)
    {
        List<Quote> results = new ArrayList();
        String symbolList = symbols.replace("+", ",");
        // Drawn but not used
        (new Random()).nextInt(2);

        // fetchQuotes never throws, so this catch only covers the URL encoding below.
        try
        {
            // Asks only for the listed fields. Their values may arrive as raw/fmt objects or as
            // bare values, and readFormattedOrRaw accepts both.
            String urlString = "https://query1.finance.yahoo.com/v7/finance/quote?formatted=true&lang=en-CA&region=CA&symbols=" + URLEncoder.encode(symbolList, "UTF-8") + "&fields=symbol%2CshortName%2ClongName%2CregularMarketPrice%2CregularMarketChange%2CregularMarketChangePercent%2CregularMarketVolume&corsDomain=ca.finance.yahoo.com";

            results = fetchQuotes(urlString);
        }
        catch (Throwable th)
        {
            Log.e(TAG, "E:" + th.getMessage(), th);
        }

        // Empty when encoding fails; otherwise whatever fetchQuotes returned, possibly partial.
        return results;
    }

    /**
     * Returns "displaySymbol|name" entries for search hits whose exchange occurs in exchanges. A
     * null query, or one of two characters or fewer, returns an empty list without any request. At
     * most six hits are asked for.
     */
    public static List<String> searchSymbols(String symbols, String exchanges)
    {
        HttpURLConnection httpConn = null;
        List<String> stocks = new ArrayList();
        List<Quote> tmpStocks = new ArrayList();

        if (symbols == null || symbols.length() <= 2)
        {
            return new ArrayList();
        }

        try
        {
            // Asks for up to six quote hits and no news. The query is URL-encoded, so spaces and
            // characters such as '^' arrive intact.
            String url = "https://query2.finance.yahoo.com/v1/finance/search?q=" + URLEncoder.encode(symbols, "UTF-8") + "&quotesCount=6&newsCount=0&enableFuzzyQuery=false&quotesQueryId=tss_match_phrase_query&multiQuoteQueryId=multi_quote_single_token_query&newsQueryId=news_ss_symbols&enableCb=false&enableNavLinks=false";

            httpConn = (HttpURLConnection) (new URL(url).openConnection());

            httpConn.setReadTimeout(15000);
            httpConn.setConnectTimeout(15000);
            httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");

            InputStream in = new BufferedInputStream(httpConn.getInputStream());
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

            // Unlike fetchQuotes, this reader stays strict, so input that lenient mode would
            // accept throws here.
            reader.beginObject();

            while (reader.hasNext())
            {
                String obj = reader.nextName();

                // Names here are matched ignoring case, unlike in fetchQuotes.
                if ("quotes".equalsIgnoreCase(obj))
                {
                    reader.beginArray();

                    while (reader.hasNext())
                    {
                        // Each hit gets a fresh Quote. symbol stays unset; only displaySymbol,
                        // exchange and name are filled.
                        Quote q = new Quote();

                        reader.beginObject();

                        while (reader.hasNext())
                        {
                            String token = reader.nextName();

                            if ("exchange".equalsIgnoreCase(token))
                            {
                                q.exchange = readString(reader);
                            }
                            else if ("symbol".equalsIgnoreCase(token))
                            {
                                q.displaySymbol = readString(reader);
                            }
                            else if ("shortname".equalsIgnoreCase(token))
                            {
                                q.name = readString(reader);
                            }
                            else
                            {
                                reader.skipValue();
                            }
                        }

                        reader.endObject();
                        // Hits are only collected here. They reach stocks after the whole response
                        // has parsed, so a parse failure returns an empty list, not a partial one.
                        tmpStocks.add(q);
                    }

                    reader.endArray();
                }
                else
                {
                    reader.skipValue();
                }
            }

            reader.endObject();
            Log.d(TAG, "results = " + tmpStocks.size());

            for (Quote q : tmpStocks)
            {
                // This is a substring test, so exchanges can hold several codes in one string. A
                // hit whose exchange was JSON null reads as "" and therefore matches any exchanges
                // value.
                if (exchanges.contains(q.exchange))
                {
                    // A hit whose shortname is JSON null reads as "", so it becomes an entry such
                    // as "ABC.TO|".
                    stocks.add(q.displaySymbol + "|" + q.name);
                }
            }
        }
        catch (Exception ex)
        {
            // Reported and logged. The method still returns normally, with the entries gathered so
            // far.
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e(TAG, "Err parsing search content:" + ex.getMessage(), ex);
        }
        finally
        {
            // Disconnects on success and on failure alike.
            if (httpConn != null)
            {
                httpConn.disconnect();
            }
        }

        return stocks;
    }
}
