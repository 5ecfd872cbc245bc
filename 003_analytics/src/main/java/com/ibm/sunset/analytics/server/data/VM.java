package com.ibm.sunset.analytics.server.data;

import com.ibm.sunset.analytics.server.data.storage.DataStore;
import com.ibm.sunset.analytics.server.demand.GUIDemand;
import com.ibm.sunset.analytics.server.placement.network.NetworkCapacityCheck;
import com.ibm.sunset.analytics.server.placement.storage.StorageChecks;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * 
 * A VM is represented by its ID, name, Size and the list of restrictions listed
 * below :
 * 
 */
public class VM {

    private long vmId = 0;             // Internal VM Id
    private float vmSize = 0;          // CPU Resource demand
    private String vmName = new String();
    protected float memSize = 0;       // Memory Resource demand in MB
    private int vmType = 0;
    private long vmDiskIODemandMbps = 0 ; 	// VM Disk IO Demand in Mbps
    private long vmNetworkBWDemandMbps = 0 ; 	// VM Network Bandwidth Demand in Mbps
    /**
     * -1 means no target server has been assigned.
     */
    private long targetServerId = -1;

    /**
     * This defaults to false. Clones made by split are set to true.
     */
    private boolean canMove ; // can VM be exchanged to another node

    /**
     * This is true for the sub VMs produced by split.
     */
    private boolean isCapsuleVM = false;

    // The following lists of IDs indicates which VMs should be included and
    // which
    // should be excluded
    /*
     * INCLUSION_NODE_LIST: The list of unique identifiers of targets on which
     * the VM can be included or allocated EXCLUSION_NODE_LIST: The list of
     * unique identifiers of targets on which the VM should not be included or
     * allocated INCLUSION_DEPLOY_TARGET_LIST: The list of unique identifiers of
     * targets on which the VM can be included or allocated
     * EXCLUSION_DEPLOY_TARGET_LIST: The list of unique identifiers of targets
     * on which the VM should not be included or allocated
     */

    private ArrayList<Long> inclusionServerList;
    private ArrayList<Long> exclusionServerList;
    private ArrayList<Long> inclusionTargetServerList;
    private ArrayList<Long> implicitInclusionTargetServerList;
    /**
     * Null means no backup. When a backup is present, split restores the implicit list from it.
     */
    private ArrayList<Long> implicitInclusionTargetServerList_backup;
    private ArrayList<Long> exclusionTargetServerList;
    private static TADfDCLogger m_logger = TADfDCLogger
	    .getLogger("Analytics");

    /**
     * This is shared by every VM: it holds the highest id passed to setVmId, and clone issues new
     * ids from it.
     */
    private static long maxVMId = 0;
    private ArrayList<DataStore> connectedDataStores ; // List of Data stores connected to VM
    private long vmClusterID;

    public VM() {

	canMove = false;
	inclusionServerList = new ArrayList<Long>();
	exclusionServerList = new ArrayList<Long>();
	inclusionTargetServerList = new ArrayList<Long>();
	exclusionTargetServerList = new ArrayList<Long>();
	implicitInclusionTargetServerList = new ArrayList<Long>();
	connectedDataStores = new ArrayList<DataStore>();
	setImplicitInclusionTargetServerList_backup(null);
	// -1 means the VM belongs to no cluster.
	vmClusterID = -1;
    }

    public long getVmId() {
	return vmId;
    }

    public String getVMName() {
	return vmName;
    }

    public float getVMSize() {
	return vmSize;
    }

    public float getMemSize() {
	return memSize;
    }

    public int getVMType() {
	return vmType;
    }

    public boolean getIsCapsuleVM() {
	return isCapsuleVM;
    }

    public long getTargetServerId(){
    	return targetServerId;
    }

    public ArrayList<Long> getInclusionServerList() {
	return inclusionServerList;
    }

    public ArrayList<Long> getExclusionServerList() {
	return exclusionServerList;
    }

    public ArrayList<Long> getInclusionTargetServerList() {
	return inclusionTargetServerList;
    }

    public ArrayList<Long> getExclusionTargetServerList() {
	return exclusionTargetServerList;
    }

    /**
     * maxVMId only grows here. Setting ids 5 and then 3 leaves it at 5.
     */
    public void setVmId(long vmId) {
	this.vmId = vmId;
	if(vmId > maxVMId)
	    maxVMId = vmId;
    }

    public void setVmName(String vmName) {
	this.vmName = vmName;
    }

    public void setVMSize(float size) {
	this.vmSize = size;
    }

    public void setMemSize(float size) {
	this.memSize = size;
    }

    public void setVMType(int type) {
	this.vmType = type;
    }

    public void setIsCapsuleVM(boolean val) {
	this.isCapsuleVM = val;
    }

    public void setTargetServerId(long id){
	this.targetServerId = id;
    }

