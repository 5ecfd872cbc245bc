/*
 * Loads inventory from the monitoring data provider into the datamart. Each dataset row is a map
 * of attribute key to display value; the column tables and value() turn it into comma-separated
 * column and value lists, which DMUtil inserts or updates. initInt reads the run arguments.
 * startInt reads every dataset first, then connects, optionally cleans, and writes servers before
 * data stores, virtual machines and their dependents, because later steps look up keys in maps and
 * sets that earlier steps fill. Written rows carry the session time stamp, and deleteStaleRows
 * then removes the rows without it, only those of the named servers in a selective load.
 */
package com.ibm.tadfdc.data.loaders.dmloader;

import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.data.loaders.common.DBAccessProvider;
import com.ibm.tadfdc.data.loaders.common.DMUtil;
import com.ibm.tadfdc.data.loaders.common.IDMSchema;
import com.ibm.tadfdc.data.loaders.common.IDataLoader;
import com.ibm.tadfdc.data.loaders.common.ILoaderConstants;
import com.ibm.tadfdc.data.loaders.common.ITADFDCLoader;
import com.ibm.tadfdc.data.loaders.common.ITMRestDataProvider;
import com.ibm.tadfdc.data.loaders.common.TADFDCLoadUnit;
import com.ibm.tadfdc.data.loaders.common.TADFDCLoader;
import com.ibm.tadfdc.data.util.dbaccess.IDBAccess;
import com.ibm.tadfdc.data.util.dbaccess.TADFDCDBException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Load unit of the DM loader: reads the VMware datasets (servers, virtual machines, data stores,
 * their NICs, HBAs, disks and data store use), or for the entity type MANAGED_SYSTEM the Power
 * managed systems and their partitions of the HMC data source, from the monitoring data provider
 * and writes them to the datamart. Rows are inserted or updated; then the rows this load did not touch are removed
 * (for a selective load, only those of the selected servers).
 */
public class DMLoaderLoadUnit extends TADFDCLoadUnit
{
    /** Value kinds of an attribute: text, number, yes/no flag. */
    private static final String TEXT = "C";
    private static final String NUMBER = "N";
    /**
     * value() converts yes/no only for this kind; any other flag text passes through trimmed.
     */
    private static final String FLAG = "Y";

    /** Server details: attribute key, datamart column, kind. */
    private static final String[][] PS_COLUMNS = {
        {IDMLoaderConstants.ATTRIBUTE_KEY_SERVER_HOSTNAME, IDMSchema.DM_COLUMN_HOST_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_SERVER_HOSTNAME, IDMSchema.DM_COLUMN_DISPLAY_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_PRODUCT, IDMSchema.DM_COLUMN_HYPERVISOR_TYPE, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VERSION, IDMSchema.DM_COLUMN_HYPERVISOR_VERSION, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_NUMBER_VMS, IDMSchema.DM_COLUMN_NUMBER_VMS, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_PHYSICAL_CPUS, IDMSchema.DM_COLUMN_NUM_CPUS, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_PHYSICAL_CPUS, IDMSchema.DM_COLUMN_CPU_CORES_INSTALLED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_PHYSICAL_CPUS, IDMSchema.DM_COLUMN_CPU_CORES_ENABLED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_NUMBER_NICS, IDMSchema.DM_COLUMN_NUMBER_OF_NICS, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_PHYSICAL_MEMORY, IDMSchema.DM_COLUMN_MEMORY_INSTALLED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_PHYSICAL_MEMORY, IDMSchema.DM_COLUMN_MEMORY_LIMIT, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_UUID, IDMSchema.DM_COLUMN_GUID, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DATA_CENTER, IDMSchema.DM_COLUMN_DATA_CENTER_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_CLUSTER, IDMSchema.DM_COLUMN_SERVER_POOL_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_FQDN, IDMSchema.DM_COLUMN_FQDN, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_PROCESSOR_FAMILY, IDMSchema.DM_COLUMN_ARCHITECTURE, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_SYSTEM_VENDOR, IDMSchema.DM_COLUMN_MANUFACTURER, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_SYSTEM_MODEL, IDMSchema.DM_COLUMN_MODEL, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_BIOS_DATE, IDMSchema.DM_COLUMN_BIOS_DATE, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_HYPERTHREADING_ENABLED, IDMSchema.DM_COLUMN_HYPER_THREADING_ENABLED, FLAG}
    };

