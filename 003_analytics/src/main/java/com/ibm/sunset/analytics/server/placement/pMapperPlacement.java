package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.placement.network.NetworkCapacityCheck;
import com.ibm.sunset.analytics.server.placement.storage.StorageChecks;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.util.ArrayList;

/**
 * Places VMs on servers with first fit: servers are tried in decreasing capacity-to-peak-power
 * order, and VMs are placed largest first.
 */
public class pMapperPlacement implements PlaceModule {

	VM[] allVMs;
	Node[] servers;
	private static TADfDCLogger m_logger = TADfDCLogger
			.getLogger("Analytics");

	public pMapperPlacement(VM[] mVms, Node[] servers) {
		allVMs = mVms;
		this.servers = servers;
	}

	public VMAllocation[] generateP2VPlacement() {
		return (getNewDFFAllocation(allVMs, servers));
	}

	/**
	 * sortVM sorts the VMs in a decreasing order of their sizes
	 * 
	 * @param input
	 * @return sorted VM[]
	 */

	public VM[] sortVM(VM[] input) {
		m_logger.debug(pMapperPlacement.class, "__BEGIN__sortVM_");
		// Insertion sort into a new array, so the input order is untouched. Example: sizes 3, 5, 4
		// give 5, 4, 3. Equal sizes come out in reverse input order.
		VM[] sorted = new VM[input.length];
		for (int i = 0; i < input.length; i++) {
			// Placeholder only; the shift below or the final store always overwrites this slot.
			sorted[i] = new VM();
			VM curr = input[i];
			int j = 0;
			// Stops at the first slot whose size is not larger than curr, so curr goes ahead of
			// equal sizes.
			while (j < i && curr.getVMSize() < sorted[j].getVMSize()) {
				j++;
			}
			for (int k = i; k > j; k--) {
				sorted[k] = sorted[k - 1];
			}
			sorted[j] = curr;
		}
		m_logger.debug(pMapperPlacement.class, "__END__sortVM_");
		return sorted;
	}

	/**
	 * sortServers sorts the servers in a decreasing order of their (capacity)/
	 * (power usage) ratios
	 * 
	 * @param input
	 * @return sorted Nodes.
	 */

	public Node[] sortServers(Node[] input) {
		m_logger.debug(pMapperPlacement.class, "__BEGIN__sortServers_");
		Node[] sorted = new Node[input.length];
		for (int i = 0; i < input.length; i++) {
			sorted[i] = new Node();
			Node curr = input[i];
			int j = 0;
			// Same insertion sort as sortVM, keyed on capacity / peak power. Example: 100/50 = 2
			// ranks ahead of 120/80 = 1.5.
			while (j < i
					&& curr.getCapacity() / curr.getPeakPower() < sorted[j]
							.getCapacity() / sorted[j].getPeakPower()) {

				j++;
			}
			for (int k = i; k > j; k--) {
				sorted[k] = sorted[k - 1];
			}
			sorted[j] = curr;
		}
		m_logger.debug(pMapperPlacement.class, "__END__sortServers_");
		return sorted;
	}

	/**
	 * getNewDFFAllocation generates a new allocation for the Virtual machines
	 * using the algorithm described in pMapper
	 * 
	 * @param allVMs
	 * @param servers
	 * @return VMAllocation[] (This will contain allocations of all the hosts)
	 */

	public VMAllocation[] getNewDFFAllocation(VM[] allVMs, Node[] servers) {
		m_logger.debug(pMapperPlacement.class, "__BEGIN__getNewDFFAllocation_");
		int num_servers = servers.length;
		float[] Used = new float[num_servers];
		for (int i = 0; i < num_servers; i++) {
			Used[i] = 0;
		}
		// Sorting first makes DFF try the servers with the best capacity-to-power ratio before the
		// others.
		Node[] sortedServers = sortServers(servers);
		// DFF Version of first-fit algorithm

		VMAllocation[] newC = DFF(allVMs, sortedServers);

		m_logger.debug(pMapperPlacement.class, "__END__getNewDFFAllocation_");
		return newC;
	}

	/**
	 * getUtilization returns utilization for a given Host allocation
	 * 
	 * @param alloc
	 * @return utilization (1 if the allocation has no server)
	 */

	public float getUtilization(VMAllocation alloc) {
		m_logger.debug(pMapperPlacement.class, "__BEGIN__getUtilization_");
		// An empty allocation gives 0 when there is a server. The result is 1 only when there is
		// no server.
		float ret_val = 1;
		float used = 0;
		for (int i = 0; i < alloc.allocatedVMs.length; i++) {
			used += alloc.allocatedVMs[i].getVMSize();
		}
		if (alloc.server != null)
			ret_val = used / alloc.server.getCapacity();
		m_logger.debug(pMapperPlacement.class, "__END__getUtilization_");
		return ret_val;
	}

	/**
	 * isMemberOf checks if the given VirtualMachine given is Allocated to a
	 * Server or not
	 * 
	 * @param vm
	 * @param alloc
	 * @return boolean (true if VM is Allocated to server, false if not)
	 */

	public boolean isMemberOf(VM vm, VMAllocation alloc) {
		boolean res = false;
		// Matches on VM id, not on object identity. An empty allocation always gives false.
		for (int i = 0; i < alloc.allocatedVMs.length; i++) {
			if (vm.getVmId() == alloc.allocatedVMs[i].getVmId()) {
				return true;
			}
		}
		return res;
	}

