/*
 * Downloads one page of a symbol's message stream from the Stocktwits API and fills it into the
 * StockData from MyApplication.getCachedResponse. fetchStreamMessages builds the URL, using
 * exchangeSuffix to add ".CA" for some exchange endings. It then walks the JSON with a streaming
 * JsonReader, keeping only cursor.max and each message's body, creation time, username and avatar
 * URL. Creation times go through getElapsedTimeString, so messages carry relative text rather than
 * timestamps.
 */
package app.finance;

import android.text.format.DateUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import app.model.StockData;
import app.model.StocktwitsMessage;
import app.util.Utils;

import com.telderix.mobile.tsx.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StocktwitsClient {
	private static final String logTag = StocktwitsClient.class.getName();
	private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");

	static {
		// The stream's times are in UTC, whatever the device's own zone.
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Measures the parsed UTC time against currentMillisec, at a granularity of minutes; text
	 * isoFormat cannot parse is returned unchanged, so the message is still shown.
	 */
	private static String getElapsedTimeString(String str, long currentMillisec) {
		Date d;
		try {
			d = isoFormat.parse(str);
		} catch (Exception ex) {
			return str;
		}
		return DateUtils.getRelativeTimeSpanString(d.getTime(), currentMillisec, DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * returns "" if the next value is null, otherwise the next string
	 */
	private static String nextStringOrEmpty(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return "";
		} else {
			return reader.nextString();
		}
	}

	/**
	 * max is the paging cursor; when it is empty no max parameter is sent.
	 */
	public static StockData fetchStreamMessages(String symbol, String max) {
		StockData all = MyApplication.getCachedResponse();
		List<StocktwitsMessage> messages = new ArrayList<StocktwitsMessage>();
		String reqUrl = "";
		String exchange = "";
		StocktwitsMessage sMsg = null;
		long cursor, currentMillisec;
		cursor = 0;
		currentMillisec = System.currentTimeMillis();
		// The suffix is taken from the symbol as given, before stripExtension replaces it, so for
		// "RY.TO" the request path ends in ".CA.json".
		exchange = exchangeSuffix(symbol);
		symbol = Utils.stripExtension(symbol);
		HttpURLConnection uc = null;
		try {
			reqUrl = "https://api.stocktwits.com/api/2/streams/symbol/" + symbol + exchange + ".json";
			if (!max.isEmpty()) {
				reqUrl += "?max=" + max;
			}
			URL url = new URL(reqUrl);
			uc = (HttpURLConnection) url.openConnection();
			uc.setReadTimeout(15000);
			uc.setConnectTimeout(15000);
			InputStream ip = new BufferedInputStream(uc.getInputStream());
			JsonReader reader = new JsonReader(new InputStreamReader(ip, "UTF-8"));
			String name;
			reader.beginObject();
			while (reader.hasNext()) {
				name = reader.nextName();
				if ("cursor".equals(name)) {
					reader.beginObject();
					while (reader.hasNext()) {
						if ("max".equals(reader.nextName())) {
							// Only cursor.max is kept; if the key never appears, cursor stays 0.
							cursor = reader.nextLong();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else if ("messages".equals(name)) {
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						sMsg = new StocktwitsMessage();
						while (reader.hasNext()) {
							name = reader.nextName();
							if ("body".equals(name)) {
								sMsg.body = nextStringOrEmpty(reader);
							} else if ("created_at".equals(name)) {
								// Every message in a page is measured against the same
								// currentMillisec, read once above.
								sMsg.createdAt = getElapsedTimeString(nextStringOrEmpty(reader), currentMillisec);
							} else if ("user".equals(name)) {
								reader.beginObject();
								while (reader.hasNext()) {
									name = reader.nextName();
									if ("username".equals(name)) {
										sMsg.username = nextStringOrEmpty(reader);
									} else if ("avatar_url_ssl".equals(name)) {
										sMsg.avatarUrl = nextStringOrEmpty(reader);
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
						// A message is added only after its whole object has been read, and the
						// catch below empties the list on any error.
						messages.add(sMsg);
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Throwable t) {
			Log.e(logTag, "Err downloading. " + t.getMessage());
			// A failed page adds nothing and keeps the cursor it was asked from, so the next
			// load asks for the same page again.
			messages.clear();
			// For example, max "12345" restores cursor 12345 and an empty max restores 0.
			cursor = max.isEmpty() ? 0 : Long.parseLong(max);
		} finally {
			if (uc != null) {
				uc.disconnect();
			}
		}
		// Both fields are written on failure too, so a failed load replaces earlier messages with
		// an empty list.
		all.quote.tweets = messages;
		all.cursor = cursor;
		return all;
	}

	/**
	 * For "ABC.V", lastIndexOf gives 3, so p is 4 and exc is "V", which yields ".CA". With no dot,
	 * lastIndexOf is -1, so p is 0 and the substring is skipped.
	 */
	private static String exchangeSuffix(String symbol) {
		String exc;
		int p = symbol.lastIndexOf(".") + 1;
		if (p > 0) {
			exc = symbol.substring(p);
			if ("TO".equals(exc) || "V".equals(exc) || "CN".equals(exc)) {
				return ".CA";
			}
		}
		return "";
	}
}
