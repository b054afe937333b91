/*
 * Tests ImportExportActivity. Export writes the store's backup to a Drive file and reports the
 * file's id. The test downloads that file and compares its lines, header dropped, with a fresh
 * backup. Import starts a picker and restores the chosen file. A file with no backup lines changes
 * nothing, while a backup holding only P and T lines replaces those rows and keeps the watchlist.
 * Results are read from the import_export_result text, which the activity fills once its work is
 * done.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.storage.PortfolioStore;
import start.StartApp;

/** Import/export: backup to Drive (the stand-in server), restore of a picked file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ImportExportActivityTest {

   /** Names each picked file by its Uri's last segment. */
   public static class Picked extends ContentProvider {
      /**
       * Answers the display-name query for any content Uri with the Uri's last path segment, so
       * the activity's message can name the picked file. Registered under the authority "picked";
       * the other operations do nothing.
       */
      public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
         MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
         c.addRow(new Object[] {uri.getLastPathSegment()});
         return c;
      }
      public boolean onCreate() { return true; }
      public String getType(Uri uri) { return null; }
      public Uri insert(Uri uri, ContentValues v) { return null; }
      public int delete(Uri uri, String s, String[] a) { return 0; }
      public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
   }

   /**
    * Idles the main looper and sleeps 50 ms between checks, up to 200 times (about 10 s), until
    * the result text is filled. It then clears the text, so the next call waits for a new message
    * instead of returning the old one.
    */
   private static String shown(ImportExportActivity a) {
      TextView result = a.findViewById(R.id.import_export_result);
      for (int i = 0; i < 200 && result.length() == 0; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         try { Thread.sleep(50); } catch (InterruptedException e) { break; }
      }
      String text = result.getText().toString();
      result.setText("");
      return text;
   }

   /**
    * Returns the store's backup without its first (S) line, the one line no comparison includes.
    */
   private static List<String> backup() {
      PortfolioStore store = new PortfolioStore(MyApplication.getAppContext());
      store.open();
      List<String> lines = store.backup();
      store.close();
      return lines.subList(1, lines.size());
   }

   @Test
   public void exportSendsTheBackupToADriveFile() throws Exception {
      ImportExportActivity a = StartApp.launch(ImportExportActivity.class, new Intent());
      a.findViewById(R.id.import_export_btn_export).performClick();
      String text = shown(a);
      // The message reports 7 rows and ends with the file id after its last space, which the next
      // line takes out.
      assertTrue(text, text.startsWith("Exported 7 rows to Drive file "));
      String id = text.substring(text.lastIndexOf(' ') + 1);
      try (InputStream in = new URL("https://www.googleapis.com/drive/v3/files/" + id + "?alt=media").openStream()) {
         String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
         // The file's first line is dropped just as backup() drops its own, and the remaining
         // lines must equal a fresh backup.
         assertEquals(backup(), List.of(lines).subList(1, lines.length));
      }
   }

   @Test
   public void pickedBackupIsRestoredAndAnyOtherFileChangesNothing() {
      ImportExportActivity a = StartApp.launch(ImportExportActivity.class, new Intent());
      Robolectric.setupContentProvider(Picked.class, "picked");
      // One P and one T line for BNS.TO; the backup file below puts an S line before them.
      String rows = "P|0|BNS.TO|BNS.TO|1\nT|BNS.TO|BNS.TO|5|buy|10|63870|0|63870|n|1|null|null|null|null";
      String[][] files = {{"notes.txt", "hello\nworld\n"}, {"backup.txt", "S|3|x\n" + rows}};
      // Each file's bytes are registered for its content Uri, so opening the picked Uri yields
      // that content.
      for (String[] f : files)
         shadowOf(a.getContentResolver()).registerInputStream(Uri.parse("content://picked/" + f[0]),
                  new ByteArrayInputStream(f[1].getBytes(StandardCharsets.UTF_8)));
      List<String> before = backup();

      a.findViewById(R.id.import_export_btn_import).performClick();
      // The import button starts an activity for a result; this one request answers both picks
      // below.
      Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
      shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/notes.txt")));
      // notes.txt holds no backup lines, so it is reported as 0 rows restored and the backup stays
      // as it was.
      assertEquals("Restored 0 rows from notes.txt", shown(a));
      assertEquals(before, backup());

      shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/backup.txt")));
      // The S line is skipped and the P and T lines restored. Afterwards the backup holds only the
      // old first line and these two rows, so the earlier P and T rows were replaced, not merged.
      assertEquals("Restored 2 rows from backup.txt", shown(a));
      // The backup has no W line, so the watchlist stays.
      assertEquals(before.get(0) + "\n" + rows, String.join("\n", backup()));
   }
}
