/*
 * Builds a backup the way the workouts job reads it: a zip whose stronglifts.db entry is a SQLite
 * file with a workouts table. It then runs the job and checks how each row's three exercise
 * columns are assigned to lifts according to the workout's variation.
 */
package com.raldavel.etl.stronglifts;

import static com.raldavel.etl.TestFiles.execute;
import static com.raldavel.etl.TestFiles.lines;
import static com.raldavel.etl.TestFiles.newDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.raldavel.etl.Main;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class WorkoutEtlTest {

  /** Writes the backup zip at WorkoutEtl's path, holding stronglifts.db with the given workouts. */
  private static void backup(String[]... workouts) throws Exception {
    // The database is first written as a plain file. It is closed before its bytes are read, so
    // everything is on disk when it is copied into the zip.
    try (Connection database = newDatabase("stronglifts.db")) {
      execute(database, "CREATE TABLE workouts (date TEXT, workout TEXT, e1 TEXT, e2 TEXT, e3 TEXT)");
      for (String[] workout : workouts) {
        // The cast passes the array as the varargs values, not as one single value.
        execute(database, "INSERT INTO workouts VALUES (?, ?, ?, ?, ?)", (Object[]) workout);
      }
    }
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("C:\\Users\\exampleuser\\Google Drive\\StrongLifts\\backup.stronglifts"))) {
      zip.putNextEntry(new ZipEntry("stronglifts.db"));
      zip.write(Files.readAllBytes(Path.of("stronglifts.db")));
    }
  }

  private static String[] workout(String date, String variation, double e1, double e2, double e3) {
    // Only lastWeightLb varies between lifts. The expected output takes the weight from it and has
    // empty rep counts.
    return new String[]{date, variation, lift(e1), lift(e2), lift(e3)};
  }

  private static String lift(double weight) {
    return "{\"name\":\"lift\",\"sets\":[5,5,5],\"lastWeightLb\":" + weight + ",\"weightLb\":1}";
  }

  @Test
  public void eachVariationSetsItsOwnLifts() throws Exception {
    // Variation A maps the three columns to squat, bench press and row. B maps them to squat,
    // overhead press and deadlift, so 65 becomes overheadPressLb and 185 becomes deadliftLb. Lifts
    // that a variation lacks are written as null.
    backup(workout("2026-03-02 18:30:05", "A", 135, 95, 85), workout("2026-03-04 18:00:00", "B", 140, 65, 185));

    Main.main(new String[]{"workouts"});

    // The stored date text, with its space, is expected back as an ISO local date-time.
    assertEquals(List.of(
        "{\"date\":\"2026-03-02T18:30:05\",\"workoutVariation\":\"A\",\"squatLb\":135.0,\"squatRepCounts\":[],\"deadliftLb\":null,\"deadliftRepCounts\":[],"
            + "\"benchPressLb\":95.0,\"benchPressRepCounts\":[],\"rowLb\":85.0,\"rowRepCounts\":[],\"overheadPressLb\":null,\"overheadPressRepCounts\":[]}",
        "{\"date\":\"2026-03-04T18:00:00\",\"workoutVariation\":\"B\",\"squatLb\":140.0,\"squatRepCounts\":[],\"deadliftLb\":185.0,\"deadliftRepCounts\":[],"
            + "\"benchPressLb\":null,\"benchPressRepCounts\":[],\"rowLb\":null,\"rowRepCounts\":[],\"overheadPressLb\":65.0,\"overheadPressRepCounts\":[]}"),
        lines("stronglifts_workouts.json"));
  }

  @Test
  public void anUnknownVariationFailsTheRun() throws Exception {
    backup(workout("2026-03-02 18:30:05", "A", 135, 95, 85), workout("2026-03-06 18:00:00", "C", 145, 100, 90));

    // Variation C matches neither known variation, so the whole run must throw. Any
    // RuntimeException subclass passes.
    assertThrows(RuntimeException.class, () -> Main.main(new String[]{"workouts"}));
  }
}
