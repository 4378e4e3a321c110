package com.raldavel.etl.anki;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

abstract class Review_Builder {
  /**
   * Copies every attribute, so the instance must expose all of them; a partial Review with any
   * unset property makes this throw.
   */
  public static Review.Builder from(Review instance) {
    return new Review.Builder().mergeFrom(instance);
  }

  /**
   * skipNulls lets Partial.toString drop unset properties by passing null for them.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
  private LocalDateTime createdAt;
  private Long cardId;
  private Long ease;
  private Long interval;
  private Long lastInterval;
  private Long factor;
  private Duration time;

  /**
   * Enumeration of properties for {@link Review Review}
   * */
  private enum Property {
    /**
     * The string names match the accessor names, so "not set" messages and build()'s error list
     * read like the API.
     */
    CREATED_AT("createdAt"),
    CARD_ID("cardId"),
    EASE("ease"),
    INTERVAL("interval"),
    LAST_INTERVAL("lastInterval"),
    FACTOR("factor"),
    TIME("time");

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
   * Starts with every property and shrinks as setters run. Only clear() adds properties back.
   * build() requires it to be empty.
   */
  private final EnumSet<Property> _unsetProperties =
          EnumSet.allOf(Property.class);

  /**
   * Initializes the value for the {@link Review#createdAt() createdAt} attribute.
   * @param createdAt The value for createdAt 
   * @return {@code this} builder for use in a chained invocation
   */
  public Review.Builder createdAt(LocalDateTime createdAt) {
    // Null is rejected with NullPointerException, so a stored null never exists. The unset set is
    // the only record of absence. If the check fails, the field and the unset set are left
    // unchanged.
    this.createdAt = Preconditions.checkNotNull(createdAt);
    _unsetProperties.remove(Property.CREATED_AT);
    return (Review.Builder) this;
  }

  /**
   * Requires createdAt to be set already; otherwise createdAt() throws IllegalStateException
   * before the mapper runs. If the mapper returns null, the setter throws and the old value stays.
   */
  public Review.Builder mapCreatedAt(UnaryOperator<LocalDateTime> mapper) {
    Preconditions.checkNotNull(mapper);
    return createdAt(mapper.apply(createdAt()));
  }

  /**
   * Returns value that was set for {@link Review#createdAt() createdAt} attribute.
   * @return A value for createdAt 
   * @throws IllegalStateException if the attribute was not explicitly set.
   */
  public LocalDateTime createdAt() { 
    // Distinguishes "never assigned" from a stored value; the field alone cannot tell them apart
    // before the first set.
    Preconditions.checkState(!_unsetProperties.contains(Property.CREATED_AT), "createdAt not set");
    return this.createdAt; 
  }

  /**
   * Initializes the value for the {@link Review#cardId() cardId} attribute.
   * @param cardId The value for cardId 
   * @return {@code this} builder for use in a chained invocation
   */
  public Review.Builder cardId(Long cardId) {
    this.cardId = Preconditions.checkNotNull(cardId);
    _unsetProperties.remove(Property.CARD_ID);
    return (Review.Builder) this;
  }

  public Review.Builder mapCardId(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return cardId(mapper.apply(cardId()));
  }

  /**
   * Returns value that was set for {@link Review#cardId() cardId} attribute.
   * @return A value for cardId 
   * @throws IllegalStateException if the attribute was not explicitly set.
   */
  public Long cardId() { 
    Preconditions.checkState(!_unsetProperties.contains(Property.CARD_ID), "cardId not set");
    return this.cardId; 
  }

  /**
   * Initializes the value for the {@link Review#ease() ease} attribute.
   * @param ease The value for ease 
   * @return {@code this} builder for use in a chained invocation
   */
  public Review.Builder ease(Long ease) {
    this.ease = Preconditions.checkNotNull(ease);
    _unsetProperties.remove(Property.EASE);
    return (Review.Builder) this;
  }

  public Review.Builder mapEase(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return ease(mapper.apply(ease()));
  }

  /**
   * Returns value that was set for {@link Review#ease() ease} attribute.
   * @return A value for ease 
   * @throws IllegalStateException if the attribute was not explicitly set.
   */
  public Long ease() { 
    Preconditions.checkState(!_unsetProperties.contains(Property.EASE), "ease not set");
    return this.ease; 
  }

  /**
   * Initializes the value for the {@link Review#interval() interval} attribute.
   * @param interval The value for interval 
   * @return {@code this} builder for use in a chained invocation
   */
  public Review.Builder interval(Long interval) {
    this.interval = Preconditions.checkNotNull(interval);
    _unsetProperties.remove(Property.INTERVAL);
    return (Review.Builder) this;
  }

  public Review.Builder mapInterval(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return interval(mapper.apply(interval()));
  }

