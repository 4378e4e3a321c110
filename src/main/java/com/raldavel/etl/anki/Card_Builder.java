/*
 * Builds Card values while tracking, in an EnumSet, which of the eight properties are still unset.
 * Each setter rejects null, stores the value and removes its property from the set, and each
 * getter throws IllegalStateException while its property is unset. build() requires the set to be
 * empty and copies the fields into an immutable Value. buildPartial() copies the fields plus a
 * clone of the set into Partial, whose getters throw UnsupportedOperationException for unset
 * properties. Every mutator returns this cast to Card.Builder, so chained calls only work on
 * instances of that nested subclass.
 */
package com.raldavel.etl.anki;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

abstract class Card_Builder {
  /**
   * Copies every property through mergeFrom(Card), so value must answer all eight getters; a
   * Partial with an unset property throws UnsupportedOperationException here.
   */
  public static Card.Builder from(Card value) {
    return new Card.Builder().mergeFrom(value);
  }

  /**
   * skipNulls lets Partial.toString pass null for unset properties and have them dropped from the
   * output.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  private LocalDateTime createdAt;
  private Long noteId;
  private Long deckId;
  private LocalDateTime modifiedAt;
  private Long interval;
  private Long factor;
  private Long numberReviews;
  private Long numberLapses;

  /**
   * The lower-camel names are returned by toString, so the EnumSet in build's error message prints
   * as "[createdAt, factor]" rather than as constant names.
   */
  private enum Property {
    CREATED_AT("createdAt"),
    NOTE_ID("noteId"),
    DECK_ID("deckId"),
    MODIFIED_AT("modifiedAt"),
    INTERVAL("interval"),
    FACTOR("factor"),
    NUMBER_REVIEWS("numberReviews"),
    NUMBER_LAPSES("numberLapses");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  // Properties that still have to be set before build()
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * checkNotNull throws NullPointerException before any state changes, so a rejected call leaves
   * the builder as it was; a second call simply overwrites the value.
   */
  public Card.Builder createdAt(LocalDateTime createdAt) {
    this.createdAt = Preconditions.checkNotNull(createdAt);
    _unsetProperties.remove(Property.CREATED_AT);
    return (Card.Builder) this;
  }

  /**
   * Reads through the checked getter, so an unset createdAt throws IllegalStateException; a mapper
   * returning null is rejected by the setter.
   */
  public Card.Builder mapCreatedAt(UnaryOperator<LocalDateTime> mapper) {
    Preconditions.checkNotNull(mapper);
    return createdAt(mapper.apply(createdAt()));
  }

  /**
   * Throws while unset instead of returning null, so callers cannot confuse "never set" with a
   * real value.
   */
  public LocalDateTime createdAt() {
    Preconditions.checkState(!_unsetProperties.contains(Property.CREATED_AT), "createdAt not set");
    return createdAt;
  }

  /**
   * The remaining seven properties repeat the same setter, map and getter pattern with their own
   * Property constant.
   */
  public Card.Builder noteId(Long noteId) {
    this.noteId = Preconditions.checkNotNull(noteId);
    _unsetProperties.remove(Property.NOTE_ID);
    return (Card.Builder) this;
  }

  public Card.Builder mapNoteId(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return noteId(mapper.apply(noteId()));
  }

