/*
 * Supplies inline images when HTML is turned into text for a TextView. getDrawable returns an
 * empty placeholder at once and starts an AsyncTask that downloads and decodes the image in the
 * background. When the task finishes, onPostExecute puts the bitmap into the placeholder, sizes
 * the placeholder, then redraws and grows the TextView. The fixed padding values are added to the
 * image bounds both when the bitmap is built and when the placeholder is resized.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HtmlImageGetter implements Html.ImageGetter {

    private static final String TAG = HtmlImageGetter.class.getName();

    int heightPadding = 360;
    int widthPadding = 540;

    Context context;
    TextView textView;

    public HtmlImageGetter(final TextView textView, Context context) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        DelegatingBitmapDrawable placeholder = new DelegatingBitmapDrawable();
        if (source != null) {
            if(!source.startsWith("http")){
                source = "https:" + source;
            }
            new ImageDownloadTask(placeholder).execute(source);
        }

        return placeholder;
    }

    public class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {

        DelegatingBitmapDrawable placeholder;

        public ImageDownloadTask(DelegatingBitmapDrawable placeholder) {
            super();
            this.placeholder = placeholder;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        /**
         * Any failure in connecting, decoding or sizing returns null, which leaves the placeholder
         * empty. For example, a 200x100 bitmap gets bounds of 740x460.
         */
        public Drawable downloadBitmap(String url) {
            try {
                URL u = new URL(url);
                URLConnection connection = u.openConnection();
                connection.connect();

                InputStream is = connection.getInputStream();

                BufferedInputStream bufInStream = new BufferedInputStream(is);
                Bitmap bitmap = BitmapFactory.decodeStream(bufInStream);
                bufInStream.close();
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, bitmap.getWidth() + widthPadding, bitmap.getHeight() + heightPadding);
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable == null) {
                return;
            }
            placeholder.setBounds(0, 0, drawable.getIntrinsicWidth() + widthPadding, drawable.getIntrinsicHeight() + heightPadding);
            placeholder.delegate = drawable;
            textView.invalidate();
            textView.setHeight(textView.getHeight() + drawable.getIntrinsicHeight());
        }
    }
}
