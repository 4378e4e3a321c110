/*
 * Checks the four Anki extracts end to end. Each test writes a fresh collection file, fills one
 * table with two rows, and runs the job through Main. It then compares the export with the
 * expected lines exactly. The expected timestamps go through local, so the tests hold in any
 * system zone. The exact strings also pin the property order and number formats.
 */
package com.raldavel.etl.anki;

import static com.raldavel.etl.TestFiles.execute;
import static com.raldavel.etl.TestFiles.lines;
import static com.raldavel.etl.TestFiles.local;
import static com.raldavel.etl.TestFiles.newDatabase;
import static org.junit.Assert.assertEquals;

import com.raldavel.etl.Main;

import java.sql.Connection;
import java.time.Instant;
import java.util.List;

import org.junit.Test;

public class AnkiEtlTest {

  /**
   * The cards, reviews and models jobs all run against this same file, so its path is taken from
   * NoteEtl. newDatabase empties the file, so each test sees only the table it creates.
   */
  private static Connection collection() throws Exception {
    return newDatabase(new NoteEtl().getSQLiteDbFileLocation().getPath());
  }

  /**
   * Creation columns hold epoch milliseconds.
   */
  private static String createdAt(long epochMilli) {
    return "\"createdAt\":\"" + local(Instant.ofEpochMilli(epochMilli)) + "\"";
  }

  /**
   * Modification columns hold epoch seconds, for example 1600000100. Using createdAt here would
   * read that value as milliseconds.
   */
  private static String modifiedAt(long epochSecond) {
    return "\"modifiedAt\":\"" + local(Instant.ofEpochSecond(epochSecond)) + "\"";
  }

  @Test
  public void notesKeepTheirTagsAndEveryField() throws Exception {
    try (Connection collection = collection()) {
      execute(collection, "CREATE TABLE notes (id INTEGER, mid INTEGER, mod INTEGER, tags TEXT, flds TEXT)");
      // The tags carry leading, trailing and doubled spaces, and the fields are split by the unit
      // separator. The expected output wants tags split on whitespace with the empty pieces
      // dropped.
      execute(collection, "INSERT INTO notes VALUES (?, ?, ?, ?, ?)", 1600000000123L, 1500000000000L, 1600000100L, "  verb  german ", "gehen\u001fto go");
      // An empty tag string must give an empty array. Trailing separators must keep their empty
      // fields, so Haus followed by two separators gives three fields.
      execute(collection, "INSERT INTO notes VALUES (?, ?, ?, ?, ?)", 1600000200000L, 1500000000001L, 1600000300L, "", "Haus\u001f\u001f");
    }

    // Running through Main also covers the job-name mapping. The export lands in the working
    // directory.
    Main.main(new String[]{"notes"});

    assertEquals(List.of(
        "{" + createdAt(1600000000123L) + ",\"modelId\":1500000000000," + modifiedAt(1600000100L)
            + ",\"tags\":[\"verb\",\"german\"],\"fields\":[\"gehen\",\"to go\"]}",
        "{" + createdAt(1600000200000L) + ",\"modelId\":1500000000001," + modifiedAt(1600000300L)
            + ",\"tags\":[],\"fields\":[\"Haus\",\"\",\"\"]}"),
        lines("anki_notes.json"));
  }

