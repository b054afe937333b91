/*
 * Tests watchlist membership through PortfolioStore and the list of watchlists through
 * WatchlistStore. The database starts with watchlist 1, "Favourite", which already holds four
 * stocks. getItems returns "id|name" strings in id order.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telderix.mobile.tsx.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.model.WatchlistStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PortfolioStoreTest {

   @Test
   public void watchlistEntryIsAddedFoundAndRemoved() {
      PortfolioStore store = new PortfolioStore(RuntimeEnvironment.getApplication());
      assertFalse(store.isInWatchlist("BNS.TO"));
      store.addToWatchlist("BNS.TO", "BNS.TO");
      assertTrue(store.isInWatchlist("BNS.TO"));
      // Four stocks come before it, so the added entry sits at index 4, at the end of the list.
      assertEquals("BNS.TO", store.getWatchlistStocks(MyApplication.watchlistId).get(4));
      store.removeFromWatchlist("BNS.TO");
      assertFalse(store.isInWatchlist("BNS.TO"));
   }

   @Test
   public void watchlistIsAddedRenamedAndDeleted() {
      WatchlistStore.addItem("Banks");
      assertEquals(Arrays.asList("1|Favourite", "2|Banks"), WatchlistStore.getItems());
      // updateItem takes the watchlist id as a String, while delete below takes it as an int.
      WatchlistStore.updateItem("2", "Energy");
      assertEquals("2|Energy", WatchlistStore.getItems().get(1));
      WatchlistStore.delete(2);
      assertEquals(Arrays.asList("1|Favourite"), WatchlistStore.getItems());
   }
}
