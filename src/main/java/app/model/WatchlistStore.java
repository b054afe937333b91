/*
 * Each call opens its own PortfolioStore, closes it in finally, then brings MyApplication's
 * current watchlist fields in line with the change. Those fields are changed, and watchlistChanged
 * is set, only when the edited or deleted watchlist is the current one.
 */
package app.model;

import app.storage.PortfolioStore;

import com.telderix.mobile.tsx.MyApplication;

import java.util.List;

/** The watchlists as "id|name"; the current one is MyApplication.watchlistId (id) and watchlistName (name). */
public class WatchlistStore {

   public static void init() {
      if (MyApplication.watchlistId == null) {
         String[] first = getItems().get(0).split("\\|", -1);
         MyApplication.watchlistId = first[0];
         MyApplication.watchlistName = first[1];
      }
   }

   public static List<String> getItems() {
      PortfolioStore store = open();
      try {
         return store.getAccountList();
      } finally {
         store.close();
      }
   }

   public static void addItem(String name) {
      PortfolioStore store = open();
      try {
         store.addWatchlist(name);
      } finally {
         store.close();
      }
   }

   public static void updateItem(String id, String name) {
      PortfolioStore store = open();
      int renamed;
      try {
         renamed = store.renameWatchlist(id, name);
      } finally {
         store.close();
      }
      // renamed is 0 when the new name clashed and was ignored, so the shown name changes only
      // when the row did.
      if (renamed > 0 && id.equals(MyApplication.watchlistId)) {
         MyApplication.watchlistName = name;
         MyApplication.watchlistChanged = true;
      }
   }

   /** Id 1 is never offered: WatchlistAdapter disables its delete button. */
   public static void delete(Integer id) {
      PortfolioStore store = open();
      try {
         store.deleteWatchlist(id);
      } finally {
         store.close();
      }
      if (id.toString().equals(MyApplication.watchlistId)) {
         // Cleared first because init only chooses when the id is null. With watchlists 1 and 2
         // left after deleting current 3, init picks 1, the lowest _id.
         MyApplication.watchlistId = null;
         init();
         MyApplication.watchlistChanged = true;
      }
   }

   private static PortfolioStore open() {
      // Depends on MyApplication.getAppContext() being set, so these methods cannot serve
      // AppInitializer.
      PortfolioStore store = new PortfolioStore(MyApplication.getAppContext());
      store.open();
      return store;
   }
}
