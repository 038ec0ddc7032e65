/*
 * Runs one raw RequestTask through the HttpAsyncExecutor singleton under Robolectric and records
 * each callback together with whether it ran on the main thread. The expected order follows
 * AsyncTask. onPreExecute runs on main before execute returns. doInBackground runs off main with
 * the very params array that was passed. Each sendProgressUpdate reaches onProgressUpdate on main,
 * and onPostExecute gets the result on main.
 */
package com.dalvoro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncExecutorTest {

  @Test
  public void callbacksFollowAsyncTaskOrderOnTheMainThread() throws Exception {
    final Thread main = Thread.currentThread();
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final String[] params = {"x"};
    final Object[][] progressSent = new Object[1][];
    // One-element arrays let the anonymous task store values that the test method reads
    // afterwards.
    final Object[][] progressSeen = new Object[1][];

    // Raw, as the app's admin screens and BaseActivityRequestTask write it.
    HttpAsyncExecutor.RequestTask task = new HttpAsyncExecutor.RequestTask() {
      @Override
      protected void onPreExecute() {
        events.add("pre" + (Thread.currentThread() == main ? "@main" : ""));
      }

      @Override
      protected Object doInBackground(Object[] objects) {
        String[] values = (String[]) objects;
        assertSame(params, values);
        assertNotSame(main, Thread.currentThread());
        events.add("background " + values[0]);
        progressSent[0] = new String[] {"one"};
        // An array passed as the varargs must arrive unwrapped: the first onProgressUpdate call
        // must receive this same instance.
        sendProgressUpdate(progressSent[0]);
        // A single String arrives wrapped as a one-element array, so values[0] is "two".
        sendProgressUpdate("two");
        return Boolean.TRUE;
      }

      @Override
      protected void onProgressUpdate(Object[] values) {
        // Keeps only the first delivery, which the assertSame at the end compares with
        // progressSent.
        if (progressSeen[0] == null) {
          progressSeen[0] = values;
        }
        events.add("progress " + values[0] + (Thread.currentThread() == main ? "@main" : ""));
      }

      @Override
      protected void onPostExecute(Object result) {
        events.add("post " + result + (Thread.currentThread() == main ? "@main" : ""));
      }
    };

    // The cast passes the String[] as the varargs array itself rather than as one element of a new
    // array.
    HttpAsyncExecutor.getInstance().execute(null, task, (Object[]) params);
    // onPreExecute has run before execute returns; the background work may already be under way.
    assertEquals("pre@main", events.get(0));

    long end = System.currentTimeMillis() + 5000;
    // Callbacks posted to main run only when the paused main looper is idled. The loop stops at
    // five events or after 5 s, so a lost callback fails the comparison instead of hanging.
    while (events.size() < 5 && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    assertEquals(Arrays.asList("pre@main", "background x", "progress one@main", "progress two@main", "post true@main"),
        new ArrayList<String>(events));
    assertSame(progressSent[0], progressSeen[0]);
  }
}
