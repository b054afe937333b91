/*
 * Adds spacing and drawn dividers to RecyclerView items in one of four modes, using the theme's
 * list divider drawable for every mode. getItemOffsets reserves space around each item, and onDraw
 * paints the divider into that space or onto each child's margin box, beneath the item views. The
 * constructor reads the drawable and validates the mode through setOrientation, so both callbacks
 * rely on the same checked orientation value.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Mode values are 0, 1, 3 and 4; setOrientation rejects any other value.
     */
    public static final int VERTICAL_LIST = 0;
    public static final int HORIZONTAL_LIST = 1;
    public static final int GRID = 3;
    public static final int BORDER = 4;
    /**
     * A one-entry attribute set, so index 0 in the TypedArray refers to android:listDivider.
     */
    private static final int[] attrs = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;

    /**
     * The TypedArray must be recycled once the drawable is read from it, and an invalid
     * orientation throws here before the object can be used.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // VERTICAL_LIST reserves the divider's width on the right of each item, and
        // HORIZONTAL_LIST reserves its height below each item. GRID reserves nothing, and BORDER
        // reserves the divider's width on all four sides.
        switch (orientation) {
            case VERTICAL_LIST:
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
                break;
            case HORIZONTAL_LIST:
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                break;
            case GRID:
                outRect.set(0, 0, 0, 0);
                break;
            case BORDER:
                outRect.set(divider.getIntrinsicWidth(), divider.getIntrinsicWidth(),
                        divider.getIntrinsicWidth(), divider.getIntrinsicWidth());
                break;
            default:
                throw new IllegalArgumentException("Invalid orientation.");
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Each mode dispatches to a drawing method that matches the space reserved in
        // getItemOffsets.
        switch (orientation) {
            case VERTICAL_LIST:
                drawVerticalDivider(c, parent);
                break;
            case HORIZONTAL_LIST:
                drawHorizontalDivider(c, parent);
                break;
            case GRID:
                drawGrid(c, parent);
                break;
            case BORDER:
                drawBorder(c, parent);
                break;
            default:
                throw new IllegalArgumentException("Invalid orientation.");
        }
    }

    /**
     * Stretches the divider over each child's full margin box. For example, a child at 10..90 with
     * 5px margins gets bounds 5..95.
     */
    public void drawBorder(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - layoutParams.leftMargin;
            final int right = child.getRight() + layoutParams.rightMargin;
            final int top = child.getTop() - layoutParams.topMargin;
            final int bottom = child.getBottom() + layoutParams.bottomMargin;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws four strips inside each child's margin box, and each strip uses the intrinsic height
     * as its thickness. For example, with box 0..100 by 0..50 and a height of 2, the left strip is
     * x 0..2, the right is 98..100, the top is y 0..2 and the bottom is 48..50.
     */
    public void drawGrid(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - layoutParams.leftMargin;
            final int right = child.getRight() + layoutParams.rightMargin;
            final int top = child.getTop() - layoutParams.topMargin;
            final int bottom = child.getBottom() + layoutParams.bottomMargin;

            // draw left border
            divider.setBounds(left, top, left + divider.getIntrinsicHeight(), bottom);
            divider.draw(c);

            // draw right border
            divider.setBounds(right - divider.getIntrinsicHeight(), top, right, bottom);
            divider.draw(c);

            // draw top border
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);

            // draw bottom border
            divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
            divider.draw(c);

            // draw the divider
            divider.draw(c);
        }
    }

    /**
     * Draws one full-height divider just right of each child, spanning the parent's padded height.
     * For example, a child right edge of 100, a right margin of 4 and a divider width of 2 give x
     * 104..106.
     */
    public void drawVerticalDivider(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int offset = child.getRight() + params.rightMargin;

            divider.setBounds(offset, top, offset + divider.getIntrinsicWidth(), bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws one full-width divider just below each child, spanning the parent's padded width. For
     * example, a bottom edge of 200 with no margin and a height of 1 gives y 200..201.
     */
    public void drawHorizontalDivider(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int offset = child.getBottom() + params.bottomMargin;

            divider.setBounds(left, offset, right, offset + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    /**
     * Sets the orientation for this divider.
     *
     * @param orientation {@link #HORIZONTAL_LIST}, {@link #VERTICAL_LIST}, {@link #GRID} or {@link #BORDER}.
     */
    public void setOrientation(int orientation) {
        // Called from the constructor as well, so an object never holds an unknown mode.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST
                && orientation != GRID && orientation != BORDER) {
            throw new IllegalArgumentException("Invalid orientation.");
        }
        this.orientation = orientation;
    }
}
