/*
 * Plain holder of two text fields; neither is checked or defaulted.
 */
package app.model;

/** A company officer. */
public class Officer {
   public String name;
   public String title;
}
