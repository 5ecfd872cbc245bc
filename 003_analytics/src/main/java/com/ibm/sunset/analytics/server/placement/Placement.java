/*
 * Computes where source VMs should be placed on target servers and stores the result.
 * generateP2VPlacement first normalizes capacity and writes a CPU demand benchmark for each VM,
 * either in one batch or one update per VM as the BATCH_UPDATE_INSERT property selects. It then
 * calls generatePlacementWithRules, which runs the co-location, boundary, utilization and
 * application sizing rule catchers, writes the last three outputs to the database, and then reads
 * the boundary names. For each boundary it loads source VMs, folds inclusion-linked VMs into
 * cluster VMs, runs the chosen algorithm, expands the clusters back to the original VMs and stores
 * the allocation. The counters, the zero-demand list and the status are instance state read after
 * a run, and the shared dbi is connected and closed inside each database method.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.Catchers.ApplicationSizingCatcher;
import com.ibm.sunset.analytics.server.Catchers.BoundaryCatcher;
import com.ibm.sunset.analytics.server.Catchers.CoLocationCatcher;
import com.ibm.sunset.analytics.server.Catchers.UtilizationCatcher;
import com.ibm.sunset.analytics.server.CoLocationRules.ServerPair;
import com.ibm.sunset.analytics.server.data.Node;
import com.ibm.sunset.analytics.server.data.VM;
import com.ibm.sunset.analytics.server.data.VMAllocation;
import com.ibm.sunset.analytics.server.demand.GUIDemand;
import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.misc.GenericClause;
import com.ibm.sunset.analytics.server.misc.Initializer;
import com.ibm.sunset.analytics.server.placement.network.NetworkCapacityCheck;
import com.ibm.sunset.analytics.server.placement.network.NetworkClusterUtils;
import com.ibm.sunset.analytics.server.placement.storage.StorageChecks;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.sunset.dmstore.api.IDMView;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCBusinessLogicException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Placement {
	/**
	 * Reset to zero at the start of generatePlacementWithRules and reported in its closing
	 * summary; this instance is passed to loadSourceServersWithRules, so that call can change it.
	 */
	public int numZeroDemandServers;
	/**
	 * Sum of the source VM counts over all boundaries processed; generatePlacementWithRules does
	 * not reset it, so repeated runs on one instance keep adding to it.
	 */
	public int numSourceServers;
	public int numLargeDemandServers;
	/**
	 * Source VMs left without a target, computed as numSourceServers minus the VMs counted in the
	 * allocations.
	 */
	public int unplacedServers;
	
	

	/**
	 * Logged by name and id at the end of generatePlacementWithRules; filled through the instance
	 * handed to loadSourceServersWithRules.
	 */
	public ArrayList<VM> zeroDemandVMs = new ArrayList<VM>();
	public ArrayList<VM> excessDemandVMs = new ArrayList<VM>();
	
	/**
	 * getStatus returns this default until generatePlacementWithRules reaches its end and sets a
	 * new value.
	 */
	private String status = "NO STATUS AVAILABLE";
	public static final String SUCCESS = "Placement Generated";
	public static final String ERROR_DEMAND = "Resource Demand Data is not available";
	public static final String ERROR_BENCHMARK_SRC = "Source Servers are not benchmarked";
	public static final String ERROR_BENCHMARK_TGT = "Target Servers are not benchmarked";
	/**
	 * Counted with COUNT(*) by checkIfworkingSetExists to tell whether any working set rows exist.
	 */
	public static final String VIEW_NAME_WORKINGSET = "ANL_WORKING_SET_V";
	/**
	 * Counted with COUNT(*) by checkIftargetServerExists to tell whether any target servers exist.
	 */
	public static final String VIEW_NAME_TARGETVIEW = "TARGETVIEW";
	private static TADfDCLogger m_logger = TADfDCLogger
			.getLogger("Analytics");	
	/**
	 * Loaded once for the class; generateP2VPlacement reads BATCH_UPDATE_INSERT from it.
	 */
	private static AnalyticsPropertyConfig m_analyticsConfig;
	static {
		try {
			// If getInstance fails, the error is only logged and the field keeps its null default.
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
		} catch (TADfDCApiException e) {
			m_logger.error(Placement.class, "Error while getting instance of AnalyticsPropertyConfig", e);
		}
	}

	protected void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Shared by every database method of this instance; each one calls getConnection before
	 * querying.
	 */
	DBInteraction dbi;

	// Placement algorithm options
	final int PMAPPER = 1;
	/**
	 * Algorithm codes matched by the switch in generatePlacementWithRules; any other code takes
	 * the default branch and runs no algorithm.
	 */
	final int VISIAN = 2;
	final int BALANCED = 3;

	public Placement() throws TADfDCConfigurationException {
		// Creating the database helper is the only setup, so construction can fail with the
		// configuration exception it throws.
		dbi = new DBInteraction();
	}

	public String getStatus() {
		return status;
	}


	/**
	 * Writes a CPU_DEMAND_BENCHMARK value for each VM in the placement set, one update call per
	 * VM. It joins the VM inventory and utilization views, restricts them to VMs in
	 * ANL_PLACEMENT_SET_V, converts each VM's CPU demand into benchmark units using its physical
	 * server's speed, cores and capacity, and sends that value to the DMStore VM utilization view.
	 */
	protected void updateCPUBenchmark()throws TADfDCApiException
	{
		// table/view and alias list
		Map<String, String> tableAliases = new HashMap<String, String>();

		// Each view gets an alias so the column and clause strings below can qualify fields as
		// VM_INV or VM_UTIL.
		tableAliases.put( "ANL_VIRTUAL_MACHINE_INVENTORY_V", "VM_INV");
		tableAliases.put( "ANL_VIRTUAL_MACHINE_UTILIZATION_V", "VM_UTIL");

		// clause list
		ArrayList<GenericClause> clauses = new ArrayList<GenericClause>();

		// Keys are alias-qualified source columns and values are the names the columns are read
		// back by from the result set.
		Map<String, String> colNames = new HashMap<String, String>();

		// hash contents will be like
		// Alias-table.field Name, field Name
		colNames.put( "VM_INV.VIRTUAL_MACHINE_PK",  "VIRTUAL_MACHINE_PK" );
		colNames.put( "VM_INV.PHYSICAL_SERVER_PK",  "PHYSICAL_SERVER_PK" );
		colNames.put( "VM_UTIL.CPU_DEMAND_PERCENTAGE", "CPU_DEMAND_PERCENTAGE" );
		colNames.put( "VM_UTIL.MEMORY_DEMAND_MB",  "MEMORY_DEMAND_MB" );

		// The value is a column reference, not a quoted literal, so this clause joins each
		// inventory row to the utilization row of the same VM.
		GenericClause cl1 = new GenericClause();
		cl1.field = "VM_INV.VIRTUAL_MACHINE_PK";
		cl1.values = new ArrayList<String>(1);
		cl1.values.add( "VM_UTIL.SERVER_PK" );
		cl1.operator = " = ";
		clauses.add( cl1 );

		// Limits the join to VMs whose keys appear in the subquery on ANL_PLACEMENT_SET_V, so only
		// VMs in the placement set get a benchmark.
		GenericClause cl2 = new GenericClause();
		cl2.field = "VIRTUAL_MACHINE_PK";
		cl2.values = new ArrayList<String>(1);
		StringBuffer subQuery = new StringBuffer();
		subQuery.append( "(SELECT " ).append( "SERVER_PK" ).append( " FROM " ).append( "ANL_PLACEMENT_SET_V" ).append( ")" );
		cl2.values.add( subQuery.toString() );
		cl2.operator = " IN ";
		clauses.add( cl2 );

		//Cache of physical server details (cpu speed and number of cpu cores), keyed by server key
		Map<String, Node> physicalServerCapacityMap = new HashMap<String, Node>();
		

		try 
		{
			dbi.getConnection();
			common c = new common();
			// Updates are written through this DMStore view rather than through dbi.
			IDMView vmUtil = DMStore.getInstance().getVirtualMachineUtilization(null);
			ResultSet rsServer = dbi.selectJoinRecordSet( tableAliases, clauses, colNames );
			// Each row is compared only with the previous one, so a VM's extra rows are skipped
			// only when they are adjacent in the result order.
			long prevKey = 0;

			while( rsServer.next() )
			{

				long vmKey = rsServer.getLong("VIRTUAL_MACHINE_PK");
				if (vmKey == prevKey) {
					continue;
				}
				prevKey = vmKey;
				String psKey = rsServer.getString("PHYSICAL_SERVER_PK");
					int cpuDemandMb = rsServer.getInt("CPU_DEMAND_PERCENTAGE");
					int memoryDemandMb = rsServer.getInt("MEMORY_DEMAND_MB");
					

					Node n = null;
					if ( physicalServerCapacityMap.containsKey( psKey ) )
					{
						n = physicalServerCapacityMap.get( psKey );
					}
					else 
					{	
						// A server that getPhysicalServerDetails cannot resolve returns null and
						// is not cached, so it is looked up again for each later VM on it.
						n = c.getPhysicalServerDetails(psKey);
						if ( n != null )
							physicalServerCapacityMap.put( String.valueOf( n.getNodeId() ), n );
					}

					// Stays 0 when no server details were found, and that 0 is still written for
					// the VM.
					double cpuDemandBenchmark = 0;
					
					if ( n != null )
					{
                        /*
                         * Normalize the CPU demand by the server's cpu speed times its number of cores
                         * and scale it by the benchmark capacity to get the CPU demand benchmark
                         */
						cpuDemandBenchmark = Math.ceil( ((float)cpuDemandMb)/(n.getCpuSpeed()*n.getNumCores()) * n.getCapacity());
						m_logger.debug(Placement.class, "## CPU_SPEED for server with key ["+n.getNodeId()+"] = " + n.getCpuSpeed() );
						m_logger.debug(Placement.class, "## Number of cores for server with key ["+n.getNodeId()+"] = " + n.getNumCores() );
						m_logger.debug(Placement.class, "## Benchmark capacity for server with key ["+n.getNodeId()+"] = " + n.getCapacity() );
					}
					m_logger.debug(Placement.class, "## CPU_DEMAND_MB for VM with key ["+vmKey+"] = " + cpuDemandMb );
					m_logger.debug(Placement.class, "## CPU_DEMAND_BNCHMARK for VM with key ["+vmKey+"] = " + cpuDemandBenchmark );
					m_logger.debug(Placement.class, "## MEMORY_DEMAND_MB for VM with key [" + vmKey + "] = " + memoryDemandMb);
					// A one-row attribute table pairs the column name with its new value for this
					// single VM.
					String[][] attributes = new String[1][2];
					attributes[0][0] = "CPU_DEMAND_BENCHMARK";
					attributes[0][1] = String.valueOf( cpuDemandBenchmark );

					// One update per VM means one call per result row that is kept;
					// updateCPUBenchmarkBatch sends all of them in a single call instead.
					vmUtil.updateObjects( new String[] { String.valueOf( vmKey) }, attributes );
				}


			

		}
		catch (TADfDCApiException e) 
		{
			// Database, SQL and API failures are all logged and rethrown under the same CTGCP0108E
			// code, with the cause attached.
			m_logger.error(Placement.class,AnalyticsInternationalization.displayValue("CTGCP0108E"),e);
			throw new TADfDCApiException("CTGCP0108E", AnalyticsInternationalization.displayValue("CTGCP0108E"), e);
		} 
		catch (TADfDCDBException e) 
		{
			m_logger.error(Placement.class,AnalyticsInternationalization.displayValue("CTGCP0108E"),e);
			throw new TADfDCApiException("CTGCP0108E", AnalyticsInternationalization.displayValue("CTGCP0108E"), e);
		}
		catch (SQLException e) 
		{
			m_logger.error(Placement.class,AnalyticsInternationalization.displayValue("CTGCP0108E"),e);
			throw new TADfDCApiException("CTGCP0108E", AnalyticsInternationalization.displayValue("CTGCP0108E"), e);
		}
		catch(TADfDCConfigurationException e) {
			m_logger.error(Placement.class, e.getMessage(), e);
			// Configuration failures keep their own error code, message and data when rethrown.
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData() );
		} 
		finally
		{
			// Runs on both success and failure, so the connection is released even when a rethrow
			// leaves the method.
			dbi.closeConnection();
		}

	}
	
	
	/**
	 * Same query, duplicate skipping and benchmark formula as updateCPUBenchmark, but it collects
	 * every VM key and value first and sends them in one updateObjectsBatch call.
	 */
	protected void updateCPUBenchmarkBatch()throws TADfDCApiException
	{
		// table/view and alias list
		Map<String, String> tableAliases = new HashMap<String, String>();

		tableAliases.put( "ANL_VIRTUAL_MACHINE_INVENTORY_V", "VM_INV");
		tableAliases.put( "ANL_VIRTUAL_MACHINE_UTILIZATION_V", "VM_UTIL");

		// clause list
		ArrayList<GenericClause> clauses = new ArrayList<GenericClause>();

		Map<String, String> colNames = new HashMap<String, String>();

		// hash contents will be like
		// Alias-table.field Name, field Name
		colNames.put( "VM_INV.VIRTUAL_MACHINE_PK",  "VIRTUAL_MACHINE_PK" );
		colNames.put( "VM_INV.PHYSICAL_SERVER_PK",  "PHYSICAL_SERVER_PK" );
		colNames.put( "VM_UTIL.CPU_DEMAND_PERCENTAGE", "CPU_DEMAND_PERCENTAGE" );
		colNames.put( "VM_UTIL.MEMORY_DEMAND_MB",  "MEMORY_DEMAND_MB" );

		GenericClause cl1 = new GenericClause();
		cl1.field = "VM_INV.VIRTUAL_MACHINE_PK";
		cl1.values = new ArrayList<String>(1);
		cl1.values.add( "VM_UTIL.SERVER_PK" );
		cl1.operator = " = ";
		clauses.add( cl1 );

		GenericClause cl2 = new GenericClause();
		cl2.field = "VM_INV.VIRTUAL_MACHINE_PK";
		cl2.values = new ArrayList<String>(1);
		StringBuffer subQuery = new StringBuffer();
		subQuery.append( "(SELECT " ).append( "SERVER_PK" ).append( " FROM " ).append( "ANL_PLACEMENT_SET_V" ).append( ")" );
		cl2.values.add( subQuery.toString() );
		cl2.operator = " IN ";
		clauses.add( cl2 );

		//Cache of physical server details (cpu speed and number of cpu cores), keyed by server key
		Map<String, Node> physicalServerCapacityMap = new HashMap<String, Node>();
		

		try 
		{
			dbi.getConnection();
			common c = new common();
			IDMView vmUtil = DMStore.getInstance().getVirtualMachineUtilization(null);
			ResultSet rsServer = dbi.selectJoinRecordSet( tableAliases, clauses, colNames );
			/* Go to the last row in order to get the size of result set*/
			rsServer.last();
			int length = rsServer.getRow();
			/* After getting the size of result set move to the first row */
			rsServer.beforeFirst();
			m_logger.debug(Placement.class,"## ResultSet size " +length + " FetchSize value "+ rsServer.getFetchSize());
			// Sized by the row count, which is an upper bound: adjacent duplicate rows are skipped
			// and leave their slots unused.
			String[][] attributes = new String[length][2];
			String[] keyList = new String[length];
			
			long prevKey = 0;
			long count = 0;
			while( rsServer.next() )
			{
				   
				   
					long vmKey = rsServer.getLong("VIRTUAL_MACHINE_PK");
					if (vmKey == prevKey) {
						continue;
					}
					prevKey = vmKey;
					String psKey = rsServer.getString("PHYSICAL_SERVER_PK");
					int cpuDemandMb = rsServer.getInt("CPU_DEMAND_PERCENTAGE");
					int memoryDemandMb = rsServer.getInt("MEMORY_DEMAND_MB");
					

					Node n = null;
					if ( physicalServerCapacityMap.containsKey( psKey ) )
					{
						n = physicalServerCapacityMap.get( psKey );
					}
					else 
					{	
						n = c.getPhysicalServerDetails(psKey);
						if ( n != null )
							physicalServerCapacityMap.put( String.valueOf( n.getNodeId() ), n );
					}

					double cpuDemandBenchmark = 0;
					
					if ( n != null )
					{
                        /*
                         * Normalize the CPU demand by the server's cpu speed times its number of cores
                         * and scale it by the benchmark capacity to get the CPU demand benchmark
                         */
						cpuDemandBenchmark = Math.ceil( ((float)cpuDemandMb)/(n.getCpuSpeed()*n.getNumCores()) * n.getCapacity());
						m_logger.debug(Placement.class, "## CPU_SPEED for server with key ["+n.getNodeId()+"] = " + n.getCpuSpeed() );
						m_logger.debug(Placement.class, "## Number of cores for server with key ["+n.getNodeId()+"] = " + n.getNumCores() );
						m_logger.debug(Placement.class, "## Benchmark capacity for server with key ["+n.getNodeId()+"] = " + n.getCapacity() );
					}
					m_logger.debug(Placement.class, "## CPU_DEMAND_MB for VM with key ["+vmKey+"] = " + cpuDemandMb );
					m_logger.debug(Placement.class, "## CPU_DEMAND_BNCHMARK for VM with key ["+vmKey+"] = " + cpuDemandBenchmark );
					m_logger.debug(Placement.class, "## MEMORY_DEMAND_MB for VM with key [" + vmKey + "] = " + memoryDemandMb);

					
					// count indexes only the rows that are kept, so the entries stay packed at the
					// front of both arrays.
					attributes[(int) count][0] = "CPU_DEMAND_BENCHMARK";
					attributes[(int) count][1] = String.valueOf( cpuDemandBenchmark );
					keyList[(int) count] = String.valueOf( vmKey);
					m_logger.debug(Placement.class, "## count  " + count+ "attributes " + attributes[(int)count][0]+ "    "+ attributes[(int)count][1]);
					count = count +1;
			}
			// Copies only the filled entries. Example: 10 rows with 3 adjacent duplicates give
			// length 10 and count 7, so 7 keys and values are sent.
			String[] updatedKeyList = new String[(int) count];
			String[][] updatedAttributes = new String[(int) count][2];
			for(int k =0; k<count;k++){
				updatedKeyList[k]=keyList[k];
				updatedAttributes[k][0] = attributes[k][0];
				updatedAttributes[k][1] = attributes[k][1];
			}
			// When nothing was collected the batch call is skipped entirely.
			if((updatedKeyList.length!=0)&&(updatedAttributes.length!=0))
			vmUtil.updateObjectsBatch( updatedKeyList, updatedAttributes );
			
			
		}
		catch (TADfDCApiException e) 
		{
			m_logger.error(Placement.class,AnalyticsInternationalization.displayValue("CTGCP0108E"),e);
			throw new TADfDCApiException("CTGCP0108E", AnalyticsInternationalization.displayValue("CTGCP0108E"), e);
		} 
		catch (TADfDCDBException e) 
		{
			m_logger.error(Placement.class,AnalyticsInternationalization.displayValue("CTGCP0108E"),e);
			throw new TADfDCApiException("CTGCP0108E", AnalyticsInternationalization.displayValue("CTGCP0108E"), e);
		}
		catch (SQLException e) 
		{
			m_logger.error(Placement.class,AnalyticsInternationalization.displayValue("CTGCP0108E"),e);
			throw new TADfDCApiException("CTGCP0108E", AnalyticsInternationalization.displayValue("CTGCP0108E"), e);
		}
		catch(TADfDCConfigurationException e) {
			m_logger.error(Placement.class, e.getMessage(), e);
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData() );
		} 
		finally
		{
			dbi.closeConnection();
		}

	}


	/**
	 * Runs the steps in a fixed order: capacity is normalized first, then the CPU demand
	 * benchmarks are written from it, and placement runs last.
	 */
	public void generateP2VPlacement(int algorithmNumber)throws TADfDCApiException,TADfDCConfigurationException{
		m_logger.debug(Placement.class, "__BEGIN generateP2VPlacement()__");
		try{
			try {
				m_logger.debug(Placement.class, "Normalize capacity to ensure consistent option is used for normalization");
				// A business logic failure here is rewrapped as an API exception, so benchmarking
				// and placement do not run.
				Initializer.generateNormalizedCapacity();
			} catch (TADfDCBusinessLogicException e) {
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
			}
			String batchUpdate = m_analyticsConfig.getProperty("BATCH_UPDATE_INSERT");
			m_logger.debug(Placement.class, "BATCH_UPDATE_INSERT" + " = " + batchUpdate);
			// Any capitalization of TRUE selects the batch update; every other value takes the
			// per-VM path.
			if(batchUpdate.compareToIgnoreCase("TRUE") == 0)
			{
				m_logger.debug(Placement.class, "calling batch update for CPU benchmark");
				updateCPUBenchmarkBatch();
			}
			else{
				m_logger.debug(Placement.class, "calling non-batch update for CPU benchmark");
				updateCPUBenchmark();
			}
		}

		catch (TADfDCApiException e) 
		{
			
			// Any benchmarking failure is logged and rethrown before generatePlacementWithRules is
			// reached.
			m_logger.error(Placement.class, e.getMessage(), e);
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData() );
				
			
		}
			// Outside the try, so configuration and API failures from placement are not rewrapped
			// here.
			generatePlacementWithRules(algorithmNumber);
		
		m_logger.debug(Placement.class, "__END generateP2VPlacement()__");
	}

		/**
		 * Returns the distinct HashValue entries of RuleOutput rows whose RuleType is Boundary, in
		 * result order. The value is quoted because the clause places it into the SQL as a
		 * literal. generatePlacementWithRules calls this only after its rule catchers have written
		 * their output.
		 */
		public ArrayList<String> getBoundaryList() throws TADfDCApiException {
			m_logger.debug(Placement.class, "__BEGIN getBoundaryList()");
			ArrayList<String> boundaryNames = new ArrayList<String>();
			ArrayList<String> colNames = new ArrayList<String>();
			ArrayList<Clause> clauses = new ArrayList<Clause>();
			ResultSet rsServerBoundary = null;
			Clause cl1 = new Clause();
			try {
				dbi.getConnection();
					colNames.clear();
					colNames.add("HashValue");
					clauses.clear();
					cl1.field = "RuleType";
					cl1.values = new ArrayList<String>();
					cl1.values.add("'Boundary'");
					clauses.add(cl1);
					rsServerBoundary = dbi.selectDistinctRecordSet(
							"RuleOutput", clauses, colNames);
					// A null result set is reported as CTGCP0110E; an empty one just returns an
					// empty list, and then no boundary is processed.
					if (rsServerBoundary == null) {
						m_logger.debug(Placement.class, "rsServerBoundary is null.");
						m_logger.error(Placement.class, AnalyticsInternationalization
								.displayValue("CTGCP0110E"));
						throw new TADfDCApiException("CTGCP0110E",
								AnalyticsInternationalization
										.displayValue("CTGCP0110E"));
					}
					while (rsServerBoundary.next()) {
						boundaryNames.add(rsServerBoundary.getString(1));
						m_logger.debug(Placement.class, "Boundary = "
								+ rsServerBoundary.getString(1));
					}

				// Frees the result set only on the success path; the finally block still closes
				// the connection on every path.
				dbi.cleanup(rsServerBoundary);
			} catch (SQLException e) {
				m_logger.error(Placement.class, AnalyticsInternationalization
						.displayValue("CTGCP0110E"));
				throw new TADfDCApiException("CTGCP0110E",
						AnalyticsInternationalization
								.displayValue("CTGCP0110E"));
			} catch (TADfDCDBException dbe2) {
				m_logger.error(Placement.class, AnalyticsInternationalization
						.displayValue("CTGCP0110E"));
				throw new TADfDCApiException("CTGCP0110E",
						AnalyticsInternationalization
								.displayValue("CTGCP0110E"));
			}finally{
				dbi.closeConnection();
			}
			m_logger.debug(Placement.class, "__BEGIN getBoundaryList()__");
			return boundaryNames;
	}

		


	/**
	 * Runs every rule catcher, then places the source VMs boundary by boundary onto one shared
	 * array of target servers. The co-location rules are collected once and applied to each
	 * boundary's VMs, while the utilization, application sizing and demand tables are read once
	 * and handed to the source server loader for every boundary.
	 */
	public void generatePlacementWithRules(int algorithmNumber) throws TADfDCApiException,TADfDCConfigurationException{
	m_logger.debug(Placement.class, "__BEGIN generatePlacementWithRules()__");

	// Resets the per-run count and VM's maximum id through setMaxVMId(0) before any VMs are
	// loaded.
	numZeroDemandServers = 0;
	VM.setMaxVMId(0);
	common com1;
	try {
		com1= new common();
	} catch (com.ibm.tadfdc.common.TADfDCConfigurationException e1) {
		m_logger.error(Placement.class, e1.getMessage(), e1);
		throw new TADfDCApiException(e1.getErrorCode(), e1.getMessage(), e1, e1.getData());
	}



	Hashtable<Long,GUIDemand> demandData;
	
	m_logger.info(Placement.class,"Loading target servers.");
	// Loaded once: every boundary's algorithm receives these same Node objects, so changes made
	// for one boundary carry into the next.
	Node[] servers = com1.loadTargetServers();
	com1.printTargetSet(servers);
	
	m_logger.info(Placement.class,"Executing co-location rules to generate instance level co-location rules.");
	Hashtable<ServerPair,ArrayList<String>> h1 = new Hashtable<ServerPair,ArrayList<String>>();

	//Execute CoLocation Catcher
    CoLocationCatcher m = new CoLocationCatcher();
    
    //Get the co-location rules.
	h1 = m.execute();
	
	//Display instance level colocation rules
	Enumeration<ServerPair> e = h1.keys();
	
	m_logger.info(Placement.class, "Instance level co-location rules:");
	while (e.hasMoreElements()) {
		ServerPair sPair = e.nextElement(); 
		m_logger.info(Placement.class,sPair.getIds()+":"+h1.get(sPair));
	}
	
	
	m_logger.info(Placement.class,"Executing boundary rules.");
    Hashtable<String,ArrayList<String[]>> h = new Hashtable<String,ArrayList<String[]>>();
	
    //execute boundary rules
    BoundaryCatcher bc = new BoundaryCatcher();
    // Boundary, utilization and application sizing outputs are each written with their own rule
    // type number through the catcher's writeResultInDB.
    h = bc.execute();
    int ruleType = 9;
    m_logger.info(Placement.class, "Boundary rules output:");
	Enumeration<String> ruleKeys = h.keys();
	while (ruleKeys.hasMoreElements()) {
		String ruleKey = ruleKeys.nextElement();
		m_logger.info(Placement.class,ruleKey+":"+h.get(ruleKey));
	}
    
    bc.writeResultInDB(h, ruleType);
    h.clear();
	
	m_logger.info(Placement.class,"Executing utilization rules.");

    //execute utilization rules
    UtilizationCatcher uc = new UtilizationCatcher();
    h = uc.execute();
    ruleType = 8;
    
    m_logger.info(Placement.class, "Utilization rules output:");
	ruleKeys = h.keys();
	while (ruleKeys.hasMoreElements()) {
		String ruleKey = ruleKeys.nextElement();
		m_logger.info(Placement.class,ruleKey+":"+h.get(ruleKey));
	}
    
    uc.writeResultInDB(h, ruleType);
    
	m_logger.info(Placement.class,"Executing Application Sizing rules.");

    
    //execute application sizing rules
    ApplicationSizingCatcher asc = new ApplicationSizingCatcher();
    Hashtable<String,ArrayList<String[]>> ash;
    ash = asc.execute();
    ruleType = 10;
    
    m_logger.info(Placement.class, "Application Sizing rules output:");
    asc.writeResultInDB(ash, ruleType);
    
    
    // Read after the three writeResultInDB calls, so it sees the database state those writes
    // leave.
    ArrayList<String> boundaryNames = getBoundaryList();
    
    /**************Placement cycle checks******************/
    Hashtable<Long,Integer> serverUtilTable = com1.getServerListUtilizationRule();
    Hashtable<Long,Hashtable<String,Double>> serverAppSizingTable = com1.getServerListForApplicationsizingRule();

	//Load Resource demand data
	demandData = com1.readResourceDemand();

	//Check if target pool of servers exist
	if (servers.length < 1) {
		m_logger.debug(Placement.class,"Error: No Target Servers Available. Complete Target Set Preparation");
		m_logger.error(Placement.class,AnalyticsInternationalization.displayValue("CTGCP0121E"));
		throw new TADfDCApiException("CTGCP0121E", AnalyticsInternationalization.displayValue("CTGCP0121E"));
	}

	// Counts original VMs across all boundaries, after clusters have been expanded back.
	int placedServers = 0;

	/* Logging for status of different ACs <AC> Disabled/Enabled */
	if(NetworkCapacityCheck.isNetworkCheckDisabled()){
		m_logger.info(Placement.class,"Network Capacity Check will be disabled during placement.");
	}else{
		m_logger.info(Placement.class,"Network Capacity Check will be enabled during placement.");
	}
	if(StorageChecks.isStorageAccessCheckDisabled()){
		m_logger.info(Placement.class,"Storage Access Check will be disabled during placement.");
	}else{
		m_logger.info(Placement.class,"Storage Access Check will be enabled during placement.");
	}
	if(StorageChecks.isDiskIOCapacityCheckDisabled()){
		m_logger.info(Placement.class,"Disk IO Capacity Check will be disabled during placement.");
	}else{
		m_logger.info(Placement.class,"Disk IO Capacity Check will be enabled during placement.");
	}
	
	if(!NetworkClusterUtils.isVMClusteringConstraintDisabled()){
		m_logger.info(Placement.class,"VM clustering constraint will be enabled during placement.");
		// Cleared once per run, before any boundary reads VM cluster ids, so entries from an
		// earlier run do not carry over.
		NetworkClusterUtils.vClusterIDtClusterIDTable.clear();
	} else{
		m_logger.info(Placement.class,"VM clustering constraint will be disabled during placement.");
	}

	m_logger.info(Placement.class,"No of Boundaries : "+boundaryNames.size());
	for(int i = 0; i< boundaryNames.size(); ++i){
	    String boundary = boundaryNames.get(i);
	    m_logger.info(Placement.class,"Processing boundary: "+boundary);

		m_logger.info(Placement.class,"Loading source servers.");
	    // This instance is passed in, giving the loader access to the public counters and lists
	    // above.
	    VM[] allVMs = com1.loadSourceServersWithRules(demandData,serverUtilTable,boundary,this,serverAppSizingTable);
	    
	    if(!NetworkClusterUtils.isVMClusteringConstraintDisabled()){
	    	/*Read and store the VM Cluster IDs of all VMs*/
	    	NetworkClusterUtils.readVMClusterIDs(allVMs);
	    	m_logger.info(Placement.class,"Completed reading the VM Cluster IDs of all VMs.");
	    }
		
		m_logger.debug(Placement.class,"Boundary Name = "+boundary);
		com1.printSourceSet(allVMs);
		// Accumulates over boundaries so that unplacedServers covers the whole run.
		numSourceServers += allVMs.length;

		VMAllocation alloc[] = null;

		if (allVMs != null && servers != null) {
			
			
			VM[] processedAllVMs;
			switch(algorithmNumber)
			{
				case PMAPPER:
					m_logger.info(Placement.class,"Placement Option: pMAPPER");
					//Support of user defined rules: Co-hosting - To be done for each boundary
					processedAllVMs = preProcessor(allVMs, h1);
	
					pMapperPlacement pMap = new pMapperPlacement(processedAllVMs, servers);
					alloc = pMap.generateP2VPlacement();
	
					// Swaps the cluster VMs in each allocation back to the original VMs before the
					// allocation is counted and stored.
					postProcessor(alloc, processedAllVMs,allVMs);
					break;
	
				case VISIAN:
					m_logger.info(Placement.class,"Placement Option: VISIAN");
					//Support of user defined rules: Co-hosting - To be done for each boundary
					processedAllVMs = preProcessor(allVMs, h1);
	
					// Unlike the other two algorithms, this one also receives the demand table,
					// the unclustered VMs and the boundary name.
					VisianPlacement vMap = new VisianPlacement(processedAllVMs, servers,demandData,allVMs,boundary);
					alloc = vMap.generateP2VPlacement();
					postProcessor(alloc, processedAllVMs,allVMs);
					break;
					
				case BALANCED:
					m_logger.info("Placement Option: BALANCED");
					//Support of user defined rules: Co-hosting - To be done for each boundary
					processedAllVMs = preProcessor(allVMs, h1);
	
					LoadBalancedPlacement bplacemet = new LoadBalancedPlacement(processedAllVMs, servers);
					alloc = bplacemet.generateP2VPlacement();
					postProcessor(alloc, processedAllVMs,allVMs);
					break;
					
				default:
					break;
			}
		
			
			
			
			
			// Counted after postProcessor, so each original VM counts once rather than each
			// cluster.
			for(int j=0;j<alloc.length;j++){
				placedServers += alloc[j].allocatedVMs.length;
			}

			com1.storePlacement(alloc);
			com1.printPlacement(alloc);
			
			m_logger.info(Placement.class, "Target Servers used for boundary : "+boundary);
			// For each target that received at least one VM, sets its used CPU capacity equal to
			// its full capacity. Because the servers array is shared, the next boundary's
			// algorithm sees these targets as fully used.
			for(int j =0; j<alloc.length;j++){
				if(alloc[j].getAllocatedVMs().length > 0){
					for(int k=0;k<servers.length;k++){
						if(servers[k].getNodeId() == alloc[j].getServer().getNodeId()){
							servers[k].setUsedCPUCapacity(servers[k].getCapacity());
							m_logger.info(Placement.class, servers[k].getName()+":"+servers[k].getNodeId());
						}
					}
				}
			}
			
		}
		
	}

	// Example: 12 source VMs over all boundaries with 9 placed gives 3 unplaced.
	unplacedServers = numSourceServers - placedServers;

	// Diagnostics only: each check logs a target with zero capacity and changes nothing. The
	// network and disk IO checks log only when those checks are enabled.
	for( int i=0;i<servers.length;i++){
		if(servers[i].getCapacity() <= 0.0f){
			m_logger.debug(Placement.class, "CPU capacity of the target server "
					+ servers[i].getName() + " (Node Id = "
					+ servers[i].getNodeId()
					+ ") is 0, not able to accommodate any VMs");
		}
		
		if(servers[i].getMemCapacity() <= 0.0f){
			m_logger.debug(Placement.class, "Memory capacity of the target server "
					+ servers[i].getName() + " (Node Id = "
					+ servers[i].getNodeId()
					+ ") is 0, not able to accommodate any VMs");
		}
		if(!NetworkCapacityCheck.isNetworkCheckDisabled() &&
				servers[i].getTotalNetworkBWCapacityMbps() <= 0.0f){
			m_logger.debug(Placement.class, "Network bandwidth capacity of the target server "
					+ servers[i].getName() + " (Node Id = "
					+ servers[i].getNodeId()
					+ ") is 0, not able to accommodate any VMs");
		}
		if(!StorageChecks.isDiskIOCapacityCheckDisabled() &&
				servers[i].getTotalDiskIOCapacityMbps() <= 0.0f){
			m_logger.debug(Placement.class, "Disk IO capacity of the target server "
					+ servers[i].getName() + " (Node Id = "
					+ servers[i].getNodeId()
					+ ") is zero. Unavailability of the data can be one possible reason. It will still allow placement of the VM.");
		}
		
		
	}

	if (zeroDemandVMs.size() > 0) {
		m_logger.debug(Placement.class,	"Following Source Servers have zero CPU demand, not selected for VM placement");
		for (int i = 0; i < zeroDemandVMs.size(); i++) {

			m_logger.debug(Placement.class,
					zeroDemandVMs.get(i).getVMName() + "  (VM Id = "
							+ zeroDemandVMs.get(i).getVmId() + ")");
		}
	}

	// Warns when either count is positive, even though placement still finishes with success.
	if (unplacedServers > 0 || numZeroDemandServers > 0) {

		m_logger.warn(Placement.class,("Servers with 0 demand "
				+ numZeroDemandServers + ",Servers not placed "
				+ unplacedServers));

	}

	
	m_logger.debug(Placement.class, "No of unplaced Servers ="+unplacedServers);
	m_logger.debug(Placement.class, "No of Zero Demand Servers ="+numZeroDemandServers);
	m_logger.debug(Placement.class, "No of Source Servers ="+numSourceServers);
	m_logger.debug(Placement.class, "No of placed Servers ="+placedServers);

	// Status is set only when the whole run finishes; any exception thrown earlier leaves the
	// previous status in place.
	setStatus("SUCCESS");
	
	m_logger.debug(Placement.class, "__END generatePlacementWithRules()__");
}

