/*
 * Assembles the StockData objects the stock screens read. Quote lists come from JsonQuoteService,
 * either through getQuotes with a comma list of symbols or through fetchQuotes with a quoteSummary
 * URL. Company details come from fetchSummary: it downloads a quoteSummary response with
 * HttpClient, turns it into plain Maps, Lists and Strings with readValue, and returns the modules
 * of the first result. fetchProfile, fetchStatistics and fetchStatement write into the cached
 * response from MyApplication rather than a new StockData, and they dereference its quote.
 */
package app.finance;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.telderix.mobile.tsx.MyApplication;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.FinStat;
import app.model.Holding;
import app.model.Officer;
import app.model.Quote;
import app.model.StockData;
import app.storage.PortfolioStore;
import app.util.HttpClient;

/**
 * Quotes through JsonQuoteService, and the company data of the stock screens (profile, officers,
 * statistics, statements) read from Yahoo's quoteSummary JSON. Failures are logged and give empty
 * or partial results.
 */
public class YahooFetcher
{
    private static final String TAG = "YahooFetcher";

    /** The indices, rate and future that the home toolbar ticker takes out of the watchlist. */
    private static final String INDEX_SYMBOLS = "^GSPTSE,^SPCDNX,USDCAD=X,BZ=F";

    /** Every currency CurrencyAdapter has a flag for, quoted in Canadian dollars. */
    public static final String CURRENCY_PAIRS = "USDCAD=X,EURCAD=X,GBPCAD=X,JPYCAD=X,HKDCAD=X,AUDCAD=X,NZDCAD=X,CNYCAD=X,SGDCAD=X,MYRCAD=X,INRCAD=X,PHPCAD=X,IDRCAD=X";

    /** Statistics rows as "tab|section|label|field"; the section opens a heading where it is set. */
    private static final String[] STATISTICS = {
            "V|Valuation Measures|Market Cap|marketCap", "V||Enterprise Value|enterpriseValue",
            "V||Trailing P/E|trailingPE", "V||Forward P/E|forwardPE", "V||PEG Ratio|pegRatio",
            "V||Price/Sales|priceToSalesTrailing12Months", "V||Price/Book|priceToBook",
            "V||Enterprise Value/Revenue|enterpriseToRevenue", "V||Enterprise Value/EBITDA|enterpriseToEbitda",
            "F|Fiscal Year|Fiscal Year Ends|lastFiscalYearEnd", "F||Most Recent Quarter|mostRecentQuarter",
            "F|Profitability|Profit Margin|profitMargins", "F||Operating Margin|operatingMargins",
            "F|Management Effectiveness|Return on Assets|returnOnAssets", "F||Return on Equity|returnOnEquity",
            "F|Income Statement|Revenue|totalRevenue", "F||Revenue Per Share|revenuePerShare",
            "F||Quarterly Revenue Growth|revenueGrowth", "F||Gross Profit|grossProfits", "F||EBITDA|ebitda",
            "F||Net Income to Common|netIncomeToCommon", "F||Diluted EPS|trailingEps",
            "F||Quarterly Earnings Growth|earningsQuarterlyGrowth",
            "F|Balance Sheet|Total Cash|totalCash", "F||Total Cash Per Share|totalCashPerShare",
            "F||Total Debt|totalDebt", "F||Total Debt/Equity|debtToEquity", "F||Current Ratio|currentRatio",
            "F||Book Value Per Share|bookValue",
            "F|Cash Flow Statement|Operating Cash Flow|operatingCashflow", "F||Levered Free Cash Flow|freeCashflow",
            "T|Stock Price History|Beta|beta", "T||52-Week Change|52WeekChange",
            "T||52 Week High|fiftyTwoWeekHigh", "T||52 Week Low|fiftyTwoWeekLow",
            "T||50-Day Moving Average|fiftyDayAverage", "T||200-Day Moving Average|twoHundredDayAverage",
            "T|Share Statistics|Avg Vol (3 month)|averageVolume", "T||Avg Vol (10 day)|averageVolume10days",
            "T||Shares Outstanding|sharesOutstanding", "T||Float|floatShares",
            "T||% Held by Insiders|heldPercentInsiders", "T||% Held by Institutions|heldPercentInstitutions",
            "T||Shares Short|sharesShort", "T||Short Ratio|shortRatio",
            "T|Dividends & Splits|Forward Annual Dividend Rate|dividendRate",
            "T||Forward Annual Dividend Yield|dividendYield",
            "T||Trailing Annual Dividend Rate|trailingAnnualDividendRate",
            "T||Trailing Annual Dividend Yield|trailingAnnualDividendYield",
            "T||5 Year Average Dividend Yield|fiveYearAvgDividendYield", "T||Payout Ratio|payoutRatio",
            "T||Ex-Dividend Date|exDividendDate", "T||Last Split Factor|lastSplitFactor",
            "T||Last Split Date|lastSplitDate" };

