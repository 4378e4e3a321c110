/*
 * Collects the four scalar properties and two string lists of a Model and turns them into an
 * immutable Model. An EnumSet records which scalars are still unset: each setter removes its
 * entry, each builder getter and build() check it, and clear() refills it. The lists begin as a
 * shared empty ImmutableList and are replaced by a private ArrayList the first time they are added
 * to, mutated or read through the builder's getter. build() demands every scalar be set and yields
 * a Value, buildPartial() yields a Partial that remembers the gaps, and mergeFrom pulls data in
 * from a Model or another builder.
 */
package com.raldavel.etl.anki;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

abstract class Model_Builder {

    /**
     * Starts from a fresh builder, where nothing is set, so mergeFrom copies every scalar of value
     * and both its lists; value's getters must all succeed, so a Partial with an unset property
     * makes this throw UnsupportedOperationException.
     */
    public static Model.Builder from(Model value) {
        return new Model.Builder().mergeFrom(value);
    }

    /**
     * Skipping nulls lets Partial.toString drop an unset property by passing null in its place.
     */
    private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

    /**
     * One constant per required scalar; toString returns the field name, so the build() message
     * prints an unset set as, for example, [createdAt, deckId].
     */
    private enum Property {
        NAME("name"), CREATED_AT("createdAt"), MODIFIED_AT("modifiedAt"), DECK_ID("deckId");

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
     * The scalar fields stay null until set; whether a property counts as set is read from
     * _unsetProperties, not from nullness.
     */
    private String name;
    private LocalDateTime createdAt;
    private LocalDateTime modifiedAt;
    private Long deckId;
    /**
     * Both lists share the empty ImmutableList until first copied into an ArrayList;
     * mergeFrom(Model) tests that identity to choose between adopting a copy and appending.
     */
    private List<String> fields = ImmutableList.of();
    private List<String> templates = ImmutableList.of();
    /**
     * Holds every property not yet set; build() succeeds only when this is empty.
     */
    private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

    /**
     * Rejects null with NullPointerException before touching the set, so a property marked set
     * never holds null and a failed call leaves the builder unchanged.
     */
    public Model.Builder name(String name) {
        this.name = Preconditions.checkNotNull(name);
        _unsetProperties.remove(Property.NAME);
        // The cast assumes this object is a Model.Builder, which is what lets every setter chain.
        return (Model.Builder) this;
    }

    /**
     * Reads the current value through name(), so an unset name throws IllegalStateException; the
     * mapped result goes back through the setter, so a mapper returning null throws
     * NullPointerException.
     */
    public Model.Builder mapName(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        return name(mapper.apply(name()));
    }

    public String name() {
        Preconditions.checkState(!_unsetProperties.contains(Property.NAME), "name not set");
        return name;
    }

    /**
     * Like the other scalar setters: null is rejected and the property is marked set.
     */
    public Model.Builder createdAt(LocalDateTime createdAt) {
        this.createdAt = Preconditions.checkNotNull(createdAt);
        _unsetProperties.remove(Property.CREATED_AT);
        return (Model.Builder) this;
    }

    /**
     * Needs createdAt already set; for example mapCreatedAt(t -> t.plusDays(1)) shifts the stored
     * time by one day.
     */
    public Model.Builder mapCreatedAt(UnaryOperator<LocalDateTime> mapper) {
        Preconditions.checkNotNull(mapper);
        return createdAt(mapper.apply(createdAt()));
    }

    public LocalDateTime createdAt() {
        Preconditions.checkState(!_unsetProperties.contains(Property.CREATED_AT), "createdAt not set");
        return createdAt;
    }

    public Model.Builder modifiedAt(LocalDateTime modifiedAt) {
        this.modifiedAt = Preconditions.checkNotNull(modifiedAt);
        _unsetProperties.remove(Property.MODIFIED_AT);
        return (Model.Builder) this;
    }

    public Model.Builder mapModifiedAt(UnaryOperator<LocalDateTime> mapper) {
        Preconditions.checkNotNull(mapper);
        return modifiedAt(mapper.apply(modifiedAt()));
    }

    public LocalDateTime modifiedAt() {
        Preconditions.checkState(!_unsetProperties.contains(Property.MODIFIED_AT), "modifiedAt not set");
        return modifiedAt;
    }

    public Model.Builder deckId(Long deckId) {
        this.deckId = Preconditions.checkNotNull(deckId);
        _unsetProperties.remove(Property.DECK_ID);
        return (Model.Builder) this;
    }

    public Model.Builder mapDeckId(UnaryOperator<Long> mapper) {
        Preconditions.checkNotNull(mapper);
        return deckId(mapper.apply(deckId()));
    }

