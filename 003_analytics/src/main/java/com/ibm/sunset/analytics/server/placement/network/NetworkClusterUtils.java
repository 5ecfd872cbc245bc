package com.ibm.sunset.analytics.server.placement.network;

import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility functions to read in information from the DB about which VMs are in a VM cluster (vCluster),
 * and to use that information to allocate the current VM to a target cluster (tCluster)
 * for network clustering optimization.
 * The scope of the achieved clustering is within targetCluster(s).
 */
public class NetworkClusterUtils {

	/**
	 * The property is read from the analytics property file.
	 * It governs if the VM clustering constraint will be disabled.
	 */
	private static final String DISABLE_VM_CLUSTERING_PROPERTY = "DISABLE_VM_CLUSTERING_CONSTRAINT";

	/**
	 * Instance of analytics config
	 */
	private static AnalyticsPropertyConfig m_analyticsConfig;

	/**
	 * Determines whether the property file is read to see if the VM clustering constraint is disabled.
	 */
	private static boolean isVMClusteringConstraintPropertyRead;

	/**
	 * Determines if the VM clustering constraint is disabled. This variable is initialized to a default
	 * value which is assumed if the property is not found in the property file. It might be being overwritten
	 * through the property reading process.
	 */
	private static boolean isVMClusteringConstraintDisabled;
	
    /**
     * Logger for use in class
     */
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	static {
        try {
			isVMClusteringConstraintPropertyRead = false;
			// The default is disabled. Only an explicit FALSE in the property file turns the
			// constraint on.
			isVMClusteringConstraintDisabled = true;
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
		} catch (TADfDCApiException e) {
            m_logger.error(NetworkClusterUtils.class, "Error while getting instance of AnalyticsPropertyConfig",e);
		}
	}

	/**
	 * Hashtables to maintain the relationship between VMCluster and TargetCluster
	 */
	public static Hashtable<Long, String> vClusterIDtClusterIDTable = new Hashtable<Long, String>();

	/**
	 * Hashtables to maintain a list of all current VMs in VM Pool based on VM.ID
	 */
	public static Hashtable<Long, VM> idToVM = new Hashtable<Long, VM>();

	/**
	 * Hashtables to specify mapping between vmClusterIDString (read from DB) to vmClusterID (used in solution)
	 */
	public static Hashtable<String, Long> vmClusterStringtoVMClusterID = new Hashtable<String, Long>();
	
	/**
	 * New vCluster's ID is set to the following value.
	 */
	public static long nextAvailableVMClusterID = 100;

    /**
     * List of Target Clusters who are sorted based on first fit policy
     */
    public static ArrayList<String> tcListFF = new ArrayList<String>();
    
