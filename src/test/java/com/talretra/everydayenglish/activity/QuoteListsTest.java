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

/** Search, favourites, notes and reading history: the lists over the local quotes. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListsTest {

    private static void seed(int count) {
        for (int i = 1; i <= count; i++) {
            String n = String.format("%02d", i);
            insert(quote("q-" + n, "Proverb number " + n + ".", "第" + n + "条谚语"));
        }
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    private static String text(Activity screen, int position, int viewId) {
        return shown(row(list(screen), position).findViewById(viewId));
    }

    private static void type(Activity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.et_key)).setText(keyword);
        pause(300);
    }

    @Test
    public void searchPagesThroughTheQuotesFiltersByKeywordAndOpensTheDetail() {
        seed(25);
        insert(quote("q-fate", "Fate leads the willing.", "愿意的人，命运领着走。"));
        ActivitySearchQuote search = open(ActivitySearchQuote.class, null, null);
        assertEquals(20, list(search).getAdapter().getItemCount());
        assertEquals("Fate leads the willing.", text(search, 0, R.id.tv_name));

        row(list(search), 19);
        settle();
        assertEquals(26, list(search).getAdapter().getItemCount());

        type(search, "number 1");
        assertEquals(10, list(search).getAdapter().getItemCount());
        assertEquals("Proverb number 10.", text(search, 0, R.id.tv_name));

        type(search, "命运");
        assertEquals(1, list(search).getAdapter().getItemCount());
        tap(row(list(search), 0).findViewById(R.id.card_view));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityQuoteDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("q-fate", detail.getStringExtra("quoteId"));
    }

    @Test
    public void favouritesListOnlyTheStarredQuotes() {
        seed(5);
        ActivityMyFavorite none = open(ActivityMyFavorite.class, null, null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_empty).getVisibility());

        QuoteDao dao = new QuoteDao(app());
        dao.setFavorite("q-02", true);
        dao.setFavorite("q-04", true);
        ActivityMyFavorite favourites = open(ActivityMyFavorite.class, null, null);
        assertEquals(View.GONE, favourites.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(2, list(favourites).getAdapter().getItemCount());
        assertEquals("Proverb number 02.", text(favourites, 0, R.id.tv_name));

        type(favourites, "04");
        assertEquals(1, list(favourites).getAdapter().getItemCount());
        tap(row(list(favourites), 0).findViewById(R.id.card_view));
        assertEquals("q-04", shadowOf(favourites).getNextStartedActivity().getStringExtra("quoteId"));
    }

    @Test
    public void notesListTheQuotesWithMyNoteAndShowIt() {
        seed(5);
        new QuoteDao(app()).updateNotes("q-03", "Read it every morning.");
        ActivityMyNotes notes = open(ActivityMyNotes.class, null, null);

        assertEquals(1, list(notes).getAdapter().getItemCount());
        View card = row(list(notes), 0);
        assertEquals("Proverb number 03.", shown(card.findViewById(R.id.tv_name)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_note).getVisibility());
        assertEquals("Read it every morning.", ((TextView) card.findViewById(R.id.tv_note)).getText().toString());
        tap(card.findViewById(R.id.card_view));
        assertEquals("q-03", shadowOf(notes).getNextStartedActivity().getStringExtra("quoteId"));
    }

    @Test
    public void historyListsTheVisitedQuotesNewestFirst() throws Exception {
        seed(5);
        QuoteDao dao = new QuoteDao(app());
        dao.recordVisit("q-04");
        Thread.sleep(5);
        dao.recordVisit("q-01");
        ActivityDisplayHistory history = open(ActivityDisplayHistory.class, null, null);

        assertEquals(2, list(history).getAdapter().getItemCount());
        assertEquals("Proverb number 01.", text(history, 0, R.id.tv_name));
        assertEquals("Proverb number 04.", text(history, 1, R.id.tv_name));
        tap(row(list(history), 1).findViewById(R.id.card_view));
        assertEquals("q-04", shadowOf(history).getNextStartedActivity().getStringExtra("quoteId"));
    }
}
