/*
 * Shows a company's description and a homepage button for the stock named in the launching intent.
 * It first checks the application-wide cached StockData. If that already holds a non-empty
 * description it fills the views at once; otherwise it starts a background fetch, and onDataLoaded
 * applies the result the same way. The dataLoaded flag tells onCreateOptionsMenu whether to put a
 * spinner on the refresh item or hide it, and onDataLoaded clears the spinner if the menu already
 * exists.
 */
package com.telderix.mobile.tsx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.resources.DataCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.Quote;
import app.model.StockData;
import app.task.DataFetchTask;

public class CompanyInfoActivity extends AppCompatActivity implements DataCallback {

	private TextView backgroundText;
	private Button homepageButton;
	/**
	 * Read by the homepage button's click handler when a click happens; it stays null until data
	 * has been shown.
	 */
	private Quote quote;
	private boolean dataLoaded=false;
	private MenuItem refreshItem;
	private FirebaseAnalytics analytics;

	@Override
	public void onDataLoaded(StockData data) {
		dataLoaded=true;
		quote=data.quote;
		backgroundText.setText(quote.description);
		homepageButton.setText(quote.homepage);
		// The menu may not exist yet; in that case onCreateOptionsMenu sees dataLoaded as true and
		// hides the item itself.
		if(refreshItem!=null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
	}
	
	@Override
	public void onImageLoaded(Bitmap data) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info);
        AdView mAdView=(AdView)findViewById(R.id.company_info_adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        analytics=FirebaseAnalytics.getInstance(this);
        
		Bundle b=getIntent().getExtras();
        String stockCode = b.getString("stock");
        String companyName=b.getString("name");
		Toolbar toolbar=(Toolbar)findViewById(R.id.my_toolbar);
		toolbar.setTitle(companyName);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		backgroundText=(TextView)this.findViewById(R.id.company_info_text_background);
		homepageButton=(Button)this.findViewById(R.id.company_info_btn_homepage);
		homepageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing if they come before the data arrives or if the quote has no
				// homepage.
				if(quote!=null && quote.homepage!=null) {
					Intent browseIntent=new Intent(Intent.ACTION_VIEW);
					browseIntent.setData(Uri.parse(quote.homepage));
					startActivity(browseIntent);
				}
			}
		});
		StockData sd=MyApplication.getCachedResponse();
		// Example: a cached quote whose description is null or "" starts a fetch, while any
		// non-empty text is shown at once without starting a task.
		if(sd.quote.description==null || sd.quote.description.isEmpty()) {
			this.dataLoaded=false;
			DataFetchTask task=new DataFetchTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "7", stockCode);
		} else {
			this.dataLoaded=true;
			quote=sd.quote;
			backgroundText.setText(quote.description);
			homepageButton.setText(quote.homepage);
		}

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "company_background");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.company_info, menu);
		refreshItem=menu.findItem(R.id.action_refresh);
		// dataLoaded is already true here if the cache was used in onCreate or the fetch finished
		// before the menu was built.
		if(!this.dataLoaded) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		} else {
			refreshItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
