/*
 * Describes one workout as abstract accessors: a date, a variation label, a weight per lift and a
 * rep-count list per lift; instances come from the nested Builder.
 */
package com.raldavel.etl.stronglifts;

import com.raldavel.etl.EtlBaseObject;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

public abstract class Workout extends EtlBaseObject {

    abstract LocalDateTime date();

    abstract String workoutVariation();

    /**
     * Only the squat weight is not Optional, and WorkoutEtl sets it for both variations.
     */
    abstract Double squatLb();

    abstract List<Integer> squatRepCounts();

    abstract Optional<Double> deadliftLb();

    abstract List<Integer> deadliftRepCounts();

    abstract Optional<Double> benchPressLb();

    abstract List<Integer> benchPressRepCounts();

    abstract Optional<Double> rowLb();

    abstract List<Integer> rowRepCounts();

    abstract Optional<Double> overheadPressLb();

    abstract List<Integer> overheadPressRepCounts();

    static class Builder extends Workout_Builder {}

}
