package com.dalvoro.prefs.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharacterMapperTest {

  @Test
  public void emptyTextAndTheZeroCharMapToEachOther() {
    CharacterMapper mapper = CharacterMapper.INSTANCE;
    assertEquals("A", mapper.formatValue(mapper.parseValue("ABC")));
    assertEquals("", mapper.formatValue(null));
    assertEquals("", mapper.formatValue((char) 0));
    assertEquals(Character.valueOf((char) 0), mapper.parseValue(""));
  }
}
