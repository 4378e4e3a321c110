package com.raldavel.etl.anki;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NoteEtl extends AnkiEtl<Note> {

  @Override
  public List<Note> transformRow(ResultSet resultSet) throws SQLException {
    // id is read as epoch milliseconds and mod as epoch seconds, both in the system zone. Empty
    // tags are dropped. Every field is kept, trailing empty ones included, so the list lines up
    // with the note type's fields.
    return Collections.singletonList(new Note.Builder()
        .createdAt(Instant.ofEpochMilli(resultSet.getLong("id")).atZone(ZoneId.systemDefault()).toLocalDateTime())
        .modelId(resultSet.getLong("mid"))
        .modifiedAt(Instant.ofEpochSecond(resultSet.getLong("mod")).atZone(ZoneId.systemDefault()).toLocalDateTime())
        .addAllTags(Arrays.stream(resultSet.getString("tags").split(" ")).filter(tag -> !tag.equals("")))
        .addAllFields(Arrays.stream(resultSet.getString("flds").split("\u001f", -1)))
        .build());
  }

  @Override
  public String getImportTableName() {
    return "notes";
  }
}
