package com.ixtero.rhapsody.module.communicationpoint;

import org.apache.log4j.Logger;

/**
 * The Class AbstractCommunicationPoint. A default implementation of a communication point.
 * 
 */
public abstract class AbstractCommunicationPoint implements CommunicationPoint {

    /** The communication point metadata. */
    private final CommunicationPointInfo commPointInfo;

    /**
     * Instantiates a new communication point.
     * 
     * @param commPointInfo
     *            the communication point metadata.
     */
    public AbstractCommunicationPoint(CommunicationPointInfo commPointInfo) {
	this.commPointInfo = commPointInfo;
    }

    /**
     * Gets the communication point information.
     * 
     * @return the communication point information
     */
    protected CommunicationPointInfo getCommunicationPointInfo() {
        return commPointInfo;
    }

    /**
     * Gets the Logger.
     * 
     * @return the logger
     */
    protected Logger getLogger() {
        return commPointInfo.getLogger();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixtero.rhapsody.module.communicationpoint.CommunicationPoint#shutdown()
     */
    @Override
    public void shutdown() {
        // Do nothing - for overriding
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixtero.rhapsody.module.communicationpoint.CommunicationPoint#cleanup()
     */
    @Override
    public void cleanup() {
        // Do nothing - for overriding
    }
}
