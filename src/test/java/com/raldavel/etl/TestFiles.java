/*
 * Helpers for the job tests. They build SQLite inputs at relative paths, run parameterised SQL on
 * them, and read an export back as lines. They also format instants the way exports print local
 * date-times, so expected JSON needs no fixed time zone.
 */
package com.raldavel.etl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Input files for the jobs, made in the tests' working directory, and their exports read back.
 */
public class TestFiles {

  /** A new, empty SQLite file at the given path. */
  public static Connection newDatabase(String file) throws Exception {
    // Deleting the file first keeps rows from an earlier run out of the test. Otherwise SQLite
    // would open the existing file, while the connection URL now creates it empty.
    Files.deleteIfExists(Path.of(file));
    return DriverManager.getConnection("jdbc:sqlite:" + new File(file));
  }

  /**
   * Binds the values to the placeholders in order, with parameter indexes starting at 1. Each call
   * runs exactly one statement.
   */
  public static void execute(Connection connection, String sql, Object... values) throws Exception {
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) {
        statement.setObject(i + 1, values[i]);
      }
      statement.execute();
    }
  }

  public static List<String> lines(String file) throws Exception {
    return Files.readAllLines(Path.of(file));
  }

  /** How an export writes the given instant, as a date and time in the system zone. */
  public static String local(Instant instant) {
    // The formatter always prints seconds and prints only the fraction digits needed. For example,
    // 1600000000123 ms ends in .123, and a whole second prints no fraction.
    return LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
  }
}
