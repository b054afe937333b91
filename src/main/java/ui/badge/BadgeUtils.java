package ui.badge;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.material.badge.BadgeDrawable;

/**
 * Utility class for managing a BadgeDrawable attached to a View.
 */
public class BadgeUtils {

  // When set, a badge without a custom badge parent is treated as an error.
  public static final boolean STRICT = false;

  /**
   * Bounds are computed before the drawable is attached, so it is positioned on its first draw.
   */
  public static void attach(BadgeDrawable badgeDrawable, View anchor, FrameLayout customBadgeParent) {
    updateBounds(badgeDrawable, anchor, customBadgeParent);

    // This checks the parent already held by the drawable; the customBadgeParent argument only
    // reaches updateBadgeCoordinates.
    if (badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
    } else {
      if (STRICT) {
        throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      }

      // Non-custom badge. Add the drawable to the anchor view's overlay instead.
      anchor.getOverlay().add(badgeDrawable);
    }
  }

  public static void detach(BadgeDrawable badgeDrawable, View anchor) {
    if (badgeDrawable == null) {
      return;
    }

    if (STRICT || badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    } else {
      // Non-custom badge. Remove the drawable from the anchor view's overlay instead.
      anchor.getOverlay().remove(badgeDrawable);
    }
  }

  /**
   * The anchor's drawing rect becomes the base bounds, which updateBadgeCoordinates then refines.
   */
  public static void updateBounds(BadgeDrawable badgeDrawable, View anchor, FrameLayout customBadgeParent) {
    Rect drawingRect = new Rect();
    anchor.getDrawingRect(drawingRect);
    badgeDrawable.setBounds(drawingRect);
    badgeDrawable.updateBadgeCoordinates(anchor, customBadgeParent);
  }

  /**
   * Each offset applies on both sides and the casts truncate toward zero: x=10, y=20, offsets 3
   * and 4 give (7, 16, 13, 24).
   */
  public static void setRectAround(Rect rect, float x, float y, float horizontalOffset, float verticalOffset) {
    rect.set(
        (int) (x - horizontalOffset),
        (int) (y - verticalOffset),
        (int) (x + horizontalOffset),
        (int) (y + verticalOffset));
  }
}
