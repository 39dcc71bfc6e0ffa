package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Class ConnectionClosedException. An exception that is thrown when a connection has been closed.
 * 
 */
public class ConnectionClosedException extends ConnectionException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -6033110138497614150L;

    /**
     * Instantiates a new connection closed exception.
     */
    public ConnectionClosedException() {
        super(message);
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
                key = 9;
                break;
            case 1:
                key = 71;
                break;
            case 2:
                key = 90;
                break;
            case 3:
                key = 104;
                break;
            default:
                key = 26;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
