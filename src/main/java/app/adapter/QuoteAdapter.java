/*
 * Feeds a RecyclerView with quote rows: onCreateViewHolder inflates a row, and onBindViewHolder
 * pairs each quote with the sign of its price move since the previous list and passes both to
 * QuoteViewHolder.bind. bind sets the texts and picks colors and arrow drawables by the change
 * sign and night mode. setQuotes must save the outgoing list's prices into the shared cache before
 * swapping lists, so the next binds compare new prices against old ones. Tapping a row opens
 * QuoteDetailActivity with the quote's fields as Intent extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telderix.mobile.tsx.MyApplication;
import com.telderix.mobile.tsx.QuoteDetailActivity;
import com.telderix.mobile.tsx.R;

import app.model.Quote;
import app.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a list of quotes to rows and colors each last price against the price the same symbol
 * had in the list shown before it. That earlier price is kept in a static cache.
 */
public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteViewHolder> {

    /**
     * Held by reference, not copied, so addQuote inserts into the caller's list, which must
     * therefore be mutable.
     */
    private List<Quote> quotes;

    /**
     * Static, so every adapter instance shares it. It is keyed by symbol and holds the last
     * price text. Only resetPrices empties it.
     */
    private static Map<String, String> lastPrices = new HashMap<>();

    public QuoteAdapter(List<Quote> quotes) {
        this.quotes = quotes;
    }

    /**
     * Compares the two price texts as numbers, thousands separators dropped, and bind uses only the
     * sign. A symbol with no cached price gives 0, which shows the default color.
     */
    private static int comparePrice(String symbol, String lastPrice) {

        String oldLastPrice = lastPrices.get(symbol);

        if (oldLastPrice != null) {
            // Example: new "1,234.50" against cached "1,200" compares 1234.5 with 1200 and gives a
            // positive result, so bind uses price_gained. Text that will not parse counts as 0, so
            // "N/A" against "5.00" gives a negative result.
            return Double.compare(QuoteViewHolder.parseOrZero(lastPrice.replace(",", "")), QuoteViewHolder.parseOrZero(oldLastPrice.replace(",", "")));
        }

        return 0;
    }

    /**
     * Saves the prices of the list that is about to be replaced. If a symbol appears twice, the
     * later entry's price wins.
     */
    private void cachePrices() {
        for (Quote quote : quotes) {
            lastPrices.put(quote.symbol, quote.lastPrice);
        }
    }

    /**
     * position must be in 0..size. Only the new row is announced. The price cache is not touched,
     * so the new row compares against whatever that symbol last cached.
     */
    public void addQuote(Quote quote, int position) {
        quotes.add(position, quote);
        notifyItemInserted(position);
    }

    public Quote getQuote(int position) {
        return quotes.get(position);
    }

    @Override
    public void onBindViewHolder(QuoteViewHolder holder, int position) {
        Quote quote = quotes.get(position);
        holder.bind(quote, comparePrice(quote.symbol, quote.lastPrice));
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.quote_item, parent, false);
        return new QuoteViewHolder(itemView);
    }

    public void resetPrices() {
        // Replaces the map instead of clearing it. Until the next setQuotes, every symbol finds no
        // cached price and binds in the default color.
        lastPrices = new HashMap<>();
        notifyDataSetChanged();
    }

    public void setQuotes(List<Quote> quotes) {
        // Must run before the assignment. If it ran after, the cache would hold the new prices,
        // every comparison would be 0, and no row would ever show a gain or loss color.
        cachePrices();
        this.quotes = quotes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return quotes.size();
    }

    public static class QuoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView stockCode;
        private TextView stockCodeSuffix;
        private TextView companyName;
        private TextView lastTraded;
        private TextView volume;
        private TextView changed;
        private TextView changedPercent;
        private ImageView arrowImage;

        /**
         * Set by bind, so onClick opens the quote the recycled row currently shows rather than the
         * one it was created for.
         */
        private Quote quote;

        public QuoteViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            stockCode = (TextView) view.findViewById(R.id.quote_stock_code);
            stockCodeSuffix = (TextView) view.findViewById(R.id.quote_stock_code_suffix);
            companyName = (TextView) view.findViewById(R.id.quote_company_name);
            lastTraded = (TextView) view.findViewById(R.id.quote_last_traded);
            volume = (TextView) view.findViewById(R.id.quote_volume);
            changed = (TextView) view.findViewById(R.id.quote_changed);
            changedPercent = (TextView) view.findViewById(R.id.quote_changed_percent);
            arrowImage = (ImageView) view.findViewById(R.id.quote_image_arrow);
        }

        /**
         * Catches any Throwable, so null, empty text or text such as "-" all give 0 instead of
         * throwing. Both the price comparison and the change sign rely on this.
         */
        private static double parseOrZero(String s) {
            double value = 0;
            try {
                value = Double.parseDouble(s);
            } catch (Throwable t) {
                // Skip...
            }
            return value;
        }

        public void bind(Quote quote, int priceComparisonResult) {
            this.quote = quote;

            int backgroundResId;
            int colorResId;

            // The -1 limit keeps trailing empty parts. "ABC.TO" shows "ABC" plus ".TO". "ABC."
            // gives ["ABC", ""], fails the non-empty check, and is shown whole with no suffix.
            String[] codeParts = quote.symbol.split("\\.", -1);
            if (codeParts.length > 1 && !codeParts[1].isEmpty()) {
                this.stockCode.setText(codeParts[0]);
                stockCodeSuffix.setText("." + codeParts[1]);
            } else {
                this.stockCode.setText(quote.symbol);
                stockCodeSuffix.setText("");
            }

            companyName.setText(quote.name);
            lastTraded.setText(quote.lastPrice);
            volume.setText(quote.volume);
            changed.setText(quote.change);
            changedPercent.setText(quote.changePercent);

            // Only the sign matters here. Double.parseDouble accepts "+0.25" as positive. Text
            // that does not parse falls to the unchanged branch through parseOrZero.
            double value = parseOrZero(quote.change);

            Context context = MyApplication.getAppContext();

            boolean isNightMode = Utils.isNightMode();

            if (value > 0) {
                colorResId = isNightMode ? R.color.price_changed_gained_night : R.color.price_changed_gained;
                backgroundResId = isNightMode ? R.drawable.oval_green_night : R.drawable.oval_green;

                changed.setTextColor(ContextCompat.getColor(context, colorResId));
                arrowImage.setBackgroundResource(backgroundResId);
                arrowImage.setImageResource(R.drawable.ic_price_gained);
            } else if (value < 0) {
                colorResId = isNightMode ? R.color.price_changed_loss_night : R.color.price_changed_loss;
                backgroundResId = isNightMode ? R.drawable.oval_red_night : R.drawable.oval_red;

                changed.setTextColor(ContextCompat.getColor(context, colorResId));
                arrowImage.setBackgroundResource(backgroundResId);
                arrowImage.setImageResource(R.drawable.ic_price_loss);
            } else {
                colorResId = isNightMode ? R.color.price_changed_default_night : R.color.price_changed_default;
                backgroundResId = isNightMode ? R.drawable.oval_grey_night : R.drawable.oval_grey;

                changed.setTextColor(ContextCompat.getColor(context, colorResId));
                arrowImage.setBackgroundResource(backgroundResId);
                arrowImage.setImageResource(R.drawable.ic_price_unchanged);
            }

            // Only the neutral color depends on night mode; the gain and loss colors for the last
            // price are the same in both modes.
            int defaultColor = isNightMode ? R.color.price_default_night : R.color.price_default;
            int lastTradedColor;

            if (priceComparisonResult > 0) {
                colorResId = R.color.price_gained;
                lastTradedColor = ContextCompat.getColor(context, colorResId);
            }
            else if (priceComparisonResult < 0) {
                colorResId = R.color.price_loss;
                lastTradedColor = ContextCompat.getColor(context, colorResId);
            }
            else {
                lastTradedColor = ContextCompat.getColor(context, defaultColor);
            }

            lastTraded.setTextColor(lastTradedColor);

            int stockCodeColor = ContextCompat.getColor(context, isNightMode ? R.color.price_code_night : R.color.price_code);
            int stockCodeSuffixColor = ContextCompat.getColor(context, isNightMode ? R.color.price_code_suffix_night : R.color.price_code_suffix);
            int companyNameColor = ContextCompat.getColor(context, isNightMode ? R.color.price_company_night : R.color.price_company);
            int volumeColor = ContextCompat.getColor(context, isNightMode ? R.color.price_volume_night : R.color.price_volume);

            this.stockCode.setTextColor(stockCodeColor);
            stockCodeSuffix.setTextColor(stockCodeSuffixColor);
            companyName.setTextColor(companyNameColor);
            volume.setTextColor(volumeColor);
            // The percent change deliberately gets the company name color, not the gain or loss
            // color given to the absolute change.
            changedPercent.setTextColor(companyNameColor);
        }

        @Override
        public void onClick(View v) {

            // Replaces the app-wide selected quote with an empty Quote. The detail screen receives
            // this row's data through the extras below.
            MyApplication.getCachedResponse().selectedQuote = new Quote();

            Intent intent = new Intent(v.getContext(), QuoteDetailActivity.class);

            intent.putExtra("code", quote.symbol);
            // "code" and "number" both carry the symbol, and "where" is always "p" from this list.
            intent.putExtra("number", quote.symbol);
            intent.putExtra("last_price", quote.lastPrice);
            intent.putExtra("price_change", quote.change);
            intent.putExtra("perc_change", quote.changePercent);
            intent.putExtra("exchange", quote.exchange);
            intent.putExtra("where", "p");

            v.getContext().startActivity(intent);
        }
    }
}
