/*
 * Decides whether a VM can be placed on a target physical server by checking storage reachability
 * and disk IO headroom, and loads the storage and demand data those checks use. Data store lists
 * come from mapping tables: each method first collects data store keys for one server or VM, then
 * loads each store's details over the same open connection. The two boolean switches and the
 * headroom percentage are read from the shared analytics property configuration once per JVM and
 * cached in static fields. The check methods compare in-memory lists and numbers only; the fetch
 * methods open and close their own database connection.
 */
package com.ibm.sunset.analytics.server.placement.storage;

import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.data.storage.DataStore;
import com.ibm.sunset.analytics.server.data.storage.HostBusAdapter;
import com.ibm.sunset.analytics.server.demand.GUIDemand;
import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.placement.common;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Placement helper whose instance methods hold no per-instance state, so all cached configuration
 * lives in static fields shared by every instance.
 */
public class StorageChecks {
	
	/**
	 * Property holding the disk IO headroom as a percentage of a server's total disk IO capacity;
	 * an unset, empty or non-numeric value yields zero headroom.
	 */
	private final String DISKIO_HEADROOM_PROPERTY =  "GLOBAL_DISKIO_HEADROOM_PERCENTAGE";
	
	private static final String DISABLE_STORAGE_ACCESS_CHECK_PROPERTY = "DISABLE_STORAGE_ACCESS_CHECK";
	private static final String DISABLE_DISK_IO_CAPACITY_CHECK_PROPERTY = "DISABLE_DISK_IO_CAPACITY_CHECK";
	
	/**
	 * -1 is the "not yet read" marker tested by getDiskIOHeadroomPercent; after the first call it
	 * holds the parsed percentage or 0.
	 */
	private static float diskIOHeadroomPercent=-1;
	/**
	 * Each Read flag is set before its property is looked up, so a missing or unrecognised value
	 * is not looked up again and the default below stays in force.
	 */
	private static boolean isStorageAccessCheckStatusPropertyRead=false;
	private static boolean isDiskIOCapacityCheckStatusPropertyRead=false;
	/**
	 * Defaults used until the property says otherwise: the storage access check starts disabled
	 * and the disk IO capacity check starts enabled.
	 */
	private static boolean isStorageAccessCheckDisabled=true;
	private static boolean isDiskIOCapacityCheckDisabled=false;

	/**
	 * Table names passed to DBInteraction.selectRecordSet by the fetch methods below.
	 */
	final private String CFG_DS = "CFG_DATA_STORE";
	final private String DS_TO_VM = "CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP";
	final private String DS_TO_PS = "CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP";
	final private String CFG_HBA = "CFG_HBA";
	
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	/**
	 * Stays null if getInstance fails in the static block; every property reader tests for null
	 * and then keeps its default.
	 */
	private static AnalyticsPropertyConfig m_analyticsConfig = null;
	
