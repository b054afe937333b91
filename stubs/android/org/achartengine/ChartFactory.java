// Stand-in for AChartEngine's ChartFactory: makes the chart views the app shows.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    /**
     * A line chart whose x values are epoch milliseconds, labelled with the SimpleDateFormat
     * pattern given.
     */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, new TimeChartPainter(dataset, renderer, format));
    }

    /** A pie of the series' values, slice i in the colour of series renderer i. */
    public static GraphicalView getPieChartView(Context context, CategorySeries dataset,
            DefaultRenderer renderer) {
        return new GraphicalView(context, new PieChartPainter(dataset, renderer));
    }
}
