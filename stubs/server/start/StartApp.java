/*
 * The start command's host: starts the app under Robolectric (its host here) with the stand-in
 * web server up, lets the screen's background work finish and prints what the screen shows.
 * Not a test of its own: run it as the README says,
 *   mvn -B test -Dtest=StartApp -Dscreen=QuoteDetailActivity -Dextras=code=RY.TO
 * (-Dscreen defaults to MainActivity; -Dextras is a comma list of name=value string extras).
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

   @Test
   public void start() throws Exception {
      String screen = System.getProperty("screen", "MainActivity");
      Intent intent = new Intent();
      String extras = System.getProperty("extras", "");
      for (String pair : extras.split(",")) {
         int eq = pair.indexOf('=');
         if (eq > 0)
            intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
      }
      Activity activity = launch(Class.forName("com.telderix.mobile.tsx." + screen)
               .asSubclass(Activity.class), intent);
      System.out.println(describe(activity));
   }

   /** Starts the stand-in server, then the screen, and waits for its background work. */
   public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
      StubServer.start();
      intent.setClass(RuntimeEnvironment.getApplication(), screen);
      T activity = Robolectric.buildActivity(screen, intent).setup().get();
      settle();
      return activity;
   }

   /**
    * Runs the main looper until the AsyncTask pool has been idle for a while, so that every
    * task the screen started, and those its results start, have delivered. Volley and the
    * Twitter timelines deliver through the main looper too.
    */
   public static void settle() {
      ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
      long quietSince = System.currentTimeMillis();
      long end = quietSince + 20000;
      while (System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
            quietSince = System.currentTimeMillis();
         else if (System.currentTimeMillis() - quietSince > 700)
            break;
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            return;
         }
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** The toolbar's title and subtitle, then every visible text of the screen in layout order. */
   public static String describe(Activity activity) {
      StringBuilder sb = new StringBuilder();
      if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
         sb.append("title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('\n');
         sb.append("subtitle: ").append(((AppCompatActivity) activity).getSupportActionBar().getSubtitle()).append('\n');
      }
      texts(activity.getWindow().getDecorView(), sb);
      return sb.toString();
   }

   private static void texts(View view, StringBuilder sb) {
      if (view.getVisibility() != View.VISIBLE)
         return;
      if (view instanceof TextView) {
         CharSequence text = ((TextView) view).getText();
         if (text != null && text.length() > 0)
            sb.append(text).append('\n');
      }
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            texts(((ViewGroup) view).getChildAt(i), sb);
   }
}
