/*
 * Serializes Quotes with JSONSerializer, wraps the text in a server-shaped answer and parses it
 * back through HttpResult.deSerialize. Shared fields must survive the round trip, while per-device
 * and null fields are left out of the text and come back null. The second test checks conversions:
 * string to Integer and Long, and number to Long. It also checks that unknown keys are ignored,
 * that JSON nulls and absent keys give null, that a missing object gives null and that inherited
 * fields are filled.
 */
package com.dalvoro.serializer.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talretra.everydayenglish.database.HXLocationUser;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.entity.ADStatus;
import com.talretra.everydayenglish.entity.HttpResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONSerializerTest {

  @Test
  public void quotesRoundTripThroughAServerAnswerAsHttpResultParsesIt() throws Exception {
    Quote quote = new Quote();
    quote.setQuoteId("q1");
    quote.setContent("Knowledge is power.");
    quote.setType(2);
    quote.setShowOrderNumber(1.5);
    quote.setIsFavorite((short) 1);
    quote.setVisitCount(9L);
    quote.setUpdateType("1");
    Quote second = new Quote();
    second.setQuoteId("q2");

    String text = new JSONSerializer().serialize(Arrays.asList(quote, second));
    // Per-device fields (serialize = false) and null fields stay out of the text.
    assertFalse(text, text.contains("isFavorite") || text.contains("visitCount") || text.contains("null"));

    HttpResult result = new HttpResult("{\"flag\":true,\"message\":\"ok\",\"list\":" + text + "}");
    List<Quote> quotes = result.deSerialize(result.list, Quote.class);
    assertTrue(result.flag);
    assertEquals(2, quotes.size());
    Quote back = quotes.get(0);
    assertEquals("q1", back.getQuoteId());
    assertEquals("Knowledge is power.", back.getContent());
    assertEquals(Integer.valueOf(2), back.getType());
    assertEquals(Double.valueOf(1.5), back.getShowOrderNumber());
    assertEquals("1", back.getUpdateType());
    assertNull(back.getIsFavorite());
    assertNull(back.getVisitCount());
    assertNull(back.getContentNote());
    // The second Quote set no content, so its content reads back null.
    assertNull(quotes.get(1).getContent());
    // Callers insert placeholders into the list they get.
    quotes.add(0, null);
    assertTrue(quotes instanceof ArrayList);
  }

  @Test
  public void typeCodesConvertValuesAndMissingOrNullKeysStayNull() throws Exception {
    // id is the string "7" and becomes Integer 7. createTime exceeds int range and must become a
    // Long. unknown has no field and is ignored.
    HttpResult result = new HttpResult("{\"flag\":true,\"data\":{\"id\":\"7\",\"createTime\":1700000000000,"
        + "\"gdtweight\":\"3\",\"appName\":null,\"unknown\":1}}");
    ADStatus status = result.deSerialize(result.data, ADStatus.class);
    assertEquals(Integer.valueOf(7), status.id);
    assertEquals(Long.valueOf(1700000000000L), status.createTime);
    assertEquals("3", status.gdtweight);
    assertNull(status.appName);
    assertNull(status.appChannel);
    // optJSONObject gives null for an absent key, and deSerialize then returns null rather than an
    // empty object.
    assertNull(result.deSerialize(result.response.optJSONObject("missing"), ADStatus.class));

    // Fields declared in the superclass (UserApp) are filled as well as the subclass's own.
    HttpResult located = new HttpResult("{\"data\":{\"account\":\"ann\",\"type\":3,\"lastCommitLat\":31.25,"
        + "\"lastCommitTime\":\"42\"}}");
    HXLocationUser user = located.deSerialize(located.data, HXLocationUser.class);
    assertEquals("ann", user.getAccount());
    assertEquals(Integer.valueOf(3), user.getType());
    assertEquals(Double.valueOf(31.25), user.getLastCommitLat());
    // The string "42" becomes Long 42.
    assertEquals(Long.valueOf(42), user.getLastCommitTime());
  }
}
