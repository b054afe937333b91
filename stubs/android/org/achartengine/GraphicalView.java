// Stand-in for AChartEngine's GraphicalView: the view that ChartFactory returns; it paints its chart
// on a plain Canvas.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class GraphicalView extends View {

    /** What the view paints: a time chart or a pie. */
    interface Painter {
        void draw(Canvas canvas, int width, int height);
    }

    private final Painter painter;

    GraphicalView(Context context, Painter painter) {
        super(context);
        this.painter = painter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        painter.draw(canvas, getWidth(), getHeight());
    }

    /** Paints the chart again (from any thread). */
    public void repaint() {
        postInvalidate();
    }
}
