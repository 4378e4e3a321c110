package com.raldavel.etl;

/**
 * Base of every extracted record. Each record's properties are the fields of its builder's Value
 * class, and Etl writes them out by name.
 */
public abstract class EtlBaseObject {
}