    /** The quotes of the current watchlist (MyApplication.watchlistId), the ticker's symbols first. */
    public static StockData fetchWatchlist()
    {
        // Reads the stored codes of the selected watchlist. An empty watchlist still requests the
        // ticker symbols.
        List<String> codes = new PortfolioStore(MyApplication.getAppContext()).getWatchlistStocks(MyApplication.watchlistId);
        StringBuilder symbols = new StringBuilder(INDEX_SYMBOLS);

        for (String code : codes)
        {
            // Codes follow the ticker symbols after commas, so codes A and B give INDEX_SYMBOLS
            // followed by ",A,B".
            symbols.append(',').append(code);
        }

        return withQuotes(JsonQuoteService.getQuotes(symbols.toString()));
    }

    public static StockData fetchQuote(String symbol)
    {
        return withQuotes(JsonQuoteService.getQuotes(symbol));
    }

    /**
     * Sends the same request as fetchQuote. Both wrap the getQuotes result in a fresh StockData.
     */
    public static StockData fetchBasicQuote(String symbol)
    {
        return withQuotes(JsonQuoteService.getQuotes(symbol));
    }

    /** One quote with its day, year, volume and valuation figures, from the summary modules. */
    public static StockData fetchFullQuote(String symbol)
    {
        // Bypasses getQuotes because the summary URL has a different shape; the quoteSummary
        // branch of fetchQuotes merges the three modules into one Quote.
        return withQuotes(JsonQuoteService.fetchQuotes(summaryUrl(symbol, "price,summaryDetail,defaultKeyStatistics")));
    }

    public static List<Quote> fetchQuotesForHoldings(List<Holding> holdings)
    {
        StringBuilder symbols = new StringBuilder();

        for (Holding holding : holdings)
        {
            // The comma goes in only once the builder holds text, so holdings A and B give "A,B".
            // No holdings gives "", and the request is still made.
            symbols.append(symbols.length() > 0 ? "," : "").append(holding.stockCode);
        }

        return JsonQuoteService.getQuotes(symbols.toString());
    }

    /** symbols is a comma list. */
    public static List<Quote> fetchQuotes(String symbols)
    {
        return JsonQuoteService.getQuotes(symbols);
    }

    /** Description, homepage and officers of the company into the cached quote. */
    public static StockData fetchProfile(String symbol)
    {
        StockData res = MyApplication.getCachedResponse();
        // A failed or empty summary gives an empty map. get then returns null, and the instanceof
        // test leaves the cached quote untouched.
        Object profile = fetchSummary(symbol, "assetProfile").get("assetProfile");

        if (profile instanceof Map)
        {
            Map<?, ?> fields = (Map<?, ?>) profile;
            List<Officer> officers = new ArrayList<Officer>();

            // text turns anything that isn't a String, including a missing key, into "-".
            res.quote.description = text(fields.get("longBusinessSummary"));
            res.quote.homepage = text(fields.get("website"));

            // A missing officer list still replaces the old officers with an empty list. Entries
            // that aren't objects are dropped.
            if (fields.get("companyOfficers") instanceof List)
            {
                for (Object item : (List<?>) fields.get("companyOfficers"))
                {
                    if (item instanceof Map)
                    {
                        Officer officer = new Officer();
                        officer.name = text(((Map<?, ?>) item).get("name"));
                        officer.title = text(((Map<?, ?>) item).get("title"));
                        officers.add(officer);
                    }
                }
            }

            res.quote.officers = officers;
        }

        return res;
    }

    /** The statistics tabs "V", "F" and "T" into the cached quote's finStatistics. */
    public static StockData fetchStatistics(String symbol)
    {
        StockData res = MyApplication.getCachedResponse();
        // The three modules are fetched together in one request and flattened by statisticsTabs.
        Map<String, List<FinStat>> stats = statisticsTabs(fetchSummary(symbol, "defaultKeyStatistics,summaryDetail,financialData"));

        // An empty map means no figure arrived, so earlier statistics stay in place.
        if (!stats.isEmpty())
        {
            res.quote.finStatistics = stats;
        }

        return res;
    }

