package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Interface Transport.
 * <p>
 * A Transport creates connections to an external system.
 * <p>
 * LifeCycle of a Transport:
 * <ol>
 * <li>configure</li>
 * <li>{@link #getConnection()} (any number of times)</li>
 * <li>shutdown</li>
 * <li>cleanup</li>
 * </ol>
 * 
 */
public interface Transport {

    /**
     * Configure this Transport.
     * 
     * @param configuration
     *            the configuration
     * @throws CommunicationPointException
     *             the communication point exception
     */
    void configure(CommunicationPointConfiguration configuration) throws CommunicationPointException;

    /**
     * Returns the list of configuration properties.
     * 
     * @return the transport property list
     */
    String[] getPropertyList();

    /**
     * Returns a new connection.
     * 
     * @return the connection
     * @throws ConnectionFailedException
     *             The exception that is thrown if a problem occurs.
     */
    TransportConnection getConnection() throws ConnectionFailedException;

    /**
     * Initiates an orderly shutdown of this Transport.
     */
    void shutdown();

    /**
     * Releases <b>ALL</b> resources.
     */
    void cleanup();
}
