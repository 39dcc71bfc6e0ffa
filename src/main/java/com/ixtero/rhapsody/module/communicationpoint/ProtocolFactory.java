package com.ixtero.rhapsody.module.communicationpoint;

/**
 * A protocol factory creates protocols for use by the communication point.
 * 
 */
public interface ProtocolFactory {

    /**
     * Returns the implementation kind.
     * 
     * @return the implementation kind. see: {@link SupportedMode}
     */
    SupportedMode getImplementationKind();
    
    /**
     * Returns the list of configuration properties.
     * 
     * @return the properties list
     */
    String[] getPropertyList();

    /**
     * Configure the Protocol Factory.
     * 
     * @param configuration
     *            the configuration
     * @throws CommunicationPointException
     *             The exception that is thrown if a problem occurs.
     */
    void configure(CommunicationPointConfiguration configuration) throws CommunicationPointException;
    
    /**
     * Returns a protocol.
     * @return the protocol
     */
    Protocol getProtocol();
}