	/**
	 * DFF runs First Fit algorithm and returns the allocation for array of
	 * Virtual Machines.
	 * 
	 * @param currVMs
	 * @param targets
	 * @return VMAllocation[] (This will contain allocations of all the hosts)
	 */

	public VMAllocation[] DFF(VM[] currVMs, Node[] targets) {
		m_logger.debug(pMapperPlacement.class, "__BEGIN__DFF_");
		ArrayList<VMAllocation> receivers = new ArrayList<VMAllocation>();
		// The result has one entry per target, in target order, including targets that received no
		// VMs.
		VMAllocation[] newAlloc = new VMAllocation[targets.length];
		for (int i = 0; i < targets.length; i++) {
			VMAllocation alloc = new VMAllocation();
			alloc.server = targets[i];
			alloc.allocatedVMs = new VM[0];
			receivers.add(alloc);
		}
		VM[] sortedVMs = sortVM(currVMs);
		VMAllocation selectedAlloc;
		for (int i = 0; i < sortedVMs.length; i++) {
			int j = 0;
			// If no target passes all checks, j reaches targets.length and the VM appears in no
			// allocation.
			while (j < targets.length) {
				selectedAlloc = receivers.get(j);
				// Checkers are built per attempt. ncc and sc are built only when some check
				// needing them is enabled.
				RuleChecker rc = new RuleChecker();
				NetworkCapacityCheck ncc=null;
				if (NetworkCapacityCheck.isNetworkCheckDisabled() == false) {
			    	ncc = new NetworkCapacityCheck();
				}
				StorageChecks sc=null;
				if (StorageChecks.isDiskIOCapacityCheckDisabled() == false || StorageChecks.isStorageAccessCheckDisabled() == false) {
					sc = new StorageChecks();
				}
			
				/*
				 * if colocation rules are met as well as the server
				 * capacity checks are met, add the VM to the host's allocation
				 */
				if (rc.capacityRulesMet(receivers, selectedAlloc, sortedVMs[i])
						&& rc.colocationRulesMet(receivers, selectedAlloc,
								sortedVMs[i])
						&& (NetworkCapacityCheck.isNetworkCheckDisabled() || ncc.checkHostLevelNetworkCapacity(selectedAlloc, sortedVMs[i]))
			    		&& (StorageChecks.isStorageAccessCheckDisabled() || sc.checkHostLevelDataStoreAccessibility(selectedAlloc, sortedVMs[i]))
						&& (StorageChecks.isDiskIOCapacityCheckDisabled() || sc.checkHostLevelDiskIOCapacity(selectedAlloc, sortedVMs[i]))) {
					// add to allocation
					VM[] addAlloc = new VM[selectedAlloc.allocatedVMs.length + 1];
					for (int k = 0; k < selectedAlloc.allocatedVMs.length; k++) {
						addAlloc[k] = selectedAlloc.allocatedVMs[k];
					}
					addAlloc[selectedAlloc.allocatedVMs.length] = sortedVMs[i];
					selectedAlloc.allocatedVMs = new VM[addAlloc.length];
					selectedAlloc.allocatedVMs = addAlloc;
					receivers.set(j, selectedAlloc);
					// First fit: the VM goes to the first acceptable target, and no later target
					// is tried.
					break;
				} else {
					j++;
				}
			}
		}
		for (int i = 0; i < receivers.size(); i++) {
			newAlloc[i] = receivers.get(i);
		}
		m_logger.debug(pMapperPlacement.class, "__END__DFF_");
		return newAlloc;
	}

	/**
	 * getAllotedServer gets allotted server for a given VM from the given
	 * configuration
	 * 
	 * @param vm
	 * @param cfg
	 * @return Node
	 */

	public Node getAllotedServer(VM vm, VMAllocation[] cfg) {
		m_logger.debug(pMapperPlacement.class, "__BEGIN__getAllotedServer_");
		// Returns null when no allocation holds the VM's id. The first match in array order wins.
		Node ret_server = null;
		VMAllocation[] alloc = cfg;
		for (int i = 0; i < alloc.length; i++) {
			for (int j = 0; j < alloc[i].allocatedVMs.length; j++) {
				if (alloc[i].allocatedVMs[j].getVmId() == vm.getVmId()) {
					ret_server = alloc[i].server;
					break;
				}
			}
			// Only a non-null server ends the search. A match in an allocation without a server
			// lets the scan continue.
			if (ret_server != null) {
				break;
			}
		}
		m_logger.debug(pMapperPlacement.class, "__END__getAllotedServer_");
		return ret_server;
	}

	/**
	 * printAllocation prints VM allocations on the Nodes array
	 * 
	 * @param alloc
	 */

	public void printAllocation(VMAllocation[] alloc) {
		m_logger.debug(pMapperPlacement.class, "__BEGIN__printAllocation_");
		for (int i = 0; i < alloc.length; i++) {
			// Allocations with a null VM array are not printed at all.
			if (alloc[i].allocatedVMs != null) {
				for (int j = 0; j < alloc[i].allocatedVMs.length; j++) {
					m_logger.debug(pMapperPlacement.class,
							" " + alloc[i].allocatedVMs[j].getVmId());
				}
				m_logger.debug(pMapperPlacement.class,
						" Node "
								+ alloc[i].getServer().getNodeId()
								+ "  "
								+ alloc[i].allocatedVMs.length
								+ " "
								+ getUtilization(alloc[i]));
			}
		}
		m_logger.debug(pMapperPlacement.class, "__END__printAllocation_");
	}

}
