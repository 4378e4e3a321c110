/*
 * Collects the fields of a Workout in a mutable builder and turns them into immutable snapshots.
 * Three required properties (date, workoutVariation, squatLb) are tracked by an EnumSet of unset
 * properties: each required setter removes its entry, and build() requires the set to be empty.
 * Four optional weights are stored as nullable Doubles and exposed as Optional. Five rep-count
 * lists start as a shared empty ImmutableList and are swapped for an ArrayList on first mutation
 * or read. build() returns a Value and buildPartial() a Partial that remembers which required
 * properties were missing; both copy every list into an ImmutableList. The mergeFrom methods and
 * from() load an existing Workout or builder into this one, overwriting scalars and appending list
 * elements.
 */
package com.raldavel.etl.stronglifts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

import javax.annotation.Nullable;

/**
 * Abstract, so instances come from subclasses such as Workout.Builder, which the new
 * Workout.Builder() calls below show to extend this class; every fluent method casts this to
 * Workout.Builder, so any other subclass would get ClassCastException.
 */
abstract class Workout_Builder {
    /**
     * Starts from a fresh builder and merges every property of value into it; a Partial value with
     * an unset required property makes the merge throw UnsupportedOperationException from that
     * property's getter.
     */
    public static Workout.Builder from(Workout value) {
        return new Workout.Builder().mergeFrom(value);
    }

    /**
     * skipNulls lets toString pass null for an absent weight or unset required property so that
     * entry and its separator vanish, e.g. joining "a=1", null, "b=2" gives "a=1, b=2".
     */
    private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

    /**
     * toString returns the bean-style name so build() fails with messages like "Not set: [date,
     * squatLb]", listed in declaration order because EnumSet iterates that way.
     */
    private enum Property {
        DATE("date"),
        WORKOUT_VARIATION("workoutVariation"),
        SQUAT_LB("squatLb");

        private final String name;

