/*
 * Shows one stock's quote and a price-and-volume chart. onCreate reads the code, exchange and
 * other extras from the launching Intent and sets up the toolbar, banner ad, swipe-refresh and
 * chart-range buttons, then loadQuote starts two background tasks with this activity as their
 * callback. DataFetchTask answers through onDataLoaded, which keeps the first returned Quote, and
 * bindQuote fills the text views and colours the header by the sign of the change. ChartDataTask
 * answers through onChartDataLoaded, which drawChart turns into a two-axis time chart. The
 * chartRange field is shared state: onClick sets it, the load methods send it to the chart task,
 * and drawChart and getDateFormat read it when rendering.
 */
package com.telderix.mobile.tsx;

import app.resources.DataCallback;
import callback.TaskListener;
import app.util.Utils;
import app.storage.PortfolioStore;
import app.model.Quote;
import app.model.StockData;
import task.ChartDataTask;
import app.task.DataFetchTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuoteDetailActivity extends AppCompatActivity implements DataCallback, TaskListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  private static final String TAG = QuoteDetailActivity.class.getName();
  private Toolbar toolbar;
  /**
   * Null until the first onDataLoaded that returns at least one quote; the menu handler and the
   * add button check it before reading symbol, name or price.
   */
  private Quote quote;
  private FirebaseAnalytics analytics;
  /**
   * Stays null until onCreateOptionsMenu runs, so updateFavouriteIcon must tolerate being called
   * before the menu exists.
   */
  private Menu menu;
  private SwipeRefreshLayout swipeRefresh;
  /**
   * Symbol from the Intent. It is the toolbar title, the argument to both fetch tasks and the key
   * for the watchlist lookup.
   */
  private String code;
  /**
   * Only forwarded to ChartActivity; the T button does nothing when the Intent carried no "number"
   * extra.
   */
  private String number;
  private String exchange;
  private String lastPrice;
  private String priceChange;
  private String percChange;
  /**
   * Mirrors watchlist membership. The favourite menu action flips it, and updateFavouriteIcon
   * overwrites it with what PortfolioStore reports.
   */
  private boolean favourite = false;
  private String where;
  private boolean fromPortfolio = false;
  private TextView companyNameText;
  private TextView openText;
  private TextView prevCloseText;
  private TextView lastText;
  private TextView changeText;
  private TextView changePercentText;
  private TextView volumeText;
  private TextView avgVolumeText;
  private TextView dayHighText;
  private TextView dayLowText;
  private TextView yearHighText;
  private TextView yearLowText;
  private TextView marketCapText;
  private TextView peText;
  private TextView epsText;
  private TextView lastTradedTimeText;
  private RelativeLayout detailPanel;
  private LinearLayout chartLayout;
  private ProgressBar progressBar;
  private Button button1D;
  private Button button1M;
  private Button button6M;
  private Button button1Y;
  private Button button5Y;
  private Button button5D;
  private Button buttonMax;
  private Button buttonChartT;
  private FloatingActionButton addFab;
  private int chartRange = 0; // 0=Intraday; 1=5-day; 2=1 month; 3=6-month; 4=1-year; 5=5-Year; 6=Max

  /**
   * Converts the screen width from pixels to density-independent units for the adaptive banner.
   * For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392.
   */
  private AdSize getAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);    
    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    int adWidth = (int) (widthPixels / density);    
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }
  
  /**
   * Requires an Intent with extras; every value is read from that bundle before any view is
   * touched.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quote_detail);
    Bundle extras = getIntent().getExtras();
    code = extras.getString("code");
    number = extras.getString("number");
    lastPrice = extras.getString("last_price");
    priceChange = extras.getString("price_change");
    percChange = extras.getString("perc_change");
    where = extras.getString("where");
    exchange = extras.getString("exchange");
    toolbar = (Toolbar) findViewById(R.id.my_toolbar);    
    toolbar.setTitle(code);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ColorDrawable actionBarColor = new ColorDrawable(Color.parseColor("#9E9E9E"));
    getSupportActionBar().setBackgroundDrawable(actionBarColor);
    // Replaces the shared cached quote on the application object with an empty Quote before this
    // screen loads its own.
    MyApplication.getCachedResponse().quote = new Quote();
    final ViewGroup adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
    AdView mAdView = new AdView(this);
    mAdView.setAdUnitId(getString(R.string.admob_id));
    adContainer.addView(mAdView);    
    AdRequest adRequest = new AdRequest.Builder().build();    
    // The size and ad unit id must both be set before loadAd, because an AdView cannot load
    // without them.
    mAdView.setAdSize(getAdSize());
    mAdView.loadAd(adRequest);    
    analytics = FirebaseAnalytics.getInstance(this);    
    Utils.disablePermanentMenuKey(this);
    fromPortfolio = false;
    // fromPortfolio becomes true only when the "where" extra is exactly "p"; a missing extra
    // leaves it false.
    if ("p".equals(where)) {
      fromPortfolio = true;
    }
    swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_quote_detail);
    swipeRefresh.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, 
            android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
    swipeRefresh.setOnRefreshListener(this);
    // Starts the refresh spinner 200 px above the top of the layout and lets it rest 16 px down.
    swipeRefresh.setProgressViewOffset(false, -200, 16);
    addFab = (FloatingActionButton) findViewById(R.id.quote_detail_fab_add);
    button1D = (Button) findViewById(R.id.quote_detail_btn_chart_1D);
    button5D = (Button) findViewById(R.id.quote_detail_btn_chart_5D);
    button1M = (Button) findViewById(R.id.quote_detail_btn_chart_1M);
    button6M = (Button) findViewById(R.id.quote_detail_btn_chart_6M);
    button1Y = (Button) findViewById(R.id.quote_detail_btn_chart_1Y);
    button5Y = (Button) findViewById(R.id.quote_detail_btn_chart_5Y);
    buttonMax = (Button) findViewById(R.id.quote_detail_btn_chart_MAX);
    buttonChartT = (Button) findViewById(R.id.quote_detail_btn_chart_T);
    addFab.setOnClickListener(this);
    button1D.setOnClickListener(this);
    button1M.setOnClickListener(this);
    button6M.setOnClickListener(this);
    button1Y.setOnClickListener(this);
    button5Y.setOnClickListener(this);
    button5D.setOnClickListener(this);
    buttonMax.setOnClickListener(this);
    buttonChartT.setOnClickListener(this);
    // A neutral grey status bar is shown until bindQuote recolours it by the price change.
    setStatusBarColor(ContextCompat.getColor(this, R.color.price_grey_dark));
    // The views must be found before loadQuote, since the task callbacks call bindQuote and
    // drawChart, which write into these views.
    findViews();
    loadQuote();
    Bundle shareParams = new Bundle();
    shareParams.putString("item_category", "quote_detail");
    analytics.logEvent("view_item_list", shareParams);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is kept so updateFavouriteIcon can update the star later, after the watchlist
    // changes.
    this.menu = menu;
    getMenuInflater().inflate(R.menu.quote_detail, menu);
    updateFavouriteIcon();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Before a quote has loaded, every item is swallowed, including the home/up item, so the
    // screen cannot be left through the toolbar arrow until data arrives.
    if (quote == null) {
      return true;
    }
    Intent i;
    switch (item.getItemId()) {
      case R.id.action_stock_tweets:
        i = new Intent(this, StockTweetsActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case R.id.action_note:
        i = new Intent(this, NoteActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case R.id.action_favourite:
        if (quote != null) {
          favourite = !favourite;
          PortfolioStore provider = new PortfolioStore(this);
          String msg = "";
          if (favourite) {
            provider.addToWatchlist(quote.symbol, quote.symbol);
            msg = " added to Watchlist";
          } else {
            provider.removeFromWatchlist(quote.symbol);
            msg = " removed from Watchlist";
          }
          // The shared flag on the application class is raised after both an add and a remove, and
          // updateFavouriteIcon then rereads membership from the store instead of trusting the
          // flipped field.
          MyApplication.watchlistChanged = true;
          updateFavouriteIcon();
          Toast.makeText(this, quote.symbol + msg, Toast.LENGTH_LONG).show();
        }
        return true;
      case R.id.action_company_info:
        i = new Intent(this, CompanyInfoActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case R.id.action_market_pulse:
        i = new Intent(this, MarketPulseActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case R.id.action_financial_statistics:
        i = new Intent(this, FinStatisticActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case R.id.action_dividends:
        i = new Intent(this, DividendActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case R.id.action_officers:
        i = new Intent(this, OfficerActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      // The income statement, balance sheet and cash flow items all open StatementActivity and
      // differ only in the "type" extra.
      case R.id.action_income_statement:
        i = new Intent(this, StatementActivity.class);
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);
        i.putExtra("type", "15");
        startActivity(i);
        return true;
      case R.id.action_balance_sheet:
        i = new Intent(this, StatementActivity.class);
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);
        i.putExtra("type", "16");
        startActivity(i);
        return true;
      case R.id.action_cash_flow:
        i = new Intent(this, StatementActivity.class);
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);
        i.putExtra("type", "17");
        startActivity(i);
        return true;
      // Both headline items open HeadlineActivity; the "source" extra is the only difference
      // between them.
      case R.id.action_headlines:
        i = new Intent(this, HeadlineActivity.class);
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);
        i.putExtra("source", "yahoo");
        startActivity(i);
        return true;
      case R.id.action_google_headlines:
        i = new Intent(this, HeadlineActivity.class);
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);
        i.putExtra("source", "google");
        startActivity(i);
        return true;
      case R.id.action_company_event:
        i = new Intent(this, CompanyEventActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case R.id.action_recent_price:
        i = new Intent(this, HistoricPriceActivity.class);        
        i.putExtra("stock", quote.symbol);
        i.putExtra("name", quote.name);        
        startActivity(i);
        return true;
      case android.R.id.home:
        finish();        
        return true;
      default:        
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Walks the price, volume and date lists in parallel, using the price list's length. A failing
   * index or value is skipped silently. If the price add succeeds but the volume read then throws,
   * the price point stays without a matching volume point.
   */
  private void drawChart(StockData chartData) {
    // The second constructor argument picks the y-axis scale: 0 for price and 1 for volume. These
    // indexes match the dataset and renderer slots below.
    ChartSeries priceSeries = new ChartSeries("", 0);
    ChartSeries volumeSeries = new ChartSeries("", 1);
    Quote q = chartData.quote;
    List<Float> values = q.chartPrices;
    List<Float> volume = q.chartVolumes;
    List<Date> dates = q.chartDates;
    for (int i = 0; i < values.size(); i++) {
      try {
        priceSeries.add(dates.get(i), values.get(i));
        volumeSeries.add(dates.get(i), volume.get(i));
      } catch (Throwable ex) {
        
      }
    }
    // Intraday x-axis ends at 16:05 on the day of the last data point
    Calendar todayClose = Calendar.getInstance();    
    // The series stores x-values as epoch milliseconds, so the largest x converts straight back to
    // the Date of the last point.
    todayClose.setTime(new Date((long) priceSeries.getMaxX()));
    todayClose.set(Calendar.HOUR_OF_DAY, 16);
    todayClose.set(Calendar.MINUTE, 5);
    todayClose.set(Calendar.SECOND, 0);
    todayClose.set(Calendar.MILLISECOND, 0);    

    // The padding is one fifth of the gap between getMaxY() and getMinY(). With 12.0 and 10.0 it is 0.4, which
    // gives 12.4 above and 9.6 below. When the two are equal the padding is zero.
    double priceLimit = (priceSeries.getMaxY() - priceSeries.getMinY()) / 5;
    double topValue = priceSeries.getMaxY() + priceLimit;    
    double bottomValue = priceSeries.getMinY() - priceLimit;
    // This is eight times getMaxY() of the volume series, so 1,000 gives 8,000.
    double topVol = volumeSeries.getMaxY() * 8;
    
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    dataset.addSeries(0, priceSeries);
    dataset.addSeries(1, volumeSeries);
    XYSeriesRenderer renderer = new XYSeriesRenderer();
    renderer.setLineWidth(1.0f);
    renderer.setColor(Color.DKGRAY);    
    // BOUNDS_ALL shades the whole area between the line and the axis. The fill colour depends on
    // night mode so the chart contrasts with either theme.
    XYSeriesRenderer.FillOutsideLine priceFill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
    
    if (Utils.isNightMode()) {
      priceFill.setColor(Color.parseColor("#757575"));
    } else {
      priceFill.setColor(Color.parseColor("#C2CBCE"));
    }
    
    renderer.addFillOutsideLine(priceFill);
    XYSeriesRenderer volumeRenderer = new XYSeriesRenderer();
    volumeRenderer.setColor(Color.DKGRAY);
    XYSeriesRenderer.FillOutsideLine volumeFill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
    volumeFill.setColor(Color.parseColor("#9D9D93"));
    volumeRenderer.addFillOutsideLine(volumeFill);
    volumeRenderer.setLineWidth(2.0f);
    // Two scales are requested so that y-axis index 1 exists for the separate volume range.
    XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer(2);
    multiRenderer.addSeriesRenderer(0, renderer);
    multiRenderer.addSeriesRenderer(1, volumeRenderer);
    // An alpha of 0 makes the margin area transparent, so the layout background shows around the
    // plot.
    multiRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));    
    int colorValue = Color.BLACK;
    if (Utils.isNightMode()) {
      colorValue = Color.WHITE;
    }    
    multiRenderer.setPanEnabled(false, false);
    multiRenderer.setAxesColor(colorValue);
    multiRenderer.setLabelsColor(colorValue);
    multiRenderer.setXLabelsColor(colorValue);
    
    multiRenderer.setYLabelsColor(0, colorValue);
    // The volume scale's labels are transparent, so only price values appear on the y-axis while
    // the volume area still draws.
    multiRenderer.setYLabelsColor(1, Color.TRANSPARENT);
    
    multiRenderer.setLabelsTextSize(Utils.spToPx(11));    
    multiRenderer.setXLabels(6); 
    // The volume axis runs from 0 to eight times the peak volume, so the tallest volume point
    // reaches one eighth of the plot height and stays under the price line.
    multiRenderer.setYAxisMax(topValue, 0);
    multiRenderer.setYAxisMin(bottomValue, 0);
    multiRenderer.setYAxisMax(topVol, 1);
    multiRenderer.setYAxisMin(0, 1);
    multiRenderer.setShowGrid(true);
    multiRenderer.setShowLegend(false);
    // Only the intraday range pins the right edge to 16:05. The other ranges keep the axis span
    // computed from the data.
    if (chartRange == 0) {
      multiRenderer.setXAxisMax(todayClose.getTimeInMillis(), 0);
      multiRenderer.setXAxisMax(todayClose.getTimeInMillis(), 1);
    }
    multiRenderer.setInScroll(true);
    // The label pattern comes from getDateFormat, so it must agree with chartRange at the moment
    // of drawing.
    GraphicalView chartView = ChartFactory.getTimeChartView(this, dataset, multiRenderer, getDateFormat());
    // The new chart replaces any earlier one instead of stacking under it. The progress bar shown
    // by loadChart is hidden here.
    progressBar.setVisibility(View.INVISIBLE);
    chartLayout.removeAllViews();
    chartLayout.addView(chartView);
  }

  @Override
  public void onImageLoaded(Bitmap bitmap) {
    
  }

  @Override
  public void onDataLoaded(StockData data) {
    if (data.quotes.size() > 0) {
      quote = data.quotes.get(0);
      bindQuote();
    }
    swipeRefresh.setRefreshing(false);
  }

  @Override
  public void onRefresh() {
    loadQuote();
  }

  @Override
  public void onChartDataLoaded(StockData data) {
    drawChart(data);
  }

  /**
   * Patterns follow SimpleDateFormat. Ranges 1 and 2 show day and month, 3 and 4 show month and
   * year, and 5, 6 and any other value show only the year. "hh" is a 12-hour clock, so 14:30 shows
   * as 02:30.
   */
  private String getDateFormat() {
    switch (chartRange) {
      case 0:
        return "hh:mm";
      case 1:
        return "dd MMM";
      case 2:
        return "dd MMM";
      case 3:
        return "MMM, yy";
      case 4:
        return "MMM, yy";
      default:
        return "yyyy";
    }
  }

  /**
   * Fetches only the chart, with the same arguments loadQuote uses. It runs after a range change
   * and shows the progress bar until drawChart hides it.
   */
  public void loadChart() {
    progressBar.setVisibility(View.VISIBLE);
    ChartDataTask chartTask = new ChartDataTask(this);
    chartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", code, exchange, "" + chartRange);    
  }

  /**
   * Both tasks run on the thread pool, so they can finish in either order. The swipe spinner is
   * stopped only by onDataLoaded, not when the chart arrives.
   */
  public void loadQuote() {
    swipeRefresh.setRefreshing(true);
    DataFetchTask quoteTask = new DataFetchTask(this);
    quoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", code);    
    ChartDataTask chartTask = new ChartDataTask(this);
    chartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", code, exchange, "" + chartRange);
  }

  /**
   * Turns the change text into a number for colouring. Null or unparsable text gives 0.0, which
   * bindQuote treats as unchanged. For example, "+1.25" gives 1.25 (green) and "-0.40" gives -0.40
   * (red).
   */
  private double getChange() {
    double p = 0.0;
    try {
      p = Double.valueOf(quote.change);
    } catch (Exception e) {
      
    }
    return p;
  }

  /**
   * Writes the quote's strings as they are. The traded-detail suffix is added with " - " only when
   * present, so "4:00PM" and "Closed" show as "4:00PM - Closed". The panel and toolbar get the
   * base colour and the status bar gets its darker variant: orange when the change is zero, green
   * when positive, red when negative.
   */
  private void bindQuote() {    
    companyNameText.setText(quote.name);
    String subDetail = "";
    if (quote.lastTradedDetail != null) {
      subDetail = " - " +  quote.lastTradedDetail;
    }
    lastTradedTimeText.setText(quote.lastTradeTime + subDetail);    
    openText.setText(quote.open);
    prevCloseText.setText(quote.previousClose);
    lastText.setText(quote.lastPrice);
    changeText.setText(quote.change);
    changePercentText.setText(quote.changePercent);
    volumeText.setText(quote.volume);
    avgVolumeText.setText(quote.averageVolume);    
    dayHighText.setText(quote.dayHigh);
    dayLowText.setText(quote.dayLow);
    yearHighText.setText(quote.yearHigh);
    yearLowText.setText(quote.yearLow);
    marketCapText.setText(quote.marketCap);
    peText.setText(quote.peRatio);
    epsText.setText(quote.earningsPerShare);
    double change = getChange();
    int defaultColor = ContextCompat.getColor(this, R.color.price_orange);
    int defaultColorDark = ContextCompat.getColor(this, R.color.price_orange_dark);
    if (change > 0.0) {
      defaultColor = ContextCompat.getColor(this, R.color.price_green);
      defaultColorDark = ContextCompat.getColor(this, R.color.price_green_dark);
    } else if (change < 0.0) {
      defaultColor = ContextCompat.getColor(this, R.color.price_red);
      defaultColorDark = ContextCompat.getColor(this, R.color.price_red_dark);
    }
    detailPanel.setBackgroundColor(defaultColor);
    toolbar.setBackgroundColor(defaultColor);
    setStatusBarColor(defaultColorDark);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The T button and the add button open other screens without changing the range, so they skip
    // the reset and the current range stays highlighted.
    if (id != R.id.quote_detail_btn_chart_T && id != R.id.quote_detail_fab_add) {
      updateChartButtons();
    }
    switch (id) {
      case R.id.quote_detail_fab_add:
        // The transaction screen gets the price, name and symbol of the loaded quote; before a
        // quote loads, the tap is ignored.
        if (quote != null) {
          analytics.logEvent("add_trx_from_quote", null);
          Intent i = new Intent(this, AddTrxActivity.class);
          i.putExtra("price", quote.lastPrice);
          i.putExtra("name", quote.name);
          i.putExtra("number", quote.symbol);
          startActivity(i);
        }
        return;
      case R.id.quote_detail_btn_chart_T:
        if (number != null) {
          Intent i = new Intent(this, ChartActivity.class);
          i.putExtra("stock", number);
          i.putExtra("code", code);
          startActivity(i);
        }
        return;
      case R.id.quote_detail_btn_chart_1D:
        analytics.logEvent("view_chart_1D", null);
        chartRange = 0;
        button1D.setBackgroundColor(Color.BLACK);
        button1D.setTextColor(Color.WHITE);
        break;
      case R.id.quote_detail_btn_chart_5D:
        analytics.logEvent("view_chart_5D", null);
        chartRange = 1;
        button5D.setBackgroundColor(Color.BLACK);
        button5D.setTextColor(Color.WHITE);
        break;
      case R.id.quote_detail_btn_chart_1M:
        analytics.logEvent("view_chart_1M", null);
        chartRange = 2;
        button1M.setBackgroundColor(Color.BLACK);
        button1M.setTextColor(Color.WHITE);
        break;
      case R.id.quote_detail_btn_chart_6M:
        analytics.logEvent("view_chart_6M", null);
        chartRange = 3;
        button6M.setBackgroundColor(Color.BLACK);
        button6M.setTextColor(Color.WHITE);
        break;
      case R.id.quote_detail_btn_chart_1Y:
        analytics.logEvent("view_chart_1Y", null);
        chartRange = 4;        
        button1Y.setBackgroundColor(Color.BLACK);
        button1Y.setTextColor(Color.WHITE);        
        break;
      case R.id.quote_detail_btn_chart_5Y:
        analytics.logEvent("view_chart_5Y", null);
        chartRange = 5;
        button5Y.setBackgroundColor(Color.BLACK);
        button5Y.setTextColor(Color.WHITE);
        break;
      case R.id.quote_detail_btn_chart_MAX:
        analytics.logEvent("view_chart_MAX", null);
        chartRange = 6;
        buttonMax.setBackgroundColor(Color.BLACK);
        buttonMax.setTextColor(Color.WHITE);
        break;
    }
    loadChart();
  }

  private void updateChartButtons() {
    // All eight chart buttons, including T, get the same unselected look. Night mode changes only
    // the background; the text stays grey in both themes.
    int bgColor = Color.parseColor("#F1F3FB");
    int textColor = ContextCompat.getColor(this, android.R.color.darker_gray);
    if (Utils.isNightMode()) {
      bgColor = Color.parseColor("#555555");
    }
    button1D.setBackgroundColor(bgColor);
    button1M.setBackgroundColor(bgColor);
    button6M.setBackgroundColor(bgColor);
    button1Y.setBackgroundColor(bgColor);
    button5Y.setBackgroundColor(bgColor);
    button5D.setBackgroundColor(bgColor);
    buttonMax.setBackgroundColor(bgColor);
    buttonChartT.setBackgroundColor(bgColor);
    button1D.setTextColor(textColor);
    button1M.setTextColor(textColor);
    button6M.setTextColor(textColor);
    button1Y.setTextColor(textColor);
    button5Y.setTextColor(textColor);
    button5D.setTextColor(textColor);
    buttonMax.setTextColor(textColor);
    buttonChartT.setTextColor(textColor);
  }

  private void updateFavouriteIcon() {
    // The star is resynced from PortfolioStore using code on every call, so the icon reflects the
    // stored watchlist rather than the in-memory toggle alone.
    if (menu != null) {      
      MenuItem favouriteItem = menu.findItem(R.id.action_favourite);
      if (favouriteItem != null) {
        favourite = new PortfolioStore(this).isInWatchlist(code);
        favouriteItem.setIcon(ContextCompat.getDrawable(this, (favourite ? R.drawable.btn_rating_star_on_mtrl_alpha : R.drawable.btn_rating_star_off_normal_holo_light)));
      }
    }
  }

  /**
   * An XYSeries that accepts a Date and stores its epoch milliseconds as x. This gives the time
   * chart millisecond timestamps on the x-axis.
   */
  private class ChartSeries extends XYSeries {

    public ChartSeries(String title, int yAxisIndex) {
      super(title, yAxisIndex);
    }

    /**
     * XYSeries calls this when an added x-value is already present and shifts the duplicate by the
     * returned amount. Here that is one millisecond, so two points with the same timestamp are
     * both kept.
     */
    @Override
    protected double getPadding() {
      return 1.0;
    }

    public synchronized void add(Date x, double y) {
      super.add(x.getTime(), y);
    }
  }

  private void setStatusBarColor(int color) {
    // Only API 21 and later support a status bar colour. The system-bar-background flag must be
    // set and the translucent flag cleared, or setStatusBarColor has no visible effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
      window.setStatusBarColor(color);
    }
  }

  /**
   * Looks up every view that bindQuote and drawChart write into; it must run before either
   * callback can arrive.
   */
  private void findViews() {
    detailPanel = (RelativeLayout) findViewById(R.id.quote_detail_panel);
    companyNameText = (TextView) findViewById(R.id.quote_detail_text_company_name);
    lastTradedTimeText = (TextView) findViewById(R.id.quote_detail_text_last_traded_time);
    openText = (TextView) findViewById(R.id.quote_detail_text_open);
    prevCloseText = (TextView) findViewById(R.id.quote_detail_text_prv_close);
    lastText = (TextView) findViewById(R.id.quote_detail_text_last);
    changeText = (TextView) findViewById(R.id.quote_detail_text_change);
    changePercentText = (TextView) findViewById(R.id.quote_detail_text_change_percent);
    volumeText = (TextView) findViewById(R.id.quote_detail_text_volume);
    avgVolumeText = (TextView) findViewById(R.id.quote_detail_text_avg_volume);
    dayHighText = (TextView) findViewById(R.id.quote_detail_text_day_high);
    dayLowText = (TextView) findViewById(R.id.quote_detail_text_day_low);
    yearHighText = (TextView) findViewById(R.id.quote_detail_text_year_high);
    yearLowText = (TextView) findViewById(R.id.quote_detail_text_year_low);
    marketCapText = (TextView) findViewById(R.id.quote_detail_text_mrkt_cap);
    peText = (TextView) findViewById(R.id.quote_detail_text_pe);
    epsText = (TextView) findViewById(R.id.quote_detail_text_eps);
    chartLayout = (LinearLayout) findViewById(R.id.quote_detail_chart_layout);
    progressBar = (ProgressBar) findViewById(R.id.quote_detail_progress_bar);
  }

}
