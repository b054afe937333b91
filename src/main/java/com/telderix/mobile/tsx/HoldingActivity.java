/*
 * Lists the holdings of one portfolio account and shows their totals in a bottom sheet. Accounts
 * come from PortfolioStore as "code|name" strings that are split into parallel arrays backing the
 * toolbar spinner. Picking an account stores it on MyApplication and calls fetchHoldings, which
 * starts a DataFetchTask with this activity as callback. onDataLoaded keeps the returned StockData
 * as summary, fills the sheet and the single-figure label, hands the holdings to the adapter and
 * stops the refresh spinner. onResume reloads the accounts or the holdings when MyApplication
 * flags request it, and a tap on the summary cycles through six figures.
 */
package com.telderix.mobile.tsx;

import app.util.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HoldingAdapter;
import app.resources.DataCallback;
import app.storage.PortfolioStore;

import app.model.Holding;
import app.model.StockData;

import app.task.DataFetchTask;

public class HoldingActivity extends AppCompatActivity implements
		SwipeRefreshLayout.OnRefreshListener, DataCallback {

	private Spinner accountSpinner;

	/**
	 * These two arrays are index-aligned with each other and with the spinner positions, so
	 * position n maps to accountCodes[n] and accountNames[n].
	 */
	private String[] accountCodes;
	private String[] accountNames;
	private int selectedAccount;
	private Menu optionsMenu;

	private TextView marketValueText;
	private TextView unrealizedGainLossText;
	private TextView todayGainLossText;
	private TextView dividendText;
	private TextView investedAmountText;

	private TextView valueText;
	private TextView labelText;

	/**
	 * This holds the last result delivered to onDataLoaded. It is null until the first result
	 * arrives, so both summary update methods do nothing before that.
	 */
	private StockData summary;

	private List<Holding> holdings;
	private HoldingAdapter holdingAdapter;

	private SwipeRefreshLayout refreshLayout;

	private FloatingActionButton addButton;
	private FirebaseAnalytics analytics;

	/**
	 * Ranges from 0 to 5 and selects the figure in updateSummaryLabel; cycleSummaryMode wraps it
	 * from 5 back to 0.
	 */
	private int summaryMode = 0;
	/**
	 * When true, each fetch passes "Y" as its hide-zero argument. The value is saved in the
	 * "holding" preferences under "FILTER_REC".
	 */
	private boolean filterZeroHoldings = false;
	
	/**
	 * This field is static, so every instance of this activity shares it. Each fetch clears it,
	 * and each delivered result sets it.
	 */
	static boolean dataLoaded;

	/**
	 * loadAccounts must run first because the adapter wraps the accountNames array it fills. The
	 * action bar's themed context makes the dropdown match the toolbar styling.
	 */
	private ArrayAdapter<String> createAccountAdapter() {

		// Initializing an ArrayAdapter
		loadAccounts();

		ActionBar actionBar = getSupportActionBar();
		Context context = actionBar.getThemedContext();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item, accountNames);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

		return adapter;
	}
	
	private void loadAccounts() {
		
		PortfolioStore portfolioStore;
		
		portfolioStore = new PortfolioStore(this);
		portfolioStore.open();
		List<String> accounts = portfolioStore.getAccountList();
		portfolioStore.close();

		accountCodes = new String[accounts.size()];
		accountNames = new String[accounts.size()];
		
		int k = 0;
		for (String s : accounts) {
			// With a limit of -1, trailing empty fields are kept, so "A1|" gives a code of "A1"
			// and an empty name. Each entry needs at least one "|" so that arr[1] exists.
			String[] arr = s.split("\\|", -1);
			
			accountCodes[k] = arr[0];
			accountNames[k] = arr[1];
			k = k +1;				
		}		
	}
	
	/**
	 * Any "-" anywhere in the text leaves it unchanged. Otherwise a "+" is prefixed, so "12.50"
	 * becomes "+12.50" and a zero such as "0.00" becomes "+0.00".
	 */
	private String withSign(String value) {
		
		if (value.indexOf("-") > -1) {
			return value;
		}
		else {
			return "+" + value;
		}
		
	}

	private void bindSummaryViews() {
		marketValueText = findViewById(R.id.holding_sheet_market_value);
		unrealizedGainLossText = findViewById(R.id.holding_sheet_unrealized_gainloss);
		todayGainLossText = findViewById(R.id.holding_sheet_today_gainloss);
		dividendText = findViewById(R.id.holding_sheet_dividend);
		investedAmountText = findViewById(R.id.holding_sheet_invested_amount);
		labelText = findViewById(R.id.holding_summary_label);
		valueText = findViewById(R.id.holding_summary_value);
	}

	private void setupAccountSpinner() {
		accountSpinner = (Spinner) findViewById(R.id.toolbar_spinner);

		// Setting the ArrayAdapter data on the Spinner
		accountSpinner.setAdapter(createAccountAdapter());

		accountSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							final View view, int position, long id) {

						// Android's Spinner also reports its initial selection after layout.
						// onCreate starts no fetch itself, so this callback is what loads the
						// first data.
						selectedAccount = position;

						// The chosen account is kept on MyApplication so other screens can read
						// it.
						MyApplication.accountId = accountCodes[position];
						MyApplication.accountName = accountNames[position];

						refreshHoldings();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	private void updateSummaryValues() {
		if (summary != null) {
			marketValueText.setText(Utils.marketCapFormat.format(summary.marketValue));
			// The signed amount is followed directly by the percentage in parentheses with no
			// space, for example "+1,200" and "5%" give "+1,200(5%)".
			unrealizedGainLossText.setText(withSign(Utils.marketCapFormat.format(summary.unrealizedGainLoss)) + "(" + Utils.percentFormat.format(summary.unrealizedGainLossPct) + ")");
			todayGainLossText.setText(withSign(Utils.marketCapFormat.format(summary.todayGainLoss)));
			dividendText.setText(Utils.marketCapFormat.format(summary.dividend));
			investedAmountText.setText(Utils.marketCapFormat.format(summary.investedAmount));
		}
	}

	private void updateSummaryLabel() {
		Resources r = getResources();

		if (summary != null) {
			
			// A summaryMode outside 0 to 5 matches no case and leaves the label and value
			// unchanged.
			switch (summaryMode) {

			case 0:
				labelText.setText(r.getString(R.string.port_market_value));
				valueText.setText(Utils.marketCapFormat.format(summary.marketValue));
				break;

			case 1:
				labelText.setText(r.getString(R.string.port_unrealized_gainloss));
				valueText.setText(withSign(Utils.marketCapFormat.format(summary.unrealizedGainLoss)));
				break;

			case 2:
				labelText.setText(r.getString(R.string.port_unrealized_gainloss_p));
				valueText.setText(withSign(Utils.percentFormat.format(summary.unrealizedGainLossPct)));
				break;

			case 3:
				labelText.setText(r.getString(R.string.port_today_gainloss));
				valueText.setText(withSign(Utils.marketCapFormat.format(summary.todayGainLoss)));
				break;

			case 4:
				labelText.setText(r.getString(R.string.port_dividend_received));
				valueText.setText(Utils.marketCapFormat.format(summary.dividend));
				break;
				
			case 5:
				labelText.setText(r.getString(R.string.port_invested_amount));
				valueText.setText(Utils.marketCapFormat.format(summary.investedAmount));
				break;
			}
		}
	}

	@Override
	public void onDataLoaded(StockData data) {
		dataLoaded = true;
		
		// summary must be assigned before the two update calls, because both read the field rather
		// than the parameter.
		summary = data;

		updateSummaryValues();
		updateSummaryLabel();

		holdings = summary.holdings;
		holdingAdapter.setHoldings(holdings);

		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onImageLoaded(Bitmap image) {

	}

	@Override
	public void onRefresh() {
		// A swipe passes "Y" as the clear-cache argument, so it asks for fresh data; spinner
		// changes and onResume pass "N" through refreshHoldings.
		fetchHoldings("Y");
	}

	public void refreshHoldings() {
		fetchHoldings("N");
	}

	public void fetchHoldings(String clearCache) {
		// Clearing this flag here stops onResume from triggering a second fetch for a change that
		// this fetch already covers.
		MyApplication.transactionsChanged = false;
		HoldingActivity.dataLoaded = false;
		
		// The swipe indicator is shown for every fetch, not only swipe-started ones, and
		// onDataLoaded clears it.
		refreshLayout.setRefreshing(true);

		String hideZeroHolding = filterZeroHoldings ? "Y" : "N";
		new DataFetchTask(this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, "5", hideZeroHolding, clearCache);
	}

	public void cycleSummaryMode() {
		summaryMode = summaryMode + 1;

		// For example, a tap when the mode is 5 gives 6, which wraps to 0 and shows market value
		// again.
		if (summaryMode > 5) {
			summaryMode = 0;
		}

		updateSummaryLabel();
		holdingAdapter.rotate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holding);

		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(myToolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(false);

		// This must follow setSupportActionBar, because createAccountAdapter takes its context
		// from getSupportActionBar().
		setupAccountSpinner();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		analytics = FirebaseAnalytics.getInstance(this);

		addButton = (FloatingActionButton) findViewById(R.id.holding_fab_add);
		addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	analytics.logEvent("add_trx_from_holding", null);

            	Intent intent = new Intent(HoldingActivity.this, SearchActivity.class);
            	intent.putExtra("search_type", "A");
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SearchActivity in the task and
                // finishes any activities above it, so repeated adds do not stack search screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
            }
       });

		View sheetView = findViewById(R.id.bottom_sheet_holding);
		BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);
		behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            	// The button shrinks as the sheet opens: an offset of 0 (collapsed) keeps full
            	// size, 0.5 gives half size and 1 (expanded) gives zero. A duration of 0 makes it
            	// follow the drag at once.
            	addButton.animate()
                .scaleX(1 - slideOffset)
                .scaleY(1 - slideOffset)
                .setDuration(0)
                .start();
            }
        });

		// The views must be bound before any update. On a fresh create summary is still null, so
		// updateSummaryValues sets nothing here.
		bindSummaryViews();		
		updateSummaryValues();
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.holding_swipe_container);
		refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
		refreshLayout.setOnRefreshListener(this);
		// The indicator starts 200 pixels above the top, hidden, and settles 16 pixels down while
		// refreshing.
		refreshLayout.setProgressViewOffset(false, -200, 16);
		
		// The adapter starts on an empty list; onDataLoaded later swaps in the fetched holdings.
		holdings = new ArrayList<Holding>();		
		holdingAdapter = new HoldingAdapter(this, holdings);

		ListView mListView = findViewById(R.id.holding_list_view);
		mListView.setAdapter(holdingAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {

				Holding holding = (Holding) holdingAdapter.getItem(position);
				
				Intent trxIntent = new Intent(HoldingActivity.this, TrxHistoryActivity.class);
				trxIntent.putExtra("stock", holding.stockCode);
				trxIntent.putExtra("code", holding.stockCode);
				trxIntent.putExtra("exchange", holding.exchange);
				// The figures are formatted here, so TrxHistoryActivity receives display strings
				// rather than numbers.
				trxIntent.putExtra("on_hand", Utils.volumeFormat.format(holding.quantity));
				trxIntent.putExtra("avg_price", Utils.priceFormat.format(holding.avgCost));
				trxIntent.putExtra("invested_value", Utils.currencyFormat.format(holding.totalCost));
				trxIntent.putExtra("realized_gainloss", Utils.currencyFormat.format(holding.realizedProfit));
				trxIntent.putExtra("total_dividend", Utils.currencyFormat.format(holding.dividendTotal));

				startActivity(trxIntent);
			}
		});

		SharedPreferences holdingPreference = getSharedPreferences("holding", Context.MODE_PRIVATE);
		// Restores the saved filter choice, which defaults to false when it was never saved.
		filterZeroHoldings = holdingPreference.getBoolean("FILTER_REC", false);
		
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "holding");
		
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.holding, menu);		

		MenuItem item = menu.findItem(R.id.action_filter);
		// The icon reflects the restored filter state; onOptionsItemSelected swaps it on each
		// toggle.
		item.setIcon(ContextCompat.getDrawable(this, filterZeroHoldings ? R.drawable.ic_menu_sort_by_size_on
                : R.drawable.ic_menu_sort_by_size));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		String msg;

		switch (id) {
		case R.id.action_manage:
			Intent watchlistIntent = new Intent(this, WatchlistActivity.class);
			startActivity(watchlistIntent);
			break;

		case R.id.action_filter:
			filterZeroHoldings = !filterZeroHoldings;

			if (filterZeroHoldings) {
				item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_sort_by_size_on));
				msg = "Hide zero holding records";
			}
			else {
				item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_sort_by_size));
				msg = "Show all holding records";
			}

			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			// The record set changes with the filter, so the fetch passes "Y" to clear the cache.
			// commit() then writes the preference synchronously.
			fetchHoldings("Y");

			SharedPreferences holdingPreference = getSharedPreferences("holding", Context.MODE_PRIVATE);
			holdingPreference.edit().putBoolean("FILTER_REC", filterZeroHoldings).commit();
			break;

		case R.id.action_chart:
			// HoldingGraphActivity gets no extras, so the current list is placed on the shared
			// cached response instead.
			MyApplication.getCachedResponse().holdings = holdings;
			
			Intent chartIntent = new Intent(this, HoldingGraphActivity.class);
			startActivity(chartIntent);
			break;
			
		case android.R.id.home:
			// NavUtils.navigateUpFromSameTask goes to the parent activity declared in the
			// manifest.
			androidx.core.app.NavUtils.navigateUpFromSameTask(this);
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (MyApplication.refreshRequested) {
			MyApplication.refreshRequested = false;
			// A new adapter replaces the account list when accounts may have changed. The spinner
			// then reports a selection again, which refetches.
			accountSpinner.setAdapter(createAccountAdapter());
		}

		if (MyApplication.transactionsChanged || MyApplication.adsEnabled) {
			// Both flags are cleared before reloading, so a later resume does not fetch again
			// unless something sets them anew.
			MyApplication.transactionsChanged = false;
			MyApplication.adsEnabled = false;

			refreshHoldings();
		}
	}

	/**
	 * The single View parameter fits the signature Android requires for a handler set through a
	 * layout onClick attribute.
	 */
	public void onSwitchData(View view) {
		cycleSummaryMode();
	}

}