    /** The STATISTICS rows filled from the modules' figures; empty when no module came. */
    static Map<String, List<FinStat>> statisticsTabs(Map<String, Object> modules)
    {
        // Holds figures keyed by field name across all modules, so each STATISTICS row can find
        // its field whichever module carried it.
        Map<String, String> values = new HashMap<String, String>();
        Map<String, List<FinStat>> stats = new HashMap<String, List<FinStat>>();

        for (Object module : modules.values())
        {
            if (module instanceof Map)
            {
                for (Map.Entry<?, ?> field : ((Map<?, ?>) module).entrySet())
                {
                    // A figure given in several modules keeps the first one that is set.
                    if (!values.containsKey(field.getKey()) || "-".equals(values.get(field.getKey())))
                    {
                        // The keys come from readValue maps, so the cast to String holds.
                        values.put((String) field.getKey(), text(field.getValue()));
                    }
                }
            }
        }

        // Runs only when at least one figure arrived. It then emits every STATISTICS row, with "-"
        // for each absent figure.
        for (int i = 0; i < STATISTICS.length && !values.isEmpty(); i++)
        {
            // The -1 limit keeps empty columns, so "V||PEG Ratio|pegRatio" splits into four parts
            // with an empty section.
            String[] cols = STATISTICS[i].split("\\|", -1);
            FinStat stat = new FinStat();
            // An empty section means the row sits under the heading set by the last row that named
            // one.
            stat.section = cols[1];
            stat.key = cols[2];
            stat.value = values.containsKey(cols[3]) ? values.get(cols[3]) : "-";

            // Rows keep STATISTICS order within each tab. The tab map is a HashMap, so the order
            // of tabs isn't kept.
            if (!stats.containsKey(cols[0]))
            {
                stats.put(cols[0], new ArrayList<FinStat>());
            }

            stats.get(cols[0]).add(stat);
        }

        return stats;
    }

    /**
     * type "15" income statement, "16" balance sheet, "17" cash flow; period "1" annual, "2"
     * quarterly. The first row is the header ("Period Ending" and the period end dates); each
     * value holds one column per period, split by "|".
     */
    public static StockData fetchStatement(String type, String symbol, String period)
    {
        StockData res = MyApplication.getCachedResponse();
        // Type "16" with period "2" gives "balanceSheetHistoryQuarterly". Any type other than "16"
        // or "17" falls back to the income statement.
        String module = "16".equals(type) ? "balanceSheetHistory" : "17".equals(type) ? "cashflowStatementHistory" : "incomeStatementHistory";

        if ("2".equals(period))
        {
            module += "Quarterly";
        }

        // When the module is missing, statementRows gets null and returns an empty list, which
        // replaces any earlier statements.
        res.quote.statements = statementRows(fetchSummary(symbol, module).get(module));
        return res;
    }

    /** The module holds one list of period objects; each field of them becomes a row. */
    static List<FinStat> statementRows(Object module)
    {
        List<FinStat> rows = new ArrayList<FinStat>();
        List<?> periods = new ArrayList<Object>();

        if (module instanceof Map)
        {
            // Takes the list found among the module's values; if there are several lists, the last
            // one wins.
            for (Object value : ((Map<?, ?>) module).values())
            {
                if (value instanceof List)
                {
                    periods = (List<?>) value;
                }
            }
        }

        // A field's first appearance across the periods fixes its row order.
        Set<Object> keys = new LinkedHashSet<Object>();

        for (Object p : periods)
        {
            if (p instanceof Map)
            {
                keys.addAll(((Map<?, ?>) p).keySet());
            }
        }

        // maxAge is dropped so it never becomes a row.
        keys.remove("maxAge");

        // endDate, when present, becomes the header row above all the others.
        if (keys.remove("endDate"))
        {
            rows.add(row("Period Ending", periods, "endDate"));
        }

        for (Object key : keys)
        {
            rows.add(row(label((String) key), periods, key));
        }

        return rows;
    }

    private static FinStat row(String label, List<?> periods, Object key)
    {
        StringBuilder value = new StringBuilder();

        for (Object p : periods)
        {
            // Builds one column per period, in list order. A period without the field gives "-",
            // so two periods where only the first has the field give "1.5B|-".
            value.append(value.length() > 0 ? "|" : "").append(p instanceof Map ? text(((Map<?, ?>) p).get(key)) : "-");
        }

        FinStat stat = new FinStat();
        stat.key = label;
        stat.value = value.toString();
        return stat;
    }

