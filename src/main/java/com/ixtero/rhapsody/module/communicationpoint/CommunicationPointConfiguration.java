package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.module.Configuration;

/**
 * The Class CommunicationPointConfiguration.
 * <p>
 * A wrapper for the Configuration which also holds the mode and the response timeout.
 * <p>
 * The configuration is a Configuration object, which Modules may use to extract configuration parameters from.
 * 
 */
public class CommunicationPointConfiguration {

    /** The configuration. */
    private final Configuration configuration;

    /** The mode. */
    private final ConfiguredMode mode;

    /** The response timeout. */
    private final int responseTimeout;

    /** The encoded message parts. */
    private static final String[] messages = { decode(""), decode("") };

    /**
     * Instantiates a new communication point configuration.
     * 
     * @param configuration
     *            the configuration
     * @param mode
     *            the mode
     * @param responseTimeout
     *            the response timeout
     */
    public CommunicationPointConfiguration(Configuration configuration,
            ConfiguredMode mode, int responseTimeout) {
        this.configuration = configuration;
        this.mode = mode;
        this.responseTimeout = responseTimeout;
    }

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
                key = 44;
                break;
            case 1:
                key = 85;
                break;
            case 2:
                key = 104;
                break;
            case 3:
                key = 58;
                break;
            default:
                key = 23;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns the configured properties.
     * 
     * @return the properties
     */
    public Configuration getConfiguratedProperties() {
        return configuration;
    }

    /**
     * Gets the configuration property.
     * 
     * @param pProperty
     *            the property
     * @return the property value
     * @throws CommunicationPointConfigurationException
     *             if the property is not set
     */
    public String getRequiredConfigurationParameter(String pProperty)
            throws CommunicationPointConfigurationException {
        String value = configuration.get(pProperty);

        if (value == null) {
            throw new CommunicationPointConfigurationException(messages[1] + pProperty + messages[0]);
        }

        return value;
    }

    /**
     * Returns the configured mode.
     * 
     * @return the mode
     */
    public ConfiguredMode getMode() {
        return mode;
    }

    /**
     * Returns the timeout for waiting for a response from the external system.
     * 
     * @return the response timeout
     */
    public int getResponseTimeout() {
        return responseTimeout;
    }

}
