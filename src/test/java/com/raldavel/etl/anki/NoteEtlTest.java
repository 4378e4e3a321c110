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

public class NoteEtlTest {

  @Test
  public void notesKeepTheirTagsAndEveryField() throws Exception {
    try (Connection collection = newDatabase(new NoteEtl().getSQLiteDbFileLocation().getPath())) {
      execute(collection, "CREATE TABLE notes (id INTEGER, mid INTEGER, mod INTEGER, tags TEXT, flds TEXT)");
      execute(collection, "INSERT INTO notes VALUES (?, ?, ?, ?, ?)", 1600000000123L, 1500000000000L, 1600000100L, "  verb  german ", "gehen\u001fto go");
      execute(collection, "INSERT INTO notes VALUES (?, ?, ?, ?, ?)", 1600000200000L, 1500000000001L, 1600000300L, "", "Haus\u001f\u001f");
    }

    Main.main(new String[]{"notes"});

    assertEquals(List.of(
        "{\"createdAt\":\"" + local(Instant.ofEpochMilli(1600000000123L)) + "\",\"modelId\":1500000000000,\"modifiedAt\":\""
            + local(Instant.ofEpochSecond(1600000100L)) + "\",\"tags\":[\"verb\",\"german\"],\"fields\":[\"gehen\",\"to go\"]}",
        "{\"createdAt\":\"" + local(Instant.ofEpochMilli(1600000200000L)) + "\",\"modelId\":1500000000001,\"modifiedAt\":\""
            + local(Instant.ofEpochSecond(1600000300L)) + "\",\"tags\":[],\"fields\":[\"Haus\",\"\",\"\"]}"),
        lines("anki_notes.json"));
  }
}
