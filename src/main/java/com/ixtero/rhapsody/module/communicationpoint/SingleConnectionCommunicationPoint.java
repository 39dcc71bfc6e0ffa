package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Interface SingleConnectionCommunicationPoint.
 * <p>
 * Marks a {@link CommunicationPoint} that only creates one connection.
 * 
 */
public interface SingleConnectionCommunicationPoint extends CommunicationPoint {

}
