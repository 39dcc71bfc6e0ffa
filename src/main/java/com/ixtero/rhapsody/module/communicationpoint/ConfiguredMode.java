package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Enum ConfiguredMode.
 * <p>
 * The mode a communication point is configured for.
 * 
 */
public enum ConfiguredMode {
    IN_ONLY, OUT_ONLY, BIDIRECTIONAL
}