  /**
   * Returns value that was set for {@link Review#interval() interval} attribute.
   * @return A value for interval 
   * @throws IllegalStateException if the attribute was not explicitly set.
   */
  public Long interval() { 
    Preconditions.checkState(!_unsetProperties.contains(Property.INTERVAL), "interval not set");
    return this.interval; 
  }

  /**
   * Initializes the value for the {@link Review#lastInterval() lastInterval} attribute.
   * @param lastInterval The value for lastInterval 
   * @return {@code this} builder for use in a chained invocation
   */
  public Review.Builder lastInterval(Long lastInterval) {
    this.lastInterval = Preconditions.checkNotNull(lastInterval);
    _unsetProperties.remove(Property.LAST_INTERVAL);
    return (Review.Builder) this;
  }

  public Review.Builder mapLastInterval(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return lastInterval(mapper.apply(lastInterval()));
  }

  /**
   * Returns value that was set for {@link Review#lastInterval() lastInterval} attribute.
   * @return A value for lastInterval 
   * @throws IllegalStateException if the attribute was not explicitly set.
   */
  public Long lastInterval() { 
    Preconditions.checkState(!_unsetProperties.contains(Property.LAST_INTERVAL), "lastInterval not set");
    return this.lastInterval; 
  }

  /**
   * Initializes the value for the {@link Review#factor() factor} attribute.
   * @param factor The value for factor 
   * @return {@code this} builder for use in a chained invocation
   */
  public Review.Builder factor(Long factor) {
    this.factor = Preconditions.checkNotNull(factor);
    _unsetProperties.remove(Property.FACTOR);
    return (Review.Builder) this;
  }

  public Review.Builder mapFactor(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    return factor(mapper.apply(factor()));
  }

  /**
   * Returns value that was set for {@link Review#factor() factor} attribute.
   * @return A value for factor 
   * @throws IllegalStateException if the attribute was not explicitly set.
   */
  public Long factor() { 
    Preconditions.checkState(!_unsetProperties.contains(Property.FACTOR), "factor not set");
    return this.factor; 
  }

  /**
   * Initializes the value for the {@link Review#time() time} attribute.
   * @param time The value for time 
   * @return {@code this} builder for use in a chained invocation
   */
  public Review.Builder time(Duration time) {
    this.time = Preconditions.checkNotNull(time);
    _unsetProperties.remove(Property.TIME);
    return (Review.Builder) this;
  }

  public Review.Builder mapTime(UnaryOperator<Duration> mapper) {
    Preconditions.checkNotNull(mapper);
    return time(mapper.apply(time()));
  }

  /**
   * Returns value that was set for {@link Review#time() time} attribute.
   * @return A value for time 
   * @throws IllegalStateException if the attribute was not explicitly set.
   */
  public Duration time() { 
    Preconditions.checkState(!_unsetProperties.contains(Property.TIME), "time not set");
    return this.time; 
  }

  /**
   * Copy the values of all attributes from instance into this builder value.
   * @param value an instance to copy values from, not null
   * @return {@code this} builder value
   */
  public Review.Builder mergeFrom(Review value) {
    // A fresh builder has every property unset, so the first clause of each test below is always
    // true and every attribute is copied. The Objects.equals branch is never evaluated, which
    // matters because _defaults' getters would throw IllegalStateException on unset properties.
    Review_Builder _defaults = new Review.Builder();
    if (_defaults._unsetProperties.contains(Property.CREATED_AT)
            || !Objects.equals(value.createdAt(), _defaults.createdAt())) {
      // value's getter runs unguarded, so merging a partial Review that lacks a property throws
      // UnsupportedOperationException. Attributes copied before that point stay set on this
      // builder.
      createdAt(value.createdAt());
    }
    if (_defaults._unsetProperties.contains(Property.CARD_ID)
            || !Objects.equals(value.cardId(), _defaults.cardId())) {
      cardId(value.cardId());
    }
    if (_defaults._unsetProperties.contains(Property.EASE)
            || !Objects.equals(value.ease(), _defaults.ease())) {
      ease(value.ease());
    }
    if (_defaults._unsetProperties.contains(Property.INTERVAL)
            || !Objects.equals(value.interval(), _defaults.interval())) {
      interval(value.interval());
    }
    if (_defaults._unsetProperties.contains(Property.LAST_INTERVAL)
            || !Objects.equals(value.lastInterval(), _defaults.lastInterval())) {
      lastInterval(value.lastInterval());
    }
    if (_defaults._unsetProperties.contains(Property.FACTOR)
            || !Objects.equals(value.factor(), _defaults.factor())) {
      factor(value.factor());
    }
    if (_defaults._unsetProperties.contains(Property.TIME)
            || !Objects.equals(value.time(), _defaults.time())) {
      time(value.time());
    }
    return (Review.Builder) this;
  }

