/*
 * Drives PullRefreshAdapterAbsListView over real list and grid views under Robolectric. The test
 * adapter records each requested page number instead of loading data, and synthetic touch events
 * pull a laid-out 480x800 view down. The tests check that grids get no footer, that a pull starts
 * a refresh from page 1 and that the delegate hears about it as a pull-down. They also check that
 * a reload after paging asks for page 1 again and replaces the data.
 */
package com.dalvoro.view.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshAdapterTest {

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * JUnit makes a new test instance for each test, so this list only holds the pages requested
   * within one test.
   */
  private final List<Integer> requestedPages = new ArrayList<Integer>();

  private PullRefreshAdapterAbsListView<String> adapter(AbsPullRefreshListView view) {
    return new PullRefreshAdapterAbsListView<String>(view, new ArrayList<String>()) {
      @Override
      public View getItemView(int position, View convertView, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setText(getItemData(position));
        return text;
      }

      @Override
      public void loadingPageData(int page, int pageSize) {
        requestedPages.add(page);
      }
    };
  }

  /**
   * Gives the view a fixed 480x800 size before any touches are sent.
   */
  private static void layout(View view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 480, 800);
  }

  private static void touch(View view, int action, float y) {
    long now = SystemClock.uptimeMillis();
    // Every event uses x = 100 and the same down and event time.
    MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  @Test
  public void gridsGetNoFooterRowsAndAListRefreshesFromItsFirstPageWhenPulledDown() {
    // A grid adapter creates no loading-more footer, unlike the list adapter below.
    assertNull(adapter(new PullRefreshGridView(context)).loadingMoreView);

    PullRefreshListView list = new PullRefreshListView(context);
    PullRefreshAdapterAbsListView<String> adapter = adapter(list);
    assertNotNull(adapter.loadingMoreView);
    adapter.onLoadingSuccess(Arrays.asList("a", "b"));
    ListView listView = (ListView) list.pullListView.getAbsPullView();
    // The ListView must report the same count as the adapter.
    assertEquals(adapter.getCount(), listView.getAdapter().getCount());
    layout(list);

    AbsPullView pull = list.pullListView;
    touch(pull, MotionEvent.ACTION_DOWN, 100);
    // The drag moves down in two steps, from 100 to 140 and then to 700.
    touch(pull, MotionEvent.ACTION_MOVE, 140);
    touch(pull, MotionEvent.ACTION_MOVE, 700);
    // A negative scrollY means the view has scrolled its content down to show the header above it.
    assertTrue(pull.getScrollY() < 0);
    touch(pull, MotionEvent.ACTION_UP, 700);
    assertTrue(pull.isRefreshing());
    assertEquals(1, pull.getRefreshType());
    // The pull produced exactly one load request, for page 1.
    assertEquals(Arrays.asList(1), requestedPages);

    // A success after a refresh replaces the list, so "c" becomes item 0 and the refresh ends.
    adapter.onLoadingSuccess(Arrays.asList("c"));
    assertFalse(pull.isRefreshing());
    // Advances the main looper by one second, so the header's scroll back can finish and scrollY
    // returns to 0.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertEquals(0, pull.getScrollY());
    assertEquals("c", adapter.getItemData(0));
  }

  @Test
  public void aPullDownIsReportedToTheDelegateAsAPullDown() {
    PullRefreshListView list = new PullRefreshListView(context);
    adapter(list).onLoadingSuccess(Arrays.asList("a", "b"));
    final List<String> gestures = new ArrayList<String>();
    list.setDelegate(new AbsPullRefreshListView.PullRefreshListViewDelegate() {
      public void onRefreshClickReload() { gestures.add("reload"); }
      public void onRefreshPullDown() { gestures.add("down"); }
      public void onRefreshPullUp() { gestures.add("up"); }
    });
    layout(list);
    touch(list.pullListView, MotionEvent.ACTION_DOWN, 100);
    touch(list.pullListView, MotionEvent.ACTION_MOVE, 140);
    touch(list.pullListView, MotionEvent.ACTION_MOVE, 700);
    touch(list.pullListView, MotionEvent.ACTION_UP, 700);
    assertEquals(Arrays.asList("down"), gestures);
  }

  @Test
  public void aReloadAfterPagingFetchesFromTheFirstPageWhichReplacesTheList() {
    PullRefreshAdapterAbsListView<String> adapter = adapter(new PullRefreshListView(context));
    List<String> page = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
    // initializingData requests page 1 and loadingNextPageData requests page 2. Two pages of 10
    // append to 20 items.
    adapter.initializingData();
    adapter.onLoadingSuccess(page);
    adapter.loadingNextPageData();
    adapter.onLoadingSuccess(page);
    assertEquals(20, adapter.getDataCount());

    // The reload asks for page 1 again, and its result replaces the 20 items with 10.
    adapter.reLoadingPageData();
    assertEquals(Arrays.asList(1, 2, 1), requestedPages);
    adapter.onLoadingSuccess(page);
    assertEquals(10, adapter.getDataCount());
    // After the reload, paging starts over, so the next page is 2 again.
    adapter.loadingNextPageData();
    assertEquals(Arrays.asList(1, 2, 1, 2), requestedPages);
  }
}
