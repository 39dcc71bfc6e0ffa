package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Enum SupportedMode.
 * <p>
 * The modes a communication point implementation supports.
 * 
 */
public enum SupportedMode {
    IN_ONLY, OUT_ONLY, BIDIRECTIONAL
}
