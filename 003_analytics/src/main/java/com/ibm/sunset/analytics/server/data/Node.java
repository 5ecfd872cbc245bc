package com.ibm.sunset.analytics.server.data;

import com.ibm.sunset.analytics.server.data.network.PhysicalServerNetworkAdapter;
import com.ibm.sunset.analytics.server.data.storage.DataStore;
import com.ibm.sunset.analytics.server.data.storage.HostBusAdapter;

import java.util.ArrayList;

/**
 * Capacity record for one physical server. It holds CPU, memory, network and disk I/O capacity,
 * the amount already used, and the adapters and data stores attached.
 */
public class Node {

    private long nodeId = 0;
    private float capacity = 0;
    private int peakPower = 0;
    private float height = 0;
    private float width = 0;
    private float depth = 0;
    private float memCapacity = 0;
    private String name = new String();
    private float CPUOverhead = 0;
    private float memOverhead = 0;
    private int numCores = 0;
    private float usedCPUCapacity = 0;
    private float usedMemCapacity = 0;
    private int vmType = 0;
    private int cpuSpeed = 0;
    /**
     * This defaults to false.
     */
    private boolean isTargetOnly;
    private float cpuUtilization = 0;

    /* Network Related Properties*/
    private float usedNetworkBWCapacity = 0;
    private float networkBWOverheadMbps = 0;
    private int numberOfNetworkAdapters = 0;
    /**
     * This is a running int sum of adapter speeds, truncated after each addition. Starting from 0,
     * adding 1000.5 gives 1000, and adding 1000.5 again gives 2000.
     */
    private int totalNetworkBWCapacityMbps = 0;
    private ArrayList<PhysicalServerNetworkAdapter> networkAdapters = new ArrayList<PhysicalServerNetworkAdapter>();
    private String poolName;

    /* Storage Related Properties*/
    private float usedDiskIOCapacity = 0;
    private float diskIOOverheadMbps = 0; 
    /**
     * This is a running int sum of HBA speeds, truncated after each addition in the same way as
     * the network total.
     */
    private int totalDiskIOCapacityMbps = 0 ; 
    private ArrayList<HostBusAdapter> hostBusAdapters = new ArrayList<HostBusAdapter>();
    private ArrayList<DataStore> accissibleDataStores = new ArrayList<DataStore>();

    public Node() {
        // poolName starts as an empty string, never null, until a setter changes it.
        poolName = "";
    }

    public long getNodeId()	{return nodeId; }  
    public float getCapacity()  { return capacity;  }  
    public int getPeakPower()   { return peakPower; }
    public float getHeight()    { return height;    }
    public float getWidth()     { return width; }
    public float getDepth() 	{ return depth; }
    public float getMemCapacity()	{ return memCapacity; }
    public String getName() { return name; }
    public float getCPUOverhead()   { return CPUOverhead;   }
    public float getMemOverhead()   { return memOverhead;   }
    public int getNumCores()    { return numCores;  }
    public float getUsedCPUCapacity()   { return usedCPUCapacity;   }
    public float getUsedMemCapacity()   { return usedMemCapacity;   }
    public int getVMType()  { return vmType;    }
    public int getCpuSpeed() { return cpuSpeed;}

    public void setNodeId(long nodeId) { this.nodeId = nodeId;}
    public void setCapacity(float capacity) { this.capacity = capacity; }
    public void setPeakPower(int power) { peakPower = power; }
    public void setHeight(float depth)  { height = depth;   }
    public void setWidth(float depth)   { width = depth;    }
    public void setDepth(float depth)   { this.depth = depth;   }
    public void setMemCapacity(float capacity) { memCapacity = capacity;  }
    public void setName(String name)    { this.name = name; }
    public void setCPUOverhead(float overhead)  { CPUOverhead = overhead;   }
    public void setMemOverhead(float overhead)  { memOverhead = overhead;   }
    public void setNumCores(int cores)  { numCores = cores; }
    public void setUsedCPUCapacity(float capacity)  { usedCPUCapacity = capacity;   }
    public void setUsedMemCapacity(float capacity)  { usedMemCapacity = capacity;   }
    public void setVMType(int type) { vmType = type;    }
    public void setCpuSpeed(int cpuSpeed) {this.cpuSpeed = cpuSpeed;}  

    public void setCpuUtilization(float cpuUtilization) {
	this.cpuUtilization = cpuUtilization;
    }    
    public float getCpuUtilization() {
	return cpuUtilization;
    }    
    public  void setTargetOnly (boolean isTargetOnly) {
        this.isTargetOnly = isTargetOnly;
    }
    public boolean isTargetOnly () {
        return isTargetOnly;
    }
    
    /** Returns Used Network Capacity
     * @return Used Network Capacity 
     */
    public float getUsedNetworkBWCapacity() {
        return usedNetworkBWCapacity;
    }

    /** Sets the Used Network Capacity for the Node
     * @param usedNetworkBWCapacity
     */
    public void setUsedNetworkBWCapacity(float usedNetworkBWCapacity) {
        this.usedNetworkBWCapacity = usedNetworkBWCapacity;
    }


    /** Returns Network Bandwidth Overhead of the Node
     * @return Network Bandwidth Overhead
     */
    public float getNetworkBWOverheadMbps() {
        return networkBWOverheadMbps;
    }


    /** Sets the Network Bandwidth Overhead for the Node
     * @param networkBWOverheadMbps
     */
    public void setNetworkBWOverheadMbps(float networkBWOverheadMbps) {
        this.networkBWOverheadMbps = networkBWOverheadMbps;
    }

