// Stand-in for AChartEngine's XYSeries: a series of (x, y) points, kept in x order, drawn against
// the Y scale it names (the stand-in draws no legend, so the title is not kept).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XYSeries {

    private final int scaleNumber;
    private final List<Double> xs = new ArrayList<Double>();
    private final List<Double> ys = new ArrayList<Double>();
    private double minX = Double.MAX_VALUE;
    private double maxX = -Double.MAX_VALUE;
    private double minY = Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.scaleNumber = scaleNumber;
    }

    /**
     * Adds a point. A point whose x is already taken moves right by getPadding() until its x is
     * free; with no padding it replaces the point there.
     */
    public synchronized void add(double x, double y) {
        double padding = getPadding();
        int i = Collections.binarySearch(xs, x);
        while (i >= 0 && padding > 0) {
            x += padding;
            i = Collections.binarySearch(xs, x);
        }
        if (i >= 0) {
            ys.set(i, y);
        } else {
            xs.add(-i - 1, x);
            ys.add(-i - 1, y);
        }
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    /** The step that separates points added at the same x; none here. */
    protected double getPadding() {
        return 0;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public synchronized int getItemCount() {
        return xs.size();
    }

    public synchronized double getX(int index) {
        return xs.get(index);
    }

    public synchronized double getY(int index) {
        return ys.get(index);
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }
}
