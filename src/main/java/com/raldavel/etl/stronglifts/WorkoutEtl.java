/*
 * Loads workout history from a backup archive. preEtlStep extracts the zip into a folder, and
 * getSQLiteDbFileLocation names the stronglifts.db inside that folder, so extraction has to happen
 * before any rows are read. transformRow turns each database row into one Workout, taking the
 * weights from the JSON held in three exercise columns.
 */
package com.raldavel.etl.stronglifts;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.collect.Lists;
import com.raldavel.etl.SQLiteEtl;

import java.io.File;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

@Deprecated
public class WorkoutEtl extends SQLiteEtl<Workout> {

    /**
     * Both paths are fixed. The archive is unpacked into OUTPUT_FOLDER, and the database is looked
     * up in that same folder.
     */
    private static final String INPUT_ZIP_FILE = "C:\\Users\\exampleuser\\Google Drive\\StrongLifts\\backup.stronglifts";
    private static final String OUTPUT_FOLDER = "C:\\Users\\exampleuser\\Google Drive\\StrongLifts\\tmp";

    @Override
    public void preEtlStep() throws Exception {
        ZipFile zipFile = new ZipFile(INPUT_ZIP_FILE);
        zipFile.extractAll(OUTPUT_FOLDER);
    }

    @Override
    public List<Workout> transformRow(ResultSet row) throws Exception {

        // The text must match year-month-day hour:minute:second. The atZone and toLocalDateTime
        // round trip keeps the wall-clock value, except that a time inside a daylight-saving gap
        // of the system zone moves forward.
        LocalDateTime date = LocalDateTime.parse(row.getString("date"), DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")).atZone(ZoneId.systemDefault()).toLocalDateTime();
        String workoutType = row.getString("workout");

        List<String> exercisesJSON = new ArrayList<>();
        List<Double> exercisesWeightLifted = new ArrayList<>();

        // Column order sets the mapping below: e1 always becomes the squat, and e2 and e3 depend
        // on the variation.
        exercisesJSON.add(row.getString("e1"));
        exercisesJSON.add(row.getString("e2"));
        exercisesJSON.add(row.getString("e3"));

        JsonFactory jsonF = new JsonFactory();
        // Each parser walks the tokens until it finds a lastWeightLb field, reads the next value
        // as a double and stops, so each column adds at most one weight. A column without that
        // field adds nothing, which shifts the later indexes, and get(2) then fails.
        for (String exerciseJSON : exercisesJSON) {
            JsonParser parser = jsonF.createParser(exerciseJSON);
            while (!parser.isClosed()) {
                JsonToken jsonToken = parser.nextToken();
                if (JsonToken.FIELD_NAME.equals(jsonToken)) {
                    String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    if ("lastWeightLb".equals(fieldName)) {
                        exercisesWeightLifted.add(parser.getValueAsDouble());
                        break;
                    }
                }
            }
        }

        Workout.Builder workout = new Workout.Builder();

        workout.date(date);
        // Index 0 comes from e1, so the squat weight is set for both variations.
        workout.squatLb(exercisesWeightLifted.get(0));

        // Variation A takes bench press and then row from e2 and e3, and B takes overhead press
        // and then deadlift. The other two lifts and every rep-count list are left unset here.
        switch (workoutType) {
            case "A":
                workout.workoutVariation("A");
                workout.benchPressLb(exercisesWeightLifted.get(1));
                workout.rowLb(exercisesWeightLifted.get(2));
                break;
            case "B":
                workout.workoutVariation("B");
                workout.overheadPressLb(exercisesWeightLifted.get(1));
                workout.deadliftLb(exercisesWeightLifted.get(2));
                break;
            // Any label other than A or B fails the whole row with an unchecked exception.
            default:
                throw new RuntimeException();
        }

        // Each row yields a list with exactly one workout.
        return Lists.newArrayList(workout.build());
    }

    @Override
    public File getSQLiteDbFileLocation() {
        return new File(OUTPUT_FOLDER, "stronglifts.db");
    }

    @Override
    public String getExportPrefix() {
        return "stronglifts";
    }

    @Override
    public String getImportTableName() {
        return "workouts";
    }

}
