// Stand-in for AChartEngine's XYSeriesRenderer: the line width and the fills of one XY series.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private float lineWidth = 1;
    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[0]);
    }

    /** Stand-in for XYSeriesRenderer.FillOutsideLine: a colour filled between the line and the X axis. */
    public static class FillOutsideLine {

        /** Stand-in for FillOutsideLine.Type: BOUNDS_ALL fills under the whole line. */
        public enum Type {
            BOUNDS_ALL
        }

        private final Type type;
        private int color;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
