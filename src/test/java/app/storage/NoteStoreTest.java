/*
 * Runs one note through NoteStore's add, edit and delete on an opened store, reading the notes of
 * the stock back after each change. MyApplication.watchlistId is set first because the note table
 * also records a watchlist_id.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telderix.mobile.tsx.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest {

   @Test
   public void noteIsAddedEditedAndDeleted() {
      MyApplication.watchlistId = "1";
      NoteStore store = new NoteStore(RuntimeEnvironment.getApplication());
      store.open();
      // addNote returns the new row's id, which updateNoteContent and deleteNote then take.
      long id = store.addNote("RY.TO", "first");
      store.updateNoteContent(id, "second");
      assertEquals("second", store.getNotes("RY.TO").get(0).content);
      store.deleteNote(id);
      assertTrue(store.getNotes("RY.TO").isEmpty());
      store.close();
   }
}
