/*
 * Static helpers shared by the quote screen tests: builders and inserts that seed quotes, authors
 * and nationalities into the local tables, and steps that open a screen, tap a view and wait.
 * settle() is the core: it alternates running the main looper with checking AsyncTask's thread
 * pool, so a step's background work and the main-thread callbacks it posts both finish before a
 * test reads the views. pause() and tap() both end with it. The list readers force a tall layout
 * on the RecyclerView so that rows have view holders, then pick rows by their tv_name text.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Nationality;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.entity.Feedback;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.util.AppAdminConnector;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.NationalityUtil;
import com.talretra.everydayenglish.util.QuoteDao;
import com.talretra.everydayenglish.util.ScoresApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Seeds the local tables and drives the quote screens the way a user's taps would. */
final class QuoteScreens {

    /**
     * No instances; every member is static.
     */
    private QuoteScreens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Type 1 is set on every seeded quote, as author() does for authors.
     */
    static Quote quote(String quoteId, String content, String translate) {
        Quote quote = new Quote();
        quote.setQuoteId(quoteId);
        quote.setContent(content);
        quote.setContentTranslate(translate);
        quote.setType(1);
        return quote;
    }

    static Quote insert(Quote quote) {
        // A result of 0 or less from the insert fails the test at the seeding step rather than
        // later on the screen.
        assertTrue(new QuoteDao(app()).insertQuote(quote) > 0);
        return quote;
    }

    static Author author(String authorId, int authorType, String name, String nameTranslate) {
        Author author = new Author();
        author.setAuthorId(authorId);
        author.setAuthorType(authorType);
        author.setName(name);
        author.setNameTranslate(nameTranslate);
        author.setType(1);
        return author;
    }

    static Author insert(Author author) {
        assertTrue(new AuthorUtil(app()).insertAuthor(author) > 0);
        return author;
    }

    static Nationality insert(Nationality nationality) {
        assertTrue(new NationalityUtil(app()).insertNationality(nationality) > 0);
        return nationality;
    }

    /**
     * A null key leaves the intent without extras, which is how the list screens are opened;
     * settle() after setup lets the screen's first load finish.
     */
    static <T extends Activity> T open(Class<T> screen, String key, String value) {
        Intent intent = new Intent(app(), screen);
        if (key != null) {
            intent.putExtra(key, value);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the background tasks to their end and their results on the main thread. */
    static void settle() {
        // AsyncTask's shared pool is cast to ThreadPoolExecutor so its active count and queue can
        // be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Work still running after 15 seconds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        // The pool must be seen idle on three passes in a row, because a main-thread callback run
        // by idle() can start new background work, so one idle reading is not enough.
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any pass with active or queued tasks resets the count to 0.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) {
                fail("background work did not finish");
            }
            try {
                // The 20 ms sleep gives the pool threads time to pick up and finish work between
                // passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass, on the main looper's clock and the wall clock, e.g. past a debounce or the rapid-click guard. */
    static void pause(long millis) {
        // The looper clock moves first so delayed posts that fall due run, then the real sleep,
        // then settle() for any work those posts started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    static void tap(View view) {
        // The 600 ms wait comes before the click, so each tap lands well after the one before it.
        pause(600);
        // performClick returns false when no click listener is set, so tapping a view with no
        // listener fails here.
        assertTrue(view.performClick());
        settle();
    }

    /** The link icon of a detail section (its last child). */
    static View icon(Activity activity, int sectionId) {
        ViewGroup section = activity.findViewById(sectionId);
        // An empty section would make this getChildAt(-1).
        return section.getChildAt(section.getChildCount() - 1);
    }

    static View row(RecyclerView list, int position) {
        // The list is laid out at an exact 480 by 40000 px so that the short lists used here have
        // every row laid out; a position with no view holder throws when itemView is read.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The quotes a list shows, in order; ad rows (they have no quote text) are left out. */
    static List<String> shownQuotes(RecyclerView list) {
        List<String> quotes = new ArrayList<>();
        // Each index calls row(), which lays the list out again before finding the holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.tv_name);
            if (name != null) {
                quotes.add(shown(name));
            }
        }
        return quotes;
    }

    /** The card of the row that shows the quote. */
    static View card(RecyclerView list, String quote) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.tv_name);
            // The first row whose text matches wins, and the card_view inside it is returned so a
            // tap reaches the card's listener.
            if (name != null && quote.equals(shown(name))) {
                return row(list, i).findViewById(R.id.card_view);
            }
        }
        throw new AssertionError("no row shows " + quote);
    }

    /** A text as shown, with the no-break spaces the quote views wrap by read as spaces. */
    static String shown(TextView view) {
        return view.getText().toString().replace('\u00A0', ' ');
    }

    /** What the stand-in server's admin sees of the feedback sent so far. */
    static List<Feedback> feedbackSeenByAdmin() throws Exception {
        // Logs in as the seeded admin with the MD5 of the password, and a refused login fails with
        // the server's message.
        HttpResult login = new ScoresApi().login("admin", UtilMD5.MD5("admin123"));
        assertTrue(login.message, login.flag);
        // Page 1 with up to 50 entries, using the token from the login.
        HttpResult list = new AppAdminConnector().getFeedbackList(login.data.optString("token"), null, 1, 50);
        assertTrue(list.message, list.flag);
        return list.deSerialize(list.list, Feedback.class);
    }
}
