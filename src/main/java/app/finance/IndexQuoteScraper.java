/*
 * Scrapes index quotes from a market-data web page and stores them as Quote objects in the
 * indexQuotes of the StockData from MyApplication.getCachedResponse. One fixed table on the page
 * is read, and each row after the first two becomes a Quote built from its first four cells.
 */
package app.finance;

import app.model.Quote;
import app.model.StockData;

import com.telderix.mobile.tsx.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IndexQuoteScraper {
    public static StockData scrapeIndexQuotes(String symbol) {
        StockData res = MyApplication.getCachedResponse();
        List<Quote> quotes = new ArrayList<>();
        try {
            Document doc = Jsoup.connect("http://www.indexq.org/")
                    .timeout(10000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .get();
            // The seventh table with class marketdatatable is used. If the page has fewer such
            // tables, get throws and the catch returns the response without setting indexQuotes.
            Elements rows = doc.select("table[class=marketdatatable]").get(6).select("tr");

            int k = 1;
            for (Element symboldata : rows) {
                // the first two rows are skipped
                if (k > 2) {
                    Elements singlesymboldata = symboldata.select("td");
                    int i = 0;
                    // The array holds at most 14 cells. A longer row throws an index error, which
                    // ends the whole scrape through the catch.
                    String[] symbolprops = new String[14];
                    for (Element elem : singlesymboldata) {
                        symbolprops[i] = elem.text();
                        // A Quote is built as soon as the fifth cell has been read, from cells 0
                        // to 3. A row therefore yields one Quote only when it has at least five
                        // cells.
                        if (i == 4) {
                            Quote q = parseQuoteRow(symbolprops);
                            quotes.add(q);
                        }
                        i++;
                    }

                }
                k++;
            }
            res.indexQuotes = quotes;
        } catch (Exception ex) {
            return res;
        }
        return res;
    }

    /**
     * Cell 0 serves as symbol, local symbol and name alike. Cells 1 to 3 give the last price, the
     * change and the percent change as text.
     */
    private static Quote parseQuoteRow(String[] sprop) {
        Quote q = new Quote();
        q.symbol = sprop[0];
        q.localSymbol = sprop[0];
        q.name = sprop[0];
        q.lastPrice = sprop[1];
        q.change = sprop[2];
        q.changePercent = sprop[3];
        return q;
    }
}
