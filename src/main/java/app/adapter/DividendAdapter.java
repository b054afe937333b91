/*
 * Lists one quote's dividends as rows that cannot be clicked, each showing the announcement date,
 * the ex-dividend date and the amount. The adapter keeps the quote's dividends list, not the quote
 * itself, so a new list only takes effect through setQuote. Row views are reused through a
 * DividendHolder tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import app.model.Dividend;
import app.model.Quote;

import java.util.List;

public class DividendAdapter extends BaseAdapter {

    Context context;
    List<Dividend> dividends;
    private LayoutInflater inflater;

    /**
     * Only q.dividends is kept, so the quote must be non-null here. getCount and getView then need
     * that list to be non-null.
     */
    public DividendAdapter(Context context, Quote q) {
        this.context = context;
        this.dividends = q.dividends;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Re-reads the dividends list from the given quote and triggers a redraw, so a quote whose
     * list object was replaced can be passed again.
     */
    public void setQuote(Quote q) {
        this.dividends = q.dividends;
        notifyDataSetChanged();
    }

    static class DividendHolder {
        TextView exDate;
        TextView annDate;
        TextView amount;
    }

    /**
     * Rows are display-only; disabling them stops the list from reacting to taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return dividends.size();
    }

    @Override
    public Object getItem(int position) {
        return dividends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Dividend d = dividends.get(position);
        DividendHolder holder = null;
        if (view == null) {

            // Inflates without a parent, so the row is built without layout parameters from a
            // parent; the list view assigns them when it adds the row.
            view = inflater.inflate(R.layout.dividend_item, null);

            holder = new DividendHolder();
            holder.annDate = (TextView)view.findViewById(R.id.dividend_text_ann_date);
            holder.amount = (TextView)view.findViewById(R.id.dividend_text_amount);
            holder.exDate = (TextView)view.findViewById(R.id.dividend_text_exdate);

            view.setTag(holder);


        } else {
            holder = (DividendHolder)view.getTag();

        }

        // All three values are strings from the model, shown exactly as stored without any
        // formatting.
        holder.annDate.setText(d.annDate);
        holder.amount.setText(d.amount);
        holder.exDate.setText(d.exDate);

        return view;
    }

}
