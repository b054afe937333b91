/*
 * Shows a watchlist of stock quotes and rotates market index values through the toolbar.
 * QuotesFragment owns the list, and refreshQuotes starts a market-status request and a
 * DataFetchTask together. When data arrives, onDataLoaded moves the index symbols out of the list
 * into MainActivity.indexQuotes, and updateIndexValue then shows one of them per call.
 * WatchlistDialogFragment switches the active watchlist by writing MyApplication.watchlistId and
 * watchlistName, then asks the activity to refresh. The activity also applies night mode, gathers
 * ad consent, and routes drawer selections, and the fragment reads the static status strings that
 * onCreate fills.
 */
package com.telderix.mobile.tsx;

import app.adapter.QuoteAdapter;
import app.model.Quote;
import app.model.StockData;
import app.model.WatchlistStore;
import app.resources.DataCallback;
import app.resources.WidgetUpdater;
import app.storage.PortfolioStore;
import app.task.DataFetchTask;
import app.util.DividerItemDecoration;
import app.util.RequestQueueManager;
import app.util.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Hosts the quotes fragment under the tag MY_FRAGMENT, which updateSubtitleAndRefresh uses to find
 * it again, and owns the toolbar index ticker the fragment feeds.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Lists the active watchlist's quotes, supports pull-to-refresh and swipe-right-to-delete with
	 * a Snackbar undo, and pushes index quotes up to the activity.
	 */
	public static class QuotesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DataCallback, View.OnClickListener {

		private QuoteAdapter quoteAdapter;
		private SwipeRefreshLayout swipeRefreshLayout;
		/**
		 * Holds the last StockData received; its quotes list is mutated in place when index
		 * entries are moved out.
		 */
		private StockData quoteResponse;
		private List<Quote> quotes;
		private RecyclerView recyclerView;
		private RecyclerView.LayoutManager layoutManager;
		private MainActivity mainActivity;
		private TextView quoteDelayedView;
		/**
		 * Remembered by onSwiped so the Snackbar undo in onClick can reinsert the quote; only the
		 * most recent swipe is kept.
		 */
		private Quote selectedQuote;
		private int selectedPosition;
		/**
		 * Reused by onChildDraw on every frame instead of allocating a Paint per draw.
		 */
		private Paint paint = new Paint();

		private void addWatchlistEntry(String name, String symbol) {
			// A new PortfolioStore is built on each call, against the application context rather
			// than the fragment's activity.
			PortfolioStore portfolioStore = new PortfolioStore(MyApplication.getAppContext());
			portfolioStore.addToWatchlist(name, symbol);
		}

		private Quote fixQuoteName(Quote quote) {
			// Checks run in order and the first match wins; the early branches compare the symbol
			// after Utils.stripExtension, the later ones the full symbol.
			String baseSymbol = Utils.stripExtension(quote.symbol);
			if (".DJI".equals(baseSymbol)) {
				quote.name = "Dow Jones";
			} else if ("JX".equals(baseSymbol)) {
				quote.name = "S&P/TSX Venture";
			} else if ("FTSEMIB".equals(baseSymbol)) {
				quote.name = "FTSE MIB";
			} else if ("TAIEX".equals(baseSymbol)) {
				quote.name = "TAIEX";
			} else if (".INX".equals(baseSymbol)) {
				quote.name = "S&P 500";
			} else if (".IXIC".equals(baseSymbol)) {
				quote.name = "NASDAQ";
			} else if ("NI225".equals(baseSymbol)) {
				quote.name = "NIKKEI 225";
			} else if ("UKX".equals(baseSymbol)) {
				quote.name = "FTSE";
			} else if ("^GSPC".equals(baseSymbol)) {
				quote.name = "S&P 500";
			} else if ("^IXIC".equals(baseSymbol)) {
				quote.name = "NASDAQ";
			} else if ("^GSPTSE".equals(quote.symbol) || "OSPTX".equals(quote.symbol)) {
				quote.name = "S&P/TSX";
			} else if ("^SPCDNX".equals(quote.symbol)) {
				quote.name = "S&P/TSX Venture";
			} else if ("^NZ50".equals(quote.symbol)) {
				quote.name = "NZX 50";
			} else if ("GCJ16.CMX".equals(quote.symbol)) {
				quote.name = "Gold";
			} else if (quote.symbol.contains(".NYM")) {
				quote.name = "Crude Oil";
			} else if ("BZ=F".equals(quote.symbol)) {
				quote.name = "Brent Crude Oil";
			} else if ("^GSPC".equals(quote.symbol)) {
				quote.name = "S&P 500";
			} else if ("^IXIC".equals(quote.symbol)) {
				quote.name = "NASDAQ";
			}

			// The passed quote is renamed in place and the same object returned; a symbol matching
			// no branch keeps its existing name.
			return quote;
		}

		private void removeWatchlistEntry(String quoteSymbol) {
			PortfolioStore portfolioStore = new PortfolioStore(MyApplication.getAppContext());
			portfolioStore.removeFromWatchlist(quoteSymbol);
		}

		/**
		 * Moves each index symbol out of the given list, so the caller's list keeps only ordinary
		 * quotes. Example: [X, ^SPCDNX, ^GSPTSE] returns [^GSPTSE, ^SPCDNX] and leaves [X].
		 */
		private List<Quote> filterIndexQuotes(List<Quote> quotes) {
			List<Quote> indexQuotes = new ArrayList<>();

			Iterator<Quote> quoteIterator = quotes.iterator();
			while (quoteIterator.hasNext()) {
				Quote aQuote = quoteIterator.next();
				if (isIndexSymbol(aQuote.symbol)) {
					// The S&P/TSX symbols go to the front so the toolbar ticker starts with them
					// after a refresh.
					if ("^GSPTSE".equals(aQuote.symbol) || "OSPTX".equals(aQuote.symbol)) {
						indexQuotes.add(0, fixQuoteName(aQuote));
					} else {
						indexQuotes.add(fixQuoteName(aQuote));
					}
					// Removing through the iterator is required here; calling quotes.remove inside
					// this loop would throw ConcurrentModificationException.
					quoteIterator.remove();
				}
			}
			return indexQuotes;
		}

		/**
		 * Builds an anchored adaptive banner sized to the screen width in density-independent
		 * pixels.
		 */
		private AdSize createAdSize() {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			float widthPixels = displayMetrics.widthPixels;
			float density = displayMetrics.density;

			// Converts pixels to dp by dividing by density; example: 1080 px at density 3.0 gives
			// a 360 dp ad width.
			int adWidth = (int) (widthPixels / density);

			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
		}

		/**
		 * Symbols answering true go to the toolbar ticker instead of the list; a null symbol would
		 * throw at the contains call.
		 */
		private boolean isIndexSymbol(String symbol) {
			if ("^SPCDNX".equals(symbol)) {
				return true;
			} else if ("^GSPTSE".equals(symbol)) {
				return true;
			} else if ("USDCAD=X".equals(symbol)) {
				return true;
			} else if ("GCJ16.CMX".equals(symbol)) {
				return true;
			} else if ("CLJ16.NYM".equals(symbol)) {
				return true;
			} else if ("BZ=F".equals(symbol)) {
				return true;
			} else if (symbol.contains(".NYM")) {
				return true;
			} else if (".DJI".equals(symbol)) {
				return true;
			} else if (".INX".equals(symbol)) {
				return true;
			} else if (".IXIC".equals(symbol)) {
				return true;
			} else if ("JX".equals(symbol)) {
				return true;
			} else if ("NI225".equals(symbol)) {
				return true;
			} else if ("OSPTX".equals(symbol)) {
				return true;
			} else return false;
		}

		/**
		 * Stores the number in the arguments Bundle under section_number so it survives fragment
		 * recreation.
		 */
		public static QuotesFragment newInstance(int sectionNumber) {
			QuotesFragment fragment = new QuotesFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		private void loadMarketStatus() {
			String yahooMarketUrl = "https://ca.finance.yahoo.com/_finance_doubledown/api/resource/finance.market-time?bkt=finance-CA-en-CA-def&device=desktop&feature=canvassOffnet%2CnewContentAttribution%2CrelatedVideoFeatureOff%2CvideoNativePlaylist&intl=ca&lang=en-CA&partner=none&region=CA&site=finance&ver=0.102.134&returnMeta=true";

			// Volley delivers these listeners on the main thread, so the TextView can be updated
			// directly.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
			Request.Method.GET, yahooMarketUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String status = response.getJSONObject("data").getString("status");
							// While the status is YFT_MARKET_WILL_CLOSE the usual delay notice is
							// shown; any other status shows the server's own message.
							if ("YFT_MARKET_WILL_CLOSE".equals(status)) {
								// indexStatusText is static and shared with onDataLoaded, which
								// shows whatever value is current; if quotes arrive before this
								// response, the previous status text is shown until this line
								// runs.
								indexStatusText = quoteDelayText;
							} else {
								indexStatusText = response.getJSONObject("data").getString("message");
							}

							quoteDelayedView.setText(indexStatusText);
						} catch (Throwable t) {
							Log.e(TAG, "Mrkt Er:" + t.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On network failure indexStatusText is left unchanged.
						Log.e(TAG, "Market state err:" + volleyError.getMessage());
					}
				}
			);

			RequestQueueManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjectRequest);
		}


		/**
		 * Called back through DataCallback by the DataFetchTask started in refreshQuotes.
		 */
		@Override
		public void onDataLoaded(StockData stockData) {
			this.quoteResponse = stockData;

			quotes = quoteResponse.quotes;

			// An empty result turns the banner red with the not-available text and leaves the
			// toolbar ticker as it was.
			if (quotes.size() > 0) {
				quoteDelayedView.setText(indexStatusText);
				quoteDelayedView.setBackgroundColor(Color.parseColor("#2196F3"));

				// Update index values
				mainActivity.indexQuotes = filterIndexQuotes(quoteResponse.quotes);
				// Reset before showing so the index position stays below the size of the newly
				// assigned list.
				mainActivity.currentIndexPosition = 0;
				mainActivity.updateIndexValue(null);

				// filterIndexQuotes already removed the index entries from this same list, so the
				// adapter receives only the non-index quotes.
				quotes = quoteResponse.quotes;
			} else {
				quoteDelayedView.setText(dataNotAvailableText);
				quoteDelayedView.setBackgroundColor(Color.parseColor("#F44336"));
			}

			// The response is cached in MyApplication after both the empty and non-empty branches.
			MyApplication.setCachedResponse(quoteResponse);

			quoteAdapter.setQuotes(quotes);
			swipeRefreshLayout.setRefreshing(false);

			// After 1.5 seconds the adapter's resetPrices is called, once the new prices have been
			// on screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					quoteAdapter.resetPrices();
				}
			}, 1500);
		}

		@Override
		public void onAttach(Context activity) {
			super.onAttach(activity);
			try {
				// The host must be a MainActivity because onDataLoaded writes its index fields
				// directly; any other host gets a ClassCastException with a fuller message.
				mainActivity = ((MainActivity) activity);
			} catch (ClassCastException ex) {
				throw new ClassCastException(activity.toString() + " must implement onViewSelected");
			}
		}

		@Override
		public void onRefresh() {
			refreshQuotes();
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			// Inflate the layout for this fragment

			quotes = new ArrayList<>();
			// The adapter starts empty; refreshQuotes below fills it once the fetch returns.
			quoteAdapter = new QuoteAdapter(quotes);

			final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

			quoteDelayedView = (TextView) rootView.findViewById(R.id.main_quote_delayed);

			recyclerView = (RecyclerView) rootView.findViewById(R.id.main_list_view);
			recyclerView.setHasFixedSize(true);
			layoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);

			recyclerView.setAdapter(quoteAdapter);

			DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL_LIST);
			recyclerView.addItemDecoration(dividerItemDecoration);

			// Only right swipes are enabled and dragging to reorder is not (onMove returns false).
			ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
					return false;
				}

				@Override
				public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
					// Position is read before the removal, and the same index is used for the
					// store, the list and the notify call.
					int position = viewHolder.getAdapterPosition();

					selectedQuote = quoteAdapter.getQuote(position);
					selectedPosition = position;
					// The symbol leaves the persistent watchlist at once; the Snackbar undo writes
					// it back instead of delaying the delete.
					removeWatchlistEntry(selectedQuote.symbol);

					quotes.remove(position);
					recyclerView.getAdapter().notifyItemRemoved(position);

					Snackbar.make(rootView.findViewById(R.id.swipe_container),
						R.string.undo_delete,
						Snackbar.LENGTH_LONG)
					.setAction(R.string.undo_action, QuotesFragment.this)
					.show();
				}

				@Override
				public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
					Bitmap icon;
					if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

						View itemView = viewHolder.itemView;
						float height = (float) itemView.getBottom() - (float) itemView.getTop();
						float width = height / 3;

						// Background and icon are drawn only for rightward drags; the grey
						// rectangle runs from the item's left edge to x = dX.
						if (dX > 0) {
							paint.setColor(Color.parseColor("#A9A9A9"));
							RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
							c.drawRect(background, paint);
							icon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_delete);
							// The icon is a square one third of the row height, inset by one third
							// from the left and top. Example: a 150 px row gives a 50 px icon from
							// left+50 to left+100.
							RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
							c.drawBitmap(icon, null, icon_dest, paint);

						}
					}
					// The super call still draws the item itself translated by dX over the
					// background drawn above.
					super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				}
			};

			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
			itemTouchHelper.attachToRecyclerView(recyclerView);

			swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
			swipeRefreshLayout.setOnRefreshListener(this);
			// Starts the spinner 200 px above the top so it slides down into view.
			swipeRefreshLayout.setProgressViewOffset(false, -200, 16);

			// Runs during view creation, so the first load starts as soon as the fragment is
			// shown.
			refreshQuotes();

