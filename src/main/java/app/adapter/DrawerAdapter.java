/*
 * Supplies plain text rows for the navigation drawer, one item_drawer row per string in the list.
 * A recycled row carries a DrawerHolder tag, so only its title text is reset on rebind. The list
 * reference is fixed at construction because no setter exists.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import java.util.List;

/**
 * Adapter class for the navigation drawer.
 */

public class DrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> items;

    public DrawerAdapter(Context context, List<String> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    private static class DrawerHolder {
        TextView title;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DrawerHolder holder;
        View view;

        if (convertView == null) {

            holder = new DrawerHolder();
            // Inflating against the parent with attachToRoot false applies the layout parameters
            // from the row XML but leaves attaching the row to the list view.
            view = inflater.inflate(R.layout.item_drawer, parent, false);

            holder.title = (TextView) view.findViewById(R.id.title);

            view.setTag(holder);

        } else {
            holder = (DrawerHolder) convertView.getTag();
            view = convertView;
        }

        // The title is set on every call, so a recycled row never shows the string it held before.
        holder.title.setText(items.get(position));

        return view;
    }
}