//Look for the index of the VMid to be found in the allVMs array 
private int findIndexofVM(VM[] allVMs, long VmId) {
	// Linear scan returning the first position whose id matches, or -1 when the id is not in the
	// array.
	for(int i = 0; i<allVMs.length;i++){
		if(allVMs[i].getVmId() == VmId)
			return i;
	}
	return -1;
}

/**
 * Folds vm2 into a combined VM that keeps vm1's id and capsule flag. CPU, memory, disk IO and
 * network demands are summed, and names are joined with commas. Example: merging "" with "a" gives
 * "a", and merging that with "b" gives "a,b". Inclusion and exclusion lists are unioned.
 */
private VM mergeVM(VM vm1, VM vm2) {
	VM tempVM = new VM();
	
	// The combined VM is movable if either input is; only when neither can move does it keep vm2's
	// target.
	tempVM.setCanMove(vm1.isCanMove() || vm2.isCanMove());
	
	if(tempVM.isCanMove() == false){
		tempVM.setTargetServerId(vm2.getTargetServerId());
	}else{
		tempVM.setTargetServerId(-1);
	}
	
	tempVM.setVmId(vm1.getVmId());
	tempVM.setIsCapsuleVM(vm1.getIsCapsuleVM());
	tempVM.setVMSize(vm1.getVMSize()+vm2.getVMSize());
	tempVM.setMemSize(vm1.getMemSize()+vm2.getMemSize());
	if(vm1.getVMName().equals(""))
		tempVM.setVmName(vm2.getVMName());
	else
		tempVM.setVmName(vm1.getVMName()+","+vm2.getVMName());
	
	tempVM.setVmDiskIODemandMbps(vm1.getVmDiskIODemandMbps()+vm2.getVmDiskIODemandMbps());
	tempVM.setVmNetworkBWDemandMbps(vm1.getVmNetworkBWDemandMbps()+vm2.getVmNetworkBWDemandMbps());
	
	// The union of the inclusion VM lists is the member list that postProcessor later uses to
	// expand the cluster.
	tempVM.setInclusionServerList(unionArrayList(vm1.getInclusionServerList(),vm2.getInclusionServerList()));
	tempVM.setExclusionServerList(unionArrayList(vm1.getExclusionServerList(),vm2.getExclusionServerList()));
	// Data stores are merged only while the storage access check is enabled.
	if (!StorageChecks.isStorageAccessCheckDisabled()) {
		tempVM.addToConnectedDataStores(StorageChecks.getUnionOfDataStoreLists(vm1.getConnectedDataStores(),vm2.getConnectedDataStores()));
	}
	// Allowed targets narrow to the common ones when both sides restrict them. Example: {5,6} and
	// {6,7} give {6}, while {5,6} and an empty list give {5,6}.
	if(vm1.getInclusionTargetServerList().size() >0 && vm2.getInclusionTargetServerList().size() >0){
		tempVM.setInclusionTargetServerList(intersectionArrayList(vm1.getInclusionTargetServerList(),vm2.getInclusionTargetServerList()));
	}else if(vm1.getInclusionTargetServerList().size() >0){
		tempVM.setInclusionTargetServerList(vm1.getInclusionTargetServerList());
	}else{
		tempVM.setInclusionTargetServerList(vm2.getInclusionTargetServerList());
	}
	tempVM.setExclusionTargetServerList(unionArrayList(vm1.getExclusionTargetServerList(),vm2.getExclusionTargetServerList()));
	tempVM.setImplicitInclusionTargetServerList(unionArrayList(vm1.getImplicitInclusionTargetServerList(),vm2.getImplicitInclusionTargetServerList()));
	
	ArrayList<Long> additionalImplicitTargets = new ArrayList<Long>();
	
	// Any fixed target of either input is added to the implicit target list; -1 marks a VM that
	// has none.
	if(vm1.getTargetServerId() != -1){
		additionalImplicitTargets.add(vm1.getTargetServerId());
	}
	if(vm2.getTargetServerId() != -1){
		additionalImplicitTargets.add(vm2.getTargetServerId());
	}

	if(additionalImplicitTargets.size() > 0){
		tempVM.setImplicitInclusionTargetServerList(unionArrayList(tempVM.getImplicitInclusionTargetServerList(),additionalImplicitTargets));
	}
	
	return tempVM;
 }

