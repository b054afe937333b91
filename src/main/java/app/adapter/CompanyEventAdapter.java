/*
 * Turns a list of company events into list rows, each showing a date line and an event name.
 * getView inflates a company_event_item row only when no recycled view is offered, and keeps its
 * two TextViews in an EventHolder stored as the view's tag, so later binds skip the lookups.
 * setEvents swaps the list reference the adapter reads from and asks the attached list view to
 * redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telderix.mobile.tsx.R;

import app.model.CompanyEvent;

import java.util.List;

public class CompanyEventAdapter extends BaseAdapter {

    private static final String TAG = CompanyEventAdapter.class.getName();

    Context context;
    List<CompanyEvent> events;
    private LayoutInflater inflater;

    public CompanyEventAdapter(Context context, List<CompanyEvent> events) {
        this.context = context;
        this.events = events;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Replaces the list reference rather than copying items; notifyDataSetChanged makes the list
     * view call getCount and getView again against the new list.
     */
    public void setEvents(List<CompanyEvent> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so a recycled row is rebound without calling findViewById
     * again.
     */
    static class EventHolder {
        TextView date;
        TextView name;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CompanyEvent evt = events.get(position);
        EventHolder holder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is attached as the tag for later reuse.
        if (view == null) {

            view = inflater.inflate(R.layout.company_event_item, null);

            holder = new EventHolder();
            holder.date = (TextView)view.findViewById(R.id.event_item_date);
            holder.name = (TextView)view.findViewById(R.id.event_item_name);


            view.setTag(holder);


        } else {
            holder = (EventHolder)view.getTag();
        }

        // The color is set on every bind, not only on inflation, because a recycled row still
        // carries the color of the event it last showed.
        if (evt.important)
            holder.date.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_dark));
        else
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.DarkBlue));

        // The description is appended after a space and a null description becomes empty, so date
        // "D" with description "AGM" shows "D AGM" and with null shows "D " with a trailing space.
        holder.date.setText(evt.date + " " + (evt.description == null ? "" : evt.description));
        holder.name.setText(evt.name);

        return view;
    }

}
