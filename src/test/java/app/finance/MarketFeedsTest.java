package app.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The error paths of the markets screens' fetches: what is missing gives an empty result. */
@RunWith(RobolectricTestRunner.class)
public class MarketFeedsTest {

   @Test
   public void missingGroupFeedAndArticleGiveEmptyResults() {
      StubServer.start();
      assertTrue(CommodityService.getCommodities("x").commodities.isEmpty());
      assertTrue(NewsFeed.fetchNewsFeed("https://news.google.com/no-such-feed").quote.headlines.isEmpty());
      assertEquals("", TmxHeadlines.fetchArticleText("http://cnw.tmxmoney.com/ajax/ampsnews.ajax.php?news=none"));
   }
}
