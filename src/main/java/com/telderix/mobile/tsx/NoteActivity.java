/*
 * Lists the notes stored for one stock symbol and lets the user add, edit and delete them through
 * dialogs. onCreate reads the symbol from the launching intent and loads its notes from NoteStore
 * into a NoteAdapter. It wires the add button and each row's actions either to a confirm-delete
 * alert or to NoteDialogFragment. Every database access opens a NoteStore, does one operation and
 * closes it; after a write, refreshNotes reloads the whole list into the adapter. The dialog
 * fragment saves through NoteStore itself and then calls back into its host activity.
 */
package com.telderix.mobile.tsx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import app.adapter.NoteAdapter;
import app.storage.NoteStore;

import app.model.Note;

public class NoteActivity extends AppCompatActivity {

    /**
     * Static so that the static nested NoteDialogFragment can pass it to addNote; each onCreate
     * overwrites it with the symbol from its intent, so it holds the most recently created
     * screen's symbol.
     */
    static String stockSymbol;
    String stockName;
    private FirebaseAnalytics analytics;
    private NoteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        // Set the support action bar
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        ActionBar ab = getSupportActionBar();

        // Show the action bar home button and allow for back navigation.
        ab.setDisplayHomeAsUpEnabled(true);

        /* Load the ad */
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /* Obtain the Firebase Analytics instance */
        analytics = FirebaseAnalytics.getInstance(this);

        // Get data from the launching activity
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so the launching intent must carry
        // a bundle with a stock entry.
        stockSymbol = extras.getString("stock");
        stockName = extras.getString("name");

        // Add the floating action click here
        FloatingActionButton fab = findViewById(R.id.note_list_fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("add_note", null);

                // Passing null opens the dialog in add mode.
                showNoteDialog(null);

            }
        });

        final RecyclerView recyclerView = findViewById(R.id.note_list);

        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Specify an adapter
        List<Note> notes = loadNotes();
        adapter = new NoteAdapter(notes, this); /* set current activity as the parent */

        recyclerView.setAdapter(adapter);

        adapter.setNoteItemListener(new NoteAdapter.NoteItemListener() {
            @Override
            public void onNoteAction(View view, final Note note) {

                // Only the delete button gets the confirmation alert; any other view reported by
                // the adapter opens the edit dialog for that note.
                if (view.getId() == R.id.note_item_btn_delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoteActivity.this);

                    builder.setTitle("Remove Note");
                    builder.setMessage("Confirm remove this note?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Remove the note from the DB
                                    NoteStore noteStore = new NoteStore(NoteActivity.this);
                                    // Deletes by id and then reloads the list; choosing No only
                                    // cancels the alert and leaves the store untouched.
                                    noteStore.open();
                                    noteStore.deleteNote(note.id);
                                    noteStore.close();

                                    refreshNotes(); // Update the view
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();

                    alert.show();

                } else {
                    showNoteDialog(note);
                }
            }
        });

        // Opens an empty add dialog on start when this check yields zero. A recreated screen gets
        // its open dialog back from the saved state instead.
        if (adapter.getItemCount() == 0 && savedInstanceState == null) {
            showNoteDialog(null);
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "note");

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Reads the notes for the current stockSymbol; the store is opened and closed within this
     * call, so no connection is held between operations.
     */
    private List<Note> loadNotes() {

        NoteStore noteStore = new NoteStore(this);
        noteStore.open();
        List<Note> notes = noteStore.getNotes(stockSymbol);
        noteStore.close();

        return notes;
    }

    private void showNoteDialog(final Note note) {
        // Uses the framework FragmentManager because NoteDialogFragment extends
        // android.app.DialogFragment, not the AndroidX class.
        FragmentManager fm = getFragmentManager();
        NoteDialogFragment dialog = new NoteDialogFragment();
        if (note != null) {
            // Without setNote the fragment's note stays null, which its OK handler treats as a new
            // note.
            dialog.setNote(note);
        }
        dialog.show(fm, "note_item");
    }

    /**
     * Public so that NoteDialogFragment can reload the list after it writes to the store; it
     * replaces the adapter's whole list rather than updating single rows.
     */
    public void refreshNotes() {
        adapter.setNotes(loadNotes());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class NoteDialogFragment extends DialogFragment implements View.OnClickListener {

        public final String TAG = NoteDialogFragment.class.getName();

        private EditText contentEdit;
        private Button cancelButton;
        private Button okButton;
        private NoteActivity activity;
        /**
         * null means the dialog adds a note; otherwise it edits this note's content. Set by
         * setNote before the dialog is shown, or restored from saved state in onCreateView.
         */
        private Note note = null;

        public void setNote(Note note) {
            this.note = note;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Kept so that a dialog recreated after a rotation still edits this note.
            outState.putSerializable("note", note);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast requires the host to be a NoteActivity, since onClick calls refreshNotes on
            // it.
            this.activity = (NoteActivity) activity;
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.note_dialog_ok) {
                // Save the Note in DB, then close
                String content = contentEdit.getText().toString();
                NoteStore noteStore = new NoteStore(activity);
                noteStore.open();

                // Example: a new note with empty text adds nothing, while editing an existing note
                // down to empty text still saves the empty content.
                if (note == null) {
                    if (!content.isEmpty()) {
                        noteStore.addNote(stockSymbol, content);
                    }
                } else {
                    noteStore.updateNoteContent(note.id, content);
                }

                noteStore.close();

                // Runs whether or not anything was written, then falls through to dismiss.
                activity.refreshNotes(); // Refresh the view
            } else if (id != R.id.note_dialog_cancel) {
                // Clicks from views other than OK or Cancel leave the dialog open.
                return;
            }

            // Dismiss current dialog and return to main activity
            dismiss();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.dialog_note_item, null, false);
            if (savedInstanceState != null) {
                // Restoring here replaces the null field of the recreated fragment, so an edit
                // dialog stays in edit mode after recreation.
                note = (Note) savedInstanceState.getSerializable("note");
            }

            contentEdit = view.findViewById(R.id.note_dialog_content);
            okButton = view.findViewById(R.id.note_dialog_ok);
            cancelButton = view.findViewById(R.id.note_dialog_cancel);

            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);

            // Change the title of the dialog
            getDialog().setTitle("Note");

            if (note != null) {
                // Prefills the field only in edit mode; the OK handler saves whatever the field
                // holds at that time.
                contentEdit.setText(note.content);
            }

            return view;
        }
    }
}