//>>>>>>>>>>>> Ad starts <<<<<<<<<<<<<

			FrameLayout adContainerView = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
			// Step 1: Create a AdView and set the ad unit ID.
			BaseAdView adView = new AdView(getActivity());
			// The ad view is added to its container before its unit id, size and request are set.
			adContainerView.addView(adView);
			adView.setAdUnitId(getString(R.string.admob_id));
			// Step 2: Set required information before loading Ad.
			AdRequest adRequest = new AdRequest.Builder().build();
			// The ad size must be set before loadAd is called.
			adView.setAdSize(createAdSize());
			// Step 3: Load Ad.
			adView.loadAd(adRequest);

//>>>>>>>>>>>> Ad ends <<<<<<<<<<<<<

			return rootView;
		}

		/**
		 * Undo for the Snackbar: restores the last swiped quote to the store and to the adapter at
		 * its old position.
		 */
		@Override
		public void onClick(View view) {
			// The symbol is passed for both the name and symbol arguments.
			addWatchlistEntry(selectedQuote.symbol, selectedQuote.symbol);
			quoteAdapter.addQuote(selectedQuote, selectedPosition);
		}


		/**
		 * Needs onCreateView to have run, since it uses swipeRefreshLayout; the spinner is stopped
		 * in onDataLoaded.
		 */
		public void refreshQuotes() {
			swipeRefreshLayout.setRefreshing(true);

			loadMarketStatus();

			// Runs on the thread pool so it does not wait behind other AsyncTasks; the second
			// argument is the watchlist chosen in WatchlistDialogFragment.
			new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", MyApplication.watchlistId);
		}

		private static final String TAG = QuotesFragment.class.getName();
	}

	/**
	 * Lets the user pick the active watchlist or open WatchlistActivity to manage lists.
	 */
	public static class WatchlistDialogFragment extends DialogFragment {
		private ListView watchlistListView;
		private Button manageButton;
		/**
		 * Each entry is an id and a name joined by a pipe; positions match the rows of the
		 * ListView.
		 */
		private List<String> watchlistItems;
		private MainActivity mainActivity;

		public final String tag = MainActivity.WatchlistDialogFragment.class.getName();

		public WatchlistDialogFragment() {
		}

		private List<String> getDisplayNames(List<String> items) {
			List<String> displayNames = new ArrayList<>();
			for (String item : items) {
				// The -1 limit keeps trailing empty fields; an entry without a pipe has no field 1
				// and throws ArrayIndexOutOfBoundsException.
				String[] split = item.split("\\|", -1);
				displayNames.add(split[1]);
			}
			return displayNames;
		}

		/**
		 * Rebuilds the adapter from WatchlistStore each time, so list positions stay in step with
		 * watchlistItems.
		 */
		private void loadWatchlist() {
			watchlistItems = WatchlistStore.getItems();

			List<String> itemsUi = getDisplayNames(watchlistItems);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.watchlist_select_item, itemsUi);
			watchlistListView.setAdapter(adapter);
		}

		@Override
		public void onAttach(Context activity) {
			super.onAttach(activity);
			this.mainActivity = (MainActivity)activity;
		}

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
			View rootView = layoutInflater.inflate(R.layout.dialog_watchlist, viewGroup, false);
			watchlistListView = (ListView) rootView.findViewById(R.id.watchlist_dialog_listview);
			manageButton = (Button) rootView.findViewById(R.id.watchlist_dialog_manage);

			Dialog dialog = getDialog();
			// The title feature must be requested before the dialog's content is shown, which is
			// why it is done while creating the view.
			dialog.getWindow().requestFeature(dialog.getWindow().FEATURE_NO_TITLE);

			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Reloading on resume picks up changes made in WatchlistActivity after returning from
			// it.
			loadWatchlist();
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			loadWatchlist();

			watchlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					String[] split = watchlistItems.get(position).split("\\|", -1);

					// Field 0 is the watchlist's id and field 1 its name, shown as the toolbar subtitle.
					MyApplication.watchlistId = split[0];
					MyApplication.watchlistName = split[1];

					// The activity reference comes from onAttach; the subtitle update and refresh
					// run only when it is set.
					if (mainActivity != null) {
						mainActivity.updateSubtitleAndRefresh();
					}
					// The dialog closes only after the new watchlist is stored and the refresh has
					// started.
					dismiss();
				}
			});

			manageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WatchlistActivity.class);
					startActivity(intent);
				}
			});
		}

	}

	private static final String TAG = MainActivity.class.getName();
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment navigationDrawerFragment;
	/**
	 * Static so the nested QuotesFragment can read them; onCreate fills them from string
	 * resources.
	 */
	static String dataNotAvailableText;
	static String quoteDelayText;
	/**
	 * Starts as the delay notice and is replaced by the market-status message from
	 * loadMarketStatus.
	 */
	static String indexStatusText;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private LayoutAnimationController fadeInLayoutAnimation;
	private LayoutAnimationController fadeOutLayoutAnimation;

	private Toolbar toolbar;
	private LinearLayout keyDataLayout;
	private TextView indexNameView;
	private TextView indexLastView;
	private TextView indexChangeView;
	private View indexIndicatorView;
	private FloatingActionButton addButton;

	private FirebaseAnalytics analytics;

	private ConsentInformation consentInformation;
	private boolean backPressedOnce = false;

	/**
	 * Written by QuotesFragment.onDataLoaded and cycled by updateIndexValue.
	 */
	List<Quote> indexQuotes = new ArrayList<>();
	private int currentIndexPosition = 0;
	/**
	 * Guards against MobileAds being initialized twice, since both the immediate consent check and
	 * the form callback can reach initializeAds.
	 */
	private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

	private void initializeAds() {
		// getAndSet returns the old value, so only the first caller continues past this check.
		if (adsInitialized.getAndSet(true)) {
			return;
		}

		MobileAds.initialize(this);
	}

	private void onConsentFormDismissed(FormError consentError) {
		if (consentError != null) {
			// Consent gathering failed
			Log.w(TAG, String.format("%s: %s",
				consentError.getErrorCode(),
				consentError.getMessage()));
		}

		// Ads start only if consent allows, whether or not the form reported an error.
		if (consentInformation.canRequestAds()) {
			initializeAds();
		}
	}

	/**
	 * Shows the form only when the consent SDK says it is required; the dismiss callback then
	 * decides on ads.
	 */
	private void loadAndShowConsentForm() {
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
			consentError -> MainActivity.this.onConsentFormDismissed(consentError));
	}

	private static void logConsentError(FormError consentError) {
		Log.w(TAG, String.format("%s: %s",
			consentError.getErrorCode(),
			consentError.getMessage()));
	}

	/**
	 * Applies the chosen watchlist name and refetches quotes when the quotes fragment is attached.
	 */
	private void updateSubtitleAndRefresh() {
		toolbar.setSubtitle(MyApplication.watchlistName);
		QuotesFragment quotesFragment = (QuotesFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
		if (quotesFragment != null && quotesFragment.isAdded()) {
			quotesFragment.refreshQuotes();
		}
	}

	/**
	 * Removes every plus and minus sign. Example: -0.52% becomes 0.52%, because the change value
	 * shown beside it already carries the sign.
	 */
	private String stripSigns(String value) {
		String strippedString;

		strippedString = value.replace("+", "");
		strippedString =strippedString.replace("-","");

		return strippedString;
	}

	private void setupConsent() {
		// Set tag for under age of consent. false means users are not under age
		// of consent.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
		.setTagForUnderAgeOfConsent(false)
		.build();

		// Request consent information
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// The update runs asynchronously; on success the form is loaded, and on failure the error
		// is only logged.
		consentInformation.requestConsentInfoUpdate(
			this,
			params,
			() -> MainActivity.this.loadAndShowConsentForm(),
			error -> MainActivity.logConsentError(error));

		// Checked right away so a consent stored from an earlier session starts ads without
		// waiting for the update above.
		if (consentInformation.canRequestAds()) {
			// Consent has already been gathered.
			initializeAds();
		}
	}

	private void showPrivacyPolicy() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Privacy Policy");
		String url = "file:///android_asset/privacy_policy.html";
		WebView wv = new WebView(this);
		wv.loadUrl(url);
		// Link taps load inside the same WebView rather than opening another app.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		builder.setView(wv);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		Intent intent;
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Only position 0 swaps the content fragment; the others start activities or show dialogs,
		// and positions outside 0 to 11 do nothing.
		switch (position) {
			case 0:
				// The MY_FRAGMENT tag lets updateSubtitleAndRefresh find this fragment later.
				fragmentManager.beginTransaction().replace(R.id.container, QuotesFragment.newInstance(0), "MY_FRAGMENT").commit();
				return;
			case 1:
				intent = new Intent(this, HoldingActivity.class);
				startActivity(intent);
				return;
			case 2:
				intent = new Intent(this, HeadlineActivity.class);
				intent.putExtra("stock", "");
				intent.putExtra("name", "");
				// These extras select the general headlines feed rather than news for a single
				// stock.
				intent.putExtra("type", "18");
				intent.putExtra("source", "google");
				startActivity(intent);
				return;
			case 3:
				intent = new Intent(this, CommodityActivity.class);
				startActivity(intent);
				return;
			case 4:
				intent = new Intent(this, CurrencyActivity.class);
				startActivity(intent);
				return;
			case 5:
				intent = new Intent(this, IndexActivity.class);
				startActivity(intent);
				return;
			case 6:
				intent = new Intent(this, ImportExportActivity.class);
				startActivity(intent);
				return;
			case 7:
				intent = new Intent(this, MyPreferenceActivity.class);
				startActivity(intent);
				return;
			case 8:
				showPrivacyPolicy();
				return;
			case 9:
				intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
				return;
			case 10:
				// Any exception while starting the mail intent is swallowed, so nothing happens
				// when no app can handle it.
				try {
					intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@apps.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, "Comments(TSX)");
					intent.setType("plain/text");
					startActivity(intent);
				} catch (Exception e) {

				}

				return;
			case 11:
				// As with mail, a failure to open the store listing is ignored.
				try {
					Uri uri = Uri.parse("market://details?id=com.telderix.mobile.tsx");
					intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return;
				} catch (Exception e) {

				}
		}
	}

	@Override
	public void onBackPressed() {
		// A second press within two seconds exits; a first press only arms the flag and shows a
		// hint.
		if (backPressedOnce) {
			super.onBackPressed();
		} else {
			backPressedOnce = true;
			Toast.makeText(MainActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

			// Clears the flag after 2000 ms, so a slower second press counts as a first press
			// again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		boolean isNightMode = preferences.getBoolean("night_mode", false);
		int nightMode = isNightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
		// Set before super.onCreate so the activity is created in the chosen mode; onResume calls
		// recreate when the preference changes.
		AppCompatDelegate.setDefaultNightMode(nightMode);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Consent is requested early, and ads start once it allows them.
		setupConsent();

		FirebaseApp.initializeApp(this);

		analytics = FirebaseAnalytics.getInstance(this);

		/**
		 * Handle action bar
		 */
		toolbar = (Toolbar)findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		// Runs before the subtitle and before any WatchlistDialogFragment reads
		// WatchlistStore.getItems.
		WatchlistStore.init();
		toolbar.setSubtitle(MyApplication.watchlistName);

		keyDataLayout = (LinearLayout)findViewById(R.id.toolbar_keydata);
		indexNameView = (TextView)findViewById(R.id.toolbar_index);
		indexLastView = (TextView)findViewById(R.id.toolbar_index_last);
		indexChangeView = (TextView)findViewById(R.id.toolbar_index_change);
		indexIndicatorView = findViewById(R.id.main_index_indi);

		// Tapping the index area advances the ticker to the next index quote.
		keyDataLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateIndexValue(null);
			}
		});

		/**
		 * Handle navigation drawer
		 */
		navigationDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(
		R.id.navigation_drawer);
		// Set up the drawer.
		navigationDrawerFragment.setUp(R.id.navigation_drawer,
		(DrawerLayout)findViewById(R.id.drawer_layout),
		toolbar);

		addButton = (FloatingActionButton)findViewById(R.id.main_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.logEvent("search", null);
// Perform action on click
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		Resources resources = getResources();
		quoteDelayText = resources.getString(R.string.quote_delay);
		dataNotAvailableText = resources.getString(R.string.data_not_available);
		// The banner shows the delay notice until a market-status response replaces it.
		indexStatusText = quoteDelayText;

		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(1000);
		fadeInAnimation.setFillAfter(true);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(fadeInAnimation);

		// Each child starts its fade 0.25 of the 1000 ms duration after the previous one, about
		// 250 ms apart.
		fadeInLayoutAnimation =
		new LayoutAnimationController(animationSet, 0.25f);

		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(1000);
		fadeOutAnimation.setFillAfter(true);
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(fadeOutAnimation);

		// The fade-out staggers children by 0.18 of the duration, about 180 ms.
		fadeOutLayoutAnimation =
		new LayoutAnimationController(animationSet, 0.18f);

		Bundle params = new Bundle();
		params.putString("item_category", "stock_quote");
		analytics.logEvent("view_item_list", params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflation is skipped while the drawer is open, and the add button is hidden to match.
		if (!navigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			addButton.setVisibility(View.VISIBLE);
		} else addButton.setVisibility(View.INVISIBLE);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_watchlist) {
			// Opening the watchlist picker does not return here; the call falls through to the
			// superclass handler.
			FragmentManager fm = this.getSupportFragmentManager();
			MainActivity.WatchlistDialogFragment watchlistDialogFragment = new MainActivity.WatchlistDialogFragment();
			watchlistDialogFragment.show(fm, "watchlist");
		}

		// Settings is consumed with no action of its own.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		navigationDrawerFragment.getDrawerToggle().syncState();
	}


	@Override
	public void onResume() {
		super.onResume();

		// watchlistChanged is cleared so it causes one refresh. adsEnabled is not cleared, so while
		// it is true every resume refreshes.
		if (MyApplication.watchlistChanged || MyApplication.adsEnabled) {
			MyApplication.watchlistChanged = false;

			updateSubtitleAndRefresh();
		}

		if (MyApplication.nightModeChanged) {
			MyApplication.nightModeChanged = false;
			// Recreating reruns onCreate, which reads the night_mode preference again and applies
			// it.
			recreate();
		}
	}

	/**
	 * Shows the next index quote on every call and wraps around. Example: with 3 quotes, calls
	 * show positions 0, 1, 2, 0. currentIndexPosition must be below the list size; onDataLoaded
	 * resets it to 0 when it swaps the list.
	 */
	public void updateIndexValue(View v) {
		// An empty or null list leaves the toolbar as it was, but the widget update below still
		// runs.
		if (indexQuotes != null && indexQuotes.size() > 0) {
			keyDataLayout.setLayoutAnimation(fadeOutLayoutAnimation);
			Quote aQuote = indexQuotes.get(currentIndexPosition++);
			indexNameView.setText(aQuote.name);
			indexLastView.setText(aQuote.lastPrice);
			indexChangeView.setText(aQuote.change + "(" + stripSigns(aQuote.changePercent) + ")");
			// Orange is the default for zero change and for a value that does not parse as a
			// number.
			int color = ContextCompat.getColor(this, R.color.price_orange);
			try {
				// Double.parseDouble accepts a leading plus sign. Example: +1.25 gives green,
				// -0.40 gives red, and a non-numeric value keeps orange.
				double netChange = Double.parseDouble(aQuote.change);
				if (netChange > 0) {
					color = ContextCompat.getColor(this, R.color.price_green);
				} else if (netChange < 0) {
					color = ContextCompat.getColor(this, R.color.price_red);
				}
			} catch (Exception ex) {}

			indexIndicatorView.setBackgroundColor(color);

			if (currentIndexPosition >= indexQuotes.size()) {
				currentIndexPosition = 0;
			}

			keyDataLayout.setLayoutAnimation(fadeInLayoutAnimation);
		}

		// Runs on every call, including when there are no index quotes to show.
		WidgetUpdater.update(this);
	}
}
