/*
 * Decides whether a VM may go onto a candidate server, given the VMs already allocated to it in
 * the current plan. capacityRulesMet checks CPU and memory headroom. colocationRulesMet applies
 * the exclusion and inclusion lists carried by the VM. Both return false with an info log naming
 * the reason.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.util.ArrayList;

public class RuleChecker {

    private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

    /**
     * A server fits only if both CPU and memory hold. Capacity must be at least the VM's size plus
     * the sizes already allocated here, plus the server's overhead, plus its pre-existing used
     * amount. For example, capacity 100 with VM 20, allocated 30, overhead 10 and used 35 needs 95
     * and passes; a VM of 30 needs 105 and fails.
     */
    public boolean capacityRulesMet(ArrayList<VMAllocation> currAlloc, VMAllocation targetServer, VM currVM) {

        float capacityReqd = currVM.getVMSize();
        float memoryReqd = currVM.getMemSize();
        float serverCapacity = targetServer.server.getCapacity();
        float memCapacity = targetServer.server.getMemCapacity();
        float usedCapacity = 0;
        float usedMemory = 0;

        // Usage is summed afresh from the allocation's VM array on every call, so it reflects VMs
        // placed earlier in the same run.
        for (int i = 0; i < targetServer.allocatedVMs.length; i++) {
            usedCapacity = usedCapacity + targetServer.allocatedVMs[i].getVMSize();
            usedMemory = usedMemory + targetServer.allocatedVMs[i].getMemSize();
        }

        if (serverCapacity >= (capacityReqd + usedCapacity + targetServer.server.getCPUOverhead() + targetServer.server.getUsedCPUCapacity())
            && memCapacity >= (memoryReqd + usedMemory + targetServer.server.getMemOverhead() + targetServer.server.getUsedMemCapacity())) {
            return true;
		} else {
			// Each shortfall is logged on its own, so a server short on both CPU and memory
			// produces two messages.
			if (serverCapacity < (capacityReqd + usedCapacity + targetServer.server.getCPUOverhead() + targetServer.server.getUsedCPUCapacity())) {
				m_logger.info(RuleChecker.class,"Server with Id =" + targetServer.getServer().getNodeId()
						+ " does not have enough CPU capacity for VM with Id=" + currVM.getVmId());
				m_logger.debug(RuleChecker.class,"Server Capacity:" + serverCapacity + ", Capacity Required for VM:" + capacityReqd + ", Used Capacity of server:" + usedCapacity + ", Target "
						+ "Server CPU Overhead:" + targetServer.server.getCPUOverhead() + ", Target server used capacity:" + targetServer.server.getUsedCPUCapacity());
			}

			if (memCapacity < (memoryReqd + usedMemory + targetServer.server.getMemOverhead() + targetServer.server.getUsedMemCapacity())) {
				m_logger.info(RuleChecker.class,"Server with Id =" + targetServer.getServer().getNodeId()
						+ " does not have enough memory capacity for VM with Id=" + currVM.getVmId());
				m_logger.debug(RuleChecker.class,"Server Memory:" + memCapacity + ", Memory Required for VM:" + memoryReqd + ", Used Memory of server:" + usedMemory + ","
						+ "Target Server Memory Overhead:" + targetServer.server.getMemOverhead() + ", Target server used memory:" + targetServer.server.getUsedMemCapacity());
			}

			return false;
		}

	}

    /**
     * Applies three rules in turn: VM-to-VM exclusion against VMs already on the server, exclusion
     * of specific target servers, then inclusion. A non-empty explicit inclusion list decides
     * alone, and the implicit list is consulted only when the explicit one is empty. With both
     * empty, the VM may go anywhere not excluded.
     */
    public boolean colocationRulesMet(ArrayList<VMAllocation> currAlloc, VMAllocation targetServer, VM currVM) {

        Node target = targetServer.getServer();
        long NodeId = target.getNodeId();

        VM allocatedVMs[] = targetServer.getAllocatedVMs();

        ArrayList<Long> exclusionServerList = currVM.getExclusionServerList();

        ArrayList<Long> exclusionTargetServerList = currVM.getExclusionTargetServerList();
        ArrayList<Long> inclusionTargetServerList = currVM.getInclusionTargetServerList();
        ArrayList<Long> implicitInclusionTargetServerList = currVM.getImplicitInclusionTargetServerList();

        ArrayList<Long> containedVMs = new ArrayList<>();

        // Rejects the server if any id in an already placed VM's inclusion server list also
        // appears in this VM's exclusion server list.
        for (int i = 0; i < allocatedVMs.length; i++) {
            containedVMs = allocatedVMs[i].getInclusionServerList();
            for (int j = 0; j < containedVMs.size(); j++) {
                for (int k = 0; k < exclusionServerList.size(); k++) {
                    if (containedVMs.get(j).longValue() == exclusionServerList.get(k).longValue()) {
                        m_logger.info(RuleChecker.class,"VM with Id=" + currVM.getVmId() + " can not be placed on Server with Id ="
                                + targetServer.getServer().getNodeId() + " due to S2S anticolocation rule.");
                        return false;
                    }
                }
            }
        }

        for (int i = 0; i < exclusionTargetServerList.size(); i++) {
            // NodeId is a primitive long, so each list element is unboxed and compared by value.
            if (NodeId == exclusionTargetServerList.get(i)) {
                m_logger.info(RuleChecker.class,"VM with Id=" + currVM.getVmId() + " can not be placed on Server with Id ="
                        + targetServer.getServer().getNodeId() + " due to S2T anticolocation rule.");
                return false;
            }
        }

        if (inclusionTargetServerList.size() != 0) {
            m_logger.info(RuleChecker.class,"VM with Id=" + currVM.getVmId() + " can not be placed on Server with Id ="
                    + targetServer.getServer().getNodeId() + " as inclusion list of server is empty.");
            boolean result = false;
            // The loop does not stop at a match; result only records whether the node id occurs
            // anywhere in the list.
            for (int i = 0; i < inclusionTargetServerList.size(); i++) {
                if (NodeId == inclusionTargetServerList.get(i)) {
                    result = true;
                }
            }
            if (!result) {
                m_logger.info(RuleChecker.class,"VM with Id=" + currVM.getVmId() + " can not be placed on Server with Id ="
                        + targetServer.getServer().getNodeId() + " as it is not present in inclusion target server inclusion list.");
            }
            return result;

        } else if (implicitInclusionTargetServerList.size() != 0) {
            boolean result = false;
            for (int i = 0; i < implicitInclusionTargetServerList.size(); i++) {
                if (NodeId == implicitInclusionTargetServerList.get(i)) {
                    result = true;
                }
            }
            if (!result) {
                m_logger.info(RuleChecker.class,"VM with Id=" + currVM.getVmId()
                        + " can not be placed on Server with Id =" + targetServer.getServer().getNodeId()
                        + " as it is not present in implicit inclusion target server inclusion list.");
            }
            return result;
        } else
            return true;

    }

}