        Property(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
    /**
     * Required properties have no initializer; whether they hold a usable value is decided by
     * _unsetProperties, not by whether the field is null.
     */
    private LocalDateTime date;
    private String workoutVariation;
    private Double squatLb;
    /**
     * Each rep-count list is in one of two states told apart by instanceof ImmutableList: a
     * read-only immutable list (the shared empty one or one taken over by mergeFrom) or a private
     * ArrayList that the add, mutate, clear and getter methods change in place.
     */
    private List<Integer> squatRepCounts = ImmutableList.of();
    /**
     * Optional weights use null for absent; the Optional-returning getters and the toString
     * methods interpret it.
     */
    private Double deadliftLb = null;
    private List<Integer> deadliftRepCounts = ImmutableList.of();
    private Double benchPressLb = null;
    private List<Integer> benchPressRepCounts = ImmutableList.of();
    private Double rowLb = null;
    private List<Integer> rowRepCounts = ImmutableList.of();
    private Double overheadPressLb = null;
    private List<Integer> overheadPressRepCounts = ImmutableList.of();
    /**
     * Starts with all three required properties; clear() restores a default builder's set, and the
     * final field is refilled rather than reassigned.
     */
    private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

    /**
     * checkNotNull throws NullPointerException before the field or the unset set changes, so a
     * failed call leaves the property exactly as it was.
     */
    public Workout.Builder date(LocalDateTime date) {
        this.date = Preconditions.checkNotNull(date);
        _unsetProperties.remove(Property.DATE);
        return (Workout.Builder) this;
    }
    /**
     * Reads through date(), so mapping an unset date throws IllegalStateException before the
     * mapper runs; a mapper returning null fails in the setter with NullPointerException.
     */
    public Workout.Builder mapDate(UnaryOperator<LocalDateTime> mapper) {
        Preconditions.checkNotNull(mapper);
        return date(mapper.apply(date()));
    }
    /**
     * Throws IllegalStateException while unset instead of handing back the null field.
     */
    public LocalDateTime date() {
        Preconditions.checkState(!_unsetProperties.contains(Property.DATE), "date not set");
        return date;
    }

    /**
     * Same contract as date(LocalDateTime): null is rejected and the property counts as set only
     * once a value is stored.
     */
    public Workout.Builder workoutVariation(String workoutVariation) {
        this.workoutVariation = Preconditions.checkNotNull(workoutVariation);
        _unsetProperties.remove(Property.WORKOUT_VARIATION);
        return (Workout.Builder) this;
    }
    public Workout.Builder mapWorkoutVariation(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        return workoutVariation(mapper.apply(workoutVariation()));
    }
    public String workoutVariation() {
        Preconditions.checkState(!_unsetProperties.contains(Property.WORKOUT_VARIATION), "workoutVariation not set");
        return workoutVariation;
    }

    /**
     * Takes a boxed Double, so null is possible at the call site and is rejected by checkNotNull
     * like the other required setters.
     */
    public Workout.Builder squatLb(Double squatLb) {
        this.squatLb = Preconditions.checkNotNull(squatLb);
        _unsetProperties.remove(Property.SQUAT_LB);
        return (Workout.Builder) this;
    }
    /**
     * The mapper receives the stored Double, e.g. mapSquatLb(w -> w + 5.0) turns 135.0 into 140.0;
     * an unset squatLb throws IllegalStateException first.
     */
    public Workout.Builder mapSquatLb(UnaryOperator<Double> mapper) {
        Preconditions.checkNotNull(mapper);
        return squatLb(mapper.apply(squatLb()));
    }
    public Double squatLb() {
        Preconditions.checkState(!_unsetProperties.contains(Property.SQUAT_LB), "squatLb not set");
        return squatLb;
    }

    /**
     * ImmutableList.add throws UnsupportedOperationException, so the list is first copied into a
     * private ArrayList; after that, later adds skip the copy.
     */
    public Workout.Builder addSquatRepCounts(int element) {
        if (squatRepCounts instanceof ImmutableList) {
            squatRepCounts = new ArrayList<Integer>(squatRepCounts);
        }
        squatRepCounts.add(element);
        return (Workout.Builder) this;
    }
    /**
     * Ints.asList wraps the array as a fixed-size List whose spliterator reports its size, so all
     * elements are pre-sized for at once.
     */
    public Workout.Builder addSquatRepCounts(int... elements) {
        return addAllSquatRepCounts(Ints.asList(elements));
    }
    /**
     * Pre-sizes only when the spliterator reports SIZED with a count from 1 to Integer.MAX_VALUE,
     * e.g. 3 stored reps plus a sized source of 5 calls ensureCapacity(8); an empty source leaves
     * the immutable state alone. Each element then goes through addSquatRepCounts(int), so a null
     * element throws NullPointerException on unboxing after the earlier elements were already
     * added.
     */
    public Workout.Builder addAllSquatRepCounts(Spliterator<? extends Integer> elements) {
        if ((elements.characteristics() & Spliterator.SIZED) != 0) {
            long elementsSize = elements.estimateSize();
            if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
                if (squatRepCounts instanceof ImmutableList) {
                    squatRepCounts = new ArrayList<Integer>(squatRepCounts);
                }
                ((ArrayList<?>) squatRepCounts).ensureCapacity(squatRepCounts.size() + (int) elementsSize);
            }
        }
        elements.forEachRemaining(this::addSquatRepCounts);
        return (Workout.Builder) this;
    }
    /**
     * spliterator() is a terminal operation, so the stream is consumed by this call and cannot be
     * reused.
     */
    public Workout.Builder addAllSquatRepCounts(BaseStream<? extends Integer, ?> elements) {
        return addAllSquatRepCounts(elements.spliterator());
    }
    /**
     * Delegates to the collection's own spliterator; a List's spliterator typically reports SIZED,
     * which enables the pre-sizing above.
     */
    public Workout.Builder addAllSquatRepCounts(Iterable<? extends Integer> elements) {
        return addAllSquatRepCounts(elements.spliterator());
    }
    /**
     * The mutator gets the builder's ArrayList itself, so removals, reordering or inserted nulls
     * apply directly to builder state; a null inserted this way makes build() fail in
     * ImmutableList.copyOf.
     */
    public Workout.Builder mutateSquatRepCounts(Consumer<? super List<Integer>> mutator) {
        if (squatRepCounts instanceof ImmutableList) {
            squatRepCounts = new ArrayList<Integer>(squatRepCounts);
        }
        mutator.accept(squatRepCounts);
        return (Workout.Builder) this;
    }
    /**
     * An immutable list is replaced by the shared empty one; an ArrayList is emptied in place, so
     * views earlier returned by squatRepCounts() also become empty.
     */
    public Workout.Builder clearSquatRepCounts() {
        if (squatRepCounts instanceof ImmutableList) {
            squatRepCounts = ImmutableList.of();
        } else {
            squatRepCounts.clear();
        }
        return (Workout.Builder) this;
    }
    /**
     * Converting to ArrayList before wrapping makes the returned read-only view backed by the list
     * the builder keeps changing, so later adds and clears show through it.
     */
    public List<Integer> squatRepCounts() {
        if (squatRepCounts instanceof ImmutableList) {
            squatRepCounts = new ArrayList<Integer>(squatRepCounts);
        }
        return Collections.unmodifiableList(squatRepCounts);
    }

    /**
     * Primitive parameter, so there is no null case; absence is reached only through
     * clearDeadliftLb or the Optional and nullable overloads.
     */
    public Workout.Builder deadliftLb(double deadliftLb) {
        this.deadliftLb = deadliftLb;
        return (Workout.Builder) this;
    }
    /**
     * An empty Optional clears any earlier weight, unlike mergeFrom, which skips absent weights.
     */
    public Workout.Builder deadliftLb(Optional<? extends Double> deadliftLb) {
        if (deadliftLb.isPresent()) {
            return deadliftLb(deadliftLb.get());
        } else {
            return clearDeadliftLb();
        }
    }
    /**
     * null clears the weight; anything else is unboxed and stored through the primitive setter.
     */
    public Workout.Builder nullableDeadliftLb(@Nullable Double deadliftLb) {
        if (deadliftLb != null) {
            return deadliftLb(deadliftLb.doubleValue());
        } else {
            return clearDeadliftLb();
        }
    }
    /**
     * Optional.map runs the mapper only when a weight is present and turns a null result into
     * empty, so an absent weight stays absent and a mapper returning null clears it; e.g. 225.0
     * with w -> w * 0.9 becomes 202.5.
     */
    public Workout.Builder mapDeadliftLb(UnaryOperator<Double> mapper) {
        return deadliftLb(deadliftLb().map(mapper));
    }
    public Workout.Builder clearDeadliftLb() {
        deadliftLb = null;
        return (Workout.Builder) this;
    }
    /**
     * Wraps the nullable field on each call, so a cleared weight yields Optional.empty().
     */
    public Optional<Double> deadliftLb() {
        return Optional.ofNullable(deadliftLb);
    }

