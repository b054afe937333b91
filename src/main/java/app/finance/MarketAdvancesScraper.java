/*
 * Requests the advances page through a YQL query that keeps only the div with id yfiadvdec, then
 * parses the returned HTML with Jsoup. Figures from its table rows go into a MarketBreadth stored
 * on the cached StockData.
 */
package app.finance;

import com.telderix.mobile.tsx.MyApplication;

import java.net.URLEncoder;

import org.jsoup.Jsoup;
import app.util.HttpClient;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import app.model.MarketBreadth;
import app.model.StockData;

public class MarketAdvancesScraper 
{
	public static StockData scrapeAdvances(String url)
	{
		StockData response = MyApplication.getCachedResponse();
		
		try 
		{
			String html = HttpClient.fetch("https://query.yahooapis.com/v1/public/yql?q=" + URLEncoder.encode("select * from html where url='https://ca.finance.yahoo.com/advances?bypass=true' and xpath='//div[@id=\"yfiadvdec\"]'", "UTF-8"));
			Element doc = Jsoup.parse(html);
			MarketBreadth b = new MarketBreadth();
			
			Elements rows = doc.select("tr");
			// Counts only rows that have at least one td, so rows without cells do not shift
			// positions. Counted rows 1, 2 and 3 give advances, declines and unchanged, and row 10
			// gives the ratio.
			int rx = 0;
			
			for (Element r : rows)
			{
				Elements e = r.select("td");
				
				if (e.size() > 0)
				{
					rx++;
					String s = e.get(1).text().trim();
					
					switch (rx)
					{
						case 1:
							// Keeps the text before the first parenthesis, so "1,234 (52%)" gives
							// "1,234 " with its trailing space. Text with no parenthesis throws
							// into the catch below.
							b.advances = s.substring(0, s.indexOf("("));
							break;
							
						case 2:
							b.declines = s.substring(0, s.indexOf("("));
							break;
							
						case 3:
							b.unchanged = s.substring(0, s.indexOf("("));
							break;
							
						case 10:
							// Removes every occurrence of " 1" from the ratio text.
							b.ratio = s.replace(" 1", "");
							break;
					}
				}
			}
			
			response.marketBreadth = b;
		}
		catch (Exception e)
		{
			// On failure the response is returned without updating the market breadth
		}
		
		return response;
	}
}
