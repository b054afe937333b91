/*
 * Downloads price history for a symbol from the Yahoo Finance chart endpoint and reshapes it for
 * the app's screens. fetchChartData streams the JSON response into a ChartData of parallel lists:
 * dates, opens, highs, lows, closes and volumes. buildStockData and getSixMonthStockData copy
 * those lists into the StockData returned by MyApplication.getCachedResponse and return that
 * object. The public methods only choose the range and interval strings passed down. Errors are
 * caught, so callers get partial or empty data instead of an exception.
 */
package app.finance;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.telderix.mobile.tsx.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.model.ChartData;
import app.model.Quote;
import app.model.StockData;

public class ChartService 
{
	private static final String TAG = ChartService.class.getName();
    /**
     * Three decimals with no grouping, so 12.5 prints as 12.500; it is also used for the scaled
     * volume in getSixMonthStockData.
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("###0.000");
	private static final DecimalFormat volumeFormat = new DecimalFormat("#,###,###");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * Both formatters use the same pattern. The static block gives dateTimeTzFormat the Toronto
	 * zone, while dateTimeFormat keeps the device default, and buildStockData chains the two to
	 * shift times.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private static final SimpleDateFormat dateTimeTzFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	static 
	{
		// Runs once at class load, before any method can use the formatter.
		dateTimeTzFormat.setTimeZone(TimeZone.getTimeZone("America/Toronto"));
	}
	
	public static StockData getFiveDayData(String symbol)
	{
		// Five days of 15-minute bars.
		return buildStockData(symbol, "5d", "15m");
	}
		
	public static ChartData getSixMonthChart(String symbol)
	{
		// Returns the raw ChartData lists rather than a filled StockData.
		return fetchChartData(symbol, "6mo", "1d");
	}
	
	/**
	 * Streams the response with JsonReader instead of building a tree. It follows only
	 * chart.result[].timestamp and chart.result[].indicators.quote[] with its open, high, low,
	 * close and volume arrays, and skips every other key. Entries from every result object are
	 * appended to the same lists, so index x refers to the same bar across the lists only while
	 * the arrays have equal lengths.
	 */
	private static ChartData fetchChartData(String symbol, String range, String interval)
	{
            HttpURLConnection httpConn = null;
            String url = "https://query1.finance.yahoo.com/v8/finance/chart/" + symbol + "?range=" + range + "&includePrePost=false&interval=" + interval + "&corsDomain=ca.finance.yahoo.com&.tsrc=finance";

            // Created before the try so a ChartData is returned even on error; it then holds
            // whatever was appended before the failure, possibly nothing.
            ChartData chartData = new ChartData();

            try
            {
                httpConn = (HttpURLConnection) (new URL(url).openConnection());

                // 15 seconds for connecting and for each read, so a stalled server ends in an
                // exception that the catch below absorbs.
                httpConn.setReadTimeout(15000);
                httpConn.setConnectTimeout(15000);
                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36");

                InputStream in = new BufferedInputStream(httpConn.getInputStream());
                JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

                // Lenient mode lets the reader accept relaxed JSON syntax instead of failing on
                // it.
                reader.setLenient(true);
                // Each object or array must be entered before its contents are read and left with
                // the matching end call; every branch below either does both or consumes the whole
                // value with skipValue.
                reader.beginObject();

                while (reader.hasNext())
                {
                    String objToken = reader.nextName();

                    if ("chart".equals(objToken))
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
                                    // A null element in the result array is consumed with
                                    // skipValue so the loop can reach the next element.
                                    if (reader.peek() != JsonToken.NULL)
                                    {
                                        reader.beginObject();

                                        while (reader.hasNext())
                                        {
                                            String valName = reader.nextName();

                                            if ("timestamp".equals(valName))
                                            {
                                                reader.beginArray();

                                                while (reader.hasNext())
                                                {
                                                    // Timestamps are seconds and Date takes
                                                    // milliseconds, so 1700000000 becomes 1700000000000.
                                                    // A null timestamp reads as 0.
                                                    Date date = new Date(readLong(reader) * 1000);
                                                    chartData.dates.add(date);
                                                }

                                                reader.endArray();
                                            }
                                            else if ("indicators".equals(valName))
                                            {
                                                reader.beginObject();

                                                while (reader.hasNext())
                                                {
                                                    String quoteToken = reader.nextName();

                                                    if ("quote".equals(quoteToken))
                                                    {
                                                        reader.beginArray();

                                                        while (reader.hasNext())
                                                        {
                                                            if (reader.peek() != JsonToken.NULL)
                                                            {
                                                                reader.beginObject();

                                                                while (reader.hasNext())
                                                                {
                                                                    String tokenName = reader.nextName();

                                                                    // Each of the five known series opens its array here
                                                                    // and relies on the single endArray after the chain
                                                                    // to close it.
                                                                    if ("high".equals(tokenName))
                                                                    {
                                                                        reader.beginArray();

                                                                        while (reader.hasNext())
                                                                        {
                                                                            // readFloat turns a null price into 0, so each
                                                                            // series keeps one entry per position in its JSON
                                                                            // array.
                                                                            chartData.highs.add(readFloat(reader));
                                                                        }
                                                                    }
                                                                    else if ("low".equals(tokenName))
                                                                    {
                                                                        reader.beginArray();

                                                                        while (reader.hasNext())
                                                                        {
                                                                            chartData.lows.add(readFloat(reader));
                                                                        }
                                                                    }
                                                                    else if ("close".equals(tokenName))
                                                                    {
                                                                        reader.beginArray();

                                                                        while (reader.hasNext())
                                                                        {
                                                                            chartData.closes.add(readFloat(reader));
                                                                        }
                                                                    }
                                                                    else if ("volume".equals(tokenName))
                                                                    {
                                                                        reader.beginArray();

                                                                        while (reader.hasNext())
                                                                        {
                                                                            chartData.volumes.add(readFloat(reader));
                                                                        }
                                                                    }
                                                                    else if ("open".equals(tokenName))
                                                                    {
                                                                        reader.beginArray();

                                                                        while (reader.hasNext())
                                                                        {
                                                                            chartData.opens.add(readFloat(reader));
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        // Unknown keys are skipped whole, and continue
                                                                        // bypasses the shared endArray because no array was
                                                                        // opened for them.
                                                                        reader.skipValue();
                                                                        continue;
                                                                    }

                                                                    reader.endArray();
                                                                }

                                                                reader.endObject();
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

                                                reader.endObject();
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

                        reader.endObject();
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            }
            catch(Throwable ex)
            {
                // Timeouts, network errors and unexpected JSON shapes all end here with only a
                // printed stack trace, and the partly filled chartData is still returned.
                ex.printStackTrace();
            }
            finally
            {
                // Null when opening the connection failed; otherwise the connection is released
                // whether or not parsing succeeded.
                if (httpConn != null)
                {
                    httpConn.disconnect();
                }
            }

            return chartData;
	}

	/**
	 * A JSON null yields 0 and is consumed with skipValue, so the reader advances and the list
	 * position is still filled.
	 */
	private static Float readFloat(JsonReader reader) throws IOException
    {
		Float val = 0f;

		if (reader.peek() != JsonToken.NULL)
		{
			val = (float) reader.nextDouble();
		}
		else
		{
			reader.skipValue();
		}

		return val;
	}
	
    /**
     * Fetches the chart and fills the quote's chartPrices, chartVolumes and chartDates, building
     * one point for each volume entry.
     */
    private static StockData buildStockData(String symbol, String range, String interval)
    {
    	StockData response = MyApplication.getCachedResponse();
        ChartData chartData = fetchChartData(symbol, range, interval);

		response.quote.chartPrices = new ArrayList();
		response.quote.chartVolumes = new ArrayList();
		response.quote.chartDates = new ArrayList();
		
		// The fetched volume list is used as is, and its size sets how many points the loop below
		// builds.
		response.quote.chartVolumes = chartData.volumes;

        float lastVal = 0f;

		for (int x = 0; x < response.quote.chartVolumes.size(); x++)
		{
			try 
			{
				// Formats the instant as Toronto wall-clock text, then parses that text in the
				// device zone, so the stored Date reads as Toronto time when shown locally. With
				// the device on UTC, 14:30 UTC in winter (Toronto at UTC-5) becomes a Date reading
				// 09:30.
				response.quote.chartDates.add(dateTimeFormat.parse(dateTimeTzFormat.format(chartData.dates.get(x))));

				// Closes at or below zero, including nulls that readFloat turned into 0, are
				// replaced by the last positive close, so closes 10.5, null, 11 give prices 10.5,
				// 10.5, 11. Zeros before the first positive close stay 0.
				if (chartData.closes.get(x) > 0)
				{
                    response.quote.chartPrices.add(chartData.closes.get(x));
                    lastVal = chartData.closes.get(x);
                }
                else
                {
                    response.quote.chartPrices.add(lastVal);
                }
			} 
			catch (Throwable e) 
			{
				// An index missing from dates or closes throws inside the try; the message is
				// logged and the loop moves on to the next index.
				Log.e(TAG, e.getMessage());
			}
		}
		
		return response;
    }
    
    /**
     * Option 1 gives five days at 15-minute steps; options 2 to 6 pick longer ranges with coarser
     * steps. Option 0 and any unknown value give one day at two-minute steps.
     */
    public static StockData getChartForPeriod(String symbol, int periodOption)
    {
    	// Case 1 delegates to getFiveDayData, and case 0 uses the same range and interval as
    	// getOneDayStockData.
    	switch (periodOption)
    	{
	    	case 2:
	    		return buildStockData(symbol, "1mo", "1d");
	
	    	case 3:
	    		return buildStockData(symbol, "6mo", "1d");
	    		
	    	case 4:
	    		return buildStockData(symbol, "1y", "1d");
	    		
	    	case 5:
	    		return buildStockData(symbol, "5y", "1wk");
	
	    	case 6:
	    		return buildStockData(symbol, "max", "1mo");
			
	    	case 1:
	    		return getFiveDayData(symbol);

	    	case 0:
            default:
                return buildStockData(symbol, "1d", "2m");
    	}
    }
    
	/**
	 * Builds a daily table from six months of data: one Quote per timestamp, reading highs, lows,
	 * closes and volumes at the same index x.
	 */
	public static StockData getSixMonthStockData(String symbol)
	{
		StockData response = MyApplication.getCachedResponse();
		ChartData r = getSixMonthChart(symbol);
		
		int x = 0;
		List<Quote> quotes = new ArrayList();
		
		for (Date d : r.dates )
		{
			// The volume is divided by 10000 in float arithmetic and printed with priceFormat, so
			// 1234567 becomes 123.4567 and then the text 123.457.
			Float v = r.volumes.get(x)/10000;
			
			Quote quote = new Quote();
			quote.date = dateFormat.format(d);
			quote.high = priceFormat.format(r.highs.get(x));
			quote.low = priceFormat.format(r.lows.get(x));
			// openClose is filled from the close series.
			quote.openClose = priceFormat.format(r.closes.get(x));
			quote.volume = priceFormat.format(v);
			
			quotes.add(quote);
			x++;
		}
		
		// Reverses the list, so the bar that came last in the response is listed first.
		Collections.reverse(quotes);
		response.quote.historicPrices = quotes;
		
		return response;
	}
	
	public static StockData getOneDayStockData(String symbol)
	{
        return buildStockData(symbol, "1d", "2m");
	}

	/**
	 * Same null handling as readFloat: a JSON null yields 0 and is consumed with skipValue.
	 */
	private static Long readLong(JsonReader reader) throws IOException
    {
		Long val = 0l;

		if (reader.peek() != JsonToken.NULL)
		{
			val = reader.nextLong();
		}
		else
		{
			reader.skipValue();
		}

		return val;
	}
}