    /**
     * The list setters store the caller's list by reference, not a copy.
     */
    public void setInclusionServerList(ArrayList<Long> list) {
	this.inclusionServerList = list;
    }

    public void setExclusionServerList(ArrayList<Long> list) {
	this.exclusionServerList = list;
    }

    public void setInclusionTargetServerList(ArrayList<Long> list) {
	this.inclusionTargetServerList = list;
    }

    public void setExclusionTargetServerList(ArrayList<Long> list) {
	this.exclusionTargetServerList = list;
    }

    public void addInclusionServerList(long VmId) {
	this.inclusionServerList.add(VmId);
    }

    public void addExclusionServerList(long VmId) {
	this.exclusionServerList.add(VmId);
    }

    public void addInclusionTargetServerList(long VmId) {
	this.inclusionTargetServerList.add(VmId);
    }

    public void addExclusionTargetServerList(long VmId) {
	this.exclusionTargetServerList.add(VmId);
    }


    /** Gets the VM Disk I/O Demand (Kbps)
     * @return vmDiskIODemandMbps
     */
    public long getVmDiskIODemandMbps() {
	return vmDiskIODemandMbps;
    }

    /** Sets VM Disk IO Demand in Mbps
     * @param vmDiskIODemandMbps
     */
    public void setVmDiskIODemandMbps(long vmDiskIODemandMbps) {
	this.vmDiskIODemandMbps = vmDiskIODemandMbps;
    }


    /** Gets the VM Network BW Demand (Mbps)
     * @return vmNetworkBWDemandMbps
     */
    public long getVmNetworkBWDemandMbps() {
	return vmNetworkBWDemandMbps;
    }

    /** Sets VM Network IO Demand in Mbps
     * @param vmNetworkBWDemandMbps
     */
    public void setVmNetworkBWDemandMbps(long vmNetworkBWDemandMbps) {
	this.vmNetworkBWDemandMbps = vmNetworkBWDemandMbps;
    }

    /**
     * This method prints all VM info
     */
    public void printVM() {
	m_logger.debug(VM.class, "ID : " + vmId + " Name : " + vmName);
	m_logger.debug(VM.class, "VMSize : " + vmSize + " MemSize : "
		+ memSize);
	// Network demand is logged only while the network check is enabled, and without the class
	// argument.
	if (!NetworkCapacityCheck.isNetworkCheckDisabled()) 
		m_logger.debug("VM Network Demand (Mbps): "+ vmNetworkBWDemandMbps);
	

	m_logger.debug(VM.class, "IsCapsuleVM : " + isCapsuleVM);
	m_logger.debug(VM.class, "Can Move : " + canMove);

	m_logger.debug(VM.class,
		"Inclusion List = " + inclusionServerList.toString());
	m_logger.debug(VM.class,
		"Exclusion List = " + exclusionServerList.toString());
	m_logger.debug(VM.class, "Inclusion Target Server List = "
		+ inclusionTargetServerList.toString());
	m_logger.debug(VM.class, "Exclusion Target Server List = "
		+ exclusionTargetServerList.toString());
	m_logger.debug(VM.class,
		"Implicit Inclusion Target Server List = " 
			+ implicitInclusionTargetServerList.toString());

	if (!StorageChecks.isStorageAccessCheckDisabled()) {
	    m_logger.debug(VM.class, "Connected Data Stores are : ");
	    for (DataStore ds : connectedDataStores) {
		m_logger.debug(VM.class, " [ id : "  + ds.getId() + 
			", name : " + ds.getName() +
			", Type : " + ds.getType() + 
			", Version : " + ds.getVersion() + " ] ");
	    } 
	}

	if (!StorageChecks.isDiskIOCapacityCheckDisabled())
	    m_logger.debug(VM.class, "VM Disk I/O Demand (Kbps): "+ vmDiskIODemandMbps);

	m_logger.debug(VM.class, "");
    }
    
    /**
     * This method adds the implicit inclusion target to implicit inclusion
     * target list
     */
    public void addImplicitInclusionTargetServerList(long id) {
	implicitInclusionTargetServerList.add(id);
    }
    
    /**
     * This method returns the implicit inclusion target list
     * 
     * @return the implicit inclusion target list
     */
    public ArrayList<Long> getImplicitInclusionTargetServerList() {
	return implicitInclusionTargetServerList;
    }
    
    /**
     * This method sets the implicit inclusion target list
     */
    public void setImplicitInclusionTargetServerList(ArrayList<Long> list) {
	this.implicitInclusionTargetServerList = list;
    }

    /**
     * This method sets canMove
     * 
     * @param canMove
     *            The canMove to set.
     */
    public void setCanMove(boolean canMove) {
	this.canMove = canMove;
    }

    /**
     * This method returns the canMove
     * 
     * @return canMove
     */
    public boolean isCanMove() {
	return canMove;
    }

