/*
 * Backs a BaseAdapter list of watchlist entries stored as "id|name" strings. getView splits each
 * entry, shows the name, and tags the delete button with the row position. Confirming a delete
 * removes the id from WatchlistStore and the entry from the list. The entry whose id is 1 gets a
 * disabled button with a different icon.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telderix.mobile.tsx.R;

import app.model.WatchlistStore;

import java.util.List;

public class WatchlistAdapter extends BaseAdapter {

    private static final String TAG = WatchlistAdapter.class.getName();

    Activity activity = null;

    private List<String> items;
    private LayoutInflater inflater;

    /**
     * Caches a row's views. It is stored as the row view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class WatchlistViewHolder  {
        TextView nameView;
        ImageButton deleteButton;
    }

    public WatchlistAdapter(Activity activity, List<String> items) {

        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Uses the position as the id, so ids change whenever an earlier entry is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String item = items.get(position);

        // Each item must contain a "|" and a numeric first field. For example, "3|Tech" gives id 3
        // and name "Tech"; an item without a "|" has no entry[1] and throws.
        String[] entry = item.split("\\|", -1);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.watchlist_item, null);

            WatchlistViewHolder holder = new WatchlistViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.watchlist_item_name);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.watchlist_item_btn_delete);
            // Created once per new row view. It reads the position from the button's tag at click
            // time, so a recycled view deletes the entry it currently shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // get position
                    int pos = (Integer) view.getTag();
                    final String[] entry = items.get(pos).split("\\|", -1);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(WatchlistAdapter.this.activity);
                    alertDialog.setTitle("Remove Record");
                    alertDialog.setMessage("Confirm remove this record?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Integer.valueOf throws NumberFormatException if the id part
                                    // is not a number.
                                    WatchlistStore.delete(Integer.valueOf(entry[0]));
                                    items.remove(pos);
                                    notifyDataSetChanged();
                                    Toast.makeText(WatchlistAdapter.this.activity, "Record deleted", Toast.LENGTH_LONG).show();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            });

            convertView.setTag(holder);
        }

        WatchlistViewHolder holder = (WatchlistViewHolder) convertView.getTag();

        // Rewritten on every call so the click listener sees this row's position and not the
        // position the view first held.
        holder.deleteButton.setTag(position);
        holder.nameView.setText(entry[1]);
        // Re-enabled with the normal icon each time, because a recycled view may last have shown
        // the undeletable entry.
        holder.deleteButton.setEnabled(true);
        holder.deleteButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_delete));

        // the entry with id 1 cannot be deleted
        if (Integer.valueOf(entry[0]) == 1) {
            holder.deleteButton.setEnabled(false);
            holder.deleteButton.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_menu_close_clear_cancel));
        }

        return convertView;
    }
}