  /**
   * Copy the values of all set attributes from a template builder into this builder value.
   * @param template a Template builder to copy values from, not null
   * @return {@code this} builder value
   */
  public Review.Builder mergeFrom(Review.Builder template) {
    Review_Builder base = template;
    Review_Builder _defaults = new Review.Builder();
    // The template's set-check must come first: template getters throw IllegalStateException for
    // unset properties. Properties the template leaves unset keep whatever value this builder
    // already holds.
    if (!base._unsetProperties.contains(Property.CREATED_AT)
            && (_defaults._unsetProperties.contains(Property.CREATED_AT)
            || !Objects.equals(template.createdAt(), _defaults.createdAt()))) {
      createdAt(template.createdAt());
    }
    if (!base._unsetProperties.contains(Property.CARD_ID)
            && (_defaults._unsetProperties.contains(Property.CARD_ID)
            || !Objects.equals(template.cardId(), _defaults.cardId()))) {
      cardId(template.cardId());
    }
    if (!base._unsetProperties.contains(Property.EASE)
            && (_defaults._unsetProperties.contains(Property.EASE)
            || !Objects.equals(template.ease(), _defaults.ease()))) {
      ease(template.ease());
    }
    if (!base._unsetProperties.contains(Property.INTERVAL)
            && (_defaults._unsetProperties.contains(Property.INTERVAL)
            || !Objects.equals(template.interval(), _defaults.interval()))) {
      interval(template.interval());
    }
    if (!base._unsetProperties.contains(Property.LAST_INTERVAL)
            && (_defaults._unsetProperties.contains(Property.LAST_INTERVAL)
            || !Objects.equals(template.lastInterval(), _defaults.lastInterval()))) {
      lastInterval(template.lastInterval());
    }
    if (!base._unsetProperties.contains(Property.FACTOR)
            && (_defaults._unsetProperties.contains(Property.FACTOR)
            || !Objects.equals(template.factor(), _defaults.factor()))) {
      factor(template.factor());
    }
    if (!base._unsetProperties.contains(Property.TIME)
            && (_defaults._unsetProperties.contains(Property.TIME)
            || !Objects.equals(template.time(), _defaults.time()))) {
      time(template.time());
    }
    return (Review.Builder) this;
  }

  /**
   * Resets the state of the builder.
   * @return {@code this} builder value
   */
  public Review.Builder clear() {
    // A new builder supplies the initial field values and the full unset set, so clear() restores
    // the exact state of a freshly created builder.
    Review_Builder _defaults = new Review.Builder();
    createdAt = _defaults.createdAt;
    cardId = _defaults.cardId;
    ease = _defaults.ease;
    interval = _defaults.interval;
    lastInterval = _defaults.lastInterval;
    factor = _defaults.factor;
    time = _defaults.time;
    // Emptied and refilled in place rather than replaced, because the field is final.
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (Review.Builder) this;
  }

