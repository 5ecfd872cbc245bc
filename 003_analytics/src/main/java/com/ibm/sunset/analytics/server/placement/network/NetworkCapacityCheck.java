package com.ibm.sunset.analytics.server.placement.network;

import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

/**
 * network BW check.
 */
public class NetworkCapacityCheck {
	private final String NETWORK_HEADROOM_PROPERTY = "GLOBAL_NETWORK_HEADROOM_PERCENTAGE";
	private static final String DISABLE_NETWORK_CHECK_PROPERTY = "DISABLE_NETWORK_CAPACITY_CHECK";
	/**
	 * -1 means the headroom property has not been read yet. See getNetworkBWHeadroomPercent.
	 */
	private static float networkBWHeadroomPercent;
	/**
	 * Set after the first isNetworkCheckDisabled call so that the property is read only once.
	 */
	private static boolean isNetworkCheckStatusPropertyRead;
	private static boolean isNetworkCheckDisabled; // if network capacity check is disabled
    private static TADfDCLogger m_logger =
	        TADfDCLogger.getLogger("Analytics");
    private static AnalyticsPropertyConfig m_analyticsConfig;
	/**
	 * Initialize properties when the class is loaded
	 */
	static {
		try {
			networkBWHeadroomPercent = -1;
			isNetworkCheckStatusPropertyRead = false;
			// The check stays disabled unless the property is read as "false".
			isNetworkCheckDisabled = true;
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
		} catch (TADfDCApiException e) {
			m_logger.error(NetworkCapacityCheck.class,
					"Error while getting instance of AnalyticsPropertyConfig", e);
		}
	}
	
    /**
     * This checks if the existing allocation and network capacity overhead
     *  of the server add upto the given overall capacity
     * This also includes the server's existing used network capacity,
     * network-capacity-overhead and headroom in the check
     * @param targetServer target configuration
     * @param currentVM current VM
     * @return true, if VM can be placed on the server, else false
     */
    public boolean checkHostLevelNetworkCapacity(VMAllocation targetServer,
    		VM currentVM) {
        float networkCapacityReqd = currentVM.getVmNetworkBWDemandMbps();
        float serverTotalNetworkCapacity = targetServer.server.getTotalNetworkBWCapacityMbps();
        float usedNetworkCapacity = 0;
        // Headroom is taken from the server's total capacity. Example: 10% of 1000 Mbps gives 100
        // Mbps kept free.
        float networkBWHeadroomMbps = (getNetworkBWHeadroomPercent() * serverTotalNetworkCapacity) / 100;
        // Sums the demand of the VMs already placed on this host in the current run.
        for (int i = 0; i < targetServer.allocatedVMs.length; i++) {
        	usedNetworkCapacity += targetServer.allocatedVMs[i].getVmNetworkBWDemandMbps();
        }
        
        // Equality is accepted. Example: 200 for this VM, 300 used, 50 overhead, 100 server used
        // and 100 headroom make 750, which is at most 1000, so the result is true.
        if (serverTotalNetworkCapacity >=
        		networkCapacityReqd + 
        		usedNetworkCapacity +
        		targetServer.server.getNetworkBWOverheadMbps() +
        		targetServer.server.getUsedNetworkBWCapacity() +
        		networkBWHeadroomMbps) {
        	return true;
        } else {
        	//vm cannot be allocated on the server, due to insufficient capacity
            m_logger.info(NetworkCapacityCheck.class,
                "Server with Id ="
                    + targetServer.getServer().getNodeId()
                    + " does not have enough network capacity for VM with Id="
                    + currentVM.getVmId()
                );	
            m_logger.debug(NetworkCapacityCheck.class,
            	"Server Total Network Capacity:" +
            		serverTotalNetworkCapacity +
                    ", Capacity Required for VM:" +
                    networkCapacityReqd +
                    ", Used Capacity of server:" +
                    usedNetworkCapacity+
                    ", Target Server Network Overhead:" +
                    targetServer.server.getNetworkBWOverheadMbps() +
                    ", Target server used capacity:" +
                    targetServer.server.getUsedNetworkBWCapacity()+
                    ", Target server network head room(%):" +
                    getNetworkBWHeadroomPercent()
                );
            return false;
        }
        
    }

    /**
	 * Retrieves Headroom configuration. The headroom is the percentage of
	 * network bandwidth capacity that should be kept free while allocating
	 * VMs to servers.
	 * 
	 * @return networkBWHeadroomPercent- percentage of headroom configured
	 *         if valid else 0
	 */

	private float getNetworkBWHeadroomPercent() {

		// The value is set to 0 before parsing, so a missing or bad property is read only once and
		// yields 0. A configured value of exactly -1 matches the sentinel and is read again on
		// every call.
		if (Float.compare(networkBWHeadroomPercent, (-1)) == 0) {
			networkBWHeadroomPercent = 0;
			String networkHeadroomStr = null;
			networkHeadroomStr = m_analyticsConfig
					.getProperty(NETWORK_HEADROOM_PROPERTY);
			
    		// If headroom is specified and it's a valid value
    		if (networkHeadroomStr != null && !networkHeadroomStr.isEmpty()) {
    			m_logger.info(NetworkCapacityCheck.class, "Retrieved PropertyValues = "
    					+ networkHeadroomStr + " of property " + NETWORK_HEADROOM_PROPERTY);
    			try {
    				networkBWHeadroomPercent = Float.parseFloat(networkHeadroomStr);
    			} catch (NumberFormatException ex) {
    				m_logger.warn(NetworkCapacityCheck.class, "Global property "
    						+ NETWORK_HEADROOM_PROPERTY + " is not numeric."
    						+ "Setting it to zero"); 
    				
    			} catch (Exception ex) {
    				m_logger.warn(NetworkCapacityCheck.class, "Global property "
        					+ NETWORK_HEADROOM_PROPERTY + " is not numeric."
    						+ "Setting it to zero");
    			}
    		} else {
    			m_logger.warn(NetworkCapacityCheck.class, "Global property "
    					+ NETWORK_HEADROOM_PROPERTY + " is not set." + 
    					"Network Headroom is set to zero.");
    		}
    	}
		// Logged on every call, and this method runs for each placement attempt.
		m_logger.info(NetworkCapacityCheck.class, "Network bandwidth headroom is set to " +
		                       networkBWHeadroomPercent + "%");
    	return networkBWHeadroomPercent;
    }
	
/*
 * This method returns if the network capacity check is to be skipped.
 * It returns 'true' if the check should be disabled else it returns 'false'
 * If network capacity check property is not set, the default is true.
 * 
 * @return isNetworkCheckDisabled.
 */
	public static boolean isNetworkCheckDisabled() {
		// The property is read once. Only "true" or "false", in any case, change the value. A
		// missing or other value keeps the default, which disables the check.
		if (!isNetworkCheckStatusPropertyRead) {
			isNetworkCheckStatusPropertyRead = true;
			String propertyValue = (m_analyticsConfig == null) ? null : m_analyticsConfig.getProperty(DISABLE_NETWORK_CHECK_PROPERTY);
			if (propertyValue != null
					&& propertyValue.compareToIgnoreCase("TRUE") == 0) {
				isNetworkCheckDisabled = true;
			}
			if (propertyValue != null 
					&& propertyValue.compareToIgnoreCase("FALSE") == 0){
				isNetworkCheckDisabled = false;
			}
		}
		return isNetworkCheckDisabled;
	}
}
