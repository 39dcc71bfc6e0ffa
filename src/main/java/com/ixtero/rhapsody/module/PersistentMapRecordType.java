package com.ixtero.rhapsody.module;

/**
 * The Interface PersistentMapRecordType.
 * <p>
 * A type of record that a communication point keeps in a persistent map.
 */
public interface PersistentMapRecordType {

}
