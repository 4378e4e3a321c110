/*
 * Describes a note by timestamps, model id, tags and field values; instances are assembled through
 * the nested Builder, which inherits Note_Builder.
 */
package com.raldavel.etl.anki;

import com.raldavel.etl.EtlBaseObject;

import java.time.LocalDateTime;
import java.util.List;

public abstract class Note extends EtlBaseObject {

  abstract LocalDateTime createdAt();

  abstract Long modelId();

  abstract LocalDateTime modifiedAt();

  abstract List<String> tags();

  abstract List<String> fields();

  static class Builder extends Note_Builder {}
}
