/*
 * Pins Strings.format behaviour. Placeholders fill left to right, and unmatched ones stay as %s.
 * Extra arguments are dropped, and $ and backslashes are inserted literally.
 */
package com.raldavel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {

  @Test
  public void fillsPlaceholdersInOrderAndLiterally() {
    assertEquals("a and b", Strings.format("%s and %s", "a", "b"));
    assertEquals("a and %s", Strings.format("%s and %s", "a"));
    assertEquals("a", Strings.format("%s", "a", "b"));
    assertEquals("$1 \\ costs", Strings.format("%s costs", "$1 \\"));
  }
}
