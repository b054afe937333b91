/*
 * Reads market data from several Yahoo endpoints: chart images, quotes and RSS headlines through
 * the public YQL service, and symbol autocomplete. A quote request passes down fetchQuotes,
 * parseQuoteQuery, parseQueryResults, parseQuoteResults, parseQuotes and parseQuote. Each step
 * consumes one level of query.results.quote from one shared JsonReader and skips keys it does not
 * use. News follows the same pattern through parseNewsFeed and parseNewsItem. Errors are caught
 * inside, so callers get empty lists or a null bitmap rather than exceptions.
 */
package app.finance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import app.model.Holding;
import app.model.NewsItem;
import app.model.Quote;
import app.model.StockData;
import app.util.HttpClient;
import app.util.Utils;

import com.telderix.mobile.tsx.MyApplication;
import com.telderix.mobile.tsx.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooFinance {
	private static final String logTag = YahooFinance.class.getName();
	/**
	 * The group captures the callback's object argument, ending at the first "}" that is directly
	 * followed by ")".
	 */
	private static final Pattern callbackPattern = Pattern.compile("YAHOO\\.util\\.ScriptNodeDataSource\\.callbacks\\((\\{.*?\\})\\)");

	private static String wrapParagraph(String input) {
		return "<p style=\"font-family:verdana\">" + input + "</p>";
	}

	/**
	 * A value that is not a whole number, such as "" or "1.5", is formatted as 0.
	 */
	private static String formatVolume(String num) {
		// parse the number, 0 if it is not valid
		long longVolume = 0;
		try {
			longVolume = Long.parseLong(num);
		} catch (Exception e) {
		}
		return Utils.volumeFormat.format(longVolume);
	}

	/**
	 * @return returns null on error.
	 */
	public static Bitmap loadChart(String chart, String symbol) throws IOException {
		// Period "0" selects the first entry of the period array when chart is "3"; the other
		// chart codes ignore period.
		return downloadChart(chart, symbol, "0");
	}

	/**
	 * Exceptions from building the URL, connecting or decoding all yield null, as does a stream
	 * BitmapFactory cannot decode. Only closing the stream can throw IOException out of this
	 * method.
	 */
	public static Bitmap downloadChart(String chart, String symbol, String period) throws IOException {
		InputStream is = null;
		Bitmap bmp = null;
		try {
			String url = chartUrl(chart, symbol, period);
			URL urlObj = new URL(url);
			HttpURLConnection uc = (HttpURLConnection) urlObj.openConnection();
			uc.setReadTimeout(15000);
			uc.setConnectTimeout(15000);
			uc.connect();
			is = uc.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
		} catch (Exception ex) {
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return bmp;
	}

	/**
	 * Maps a chart code to a URL. A code other than "1" to "4" gives "", which makes new URL throw
	 * so that downloadChart returns null.
	 */
	private static String chartUrl(String chart, String symbol, String period) {
		String chartUrl = "";
		if ("1".equals(chart)) {
			chartUrl = "https://chart.finance.yahoo.com/z?s=%5EGSPTSE&t=" + symbol + "&q=1&l=on&z=l";
		} else if ("2".equals(chart)) {
			chartUrl = "https://chart.finance.yahoo.com/z?";
			String tsx = Utils.addTsxSuffix(symbol);
			int density = Utils.getScreenDensity(MyApplication.getAppContext());
			// The two URLs differ only in the z value, chosen by whether screen density is at
			// least DENSITY_XHIGH.
			if (density >= DisplayMetrics.DENSITY_XHIGH) {
				chartUrl = chartUrl + "s=" + tsx + "&t=1d&l=on&z=l&a=v";
			} else {
				chartUrl = chartUrl + "s=" + tsx + "&t=1d&l=on&z=s&a=v";
			}
		} else if ("3".equals(chart)) {
			symbol = Utils.addTsxSuffix(symbol);
			String[] periodLabels = MyApplication.getAppContext().getResources().getStringArray(R.array.chart_dropdown_code);
			// period indexes the chart_dropdown_code array, and the chosen entry is prefixed to
			// the symbol. A non-numeric or out-of-range period throws here, and downloadChart
			// returns null.
			chartUrl = periodLabels[Integer.parseInt(period)] + symbol;
		} else if ("4".equals(chart)) {
			// For code "4", the symbol argument is itself the whole chart URL.
			chartUrl = symbol;
		}
		return chartUrl;
	}

	private static String nextStringOrEmpty(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return "";
		} else {
			return reader.nextString();
		}
	}

	public static StockData fetchRssNews(String symbol) {
		List<NewsItem> news = new ArrayList<NewsItem>();
		StockData res = MyApplication.getCachedResponse();
		String feedUrl = "";
		HttpURLConnection uc = null;
		// The symbol is inserted into the RSS URL as is; the whole query is URL-encoded once
		// below.
		String query = "select * from rss where url=\"https://finance.yahoo.com/rss/headline?s=" + symbol + "\"";
		try {
			feedUrl = "https://query.yahooapis.com/v1/public/yql?";
			feedUrl += "q=" + URLEncoder.encode(query, "UTF-8") + "&";
			feedUrl += "env=store://datatables.org/alltableswithkeys&";
			feedUrl += "format=json&";
			feedUrl += "callback=";
			URL url = new URL(feedUrl);
			uc = (HttpURLConnection) url.openConnection();
			uc.setReadTimeout(15000);
			uc.setConnectTimeout(15000);
			InputStream in = new BufferedInputStream(uc.getInputStream());
			// On any failure news stays the empty list created above, so headlines is replaced
			// with an empty list.
			news = parseNewsFeed(in);
		} catch (Exception t) {
		} finally {
			if (uc != null) {
				uc.disconnect();
			}
		}
		res.quote.headlines = news;
		return res;
	}

	/**
	 * Holdings "RY.TO" and "TD.TO" build "RY.TO,TD.TO,", and the trailing comma is cut before the
	 * lookup. With no holdings, no request is made and an empty list is returned.
	 */
	public static List<Quote> fetchQuotesForTickers(List<Holding> holdings) {
		List<Quote> quotes = new ArrayList<>();
		StringBuffer strBuffer = new StringBuffer();
		for (Holding h : holdings) {
			strBuffer.append(h.stockCode);
			strBuffer.append(",");
		}
		String syms = strBuffer.toString();
		if (syms.isEmpty()) {
			return quotes;
		}
		syms = syms.substring(0, syms.length() - 1);
		quotes = JsonQuoteService.getQuotes(syms);
		return quotes;
	}

	public static StockData fetchIndexQuotes() {
		StockData quoteContainer = MyApplication.getCachedResponse();
		// These symbols are joined with "+" rather than a comma, and fetchQuotes returns them
		// sorted by name.
		String syms = "^NZ50+GCQ15.CMX+CLK15.NYM+NZDUSD=x+^GSPC+^IXIC";
		quoteContainer.indexQuotes = fetchQuotes(syms);
		return quoteContainer;
	}

	private static NewsItem parseNewsItem(JsonReader reader) throws IOException {
		NewsItem item = new NewsItem();
		reader.beginObject();
		String fieldName;
		// Each field has its own try, so one bad value is logged and skipped while the item's
		// remaining fields are still read.
		while (reader.hasNext()) {
			try {
				fieldName = reader.nextName();
				if ("title".equalsIgnoreCase(fieldName)) {
					// Only the title is wrapped in an HTML paragraph; description, link and
					// pubDate keep the feed's text.
					item.title = wrapParagraph(nextStringOrEmpty(reader));
				} else if ("description".equalsIgnoreCase(fieldName)) {
					item.description = nextStringOrEmpty(reader);
				} else if ("link".equalsIgnoreCase(fieldName)) {
					item.link = nextStringOrEmpty(reader);
				} else if ("pubDate".equalsIgnoreCase(fieldName)) {
					item.pubDate = nextStringOrEmpty(reader);
				} else {
					reader.skipValue();
				}
			} catch (Exception e) {
				Log.e(logTag, "err news:" + e.getMessage());
				reader.skipValue();
			}
		}
		reader.endObject();
		return item;
	}

	private static List<Quote> parseQueryResults(JsonReader reader) throws IOException {
		List<Quote> quotes = new ArrayList<Quote>();
		reader.beginObject();
		while (reader.hasNext()) {
			if ("results".equals(reader.nextName())) {
				quotes = parseQuoteResults(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return quotes;
	}

	private static Quote parseQuote(JsonReader reader) throws IOException {
		Quote quote = new Quote();
		reader.beginObject();
		String name;
		while (reader.hasNext()) {
			try {
				name = reader.nextName();
				// Symbol matches in any letter case, every other key only exactly; the symbol also
				// becomes the display symbol.
				if ("Symbol".equalsIgnoreCase(name)) {
					quote.displaySymbol = quote.symbol = nextStringOrEmpty(reader);
				} else if ("Date".equals(name)) {
					quote.date = nextStringOrEmpty(reader);
				} else if ("Ask".equals(name)) {
					quote.ask = nextStringOrEmpty(reader);
				} else if ("Bid".equals(name)) {
					quote.bid = nextStringOrEmpty(reader);
				} else if ("Change".equals(name)) {
					quote.change = nextStringOrEmpty(reader);
				} else if ("LastTradeDate".equals(name)) {
					quote.lastTradeDate = nextStringOrEmpty(reader);
				} else if ("LastTradeTime".equals(name)) {
					quote.lastTradeTime = nextStringOrEmpty(reader);
				} else if ("Low".equals(name) || "DaysLow".equals(name)) {
					quote.low = nextStringOrEmpty(reader);
				} else if ("High".equals(name) || "DaysHigh".equals(name)) {
					quote.high = nextStringOrEmpty(reader);
				} else if ("YearLow".equals(name)) {
					quote.yearLow = nextStringOrEmpty(reader);
				} else if ("YearHigh".equals(name)) {
					quote.yearHigh = nextStringOrEmpty(reader);
				} else if ("LastTradePriceOnly".equals(name)) {
					quote.lastPrice = nextStringOrEmpty(reader);
				} else if ("Adj_Close".equals(name)) {
					quote.adjClose = nextStringOrEmpty(reader);
				} else if ("Name".equals(name)) {
					quote.name = nextStringOrEmpty(reader);
				} else if ("Open".equals(name)) {
					quote.open = nextStringOrEmpty(reader);
				} else if ("Close".equals(name)) {
					quote.close = nextStringOrEmpty(reader);
				} else if ("PreviousClose".equals(name)) {
					quote.previousClose = nextStringOrEmpty(reader);
				} else if ("ChangeinPercent".equals(name)) {
					quote.changePercent = nextStringOrEmpty(reader);
				} else if ("Volume".equals(name)) {
					quote.volume = formatVolume(nextStringOrEmpty(reader));
				} else if ("AverageDailyVolume".equals(name)) {
					quote.averageVolume = formatVolume(nextStringOrEmpty(reader));
				} else if ("DividendYield".equals(name)) {
					quote.dividendYield = nextStringOrEmpty(reader);
				} else if ("ExDividendDate".equals(name)) {
					quote.exDividendDate = nextStringOrEmpty(reader);
				} else if ("MarketCapitalization".equals(name)) {
					quote.marketCap = nextStringOrEmpty(reader);
				} else if ("EarningsShare".equals(name)) {
					quote.earningsPerShare = nextStringOrEmpty(reader);
				} else if ("PERatio".equals(name)) {
					quote.peRatio = nextStringOrEmpty(reader);
				} else if ("ErrorIndicationreturnedforsymbolchangedinvalid".equals(name)) {
					quote.errorIndication = nextStringOrEmpty(reader);
				} else {
					reader.skipValue();
				}
			} catch (Exception e) {
				Log.e(logTag, "error extract content." + e.getMessage());
				reader.skipValue();
			}
		}
		reader.endObject();
		return quote;
	}

	private static List<Quote> parseQuotes(JsonReader reader) throws IOException {
		List<Quote> quotes = new ArrayList<Quote>();
		// The quote value is read either as an array of objects or as one object, and both come
		// back as a list.
		if (reader.peek() == JsonToken.BEGIN_ARRAY) {
			reader.beginArray();
			Quote quote;
			while (reader.hasNext()) {
				quote = parseQuote(reader);
				// In an array, a quote is kept only when errorIndication is null, empty or "NA" in
				// any case, so flagged symbols drop out. A lone quote object is kept without this
				// check.
				if (quote.errorIndication == null || "NA".equalsIgnoreCase(quote.errorIndication) || quote.errorIndication.isEmpty()) {
					quotes.add(quote);
				}
			}
			reader.endArray();
		} else {
			Quote quote = parseQuote(reader);
			quotes.add(quote);
		}
		return quotes;
	}

	private static List<Quote> parseQuoteResults(JsonReader reader) throws IOException {
		List<Quote> quotes = new ArrayList<Quote>();
		reader.beginObject();
		while (reader.hasNext()) {
			if ("quote".equals(reader.nextName())) {
				quotes = parseQuotes(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return quotes;
	}

	public static List<Quote> fetchQuotes(String symbols) {
		List<Quote> quotes = new ArrayList<Quote>();
		String feedUrl = "";
		HttpURLConnection uc = null;
		String query = "select * from yahoo.finance.quotes where symbol in (\"" + symbols + "\")";
		try {
			feedUrl = "https://query.yahooapis.com/v1/public/yql?";
			feedUrl += "q=" + URLEncoder.encode(query, "UTF-8") + "&";
			feedUrl += "env=store://datatables.org/alltableswithkeys&";
			feedUrl += "format=json";
			URL url = new URL(feedUrl);
			uc = (HttpURLConnection) url.openConnection();
			uc.setReadTimeout(15000);
			uc.setConnectTimeout(15000);
			InputStream in = new BufferedInputStream(uc.getInputStream());
			quotes = parseQuoteQuery(in);
		} catch (Throwable t) {
			Log.e(logTag, "Err downloading. " + t.getMessage());
		} finally {
			if (uc != null) {
				uc.disconnect();
			}
		}
		// The list is sorted even after a failed request, when it is simply empty.
		return sortByName(quotes);
	}

	/**
	 * Only these four exchange codes pass; autocomplete results from any other exchange are
	 * dropped.
	 */
	private static boolean isAllowedExchange(String exchange) {
		if ("TOR".equals(exchange)) {
			return true;
		}
		if ("VAN".equals(exchange)) {
			return true;
		}
		if ("YHD".equals(exchange)) {
			return true;
		}
		if ("CNQ".equals(exchange)) {
			return true;
		}
		return false;
	}

	private static List<NewsItem> parseNewsFeed(InputStream is) {
		List<NewsItem> news = new ArrayList<>();
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.beginObject();
			// Items are read only when the first key is "query". item may hold an array or a
			// single object, and each gives one NewsItem. An error ends parsing but keeps the
			// items already added.
			if ("query".equals(reader.nextName())) {
				reader.beginObject();
				while (reader.hasNext()) {
					if ("results".equals(reader.nextName())) {
						reader.beginObject();
						while (reader.hasNext()) {
							if ("item".equals(reader.nextName())) {
								if (reader.peek() == JsonToken.BEGIN_ARRAY) {
									reader.beginArray();
									while (reader.hasNext()) {
										news.add(parseNewsItem(reader));
									}
									reader.endArray();
								} else {
									news.add(parseNewsItem(reader));
								}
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
			}
			reader.endObject();
		} catch (Exception e) {
			Log.e(logTag, "error parsing news. err=" + e.getMessage());
		}
		return news;
	}

	private static List<Quote> parseQuoteQuery(InputStream is) {
		List<Quote> quotes = new ArrayList<>();
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			reader.beginObject();
			if ("query".equals(reader.nextName())) {
				// quotes is assigned only when parseQueryResults returns, so a failure partway
				// gives an empty list, not a partial one.
				quotes = parseQueryResults(reader);
			}
			reader.endObject();
		} catch (Exception e) {
		}
		return quotes;
	}

	public static StockData lookupSymbols(String symbolName) {
		List<Quote> quotes = new ArrayList<Quote>();
		StockData all = MyApplication.getCachedResponse();
		Quote quote;
		try {
			List<String> tsxSymbols = fetchAutocomplete(symbolName);
			for (String sym : tsxSymbols) {
				// Limit -1 keeps a trailing empty field, so "ABC|" splits into "ABC" and "", and
				// parts[1] exists.
				String[] parts = sym.split("\\|", -1);
				quote = new Quote();
				quote.displaySymbol = quote.symbol = parts[0];
				quote.name = parts[1];
				quotes.add(quote);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an error, the quotes built before it are still stored.
		all.quotes = quotes;
		return all;
	}

	private static List<Quote> sortByName(List<Quote> quotes) {
		// Names compare without regard to case; any pair in which either name is null counts as
		// equal.
		Collections.sort(quotes, new Comparator<Quote>() {
			@Override
			public int compare(Quote quote1, Quote quote2) {
				if (quote1.name != null && quote2.name != null) {
					return quote1.name.compareToIgnoreCase(quote2.name);

				} else {
					return 0;
				}
			}
		});
		return quotes;
	}

	public static List<String> fetchAutocomplete(String symbolName) {
		List<String> result = new ArrayList<String>();
		String jsonRaw = null;
		try {
			String reqUrl = "https://s.yimg.com/aq/autoc?query=";
			reqUrl += URLEncoder.encode(symbolName, "UTF-8");
			reqUrl += "&region=CA&lang=en-CA&callback=YAHOO.util.ScriptNodeDataSource.callbacks";
			// An IOException leaves jsonRaw null, and the method returns an empty list.
			jsonRaw = HttpClient.get(reqUrl);
		} catch (IOException ex) {
		}
		if (jsonRaw != null && !jsonRaw.isEmpty()) {
			Matcher m = callbackPattern.matcher(jsonRaw);
			if (m.find()) {
				// For callbacks({"ResultSet":{"Result":[...]}}), the group is
				// {"ResultSet":{"Result":[...]}}.
				String jsonCallbacks = m.group(1);
				try {
					final JSONObject rootObj = new JSONObject(jsonCallbacks);
					final JSONObject resultSet = rootObj.getJSONObject("ResultSet");
					final JSONArray resultArray = resultSet.getJSONArray("Result");
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject obj = resultArray.getJSONObject(i);
						if (isAllowedExchange(obj.getString("exch"))) {
							// Each kept result becomes "symbol|name", the form lookupSymbols
							// splits on "|".
							result.add(obj.getString("symbol") + "|" + obj.getString("name"));
						}
					}
				} catch (JSONException e) {
					// A JSONException, such as a result missing exch, symbol or name, stops the
					// loop but keeps the results added before it.
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
