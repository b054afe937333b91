/*
 * Shows one quote's officers in a ListView. The adapter reads the quote's officer list directly,
 * and setQuote switches to another quote's list and redraws. getView fills recycled rows through a
 * tag holder.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import app.model.Officer;
import app.model.Quote;

import java.util.List;

/**
 * Lists the officers of one quote, name and title, one non-clickable row each. The quote's
 * officers list must be non-null.
 */
public class OfficerAdapter extends BaseAdapter {

    private List<Officer> officers;
    private LayoutInflater inflater;

    public OfficerAdapter(Activity activity, Quote q) {
        // Keeps the list itself, not the quote. If q.officers is later assigned a new list, the
        // adapter keeps showing the old one until setQuote runs again.
        this.officers = q.officers;
        inflater = LayoutInflater.from(activity);
    }

    public void setQuote(Quote q) {
        this.officers = q.officers;
        notifyDataSetChanged();
    }

    static class OfficerHolder {
        TextView name;
        TextView title;
    }

    @Override
    public boolean isEnabled(int position) {
        // False for every position makes all rows non-clickable.
        return false;
    }

    @Override
    public int getCount() {
        return officers.size();
    }

    @Override
    public Object getItem(int position) {
        return officers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        OfficerHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.officer_item, parent, false);
            holder = new OfficerHolder();
            holder.name = (TextView) view.findViewById(R.id.officer_item_name);
            holder.title = (TextView) view.findViewById(R.id.officer_item_title);
            view.setTag(holder);
        } else {
            holder = (OfficerHolder) view.getTag();
        }
        Officer o = officers.get(position);
        holder.name.setText(o.name);
        holder.title.setText(o.title);
        return view;
    }
}
