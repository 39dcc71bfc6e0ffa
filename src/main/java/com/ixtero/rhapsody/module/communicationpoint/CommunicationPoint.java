package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Interface CommunicationPoint.
 * <p>
 * A Communication Point hands out connections to external systems.
 * <p>
 * LifeCycle of a Communication Point:
 * <ol>
 * <li>configure</li>
 * <li>{@link #getConnection()} (any number of times)</li>
 * <li>shutdown</li>
 * <li>cleanup</li>
 * </ol>
 * 
 */
public interface CommunicationPoint {

    /**
     * Returns the implementation kind.
     * 
     * @return the implementation kind. see: {@link SupportedMode}
     */
    SupportedMode getImplementationKind();

    /**
     * Configure the Communication Point.
     * 
     * @param configuration
     *            the configuration
     * @throws CommunicationPointException
     *             The exception that is thrown if a problem occurs.
     * @throws InterruptedException
     *             The exception that is thrown if the thread is interrupted.
     */
    void configure(CommunicationPointConfiguration configuration) throws CommunicationPointException, InterruptedException;

    /**
     * Returns the list of configuration properties.
     * 
     * @return the properties list
     */
    String[] getPropertyList();

    /**
     * Returns a new {@link CommunicationPointConnection} for connecting to an external system.
     * 
     * @return the connection
     * @throws ConnectionException
     *             The exception that is thrown if a problem occurs.
     */
    CommunicationPointConnection getConnection() throws ConnectionException;

    /**
     * Initiates an orderly shutdown.
     * <p>
     * After this shutdown, the Communication Point's {@link #getConnection()} should not be called.
     */
    void shutdown();

    /**
     * Clean up.
     * <p>
     * This is an indication to release all held resources.
     */
    void cleanup();

}
