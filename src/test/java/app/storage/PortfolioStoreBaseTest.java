/*
 * Tests backup and restore on PortfolioStoreBase. backup writes one pipe-separated line per row,
 * led by a type letter: S for a leading line, then W, P, T and N lines. restore reads such lines
 * back and returns the number of rows inserted, or -1 when a line cannot be read, in which case
 * nothing is kept. openStore gives an opened store whose database already holds watchlist 1 and
 * four P rows, among them SU.TO.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortfolioStoreBaseTest {

   private PortfolioStoreBase openStore() {
      Context context = RuntimeEnvironment.getApplication();
      PortfolioStoreBase store = new PortfolioStoreBase(context);
      store.open();
      return store;
   }

   @Test
   public void backupThenRestoreGivesBackTheSameRows() {
      PortfolioStoreBase store = openStore();
      // The note's content holds a CR LF pair; the expected N line shows it written as `!`, which
      // keeps every row on one line.
      store.db.execSQL("insert into note (stock_code, watchlist_id, note_date, note_content) values (?, ?, ?, ?)",
               new Object[] {"RY.TO", 1, 5L, "two\r\nlines"});
      List<String> saved = store.backup();
      // The S line always comes first and starts with 3; restore skips it, and every comparison
      // below leaves it out.
      assertTrue(saved.get(0).startsWith("S|3|"));
      assertTrue(saved.contains("P|0|SU.TO|SU.TO|1"));
      assertTrue(saved.contains("N|RY.TO|1|5|two`!`lines|null|null|0"));

      // Portfolio rows are deleted and an extra watchlist is added, so the exact match after
      // restore shows that restore replaces these tables rather than merging into them.
      store.db.execSQL("delete from portfolio");
      store.db.execSQL("insert into watchlist (watch_type, name) values ('w', 'Other')");
      // S is skipped; W (1), P (4), T (1) and N (1) lines are inserted.
      assertEquals(saved.size() - 1, store.restore(saved));
      List<String> again = store.backup();
      assertEquals(saved.subList(1, saved.size()), again.subList(1, again.size()));
      store.close();
   }

   @Test
   public void restoreWithoutWatchlistLinesKeepsTheWatchlists() {
      PortfolioStoreBase store = openStore();
      store.db.execSQL("insert into watchlist (watch_type, name) values ('w', 'Other')");
      // With no W lines, restore keeps the watchlists, and both W lines survive. The P line has no
      // trailing field, and the backup then shows it as 1.
      assertEquals(1, store.restore(Arrays.asList("S|3|x", "P|10|BNS.TO|BNS.TO")));
      List<String> lines = store.backup();
      assertTrue(lines.contains("P|10|BNS.TO|BNS.TO|1"));
      assertEquals(2, lines.stream().filter(l -> l.startsWith("W|")).count());
      store.close();
   }

   @Test
   public void malformedBackupRollsBackEverything() {
      PortfolioStoreBase store = openStore();
      List<String> before = store.backup();
      // The W line is read, then the T line fails on "notadate". The call returns -1, and the W
      // insert is undone too, as the unchanged backup shows.
      assertEquals(-1, store.restore(Arrays.asList("W|1|Favourite|null|w|null|0", "T|SU.TO|SU.TO|notadate")));
      // An empty list inserts nothing and returns 0.
      assertEquals(0, store.restore(new ArrayList<String>()));
      List<String> after = store.backup();
      assertEquals(before.subList(1, before.size()), after.subList(1, after.size()));
      store.close();
   }
}
