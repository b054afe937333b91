package com.telderix.mobile.tsx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HoldingGraphAdapter;
import app.model.Holding;
import app.util.ColorPalette;
import app.util.Utils;

/**
 * Shows the holdings that HoldingActivity left in the cached response as a pie of their market
 * values, with a legend row per slice.
 */
public class HoldingGraphActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holding_graph);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Holding> holdings = MyApplication.getCachedResponse().holdings;
        double total = 0;
        for (Holding holding : holdings) {
            total += holding.marketValue;
        }

        // Holdings without a market value have no slice. Colours repeat after the palette's end.
        List<String> entries = new ArrayList<String>();
        CategorySeries series = new CategorySeries("");
        DefaultRenderer renderer = new DefaultRenderer();
        for (Holding holding : holdings) {
            if (holding.marketValue <= 0) continue;
            int colorIndex = entries.size() % ColorPalette.colors.length;
            entries.add(colorIndex + "|" + holding.stockCode + "|" + Utils.marketCapFormat.format(holding.marketValue)
                    + "|" + Utils.marketCapFormat.format(holding.marketValue * 100 / total));
            series.add(holding.stockCode, holding.marketValue);
            SimpleSeriesRenderer slice = new SimpleSeriesRenderer();
            slice.setColor(Color.parseColor(ColorPalette.colors[colorIndex]));
            renderer.addSeriesRenderer(slice);
        }

        ((ListView) findViewById(R.id.holding_graph_list)).setAdapter(new HoldingGraphAdapter(this, entries));
        ((FrameLayout) findViewById(R.id.holding_graph_chart)).addView(ChartFactory.getPieChartView(this, series, renderer));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
