/*
 * Maps each revlog row to one Review. The card id, ease, intervals and factor are kept as longs.
 * The id becomes the local creation time, and the time column becomes a Duration.
 */
package com.raldavel.etl.anki;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

public class ReviewEtl extends AnkiEtl<Review> {

  /**
   * For example, time 1500 becomes 1.5 seconds, which Etl writes as 1.500000000. A negative
   * interval such as -600 is copied unchanged.
   */
  @Override
  public List<Review> transformRow(ResultSet resultSet) throws SQLException {
    // id is read as epoch milliseconds in the system zone; time is in milliseconds.
    return Collections.singletonList(new Review.Builder()
        .createdAt(Instant.ofEpochMilli(resultSet.getLong("id")).atZone(ZoneId.systemDefault()).toLocalDateTime())
        .cardId(resultSet.getLong("cid"))
        .ease(resultSet.getLong("ease"))
        .interval(resultSet.getLong("ivl"))
        .lastInterval(resultSet.getLong("lastIvl"))
        .factor(resultSet.getLong("factor"))
        .time(Duration.ofMillis(resultSet.getLong("time")))
        .build());
  }

  @Override
  public String getImportTableName() {
    return "revlog";
  }
}
