/*
 * Computes a first-fit placement of VMs onto target servers and can afterwards shift CPU load
 * between servers. generateP2VPlacement ranks servers by descending capacity and moves servers
 * listed in the VMs' implicit inclusion lists to the front; when a boundary is set, servers
 * hosting non-boundary VMs are first dropped from that list. FF then seeds each server's
 * allocation with the VMs the stored target design already places there and adds the remaining
 * movable VMs, largest first, to the first server that passes the capacity, colocation, network,
 * storage and cluster checks. VMs that fit nowhere are written back to the target design against
 * server -1, and colocation groups are retried without their implicit servers or split into pieces
 * first. balanceLoad works on a finished allocation, moving the smallest movable VMs onto the
 * least-utilized server while it stays least utilized; VM and Node objects are changed in place
 * throughout.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.demand.GUIDemand;
import com.ibm.sunset.analytics.server.placement.network.NetworkCapacityCheck;
import com.ibm.sunset.analytics.server.placement.network.NetworkClusterUtils;
import com.ibm.sunset.analytics.server.placement.storage.StorageChecks;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the inputs given at construction; FF reads allBoundaryVMs, servers and demandData directly
 * from these fields rather than from its parameters.
 */
public class VisianPlacement implements PlaceModule
{
	VM [] allVMs;  //all VMs
	VM [] allBoundaryVMs;  //VMs having boundary
	/**
	 * Full server list in input order; FF searches it, not the reordered targets, to find the node
	 * that a pre-assigned VM already sits on.
	 */
	Node [] servers;
	/**
	 * Demand per VM keyed by id, passed to VM.split when a colocation group has to be broken into
	 * its members.
	 */
	private Hashtable<Long, GUIDemand> demandData;
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	/**
	 * If this text contains "No Boundary", the step that drops boundary servers hosting
	 * non-boundary VMs is skipped.
	 */
	private String boundary;
	
	/**
	 * Stores the given arrays and table by reference with no copying or checks, so later changes
	 * made by the caller are seen here.
	 */
	public VisianPlacement(VM [] allVMs, Node [] servers, Hashtable<Long, GUIDemand> demandData, VM [] allBoundaryVMs, String boundary)
	{
		this.allVMs = allVMs;
		this.allBoundaryVMs = allBoundaryVMs;
		this.boundary = boundary;
		this.servers = servers;
		this.demandData = demandData;
	}
	
	
	/**
	 * Runs the ranked first-fit over every VM in allVMs on the server list given at construction.
	 */
	@Override
	public VMAllocation[] generateP2VPlacement() throws TADfDCConfigurationException, TADfDCApiException 
	{
		return getNewDFFAllocation(allVMs,servers);
	}
	
	
	/**
	 * Insertion sort by descending capacity into a new array; the input array is left in its
	 * original order. Example: capacities [4, 8, 6] become [8, 6, 4].
	 */
	public Node[] sortServers(Node[] input)
	{
		m_logger.debug(VisianPlacement.class, "__BEGIN__sortServers_");
		Node [] sorted = new Node[input.length];
		for (int i = 0; i < input.length; i++)
		{
			sorted[i] = new Node();
			Node curr = input[i];
			int j = 0;
			// Moves past entries of strictly larger capacity. sorted[j] is read before the j < i
			// test, which is why slot i is filled with an empty Node first. An equal capacity
			// stops the scan, so a later input goes ahead of an earlier one with the same
			// capacity.
			for (j = 0; curr.getCapacity() < sorted[j].getCapacity() && (j < i); j++);
			// Shifts the tail right by one slot to open position j for curr.
			for (int k = i; k > j; k--)
			{
				sorted[k] = sorted[k-1];
			}
			sorted[j] = curr;			
		}
		m_logger.debug(VisianPlacement.class, "__END__sortServers_");
		return sorted;
	}
	
