/*
 * Plain holder: date stays text, and important is false unless set.
 */
package app.model;

/** A company event or press release. */
public class CompanyEvent {
   public String date;
   public String description;
   public String name;
   public String url;
   public boolean important;
}
