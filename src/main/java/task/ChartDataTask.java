package task;

import android.os.AsyncTask;

import app.finance.ChartService;
import app.model.StockData;
import callback.TaskListener;

/** Params "1", symbol, exchange, range (0 1D, 1 5D, 2 1M, 3 6M, 4 1Y, 5 5Y, 6 MAX). */
public class ChartDataTask extends AsyncTask<String, Void, StockData> {
    private final TaskListener listener;

    public ChartDataTask(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected StockData doInBackground(String... params) {
        return ChartService.getChartForPeriod(params[1], Integer.parseInt(params[3]));
    }

    @Override
    protected void onPostExecute(StockData result) {
        listener.onChartDataLoaded(result);
    }
}
