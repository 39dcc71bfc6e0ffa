package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Interface TransportConnection.
 * <p>
 * A connection to an external system via some media.
 * 
 */
public interface TransportConnection {

    /**
     * Gets the connection id.
     * 
     * @return the connection id
     */
    int getId();

    /**
     * Gets the state of this connection.
     * 
     * @return the state kind. see: {@link CommunicationPointConnection.State}
     */
    CommunicationPointConnection.State getState();

    /**
     * Reconnect.
     * 
     * @throws ConnectionException
     *             if the connection cannot be made.
     */
    void reconnect() throws ConnectionException;

    /**
     * Terminate the connection.
     */
    void dropConnection();

    /**
     * Called when completing the comms loop.
     */
    void finishComms();

    /**
     * Cleanup the connection.
     */
    void cleanup();

    /**
     * Write a byte.
     * 
     * @param b
     *            the data to write.
     * @throws ConnectionException
     *             if the data cannot be written.
     */
    void write(int b) throws ConnectionException;

    /**
     * 
     * Write an array of bytes.
     * 
     * @param bytes
     *            the data to write.
     * @throws ConnectionException
     *             if the data cannot be written.
     */
    void write(byte[] bytes) throws ConnectionException;

    /**
     * Writes a subarray of bytes.
     * 
     * @param b
     *            the data.
     * @param off
     *            the start offset of the data.
     * @param len
     *            the length of the data.
     * @exception ConnectionException
     *                If the connection is no longer valid.
     */
    void write(byte b[], int off, int len) throws ConnectionException;

    /**
     * Flush any buffers.
     * 
     * @throws ConnectionException
     *             if the data cannot be written.
     */
    void flush() throws ConnectionException;

    /**
     * Returns an estimate of the number of bytes that can be read without blocking.
     * 
     * @exception ConnectionException
     *                if an I/O error occurs.
     * 
     * @return the number of bytes that can be read without blocking.
     */
    int available() throws ConnectionException;

    /**
     * Reads the next byte of data.
     * 
     * @return the next byte of data, or <code>-1</code> if the end of the stream is reached.
     * @exception ConnectionException
     *                if an I/O error occurs.
     */
    int read() throws ConnectionException;

    /**
     * Reads some number of bytes into the buffer array <code>b</code>.
     * 
     * @param b
     *            the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or <code>-1</code> if there is no more data because the
     *         end of the stream has been reached.
     * @exception ConnectionException
     *                If the connection is no longer valid.
     */
    int read(byte[] b) throws ConnectionException;

    /**
     * Reads up to <code>len</code> bytes of data into an array of bytes.
     * 
     * @param b
     *            the buffer into which the data is read.
     * @param off
     *            The start offset in array <code>b</code> at which the data is written.
     * @param len
     *            the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or <code>-1</code> if there is no more data because the
     *         end of the stream has been reached.
     * @exception ConnectionException
     *                If the connection is no longer valid.
     * @see java.io.InputStream#read()
     */
    int read(byte b[], int off, int len) throws ConnectionException;

    /**
     * Set a timeout for how long to wait before timing out.
     * 
     * @param timeoutTime
     *            milliseconds to wait before timing out.
     * @throws ConnectionException
     *             if the timeout cannot be set.
     */
    void setTimeout(long timeoutTime) throws ConnectionException;

    /**
     * Gets the inet address.
     * 
     * @return the inet address
     */
    String getInetAddress();
}
