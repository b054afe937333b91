/*
 * Feeds EndlessScrollListener.onScroll a sequence of first-visible, visible-count and total-count
 * values and records each onLoadMore. The listener must ask for page 1 and then page 2 exactly
 * once each, when first + visible comes near the total, and must not ask again until the total has
 * grown.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EndlessScrollListenerTest {

    @Test
    public void asksForEachNextPageOnceWhenTheListNearsItsEnd() {
        final List<String> calls = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                calls.add(page + "/" + totalItemsCount);
            }
        };

        listener.onScroll(null, 0, 0, 0);    // empty while the first page loads
        listener.onScroll(null, 0, 10, 30);  // first page in, far from the end
        // 18 + 10 = 28 of 30 items are reached, which counts as near the end and triggers page 1.
        listener.onScroll(null, 18, 10, 30); // near the end
        listener.onScroll(null, 20, 10, 30); // still near the end, page 1 not in yet
        listener.onScroll(null, 20, 10, 60); // page 1 in
        // The total is now 60 and 48 + 10 = 58, so page 2 is asked for, once.
        listener.onScroll(null, 48, 10, 60); // near the end again

        assertEquals("[1/30, 2/60]", calls.toString());
    }
}