	/**
	 * Read the VM cluster tags from DB tables ANL_VIRTUAL_MACHINE_TAG_MAP and ANL_SERVER_TAGS
	 * and store the vmClusterID in the given VMs
	 * 
	 * @throws TADfDCApiException
	 * @throws TADfDCConfigurationException
	 */
    public static void readVMClusterIDs(VM[] allVMs) throws TADfDCApiException, TADfDCConfigurationException {	

		// Resetting to -1 lets the ==-1 guard below mean "not yet tagged in this read". A VM
		// carrying several VM_CLUSTER_ID tags keeps the first one met in ANL_SERVER_TAGS order.
		for(int k = 0; k<allVMs.length; k++)
			allVMs[k].setVMClusterID(-1);
		
		DBInteraction dbi = null;

		try {
			dbi = new DBInteraction();
		}catch (TADfDCConfigurationException e1) {
            m_logger.error(NetworkClusterUtils.class, e1.getMessage(), e1);
			// The configuration failure is rethrown as an API exception, keeping its error code
			// and data.
			throw new TADfDCApiException(e1.getErrorCode(),e1.getMessage(),e1,e1.getData());
        }

		ResultSet rsServer = null;
		ArrayList<String> cols = new ArrayList<String>();
		String vmClusterIDStr;
		ArrayList<String> criteria = new ArrayList<String>();
		
		cols.add("SERVER_TAGS_PK");
		cols.add("VIRTUAL_MACHINE_PK");
		ArrayList<VM> vmList = new ArrayList<VM>();
		ArrayList<String> sTagList = new ArrayList<String>();

		try{

			dbi.getConnection();
			
			rsServer = dbi.selectRecordSet("ANL_VIRTUAL_MACHINE_TAG_MAP", null, cols);
			
			while (rsServer.next()) {	 
				String sTag = rsServer.getString("SERVER_TAGS_PK");
				long vmID = rsServer.getLong("VIRTUAL_MACHINE_PK");
				// VM IDs from the tag map that are not in allVMs are dropped. sTagList and vmList
				// stay parallel, so index k pairs a tag with its VM.
				for(int k = 0; k<allVMs.length; k++) {
					if (vmID == allVMs[k].getVmId()){
						sTagList.add(sTag);
						vmList.add(allVMs[k]);
			    		m_logger.info(NetworkClusterUtils.class, "VM with ID " + vmList.get(vmList.size()-1).getVmId() + " has server tag " + sTagList.get(sTagList.size()-1));
			    		break;
					}
				}
			}
			
			cols.clear();
			cols.add("SERVER_TAGS_PK");
			cols.add("TAG_TYPE");
			cols.add("TAG_NAME");

			rsServer = dbi.selectRecordSet("ANL_SERVER_TAGS", null, cols);
			while (rsServer.next()) {	 
				// Only tags of type VM_CLUSTER_ID set a cluster. Other tag types are ignored.
				if(rsServer.getString("TAG_TYPE").equals("VM_CLUSTER_ID")){
					String sTag = rsServer.getString("SERVER_TAGS_PK");
					long vmClusterID = -1;
					vmClusterIDStr = rsServer.getString("TAG_NAME");
					for(int k = 0; k<sTagList.size(); k++) {
							if(sTag.equals(sTagList.get(k))){
								if(vmList.get(k)!=null && vmList.get(k).getVMClusterID()==-1){
									// A blank tag name leaves vmClusterID at -1. The VM then stays
									// unassigned, and a later non-blank tag can still apply.
									if(vmClusterIDStr.trim().isEmpty() == false){
										// Cluster names are keyed exactly as read, untrimmed. The
										// table and counter are static, so a name keeps its
										// numeric ID across calls. The first new name gets 100,
										// the next 101.
										if(vmClusterStringtoVMClusterID.containsKey(vmClusterIDStr) == false){
											vmClusterID = nextAvailableVMClusterID;
											nextAvailableVMClusterID++;									
											vmClusterStringtoVMClusterID.put(vmClusterIDStr, vmClusterID);
											m_logger.info(NetworkClusterUtils.class, "VMClusterString " + vmClusterIDStr + " is mapped to VMClusterID " + vmClusterID);
										}
										else									
											vmClusterID = (vmClusterStringtoVMClusterID.get(vmClusterIDStr)).longValue();
									}
									vmList.get(k).setVMClusterID(vmClusterID);
									m_logger.info(NetworkClusterUtils.class, "VMClusterID for VM with ID " + vmList.get(k).getVmId() + " is " + vmClusterID);
								}								
							}
					}		
				}
			}
			dbi.cleanup(rsServer);
		}catch (SQLException e){
	        m_logger.error(NetworkClusterUtils.class, AnalyticsInternationalization.displayValue("CTGCP0157E"), e);
			throw new TADfDCApiException("CTGCP0157E", AnalyticsInternationalization.displayValue("CTGCP0157E"),e);
        }catch (TADfDCDBException e){
            m_logger.error(NetworkClusterUtils.class, AnalyticsInternationalization.displayValue("CTGCP0157E"), e);
            throw new TADfDCApiException("CTGCP0157E", AnalyticsInternationalization.displayValue("CTGCP0157E"),e);
        }finally{
            dbi.cleanup(rsServer);
            dbi.closeConnection();
        }
		
	}

