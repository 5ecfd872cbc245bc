package com.ibm.tadfdc.data.loaders.dmloader;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.loaders.common.ILoaderConstants;
import com.ibm.tadfdc.data.loaders.common.ITADFDCLoader;
import com.ibm.tadfdc.data.loaders.common.ITMRestDataProvider;
import com.ibm.tadfdc.data.loaders.common.TADFDCLoadUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Load unit of the DM loader: reads the VMware datasets from the monitoring data provider and
 * writes them to the datamart.
 */
public class DMLoaderLoadUnit extends TADFDCLoadUnit
{
    private ITMRestDataProvider m_provider;

    public DMLoaderLoadUnit(String name, ITADFDCLoader loader, Map<String, Object> args)
            throws TADfDCConfigurationException, TADfDCApiException
    {
        super(name, loader, args);
    }

    /**
     * Connects to the data provider registered as the DM Loader Provider.
     */
    private ITMRestDataProvider getProvider() throws TADfDCApiException, TADfDCConfigurationException
    {
        if (m_provider == null) {
            DMLoaderProviderUtil util = new DMLoaderProviderUtil(m_logger);
            util.locateDMLoaderProvider();
            String url = util.getProviderBaseURL();
            if (url == null) {
                throw new TADfDCApiException("CTGCP0031E", m_msgUtil.getMessage("CTGCP0031E", new String[] {url}));
            }
            m_provider = new ITMRestDataProvider(url, util.getProviderUsername(), util.getProviderPassword(),
                    getTimeout(ILoaderConstants.ITMDP_CONFIG_PARAM_DATAPROVIDER_CONNECT_TIMEOUT, ILoaderConstants.ITMDP_DEFAULT_CONNECT_TIMEOUT),
                    getTimeout(ILoaderConstants.ITMDP_CONFIG_PARAM_DATAPROVIDER_READ_TIMEOUT, ILoaderConstants.ITMDP_DEFAULT_READ_TIMEOUT),
                    m_logger, ILoaderConstants.ITMDP_NAME);
        }
        return m_provider;
    }

    /**
     * @return a time-out of the data provider, in seconds, from the loader configuration (ITMDP.key)
     */
    private int getTimeout(String key, int defaultValue) throws TADfDCApiException
    {
        String value = m_loader.getConfiguration().getStringValue(ILoaderConstants.ITMDP_PREFIX + "." + key);
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    }

    /**
     * Reads a dataset of a data source and returns its rows, each a map of attribute key to value.
     *
     * @param dsLabel   label of the data source
     * @param datasetId dataset id, e.g. MetricGroup.KVMSERVERG
     * @param params    request parameters (name, value)
     */
    public List<Map<String, String>> getAttributeValuesFromResponse(String dsLabel, String datasetId, String[][] params)
            throws TADfDCApiException, TADfDCConfigurationException
    {
        String response = getProvider().getAttributeFromAttributeGroup(dsLabel, datasetId, params);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try {
            JSONArray items = new JSONObject(response).getJSONArray(ILoaderConstants.PROPERTY_KEY_ITEMS);
            for (int i = 0; i < items.length(); i++) {
                JSONArray props = items.getJSONObject(i).getJSONArray(ILoaderConstants.KEY_NAME_PROPERTIES);
                Map<String, String> row = new HashMap<String, String>();
                for (int j = 0; j < props.length(); j++) {
                    JSONObject prop = props.getJSONObject(j);
                    row.put(prop.getString(ILoaderConstants.PROPERTY_KEY_ID),
                            prop.optString(ILoaderConstants.PROPERTY_KEY_DISPLAY_VALUE, null));
                }
                rows.add(row);
            }
        } catch (JSONException je) {
            m_logger.error(m_msgUtil.getMessage("CTGCP0035E"), je);
            throw new TADfDCApiException("CTGCP0035E", m_msgUtil.getMessage("CTGCP0035E"), je);
        }
        return rows;
    }
}