	static{
		// The failure is logged and not rethrown, so the class still loads and the checks run on
		// default settings.
		try{
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
		}catch(TADfDCApiException e){
			m_logger.error(StorageChecks.class, "Error while getting instance of AnalyticsPropertyConfig", e);
		}
	}

	
	/**
	 * Returns true only when every data store connected to the VM has an identical entry in the
	 * target server's accessible list. Identical means the same id, name, multiple-host-access
	 * flag, type, version, capacity, display name and data center name. Each VM store counts at
	 * most once because the inner loop breaks on its first match. The total is then compared with
	 * the number of connected stores. A VM with an empty store list gives 0 == 0 and passes.
	 */
	public boolean checkHostLevelDataStoreAccessibility(VMAllocation targetServer, VM currentVM){
		
		boolean accessibitlityCheck = false;
		int accessibleDataStore = 0;
		for(DataStore vmDS : currentVM.getConnectedDataStores()){
			// Reset for each VM data store so one store's match does not carry into the next
			// store's log message.
			accessibitlityCheck = false;
			for(DataStore psDS : targetServer.server.getAccissibleDataStores()){
				if(psDS.getId() == vmDS.getId() && psDS.getName().equals(vmDS.getName()) && psDS.isMultipleHostAccess() == vmDS.isMultipleHostAccess() && 
						psDS.getType().equals(vmDS.getType()) && psDS.getVersion().equals(vmDS.getVersion()) && psDS.getCapacity() == vmDS.getCapacity()
						&& psDS.getDisplayName().equals(vmDS.getDisplayName()) && psDS.getDataCenterName().equals(vmDS.getDataCenterName())
						){
					accessibitlityCheck = true;
					++accessibleDataStore;
					break;
				}
			}
			if(accessibitlityCheck){
				m_logger.info(StorageChecks.class, "VM [id : "+
						currentVM.getVmId()+", name : "+currentVM.getVMName()+" ] data store "+
						"[ id : "+vmDS.getId()+", name : "+vmDS.getName()+" ] is also accessible from "+
						"target server [ id : "+targetServer.server.getNodeId()+", name : "+targetServer.server.getName()+" ]"
						);
			}else{
				m_logger.info(StorageChecks.class, "VM [id : "+
						currentVM.getVmId()+", name : "+currentVM.getVMName()+" ] data store "+
						"[ id : "+vmDS.getId()+", name : "+vmDS.getName()+" ] is not accessible from "+
						"target server [ id : "+targetServer.server.getNodeId()+", name : "+targetServer.server.getName()+" ]"
					);
			}				
		}
		// Example: a VM with stores A, B and C where only A and C match gives 2 against a size of
		// 3, so the method returns false.
		if(accessibleDataStore == currentVM.getConnectedDataStores().size()){
			m_logger.info(StorageChecks.class, "All data stores connected to VM [id : "+
					currentVM.getVmId()+", name : "+currentVM.getVMName()+" ]"+
					" are also accessible from target server [ id : "+targetServer.server.getNodeId()+", name : "+targetServer.server.getName()+" ]"
					);
			return true;
		}else{
			m_logger.info(StorageChecks.class,"Out of "+currentVM.getConnectedDataStores().size()+" data store/s connected to VM [id : "+
					currentVM.getVmId()+", name : "+currentVM.getVMName()+" ]"+
					" only "+accessibleDataStore+" is/are also accessible from target server [ id : "+targetServer.server.getNodeId()+
					", name : "+targetServer.server.getName()+" ]"
					);
			return false;
		}
		
		
	}
	
	
	/**
	 * Returns the data stores the physical server can reach, or null rather than an empty list
	 * when none are found or none have details. SQL and DB errors are rethrown as
	 * TADfDCApiException with code CTGCP0151E. A configuration error from creating DBInteraction
	 * propagates unchanged.
	 */
	public List<DataStore> getPhysicalServerAccessibleDataStores(Node ps) throws 
    	TADfDCConfigurationException, TADfDCApiException {
    	m_logger.debug(StorageChecks.class, "__BEGIN getPhysicalServerAccessibleDataStores()__");
    	m_logger.info(StorageChecks.class, "Reading data store to physical server "+
    			"mapping table ("+DS_TO_PS+") to get all the data stores accissible "+
    			"from physical server[id: "+ps.getNodeId() + " name: "+ ps.getName() + " ]");
    	
    	List<DataStore> psDataStores = new ArrayList<DataStore>();
    	
    	DBInteraction dbi = new DBInteraction();
		ResultSet rsServer = null;

		ArrayList<java.lang.String> cols = new ArrayList<java.lang.String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();

		// Build cols to select
		cols.add("DATA_STORE_PK");
		
		// Build filter conditions
		clauses.clear();
		Clause clause = new Clause();

		clause.field="PHYSICAL_SERVER_PK";
		clause.values = new ArrayList<java.lang.String>();
		// The mapping table is filtered by the node id written as a decimal string.
		clause.values.add((new Long((ps.getNodeId()))).toString());
		clauses.add(clause); 
		
		// call the database method to get record set from table
		try {
			dbi.getConnection();
			rsServer = dbi.selectRecordSet(DS_TO_PS, clauses, cols);
			//iterate through result set
			ArrayList<Integer> dsKeys = new ArrayList<Integer>();
			while(rsServer.next()) {
				int dsKey = rsServer.getInt("DATA_STORE_PK");
				dsKeys.add(dsKey);
			}
			dbi.cleanup(rsServer);

			for(int dsKey : dsKeys){
				DataStore ds = fetchDataStoreDetails(dbi, dsKey);
				// A key with no row in CFG_DATA_STORE is logged and skipped, so the result can be
				// shorter than the number of mapping rows.
				if(ds != null){
					psDataStores.add(ds);
					m_logger.info(StorageChecks.class, "Physical Server [id : "+ps.getNodeId() + " name : "+ ps.getName() + " ] can access " +
							"Data Store : "+ds.toString());
				}else{
					m_logger.debug(StorageChecks.class, " Details of the Data Store [Primary Key : "+dsKey+" ] accissible from physical server"+
							"[id : "+ps.getNodeId() + " name : "+ ps.getName() + " ] are not available"
						    );
				}
			}
			
		} catch(SQLException e) {
			m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0151E"), e);
			throw new TADfDCApiException("CTGCP0151E", AnalyticsInternationalization.displayValue("CTGCP0151E"), e);
		}
		catch(TADfDCDBException se){
			m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0151E"), se);
			throw new TADfDCApiException("CTGCP0151E", AnalyticsInternationalization.displayValue("CTGCP0151E"), se);
		}
		finally {
			// The connection opened above is closed here on every path. fetchDataStoreDetails
			// leaves it open and depends on this caller to close it.
			dbi.cleanup(rsServer);
			dbi.closeConnection();
		}
		if(psDataStores.size() > 0){
			return psDataStores;
		}else{
			m_logger.debug(StorageChecks.class, "__END getPhysicalServerAccessibleDataStores()__");
			return null;
		}
    }
	
	
	/**
	 * Same two-phase lookup as getPhysicalServerAccessibleDataStores, but keyed by
	 * VIRTUAL_MACHINE_PK in the VM mapping table. It returns null with a warning when no detailed
	 * stores are found. Database errors are rethrown with code CTGCP0149E.
	 */
	public List<DataStore> getVMConnectedDataStores(VM vm)
			throws TADfDCApiException
		{
			m_logger.debug(StorageChecks.class, "__BEGIN getVMAttachedDataStores()__");
			m_logger.info(StorageChecks.class, "Reading data store to vm "+
					"mapping table ("+DS_TO_VM+") to get all the data store attached "+
					"to VM [id: "+vm.getVmId() + " name: "+ vm.getVMName() + " ]");
			
			List<DataStore> vmDataStores = new ArrayList<DataStore>();
			
			DBInteraction dbi = null;
			try{
				dbi = new DBInteraction();
			}
			catch(TADfDCConfigurationException configException){
				m_logger.error(StorageChecks.class, configException.getMessage(), configException);
				// Converts the configuration exception so callers handle a single exception type;
				// the original error code, message and data are kept.
				throw new TADfDCApiException(configException.getErrorCode(), configException.getMessage(), configException, configException.getData());
			}
			
			ResultSet rsServer = null;

			ArrayList<java.lang.String> cols = new ArrayList<java.lang.String>();
			ArrayList<Clause> clauses = new ArrayList<Clause>();

			// Build cols to select
			cols.add("DATA_STORE_PK");
			
			// Build filter conditions
			clauses.clear();
			Clause clause = new Clause();

			clause.field="VIRTUAL_MACHINE_PK";
			clause.values = new ArrayList<java.lang.String>();
			// The filter value is the VM id as a decimal string.
			clause.values.add((new Long((vm.getVmId()))).toString());
			clauses.add(clause); 
			
			// call the database method to get record set from table
			try {
				dbi.getConnection();
				rsServer = dbi.selectRecordSet(DS_TO_VM, clauses, cols);
				//iterate through result set
				ArrayList<Integer> dsKeys = new ArrayList<Integer>();
				while(rsServer.next()) {
					int dsKey = rsServer.getInt("DATA_STORE_PK");
					dsKeys.add(dsKey);
				}
				dbi.cleanup(rsServer);

				for(int dsKey : dsKeys){
					DataStore ds = fetchDataStoreDetails(dbi, dsKey);
					if(ds != null){
						vmDataStores.add(ds);
						m_logger.info(StorageChecks.class, "VM [id : "+vm.getVmId()+" name : "+vm.getVMName() + " ] " +
								"Attached Data Store : "+ds.toString());
					}else{
						m_logger.debug(StorageChecks.class, " Details of the Data Store [Primary Key : "+dsKey+" ] attached to VM "+
								"[id : "+vm.getVmId()+" name : "+ vm.getVMName() + " ] are not available"
							    );
					}
				}
				
			} catch(SQLException e) {
				m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0149E"), e);
				throw new TADfDCApiException("CTGCP0149E", AnalyticsInternationalization.displayValue("CTGCP0149E"), e);
			}
			catch(TADfDCDBException se){
				m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0149E"), se);
				throw new TADfDCApiException("CTGCP0149E", AnalyticsInternationalization.displayValue("CTGCP0149E"), se);
			}
			finally {
				dbi.cleanup(rsServer);
				dbi.closeConnection();
			}
			
			if(vmDataStores.size() > 0){
				return vmDataStores;
			}else{
				m_logger.warn(StorageChecks.class, " No Data Store connected to the VM "+
			    		"[id : "+vm.getVmId()+" name : "+ vm.getVMName() + " ].Returning NULL.");
			    
				m_logger.debug(StorageChecks.class, "__END getVMAttachedDataStores()__");
				return null;
			}
	}
	
	
	/**
	 * Loads one data store's details by primary key using the caller's already opened connection.
	 * It releases only its own result set and never closes the connection. It returns null when no
	 * row matches. If several rows match, each one overwrites ds and the last row read is
	 * returned. Errors are rethrown with code CTGCP0150E.
	 */
	private DataStore fetchDataStoreDetails(DBInteraction dbi, int dsKey) throws TADfDCApiException{
		m_logger.debug(StorageChecks.class, "__BEGIN fetchDataStoreDetails()__");
		m_logger.info(StorageChecks.class, "Reading details of data store from table ("+CFG_DS+")");
		DataStore ds = null;
		ResultSet rsServer = null;

		ArrayList<java.lang.String> cols = new ArrayList<java.lang.String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();

		// Build cols to select
		cols.add("NAME");
		cols.add("MULTIPLE_HOST_ACCESS");
		cols.add("TYPE");
		cols.add("VERSION");
		cols.add("IS_ACCESSIBLE");
		cols.add("CAPACITY");
		cols.add("DISPLAY_NAME");
		cols.add("DATA_CENTER_NAME");
		
		// Build filter conditions
		clauses.clear();
		Clause clause = new Clause();

		clause.field="DATA_STORE_PK";
		clause.values = new ArrayList<java.lang.String>();
		clause.values.add((new Long(dsKey)).toString());
		clauses.add(clause); 
		
		// call the database method to get record set from table
		try {
			rsServer = dbi.selectRecordSet(CFG_DS, clauses, cols);
			
			//iterate through result set
			while(rsServer.next()) {
				// The id comes from the requested key and not from the row; the other fields are
				// read by column name, so their order in cols does not matter here.
				ds = new DataStore(
						dsKey,
						rsServer.getString("NAME"),
						rsServer.getBoolean("MULTIPLE_HOST_ACCESS"),
						rsServer.getString("TYPE"),
						rsServer.getString("VERSION"),
						rsServer.getInt("IS_ACCESSIBLE"),
						rsServer.getLong("CAPACITY"),
						rsServer.getString("DISPLAY_NAME"),
						rsServer.getString("DATA_CENTER_NAME")
					);
			}
			dbi.cleanup(rsServer);
		} catch(SQLException e) {
			m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0150E"), e);
			throw new TADfDCApiException("CTGCP0150E", AnalyticsInternationalization.displayValue("CTGCP0150E"), e);
		}
		catch(TADfDCDBException se){
			m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0150E"), se);
			throw new TADfDCApiException("CTGCP0150E", AnalyticsInternationalization.displayValue("CTGCP0150E"), se);
		}
		finally {
			dbi.cleanup(rsServer);
		}
		m_logger.debug(StorageChecks.class, "__END fetchDataStoreDetails()__");
		return ds;
	}
	
	
	/**
	 * Lazily reads DISABLE_STORAGE_ACCESS_CHECK on the first call and caches it. Only "true" or
	 * "false", in any letter case, changes the result. Any other value, an absent property or a
	 * null config leaves the default of true, meaning the check is disabled.
	 */
	public static boolean isStorageAccessCheckDisabled()
	{
		if(!isStorageAccessCheckStatusPropertyRead)
		{
			isStorageAccessCheckStatusPropertyRead=true;
			String propertyValue = (m_analyticsConfig == null) ? null : m_analyticsConfig.getProperty(DISABLE_STORAGE_ACCESS_CHECK_PROPERTY);
			if(propertyValue !=null && propertyValue.compareToIgnoreCase("TRUE")==0){ isStorageAccessCheckDisabled=true; }
			if(propertyValue !=null && propertyValue.compareToIgnoreCase("FALSE")==0){ isStorageAccessCheckDisabled=false; }
		}
		
		return isStorageAccessCheckDisabled;
	}

