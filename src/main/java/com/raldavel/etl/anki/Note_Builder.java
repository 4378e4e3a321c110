/*
 * Accumulates the three required scalar values and the two string lists of a Note, then freezes
 * them into an immutable Value through build() or a Partial through buildPartial(). Each scalar
 * setter rejects null and removes its entry from _unsetProperties. build() requires that set to be
 * empty, and the getters and map methods check it before reading. The lists start as the shared
 * empty ImmutableList and are swapped for an ArrayList on first mutation or read, so builders that
 * never touch them allocate nothing. The two mergeFrom overloads copy in a Note or another
 * builder, and clear() restores the state of a fresh Note.Builder.
 */
package com.raldavel.etl.anki;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.time.LocalDateTime;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Builds an Anki note.
 */
abstract class Note_Builder {

  /**
   * Skips nulls so that Partial.toString can pass null for each unset property and have it left
   * out together with its separator.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  public static Note.Builder from(Note value) {
    return new Note.Builder().mergeFrom(value);
  }

  /**
   * Names the required scalars. toString returns the field name, so build()'s error reads for
   * example "Not set: [createdAt, modelId]".
   */
  private enum Property {
    CREATED_AT("createdAt"),
    MODEL_ID("modelId"),
    MODIFIED_AT("modifiedAt");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private LocalDateTime createdAt;
  private Long modelId;
  private LocalDateTime modifiedAt;

  /**
   * Holds the shared empty ImmutableList until a write or a tags() call replaces it with a private
   * ArrayList; the instanceof ImmutableList checks decide whether that copy is needed before
   * writing.
   */
  private java.util.List<String> tags = ImmutableList.of();

  private java.util.List<String> fields = ImmutableList.of();

  /**
   * Starts with every Property in it. While a property is listed here, its getter throws
   * IllegalStateException even though the field may hold null.
   */
  private final java.util.EnumSet<Property> _unsetProperties =
      java.util.EnumSet.allOf(Property.class);

  public Note.Builder createdAt(LocalDateTime createdAt) {
    // Null is rejected with NullPointerException before the property is marked set, so a failed
    // call leaves the builder unchanged.
    this.createdAt = Preconditions.checkNotNull(createdAt);
    _unsetProperties.remove(Property.CREATED_AT);
    // The cast holds because concrete builders are Note.Builder instances, and it lets calls chain
    // on the subclass type.
    return (Note.Builder) this;
  }

  public Note.Builder mapCreatedAt(UnaryOperator<LocalDateTime> mapper) {
    Preconditions.checkNotNull(mapper);
    // Reads through createdAt(), so mapping an unset value throws IllegalStateException, and a
    // mapper that returns null fails in the setter's null check.
    return createdAt(mapper.apply(createdAt()));
  }

  public LocalDateTime createdAt() {
    Preconditions.checkState(!_unsetProperties.contains(Property.CREATED_AT), "createdAt not set");
    return createdAt;
  }

  public Note.Builder modelId(Long modelId) {
    this.modelId = Preconditions.checkNotNull(modelId);
    _unsetProperties.remove(Property.MODEL_ID);
    return (Note.Builder) this;
  }

  public Note.Builder mapModelId(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return modelId(mapper.apply(modelId()));
  }

