/*
 * Binds a list of notes to a RecyclerView and routes taps back out. Each NoteViewHolder listens on
 * its whole row and on its delete button, and remembers the note last bound to it. On a tap it
 * hands the tapped view and that note to the listener, which tells the two actions apart by the
 * view. The listener is looked up at tap time, so it may be set before or after rows are bound.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telderix.mobile.tsx.R;

import app.model.Note;

import java.text.DateFormat;
import java.util.List;

/**
 * Lists the notes of one stock, date and text. A tap on a row or on its delete button is handed to
 * the NoteItemListener with the view tapped and the row's note.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

    public interface NoteItemListener {
        void onNoteAction(View view, Note note);
    }

    private List<Note> notes;
    private Activity activity;
    /**
     * May stay null; taps are then ignored.
     */
    private NoteItemListener listener;

    public NoteAdapter(List<Note> notes, Activity activity) {
        this.notes = notes;
        this.activity = activity;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
        // Replaces the whole list and rebinds every row.
        notifyDataSetChanged();
    }

    public void setNoteItemListener(NoteItemListener listener) {
        this.listener = listener;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.note_item, parent, false);
        return new NoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        Note note = notes.get(position);
        // Set on every bind because holders are reused, so a tap reports the note now shown rather
        // than the one the holder first displayed.
        holder.note = note;
        // Formats the date in medium style and the time in short style, using the device's locale
        // and time zone.
        holder.date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(note.noteDate));
        holder.text.setText(note.content);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView date;
        private TextView text;
        private Note note;

        public NoteViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.note_item_date);
            text = (TextView) view.findViewById(R.id.note_item_text);
            // The row and its delete button share this single handler; only the view passed to
            // onClick differs.
            view.setOnClickListener(this);
            view.findViewById(R.id.note_item_btn_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNoteAction(v, note);
            }
        }
    }
}
