package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;

/**
 * The Class MinimalUptimePollingConnection.
 * <p>
 * A polling connection that connects the delegate when checking for input and drops it again once no input is
 * available or an error occurs.
 * 
 */
public class MinimalUptimePollingConnection extends MinimalUptimeConnection implements PollingInputConnection {

    /**
     * Instantiates a new minimal uptime polling connection.
     *
     * @param commPoint the communication point
     * @param mode the mode
     * @param pDelegateConnection the delegate connection
     */
    public MinimalUptimePollingConnection(CommunicationPointInfo commPoint, ConfiguredMode mode, PollingInputConnection pDelegateConnection) {
	super(commPoint, mode, pDelegateConnection);
    }

    /* (non-Javadoc)
     * @see com.ixtero.rhapsody.module.communicationpoint.MinimalUptimeConnection#receiveMessage(com.ixtero.rhapsody.message.Message)
     */
    @Override
    public boolean receiveMessage(Message message) throws ConnectionException, MessageException {
	try {
		return super.receiveMessage(message);
	} catch (ConnectionException e) {
	    if (inBatchReceive) {
		inBatchReceive = false;
		doDropConnection();
	    }
	    throw e;
	}   
    }
    

    /*
     * (non-Javadoc)
     * 
     * @see com.ixtero.rhapsody.module.communicationpoint.PollingInputConnection#isInputAvailable()
     */
    @Override
    public boolean isInputAvailable() throws ConnectionFailedException {
        if (!inBatchReceive) {
            try {
                doReconnect();
                inBatchReceive = true;
            } catch (ConnectionFailedException e) {
                throw e;
            } catch (ConnectionException e) {
                throw new ConnectionFailedException(errorMessage, e);
            }
        }
        boolean available = false;
        try {
            available = ((PollingInputConnection) getDelegate()).isInputAvailable();
        } finally {
            // Drop the connection when there is nothing to receive or the check failed
            if (!available) {
                inBatchReceive = false;
        	doDropConnection();
            }
        }
        return available;
    }

    /** Whether the delegate is connected for a batch receive. */
    private boolean inBatchReceive;

    /** The Constant errorMessage. */
    private static final String errorMessage = decode("");

    /**
     * Reverses the XOR encoding of a string literal.
     * 
     * @param encoded
     *            the encoded literal
     * @return the decoded, interned string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 74;
                break;
            case 1:
                key = 105;
                break;
            case 2:
                key = 85;
                break;
            case 3:
                key = 75;
                break;
            default:
                key = 36;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

	/* (non-Javadoc)
	 * @see com.ixtero.rhapsody.module.communicationpoint.PollingInputConnection#getRefreshDelay()
	 */
	@Override
	public int getRefreshDelay() {
		return ((PollingInputConnection) getDelegate()).getRefreshDelay();
	}
}
