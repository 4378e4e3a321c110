/*
 * Drives a single extract in a fixed order. run first calls the preEtlStep hook, then loads every
 * record through the subclass's getObjects before the export file is opened. It then writes the
 * records and logs how many it wrote. The shared MAPPER reads records only through their fields,
 * never their getters, and writes java.time values as ISO text.
 */
package com.raldavel.etl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.raldavel.util.Log;
import com.raldavel.util.Logs;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One extract: reads its records and writes them, one JSON object per line, to
 * {@code <exportPrefix>_<importTableName>.json} in the working directory.
 */
public abstract class Etl<T extends EtlBaseObject> {

  private static final Log log = Logs.getLog(Etl.class);

  // Records keep their values in private fields named after their properties.
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
      .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
      .registerModule(new JavaTimeModule())
      .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

  public abstract String getExportPrefix();

  public abstract String getImportTableName();

  /**
   * The whole list is built in memory before anything is written. A failure here therefore leaves
   * any earlier export file untouched.
   */
  public abstract List<T> getObjects() throws Exception;

  /**
   * This does nothing unless overridden. It runs before getObjects, so an override can prepare
   * what getObjects reads. If it throws, no file is opened.
   */
  public void preEtlStep() throws Exception {
  }

  public void run() throws Exception {
    preEtlStep();
    List<T> objects = getObjects();
    // The path is relative, so the file lands in the working directory. For example, prefix anki
    // and table cards give anki_cards.json. Opening it through PrintWriter truncates any existing
    // file.
    File export = new File(getExportPrefix() + "_" + getImportTableName() + ".json");
    try (PrintWriter writer = new PrintWriter(export, StandardCharsets.UTF_8)) {
      for (T object : objects) {
        // If one record fails to serialise, the exception escapes and the file keeps only the
        // lines before it. Dates come out as ISO text. Duration still comes out as seconds with
        // nine decimals, so 1500 ms gives 1.500000000, as the review test expects.
        writer.println(MAPPER.writeValueAsString(object));
      }
    }
    log.info("Wrote %s objects to %s", objects.size(), export.getAbsolutePath());
  }
}
