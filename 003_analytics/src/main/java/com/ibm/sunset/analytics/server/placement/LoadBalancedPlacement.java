/*
 * Places VMs onto physical servers by spreading CPU load. VMs are taken largest first, and each
 * goes to the least CPU-utilized server that passes the capacity, colocation, network and storage
 * checks. A priority queue of Node ordered by CPU utilization supplies the candidates. A list of
 * VMAllocation, one per server in input order, collects the placed VMs. Utilization values are
 * written back onto the caller's Node objects as VMs are placed, so a run changes the servers
 * passed in. VMs that no server accepts are left out of every allocation.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.placement.network.NetworkCapacityCheck;
import com.ibm.sunset.analytics.server.placement.storage.StorageChecks;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

public class LoadBalancedPlacement implements PlaceModule {

    VM[] allVMs;

    Node[] servers;

    private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

    /**
     * Keeps references to the caller's arrays rather than copies; each placement run reads them
     * and updates the Node objects in place.
     */
    public LoadBalancedPlacement(VM[] allVMs, Node[] servers) {
        this.allVMs = allVMs;
        this.servers = servers;
    }

    @Override
	public VMAllocation[] generateP2VPlacement() {
        return placeVMs(this.allVMs, this.servers);

    }

    /**
     * Returns one VMAllocation per server, in the same order as servers. Each has a non-null
     * allocatedVMs array, which is empty when nothing was placed there.
     */
    private VMAllocation[] placeVMs(VM[] allVMs, Node[] servers) {

    	m_logger.debug(LoadBalancedPlacement.class,"__BEGIN__placeVMs_");
        m_logger.debug(LoadBalancedPlacement.class," No of VMs to place " + allVMs.length + " on physical servers "
                                         + servers.length);
        CPUOrder compartor = new CPUOrder();

        //Priority queue <class Node> uses heap based on CPU utilization,
        //so to insert and delete in log (n). Lower utilized server on top
        PriorityQueue<Node> serverHeap = new PriorityQueue<Node>(servers.length, compartor);

        //Servers init
        for (int h = 0; h < servers.length; h++) {
            //set CPU utilization for servers which already carry load
            if (servers[h].getUsedCPUCapacity() != 0) {
                // Utilization is a percentage of capacity, and the division happens before the
                // multiplication. For example, used 500 against capacity 2000 gives 25 when the
                // getters return floating-point values. Servers with no used capacity keep the
                // utilization they already hold.
                servers[h].setCpuUtilization(((servers[h].getUsedCPUCapacity() / servers[h].getCapacity())) * 100);
                m_logger.debug(LoadBalancedPlacement.class, " UTILIZATION SET TO " + servers[h].getCpuUtilization());
            }
            serverHeap.add(servers[h]);
            m_logger.debug(LoadBalancedPlacement.class," Server added to heap: " + servers[h].getNodeId() + " with utilization: "
                                             + servers[h].getCpuUtilization());
        }

        //Keep track of VM and server connection
        ArrayList<VMAllocation> receivers = new ArrayList<VMAllocation>();
        VMAllocation[] newAlloc = new VMAllocation[servers.length];
        //allocation
        for (int i = 0; i < servers.length; i++) {

            VMAllocation alloc = new VMAllocation();
            alloc.server = servers[i];
            // Starts each server with an empty VM array so the rule checks can iterate it without
            // a null test.
            alloc.allocatedVMs = new VM[0];
            receivers.add(alloc);
        }

        //Sort VMs by size, largest first
        VM[] sortedVMs = sortVMs(allVMs);
        for (int p = 0; p < sortedVMs.length; p++) {
            m_logger.debug(LoadBalancedPlacement.class, " VM ID " + sortedVMs[p].getVmId() + " sorted at " + p + " "
                                            + sortedVMs[p].getVMSize());

        }

        // Set by the node-id search below for the server being tried. It is then handed to every
        // rule check and grown when the VM is placed.
        VMAllocation selectedAlloc = null;
        for (int i = 0; i < sortedVMs.length; i++) {
            //Refill the heap when all servers have been used up
            if (serverHeap.size() == 0) {
                // The heap can only be empty here after the previous VM was rejected by every
                // server. Rejected servers are pushed back only when a VM is placed, so the heap
                // is then refilled with all servers at their current utilization.
                m_logger.error(LoadBalancedPlacement.class," Ran out of servers for VM " + sortedVMs[i - 1].getVmId());

                for (int h = 0; h < servers.length; h++) {
                    serverHeap.add(servers[h]);
                    m_logger.debug(LoadBalancedPlacement.class," Server added to heap: " + servers[h].getNodeId() + " with utilization: "
                                                     + servers[h].getCpuUtilization());
                }
            }

            m_logger.debug(LoadBalancedPlacement.class," Hunting for VM " + sortedVMs[i].getVmId() + " with size "
                                            + sortedVMs[i].getVMSize() + " with heap size " + serverHeap.size());
            // Servers polled and rejected for this VM are held aside so the next poll reaches the
            // next least utilized one. They return to the heap once the VM is placed.
            ArrayList<Node> unFitServers = new ArrayList<Node>();

            for (int j = 0; j < servers.length; j++) {
                // At most servers.length polls are made, so each server is tried at most once per
                // VM.
                Node leastUtilizedServer = serverHeap.poll();
                if (leastUtilizedServer == null) {
                    m_logger.error(" Running out of servers for VM " + sortedVMs[i].getVmId());
                }
                m_logger.debug(LoadBalancedPlacement.class," Server on top of heap: " + leastUtilizedServer.getNodeId()
                                                 + " with utilization: " + leastUtilizedServer.getCpuUtilization() + " spare capacity: "
                                                 + (leastUtilizedServer.getCapacity()
                                                     - (leastUtilizedServer.getCpuUtilization()
                                                             * leastUtilizedServer.getCapacity()) / 100 - leastUtilizedServer
                                                             .getCPUOverhead()));
                //Find the allocation entry of the least utilized server and its index
                int receiverIndex = 0;
                // Matches by node id; the index is kept so the updated entry can be stored back at
                // the same position.
                for (int t = 0; t < receivers.size(); t++) {
                    VMAllocation tmpAllocation = receivers.get(t);
                    Node tmp = tmpAllocation.server;
                    if (tmp.getNodeId() == leastUtilizedServer.getNodeId()) {
                        selectedAlloc = tmpAllocation;
                        receiverIndex = t;
                        break;
                    }
                }

                //NetworkCapacityCheck and StorageChecks are only created when enabled
                RuleChecker rc = new RuleChecker();
                NetworkCapacityCheck ncc = null;
                // The conditions below test the same disable flags again before each call, so a
                // checker left null is not reached while the flags stay unchanged.
                if (!NetworkCapacityCheck.isNetworkCheckDisabled())
                	ncc = new NetworkCapacityCheck(); 
                StorageChecks sc = null;
                if (!StorageChecks.isDiskIOCapacityCheckDisabled() ||
                    !StorageChecks.isStorageAccessCheckDisabled())
                		sc = new StorageChecks();
                
                // cpu utilized and capacity check
                if (!rc.capacityRulesMet(receivers, selectedAlloc, sortedVMs[i])) {
                    // Checks run in a fixed order, and the first failure rejects the server
                    // without running the rest.
                    unFitServers.add(leastUtilizedServer);
                    continue;
                }
                // colocation check if capacity is ok
                else if (!rc.colocationRulesMet(receivers, selectedAlloc, sortedVMs[i])) {
                    unFitServers.add(leastUtilizedServer);
                    continue;
                } else if ((!NetworkCapacityCheck.isNetworkCheckDisabled()) && (!ncc.checkHostLevelNetworkCapacity(selectedAlloc, sortedVMs[i]))) {
                    // networkcapacity check, if rules ok
                    unFitServers.add(leastUtilizedServer);
                    continue;
                } else if ((!StorageChecks.isStorageAccessCheckDisabled()) && (!sc.checkHostLevelDataStoreAccessibility(selectedAlloc, sortedVMs[i]))) {
                    // storage access check, if capacity ok
                    unFitServers.add(leastUtilizedServer);
                    continue;
                } else if ((!StorageChecks.isDiskIOCapacityCheckDisabled()) && (!sc.checkHostLevelDiskIOCapacity(selectedAlloc, sortedVMs[i]))) {
                    // disk usage, if capacity ok
                    unFitServers.add(leastUtilizedServer);
                    continue;
                } else {
                    m_logger.debug(LoadBalancedPlacement.class," VM placed ID: " + sortedVMs[i].getVmId() + " On " + leastUtilizedServer.getNodeId());
                    //Update the array in allocation
                    VM[] addAlloc = new VM[selectedAlloc.allocatedVMs.length + 1];
                    // Grows the allocation by copying the old array into one a slot longer and
                    // putting the VM last, so VMs appear in the order they were placed.
                    for (int k = 0; k < selectedAlloc.allocatedVMs.length; k++) {
                        addAlloc[k] = selectedAlloc.allocatedVMs[k];
                    }
                    addAlloc[selectedAlloc.allocatedVMs.length] = sortedVMs[i];
                    selectedAlloc.allocatedVMs = new VM[addAlloc.length];
                    selectedAlloc.allocatedVMs = addAlloc;
                    receivers.set(receiverIndex, selectedAlloc);

                    //update the server and heap
                    leastUtilizedServer.setCpuUtilization(leastUtilizedServer.getCpuUtilization()
                                                          + (sortedVMs[i].getVMSize() / leastUtilizedServer.getCapacity())
                                                          * 100);
                    // The server was polled out before its utilization rose by VM size over
                    // capacity times 100 (VM size 500 on capacity 2000 adds 25 with floating-point
                    // values). Re-adding it now puts it back at the right heap position.
                    serverHeap.add(leastUtilizedServer);
                    for (int u = 0; u < unFitServers.size(); u++) {
                        serverHeap.add(unFitServers.get(u));

                    }
                    // Stops trying servers once the VM is placed; the outer loop then moves to the
                    // next VM.
                    break;
                }
            }
        }

        // Copies the allocation entries into the array sized to the server count, keeping server
        // order.
        for (int i = 0; i < receivers.size(); i++) {
            newAlloc[i] = receivers.get(i);
        }
        
        m_logger.debug(LoadBalancedPlacement.class,"__END__placeVMs_");

		return newAlloc;

    }

    /**
     * Insertion sort into a new array in descending VMSize; the input array keeps its original
     * order. For sizes 3, 5, 4 the steps give [3], then [5, 3], then [5, 4, 3].
     */
    private VM[] sortVMs(VM[] input) {

    	m_logger.debug(LoadBalancedPlacement.class,"__BEGIN__sortVMs_");
        VM[] sorted = new VM[input.length];
        for (int i = 0; i < input.length; i++) {
            // A placeholder goes into slot i because the scan reads sorted[j] before testing j <
            // i, and j can reach i.
            sorted[i] = new VM();
            VM curr = input[i];
            int j = 0;
            // Stops at the first entry not larger than curr, so among equal sizes the later input
            // VM ends up first.
            for (j = 0; curr.getVMSize() < sorted[j].getVMSize() && j < i; j++);
            // Shifts the smaller entries one slot right to open slot j.
            for (int k = i; k > j; k--)
                sorted[k] = sorted[k - 1];
            sorted[j] = curr;
        }
        
    	m_logger.debug(LoadBalancedPlacement.class,"__END__sortVMs_");

        return sorted;
    }

    /**
     * Orders nodes by ascending CPU utilization so the heap head is the least utilized server.
     * Equal utilizations compare as 0, which leaves their order to the queue.
     */
    class CPUOrder implements Comparator<Node> {
        @Override
		public int compare(Node a, Node b) {
            int code = 0;
            if (a.getCpuUtilization() < b.getCpuUtilization()) {
                code = -1;
            } else if (a.getCpuUtilization() == b.getCpuUtilization()) {
                code = 0;

            } else if (a.getCpuUtilization() > b.getCpuUtilization()) {
                code = 1;
            }
            return code;
        }
    }

}