	/**
	 * Return the Pool Name of the server
	 * 
	 * @return poolName, or an empty string if n is NULL 
	 */	
	public static String getTargetClusterID(Node n) {
		
		// An empty string is also what callers use for "no target cluster".
		if (n == null) {
			return "";
		}

		return n.getPoolName();
	}

	/**
	 * return the vmClusterID in VM objects
	 * 
	 * @return vClusterID, -1 if vm is NULL
	 */
	public static long getVMClusterID(VM vm) {

		long retValue = -1;
		
		if (vm == null) {
			return retValue;
		}
		
		retValue = vm.getVMClusterID();
		
		// For a capsule VM the vmClusterID is taken from the first VM it contains,
		// or -1 if that VM is unknown. A capsule VM containing VMs from different
		// vmclusters is only logged.
		if(vm.getIsCapsuleVM()){
			VM tmpVM;
			ArrayList<Long> inclusionServerList = vm.getInclusionServerList();
			// A capsule with an empty inclusion list keeps its own vmClusterID.
			if (inclusionServerList.size()>0){
				Long firstVMID = inclusionServerList.get(0);
				VM firstVM = idToVM.get(firstVMID);
				if(firstVM == null)
					retValue = -1;
				else{
					retValue = firstVM.getVMClusterID();
					// Only the first mismatch is logged. The first VM's ID is returned regardless.
					for(int k=1; k<inclusionServerList.size(); k++){
						tmpVM = idToVM.get(inclusionServerList.get(k));
						if(tmpVM != null && tmpVM.getVMClusterID() != firstVM.getVMClusterID()){
				    		m_logger.info(NetworkClusterUtils.class, "TargetCluster constraint is violated: Capsule VM with VMID " + vm.getVmId() + " contains two VMs with different VMClusterID.");
							break;
						}
					}			
				}
			}
		}
		return retValue;
	}

	/**
	 * we have a mapping table, given the vmClusterID, we can find the assigned targetClusterID through the table 
	 * 
	 * @param VMClusterID
	 * @return targetClusterID ("") if VMClusterID=-1 or no mapping exists
	 */
	public static String vmClusterIDtoTargetClusterID(long VMClusterID) {

		String retString = "";
		// -1 marks a VM without a vCluster and always yields "".
		if ((VMClusterID != -1) && (NetworkClusterUtils.vClusterIDtClusterIDTable != null)){
			retString = NetworkClusterUtils.vClusterIDtClusterIDTable.get(new Long(VMClusterID));

			// if retString==null, most likely this is first non-pair VM in this vmCluster, the mapping between VMClusterID and TargetClusterID is not established yet
			if (retString==null)
				retString = "";
		}
		else{
			if (NetworkClusterUtils.vClusterIDtClusterIDTable==null)
				m_logger.info(NetworkClusterUtils.class, "Warning: vmClusterIDtoTargetClusterID called with vClusterIDtClusterIDTable=null.");
		}
		
		return retString;
	}

	/**
	 * Store the mapping between VMClusterID and TargetClusterID
	 * 
	 * @param VMClusterID
	 * @param TargetClusterID Name of the tCluster to which VMClusterID is now assigned
	 * @return VMClusterID on success, -1 on failure
	 */
	public static long setTargetClusterIDMapping(long VMClusterID, String TargetClusterID) {

		long retValue = VMClusterID;
		if (NetworkClusterUtils.vClusterIDtClusterIDTable==null){
			m_logger.info(NetworkClusterUtils.class, "Warning: setTargetClusterIDMapping called with vClusterIDtClusterIDTable=null.");
			retValue = -1;
		}
		else{
			NetworkClusterUtils.vClusterIDtClusterIDTable.put(new Long(VMClusterID), TargetClusterID);
		}
		
		return retValue;
	}

