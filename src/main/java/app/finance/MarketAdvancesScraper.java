package app.finance;

import com.telderix.mobile.tsx.MyApplication;

import java.net.URLEncoder;

import ad.c_2;
import app.util.HttpClient;
import dd.j_2;
import fd.d_2;
import model.MarketBreadth;
import model.StockData;

public class MarketAdvancesScraper 
{
	/**
	 * Only rows that have td cells are counted. The first three such rows give advances, declines
	 * and unchanged, taken from the second cell as the text before '('. The tenth row gives the
	 * ratio with " 1" removed.
	 */
	public static StockData scrapeAdvances(String url)
	{
		StockData response = MyApplication.getCachedResponse();
		
		try 
		{
			String html = HttpClient.fetch("https://query.yahooapis.com/v1/public/yql?q=" + URLEncoder.encode("select * from html where url='https://ca.finance.yahoo.com/advances?bypass=true' and xpath='//div[@id=\"yfiadvdec\"]'", "UTF-8"));
			j_2 doc = c_2.b(html);
			MarketBreadth b = new MarketBreadth();
			
			d_2 rows = doc.W0("tr");
			int rx = 0;
			
			for (j_2 r : rows)
			{
				d_2 e = r.W0("td");
				
				if (e.size() > 0)
				{
					rx++;
					String s = e.get(1).c1().trim();
					
					switch (rx)
					{
						case 1:
							// For "812 (40%)" this keeps "812 ", including the trailing space.
							b.advances = s.substring(0, s.indexOf("("));
							break;
							
						case 2:
							b.declines = s.substring(0, s.indexOf("("));
							break;
							
						case 3:
							b.unchanged = s.substring(0, s.indexOf("("));
							break;
							
						case 10:
							b.ratio = s.replace(" 1", "");
							break;
					}
				}
			}
			
			// Assigned only after every row has been read, so any failure leaves the previous
			// breadth in place.
			response.marketBreadth = b;
		}
		catch (Exception e)
		{
			// On failure the response is returned without updating the market breadth
		}
		
		return response;
	}
}