/**
 * Keeps l1 as given, including its own duplicates, and appends the elements of l2 not found in l1.
 * Example: [1,2] and [2,3] give [1,2,3]. Because only l1 is checked, repeats inside l2 are kept:
 * [1] and [4,4] give [1,4,4].
 */
private ArrayList<Long> unionArrayList(ArrayList<Long> l1, ArrayList<Long> l2) {
	ArrayList<Long> l3 = new ArrayList<Long>();
	l3.addAll(l1);
	for(int i =0; i<l2.size();i++){
		boolean allow = true;
		for(int j = 0;j<l1.size();j++){
			// Compares longValue() because == between Long objects compares references, not
			// values.
			if(l2.get(i).longValue() == l1.get(j).longValue()){
				allow = false;
				break;//if element already present avoid attempting to put it again.
			}
		}
		
		//If proposed element is not already present then add it to 3rd list.
		if(allow)
			l3.add(l2.get(i));
	}
	
	return l3;
}

/**
 * Returns the elements of l1 found in l2, in l1's order; duplicates in l1 stay. Example: [1,2,2]
 * and [2] give [2,2].
 */
private ArrayList<Long> intersectionArrayList(ArrayList<Long> l1, ArrayList<Long> l2) {
	ArrayList<Long> l3 = new ArrayList<Long>();
	for(int i =0; i<l1.size();i++){
		for(int j = 0;j<l2.size();j++){
			if(l1.get(i).longValue() == l2.get(j).longValue()){
				l3.add(l1.get(i));
				break;//element found in both lists, add it only once.
			}
		}
	}	
	
	return l3;
}


