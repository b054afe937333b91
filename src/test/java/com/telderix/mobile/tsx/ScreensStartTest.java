/*
 * Launches every screen listed in SCREENS with the extras its callers pass, then checks that it
 * has a support action bar and a toolbar that is shown, finishing each screen before the next.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.StartApp;

/** Every screen starts with the extras its callers pass and shows its toolbar and content. */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

   /**
    * The stock and name pair that the company screens expect, shared by their rows and extended
    * where a screen needs one more key.
    */
   private static final String STOCK = "stock=RY.TO,name=Royal Bank of Canada";

   /**
    * Each row holds an activity class and a comma-separated list of key=value extras; an empty
    * list gives no extras, and an empty value such as stock= is passed as an empty string.
    */
   private static final Object[][] SCREENS = {
      {MainActivity.class, ""},
      {HoldingActivity.class, ""},
      {HeadlineActivity.class, "stock=,name=,type=18,source=google"},
      {CommodityActivity.class, ""},
      {CurrencyActivity.class, ""},
      {IndexActivity.class, ""},
      {ImportExportActivity.class, ""},
      {MyPreferenceActivity.class, ""},
      {HelpActivity.class, ""},
      {SearchActivity.class, ""},
      {WatchlistActivity.class, ""},
      {QuoteDetailActivity.class, "code=RY.TO,number=RY.TO,last_price=1,price_change=0,perc_change=0"},
      {StockTweetsActivity.class, STOCK},
      {NoteActivity.class, STOCK},
      {CompanyInfoActivity.class, STOCK},
      {MarketPulseActivity.class, STOCK},
      {FinStatisticActivity.class, STOCK},
      {DividendActivity.class, STOCK},
      {OfficerActivity.class, STOCK},
      {StatementActivity.class, STOCK + ",type=15"},
      {CompanyEventActivity.class, STOCK},
      {HistoricPriceActivity.class, STOCK},
      {AddTrxActivity.class, "name=Royal Bank of Canada,number=RY.TO,price=120.5"},
      {ChartActivity.class, "stock=RY.TO,code=RY.TO"},
      {TrxHistoryActivity.class, "stock=SLF.TO"},
      {HoldingGraphActivity.class, ""},
      {SummaryActivity.class, ""},
      {CompanyReleasesActivity.class, ""},
      {FollowTweetsActivity.class, ""},
      {WebContentActivity.class, "url=http://cnw.tmxmoney.com/news-releases/1"},
   };

   @Test
   public void everyScreenStarts() {
      for (Object[] screen : SCREENS) {
         Intent intent = new Intent();
         // Splitting on commas means no value can contain one; only the first '=' ends the key,
         // and the single empty piece of an empty list is skipped because it has no '='.
         for (String pair : ((String) screen[1]).split(",")) {
            if (pair.contains("="))
               intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
         }
         @SuppressWarnings("unchecked")
         Activity activity = StartApp.launch((Class<Activity>) screen[0], intent);
         String name = ((Class<?>) screen[0]).getSimpleName();
         // The simple class name is the assertion message, so a failure names the screen that did
         // not start.
         assertNotNull(name, ((AppCompatActivity) activity).getSupportActionBar());
         assertTrue(name, activity.findViewById(R.id.my_toolbar).isShown());
         // Finishing each activity keeps it from running on while the next screen starts.
         activity.finish();
      }
   }
}