	/**
	 * Same lazy, cached reading for DISABLE_DISK_IO_CAPACITY_CHECK, except the default here is
	 * false, so the capacity check runs unless the property is "true" in any case.
	 */
	public static boolean isDiskIOCapacityCheckDisabled()
	{
		if(!isDiskIOCapacityCheckStatusPropertyRead)
		{
			isDiskIOCapacityCheckStatusPropertyRead=true;
			String propertyValue = (m_analyticsConfig == null) ? null : m_analyticsConfig.getProperty(DISABLE_DISK_IO_CAPACITY_CHECK_PROPERTY);
			if(propertyValue !=null && propertyValue.compareToIgnoreCase("TRUE")==0){ isDiskIOCapacityCheckDisabled=true; }
			if(propertyValue !=null && propertyValue.compareToIgnoreCase("FALSE")==0){ isDiskIOCapacityCheckDisabled=false; }
		}
		
		return isDiskIOCapacityCheckDisabled;
	}
	
	/**
	 * Merges the two lists into a new list without duplicate ids, keeping the first occurrence and
	 * the original order, with list1's entries placed first. Duplicates inside a single list are
	 * removed as well. Example: list1 ids [1, 2, 2] and list2 ids [2, 3] give [1, 2, 3]. Neither
	 * input list is modified.
	 */
	public static ArrayList<DataStore> getUnionOfDataStoreLists(ArrayList<DataStore> list1, ArrayList<DataStore> list2){
		ArrayList<DataStore> mergedList = new ArrayList<DataStore>();
		ArrayList<Integer> dataStoresId = new ArrayList<Integer>();
		for(DataStore ds : list1){
			// Each contains call scans the id list linearly, so the merge grows quadratically with
			// the combined list size.
			if(!dataStoresId.contains(ds.getId())){
				mergedList.add(ds);
				dataStoresId.add(ds.getId());
			}
		}
		for(DataStore ds : list2){
			if(!dataStoresId.contains(ds.getId())){
				mergedList.add(ds);
				dataStoresId.add(ds.getId());
			}
		}
		return mergedList;
	}
	