/**
 * Applies the co-location rules to this boundary's VMs and then returns them grouped into cluster
 * VMs. For S2S rules both ids are looked up in allVMs and each VM gets the other in its inclusion
 * or exclusion list; for S2T rules only the first id is looked up, and the second id is added to
 * its target server lists. Other rule types are ignored.
 */
private VM[] preProcessor(VM[] allVMs,Hashtable<ServerPair,ArrayList<String>> colocationRules) throws TADfDCApiException{
	m_logger.debug(Placement.class, "__Begin_preProcessor__");
	Enumeration<ServerPair> sPairs = colocationRules.keys();
	while(sPairs.hasMoreElements()){
		ServerPair hashKey = sPairs.nextElement();
		ArrayList<String> hashValue = colocationRules.get(hashKey);
		long VMID1 = hashKey.getIds().get(0);
		long VMID2 = hashKey.getIds().get(1);
		String ConstraintType = hashValue.get(0);
		String DependentType = hashValue.get(1);
		
		if(DependentType.equals("S2S")){
			if(ConstraintType.equals("Inclusion")){
				// Ids that are not in this boundary are skipped. If the first VM is found but the
				// second is not, only the first VM keeps the entry.
				int pos = findIndexofVM(allVMs,VMID1);
				//-1 means invalid VMID was given, not a problem. Continue processing for other entries.
				if(pos == -1)
					continue;
				allVMs[pos].addInclusionServerList(new Long(VMID2));
				
				pos = findIndexofVM(allVMs,VMID2);
				//-1 means invalid VMID was given, not a problem. Continue processing for other entries.
				if(pos == -1)
					continue;
				allVMs[pos].addInclusionServerList(new Long(VMID1));
			}else if(ConstraintType.equals("Exclusion")){
				int pos = findIndexofVM(allVMs,VMID1);
				//-1 means invalid VMID was given, not a problem. Continue processing for other entries.
				if(pos == -1)
					continue;
				allVMs[pos].addExclusionServerList(new Long(VMID2));
				
				pos = findIndexofVM(allVMs,VMID2);
				//-1 means invalid VMID was given, not a problem. Continue processing for other entries.
				if(pos == -1)
					continue;
				allVMs[pos].addExclusionServerList(new Long(VMID1));
			}
		}else if (DependentType.equals("S2T")){
			if(ConstraintType.equals("Inclusion")){
				int pos = findIndexofVM(allVMs,VMID1);
				//-1 means invalid VMID was given, not a problem. Continue processing for other entries.
				if(pos == -1)
					continue;
				allVMs[pos].addInclusionTargetServerList(new Long(VMID2));
			}else if(ConstraintType.equals("Exclusion")){
				int pos = findIndexofVM(allVMs,VMID1);
				//-1 means invalid VMID was given, not a problem. Continue processing for other entries.
				if(pos == -1)
					continue;
				allVMs[pos].addExclusionTargetServerList(new Long(VMID2));
			}
		}
	}

	//Cluster the VMs
	VM[] processedAllVMs = clusterVMs(allVMs);
	m_logger.debug(Placement.class, "__End_preProcessor__");
	return processedAllVMs; 
}

