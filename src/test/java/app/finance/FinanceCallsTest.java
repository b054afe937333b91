package app.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.MarketBreadth;
import app.model.Quote;
import stubserver.StubServer;

/** The public finance calls no screen reaches, each against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FinanceCallsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void yqlQuotesAreSortedByNameAndErrorRowsAreDropped() {
        List<Quote> quotes = YahooFinance.fetchQuotes("TD.TO,NOSUCH.TO,RY.TO");

        assertEquals(2, quotes.size());
        assertEquals("Royal Bank of Canada", quotes.get(0).name);
        assertEquals("134.51", quotes.get(0).lastPrice);
        assertEquals("+0.65", quotes.get(0).change);
        assertEquals("TD.TO", quotes.get(1).symbol);
    }

    @Test
    public void indexQuotesHoldTheSixTickerSymbols() {
        List<Quote> quotes = YahooFinance.fetchIndexQuotes().indexQuotes;

        assertEquals(6, quotes.size());
        assertEquals("CLK15.NYM", quotes.get(0).symbol);
        assertEquals("78.38", quotes.get(0).lastPrice);
    }

    @Test
    public void advancesReadTheFirstThreeRowsAndTheRatioRow() {
        MarketBreadth b = MarketAdvancesScraper.scrapeAdvances("").marketBreadth;

        int up = Integer.parseInt(b.advances.trim()), down = Integer.parseInt(b.declines.trim());
        assertTrue(up > 0 && down > 0 && Integer.parseInt(b.unchanged.trim()) >= 0);
        assertEquals(new java.text.DecimalFormat("0.00").format(up / (double) down) + ":1", b.ratio);
    }

    @Test
    public void getQuoteGivesTheBasicQuote() {
        Quote q = QuoteService.getQuote("RY.TO").quotes.get(0);

        assertEquals("RY.TO", q.symbol);
        assertEquals("134.51", q.lastPrice);
    }

    @Test
    public void googleMatchesGetTheYahooSuffixAndDashes() {
        List<String> matches = GoogleFinanceSource.searchMatches("ro");

        assertTrue(matches.contains("RY.TO|Royal Bank of Canada"));
        assertTrue(matches.contains("RCI-B.TO|Rogers Communications Inc."));
    }

    @Test
    public void loadChartGivesTheDayImageAndNullForAnUnknownSymbol() throws Exception {
        Bitmap chart = YahooFinance.loadChart("2", "RY");

        assertEquals(192, chart.getWidth());
        assertNull(YahooFinance.loadChart("2", "NOSUCH"));
    }

    @Test
    public void sectorLabelsJoinNameAndCode() {
        List<String> labels = Arrays.asList(SymbolNames.listLabels());

        assertEquals(11, labels.size());
        assertTrue(labels.contains("Energy - 10"));
    }
}
