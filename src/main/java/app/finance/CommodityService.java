/*
 * Maps a one-letter group code to a comma-separated list of futures symbols and passes it to
 * YahooFetcher.fetchQuotes. The result is stored in the commodities field of the cached StockData,
 * which is then returned.
 */
package app.finance;

import com.telderix.mobile.tsx.MyApplication;

import app.model.StockData;

public class CommodityService 
{
	public static StockData getCommodities(String group)
	{
		StockData response = MyApplication.getCachedResponse();
		String symbols = symbolsForGroup(group);
		response.commodities = YahooFetcher.fetchQuotes(symbols);
		return response;
	}
	
	private static String symbolsForGroup(String group)
	{ 
		// Any code other than m, e, g, l or s leaves this empty, and it is still passed on.
		String symbols = "";
		
		if ("m".equals(group))
		{
			symbols = "GC=F,ZG=F,SI=F,ZI=F,PL=F,HG=F,PA=F";
		}
		else if ("e".equals(group))
		{
			symbols = "CL=F,HO=F,NG=F,RB=F,BZ=F";
		}
		else if ("g".equals(group))
		{
			symbols = "C=F,O=F,KW=F,RR=F,SM=F,BO=F,S=F";
		}
		else if ("l".equals(group))
		{
			symbols = "FC=F,LH=F,LC=F";
		}
		else if ("s".equals(group))
		{
			symbols = "CC=F,KC=F,CT=F,LB=F,OJ=F,SB=F";
		}
		
		return symbols;
	}
}
