/*
 * DataFetchTask calls one of these per run: onImageLoaded on a null result, else onDataLoaded.
 */
package app.resources;

import android.graphics.Bitmap;

import app.model.StockData;

/** Receives the result of a DataFetchTask on the UI thread. */
public interface DataCallback {
    void onDataLoaded(StockData data);

    void onImageLoaded(Bitmap bitmap);
}
