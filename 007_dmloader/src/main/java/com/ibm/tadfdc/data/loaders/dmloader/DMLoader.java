/*
 * Builds one load unit at construction and registers it with the loader, and can also list the
 * distinct host names of physical servers. The two constructors pass their options to the
 * superclass and then call init, which calls loadUnits; loadUnits packs the logger, cleanup flag,
 * load type and entity filter into a Hashtable for DMLoaderLoadUnit and registers the unit by
 * name. getAllEntities handles only "PHYSICAL_SERVER": a second, unregistered load unit queries
 * the server-details dataset, and the host names are deduplicated in first-seen order. Error state
 * is kept in static fields that every instance shares.
 */
package com.ibm.tadfdc.data.loaders.dmloader;

import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.loaders.common.AbstractLoaderManager;
import com.ibm.tadfdc.data.loaders.common.TADFDCLoader;
import com.ibm.tadfdc.data.util.common.TADFDCUtil;
import com.ibm.tadfdc.framework.ComponentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

/**
 *
 * Loader used to populate and update Data Mart data.
 */

public class DMLoader extends TADFDCLoader
{
    private TADfDCMessageUtil    m_msgUtil = TADFDCUtil.getInstance().getMessageUtil();
    /**
     * Instance initializers run after super(...) returns, so this logger is set before either
     * constructor calls init.
     */
    private Logger               m_logger  = getLogger();

    /**
     * Static, so all DMLoader instances share these values and callers read them through the
     * static getters without holding a loader.
     */
    private static String m_errorMsg;
    private static String m_errorCode;
    private static Map<String, Object> m_errorData;
    /**
     * Starts false; isSelective reports it.
     */
    private static boolean m_isSelective = false;



    /*
   @param       name                       Loader identifier.
*/
    public DMLoader(String name) throws TADfDCApiException, TADfDCConfigurationException {
        super(name);
        // init must follow super, because loadUnits reads m_loadType, m_entityNames, m_entityType
        // and m_cleanDataMart, which the superclass constructor sets.
        init();
    }

    /*
         @param       name                       Loader identifier.
      */

    public DMLoader(String name, String entityType, String[] entityNames, String loadType, boolean cleanDataMart) throws TADfDCApiException, TADfDCConfigurationException {
        super(name, entityType, entityNames, loadType, cleanDataMart);
        init();
    }

    /**
     * Wraps loadUnits in entry and exit debug messages.
     */
    private void init() throws TADfDCApiException {
        String methodName = m_className + "::init";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
        loadUnits();
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
    }

    /*
     Creates the load unit and registers it with this loader.
     @throws          TADfDCApiException      Failure in creating the load unit
     */
    protected void loadUnits() throws TADfDCApiException
    {
        // Hashtable throws on null values, so optional entries are added only after a null check;
        // the cleanup flag is a boxed boolean and is never null.
        Map<String, Object> args = new Hashtable<String, Object>();
        args.put("Logger", m_logger);

        // Used both as the unit's own name and as the key passed to addLoadUnit.
        String name = "DMLoaderLoadUnit";

        DMLoaderLoadUnit unit ;
        try {
            //get other optional params
            args.put("cleanDatamart", m_cleanDataMart);

            if(m_loadType != null){
                m_logger.debug("### adding load type as .." + m_loadType);
                args.put("loadType", m_loadType);
            }

            //Add the entity values
            m_logger.debug("### checking if entities present");
            // Entity type and names are added together, and only when at least one name exists; a
            // null or empty array leaves both keys out, so the unit gets no entity filter.
            if (m_entityNames != null && m_entityNames.length > 0) {
                m_logger.debug("### adding entities..");
                args.put("entityType", m_entityType);
                args.put("entityNames", m_entityNames);
            }
            // A configuration failure here is rethrown as TADfDCApiException, and addLoadUnit is
            // then skipped, so no half-built unit is registered.
            unit = new DMLoaderLoadUnit(name, this, args);
        } catch (TADfDCConfigurationException e) {
            //Handle Exception throws an API Exception
            throw new TADfDCApiException(e);
        }
        addLoadUnit(name, unit);
    }

    /**
     *@return error message if any
     */
    public static String getErrorMessage() {
        return m_errorMsg;
    }

    /**
     *@return load Type
     */
    public String getLoadType() {
        return m_loadType;
    }

    /**
     * @return cleanup option
     */
    public boolean getCleanupOption(){
        return m_cleanDataMart;
    }