    /**
     * The deadlift, bench press, row and overhead press lists follow the same copy-on-write rules
     * as the squat list.
     */
    public Workout.Builder addDeadliftRepCounts(int element) {
        if (deadliftRepCounts instanceof ImmutableList) {
            deadliftRepCounts = new ArrayList<Integer>(deadliftRepCounts);
        }
        deadliftRepCounts.add(element);
        return (Workout.Builder) this;
    }
    public Workout.Builder addDeadliftRepCounts(int... elements) {
        return addAllDeadliftRepCounts(Ints.asList(elements));
    }
    /**
     * Same sizing rule as the squat variant: only a SIZED, non-empty source triggers the ArrayList
     * conversion and ensureCapacity.
     */
    public Workout.Builder addAllDeadliftRepCounts(Spliterator<? extends Integer> elements) {
        if ((elements.characteristics() & Spliterator.SIZED) != 0) {
            long elementsSize = elements.estimateSize();
            if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
                if (deadliftRepCounts instanceof ImmutableList) {
                    deadliftRepCounts = new ArrayList<Integer>(deadliftRepCounts);
                }
                ((ArrayList<?>) deadliftRepCounts).ensureCapacity(deadliftRepCounts.size() + (int) elementsSize);
            }
        }
        elements.forEachRemaining(this::addDeadliftRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder addAllDeadliftRepCounts(BaseStream<? extends Integer, ?> elements) {
        return addAllDeadliftRepCounts(elements.spliterator());
    }
    public Workout.Builder addAllDeadliftRepCounts(Iterable<? extends Integer> elements) {
        return addAllDeadliftRepCounts(elements.spliterator());
    }
    public Workout.Builder mutateDeadliftRepCounts(Consumer<? super List<Integer>> mutator) {
        if (deadliftRepCounts instanceof ImmutableList) {
            deadliftRepCounts = new ArrayList<Integer>(deadliftRepCounts);
        }
        mutator.accept(deadliftRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder clearDeadliftRepCounts() {
        if (deadliftRepCounts instanceof ImmutableList) {
            deadliftRepCounts = ImmutableList.of();
        } else {
            deadliftRepCounts.clear();
        }
        return (Workout.Builder) this;
    }
    public List<Integer> deadliftRepCounts() {
        if (deadliftRepCounts instanceof ImmutableList) {
            deadliftRepCounts = new ArrayList<Integer>(deadliftRepCounts);
        }
        return Collections.unmodifiableList(deadliftRepCounts);
    }

    /**
     * The bench press, row and overhead press weights mirror the deadlift methods: a primitive
     * setter, Optional and nullable overloads that clear on absence, and an Optional getter.
     */
    public Workout.Builder benchPressLb(double benchPressLb) {
        this.benchPressLb = benchPressLb;
        return (Workout.Builder) this;
    }
    public Workout.Builder benchPressLb(Optional<? extends Double> benchPressLb) {
        if (benchPressLb.isPresent()) {
            return benchPressLb(benchPressLb.get());
        } else {
            return clearBenchPressLb();
        }
    }
    public Workout.Builder nullableBenchPressLb(@Nullable Double benchPressLb) {
        if (benchPressLb != null) {
            return benchPressLb(benchPressLb.doubleValue());
        } else {
            return clearBenchPressLb();
        }
    }
    public Workout.Builder mapBenchPressLb(UnaryOperator<Double> mapper) {
        return benchPressLb(benchPressLb().map(mapper));
    }
    public Workout.Builder clearBenchPressLb() {
        benchPressLb = null;
        return (Workout.Builder) this;
    }
    public Optional<Double> benchPressLb() {
        return Optional.ofNullable(benchPressLb);
    }

    public Workout.Builder addBenchPressRepCounts(int element) {
        if (benchPressRepCounts instanceof ImmutableList) {
            benchPressRepCounts = new ArrayList<Integer>(benchPressRepCounts);
        }
        benchPressRepCounts.add(element);
        return (Workout.Builder) this;
    }
    public Workout.Builder addBenchPressRepCounts(int... elements) {
        return addAllBenchPressRepCounts(Ints.asList(elements));
    }
    public Workout.Builder addAllBenchPressRepCounts(Spliterator<? extends Integer> elements) {
        if ((elements.characteristics() & Spliterator.SIZED) != 0) {
            long elementsSize = elements.estimateSize();
            if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
                if (benchPressRepCounts instanceof ImmutableList) {
                    benchPressRepCounts = new ArrayList<Integer>(benchPressRepCounts);
                }
                ((ArrayList<?>) benchPressRepCounts).ensureCapacity(benchPressRepCounts.size() + (int) elementsSize);
            }
        }
        elements.forEachRemaining(this::addBenchPressRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder addAllBenchPressRepCounts(BaseStream<? extends Integer, ?> elements) {
        return addAllBenchPressRepCounts(elements.spliterator());
    }
    public Workout.Builder addAllBenchPressRepCounts(Iterable<? extends Integer> elements) {
        return addAllBenchPressRepCounts(elements.spliterator());
    }
    public Workout.Builder mutateBenchPressRepCounts(Consumer<? super List<Integer>> mutator) {
        if (benchPressRepCounts instanceof ImmutableList) {
            benchPressRepCounts = new ArrayList<Integer>(benchPressRepCounts);
        }
        mutator.accept(benchPressRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder clearBenchPressRepCounts() {
        if (benchPressRepCounts instanceof ImmutableList) {
            benchPressRepCounts = ImmutableList.of();
        } else {
            benchPressRepCounts.clear();
        }
        return (Workout.Builder) this;
    }
    public List<Integer> benchPressRepCounts() {
        if (benchPressRepCounts instanceof ImmutableList) {
            benchPressRepCounts = new ArrayList<Integer>(benchPressRepCounts);
        }
        return Collections.unmodifiableList(benchPressRepCounts);
    }

    public Workout.Builder rowLb(double rowLb) {
        this.rowLb = rowLb;
        return (Workout.Builder) this;
    }
    public Workout.Builder rowLb(Optional<? extends Double> rowLb) {
        if (rowLb.isPresent()) {
            return rowLb(rowLb.get());
        } else {
            return clearRowLb();
        }
    }
    public Workout.Builder nullableRowLb(@Nullable Double rowLb) {
        if (rowLb != null) {
            return rowLb(rowLb.doubleValue());
        } else {
            return clearRowLb();
        }
    }
    public Workout.Builder mapRowLb(UnaryOperator<Double> mapper) {
        return rowLb(rowLb().map(mapper));
    }
    public Workout.Builder clearRowLb() {
        rowLb = null;
        return (Workout.Builder) this;
    }
    public Optional<Double> rowLb() {
        return Optional.ofNullable(rowLb);
    }

    public Workout.Builder addRowRepCounts(int element) {
        if (rowRepCounts instanceof ImmutableList) {
            rowRepCounts = new ArrayList<Integer>(rowRepCounts);
        }
        rowRepCounts.add(element);
        return (Workout.Builder) this;
    }
    public Workout.Builder addRowRepCounts(int... elements) {
        return addAllRowRepCounts(Ints.asList(elements));
    }
    public Workout.Builder addAllRowRepCounts(Spliterator<? extends Integer> elements) {
        if ((elements.characteristics() & Spliterator.SIZED) != 0) {
            long elementsSize = elements.estimateSize();
            if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
                if (rowRepCounts instanceof ImmutableList) {
                    rowRepCounts = new ArrayList<Integer>(rowRepCounts);
                }
                ((ArrayList<?>) rowRepCounts).ensureCapacity(rowRepCounts.size() + (int) elementsSize);
            }
        }
        elements.forEachRemaining(this::addRowRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder addAllRowRepCounts(BaseStream<? extends Integer, ?> elements) {
        return addAllRowRepCounts(elements.spliterator());
    }
    public Workout.Builder addAllRowRepCounts(Iterable<? extends Integer> elements) {
        return addAllRowRepCounts(elements.spliterator());
    }
    public Workout.Builder mutateRowRepCounts(Consumer<? super List<Integer>> mutator) {
        if (rowRepCounts instanceof ImmutableList) {
            rowRepCounts = new ArrayList<Integer>(rowRepCounts);
        }
        mutator.accept(rowRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder clearRowRepCounts() {
        if (rowRepCounts instanceof ImmutableList) {
            rowRepCounts = ImmutableList.of();
        } else {
            rowRepCounts.clear();
        }
        return (Workout.Builder) this;
    }
    public List<Integer> rowRepCounts() {
        if (rowRepCounts instanceof ImmutableList) {
            rowRepCounts = new ArrayList<Integer>(rowRepCounts);
        }
        return Collections.unmodifiableList(rowRepCounts);
    }

    public Workout.Builder overheadPressLb(double overheadPressLb) {
        this.overheadPressLb = overheadPressLb;
        return (Workout.Builder) this;
    }
    public Workout.Builder overheadPressLb(Optional<? extends Double> overheadPressLb) {
        if (overheadPressLb.isPresent()) {
            return overheadPressLb(overheadPressLb.get());
        } else {
            return clearOverheadPressLb();
        }
    }
    public Workout.Builder nullableOverheadPressLb(@Nullable Double overheadPressLb) {
        if (overheadPressLb != null) {
            return overheadPressLb(overheadPressLb.doubleValue());
        } else {
            return clearOverheadPressLb();
        }
    }
    public Workout.Builder mapOverheadPressLb(UnaryOperator<Double> mapper) {
        return overheadPressLb(overheadPressLb().map(mapper));
    }
    public Workout.Builder clearOverheadPressLb() {
        overheadPressLb = null;
        return (Workout.Builder) this;
    }
    public Optional<Double> overheadPressLb() {
        return Optional.ofNullable(overheadPressLb);
    }

    public Workout.Builder addOverheadPressRepCounts(int element) {
        if (overheadPressRepCounts instanceof ImmutableList) {
            overheadPressRepCounts = new ArrayList<Integer>(overheadPressRepCounts);
        }
        overheadPressRepCounts.add(element);
        return (Workout.Builder) this;
    }
    public Workout.Builder addOverheadPressRepCounts(int... elements) {
        return addAllOverheadPressRepCounts(Ints.asList(elements));
    }
    public Workout.Builder addAllOverheadPressRepCounts(Spliterator<? extends Integer> elements) {
        if ((elements.characteristics() & Spliterator.SIZED) != 0) {
            long elementsSize = elements.estimateSize();
            if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
                if (overheadPressRepCounts instanceof ImmutableList) {
                    overheadPressRepCounts = new ArrayList<Integer>(overheadPressRepCounts);
                }
                ((ArrayList<?>) overheadPressRepCounts).ensureCapacity(overheadPressRepCounts.size() + (int) elementsSize);
            }
        }
        elements.forEachRemaining(this::addOverheadPressRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder addAllOverheadPressRepCounts(BaseStream<? extends Integer, ?> elements) {
        return addAllOverheadPressRepCounts(elements.spliterator());
    }
    public Workout.Builder addAllOverheadPressRepCounts(Iterable<? extends Integer> elements) {
        return addAllOverheadPressRepCounts(elements.spliterator());
    }
    public Workout.Builder mutateOverheadPressRepCounts(Consumer<? super List<Integer>> mutator) {
        if (overheadPressRepCounts instanceof ImmutableList) {
            overheadPressRepCounts = new ArrayList<Integer>(overheadPressRepCounts);
        }
        mutator.accept(overheadPressRepCounts);
        return (Workout.Builder) this;
    }
    public Workout.Builder clearOverheadPressRepCounts() {
        if (overheadPressRepCounts instanceof ImmutableList) {
            overheadPressRepCounts = ImmutableList.of();
        } else {
            overheadPressRepCounts.clear();
        }
        return (Workout.Builder) this;
    }
    public List<Integer> overheadPressRepCounts() {
        if (overheadPressRepCounts instanceof ImmutableList) {
            overheadPressRepCounts = new ArrayList<Integer>(overheadPressRepCounts);
        }
        return Collections.unmodifiableList(overheadPressRepCounts);
    }

    /**
     * Required properties are written unless a default builder already has them set to an equal
     * value; optional weights overwrite only when present; each rep-count list is appended to what
     * the builder holds. For example, builder squat reps [5, 5] merged with a value holding [3]
     * end as [5, 5, 3].
     */
    public Workout.Builder mergeFrom(Workout value) {
        // A fresh builder supplies the defaults the required properties are compared against;
        // whichever it leaves unset are copied unconditionally.
        Workout_Builder _defaults = new Workout.Builder();
        // value.date() is called either in the comparison or in the body, so a Partial missing its
        // date makes the merge throw UnsupportedOperationException.
        if (_defaults._unsetProperties.contains(Property.DATE) || !Objects.equals(value.date(), _defaults.date())) {
            date(value.date());
        }
        if (_defaults._unsetProperties.contains(Property.WORKOUT_VARIATION) || !Objects.equals(value.workoutVariation(), _defaults.workoutVariation())) {
            workoutVariation(value.workoutVariation());
        }
        if (_defaults._unsetProperties.contains(Property.SQUAT_LB) || !Objects.equals(value.squatLb(), _defaults.squatLb())) {
            squatLb(value.squatLb());
        }
        // An untouched list can share the value's immutable list instead of copying element by element
        if (value instanceof Value && squatRepCounts == ImmutableList.<Integer>of()) {
            squatRepCounts = ImmutableList.copyOf(((Value) value).squatRepCounts);
        } else {
            // Workouts that are not a Value, or lists the builder has already touched, are
            // appended element by element through the getter.
            addAllSquatRepCounts(value.squatRepCounts());
        }
        // An absent weight in value leaves the builder's current weight in place rather than
        // clearing it.
        value.deadliftLb().ifPresent(this::deadliftLb);
        // The == test compares by identity with Guava's shared empty list, so it holds only while
        // the field is still the initial instance or was reset from the immutable state; an
        // ArrayList emptied in place fails it and takes the append path, which yields the same
        // elements.
        if (value instanceof Value && deadliftRepCounts == ImmutableList.<Integer>of()) {
            deadliftRepCounts = ImmutableList.copyOf(((Value) value).deadliftRepCounts);
        } else {
            addAllDeadliftRepCounts(value.deadliftRepCounts());
        }
        value.benchPressLb().ifPresent(this::benchPressLb);
        if (value instanceof Value && benchPressRepCounts == ImmutableList.<Integer>of()) {
            benchPressRepCounts = ImmutableList.copyOf(((Value) value).benchPressRepCounts);
        } else {
            addAllBenchPressRepCounts(value.benchPressRepCounts());
        }
        value.rowLb().ifPresent(this::rowLb);
        if (value instanceof Value && rowRepCounts == ImmutableList.<Integer>of()) {
            rowRepCounts = ImmutableList.copyOf(((Value) value).rowRepCounts);
        } else {
            addAllRowRepCounts(value.rowRepCounts());
        }
        value.overheadPressLb().ifPresent(this::overheadPressLb);
        if (value instanceof Value && overheadPressRepCounts == ImmutableList.<Integer>of()) {
            overheadPressRepCounts = ImmutableList.copyOf(((Value) value).overheadPressRepCounts);
        } else {
            addAllOverheadPressRepCounts(value.overheadPressRepCounts());
        }
        return (Workout.Builder) this;
    }

    /**
     * Required properties are copied only when the template has them set and they are not equal to
     * a set default, so merging never marks a property as set that the template lacked. The
     * template's list fields are read directly rather than through its getters, which would
     * convert them to ArrayList as a side effect.
     */
    public Workout.Builder mergeFrom(Workout.Builder template) {
        // The cast reaches the template's unset set and raw list fields; it holds for any
        // Workout.Builder since that class extends this one.
        Workout_Builder base = (Workout_Builder) template;
        Workout_Builder _defaults = new Workout.Builder();
        if (!base._unsetProperties.contains(Property.DATE) && (_defaults._unsetProperties.contains(Property.DATE) || !Objects.equals(template.date(), _defaults.date()))) {
            date(template.date());
        }
        if (!base._unsetProperties.contains(Property.WORKOUT_VARIATION) && (_defaults._unsetProperties.contains(Property.WORKOUT_VARIATION) || !Objects.equals(template.workoutVariation(), _defaults.workoutVariation()))) {
            workoutVariation(template.workoutVariation());
        }
        if (!base._unsetProperties.contains(Property.SQUAT_LB) && (_defaults._unsetProperties.contains(Property.SQUAT_LB) || !Objects.equals(template.squatLb(), _defaults.squatLb()))) {
            squatLb(template.squatLb());
        }
        // Appends rather than replaces, as in mergeFrom(Workout): template reps [5] onto builder
        // reps [5, 5] give [5, 5, 5].
        addAllSquatRepCounts(base.squatRepCounts);
        // A weight present in the template overwrites this builder's; an absent one leaves it
        // unchanged.
        template.deadliftLb().ifPresent(this::deadliftLb);
        addAllDeadliftRepCounts(base.deadliftRepCounts);
        template.benchPressLb().ifPresent(this::benchPressLb);
        addAllBenchPressRepCounts(base.benchPressRepCounts);
        template.rowLb().ifPresent(this::rowLb);
        addAllRowRepCounts(base.rowRepCounts);
        template.overheadPressLb().ifPresent(this::overheadPressLb);
        addAllOverheadPressRepCounts(base.overheadPressRepCounts);
        return (Workout.Builder) this;
    }

    /**
     * Resets to a freshly constructed builder's state: scalars take the default builder's values,
     * lists are emptied through their clear methods, and the unset set is replaced by the
     * default's, so required properties the default leaves unset must be set again before build().
     */
    public Workout.Builder clear() {
        Workout_Builder _defaults = new Workout.Builder();
        date = _defaults.date;
        workoutVariation = _defaults.workoutVariation;
        squatLb = _defaults.squatLb;
        // The clear methods empty an ArrayList in place, so views previously returned by the list
        // getters stay consistent with the builder.
        clearSquatRepCounts();
        deadliftLb = _defaults.deadliftLb;
        clearDeadliftRepCounts();
        benchPressLb = _defaults.benchPressLb;
        clearBenchPressRepCounts();
        rowLb = _defaults.rowLb;
        clearRowRepCounts();
        overheadPressLb = _defaults.overheadPressLb;
        clearOverheadPressRepCounts();
        _unsetProperties.clear();
        _unsetProperties.addAll(_defaults._unsetProperties);
        return (Workout.Builder) this;
    }

    /**
     * Fails with IllegalStateException naming the missing required properties, e.g. "Not set:
     * [workoutVariation]"; otherwise snapshots the builder, which remains usable and can build
     * again.
     */
    public Workout build() {
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
        return new Value(this);
    }
    /**
     * Skips the required-property check; the Partial carries the unset set and throws from the
     * getters of missing properties.
     */
    @VisibleForTesting public Workout buildPartial() {
        return new Partial(this);
    }

    /**
     * Result of build(); mergeFrom(Workout) reads its list fields directly to reuse the immutable
     * lists.
     */
    private static final class Value extends Workout {
        private final LocalDateTime date;
        private final String workoutVariation;
        private final Double squatLb;
        private final List<Integer> squatRepCounts;
        private final Double deadliftLb;
        private final List<Integer> deadliftRepCounts;
        private final Double benchPressLb;
        private final List<Integer> benchPressRepCounts;
        private final Double rowLb;
        private final List<Integer> rowRepCounts;
        private final Double overheadPressLb;
        private final List<Integer> overheadPressRepCounts;

        /**
         * Each list is copied into an ImmutableList, so later changes to the builder's ArrayLists
         * never reach the built value; copyOf throws NullPointerException if a mutator put a null
         * element in a list.
         */
        private Value(Workout_Builder builder) {
            this.date = builder.date;
            this.workoutVariation = builder.workoutVariation;
            this.squatLb = builder.squatLb;
            this.squatRepCounts = ImmutableList.copyOf(builder.squatRepCounts);
            this.deadliftLb = builder.deadliftLb;
            this.deadliftRepCounts = ImmutableList.copyOf(builder.deadliftRepCounts);
            this.benchPressLb = builder.benchPressLb;
            this.benchPressRepCounts = ImmutableList.copyOf(builder.benchPressRepCounts);
            this.rowLb = builder.rowLb;
            this.rowRepCounts = ImmutableList.copyOf(builder.rowRepCounts);
            this.overheadPressLb = builder.overheadPressLb;
            this.overheadPressRepCounts = ImmutableList.copyOf(builder.overheadPressRepCounts);
        }

        @Override
        public LocalDateTime date() {
            return date;
        }

        @Override
        public String workoutVariation() {
            return workoutVariation;
        }

        @Override
        public Double squatLb() {
            return squatLb;
        }

        @Override
        public List<Integer> squatRepCounts() {
            return squatRepCounts;
        }

        /**
         * Rewraps the nullable field on each call, matching the builder's Optional getters.
         */
        @Override
        public Optional<Double> deadliftLb() {
            return Optional.ofNullable(deadliftLb);
        }

        @Override
        public List<Integer> deadliftRepCounts() {
            return deadliftRepCounts;
        }

        @Override
        public Optional<Double> benchPressLb() {
            return Optional.ofNullable(benchPressLb);
        }

        @Override
        public List<Integer> benchPressRepCounts() {
            return benchPressRepCounts;
        }

        @Override
        public Optional<Double> rowLb() {
            return Optional.ofNullable(rowLb);
        }

        @Override
        public List<Integer> rowRepCounts() {
            return rowRepCounts;
        }

        @Override
        public Optional<Double> overheadPressLb() {
            return Optional.ofNullable(overheadPressLb);
        }

        @Override
        public List<Integer> overheadPressRepCounts() {
            return overheadPressRepCounts;
        }

        /**
         * Equal only to another Value with equal fields; a Partial with identical contents is
         * never equal because it fails the instanceof check.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof Value)) {
                return false;
            }
            Value other = (Value) obj;
            return Objects.equals(this.date, other.date)
                    && Objects.equals(this.workoutVariation, other.workoutVariation)
                    && Objects.equals(this.squatLb, other.squatLb)
                    && Objects.equals(this.squatRepCounts, other.squatRepCounts)
                    && Objects.equals(this.deadliftLb, other.deadliftLb)
                    && Objects.equals(this.deadliftRepCounts, other.deadliftRepCounts)
                    && Objects.equals(this.benchPressLb, other.benchPressLb)
                    && Objects.equals(this.benchPressRepCounts, other.benchPressRepCounts)
                    && Objects.equals(this.rowLb, other.rowLb)
                    && Objects.equals(this.rowRepCounts, other.rowRepCounts)
                    && Objects.equals(this.overheadPressLb, other.overheadPressLb)
                    && Objects.equals(this.overheadPressRepCounts, other.overheadPressRepCounts);
        }

        @Override
        public int hashCode() {
            // Hashes the same twelve fields that equals compares, so equal values give equal hash
            // codes.
            return Objects.hash(date, workoutVariation, squatLb, squatRepCounts, deadliftLb, deadliftRepCounts, benchPressLb, benchPressRepCounts, rowLb, rowRepCounts, overheadPressLb, overheadPressRepCounts);
        }

        @Override
        public String toString() {
            // Absent weights turn into null and are dropped by COMMA_JOINER, while lists always
            // print, e.g. an empty row list appears as rowRepCounts=[] with no rowLb entry.
            return "Workout{"
                    + COMMA_JOINER.join(
                    "date=" + date,
                    "workoutVariation=" + workoutVariation,
                    "squatLb=" + squatLb,
                    "squatRepCounts=" + squatRepCounts,
                    deadliftLb != null ? "deadliftLb=" + deadliftLb : null,
                    "deadliftRepCounts=" + deadliftRepCounts,
                    benchPressLb != null ? "benchPressLb=" + benchPressLb : null,
                    "benchPressRepCounts=" + benchPressRepCounts,
                    rowLb != null ? "rowLb=" + rowLb : null,
                    "rowRepCounts=" + rowRepCounts,
                    overheadPressLb != null ? "overheadPressLb=" + overheadPressLb : null,
                    "overheadPressRepCounts=" + overheadPressRepCounts)
                    + "}";
        }
    }

    /**
     * Result of buildPartial(): the same snapshot as Value plus its own copy of the unset set.
     */
    private static final class Partial extends Workout {
        private final LocalDateTime date;
        private final String workoutVariation;
        private final Double squatLb;
        private final List<Integer> squatRepCounts;
        private final Double deadliftLb;
        private final List<Integer> deadliftRepCounts;
        private final Double benchPressLb;
        private final List<Integer> benchPressRepCounts;
        private final Double rowLb;
        private final List<Integer> rowRepCounts;
        private final Double overheadPressLb;
        private final List<Integer> overheadPressRepCounts;
        private final EnumSet<Property> _unsetProperties;

        Partial(Workout_Builder builder) {
            this.date = builder.date;
            this.workoutVariation = builder.workoutVariation;
            this.squatLb = builder.squatLb;
            this.squatRepCounts = ImmutableList.copyOf(builder.squatRepCounts);
            this.deadliftLb = builder.deadliftLb;
            this.deadliftRepCounts = ImmutableList.copyOf(builder.deadliftRepCounts);
            this.benchPressLb = builder.benchPressLb;
            this.benchPressRepCounts = ImmutableList.copyOf(builder.benchPressRepCounts);
            this.rowLb = builder.rowLb;
            this.rowRepCounts = ImmutableList.copyOf(builder.rowRepCounts);
            this.overheadPressLb = builder.overheadPressLb;
            this.overheadPressRepCounts = ImmutableList.copyOf(builder.overheadPressRepCounts);
            // Cloned so later setter calls on the builder do not change which properties this
            // Partial reports as unset.
            this._unsetProperties = builder._unsetProperties.clone();
        }

        @Override
        public LocalDateTime date() {
            // Throws UnsupportedOperationException for a missing property instead of exposing the
            // field's placeholder value.
            if (_unsetProperties.contains(Property.DATE)) {
                throw new UnsupportedOperationException("date not set");
            }
            return date;
        }

        @Override
        public String workoutVariation() {
            if (_unsetProperties.contains(Property.WORKOUT_VARIATION)) {
                throw new UnsupportedOperationException("workoutVariation not set");
            }
            return workoutVariation;
        }

        @Override
        public Double squatLb() {
            if (_unsetProperties.contains(Property.SQUAT_LB)) {
                throw new UnsupportedOperationException("squatLb not set");
            }
            return squatLb;
        }

        @Override
        public List<Integer> squatRepCounts() {
            return squatRepCounts;
        }

        @Override
        public Optional<Double> deadliftLb() {
            return Optional.ofNullable(deadliftLb);
        }

        @Override
        public List<Integer> deadliftRepCounts() {
            return deadliftRepCounts;
        }

        @Override
        public Optional<Double> benchPressLb() {
            return Optional.ofNullable(benchPressLb);
        }

        @Override
        public List<Integer> benchPressRepCounts() {
            return benchPressRepCounts;
        }

        @Override
        public Optional<Double> rowLb() {
            return Optional.ofNullable(rowLb);
        }

        @Override
        public List<Integer> rowRepCounts() {
            return rowRepCounts;
        }

        @Override
        public Optional<Double> overheadPressLb() {
            return Optional.ofNullable(overheadPressLb);
        }

        @Override
        public List<Integer> overheadPressRepCounts() {
            return overheadPressRepCounts;
        }

        /**
         * Two Partials are equal only when their unset sets also match; fields are compared even
         * for unset properties.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof Partial)) {
                return false;
            }
            Partial other = (Partial) obj;
            return Objects.equals(this.date, other.date)
                    && Objects.equals(this.workoutVariation, other.workoutVariation)
                    && Objects.equals(this.squatLb, other.squatLb)
                    && Objects.equals(this.squatRepCounts, other.squatRepCounts)
                    && Objects.equals(this.deadliftLb, other.deadliftLb)
                    && Objects.equals(this.deadliftRepCounts, other.deadliftRepCounts)
                    && Objects.equals(this.benchPressLb, other.benchPressLb)
                    && Objects.equals(this.benchPressRepCounts, other.benchPressRepCounts)
                    && Objects.equals(this.rowLb, other.rowLb)
                    && Objects.equals(this.rowRepCounts, other.rowRepCounts)
                    && Objects.equals(this.overheadPressLb, other.overheadPressLb)
                    && Objects.equals(this.overheadPressRepCounts, other.overheadPressRepCounts)
                    && Objects.equals(this._unsetProperties, other._unsetProperties);
        }

        @Override
        public int hashCode() {
            // Includes the unset set in the hash because equals compares it.
            return Objects.hash(date, workoutVariation, squatLb, squatRepCounts, deadliftLb, deadliftRepCounts, benchPressLb, benchPressRepCounts, rowLb, rowRepCounts, overheadPressLb, overheadPressRepCounts, _unsetProperties);
        }

        @Override
        public String toString() {
            // Unset required properties are omitted the same way as absent weights, e.g. a partial
            // with only squatLb set prints squatLb=..., then the list entries and any present
            // weights.
            return "partial Workout{"
                    + COMMA_JOINER.join(
                    !_unsetProperties.contains(Property.DATE) ? "date=" + date : null,
                    !_unsetProperties.contains(Property.WORKOUT_VARIATION) ? "workoutVariation=" + workoutVariation : null,
                    !_unsetProperties.contains(Property.SQUAT_LB) ? "squatLb=" + squatLb : null,
                    "squatRepCounts=" + squatRepCounts,
                    deadliftLb != null ? "deadliftLb=" + deadliftLb : null,
                    "deadliftRepCounts=" + deadliftRepCounts,
                    benchPressLb != null ? "benchPressLb=" + benchPressLb : null,
                    "benchPressRepCounts=" + benchPressRepCounts,
                    rowLb != null ? "rowLb=" + rowLb : null,
                    "rowRepCounts=" + rowRepCounts,
                    overheadPressLb != null ? "overheadPressLb=" + overheadPressLb : null,
                    "overheadPressRepCounts=" + overheadPressRepCounts)
                    + "}";
        }
    }
}
