/*
 * Static helpers shared across the app: preconfigured number and date formatters, display and unit
 * conversions, stock-symbol and file-name string helpers, and checks for the network and night
 * mode.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.telderix.mobile.tsx.MyApplication;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

  public static DecimalFormat threeDecimalFormat = new DecimalFormat("#0.000");
  public static DecimalFormat priceFormat = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "CA"));
  public static DecimalFormat volumeFormat = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "CA"));
  public static DecimalFormat marketCapFormat = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "CA"));
  public static DecimalFormat percentFormat = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "CA"));
  public static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.CANADA);
  /**
   * The '+' is a literal positive prefix, so 0.5 formats as "+0.500".
   */
  public static DecimalFormat signedChangeFormat = new DecimalFormat("+#0.000");
  public static DecimalFormat signedVolumeFormat = new DecimalFormat("+###,###,###");
  public static DecimalFormat signedAmountFormat = new DecimalFormat("+###,###,##0.00");
  public static DecimalFormat signedPercentFormat = new DecimalFormat("+##0.00%");
  public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd yyyy");
  public static SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
  public static DecimalFormat twoDigitFormat = new DecimalFormat("00");
  public static DecimalFormat integerFormat = new DecimalFormat("###,###,##0");
  private static DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "CA"));

  static {
    priceFormat.applyPattern("#0.000");
    volumeFormat.applyPattern("###,###,###");
    marketCapFormat.applyPattern("###,###,##0.00");
    percentFormat.applyPattern("##0.00%");
    decimalFormat.applyPattern("0.000");
  }

  /**
   * Uses reflection to set the private sHasPermanentMenuKey flag to false, so the view
   * configuration reports no hardware menu key. A missing field throws NoSuchFieldException, which
   * is printed and ignored.
   */
  public static void disablePermanentMenuKey(Context context) {
    try {
      ViewConfiguration config = ViewConfiguration.get(context);
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
          menuKeyField.setAccessible(true);
          menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

  /**
   * Get screen density based on screen dpi
   */
  public static int getScreenDensity(Context context){
    // Returns the raw dpi value, such as 160 or 480, not a scale factor.
    return context.getResources().getDisplayMetrics().densityDpi;
  }

  public static String addTsxSuffix(String symbol) {
    // Leaves the symbol unchanged if ".TO" appears anywhere in it, so "RY" becomes "RY.TO" while
    // "ABC.TOX" stays the same.
    return symbol.lastIndexOf(".TO") < 0 ? symbol + ".TO" : symbol;
  }

  public static String stripExtension (String str) {
    int pos = str.lastIndexOf(".");
      // A result of pos <= 0 covers both no dot and a leading dot. So "a.b.c" becomes "a.b", while
      // ".bashrc" and "readme" stay the same.
      if (pos <= 0) {
      return str;
    }

    return str.substring(0, pos);
  }

  public static float spToPx(int sp) {
    DisplayMetrics metrics = MyApplication.getAppContext().getResources().getDisplayMetrics();
    // Scales by both screen density and the user's font scale, so 14sp at density 2 and font scale
    // 1 gives 28px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
  }

  public static boolean isNightMode() {
    // Checks only the app's default night mode, so MODE_NIGHT_FOLLOW_SYSTEM gives false even when
    // the system is dark.
    return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
  }

  public static boolean isTextEmpty(TextView view) {
    // Null or zero-length text counts as empty.
    return TextUtils.isEmpty(view.getText());
  }

  public static boolean isNetworkConnected() {
    ConnectivityManager cm =
            (ConnectivityManager)MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // With no active network, getActiveNetworkInfo returns null and the method gives false.
    return activeNetwork != null && activeNetwork.isConnected();
  }

  public static double roundToThreeDecimals(double value) {
    // Formatting with Locale.US guarantees a '.' decimal separator that Double.valueOf can parse
    // back, and the format rounds half-up, so 2.3456 becomes 2.346.
    return Double.valueOf(String.format(Locale.US, "%.3f", value));
  }
}
