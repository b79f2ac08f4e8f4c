/*
 * Tests the search screen opened from the Laurenzana town screen on an 800 by 600 dp display: a
 * query fills the results list, the history keeps the recent queries, and a chosen result returns
 * to the town screen, which shows the place and moves its map there. openSearch keeps the intent
 * it started so that the result can be handed back through receiveResult.
 */
package it.vertigo.boschiroccemagia;

import static it.vertigo.boschiroccemagia.Fixtures.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class SearchActivityTest {
    private InternalActivity town;
    private Intent searchIntent;

    @Before
    public void setUp() throws IOException {
        Fixtures.prepareTown();
        town = InternalActivityTest.openLaurenzana();
    }

    /** The search screen, opened with the town screen's search button. */
    private SearchActivity openSearch() {
        town.findViewById(R.id.btnCerca).performClick();
        // Kept in a field because receiveResult later needs the same intent the town screen
        // started for its result.
        searchIntent = shadowOf(town).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        InternalActivityTest.settle();
        return search;
    }

    private static void search(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.txtSearch)).setText(query);
        search.findViewById(R.id.btnSearch).performClick();
        InternalActivityTest.settle();
    }

    private static String row(SearchActivity search, int list, int position, int text) {
        RecyclerView recycler = search.findViewById(list);
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(text)).getText().toString();
    }

    @Test
    public void aQueryListsTheTownsMatchingPlacesAndAnEmptyOneDoesNothing() {
        SearchActivity search = openSearch();
        // An empty query never builds a results adapter, and the history list is still empty.
        search(search, "");
        assertNull(((RecyclerView) search.findViewById(R.id.lista1)).getAdapter());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.lista2)).getAdapter().getItemCount());

        // A single letter matches two places, listed in the order Fontana, Castello.
        search(search, "A");
        RecyclerView results = search.findViewById(R.id.lista1);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Fontana", row(search, R.id.lista1, 0, R.id.txtItemTitolo));
        assertEquals("Castello", row(search, R.id.lista1, 1, R.id.txtItemTitolo));
        search(search, "chiesa");
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.lista1)).getAdapter().getItemCount());
    }

    @Test
    public void theHistoryKeepsTheLastTenQueriesAndATapPutsOneBack() {
        SearchActivity search = openSearch();
        // Eleven queries, q0 to q10; q0 is pushed out when the eleventh arrives, leaving q10 down
        // to q1.
        for (int i = 0; i <= 10; i++) search(search, "q" + i);
        // Repeating q5 moves it to the front rather than adding a second copy, so the list stays
        // at ten items.
        search(search, "q5");

        SearchActivity again = openSearch();
        RecyclerView history = again.findViewById(R.id.lista2);
        assertEquals(10, history.getAdapter().getItemCount());
        assertEquals("q5", row(again, R.id.lista2, 0, R.id.txtRicerca));
        assertEquals("q10", row(again, R.id.lista2, 1, R.id.txtRicerca));
        // The history is stored as a JSON array under ricerche, in preferences named after the
        // app.
        assertEquals("[\"q5\",\"q10\",\"q9\",\"q8\",\"q7\",\"q6\",\"q4\",\"q3\",\"q2\",\"q1\"]",
                again.getSharedPreferences(again.getString(R.string.app_name), Context.MODE_PRIVATE).getString("ricerche", null));

        // Tapping the second history row puts its query back into the search field.
        history.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("q10", ((EditText) again.findViewById(R.id.txtSearch)).getText().toString());
    }

    @Test
    public void aChosenResultIsShownOnTheTownScreen() {
        SearchActivity search = openSearch();
        search(search, "fontana");
        ((RecyclerView) search.findViewById(R.id.lista1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(search.isFinishing());
        ShadowActivity result = shadowOf(search);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // Hands the search's result back to the town screen, which then shows the chosen place's
        // title and ends with a camera move to its coordinates.
        shadowOf(town).receiveResult(searchIntent, result.getResultCode(), result.getResultIntent());
        InternalActivityTest.settle();
        assertEquals("Fontana", ((TextView) town.findViewById(R.id.txtTitoloDettaglio)).getText().toString());
        List<CameraUpdate> camera = town.map.getCameraUpdates();
        assertEquals(new LatLng(40.459, 15.971), camera.get(camera.size() - 1).target);
    }

    @Test
    public void inEnglishTheQueryMatchesTheEnglishTitles() {
        // The language button switches the town screen to English before search opens, so the
        // query is matched against English titles only.
        town.findViewById(R.id.btnLingua).performClick();
        SearchActivity search = openSearch();
        search(search, "castle");
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.lista1)).getAdapter().getItemCount());
        assertEquals("Castle", row(search, R.id.lista1, 0, R.id.txtItemTitolo));
    }
}
