/*
 * Maps each job name to a lambda that builds a fresh extract and runs it. Every argument is
 * checked against that map before any job starts. The jobs then run one by one in argument order,
 * and an exception from one ends main before the later jobs run.
 */
package com.raldavel.etl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.raldavel.etl.anki.Anki;
import com.raldavel.etl.anki.CardEtl;
import com.raldavel.etl.anki.ModelEtl;
import com.raldavel.etl.anki.NoteEtl;
import com.raldavel.etl.anki.ReviewEtl;
import com.raldavel.etl.stronglifts.WorkoutEtl;
import com.raldavel.etl.withings.WeightEtl;

import java.util.Arrays;
import java.util.Map;

/**
 * Runs the jobs named on the command line, in order.
 */
public class Main {

  interface Job {
    void run() throws Exception;
  }

  /**
   * ImmutableMap keeps insertion order, so the usage message lists the jobs in this order. For
   * anki-stats, checkState turns a false result into an IllegalStateException.
   */
  static final Map<String, Job> JOBS = ImmutableMap.of(
      "notes", () -> new NoteEtl().run(),
      "cards", () -> new CardEtl().run(),
      "reviews", () -> new ReviewEtl().run(),
      "models", () -> new ModelEtl().run(),
      "workouts", () -> new WorkoutEtl().run(),
      "weight", () -> new WeightEtl().run(),
      "anki-stats", () -> Preconditions.checkState(Anki.extractAnki(), "anki-stats failed"));

  public static void main(String[] args) throws Exception {
    // Validation is all or nothing: the arguments notes and bogus exit with status 1 before notes
    // runs. A repeated name passes the check and runs twice.
    if (args.length == 0 || !JOBS.keySet().containsAll(Arrays.asList(args))) {
      System.err.println("Usage: java -jar etl.jar JOB... where JOB is one of " + String.join(", ", JOBS.keySet()));
      System.exit(1);
    }
    for (String job : args) {
      JOBS.get(job).run();
    }
  }
}
