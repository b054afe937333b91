/*
 * Lists the watchlist entries held in the static WatchlistStore and edits them in a dialog.
 * Tapping a row opens WatchlistItemDialog with that entry, while the add menu action opens it with
 * none. On OK the dialog either adds a new name or updates the entry matched by its first "|"
 * field, then calls refreshWatchlist on its host activity to reload the adapter and sets
 * MyApplication.refreshRequested.
 */
package com.telderix.mobile.tsx;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import app.adapter.WatchlistAdapter;
import app.model.WatchlistStore;

public class WatchlistActivity extends AppCompatActivity {

    private WatchlistAdapter adapter;

    /**
     * Reloads the whole list from the store; the dialog calls it after each add or update.
     */
    public void refreshWatchlist() {
        this.adapter.setItems(WatchlistStore.getItems());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watchlist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ListView listView = (ListView) findViewById(R.id.watchlist_listview);

        List<String> watchlistData = WatchlistStore.getItems();

        this.adapter = new WatchlistAdapter(this, watchlistData);

        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                String item = (String) WatchlistActivity.this.adapter.getItem(position);
                FragmentManager fm = getFragmentManager();
                WatchlistItemDialog dialog = new WatchlistItemDialog();
                // The entry is set before show, since onCreateView reads it to pick edit mode and
                // prefill the name.
                dialog.setItem(item);
                dialog.show(fm, "watchlist_item");
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_watchlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_add) {
            FragmentManager fm = getFragmentManager();
            // No entry is set, so the dialog opens in add mode.
            WatchlistItemDialog dialog = new WatchlistItemDialog();

            dialog.show(fm, "watchlist_item");
            // add
            return true;
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class WatchlistItemDialog extends DialogFragment implements android.view.View.OnClickListener {
        /**
         * Set in onAttach by casting the host, so the dialog can only be shown from a
         * WatchlistActivity.
         */
        private WatchlistActivity activity;
        public final String tag = WatchlistItemDialog.class.getName();
        /**
         * Null means the dialog adds a new entry; any other value means it edits that entry.
         */
        private String watchlistItem = null;
        private EditText nameInput;
        private Button okButton;
        private Button cancelButton;

        public void setItem(String item) {
            this.watchlistItem = item;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            this.activity = (WatchlistActivity) activity;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.watchlist_dialog_cancel) {
                this.dismiss();
            } else if (id == R.id.watchlist_dialog_ok) {
                String name = this.nameInput.getText().toString();
                // In add mode an empty name is ignored, while in edit mode the typed name is
                // passed on even when empty.
                if (this.watchlistItem == null) {
                    // Add
                    if (!name.isEmpty())
                        WatchlistStore.addItem(name);
                } else {
                    // Update the existing item
                    String stockNumber = this.watchlistItem.split("\\|", -1)[0];
                    WatchlistStore.updateItem(stockNumber, name);
                }
                // The list is reloaded and the refresh flag is set on every OK click, even when
                // nothing was added.
                this.activity.refreshWatchlist();
                this.dismiss();
                MyApplication.refreshRequested = true;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_watchlist_item, null, false);
            this.nameInput = (EditText) view.findViewById(R.id.watchlist_dialog_name);
            this.okButton = (Button) view.findViewById(R.id.watchlist_dialog_ok);
            this.cancelButton = (Button) view.findViewById(R.id.watchlist_dialog_cancel);
            this.cancelButton.setOnClickListener(this);
            this.okButton.setOnClickListener(this);
            this.getDialog().setTitle("Watchlist");

            // Edit mode prefills the second "|" field, so an entry without a "|" would make this
            // index fail.
            if (this.watchlistItem != null && !this.watchlistItem.isEmpty())
                this.nameInput.setText(this.watchlistItem.split("\\|", -1)[1]);

            return view;
        }
    }

}
