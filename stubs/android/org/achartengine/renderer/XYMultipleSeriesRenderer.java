// Stand-in for AChartEngine's XYMultipleSeriesRenderer: the axis ranges and label colours of an XY
// chart with one or more Y scales. An unset range (NaN) comes from the series' own values.
package org.achartengine.renderer;

import java.util.Arrays;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private final double[] xMax;
    private final double[] yMin;
    private final double[] yMax;
    private final int[] yLabelsColor;
    private int xLabelsColor;
    private int xLabels = 5;
    private int marginsColor;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        xMax = nans(scaleNumber);
        yMin = nans(scaleNumber);
        yMax = nans(scaleNumber);
        yLabelsColor = new int[scaleNumber];
        Arrays.fill(yLabelsColor, getLabelsColor());
        xLabelsColor = getLabelsColor();
    }

    private static double[] nans(int n) {
        double[] a = new double[n];
        Arrays.fill(a, Double.NaN);
        return a;
    }

    public int getScalesCount() {
        return yMax.length;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    /** The stand-in's chart view takes no touches, so this changes nothing. */
    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor[scale] = color;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor[scale];
    }

    /** The number of X labels. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setXAxisMax(double max, int scale) {
        xMax[scale] = max;
    }

    public double getXAxisMax(int scale) {
        return xMax[scale];
    }

    public void setYAxisMax(double max, int scale) {
        yMax[scale] = max;
    }

    public double getYAxisMax(int scale) {
        return yMax[scale];
    }

    public void setYAxisMin(double min, int scale) {
        yMin[scale] = min;
    }

    public double getYAxisMin(int scale) {
        return yMin[scale];
    }
}
