// Stand-in for AChartEngine's CategorySeries: the values of a pie chart (the stand-in pie draws
// no labels, so the title and category names are not kept).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
    }

    public synchronized void add(String category, double value) {
        values.add(value);
    }

    public synchronized int getItemCount() {
        return values.size();
    }

    public synchronized double getValue(int index) {
        return values.get(index);
    }
}
