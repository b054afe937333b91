/*
 * Checks how several feed fetchers behave when data is missing or malformed. A request with
 * nothing queued must give an empty result. JSON with null array elements, or with fields of an
 * unexpected type, must be passed over while the rest is still read. A truncated stream page must
 * keep the cursor the caller passed, and undated news items must sort last. Each test queues one
 * answer through answer before calling the fetch that reads it, and within bounds any call that
 * could block on a read.
 */
package app.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.NewsItem;
import app.model.Quote;
import app.model.StockData;
import stubserver.StubServer;

/** The error paths of the fetches: what is missing gives an empty result, what is unreadable is passed over. */
@RunWith(RobolectricTestRunner.class)
public class MarketFeedsTest {

   /**
    * Single quotes become double quotes so the JSON can be written in Java strings without
    * escapes; as a result no queued value may contain a real single quote. The server is started
    * before each answer is queued.
    */
   private static void answer(String hostAndPath, String json) {
      StubServer.start();
      StubServer.answerOnce(hostAndPath, json.replace('\'', '"'));
   }

   /** The call's result, or a failure when it has not returned within 20 s (a read that never ends). */
   private static <T> T within(Callable<T> call) throws Exception {
      // A new daemon-thread executor is made for each call, so a call still stuck when get gives
      // up after 20 s cannot keep the JVM from exiting; get then throws TimeoutException and fails
      // the test.
      return Executors.newSingleThreadExecutor(r -> {
         Thread t = new Thread(r);
         t.setDaemon(true);
         return t;
      }).submit(call).get(20, TimeUnit.SECONDS);
   }

   @Test
   public void missingGroupFeedAndArticleGiveEmptyResults() {
      // With nothing queued for these requests, each fetch must come back with an empty list or
      // empty text rather than fail.
      StubServer.start();
      assertTrue(CommodityService.getCommodities("x").commodities.isEmpty());
      assertTrue(NewsFeed.fetchNewsFeed("https://news.google.com/no-such-feed").quote.headlines.isEmpty());
      assertEquals("", TmxHeadlines.fetchArticleText("http://cnw.tmxmoney.com/ajax/ampsnews.ajax.php?news=none"));
      // An empty ticker list must give an empty list.
      assertTrue(YahooFinance.fetchQuotesForTickers(new ArrayList<>()).isEmpty());
   }

   /** Null elements and values of an unexpected kind are passed over; the rest is read. */
   @Test
   public void nullElementsAndUnreadableValuesArePassedOver() throws Exception {
      // Both the first result element and the first quote indicator are null; the chart still
      // takes its prices from the close array of the second, and the volumes do not enter
      // chartPrices.
      answer("query1.finance.yahoo.com/v8/finance/chart/RY.TO", "{'chart':{'result':[null,{'timestamp':[1765900800,1765987200],"
            + "'indicators':{'quote':[null,{'close':[134.0,134.51],'volume':[10,20]}]}}]}}");
      assertEquals("[134.0, 134.51]", within(() -> ChartService.getChartForPeriod("RY.TO", 2)).quote.chartPrices.toString());
      answer("query1.finance.yahoo.com/v10/finance/quoteSummary/RY.TO", "{'quoteSummary':{'result':[null,{'price':{'regularMarketPrice':{'fmt':'134.51'}}}]}}");
      assertEquals("134.51", within(() -> QuoteService.getFullQuote("RY.TO")).quotes.get(0).lastPrice);
      // shortName is an object where text is expected; the quote must still keep its symbol and
      // price.
      answer("query1.finance.yahoo.com/v7/finance/quote", "{'quoteResponse':{'result':[null,{'symbol':'RY.TO','shortName':{'x':1},'regularMarketPrice':134.51}]}}");
      List<Quote> quotes = within(() -> JsonQuoteService.getQuotes("RY.TO"));
      assertEquals("RY.TO|134.51", quotes.get(0).symbol + "|" + quotes.get(0).lastPrice);
      answer("www.google.ca/finance/events", "{'events':[null,{'desc':'RY Annual Meeting'}]}");
      assertEquals("RY Annual Meeting", within(() -> GoogleFinanceSource.fetchEvents("RY.TO")).quote.events.get(0).name);
      // Here results.quote is a single object rather than an array, and Ask is a boolean;
      // LastTradePriceOnly must still be read.
      answer("query.yahooapis.com/v1/public/yql", "{'query':{'results':{'quote':{'Symbol':'RY.TO','Ask':true,'LastTradePriceOnly':'134.51'}}}}");
      assertEquals("134.51", within(() -> YahooFinance.fetchQuotes("RY.TO")).get(0).lastPrice);
      // description is an object instead of text, yet the item's link is still read.
      answer("query.yahooapis.com/v1/public/yql", "{'query':{'results':{'item':{'description':{'p':1},'link':'https://finance.yahoo.com/ry'}}}}");
      assertEquals("https://finance.yahoo.com/ry", within(() -> YahooFinance.fetchRssNews("RY.TO")).quote.headlines.get(0).link);
   }

   @Test
   public void streamKeepsItsCursorOnAFailedPageAndPlainTickersKeepTheirName() {
      // The body breaks off inside the first message, so reading fails part way through. The page
      // must keep the cursor that was passed in (480500000) rather than the body's max
      // (480100000), and it must hold no tweets.
      answer("api.stocktwits.com/api/2/streams/symbol/RY.CA.json", "{'cursor':{'max':480100000},'messages':[{'body':");
      StockData page = StocktwitsClient.fetchStreamMessages("RY.TO", "480500000");
      assertEquals(480500000L, page.cursor);
      assertTrue(page.quote.tweets.isEmpty());
      answer("api.stocktwits.com/api/2/streams/symbol/V.json", "{'cursor':{'max':7},'messages':[]}");
      // With an empty cursor argument and a well-formed body, the cursor comes from cursor.max,
      // here 7.
      assertEquals(7L, StocktwitsClient.fetchStreamMessages("V", "").cursor);
   }

   @Test
   public void companyNewsPutTheUndatedItemLast() {
      // The items arrive as Old, Undated, New; the expected order puts the later-dated New first
      // and the item with no pubDate after every dated one.
      answer("news.google.com/news", "<rss><channel><item><title>Old</title><pubDate>Mon, 14 Dec 2026 10:00:00 GMT</pubDate></item>"
            + "<item><title>Undated</title></item><item><title>New</title><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate></item></channel></rss>");
      List<String> titles = new ArrayList<>();
      for (NewsItem item : NewsFeed.fetchCompanyNews("RY.TO").quote.headlines)
         titles.add(item.title);
      assertEquals("[New, Old, Undated]", titles.toString());
   }
}
