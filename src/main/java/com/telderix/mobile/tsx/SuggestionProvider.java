package com.telderix.mobile.tsx;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import app.finance.QuoteService;

/**
 * Search suggestions for the SearchView of SearchActivity (xml/searchable). The typed text is the
 * last path segment of the query URI; each match of QuoteService.searchSymbols ("symbol|name")
 * becomes a row whose pick comes back to SearchActivity as ACTION_VIEW with the symbol as data
 * and the name as EXTRA_DATA_KEY.
 */
public class SuggestionProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String query = uri.getLastPathSegment();
        // With no text typed the URI ends with the suggest path itself.
        if (query == null || SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) {
            return cursor;
        }
        List<String> matches = QuoteService.searchSymbols(query);
        int id = 0;
        for (String match : matches) {
            String[] split = match.split("\\|", -1);
            String name = split.length > 1 ? split[1] : "";
            cursor.addRow(new Object[]{id++, split[0], name, split[0], name});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