	/**
	 * remove the VMClusterID from the hashtable vClusterIDtClusterIDTable
	 * 
	 * @param VMClusterID
	 * @return 0
	 */
	public static long removeTargetClusterIDMapping(long VMClusterID) {

		if (NetworkClusterUtils.vClusterIDtClusterIDTable!=null)
			NetworkClusterUtils.vClusterIDtClusterIDTable.remove(new Long(VMClusterID));
		
		// 0 is returned whether or not a mapping existed.
		return 0;
	}
	
	/**
	 * A utility method for clients of NetworkClusterUtils to use.
	 * @return true if VM clustering constraint is disabled.
	 */
	public static boolean isVMClusteringConstraintDisabled () {
		String propertyValue;

		if (!isVMClusteringConstraintPropertyRead){

			//The property has not been read from the property file. So, let's read.
			isVMClusteringConstraintPropertyRead = true;
			// The file is read once per class load. Later changes to the property are not seen.
			propertyValue = (m_analyticsConfig == null) ? null : m_analyticsConfig.getProperty(DISABLE_VM_CLUSTERING_PROPERTY);

			//Now over write the default setting of isVMClusteringConstraintDisabled variable.
			if ((propertyValue != null) && (propertyValue.compareToIgnoreCase("TRUE")==0))
				isVMClusteringConstraintDisabled = true;
			if ((propertyValue != null) && (propertyValue.compareToIgnoreCase("FALSE")==0))
				isVMClusteringConstraintDisabled = false;
		}// if (!isVMClusteringConstraintPropertyRead)...
		
		return isVMClusteringConstraintDisabled;

	} //isVMClusteringConstraintDisabled()
	
