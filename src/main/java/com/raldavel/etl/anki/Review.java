/*
 * Declares the package-private getters a review record exposes, namely one LocalDateTime, five
 * Longs and one Duration, with values supplied through the nested Builder subclass of
 * Review_Builder.
 */
package com.raldavel.etl.anki;

import com.raldavel.etl.EtlBaseObject;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Represents an Anki record of a card review.
 */
public abstract class Review extends EtlBaseObject {

  abstract LocalDateTime createdAt();
  abstract Long cardId();
  abstract Long ease();
  abstract Long interval();
  abstract Long lastInterval();
  abstract Long factor();
  abstract Duration time();

  static class Builder extends Review_Builder {}
}
