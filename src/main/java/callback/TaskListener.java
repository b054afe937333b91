package callback;

import app.model.StockData;

/** Receives the chart series fetched by a ChartDataTask. */
public interface TaskListener {
    void onChartDataLoaded(StockData data);
}
