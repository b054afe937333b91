/*
 * Feeds a ListView with search hits. setItems swaps in a new list and asks for a redraw. getView
 * either inflates a row or reuses a recycled one, then fills its symbol and name from the Quote at
 * that position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Quote;

/**
 * Search results: one row per quote with its symbol and name.
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount and getView read it on every call, so it must be
     * non-null while the adapter is attached.
     */
    private List<Quote> items;
    private LayoutInflater inflater;

    /**
     * Stored as the row's tag, so a recycled row skips both findViewById lookups.
     */
    static class SearchViewHolder {
        TextView symbolView;
        TextView nameView;
    }

    public SearchAdapter(Context context, ArrayList<Quote> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Quote> items) {
        this.items = items;
        // Every visible row is rebound from the new list; there are no per-item change events.
        notifyDataSetChanged();
    }

    /** The rows look the same either way: SearchActivity shows its progress in the menu. */
    public void setLoading(boolean loading) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Quote getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change meaning whenever setItems replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, parent, false);
            holder = new SearchViewHolder();
            holder.symbolView = (TextView) convertView.findViewById(R.id.search_item_symbol);
            holder.nameView = (TextView) convertView.findViewById(R.id.search_item_name);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        Quote quote = items.get(position);
        holder.symbolView.setText(quote.symbol);
        holder.nameView.setText(quote.name);
        return convertView;
    }
}