	/**
	 * Ranks the servers, puts the servers that hold boundary VMs in front, and hands the ranking
	 * to FF. Database errors raised while checking the servers are rethrown as TADfDCApiException
	 * CTGCP0109E.
	 */
	public VMAllocation [] getNewDFFAllocation(VM [] allVMs, Node [] servers) throws TADfDCConfigurationException, TADfDCApiException
	{
		m_logger.debug(VisianPlacement.class, "__BEGIN__getNewDFFAllocation_");
		int num_servers = servers.length;
		float [] Used = new float[num_servers];
		for (int i = 0; i < num_servers; i++)
		{
			Used[i] = 0;
		}
		Node [] sortedServers = sortServers(servers);  
		
		//get the list of servers on which at least one of the boundary VM has already been placed
		List<Long> boundaryTargetServers = new ArrayList<Long>();
		// Collects every distinct server id from each VM's implicit inclusion target list, in the
		// order first seen; duplicates are found by a linear scan of the list built so far.
		for(int i = 0;i<allVMs.length;i++)
		{
			VM vm = allVMs[i];
			for(int j=0;j<vm.getImplicitInclusionTargetServerList().size();j++)
			{
				Long targetServerId = vm.getImplicitInclusionTargetServerList().get(j);
				
				//check if this node id has already been added to the boundaryTargetServers list
				boolean isDuplicate = false;
				for(int k=0;k<boundaryTargetServers.size();k++)
				{
					if(boundaryTargetServers.get(k).longValue()==targetServerId.longValue())
					{
						isDuplicate=true;
					}
				}
				if(!isDuplicate)
					boundaryTargetServers.add(targetServerId);
			}
		}
		
		m_logger.debug(VisianPlacement.class, "List of target servers having boundary VMs placed : " + boundaryTargetServers.toString());
		
		//check if there is any non boundary VM placed on boundaryTargetServers. If yes then, remove it from boundaryTargetServers
		if(!boundary.contains("No Boundary")){
			// The list is pruned in place. After a removal, i is stepped back so the element that
			// shifted into slot i is still checked, and break ends the VM scan for the removed
			// server.
			for(int i = 0;i<boundaryTargetServers.size();i++)
			{
				Long targetServerId = boundaryTargetServers.get(i);
				// A new common helper is created for each server; any TADfDCDBException or
				// SQLException from getAllPlacedVMs aborts the whole method with CTGCP0109E.
				common com = new common();
				
				ArrayList<Long> placedVMs = null;
				try {
					placedVMs = com.getAllPlacedVMs(targetServerId);
					for(Iterator<Long> iterator1 = placedVMs.iterator(); iterator1.hasNext();) {
						Long vmId = iterator1.next();
						
						//ignore the unplaced VM
						if(vmId == -1)
							continue;
						
						// A server stays in the list only if every placed VM id other than -1
						// matches the id of some boundary VM.
						boolean found = false;
						for(int j=0;j<allBoundaryVMs.length;j++)
						{
							if(allBoundaryVMs[j].getVmId() == vmId)
							{
								found = true;
								break;
							}
						}
						
						if(!found)
						{
							m_logger.debug(VisianPlacement.class, "Removing target server with ID=" +targetServerId +" from boundary target server list as it"
									+ " has non boundary VM with ID =" + vmId);
							boundaryTargetServers.remove(i);
							i=i-1;
							break;
						}
						
					}
				} catch (TADfDCDBException e) {
						throw new TADfDCApiException("CTGCP0109E",AnalyticsInternationalization.displayValue("CTGCP0109E"));
				} catch (SQLException e) {
					throw new TADfDCApiException("CTGCP0109E",AnalyticsInternationalization.displayValue("CTGCP0109E"));
				}
				
				
			}
		}
		
		m_logger.debug(VisianPlacement.class, "Final list of target servers having boundary VMs placed : " + boundaryTargetServers.toString());
		
		//sort the servers in such a way that boundaryTargetServers are at the front of the sorted list of servers
		for(int i=sortedServers.length-1;i>=boundaryTargetServers.size();i--)
		{
			// Walking from the end down to index boundaryTargetServers.size(), each matching
			// server is lifted to index 0 and the servers before it shift right by one. i is
			// increased so that, after the loop's decrement, the same slot is checked again; it
			// now holds the former left neighbour. Example: [A,B,C,D] with boundary {C} becomes
			// [C,A,B,D].
			Node server = sortedServers[i];
			for(int j=0;j<boundaryTargetServers.size();j++)
			{
				Long boundaryTargetServer = boundaryTargetServers.get(j);
					if(server.getNodeId()==boundaryTargetServer)
						{
							//boundary target server node is in the unsorted part of the list. Put it first
							for (int k=i; k>0;k--)
							{
								sortedServers[k] = sortedServers[k-1];
							}
							sortedServers[0] = server;
							i=i+1;
						}
			}
		}
		
		m_logger.debug(VisianPlacement.class, "Final target server ranking is " +sortedServers.toString());
		
		// FF uses the boundary list only for its size, which sets how many leading entries of
		// targets may take new VMs even though they already carry load.
		VMAllocation [] newC = FF(allVMs, sortedServers, boundaryTargetServers);
		m_logger.debug(VisianPlacement.class, "__END__getNewDFFAllocation_");
		return newC;
	}
	
