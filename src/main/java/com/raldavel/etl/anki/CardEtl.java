/*
 * Turns each row of the cards table into exactly one Card. The count columns are copied as longs,
 * and the id and mod timestamps become local date-times. The file location comes from AnkiEtl.
 */
package com.raldavel.etl.anki;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

public class CardEtl extends AnkiEtl<Card> {

  /**
   * For example, id 1600000000123 keeps its milliseconds as a fraction of .123 seconds. A SQL NULL
   * in any column reads as 0 through getLong.
   */
  @Override
  public List<Card> transformRow(ResultSet resultSet) throws SQLException {
    // id is read as epoch milliseconds and mod as epoch seconds, both in the system zone.
    return Collections.singletonList(new Card.Builder()
        .createdAt(Instant.ofEpochMilli(resultSet.getLong("id")).atZone(ZoneId.systemDefault()).toLocalDateTime())
        .noteId(resultSet.getLong("nid"))
        .deckId(resultSet.getLong("did"))
        .modifiedAt(Instant.ofEpochSecond(resultSet.getLong("mod")).atZone(ZoneId.systemDefault()).toLocalDateTime())
        .interval(resultSet.getLong("ivl"))
        .factor(resultSet.getLong("factor"))
        .numberReviews(resultSet.getLong("reps"))
        .numberLapses(resultSet.getLong("lapses"))
        .build());
  }

  @Override
  public String getImportTableName() {
    // This name is both the table selected from and the suffix of the export file.
    return "cards";
  }
}
