/*
 * Fetches recent news-release headlines from the TMX news service, and fetches the text of single
 * articles. fetchHeadlines skips a fixed prefix ahead of the JSON array, reads each object into a
 * CompanyEvent, and stores the list on the cached StockData. Each CompanyEvent gets a formatted
 * date, a headline and an article URL. fetchArticleText downloads one of those URLs and cuts the
 * body out of the raw text by character position.
 */
package app.finance;

import android.text.format.DateUtils;
import android.util.JsonReader;
import android.util.Log;

import app.model.CompanyEvent;
import app.model.StockData;
import app.util.HttpClient;

import com.telderix.mobile.tsx.MyApplication;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TmxHeadlines {
	private static final String logTag = TmxHeadlines.class.getName();
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

	/**
	 * The two-character \n sequences are removed first, so their n is not left behind once the
	 * lone backslashes go: a\"b\nc becomes a"bc.
	 */
	private static String removeEscapes(String article) {
		// this removes the \n and \ characters from the news article
		return article.replace("\\n", "").replace("\\", "");
	}

	public static StockData fetchHeadlines() {
		String reqUrl = "";
		StockData all = MyApplication.getCachedResponse();
		List<CompanyEvent> company_events = new ArrayList<CompanyEvent>();
		long currentMillisec = System.currentTimeMillis();
		HttpURLConnection uc = null;
		try {
			reqUrl = "http://cnw.tmxmoney.com/ajax/headlines.ajax.php?max=20&lang=en&callback=jQuery";
			URL url = new URL(reqUrl);
			uc = (HttpURLConnection) url.openConnection();
			uc.setReadTimeout(15000);
			uc.setConnectTimeout(15000);
			// don't parse the first 7 characters
			InputStream ip = new BufferedInputStream(uc.getInputStream());
			JsonReader reader = new JsonReader(new InputStreamReader(ip, "UTF-8"));
			CompanyEvent event;
			String name;
			// ignore the first 7 chars
			ip.read(new byte[7], 0, 7);
			reader.beginArray();
			while (reader.hasNext()) {
				event = new CompanyEvent();
				reader.beginObject();
				while (reader.hasNext()) {
					name = reader.nextName();
					if ("revDate".equals(name)) {
						event.date = getDateTimeFullFormat(reader.nextLong(), currentMillisec);
					} else if ("headline".equals(name)) {
						event.name = reader.nextString();
					} else if ("file".equals(name)) {
						event.url = "http://cnw.tmxmoney.com/ajax/ampsnews.ajax.php?news=" + reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				// An event is added even if revDate, headline or file was missing. When parsing
				// fails, the events read before the error stay in the list.
				company_events.add(event);
				reader.endObject();
			}
			reader.endArray();
		} catch (Throwable t) {
			Log.e(logTag, "Err downloading. " + t.getMessage());
		} finally {
			if (uc != null) {
				uc.disconnect();
			}
		}
		all.releases = company_events;
		return all;
	}

	/**
	 * Any exception from the download or the slicing leaves body as "".
	 */
	public static String fetchArticleText(String link) {
		String body = "";
		try {
			String input = HttpClient.get(link);
			// find start of string "content"
			int begin = input.indexOf("content");
			// skip past the content key and drop the last two characters
			body = input.substring(begin + 8 + 2, input.length() - 2);
			body = removeEscapes(body);
		} catch (Throwable e) {
		}
		return body;
	}

	private static String getDateTimeFullFormat(long dateEpoch, long currentMillisec) {
		// revDate is in seconds, so a value of 60 becomes new Date(60000); the output is the
		// formatted date, " - ", and the relative span.
		Date d = new Date(dateEpoch * 1000);
		return dateFormat.format(d) + " - " + DateUtils.getRelativeTimeSpanString(d.getTime(), currentMillisec, DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
