/*
 * Builds the in-memory inputs for VM placement from the analytics database and writes placement
 * results back to ANL_TARGET_DESIGN. Source VMs are read as VM objects with CPU, memory, network
 * and disk IO demand, optionally filtered by a boundary rule, grown by a utilization percentage or
 * overridden by application sizing values. Target physical servers are read as Node objects whose
 * capacity, overheads, adapters and used capacity come from the catalog, hypervisor overhead table
 * and existing target design. All database work goes through one DBInteraction per instance;
 * public loaders open and close it, while several helpers assume the caller already holds it open.
 * The network and disk IO switches decide which columns are read or written and how many trailing
 * values addVMToTargetDesign receives.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.data.network.PhysicalServerNetworkAdapter;
import com.ibm.sunset.analytics.server.data.storage.DataStore;
import com.ibm.sunset.analytics.server.data.storage.HostBusAdapter;
import com.ibm.sunset.analytics.server.demand.GUIDemand;
import com.ibm.sunset.analytics.server.input.ServerTypeDetailed;
import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.misc.GenericClause;
import com.ibm.sunset.analytics.server.placement.network.NetworkCapacityCheck;
import com.ibm.sunset.analytics.server.placement.network.NetworkClusterUtils;
import com.ibm.sunset.analytics.server.placement.storage.StorageChecks;
import com.ibm.sunset.analytics.server.tags.TagManipulation;
import com.ibm.sunset.analytics.server.util.VirtualizationOverhead;
import com.ibm.sunset.analytics.server.util.VirtualizationOverheadEntry;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The Class common.
 */
public class common
{
	
	/** The Constant TAG_TYPE_TYPE. */
	final static String TAG_TYPE_TYPE = "Type";
	
	/** The Constant TAG_VALUE_SOURCE. */
	final static String TAG_VALUE_SOURCE = "Source";
	
	/** The Constant TAG_VALUE_TARGET. */
	final static String TAG_VALUE_TARGET = "Target";
	
	
	/** The Constant PLACEMENT_RESERVATION_PROPERTY. */
	private static final String PLACEMENT_RESERVATION_PROPERTY = "PLACEMENT_RESERVATION_IF_NO_USAGE_DATA";

    /** The dbi. */
    private DBInteraction dbi = new DBInteraction();

    /**
     * Set once by the static block; copyVMstoTargetDesign reads the reservation property from it.
     * If getInstance throws, it stays null and only the error is logged.
     */
    private static AnalyticsPropertyConfig m_analyticsConfig = null;
    /**
     * Shared by every instance and by the static methods; assigned before the configuration lookup
     * so the catch below can log.
     */
    private static TADfDCLogger m_logger = null;
    
    /**
     * Runs once per class load, so logger and configuration are shared by all instances; a
     * configuration failure does not stop class loading.
     */
    static
    {
    	try {
		    m_logger = TADfDCLogger.getLogger("Analytics");
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
		} catch (TADfDCApiException e) {
			m_logger.error(common.class, "Error while getting instance of AnalyticsPropertyConfig", e);
		}
    }
    /**
     * Instantiates a new common.
     * 
     * @throws TADfDCConfigurationException
     *             the tA dfdc configuration exception
     */
    public common() throws TADfDCConfigurationException
    {
    }