	/**
	 * Returns one VMAllocation per target, copied from receivers in their final order. Each
	 * allocation starts with the VMs that the stored target design already places on that server
	 * and then gains movable VMs by first fit. The common connection is closed on every exit path.
	 */
	public VMAllocation [] FF(VM [] currVMs, Node [] targets,List<Long> boundaryTargetServers) throws TADfDCConfigurationException, TADfDCApiException
	{
		m_logger.debug(VisianPlacement.class, "__BEGIN__FF_");
		ArrayList<VMAllocation> receivers = new ArrayList<VMAllocation>();
		// Sized to targets.length; it is filled from receivers at the end, which holds one entry
		// per target.
		VMAllocation [] newAlloc = new VMAllocation[targets.length]; 
		common c = new common();
		
		try {
			// Maps VM id to target server id for each VM already recorded in the stored target
			// design.
			Hashtable<Long, Long> placedServers = c.getPlacedServersFromTargetDesign();
			Enumeration<Long> VMs;
			
			for(int i=0; i<targets.length; i++){
				VMAllocation alloc = new VMAllocation();
				alloc.server = targets[i];
				
				VMs = placedServers.keys();
				ArrayList<VM> placedVMs = new ArrayList<VM>();
				while(VMs.hasMoreElements()){
					Long vmId = VMs.nextElement();
					// Pre-placed VMs become fixed entries with canMove false and their own id as
					// their only inclusion entry; the id -1 is left out.
					if(placedServers.get(vmId)==targets[i].getNodeId() && vmId!=-1){
						VM vm = new VM();
						vm.setVmId(vmId);
						vm.setCanMove(false);
						vm.setTargetServerId(targets[i].getNodeId());
						vm.addInclusionServerList(vmId);
						placedVMs.add(vm);
					}
				}
				
				alloc.allocatedVMs = new VM[placedVMs.size()];
				for(int k=0;k<alloc.allocatedVMs.length;k++){
					alloc.allocatedVMs[k] = placedVMs.get(k);
				}
				
				receivers.add(alloc);
			}
			
			//	peformance greedy FF		
			VM [] sortedVMsArray = sortVMs(currVMs);
			// converting sortedVMsArray to an ArrayList to remove the assumption of array of constant size
			ArrayList<VM> sortedVMs = new ArrayList<VM>();
			for(int i=0; i<sortedVMsArray.length; i++)
				sortedVMs.add(sortedVMsArray[i]);
			RuleChecker rc = new RuleChecker();
			
			// A checker is built only when its check is enabled, and each later use is guarded by
			// the same disabled flag.
			NetworkCapacityCheck ncc = null;
			if(!NetworkCapacityCheck.isNetworkCheckDisabled())
				ncc = new NetworkCapacityCheck();
			
			StorageChecks sc = null;
			if(!StorageChecks.isDiskIOCapacityCheckDisabled() || !StorageChecks.isStorageAccessCheckDisabled())
				sc = new StorageChecks();
			
			//code starts for clustering constraint check
			ArrayList<Boolean> clusterRetryVM = null;
			
			if(!NetworkClusterUtils.isVMClusteringConstraintDisabled()){
				// One retry flag per sorted VM, kept at the same index as sortedVMs; true means
				// the VM is being tried again without its target cluster.
				clusterRetryVM = new ArrayList<Boolean>();
				for(int z=0;z<sortedVMs.size();z++){
					clusterRetryVM.add(new Boolean(false));
				}
				//below loop adds all boundary VMs to idToVM
				NetworkClusterUtils.idToVM.clear();
				for(int k=0; k<allBoundaryVMs.length; k++){
					if(allBoundaryVMs[k] != null)
						NetworkClusterUtils.idToVM.put(new Long(allBoundaryVMs[k].getVmId()), allBoundaryVMs[k]);
				}
				
				NetworkClusterUtils.sortTargetClusterID(targets,receivers);
			}
			
			//end of clustering constraint check code
			for(int i=0; i<sortedVMs.size();i++)
			{
				// The index is stepped back (i--) to retry the same slot after a cluster retry, a
				// cleared implicit list or a capsule split. The size is read again on each pass
				// because splits grow the list.
				m_logger.debug(VisianPlacement.class, "Trying to place VM");
				sortedVMs.get(i).printVM();
				
 				boolean isPlaced = false;
 				
				// if the target server id is not -1, the VM is already placed on a target server
 				if(sortedVMs.get(i).getTargetServerId()!=-1)
 				{
 						// A VM that already has a target server is never moved. If its VM cluster
 						// has no target cluster yet, it is mapped to the cluster of the VM's
 						// current server; if the mapping differs from that server's cluster, only
 						// a conflict is logged.
 						if(!NetworkClusterUtils.isVMClusteringConstraintDisabled()){
 							long curVMClusterID = NetworkClusterUtils.getVMClusterID(sortedVMs.get(i));
 							if(curVMClusterID != -1){
 								String curTargetClusterID = NetworkClusterUtils.vmClusterIDtoTargetClusterID(curVMClusterID); 
 								Node curTarget = null;
 								// Linear search of the full server list; curTarget stays null when
 								// no node id matches.
 								for(int z=0; z<servers.length; z++){
 									if ((servers[z]).getNodeId() == sortedVMs.get(i).getTargetServerId()){
 										curTarget = servers[z];
 									}
 								}
 								if(curTargetClusterID.equals("")){
 									NetworkClusterUtils.setTargetClusterIDMapping(curVMClusterID, NetworkClusterUtils.getTargetClusterID(curTarget));
 								}
 								else if(!curTargetClusterID.equals(NetworkClusterUtils.getTargetClusterID(curTarget)))
 									m_logger.info(VisianPlacement.class, 
 											"VM clustering constraint violated: The VM with ID "+ sortedVMs.get(i).getVmId() + " is already placed on target with TargetClusterID "+
 											NetworkClusterUtils.getTargetClusterID(curTarget)+", but the VM's VMCluster is mapped to a TargetClusterID of " + curTargetClusterID);
 							
 							}
 						}	
 				}else if(sortedVMs.get(i).isCanMove())
				{
					isPlaced = false;
					String curTargetClusterID = "";
					if(!NetworkClusterUtils.isVMClusteringConstraintDisabled()){
						long curVMClusterID = NetworkClusterUtils.getVMClusterID(sortedVMs.get(i));
						
						m_logger.info(VisianPlacement.class, "VM with VMID "+sortedVMs.get(i).getVmId()+" with CPU="+ sortedVMs.get(i).getVMSize() +
								"and memory="+sortedVMs.get(i).getMemSize() +" has vClusterID = "+ curVMClusterID);
						
						// A target cluster is looked up only on the first attempt, and an unmapped
						// cluster is assigned one by findAppropriateTargetClusterID. On a retry,
						// or when the VM has no cluster (-1), the id stays empty so that any
						// target qualifies.
						if((curVMClusterID != -1) && clusterRetryVM.get(i).booleanValue()==false){
							curTargetClusterID = NetworkClusterUtils.vmClusterIDtoTargetClusterID(curVMClusterID);
							
							m_logger.info(VisianPlacement.class, "VM with VMID "+sortedVMs.get(i).getVmId()+" has tCluster ID = " + curTargetClusterID);
							
							if(curTargetClusterID.equals(""))
								curTargetClusterID = NetworkClusterUtils.findAppropriateTargetClusterID(sortedVMs, i, targets, receivers);
						}
						else {
								m_logger.info(VisianPlacement.class, "VM with VMID "+sortedVMs.get(i).getVmId()+": setting tCluster to empty because either vCluster is -1 or clusterRetry is true.");
								curTargetClusterID = "";
						}
						
						m_logger.info(VisianPlacement.class, "SortedVMs list size = "+ sortedVMs.size()+" , clusterRetryVM list size = "+clusterRetryVM.size());
					}
					// First fit: the targets are scanned in order and the first one that passes
					// every test gets the VM.
					for(int j=0; j< targets.length; j++)
					{
						VMAllocation selectedAlloc = receivers.get(j);
						if( (NetworkClusterUtils.isVMClusteringConstraintDisabled() || curTargetClusterID.equals("") || curTargetClusterID.equals(NetworkClusterUtils.getTargetClusterID(selectedAlloc.getServer()))) ){
							// Past the first boundaryTargetServers.size() entries, servers whose
							// used CPU capacity is above zero are skipped. Example: with 2
							// boundary servers, index 3 with used capacity 1.5 is skipped, but
							// index 1 with the same load is not.
							if(((j >= boundaryTargetServers.size()) && ((selectedAlloc.getServer()).getUsedCPUCapacity()>0.0)))
								
								continue;
							// The checks short-circuit from left to right, so the network and
							// storage checks run only after the capacity and colocation rules
							// pass.
							if(rc.capacityRulesMet(receivers, selectedAlloc, sortedVMs.get(i)) && rc.colocationRulesMet(receivers, selectedAlloc, sortedVMs.get(i))
									&& (NetworkCapacityCheck.isNetworkCheckDisabled() || ncc.checkHostLevelNetworkCapacity(selectedAlloc, sortedVMs.get(i)))
									&& (StorageChecks.isStorageAccessCheckDisabled() || sc.checkHostLevelDataStoreAccessibility(selectedAlloc, sortedVMs.get(i))) 
									&& (StorageChecks.isDiskIOCapacityCheckDisabled() || (sc.checkHostLevelDiskIOCapacity(selectedAlloc, sortedVMs.get(i)))) //passed
									)
							{
								isPlaced =  true;
								// Allocation arrays have a fixed size, so a copy one slot longer
								// is built with the VM appended at the end.
								VM[] addAlloc = new VM[selectedAlloc.allocatedVMs.length + 1];		
								for(int k=0;k<selectedAlloc.allocatedVMs.length;k++)
								{
									addAlloc[k] = selectedAlloc.allocatedVMs[k];
								}
								addAlloc[selectedAlloc.allocatedVMs.length] = sortedVMs.get(i);
								selectedAlloc.allocatedVMs = new VM[addAlloc.length];
								selectedAlloc.allocatedVMs = addAlloc;	
							
								receivers.set(j, selectedAlloc);
								m_logger.info(VisianPlacement.class, "VM with Id="+sortedVMs.get(i).getVmId() + " is placed on Server with Id ="+selectedAlloc.getServer().getNodeId());
								
								//if added moveable VM is a colocation group, then update its list of server where it has been planced
								if(sortedVMs.get(i).getIsCapsuleVM()){
									ArrayList<Long> inclusionServerList = sortedVMs.get(i).getInclusionServerList();
									if(inclusionServerList.size()==1){
										ArrayList<Long> implicitInclusionTargetServerList = sortedVMs.get(i).getImplicitInclusionTargetServerList();
										//check for duplicate server
										boolean isDuplicate = false;
										for(int k=0;k<implicitInclusionTargetServerList.size();k++)
										{
											if(implicitInclusionTargetServerList.get(k)==selectedAlloc.getServer().getNodeId())	{
												isDuplicate=true;
											}
										}
										if(!isDuplicate)
											sortedVMs.get(i).addImplicitInclusionTargetServerList(selectedAlloc.getServer().getNodeId());
									}
								}
								break;
							}
						}
					}
					
					
					if(!isPlaced)
					{
						// With clustering on and a target cluster chosen, the VM is first retried
						// with its retry flag set, which clears the cluster so that any target is
						// allowed. Only a VM that still fails reaches the branches below.
						if(!NetworkClusterUtils.isVMClusteringConstraintDisabled() && !curTargetClusterID.equals("")){
							//if VM could not be put on a target with the same TargetClusterID, then in that case try putting it on any target.
							clusterRetryVM.set(i, new Boolean(true));
							m_logger.info(VisianPlacement.class, "VM clustering constraint violated. Unable to place VM with ID "
									+ sortedVMs.get(i).getVmId() + "with TargetCluster constraint in place. " +
									"Removing the constraint and trying the placement again.");
							i--;
							continue;
						}
						// An unplaced single VM is written to the target design with server -1.
						// The call takes 7 arguments when both network and disk IO checks are on,
						// 6 when only one is on, and 5 when both are off.
						if(!sortedVMs.get(i).getIsCapsuleVM())
						{
							c.getConnection();
							if(!NetworkCapacityCheck.isNetworkCheckDisabled()){
								if(!StorageChecks.isDiskIOCapacityCheckDisabled())
									c.addVMToTargetDesign(-1, 0, 0, 0, sortedVMs.get(i).getVmId(), 0, 0);
								else
									c.addVMToTargetDesign(-1, 0, 0, 0, sortedVMs.get(i).getVmId(), 0);
							}
							else{
								if(!StorageChecks.isDiskIOCapacityCheckDisabled())
									c.addVMToTargetDesign(-1, 0, 0, 0, sortedVMs.get(i).getVmId(), 0);
								else
									c.addVMToTargetDesign(-1, 0, 0, 0, sortedVMs.get(i).getVmId());
							}
						}
						else
						{
							ArrayList<Long> inclusionServerList = sortedVMs.get(i).getInclusionServerList();	
							
							// A group with no implicit servers left is either recorded as unplaced
							// or split into its members.
							if(sortedVMs.get(i).getImplicitInclusionTargetServerList().size() == 0){
								if(inclusionServerList.size() == 1)
								{
									// The inclusion list has one entry here, so the loop runs once
									// and writes that id with server -1.
									for(int j=0; j< sortedVMs.get(i).getInclusionServerList().size(); j++)
									{
										long vmId = sortedVMs.get(i).getInclusionServerList().get(j);
										
										c.getConnection();
										m_logger.info(VisianPlacement.class, "VM with Id="+sortedVMs.get(i).getVmId() + " is not placed.");
										
										if(!NetworkCapacityCheck.isNetworkCheckDisabled()){
											if(!StorageChecks.isDiskIOCapacityCheckDisabled())
												c.addVMToTargetDesign(-1, 0, 0, 0, vmId, 0, 0);
											else
												c.addVMToTargetDesign(-1, 0, 0, 0, vmId, 0);
										}else{
											if(!StorageChecks.isDiskIOCapacityCheckDisabled())
												c.addVMToTargetDesign(-1, 0, 0, 0, vmId, 0);
											else
												c.addVMToTargetDesign(-1, 0, 0, 0, vmId);
										}
									}
								}
								else
								{
									
									
									m_logger.debug(VisianPlacement.class, "Colocation group with Id=" +sortedVMs.get(i).getVmId() + " can not be placed on any of the target servers." );
									m_logger.debug(VisianPlacement.class, "Colocation group contains VMs having Ids=" +sortedVMs.get(i).getInclusionServerList().toString());
									m_logger.debug(VisianPlacement.class, "Trying to place them separately." );
									
									// The group is replaced at index i by its split pieces.
									// clusterRetryVM drops the group's flag and gains one false
									// flag per piece so the indexes stay aligned, and i is stepped
									// back so that the first piece is tried at this slot next.
									ArrayList<VM> splittedCapsule = VM.split(sortedVMs.get(i),demandData);
									
									sortedVMs.remove(i);
									sortedVMs.addAll(i,splittedCapsule);
									
									if(!NetworkClusterUtils.isVMClusteringConstraintDisabled())  
										// No need to check for (clusterRetryVM.get(i) == true) since if this is the case,
										// the VM would have been placed in the outer if block
									{
										clusterRetryVM.remove(i);
										for(int j=0;j<splittedCapsule.size();j++){
											clusterRetryVM.add(i, new Boolean(false));
										}
									}
									i=i-1;
								}
							}
							else
							{
								m_logger.debug(VisianPlacement.class, "Colocation group with Id=" +sortedVMs.get(i).getVmId() + " is not placed on implicit target servers :" +sortedVMs.get(i).getImplicitInclusionTargetServerList().toString());
								m_logger.debug(VisianPlacement.class, "Trying to place on remaining servers.");
								
								// The implicit list is saved to the backup and replaced with an
								// empty one, and i is stepped back so that the group is tried
								// again. If that attempt fails too, the empty-list branch above
								// records or splits it.
								sortedVMs.get(i).setImplicitInclusionTargetServerList_backup(sortedVMs.get(i).getImplicitInclusionTargetServerList());
								sortedVMs.get(i).setImplicitInclusionTargetServerList(new ArrayList<Long>());
			
								i=i-1;
								
							}
							
						}
						
					}  //try placing the VM again without previous constraints
					
				}
			}
		} 
		catch (TADfDCDBException e) {
			// Database errors are wrapped, and the finally block still closes the connection
			// before the exception leaves the method.
			throw new TADfDCApiException(e);
		} finally
		{
				c.closeConnection();
		}
		// Removing the assumption of array of constant size
		for(int i=0; i<receivers.size();i++)
			newAlloc[i] = receivers.get(i);
		
		m_logger.debug(VisianPlacement.class, "__END__FF_");
		return newAlloc;	
	}
	
