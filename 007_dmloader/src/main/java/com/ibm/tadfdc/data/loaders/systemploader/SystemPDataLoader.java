/*
 * Answers entity queries for the loader by asking the HMC agent of the data provider for its
 * managed-systems metric group, and returns each distinct managed system name it reports.
 * getAllEntities is the entry point and calls getListOfManagedSystems only for the managed-system
 * entity type; every other type, and a configuration failure, gives null.
 */
package com.ibm.tadfdc.data.loaders.systemploader;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.loaders.common.TADFDCLoader;
import com.ibm.tadfdc.data.loaders.dmloader.DMLoaderLoadUnit;
import com.ibm.tadfdc.data.loaders.dmloader.IDMLoaderConstants;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Loader for the Power systems: lists the managed systems known to the monitoring data provider.
 */
public class SystemPDataLoader extends TADFDCLoader
{
    private TADfDCMessageUtil m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
    private Logger m_logger = getLogger();

    /**
     * @param name loader identifier
     */
    public SystemPDataLoader(String name) throws TADfDCApiException, TADfDCConfigurationException
    {
        super(name);
    }

    /**
     * @return all entities of an entity type: the managed system names for MANAGED_SYSTEM, else null
     */
    public String[] getAllEntities(String entityType) throws TADfDCApiException
    {
        m_logger.info("getAllEntities:start");
        // entityType must not be null: equals is called on it, so a null argument throws
        // NullPointerException rather than returning null.
        if (entityType.equals(IDMLoaderConstants.ENTITY_MANAGED_SYSTEM)) {
            try {
                return getListOfManagedSystems();
            } catch (TADfDCConfigurationException e) {
                // The configuration failure is printed and not rethrown, so control falls through
                // to the same null return as an unsupported type.
                e.printStackTrace();
            }
        }
        m_logger.info("getAllEntities:end returning null");
        return null;
    }

    /**
     * Gets the distinct names of the managed systems.
     */
    private String[] getListOfManagedSystems() throws TADfDCApiException, TADfDCConfigurationException
    {
        String methodName = m_className + "::getListOfManagedSystems";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
        // A single parameter pair asks the response to carry only the managed system name
        // property.
        String[][] params = {{IDMLoaderConstants.PARAM_PROPERTIES, IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME}};
        Map<String, Object> args = new Hashtable<String, Object>();
        // The load unit gets this loader's logger under the key Logger in its argument map.
        args.put("Logger", getLogger());
        DMLoaderLoadUnit loadUnit = new DMLoaderLoadUnit("loadUnit", this, args);

        // Each returned map is one row of the dataset, keyed by attribute name; the dataset name
        // is the metric-group type, a dot, then the managed-systems dataset.
        List<Map<String, String>> systems = loadUnit.getAttributeValuesFromResponse(IDMLoaderConstants.AGENT_LABEL_HMC,
                IDMLoaderConstants.DATASET_TYPE_METRICGROUP + "." + IDMLoaderConstants.DATASET_MANAGED_SYSTEMS, params);

        // The set drops duplicates and the list keeps first-seen order: rows A, B, A give add
        // results true, true, false, so the result is [A, B]. A row with no name yields a null
        // key, which the set accepts once.
        Set<String> nameSet = new HashSet<String>();
        List<String> names = new ArrayList<String>();
        for (Map<String, String> system : systems) {
            if (nameSet.add(system.get(IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME))) {
                names.add(system.get(IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME));
            }
        }
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
        // When the dataset has no rows, the result is an empty array, not null.
        return names.toArray(new String[0]);
    }
}