    /** Virtual machines: attribute key, datamart column, kind. */
    private static final String[][] VM_COLUMNS = {
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_VM_NAME, IDMSchema.DM_COLUMN_VM_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_VM_NAME, IDMSchema.DM_COLUMN_DISPLAY_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_HOST_NAME, IDMSchema.DM_COLUMN_HOST_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_IP_ADDRESS, IDMSchema.DM_COLUMN_IP_ADDRESS, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_GUEST_OS_NAME, IDMSchema.DM_COLUMN_OS_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_NUM_CPUS, IDMSchema.DM_COLUMN_NUM_CPUS, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_MEMORY_SIZE, IDMSchema.DM_COLUMN_MEMORY_SIZE, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_MEMORY_LIMIT, IDMSchema.DM_COLUMN_MEMORY_LIMIT, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_UUID, IDMSchema.DM_COLUMN_GUID, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_DATA_CENTER, IDMSchema.DM_COLUMN_DATA_CENTER_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_CLUSTER, IDMSchema.DM_COLUMN_VM_POOL_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_CPUS_SHARES, "CPU_SHARES", NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_MEMORY_SHARES, "MEMORY_SHARES", NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_CPU_RESERVATION, "CPU_RESERVATION", NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_MEMORY_RESERVATION, "MEMORY_RESERVATION", NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_VM_CPU_LIMIT, "CPU_LIMIT", NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_ORIGINNODE, IDMSchema.DM_COLUMN_ORIGIN_NODE, TEXT}
    };

    /** Data stores: attribute key, datamart column, kind. */
    private static final String[][] DS_COLUMNS = {
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_NAME, IDMSchema.DM_COLUMN_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_DATA_CENTER, IDMSchema.DM_COLUMN_DATA_CENTER_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_TYPE, IDMSchema.DM_COLUMN_TYPE, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_ACCESSIBLE, IDMSchema.DM_COLUMN_IS_ACCESSIBLE, FLAG},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_REMOTE_HOST_ADDRESS, IDMSchema.DM_COLUMN_REMOTE_SERVER_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_REMOTE_PATH, IDMSchema.DM_COLUMN_REMOTE_DEVICE_URI, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_URL, IDMSchema.DM_COLUMN_URL, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_CAPACITY, IDMSchema.DM_COLUMN_CAPACITY, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_USED_SPACE, IDMSchema.DM_COLUMN_USED_CAPACITY, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_FREE_SPACE, IDMSchema.DM_COLUMN_FREE_CAPACITY, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_PCTG_USED, IDMSchema.DM_COLUMN_USED_PCT, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_DS_PCTG_FREE, IDMSchema.DM_COLUMN_FREE_PCT, NUMBER}
    };

    /** Managed systems: attribute key, datamart column, kind. */
    private static final String[][] MS_COLUMNS = {
        {IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME, IDMSchema.DM_COLUMN_HOST_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME, IDMSchema.DM_COLUMN_DISPLAY_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME, IDMSchema.DM_COLUMN_MANAGED_SYSTEM_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_HMC, IDMSchema.DM_COLUMN_HMC_HOSTNAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_TYPE_MODEL, IDMSchema.DM_COLUMN_MODEL, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_SERIAL, IDMSchema.DM_COLUMN_SERIAL_NUMBER, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_PROC_TYPE, IDMSchema.DM_COLUMN_ARCHITECTURE, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_PROC_SPEED, IDMSchema.DM_COLUMN_CPU_SPEED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_INSTALLED_PROCS, IDMSchema.DM_COLUMN_CPU_CORES_INSTALLED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_ACTIVE_PROCS, IDMSchema.DM_COLUMN_CPU_CORES_ENABLED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_MS_INSTALLED_MEM, IDMSchema.DM_COLUMN_MEMORY_INSTALLED, NUMBER}
    };

    /** Partitions: attribute key, datamart column, kind. */
    private static final String[][] LPAR_COLUMNS = {
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_NAME, IDMSchema.DM_COLUMN_VM_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_NAME, IDMSchema.DM_COLUMN_DISPLAY_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_ID, IDMSchema.DM_COLUMN_LPAR_NUMBER, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_OS_NAME, IDMSchema.DM_COLUMN_OS_NAME, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_OS_VERSION, IDMSchema.DM_COLUMN_OS_VERSION, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_PROC_MODE, IDMSchema.DM_COLUMN_SHARED_MODE, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_SHARING_MODE, IDMSchema.DM_COLUMN_CAPPED_MODE, TEXT},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_MIN_PROC_UNITS, IDMSchema.DM_COLUMN_CPU_MIN, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_DESIRED_PROC_UNITS, IDMSchema.DM_COLUMN_CPU_DESIRED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_MAX_PROC_UNITS, IDMSchema.DM_COLUMN_CPU_MAX, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_DESIRED_PROCS, IDMSchema.DM_COLUMN_NUM_CPUS, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_MIN_MEM, IDMSchema.DM_COLUMN_MEMORY_MIN, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_DESIRED_MEM, IDMSchema.DM_COLUMN_MEMORY_DESIRED, NUMBER},
        {IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_MAX_MEM, IDMSchema.DM_COLUMN_MEMORY_MAX, NUMBER}
    };

    /**
     * Built on first use by getProvider and reused for every dataset of this load.
     */
    private ITMRestDataProvider m_provider;
    /**
     * Stays null until connect; startInt's error handling tells a failed connection from a failed
     * query by whether m_dmUtil has been set.
     */
    private IDBAccess m_dmAccess;
    private DMUtil m_dmUtil;
    /**
     * Session time stamp written into every stamped row; it is null before connect, and Row.add
     * drops null values, so stamping only works after connect.
     */
    private String m_timestamp;

    /**
     * When set, cleanDatamart removes discovered rows before anything is written.
     */
    private boolean m_cleanDatamart;
    private String m_loadType;
    private String m_entityType;
    /**
     * Host names of a selective load; with the incremental-and-iterative load type and at least
     * one name, only these servers are loaded and cleaned.
     */
    private String[] m_entityNames;

    /** Servers written by this load: host name to key, and to data center. */
    private Map<String, String> m_psKeys;
    /**
     * Filled by the VMware path only; used to look up data stores in a server's data center.
     */
    private Map<String, String> m_psDataCenters;
    /** Virtual machines written by this load: "server-vmHost-vmName" to key; vm name to that entry. */
    private HashMap<String, String> m_vmCache;
    /**
     * Lets the data store and NIC steps reach a machine's key from its name alone, through its
     * cache entry.
     */
    private Map<String, String> m_vmEntries;
    /** Virtual machine name to data center. */
    private Map<String, String> m_vmDataCenters;
    /**
     * Host-nic pairs of the server NICs written in this load, passed to the clean-up in
     * deleteStaleRows.
     */
    private HashSet<String> m_psNICsCache;
    /**
     * Entries of the form server-vmHost-vmName-nic, passed to the clean-up.
     */
    private HashSet<String> m_vmNICsCache;
    /**
     * Host-device pairs of the HBAs written in this load.
     */
    private HashSet<String> m_psHBAsCache;
    /**
     * Entries of the form dataCenter-vmName-dsName for the machine-to-data-store mappings written
     * in this load.
     */
    private HashSet<String> m_vmDSsCache;

    public DMLoaderLoadUnit(String name, ITADFDCLoader loader, Map<String, Object> args)
            throws TADfDCConfigurationException, TADfDCApiException
    {
        super(name, loader, args);
    }

    @Override
    protected void initInt() throws TADfDCApiException
    {
        Object clean = m_args.get("cleanDatamart");
        // Boolean.parseBoolean ignores case, so TRUE or True also turn cleaning on; a missing
        // argument leaves it off.
        m_cleanDatamart = clean != null && Boolean.parseBoolean(clean.toString());
        m_loadType = (String) m_args.get("loadType");
        m_entityType = (String) m_args.get("entityType");
        if (m_entityType == null) {
            // A load that names no entities loads the type of the settings (the Power edition's:
            // MANAGED_SYSTEM), else the VMware servers.
            m_entityType = m_loader.getConfiguration().getStringValue(IDMLoaderConstants.LOADER_CFG_ENTITY_TYPE);
        }
        // A null or empty array means the load is not selective.
        m_entityNames = (String[]) m_args.get("entityNames");
    }

    /**
     * Connects to the data provider registered as the DM Loader Provider.
     */
    private ITMRestDataProvider getProvider() throws TADfDCApiException, TADfDCConfigurationException
    {
        // The provider is located once; a missing base URL ends the load with CTGCP0031E.
        if (m_provider == null) {
            DMLoaderProviderUtil util = new DMLoaderProviderUtil(m_logger);
            util.locateDMLoaderProvider();
            String url = util.getProviderBaseURL();
            if (url == null) {
                throw new TADfDCApiException("CTGCP0031E", m_msgUtil.getMessage("CTGCP0031E", new String[] {url}));
            }
            // The connect and read time-outs come from the loader configuration, with the provider
            // defaults where they are not set.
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
        // The key is the ITMDP prefix, a dot and the given key; surrounding spaces in the value
        // are trimmed.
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
        // The response is JSON with an items array; each item has a properties array of objects,
        // each holding an id and a display value.
        String response = getProvider().getAttributeFromAttributeGroup(dsLabel, datasetId, params);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try {
            JSONArray items = new JSONObject(response).getJSONArray(ILoaderConstants.PROPERTY_KEY_ITEMS);
            for (int i = 0; i < items.length(); i++) {
                JSONArray props = items.getJSONObject(i).getJSONArray(ILoaderConstants.KEY_NAME_PROPERTIES);
                // Property ids become the map keys, and a repeated id keeps its last value.
                Map<String, String> row = new HashMap<String, String>();
                for (int j = 0; j < props.length(); j++) {
                    JSONObject prop = props.getJSONObject(j);
                    // A property without a display value maps to null, which value() and the load
                    // steps treat as absent.
                    row.put(prop.getString(ILoaderConstants.PROPERTY_KEY_ID),
                            prop.optString(ILoaderConstants.PROPERTY_KEY_DISPLAY_VALUE, null));
                }
                rows.add(row);
            }
        } catch (JSONException je) {
            // Any malformed or missing part fails the whole dataset with CTGCP0035E, and no
            // partial rows are returned.
            m_logger.error(m_msgUtil.getMessage("CTGCP0035E"), je);
            throw new TADfDCApiException("CTGCP0035E", m_msgUtil.getMessage("CTGCP0035E"), je);
        }
        return rows;
    }

    /** Reads one of the VMware datasets, all attributes. */
    private List<Map<String, String>> readDataset(String dataset) throws TADfDCApiException, TADfDCConfigurationException
    {
        // VMware datasets are requested with all properties, from the VMware VI subnode.
        return readDataset(IDMLoaderConstants.AGENT_SUBNODE_LABEL_VMWARE_VI, dataset,
                new String[][] {{IDMLoaderConstants.PARAM_PROPERTIES, IDMLoaderConstants.PROPERTIES_ALL},
                        {IDMLoaderConstants.PARAM_SOURCE_TOKEN, IDMLoaderConstants.AGENT_SUBNODE_NAME_VMWARE_VI}});
    }

    /** Reads a dataset of a data source (VMware VI, HMC) with the request parameters given. */
    private List<Map<String, String>> readDataset(String dsLabel, String dataset, String[][] params)
            throws TADfDCApiException, TADfDCConfigurationException
    {
        // The dataset id is the metric group type, a dot and the dataset name.
        List<Map<String, String>> rows = getAttributeValuesFromResponse(dsLabel,
                IDMLoaderConstants.DATASET_TYPE_METRICGROUP + "." + dataset, params);
        m_logger.info(dataset + ": " + m_msgUtil.getMessage("MSG_ROWS", new Object[] {rows.size()}));
        return rows;
    }

    /**
     * Reads the nine datasets, then writes them to the datamart.
     */
    @Override
    protected void startInt() throws TADfDCApiException
    {
        String methodName = m_className + "::startInt";
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_ENTRY") + methodName);
        // Clears any error code left by an earlier run; failed() sets it again.
        DMLoader.setErrorCode(null);
        // Progress steps: the managed-system path counts 1 after reading, 2 loaded calls and 1 at
        // the end, 4 in all; the VMware path counts 1 after reading, 9 loaded calls and 1 at the
        // end, 11 in all.
        setProgressTarget(IDMLoaderConstants.ENTITY_MANAGED_SYSTEM.equals(m_entityType) ? 4 : 11);
        try {
            if (IDMLoaderConstants.ENTITY_MANAGED_SYSTEM.equals(m_entityType)) {
                loadManagedSystems();
                return;
            }
            // Everything is read before the datamart is changed, so a failing provider leaves it as it was.
            List<Map<String, String>> servers = readDataset(IDMLoaderConstants.DATASET_SERVER_DETAILS);
            List<Map<String, String>> vms = readDataset(IDMLoaderConstants.DATASET_VIRTUAL_MACHINES);
            List<Map<String, String>> dataStores = readDataset(IDMLoaderConstants.DATASET_DATA_STORE);
            List<Map<String, String>> vmNics = readDataset(IDMLoaderConstants.DATASET_VM_NIC);
            List<Map<String, String>> psNics = readDataset(IDMLoaderConstants.DATASET_PS_NIC);
            List<Map<String, String>> psHbas = readDataset(IDMLoaderConstants.DATASET_PS_HBA);
            List<Map<String, String>> psDisks = readDataset(IDMLoaderConstants.DATASET_PS_DISKS);
            List<Map<String, String>> psDataStores = readDataset(IDMLoaderConstants.DATASET_PS_DS);
            List<Map<String, String>> vmDataStores = readDataset(IDMLoaderConstants.DATASET_VM_DS);
            incrementProgress();
            // connect sets the time stamp that stamp() writes, so it has to come before any write.
            connect();

            // Checked after reading and connecting, so a selective load of another entity type
            // still reads every dataset and then only warns; the finally block still disconnects.
            if (isSelective() && !IDMLoaderConstants.ENTITY_PHYSICAL_SERVER.equals(m_entityType)) {
                // Only the VMware servers are loaded here.
                m_logger.warn(m_msgUtil.getMessage("ERR_FAILED_FIND_MATCH") + ": " + m_entityType);
                incrementWarnings();
                return;
            }
            if (m_cleanDatamart) {
                cleanDatamart();
            }
            // Order matters: servers fill m_psKeys and m_psDataCenters, data stores must exist
            // before the disk and mapping steps look them up, and virtual machines fill the maps
            // that the NIC and data store mapping steps read.
            loadPhysicalServers(servers);
            loadDataStores(dataStores);
            loadVirtualMachines(vms);
            loadPhysicalServerNICs(psNics);
            loadPhysicalServerHBAs(psHbas);
            loadPhysicalServerDisks(psDisks);
            loadPhysicalServerDataStores(psDataStores);
            loadVirtualMachineDataStores(vmDataStores);
            loadVirtualMachineNICs(vmNics);
            // Runs only after every step, so rows written anywhere in this load carry the time
            // stamp and survive it.
            deleteStaleRows();
            incrementProgress();
        } catch (TADfDCApiException e) {
            failed(e.getErrorCode(), e);
            // Rethrown after the state is set to failed, so the caller sees the failure as well.
            throw e;
        } catch (TADfDCConfigurationException e) {
            failed(e.getErrorCode(), e);
            throw new TADfDCApiException(e);
        } catch (TADFDCDBException e) {
            // failed to connect, or a query failed
            failed(m_dmUtil == null ? "CTGCP0013E" : "CTGCP0015E", e);
            throw new TADfDCApiException(e);
        } finally {
            // A failed disconnect is only logged at debug level, so it does not replace the load's
            // own result or exception.
            if (m_dmAccess != null) {
                try {
                    m_dmAccess.disConnect();
                } catch (TADFDCDBException e) {
                    m_logger.debug(m_msgUtil.getMessage("CTGCP0003E"), e);
                }
            }
        }
        m_logger.debug(m_msgUtil.getMessage("BASE_MSG_METHOD_EXIT") + methodName);
    }

    /** Connects to the datamart; the rows this load writes carry the session's time stamp. */
    private void connect() throws TADfDCConfigurationException, TADFDCDBException
    {
        m_dmAccess = new DBAccessProvider(m_logger).getDatamartAccess();
        m_dmUtil = new DMUtil(m_dmAccess, m_args);
        m_timestamp = TADFDCLoader.getSessionTimeStamp();
    }

    /**
     * Reads the managed systems and their partitions from the HMC data source, then writes them
     * as servers and virtual machines and removes the rows this load did not write.
     */
    private void loadManagedSystems() throws TADfDCApiException, TADfDCConfigurationException, TADFDCDBException
    {
        // The HMC datasets are read with all properties and no source token.
        String[][] params = {{IDMLoaderConstants.PARAM_PROPERTIES, IDMLoaderConstants.PROPERTIES_ALL}};
        List<Map<String, String>> systems = readDataset(IDMLoaderConstants.AGENT_LABEL_HMC, IDMLoaderConstants.DATASET_MANAGED_SYSTEMS, params);
        List<Map<String, String>> lpars = readDataset(IDMLoaderConstants.AGENT_LABEL_HMC, IDMLoaderConstants.DATASET_LPARS, params);
        incrementProgress();
        connect();
        if (m_cleanDatamart) {
            cleanDatamart();
        }
        m_psKeys = new HashMap<String, String>();
        int n = 0;
        for (Map<String, String> row : systems) {
            String name = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME);
            // Also skips empty names and systems that a selective load did not name.
            if (name == null || name.equals("") || !isSelected(name) || m_psKeys.containsKey(name)) {
                // A system listed by a second HMC is written once, from its first row.
                continue;
            }
            Row r = new Row(row, MS_COLUMNS);
            String model = value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_MS_TYPE_MODEL), TEXT);
            String serial = value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_MS_SERIAL), TEXT);
            if (model != null && serial != null) {
                // The machine id joins model and serial with an asterisk, e.g. model 9117-MMA and
                // serial 10ABCDE give 9117-MMA*10ABCDE; it is set only when both are present.
                r.add(IDMSchema.DM_COLUMN_MACHINE_ID, model + "*" + serial);
            }
            r.add(IDMSchema.DM_COLUMN_IS_VIRTUALIZED, IDMLoaderConstants.ENUM_YES_VALUE);
            r.stamp();
            if (write(IDMSchema.DM_TABLE_PHYSICAL_SERVER, IDMSchema.DM_KEY_PHYSICAL_SERVER,
                    new String[][] {{IDMSchema.DM_COLUMN_HOST_NAME, name}}, r)) {
                // The key is read back by host name, because updateOrInsert reports only whether
                // it succeeded.
                m_psKeys.put(name, m_dmUtil.getPhysicalServerKeyForHostName(name));
                n++;
            }
        }
        loaded("MSG_PS", n);
        n = 0;
        for (Map<String, String> row : lpars) {
            String lpar = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_LPAR_NAME);
            // A partition is written only when its managed system was written in this run, matched
            // by system name.
            String psKey = m_psKeys.get(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_MANAGED_SYSTEM_NAME));
            if (lpar == null || lpar.equals("") || psKey == null) {
                continue;
            }
            Row r = new Row(row, LPAR_COLUMNS);
            r.add(IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey);
            r.stamp();
            // Partition names are unique within their managed system only.
            if (write(IDMSchema.DM_TABLE_VM, IDMSchema.DM_KEY_VM,
                    new String[][] {{IDMSchema.DM_COLUMN_DISPLAY_NAME, lpar}, {IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey}}, r)) {
                n++;
            }
        }
        loaded("MSG_VMS", n);
        deleteStaleRows();
        incrementProgress();
    }

    private void failed(String errorCode, Exception e)
    {
        m_logger.error(e.getMessage(), e);
        DMLoader.setErrorCode(errorCode);
        setState(IDataLoader.LOADER_STATE.LOADER_STATE_FAILED);
    }

    /** A selective load names the servers to load. */
    private boolean isSelective()
    {
        // Needs both the load type and a non-empty name list; an incremental run without names
        // loads everything.
        return IDMLoaderConstants.LOAD_TYPE_INCREMENTAL_AND_ITERATIVE.equals(m_loadType)
                && m_entityNames != null && m_entityNames.length > 0;
    }

    private boolean isSelected(String hostName)
    {
        // Every host counts when the load is not selective; in a selective load a null host never
        // matches.
        return !isSelective() || (hostName != null && Arrays.asList(m_entityNames).contains(hostName));
    }

    /**
     * Removes the discovered rows before a full load: all of them, or those of the selected servers.
     */
    private void cleanDatamart() throws TADFDCDBException
    {
        m_logger.info(m_msgUtil.getMessage("MSG_DELETING") + ": " + IDMSchema.DM_TABLE_PHYSICAL_SERVER);
        // Selective cleaning removes only the relations of named servers that already have a row;
        // names without a row are skipped.
        if (isSelective()) {
            for (String host : m_entityNames) {
                String psKey = m_dmUtil.getPhysicalServerKeyForHostName(host);
                if (psKey != null) {
                    m_dmUtil.deletePhysicalServerRelations(psKey);
                }
            }
        } else {
            // Nothing carries this load's time stamp yet, so every discovered row goes.
            m_dmUtil.deletePhysicalServers(m_timestamp);
            m_dmUtil.deleteVirtualMachines(m_timestamp);
            m_dmUtil.deleteDatastores(m_timestamp);
        }
    }

    /**
     * Removes the rows this load did not write.
     */
    private void deleteStaleRows()
    {
        m_logger.info(m_msgUtil.getMessage(IDMLoaderMessageIDs.MSG_DELETE_STALE_ROWS));
        if (isSelective()) {
            // A selective load leaves physical servers and data stores in place and removes only
            // the unstamped machines, NICs and HBAs of the named servers.
            m_dmUtil.deleteVirtualMachines(m_timestamp, m_entityNames);
            m_dmUtil.deleteSelectedPhysicalServerNIC(m_psNICsCache, m_entityNames);
            m_dmUtil.deleteSelectedPhysicalServerHBA(m_psHBAsCache, m_entityNames);
            m_dmUtil.deleteSelectedVirtualMachineNIC(m_vmNICsCache, m_entityNames);
        } else {
            m_dmUtil.deletePhysicalServers(m_timestamp);
            m_dmUtil.deleteVirtualMachines(m_timestamp);
            m_dmUtil.deleteDatastores(m_timestamp);
            m_dmUtil.deletePhysicalServerNIC(m_psNICsCache);
            m_dmUtil.deletePhysicalServerHBA(m_psHBAsCache);
            m_dmUtil.deleteVirtualMachineNIC(m_vmNICsCache);
        }
        // The machine-to-data-store map is pruned in both cases, against the mappings and machine
        // keys written in this load.
        m_dmUtil.deleteSelectedVirtualMachineDatastoreMap(m_vmDSsCache, m_vmCache);
    }

    private void loadPhysicalServers(List<Map<String, String>> rows) throws TADfDCApiException, TADFDCDBException
    {
        // Reset on each load so that later steps see only the servers written now.
        m_psKeys = new HashMap<String, String>();
        m_psDataCenters = new HashMap<String, String>();
        int n = 0;
        for (Map<String, String> row : rows) {
            String host = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_SERVER_HOSTNAME);
            if (host == null || host.equals("") || !isSelected(host)) {
                continue;
            }
            Row r = new Row(row, PS_COLUMNS);
            String cpus = value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PHYSICAL_CPUS), NUMBER);
            String totalCpu = value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_TOTAL_CPU), NUMBER);
            // CPU speed is the total capacity divided by the number of cores, truncated, e.g.
            // 20000 over 8 cores gives 2500; an unavailable count, which value() turns into its
            // unavailable number, or zero cores leaves the column out.
            if (cpus != null && totalCpu != null && Long.parseLong(cpus) > 0 && Long.parseLong(totalCpu) >= 0) {
                // The total capacity is given in MHz for all cores.
                r.add(IDMSchema.DM_COLUMN_CPU_SPEED, Long.toString(Long.parseLong(totalCpu) / Long.parseLong(cpus)));
            }
            // Every discovered server is marked as virtualized.
            r.add(IDMSchema.DM_COLUMN_IS_VIRTUALIZED, IDMLoaderConstants.ENUM_YES_VALUE);
            r.stamp();
            if (write(IDMSchema.DM_TABLE_PHYSICAL_SERVER, IDMSchema.DM_KEY_PHYSICAL_SERVER,
                    new String[][] {{IDMSchema.DM_COLUMN_HOST_NAME, host}}, r)) {
                m_psKeys.put(host, m_dmUtil.getPhysicalServerKeyForHostName(host));
                // The raw data center, not passed through value(), is kept for data store lookups.
                m_psDataCenters.put(host, row.get(IDMLoaderConstants.ATTRIBUTE_KEY_DATA_CENTER));
                n++;
            }
        }
        loaded("MSG_PS", n);
    }

    private void loadDataStores(List<Map<String, String>> rows) throws TADfDCApiException
    {
        int n = 0;
        for (Map<String, String> row : rows) {
            String name = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_DS_NAME);
            if (name == null || name.equals("")) {
                continue;
            }
            Row r = new Row(row, DS_COLUMNS);
            r.stamp();
            // A data store is identified by its name and data center; String.valueOf turns a
            // missing data center into the text null, the same form getDataStoreKey looks it up
            // with.
            if (write(IDMSchema.DM_TABLE_DATA_STORE, IDMSchema.DM_KEY_DATASTORE,
                    new String[][] {{IDMSchema.DM_COLUMN_NAME, name},
                            {IDMSchema.DM_COLUMN_DATA_CENTER_NAME, String.valueOf(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_DS_DATA_CENTER))}}, r)) {
                n++;
            }
        }
        loaded("MSG_DS", n);
    }

    private void loadVirtualMachines(List<Map<String, String>> rows) throws TADfDCApiException, TADFDCDBException
    {
        m_vmCache = new HashMap<String, String>();
        m_vmEntries = new HashMap<String, String>();
        m_vmDataCenters = new HashMap<String, String>();
        int n = 0;
        for (Map<String, String> row : rows) {
            String vmName = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_VM_NAME);
            String server = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_ESX_NAME);
            // Machines are tied to servers by matching the ESX name against the host names loaded
            // in this run.
            String psKey = m_psKeys.get(server);
            if (vmName == null || vmName.equals("") || psKey == null
                    || IDMLoaderConstants.ENUM_YES_VALUE.equals(value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_TEMPLATE), FLAG))) {
                // Templates and the machines of servers not loaded are left out.
                continue;
            }
            Row r = new Row(row, VM_COLUMNS);
            r.add(IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey);
            r.stamp();
            // A machine keeps its row when it moves to another server.
            if (write(IDMSchema.DM_TABLE_VM, IDMSchema.DM_KEY_VM,
                    new String[][] {{IDMSchema.DM_COLUMN_DISPLAY_NAME, vmName}}, r)) {
                // The entry joins server, guest host name and machine name with dashes, e.g. esx1,
                // web01.local and web01 give esx1-web01.local-web01; the datamart key is read back
                // by machine name.
                String entry = server + "-" + value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_HOST_NAME), TEXT) + "-" + vmName;
                m_vmCache.put(entry, m_dmUtil.getVirtualMachineKeyForVMName(vmName));
                // A second row with the same machine name replaces the entry, so later steps use
                // its last server.
                m_vmEntries.put(vmName, entry);
                m_vmDataCenters.put(vmName, row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_DATA_CENTER));
                n++;
            }
        }
        loaded("MSG_VMS", n);
    }

    private void loadPhysicalServerNICs(List<Map<String, String>> rows) throws TADfDCApiException
    {
        m_psNICsCache = new HashSet<String>();
        int n = 0;
        for (Map<String, String> row : rows) {
            String host = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_NIC_SERVER_HOSTNAME);
            String nic = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_NIC_NAME);
            // NICs of servers not written in this load are skipped.
            String psKey = m_psKeys.get(host);
            if (psKey == null || nic == null || nic.equals("")) {
                continue;
            }
            Row r = new Row();
            r.add(IDMSchema.DM_COLUMN_NAME, nic);
            r.add(IDMSchema.DM_COLUMN_SPEED, value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_NIC_LINK_SPEED), NUMBER));
            r.add(IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey);
            r.stamp();
            // Identified by NIC name and server key, so the same name on two servers gives two
            // rows.
            if (write(IDMSchema.DM_TABLE_NIC, IDMSchema.DM_KEY_NIC,
                    new String[][] {{IDMSchema.DM_COLUMN_NAME, nic}, {IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey}}, r)) {
                m_psNICsCache.add(host + "-" + nic);
                n++;
            }
        }
        loaded("MSG_PS_NICS", n);
    }

    private void loadPhysicalServerHBAs(List<Map<String, String>> rows) throws TADfDCApiException
    {
        m_psHBAsCache = new HashSet<String>();
        int n = 0;
        for (Map<String, String> row : rows) {
            String host = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_HBA_SERVER_HOSTNAME);
            String device = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_HBA_DEVICE);
            String psKey = m_psKeys.get(host);
            if (psKey == null || device == null || device.equals("")) {
                continue;
            }
            Row r = new Row();
            r.add(IDMSchema.DM_COLUMN_NAME, device);
            r.add(IDMSchema.DM_COLUMN_MODEL, value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_HBA_MODEL), TEXT));
            r.add(IDMSchema.DM_COLUMN_SPEED, value(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_HBA_SPEED), NUMBER));
            r.add(IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey);
            r.stamp();
            if (write(IDMSchema.DM_TABLE_HBA, IDMSchema.DM_KEY_HBA,
                    new String[][] {{IDMSchema.DM_COLUMN_NAME, device}, {IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey}}, r)) {
                m_psHBAsCache.add(host + "-" + device);
                n++;
            }
        }
        loaded("MSG_PS_HBAS", n);
    }

    /** Each disk of a server is a storage volume, mapped to the data store it backs. */
    private void loadPhysicalServerDisks(List<Map<String, String>> rows) throws TADfDCApiException, TADFDCDBException
    {
        int n = 0;
        for (Map<String, String> row : rows) {
            String host = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_DISK_SERVER_HOSTNAME);
            String disk = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_DISK_NAME);
            String psKey = m_psKeys.get(host);
            if (psKey == null || disk == null || disk.equals("")) {
                continue;
            }
            // An existing volume is reused unchanged; only a new one is inserted and stamped.
            String svKey = m_dmUtil.getStorageVolumeKeyForName(disk, psKey);
            if (svKey == null) {
                Row r = new Row();
                r.add(IDMSchema.DM_COLUMN_NAME, disk);
                r.add(IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey);
                r.stamp();
                if (!r.insert(IDMSchema.DM_TABLE_STORAGE_VOLUME)) {
                    // A failed insert counts as an error and the disk is skipped, with no mapping.
                    continue;
                }
                svKey = m_dmUtil.getStorageVolumeKeyForName(disk, psKey);
            }
            // Counts volumes found or inserted, whether or not a data store mapping follows.
            n++;
            // The data store is looked up in the server's data center.
            String dsKey = getDataStoreKey(row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_DISK_DATA_STORE), m_psDataCenters.get(host));
            if (dsKey != null) {
                Row map = new Row();
                map.add(IDMSchema.DM_KEY_DATASTORE, dsKey);
                map.add(IDMSchema.DM_KEY_STORAGE_VOLUME, svKey);
                // The mapping row carries no stamp, and whether it is written does not change the
                // disk count.
                write(IDMSchema.DM_TABLE_DATA_STORE_TO_STORAGE_VOLUME_MAP, IDMSchema.DM_COLUMN_DATASTORE_TO_STORAGE_VOLUME_MAP_KEY,
                        new String[][] {{IDMSchema.DM_KEY_DATASTORE, dsKey}, {IDMSchema.DM_KEY_STORAGE_VOLUME, svKey}}, map);
            }
        }
        loaded("MSG_PS_DISKS", n);
    }

    private void loadPhysicalServerDataStores(List<Map<String, String>> rows) throws TADfDCApiException, TADFDCDBException
    {
        int n = 0;
        for (Map<String, String> row : rows) {
            String host = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_DS_SERVER_HOST_NAME);
            String dsName = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_PS_DS_DS_NAME);
            String psKey = m_psKeys.get(host);
            // Skips rows whose server was not loaded or whose data store name is empty or not
            // found.
            String dsKey = psKey == null ? null : getDataStoreKey(dsName, m_psDataCenters.get(host));
            if (dsKey == null) {
                continue;
            }
            Row r = new Row();
            r.add(IDMSchema.DM_KEY_DATASTORE, dsKey);
            r.add(IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey);
            if (write(IDMSchema.DM_TABLE_DATA_STORE_TO_PHYSICAL_SERVER_MAP, IDMSchema.DM_COLUMN_DATASTORE_TO_PHYSICAL_SERVER_MAP_KEY,
                    new String[][] {{IDMSchema.DM_KEY_DATASTORE, dsKey}, {IDMSchema.DM_KEY_PHYSICAL_SERVER, psKey}}, r)) {
                n++;
            }
        }
        // Logged under the table name, because loaded() translates only message ids that start
        // with MSG_.
        loaded(IDMSchema.DM_TABLE_DATA_STORE_TO_PHYSICAL_SERVER_MAP, n);
    }

    private void loadVirtualMachineDataStores(List<Map<String, String>> rows) throws TADfDCApiException, TADFDCDBException
    {
        m_vmDSsCache = new HashSet<String>();
        int n = 0;
        for (Map<String, String> row : rows) {
            String vmName = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_DS_VM);
            String dsName = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_DS_DS_NAME);
            // Only machines written in this load have an entry.
            String entry = m_vmEntries.get(vmName);
            if (entry == null) {
                continue;
            }
            // The data store is looked up in the machine's own data center.
            String dataCenter = m_vmDataCenters.get(vmName);
            String dsKey = getDataStoreKey(dsName, dataCenter);
            if (dsKey == null) {
                continue;
            }
            String vmKey = m_vmCache.get(entry);
            Row r = new Row();
            r.add(IDMSchema.DM_KEY_DATASTORE, dsKey);
            r.add(IDMSchema.DM_KEY_VM, vmKey);
            if (write(IDMSchema.DM_TABLE_DATA_STORE_TO_VM_MAP, IDMSchema.DM_COLUMN_DATASTORE_TO_VIRTUAL_MACHINE_MAP_KEY,
                    new String[][] {{IDMSchema.DM_KEY_DATASTORE, dsKey}, {IDMSchema.DM_KEY_VM, vmKey}}, r)) {
                // Recorded as dataCenter-vmName-dsName for the clean-up in deleteStaleRows.
                m_vmDSsCache.add(dataCenter + "-" + vmName + "-" + dsName);
                n++;
            }
        }
        loaded(IDMSchema.DM_TABLE_DATA_STORE_TO_VM_MAP, n);
    }

    private void loadVirtualMachineNICs(List<Map<String, String>> rows) throws TADfDCApiException
    {
        m_vmNICsCache = new HashSet<String>();
        int n = 0;
        for (Map<String, String> row : rows) {
            String vmName = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_NIC_VM_NAME);
            String nic = row.get(IDMLoaderConstants.ATTRIBUTE_KEY_VM_NIC_DESCRIPTION);
            String entry = m_vmEntries.get(vmName);
            // NICs of machines not written in this load, or without a description, are skipped.
            if (entry == null || nic == null || nic.equals("")) {
                continue;
            }
            String vmKey = m_vmCache.get(entry);
            Row r = new Row();
            r.add(IDMSchema.DM_COLUMN_NAME, nic);
            r.add(IDMSchema.DM_KEY_VM, vmKey);
            r.stamp();
            if (write(IDMSchema.DM_TABLE_NIC, IDMSchema.DM_KEY_NIC,
                    new String[][] {{IDMSchema.DM_COLUMN_NAME, nic}, {IDMSchema.DM_KEY_VM, vmKey}}, r)) {
                // server-vmHost-vmName-nic, as the clean-up reads it back
                m_vmNICsCache.add(entry + "-" + nic);
                n++;
            }
        }
        loaded("MSG_VM_NICS", n);
    }

    /** @return the key of a data store by its name and data center, null if there is none */
    private String getDataStoreKey(String name, String dataCenter) throws TADFDCDBException
    {
        // A missing or empty name returns null without a query.
        if (name == null || name.equals("")) {
            return null;
        }
        return m_dmUtil.getDatastoreKeyForNameAndDataCenterName(name, String.valueOf(dataCenter));
    }

    /** Inserts or updates a row; a row that cannot be written counts as an error of this load. */
    private boolean write(String table, String keyColumn, String[][] idColumns, Row row) throws TADfDCApiException
    {
        // idColumns select the existing row to update; the columns and values go in as the
        // comma-separated lists built by Row.
        if (m_dmUtil.updateOrInsert(table, keyColumn, idColumns, row.columns.toString(), row.values.toString())) {
            return true;
        }
        m_logger.error(m_msgUtil.getMessage("CTGCP0015E") + ": " + table + " " + row.values);
        // A failed row does not stop the load: it counts as an error, and the caller skips
        // whatever depends on it.
        incrementErrors();
        return false;
    }

    /** Logs the rows written for a message id or table name, and counts the step done. */
    private void loaded(String what, int n)
    {
        // Labels that start with MSG_ are message ids; anything else, such as a table name, is
        // logged as it is.
        String label = what.startsWith("MSG_") ? m_msgUtil.getMessage(what) : what;
        m_logger.info(label + ": " + m_msgUtil.getMessage("MSG_ROWS", new Object[] {n}));
        // Each call is one progress step, counted against the target that startInt sets.
        incrementProgress();
    }

    /**
     * @return the value as the datamart keeps it, or null when there is none: yes/no as 1/0; an
     *         unavailable or not applicable number as -1, such a text as nothing
     */
    private static String value(String v, String kind)
    {
        if (v == null) {
            return null;
        }
        // Trimmed before the comparisons, so padded placeholders are still recognised.
        v = v.trim();
        if (v.equals(IDMLoaderConstants.ENUM_UNAVAILABLE) || v.equals(IDMLoaderConstants.ENUM_NOT_APPLICABLE)
                || v.equals(IDMLoaderConstants.ENUM_NOT_SPACE_APPLICABLE) || v.equals(IDMLoaderConstants.TEPS_NA)) {
            // A placeholder becomes the unavailable number for numbers and null for text and
            // flags, so Row.add leaves those columns out.
            return NUMBER.equals(kind) ? IDMLoaderConstants.ENUM_UNAVAILABLE_INT_VALUE : null;
        }
        if (FLAG.equals(kind)) {
            // Case is ignored, so YES and yes both give the yes value.
            if (v.equalsIgnoreCase(IDMLoaderConstants.ENUM_YES)) {
                return IDMLoaderConstants.ENUM_YES_VALUE;
            }
            if (v.equalsIgnoreCase(IDMLoaderConstants.ENUM_NO)) {
                return IDMLoaderConstants.ENUM_NO_VALUE;
            }
        }
        // Text that is empty after trimming counts as no value.
        return v.equals("") ? null : v;
    }

    /** The columns and values of a row, in the comma-separated form DMUtil takes. */
    private class Row
    {
        /**
         * Column names and values are kept in parallel, one entry each per add, so their positions
         * match.
         */
        final StringBuilder columns = new StringBuilder();
        final StringBuilder values = new StringBuilder();

        Row()
        {
        }

        Row(Map<String, String> attributes, String[][] mapping)
        {
            for (String[] m : mapping) {
                // Each mapping row is attribute key, column and kind; one attribute may fill
                // several columns, e.g. the server host name fills both the host name and the
                // display name.
                add(m[1], value(attributes.get(m[0]), m[2]));
            }
        }

        /** Adds a column; one without a value is left out. */
        void add(String column, String value)
        {
            // A missing value adds no column at all.
            if (value == null || value.equals("")) {
                return;
            }
            // Separators go only between entries, e.g. two adds give NAME,SPEED and eth0,1000.
            if (columns.length() > 0) {
                columns.append(",");
                values.append(",");
            }
            columns.append(column);
            // Commas inside a value are replaced with a marker so the comma-separated list keeps
            // one entry per column.
            values.append(value.replaceAll(",", "LYNX_COMMA"));
        }

        /** Marks the row as discovered by this load. */
        void stamp()
        {
            add(IDMSchema.DM_COLUMN_DATA_SOURCE, IDMSchema.DM_DATA_SOURCE_DISC);
            // m_timestamp is null before connect, and then add drops the time stamp.
            add(IDMSchema.DM_COLUMN_LAST_EDIT_TIMESTAMP, m_timestamp);
        }

        boolean insert(String table)
        {
            // A plain insert with no identifying columns, used where the caller has already found
            // that the row is missing.
            if (m_dmUtil.insertRow(table, columns.toString(), values.toString())) {
                return true;
            }
            m_logger.error(m_msgUtil.getMessage("CTGCP0015E") + ": " + table + " " + values);
            incrementErrors();
            return false;
        }
    }
}