    /** Returns total number of Network Adapters on a Node
     * @return Number Of Network Adapters
     */
    public int getNumberOfNetworkAdapters() {
        // This count is set on its own and is not derived from the size of networkAdapters.
        return numberOfNetworkAdapters;
    }

    /** Sets the number of Network Adapters for the Node
     * @param numberOfNetworkAdapters
     */
    public void setNumberOfNetworkAdapters(int numberOfNetworkAdapters) {
        this.numberOfNetworkAdapters = numberOfNetworkAdapters;
    }


    /** Returns List of Physical Server Network Adapters
     * @return Network Adapters
     */
    public ArrayList<PhysicalServerNetworkAdapter> getNetworkAdapters() {
        // This returns the live list. Adding to it directly does not update
        // totalNetworkBWCapacityMbps.
        return networkAdapters;
    }


    /** Sets the networks adapters for the Node
     * @param networkAdapters
     */
    public void setNetworkAdapters(ArrayList<PhysicalServerNetworkAdapter> networkAdapters) {
        // The list is kept by reference and the total is not reset. Its speeds are added to the
        // current total, so the total equals this list's sum only if nothing was counted before.
        this.networkAdapters = networkAdapters;
        for (PhysicalServerNetworkAdapter psNic : networkAdapters) {
            this.totalNetworkBWCapacityMbps = (int) (this.totalNetworkBWCapacityMbps + psNic.getNicSpeedMbps());
        }
    }

    /** Add a Single Network Adapter to the Physical Server
     * @param psNic
     */
    public void addNetworkAdapterToPhysicalServer (PhysicalServerNetworkAdapter psNic) {
        this.networkAdapters.add(psNic);
        this.totalNetworkBWCapacityMbps = (int) (this.totalNetworkBWCapacityMbps + psNic.getNicSpeedMbps());

    }

    /** Returns Total Network Bandwidth Capacity of a Node
     * @return Network Bandwidth Capacity
     */
    public float getTotalNetworkBWCapacityMbps() {
        // The value is returned as a float but holds the truncated int sum.
        return totalNetworkBWCapacityMbps;
    }

    /** Returns Used Disk I/O Capacity
     * @return Used Disk I/O Capacity
     */
    public float getUsedDiskIOCapacity() {
        return usedDiskIOCapacity;
    }

    /** Sets the Disk I/O Used Capacity for the Node
     * @param usedDiskIOCapacity
     */
    public void setUsedDiskIOCapacity(float usedDiskIOCapacity) {
        this.usedDiskIOCapacity = usedDiskIOCapacity;
    }

    /** Returns Disk IO Bandwidth Overhead of the Node
     * @return Disk IO Bandwidth Overhead
     */
    public float getDiskIOOverheadMbps() {
        return diskIOOverheadMbps;
    }


    /** Sets the Disk IO Overhead for the Node
     * @param diskIOOverheadMbps
     */
    public void setDiskIOOverheadMbps(float diskIOOverheadMbps) {
        this.diskIOOverheadMbps = diskIOOverheadMbps;
    }


    /** Returns List of Physical Server Host Bus Adapters
     * @return HBA's attached to Physical Server
     */
    public ArrayList<HostBusAdapter> getHostBusAdapters() {
        // This returns the live list. Adding to it directly does not update
        // totalDiskIOCapacityMbps.
        return hostBusAdapters;
    }


    /** Adds the given HBA's to the Node
     * @param hostBusAdapters
     */
    public void addHostBusAdapterToPhysicalServer(ArrayList<HostBusAdapter> hostBusAdapters) {
        // The elements are copied into the node's own list, so later changes to the argument list
        // do not affect the node.
        for (HostBusAdapter psHBA : hostBusAdapters) {
            this.hostBusAdapters.add(psHBA);
            this.totalDiskIOCapacityMbps = (int) (this.totalDiskIOCapacityMbps + psHBA.getIoSpeedMbps());
        }

    }

    /** Add a Single HBA to a Physical Server
     * @param psHBA
     */
    public void addHostBusAdapterToPhysicalServer(HostBusAdapter psHBA) {
        this.hostBusAdapters.add(psHBA);
        this.totalDiskIOCapacityMbps = (int) (this.totalDiskIOCapacityMbps + psHBA.getIoSpeedMbps());
    }

    /** Returns Total Disk I/O Capacity of a Node
     * @return Disk I/O Capacity
     */
    public float getTotalDiskIOCapacityMbps() {
        return totalDiskIOCapacityMbps;
    }


    /** Returns List of All Data Stores accessible to Node
     * @return DataStores accessible to Node
     */
    public ArrayList<DataStore> getAccissibleDataStores() {
        return accissibleDataStores;
    }


    /** Adds the given Data stores to the accessible Data store list of the Node
     * @param accissibleDataStores
     */
    public void addToAccissibleDataStores(ArrayList<DataStore> accissibleDataStores) {
        // The elements are copied one by one, and duplicates are not filtered.
        for (DataStore ds : accissibleDataStores) {
            this.accissibleDataStores.add(ds);
        }            
    }

    /** Add a Single Data Store to the Node
     * @param ds
     */
    public void addToAccissibleDataStores(DataStore ds) {
        this.accissibleDataStores.add(ds);
    }


    public String getPoolName() {
        return poolName;
    }


    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }


}// End node
