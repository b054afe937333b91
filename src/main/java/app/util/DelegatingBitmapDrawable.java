/*
 * A bitmap drawable that paints nothing itself and forwards each draw to a replaceable delegate,
 * so it can stand in for content that arrives later.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DelegatingBitmapDrawable extends BitmapDrawable {
    protected Drawable delegate;

    public DelegatingBitmapDrawable() {
        super();
    }

    @Override
    public void draw(Canvas canvas) {
        // Until a delegate is assigned, draw leaves the canvas untouched.
        if (delegate != null) {
            delegate.draw(canvas);
        }
    }
}