	/**
	 * The same descending insertion sort as sortServers, keyed on getVMSize; it returns a new
	 * array holding the same VM objects. Example: sizes [2, 8, 4] become [8, 4, 2].
	 */
	private VM [] sortVMs(VM [] input)
	{	
		m_logger.debug(VisianPlacement.class, "__BEGIN__sortVMs_");
		VM [] sorted = new VM[input.length];
		for (int i = 0; i < input.length; i++)
		{
			sorted[i] = new VM();
			VM curr = input[i];
			int j = 0;
			for (j = 0; curr.getVMSize() < sorted[j].getVMSize() && (j < i); j++);
			for (int k = i; k > j; k--)
			{
				sorted[k] = sorted[k-1];
			}
			sorted[j] = curr;
		}
		m_logger.debug(VisianPlacement.class, "__END__sortVMs_");
		return sorted;
	}
	
	/* This function logs the VMs allocated on each server
	 * 
	 * @param alloc - VM allocation
	 */

	public void printAllocation(VMAllocation [] alloc)
	{
		// Printing of VM-allocation in target placement
		m_logger.debug(VisianPlacement.class, "__BEGIN__printAllocation_");
		// Allocations whose allocatedVMs is null are skipped.
		for (int i = 0 ; i < alloc.length; i++)
		{
			if (alloc[i].allocatedVMs != null)
			{
				for (int j = 0; j < alloc[i].allocatedVMs.length; j++)
					m_logger.debug(VisianPlacement.class, " " + alloc[i].allocatedVMs[j].getVmId() );
				 // The node id and VM count are logged after the ids of the VMs on that node.
				 m_logger.debug(VisianPlacement.class," Node " + alloc[i].server.getNodeId() + "  " + alloc[i].allocatedVMs.length);		
			}
		} 
		m_logger.debug(VisianPlacement.class, "__END__printAllocation_");	
	}