    /**
     * @return selective flag
     */
    public static boolean isSelective()
    {
        return m_isSelective;
    }


    /**
     * @param entityType
     * @return all entities of an entityType
     * @throws TADfDCApiException
     */
    public String [] getAllEntities(String entityType) throws TADfDCApiException
    {
        m_logger.info("getAllEntities:start");

        // entityType must be non-null. Any other value, or a configuration failure in the lookup,
        // ends at the null return.
        if(entityType.equals("PHYSICAL_SERVER"))
        {
            try {
                m_logger.info("getAllEntities:start:sucessful");
                return getListofPhysicalServsers();
            }
            catch (TADfDCConfigurationException e)
            {
                e.printStackTrace();
            }

        }
        m_logger.info("getAllEntities:end returning null");
        // Callers must treat null as "unsupported type or failed lookup", not as an empty result.
        return null;
    }

    /**
     * Get the distinct host names of the physical servers
     * @throws TADfDCApiException
     * @throws TADfDCConfigurationException
     */
    private  String [] getListofPhysicalServsers() throws TADfDCApiException, TADfDCConfigurationException {
        String methodName = m_className + "::getListofPhysicalServsers";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
        String params[][];
        // Name/value pairs for the query: only the SH and UUID properties are requested, filtered
        // by the source token.
        params = new String[][]{{IDMLoaderConstants.PARAM_PROPERTIES, "SH,UUID"}, {IDMLoaderConstants.PARAM_SOURCE_TOKEN, "*VMWARE_VI"}};
        Map<String, Object> args = new Hashtable<String, Object>();

        args.put("Logger", getLogger());
        // A separate unit that gets only the logger and no load options; it is not registered with
        // this loader.
        DMLoaderLoadUnit m_loadUnits = new DMLoaderLoadUnit("loadUnit", this, args);

        // The dataset name is built as "MetricGroup" + "." + "KVMSERVERG" =
        // "MetricGroup.KVMSERVERG".
        List<Map<String, String>> EsxServers = m_loadUnits
                .getAttributeValuesFromResponse("VMware VI", IDMLoaderConstants.DATASET_TYPE_METRICGROUP + "." + IDMLoaderConstants.DATASET_SERVER_DETAILS, params);

        Set<String> hostSet = new HashSet<String>();
        List<String> hostNames = new ArrayList<String>();
        for (Iterator<Map<String, String>> iterator = EsxServers.iterator(); iterator.hasNext();) {
            Map<String, String> map = iterator.next();
            // HashSet.add returns true only on first sight, so rows with SH a, b, a give ["a",
            // "b"] in arrival order; one null host name can get through.
            if (hostSet.add((map.get("SH")))) {
                hostNames.add(map.get("SH"));
            }
        }
        // With no rows the result is an empty array, not null.
        String[] result = hostNames.toArray(new String[0]);
        return result;
    }


    public static void main(String[] args) throws TADfDCConfigurationException, TADfDCApiException {

        Map<String, Object> inputMap = new HashMap<String, Object>();

        String isSelective = "false";

        inputMap.put("selective", "true");

        String loadType = null;
        String postParams = "{\"items\":[\"Server-8203-E4A-SN0601FE5\",\"Server-8203-E4A-SN064BED2\",\"Server-8203-E4A-SN064BF02\",\"Server-8203-E4A-SN0657FD2\"],\"type\":\"MANAGED_SYSTEM\",\"loadType\":\"-increment\"}";

        JSONObject loaderParams =null;

        try {
            loaderParams = new JSONObject(postParams);
            if(loaderParams != null)
            {
                loadType = (String)loaderParams.get("loadType");

            }
        } catch (JSONException e) {
            // On a parse failure loaderParams stays null, and that null is still put into the map.
            e.printStackTrace();
        }

        inputMap.put("loaderParams", loaderParams);

        ComponentManager cm = new ComponentManager();
        // Looks up the component registered as "loadermanager"; start gets the map with
        // "selective" and "loaderParams".
        AbstractLoaderManager lm = (AbstractLoaderManager) cm.getComponent("loadermanager");
        lm.start(inputMap);

    }


    /**
     * @param errorCode
     */
    public static void setErrorCode(String errorCode)
    {
        m_errorCode = errorCode;
    }

    /**
     * @return errorCode
     */
    public static String getErrorCode()
    {
        return m_errorCode;
    }

    /**
     * @return Map with errorCode
     */
    public static Map<String, Object> getErrorData()
    {
        return m_errorData;
    }

}