    /**
     * Reading deckId before deckId(...) was called throws IllegalStateException rather than
     * returning null.
     */
    public Long deckId() {
        Preconditions.checkState(!_unsetProperties.contains(Property.DECK_ID), "deckId not set");
        return deckId;
    }

    /**
     * Copies the initial immutable list into an ArrayList on the first add; a null element throws
     * NullPointerException after that copy, leaving earlier additions in place.
     */
    public Model.Builder addFields(String element) {
        if (fields instanceof ImmutableList) {
            fields = new ArrayList<>(fields);
        }
        fields.add(Preconditions.checkNotNull(element));
        return (Model.Builder) this;
    }

    /**
     * Wraps the array and goes through the Iterable overload, so each element is null-checked one
     * by one.
     */
    public Model.Builder addFields(String... elements) {
        return addAllFields(Arrays.asList(elements));
    }

    /**
     * Every bulk add ends here and feeds elements one at a time to addFields, so a null part-way
     * through leaves the earlier elements added.
     */
    public Model.Builder addAllFields(Spliterator<? extends String> elements) {
        if ((elements.characteristics() & java.util.Spliterator.SIZED) != 0) {
            long elementsSize = elements.estimateSize();
            // Pre-sizes only for a known size between 1 and Integer.MAX_VALUE: with 3 fields and 5
            // incoming, capacity becomes at least 8. An empty source skips this and leaves the
            // immutable empty list unconverted.
            if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
                if (fields instanceof ImmutableList) {
                    fields = new ArrayList<>(fields);
                }
                ((ArrayList<String>) fields).ensureCapacity(fields.size() + (int) elementsSize);
            }
        }
        elements.forEachRemaining(this::addFields);
        return (Model.Builder) this;
    }

    /**
     * Takes the stream's spliterator, a terminal operation, so the stream cannot be reused
     * afterwards.
     */
    public Model.Builder addAllFields(BaseStream<? extends String, ?> elements) {
        return addAllFields(elements.spliterator());
    }

    public Model.Builder addAllFields(Iterable<? extends String> elements) {
        return addAllFields(elements.spliterator());
    }

    /**
     * Hands over the builder's own mutable list, so changes persist; elements added this way get
     * no null check.
     */
    public Model.Builder mutateFields(Consumer<? super List<String>> mutator) {
        if (fields instanceof ImmutableList) {
            fields = new ArrayList<>(fields);
        }
        mutator.accept(fields);
        return (Model.Builder) this;
    }

    /**
     * An unconverted list is reset to the shared empty one; a converted ArrayList is emptied in
     * place, so views returned earlier by fields() see it empty.
     */
    public Model.Builder clearFields() {
        if (fields instanceof ImmutableList) {
            fields = ImmutableList.of();
        } else {
            fields.clear();
        }
        return (Model.Builder) this;
    }

    /**
     * Converts first so the unmodifiable view wraps the list the builder keeps writing to; the
     * view therefore shows later additions, while callers cannot modify it.
     */
    public List<String> fields() {
        if (fields instanceof ImmutableList) {
            fields = new ArrayList<>(fields);
        }
        return Collections.unmodifiableList(fields);
    }

    /**
     * Templates follow the same copy-on-write, null-check and sizing rules as fields.
     */
    public Model.Builder addTemplates(String element) {
        if (templates instanceof ImmutableList) {
            templates = new ArrayList<>(templates);
        }
        templates.add(Preconditions.checkNotNull(element));
        return (Model.Builder) this;
    }

    public Model.Builder addTemplates(String... elements) {
        return addAllTemplates(Arrays.asList(elements));
    }

