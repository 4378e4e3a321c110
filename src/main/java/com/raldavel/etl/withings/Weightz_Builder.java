/*
 * Provides the builder and the two immutable Weightz implementations. Each required setter stores
 * its value and removes its entry from _unsetProperties, which starts out holding DATE and WEIGHT,
 * while the optional fat mass is tracked as a nullable field. build demands that both required
 * properties are set and copies the fields into Value. buildPartial copies whatever has been set
 * into Partial, whose getters throw for unset required properties. The mergeFrom methods copy
 * values from another instance or builder, and clear restores the state of a fresh builder.
 */
package com.raldavel.etl.withings;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

abstract class Weightz_Builder {
  /**
   * Starts a builder that holds every property of value. A Partial with an unset date or weight
   * throws from its getter here.
   */
  public static Weightz.Builder from(Weightz value) {
    return new Weightz.Builder().mergeFrom(value);
  }
  /**
   * Skips null entries, so an absent fat mass leaves no empty field in the toString output.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
  private LocalDateTime date;
  private Double weight;
  private enum Property {
    DATE("date"),
    WEIGHT("weight"),
    ;
    private final String name;
    private Property(String name) {
      this.name = name;
    }
    @Override public String toString() {
      return name;
    }
  }
  /**
   * null means there is no fat mass, and the accessors wrap it in Optional.
   */
  private Double fatMass = null;
  /**
   * Required properties not yet set. It starts full, and build requires it to be empty.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);
  /**
   * A null date is rejected with NullPointerException before any state changes.
   */
  public Weightz.Builder date(LocalDateTime date) {
    this.date = Preconditions.checkNotNull(date);
    _unsetProperties.remove(Property.DATE);
    return (Weightz.Builder) this;
  }
  /**
   * Applies mapper to the current date and stores the result. It throws IllegalStateException if
   * no date is set yet, and NullPointerException if mapper returns null.
   */
  public Weightz.Builder mapDate(UnaryOperator<LocalDateTime> mapper) {
    Preconditions.checkNotNull(mapper);
    return date(mapper.apply(date()));
  }
  public LocalDateTime date() {
    Preconditions.checkState(!_unsetProperties.contains(Property.DATE), "date not set");
    return date;
  }
  /**
   * Follows the same null and unset rules as date.
   */
  public Weightz.Builder weight(Double weight) {
    this.weight = Preconditions.checkNotNull(weight);
    _unsetProperties.remove(Property.WEIGHT);
    return (Weightz.Builder) this;
  }
  public Weightz.Builder mapWeight(UnaryOperator<Double> mapper) {
    Preconditions.checkNotNull(mapper);
    return weight(mapper.apply(weight()));
  }
  public Double weight() {
    Preconditions.checkState(!_unsetProperties.contains(Property.WEIGHT), "weight not set");
    return weight;
  }
  /**
   * The primitive overload always stores a value. The Optional and nullable variants below route
   * either here or to clearFatMass.
   */
  public Weightz.Builder fatMass(double fatMass) {
    this.fatMass = fatMass;
    return (Weightz.Builder) this;
  }
  public Weightz.Builder fatMass(Optional<? extends Double> fatMass) {
    if (fatMass.isPresent()) {
      return fatMass(fatMass.get());
    } else {
      return clearFatMass();
    }
  }
  public Weightz.Builder nullableFatMass(@Nullable Double fatMass) {
    if (fatMass != null) {
      return fatMass(fatMass);
    } else {
      return clearFatMass();
    }
  }
  /**
   * Maps only a fat mass that is present. A mapper returning null gives an empty Optional, which
   * clears the field.
   */
  public Weightz.Builder mapFatMass(UnaryOperator<Double> mapper) {
    return fatMass(fatMass().map(mapper));
  }
  public Weightz.Builder clearFatMass() {
    fatMass = null;
    return (Weightz.Builder) this;
  }
  public Optional<Double> fatMass() {
    return Optional.ofNullable(fatMass);
  }
  /**
   * A fresh builder has both required properties unset, so this branch always copies date and
   * weight, and reading them from a partial value that lacks one throws.
   */
  public Weightz.Builder mergeFrom(Weightz value) {
    Weightz_Builder _defaults = new Weightz.Builder();
    if (_defaults._unsetProperties.contains(Property.DATE) || !Objects.equals(value.date(), _defaults.date())) {
      date(value.date());
    }
    if (_defaults._unsetProperties.contains(Property.WEIGHT) || !Objects.equals(value.weight(), _defaults.weight())) {
      weight(value.weight());
    }
    // An absent fat mass leaves this builder's current fat mass in place instead of clearing it.
    value.fatMass().ifPresent(this::fatMass);
    return (Weightz.Builder) this;
  }
  public Weightz.Builder mergeFrom(Weightz.Builder template) {
    Weightz_Builder base = template;
    Weightz_Builder _defaults = new Weightz.Builder();
    // Copies only the properties that are set on the template. Unset ones leave this builder
    // unchanged.
    if (!base._unsetProperties.contains(Property.DATE)
        && (_defaults._unsetProperties.contains(Property.DATE)
        || !Objects.equals(template.date(), _defaults.date()))) {
      date(template.date());
    }
    if (!base._unsetProperties.contains(Property.WEIGHT)
        && (_defaults._unsetProperties.contains(Property.WEIGHT)
        || !Objects.equals(template.weight(), _defaults.weight()))) {
      weight(template.weight());
    }
    template.fatMass().ifPresent(this::fatMass);
    return (Weightz.Builder) this;
  }
  /**
   * Makes DATE and WEIGHT unset again and returns fatMass to null, matching a new builder.
   */
  public Weightz.Builder clear() {
    Weightz_Builder _defaults = new Weightz.Builder();
    date = _defaults.date;
    weight = _defaults.weight;
    fatMass = _defaults.fatMass;
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (Weightz.Builder) this;
  }
  /**
   * Throws IllegalStateException naming what is missing, for example "Not set: [weight]" when only
   * the date was given.
   */
  public Weightz build() {
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }
  @VisibleForTesting
  public Weightz buildPartial() {
    return new Partial(this);
  }
  /**
   * Built by build. It copies the builder's fields at construction, so later setter calls on the
   * builder do not change it.
   */
  private static final class Value extends Weightz {
    private final LocalDateTime date;
    private final Double weight;
    private final Double fatMass;
    private Value(Weightz_Builder builder) {
      this.date = builder.date;
      this.weight = builder.weight;
      this.fatMass = builder.fatMass;
    }
    @Override
    public LocalDateTime date() {
      return date;
    }
    @Override
    public Double weight() {
      return weight;
    }
    @Override
    public Optional<Double> fatMass() {
      return Optional.ofNullable(fatMass);
    }
    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal, so a Value never equals a Partial with the same fields.
      if (!(obj instanceof Value)) return false;
      Value other = (Value) obj;
      return Objects.equals(date, other.date)
          && Objects.equals(weight, other.weight)
          && Objects.equals(fatMass, other.fatMass);
    }
    @Override
    public int hashCode() {
      return Objects.hash(date, weight, fatMass);
    }
    @Override
    public String toString() {
      return "Weightz{"
          + COMMA_JOINER.join(
              "date=" + date,
              "weight=" + weight,
              fatMass != null ? "fatMass=" + fatMass : null)
          + "}";
    }
  }
  private static final class Partial extends Weightz {
    private final LocalDateTime date;
    private final Double weight;
    private final Double fatMass;
    private final EnumSet<Property> _unsetProperties;
    Partial(Weightz_Builder builder) {
      this.date = builder.date;
      this.weight = builder.weight;
      this.fatMass = builder.fatMass;
      // Cloned so that later changes to the builder cannot alter this partial's record of unset
      // properties.
      this._unsetProperties = builder._unsetProperties.clone();
    }
    @Override
    public LocalDateTime date() {
      // Reading an unset required property throws UnsupportedOperationException, whereas the
      // builder's getters throw IllegalStateException.
      if (_unsetProperties.contains(Property.DATE)) {
        throw new UnsupportedOperationException("date not set");
      }
      return date;
    }
    @Override
    public Double weight() {
      if (_unsetProperties.contains(Property.WEIGHT)) {
        throw new UnsupportedOperationException("weight not set");
      }
      return weight;
    }
    @Override
    public Optional<Double> fatMass() {
      return Optional.ofNullable(fatMass);
    }
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) return false;
      Partial other = (Partial) obj;
      return Objects.equals(date, other.date)
          && Objects.equals(weight, other.weight)
          && Objects.equals(fatMass, other.fatMass)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }
    @Override
    public int hashCode() {
      return Objects.hash(date, weight, fatMass, _unsetProperties);
    }
    @Override
    public String toString() {
      // Leaves out unset required properties and an absent fat mass, for example "partial
      // Weightz{weight=80.5}" when only the weight was set.
      return "partial Weightz{"
          + COMMA_JOINER.join(
              !_unsetProperties.contains(Property.DATE) ? "date=" + date : null,
              !_unsetProperties.contains(Property.WEIGHT) ? "weight=" + weight : null,
              fatMass != null ? "fatMass=" + fatMass : null)
          + "}";
    }
  }
}
