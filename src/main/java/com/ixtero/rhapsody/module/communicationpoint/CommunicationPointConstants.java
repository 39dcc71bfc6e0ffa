package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.module.Configuration;

/**
 * The Class CommunicationPointConstants.
 * <p>
 * The class provides a set of simple utilities to the communication point developer, e.g. getting a configuration
 * parameter.
 * 
 */
public final class CommunicationPointConstants {

    /** The encoded message parts. */
    private static final String[] messages = { decode(""), decode(""), decode("") };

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
		key = 27;
		break;
	    case 1:
		key = 40;
		break;
	    case 2:
		key = 11;
		break;
	    case 3:
		key = 94;
		break;
	    default:
		key = 14;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	}
	return new String(chars).intern();
    }

    /**
     * Gets the required integer parameter.
     * 
     * @param configuration
     *            the configuration
     * @param key
     *            the key
     * @return the required int param
     * @throws CommunicationPointException
     *             the communication point exception
     */
    public static int getRequiredIntParam(Configuration configuration, String key) throws CommunicationPointException {
	String value = getRequiredParam(configuration, key);

	try {
	    return Integer.parseInt(value);
	} catch (NumberFormatException e) {
	    throw new CommunicationPointException(messages[1] + key + messages[2]);
	}
    }

    /**
     * Gets the required configuration parameter.
     * 
     * @param configuration
     *            the configuration
     * @param key
     *            the key
     * @return the required param
     * @throws CommunicationPointException
     *             the communication point exception
     */
    public static String getRequiredParam(Configuration configuration, String key) throws CommunicationPointException {
	String result = configuration.get(key);

	if (result == null) {
	    throw new CommunicationPointException(messages[0] + key);
	}

	return result;
    }
}
