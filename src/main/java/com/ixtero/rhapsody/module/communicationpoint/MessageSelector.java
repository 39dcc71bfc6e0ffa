package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.message.Message;

/**
 * The Interface MessageSelector.
 * <p>
 * This is a common interface to allow the reading routines to 'accept' or 'reject' a message.
 * 
 */
public interface MessageSelector {

    /**
     * Accepts the given message (or not).
     * 
     * @param message
     *            the message to check.
     * @return true, if the message is accepted
     */
    boolean accepts(Message message);
}
