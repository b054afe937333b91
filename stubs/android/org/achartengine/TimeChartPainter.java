// Part of the stand-in for AChartEngine's time chart: paints each series as a line (with its fills
// down to the X axis) in its renderer's colour and width, within the ranges of its Y scale, with a
// grid, axes, date labels on X and value labels on Y.
package org.achartengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class TimeChartPainter implements GraphicalView.Painter {

    private static final int Y_LABELS = 5;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String format;

    TimeChartPainter(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = format;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        int scales = renderer.getScalesCount();
        double[] minX = new double[scales];
        double[] maxX = new double[scales];
        double[] minY = new double[scales];
        double[] maxY = new double[scales];
        for (int s = 0; s < scales; s++) {
            minX[s] = Double.MAX_VALUE;
            maxX[s] = -Double.MAX_VALUE;
            minY[s] = Double.MAX_VALUE;
            maxY[s] = -Double.MAX_VALUE;
        }
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            int s = series.getScaleNumber();
            if (series.getItemCount() == 0 || s >= scales) {
                continue;
            }
            minX[s] = Math.min(minX[s], series.getMinX());
            maxX[s] = Math.max(maxX[s], series.getMaxX());
            minY[s] = Math.min(minY[s], series.getMinY());
            maxY[s] = Math.max(maxY[s], series.getMaxY());
        }
        for (int s = 0; s < scales; s++) {
            if (!Double.isNaN(renderer.getXAxisMax(s))) {
                maxX[s] = renderer.getXAxisMax(s);
            }
            if (!Double.isNaN(renderer.getYAxisMax(s))) {
                maxY[s] = renderer.getYAxisMax(s);
            }
            if (!Double.isNaN(renderer.getYAxisMin(s))) {
                minY[s] = renderer.getYAxisMin(s);
            }
        }

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(renderer.getLabelsTextSize());
        float textSize = renderer.getLabelsTextSize();
        NumberFormat numbers = NumberFormat.getNumberInstance();
        numbers.setMaximumFractionDigits(2);

        // Room on the left for the widest label of the first scale.
        float labelWidth = 0;
        boolean yLabels = scales > 0 && minY[0] <= maxY[0] && Color.alpha(renderer.getYLabelsColor(0)) != 0;
        if (yLabels) {
            for (int k = 0; k < Y_LABELS; k++) {
                double v = minY[0] + k * (maxY[0] - minY[0]) / (Y_LABELS - 1);
                labelWidth = Math.max(labelWidth, text.measureText(numbers.format(v)));
            }
        }
        float left = labelWidth + textSize;
        float top = textSize;
        float right = width - textSize;
        float bottom = height - textSize * 2;
        if (right <= left || bottom <= top) {
            return;
        }

        if (Color.alpha(renderer.getMarginsColor()) != 0) {
            canvas.drawColor(renderer.getMarginsColor());
        }

        Paint grid = new Paint();
        grid.setColor(renderer.getAxesColor());
        grid.setAlpha(0x40);
        Paint axes = new Paint();
        axes.setColor(renderer.getAxesColor());

        // Y grid and labels of the first scale.
        if (yLabels) {
            text.setColor(renderer.getYLabelsColor(0));
            text.setTextAlign(Paint.Align.RIGHT);
            for (int k = 0; k < Y_LABELS; k++) {
                double v = minY[0] + k * (maxY[0] - minY[0]) / (Y_LABELS - 1);
                float y = bottom - k * (bottom - top) / (Y_LABELS - 1);
                if (renderer.isShowGrid()) {
                    canvas.drawLine(left, y, right, y, grid);
                }
                canvas.drawText(numbers.format(v), left - textSize / 3, y + textSize / 3, text);
            }
        }

        // X grid and date labels of the first scale.
        int xLabels = renderer.getXLabels();
        if (scales > 0 && minX[0] <= maxX[0] && xLabels > 0) {
            SimpleDateFormat dates = new SimpleDateFormat(format);
            text.setColor(renderer.getXLabelsColor());
            text.setTextAlign(Paint.Align.CENTER);
            for (int k = 0; k < xLabels; k++) {
                double fraction = xLabels == 1 ? 0 : (double) k / (xLabels - 1);
                double v = minX[0] + fraction * (maxX[0] - minX[0]);
                float x = (float) (left + fraction * (right - left));
                if (renderer.isShowGrid()) {
                    canvas.drawLine(x, top, x, bottom, grid);
                }
                if (Color.alpha(renderer.getXLabelsColor()) != 0) {
                    canvas.drawText(dates.format(new Date((long) v)), x, bottom + textSize * 1.5f, text);
                }
            }
        }

        // The series, clipped to the plot area.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            int s = series.getScaleNumber();
            int n = series.getItemCount();
            if (n == 0 || s >= scales) {
                continue;
            }
            double spanX = maxX[s] > minX[s] ? maxX[s] - minX[s] : 1;
            double spanY = maxY[s] > minY[s] ? maxY[s] - minY[s] : 1;
            Path line = new Path();
            for (int p = 0; p < n; p++) {
                float x = (float) (left + (series.getX(p) - minX[s]) / spanX * (right - left));
                float y = (float) (bottom - (series.getY(p) - minY[s]) / spanY * (bottom - top));
                if (p == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (r instanceof XYSeriesRenderer) {
                float firstX = (float) (left + (series.getX(0) - minX[s]) / spanX * (right - left));
                float lastX = (float) (left + (series.getX(n - 1) - minX[s]) / spanX * (right - left));
                for (XYSeriesRenderer.FillOutsideLine fill : ((XYSeriesRenderer) r).getFillOutsideLine()) {
                    Path area = new Path(line);
                    area.lineTo(lastX, bottom);
                    area.lineTo(firstX, bottom);
                    area.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fill.getColor());
                    canvas.drawPath(area, paint);
                }
                paint.setStrokeWidth(((XYSeriesRenderer) r).getLineWidth());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(r.getColor());
            canvas.drawPath(line, paint);
        }
        canvas.restore();

        canvas.drawLine(left, top, left, bottom, axes);
        canvas.drawLine(left, bottom, right, bottom, axes);
    }
}
