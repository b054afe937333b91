package task;

import android.os.AsyncTask;

import app.finance.TmxHeadlines;
import app.resources.HtmlCallback;

/** Params "1", url: the article text behind a release link. */
public class PageFetchTask extends AsyncTask<String, Void, String> {
    private final HtmlCallback callback;

    public PageFetchTask(HtmlCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return TmxHeadlines.fetchArticleText(params[1]);
    }

    @Override
    protected void onPostExecute(String page) {
        callback.loadHtml(page);
    }
}
