/*
 * Checks four list screens over the local quote table: search with paging and keyword filtering,
 * favourites, notes and visit history. Each test seeds quotes through QuoteScreens, opens a screen
 * with open(), and reads its rows through shownQuotes and card, which force a full layout of the
 * RecyclerView. Typing goes through type(), which waits before the rows are read again.
 * openedQuote taps a row and returns the quoteId that the detail intent carries.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.QuoteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.util.QuoteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Search, favourites, notes and reading history: the lists over the local quotes. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListsTest {

    /**
     * Ids and texts are zero-padded, e.g. i = 7 gives q-07 and Proverb number 07., so for 1 to 25
     * text order and number order agree.
     */
    private static void seed(int count) {
        for (int i = 1; i <= count; i++) {
            String n = String.format("%02d", i);
            insert(quote("q-" + n, "Proverb number " + n + ".", "第" + n + "条谚语"));
        }
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    private static void type(Activity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.et_key)).setText(keyword);
        // The wait lets the list react to the new text before any assertion reads it.
        pause(300);
    }

    private static String openedQuote(Activity screen, String quote) {
        tap(card(list(screen), quote));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // Fails the test if the row opened some other screen.
        assertEquals(ActivityQuoteDetail.class.getName(), detail.getComponent().getClassName());
        return detail.getStringExtra("quoteId");
    }

    @Test
    public void searchPagesThroughTheQuotesFiltersByKeywordAndOpensTheDetail() {
        seed(25);
        insert(quote("q-fate", "Fate leads the willing.", "愿意的人，命运领着走。"));
        ActivitySearchQuote search = open(ActivitySearchQuote.class, null, null);
        // Read only for its side effect: laying out every row binds those near the end of the
        // first page, and settle() then lets the next page load.
        shownQuotes(list(search));
        settle();
        // 26 rows: the first page of 20 and, once the rows near its end are shown, the next.
        assertEquals(26, shownQuotes(list(search)).size());
        // Fate, inserted last, comes first, and index 25, the last of the 26 rows, holds Proverb
        // number 25.
        assertEquals("Fate leads the willing.", shownQuotes(list(search)).get(0));
        assertEquals("Proverb number 25.", shownQuotes(list(search)).get(25));

        type(search, "number 1");
        // number 1 matches Proverb number 10 to 19 but not 01, whose text reads number 01, so
        // there are 10 rows starting with 10.
        assertEquals(10, shownQuotes(list(search)).size());
        assertEquals("Proverb number 10.", shownQuotes(list(search)).get(0));

        type(search, "命运");
        // A Chinese keyword matches the translated text, and here only the Fate quote's
        // translation contains it.
        assertEquals(Collections.singletonList("Fate leads the willing."), shownQuotes(list(search)));
        assertEquals("q-fate", openedQuote(search, "Fate leads the willing."));
    }

    @Test
    public void scrollingBackUpShowsTheHiddenSearchBar() {
        seed(25);
        ActivitySearchQuote search = open(ActivitySearchQuote.class, null, null);
        settle();
        View bar = search.findViewById(R.id.rl_search);
        int height = bar.getHeight();
        // Scrolling down by the bar's height plus 10 px moves the bar fully up (translation
        // -height), and scrolling back by the same amount returns it to 0. The 400 ms pauses let
        // the smooth scroll run, and the 0.5 tolerance absorbs float rounding.
        list(search).smoothScrollBy(0, height + 10);
        pause(400);
        assertEquals(-height, bar.getTranslationY(), 0.5f);
        list(search).smoothScrollBy(0, -(height + 10));
        pause(400);
        assertEquals(0f, bar.getTranslationY(), 0.5f);
    }

    @Test
    public void favouritesListOnlyTheStarredQuotes() {
        seed(5);
        ActivityMyFavorite none = open(ActivityMyFavorite.class, null, null);
        // With nothing starred, the empty view shows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_empty).getVisibility());

        QuoteDao dao = new QuoteDao(app());
        dao.setFavorite("q-02", true);
        dao.setFavorite("q-04", true);
        // A new screen is opened because the first one read its rows before the two stars were
        // set.
        ActivityMyFavorite favourites = open(ActivityMyFavorite.class, null, null);
        assertEquals(View.GONE, favourites.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(Arrays.asList("Proverb number 02.", "Proverb number 04."), shownQuotes(list(favourites)));

        // Keyword filtering on the quote text applies on this screen too; 04 matches a single row.
        type(favourites, "04");
        assertEquals(Collections.singletonList("Proverb number 04."), shownQuotes(list(favourites)));
        assertEquals("q-04", openedQuote(favourites, "Proverb number 04."));
    }

    @Test
    public void notesListTheQuotesWithMyNoteAndShowIt() {
        seed(5);
        new QuoteDao(app()).updateNotes("q-03", "Read it every morning.");
        // the note dialog saves a cleared note as an empty text
        new QuoteDao(app()).updateNotes("q-02", "");
        ActivityMyNotes notes = open(ActivityMyNotes.class, null, null);

        // q-02's note is empty text, yet q-02 is left out, so an empty note counts as no note.
        assertEquals(Collections.singletonList("Proverb number 03."), shownQuotes(list(notes)));
        View card = card(list(notes), "Proverb number 03.");
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_note).getVisibility());
        assertEquals("Read it every morning.", ((TextView) card.findViewById(R.id.tv_note)).getText().toString());
        // Proverb matches every seeded quote, but the list stays at the one with a note, so the
        // keyword filters only among noted quotes.
        type(notes, "Proverb");
        assertEquals(Collections.singletonList("Proverb number 03."), shownQuotes(list(notes)));
        assertEquals("q-03", openedQuote(notes, "Proverb number 03."));
    }

    @Test
    public void historyListsTheVisitedQuotesNewestFirst() throws Exception {
        seed(5);
        QuoteDao dao = new QuoteDao(app());
        dao.recordVisit("q-04");
        // The 5 ms sleep gives the two visits different times, so newest-first has a definite
        // order.
        Thread.sleep(5);
        dao.recordVisit("q-01");
        ActivityDisplayHistory history = open(ActivityDisplayHistory.class, null, null);

        // q-01, visited last, comes first.
        assertEquals(Arrays.asList("Proverb number 01.", "Proverb number 04."), shownQuotes(list(history)));
        assertEquals("q-04", openedQuote(history, "Proverb number 04."));
    }
}