  public Long modelId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.MODEL_ID), "modelId not set");
    return modelId;
  }

  public Note.Builder modifiedAt(LocalDateTime modifiedAt) {
    this.modifiedAt = Preconditions.checkNotNull(modifiedAt);
    _unsetProperties.remove(Property.MODIFIED_AT);
    return (Note.Builder) this;
  }

  public Note.Builder mapModifiedAt(UnaryOperator<LocalDateTime> mapper) {
    Preconditions.checkNotNull(mapper);
    return modifiedAt(mapper.apply(modifiedAt()));
  }

  public LocalDateTime modifiedAt() {
    Preconditions.checkState(!_unsetProperties.contains(Property.MODIFIED_AT), "modifiedAt not set");
    return modifiedAt;
  }

  public Note.Builder addTags(String element) {
    // The first add replaces the shared immutable list with an ArrayList copy of its contents,
    // because ImmutableList.add throws UnsupportedOperationException.
    if (tags instanceof ImmutableList) {
      tags = new java.util.ArrayList<String>(tags);
    }
    // Null elements are rejected; in a bulk call, elements added before the null stay added.
    tags.add(Preconditions.checkNotNull(element));
    return (Note.Builder) this;
  }

  public Note.Builder addTags(String... elements) {
    // Arrays.asList yields a SIZED spliterator, so varargs calls take the presizing path below.
    return addAllTags(java.util.Arrays.asList(elements));
  }

  public Note.Builder addAllTags(java.util.Spliterator<? extends String> elements) {
    // Presizes only when the source reports an exact size. For example, 3 current tags plus a
    // SIZED source of 5 give ensureCapacity(8). A size of 0 or one beyond int range skips both the
    // copy and the cast. Every element then goes through addTags, which handles copy-on-write and
    // the null check.
    if ((elements.characteristics() & java.util.Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      if (elementsSize > 0 && elementsSize <= Integer.MAX_VALUE) {
        // The cast on the next line needs an ArrayList, so the immutable list is copied first.
        if (tags instanceof ImmutableList) {
          tags = new java.util.ArrayList<String>(tags);
        }
        ((java.util.ArrayList<String>) tags).ensureCapacity(tags.size() + ((int) elementsSize));
      }
    }
    elements.forEachRemaining(this::addTags);
    return (Note.Builder) this;
  }

  public Note.Builder addAllTags(java.util.stream.BaseStream<? extends String, ?> elements) {
    return addAllTags(elements.spliterator());
  }

  public Note.Builder addAllTags(Iterable<? extends String> elements) {
    return addAllTags(elements.spliterator());
  }

  /**
   * The mutator receives the live ArrayList, so any change it makes stays in the builder.
   */
  public Note.Builder mutateTags(Consumer<? super java.util.List<String>> mutator) {
    if (tags instanceof ImmutableList) {
      tags = new java.util.ArrayList<String>(tags);
    }
    mutator.accept(tags);
    return (Note.Builder) this;
  }

  public Note.Builder clearTags() {
    // A list not yet copied is reset to the shared empty instance, which keeps mergeFrom(Note)'s
    // identity test true. An ArrayList is emptied in place and keeps its capacity.
    if (tags instanceof ImmutableList) {
      tags = ImmutableList.of();
    } else {
      tags.clear();
    }
    return (Note.Builder) this;
  }

  public java.util.List<String> tags() {
    // Reading also converts to an ArrayList, so the returned unmodifiable view follows later
    // additions to this builder instead of being a snapshot.
    if (tags instanceof ImmutableList) {
      tags = new java.util.ArrayList<String>(tags);
    }
    return java.util.Collections.unmodifiableList(tags);
  }

  /**
   * Uses the same copy-on-write scheme as tags; the notes on addTags and addAllTags apply here
   * too.
   */
  public Note.Builder addFields(String element) {
    if (fields instanceof ImmutableList) {
      fields = new java.util.ArrayList<String>(fields);
    }
    fields.add(Preconditions.checkNotNull(element));
    return (Note.Builder) this;
  }

  public Note.Builder addFields(String... elements) {
    return addAllFields(java.util.Arrays.asList(elements));
  }

  public Note.Builder addAllFields(java.util.Spliterator<? extends String> elements) {
    if ((elements.characteristics() & java.util.Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      if (elementsSize > 0 && elementsSize <= Integer.MAX_VALUE) {
        if (fields instanceof ImmutableList) {
          fields = new java.util.ArrayList<String>(fields);
        }
        ((java.util.ArrayList<String>) fields).ensureCapacity(fields.size() + ((int) elementsSize));
      }
    }
    elements.forEachRemaining(this::addFields);
    return (Note.Builder) this;
  }

  public Note.Builder addAllFields(java.util.stream.BaseStream<? extends String, ?> elements) {
    return addAllFields(elements.spliterator());
  }

  public Note.Builder addAllFields(Iterable<? extends String> elements) {
    return addAllFields(elements.spliterator());
  }

  public Note.Builder mutateFields(Consumer<? super java.util.List<String>> mutator) {
    if (fields instanceof ImmutableList) {
      fields = new java.util.ArrayList<String>(fields);
    }
    mutator.accept(fields);
    return (Note.Builder) this;
  }

  public Note.Builder clearFields() {
    if (fields instanceof ImmutableList) {
      fields = ImmutableList.of();
    } else {
      fields.clear();
    }
    return (Note.Builder) this;
  }

  public java.util.List<String> fields() {
    if (fields instanceof ImmutableList) {
      fields = new java.util.ArrayList<String>(fields);
    }
    return java.util.Collections.unmodifiableList(fields);
  }

  /**
   * Sets all property values using the given {@code Note} as a template.
   */
  public Note.Builder mergeFrom(Note value) {
    // A fresh builder supplies the defaults to compare against. Each scalar is copied when its
    // default is unset or differs from the note's value, and the short-circuit keeps _defaults'
    // getters from throwing for unset entries.
    Note_Builder _defaults = new Note.Builder();

    if (_defaults._unsetProperties.contains(Property.CREATED_AT)
        || !java.util.Objects.equals(value.createdAt(), _defaults.createdAt())) {
      createdAt(value.createdAt());
    }

    if (_defaults._unsetProperties.contains(Property.MODEL_ID)
        || !java.util.Objects.equals(value.modelId(), _defaults.modelId())) {
      modelId(value.modelId());
    }

    if (_defaults._unsetProperties.contains(Property.MODIFIED_AT)
        || !java.util.Objects.equals(value.modifiedAt(), _defaults.modifiedAt())) {
      modifiedAt(value.modifiedAt());
    }

    // Identity with the shared empty list means this builder has no tags yet, so a Value's already
    // immutable list can be adopted whole. Otherwise, including for any note that is not a Value,
    // the note's tags are appended after the existing ones.
    if (value instanceof Value && tags == ImmutableList.<String>of()) {
      tags = ImmutableList.copyOf(value.tags());
    } else {
      addAllTags(value.tags());
    }

    if (value instanceof Value && fields == ImmutableList.<String>of()) {
      fields = ImmutableList.copyOf(value.fields());
    } else {
      addAllFields(value.fields());
    }

    return (Note.Builder) this;
  }

  /**
   * Copies values from the given {@code Note.Builder}.
   */
  public Note.Builder mergeFrom(Note.Builder template) {
    // Viewing the template as a Note_Builder exposes its private _unsetProperties and list fields.
    Note_Builder base = template;
    Note_Builder _defaults = new Note.Builder();

    // Only properties set on the template are copied, so merging a partly built template never
    // overwrites a value here with nothing. The default comparison then works as in
    // mergeFrom(Note).
    if (!base._unsetProperties.contains(Property.CREATED_AT)
        && (_defaults._unsetProperties.contains(Property.CREATED_AT)
            || !java.util.Objects.equals(template.createdAt(), _defaults.createdAt()))) {
      createdAt(template.createdAt());
    }

    if (!base._unsetProperties.contains(Property.MODEL_ID)
        && (_defaults._unsetProperties.contains(Property.MODEL_ID)
            || !java.util.Objects.equals(template.modelId(), _defaults.modelId()))) {
      modelId(template.modelId());
    }

    if (!base._unsetProperties.contains(Property.MODIFIED_AT)
        && (_defaults._unsetProperties.contains(Property.MODIFIED_AT)
            || !java.util.Objects.equals(template.modifiedAt(), _defaults.modifiedAt()))) {
      modifiedAt(template.modifiedAt());
    }

    // Uses the raw field rather than tags(), so the template's shared empty list is not converted.
    // Tags and fields are appended, never replaced.
    addAllTags(base.tags);

    addAllFields(base.fields);

    return (Note.Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public Note.Builder clear() {
    // Values come from a fresh builder, so clear() matches whatever defaults constructing a
    // Note.Builder sets.
    Note_Builder _defaults = new Note.Builder();
    createdAt = _defaults.createdAt;
    modelId = _defaults.modelId;
    modifiedAt = _defaults.modifiedAt;
    clearTags();
    clearFields();
    // Refilled from the fresh builder rather than with allOf, so properties the defaults already
    // set stay marked as set.
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (Note.Builder) this;
  }

  public Note build() {
    // Fails with IllegalStateException and lists every property still unset.
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  @VisibleForTesting
  public Note buildPartial() {
    // Skips the completeness check; unset scalars are recorded in the Partial and make its getters
    // throw.
    return new Partial(this);
  }

  private static final class Value extends Note {
    private final LocalDateTime createdAt;
    private final Long modelId;
    private final LocalDateTime modifiedAt;
    private final java.util.List<String> tags;
    private final java.util.List<String> fields;

    private Value(Note_Builder builder) {
      this.createdAt = builder.createdAt;
      this.modelId = builder.modelId;
      this.modifiedAt = builder.modifiedAt;
      // Copies the lists into ImmutableLists so that later changes to the builder do not reach the
      // built note.
      this.tags = ImmutableList.copyOf(builder.tags);
      this.fields = ImmutableList.copyOf(builder.fields);
    }

    @Override
    public LocalDateTime createdAt() {
      return createdAt;
    }

    @Override
    public Long modelId() {
      return modelId;
    }

    @Override
    public LocalDateTime modifiedAt() {
      return modifiedAt;
    }

    @Override
    public java.util.List<String> tags() {
      return tags;
    }

    @Override
    public java.util.List<String> fields() {
      return fields;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal, so a Partial with identical contents never equals a
      // Value.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return java.util.Objects.equals(createdAt, other.createdAt)
          && java.util.Objects.equals(modelId, other.modelId)
          && java.util.Objects.equals(modifiedAt, other.modifiedAt)
          && java.util.Objects.equals(tags, other.tags)
          && java.util.Objects.equals(fields, other.fields);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(createdAt, modelId, modifiedAt, tags, fields);
    }

    @Override
    public String toString() {
      return "Note{"
          + "createdAt=" + createdAt
          + ", modelId=" + modelId
          + ", modifiedAt=" + modifiedAt
          + ", tags=" + tags
          + ", fields=" + fields
          + "}";
    }
  }

  private static final class Partial extends Note {
    private final LocalDateTime createdAt;
    private final Long modelId;
    private final LocalDateTime modifiedAt;
    private final java.util.List<String> tags;
    private final java.util.List<String> fields;
    private final java.util.EnumSet<Property> _unsetProperties;

    Partial(Note_Builder builder) {
      this.createdAt = builder.createdAt;
      this.modelId = builder.modelId;
      this.modifiedAt = builder.modifiedAt;
      this.tags = ImmutableList.copyOf(builder.tags);
      this.fields = ImmutableList.copyOf(builder.fields);
      // Clones the set so that later setter calls on the builder cannot change which getters of
      // this Partial throw.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    public LocalDateTime createdAt() {
      // Throws UnsupportedOperationException instead of returning the stored null, unlike the
      // builder's getters, which throw IllegalStateException.
      if (_unsetProperties.contains(Property.CREATED_AT)) {
        throw new UnsupportedOperationException("createdAt not set");
      }
      return createdAt;
    }

    @Override
    public Long modelId() {
      if (_unsetProperties.contains(Property.MODEL_ID)) {
        throw new UnsupportedOperationException("modelId not set");
      }
      return modelId;
    }

    @Override
    public LocalDateTime modifiedAt() {
      if (_unsetProperties.contains(Property.MODIFIED_AT)) {
        throw new UnsupportedOperationException("modifiedAt not set");
      }
      return modifiedAt;
    }

    @Override
    public java.util.List<String> tags() {
      return tags;
    }

    @Override
    public java.util.List<String> fields() {
      return fields;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // Also compares _unsetProperties, so two partials holding the same values differ if they
      // mark different properties as unset.
      return java.util.Objects.equals(createdAt, other.createdAt)
          && java.util.Objects.equals(modelId, other.modelId)
          && java.util.Objects.equals(modifiedAt, other.modifiedAt)
          && java.util.Objects.equals(tags, other.tags)
          && java.util.Objects.equals(fields, other.fields)
          && java.util.Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(createdAt, modelId, modifiedAt, tags, fields, _unsetProperties);
    }

    @Override
    public String toString() {
      // Unset scalars become null and COMMA_JOINER drops them. For example, a partial with only
      // modelId 7 set prints partial Note{modelId=7, tags=[], fields=[]}.
      return "partial Note{"
          + COMMA_JOINER.join(
              !_unsetProperties.contains(Property.CREATED_AT)
                  ? "createdAt=" + createdAt : null,
              !_unsetProperties.contains(Property.MODEL_ID)
                  ? "modelId=" + modelId : null,
              !_unsetProperties.contains(Property.MODIFIED_AT)
                  ? "modifiedAt=" + modifiedAt : null,
              "tags=" + tags,
              "fields=" + fields)
          + "}";
    }
  }
}
