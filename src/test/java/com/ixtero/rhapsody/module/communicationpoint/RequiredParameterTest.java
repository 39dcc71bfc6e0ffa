/*
 * Checks the required-parameter readers. Present values come back, and Port is parsed to 4000. A
 * missing key, or a value that is not a number, must raise exactly CommunicationPointException.
 * The configuration wrapper must refuse a missing key with
 * CommunicationPointConfigurationException.
 */
package com.ixtero.rhapsody.module.communicationpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixtero.rhapsody.module.Configuration;
import com.ixtero.rhapsody.module.MapConfiguration;

import org.junit.Test;

public class RequiredParameterTest {
    private final Configuration configuration = new MapConfiguration("Port", "4000", "Host", "localhost");

    @Test
    public void requiredParametersAreReadOrRefused() throws Exception {
        assertEquals("localhost", CommunicationPointConstants.getRequiredParam(configuration, "Host"));
        assertEquals(4000, CommunicationPointConstants.getRequiredIntParam(configuration, "Port"));
        assertEquals("localhost", new CommunicationPointConfiguration(configuration, ConfiguredMode.IN_ONLY, 0)
                .getRequiredConfigurationParameter("Host"));
        // "Missing" tests an absent key, while "Host" is present but "localhost" is no integer;
        // both must fail alike.
        for (String key : new String[] { "Missing", "Host" }) {
            try {
                CommunicationPointConstants.getRequiredIntParam(configuration, key);
                fail(key);
            } catch (CommunicationPointException e) {
                // The class is compared exactly, so a subclass of the exception would fail the
                // test.
                assertEquals(CommunicationPointException.class, e.getClass());
            }
        }
        try {
            new CommunicationPointConfiguration(configuration, ConfiguredMode.IN_ONLY, 0).getRequiredConfigurationParameter("Missing");
            fail();
        } catch (CommunicationPointConfigurationException e) {
            // refused
        }
    }
}