  /**
   * Builds an instance. Initialize attributes and then invoke this method.
   * @throws IllegalStateException if any required attributes are missing
   * @return An immutable {@link Review Review}
   */
  public Review build() {
    // The message lists the missing names through Property.toString, e.g. "Not set: [ease, time]"
    // when only those two were never assigned.
    Preconditions.checkState(_unsetProperties.isEmpty(),
            "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Skips the completeness check. The resulting accessors throw UnsupportedOperationException, not
   * IllegalStateException, for properties never set.
   */
  @VisibleForTesting
  public Review buildPartial() {
    return new Partial(this);
  }

  /**
   * Built only after build() confirms every property is set, and setters reject null, so every
   * field here is non-null.
   */
  private static final class Value extends Review {
    private final LocalDateTime createdAt;
    private final Long cardId;
    private final Long ease;
    private final Long interval;
    private final Long lastInterval;
    private final Long factor;
    private final Duration time;

    /**
     * Copies references at build time; reusing or clearing the builder afterwards does not affect
     * this instance.
     */
    private Value(Review_Builder builder) {
      this.createdAt = builder.createdAt;
      this.cardId = builder.cardId;
      this.ease = builder.ease;
      this.interval = builder.interval;
      this.lastInterval = builder.lastInterval;
      this.factor = builder.factor;
      this.time = builder.time;
    }

    @Override
    public LocalDateTime createdAt() {
      return createdAt;
    }

    @Override
    public Long cardId() {
      return cardId;
    }

    @Override
    public Long ease() {
      return ease;
    }

    @Override
    public Long interval() {
      return interval;
    }

    @Override
    public Long lastInterval() {
      return lastInterval;
    }

    @Override
    public Long factor() {
      return factor;
    }

    @Override
    public Duration time() {
      return time;
    }

    @Override
    public boolean equals(Object obj) {
      // Only matches another Value. A Partial holding the same field values is never equal to a
      // Value.
      if (!(obj instanceof Value)) return false;
      Value other = (Value) obj;
      return Objects.equals(createdAt, other.createdAt)
              && Objects.equals(cardId, other.cardId)
              && Objects.equals(ease, other.ease)
              && Objects.equals(interval, other.interval)
              && Objects.equals(lastInterval, other.lastInterval)
              && Objects.equals(factor, other.factor)
              && Objects.equals(time, other.time);
    }

    @Override
    public int hashCode() {
      return Objects.hash(createdAt, cardId, ease, interval, lastInterval, factor, time);
    }

    @Override
    public String toString() {
      return "Review{"
              + "createdAt=" + createdAt
              + ", cardId=" + cardId
              + ", ease=" + ease
              + ", interval=" + interval
              + ", lastInterval=" + lastInterval
              + ", factor=" + factor
              + ", time=" + time
              + "}";
    }
  }

  private static final class Partial extends Review {
    private final LocalDateTime createdAt;
    private final Long cardId;
    private final Long ease;
    private final Long interval;
    private final Long lastInterval;
    private final Long factor;
    private final Duration time;
    private final EnumSet<Property> _unsetProperties;

    Partial(Review_Builder builder) {
      this.createdAt = builder.createdAt;
      this.cardId = builder.cardId;
      this.ease = builder.ease;
      this.interval = builder.interval;
      this.lastInterval = builder.lastInterval;
      this.factor = builder.factor;
      this.time = builder.time;
      // Cloned so that later setter calls on the builder do not change which properties this
      // partial reports as set. The field values themselves are immutable types, so copying
      // references is enough.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    public LocalDateTime createdAt() {
      // Reading an unset property is refused rather than returning the null left in the field.
      if (_unsetProperties.contains(Property.CREATED_AT)) throw new UnsupportedOperationException("createdAt not set");
      return createdAt;
    }

    @Override
    public Long cardId() {
      if (_unsetProperties.contains(Property.CARD_ID)) throw new UnsupportedOperationException("cardId not set");
      return cardId;
    }

    @Override
    public Long ease() {
      if (_unsetProperties.contains(Property.EASE)) throw new UnsupportedOperationException("ease not set");
      return ease;
    }

    @Override
    public Long interval() {
      if (_unsetProperties.contains(Property.INTERVAL)) throw new UnsupportedOperationException("interval not set");
      return interval;
    }

    @Override
    public Long lastInterval() {
      if (_unsetProperties.contains(Property.LAST_INTERVAL)) throw new UnsupportedOperationException("lastInterval not set");
      return lastInterval;
    }

    @Override
    public Long factor() {
      if (_unsetProperties.contains(Property.FACTOR)) throw new UnsupportedOperationException("factor not set");
      return factor;
    }

    @Override
    public Duration time() {
      if (_unsetProperties.contains(Property.TIME)) throw new UnsupportedOperationException("time not set");
      return time;
    }

    @Override
    public boolean equals(Object obj) {
      // Compares the unset set too, so two partials differ if one property was explicitly set in
      // one and left unset in the other, even when the stored field values match.
      if (!(obj instanceof Partial)) return false;
      Partial other = (Partial) obj;
      return Objects.equals(createdAt, other.createdAt)
              && Objects.equals(cardId, other.cardId)
              && Objects.equals(ease, other.ease)
              && Objects.equals(interval, other.interval)
              && Objects.equals(lastInterval, other.lastInterval)
              && Objects.equals(factor, other.factor)
              && Objects.equals(time, other.time)
              && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(createdAt, cardId, ease, interval, lastInterval, factor, time, _unsetProperties);
    }

    @Override
    public String toString() {
      return "partial Review{"
              + Review_Builder.COMMA_JOINER.join(
              !_unsetProperties.contains(Property.CREATED_AT)
                      ? "createdAt=" + createdAt : null,
              !_unsetProperties.contains(Property.CARD_ID)
                      ? "cardId=" + cardId : null,
              !_unsetProperties.contains(Property.EASE)
                      ? "ease=" + ease : null,
              !_unsetProperties.contains(Property.INTERVAL)
                      ? "interval=" + interval : null,
              !_unsetProperties.contains(Property.LAST_INTERVAL)
                      ? "lastInterval=" + lastInterval : null,
              !_unsetProperties.contains(Property.FACTOR)
                      ? "factor=" + factor : null,
              !_unsetProperties.contains(Property.TIME)
                      ? "time=" + time : null)
              + "}";
    }
  }
}