/**
 * Gives every VM a cluster number by following inclusion lists in one pass, then merges each
 * cluster into one capsule VM whose id is the cluster number. Example: A includes B, B includes A,
 * C has no list: A finds no labelled partner, starts cluster 0 and labels B; B is already 0; C
 * starts cluster 1, giving two capsules.
 */
private VM[] clusterVMs(VM[] allVMs) {
	m_logger.debug(Placement.class, "__Begin_clusterVMs__");
	int clusterIndexOfVM[] = new int[allVMs.length];
	int currentVMClusterNumber = 0;
	int belongsToCluster = -1;
	for(int i = 0; i<allVMs.length; i++){
		clusterIndexOfVM[i] = -1;
	}
	
	ArrayList<VM> tempAllVMs = new ArrayList<VM>();
	
	for(int i = 0; i<allVMs.length; i++){
		belongsToCluster = -1;
		ArrayList<Long> inclusionServerList = allVMs[i].getInclusionServerList();
		
		// A VM labelled earlier by a partner keeps that label and does not search its own list.
		if(clusterIndexOfVM[i] != -1){
			belongsToCluster = clusterIndexOfVM[i];
		}else{
			//Find the cluster number for the current VM, if exists
			for(int j = 0; j<inclusionServerList.size(); j++){
				long VMID = inclusionServerList.get(j);
				
				int pos = findIndexofVM(allVMs,VMID);
				//-1 means invalid VMID was given, not a problem. Remove from inclusion list and continue processing for other entries.
				if(pos == -1){
					// Unknown ids are removed from the VM's own inclusion list. j-- keeps the scan
					// on the element that shifted into this slot.
					inclusionServerList.remove(j);
					j--;
				}else{
					if(clusterIndexOfVM[pos] != -1){
						belongsToCluster = clusterIndexOfVM[pos];
						break;
					}
				}
			}
		}
		
		//Create a new cluster if a valid cluster is not found
		if(belongsToCluster == -1){
			belongsToCluster = currentVMClusterNumber;
			currentVMClusterNumber++;
		}
		
		//Allot a cluster number for current VM
		clusterIndexOfVM[i] = belongsToCluster;
		//allot cluster number for other VMs
		for(int j = 0; j<inclusionServerList.size(); j++){
			long VMID = inclusionServerList.get(j);
			
			int pos = findIndexofVM(allVMs,VMID);
			//-1 means invalid VMID was given, not a problem. Remove from inclusion list and continue processing for other entries.
			if(pos == -1){
				inclusionServerList.remove(j);
				j--;
			}else{
				// Overwrites any label the partner already had, so a partner reached from two
				// clusters ends with the last one assigned.
				clusterIndexOfVM[pos] = belongsToCluster;
			}
		}
	}
	
	//merge all VMs belonging to the same cluster
	for(int i =0; i< currentVMClusterNumber;i++){
		boolean firstMerge = true;
		
		// Each capsule starts with zero demand and an empty name, so the first mergeVM call takes
		// the member's name alone.
		VM tempVM = new VM();
		tempVM.setVmId(i);
		m_logger.debug(Placement.class, "Created cluster VM with Id="+i);
		tempVM.setIsCapsuleVM(true);
		tempVM.setVMSize(0);
		tempVM.setMemSize(0);
		tempVM.setVmDiskIODemandMbps(0);
		tempVM.setVmNetworkBWDemandMbps(0);
		tempVM.setVmName("");
		
		for(int j = 0;j<allVMs.length;j++){
			if(clusterIndexOfVM[j] == i){
				if(firstMerge){
					firstMerge = false;
					// Adds the first member's own id to the capsule's inclusion list. A member
					// with an empty inclusion list would otherwise be missing from the capsule,
					// and postProcessor could not expand it back.
					tempVM.addInclusionServerList(allVMs[j].getVmId());
				}
				tempVM = mergeVM(tempVM,allVMs[j]);
				m_logger.debug(Placement.class, "Added VM with Id "+allVMs[j].getVmId()+" to cluster VM with Id="+i);
			}
		}
		tempAllVMs.add(tempVM);
	}
	
	VM[] processedAllVMs = new VM[currentVMClusterNumber];
	// toArray replaces the array made above; it holds one capsule per cluster, in cluster number
	// order.
	processedAllVMs = tempAllVMs.toArray(new VM[0]);
	m_logger.debug(Placement.class, "__End_clusterVMs__");
	return processedAllVMs;
}