    /*
     * Using First fit strategy, sort all target cluster based on free CPU of each target cluster
     * @param targets, servers array of type Node[]
     * @param receivers, the array list of free servers
     */
    public static void sortTargetClusterID(Node[] targets, ArrayList<VMAllocation> receivers){

    	tcListFF.clear();
    		    	
    	// We are going to use Maps to keep track of the capacity we find in each pool
        // There will be two maps; one will be for all the nodes in a target cluster
        // and the second for the nodes in a target cluster that are used
        Hashtable<String, Float> tClusterFreeCPUTableAll = new Hashtable<String, Float> ();
        Hashtable<String, Float> tClusterFreeCPUTableUsed = new Hashtable<String, Float> ();
        
        // Only the count comes from targets. The nodes are read from receivers, which must hold at
        // least targets.length entries.
        for (int j = 0; j < targets.length; ++j){
        	Node curTarget;
        	curTarget = receivers.get(j).getServer();
        	String curTargetClusterID = getTargetClusterID(curTarget);
        	// A null node also lands here, since getTargetClusterID returns "" for it.
        	if(curTargetClusterID.equals("")){
    			continue;//we do not care about those servers which are not associated with any target clusters
        	}
        	else{
        		float freeCPUcurTarget, tmpFreeCPUAll, tmpFreeCPUUsed;
        		if(tClusterFreeCPUTableAll.containsKey(curTargetClusterID) && tClusterFreeCPUTableUsed.containsKey(curTargetClusterID)){
        			tmpFreeCPUAll = (tClusterFreeCPUTableAll.get(curTargetClusterID)).floatValue();
        			tmpFreeCPUUsed = (tClusterFreeCPUTableUsed.get(curTargetClusterID)).floatValue();
        		}
        		else{
        			tmpFreeCPUAll = 0;
        			tmpFreeCPUUsed = 0;
        		}
    			// Example: capacity 16, overhead 1, used 4 gives 11 free. A node with free CPU of
    			// 0 or less adds nothing, but its pool still gets an entry.
    			freeCPUcurTarget = curTarget.getCapacity() - curTarget.getCPUOverhead() - curTarget.getUsedCPUCapacity();
    			if (freeCPUcurTarget > 0){
    				tmpFreeCPUAll += freeCPUcurTarget;
    				// if the used CPU capacity is non-zero, then we consider it used
    				if (curTarget.getUsedCPUCapacity() > 0) {
						tmpFreeCPUUsed += freeCPUcurTarget;
					}
				}
        		// Add the used and all free capacities to the maps
    			tClusterFreeCPUTableAll.put(curTargetClusterID, new Float(tmpFreeCPUAll));
    			tClusterFreeCPUTableUsed.put(curTargetClusterID, new Float(tmpFreeCPUUsed));
        	}
        }

        // Get all the targetClusterIDs, do not care if they are used or not to add to the targetClusterList
        Enumeration<String> en = tClusterFreeCPUTableAll.keys();
        while(en.hasMoreElements()){
        	tcListFF.add(en.nextElement());
        }
        
        String logString = "";
        
		for(int i = 0; i < tcListFF.size(); i++) {
		   String tmpKey = tcListFF.get(i);
		   if(tClusterFreeCPUTableAll.containsKey(tmpKey) && tClusterFreeCPUTableUsed.containsKey(tmpKey)){
			   logString += "[" + tmpKey + ", " + tClusterFreeCPUTableAll.get(tmpKey).toString() + ", " + tClusterFreeCPUTableUsed.get(tmpKey).toString() + "] ";
		   }
		}
		m_logger.info(NetworkClusterUtils.class, "TargetClusterList before sorting: " + logString );

		int i, j, in; String curr, tmpSorted;
		ArrayList<String> sorted = new ArrayList<String>();
		float currCPUforAll, tmpSortedCPUforAll, currCPUforUsed, tmpSortedCPUforUsed;
		currCPUforAll = 0.0f; tmpSortedCPUforAll = 0.0f;
		currCPUforUsed = 0.0f; tmpSortedCPUforUsed = 0.0f;
		for (i=0; i<tcListFF.size(); i++){
			curr = tcListFF.get(i);

			// first get the amount of free cpu for all and for used servers of the currently selected 
			// target cluster
			if(tClusterFreeCPUTableAll.containsKey(curr) && tClusterFreeCPUTableUsed.containsKey(curr)){
				currCPUforAll = (tClusterFreeCPUTableAll.get(curr)).floatValue();
				currCPUforUsed =(tClusterFreeCPUTableUsed.get(curr)).floatValue();
			}
			// Default, the current target cluster is appended to the end of the sorted array
			in = i;
			// Sorted already holds i entries, so the default in = i appends at the end.
			for(j=0; j<i; j++){
				tmpSorted = sorted.get(j);

				// Now get the amount of free cpu for a target cluster
				// that is already in the sorted array
				if(tClusterFreeCPUTableAll.containsKey(tmpSorted) && tClusterFreeCPUTableUsed.containsKey(tmpSorted)){
					tmpSortedCPUforAll = (tClusterFreeCPUTableAll.get(tmpSorted)).floatValue();
					tmpSortedCPUforUsed =(tClusterFreeCPUTableUsed.get(tmpSorted)).floatValue();
				}

				// insert curr before the first entry whose used free cpu is not greater,
				// with ties broken by the free cpu of all servers
				if(!((currCPUforUsed < tmpSortedCPUforUsed) ||
				   ((currCPUforUsed == tmpSortedCPUforUsed) && (currCPUforAll < tmpSortedCPUforAll)))) {
					in = j;
					break;
				}
			}
			sorted.add(in, curr);
		}

		// Set the tcListFF now that we know where all the entries should be
		tcListFF = sorted;
		
		//Move the "Unavailable" to the end of the List
		ArrayList<String> unAvailableNameList = new ArrayList<String>();
		String tmpName;
		for(int h = 0; h<tcListFF.size(); h++){
			tmpName = tcListFF.get(h);
			// Matching is case-insensitive. These names keep their relative order at the tail of
			// the list.
			if(tmpName.equalsIgnoreCase("Unavailable")){
				unAvailableNameList.add(tmpName);
			}
		}
		// Nothing is removed or logged unless an Unavailable name was found.
		if(unAvailableNameList.size()>0){
			tcListFF.removeAll(unAvailableNameList);
			tcListFF.addAll(unAvailableNameList);
			m_logger.info(NetworkClusterUtils.class, "Moved (spurious) Unavailable target Cluster(s) to the end of the target Cluster list.");
		}

		// Now put out the logs
		logString = "";
		for(i = 0; i < tcListFF.size(); i++) {
		   String tmpKey = tcListFF.get(i);
		   if(tClusterFreeCPUTableAll.containsKey(tmpKey) && tClusterFreeCPUTableUsed.containsKey(tmpKey)){
			   logString += "[" + tmpKey + ", " + tClusterFreeCPUTableAll.get(tmpKey).toString() + ", " + tClusterFreeCPUTableUsed.get(tmpKey).toString() + "] ";
		   }
		}
		m_logger.info(NetworkClusterUtils.class, "targetClusterList after sorting: " + logString );

    }