	/**
	 * Checks that the target server's total disk IO capacity covers all of the following together:
	 * this VM's demand, the demand of VMs already allocated to it in this placement, the server's
	 * overhead, its already used capacity and the configured headroom. All values are in Mbps. A
	 * server reporting zero total capacity passes the check.
	 */
	public boolean checkHostLevelDiskIOCapacity(VMAllocation targetServer, VM currentVM){
		float diskIOCapacityReqd = currentVM.getVmDiskIODemandMbps();
		float serverTotalDiskIOCapacity =targetServer.server.getTotalDiskIOCapacityMbps();
		// Zero total capacity is treated as missing data, so the VM is allowed instead of always
		// being rejected.
		if(serverTotalDiskIOCapacity==0){
			m_logger.warn(StorageChecks.class, "Disk IO capacity of the server with Id ="+targetServer.getServer().getNodeId()+" is zero. Unavailability of the data can be one possible reason. Allowing the check to pass.");
			return true;
		}
		float usedDiskIOCapacity = 0;
		//Note: Disk IO headroom is specified in percentage and is converted to MBps for the capacity comparison.
		float diskIOHeadroomMbps= getDiskIOHeadroomPercent()* serverTotalDiskIOCapacity/100;
		// Sums the demand of VMs placed on this server in the current allocation; this is separate
		// from the server's own used capacity added in the comparison below.
		for(int i=0;i<targetServer.allocatedVMs.length;i++){
			usedDiskIOCapacity+=targetServer.allocatedVMs[i].getVmDiskIODemandMbps();
		}
		// Example: a total of 1000, 10% headroom (100), allocated VMs needing 300 and 200, an
		// overhead of 50 and 100 already used. A VM needing 200 sums to 950 and passes; a VM
		// needing 300 sums to 1050 and fails.
		if(serverTotalDiskIOCapacity >= diskIOCapacityReqd + usedDiskIOCapacity +targetServer.server.getDiskIOOverheadMbps()+targetServer.server.getUsedDiskIOCapacity()+diskIOHeadroomMbps){
			return true;
		}
		else{
			m_logger.info(StorageChecks.class, "Server with Id ="+targetServer.getServer().getNodeId()+" does not have enough disk IO capacity for VM with Id="+currentVM.getVmId());
			m_logger.debug(StorageChecks.class,"Server Total Disk IO Capacity:"+serverTotalDiskIOCapacity+", Capacity Required for VM:"+diskIOCapacityReqd+", Used Capacity of server:"+usedDiskIOCapacity+", Target Server Disk IO Overhead:"+targetServer.server.getDiskIOOverheadMbps()+", Target server used capacity:"+targetServer.server.getUsedDiskIOCapacity()+ ", Target server disk IO head room(%):"+getDiskIOHeadroomPercent());
			return false;
		}	

	}
	/**
	 * Returns every host bus adapter row for the physical server, one HostBusAdapter per row.
	 * Unlike the data store lookups, it returns an empty list and not null when the server has
	 * none. Database errors are rethrown with code CTGCP0154E.
	 */
	public List<HostBusAdapter> getConnectedHostBusAdapters(Node target) throws TADfDCApiException, TADfDCConfigurationException{
		m_logger.debug(StorageChecks.class, "__BEGIN getConnectedHostBusAdapters()__");
		m_logger.info(StorageChecks.class, "Reading host bus adapters from configuration table ("+CFG_HBA+") to get the details of host bus adapters connected to physical server  "+target.getNodeId() );
		DBInteraction dbi = new DBInteraction();
		List<HostBusAdapter> psHostBusAdapters = new ArrayList<HostBusAdapter>();
		
		ResultSet rsServer = null;

		ArrayList<java.lang.String> cols = new ArrayList<java.lang.String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();

		// Build cols to select
		cols.add("HBA_PK");
		cols.add("NAME");
		cols.add("WWN");
		cols.add("NUM_PORTS");
		cols.add("DISPLAY_NAME");
		cols.add("SPEED");

		// Build filter conditions
		clauses.clear();
		Clause clause = new Clause();

		clause.field="PHYSICAL_SERVER_PK";
		clause.values = new ArrayList<java.lang.String>();
		clause.values.add((new Long((target.getNodeId()))).toString());
		clauses.add(clause); 
		
		HostBusAdapter hba = null;
		// call the database method to get record set from table
		try {
			dbi.getConnection();
			rsServer = dbi.selectRecordSet(CFG_HBA, clauses, cols);
			
			//iterate through result set
			while(rsServer.next()) {
			
				// Each row builds a new adapter from HBA_PK, NAME, WWN, NUM_PORTS, DISPLAY_NAME
				// and SPEED, read by column name.
				hba = new HostBusAdapter(
				rsServer.getLong("HBA_PK"),
				rsServer.getString("NAME"),
				rsServer.getString("WWN"),
				rsServer.getLong("NUM_PORTS"),
				rsServer.getString("DISPLAY_NAME"),
				rsServer.getLong("SPEED")
				);
			psHostBusAdapters.add(hba);
			}
			dbi.cleanup(rsServer);

		} catch(SQLException e) {
			m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0154E"), e);
			throw new TADfDCApiException("CTGCP0154E", AnalyticsInternationalization.displayValue("CTGCP0154E"), e);
		}
		catch(TADfDCDBException se){
			m_logger.error(StorageChecks.class, AnalyticsInternationalization.displayValue("CTGCP0154E"), se);
			throw new TADfDCApiException("CTGCP0154E", AnalyticsInternationalization.displayValue("CTGCP0154E"), se);
		}
		finally {
			dbi.cleanup(rsServer);
			dbi.closeConnection();
		}
		m_logger.debug(StorageChecks.class, "__END getConnectedHostBusAdapters()__");
		return psHostBusAdapters;
	} 

