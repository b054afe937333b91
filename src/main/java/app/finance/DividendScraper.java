/*
 * Downloads a stock's dividend-history web page, turns each row of its sortable table into a
 * Dividend, and attaches the list to the StockData from MyApplication.getCachedResponse. Network
 * or parse failures are logged, and the response is still returned with the rows read before the
 * error, possibly none.
 */
package app.finance;

import android.util.Log;

import app.model.Dividend;
import app.model.StockData;
import app.util.Utils;

import com.telderix.mobile.tsx.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DividendScraper {
    private static final String logTag = DividendScraper.class.getName();

    public static StockData scrapeDividends(String symbol) {
        StockData res = MyApplication.getCachedResponse();
        List<Dividend> divs = new ArrayList<>();
        // The symbol goes through Utils.stripExtension before it becomes a path segment of the
        // page URL.
        String url = "https://www.marketbeat.com/stocks/TSE/" + Utils.stripExtension(symbol) + "/dividend";
        try {
            Log.d(logTag,"url="+url);
            org.jsoup.nodes.Document doc = Jsoup.connect(url)
                    .header("Accept-Encoding", "gzip, deflate, sdch")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36").timeout(12000).get();
            // Only the tr rows of tables that carry both the scroll-table and sort-table classes
            // are read.
            Elements rows =  doc.select("table.scroll-table.sort-table").select("tr");

            for (Element symboldata : rows) {
                Elements singlesymboldata = symboldata.select("td");
                // Column 6 is read, so a row needs at least seven td cells. Rows made only of th
                // cells have no td cells and are skipped. The announcement text joins columns 0
                // and 6, so cells "A" and "B" give "A / B".
                if (singlesymboldata != null && singlesymboldata.size() > 6) {
                    Dividend d = new Dividend();
                    d.amount = singlesymboldata.get(4).text();
                    d.annDate = singlesymboldata.get(0).text() + " / " + singlesymboldata.get(6).text();
                    d.exDate = singlesymboldata.get(6).text();
                    d.type = singlesymboldata.get(1).text();
                    d.frequency = singlesymboldata.get(2).text();
                    divs.add(d);
                }
            }
        } catch (Exception ex) {
            Log.e(logTag, "err ex" + ex.getMessage());
        }

        // The list replaces the quote's dividends even after a failure, so a failed fetch leaves
        // an empty list rather than the earlier one.
        res.quote.dividends = divs;
        return res;
    }
}