/**
 * Replaces every capsule in each allocation with the original VMs whose ids are in its inclusion
 * list, looked up in allVMs; ids not found there are skipped. Each allocation keeps its server and
 * gets a new array of original VMs.
 */
private void postProcessor(VMAllocation[] alloc, VM[] processedAllVMs, VM[] allVMs) {
	m_logger.debug(Placement.class, "__Begin__postProcessor_");
	
	for(int i = 0; i< alloc.length; i++){
		int arraySize = 0;
		int pos = 0;
		ArrayList<VM> expandedVMs =new ArrayList<VM>();
		ArrayList<Long> encapsulatedVMs = new ArrayList<Long>();
		
		// Expand each cluster VM back into the original VMs it encapsulates
		for(int j = 0; j<alloc[i].allocatedVMs.length; j++){
			encapsulatedVMs = alloc[i].allocatedVMs[j].getInclusionServerList();
			for(int k = 0;k<encapsulatedVMs.size();k++){
				int index = findIndexofVM(allVMs,encapsulatedVMs.get(k));
				if(index == -1){
					continue;
				}
				expandedVMs.add(allVMs[index]);
				pos++;
			}
		}
		for(int j=0;j<expandedVMs.size();j++){
			expandedVMs.get(j).printVM();
		}
		// After this the stored and counted allocations refer to original source VMs rather than
		// cluster VMs.
		alloc[i].allocatedVMs = expandedVMs.toArray(new VM[0]);
	}
	m_logger.debug(Placement.class, "__End__postProcessor_");
}