	/**
	 * Reads the headroom percentage from configuration on the first call and returns the cached
	 * value afterwards. The cache is set to 0 before parsing, so a missing, empty or unparsable
	 * value leaves the headroom at 0 and is not read again.
	 */
	private float getDiskIOHeadroomPercent() {
		if(Float.compare(StorageChecks.diskIOHeadroomPercent, -1)==0){
			StorageChecks.diskIOHeadroomPercent=0;
			String diskIOHeadroomStr=null;
			diskIOHeadroomStr = (m_analyticsConfig == null) ? null : m_analyticsConfig.getProperty(DISKIO_HEADROOM_PROPERTY);
			// An empty string is handled like an absent property and takes the "not set" branch.
			if(diskIOHeadroomStr!=null && !diskIOHeadroomStr.isEmpty()){
				m_logger.info(StorageChecks.class,"Retrieved PropertyValues = "+diskIOHeadroomStr+" of property "+DISKIO_HEADROOM_PROPERTY);
				
				try{
					StorageChecks.diskIOHeadroomPercent = Float
							.parseFloat(diskIOHeadroomStr);
				}
				catch(NumberFormatException ex){
					m_logger.warn(StorageChecks.class,"Global property "+DISKIO_HEADROOM_PROPERTY+" is not numeric.Setting it to zero");


				}
				catch(Exception ex){
					m_logger.warn(StorageChecks.class,"Global property "+DISKIO_HEADROOM_PROPERTY+" is not numeric.Setting it to zero");


				}

			}
			else{
				m_logger.warn(StorageChecks.class,"Global property "+DISKIO_HEADROOM_PROPERTY+" is not set.Global Disk IO capacity headroom is set to zero.");
				
			}

		}
		// This runs on every call, including calls that return the cached value, so the headroom
		// is logged each time a capacity check uses it.
		m_logger.info(StorageChecks.class,"Disk IO capacity headroom is set to "+StorageChecks.diskIOHeadroomPercent+"%");
		return StorageChecks.diskIOHeadroomPercent;
	}
	
