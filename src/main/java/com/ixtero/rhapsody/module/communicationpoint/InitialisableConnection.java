package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.message.Message;

/**
 * The Interface InitialisableConnection.
 * <p>
 * Implemented by connections that are initialised with a first message sent over them.
 * 
 */
public interface InitialisableConnection {

    /**
     * Initialise connection.
     *
     * @param pMessage the first message to send over this connection.
     * @throws SendMessageFailedException the send message failed exception
     */
    void initialiseConnection(Message pMessage) throws SendMessageFailedException;
}