	/**
	 * 
	 * This method balances the load of the allocation by moving VMs onto the least utilized server
	 * @param vAlloc
	 */
	public void balanceLoad(VMAllocation[] vAlloc)
	{
		// Utilization is refreshed first, because the filters below read it.
		m_logger.debug(VisianPlacement.class, " Starting to load balance with minimize systems ");
		computeCPUUtilizationOfServers(vAlloc);
		
		m_logger.debug(VisianPlacement.class, " Filtering Servers for Analysis ");
		ArrayList<Integer> usedIndex = new ArrayList<Integer> ();
		for(int u=0;u<vAlloc.length;u++)
		{
			VMAllocation a = vAlloc[u];
			// Filter1 drops idle servers with no load and no VMs. Filter2 drops servers whose
			// existing load equals their capacity at 100 percent. Filter3 drops servers that have
			// load but no VMs. Every remaining server is a candidate for balancing.
			boolean Filter1 = (a.getServer().getUsedCPUCapacity() == 0) & (a.getServer().getCpuUtilization() == 0) & (a.getAllocatedVMs().length == 0);
			boolean Filter2= (a.getServer().getUsedCPUCapacity() == a.getServer().getCapacity()) & (a.getServer().getCpuUtilization() == 100);
			boolean Filter3= (a.getAllocatedVMs().length == 0) & (a.getServer().getCpuUtilization() !=0);
			if(!Filter1 & !Filter2 & !Filter3)
				usedIndex.add(u);
		}
		VMAllocation[] usedAllocation =  new VMAllocation[usedIndex.size()];
		for(int v=0;v<usedAllocation.length;v++)
			usedAllocation[v] = vAlloc[usedIndex.get(v)];
		
		if(usedAllocation.length == 0)
		{
			m_logger.debug(VisianPlacement.class, " ERROR: Minimize system returned allocation with zero size");
			return;
		}
		
		m_logger.info(VisianPlacement.class, " Minimize Systems with Load Balanced: " + usedAllocation.length );
		System.out.println(" Minimize Systems with Load Balanced: " + usedAllocation.length );
		
		if(usedAllocation.length == 1)
		{
			System.out.println(" Can't balance with only one server ");
			m_logger.error(VisianPlacement.class, " Can't balance with only one server ");
			return;
		}
		
		// Picks the lowest nonzero utilization, starting from index 0; on a tie the earlier server
		// is kept.
		int leastUtilizedServerIndex = 0;
				float leastCPUUtilization = usedAllocation[leastUtilizedServerIndex].getServer().getCpuUtilization();
				for(int i = 0; i < usedAllocation.length; i++)
				{
					if(usedAllocation[i].getServer().getCpuUtilization() != 0 && usedAllocation[i].getServer().getCpuUtilization() < leastCPUUtilization)
					{
						leastUtilizedServerIndex = i;
						leastCPUUtilization = usedAllocation[leastUtilizedServerIndex].getServer().getCpuUtilization();
					}
				}
				
				VMAllocation leastUtilizedAllocation = usedAllocation[leastUtilizedServerIndex];
									
				m_logger.debug(VisianPlacement.class, " Least Utilized Server: " + leastUtilizedAllocation.getServer().getNodeId()  + " with utilization " + leastUtilizedAllocation.getServer().getCpuUtilization());
				
				// Sorting each server's VMs in descending order puts its smallest VM last, where
				// the move loop starts.
				for(int i=0;i<usedAllocation.length;i++)
					usedAllocation[i].setAllocatedVMs(sortVMs(usedAllocation[i].getAllocatedVMs()));
				boolean[] ifTriedAllVMs= new boolean[usedAllocation.length];
				
				for(int l=0;l<usedAllocation.length;l++)
					ifTriedAllVMs[l]= false;
		
        // Runs while the chosen server is strictly below every other server with nonzero
        // utilization. The chosen server is never picked again, so once another server drops to or
        // below it, continue systemloop tests this condition again and the loop ends.
        systemloop:while(isThisLeastUtilizedServer(leastUtilizedAllocation, usedAllocation))
		{
			for(int i = 0; i < usedAllocation.length; i++)
			{
				{
					VMAllocation currentAllocation = usedAllocation[i];
					VM [] currentVMs = currentAllocation.getAllocatedVMs();
					if(currentAllocation.getServer().getNodeId() == leastUtilizedAllocation.getServer().getNodeId())
					{
						ifTriedAllVMs[i]= true;
						continue;
					}
					if((currentAllocation.getAllocatedVMs().length == 0) & (currentAllocation.getServer().getUsedCPUCapacity() == 0) & (currentAllocation.getServer().getCpuUtilization() == 0))
					{
						m_logger.debug(VisianPlacement.class, " SERVER not used in Placement " + currentAllocation.getServer().getNodeId());
						ifTriedAllVMs[i]= true;
						continue;
					}
					if(ifTriedAllVMs[i])
						continue;
					
					int k;
					// Tries VMs from the smallest upward; the first one that passes the capacity
					// and colocation rules against the least-utilized server is moved, with an
					// empty receivers list passed to the checker.
					for(k = 0; k < currentVMs.length; k++)
					{
						int kk = currentVMs.length-1 - k;
						VM smallest = currentVMs[kk];
						m_logger.debug(VisianPlacement.class, " Smallest VM " + smallest.getVmId() + " on server " + currentAllocation.getServer().getNodeId());
						RuleChecker rc = new RuleChecker();
						ArrayList<VMAllocation> receivers = new ArrayList<VMAllocation>();
						if(rc.capacityRulesMet(receivers, leastUtilizedAllocation, smallest) && rc.colocationRulesMet(receivers, leastUtilizedAllocation, smallest))
						{
							m_logger.debug(VisianPlacement.class, " VM moved "+ smallest.getVmId()+ " FROM "+currentAllocation.getServer().getNodeId() + " TO "  + leastUtilizedAllocation.getServer().getNodeId());
							
							// Both VM arrays are rebuilt and sorted again, so that the smallest VM
							// stays last for the next move.
							VM[] vmsOnLeastUtilizedAllocation = leastUtilizedAllocation.getAllocatedVMs();
							
							VM[] t = new VM[vmsOnLeastUtilizedAllocation.length + 1];
							for (int j = 0; j < vmsOnLeastUtilizedAllocation.length; j++) {
								t[j] = vmsOnLeastUtilizedAllocation[j];
							}
							t[vmsOnLeastUtilizedAllocation.length] = smallest;
							leastUtilizedAllocation.setAllocatedVMs(sortVMs(t));
							
							ArrayList<VM> tmp1 = new ArrayList<VM>();
							for (int j = 0; j < currentVMs.length; j++) {
								if(j != kk)
									tmp1.add(currentVMs[j]);
							}
							VM [] tmp = new VM[tmp1.size()];
							for(int p=0;p<tmp1.size();p++)
								tmp[p] = tmp1.get(p);
							currentAllocation.setAllocatedVMs(sortVMs(tmp));
							break;
						}
					}
					// no VM of this server could be moved
					if(k == currentVMs.length)
						ifTriedAllVMs[i]= true;
					
					// Utilization is recomputed after each server's turn, whether or not a VM
					// moved; the result decides whether the sweep goes on or the outer loop tests
					// its condition again.
					computeCPUUtilizationOfServers(usedAllocation);
					if(isThisLeastUtilizedServer(leastUtilizedAllocation, usedAllocation))
						continue;
					else
                        continue systemloop;
				}
				
			}
			// After a full sweep, balancing stops once every server has been flagged as tried.
			if(noServersLeft(ifTriedAllVMs))
			break;
	    }
		
		m_logger.debug(VisianPlacement.class, " Finished load balance with minimize systems ");
	}
	