  @Test
  public void cardsAreReadFromTheirColumns() throws Exception {
    try (Connection collection = collection()) {
      execute(collection, "CREATE TABLE cards (id INTEGER, nid INTEGER, did INTEGER, mod INTEGER, ivl INTEGER, factor INTEGER, reps INTEGER, lapses INTEGER)");
      execute(collection, "INSERT INTO cards VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 1600000000123L, 11L, 1L, 1600000100L, 3L, 2500L, 4L, 0L);
      // The negative interval and larger lapse count must pass through unchanged, so the extract
      // converts nothing in these columns.
      execute(collection, "INSERT INTO cards VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 1600000200000L, 12L, 2L, 1600000300L, -600L, 1300L, 9L, 2L);
    }

    Main.main(new String[]{"cards"});

    assertEquals(List.of(
        "{" + createdAt(1600000000123L) + ",\"noteId\":11,\"deckId\":1," + modifiedAt(1600000100L)
            + ",\"interval\":3,\"factor\":2500,\"numberReviews\":4,\"numberLapses\":0}",
        "{" + createdAt(1600000200000L) + ",\"noteId\":12,\"deckId\":2," + modifiedAt(1600000300L)
            + ",\"interval\":-600,\"factor\":1300,\"numberReviews\":9,\"numberLapses\":2}"),
        lines("anki_cards.json"));
  }

  @Test
  public void reviewsAreReadFromTheirColumns() throws Exception {
    try (Connection collection = collection()) {
      execute(collection, "CREATE TABLE revlog (id INTEGER, cid INTEGER, ease INTEGER, ivl INTEGER, lastIvl INTEGER, factor INTEGER, time INTEGER)");
      // Review time is in milliseconds and comes out as seconds with nine decimals. 1500 becomes
      // 1.500000000, and 60000 becomes 60.000000000.
      execute(collection, "INSERT INTO revlog VALUES (?, ?, ?, ?, ?, ?, ?)", 1600000000123L, 21L, 3L, 4L, 1L, 2500L, 1500L);
      execute(collection, "INSERT INTO revlog VALUES (?, ?, ?, ?, ?, ?, ?)", 1600000200000L, 22L, 1L, -600L, 4L, 2300L, 60000L);
    }

    Main.main(new String[]{"reviews"});

    assertEquals(List.of(
        "{" + createdAt(1600000000123L) + ",\"cardId\":21,\"ease\":3,\"interval\":4,\"lastInterval\":1,\"factor\":2500,\"time\":1.500000000}",
        "{" + createdAt(1600000200000L) + ",\"cardId\":22,\"ease\":1,\"interval\":-600,\"lastInterval\":4,\"factor\":2300,\"time\":60.000000000}"),
        lines("anki_revlog.json"));
  }

  @Test
  public void eachNoteTypeIsOneModel() throws Exception {
    try (Connection collection = collection()) {
      execute(collection, "CREATE TABLE col (id INTEGER, models TEXT)");
      // The keys are strings while the ids are numbers. Extra properties such as ord and qfmt must
      // be ignored. Output follows the object's order, with Basic first, and each model's id
      // serves as its creation time in milliseconds.
      execute(collection, "INSERT INTO col VALUES (?, ?)", 1L, "{"
          + "\"1500000000000\": {\"id\": 1500000000000, \"name\": \"Basic\", \"mod\": 1600000100, \"did\": 1,"
          + " \"flds\": [{\"name\": \"Front\", \"ord\": 0}, {\"name\": \"Back\", \"ord\": 1}], \"tmpls\": [{\"name\": \"Card 1\", \"qfmt\": \"{{Front}}\"}]},"
          + "\"1500000000001\": {\"id\": 1500000000001, \"name\": \"Reversed\", \"mod\": 1600000300, \"did\": 2,"
          + " \"flds\": [{\"name\": \"Word\"}, {\"name\": \"Meaning\"}, {\"name\": \"Example\"}], \"tmpls\": [{\"name\": \"Forward\"}, {\"name\": \"Backward\"}]}}");
    }

    Main.main(new String[]{"models"});

    // The models export takes its name from the col table.
    assertEquals(List.of(
        "{\"name\":\"Basic\"," + createdAt(1500000000000L) + "," + modifiedAt(1600000100L)
            + ",\"deckId\":1,\"fields\":[\"Front\",\"Back\"],\"templates\":[\"Card 1\"]}",
        "{\"name\":\"Reversed\"," + createdAt(1500000000001L) + "," + modifiedAt(1600000300L)
            + ",\"deckId\":2,\"fields\":[\"Word\",\"Meaning\",\"Example\"],\"templates\":[\"Forward\",\"Backward\"]}"),
        lines("anki_col.json"));
  }
}
