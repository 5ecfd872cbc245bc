/*
 * Declares the one operation a placement strategy provides: producing VM-to-server allocations,
 * which can fail with configuration or API exceptions.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;

/**
 * Interface for the placement module.
 */
public interface PlaceModule {

    public VMAllocation[] generateP2VPlacement() throws TADfDCConfigurationException, TADfDCApiException;

}
