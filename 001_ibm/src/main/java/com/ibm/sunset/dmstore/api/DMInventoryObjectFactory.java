/*
 * Creates an inventory object of a chosen kind from a numeric type code, passing on the depth and
 * filter. A single lazily created instance is handed out through a synchronized getInstance.
 * getInventoryObject is synchronized too, so only one object is built at a time. Each subclass
 * constructor runs its count query as it is built, so a call to getInventoryObject reaches the
 * database.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.util.HashMap;
import java.util.Map;

public class DMInventoryObjectFactory {

    public static final String INVENTORY_FACTORY = "DMInventoryObjectFactory";

    private static TADfDCLogger m_logger = (TADfDCLogger)DMStore.getLogger();
    
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DMInventoryObjectFactory m_factory = null;

    /**
     * Instance retrieval
     * @return the singleton DMInventoryObjectFactory object
     * @throws TADfDCApiException
     */
    public synchronized static DMInventoryObjectFactory getInstance() throws TADfDCApiException {
    	m_logger.debug(DMInventoryObjectFactory.class, "DMInventoryObjectFactory: Getting the instance...");
    	
        if ( m_factory == null) {
            m_factory = new DMInventoryObjectFactory();
        }
        
        return m_factory;
    }

    /**
     * Class constructor
     * 
     * @throws TADfDCApiException
     */
    private DMInventoryObjectFactory() throws TADfDCApiException {
        m_logger.debug(DMInventoryObjectFactory.class, "DMInventoryObjectFactory: Constructing the instance...");
        init();
    }

    /**
     * Empty; the constructor calls it.
     */
    protected void init() throws TADfDCApiException {
    }

    /**
     * This method returns the InventoryObject type of object
     * 
     * @param objType - The type of inventory(Hardware,OS,Virtualmachine)
     * @param depth 
     * @param filter 
     * @return - The "InventoryObject" object
     */
    public synchronized DMInventoryObject getInventoryObject(int objType, int depth , String filter) throws TADfDCApiException {
    	// Logs the type code before any check, so unsupported codes also appear in the debug log.
    	m_logger.debug(DMInventoryObjectFactory.class, "DMInventoryObjectFactory: Getting object of type: " + Integer.toString(objType));
    	if (filter != null) {
        	m_logger.debug(DMInventoryObjectFactory.class, "DMInventoryObjectFactory: Filter: " + filter);
        }
        
        // The parameter array and data map are built on every call, but only the default branch
        // uses them.
        Map<String, Object> data = new HashMap<String, Object>();
        String params[] = new String[1];
        params[0] = String.valueOf(objType);
        data.put("messageParams", params);
        
    	// Codes 1 to 5 select PhysicalServer, VirtualMachine, OperatingSystem, Software and
    	// ViosPartition; any exception from their constructors, such as a bad depth, passes to the
    	// caller.
    	switch (objType) {
        case 1:
            return (new PhysicalServer(depth, filter));

        case 2:
            return (new VirtualMachine(depth, filter));
        		
        case 3:
            return (new OperatingSystem(depth, filter));
            
        case 4:
            return (new Software(depth, filter));
     
        case 5:
        	return (new ViosPartition(depth, filter));

        // For example, type 0 or 6 throws CTGCP0197E with the code as its message parameter.
        default:
        	m_logger.error(DMInventoryObjectFactory.class, "DMInventoryObjectFactory: Object type not supported: " + Integer.toString(objType));
            throw new TADfDCApiException("CTGCP0197E", AnalyticsInternationalization.displayValue("CTGCP0197E", params), data);
        }
    }
}
