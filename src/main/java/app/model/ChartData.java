/*
 * Six series lists, each starting as an empty ArrayList, so a filler can append at once and a
 * reader gets empty lists rather than null until something replaces them.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The parsed series of a chart response. */
public class ChartData {
   public List<Date> dates = new ArrayList<Date>();
   public List<Float> opens = new ArrayList<Float>();
   public List<Float> highs = new ArrayList<Float>();
   public List<Float> lows = new ArrayList<Float>();
   public List<Float> closes = new ArrayList<Float>();
   public List<Float> volumes = new ArrayList<Float>();
}
