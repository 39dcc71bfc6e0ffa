package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.module.ComponentInfo;

/**
 * The Interface CommunicationPointInfo. 
 * <p>
 * Describes the MetaData for a Communication Point.
 * 
 */
public interface CommunicationPointInfo extends ComponentInfo {

}
