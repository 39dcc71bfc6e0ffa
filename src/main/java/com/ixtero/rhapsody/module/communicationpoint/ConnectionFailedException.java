package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Class ConnectionFailedException. An exception that is thrown if a connection cannot be made.
 * 
 */
public class ConnectionFailedException extends ConnectionException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 8268389083796514130L;

    /**
     * Instantiates a new connection failed exception.
     */
    public ConnectionFailedException() {
        super(message);
    }

    /**
     * Instantiates a new connection failed exception.
     * 
     * @param message
     *            the message
     */
    public ConnectionFailedException(String message) {
        super(message);
    }

    /**
     * Instantiates a new connection failed exception.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public ConnectionFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    private static final String message = decode("");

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
                key = 81;
                break;
            case 1:
                key = 120;
                break;
            case 2:
                key = 3;
                break;
            case 3:
                key = 90;
                break;
            default:
                key = 39;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
