package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Class AbstractTransport.
 * 
 */
public abstract class AbstractTransport implements Transport {

    /* (non-Javadoc)
     * @see com.ixtero.rhapsody.module.communicationpoint.Transport#shutdown()
     */
    @Override
    public void shutdown() {
        // Do nothing - for overriding
    }

    /* (non-Javadoc)
     * @see com.ixtero.rhapsody.module.communicationpoint.Transport#cleanup()
     */
    @Override
    public void cleanup() {
        // Do nothing - for overriding
    }
}