public static void main1(String[] args) {
	// Small hand-built case for pMapperPlacement without rules or database: five VMs with CPU
	// sizes 1 to 5 and memory 1, and three servers with ids 5 to 7, capacity 7, memory 100 and
	// peak power 10, 9 and 8. The total CPU demand is 15 against 21 of capacity.
	VM[] allVMs = new VM[5];
	Node[] servers = new Node[3];
	
	for(int i =0;i<allVMs.length;i++){
		VM vm = new VM();
		vm.setVmId(i);
		vm.setVMSize(i+1);
		vm.setMemSize(1);
		allVMs[i] = vm;
	}
	
	for(int i =0;i<servers.length;i++){
		Node node = new Node();
		node.setNodeId(5+i);
		node.setCapacity(7);
		node.setPeakPower(10-i);
		node.setMemCapacity(100);
		servers[i] = node;
	}
	
	pMapperPlacement pMap = new pMapperPlacement(allVMs,servers);
	VMAllocation[] alloc = pMap.generateP2VPlacement();
	pMap.printAllocation(alloc);
}

	/**
	 * Returns true when COUNT(*) on the working set view is above zero. A null result set leaves
	 * the count at 0 and returns false.
	 */
	public boolean checkIfworkingSetExists() throws TADfDCApiException{
		m_logger.debug(Placement.class, "### begin checkIfworkingSetExists...");
		boolean result = false;
		ArrayList<String> list = new ArrayList<String>(1);
		list.add("COUNT(*)");
		ResultSet rs = null;
		int numRows = 0;
		try {
			dbi.getConnection();
			rs = dbi.selectGenericRecordSet(Placement.VIEW_NAME_WORKINGSET, null, list);
				if (rs != null) {
						// A COUNT(*) query yields a single row, so the loop keeps that one value.
						while (rs.next()) {
							numRows = rs.getInt(1);
						}
				} 
		}catch(SQLException e){
			m_logger.error(Placement.class, AnalyticsInternationalization.displayValue("CTGCP0112E"), e);
			throw new TADfDCApiException("CTGCP0112E", AnalyticsInternationalization.displayValue("CTGCP0112E"), e);
		}catch (TADfDCDBException dbe2) {
			m_logger.error(Placement.class, AnalyticsInternationalization.displayValue("CTGCP0112E"), dbe2);
			throw new TADfDCApiException("CTGCP0112E", AnalyticsInternationalization.displayValue("CTGCP0112E"), dbe2);
		} finally {
			// Only the result set is closed here, and any close error is ignored so it cannot
			// replace the result or an earlier exception.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				/* Ignore */
			}
		}
		if (numRows > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Same COUNT(*) test as checkIfworkingSetExists, run on TARGETVIEW, with failures reported
	 * under CTGCP0129E.
	 */
	public boolean checkIftargetServerExists() throws TADfDCApiException{
		m_logger.debug(Placement.class, "### begin checkIftargetServerExists...");
		boolean result = false;
		ArrayList<String> list = new ArrayList<String>(1);
		list.add("COUNT(*)");
		ResultSet rs = null;
		int numRows = 0;
		try {
			dbi.getConnection();
			rs = dbi.selectGenericRecordSet(Placement.VIEW_NAME_TARGETVIEW, null, list);
			if (rs != null) {
				while (rs.next()) {
					numRows = rs.getInt(1);
				}
			} 
		}catch(SQLException e){
			m_logger.error(Placement.class, AnalyticsInternationalization.displayValue("CTGCP0129E"), e);
			throw new TADfDCApiException("CTGCP0129E", AnalyticsInternationalization.displayValue("CTGCP0129E"), e);
		}catch (TADfDCDBException dbe2) {
			m_logger.error(Placement.class, AnalyticsInternationalization.displayValue("CTGCP0129E"), dbe2);
			throw new TADfDCApiException("CTGCP0129E", AnalyticsInternationalization.displayValue("CTGCP0129E"), dbe2);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		if (numRows > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	private float max(float a, float b)
	{
		if ( a > b)
			return a;
		else
			return b;
	}
	/**
	 * Builds a Placement, prints whether target servers exist, then runs the full benchmark and
	 * placement flow with the VISIAN option.
	 */
	public static void main(String[] args) throws Exception {
		Placement pl = new Placement();
		System.out.println("checkIftargetServerExists:"+pl.checkIftargetServerExists());
		pl.generateP2VPlacement(pl.VISIAN);
	}
	
}
