/*
 * Base for SQLite extraction jobs over the local collection file, fixing the database location and
 * the export prefix that every subclass inherits.
 */
package com.raldavel.etl.anki;

import com.raldavel.etl.EtlBaseObject;
import com.raldavel.etl.SQLiteEtl;

import java.io.File;

public abstract class AnkiEtl<T extends EtlBaseObject> extends SQLiteEtl<T> {

  @Override
  public File getSQLiteDbFileLocation() {
    return new File("C:\\Users\\exampleuser\\AppData\\Roaming\\Anki2\\exampleuser\\collection.anki2");
  }

  @Override
  public String getExportPrefix() {
    return "anki";
  }
}
