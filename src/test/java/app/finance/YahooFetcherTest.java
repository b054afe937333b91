/*
 * Tests how YahooFetcher reads a quoteSummary response. parseSummary turns the single result
 * element into a map from module name to module content. statementRows turns a statement history
 * into FinStat rows holding one column per period. statisticsTabs spreads statistics fields over
 * three tabs keyed V, F and T. The JSON is written with single quotes and swapped to double quotes
 * before android's JsonReader reads it.
 */
package app.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.FinStat;

@RunWith(RobolectricTestRunner.class)
public class YahooFetcherTest {

    /**
     * Wraps one result element in the envelope parseSummary expects, including a null error field.
     */
    private static Map<String, Object> summary(String result) throws IOException {
        String json = "{'quoteSummary':{'result':[" + result + "],'error':null}}";
        return YahooFetcher.parseSummary(new JsonReader(new StringReader(json.replace('\'', '"'))));
    }

    @Test
    public void statementRowsStartWithThePeriodsAndKeepOneColumnPerPeriod() throws IOException {
        // There are two periods. The first has netIncome; the second lacks it and holds
        // researchDevelopment only as an empty object. maxAge appears in both but must not become
        // a row.
        Map<String, Object> modules = summary("{'incomeStatementHistory':{'maxAge':1,'incomeStatementHistory':["
                + "{'maxAge':1,'endDate':{'raw':1703980800,'fmt':'2023-12-31'},'totalRevenue':{'raw':1500,'fmt':'1.5k'},'netIncome':{'raw':7,'fmt':'7'}},"
                + "{'maxAge':1,'endDate':{'raw':1672444800,'fmt':'2022-12-31'},'totalRevenue':{'raw':1400,'fmt':'1.4k'},'researchDevelopment':{}}]}}");

        List<FinStat> rows = YahooFetcher.statementRows(modules.get("incomeStatementHistory"));

        // The first row is "Period Ending", holding each period's endDate fmt joined by "|". Then
        // comes one row per field met, with camelCase split into capitalised words. A period that
        // lacks the field, or has it empty, shows "-" in its column, so every row has one column
        // per period.
        assertEquals(4, rows.size());
        assertEquals("Period Ending", rows.get(0).key);
        assertEquals("2023-12-31|2022-12-31", rows.get(0).value);
        assertEquals("Total Revenue", rows.get(1).key);
        assertEquals("1.5k|1.4k", rows.get(1).value);
        assertEquals("Net Income", rows.get(2).key);
        assertEquals("7|-", rows.get(2).value);
        assertEquals("Research Development", rows.get(3).key);
        assertEquals("-|-", rows.get(3).value);
    }

    @Test
    public void statisticsFillTheThreeTabsWithSectionHeadingsOnTheirFirstRow() throws IOException {
        // Only three fields are given, yet Valuation has at least five rows: rows come from a
        // fixed list, not from the fields present, and a listed field that has no value anywhere
        // shows "-". forwardPE is empty in defaultKeyStatistics but has a value in summaryDetail.
        Map<String, Object> modules = summary("{'defaultKeyStatistics':{'forwardPE':{},'enterpriseValue':{'raw':12,'fmt':'12B'}},"
                + "'summaryDetail':{'forwardPE':{'raw':9.5,'fmt':'9.50'},'marketCap':{'raw':30,'fmt':'30B'}}}");

        Map<String, List<FinStat>> tabs = YahooFetcher.statisticsTabs(modules);

        assertEquals(3, tabs.size());
        List<FinStat> valuation = tabs.get("V");
        // Only the first row of a section carries its heading; the rows after it have an empty
        // section.
        assertEquals("Valuation Measures", valuation.get(0).section);
        assertEquals("Market Cap", valuation.get(0).key);
        assertEquals("30B", valuation.get(0).value);
        assertEquals("", valuation.get(1).section);
        assertEquals("12B", valuation.get(1).value);
        assertEquals("9.50", valuation.get(3).value);
        assertEquals("-", valuation.get(4).value);
        assertEquals("Fiscal Year", tabs.get("F").get(0).section);
        assertEquals("Stock Price History", tabs.get("T").get(0).section);
        // With no modules at all there are no tabs, rather than three tabs full of dashes.
        assertTrue(YahooFetcher.statisticsTabs(new HashMap<String, Object>()).isEmpty());
    }
}
