/*
 * Stores short text notes for each stock in the note table, using the database handle from
 * PortfolioStoreBase, so the base's open() must run first. Each note records its creation time in
 * epoch milliseconds and is found by its _id for edits and deletes.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telderix.mobile.tsx.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.Note;

/*
 * note_date as date in ms; note_content
 */

public class NoteStore extends PortfolioStoreBase{

	public NoteStore(Context context) {
		super(context);
	}

	public List<Note> getNotes(String stockCode) { //only care about code
		List<Note> lst = new ArrayList<Note>();
		// Only the stock code is filtered on, so notes from every watchlist come back. Descending
		// _id puts the most recently added note first.
		Cursor cu = db.rawQuery("select _id, stock_code, note_date, note_content from note where stock_code=? order by _id desc", new String[]{stockCode});
		while(cu.moveToNext()) {
			Note note = new Note();
			note.id = cu.getLong(0);
			note.stockCode = cu.getString(1);
			note.noteDate = new Date(cu.getLong(2));
			note.content = cu.getString(3);
			lst.add(note);
		}
		cu.close();
		return lst;
	}
	
	public long addNote(String stockCode, String comment) {
		ContentValues v = new ContentValues();
		v.put("stock_code", stockCode);
		// Takes the watchlist from the app-wide MyApplication value and the time from the current
		// clock. The method returns the new row id, or -1 if the insert fails.
		v.put("watchlist_id", Long.valueOf(MyApplication.watchlistId));
		v.put("note_date", new Date().getTime());
		v.put("note_content", comment);
		return db.insert("note", null, v);
	}
	
	public void deleteNote(Long id) {
		db.execSQL("delete from note where _id = ?", new String[] {""+id});
	}
	
	public void updateNoteContent(Long id, String newcomment) {
		db.execSQL("update note set note_content =? where _id=?", new String[] {newcomment, ""+id});
	}
	
}
