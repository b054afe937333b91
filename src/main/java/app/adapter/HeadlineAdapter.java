/*
 * Renders news items as rows with a publish date, a title parsed from HTML and an HTML summary
 * that can contain inline images. Each row plays an animation when it is bound, and the direction
 * depends on whether the position is above or below the last one bound. Rows are reused through a
 * HeadlineHolder tag. Both getCount and isEmpty accept a null headline list.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderix.mobile.tsx.R;

import app.model.NewsItem;
import app.util.HtmlImageGetter;

import java.util.ArrayList;
import java.util.List;

public class HeadlineAdapter extends BaseAdapter {

    private Context context;
    private List<NewsItem> headlines;
    private List<NewsItem> links = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Starts at -1 so the first row bound, position 0, counts as moving forward and plays
     * up_from_bottom.
     */
    private int lastPosition = -1;
    /**
     * Read only when a row is first inflated, so it must be set before rows are created to affect
     * them; recycled rows keep the setting they were built with.
     */
    private boolean showLinks = true;


    public HeadlineAdapter(Context context, List<NewsItem> headlines) {
        this.context = context;
        this.headlines = headlines;
        inflater = LayoutInflater.from(context);
    }

    static class HeadlineHolder {
        TextView date;
        TextView content;
        TextView summary;
    }


    /**
     * Returns the raw item at the position, as getItem does, but typed as NewsItem.
     */
    public NewsItem getHeadline(int position) {
        return headlines.get(position);
    }

    public void setHeadlines(List<NewsItem> headlines) {
        this.headlines = headlines;
        notifyDataSetChanged();
    }

    public void setShowLinks(boolean showLinks) {
        this.showLinks = showLinks;
    }

    @Override
    public int getCount() {
        return headlines == null ? 0 : headlines.size();
    }

    @Override
    public Object getItem(int position) {
        return headlines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsItem item = getHeadline(position);

        View view = convertView;
        HeadlineHolder holder = null;
        if (view == null) {

            view = inflater.inflate(R.layout.headline_item, null);

            holder = new HeadlineHolder();

            holder.date = (TextView) view.findViewById(R.id.headline_text_date);
            holder.content = (TextView) view.findViewById(R.id.headline_text_content);
            holder.summary = (TextView) view.findViewById(R.id.headline_text_summary);

            // LinkMovementMethod makes links in the summary respond to taps. When showLinks is
            // false, the summary text is displayed but its links do not react.
            if (showLinks)
                holder.summary.setMovementMethod(LinkMovementMethod.getInstance());

            view.setTag(holder);

        } else {
            holder = (HeadlineHolder) view.getTag();
        }

        // Visibility is set in both branches because a recycled row may have hidden or shown the
        // date for its previous item.
        if (item.pubDate != null) {
            holder.date.setText(item.pubDate);
            holder.date.setVisibility(View.VISIBLE);
        }
        else holder.date.setVisibility(View.GONE);
        holder.content.setText(Html.fromHtml(item.title));
        if (item.description != null) {
            // A new image getter is created for each bind and tied to this row's summary view and
            // context; Html.fromHtml calls it for each img tag in the description.
            HtmlImageGetter imgGetter = new HtmlImageGetter(holder.summary, context);

            Spanned spanned = Html.fromHtml(item.description, imgGetter, null);

            holder.summary.setText(spanned);
            holder.summary.setVisibility(View.VISIBLE);
        } else {
            holder.summary.setVisibility(View.GONE);
        }


        // Scrolling forward from 4 to 5 plays up_from_bottom, and going back from 5 to 3 plays
        // down_from_top. A repeat bind of the same position is not greater than lastPosition, so
        // it also plays down_from_top.
        Animation animation =  AnimationUtils.loadAnimation(context,
                (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        lastPosition = position;

        return view;
    }

    @Override
    public boolean isEmpty() {
        return headlines == null || headlines.size() == 0;
    }
}
