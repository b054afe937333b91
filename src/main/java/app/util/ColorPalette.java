/*
 * Holds one shared, fixed list of sixteen hex color strings that any caller can read by index,
 * from 0 to 15.
 */
package app.util;

public class ColorPalette {
    /**
     * Most entries have six hex digits, but one has eight.
     */
    public static final String[] colors = {
            "#33B5E5",
            "#AA66CC",
            "#99CC00",
            "#FFBB33",
            "#BD6F61",
            "#EE99FF",
            "#1AD8AF",
            "#6BE15C",
            "#FF0000",
            "#FFFB16",
            "#E559C0",
            "#C5854C",
            "#313131",
            "#D0D0D0",
            "#33CCCCCC",
            "#cc0000"
    };
}
