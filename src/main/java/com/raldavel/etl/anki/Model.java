/*
 * Abstract note-model record with a name, creation and modification times, a deck id, and string
 * lists of fields and templates, built through the nested Builder.
 */
package com.raldavel.etl.anki;

import com.raldavel.etl.EtlBaseObject;

import java.time.LocalDateTime;
import java.util.List;

public abstract class Model extends EtlBaseObject {
  abstract String name();

  abstract LocalDateTime createdAt();

  abstract LocalDateTime modifiedAt();

  abstract Long deckId();

  abstract List<String> fields();

  abstract List<String> templates();

  static class Builder extends Model_Builder {
  }
}
