/*
 * Abstract card record holding creation and modification times, note and deck ids, interval,
 * factor, review and lapse counts; instances come from the nested Builder.
 */
package com.raldavel.etl.anki;

import com.raldavel.etl.EtlBaseObject;

import java.time.LocalDateTime;

public abstract class Card extends EtlBaseObject {
  abstract LocalDateTime createdAt();

  abstract Long noteId();

  abstract Long deckId();

  abstract LocalDateTime modifiedAt();

  abstract Long interval();

  abstract Long factor();

  abstract Long numberReviews();

  abstract Long numberLapses();

  static class Builder extends Card_Builder {
  }

}
