/*
 * Displays portfolio holdings as rows showing quantity, last price with its change, average cost,
 * market value, total cost, dividends received and unrealized gain or loss. Numbers are formatted
 * through shared formats in Utils. The side bar, the gain text and the last-price background are
 * each colored by the sign of their value, and the gain text also follows night mode. rotate
 * cycles an internal counter through 0 to 3 and redraws the list. Rows are reused through a
 * HoldingHolder tag.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telderix.mobile.tsx.R;

import app.model.Holding;
import app.util.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class HoldingAdapter extends BaseAdapter {

    private static final String TAG = HoldingAdapter.class.getName();

    Activity activity = null;
    private LayoutInflater inflater;
    private List<Holding> holdings;

    /**
     * Kept within 0 to 3 by nextRotation.
     */
    private int rotation = 0;

    private static DecimalFormat format = new DecimalFormat("#0.000");

    /**
     * Advances and wraps after 3, so 0, 1, 2 and 3 are followed by 1, 2, 3 and 0.
     */
    private int nextRotation(int r) {
        r++;
        if (r > 3) r = 0;
        return r;
    }

    /**
     * Any parse failure returns 0, including a null input, whose NullPointerException is caught
     * too. For example, "+0.25" gives 0.25, while "n/a" or null gives 0.
     */
    private static double parseDoubleOrZero(String dbl) {
        double num = 0;
        try {
            num = Double.parseDouble(dbl);
        } catch (Exception e) {

        }
        return num;
    }


    public HoldingAdapter(Activity act, List<Holding> hlds) {
        this.activity = act;
        this.holdings = hlds;
        inflater = LayoutInflater.from(activity);
    }

    public void setHoldings(List<Holding> hlds) {
        this.holdings = hlds;
        notifyDataSetChanged();
    }

    /**
     * Moves the counter to its next value and asks the list view to rebind every visible row.
     */
    public void rotate() {
        rotation = nextRotation(rotation);
        notifyDataSetChanged();

    }

    static class HoldingHolder {
        View gainOrLossBar;
        TextView stockCode;
        TextView companyName;
        TextView quantity;
        TextView lastTraded;
        TextView marketValue;
        TextView averagePrice;
        TextView unrealizedGainLoss;
        TextView dividendReceived;
        TextView cost;
    }

    @Override
    public int getCount() {
        return holdings.size();
    }

    @Override
    public Object getItem(int position) {
        return holdings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holding p = holdings.get(position);
        HoldingHolder holder = null;
        if (view == null) {

            view = inflater.inflate(R.layout.holding_item, null);

            holder = new HoldingHolder();
            holder.gainOrLossBar = view.findViewById(R.id.holding_item_gain_or_loss);

            holder.stockCode = (TextView)view.findViewById(R.id.holding_item_stock_code);
            holder.companyName = (TextView)view.findViewById(R.id.holding_item_company_name);


            holder.quantity = (TextView)view.findViewById(R.id.holding_item_quantity);
            holder.lastTraded = (TextView)view.findViewById(R.id.holding_item_last_traded);
            holder.averagePrice = (TextView)view.findViewById(R.id.holding_item_average_price);
            holder.marketValue = (TextView) view.findViewById(R.id.holding_item_market_value);
            holder.cost = (TextView) view.findViewById(R.id.holding_item_cost);
            holder.unrealizedGainLoss = (TextView) view.findViewById(R.id.holding_item_unrealized_gainloss);
            holder.dividendReceived = (TextView)view.findViewById(R.id.holding_item_dividend_received);

                        view.setTag(holder);

        } else {
                        holder = (HoldingHolder) view.getTag();
        }

        holder.stockCode.setText(p.stockCode);
        // The leading " - " separates the company name from the stock code in the row.
        holder.companyName.setText(" - " + p.companyName);
        holder.quantity.setText(Utils.volumeFormat.format(p.quantity));

        // Shows the price with its change in parentheses, e.g. "12.30" and "+0.25" become
        // "12.30(+0.25)".
        holder.lastTraded.setText(p.lastTraded + "(" + p.lastTradedChange + ")");
        holder.averagePrice.setText(Utils.priceFormat.format(p.avgCost));
        holder.marketValue.setText(Utils.marketCapFormat.format(p.marketValue));
        holder.cost.setText(Utils.marketCapFormat.format(p.totalCost));
        holder.dividendReceived.setText(Utils.marketCapFormat.format(p.dividendTotal));
        // Only positive gains get an explicit "+". A negative value keeps the minus sign from the
        // formatter, and zero gets no sign. The percentage follows in parentheses.
        holder.unrealizedGainLoss.setText((p.unrealizedGainLoss > 0 ? "+" : "") + Utils.marketCapFormat.format(p.unrealizedGainLoss) + "(" + Utils.percentFormat.format(p.gainPer) + ")");
        int gainColor, priceChangeBarColor;
        // Neutral text color for a zero gain, with a separate resource in night mode; the block
        // below overrides it only for a nonzero gain.
        if (Utils.isNightMode()) {
            gainColor = R.color.price_changed_default_night;
        } else {
            gainColor = R.color.price_changed_default;
        }
        // The side bar uses green for a gain, red for a loss and orange for zero, in both day and
        // night mode.
        if (p.unrealizedGainLoss > 0) priceChangeBarColor = android.R.color.holo_green_dark;
        else if (p.unrealizedGainLoss < 0) priceChangeBarColor = android.R.color.holo_red_dark;
        else priceChangeBarColor = android.R.color.holo_orange_dark;
        // Night mode picks the night variants of the gained and loss colors; when the gain is
        // exactly zero, neither condition matches and the neutral color stays.
        if (Utils.isNightMode()) {
            if (p.unrealizedGainLoss > 0) gainColor = R.color.price_changed_gained_night;
            if (p.unrealizedGainLoss < 0) gainColor = R.color.price_changed_loss_night;
        } else {
            if (p.unrealizedGainLoss > 0) gainColor = R.color.price_changed_gained;
            if (p.unrealizedGainLoss < 0) gainColor = R.color.price_changed_loss;
        }
        holder.gainOrLossBar.setBackgroundColor(ContextCompat.getColor(activity, priceChangeBarColor));
        holder.unrealizedGainLoss.setTextColor(ContextCompat.getColor(activity, gainColor));
        // The change text is parsed again for coloring; unparseable text counts as zero. Every
        // branch sets a background, so a recycled row never keeps the color of its previous
        // holding.
        double change = parseDoubleOrZero(p.lastTradedChange);
        if (change > 0) {
            holder.lastTraded.setBackgroundColor(Color.parseColor("#9BBD99")); // price up color
        } else if (change < 0) {
            holder.lastTraded.setBackgroundColor(Color.parseColor("#CE7878")); // price down color
        } else {
            holder.lastTraded.setBackgroundColor(Color.parseColor("#D7BA90")); // price no change color
        }

        return view;
    }

}
