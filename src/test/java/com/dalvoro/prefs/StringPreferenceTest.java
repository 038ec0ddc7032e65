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
  public void typedPreferenceIsWrittenReadBackAndDefaultedOnlyWhenUnset() {
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    // As AppPreferences.closeADOrder declares it: a text default that the mapper reads as null.
    Preference<PayOrder> order = StringPreference.ofTypedValue("closeADOrder", "", new PayOrder.Map());
    assertNull(order.getDefaultValue());
    assertNull(order.getPreference(prefs));
    assertFalse(order.isSet(prefs));

    PayOrder paid = new PayOrder();
    paid.setOrderId("o-1");
    paid.setStatus(1);
    paid.setCreateTime(1700000000000L);
    order.putPreference(prefs, paid);
    PayOrder back = order.getPreference(prefs);
    assertEquals("o-1", back.getOrderId());
    assertEquals(Integer.valueOf(1), back.getStatus());
    assertEquals(Long.valueOf(1700000000000L), back.getCreateTime());
    assertFalse(order.tryPutDefault(prefs));
    assertEquals("o-1", order.getPreference(prefs).getOrderId());

    Preference<String> token = StringPreference.of("login_user_token", "none");
    assertTrue(token.tryPutDefault(prefs));
    assertEquals("none", token.getPreference(prefs));
    token.putPreference(prefs, null);
    assertFalse(token.isSet(prefs));
  }
}
