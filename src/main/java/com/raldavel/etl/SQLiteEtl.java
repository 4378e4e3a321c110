/*
 * Supplies getObjects for extracts that read from a SQLite file. It selects every row of the table
 * named by getImportTableName. transformRow turns each row into records, which are gathered in row
 * order.
 */
package com.raldavel.etl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * An extract from one table of a SQLite file: each row is turned into records by transformRow.
 */
public abstract class SQLiteEtl<T extends EtlBaseObject> extends Etl<T> {

  public abstract File getSQLiteDbFileLocation();

  public abstract List<T> transformRow(ResultSet resultSet) throws Exception;

  @Override
  public List<T> getObjects() throws Exception {
    List<T> objects = new ArrayList<>();
    // The table name is concatenated into the SQL text, so it has to be a bare table name. The
    // connection, statement and result set are closed even when transformRow throws.
    try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + getSQLiteDbFileLocation());
         Statement statement = connection.createStatement();
         ResultSet resultSet = statement.executeQuery("SELECT * FROM " + getImportTableName())) {
      while (resultSet.next()) {
        // A row may yield several records, as in ModelEtl, or none at all.
        objects.addAll(transformRow(resultSet));
      }
    }
    return objects;
  }
}