	/**
	 * Utilization is (existing used capacity + sum of VM sizes) / capacity * 100. Example:
	 * capacity 16, existing load 2, VMs of size 4 and 2 give (2+6)/16*100 = 50.
	 */
	private void computeCPUUtilizationOfServers(VMAllocation[] alloc)
	{

		for(int i=0;i<alloc.length;i++)
		{
			Node tmpServer = alloc[i].getServer();
			VM[] vmsOnServer = alloc[i].getAllocatedVMs();
			
			float usedCapacity = 0;
			
			usedCapacity += tmpServer.getUsedCPUCapacity();
			for(int j=0; j < vmsOnServer.length; j++)
			{
				usedCapacity += vmsOnServer[j].getVMSize();
			}
			// This is float division, so a capacity of 0 gives Infinity or NaN rather than an
			// exception.
			tmpServer.setCpuUtilization(((usedCapacity / (tmpServer.getCapacity()) ) * 100));		
			m_logger.debug(VisianPlacement.class, " Server: " + tmpServer.getNodeId()  + " capacity " + tmpServer.getCapacity() + " Used capacity " +  usedCapacity  + " Overhead " + tmpServer.getCPUOverhead()  + " CPU Utilization " + tmpServer.getCpuUtilization());
			System.out.println(" Server: " + tmpServer.getNodeId()  + " capacity " + tmpServer.getCapacity() + " Used capacity " +  usedCapacity  + " Overhead " + tmpServer.getCPUOverhead()  + " CPU Utilization " + tmpServer.getCpuUtilization());
			m_logger.debug(VisianPlacement.class, " No of VMs: " + alloc[i].allocatedVMs.length + " Initial workload " + tmpServer.getUsedCPUCapacity() );
			System.out.println(" No of VMs: " + alloc[i].allocatedVMs.length + " Initial workload " + tmpServer.getUsedCPUCapacity() );
		}
		
	}
	
