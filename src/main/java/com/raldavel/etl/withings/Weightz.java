/*
 * Abstract weight reading with a date, a weight and an optional fat mass, built and checked by the
 * nested Builder.
 */
package com.raldavel.etl.withings;

import com.raldavel.etl.EtlBaseObject;

import java.time.LocalDateTime;
import java.util.Optional;

public abstract class Weightz extends EtlBaseObject {

    abstract LocalDateTime date();

    abstract Double weight();

    abstract Optional<Double> fatMass();

    static class Builder extends Weightz_Builder {}

}
