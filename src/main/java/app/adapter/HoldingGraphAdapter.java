/*
 * Lists legend rows for a holdings chart, each built from one pipe-delimited string. The string
 * holds a palette index, a stock code, an amount and a percentage. The index selects a color
 * string from ColorPalette.colors that becomes the row's color swatch. Rows cannot be clicked and
 * are reused through a HoldingGraphHolder tag.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import app.util.ColorPalette;

import java.util.List;

public class HoldingGraphAdapter extends BaseAdapter {

    private static final String TAG = HoldingGraphAdapter.class.getName();

    Activity activity = null;
    private LayoutInflater inflater;
    private List<String> entries;

    public HoldingGraphAdapter(Activity act, List<String> ents) {
        this.activity = act;
        this.entries = ents;
        inflater = LayoutInflater.from(activity);
    }


    static class HoldingGraphHolder {
        TextView color;
        TextView stockCode;
        TextView amount;
        TextView percentage;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Entry format: "colorIndex|stockCode|amount|percentage"
        String s = entries.get(position);
        // A limit of -1 keeps trailing empty fields. "3|ABC|1000|" therefore yields four parts
        // with an empty percentage, not three, and parts[3] is still readable.
        String[] parts = s.split("\\|", -1);

        HoldingGraphHolder holder = null;
        if (view == null) {

            view = inflater.inflate(R.layout.holding_graph_item, null);

            holder = new HoldingGraphHolder();

            holder.color = (TextView)view.findViewById(R.id.holding_graph_item_color);
            holder.stockCode = (TextView)view.findViewById(R.id.holding_graph_item_stock_code);
            holder.amount = (TextView)view.findViewById(R.id.holding_graph_item_amount);
            holder.percentage = (TextView)view.findViewById(R.id.holding_graph_item_percentage);

            view.setTag(holder);


        } else {
            holder = (HoldingGraphHolder)view.getTag();
        }

        // For "2|ABC|1,500|12.5", the swatch takes palette entry 2 and the row shows "ABC",
        // "1,500" and "12.5%". The index must parse as an integer and fall inside the palette
        // array. The palette entry must also be a string Color.parseColor accepts, or this throws.
        int colorIndex = Integer.parseInt(parts[0]);
        holder.color.setBackgroundColor(Color.parseColor(ColorPalette.colors[colorIndex]));
        holder.stockCode.setText(parts[1]);
        holder.amount.setText(parts[2]);
        holder.percentage.setText(parts[3] + "%");

        return view;
    }

}