    /** "totalRevenue" gives "Total Revenue". */
    private static String label(String field)
    {
        // A space goes between each lowercase and uppercase pair, so "netIncomeToCommon" becomes
        // "net Income To Common" before the first letter is raised.
        String words = field.replaceAll("([a-z])([A-Z])", "$1 $2");
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private static String text(Object value)
    {
        // Numbers and booleans arrive here as text from readValue. Lists, Maps and nulls become
        // "-".
        return value instanceof String ? (String) value : "-";
    }

    private static StockData withQuotes(List<Quote> quotes)
    {
        StockData res = new StockData();
        res.quotes = quotes;
        return res;
    }

    private static String summaryUrl(String symbol, String modules)
    {
        // Stays empty if encoding fails.
        String url = "";

        try
        {
            url = "https://query1.finance.yahoo.com/v10/finance/quoteSummary/" + URLEncoder.encode(symbol, "UTF-8") + "?formatted=true&lang=en-CA&region=CA&modules=" + URLEncoder.encode(modules, "UTF-8") + "&corsDomain=ca.finance.yahoo.com";
        }
        catch (IOException ex)
        {
            Log.e(TAG, "E:" + ex.getMessage(), ex);
        }

        return url;
    }

    /** The modules of the first quoteSummary result, by name; empty on any failure. */
    private static Map<String, Object> fetchSummary(String symbol, String modules)
    {
        Map<String, Object> result = new LinkedHashMap<String, Object>();

        try
        {
            // The whole body is read into a string first, then parsed with a strict reader. Any
            // failure leaves the empty map.
            result = parseSummary(new JsonReader(new StringReader(HttpClient.get(summaryUrl(symbol, modules)))));
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "Err retriving summary:" + ex.getMessage(), ex);
        }

        return result;
    }

    static Map<String, Object> parseSummary(JsonReader reader) throws IOException
    {
        // The whole response is built in memory before quoteSummary.result is looked up.
        Object root = readValue(reader);
        Object summary = root instanceof Map ? ((Map<?, ?>) root).get("quoteSummary") : null;
        Object results = summary instanceof Map ? ((Map<?, ?>) summary).get("result") : null;
        Map<String, Object> modules = new LinkedHashMap<String, Object>();

        // Only the first result is used. A missing, empty or non-object result gives an empty map.
        if (results instanceof List && !((List<?>) results).isEmpty() && ((List<?>) results).get(0) instanceof Map)
        {
            for (Map.Entry<?, ?> module : ((Map<?, ?>) ((List<?>) results).get(0)).entrySet())
            {
                // Modules keep the response's order, because readValue builds LinkedHashMaps.
                modules.put((String) module.getKey(), module.getValue());
            }
        }

        return modules;
    }

    /**
     * Reads any JSON value: an object as a Map in document order, an array as a List, a scalar as
     * its text, null as null. A figure object such as {"raw":1500,"fmt":"1.5k"} becomes its "fmt"
     * text ("raw" without "fmt"); an empty figure object stays an empty Map.
     */
    private static Object readValue(JsonReader reader) throws IOException
    {
        JsonToken token = reader.peek();

        if (token == JsonToken.BEGIN_OBJECT)
        {
            Map<String, Object> map = new LinkedHashMap<String, Object>();

            reader.beginObject();

            while (reader.hasNext())
            {
                String name = reader.nextName();
                map.put(name, readValue(reader));
            }

            reader.endObject();

            // Collapsing here means a figure such as {"raw":1500,"fmt":"1.5k"} reaches
            // statisticsTabs as the plain string "1.5k". Any object that has either key collapses,
            // even if it has other members.
            if (map.containsKey("fmt") || map.containsKey("raw"))
            {
                // When fmt is present but null, the result is null even if raw is set, and text
                // later shows it as "-".
                return map.containsKey("fmt") ? map.get("fmt") : map.get("raw");
            }

            return map;
        }
        else if (token == JsonToken.BEGIN_ARRAY)
        {
            List<Object> list = new ArrayList<Object>();

            reader.beginArray();

            while (reader.hasNext())
            {
                list.add(readValue(reader));
            }

            reader.endArray();
            return list;
        }
        else if (token == JsonToken.NULL)
        {
            reader.skipValue();
            return null;
        }
        else if (token == JsonToken.BOOLEAN)
        {
            // Booleans become "true" or "false", so text() keeps them rather than turning them
            // into "-".
            return String.valueOf(reader.nextBoolean());
        }

        // Numbers and strings both come back as text; a number is returned as written.
        return reader.nextString();
    }
}
