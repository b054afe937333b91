/*
 * Drives the search screen through its three entry routes under Robolectric: an ACTION_SEARCH
 * intent carrying SearchManager.QUERY, a row from SuggestionProvider, and the ACTION_VIEW intent
 * that a picked suggestion comes back as. The helper search builds the search request on top of
 * whatever intent it is given, so extras the caller already set, such as search_type, ride along.
 * The helper pick clicks a list row and returns the activity the screen then started. Each test
 * checks both the list the screen fills and the intent a pick produces, whose target depends on
 * search_type.
 */
package com.telderix.mobile.tsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Quote;
import start.StartApp;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Reuses the given intent rather than copying it: setAction and putExtra change it in place,
     * so a caller's search_type extra, or an intent launched by another screen, becomes the search
     * request.
     */
    private static SearchActivity search(Intent intent, String query) {
        return StartApp.launch(SearchActivity.class, intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /**
     * Clicks the row at position with no view, passing the position as its id too, then returns
     * the next intent the screen started, or null if the click started nothing.
     */
    private static Intent pick(SearchActivity a, int position) {
        ListView list = a.findViewById(R.id.search_list_view);
        list.performItemClick(null, position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void queryListsMatchesAndPickOpensTheQuote() {
        // Starts from the main screen's add button so that the search runs on the very intent that
        // screen launched, not on a fresh one.
        MainActivity main = StartApp.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_add).performClick();
        SearchActivity a = search(shadowOf(main).getNextStartedActivity(), "royal");
        ListView list = a.findViewById(R.id.search_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Royal Bank of Canada", ((Quote) list.getAdapter().getItem(0)).name);
        // Without search_type, a pick opens quote detail; code, number and where travel as extras
        // and are joined with bars so one assertion covers all three.
        Intent quote = pick(a, 0);
        assertEquals(QuoteDetailActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("RY.TO|RY.TO|s", quote.getStringExtra("code") + "|" + quote.getStringExtra("number") + "|" + quote.getStringExtra("where"));
        // A fresh intent whose query matches nothing must leave the adapter empty and show the
        // screen's empty text instead.
        a = search(new Intent(), "zzzz");
        assertEquals(0, ((ListView) a.findViewById(R.id.search_list_view)).getAdapter().getCount());
        assertEquals("No record found.", MainActivityTest.texts(a.getWindow().getDecorView(), R.id.search_text_empty));
    }

    @Test
    public void addModePickOpensAddTrx() {
        Intent add = pick(search(new Intent().putExtra("search_type", "A"), "toronto"), 0);
        assertEquals(AddTrxActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("TD.TO|TD.TO", add.getStringExtra("name") + "|" + add.getStringExtra("number"));
    }

    @Test
    public void suggestionsAndTheirPick() {
        // Started before the provider is queried below; the row the test expects for roy comes
        // from what StubServer serves.
        StubServer.start();
        String uri = "content://com.telderix.mobile.tsx.SuggestionProvider/search_suggest_query/";
        Cursor rows = new SuggestionProvider().query(Uri.parse(uri + "roy"), null, null, null, null);
        assertTrue(rows.moveToFirst());
        // Columns 3 and 4 of the suggestion row hold the symbol and the name, which become the URI
        // and EXTRA_DATA_KEY of the intent a picked suggestion carries.
        String symbol = rows.getString(3), name = rows.getString(4);
        assertEquals("RY.TO|Royal Bank of Canada", symbol + "|" + name);
        // two characters or fewer find nothing
        assertEquals(0, new SuggestionProvider().query(Uri.parse(uri + "ro"), null, null, null, null).getCount());
        // the picked suggestion comes back as ACTION_VIEW
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(symbol)).putExtra(SearchManager.EXTRA_DATA_KEY, name);
        // Launched with ACTION_VIEW, the screen lists just the picked symbol instead of running a
        // text search.
        SearchActivity a = StartApp.launch(SearchActivity.class, view);
        ListView list = a.findViewById(R.id.search_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RY.TO", ((Quote) list.getAdapter().getItem(0)).symbol);
        // putExtra changes view in place, so this launch sees the same data plus search_type A; in
        // that mode the screen hands the symbol on as number and finishes at once, without waiting
        // for a pick.
        a = StartApp.launch(SearchActivity.class, view.putExtra("search_type", "A"));
        assertEquals("RY.TO", shadowOf(a).getNextStartedActivity().getStringExtra("number"));
        assertTrue(a.isFinishing());
    }
}