    /*
     * To ensure that enough availability of the TargetCluster to accommodate a VM cluster,
     * we merely look if there is enough free CPU and memory available for the VM cluster of the current VM
     * 
     * @param sortedVMs the array list of all VMs in current VM Pool
     * @param curVMIndex The sorted VM index to indicate which VM is under consideration
     * @param targets the list of nodes classified as targets
     * @param receivers the array list of free servers
     * @return the selected target cluster ID, "" if none fits
     */
    public static String findAppropriateTargetClusterID(ArrayList<VM> sortedVMs, int curVMIndex, Node[] targets, ArrayList<VMAllocation> receivers){
    	
    	long curVMClusterID = getVMClusterID(sortedVMs.get(curVMIndex));
    	
        float freeCPU1, freeMem1, tClusterFreeCPUStep1 = 0, tClusterFreeMemStep1 = 0, cpu2, mem2;
    	//Look at the free CPU and free memory available on each tCluster
    	Hashtable<String, Float> tClusterCPUTableStep1 = new Hashtable<String, Float> ();
    	Hashtable<String, Float> tClusterMemoryTableStep1 = new Hashtable<String, Float> ();
        // As in sortTargetClusterID, receivers must have at least targets.length entries. Servers
        // with an empty pool name are not skipped here and are counted under the key "".
        for (int j = 0; j < targets.length; ++j){
        	Node curTargetStep1;
        	curTargetStep1 = receivers.get(j).getServer();
        	String curTargetClusterIDStep1 = getTargetClusterID(curTargetStep1);
        	if(tClusterCPUTableStep1.containsKey(curTargetClusterIDStep1)){
    			tClusterFreeCPUStep1 = (tClusterCPUTableStep1.get(curTargetClusterIDStep1)).floatValue();
    			tClusterFreeMemStep1 = (tClusterMemoryTableStep1.get(curTargetClusterIDStep1)).floatValue();
    		} else {
    			tClusterFreeCPUStep1 = 0;
    			tClusterFreeMemStep1 = 0;
    		}
    		freeCPU1 = curTargetStep1.getCapacity() - curTargetStep1.getCPUOverhead() - curTargetStep1.getUsedCPUCapacity();
    		freeMem1 = curTargetStep1.getMemCapacity() - curTargetStep1.getMemOverhead() - curTargetStep1.getUsedMemCapacity();
    		//Only consider those servers which has freeCPU1>0 && freeMem>0 because we do not want an overcommited server
    		if ((freeCPU1 > 0) && (freeMem1 > 0)){
    			tClusterFreeCPUStep1 += freeCPU1;
    			tClusterFreeMemStep1 += freeMem1;
    		}
    		tClusterCPUTableStep1.put(curTargetClusterIDStep1, new Float(tClusterFreeCPUStep1));
    		tClusterMemoryTableStep1.put(curTargetClusterIDStep1, new Float(tClusterFreeMemStep1));
        }
        
        // Subtract the demand of VMs whose vCluster is already assigned to a tCluster
        for (int k = 0; k < sortedVMs.size(); ++k){
        	VM vm2 = sortedVMs.get(k);
        	long vClusterID2 = getVMClusterID(vm2);
        	String tClusterID2 = vmClusterIDtoTargetClusterID(vClusterID2);
        	if(tClusterID2.equals("")){
    			continue;//we do not deal with a VM which is not associated with any target clusters
        	}
        	else{
        		if(tClusterCPUTableStep1.containsKey(tClusterID2)){
        			cpu2 = (tClusterCPUTableStep1.get(tClusterID2)).floatValue() - vm2.getVMSize();
        			mem2 = (tClusterMemoryTableStep1.get(tClusterID2)).floatValue() - vm2.getMemSize();
            		tClusterCPUTableStep1.put(tClusterID2, new Float(cpu2));
            		tClusterMemoryTableStep1.put(tClusterID2, new Float(mem2));
        		}
        	}
        }
		m_logger.info(NetworkClusterUtils.class, "Free CPU of target clusters:"+tClusterCPUTableStep1.toString());
		m_logger.info(NetworkClusterUtils.class, "Free Memory of target clusters:"+tClusterMemoryTableStep1.toString());
        
		long curVMClusterCPUReqStep2 = 0, curVMClusterMemReqStep2 = 0;

        // Compute the CPU and memory demand of the current VM's vCluster
        for (int k = 0; k < sortedVMs.size(); ++k){
        	if(curVMClusterID==getVMClusterID(sortedVMs.get(k))){
        		curVMClusterCPUReqStep2 += sortedVMs.get(k).getVMSize();
        		curVMClusterMemReqStep2 += sortedVMs.get(k).getMemSize();
        	}
        }

        m_logger.info(NetworkClusterUtils.class, "Current VM with VMID " + sortedVMs.get(curVMIndex).getVmId() + " has vCluster ID = " + curVMClusterID + " with VMCluster CPU requirement of " + curVMClusterCPUReqStep2 + " and VMCluster Memory requirement of " + curVMClusterMemReqStep2);
        String selectedTargetID = "";
        // This is first fit in the order left by sortTargetClusterID. tcListFF must come from a
        // sort over the same receivers, so that every name in it is a key of the Step1 tables.
        for(int i=0; i<tcListFF.size(); i++){
        	String tClusterID1 = tcListFF.get(i);
        	if(Float.valueOf(tClusterCPUTableStep1.get(tClusterID1).floatValue())>=curVMClusterCPUReqStep2 && (tClusterMemoryTableStep1.get(tClusterID1)).floatValue()>=curVMClusterMemReqStep2){
        		selectedTargetID = tClusterID1;
        		break;
        	}
        	else
        		m_logger.info(NetworkClusterUtils.class, "Target Cluster " + tClusterID1 + " does not have sufficient CPU and memory for VM Cluster " + curVMClusterID);
        }

        // The mapping is stored even when nothing fits. An empty selection then overwrites any
        // earlier target for this vCluster, and vmClusterIDtoTargetClusterID returns "" for it,
        // the same as for an unmapped vCluster.
        setTargetClusterIDMapping(curVMClusterID, selectedTargetID);
        m_logger.info(NetworkClusterUtils.class, "Current VM with VMID " + sortedVMs.get(curVMIndex).getVmId() + " has vCluster ID = " + curVMClusterID + " and is assigned to tCluster "+selectedTargetID+". Hashtable updated to "+vClusterIDtClusterIDTable.toString());

        return selectedTargetID;	        

    }

}
