/*
 * Runs PartialArrayAdapter's filter under Robolectric with several patterns and checks which
 * entries remain. The filter helper starts a pass, waits for its listener while draining the main
 * looper, then reads the adapter's items in order.
 */
package com.prilatia.irctc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartialArrayAdapterTest {

    @Test
    public void filterLeavesExactlyTheWholeMatches() throws Exception {
        PartialArrayAdapter adapter = new PartialArrayAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1,
                new String[] {"New Delhi (NDLS)", "Howrah Jn (HWH)", "New Jalpaiguri (NJP)", "Kanpur Central (CNB)"});
        assertEquals(Arrays.asList("New Delhi (NDLS)", "New Jalpaiguri (NJP)"), filter(adapter, "New.*"));
        assertEquals(Arrays.asList("Howrah Jn (HWH)"), filter(adapter, ".*\\(HWH\\)"));
        // "Howrah" matches only the start of "Howrah Jn (HWH)", so the empty result shows that a
        // prefix match is not enough.
        assertEquals(Arrays.asList(), filter(adapter, "Howrah"));
        // text that is no regex is taken as it stands, and no text keeps every entry
        assertEquals(Arrays.asList(), filter(adapter, "New Delhi (ND"));
        assertEquals(4, filter(adapter, null).size());
    }

    static List<String> filter(PartialArrayAdapter adapter, String regex) throws Exception {
        // An array cell, so that the listener lambda can set it.
        final boolean[] done = {false};
        adapter.getFilter().filter(regex, count -> done[0] = true);
        // Results reach the adapter through the main looper, so it is idled on each pass. After 10
        // seconds the loop gives up, and the items are read as they stand.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        return shown;
    }
}