    /**
     * Same path as addAllFields: optional pre-sizing, then one addTemplates call per element.
     */
    public Model.Builder addAllTemplates(Spliterator<? extends String> elements) {
        if ((elements.characteristics() & java.util.Spliterator.SIZED) != 0) {
            long elementsSize = elements.estimateSize();
            if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
                if (templates instanceof ImmutableList) {
                    templates = new ArrayList<>(templates);
                }
                ((ArrayList<String>) templates).ensureCapacity(templates.size() + (int) elementsSize);
            }
        }
        elements.forEachRemaining(this::addTemplates);
        return (Model.Builder) this;
    }

    public Model.Builder addAllTemplates(BaseStream<? extends String, ?> elements) {
        return addAllTemplates(elements.spliterator());
    }

    public Model.Builder addAllTemplates(Iterable<? extends String> elements) {
        return addAllTemplates(elements.spliterator());
    }

    public Model.Builder mutateTemplates(Consumer<? super List<String>> mutator) {
        if (templates instanceof ImmutableList) {
            templates = new ArrayList<>(templates);
        }
        mutator.accept(templates);
        return (Model.Builder) this;
    }

    public Model.Builder clearTemplates() {
        if (templates instanceof ImmutableList) {
            templates = ImmutableList.of();
        } else {
            templates.clear();
        }
        return (Model.Builder) this;
    }

    /**
     * Like fields(), a live read-only view of the builder's template list.
     */
    public List<String> templates() {
        if (templates instanceof ImmutableList) {
            templates = new ArrayList<>(templates);
        }
        return Collections.unmodifiableList(templates);
    }

    /**
     * Each scalar condition starts with a fresh builder's unset flag, which is true there, so
     * every scalar is copied and the Objects.equals branch is short-circuited before the default
     * getter could throw.
     */
    public Model.Builder mergeFrom(Model value) {
        Model_Builder _defaults = new Model.Builder();
        if (_defaults._unsetProperties.contains(Property.NAME) || !Objects.equals(value.name(), _defaults.name())) {
            name(value.name());
        }
        if (_defaults._unsetProperties.contains(Property.CREATED_AT)
                || !Objects.equals(value.createdAt(), _defaults.createdAt())) {
            createdAt(value.createdAt());
        }
        if (_defaults._unsetProperties.contains(Property.MODIFIED_AT)
                || !Objects.equals(value.modifiedAt(), _defaults.modifiedAt())) {
            modifiedAt(value.modifiedAt());
        }
        if (_defaults._unsetProperties.contains(Property.DECK_ID)
                || !Objects.equals(value.deckId(), _defaults.deckId())) {
            deckId(value.deckId());
        }
        // If value is a built Value and this list is still the initial empty instance, the builder
        // adopts an immutable copy; otherwise entries are appended, so fields [a] merged with [b,
        // c] give [a, b, c].
        if (value instanceof Value && fields == (ImmutableList) ImmutableList.of()) {
            fields = ImmutableList.copyOf(value.fields());
        } else {
            addAllFields(value.fields());
        }
        if (value instanceof Value && templates == (ImmutableList) ImmutableList.of()) {
            templates = ImmutableList.copyOf(value.templates());
        } else {
            addAllTemplates(value.templates());
        }
        return (Model.Builder) this;
    }

    /**
     * Copies only the scalars that template has set, leaving the others here untouched; lists are
     * appended from template's raw fields, which keeps its getters from converting template's
     * lists.
     */
    public Model.Builder mergeFrom(Model.Builder template) {
        // Typed as Model_Builder because the private members are reachable through this class's
        // type, not through the subclass type.
        Model_Builder base = template;
        Model_Builder _defaults = new Model.Builder();
        if (!base._unsetProperties.contains(Property.NAME)
                && (_defaults._unsetProperties.contains(Property.NAME) || !Objects.equals(template.name(), _defaults.name()))) {
            name(template.name());
        }
        if (!base._unsetProperties.contains(Property.CREATED_AT)
                && (_defaults._unsetProperties.contains(Property.CREATED_AT)
                || !Objects.equals(template.createdAt(), _defaults.createdAt()))) {
            createdAt(template.createdAt());
        }
        if (!base._unsetProperties.contains(Property.MODIFIED_AT)
                && (_defaults._unsetProperties.contains(Property.MODIFIED_AT)
                || !Objects.equals(template.modifiedAt(), _defaults.modifiedAt()))) {
            modifiedAt(template.modifiedAt());
        }
        if (!base._unsetProperties.contains(Property.DECK_ID)
                && (_defaults._unsetProperties.contains(Property.DECK_ID)
                || !Objects.equals(template.deckId(), _defaults.deckId()))) {
            deckId(template.deckId());
        }
        addAllFields(base.fields);
        addAllTemplates(base.templates);
        return (Model.Builder) this;
    }

    /**
     * Copies a fresh builder's null scalars, empties both lists and refills _unsetProperties with
     * all four, so build() fails again until every scalar is set.
     */
    public Model.Builder clear() {
        Model_Builder _defaults = new Model.Builder();
        name = _defaults.name;
        createdAt = _defaults.createdAt;
        modifiedAt = _defaults.modifiedAt;
        deckId = _defaults.deckId;
        clearFields();
        clearTemplates();
        _unsetProperties.clear();
        _unsetProperties.addAll(_defaults._unsetProperties);
        return (Model.Builder) this;
    }

    /**
     * Throws IllegalStateException naming the gaps, for example Not set: [name]; the lists never
     * block building.
     */
    public Model build() {
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
        return new Value(this);
    }

    /**
     * Skips the completeness check; the Partial remembers which scalars were unset.
     */
    @VisibleForTesting
    public Model buildPartial() {
        return new Partial(this);
    }

    /**
     * Immutable snapshot from build(); the lists are copied into ImmutableList so later builder
     * changes cannot reach it.
     */
    private static final class Value extends Model {
        private final String name;
        private final LocalDateTime createdAt;
        private final LocalDateTime modifiedAt;
        private final Long deckId;
        private final List<String> fields;
        private final List<String> templates;

        private Value(Model_Builder builder) {
            this.name = builder.name;
            this.createdAt = builder.createdAt;
            this.modifiedAt = builder.modifiedAt;
            this.deckId = builder.deckId;
            this.fields = ImmutableList.copyOf(builder.fields);
            this.templates = ImmutableList.copyOf(builder.templates);
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public LocalDateTime createdAt() {
            return createdAt;
        }

        @Override
        public LocalDateTime modifiedAt() {
            return modifiedAt;
        }

        @Override
        public Long deckId() {
            return deckId;
        }

        @Override
        public List<String> fields() {
            return fields;
        }

        @Override
        public List<String> templates() {
            return templates;
        }

        @Override
        public boolean equals(Object obj) {
            // Accepts only another Value, so a Value never equals a Partial holding identical
            // data.
            if (!(obj instanceof Value)) {
                return false;
            }
            Value other = (Value) obj;
            return Objects.equals(name, other.name)
                    && Objects.equals(createdAt, other.createdAt)
                    && Objects.equals(modifiedAt, other.modifiedAt)
                    && Objects.equals(deckId, other.deckId)
                    && Objects.equals(fields, other.fields)
                    && Objects.equals(templates, other.templates);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, createdAt, modifiedAt, deckId, fields, templates);
        }

        @Override
        public String toString() {
            return "Model{" + "name=" + name + ", createdAt=" + createdAt + ", modifiedAt=" + modifiedAt + ", deckId="
                    + deckId + ", fields=" + fields + ", templates=" + templates + "}";
        }
    }

    /**
     * Snapshot from buildPartial(); it clones the unset set so later builder calls cannot change
     * which getters throw.
     */
    private static final class Partial extends Model {
        private final String name;
        private final LocalDateTime createdAt;
        private final LocalDateTime modifiedAt;
        private final Long deckId;
        private final List<String> fields;
        private final List<String> templates;
        private final EnumSet<Property> _unsetProperties;

        Partial(Model_Builder builder) {
            this.name = builder.name;
            this.createdAt = builder.createdAt;
            this.modifiedAt = builder.modifiedAt;
            this.deckId = builder.deckId;
            this.fields = ImmutableList.copyOf(builder.fields);
            this.templates = ImmutableList.copyOf(builder.templates);
            this._unsetProperties = builder._unsetProperties.clone();
        }

        @Override
        public String name() {
            // An unset scalar throws UnsupportedOperationException instead of returning null; the
            // list getters always answer.
            if (_unsetProperties.contains(Property.NAME)) {
                throw new UnsupportedOperationException("name not set");
            }
            return name;
        }

        @Override
        public LocalDateTime createdAt() {
            if (_unsetProperties.contains(Property.CREATED_AT)) {
                throw new UnsupportedOperationException("createdAt not set");
            }
            return createdAt;
        }

        @Override
        public LocalDateTime modifiedAt() {
            if (_unsetProperties.contains(Property.MODIFIED_AT)) {
                throw new UnsupportedOperationException("modifiedAt not set");
            }
            return modifiedAt;
        }

        @Override
        public Long deckId() {
            if (_unsetProperties.contains(Property.DECK_ID)) {
                throw new UnsupportedOperationException("deckId not set");
            }
            return deckId;
        }

        @Override
        public List<String> fields() {
            return fields;
        }

        @Override
        public List<String> templates() {
            return templates;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Partial)) {
                return false;
            }
            Partial other = (Partial) obj;
            // Equality also compares the cloned unset set, and hashCode includes it so the two
            // stay consistent.
            return Objects.equals(name, other.name)
                    && Objects.equals(createdAt, other.createdAt)
                    && Objects.equals(modifiedAt, other.modifiedAt)
                    && Objects.equals(deckId, other.deckId)
                    && Objects.equals(fields, other.fields)
                    && Objects.equals(templates, other.templates)
                    && Objects.equals(_unsetProperties, other._unsetProperties);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, createdAt, modifiedAt, deckId, fields, templates, _unsetProperties);
        }

        /**
         * Unset scalars become null and the joiner drops them, so a partial with only name x set
         * prints partial Model{name=x, fields=[], templates=[]}.
         */
        @Override
        public String toString() {
            return "partial Model{" + COMMA_JOINER.join(
                    _unsetProperties.contains(Property.NAME) ? null : "name=" + name,
                    _unsetProperties.contains(Property.CREATED_AT) ? null : "createdAt=" + createdAt,
                    _unsetProperties.contains(Property.MODIFIED_AT) ? null : "modifiedAt=" + modifiedAt,
                    _unsetProperties.contains(Property.DECK_ID) ? null : "deckId=" + deckId,
                    "fields=" + fields, "templates=" + templates) + "}";
        }
    }
}
