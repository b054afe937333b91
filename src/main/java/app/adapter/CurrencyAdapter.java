/*
 * Renders currency quotes as rows that cannot be clicked, each with a flag, a currency label and
 * the exchange rate in both directions. The quote's symbol is split into a base code and a quote
 * code. The base code keys a static table holding a display name and a flag image file name from
 * the app's assets. lastPrice is shown as the forward rate, and its reciprocal, rounded to four
 * decimals, is shown as the inverse rate. Rows are recycled through a CurrencyHolder tag, but the
 * flag bitmap is decoded again from assets on every bind.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderix.mobile.tsx.MyApplication;
import com.telderix.mobile.tsx.R;

import app.model.Quote;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyAdapter extends BaseAdapter {

    private static final String TAG = CurrencyAdapter.class.getName();


    Activity activity = null;
    private LayoutInflater inflater;
    private List<Quote> quotes;

    public CurrencyAdapter(Activity act, List<Quote> quotes) {
        this.activity = act;
        this.quotes = quotes;
        inflater = LayoutInflater.from(activity);
    }


    // Currency code -> "name|flag asset file"
    private static Map<String, String> currencyInfo = buildCurrencyInfo();
    /**
     * Built once when the class loads, with fourteen entries. Each value is split on the pipe, so
     * part 0 is the name and part 1 is the asset file. These keys are the only base codes that
     * getCurrencyLabel and getFlagAsset can resolve.
     */
    private static Map<String, String> buildCurrencyInfo() {

        Map<String, String> result = new HashMap<>();

        result.put("USD", "US Dollar|us.png");
        result.put("CAD", "Canadian Dollar|ca.png");
        result.put("GBP", "British Pound|gb.png");
        result.put("EUR", "Euro|eu.png");
        result.put("HKD", "Hong Kong Dollar|hk.png");
        result.put("JPY", "Japanese Yen|jp.png");
        result.put("AUD", "Australian Dollar|au.png");
        result.put("NZD", "New Zealand Dollar|nz.png");

        result.put("CNY", "Chinese Yuan Renminbi|cn.png");
        result.put("SGD", "Singapore Dollar|sg.png");
        result.put("MYR", "Malaysia Ringgit|my.png");
        result.put("INR", "Indian Rupee|in.png");
        result.put("PHP", "Philippine Peso|ph.png");
        result.put("IDR", "Indonesian Rupiah|id.png");

        return result;
    }

    /**
     * Parses the rate string and takes its reciprocal. For example, from "USD", to "CAD" and rate
     * "1.2500" give 0.8, which prints as "1 CAD = 0.8000 USD". A rate that Double.parseDouble
     * cannot read throws NumberFormatException.
     */
    private static String formatInverseRate(String from, String to, String rate) {
        Double inverse = 1/Double.parseDouble(rate);

        return "1 " + to + " = " + rateFormat.format(inverse) + " " + from;
    }

    /**
     * Uses the rate string exactly as received, with no rounding, e.g. "1 USD = 1.2500 CAD".
     */
    private static String formatRate(String from, String to, String rate) {
        return "1 " + from + " = " + rate + " " + to;
    }

    /**
     * The pattern always prints at least one integer digit and exactly four decimals, so 0.8
     * becomes "0.8000" and 123.456789 becomes "123.4568".
     */
    private static DecimalFormat rateFormat = new DecimalFormat("#0.0000");

    /**
     * A symbol longer than five characters yields the characters at indexes 3 to 5, so "USDCAD"
     * gives "CAD". A symbol of five or fewer characters is returned whole, so "USD" stays "USD".
     */
    private static String getQuoteCode(String code) {
        if (code.length() > 5) return code.substring(3, 6);
        return code;
    }

    /**
     * Takes the first three characters, so "USDCAD" gives "USD". The symbol must have at least
     * three characters, or substring throws.
     */
    private static String getBaseCode(String code) {
        return code.substring(0, 3);
    }

    /**
     * Builds a label like "USD - US Dollar" from the code and the name part of its table entry.
     */
    private static String getCurrencyLabel(String code) {
        return code + " - " + currencyInfo.get(code).split("\\|", -1)[0];
    }

    /**
     * Returns the asset file part of the entry, e.g. "USD" gives "us.png".
     */
    private static String getFlagAsset(String code) {
        return currencyInfo.get(code).split("\\|", -1)[1];

    }

    static class CurrencyHolder {
        ImageView flag;
        TextView code;
        TextView to;
        TextView from;
    }

    /**
     * Every row is disabled, so the list does not treat rows as selectable or clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        Quote q = quotes.get(position);

        CurrencyHolder holder = null;
        if (view == null) {

            view = inflater.inflate(R.layout.currency_item, null);

            holder = new CurrencyHolder();

            holder.flag = (ImageView)view.findViewById(R.id.currency_item_flag);
            holder.code = (TextView)view.findViewById(R.id.currency_item_code);
            holder.to = (TextView)view.findViewById(R.id.currency_item_to);
            holder.from = (TextView)view.findViewById(R.id.currency_item_from);

            view.setTag(holder);

        } else {
            holder = (CurrencyHolder)view.getTag();
        }

        // The base code drives the label and the flag, while both rate lines are built from the
        // base code, the quote code and the raw last price.
        String fromCode = getBaseCode(q.symbol);
        String toCode = getQuoteCode(q.symbol);
        holder.code.setText(getCurrencyLabel(fromCode));
        holder.to.setText(formatRate(fromCode, toCode, q.lastPrice));
        holder.from.setText(formatInverseRate(fromCode, toCode, q.lastPrice));

        // The asset lookup and decode are inside try-with-resources, so the stream is closed. Any
        // failure, including a base code missing from the table, clears the image instead, so a
        // recycled row never keeps the previous currency's flag.
        AssetManager mngr = MyApplication.getAppContext().getAssets();
        try (InputStream is = mngr.open(getFlagAsset(fromCode))) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            holder.flag.setImageBitmap(bitmap);
        }catch (Exception e) {
            holder.flag.setImageBitmap(null);
        }

        return view;
    }


}
