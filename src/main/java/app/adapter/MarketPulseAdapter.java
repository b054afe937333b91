/*
 * Shows a growing feed of messages in a ListView. setTweets appends each fetched page to the
 * single list the adapter keeps, then asks for a redraw. getView fills a recycled or newly
 * inflated row from the message at that position through a tag holder. Rows are displayed but
 * can't be selected.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import app.model.StocktwitsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Stocktwits messages: user, time and text. Each page fetched from the stream's cursor is
 * appended below the messages already shown.
 */
public class MarketPulseAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is appended to in place, so the caller's list grows along
     * with the adapter's.
     */
    private ArrayList<StocktwitsMessage> tweets;
    private LayoutInflater inflater;

    public MarketPulseAdapter(Activity activity, ArrayList<StocktwitsMessage> tweets) {
        this.tweets = tweets;
        inflater = LayoutInflater.from(activity);
    }

    public void setTweets(List<StocktwitsMessage> page) {
        // A null page adds nothing but still triggers a redraw. Pages are not deduplicated, so
        // loading the same page twice shows its messages twice.
        if (page != null) {
            tweets.addAll(page);
        }
        notifyDataSetChanged();
    }

    static class PulseHolder {
        TextView user;
        TextView time;
        TextView body;
    }

    @Override
    public boolean isEnabled(int position) {
        // False for every position makes all rows non-clickable.
        return false;
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Object getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PulseHolder holder;
        // Only a newly inflated row looks up its three text views; a recycled row takes them from
        // its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.market_pulse_item, parent, false);
            holder = new PulseHolder();
            holder.user = (TextView) view.findViewById(R.id.pulse_item_user);
            holder.time = (TextView) view.findViewById(R.id.pulse_item_time);
            holder.body = (TextView) view.findViewById(R.id.pulse_item_body);
            view.setTag(holder);
        } else {
            holder = (PulseHolder) view.getTag();
        }
        StocktwitsMessage m = tweets.get(position);
        holder.user.setText(m.username);
        holder.time.setText(m.createdAt);
        holder.body.setText(m.body);
        return view;
    }
}
