package com.ixtero.rhapsody.message;

/**
 * The Class Message.
 * <p>
 * A message passed between communication points and filters. Its content is held in a {@link MessageBody}.
 * 
 */
public class Message {

    /** The current body. */
    private MessageBody body = new MessageBody();

    /**
     * Returns the current body.
     * 
     * @return the body
     */
    public MessageBody getBody() {
        return body;
    }

    /**
     * Puts a new, empty body in place of the current one. The previous body stays readable by whoever holds it.
     * 
     * @return the new body
     */
    public MessageBody newBody() {
        body = new MessageBody();
        return body;
    }
}
