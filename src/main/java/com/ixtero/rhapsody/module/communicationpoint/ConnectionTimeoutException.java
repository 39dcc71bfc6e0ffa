package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Class ConnectionTimeoutException.
 * 
 */
public class ConnectionTimeoutException extends ConnectionException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 5365435607821221402L;

    /**
     * Instantiates a new connection timeout exception.
     */
    public ConnectionTimeoutException() {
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
                key = 122;
                break;
            case 1:
                key = 71;
                break;
            case 2:
                key = 44;
                break;
            case 3:
                key = 27;
                break;
            default:
                key = 58;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
