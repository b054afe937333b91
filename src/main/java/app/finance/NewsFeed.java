/*
 * Downloads an RSS feed, turns each item element into a NewsItem with an XML pull parser, and
 * stores the list as the headlines of the StockData from MyApplication.getCachedResponse.
 * fetchNewsFeed takes any feed URL and keeps the feed's order. fetchCompanyNews builds a
 * news-search feed URL from the exchange-prefixed symbol and sorts the items newest first.
 * Download or parse errors are logged, and the items completed before the error are returned.
 */
package app.finance;

import android.util.Log;

import app.model.NewsItem;
import app.model.StockData;

import com.telderix.mobile.tsx.MyApplication;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsFeed {
    private static final String logTag = NewsFeed.class.getName();
    /**
     * Uses the RSS pubDate layout: a weekday, day, month name, year, time and zone. Locale.ENGLISH
     * keeps day and month names parsing on devices whose default locale is another language.
     */
    private static SimpleDateFormat rssDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    public static StockData fetchNewsFeed(String feedUrl) {
        List<NewsItem> news = new ArrayList<>();
        StockData res = MyApplication.getCachedResponse();
        res.quote.headlines = news;

        news = parseFeed(feedUrl);
        res.quote.headlines = news;
        return res;
    }

    /**
     * Title, link, description and pubDate are captured only between an item's start and end tags,
     * so channel-level tags with the same names are ignored. nextText consumes the element's text
     * and its end tag, so the END_TAG case sees only item ends.
     */
    private static List<NewsItem> parseFeed(String getUrl) {
        List<NewsItem> news = new ArrayList<>();
        HttpURLConnection conn = null;
        NewsItem item = null;
        boolean inItem = false;

        try {
            URL url = new URL(getUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);

            BufferedInputStream readStream = new BufferedInputStream(conn.getInputStream());

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser;
            parser = parserFactory.newPullParser();
            // With a null encoding, the parser works out the character set from the stream itself.
            parser.setInput(readStream, null);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("item")) {
                            item = new NewsItem();
                            inItem = true;
                        } else if (parser.getName().equalsIgnoreCase("title")) {
                            if (inItem)
                                item.title = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("link")) {
                            if (inItem)
                                item.link = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("description")) {
                            if (inItem)
                                item.description = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("pubDate")) {
                            if (inItem) {
                                String itemPubDate = parser.nextText();
                                item.pubDate = itemPubDate;
                                // An unparseable date leaves item.date null while pubDate keeps
                                // the raw text, and sortByDateDesc then puts the item last.
                                try {
                                    Date date = rssDateFormat.parse(itemPubDate);
                                    item.date = date;
                                } catch (Exception e) {
                                    Log.d(logTag, "e:" + e.getMessage());
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("item")) {
                            inItem = false;
                            // Items without a title, or whose title contains "deprecated", are dropped.
                            if (item.title != null && !item.title.contains("deprecated"))
                                news.add(item);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            Log.e(logTag, "err=" + ex.getMessage(), ex);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return news;
    }

    public static StockData fetchCompanyNews(String symbol) {
        List<NewsItem> news = new ArrayList<>();
        StockData res = MyApplication.getCachedResponse();
        res. quote.headlines = news;

        // The query uses the exchange-prefixed form, so "ABC.TO" gives q=TSE:ABC.
        String getUrl = "https://news.google.com/news?q=" + GoogleFinanceSource.toExchangeSymbol(symbol) + "&output=rss";
        List<NewsItem> parsed = parseFeed(getUrl);
        res.quote.headlines = sortByDateDesc(parsed);

        return res;
    }

    /**
     * Sorts newest first, in place. Items lacking a parsed date go after the dated ones.
     */
    private static List<NewsItem> sortByDateDesc(List<NewsItem> data) {
        Collections.sort(data, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem s1, NewsItem s2) {
                // Two dated items compare in reverse, so the later date comes first. A dated item
                // sorts before an undated one. Two undated items tie and keep their relative
                // order, because Collections.sort is stable.
                if (s1.date != null && s2.date != null)
                    return s2.date.compareTo(s1.date);
                return s1.date != null ? -1 : (s2.date != null ? 1 : 0);
            }
        });
        return data;
    }
}