	/**
	 * Reads every row of ANL_Resource_Demand, with no filter, into a table keyed by SERVER_PK.
	 * When two rows share a key, the later row replaces the earlier one. An empty table produces a
	 * warning and an empty Hashtable, not null. All database and configuration errors are rethrown
	 * with code CTGCP0100E.
	 */
	public static Hashtable<Long, GUIDemand> fetchVMResourceDemands() throws TADfDCApiException {
		m_logger.debug(common.class, "__BEGIN fetchVMResourceDemands()__");
		m_logger.info(common.class, "Fetching resource demand");
		
		Hashtable<Long, GUIDemand> demandData = new Hashtable<Long, GUIDemand>();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		
		
		ResultSet rsDemand = null;
		//get connection
		DBInteraction dbi = null;
		try{
			dbi = new DBInteraction();
			dbi.getConnection();
			
			//fill in column names
			colNames.clear();
			// The loop below reads columns by position 1 to 7, so this order must match the getInt
			// and getLong indexes there.
			colNames.add("CPU_DEMAND_PERCENTAGE");
			colNames.add("CPU_DEMAND_BENCHMARK");
			colNames.add("MEMORY_DEMAND_PERCENTAGE");
			colNames.add("MEMORY_DEMAND_MB");
			colNames.add("DISK_DEMAND_MBPS");
			colNames.add("NETWORK_DEMAND_MBPS");
			colNames.add("SERVER_PK");
			
			//no filter: all ResourceDemand entries are read
			clauses.clear();
			
			rsDemand = dbi.selectRecordSet("ANL_Resource_Demand", clauses, colNames);
			boolean flagDemand = false;
			while(rsDemand.next()) {
				flagDemand = true;
				int cpuPcnt = rsDemand.getInt(1);
				long benchmarkCpu = rsDemand.getLong(2);
				int memPcnt = rsDemand.getInt(3);
				long memMB = rsDemand.getLong(4);
				long diskIO = rsDemand.getLong(5);
				long netIO = rsDemand.getLong(6);
				long serverKey = rsDemand.getLong(7);
				
				// Memory demand in MB is the share of total memory, using integer division: 4096
				// MB at 50% gives 2048, and 4096 MB at 33% gives 1351.
				long memMBDemand= memMB*memPcnt/100;
				GUIDemand demand = new GUIDemand("", serverKey, cpuPcnt, benchmarkCpu, (int)memMBDemand, memMB, diskIO, netIO,benchmarkCpu,memPcnt);
				demandData.put(serverKey, demand);
			}
			dbi.cleanup(rsDemand);
			if(flagDemand == false)
				m_logger.warn(common.class, "ResourceDemand table is empty");
		}
		catch(SQLException e) {
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
			throw new TADfDCApiException("CTGCP0100E", AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		}
		catch(TADfDCDBException te){
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), te);
			throw new TADfDCApiException("CTGCP0100E", AnalyticsInternationalization.displayValue("CTGCP0100E"), te);
		}
		catch(TADfDCConfigurationException te){
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), te);
			throw new TADfDCApiException("CTGCP0100E", AnalyticsInternationalization.displayValue("CTGCP0100E"), te);
		}
		
		finally{
			// The connection is closed only if DBInteraction was created; if its constructor threw
			// a configuration error, there is nothing to close.
			if(dbi != null)
				dbi.closeConnection();
		}
		
		m_logger.debug(common.class, "Fetched VM ResourceDemands successfully");
		m_logger.debug(common.class, "__END fetchVMResourceDemands()__");
		return demandData;
	}
	}
