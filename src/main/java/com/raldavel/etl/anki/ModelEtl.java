/*
 * Reads the col table, whose models column holds a JSON object. Each note type in that object
 * becomes one Model, carrying its name, its creation and modification times, its deck id, and the
 * names of its fields and templates in stored order.
 */
package com.raldavel.etl.anki;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Streams;

import java.sql.ResultSet;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

public class ModelEtl extends AnkiEtl<Model> {

  @Override
  public List<Model> transformRow(ResultSet resultSet) throws Exception {
    // The single row's models column is a JSON object keyed by note type id. id is read as epoch
    // milliseconds and mod as epoch seconds, both in the system zone.
    JsonNode models = new ObjectMapper().readTree(resultSet.getString("models"));
    // Iterating a JsonNode object walks its values, not its keys, in document order. Ids therefore
    // come from each model's own id property. If a model lacks name, id, mod, did, flds or tmpls,
    // get returns null and the stream fails with a NullPointerException.
    return Streams.stream(models).map(model -> new Model.Builder()
        .name(model.get("name").asText())
        .createdAt(Instant.ofEpochMilli(model.get("id").asLong()).atZone(ZoneId.systemDefault()).toLocalDateTime())
        .modifiedAt(Instant.ofEpochSecond(model.get("mod").asLong()).atZone(ZoneId.systemDefault()).toLocalDateTime())
        .deckId(model.get("did").asLong())
        .addAllFields(Streams.stream(model.get("flds")).map(field -> field.get("name").asText()))
        .addAllTemplates(Streams.stream(model.get("tmpls")).map(template -> template.get("name").asText()))
        .build()).collect(Collectors.toList());
  }

  @Override
  public String getImportTableName() {
    // Every row of col is parsed, so a table with several rows yields the models of all of them.
    return "col";
  }
}
