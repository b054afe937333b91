// Part of the stand-in for AChartEngine's pie chart: paints each value as a filled slice, in the
// colour of its series renderer, clockwise from the right.
package org.achartengine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

class PieChartPainter implements GraphicalView.Painter {

    private final CategorySeries series;
    private final DefaultRenderer renderer;

    PieChartPainter(CategorySeries series, DefaultRenderer renderer) {
        this.series = series;
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        int n = series.getItemCount();
        double total = 0;
        for (int i = 0; i < n; i++) {
            total += series.getValue(i);
        }
        if (total <= 0 || renderer.getSeriesRendererCount() == 0) {
            return;
        }
        float radius = Math.min(width, height) * 0.45f;
        RectF oval = new RectF(width / 2f - radius, height / 2f - radius,
                width / 2f + radius, height / 2f + radius);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float start = 0;
        for (int i = 0; i < n; i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