    /**
     * Load source servers.
     *
     * @param pl
     *            the pl
     * @return the VM[]
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public VM[] loadSourceServers(Placement pl) throws TADfDCApiException
    {
    	// readResourceDemand and getPlacedServersFromTargetDesign each open and close the shared
    	// connection, so it must be reopened before the view query below.
    	m_logger.debug(common.class, "__BEGIN loadSourceServers()__");

        //get demand
    	Hashtable<Long, GUIDemand> demandData = readResourceDemand();

        //get placed VMs
        Hashtable<Long, Long> placedServers = getPlacedServersFromTargetDesign();
        ResultSet rsServer = null;

        VM[] allVMs = null;

        ArrayList<VM> vms = new ArrayList<VM>();

        // read servers to be placed
        m_logger.info(common.class, "Reading all VMs from placement set");
        // No clauses are added, so no filter is passed for ANL_PLACEMENT_SET_V.
        ArrayList<Clause> clauses = new ArrayList<Clause>();
        ArrayList<String> colNames = new ArrayList<String>();
        colNames.add("SERVER_PK");
        colNames.add("HOST_NAME");
        try
        {
            dbi.getConnection();
            rsServer = dbi.selectRecordSet("ANL_PLACEMENT_SET_V", clauses, colNames);
            while (rsServer.next())
            {
            	VM vm = new VM();
            	// Column indexes follow the colNames order: 1 is SERVER_PK and 2 is HOST_NAME.
            	long serverKey = rsServer.getLong(1);
            	vm.setVmId(serverKey);
            	vm.setVmName(rsServer.getString(2));

                m_logger.debug(common.class, "Source Server: " + serverKey);

                // A VM that already has a non -1 target in the target design is left out entirely:
                // it is neither returned nor counted as zero demand.
                boolean placed = isVMAlreadyPlaced (vm.getVmId(), placedServers);
                if (placed)
                {
                    m_logger.warn(common.class, "The VM is already placed (VM ID = " + vm.getVmId() + ") in Target Design." +
                            " Skipping the VM");
                    continue;
                }
                // -1 marks "no demand". Only VMs whose size ends up above zero are returned.
                vm.setVMSize(-1);

				// demandData is keyed by SERVER_PK, so a VM with no ANL_Resource_Demand row gets
				// null here and takes the else branch.
				GUIDemand demand = demandData.get(new Long(serverKey));
				if (demand != null)
				{
					vm.setVMSize(demand.getCPUDemandBenchmark());
					vm.setMemSize(demand.getMemDemandMB());
					vm.setVmDiskIODemandMbps(demand.getDiskIODemandMbps());
					vm.setVmNetworkBWDemandMbps(demand.getNetworkBWDemandMbps());

				}
				else
				{
					m_logger.warn(common.class, "The VM does not have resource demand (VM ID = " + vm.getVmId() +
							") and will be ignored during placement.");
					vm.setVMSize(-1);
					vm.setMemSize(0);
					vm.setVmDiskIODemandMbps(0);
					vm.setVmNetworkBWDemandMbps(0);
				}

				// Both a missing demand row (size -1) and a zero CPU benchmark end here; such VMs
				// are only counted in pl.numZeroDemandServers and not returned.
				if (vm.getVMSize() > 0)
	            {
                    vms.add(vm);
	            }
				else
				{
					pl.numZeroDemandServers++;
				}
            }
            dbi.cleanup(rsServer);
        }
        catch (SQLException e)
        {
        	// On failure the result set is released and the connection closed before the error is
        	// rethrown under message key CTGCP0100E, so callers see only TADfDCApiException.
        	if (rsServer != null) dbi.cleanup(rsServer);
        	dbi.closeConnection();
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
            throw new TADfDCApiException("CTGCP0100E",
            		AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
        }
        catch (TADfDCDBException e)
        {
        	if (rsServer != null) dbi.cleanup(rsServer);
        	dbi.closeConnection();
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
        	throw new TADfDCApiException("CTGCP0100E",
					AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
        }

        // The connection is closed only on the normal path here; the error paths above close it
        // themselves.
        allVMs = vms.toArray(new VM[0]);
        dbi.closeConnection();
        m_logger.debug(common.class, "__END loadSourceServers()__");
        return allVMs;
    }

    /**
	 * Load source servers with rules.
	 *
	 * @param demandData
	 *            the demand data
	 * @param serverUtilTable
	 *            the server util table
	 * @param boundary
	 *            the boundary
	 * @param pl
	 *            the pl
	 * @return the vM[]
	 * @throws TADfDCApiException
	 *             the t adfdc api exception
	 */
	public VM[] loadSourceServersWithRules(Hashtable<Long, GUIDemand>demandData,
											Hashtable<Long, Integer> serverUtilTable, String boundary,
											Placement pl)
											throws TADfDCApiException
	{
		// Selection runs in two queries: RuleOutput rows whose HashValue equals the boundary give
		// HashKey server keys, and those keys then filter ANL_PLACEMENT_SET_V. VMs already in the
		// target design are returned pinned and sized zero; others get demand scaled by their
		// growth percent, and VMs left with no demand are recorded with target -1.
		m_logger.debug(common.class, "__BEGIN loadSourceServersWithBoundaries()__");

		VM[] allVMs = null;
		ArrayList<VM> vms = new ArrayList<VM>();
		ResultSet rsServer = null;

		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		// One Clause object serves both queries; its field and values list are replaced between
		// them, so the first query's values never leak into the second.
		Clause cl1 = new Clause();

		try
		{
			dbi.getConnection();
			//read VM keys from RuleOutput corresponding to boundary rule
			m_logger.info(common.class, "Reading all VMs from placement set");
			colNames.clear();
			colNames.add("HashKey");
			clauses.clear();
			// The value added below is wrapped in single quotes because it is compared as a string
			// literal.
			cl1.field = "HashValue";
			cl1.values = new ArrayList<String>();
			// quotes inside the boundary are doubled so the literal stays intact
			cl1.values.add("'" + (boundary == null ? null : boundary.replace("'", "''")) + "'");
			clauses.add(cl1);

			rsServer = dbi.selectRecordSet("RuleOutput", clauses,
					colNames);

			// A null result set is turned into the same CTGCP0100E error as a database failure.
			if (rsServer == null)
			{
				m_logger.debug(common.class, "rsServer = null");
				m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"));
				throw new TADfDCApiException("CTGCP0100E",
						AnalyticsInternationalization.displayValue("CTGCP0100E"));
			}

			// From here cl1 filters SERVER_PK by every HashKey found for the boundary; the keys
			// are added as plain decimal text.
			clauses.clear();
			cl1.field = "SERVER_PK";
			cl1.values = new ArrayList<String>();
			while (rsServer.next())
			{
				long key = rsServer.getLong(1);
				cl1.values.add(new Long(key).toString());
			}
			clauses.add(cl1);
			dbi.cleanup(rsServer);

			//read servers from working set as per keys
			colNames.clear();
			colNames.add("SERVER_PK");

	        //get placed VMs
	        Hashtable<Long, Long> placedServers = getPlacedServersFromTargetDesign();
	        // getPlacedServersFromTargetDesign closes the shared connection at its end, so it is
	        // reopened before the second query.
	        dbi.getConnection();

			rsServer = dbi.selectRecordSet("ANL_PLACEMENT_SET_V", clauses, colNames);
			if (rsServer == null)
			{
				m_logger.debug(common.class, "rsServer = null");
				m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"));
				throw new TADfDCApiException("CTGCP0100E",
						AnalyticsInternationalization.displayValue("CTGCP0100E"));
			}

			while (rsServer.next())
				{
					VM vm = new VM();
					long serverKey = rsServer.getLong(1);
					vm.setVmId(serverKey);

					// placedServers holds only rows whose TARGET_SERVER_ID is not -1, so a VM
					// recorded with target -1 counts as not placed and is sized again.
					boolean placed = isVMAlreadyPlaced (vm.getVmId(), placedServers);

					if (placed)
					{
						// Non-null whenever placed is true, since isVMAlreadyPlaced tests the same
						// map for this key.
						Long placedTargetServer = placedServers.get(new Long(vm.getVmId()));
						if (placedTargetServer != null)
						{
							vm.setTargetServerId(placedTargetServer);
							// Adding the current target to the implicit inclusion list keeps the
							// VM tied to the server it is already placed on.
							vm.addImplicitInclusionTargetServerList(placedTargetServer);
						}
						// Sizes are zeroed because this VM's demand already sits in its
						// target-design row, which getConsumedCapacityFromTargetDesign adds to the
						// target's used capacity.
						vm.setVMSize(0);
						vm.setMemSize(0);
						vm.setVmDiskIODemandMbps(0);
						vm.setVmNetworkBWDemandMbps(0);

						// Unlike loadSourceServers, placed VMs are returned. setCanMove(false)
						// runs after the add, which still applies because the list holds the same
						// object.
						vms.add(vm);

						m_logger.warn(common.class, "The VM is already placed (VM ID = " + vm.getVmId() + ") in Target Design." +
								" Skipping the VM");

						vm.setCanMove(false);
						continue;
					}
					else
					{
						// A VM can move only if its current host in CFG_VIRTUAL_MACHINE carries
						// the Type=Source tag; a VM with no host row is looked up under host key
						// -1.
						if (checkIfVMOnSourceServer(vm.getVmId()))
						{
							vm.setCanMove(true);
						}
						else
						{
							vm.setCanMove(false);
						}

					}

					// Target -1 marks a VM as not yet placed; storePlacement writes only such VMs
					// and printSourceSet prints only them.
					vm.setVMSize(-1);
					vm.setTargetServerId(-1L);

					GUIDemand demand = demandData.get(new Long(serverKey));
					// serverUtilTable comes from getServerListUtilizationRule; a server without a
					// utilization rule gets growth 0, so its demand is unchanged.
					Integer growth = serverUtilTable.get(new Long(serverKey));
					if (growth == null)
					{
						growth = 0;
					}

					if (demand != null)
					{
						if (growth > 0)
						{
							m_logger.info(common.class, "Applying growth of " + growth + "% for VM with ID = " + vm.getVmId());
						}

						long currentCPUdemand = demand.getCPUDemandBenchmark();
						// Integer long arithmetic, truncating: 1000 with growth 15 becomes 1000 +
						// 15000/100 = 1150, and 1001 becomes 1001 + 15015/100 = 1151. The grown
						// value is written back into the GUIDemand, so the caller's demandData
						// holds the grown figure afterwards.
						demand.setCPUDemandBenchmark(currentCPUdemand + ((currentCPUdemand * growth) / 100));
						vm.setVMSize(demand.getCPUDemandBenchmark());
						vm.setMemSize(demand.getMemDemandMB());
						vm.setVmDiskIODemandMbps(demand.getDiskIODemandMbps());
						vm.setVmNetworkBWDemandMbps(demand.getNetworkBWDemandMbps());

					}
					else
					{
						m_logger.warn(common.class, "The VM does not have resource demand (VM ID = " + vm.getVmId() +
							") and will be ignored during placement.");
						vm.setVMSize(-1);
						vm.setMemSize(0);
						vm.setVmDiskIODemandMbps(0);
						vm.setVmNetworkBWDemandMbps(0);
					}
					// Only VMs with a positive CPU size are returned for placement. Size 0 (a zero
					// benchmark) or -1 (no demand row) goes to the zero-demand bookkeeping
					// instead.
					if(vm.getVMSize() > 0)
					{
						vms.add(vm);
					}
					else
					{
						pl.numZeroDemandServers++;
						// The VM goes into pl.zeroDemandVMs, and a target-design row with target
						// -1 and zero requirements is written. The number of trailing values
						// matches the enabled checks: two when both are on, one when exactly one
						// is on, none when both are off.
						pl.zeroDemandVMs.add(vm);
						// Zero demand VMs are recorded in the target design with
						// target server id -1.
						if (!NetworkCapacityCheck.isNetworkCheckDisabled())
						{
							if(!StorageChecks.isDiskIOCapacityCheckDisabled())
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId(), 0,0);
							}
							else
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId(), 0);
							}
						}
						else
						{
							if(!StorageChecks.isDiskIOCapacityCheckDisabled())
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId(), 0);
							}
							else
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId());
							}
						}

					}
				}

			// The connection is released after the data store loop below, not here.
			dbi.cleanup(rsServer);
		}
		catch (SQLException e)
		{
			// Error paths release the result set and close the connection before rethrowing under
			// CTGCP0100E.
			if (rsServer != null) dbi.cleanup(rsServer);
			dbi.closeConnection();
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
			throw new TADfDCApiException("CTGCP0100E",
					AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		}
		catch (TADfDCDBException e)
		{
			if (rsServer != null) dbi.cleanup(rsServer);
			dbi.closeConnection();
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
			throw new TADfDCApiException("CTGCP0100E",
					AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		}

		// The data store lookup runs over every returned VM, including pinned placed ones, after
		// all SELECTs on the placement view are done.
		allVMs = vms.toArray(new VM[0]);
		//fetch connected data stores for vms
		if(!StorageChecks.isStorageAccessCheckDisabled())
		{
			StorageChecks sc = new StorageChecks();
			List<DataStore> dataStores = null;
			for(VM vm : allVMs)
			{
				dataStores = sc.getVMConnectedDataStores(vm);
				if(dataStores != null)
				{
					// The cast needs the returned list to be an ArrayList; any other List type
					// would raise ClassCastException.
					vm.addToConnectedDataStores((ArrayList<DataStore>) dataStores);
				}
			}
		}
		// The connection stays open through the storage lookups and is closed here on the normal
		// path.
		dbi.closeConnection();
		m_logger.debug(common.class, "__END loadSourceServersWithBoundaries()__");
		return allVMs;
	}

	/**
	 * Load source servers with rules.
	 *
	 * @param demandData
	 *            the demand data
	 * @param serverUtilTable
	 *            the server util table
	 * @param boundary
	 *            the boundary
	 * @param pl
	 *            the pl
	 * @param serverAppSizingTable
	 *            the server app sizing table
	 * @return the vM[]
	 * @throws TADfDCApiException
	 *             the t adfdc api exception
	 */
	public VM[] loadSourceServersWithRules(Hashtable<Long, GUIDemand>demandData,
											Hashtable<Long, Integer> serverUtilTable, String boundary,
											Placement pl, Hashtable<Long, Hashtable<String,Double>>serverAppSizingTable)
											throws TADfDCApiException
	{
		// Same selection as the overload without serverAppSizingTable, plus per-VM application
		// sizing overrides applied after growth. Result set cleanup and connection close sit in
		// the finally block instead of in each catch.
		m_logger.debug(common.class, "__BEGIN loadSourceServersWithRules()__");

		VM[] allVMs = null;
		ArrayList<VM> vms = new ArrayList<VM>();
		ResultSet rsServer = null;

		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause cl1 = new Clause();

		try
		{
			dbi.getConnection();
			//read VM keys from RuleOutput corresponding to boundary rule
			m_logger.info(common.class, "Reading all VMs from placement set");
			colNames.clear();
			colNames.add("HashKey");
			clauses.clear();
			// As in the other overload, cl1 first filters RuleOutput by HashValue and is later
			// re-aimed at SERVER_PK.
			cl1.field = "HashValue";
			cl1.values = new ArrayList<String>();
			// quotes inside the boundary are doubled so the literal stays intact
			cl1.values.add("'" + (boundary == null ? null : boundary.replace("'", "''")) + "'");
			clauses.add(cl1);

			rsServer = dbi.selectRecordSet("RuleOutput", clauses,
					colNames);

			if (rsServer == null)
			{
				m_logger.debug(common.class, "rsServer = null");
				m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"));
				throw new TADfDCApiException("CTGCP0100E",
						AnalyticsInternationalization.displayValue("CTGCP0100E"));
			}

			clauses.clear();
			cl1.field = "SERVER_PK";
			cl1.values = new ArrayList<String>();
			while (rsServer.next())
			{
				long key = rsServer.getLong(1);
				cl1.values.add(new Long(key).toString());
			}
			clauses.add(cl1);
			dbi.cleanup(rsServer);

			//read servers from working set as per keys
			colNames.clear();
			colNames.add("SERVER_PK");

	        //get placed VMs
	        Hashtable<Long, Long> placedServers = getPlacedServersFromTargetDesign();
	        // Reopened because getPlacedServersFromTargetDesign closed the shared connection.
	        dbi.getConnection();

			rsServer = dbi.selectRecordSet("ANL_PLACEMENT_SET_V", clauses, colNames);
			if (rsServer == null)
			{
				m_logger.debug(common.class, "rsServer = null");
				m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"));
				throw new TADfDCApiException("CTGCP0100E",
						AnalyticsInternationalization.displayValue("CTGCP0100E"));
			}

			while (rsServer.next())
				{
					VM vm = new VM();
					long serverKey = rsServer.getLong(1);
					vm.setVmId(serverKey);

					// VMs with a non -1 target in the target design are pinned to that target with
					// zero sizes and canMove false, as in the other overload.
					boolean placed = isVMAlreadyPlaced (vm.getVmId(), placedServers);

					if (placed)
					{
						Long placedTargetServer = placedServers.get(new Long(vm.getVmId()));
						if (placedTargetServer != null)
						{
							vm.setTargetServerId(placedTargetServer);
							vm.addImplicitInclusionTargetServerList(placedTargetServer);
						}
						vm.setVMSize(0);
						vm.setMemSize(0);
						vm.setVmDiskIODemandMbps(0);
						vm.setVmNetworkBWDemandMbps(0);

						vms.add(vm);

						m_logger.warn(common.class, "The VM is already placed (VM ID = " + vm.getVmId() + ") in Target Design." +
								" Skipping the VM");

						vm.setCanMove(false);
						continue;
					}
					else
					{
						// canMove depends on whether the VM's current host in CFG_VIRTUAL_MACHINE
						// has the Type=Source tag.
						if (checkIfVMOnSourceServer(vm.getVmId()))
						{
							vm.setCanMove(true);
						}
						else
						{
							vm.setCanMove(false);
						}

					}

					vm.setVMSize(-1);
					vm.setTargetServerId(-1L);

					GUIDemand demand = demandData.get(new Long(serverKey));
					Integer growth = serverUtilTable.get(new Long(serverKey));
					if(growth == null)
					{
						growth = 0;
					}
					if (demand != null)
					{
						if(growth > 0)
						{
							m_logger.info(common.class, "Applying growth of " + growth + "% for VM with ID = " + vm.getVmId());
						}
						// The sizing table is keyed by VM id, autoboxed from long. Its inner keys
						// are "TARGET_TABLE.TARGET_FIELD" strings built by
						// getServerListForApplicationsizingRule.
						Hashtable<String,Double> valueTable = serverAppSizingTable.get(vm.getVmId());

						long currentCPUdemand = demand.getCPUDemandBenchmark();
						// Growth is applied first, but a target.cpu override replaces the grown
						// value outright: demand 1000 with growth 10 becomes 1100, then target.cpu
						// 800 makes the VM size 800.
						demand.setCPUDemandBenchmark(currentCPUdemand + ((currentCPUdemand * growth)/100));
						vm.setVMSize(demand.getCPUDemandBenchmark());
						vm.setMemSize(demand.getMemDemandMB());
						vm.setVmDiskIODemandMbps(demand.getDiskIODemandMbps());
						vm.setVmNetworkBWDemandMbps(demand.getNetworkBWDemandMbps());

						if(valueTable != null)
						{
							if(valueTable.containsKey("target.cpu"))
							{
								m_logger.info(common.class, "Applying application specific CPU size "
									+ valueTable.get("target.cpu").floatValue() + " for VM with ID = " + vm.getVmId());
								// A target.cpu value of 0 makes the VM fail the size check below,
								// so it is treated as zero demand.
								vm.setVMSize(valueTable.get("target.cpu").floatValue());
							}
							if(valueTable.containsKey("target.memory"))
							{
								m_logger.info(common.class, "Applying application specific memory size "
									+ valueTable.get("target.memory").floatValue() + " for VM with ID = " + vm.getVmId());
								vm.setMemSize(valueTable.get("target.memory").floatValue());
							}
							if(valueTable.containsKey("target.storage"))
							{
								m_logger.info(common.class, "Applying application specific storage IO demand "
									+ valueTable.get("target.storage").floatValue() + " for VM with ID = " + vm.getVmId());

								// longValue truncates the fraction: a target.storage of 12.9
								// becomes 12 Mbps. The same applies to target.network below.
								vm.setVmDiskIODemandMbps(valueTable.get("target.storage").longValue());
							}
							if(valueTable.containsKey("target.network"))
							{
								m_logger.info(common.class, "Applying application specific network bandwidth demand "
									+ valueTable.get("target.network").floatValue() + " for VM with ID = " + vm.getVmId());
								vm.setVmNetworkBWDemandMbps(valueTable.get("target.network").longValue());
							}

						}
					}
					else
					{
						m_logger.warn(common.class, "The VM does not have resource demand (VM ID = " + vm.getVmId() +
							") and will be ignored during placement.");
						vm.setVMSize(-1);
						vm.setMemSize(0);
						vm.setVmDiskIODemandMbps(0);
						vm.setVmNetworkBWDemandMbps(0);
					}
					// The size test runs after the overrides, so an override can move a VM into or
					// out of the zero-demand path.
					if(vm.getVMSize() > 0)
					{
						vms.add(vm);
					}
					else
					{
						pl.numZeroDemandServers++;
						pl.zeroDemandVMs.add(vm);
						// Zero demand VMs are recorded in the target design with
						// target server id -1.
						if (!NetworkCapacityCheck.isNetworkCheckDisabled())
						{
							if(!StorageChecks.isDiskIOCapacityCheckDisabled())
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId(), 0,0);
							}
							else
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId(), 0);
							}

						}
						else
						{
							if(!StorageChecks.isDiskIOCapacityCheckDisabled())
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId(), 0);
							}
							else
							{
								addVMToTargetDesign(-1, 0, 0, 0, vm.getVmId());
							}
						}
					}
				}

			dbi.cleanup(rsServer);
			// Nulled so the finally block does not release the same result set a second time.
			rsServer = null;
		}
		catch (SQLException e)
		{
			// The catches only log and rethrow; cleanup and connection close happen in finally on
			// every path.
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
			throw new TADfDCApiException("CTGCP0100E",
					AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		}
		catch (TADfDCDBException e)
		{
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
			throw new TADfDCApiException("CTGCP0100E",
					AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		}
		finally
		{
			if(rsServer != null)
			{
				dbi.cleanup(rsServer);
			}
			dbi.closeConnection();
		}

		// Data stores are attached after the connection is closed; StorageChecks is used for the
		// lookup.
		allVMs = vms.toArray(new VM[0]);

		//fetch connected data stores for vms
		if(!StorageChecks.isStorageAccessCheckDisabled())
		{
			StorageChecks sc = new StorageChecks();
			List<DataStore> dataStores = null;
			for(VM vm : allVMs)
			{
				dataStores = sc.getVMConnectedDataStores(vm);
				if(dataStores != null)
				{
					vm.addToConnectedDataStores((ArrayList<DataStore>) dataStores);
				}
			}
		}
		m_logger.debug(common.class, "__END loadSourceServersWithRules()__");
		return allVMs;
	}

    /**
     * Checks if is vM already placed.
     * 
     * @param vmId
     *            the vm id
     * @param placedServers
     *            the placed servers
     * @return true, if is vM already placed
     */
    public boolean isVMAlreadyPlaced (long vmId, Hashtable<Long, Long> placedServers)
    {
        // True for any entry under vmId. getPlacedServersFromTargetDesign never stores -1 targets,
        // so a VM whose row has target -1 gives false.
        boolean flag = false;
        if (placedServers.get(new Long(vmId)) != null) flag = true;
        return flag;
    }

    /**
     * Load target servers.
     *
     * @return the node[]
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public Node[] loadTargetServers() throws TADfDCApiException
    {
    	// Each TargetView row becomes a Node. Adapters and storage are loaded first, then capacity
    	// from the catalog, then overheads derived from capacity, and finally consumed capacity
    	// from the target design, so each step uses values set by the earlier ones.
    	m_logger.debug(common.class, "__BEGIN loadTargetServers()__");

        Node[] allTargets = null;
        ArrayList<Node> targets = new ArrayList<Node>();

        //get matched server benchmark table
        m_logger.info(common.class, "Reading matched server benchmark table.");
        // The catalog is read once for all models in TargetView; a model missing from it is looked
        // up singly further down.
        Hashtable<Long, ServerTypeDetailed> MatchedData = readMatchedServerCatalog("TargetView");

        ResultSet rsServer = null;
        ResultSet rsModel = null;

        ArrayList<String> colNames = new ArrayList<String>();
        ArrayList<Clause> clauses = new ArrayList<Clause>();

        colNames.clear();
        // Indexes 1 to 8 below depend on this order. NUMBER_OF_NICS becomes index 9 only when the
        // network check is on.
        colNames.add("Physical_Server_PK");        
        colNames.add("MATCHED_SERVER_CATALOG_PK");
        colNames.add("Num_CPUs");
        colNames.add("Memory_Limit");
        colNames.add("Hypervisor_Type");
        colNames.add("Hypervisor_Version");
        colNames.add("Host_Name");
        colNames.add("CPU_SPEED");
        if(!NetworkCapacityCheck.isNetworkCheckDisabled())
        {
        	colNames.add("NUMBER_OF_NICS");
        }
        if(!NetworkClusterUtils.isVMClusteringConstraintDisabled())
        {
        	colNames.add("SERVER_POOL_NAME");
        }

        try
        {
            dbi.getConnection();
            
            // A null clause list is passed, so no filter is given for TargetView.
            rsServer = dbi.selectRecordSet("TargetView", null, colNames);            
            
            while (rsServer.next())
            {
            	Node target = new Node();
                long modelkey = rsServer.getLong(2);
                long serverId = rsServer.getLong(1);
                int ncores = rsServer.getInt(3);
                target.setNodeId(serverId);
                target.setNumCores(ncores);
                target.setMemCapacity(rsServer.getInt(4));
                String hvType = rsServer.getString(5);
                String hvVersion = rsServer.getString(6);
                target.setName(rsServer.getString(7));                
                target.setCpuSpeed(rsServer.getInt(8));
                if(!NetworkCapacityCheck.isNetworkCheckDisabled())
                {
                	// Adapters must be loaded before the overhead step, because the network
                	// overhead is a percentage of the total adapter bandwidth.
                	target.setNumberOfNetworkAdapters(rsServer.getInt(9));
                	if( target.getNumberOfNetworkAdapters() > 0)
                	{
                		m_logger.info(common.class, "Fetching network adapters details." +
                			"Total network adapters are " + target.getNumberOfNetworkAdapters());
                		// fillNetworkAdaptersDetails uses the connection opened above and appends
                		// each CFG_NIC row for this server to the node.
                		fillNetworkAdaptersDetails(target);
                	}
                }
                
                if (!NetworkClusterUtils.isVMClusteringConstraintDisabled()) {
                	// Read by name, since its index is 9 without NUMBER_OF_NICS and 10 with it. No pool
                	// (NULL) stays "", the name of no target cluster.
                	String poolName = rsServer.getString("SERVER_POOL_NAME");
                	target.setPoolName(poolName == null ? "" : poolName);
                	m_logger.info(common.class, "Pool name for target with ID " + target.getNodeId() + " is "+target.getPoolName());
                }
                //fetch connected data stores to target
                if(!StorageChecks.isStorageAccessCheckDisabled())
    			{
        			// A fresh StorageChecks is created per target; the data stores found are
        			// attached to the node.
        			StorageChecks sc = new StorageChecks();
    				List<DataStore> dataStores = sc.getPhysicalServerAccessibleDataStores(target);
					if(dataStores != null)
					{
						target.addToAccissibleDataStores((ArrayList<DataStore>) dataStores);
					}
    			}
                
                //fetch host bus adapters connected to target
                if(!StorageChecks.isDiskIOCapacityCheckDisabled())
                {
                	// Host bus adapters are attached before the overhead step, which takes disk IO
                	// overhead as a percentage of total disk IO capacity.
                	StorageChecks sc = new StorageChecks();
                	List<HostBusAdapter> hostBusAdapters = sc.getConnectedHostBusAdapters(target);
                	if(hostBusAdapters != null)
					{
						target.addHostBusAdapterToPhysicalServer((ArrayList<HostBusAdapter>) hostBusAdapters);
					}
                }

                // MatchedData is keyed by Matched_Server_Catalog_PK; modelkey is autoboxed for the
                // lookup.
                ServerTypeDetailed sType = MatchedData.get(modelkey);
                if (sType != null)
                {
                    target.setCapacity(sType.getCapacity());
                    target.setPeakPower((int) sType.getMaxPower());
                }
                else
                {
                    // colNames and clauses are reused for the single-model lookup; the outer
                    // TargetView result set is already open and is read by index or name, not
                    // through these lists.
                    colNames.clear();
                    colNames.add("Cpu_Benchmark_Capacity");
                    colNames.add("Max_Power_Watts");

                    clauses.clear();
                    Clause cl1 = new Clause();
                    cl1.field = "Matched_Server_Catalog_PK";
                    cl1.values = new ArrayList<String>();
                    cl1.values.add(new Long(modelkey).toString());
                    clauses.add(cl1);

                    // This query runs while rsServer is still being read, on the same connection.
                    rsModel = dbi.selectRecordSet("ANL_Matched_Server_Catalog",
                            clauses, colNames);
                    if (rsModel.next())
                    {
                    	m_logger.debug(common.class, "Setting capacity for target " + serverId);
                        target.setCapacity(rsModel.getInt(1));
                        target.setPeakPower(rsModel.getInt(2));
                    }
                    else
                    {
                    	// With no catalog row, capacity and peak power are left at the Node's
                    	// defaults.
                    	m_logger.info(common.class, "Matched server benchmark not found for target " + serverId);
                    }
                    dbi.cleanup(rsModel);
                }
                m_logger.info(common.class, "Setting overhead for target " + serverId);
                VirtualizationOverhead virtualizationOverhead =
                    VirtualizationOverhead.getInstance();
                // The overhead entry is chosen by hypervisor type, hypervisor version and core
                // count; a null entry leads to zero overheads.
                VirtualizationOverheadEntry entry = virtualizationOverhead.getOverhead(hvType, hvVersion, ncores);
                if(entry != null)
                {
                	m_logger.info(common.class, "Overhead Entry found for (" +
                    		hvType + "," + hvVersion + "," + ncores
                            + "): " + entry.toString());
                	// Overheads are percentages of capacity: 10 percent CPU on capacity 2000 gives
                	// 200, and 5 percent memory on 65536 MB gives 3276.8 MB.
                	target.setCPUOverhead(entry.getPercentageCPUOverhead()
                            * target.getCapacity() / 100.0f);
                	target.setMemOverhead(entry.getPercentageMemoryOverhead()
                            * target.getMemCapacity() / 100.0f);

					if (!NetworkCapacityCheck.isNetworkCheckDisabled())
					{
						// Uses the adapter bandwidth loaded earlier; a server with no adapters
						// gets whatever total the Node reports for none.
						target.setNetworkBWOverheadMbps(entry.getPercentageNetworkOverhead()
								* target.getTotalNetworkBWCapacityMbps() / 100.0f);
					}
					if (!StorageChecks.isDiskIOCapacityCheckDisabled())
					{
						target.setDiskIOOverheadMbps(entry.getPercentageDiskIOOverhead()
								* target.getTotalDiskIOCapacityMbps() / 100.0f);
					}
                }
                else
                {
                	m_logger.info(common.class, "Target overhead is set to default");
                	target.setCPUOverhead(0);
                	target.setMemOverhead(0);


                	if (!NetworkCapacityCheck.isNetworkCheckDisabled())
                	{
                		target.setNetworkBWOverheadMbps(0);
                	}
                	if (!StorageChecks.isDiskIOCapacityCheckDisabled())
                	{
                		target.setDiskIOOverheadMbps(0);
                	}
                }

                // Must run after capacity, CPU speed and core count are set, since
                // copyVMstoTargetDesign converts VM CPU use into benchmark units with them.
                getConsumedCapacity(target);

                targets.add(target);
            }
            dbi.cleanup(rsServer);
        }
        catch (SQLException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0101E"), e);
        	throw new TADfDCApiException("CTGCP0101E",
					AnalyticsInternationalization.displayValue("CTGCP0101E"), e);
        }
        catch (Exception e)
        {
        	// This broad catch also wraps TADfDCApiException from the helpers, so every failure
        	// reaches the caller as CTGCP0101E.
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0101E"), e);
        	throw new TADfDCApiException("CTGCP0101E",
					AnalyticsInternationalization.displayValue("CTGCP0101E"), e);
        }
        finally
        {
            // The connection opened at the start of the loop is closed on every path.
            dbi.closeConnection();
        }

		m_logger.debug(common.class, "__END loadTargetServers()__");


        allTargets = targets.toArray(new Node[0]);
        return allTargets;
    }

    /**
     * Sets the consumed capacity of the target.
     * 
     * @param target
     *            the target
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public void getConsumedCapacity(Node target) throws TADfDCApiException
    {
    	// A target without the Type=Source tag is marked target-only, and its existing VMs are
    	// first copied into the target design. Both kinds then sum their target-design rows, so
    	// the copy must come before the sum.
    	m_logger.debug(common.class, "__BEGIN getConsumedCapacity()__");
        //This will tell whether target is existing source or Target Only server
        if (!checkIfSourceServer(target.getNodeId()))
        {
        	m_logger.info(common.class, "Calculating initial consumed capacity for Target Only server " + target.getNodeId());
        	target.setTargetOnly(true);
        	copyVMstoTargetDesign(target);
        }
        else
        {
        	target.setTargetOnly(false);
        }

        getConsumedCapacityFromTargetDesign(target);
        m_logger.debug(common.class, "__END getConsumedCapacity()__");

    }
    
    /**
     * Gets the VMs placed on the target server.
     * 
     * @param targetServerId
     *            the target server id
     * @return the ids of the placed VMs
     * @throws TADfDCApiException
     *             the t adfdc api exception
     * @throws SQLException
     * @throws TADfDCDBException
     */
    public ArrayList<Long> getAllPlacedVMs(Long targetServerId) throws TADfDCApiException, TADfDCDBException, SQLException
    {
    	// Returns SOURCE_SERVER_ID for every target-design row of the target; this includes -1
    	// when storePlacement has written an overhead row for it.
    	m_logger.info(common.class, "Reading target design to get placed VMs on target server with id " + targetServerId);
    	ResultSet rsServer = null;
    	ArrayList<String> cols = new ArrayList<String>();
    	ArrayList<Clause> clauses = new ArrayList<Clause>();
    	cols.add("SOURCE_SERVER_ID");

    	clauses.clear();
        Clause cl1 = new Clause();
        cl1.field = "TARGET_SERVER_ID";
        cl1.values = new ArrayList<String>();
        cl1.values.add(targetServerId.toString());
        clauses.add(cl1);
        ArrayList<Long> placedVMs = new ArrayList<Long>();

        try
        {
            // Opens its own connection; cleanup and close in finally run even when the query
            // throws, and exceptions propagate unwrapped.
            dbi.getConnection();
            rsServer = dbi.selectRecordSet("ANL_Target_Design", clauses, cols);
            while (rsServer.next())
            {
            	long vmID = rsServer.getLong(1);
            	placedVMs.add(vmID);
            }
        }
    	finally
    	{
    		dbi.cleanup(rsServer);
	        dbi.closeConnection();
    	}
    	return placedVMs;
    }    

    /**
     * Gets the consumed capacity from target design.
     * 
     * @param target
     *            the target
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public void getConsumedCapacityFromTargetDesign(Node target) throws TADfDCApiException
    {
    	// Opens no connection, so the caller must hold one open; loadTargetServers does. The sums
    	// are added to the node's current used capacity.
    	m_logger.debug(common.class, "__BEGIN getConsumedCapacityFromTargetDesign()__");
    	m_logger.info(common.class, "Reading target design to set consumed capacity for placed VMs on target server with id " + target.getNodeId());
    	ArrayList<String> cols = new ArrayList<String>();
    	ArrayList<Clause> clauses = new ArrayList<Clause>();
    	// Network and disk IO columns are requested only when their checks are on, and later read
    	// by name because their positions depend on which were added.
    	cols.add("SOURCE_SERVER_ID");
    	cols.add("CPU_BENCHMARK_CAPACITY_REQ");
    	cols.add("MEM_CAPACITY_REQ_MB");
    	if(!NetworkCapacityCheck.isNetworkCheckDisabled())
    	{
    		cols.add("NET_BW_REQ_MBPS");
    	}
    	if(!StorageChecks.isDiskIOCapacityCheckDisabled())
    	{
    		cols.add("DISK_IO_REQ_MBPS");
    	}

    	clauses.clear();
        Clause cl1 = new Clause();
        cl1.field = "TARGET_SERVER_ID";
        cl1.values = new ArrayList<String>();
        cl1.values.add(new Long(target.getNodeId()).toString());
        clauses.add(cl1);
        
        // Requirements are summed as int; getInt truncates any fractional column value.
        int cpuTotal = 0;
        int memTotal = 0;
        int netTotal = 0;
        int diskIOTotal = 0;
        try
        {
            ResultSet rsServer = dbi.selectRecordSet("ANL_Target_Design", clauses, cols);            
            while (rsServer.next())
            {
                long vmID = rsServer.getLong(1);
                // Rows with SOURCE_SERVER_ID -1 hold a target's overheads, which the Node keeps
                // separately, so they are kept out of used capacity.
                if (vmID >= 0)
                {
                	cpuTotal += rsServer.getInt(2);
                	memTotal += rsServer.getInt(3);
                	if(!NetworkCapacityCheck.isNetworkCheckDisabled())
                	{
                		netTotal += rsServer.getInt("NET_BW_REQ_MBPS");
                	}
                	if(!StorageChecks.isDiskIOCapacityCheckDisabled())
                	{
                		diskIOTotal += rsServer.getInt("DISK_IO_REQ_MBPS");
                	}
                }
            }
            
            dbi.cleanup(rsServer);
            
            // Adds to the existing used capacity: a node at 0 with rows of 300 and 200 ends at
            // 500, and calling again for the same node would add 500 more.
            float cpucap = target.getUsedCPUCapacity() + cpuTotal;
            float memcap = target.getUsedMemCapacity() + memTotal;
            float netcap = 0;
            if(!NetworkCapacityCheck.isNetworkCheckDisabled())
            {
            	netcap = target.getUsedNetworkBWCapacity() + netTotal;
            }
            
            float diskIOCap = 0;
            if(!StorageChecks.isDiskIOCapacityCheckDisabled())
            {
            	diskIOCap = target.getUsedDiskIOCapacity() + diskIOTotal;
            }
            
            
            
            target.setUsedCPUCapacity(cpucap);
            target.setUsedMemCapacity(memcap);
            if(!NetworkCapacityCheck.isNetworkCheckDisabled())
            {
            	target.setUsedNetworkBWCapacity(netcap);
            }
            if(!StorageChecks.isDiskIOCapacityCheckDisabled())
            {
            	target.setUsedDiskIOCapacity(diskIOCap);
            }
        }
        catch (SQLException e)
        {
        	// Database failures are rethrown as CTGCP0102E.
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0102E"), e);
        	throw new TADfDCApiException("CTGCP0102E",
					AnalyticsInternationalization.displayValue("CTGCP0102E"), e);
        }
        catch (TADfDCDBException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0102E"), e);
        	throw new TADfDCApiException("CTGCP0102E",
					AnalyticsInternationalization.displayValue("CTGCP0102E"), e);
        }
    	m_logger.debug(common.class, "__END getConsumedCapacityFromTargetDesign()__");
    }

    /**
     * Check if source server.
     * 
     * @param key
     *            the key
     * @return true, if successful
     * @throws TADfDCApiException
     * 			the t adfdc api exception       
     */
    private boolean checkIfSourceServer(long key) throws TADfDCApiException
    {
        // True only when the server's tags list TAG_VALUE_SOURCE under TAG_TYPE_TYPE; a server
        // with no such tag type gives false.
        boolean result = false;

		try
		{
			TagManipulation t = new TagManipulation();
			Map<String, List<String>> tags = t.getTagsForServer(key);
			List<String> values = tags.get(TAG_TYPE_TYPE);
			if (values != null && values.contains(TAG_VALUE_SOURCE)) {
			    result = true;
			}
		} catch (TADfDCConfigurationException e) {
			m_logger.error(common.class, e.getMessage(), e);
			// Configuration errors from TagManipulation keep their own error code and data when
			// rewrapped.
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e,e.getData());
		}

        return result;
    }

	/**
	 * Resolves the VM's current host from CFG_VIRTUAL_MACHINE and checks that host's tags; uses
	 * the caller's open connection.
	 */
	private boolean checkIfVMOnSourceServer(long key) throws TADfDCApiException, TADfDCDBException, SQLException
    {
        long targetServer = getTargetServerIdForVM(key);
        return checkIfSourceServer(targetServer);
    }

	/**
	 * Returns -1 when the VM has no CFG_VIRTUAL_MACHINE row; with several rows the last one read
	 * wins. The caller must hold the connection open.
	 */
	private long getTargetServerIdForVM (long key) throws TADfDCApiException, TADfDCDBException, SQLException
    {
        ArrayList<Clause> clauses = new ArrayList<Clause>();
        ArrayList<String> cols = new ArrayList<String>();
        long targetServerId = -1;
        cols.add("PHYSICAL_SERVER_PK");
        Clause cl1 = new Clause();
        cl1.field = "VIRTUAL_MACHINE_PK";
        cl1.values = new ArrayList<String>();
        cl1.values.add("" + key);
        clauses.add(cl1);
        ResultSet rs = dbi.selectRecordSet("CFG_VIRTUAL_MACHINE", clauses, cols);
        while (rs.next())
        {
            targetServerId = rs.getLong(1);
        }
        dbi.cleanup(rs);
        return targetServerId;
    }

    /**
     * Copies the VMs of the target server to the target design.
     * 
     * @param target
     *            the target
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public void copyVMstoTargetDesign(Node target) throws TADfDCApiException
    {
    	// Writes a target-design row for each VM currently on the target in CFG_VIRTUAL_MACHINE,
    	// using measured demand where present and reservations otherwise. Uses the caller's
    	// connection.
    	m_logger.debug(common.class, "__BEGIN copyVMstoTargetDesign()__");
		ArrayList<String> cols = new ArrayList<String>();
		ArrayList<GenericClause> clauses = new ArrayList<GenericClause>();

		// "MAXIMUM" in any letter case selects the max reservation columns; any other value
		// selects the min columns.
		if(m_analyticsConfig.getProperty(PLACEMENT_RESERVATION_PROPERTY).equalsIgnoreCase("MAXIMUM"))
		{
			m_logger.info(common.class, "Using maximum reservation for CPU and Memory");
			cols.add("CPU_MAX");
			cols.add("MEMORY_MAX");
		}
		else
		{
			m_logger.info(common.class, "Using minimum reservation for CPU and Memory");
			cols.add("CPU_MIN");
			cols.add("MEMORY_MIN");
		}
		// VIRTUAL_MACHINE_PK is column 3, read by index when each row is written.
		cols.add("VIRTUAL_MACHINE_PK");

    	clauses.clear();
    	GenericClause cl1 = new GenericClause(); 
        cl1.field = "PHYSICAL_SERVER_PK";
        cl1.values = new ArrayList<String>();
        cl1.values.add(new Long(target.getNodeId()).toString());
        cl1.operator = "=";
        clauses.add(cl1);        

        int cpuTotalCores = 0;
        int memTotalMB = 0;
        float networkTotalMbps = 0f;
        float diskIOTotalMbps = 0f;
        try
        {
        	// VM demands are fetched only when network or disk IO checks are on; the map is read
        	// only under those same checks.
        	Hashtable<Long, GUIDemand> allVMsDemand = null;
        	if(!NetworkCapacityCheck.isNetworkCheckDisabled() || !StorageChecks.isDiskIOCapacityCheckDisabled())
        	{
        		allVMsDemand = StorageChecks.fetchVMResourceDemands();
        	}

			ResultSet rsServer = dbi.selectGenericRecordSet("CFG_VIRTUAL_MACHINE", clauses, cols);            
	        while (rsServer.next())
	        {
        		int cpuUtilization = 0;
        		int memoryUtilization = 0;

        		// Columns 1 and 2 are the reservations chosen above.
        		int cpuReservation = rsServer.getInt(1);
        		int memoryReservation = rsServer.getInt(2);
        		int cpuUsage = 0;
        		int memoryUsage = 0;

        		//read from resource demand
        		cols.clear();
        		// cols and clauses are reused for a per-VM query on ANL_RESOURCE_DEMAND; the outer
        		// result set is already open and is read by index or name.
        		cols.add("CPU_DEMAND_PERCENTAGE");
        		cols.add("MEMORY_DEMAND_PERCENTAGE");

            	clauses.clear();
            	cl1 = new GenericClause(); 
                cl1.field = "SERVER_PK";
                cl1.values = new ArrayList<String>();
                cl1.values.add(rsServer.getString("VIRTUAL_MACHINE_PK"));
                cl1.operator = "=";
                clauses.add(cl1);
                ResultSet rs = dbi.selectGenericRecordSet("ANL_RESOURCE_DEMAND", clauses, cols);
                if (rs != null && rs.next())
                {
                	cpuUsage = rs.getInt("CPU_DEMAND_PERCENTAGE");
                	memoryUsage = rs.getInt("MEMORY_DEMAND_PERCENTAGE");
                	// Non-positive usage falls back to the reservation: usage 0 with reservation
                	// 2000 uses 2000, while usage 1500 uses 1500.
                	if(cpuUsage <=0)
                	{
                		cpuUtilization = cpuReservation;
                	}
                	else
                	{
                		cpuUtilization = cpuUsage;
                	}
                	if(memoryUsage <= 0)
                	{
                		memoryUtilization = memoryReservation;
                	}
                	else
                	{
                		memoryUtilization = memoryUsage;
                	}
                	cpuTotalCores = cpuTotalCores + cpuUtilization;
                	memTotalMB = memTotalMB + memoryUtilization;
                	
                }
                else
                {
                	m_logger.warn(common.class, "CPU usage and Memory Usage data not available for server "+target.getNodeId() +". "
                		+ "Using Memory Limit and CPU Limit from CFG_VIRTUAL_MACHINE");

                	// Without a demand row, both CPU and memory use the reservations.
                	cpuUtilization = cpuReservation;
                	cpuTotalCores = cpuTotalCores + cpuReservation;
                	memoryUtilization = memoryReservation;
                	memTotalMB = memTotalMB + memoryReservation;
                }
                if (rs != null)
                {
                	dbi.cleanup(rs);
                }

                // The demand map is keyed by VIRTUAL_MACHINE_PK (column 3).
                if(!NetworkCapacityCheck.isNetworkCheckDisabled())
                {
                	// Each VM's own demand is passed to addVMToTargetDesign, not a running sum
                	// across VMs. A VM without a demand entry passes 0.
                	GUIDemand vmDemand = allVMsDemand.get(rsServer.getLong(3));
                	networkTotalMbps = (vmDemand == null) ? 0f : vmDemand.getNetworkBWDemandMbps();
                }
                if(!StorageChecks.isDiskIOCapacityCheckDisabled())
                {
                	GUIDemand vmDemand = allVMsDemand.get(rsServer.getLong(3));
                	diskIOTotalMbps = (vmDemand == null) ? 0f : vmDemand.getDiskIODemandMbps();
                }
                
                if(!NetworkCapacityCheck.isNetworkCheckDisabled())
                {
                	if(!StorageChecks.isDiskIOCapacityCheckDisabled())
                	{
                		// CPU use is scaled to benchmark units and rounded up: 1500 / (2500 MHz x
                		// 4 cores) x 8000 = 1200, and 1501 gives 1200.8, which becomes 1201. With
                		// speed or cores at 0, the float division yields infinity or NaN, which
                		// the int cast turns into Integer.MAX_VALUE or 0.
                		addVMToTargetDesign(target.getNodeId(), (int) ( Math.ceil((float)cpuUtilization / (float)(target.getCpuSpeed() * target.getNumCores())
	                       * target.getCapacity())), memoryUtilization,
	                       target.getCapacity(), rsServer.getLong(3), networkTotalMbps, diskIOTotalMbps);

                	}
                	else
                	{
                		// Only the network value is passed when disk IO checks are off.
                		addVMToTargetDesign(target.getNodeId(), (int) ( Math.ceil((float)cpuUtilization / (float)(target.getCpuSpeed() * target.getNumCores())
 	                       * target.getCapacity())), memoryUtilization,
 	                       target.getCapacity(), rsServer.getLong(3), networkTotalMbps);
                	}
                }
                else
                {
                	if(!StorageChecks.isDiskIOCapacityCheckDisabled())
                	{
                		// Only the disk IO value is passed when network checks are off;
                		// addVMToTargetDesign writes it to the enabled column.
                		addVMToTargetDesign(target.getNodeId(), (int) ( Math.ceil((float)cpuUtilization / (float)(target.getCpuSpeed() * target.getNumCores())
	                       * target.getCapacity())), memoryUtilization,
	                       target.getCapacity(), rsServer.getLong(3), diskIOTotalMbps);

                	}
                	else
                	{
                		addVMToTargetDesign(target.getNodeId(), (int) ( Math.ceil((float)cpuUtilization / (float)(target.getCpuSpeed() * target.getNumCores())
	                       * target.getCapacity())), memoryUtilization,
	                       target.getCapacity(), rsServer.getLong(3));                		
                	}
                }
	        }
	        // Per-VM result sets are released inside the loop; this releases the outer one.
	        dbi.cleanup(rsServer);
        }
        catch (SQLException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
        	throw new TADfDCApiException("CTGCP0103E",
					AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
        }
        catch (TADfDCDBException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
			throw new TADfDCApiException("CTGCP0103E",
					AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
        }
		m_logger.debug(common.class, "__END copyVMstoTargetDesign()__");

    }

    /**
     * Inserts a row for sourceServerId if none exists; otherwise it may update a placeholder row.
     * Trailing values: two means network then disk IO, one goes to whichever of the two checks is
     * enabled, none writes neither. Uses the caller's connection.
     */
    public void addVMToTargetDesign(long targetServerId,
            float cpuBenchmarkCapacityRequirement, int memCapacityReqMB,
            float targetCPUBenchmarkCap, long sourceServerId, float... networkBWCapacityReqMbps) throws TADfDCApiException
    {
    	try
		{
	        ArrayList<Clause> clauses = new ArrayList<Clause>();
	        ArrayList<String> colNames = new ArrayList<String>();

	        colNames.add("Target_Design_PK");
	        colNames.add("TARGET_SERVER_ID");

			Clause cl1 = new Clause();
			cl1.field = "SOURCE_SERVER_ID";
			cl1.values = new ArrayList<String>();
			cl1.values.add(new Long(sourceServerId).toString());
			clauses.add(cl1);

			// Looks for any existing row for this source server; SOURCE_SERVER_ID is treated as
			// one row per VM.
			ResultSet rsServer = dbi.selectRecordSet("ANL_TARGET_DESIGN",
					clauses, colNames);

			if (!rsServer.next())
			{
				dbi.cleanup(rsServer);
				ArrayList<String> colData = new ArrayList<String>();

				colNames = new ArrayList<String>();
				colNames.clear();
				colNames.add("TARGET_SERVER_ID");
				colNames.add("CPU_BENCHMARK_CAPACITY_REQ");
				colNames.add("MEM_CAPACITY_REQ_MB");
				
				// Two values fill both columns in the order network, disk IO. The callers in this
				// class pass one value only when exactly one check is on, so one column is added.
				if(networkBWCapacityReqMbps.length == 2)
				{
					colNames.add("NET_BW_REQ_MBPS");
					colNames.add("DISK_IO_REQ_MBPS");
				}
				else if(networkBWCapacityReqMbps.length == 1)
				{
					if(!NetworkCapacityCheck.isNetworkCheckDisabled())
	                {
	                	colNames.add("NET_BW_REQ_MBPS");
	                }					
					if(!StorageChecks.isDiskIOCapacityCheckDisabled())
	                {
	                	colNames.add("DISK_IO_REQ_MBPS");
	                }					
				}
				colNames.add("TARGET_CPU_BENCHMARK_CAP");
				colNames.add("SOURCE_SERVER_ID");
				colData.clear();
				// colData must follow colNames exactly: target, CPU, memory, optional
				// network/disk, target capacity, source.
				colData.add(new Long(targetServerId).toString());
				colData.add(new Integer(
						(int) cpuBenchmarkCapacityRequirement).toString());
				colData.add(new Integer(memCapacityReqMB).toString());
				if(networkBWCapacityReqMbps.length == 2)
				{
					colData.add(new Integer(
							(int) networkBWCapacityReqMbps[0]).toString());
					colData.add(new Integer(
							(int) networkBWCapacityReqMbps[1]).toString());
				}
				else if (networkBWCapacityReqMbps.length == 1)
				{
					colData.add(new Integer(
							(int) networkBWCapacityReqMbps[0]).toString());
				}					
				colData.add(new Integer(
						(int) targetCPUBenchmarkCap).toString());
				colData.add(new Long(sourceServerId).toString());
				m_logger.info(common.class, "Adding VM with Id " + sourceServerId + " to target design with target server as "+ targetServerId);
				dbi.insertRecordSet("ANL_TARGET_DESIGN", colData,
					colNames);

			} else
			{
                // An existing row changes only when the VM's host is Source-tagged, the stored
                // target is -1 and the new target is not -1. This fills in a zero-demand
                // placeholder once the VM is placed and leaves rows with a real target alone.
                if (checkIfVMOnSourceServer(sourceServerId))
                {
                    Long existingTargetServerId = new Long(rsServer.getLong(2));
                    m_logger.info(common.class, "Entry for VM with Id " + sourceServerId +
                            " exists in target design with target server id = "+ existingTargetServerId);
                    
                    if ((existingTargetServerId.longValue() == -1) && (targetServerId != -1))
                    {
                    	clauses = new ArrayList<Clause>();
                    	ArrayList<String> cols = new ArrayList<String>();
                    	Clause clause1 = new Clause();
                    	clause1.field = "Target_Design_PK";
                    	clause1.values = new ArrayList<String>();
                    	clause1.values.add(new Long(rsServer.getLong(1)).toString());
                      	clauses.add(clause1);
                      	// Entries here are "COLUMN=value" assignment strings rather than bare
                      	// column names.
                      	cols.add("TARGET_SERVER_ID="+new Long(targetServerId).toString());
                      	cols.add("CPU_BENCHMARK_CAPACITY_REQ="+new Integer((int)cpuBenchmarkCapacityRequirement).toString());
                      	cols.add("MEM_CAPACITY_REQ_MB="+new Integer(memCapacityReqMB).toString());
                      	if(networkBWCapacityReqMbps.length == 2)
    					{
                      		cols.add("NET_BW_REQ_MBPS="+new Integer((int) networkBWCapacityReqMbps[0]).toString());
    						cols.add("DISK_IO_REQ_MBPS="+new Integer((int) networkBWCapacityReqMbps[1]).toString());
    					}
    					else if (networkBWCapacityReqMbps.length == 1)
    					{
    						if(!NetworkCapacityCheck.isNetworkCheckDisabled())
    		                {
    							cols.add("NET_BW_REQ_MBPS="+new Integer((int) networkBWCapacityReqMbps[0]).toString());    		                	
    		                }
    						if(!StorageChecks.isDiskIOCapacityCheckDisabled())
    		                {
    							// With one value and disk IO on, that same value goes to
    							// DISK_IO_REQ_MBPS.
    							cols.add("DISK_IO_REQ_MBPS="+new Integer((int) networkBWCapacityReqMbps[0]).toString());    		                	    		                	
    		                }
    					}
                      	cols.add("TARGET_CPU_BENCHMARK_CAP="+new Integer((int)targetCPUBenchmarkCap).toString());
                      	
                      	m_logger.info(common.class, "Updating VM with Id " + sourceServerId 
                              + " in target design with target server as "+  targetServerId);
                      	
                      	dbi.updateRecordSet("ANL_TARGET_DESIGN", clauses, cols);
                    }
                }
                // Released on both the unchanged and updated paths of the existing-row branch.
                dbi.cleanup(rsServer);
			}
		}
		catch (TADfDCDBException e)
		{
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
			throw new TADfDCApiException("CTGCP0103E",
					AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
		}
		catch (SQLException e)
		{
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
			throw new TADfDCApiException("CTGCP0103E",
					AnalyticsInternationalization.displayValue("CTGCP0103E"), e);
		}
    }

    /**
     * Store placement.
     *
     * @param currAlloc
     *            the curr alloc
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public void storePlacement(VMAllocation[] currAlloc) throws TADfDCApiException
    {
    	// For each allocation it writes rows for newly placed VMs, then makes sure the target has
    	// one overhead row with SOURCE_SERVER_ID -1. Opens and closes its own connection, which
    	// addVMToTargetDesign uses.
    	m_logger.debug(common.class, "__BEGIN storePlacement()__");
    	try
		{

	        dbi.getConnection();

	        for (int i=0; i<currAlloc.length; i++)
	        {
	            for (int j=0; j<currAlloc[i].getAllocatedVMs().length; j++)
	            {
                    // Only VMs still at target -1 are written; pinned VMs keep their existing
                    // target and row.
                    if (currAlloc[i].getAllocatedVMs()[j].getTargetServerId() == -1)
                    {
    					if(!NetworkCapacityCheck.isNetworkCheckDisabled())
                    	{
                    		if(!StorageChecks.isDiskIOCapacityCheckDisabled())
    	    				{
                    			// VM sizes are cast to int before being passed as float, so 1150.7
                    			// is stored as 1150.
                    			addVMToTargetDesign(currAlloc[i].getServer().getNodeId(),
    		                           (int) currAlloc[i].getAllocatedVMs()[j].getVMSize
    		                           (), (int) currAlloc[i].getAllocatedVMs()[j].getMemSize
    		                       								(), currAlloc[i].server.getCapacity(),
    		                           					currAlloc[i].getAllocatedVMs()[j].getVmId(),
    		                           					(int) currAlloc[i].getAllocatedVMs()[j].getVmNetworkBWDemandMbps(),
    		                           					(int) currAlloc[i].getAllocatedVMs()[j].getVmDiskIODemandMbps());
    	    				}
    						else
    						{
    							addVMToTargetDesign(currAlloc[i].getServer().getNodeId(),
    		                           (int) currAlloc[i].getAllocatedVMs()[j].getVMSize
    		                           (), (int) currAlloc[i].getAllocatedVMs()[j].getMemSize
    		                       								(), currAlloc[i].server.getCapacity(),
    		                           					currAlloc[i].getAllocatedVMs()[j].getVmId(),
    		                           					(int) currAlloc[i].getAllocatedVMs()[j].getVmNetworkBWDemandMbps());
    							
    						}
                    	}
                    	else
                    	{
                    		if(!StorageChecks.isDiskIOCapacityCheckDisabled())
    	    				{
    	    					addVMToTargetDesign(currAlloc[i].getServer().getNodeId(),
    			                           (int) currAlloc[i].getAllocatedVMs()[j].getVMSize
    			                           (), (int) currAlloc[i].getAllocatedVMs()[j].getMemSize
    			                       								(), currAlloc[i].server.getCapacity(),
    			                           					currAlloc[i].getAllocatedVMs()[j].getVmId(),
    			                           					(int) currAlloc[i].getAllocatedVMs()[j].getVmDiskIODemandMbps());
    	    				}
    						else
    						{
    							addVMToTargetDesign(currAlloc[i].getServer().getNodeId(),
    									(int) currAlloc[i].getAllocatedVMs()[j].getVMSize
    		                        	(), (int) currAlloc[i].getAllocatedVMs()[j].getMemSize
    		                        							(), currAlloc[i].server.getCapacity(),
    		                                    currAlloc[i].getAllocatedVMs()[j].getVmId());
    						}
                    	}
                    }

	            }

	            // Runs once per target that received VMs; the select below makes sure a target
	            // never gets a second overhead row.
	            if (currAlloc[i].getAllocatedVMs().length > 0)
	            {
	                ArrayList<Clause> clauses = new ArrayList<Clause>();
	                ArrayList<String> colNames = new ArrayList<String>();
	                colNames.add("Target_Design_PK");

	                Clause cl1 = new Clause();
	                cl1.field = "TARGET_SERVER_ID";
	                cl1.values = new ArrayList<String>();
	                cl1.values.add(new Long(currAlloc[i].getServer().getNodeId()).toString());
	                clauses.add(cl1);
	                cl1 = new Clause();
	                cl1.field = "SOURCE_SERVER_ID";
	                cl1.values = new ArrayList<String>();
	                // SOURCE_SERVER_ID -1 marks the overhead row;
	                // getConsumedCapacityFromTargetDesign skips it by its negative id.
	                cl1.values.add("-1");
	                clauses.add(cl1);
	                ResultSet rsServer = dbi.selectRecordSet("ANL_TARGET_DESIGN", clauses, colNames);
	                try {
		                if (!rsServer.next())
		                {
		                    ArrayList<String> colData = new ArrayList<String>();

		                    colNames = new ArrayList<String>();
		                    colNames.add("TARGET_SERVER_ID");
		                    colNames.add("CPU_BENCHMARK_CAPACITY_REQ");
		                    colNames.add("MEM_CAPACITY_REQ_MB");
		                    if(!NetworkCapacityCheck.isNetworkCheckDisabled())
			                {
			                	colNames.add("NET_BW_REQ_MBPS");
			                }
		                    if(!StorageChecks.isDiskIOCapacityCheckDisabled())
			                {
			                	colNames.add("DISK_IO_REQ_MBPS");
			                }
		                    colNames.add("TARGET_CPU_BENCHMARK_CAP");
		                    colNames.add("SOURCE_SERVER_ID");
		                    colData.add(new Long(currAlloc[i].getServer().getNodeId()).toString());
		                    // The row stores the node's overheads truncated to int, in the same
		                    // column order as colNames.
		                    colData.add(new Integer((int) currAlloc[i].getServer().getCPUOverhead()).toString());
		                    colData.add(new Integer((int) currAlloc[i].getServer().getMemOverhead()).toString());
		                    if(!NetworkCapacityCheck.isNetworkCheckDisabled())
			                {		                    
		                    	colData.add(new Integer((int)currAlloc[i].getServer().getNetworkBWOverheadMbps()).toString());
			                }
		                   if(!StorageChecks.isDiskIOCapacityCheckDisabled())
			                {
		                    	colData.add(new Integer((int) currAlloc[i].getServer().getDiskIOOverheadMbps()).toString());
			                }
		                    colData.add(new Integer((int) currAlloc[i].server.getCapacity()).toString());
		                    colData.add("-1");
		                    dbi.insertRecordSet("ANL_TARGET_DESIGN", colData, colNames);
		                }
	                } catch (SQLException e) {
	        			// A result set read failure here is reported as CTGCP0104E, like the
	        			// database errors below.
	        			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0104E"), e);
	        			throw new TADfDCApiException("CTGCP0104E",
	        					AnalyticsInternationalization.displayValue("CTGCP0104E"), e);
	                }
	                dbi.cleanup(rsServer);
	            }


	        }
		} catch (TADfDCDBException e) {
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0104E"), e);
			throw new TADfDCApiException("CTGCP0104E",
					AnalyticsInternationalization.displayValue("CTGCP0104E"), e);
		}
		finally
		{
	        // Closed on every path, including the rethrow paths.
	        dbi.closeConnection();
		}
    	m_logger.debug(common.class, "__END storePlacement()__");

    }

    /**
	 * Read resource demand.
	 *
	 * @return the hashtable
	 * @throws TADfDCApiException
	 *             the t adfdc api exception
	 */
	public Hashtable<Long, GUIDemand> readResourceDemand() throws TADfDCApiException
    {
		// Reads every ANL_Resource_Demand row into a map keyed by SERVER_PK; opens and closes its
		// own connection.
		m_logger.debug(common.class, "__BEGIN readResourceDemand()__");
		m_logger.info(common.class, "Reading resource demand");

		Hashtable<Long, GUIDemand> demandData = new Hashtable<Long, GUIDemand>();

        ArrayList<String> colNames = new ArrayList<String>();
        ArrayList<Clause> clauses = new ArrayList<Clause>();
        try
        {
            dbi.getConnection();

            colNames.clear();
            colNames.add("CPU_DEMAND_PERCENTAGE");
            colNames.add("CPU_DEMAND_BENCHMARK");
            colNames.add("MEMORY_DEMAND_PERCENTAGE");
            colNames.add("MEMORY_DEMAND_MB");
            colNames.add("DISK_DEMAND_MBPS");
            colNames.add("NETWORK_DEMAND_MBPS");
            colNames.add("SERVER_PK");

            clauses.clear();
            // The clause list is empty, so no filter is passed.
            ResultSet rsDemand = dbi.selectRecordSet("ANL_Resource_Demand", clauses, colNames);

            boolean flagDemand = false;
            while (rsDemand.next())
            {
                flagDemand = true;
                int cpuPcnt = rsDemand.getInt(1);
                long benchmarkCpu = rsDemand.getLong(2);
                int memPcnt = rsDemand.getInt(3);
                long memMB = rsDemand.getLong(4);
                long diskIO = rsDemand.getLong(5);
                long netIO = rsDemand.getLong(6);
                long serverKey = rsDemand.getLong(7);

                // calculate demand in MB from demand percentage
                long memMBDemand = (memMB * memPcnt) / 100;

				// Memory demand is capacity times percent, truncated: 8192 MB at 50 percent gives
				// 4096 MB, and 1000 MB at 33 percent gives 330 MB. The int cast could wrap for
				// values above the int range.
				GUIDemand demand = new GUIDemand("", serverKey, cpuPcnt,
						benchmarkCpu, (int) memMBDemand, memMB, diskIO,
						netIO, benchmarkCpu, memPcnt);

                // A repeated SERVER_PK replaces the earlier entry.
                demandData.put(new Long(serverKey), demand);
            }

            dbi.cleanup(rsDemand);

            // An empty table only logs a warning; callers get an empty map and every VM then falls
            // into the no-demand path.
            if (!flagDemand)
            {
                m_logger.warn(common.class, "ResourceDemand table is empty");
            }
        }
        catch (SQLException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
			throw new TADfDCApiException("CTGCP0100E",
					AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
        }
        catch (TADfDCDBException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
        	throw new TADfDCApiException("CTGCP0100E",
					AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		}
        finally
        {
            dbi.closeConnection();
        }

        m_logger.debug(common.class, "Read ResourceDemand successfully");
        m_logger.debug(common.class, "__END readResourceDemand()__");
        return demandData;
    }
    
	/**
	 * Gets the list of servers and the utilization target for them
	 * 
	 * @return the list of servers and the utilization target for them
	 * @throws TADfDCApiException
	 *             the t adfdc api exception
	 */
	public Hashtable<Long, Integer> getServerListUtilizationRule() throws TADfDCApiException
	{
		// Maps HashKey server keys to the integer HashValue of Utilization rules;
		// loadSourceServersWithRules uses these as growth percents.
		m_logger.debug(common.class, "__BEGIN getServerListUtilizationRule()");

		Hashtable<Long, Integer> serverUtilTable = new Hashtable<Long, Integer>();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause cl1 = new Clause();

		try
		{
			dbi.getConnection();

			colNames.clear();
			colNames.add("HashKey");
			colNames.add("HashValue");

			clauses.clear();
			cl1.field = "RuleType";
			cl1.values = new ArrayList<String>();
			// The quotes make the value a string literal in the clause.
			cl1.values.add("'Utilization'");

			clauses.add(cl1);

			ResultSet rsServer = dbi.selectDistinctRecordSet("RuleOutput",
					clauses, colNames);

			while (rsServer.next())
			{
				// With several distinct values for one server, the last row read wins.
				serverUtilTable.put(new Long(rsServer.getLong(1)), new Integer(
						rsServer.getInt(2)));
				m_logger.debug(common.class, "Server Id = " + rsServer.getLong(1)
						+ "    Util limit = " + rsServer.getInt(2));
			}

			dbi.cleanup(rsServer);
		} catch (SQLException e) {
			m_logger.error(common.class, "getServerListUtilizationRule() failed", e);
			// SQL errors are wrapped as they are; DB errors keep their code and data.
			throw new TADfDCApiException(e);
		} catch (TADfDCDBException e) {
			m_logger.error(common.class, "getServerListUtilizationRule() failed", e);
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e,e.getData());
		} finally {
			dbi.closeConnection();
		}
		dbi.closeConnection();

		m_logger.debug(common.class, "__BEGIN getServerListUtilizationRule()__");
		return serverUtilTable;
	}

	/**
	 * Gets the list of servers and their application sizing values
	 *
	 * @return the application sizing values per server, keyed by target field
	 * @throws TADfDCApiException
	 *             the t adfdc api exception
	 */
	public Hashtable<Long, Hashtable<String,Double>> getServerListForApplicationsizingRule() throws TADfDCApiException
	{
		// Builds a per-server table of Application Sizing values keyed
		// "TARGET_TABLE.TARGET_FIELD", such as the target.cpu, target.memory, target.storage and
		// target.network keys read by loadSourceServersWithRules.
		m_logger.debug(common.class, "__BEGIN getServerListForApplicationsizingRule()");

		Hashtable<Long, Hashtable<String,Double>> serverUtilTable = new Hashtable<Long, Hashtable<String,Double>>();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause cl1 = new Clause();

		try
		{
			dbi.getConnection();

			colNames.clear();
			colNames.add("HashKey");
			colNames.add("TARGET_TABLE");
			colNames.add("TARGET_FIELD");
			colNames.add("HashValue");

			clauses.clear();
			cl1.field = "RuleType";
			cl1.values = new ArrayList<String>();
			cl1.values.add("'Application Sizing'");

			clauses.add(cl1);

			ResultSet rsServer = dbi.selectDistinctRecordSet("RuleOutput",
					clauses, colNames);

			while (rsServer.next())
			{
				String key = null;
				Hashtable<String,Double> valueTable = null;
				Long serverKey = new Long(rsServer.getLong(1));
				// A NULL table or field name becomes the text "null" in the key.
				key = rsServer.getString("TARGET_TABLE") + "." + rsServer.getString("TARGET_FIELD");
				Double prevValue = null;

				if(serverUtilTable.containsKey(serverKey))
				{
					valueTable = serverUtilTable.get(serverKey);
				}
				else
				{
					valueTable = new Hashtable<String,Double>();
				}

				// getDouble returns 0 for SQL NULL, so a missing value becomes 0.
				Double value = rsServer.getDouble("HashValue");
				if(valueTable.containsKey(key))
				{
					//Each field can have only one value; a smaller previous value is kept
					prevValue = valueTable.get(key);
					// Keeps the minimum: rows 4.0 then 2.0 store 2.0, and rows 2.0 then 4.0 keep
					// 2.0. Equal values are simply overwritten.
					if((prevValue != null) && (prevValue < value))
					{
						continue;
					}
				}

				valueTable.put(key, value);

				// The inner table is stored after each accepted value, so a server appears only
				// once it has at least one value.
				serverUtilTable.put(new Long(rsServer.getLong(1)), valueTable);

				m_logger.debug(common.class, "## VM Key: " + new Long(rsServer.getLong(1)));
				m_logger.debug(common.class, "## Target : " + key);
				m_logger.debug(common.class, "## Hash value : " + value);
			}

			dbi.cleanup(rsServer);
		} catch (SQLException e) {
			m_logger.error(common.class, "getServerListUtilizationRule() failed", e);
			throw new TADfDCApiException(e);
		} catch (TADfDCDBException e) {
			m_logger.error(common.class, "getServerListUtilizationRule() failed", e);
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e,e.getData());
		} finally {
			dbi.closeConnection();
		}
		dbi.closeConnection();

		m_logger.debug(common.class, "__BEGIN getServerListForApplicationsizingRule()__");
		return serverUtilTable;
	}

	/**
	 * Read matched server catalog.
	 *
	 * @param tableName
	 *            the table name
	 * @return the hashtable
	 * @throws TADfDCApiException
	 *             the t adfdc api exception
	 */
	public Hashtable<Long, ServerTypeDetailed> readMatchedServerCatalog(String tableName) throws TADfDCApiException
    {
		// Gathers the distinct catalog keys used by the given table or view, then loads capacity
		// and max power for those keys from ANL_Matched_Server_Catalog.
		m_logger.debug(common.class, "__BEGIN readMatchedServerCatalog()__");
        Hashtable<Long, ServerTypeDetailed> MatchedData = new Hashtable<Long, ServerTypeDetailed>();

        ArrayList<String> colNames = new ArrayList<String>();
        ArrayList<Clause> clauses = new ArrayList<Clause>();
        Clause cl1 = new Clause();

        try
        {
            dbi.getConnection();

            colNames.clear();
            colNames.add("Matched_Server_Catalog_PK");

            clauses.clear();
            // tableName is used directly as the source table, such as TargetView or
            // ANL_WORKING_SET_V.
            ResultSet rsServer = dbi.selectDistinctRecordSet(tableName, clauses,
                    colNames);
            clauses.clear();
            cl1.field = "Matched_Server_Catalog_PK";
            cl1.values = new ArrayList<String>();
            // Every key becomes one value of an IN-style filter on the catalog query; an empty
            // source table leaves the list empty.
            while (rsServer.next())
            {
                long key = rsServer.getLong(1);
                cl1.values.add(new Long(key).toString());
            }
            clauses.add(cl1);
            dbi.cleanup(rsServer);

            colNames.clear();
            colNames.add("Cpu_Benchmark_Capacity");
            colNames.add("Max_Power_Watts");
            colNames.add("Matched_Server_Catalog_PK");

            rsServer = dbi.selectRecordSet("ANL_Matched_Server_Catalog", clauses,
                    colNames);

            // Only capacity and max power come from the database; the other ServerTypeDetailed
            // fields get these fixed placeholders.
            String serverdescription = "";
            String modelName = "";
            float capacity = 0;
            int height = 0;
            int depth = 0;
            int width = 0;
            float maxPower = 0;
            String vendor = "";
            float frequency = 0;
            int numCores = 0;
            String releaseDate = "";
            String family = "";
            String processorDetails = "";
            int processorChips = 0;
            int uvalues = 0;
            long maxHeatBtu = 0;
            boolean isChassis = false;
            int cache = 0;
            int numBlades = 0;
            int powerModelType = 0;
            boolean flagserver = false;

            while (rsServer.next())
            {
                flagserver = true;
                // Long values from the catalog are stored as float.
                capacity = new Long(rsServer.getLong(1)).longValue();
                maxPower = new Long(rsServer.getLong(2)).longValue();

                ServerTypeDetailed server = new ServerTypeDetailed(serverdescription,
                        modelName, capacity, height,
                        depth, width,
                        maxPower, powerModelType,
                        vendor,
                        frequency, numCores, cache,
                        releaseDate, isChassis, numBlades, family, processorDetails, processorChips, uvalues, maxHeatBtu);

				// Keyed by Matched_Server_Catalog_PK (column 3); a repeated key replaces the
				// earlier entry.
				MatchedData.put(new Long(rsServer.getLong(3)), server);
            }
            dbi.cleanup(rsServer);
            if (!flagserver)
            {
                m_logger.warn(common.class, "Table: MatchedServerCatalog is empty");
            }

        }
        catch (SQLException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0105E"), e);
			throw new TADfDCApiException("CTGCP0105E",
					AnalyticsInternationalization.displayValue("CTGCP0105E"), e);        }
        catch (TADfDCDBException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0105E"), e);
        	throw new TADfDCApiException("CTGCP0105E",
					AnalyticsInternationalization.displayValue("CTGCP0105E"), e);
		}
        finally
        {
            dbi.closeConnection();
        }

        m_logger.debug(common.class, "Read MatchedServerCatalog successfully");
        m_logger.debug(common.class, "__END readMatchedServerCatalog()__");
        return MatchedData;
    }

    /**
     * Gets the placed servers from target design.
     * 
     * @return the placed servers mapped to their target server ids
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public Hashtable<Long, Long> getPlacedServersFromTargetDesign() throws TADfDCApiException
    {
    	// Maps SOURCE_SERVER_ID to TARGET_SERVER_ID for all placed rows; opens and closes its own
    	// connection.
    	m_logger.debug(common.class, "__BEGIN getSourceServersFromTargetDesign()__");
    	m_logger.info(common.class, "Reading existing target design");

    	Hashtable<Long, Long> placedServers = new Hashtable<Long, Long>();
    	ArrayList<String> colNames = new ArrayList<String>();
    	ArrayList<Clause> clauses = new ArrayList<Clause>();

		try
		{
			dbi.getConnection();
			colNames.clear();
			colNames.add("SOURCE_SERVER_ID");
			colNames.add("TARGET_SERVER_ID");

			clauses.clear();
			ResultSet rsServer = dbi.selectRecordSet("ANL_Target_Design",
					clauses, colNames);

			boolean flagserver = false;
			while (rsServer.next())
			{
				flagserver = true;
				Long targetServerId = new Long(rsServer.getLong(2));
				// Placeholder rows with target -1 are skipped. Overhead rows (source -1, real
				// target) pass, so key -1 can appear, and a later row overwrites an earlier one
				// for the same key.
				if (targetServerId.longValue() != -1)
				{
					placedServers.put(new Long(rsServer.getLong(1)), targetServerId);
				}
			}
			dbi.cleanup(rsServer);
			if (!flagserver)
			{
				m_logger.debug(common.class, "TargetDesign Table is empty");
			}
		}
		catch (SQLException e)
		{
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
			throw new TADfDCApiException(e);
		}
		catch (TADfDCDBException e)
		{
			m_logger.error(common.class, e.getMessage(),e);
			throw new TADfDCApiException(e.getErrorCode(),e.getMessage(), e,e.getData());
		}

		m_logger.debug(common.class, "Read TargetDesign successfully");
		// Closed only on the normal path; error paths rethrow without closing here.
		dbi.closeConnection();

		m_logger.debug(common.class, "__END getSourceServersFromTargetDesign()__");
		return placedServers;
    }

    /**
     * Prints the placement.
     * 
     * @param alloc
     *            the alloc
     */
    public void printPlacement(VMAllocation[] alloc)
    {
    	// Logs each allocation's node figures and VMs; only fields for enabled checks are printed.
    	m_logger.debug(common.class, "__BEGIN printPlacement()__");
		for (int i = 0; i < alloc.length; i++) {
			Node nd = alloc[i].getServer();
			m_logger.info(common.class, "Node Id = " + nd.getNodeId());
			m_logger.info(common.class, "Node Name = " + nd.getName());
			m_logger.info(common.class, "Node CPU Capacity = " + (int) nd.getCapacity());
			m_logger.info(common.class, "Node Mem Capacity = " + (int) nd.getMemCapacity());
			if (!NetworkCapacityCheck.isNetworkCheckDisabled()) {
				m_logger.info(common.class, "Node Total Network Capacity = " + (int) nd.getTotalNetworkBWCapacityMbps());
			}
			if (!StorageChecks.isDiskIOCapacityCheckDisabled()) {
				m_logger.info(common.class, "Node Total Disk IO Capacity = " + (int) nd.getTotalDiskIOCapacityMbps());
			}
			m_logger.info(common.class, "Node CPU Overhead = " + (int) nd.getCPUOverhead());
			m_logger.info(common.class, "Node Mem Overhead = " + (int) nd.getMemOverhead());
			if (!NetworkCapacityCheck.isNetworkCheckDisabled()) {
				m_logger.info(common.class, "Node Network Bandwidth Overhead = " + (int) nd.getNetworkBWOverheadMbps());
			}
			if (!StorageChecks.isDiskIOCapacityCheckDisabled()) {
				m_logger.info(common.class, "Node Disk IO Overhead = " + (int) nd.getDiskIOOverheadMbps());
			}
			m_logger.debug(common.class, "Node CPU Utilization = " + nd.getCpuUtilization());
			m_logger.debug(common.class, "Node Used CPU Capacity = " + nd.getUsedCPUCapacity());
			m_logger.debug(common.class, "Node Used Memory Capacity = " + nd.getUsedMemCapacity());
			if (!NetworkCapacityCheck.isNetworkCheckDisabled()) {
				m_logger.debug(common.class, "Node Used Network Bandwidth Capacity = " + nd.getUsedNetworkBWCapacity());
			}
			if (!StorageChecks.isDiskIOCapacityCheckDisabled()) {
				m_logger.debug(common.class, "Node Used Disk IO Capacity = " + nd.getUsedDiskIOCapacity());
			}
			// Spare CPU is capacity minus utilization percent of capacity minus overhead: capacity
			// 1000, utilization 40, overhead 50 gives 1000 - 400 - 50 = 550.
			m_logger.debug(common.class, "Node spare = " + (nd.getCapacity() - (nd.getCpuUtilization()
					* nd.getCapacity()) / 100 - nd.getCPUOverhead()));
			m_logger.debug(common.class, "Node effective utilization = " + (nd.getCpuUtilization() + (nd.getCPUOverhead()
					/ nd.getCapacity()) * 100));
			m_logger.info(common.class, "");
			if(!StorageChecks.isStorageAccessCheckDisabled()) {
				m_logger.debug(common.class, "Accessible data stores are : ");
				for(DataStore ds : nd.getAccissibleDataStores()) {
					m_logger.debug(common.class, "Data Store [ id : " + ds.getId() + ", name : " + ds.getName() + ", type : " + ds.getType() + ", version : " + ds.getVersion() + " ]");
				}
			}
			// Allocations with a null VM array print only the node figures.
			if (alloc[i].allocatedVMs != null) {
				for (int j = 0; j < alloc[i].allocatedVMs.length; j++) {
					VM vm = alloc[i].allocatedVMs[j];
					m_logger.info(common.class, "\tVM Id = " + vm.getVmId());
					m_logger.info(common.class, "\tVM CPU Size = " + (int) vm.getVMSize());
					m_logger.info(common.class, "\tVM Mem Size = " + (int) vm.getMemSize());
					if (!NetworkCapacityCheck.isNetworkCheckDisabled()) {
						m_logger.info(common.class, "\tVM Network Demand = " + (int) vm.getVmNetworkBWDemandMbps());
					}
					if (!StorageChecks.isStorageAccessCheckDisabled()) {
						m_logger.info(common.class, "\tConnected data stores : ");
						for (DataStore ds : vm.getConnectedDataStores()) {
							m_logger.info(common.class, "\t\tData Store [ id : " + ds.getId() + ", name : " + ds.getName() + ", type : " + ds.getType() + ", version : " + ds.getVersion() + " ]");
						}
					}
					if (!StorageChecks.isDiskIOCapacityCheckDisabled()) {
						m_logger.info(common.class, "\tVM Disk IO Demand = " + (int) vm.getVmDiskIODemandMbps());
					}

					m_logger.info(common.class, "");
				}
			}
			m_logger.info(common.class, "\n");
		}
		m_logger.debug(common.class, "__END printPlacement()__");

	}

    /**
	 * Prints the target set.
	 *
	 * @param targets
	 *            the targets
	 */
	public void printTargetSet(Node[] targets)
    {
    	// Logs capacity, overheads and data stores of each target; the fields printed follow the
    	// enabled checks.
    	m_logger.debug(common.class, "__BEGIN printTargetSet()__");
		for (int i = 0; i < targets.length; i++) {

			Node nd = targets[i];

			m_logger.info(common.class, "Node Id = " + nd.getNodeId());
			m_logger.info(common.class, "Node Name = " + nd.getName());
			m_logger.info(common.class, "Node CPU Capacity = " + (int) nd.getCapacity());
			m_logger.info(common.class, "Node Mem Capacity = " + (int) nd.getMemCapacity());
			if (!NetworkCapacityCheck.isNetworkCheckDisabled()) {
				m_logger.info(common.class, "Node Total Network Capacity = " + (int) nd.getTotalNetworkBWCapacityMbps());
			}
			if (!StorageChecks.isDiskIOCapacityCheckDisabled()) {
				m_logger.info(common.class, "Node Total Disk IO Capacity = " + (int) nd.getTotalDiskIOCapacityMbps());
			}
			m_logger.info(common.class, "Node CPU Overhead = " + (int) nd.getCPUOverhead());
			m_logger.info(common.class, "Node Mem Overhead = " + (int) nd.getMemOverhead());
			if (!NetworkCapacityCheck.isNetworkCheckDisabled()) {
				m_logger.info(common.class, "Node Network Bandwidth Overhead = " + (int) nd.getNetworkBWOverheadMbps());
			}
			if(!StorageChecks.isStorageAccessCheckDisabled()) {
				m_logger.debug(common.class, "Accessible data stores are : ");
				for(DataStore ds : nd.getAccissibleDataStores()) {
					m_logger.debug(common.class, "Data Store [ id : " + ds.getId() + ", name : " + ds.getName() + ", type : " + ds.getType() + ", version : " + ds.getVersion() + " ]");
				}
			}
			if (!StorageChecks.isDiskIOCapacityCheckDisabled()) {
				m_logger.info(common.class, "Node Disk IO Overhead = " + (int) nd.getDiskIOOverheadMbps());
			}
			m_logger.info(common.class, "\n");
		}
		m_logger.debug(common.class, "__END printTargetSet()__");

	}
    
    /**
	 * Load the details for the specified physical server
	 * 
	 * @param physicalServerKey
	 *            physical server primary key
	 * @return Node
	 * @throws TADfDCApiException
	 *             the t adfdc api exception
	 */
    public Node getPhysicalServerDetails(String physicalServerKey) throws TADfDCApiException
    {
        // Loads one working-set server without overheads or consumed capacity. The catalog map
        // covers every model in ANL_WORKING_SET_V, and there is no single-model fallback query.
        Hashtable<Long, ServerTypeDetailed> MatchedData = readMatchedServerCatalog("ANL_WORKING_SET_V");

        ResultSet rsServer = null;

        ArrayList<String> colNames = new ArrayList<String>();
        ArrayList<Clause> clauses = new ArrayList<Clause>();
        Clause cl1 = new Clause();
        cl1.field = "PHYSICAL_SERVER_PK";
        cl1.values = new ArrayList<String>();
		// The key is passed as given into the clause value.
		cl1.values.add(physicalServerKey);
		clauses.add(cl1);

        colNames.clear();
        colNames.add("Physical_Server_PK");
        colNames.add("MATCHED_SERVER_CATALOG_PK");
        colNames.add("Num_CPUs");
        colNames.add("Memory_Limit");
        colNames.add("Hypervisor_Type");
        colNames.add("Hypervisor_Version");
        colNames.add("Host_Name");
        colNames.add("CPU_SPEED");
        Node target = null;
        try
        {
            dbi.getConnection();
            rsServer = dbi.selectRecordSet("ANL_WORKING_SET_V", clauses, colNames);
            // Only the first matching row is used; with none, null is returned.
            if (rsServer.next())
            {
                target = new Node();
                long modelkey = rsServer.getLong(2);
                long serverId = rsServer.getLong(1);
                int ncores = rsServer.getInt(3);
                target.setNodeId(serverId);
                target.setNumCores(ncores);
                target.setMemCapacity(rsServer.getInt(4));
                target.setName(rsServer.getString(7));
                target.setCpuSpeed(rsServer.getInt(8));

                ServerTypeDetailed sType = MatchedData.get(modelkey);
                // A model missing from the catalog leaves capacity and peak power at the Node's
                // defaults.
                if (sType != null)
                {
                    target.setCapacity(sType.getCapacity());
                    target.setPeakPower((int) sType.getMaxPower());
                }
            }
            dbi.cleanup(rsServer);
            // Returning inside try still runs the finally close.
            return target;
        }
        catch (SQLException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0106E"), e);
        	throw new TADfDCApiException("CTGCP0106E",
					AnalyticsInternationalization.displayValue("CTGCP0106E"), e);
        }
        catch (TADfDCDBException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0106E"), e);
			throw new TADfDCApiException("CTGCP0106E",
					AnalyticsInternationalization.displayValue("CTGCP0106E"), e);
        }
        finally
        {
            dbi.closeConnection();
        }
    }

    /**
     * Validates virtual machine capacity on the target server.
     * 
     * @param vmData
     *            array of vm data containing additional VM to be added on the physical server
     *            and vm CPU and memory capacity.
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public void validateVMCapacity(String[][] vmData) throws TADfDCApiException
    {
    	// Each vmData row is [VM key, physical server key, CPU, memory]. Listed VMs are left out
    	// of current usage, and their new sizes are added back per server. The check fails on the
    	// first server whose CPU (speed times cores) or memory would be exceeded.
    	m_logger.debug(common.class, "__BEGIN validateVMCapacity()__");
        
        Map<String, Float> totalVMCPUCapacityMap = new HashMap<String, Float>();
        Map<String, Float> totalVMMemoryCapacityMap = new HashMap<String, Float>();
        // Builds a parenthesized comma list of VM keys, such as "(12,15)", used with NOT IN.
        StringBuffer subQuery = new StringBuffer();
        try 
        {
            dbi.getConnection();
            
            // Sum the VM capacities per physical server present in vmData array
            
            Map<String, Node> capacityMap = new HashMap<String, Node>();
            
            subQuery.append("(");
            boolean first = true;
            // A VM key is added only when it is numeric and not -1, so new VMs without a key are
            // not excluded.
            for (int i=0; i<vmData.length; i++) 
            {
            	//prepare list of VMs to be excluded from capacity calculations; only numeric keys go into the query
            	if (vmData[i][0] != null && !vmData[i][0].equals("-1") && !vmData[i][0].equals("")
            			&& vmData[i][0].matches("-?\\d+"))
            	{
            		if(!first)
            		{
            			subQuery.append(",");
            		}
            		subQuery.append(vmData[i][0]);
            		first = false;
            	}
                String physicalServerKey = vmData[i][1];
                // Rows without a server key add nothing to any server's total but can still
                // exclude their VM.
                if (physicalServerKey == null) continue;
                
                float vmCPUCapacity = 0;
                try
                {
	                // Unparsable or null text counts as 0; Float.parseFloat(null) throws, and that
	                // is caught here too.
	                vmCPUCapacity = Float.parseFloat(vmData[i][2]);
                }
                catch(Exception e)
                {
                	;
                }
                
                float vmMemoryCapacity = 0;
                try
                {
	                vmMemoryCapacity = Float.parseFloat(vmData[i][3]);
                }
                catch(Exception e)
                {
                	;
                }
                
                // Sums per server: two rows for server "7" with CPU 500 and 700 give 1200.
                if (totalVMCPUCapacityMap.containsKey(physicalServerKey))
                {
                	vmCPUCapacity += totalVMCPUCapacityMap.get(physicalServerKey);
                	vmMemoryCapacity += totalVMMemoryCapacityMap.get(physicalServerKey);
                }
            	totalVMCPUCapacityMap.put(physicalServerKey, vmCPUCapacity);
            	totalVMMemoryCapacityMap.put(physicalServerKey, vmMemoryCapacity);
            }
            subQuery.append(")");
            ArrayList<String> cols = new ArrayList<String>();
            cols.add("PHYSICAL_SERVER_PK");
            cols.add("CPU_SPEED");
            cols.add("NUM_CPUS");
            cols.add("MEMORY_LIMIT");
            cols.add("HOST_NAME");
            // Every working-set server is loaded and checked, not only the servers named in
            // vmData.
            ResultSet rsServer = dbi.selectRecordSet("ANL_WORKING_SET_V", null, cols);
            while (rsServer.next())
            {
            	Node n = new Node();
                long psKey = rsServer.getLong(1);
                int cpuSpeed = rsServer.getInt(2);
                int numCores = rsServer.getInt(3);
                float memoryCapacity = rsServer.getFloat(4);
                String hostName = rsServer.getString(5);
                
                n.setNodeId(psKey);
                n.setCpuSpeed(cpuSpeed);
                n.setNumCores(numCores);
                n.setMemCapacity(memoryCapacity);
                n.setName(hostName);
                // cols is reused for the per-server aggregate; the outer result set is already
                // open.
                cols.clear();
                cols.add("SUM(CPU_MIN)");
                cols.add("SUM(MEMORY_MIN)");
                
                ArrayList<GenericClause> clauses = new ArrayList<GenericClause>(2);
                GenericClause cl1 = new GenericClause();
            	cl1.field = "PHYSICAL_SERVER_PK";
                cl1.values = new ArrayList<String>(1);
                cl1.values.add(String.valueOf(n.getNodeId()));
                cl1.operator = " = ";
                clauses.add(cl1);
                // "()" means no VM keys were gathered, so no exclusion clause is added.
                if(!subQuery.toString().equals("()"))
                {
                	GenericClause cl2 = new GenericClause();
                	cl2.field = "VIRTUAL_MACHINE_PK";
                    cl2.values = new ArrayList<String>(1);
                    // The whole "(a,b)" text is one value, placed after the NOT IN operator.
                    cl2.values.add(subQuery.toString());
                    cl2.operator = " NOT IN ";
                    clauses.add(cl2);
                }
                ResultSet rs = dbi.selectGenericRecordSet("CFG_VIRTUAL_MACHINE", clauses, cols);
                float cpuMin = 0;
                float memoryMin = 0;
                // A server with no VMs gives SQL NULL sums, which getFloat returns as 0.
                if (rs.next())
                {
                	cpuMin = rs.getFloat(1);
                	memoryMin = rs.getFloat(2);
                }
                dbi.cleanup(rs);
                n.setUsedCPUCapacity(cpuMin);
                n.setUsedMemCapacity(memoryMin);
                
                // Keyed by the decimal text of the server key, so vmData keys must be written the
                // same way: "007" will not match 7.
                capacityMap.put(String.valueOf(psKey), n);
            }
            dbi.cleanup(rsServer);
            
            Set<Map.Entry<String, Node>> nodeSet = capacityMap.entrySet();
            Map<String, Object> data = new HashMap<String, Object>();
            String[] params = null;
            for (Map.Entry<String, Node> entry : nodeSet) 
            {
            	String psKey = entry.getKey();
            	Node target = entry.getValue();
            	
            	// Validate CPU capacity
            	float vmCpuCapacity = totalVMCPUCapacityMap.containsKey(psKey) ? totalVMCPUCapacityMap.get(psKey) : 0;
            	float newCPUCapacity = vmCpuCapacity + target.getUsedCPUCapacity();
            	
            	// Strictly greater fails: speed 2500 with 4 cores allows 10000 MHz, so 8000 used
            	// plus 2500 new gives 10500 and fails, while exactly 10000 passes.
            	if (newCPUCapacity > target.getCpuSpeed() * target.getNumCores())
            	{
            		params = new String[1];
                	params[0] = target.getName();
                    data.put("messageParams", params);
                    m_logger.info(common.class, "CPU capacity is not sufficient on target server " + target.getName());
                    m_logger.info(common.class, "CPU capacity after adding VM(s):" + newCPUCapacity + "MHz");
                    m_logger.info(common.class, "Total available CPU capacity on server:" + (target.getCpuSpeed() * target.getNumCores()) + "MHz");
                    String errMsg = AnalyticsInternationalization.displayValue("CTGCP0173E", params);
                    m_logger.error(common.class, errMsg);
                    // Servers are visited in HashMap order, so when several fail, which one is
                    // reported is not fixed.
                    throw new TADfDCApiException("CTGCP0173E", errMsg, data);
            	}
            	
            	// Validate Memory capacity
            	float newMemoryCapacity = totalVMMemoryCapacityMap.containsKey(psKey) ? totalVMMemoryCapacityMap.get(psKey) : 0;
            	newMemoryCapacity = newMemoryCapacity + target.getUsedMemCapacity();
            	// Memory follows the same rule: 60000 used plus 8000 new against 65536 fails.
            	if (newMemoryCapacity > target.getMemCapacity())
            	{
            		params = new String[1];
                	params[0] = target.getName();
                    data.put("messageParams", params);
                    m_logger.info(common.class, "Memory capacity is not sufficient on target server " + target.getName());
                    m_logger.info(common.class, "Memory capacity after adding VM(s):" + newMemoryCapacity + "MB");
                    m_logger.info(common.class, "Total available memory capacity on server:" + (target.getMemCapacity()) + "MB");
                    String errMsg = AnalyticsInternationalization.displayValue("CTGCP0174E", params);
                    m_logger.error(common.class, errMsg);
                    throw new TADfDCApiException("CTGCP0174E", errMsg, data);
            	}
            }
            
        }
        catch (SQLException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0107E"), e);
            throw new TADfDCApiException("CTGCP0107E",
					AnalyticsInternationalization.displayValue("CTGCP0107E"), e);
        }
        catch (TADfDCDBException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0107E"), e);
        	// A DB error already carrying CTGCP0171E keeps its code, message and data; any other
        	// DB error becomes CTGCP0107E.
        	if(e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
        	{
        		throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
        	}
        	else
        	{
        		throw new TADfDCApiException("CTGCP0107E",
					AnalyticsInternationalization.displayValue("CTGCP0107E"), e);
        	}
        }
        finally
        {
            dbi.closeConnection();
        }
        m_logger.debug(common.class, "__END validateVMCapacity()__");
        
    }
    
    /**
     * Validates physical server capacity. Throws exception if total CPU capacity 
     * or total memory capacity of physical server account for capacity allocated 
     * to all VMs residing on physical server.
     * 
     * @param physicalServerData
     *            vm data containing additional VM to be added on the server and
     *            vm CPU and memory capacity
     * @throws TADfDCApiException
     *             the t adfdc api exception
     */
    public void validatePhysicalServerCapacity(String[][] physicalServerData) throws TADfDCApiException
    {
        // Each row is [server key, per-CPU capacity, CPU count, memory, host name]. For existing
        // servers it checks that the new totals still cover the current reservations of their VMs
        // in CFG_VIRTUAL_MACHINE.
        m_logger.debug(common.class, "__BEGIN validatePhysicalServerCapacity()__");
        
        Map<String, String[]> newCapacityMap = new HashMap<String, String[]>();
        ResultSet rs = null;
        StringBuffer strQuery = new StringBuffer();
        StringBuffer subQuery = new StringBuffer();

        try 
        {
            dbi.getConnection();
            
            subQuery.append("(");
            boolean first = true;
            // Map the data by physical server key and build the key list for the query;
            // only numeric keys go into the query
            for (int i=0; i<physicalServerData.length; i++) 
            {
            	String physicalServerKey = physicalServerData[i][0];
            	// Non-numeric keys stand for new servers and are skipped; the map is keyed by the
            	// raw key text.
            	if (physicalServerKey != null && physicalServerKey.matches("-?\\d+"))
            	{
            		newCapacityMap.put(physicalServerKey, physicalServerData[i]);
            		if(!first)
            		{
            			subQuery.append(",");
            		}
            		subQuery.append(physicalServerKey);
            		first = false;
            	}
            }
            subQuery.append(")");
            // With no numeric keys it returns early; finally still closes the connection, and the
            // END debug line is not logged.
            if (subQuery.toString().equals("()"))
            {
            	m_logger.info(common.class, "All physical servers are new. No need to validate capacity.");
            	return;
            }
            // Grouped by server, so a listed server with no VMs returns no row and is not checked.
            strQuery.append("SELECT ").append("PHYSICAL_SERVER_PK").append(",")
				.append("SUM(CPU_MIN)").append(",")
				.append("SUM(MEMORY_MIN)").append(" FROM ")
				.append("CFG_VIRTUAL_MACHINE").append(" WHERE ")
				.append("PHYSICAL_SERVER_PK").append(" IN ")
				.append(subQuery.toString())
                .append(" GROUP BY PHYSICAL_SERVER_PK");
			rs = dbi.executeQuery(strQuery.toString());
			if (rs != null)
            {
				while (rs.next())
				{
					// The input row is found by the key's text as returned from the database.
					String key = rs.getString(1);
					String[] data = newCapacityMap.get(key);

					float newCPUCapacity = 0;
					try
					{
						// Unparsable fields become 0, which then fails whenever usage is positive.
						newCPUCapacity = Float.parseFloat(data[1]);
					}
					catch (Exception e)
					{
						;
					}
					int numCPUs = 0;
					try
					{
						numCPUs = Integer.parseInt(data[2]);
					}
					catch (Exception e)
					{
						;
					}
					float newMemoryCapacity = 0;
					try
					{
						newMemoryCapacity = Float.parseFloat(data[3]);
					}
					catch (Exception e)
					{
						;
					}

					float totalUsedCPU = rs.getFloat(2);
					float totalUsedMemory = rs.getFloat(3);
					// CPU total is count times per-CPU value: 4 x 2000 = 8000 against 9000 used
					// fails; usage equal to the total passes.
					if (numCPUs * newCPUCapacity < totalUsedCPU)
					{
						m_logger.debug(common.class, "Actual consumed CPU capacity of physical server [" + data[4] + "] = " + totalUsedCPU);
						m_logger.debug(common.class, "Total CPU capacity physical server [" + data[4] + "] after changes = " + (numCPUs * newCPUCapacity));
						m_logger.info(common.class, "CPU capacity will not be sufficient on target server with host name " + data[4]);
						String errMsg = AnalyticsInternationalization.displayValue("CTGCP0125E");
						m_logger.error(common.class, errMsg);
						throw new TADfDCApiException("CTGCP0125E", errMsg);
					}

					// New memory below current reserved memory fails; equal passes.
					if (newMemoryCapacity < totalUsedMemory)
					{
						m_logger.debug(common.class, "Actual consumed memory capacity of physical server [" + data[4] + "] = " + totalUsedMemory);
						m_logger.debug(common.class, "Total memory capacity physical server [" + data[4] + "] after changes = " + newMemoryCapacity);
						m_logger.info(common.class, "Memory capacity will not be sufficient on target server with host name " + data[4]);
						String errMsg = AnalyticsInternationalization.displayValue("CTGCP0126E");
						m_logger.error(common.class, errMsg);
						throw new TADfDCApiException("CTGCP0126E", errMsg);
					}
				}
            }
        }
        catch (SQLException e)
        {
        	// SQL failures are reported under CTGCP0126E as well.
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0126E"), e);
            throw new TADfDCApiException("CTGCP0126E",
					AnalyticsInternationalization.displayValue("CTGCP0126E"), e);
        }
        catch (TADfDCDBException e)
        {
        	m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0126E"), e);
        	// CTGCP0171E passes through unchanged, as in validateVMCapacity.
        	if(e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E"))
        	{
        		throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
        	}
        	else
        	{
        		throw new TADfDCApiException("CTGCP0126E",
					AnalyticsInternationalization.displayValue("CTGCP0126E"), e);
        	}
            
        }
        finally
        {
            if (rs != null) dbi.cleanup(rs);
            dbi.closeConnection();
        }
        m_logger.debug(common.class, "__END validatePhysicalServerCapacity()__");
    }
    
    /**
	 * Print source set.
	 *
	 * @param sourceVMs
	 *            the source v ms
	 */
	public void printSourceSet(VM[] sourceVMs)
    {
    	// Prints only VMs still at target -1; pinned placed VMs are skipped.
    	m_logger.debug(common.class, "__BEGIN printSourceSet()__");
        for (int j=0; j<sourceVMs.length; j++)
        {
            VM vm = sourceVMs[j];

            if (vm.getTargetServerId() == -1)
            {
            	m_logger.info(common.class, "\tVM Id = " + vm.getVmId());
            	m_logger.info(common.class, "\tVM Name = " + vm.getVMName());
            	m_logger.info(common.class, "\tVM CPU Size = " + (int)vm.getVMSize());
            	m_logger.info(common.class, "\tVM Mem Size = " + (int)vm.getMemSize());
            	if (!NetworkCapacityCheck.isNetworkCheckDisabled()){
                	m_logger.info(common.class, "\tVM Network Demand = " + (int)vm.getVmNetworkBWDemandMbps());
                }
            	if(!StorageChecks.isStorageAccessCheckDisabled()) {
    				m_logger.info(common.class, "\tConnected data stores : ");
    				for(DataStore ds : vm.getConnectedDataStores()) {
    					m_logger.info(common.class, "\t\tData Store [ id : " + ds.getId() + ", name : " + ds.getName() + ", type : " + ds.getType() + ", version : " + ds.getVersion() + " ]");
    				}
    			}
                if (!StorageChecks.isDiskIOCapacityCheckDisabled()){
                	m_logger.info(common.class, "\tVM Disk IO Demand = " + (int)vm.getVmDiskIODemandMbps());
                }                

                m_logger.info(common.class, "");
            }
        }

        m_logger.debug(common.class, "\n");
    	m_logger.debug(common.class, "__END printSourceSet()__");

    }

	/** The props. */
	protected static Properties props = null;

	/**
	 * Read analytics properties.
	 * 
	 * @param propertyNames
	 *            the property names
	 * @return the string[]
	 * @throws TADfDCConfigurationException
	 *             the tA dfdc configuration exception
	 */
	public String[] readAnalyticsProperties(String[] propertyNames)
			throws TADfDCConfigurationException {

		
		// Properties load once into the static props and are shared by all instances. props is
		// assigned before loading, so after a failed load later calls find it non-null and read
		// from whatever was loaded.
		m_logger.debug(common.class, "__BEGIN readAnalyticsProperties()__");
		
		if (props == null)
		{
			m_logger.debug(common.class, " Reading analytics properties file");
			props = new Properties();
			String propertyFileName = "analytics.properties";        
			
			Boolean filenotfound = false;
			try 
			{
				// The working directory is tried first; any failure there, not only a missing
				// file, switches to the classpath.
				FileInputStream in = new FileInputStream(propertyFileName);
				props.load(in);
				in.close();
			}
			catch (FileNotFoundException ex) 
			{
				filenotfound = true;
			} 
			catch (Exception ex) 
			{
				filenotfound = true;
			}      
			Map<String, Object> data = new HashMap<String, Object>();
	        String[] params = null;
			if (filenotfound)
			{
				try 
				{
					// getClassLoader can be null for classes loaded by the bootstrap loader, hence
					// the system loader fallback.
					ClassLoader loader = this.getClass().getClassLoader();
					if (loader == null) 
						loader = ClassLoader.getSystemClassLoader();
					
					String propFile = propertyFileName;
					URL url = loader.getResource(propFile);
					if (url == null)
					{
						// A missing classpath resource is handled like a missing file and becomes
						// a configuration exception.
						throw new FileNotFoundException(propFile);
					}
					InputStream in = url.openStream();
					try
					{
						props.load(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (FileNotFoundException ex) 
				{
			        params = new String[1];
				    params[0] = propertyFileName;
				    data.put("messageParams", params);
				    // The logged message uses key CTGCP0179E, but the exception carries
				    // CTGCP0100E, so callers see CTGCP0100E.
				    m_logger.error(Placement.class, AnalyticsInternationalization.displayValue("CTGCP0179E", params), ex);
				    throw new TADfDCConfigurationException("CTGCP0100E", 
				    			AnalyticsInternationalization.displayValue("CTGCP0100E", params), ex, data);
				} 
				catch (IOException ex) 
				{
			        params = new String[1];
				    params[0] = propertyFileName;				    
				    data.put("messageParams", params);
				    m_logger.error(Placement.class, AnalyticsInternationalization.displayValue("CTGCP0100E", params), ex);
				    throw new TADfDCConfigurationException("CTGCP0100E", 
				    			AnalyticsInternationalization.displayValue("CTGCP0100E", params), ex, data);
				}
			}

		}
        // Null or empty names return null, but only after the file has been loaded.
        if (propertyNames == null || propertyNames.length <= 0) {
            m_logger.debug(common.class, "property names invalid or empty: returning");
            return null;
        }

		String[] propertyValues = new String[propertyNames.length];

		m_logger.debug(common.class, " Number of properties names = " + propertyNames.length);

		for (int i = 0; i < propertyNames.length; i++) 
		{
		    // A property absent from the file gives a null entry at the same index.
		    propertyValues[i] = props.getProperty(propertyNames[i]);
		    m_logger.debug(common.class, "property  i= " + i
					+ " name = " + propertyNames[i] + " value = " + propertyValues[i]);
		}
		m_logger.debug(common.class, "__END readAnalyticsProperties()__");
		return propertyValues;
	}
    
    /**
     * Lets callers open the shared connection that helpers such as addVMToTargetDesign and
     * getConsumedCapacityFromTargetDesign use without opening it themselves.
     */
    public void getConnection() throws TADfDCDBException {
        dbi.getConnection();
    }

    /**
     * Closes the same shared connection; later calls on this instance that need it must reopen it.
     */
    public void closeConnection() {
        dbi.closeConnection();
    }
    
    /**
     * Adds one adapter to the node for each CFG_NIC row of the server. It uses the caller's
     * connection and is called once per node from loadTargetServers, since each call appends.
     */
    private void fillNetworkAdaptersDetails(Node target)
			throws TADfDCApiException {
		m_logger.debug(common.class, "__BEGIN fillNetworkAdaptersDetails()__");
		m_logger.info(common.class,
				"Reading network adapter configuration table (CFG_NIC) to get" +
				" the details of network adapters on physical server  " + target.getNodeId());

		ArrayList<String> cols = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();

		cols.add("NIC_PK");
		cols.add("NAME");
		cols.add("SPEED");

		clauses.clear();
		Clause cl1 = new Clause();
		cl1.field = "PHYSICAL_SERVER_PK";
		cl1.values = new ArrayList<String>();
		cl1.values.add(new Long(target.getNodeId()).toString());
		clauses.add(cl1);

		try
		{
			ResultSet rsServer = dbi.selectRecordSet("CFG_NIC", clauses, cols);
			long speed = 0;
			while (rsServer.next())
			{
				PhysicalServerNetworkAdapter psNic = new PhysicalServerNetworkAdapter();
				psNic.setNicId(rsServer.getLong("NIC_PK"));
				String name = rsServer.getString("NAME");
				if (name == null)
				{
					// A null name becomes an empty string so later name use gets a non-null value.
					name = new String();
					m_logger.warn(common.class, "Name is null for NIC with primary key " +
						psNic.getNicId() + ". Setting it to emplty string.");
				}
				psNic.setNicName(name);
				speed = rsServer.getLong("SPEED");
				// Zero speed is only warned about; the adapter is still added and adds nothing to
				// bandwidth.
				if(speed == 0)
				{
					m_logger.warn(common.class, "Speed is zero for NIC with primary key " +
						psNic.getNicId());
				}
				psNic.setNicSpeedMbps(speed);
				psNic.setPhysicalServerName(target.getName());
				m_logger.info(common.class, "Adding nic - Name: " + psNic.getNicName() +
					" Primary Key: " + psNic.getNicId() + " Speed: " +
					psNic.getNicSpeedMbps() + " to physical server: " +
					psNic.getPhysicalServerName());
				target.addNetworkAdapterToPhysicalServer(psNic);
			}
			dbi.cleanup(rsServer);
		}
		catch (SQLException e)
		{
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0142E"), e);
			throw new TADfDCApiException("CTGCP0142E",
					AnalyticsInternationalization.displayValue("CTGCP0142E"), e);
		}
		catch (TADfDCDBException e)
		{
			m_logger.error(common.class, AnalyticsInternationalization.displayValue("CTGCP0142E"), e);
			throw new TADfDCApiException("CTGCP0142E",
					AnalyticsInternationalization.displayValue("CTGCP0142E"), e);
		}
		m_logger.debug(common.class, "__END fillNetworkAdaptersDetails()__");
	}
    
    /**
     * Prints whether the current host of VM key 140 carries the Type=Source tag.
     */
    public static void main(String args[]) throws Exception 
    {
    	common c = new common();
    	System.out.println(c.checkIfVMOnSourceServer(140));
    }
}
