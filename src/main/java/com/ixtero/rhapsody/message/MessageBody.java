package com.ixtero.rhapsody.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Class MessageBody.
 * <p>
 * The content of a {@link Message}, held in memory.
 * 
 */
public class MessageBody {

    /** The content. */
    private volatile byte[] content = new byte[0];

    /**
     * Returns a stream over the content.
     * 
     * @return the input stream
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }

    /**
     * Returns a stream whose bytes become the content when it is closed.
     * 
     * @return the output stream
     */
    public OutputStream getOutputStream() {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                content = toByteArray();
            }
        };
    }
}