	/**
	 * Returns false as soon as any other server with nonzero utilization is at or below the given
	 * one, so ties count as not least. Example: least 30 with others at 45 and 0 gives true;
	 * another server at 30 gives false.
	 */
	private boolean isThisLeastUtilizedServer(VMAllocation leastUtilizedAllocation, VMAllocation[] alloc)
	{
		boolean r = true;
		Node leastUtilized = leastUtilizedAllocation.getServer();
		
		for(int i=0; i<alloc.length; i++)
		{
			if(alloc[i].getServer().getNodeId() != leastUtilized.getNodeId()  && alloc[i].getServer().getCpuUtilization()!= 0 && alloc[i].getServer().getCpuUtilization() <= leastUtilized.getCpuUtilization())
				r = false;
					
		}
		m_logger.debug(VisianPlacement.class, " isThisLeastUtilizedServer: " + leastUtilizedAllocation.getServer().getNodeId() + " " + r);
		System.out.println(" isThisLeastUtilizedServer: " + leastUtilizedAllocation.getServer().getNodeId() + " " + r);
		return r;
	}
	
	/**
	 * ANDs every flag together; an empty array returns true.
	 */
	private boolean noServersLeft(boolean[] a)
	{
		boolean r = true;
		for(int i=0;i<a.length;i++)
			r = r & a[i];
		return r;
		
	}
}
