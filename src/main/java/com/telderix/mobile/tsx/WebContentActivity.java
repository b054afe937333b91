/*
 * Shows a web page by fetching its HTML in the background and loading the result into a WebView.
 * The URL from the intent extras goes to PageFetchTask, and the HTML it returns arrives in
 * loadHtml. A WebChromeClient follows loading progress; at 100 percent it sets loaded and hides
 * the refresh item's progress view, and onCreateOptionsMenu uses loaded to decide whether to show
 * that view or hide the item.
 */
package com.telderix.mobile.tsx;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.resources.HtmlCallback;
import task.PageFetchTask;

public class WebContentActivity extends AppCompatActivity implements HtmlCallback {

    private WebView webView;
    private MenuItem refreshItem;
    /**
     * Set by the progress callback once a page finishes, and read when the menu is built.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Admob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        Bundle bundle = getIntent().getExtras();

        String type = bundle.getString("type");

        String url = bundle.getString("url");

        this.webView = (WebView) findViewById(R.id.web_content_webView);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(true);
        // A wide viewport with overview mode starts the page zoomed out to fit the screen width.
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);

        // Hide the refresh indicator once the page has finished loading
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                //Update the progress bar with page loading progress
                WebContentActivity.this.setProgress(progress * 100);
                // loaded is set here only when the menu item already exists.
                if(progress == 100 && refreshItem != null) {
                    loaded = true;
                    refreshItem.setActionView(null);
                    refreshItem.setVisible(false);
                }
            }
        });
        // Only the URL extra is used for the fetch.
        new PageFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {"1", url});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_content, menu);
        this.refreshItem = menu.findItem(R.id.action_refresh);
        // Shows a progress view while the page is still loading, or hides the item if loading
        // already finished.
        if(!loaded) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        else {
            this.refreshItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadHtml(String pageContent) {
        // The HTML is loaded from a string with an empty base URL, so relative links in it have no
        // page address to resolve against.
        this.webView.loadDataWithBaseURL("", pageContent, "text/html", "UTF-8", "");
    }

}
