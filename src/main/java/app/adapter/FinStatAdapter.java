/*
 * Shows financial statement entries as key and value rows, with an optional section header above a
 * row. Unlike several sibling adapters, it accepts a null list: getCount returns 0 and isEmpty
 * returns true. This lets a list view fall back to its empty view. Rows cannot be clicked and are
 * reused through a FinStatHolder tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import app.model.FinStat;

import java.util.List;

public class FinStatAdapter extends BaseAdapter {

    Context context;
    List<FinStat> stats;
    private LayoutInflater inflater;

    public FinStatAdapter(Context context, List<FinStat> stats) {
        this.context = context;
        this.stats = stats;
        inflater = LayoutInflater.from(context);

    }

    public void setStats(List<FinStat> stats) {
        this.stats = stats;
        notifyDataSetChanged();
    }

    static class FinStatHolder {
        TextView section;
        TextView element;
        TextView value;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never calls getView against it.
        return stats != null ? stats.size() : 0;
    }

    @Override
    public boolean isEmpty() {
        // AdapterView checks isEmpty to decide whether to show its empty view; both null and
        // zero-size lists count as empty.
        return stats == null || stats.size() == 0;
    }

    @Override
    public Object getItem(int position) {
        return stats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FinStat stat = stats.get(position);
        FinStatHolder holder = null;
        if (view == null) {

            view = inflater.inflate(R.layout.fin_stat_item, null);

            holder = new FinStatHolder();
            holder.section = (TextView) view.findViewById(R.id.fin_stat_section);
            holder.element = (TextView)view.findViewById(R.id.fin_stat_element);
            holder.value = (TextView)view.findViewById(R.id.fin_stat_value);

            view.setTag(holder);


        } else {
            holder = (FinStatHolder)view.getTag();
        }

        // The header is hidden first on every bind because a recycled row may still show the
        // header of a previous stat. It is shown again only when this stat has a non-empty
        // section, so "" and null both leave it hidden.
        holder.section.setVisibility(View.GONE);
        if (stat.section != null && ! stat.section.isEmpty()) {
            holder.section.setText(stat.section);
            holder.section.setVisibility(View.VISIBLE);
        }

        // The key and value strings go straight into their views with no formatting.
        holder.element.setText(stat.key);
        holder.value.setText(stat.value);

        return view;
    }

}
