/*
 * Checks that BadgeUtils.attach and detach put a BadgeDrawable on an anchor view and take it off
 * again, once without a custom parent and once with a FrameLayout parent. The context is themed
 * because BadgeDrawable.create reads Material attributes from the theme, and each anchor is added
 * to a FrameLayout first so that it has a parent.
 */
package ui.badge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.telderix.mobile.tsx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeUtilsTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void badgeGoesOnTheAnchorOverlayAndComesOff() {
        BadgeDrawable badge = BadgeDrawable.create(context);
        View anchor = new View(context);
        new FrameLayout(context).addView(anchor);

        BadgeUtils.attach(badge, anchor, null);
        // Without a custom parent, a set drawable callback shows the badge was attached, and a
        // cleared one shows it was detached.
        assertNotNull(badge.getCallback());
        BadgeUtils.detach(badge, anchor);
        assertNull(badge.getCallback());
    }

    @Test
    public void badgeWithACustomParentIsItsForeground() {
        BadgeDrawable badge = BadgeDrawable.create(context);
        View anchor = new View(context);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(anchor);

        BadgeUtils.attach(badge, anchor, parent);
        // With a custom parent, the badge becomes that parent's foreground, and detach clears it.
        assertSame(badge, parent.getForeground());
        BadgeUtils.detach(badge, anchor);
        assertNull(parent.getForeground());
    }
}
