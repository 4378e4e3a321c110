/*
 * Tests the anki-stats job by capturing what it writes to standard error. It also tests the
 * rounding done by Anki.round.
 */
package com.raldavel.etl.anki;

import static com.raldavel.etl.TestFiles.execute;
import static com.raldavel.etl.TestFiles.newDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.raldavel.etl.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class AnkiTest {

  @Test
  public void statsGiveOneLinePerDay() throws Exception {
    // Days are counted back from today, so the data never goes stale. The expected output runs
    // from firstDay through today, and today's line holds zeros.
    LocalDate firstDay = LocalDate.now().minusDays(2);
    long firstDayMillis = firstDay.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    long secondDayMillis = firstDay.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    try (Connection collection = newDatabase("C:\\Users\\exampleuser\\Documents\\Anki\\exampleuser\\collection.anki2")) {
      execute(collection, "CREATE TABLE revlog (id INTEGER, time INTEGER)");
      execute(collection, "CREATE TABLE cards (id INTEGER)");
      // Both first-day reviews, ten hours in and at its last millisecond, count for firstDay:
      // 90000 ms is 1.5 minutes. The review at secondDayMillis counts for the next day: 6000 ms is
      // 0.1 minutes. Of the cards, one is a millisecond before firstDay, and two fall inside it,
      // giving 2, 0 and 0.
      execute(collection, "INSERT INTO revlog VALUES (?, ?), (?, ?), (?, ?)",
          firstDayMillis + 36_000_000, 60_000, secondDayMillis - 1, 30_000, secondDayMillis, 6_000);
      execute(collection, "INSERT INTO cards VALUES (?), (?), (?)", firstDayMillis - 1, firstDayMillis, secondDayMillis - 1);
    }
    // The old stream is restored in finally, so later tests print normally even if the job throws.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      Main.main(new String[]{"anki-stats"});
    } finally {
      System.setErr(err);
    }

    DateTimeFormatter day = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    assertEquals(List.of(
            firstDay.format(day) + ",2,1.5,2",
            firstDay.plusDays(1).format(day) + ",1,0.1,0",
            firstDay.plusDays(2).format(day) + ",0,0.0,0"),
        log.toString().lines().map(line -> line.substring(line.indexOf(" - ") + 3)).collect(Collectors.toList()));
  }

  @Test
  public void roundsHalfUpOnTheStoredValue() {
    // 1.25 is exact, so half-up gives 1.3. 2.675 is stored just below 2.675, so it gives 2.67.
    // -1.04 gives -1.0. A negative number of places must throw.
    assertEquals(1.3, Anki.round(1.25, 1), 0);
    assertEquals(2.67, Anki.round(2.675, 2), 0);
    assertEquals(-1.0, Anki.round(-1.04, 1), 0);
    assertThrows(IllegalArgumentException.class, () -> Anki.round(1.0, -1));
  }
}