  public Long noteId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.NOTE_ID), "noteId not set");
    return noteId;
  }

  public Card.Builder deckId(Long deckId) {
    this.deckId = Preconditions.checkNotNull(deckId);
    _unsetProperties.remove(Property.DECK_ID);
    return (Card.Builder) this;
  }

  public Card.Builder mapDeckId(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return deckId(mapper.apply(deckId()));
  }

  public Long deckId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.DECK_ID), "deckId not set");
    return deckId;
  }

  public Card.Builder modifiedAt(LocalDateTime modifiedAt) {
    this.modifiedAt = Preconditions.checkNotNull(modifiedAt);
    _unsetProperties.remove(Property.MODIFIED_AT);
    return (Card.Builder) this;
  }

  public Card.Builder mapModifiedAt(UnaryOperator<LocalDateTime> mapper) {
    Preconditions.checkNotNull(mapper);
    return modifiedAt(mapper.apply(modifiedAt()));
  }

  public LocalDateTime modifiedAt() {
    Preconditions.checkState(!_unsetProperties.contains(Property.MODIFIED_AT), "modifiedAt not set");
    return modifiedAt;
  }

  public Card.Builder interval(Long interval) {
    this.interval = Preconditions.checkNotNull(interval);
    _unsetProperties.remove(Property.INTERVAL);
    return (Card.Builder) this;
  }

  public Card.Builder mapInterval(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return interval(mapper.apply(interval()));
  }

  public Long interval() {
    Preconditions.checkState(!_unsetProperties.contains(Property.INTERVAL), "interval not set");
    return interval;
  }

  /**
   * Any non-null Long is accepted; no range is checked here or in build().
   */
  public Card.Builder factor(Long factor) {
    this.factor = Preconditions.checkNotNull(factor);
    _unsetProperties.remove(Property.FACTOR);
    return (Card.Builder) this;
  }

  public Card.Builder mapFactor(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return factor(mapper.apply(factor()));
  }

  public Long factor() {
    Preconditions.checkState(!_unsetProperties.contains(Property.FACTOR), "factor not set");
    return factor;
  }

  public Card.Builder numberReviews(Long numberReviews) {
    this.numberReviews = Preconditions.checkNotNull(numberReviews);
    _unsetProperties.remove(Property.NUMBER_REVIEWS);
    return (Card.Builder) this;
  }

  public Card.Builder mapNumberReviews(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return numberReviews(mapper.apply(numberReviews()));
  }

  public Long numberReviews() {
    Preconditions.checkState(!_unsetProperties.contains(Property.NUMBER_REVIEWS), "numberReviews not set");
    return numberReviews;
  }

  public Card.Builder numberLapses(Long numberLapses) {
    this.numberLapses = Preconditions.checkNotNull(numberLapses);
    _unsetProperties.remove(Property.NUMBER_LAPSES);
    return (Card.Builder) this;
  }

  public Card.Builder mapNumberLapses(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return numberLapses(mapper.apply(numberLapses()));
  }

  public Long numberLapses() {
    Preconditions.checkState(!_unsetProperties.contains(Property.NUMBER_LAPSES), "numberLapses not set");
    return numberLapses;
  }

  /**
   * A fresh Card.Builder starts with every property unset, so the first test in each condition is
   * always true and all eight values are copied; short-circuiting also keeps the _defaults
   * getters, which would throw, from running. A null from value throws NullPointerException
   * midway, leaving the properties before it already copied.
   */
  public Card.Builder mergeFrom(Card value) {
    Card_Builder _defaults = new Card.Builder();
    if (_defaults._unsetProperties.contains(Property.CREATED_AT)
        || !Objects.equals(value.createdAt(), _defaults.createdAt())) {
      createdAt(value.createdAt());
    }
    if (_defaults._unsetProperties.contains(Property.NOTE_ID) || !Objects.equals(value.noteId(), _defaults.noteId())) {
      noteId(value.noteId());
    }
    if (_defaults._unsetProperties.contains(Property.DECK_ID) || !Objects.equals(value.deckId(), _defaults.deckId())) {
      deckId(value.deckId());
    }
    if (_defaults._unsetProperties.contains(Property.MODIFIED_AT)
        || !Objects.equals(value.modifiedAt(), _defaults.modifiedAt())) {
      modifiedAt(value.modifiedAt());
    }
    if (_defaults._unsetProperties.contains(Property.INTERVAL)
        || !Objects.equals(value.interval(), _defaults.interval())) {
      interval(value.interval());
    }
    if (_defaults._unsetProperties.contains(Property.FACTOR) || !Objects.equals(value.factor(), _defaults.factor())) {
      factor(value.factor());
    }
    if (_defaults._unsetProperties.contains(Property.NUMBER_REVIEWS)
        || !Objects.equals(value.numberReviews(), _defaults.numberReviews())) {
      numberReviews(value.numberReviews());
    }
    if (_defaults._unsetProperties.contains(Property.NUMBER_LAPSES)
        || !Objects.equals(value.numberLapses(), _defaults.numberLapses())) {
      numberLapses(value.numberLapses());
    }
    return (Card.Builder) this;
  }

  /**
   * Only properties set in template are copied; the others keep their current value here. For
   * example, a template with just noteId set overwrites only noteId. template is also held as
   * Card_Builder because private fields are not inherited, so _unsetProperties cannot be reached
   * through a Card.Builder reference.
   */
  public Card.Builder mergeFrom(Card.Builder template) {
    Card_Builder base = template;
    Card_Builder _defaults = new Card.Builder();
    if (!base._unsetProperties.contains(Property.CREATED_AT)
        && (_defaults._unsetProperties.contains(Property.CREATED_AT)
        || !Objects.equals(template.createdAt(), _defaults.createdAt()))) {
      createdAt(template.createdAt());
    }
    if (!base._unsetProperties.contains(Property.NOTE_ID) && (_defaults._unsetProperties.contains(Property.NOTE_ID)
        || !Objects.equals(template.noteId(), _defaults.noteId()))) {
      noteId(template.noteId());
    }
    if (!base._unsetProperties.contains(Property.DECK_ID) && (_defaults._unsetProperties.contains(Property.DECK_ID)
        || !Objects.equals(template.deckId(), _defaults.deckId()))) {
      deckId(template.deckId());
    }
    if (!base._unsetProperties.contains(Property.MODIFIED_AT)
        && (_defaults._unsetProperties.contains(Property.MODIFIED_AT)
        || !Objects.equals(template.modifiedAt(), _defaults.modifiedAt()))) {
      modifiedAt(template.modifiedAt());
    }
    if (!base._unsetProperties.contains(Property.INTERVAL)
        && (_defaults._unsetProperties.contains(Property.INTERVAL)
        || !Objects.equals(template.interval(), _defaults.interval()))) {
      interval(template.interval());
    }
    if (!base._unsetProperties.contains(Property.FACTOR) && (_defaults._unsetProperties.contains(Property.FACTOR)
        || !Objects.equals(template.factor(), _defaults.factor()))) {
      factor(template.factor());
    }
    if (!base._unsetProperties.contains(Property.NUMBER_REVIEWS)
        && (_defaults._unsetProperties.contains(Property.NUMBER_REVIEWS)
        || !Objects.equals(template.numberReviews(), _defaults.numberReviews()))) {
      numberReviews(template.numberReviews());
    }
    if (!base._unsetProperties.contains(Property.NUMBER_LAPSES)
        && (_defaults._unsetProperties.contains(Property.NUMBER_LAPSES)
        || !Objects.equals(template.numberLapses(), _defaults.numberLapses()))) {
      numberLapses(template.numberLapses());
    }
    return (Card.Builder) this;
  }

  /**
   * Copies the all-null fields of a fresh builder and refills the same final EnumSet with every
   * property, so every getter throws and build() fails until all eight are set again.
   */
  public Card.Builder clear() {
    Card_Builder _defaults = new Card.Builder();
    createdAt = _defaults.createdAt;
    noteId = _defaults.noteId;
    deckId = _defaults.deckId;
    modifiedAt = _defaults.modifiedAt;
    interval = _defaults.interval;
    factor = _defaults.factor;
    numberReviews = _defaults.numberReviews;
    numberLapses = _defaults.numberLapses;
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (Card.Builder) this;
  }

  /**
   * If only factor is missing, this fails with "Not set: [factor]". The copied LocalDateTime and
   * Long references are immutable, so later builder changes do not affect the returned Card.
   */
  public Card build() {
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  @VisibleForTesting
  public Card buildPartial() {
    return new Partial(this);
  }

  /**
   * Created only by build(), so all eight fields are non-null and its getters never throw.
   */
  private static final class Value extends Card {
    private final LocalDateTime createdAt;
    private final Long noteId;
    private final Long deckId;
    private final LocalDateTime modifiedAt;
    private final Long interval;
    private final Long factor;
    private final Long numberReviews;
    private final Long numberLapses;

    private Value(Card_Builder builder) {
      createdAt = builder.createdAt;
      noteId = builder.noteId;
      deckId = builder.deckId;
      modifiedAt = builder.modifiedAt;
      interval = builder.interval;
      factor = builder.factor;
      numberReviews = builder.numberReviews;
      numberLapses = builder.numberLapses;
    }

    @Override
    public LocalDateTime createdAt() {
      return createdAt;
    }

    @Override
    public Long noteId() {
      return noteId;
    }

    @Override
    public Long deckId() {
      return deckId;
    }

    @Override
    public LocalDateTime modifiedAt() {
      return modifiedAt;
    }

    @Override
    public Long interval() {
      return interval;
    }

    @Override
    public Long factor() {
      return factor;
    }

    @Override
    public Long numberReviews() {
      return numberReviews;
    }

    @Override
    public Long numberLapses() {
      return numberLapses;
    }

    @Override
    public boolean equals(Object obj) {
      // The instanceof check makes a Value unequal to null and to any Partial, even one with the
      // same field values.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(createdAt, other.createdAt) && Objects.equals(noteId, other.noteId)
          && Objects.equals(deckId, other.deckId) && Objects.equals(modifiedAt, other.modifiedAt)
          && Objects.equals(interval, other.interval) && Objects.equals(factor, other.factor)
          && Objects.equals(numberReviews, other.numberReviews)
          && Objects.equals(numberLapses, other.numberLapses);
    }

    @Override
    public int hashCode() {
      // Hashes the same eight fields that equals compares, so equal values always give equal
      // hashes.
      return Objects.hash(createdAt, noteId, deckId, modifiedAt, interval, factor, numberReviews, numberLapses);
    }

    @Override
    public String toString() {
      return "Card{createdAt=" + createdAt + ", noteId=" + noteId + ", deckId=" + deckId + ", modifiedAt="
          + modifiedAt + ", interval=" + interval + ", factor=" + factor + ", numberReviews=" + numberReviews
          + ", numberLapses=" + numberLapses + "}";
    }
  }

  /**
   * Fields for unset properties are null, because a fresh or cleared builder holds null and
   * setters reject null.
   */
  private static final class Partial extends Card {
    private final LocalDateTime createdAt;
    private final Long noteId;
    private final Long deckId;
    private final LocalDateTime modifiedAt;
    private final Long interval;
    private final Long factor;
    private final Long numberReviews;
    private final Long numberLapses;
    private final EnumSet<Property> _unsetProperties;

    Partial(Card_Builder builder) {
      createdAt = builder.createdAt;
      noteId = builder.noteId;
      deckId = builder.deckId;
      modifiedAt = builder.modifiedAt;
      interval = builder.interval;
      factor = builder.factor;
      numberReviews = builder.numberReviews;
      numberLapses = builder.numberLapses;
      _unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    public LocalDateTime createdAt() {
      // Unset reads throw UnsupportedOperationException here, not the IllegalStateException the
      // builder uses.
      if (_unsetProperties.contains(Property.CREATED_AT)) {
        throw new UnsupportedOperationException("createdAt not set");
      }
      return createdAt;
    }

    @Override
    public Long noteId() {
      if (_unsetProperties.contains(Property.NOTE_ID)) {
        throw new UnsupportedOperationException("noteId not set");
      }
      return noteId;
    }

    @Override
    public Long deckId() {
      if (_unsetProperties.contains(Property.DECK_ID)) {
        throw new UnsupportedOperationException("deckId not set");
      }
      return deckId;
    }

    @Override
    public LocalDateTime modifiedAt() {
      if (_unsetProperties.contains(Property.MODIFIED_AT)) {
        throw new UnsupportedOperationException("modifiedAt not set");
      }
      return modifiedAt;
    }

    @Override
    public Long interval() {
      if (_unsetProperties.contains(Property.INTERVAL)) {
        throw new UnsupportedOperationException("interval not set");
      }
      return interval;
    }

    @Override
    public Long factor() {
      if (_unsetProperties.contains(Property.FACTOR)) {
        throw new UnsupportedOperationException("factor not set");
      }
      return factor;
    }

    @Override
    public Long numberReviews() {
      if (_unsetProperties.contains(Property.NUMBER_REVIEWS)) {
        throw new UnsupportedOperationException("numberReviews not set");
      }
      return numberReviews;
    }

    @Override
    public Long numberLapses() {
      if (_unsetProperties.contains(Property.NUMBER_LAPSES)) {
        throw new UnsupportedOperationException("numberLapses not set");
      }
      return numberLapses;
    }

    @Override
    public boolean equals(Object obj) {
      // The unset-property sets are compared too, so two partials are equal only when the same
      // properties are set, with equal values.
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(createdAt, other.createdAt) && Objects.equals(noteId, other.noteId)
          && Objects.equals(deckId, other.deckId) && Objects.equals(modifiedAt, other.modifiedAt)
          && Objects.equals(interval, other.interval) && Objects.equals(factor, other.factor)
          && Objects.equals(numberReviews, other.numberReviews)
          && Objects.equals(numberLapses, other.numberLapses)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      // The unset set is part of the hash, matching equals.
      return Objects.hash(createdAt, noteId, deckId, modifiedAt, interval, factor, numberReviews, numberLapses,
          _unsetProperties);
    }

    @Override
    public String toString() {
      // With only noteId 5 and factor 2500 set, this yields "partial Card{noteId=5, factor=2500}".
      return "partial Card{" + Card_Builder.COMMA_JOINER.join(!_unsetProperties.contains(Property.CREATED_AT)
              ? "createdAt=" + createdAt : null,
          !_unsetProperties.contains(Property.NOTE_ID) ? "noteId=" + noteId : null,
          !_unsetProperties.contains(Property.DECK_ID) ? "deckId=" + deckId : null,
          !_unsetProperties.contains(Property.MODIFIED_AT) ? "modifiedAt=" + modifiedAt : null,
          !_unsetProperties.contains(Property.INTERVAL) ? "interval=" + interval : null,
          !_unsetProperties.contains(Property.FACTOR) ? "factor=" + factor : null,
          !_unsetProperties.contains(Property.NUMBER_REVIEWS) ? "numberReviews=" + numberReviews : null,
          !_unsetProperties.contains(Property.NUMBER_LAPSES) ? "numberLapses=" + numberLapses : null) + "}";
    }
  }
}
