/*
 * Checks state that spans the whole application: the default account and watchlist globals, the
 * red error toast, the night-mode switch that recreates the running home screen, and the counter
 * of the help pager. PlatformToast replaces the toast factory of Robolectric so that
 * showErrorToast finds a real view to colour. reset puts the static night-mode state back after
 * each test, because that state outlives a test within the same JVM.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.res.Configuration;
import android.graphics.drawable.*;
import android.os.Looper;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import start.StartApp;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyApplicationTest.PlatformToast.class)
public class MyApplicationTest {

    /** A text toast as the platform makes it at targetSdk 29, with its own view. */
    @Implements(Toast.class)
    public static class PlatformToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Builds the view the platform toast would have, a layout holding a TextView with id
            // android.R.id.message; setText, called after setView, writes into that view, and the
            // error toast can then style it.
            Toast toast = new Toast(context);
            LinearLayout view = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            view.addView(message);
            toast.setView(view);
            toast.setText(text);
            toast.setDuration(duration);
            return toast;
        }
    }

    @After
    public void reset() {
        // Both values are static, so without this reset a test that switches to night mode would
        // leave the next test running in it.
        MyApplication.nightModeChanged = false;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void startSetsDefaultsAndShowsErrorToast() {
        // All four defaults are joined into one string so that a single assertion checks the
        // account id and name together with the watchlist id and name.
        assertEquals("1|Favourite|1|Favourite", MyApplication.accountId + "|" + MyApplication.accountName + "|" + MyApplication.watchlistId + "|" + MyApplication.watchlistName);
        assertEquals("Favourite", StartApp.launch(MainActivity.class, new android.content.Intent()).getSupportActionBar().getSubtitle());
        MyApplication.showErrorToast("Network error");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // The toast is long, with a holo_red_dark ColorDrawable as its background and its message
        // in opaque white, 0xFFFFFFFF.
        assertEquals(MyApplication.getAppContext().getColor(android.R.color.holo_red_dark), ((ColorDrawable) toast.getView().getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) toast.getView().findViewById(android.R.id.message)).getCurrentTextColor());
    }

    @Test
    public void nightModeSwitchRecreatesHomeInIt() throws Exception {
        // activities of earlier tests in this JVM are no longer running
        java.lang.reflect.Field running = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        running.setAccessible(true);
        ((java.util.Collection<?>) running.get(null)).clear();
        StubServer.start();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        StartApp.settle();
        MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        SwitchPreferenceCompat night = fragment.findPreference("night_mode");
        // Clicking the switch turns night mode on, and idling the looper lets the activity
        // recreation it triggers run.
        night.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(MyApplication.nightModeChanged);
        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits, which shows that home
        // was recreated in night mode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, home.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        StartApp.settle();
    }

    @Test
    public void helpHasTenPagesAndCounts() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.pager);
        TextView counter = help.findViewById(R.id.help_page_number);
        assertEquals(10, pager.getAdapter().getCount());
        // The counter is one-based, so page index 9 shows as 10/10.
        assertEquals("1/10", counter.getText().toString());
        pager.setCurrentItem(9);
        assertEquals("10/10", counter.getText().toString());
    }
}
