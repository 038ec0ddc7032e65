/*
 * Checks StringPreference on a real SharedPreferences file. A typed preference whose text default
 * parses to null reads as null and counts as unset. For a plain string, tryPutDefault leaves a
 * stored value alone and returns false. Putting null removes the value, after which tryPutDefault
 * writes the default and returns true.
 */
package com.dalvoro.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.talretra.everydayenglish.entity.PayOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringPreferenceTest {

  @Test
  public void typedTextDefaultReadsAsNullAndTheDefaultIsWrittenOnlyWhenUnset() {
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    // As AppPreferences.closeADOrder declares it: a text default that the mapper reads as null.
    Preference<PayOrder> order = StringPreference.ofTypedValue("closeADOrder", "", new PayOrder.Map());
    // The default "" goes through PayOrder.Map, which reads it as null.
    assertNull(order.getPreference(prefs));
    assertFalse(order.isSet(prefs));

    Preference<String> token = StringPreference.of("login_user_token", "none");
    token.putPreference(prefs, "t-1");
    assertFalse(token.tryPutDefault(prefs));
    assertEquals("t-1", token.getPreference(prefs));
    // Putting null unsets the key rather than storing an empty value, as the next isSet check
    // shows.
    token.putPreference(prefs, null);
    assertFalse(token.isSet(prefs));
    assertTrue(token.tryPutDefault(prefs));
    assertEquals("none", token.getPreference(prefs));
  }
}
