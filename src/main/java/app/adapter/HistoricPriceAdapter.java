/*
 * Shows a quote's daily price history as rows that cannot be clicked, each with a date, an
 * open/close figure, a high-low range and a volume. Each history entry is itself a Quote object.
 * The adapter keeps the whole parent quote and reads history.historicPrices on every call. A null
 * history list counts as empty for both getCount and isEmpty, but the parent quote must not be
 * null.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import app.model.Quote;

import java.util.List;

public class HistoricPriceAdapter extends BaseAdapter {

    Context context;
    Quote history;
    private LayoutInflater inflater;

    public HistoricPriceAdapter(Context context, Quote q) {
        this.context = context;
        this.history = q;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the parent quote and redraws; the history list is read again from the new quote on
     * the next call.
     */
    public void setQuote(Quote q) {
        this.history = q;
        notifyDataSetChanged();
    }

    static class HistoricPriceHolder {
        TextView date;
        TextView openClose;
        TextView range;
        TextView volume;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // A null history list yields zero rows, so getView is not called for it.
        return history.historicPrices != null ? history.historicPrices.size() : 0;
    }

    @Override
    public boolean isEmpty() {
        return history.historicPrices == null || history.historicPrices.size() == 0;
    }

    @Override
    public Object getItem(int position) {
        return history.historicPrices.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Each day's figures are read from fields of a Quote, so no separate model type is
        // involved.
        Quote p = history.historicPrices.get(position);
        HistoricPriceHolder holder = null;
        if (view == null) {

            view = inflater.inflate(R.layout.historic_price_item, null);

            holder = new HistoricPriceHolder();
            holder.date = (TextView)view.findViewById(R.id.hist_text_date);
            holder.openClose = (TextView)view.findViewById(R.id.hist_text_open_close);
            holder.range = (TextView)view.findViewById(R.id.hist_text_range);
            holder.volume = (TextView)view.findViewById(R.id.hist_text_volume);

            view.setTag(holder);

        } else {
            holder = (HistoricPriceHolder)view.getTag();
        }


        holder.date.setText(p.date);
        holder.openClose.setText(p.openClose);
        // Prints high before low inside parentheses, so high "10.5" and low "10.1" show as "(10.5
        // - 10.1)".
        holder.range.setText("(" + p.high + " - " + p.low + ")");

        holder.volume.setText(p.volume);

        return view;
    }

}