    /**
     * This method splits the given VM to sub VMs
     * 
     * @param vm
     * @param demandData
     * @return list of sub VMs
     */
    public static ArrayList<VM> split(VM vm,
	    Hashtable<Long, GUIDemand> demandData) {

	// Restoring from the backup first means every clone below shares the restored implicit list.
	if(vm.getImplicitInclusionTargetServerList_backup() != null)
	    vm.setImplicitInclusionTargetServerList(vm.getImplicitInclusionTargetServerList_backup());

	ArrayList<VM> splittedVM = new ArrayList<VM>();
	// One clone is made per inclusion server entry, and each clone's only inclusion server is that
	// entry. An empty inclusion list gives an empty result.
	for (int i = 0; i < vm.inclusionServerList.size(); i++) {
	    long vm_id = vm.inclusionServerList.get(i).longValue();
	    VM cloneVM = clone(vm, vm_id);
	    // Setting the distributed parameters
	    GUIDemand demand = demandData.get(new Long(vm_id));
	    if (demand != null) {
		cloneVM.setVMSize(demand.getCPUDemandBenchmark());
		cloneVM.setMemSize(demand.getMemDemandMB());
		cloneVM.setVmDiskIODemandMbps(demand.getDiskIODemandMbps());
		cloneVM.setVmNetworkBWDemandMbps(demand.getNetworkBWDemandMbps());
	    }
	    splittedVM.add(cloneVM);
	}

	VMOrder vmOrder = new VMOrder();
	// The result is ordered by VMOrder, so it need not follow the inclusion list order.
	Collections.sort(splittedVM, vmOrder);
	return splittedVM;
    }


    /**
     * This method clones the given VM with distributed demand
     * 
     * @param vm
     * @param vm_id
     * @return Clone VM
     */
    private static VM clone(VM vm, long vm_id) {
	VM cloneVM = new VM();
	// setVmId raises maxVMId to the new id, so successive clones get consecutive ids. With a
	// maximum of 10, three clones get 11, 12 and 13.
	cloneVM.setVmId(getMaxVMId() + 1);
	cloneVM.setIsCapsuleVM(true);
	cloneVM.setCanMove(true);

	ArrayList<Long> inclusionServerList = new ArrayList<Long>();
	inclusionServerList.add(new Long(vm_id));

	cloneVM.setInclusionServerList(inclusionServerList);
	// These lists are shared by reference with the source VM and among all its clones. Changing
	// one changes them all.
	cloneVM.setExclusionServerList(vm.getExclusionServerList());
	cloneVM.setInclusionTargetServerList(vm.getInclusionTargetServerList());
	cloneVM.setExclusionTargetServerList(vm.getExclusionTargetServerList());
	cloneVM.setImplicitInclusionTargetServerList(vm.getImplicitInclusionTargetServerList());
	// Data stores are copied into the clone's own list only when the storage access check is
	// enabled. Otherwise the clone's list stays empty.
	if (!StorageChecks.isStorageAccessCheckDisabled())
	    cloneVM.addToConnectedDataStores(vm.getConnectedDataStores()); 
	return cloneVM;
    }

    /**
     * @param implicitInclusionTargetServerList_backup the implicitInclusionTargetServerList_backup to set
     */
    public void setImplicitInclusionTargetServerList_backup(
	    ArrayList<Long> implicitInclusionTargetServerList_backup) {
	this.implicitInclusionTargetServerList_backup = implicitInclusionTargetServerList_backup;
    }

    /**
     * @return the implicitInclusionTargetServerList_backup
     */
    public ArrayList<Long> getImplicitInclusionTargetServerList_backup() {
	return implicitInclusionTargetServerList_backup;
    }

    /**
     * This method sets max VM ID
     * @param maxVMId
     */
    public static void setMaxVMId(long maxVMId) {
	// This can lower the counter. Ids issued by clone afterwards start from the new value + 1 and
	// may repeat earlier ids.
	VM.maxVMId = maxVMId;
    }

    /**
     * This method gets max VM ID
     * 
     */
    public static long getMaxVMId() {
	return maxVMId;
    }

    /**
     * Returns connected data stores 
     */
    public ArrayList<DataStore> getConnectedDataStores() {
	return connectedDataStores;
    }

    /**
     * Adds  data store the list of connected data stores to VM
     */
    public void addToConnectedDataStores(DataStore dataStore) {
	this.connectedDataStores.add(dataStore);
    }

    /**
     * Adds  data stores to list of connected data stores to VM
     */
    public void addToConnectedDataStores(ArrayList<DataStore> connectedDataStores) {
	for (DataStore ds : connectedDataStores) {
	    this.connectedDataStores.add(ds);
	}   
    }

    /**
     * Returns vm Cluster ID
     */
    public long getVMClusterID() {
	return vmClusterID;
    }

    /**
     * Sets vm Cluster ID
     */
    public void setVMClusterID(long vmClusterID) {
	this.vmClusterID = vmClusterID;
    }



}
