/*
 * Computes and edits per-VM resource demand for a sizing working set, and stores a global
 * start/end time window. The four compute methods share one pipeline: a granularity code becomes a
 * time column, and filter values become a SQL fragment. That fragment goes to a positional
 * stored-procedure call, or to a fixed 90th-percentile procedure when the aggregation type is
 * empty. The four edit methods select rows from a utilization view by server key and rewrite one
 * demand column per row through getNewGrowthValue. The shared DBInteraction must be connected with
 * getDBConnection before a procedure runs, and every procedure call is skipped unless SizeVMUtil
 * reports a working set.
 */
package com.ibm.tadfdc.sizing;

import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.sunset.dmstore.api.IDMIterator;
import com.ibm.sunset.dmstore.api.IDMView;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * All compute and variance calls go through the single dbi instance of each object, so connection
 * state is per instance while the logger is shared by all instances.
 */
public class DefaultComputeUsage implements IComputeUsage{


	/**
	 * Option codes understood by getNewGrowthValue; the edit methods pass their option argument
	 * straight through, so any other value makes the new demand 0.
	 */
	protected static final int SELECT_GROWTH_PERCENTAGE = 1;
	protected static final int SELECT_ABSOLUTE = 2;

	/**
	 * Holds the connection used by executeStoredProcedure; getDBConnection or calculateVariance
	 * opens it before each procedure call.
	 */
	protected DBInteraction dbi = new DBInteraction();
	protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	
	/**
	 * @throws TADfDCConfigurationException 
	 */
	public DefaultComputeUsage() throws TADfDCConfigurationException {
	}
	
	/**
	 * Comparison is case-insensitive, and a granularity name not in this list, including the empty
	 * string that formTimeColname returns for an unknown code, rejects every value, so
	 * formFilterClause then yields an empty clause.
	 */
	protected boolean validate(String tg, int t) {
		//enforce semantics for the currently supported values of timegranularity
		//for CURRENT_HOUR, value between 0 to 23 inclusive
		//for DAY_OF_WEEK, value should be between 1 to 7 inclusive
		//for WEEK_OF_MONTH, value should be between 1 to 6 inclusive
		//for CURRENT_MONTH, value should be between 1 to 12 inclusive
		//for CURRENT_QUARTER, value should be between 1 to 4 inclusive
		//for CURRENT_YEAR, all values are accepted
		
		boolean validated = false;
		if( tg.compareToIgnoreCase("CURRENT_HOUR") == 0 ) {
			if (t >= 0 && t <= 23)
				validated = true;
		} else if(tg.compareToIgnoreCase("DAY_OF_WEEK") == 0) {
			if (t >= 1 && t <= 7)
				validated = true;
		} else if(tg.compareToIgnoreCase("WEEK_OF_MONTH") == 0) {
			if (t >= 1 && t <=6)
				validated = true;
		} else if(tg.compareToIgnoreCase("CURRENT_MONTH") == 0) {
			if (t >= 1 && t <=12)
				validated = true;
		} else if(tg.compareToIgnoreCase("CURRENT_QUARTER") == 0) {
			if (t >= 1 && t <=4)
				validated = true;
		} else if(tg.compareToIgnoreCase("CURRENT_YEAR") == 0) {
			// Year values are unbounded, so even negative numbers pass.
			validated = true;
		}
		return validated;
	}

	/**
	 * Constructs a filter clause for the time column specified in tg (as could be obtained
	 * from formTimeColname). With an aggregation type the clause has the form
	 * " AND ( TIME.tg=v1 OR TIME.tg=v2 ) ", otherwise " WHERE ( tg=v1 OR tg=v2 ) ".
	 * Values that are out of range are skipped; an empty string is returned if none remain.
	 * @param tg
	 * @param filter
	 * @param Aggregation
	 * @return the filter clause
	 */
	
	protected String formFilterClause(String tg, ArrayList<Integer> filter, String Aggregation)
	{

		// An empty result means no filter: callers append it as is, so nothing is added to the
		// procedure input.
		String clause = "";
		boolean atleastoneelement = false;
		if(filter != null)
		{
			// Any non-empty aggregation takes the stored-procedure form with per-granularity
			// ranges; an empty aggregation uses the fixed 0 to 23 check below instead of validate.
			if(Aggregation.compareToIgnoreCase("") != 0){ // for stored proc
				for(int i = 0 ; i < filter.size(); i++)
				{
					if(validate(tg,filter.get(i)))
					{
						if(atleastoneelement)
							clause += " OR ";
						// Example with tg CURRENT_HOUR, filter [25, 3, 7] and aggregation AVG: 25
						// fails validate, 3 opens " AND ( " and appends TIME.CURRENT_HOUR=3, 7
						// adds " OR TIME.CURRENT_HOUR=7", and the last index closes with " ) ".
						if (i == 0 || !atleastoneelement ) {
							clause += " AND ( "; // opens the filter group at the first valid value
							atleastoneelement = true;
						}
								
						clause += "TIME."+tg+"="+filter.get(i);
					}
					// The close runs on the last index whenever any earlier value was accepted,
					// even if that last value itself was rejected, so the parentheses always
					// balance.
					if(i == (filter.size()-1) && atleastoneelement)
							clause += " ) ";
				}
			}else{ // for existing function
				// The same open, join and close logic as above, but each value is checked against
				// 0 to 23 whatever tg is, and the column is not prefixed with TIME.
				for(int i = 0 ; i < filter.size(); i++)
				{
					if(filter.get(i) >= 0 && filter.get(i) <= 23)
					{
						if(atleastoneelement)
							clause += " OR ";
						if (i == 0 || !atleastoneelement ) {
							clause += " WHERE ( "; // opens the where clause at the first valid value
							atleastoneelement = true;
						}
						// With the column from formTimeColname, filter [3, 7] gives " WHERE (
						// INT(SUBSTR(WRITETIME,8,2))=3 OR INT(SUBSTR(WRITETIME,8,2))=7 ) ".
						clause += tg+"="+filter.get(i);
					}
					if(i == (filter.size()-1) && atleastoneelement)
							clause += " ) ";
				}
			}
		}
		return clause;
	}

	/**
	 * Forms the col name for the forming the where filter clause in formFilterClause
	 * @param granularity
	 * @param aggregation
	 * @return the column name
	 */
	public String  formTimeColname(String granularity, String aggregation) {
		String colname = "";
		// Granularity codes are single letters matched case-insensitively; an unrecognised code
		// leaves the name empty, which validate rejects for every value.
		if(!aggregation.equalsIgnoreCase("")){ // for stored proc
			if(granularity.compareToIgnoreCase("H") == 0)
				colname = "CURRENT_HOUR";
			else if (granularity.compareToIgnoreCase("D") == 0)
				colname = "DAY_OF_WEEK";
			else if (granularity.compareToIgnoreCase("W") == 0)
				colname = "WEEK_OF_MONTH";
			else if (granularity.compareToIgnoreCase("M") == 0)
				colname = "CURRENT_MONTH";
			else if (granularity.compareToIgnoreCase("Q") == 0)
				colname = "CURRENT_QUARTER";
			else if (granularity.compareToIgnoreCase("Y") == 0)
				colname = "CURRENT_YEAR";
		}else{ // for existing functionality
			// Without an aggregation type the column is an expression: characters 8 and 9 of
			// WRITETIME read as an integer, which formFilterClause's empty-aggregation branch
			// compares directly.
			colname = "INT(SUBSTR(WRITETIME,8,2))";
		}
		return colname;
	}
	
	/* (non-Javadoc)
	 * @see IComputeUsage#computeCPUUsage(java.lang.String, java.lang.String, java.lang.String, java.util.Collection, java.util.Collection)
	 */
	@Override
	public boolean computeCPUUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter, Collection<Integer> serverKeys) throws TADfDCApiException {
		// serverKeys is ignored; this overload logs at debug level and delegates to the
		// four-argument form.
		m_logger.debug(DefaultComputeUsage.class, "computeCPUUsage(String ,String ,String ,Collection<Integer>, Collection<Integer>) not supported.");
		return computeCPUUsage(paramGranularity,paramAggregationType,paramMeasurementType,filter);
	}
	
	@Override
	public boolean computeCPUUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter) throws TADfDCApiException {
		// Returns true only when a working set exists and the chosen procedure call throws no
		// TADfDCDBException; a procedure failure is logged and reported as false, not thrown.
		m_logger.info(DefaultComputeUsage.class, "computing cpu usage for VMs in WorkingSet.");
		boolean result = false;
		// Connect first, so a connection failure surfaces as TADfDCApiException before any filter
		// building or working-set check.
		getDBConnection();		
		// An empty aggregation type selects the percentile procedure; any other value selects the
		// time-shift procedure with granularity, aggregation and measurement.
		boolean isPercentile = paramAggregationType.equalsIgnoreCase("");
		StringBuffer filtercondition = new StringBuffer("");

		String time_granularity = null;

		time_granularity = formTimeColname(paramGranularity,paramAggregationType);
		// A null or empty filter leaves the condition empty; the collection is copied into a list
		// because formFilterClause reads values by index.
		if(filter != null && !filter.isEmpty())
			filtercondition.append(formFilterClause(time_granularity, new ArrayList<Integer>(filter), paramAggregationType));
		// With no working set neither procedure runs and the method returns false.
		boolean workingSetExists = SizeVMUtil.checkIfworkingSetExists();
		if (workingSetExists) {
			if(!isPercentile)
			{
				// The time-shift procedure takes four groups of four strings (granularity,
				// aggregation, measurement, filter) and then four doubles; CPU fills the first
				// slot of each group, at positions 0, 4, 8 and 12.
				Object[] inValues = {paramGranularity,"","","",paramAggregationType, "","","",paramMeasurementType, "", "", "", filtercondition.toString(), "", "", "", 0.0, 0.0, 0.0, 0.0};				
				// Type codes are java.sql.Types values: 12 is VARCHAR and 8 is DOUBLE, one per
				// entry in inValues, so both arrays must stay 20 long and aligned.
				int[] types 	  = { 12,				12, 12, 12, 12,					12, 				 12, 12, 12,		   		  12, 12, 12, 12, 12, 12, 12, 8, 8, 8,8};			
				try {
					dbi.executeStoredProcedure("ANL_WORKLOAD_SIZING_TIME_SHIFT", inValues,types);
					result = true;
				} catch (TADfDCDBException e) {		
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				} 
			}
			else
			{
				// 4 is java.sql.Types.INTEGER for the percentile and 12 is VARCHAR for the filter
				// condition.
				int[] types 	  = { 4, 12};
				int percentileVal = 90;
				// The percentile is fixed at 90; the filter here comes from formFilterClause's
				// WHERE form because aggregation is empty.
				Object[] inValues = {percentileVal, filtercondition};
				try{
					dbi.executeStoredProcedure("ANL_PERCENTILE_CPU_SIZING", inValues,types);
					result = true;
				} catch (TADfDCDBException e) { 
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	@Override
	public boolean computeMemoryUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter, Collection<Integer> serverKeys) throws TADfDCApiException {
		m_logger.debug(DefaultComputeUsage.class, "computeMemoryUsage(String ,String ,String ,Collection<Integer>, Collection<Integer>) not supported.");
		// serverKeys is ignored; this overload logs at debug level and delegates to the
		// four-argument form.
		return computeMemoryUsage(paramGranularity, paramAggregationType, paramMeasurementType, filter);
	}
	
	@Override
	public boolean computeMemoryUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter) throws TADfDCApiException {
		m_logger.info(DefaultComputeUsage.class, "computing memory usage for VMs in WorkingSet.");
		boolean result = false;
		getDBConnection();		
		boolean isPercentile = paramAggregationType.equalsIgnoreCase("");
		StringBuffer filtercondition = new StringBuffer("");

		String time_granularity = null;

		time_granularity = formTimeColname(paramGranularity,paramAggregationType);
		if(filter != null && !filter.isEmpty())
			filtercondition.append(formFilterClause(time_granularity, new ArrayList<Integer>(filter), paramAggregationType));
	
		boolean workingSetExists = SizeVMUtil.checkIfworkingSetExists();
		if (workingSetExists) {
			if(!isPercentile)
			{
				// Memory fills the second slot of each group, at positions 1, 5, 9 and 13, leaving
				// the other fifteen string slots empty.
				Object[] inValues = {"" ,paramGranularity,"","","",paramAggregationType, "", "", "", paramMeasurementType, "", "", "", filtercondition.toString(), "", "", 0.0, 0.0, 0.0, 0.0};				
				int[] types 	  = { 12, 		12, 12, 12, 12,					12, 12, 12, 12, 		   		  12, 12, 12, 12, 12, 12, 12, 8  , 8  ,8, 8};			
				try {
					dbi.executeStoredProcedure("ANL_WORKLOAD_SIZING_TIME_SHIFT", inValues,types);
					result = true;
				} catch (TADfDCDBException e) {		
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				} 
			}
			else
			{
				int[] types 	  = { 4, 12};
				int percentileVal = 90;
				Object[] inValues = {percentileVal, filtercondition};
				try{
					// Same flow as computeCPUUsage apart from the procedure name and slot layout;
					// false means no working set or a logged procedure failure.
					dbi.executeStoredProcedure("ANL_PERCENTILE_MEM_SIZING", inValues,types);
					result = true;
				} catch (TADfDCDBException e) { 
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	@Override
	public boolean computeNetworkUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter, Collection<Integer> serverKeys) throws TADfDCApiException {
		m_logger.debug(DefaultComputeUsage.class, "computeNetworkUsage(String ,String ,String ,Collection<Integer>, Collection<Integer>) not supported.");
		// serverKeys is ignored; this overload logs at debug level and delegates to the
		// four-argument form.
		return computeNetworkUsage(paramGranularity, paramAggregationType, paramMeasurementType, filter);
	}

	@Override
	public boolean computeNetworkUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter) throws TADfDCApiException {
		m_logger.info(DefaultComputeUsage.class, "computing network usage for VMs in WorkingSet.");
		boolean result = false;
		getDBConnection();		
		boolean isPercentile = paramAggregationType.equalsIgnoreCase("");
		StringBuffer filtercondition = new StringBuffer("");

		String time_granularity = null;

		time_granularity = formTimeColname(paramGranularity,paramAggregationType);
		if(filter != null && !filter.isEmpty())
			filtercondition.append(formFilterClause(time_granularity, new ArrayList<Integer>(filter), paramAggregationType));

	
		boolean workingSetExists = SizeVMUtil.checkIfworkingSetExists();
		if (workingSetExists) {
			if(!isPercentile)
			{
				// Network fills the fourth slot of each group, at positions 3, 7, 11 and 15.
				Object[] inValues = {"" ,"","",paramGranularity,"","","",paramAggregationType, "", "", "", paramMeasurementType, "", "", "", filtercondition.toString(), 0.0, 0.0, 0.0, 0.0};				
				int[] types 	  = { 12, 		12, 12,  12,					12, 12, 12, 12, 		   		  12, 12, 12, 12, 12, 12, 12, 12, 8  , 8  ,8, 8};			
				try {
					dbi.executeStoredProcedure("ANL_WORKLOAD_SIZING_TIME_SHIFT", inValues,types);
					result = true;
				} catch (TADfDCDBException e) {		
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				} 
			}
			else
			{
				int[] types 	  = { 4, 12};
				int percentileVal = 90;
				Object[] inValues = {percentileVal, filtercondition};
				try{
					// The percentile path shares the 90 value and filter handling of the other
					// compute methods; only the procedure differs.
					dbi.executeStoredProcedure("ANL_PERCENTILE_NW_SIZING", inValues,types);
					result = true;
				} catch (TADfDCDBException e) { 
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				}
			}
		}
		return result;

	}

	@Override
	public boolean computeStorageUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter, Collection<Integer> serverKeys) throws TADfDCApiException {
		m_logger.debug(DefaultComputeUsage.class, "computeStorageUsage(String ,String ,String ,Collection<Integer>, Collection<Integer>) not supported.");
		// serverKeys is ignored; this overload logs at debug level and delegates to the
		// four-argument form.
		return computeStorageUsage(paramGranularity, paramAggregationType, paramMeasurementType, filter);
	}
	@Override
	public boolean computeStorageUsage(String paramGranularity, String paramAggregationType, String paramMeasurementType, Collection<Integer> filter) throws TADfDCApiException {
		m_logger.info(DefaultComputeUsage.class, "computing storage usage for VMs in WorkingSet.");
		boolean result = false;
		getDBConnection();		
		boolean isPercentile = paramAggregationType.equalsIgnoreCase("");
		StringBuffer filtercondition = new StringBuffer("");

		String time_granularity = null;

		time_granularity = formTimeColname(paramGranularity,paramAggregationType);
		if(filter != null && !filter.isEmpty())
			filtercondition.append(formFilterClause(time_granularity, new ArrayList<Integer>(filter), paramAggregationType));

		
		boolean workingSetExists = SizeVMUtil.checkIfworkingSetExists();
		if (workingSetExists) {
			if(!isPercentile)
			{
				// Storage fills the third slot of each group, at positions 2, 6, 10 and 14.
				Object[] inValues = {"" ,"",paramGranularity,"","","",paramAggregationType, "", "", "", paramMeasurementType, "", "", "", filtercondition.toString(), "", 0.0, 0.0, 0.0, 0.0};				
				int[] types 	  = { 12, 		12, 12,  12,					12, 12, 12, 12, 		   		  12, 12, 12, 12, 12, 12, 12, 12, 8  , 8  ,8, 8};			
				try {
					dbi.executeStoredProcedure("ANL_WORKLOAD_SIZING_TIME_SHIFT", inValues,types);
					result = true;
				} catch (TADfDCDBException e) {		
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				} 
			}
			else
			{
				int[] types 	  = { 4, 12};
				int percentileVal = 90;
				Object[] inValues = {percentileVal, filtercondition};
				try{
					dbi.executeStoredProcedure("ANL_PERCENTILE_DISK_SIZING", inValues,types);
					result = true;
				} catch (TADfDCDBException e) { 
					m_logger.error(DefaultComputeUsage.class, e.getMessage(), e);
				}
			}
		}
		return result;

	}

	/* (non-Javadoc)
	 * @see IComputeUsage#editCPUUsage(int, double, java.util.Collection)
	 */
	@Override
	public void editCPUUsage(int option, double newUsage, Collection<String> serverKeys) throws TADfDCApiException {
		// Counts rows whose update threw, so one failing VM does not stop the others; the count is
		// reported once after the loop.
		int failedCount = 0;
		IDMView utilView = null;
		IDMIterator it = null;
	    try {
	        // Load data set		
	    	String rowKey = "SERVER_PK";
	        
	    	// The size decides where commas go; an empty collection yields "()".
	    	int numServers = serverKeys.size();
	    	StringBuffer sid = new StringBuffer();
	    	sid.append("(");
	    	int count = 0;
	    	for (Iterator<String> iterator = serverKeys.iterator(); iterator
					.hasNext();) {
	    			String key = iterator.next();
	    			// Non-null keys must parse as integers or the whole edit aborts before any row
	    			// changes; a null key skips this check and is appended by StringBuffer as the
	    			// text null.
	    			if (key != null) {
	    				try {
							Integer.parseInt(key);
						} catch (NumberFormatException e) {
							throw new TADfDCApiException(
									"CTGCP0178E",
									AnalyticsInternationalization
											.displayValue("CTGCP0178E"));
						}
	    			}
	    			sid.append(key);
	    			// A comma follows every key but the last, so keys "12" and "15" give
	    			// "(12,15)".
	    			if ( count < (numServers-1)) {
	    				sid.append(",");
	    			}
	    			count++;
			}

	    	sid.append(")");
		    m_logger.debug(DefaultComputeUsage.class, "### Server ids are :: "+sid.toString());

			// The view is limited to rows whose SERVER_PK is in the built list, e.g. SERVER_PK IN
			// (12,15).
			utilView = DMStore.getInstance().getVirtualMachineUtilization(rowKey+" IN "+sid.toString());
	         it = utilView.getRows();
	        // With no row iterator the method returns normally and changes nothing.
	        if(it != null){
	        	String[] attributes = it.getAttributes();
	        	// Without column names the demand column cannot be located, so the edit fails
	        	// before any update.
	        	if (attributes == null) {
	        		m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0178E"));
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed.");
	        	}
	        	int cpuDemandPercentageIndex = -1;
	        	// No break here, so if the name matched more than one column the last match would
	        	// be used; the other edit methods stop at the first match.
	        	for (int i = 0; i < attributes.length; i++) {
	        		if(attributes[i].equalsIgnoreCase("CPU_DEMAND_PERCENTAGE")){
	        			cpuDemandPercentageIndex = i;
	        		}
	        	}
	        	while (it.hasNext()){
	        		String[] row = it.next();
	        		try{
	        			String[][] newData = new String[1][3];
	        			// The first column of each row is used below as the key for the update.
	        			String strOldCpuDemand = row[cpuDemandPercentageIndex];
	        			double oldCpuDemand = 0;
	        			// A null stored demand is treated as 0, so a percentage growth on it stays
	        			// 0 and only the absolute option sets a value.
	        			if (strOldCpuDemand != null) {
	        				oldCpuDemand = Double.parseDouble(strOldCpuDemand);
	        			}
	        			newData[0][0] = "CPU_DEMAND_PERCENTAGE";
	        			// Example with the growth option, old demand 50 and newUsage 10: 50 +
	        			// 50*10/100 = 55.0; unlike the other edit methods the value is not rounded
	        			// up.
	        			newData[0][1] = String.valueOf(getNewGrowthValue(option, oldCpuDemand, newUsage));
	        			newData[0][2] = "INTEGER";
	        			// newData is a single row of column name, new value and type name, applied
	        			// only to the object keyed by row[0].
	        			utilView.updateObjects(new String[]{row[0]}, newData);
	        		} catch(TADfDCApiException e) {
	        			m_logger.error(DefaultComputeUsage.class, "## failed to edit resource demand for VM with key ["+row[0]+"]");
	        			failedCount++;
	        		} 
	        	}
	        	// Earlier rows have already been updated when this is thrown; the message gives
	        	// only the count of failed VMs.
	        	if (failedCount > 0)
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed for " + failedCount + " VM(s).");
	        }
	    } catch (TADfDCApiException e) {
	    	// Key parsing errors, missing columns and per-row failures all pass through here to be
	    	// logged once more and rethrown unchanged.
	    	m_logger.error(DefaultComputeUsage.class, "### exception while editing resource demand.", e);
	        throw e;
        } finally{
       	 // Closes the iterator on success and on every exception path once rows were fetched.
       	 if(it!=null){
       		 it.close();
       	 }
        }
	}
/* (non-Javadoc)
	 * @see IComputeUsage#editMemoryUsage(int, double, java.util.Collection)
	 */
	@Override
	public void editMemoryUsage(int option, double newUsage, Collection<String> serverKeys) throws TADfDCApiException {
		// Same flow as editCPUUsage, but for MEMORY_DEMAND_PERCENTAGE, stopping at the first
		// matching column and rounding each new value up.
		int failedCount = 0;
		IDMView utilView = null;
		IDMIterator it = null;
	    try {
	    	
	        // Load data set		
	    	String rowKey = "SERVER_PK";
	        
	    	int numServers = serverKeys.size();
	    	StringBuffer sid = new StringBuffer();
	    	sid.append("(");
	    	int count = 0;
	    	for (Iterator<String> iterator = serverKeys.iterator(); iterator
					.hasNext();) {
	    			String key = iterator.next();
	    			if (key != null) {
	    				try {
							Integer.parseInt(key);
						} catch (NumberFormatException e) {
							throw new TADfDCApiException(
									"CTGCP0178E",
									AnalyticsInternationalization
											.displayValue("CTGCP0178E"));
						}
	    			}
	    			// Keys become a parenthesised, comma-separated list, e.g. "12" and "15" give
	    			// "(12,15)".
	    			sid.append(key);
	    			if ( count < (numServers-1)) {
	    				sid.append(",");
	    			}
	    			count++;
			}
	    	sid.append(")");
		    m_logger.debug(DefaultComputeUsage.class, "### Server ids are :: "+sid.toString());

			utilView  = DMStore.getInstance().getVirtualMachineUtilization(rowKey+" IN "+sid.toString());
	         it = utilView.getRows();
	        if(it != null){
	        	String[] attributes = it.getAttributes();
	        	if (attributes == null) {
	        		m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0178E"));
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed.");
	        	}
	        	
	        	int memDemandPercentageIndex = -1;
	        	for (int i = 0; i < attributes.length; i++) {
	        		if(attributes[i].equalsIgnoreCase("MEMORY_DEMAND_PERCENTAGE")){
	        			memDemandPercentageIndex = i;
	        			break;
	        		}
	        	}
	        	while (it.hasNext()){
	        		String[] row = it.next();
	        		try{
	        			String[][] newData = new String [1][3];
	        			String strOldMemoryDemand = row[memDemandPercentageIndex];
	        			double oldMemoryDemand = 0.0;
	        			// A null stored demand counts as 0.
	        			if (strOldMemoryDemand != null) {
	        				oldMemoryDemand = Double.parseDouble(strOldMemoryDemand);
	        			}
	        			newData[0][0] = "MEMORY_DEMAND_PERCENTAGE";
	        			// Math.ceil rounds up, e.g. old 33 grown by 10% gives 36.3 and stores
	        			// 37.0.
	        			newData[0][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldMemoryDemand, newUsage)));
	        			newData[0][2] = "INTEGER";
	        			utilView.updateObjects(new String[]{row[0]}, newData);
	        		} catch(TADfDCApiException e) {
	        			m_logger.error(DefaultComputeUsage.class, "## failed to edit memory resource demand for VM with key ["+row[0]+"]");
	        			failedCount++;
	        		} 
	        	}
	        	// Rows before the failures are already updated; only the number of failed VMs is
	        	// reported.
	        	if (failedCount > 0)
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed for " + failedCount + " VM(s).");
	        }
	    } catch (TADfDCApiException e) {
	    	m_logger.error(DefaultComputeUsage.class, "### exception while editing resource demand.", e);
	        throw e;
        } finally{
        	 if(it!=null){
           		 it.close();
           	 }
        }
	}

	/* (non-Javadoc)
	 * @see IComputeUsage#editNetworkUsage(int, java.lang.Double[], java.util.Collection)
	 */
	@Override
	public void editNetworkUsage(int option, Double[] newUsage, Collection<String> serverKeys) throws TADfDCApiException {
		
		// Same flow as the other edit methods for NETWORK_DEMAND_MBPS; only newUsage[0] is read
		// from the array.
		int failedCount = 0;
		IDMView utilView = null;
		IDMIterator it = null;
	    try {
	        // Load data set		
	    	String rowKey = "SERVER_PK";
	        
	    	int numServers = serverKeys.size();
	    	StringBuffer sid = new StringBuffer();
	    	sid.append("(");
	    	int count = 0;
	    	for (Iterator<String> iterator = serverKeys.iterator(); iterator
					.hasNext();) {
	    			String key = iterator.next();
	    			if (key != null) {
	    				try {
							Integer.parseInt(key);
						} catch (NumberFormatException e) {
							throw new TADfDCApiException(
									"CTGCP0178E",
									AnalyticsInternationalization
											.displayValue("CTGCP0178E"));
						}
	    			}
	    			// Keys become a parenthesised, comma-separated list, e.g. "12" and "15" give
	    			// "(12,15)".
	    			sid.append(key);
	    			if ( count < (numServers-1)) {
	    				sid.append(",");
	    			}
	    			count++;
			}

	    	sid.append(")");
		    m_logger.debug(DefaultComputeUsage.class, "### Server ids are :: "+sid.toString());

	        utilView = DMStore.getInstance().getVirtualMachineUtilization(rowKey+" IN "+sid.toString());
			it = utilView.getRows();
	        if(it != null){
	        	String[] attributes = it.getAttributes();
	        	if (attributes == null) {
	        		m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0178E"));
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed.");
	        	}
	        	
	        	int nwDemandPercentageIndex = -1;
	        	for (int i = 0; i < attributes.length; i++) {
	        		if(attributes[i].equalsIgnoreCase("NETWORK_DEMAND_MBPS")){
	        			nwDemandPercentageIndex = i;
	        			break;
	        		}
	        	}
	        	while (it.hasNext()){
	        		String[] row = it.next();
	        		try{
	        			String[][] newData = new String [1][3];
	        			String strOldNwDemand = row[nwDemandPercentageIndex];
	        			double oldNwDemand = 0.0;
	        			if (strOldNwDemand != null) {
	        				oldNwDemand = Double.parseDouble(strOldNwDemand);
	        			}
	        			// A null first element leaves the demand unchanged by writing back the
	        			// stored text; otherwise the computed value is rounded up.
	        			if(newUsage[0] != null)
	        				newData[0][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldNwDemand, newUsage[0])));
	        			else
	        				newData[0][1] = strOldNwDemand;

		        	newData[0][0] = "NETWORK_DEMAND_MBPS";
		        	// Stored as DOUBLE, unlike the CPU and memory percentages, which are written
		        	// with type INTEGER.
		        	newData[0][2] = "DOUBLE";
		        	utilView.updateObjects(new String[]{row[0]}, newData);
	        		} catch(TADfDCApiException e) {
	        			m_logger.error(DefaultComputeUsage.class, "## failed to edit resource demand for VM with key ["+row[0]+"]");
	        			failedCount++;
	        		} 
	        	}
	        	// Rows before the failures are already updated; only the number of failed VMs is
	        	// reported.
	        	if (failedCount > 0)
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed for " + failedCount + " VM(s).");
	        }
	    } catch (TADfDCApiException e) {
			m_logger.error(DefaultComputeUsage.class, "### exception while editing resource demand.", e);
	        throw e;
	    } finally {
        	 if(it!=null){
           		 it.close();
           	 }
        }
	    
	}

	/* (non-Javadoc)
	 * @see IComputeUsage#editStorageUsage(int, java.lang.Double[], java.util.Collection)
	 */
	@Override
	public void editStorageUsage(int option, Double[] newUsage, Collection<String> serverKeys) throws TADfDCApiException {
		// Checked before any key parsing or view access, so an empty array changes no rows.
		if(newUsage == null || newUsage.length == 0){
			m_logger.error(DefaultComputeUsage.class, "not enough data provided to compute storage demand");
			throw new TADfDCApiException("CTGCP0178E", AnalyticsInternationalization.displayValue("CTGCP0178E"));
		}
		
		int failedCount = 0;
		IDMView utilView = null;
		IDMIterator it = null;
	    try {
	        // Load data set		
	    	String rowKey = "SERVER_PK";
	        
	    	int numServers = serverKeys.size();
	    	StringBuffer sid = new StringBuffer();
	    	sid.append("(");
	    	int count = 0;
	    	for (Iterator<String> iterator = serverKeys.iterator(); iterator
					.hasNext();) {
	    			String key = iterator.next();
	    			if (key != null) {
	    				try {
							Integer.parseInt(key);
						} catch (NumberFormatException e) {
							throw new TADfDCApiException(
									"CTGCP0178E",
									AnalyticsInternationalization
											.displayValue("CTGCP0178E"));
						}
	    			}
	    			// Keys become a parenthesised, comma-separated list, e.g. "12" and "15" give
	    			// "(12,15)".
	    			sid.append(key);
	    			if ( count < (numServers-1)) {
	    				sid.append(",");
	    			}
	    			count++;
			}

	    	sid.append(")");
		    m_logger.debug(DefaultComputeUsage.class, "### Server ids are :: "+sid.toString());

			utilView = DMStore.getInstance().getVirtualMachineUtilization(rowKey+" IN "+sid.toString());
			it = utilView.getRows();
	        if(it != null){
	        	String[] attributes = it.getAttributes();
	        	if (attributes == null) {
	        		m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0178E"));
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed.");
	        	}
	        	
	        	int diskDemandPercentageIndex = -1;
	        	for (int i = 0; i < attributes.length; i++) {
	        		if(attributes[i].equalsIgnoreCase("DISK_DEMAND_MBPS")){
	        			diskDemandPercentageIndex = i;
	        			break;
	        		}
	        	}
	        	// Only the first element is used; it is read once, outside the row loop, because
	        	// it is the same for every row.
	        	Double newdiskDemandValue = newUsage[0];
	        	while (it.hasNext()){
	        		String[] row = it.next();
	        		try{
	        			String[][] newData = new String[1][3];
	        			String strOldDiskDemand = row[diskDemandPercentageIndex];
	        			double oldDiskDemand = 0.0;
	        			if (strOldDiskDemand != null) {
	        				oldDiskDemand = Double.parseDouble(strOldDiskDemand);
	        			}
	        			newData[0][0] = "DISK_DEMAND_MBPS";
	        			newData[0][2] = "DOUBLE";
	        			// A null value writes back the stored text unchanged; otherwise the grown
	        			// value is rounded up, e.g. old 10.2 with absolute 12.4 stores 13.0.
	        			if(newdiskDemandValue != null)
	        				newData[0][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldDiskDemand, newdiskDemandValue)));
	        			else
	        				newData[0][1] = strOldDiskDemand;
	        			utilView.updateObjects(new String[]{row[0]}, newData);
	        		} catch(TADfDCApiException e) {
	        			m_logger.error(DefaultComputeUsage.class, "## failed to edit resource demand for VM with key ["+row[0]+"]");
	        			failedCount++;
	        		} 
	        	}
	        	// Rows before the failures are already updated; only the number of failed VMs is
	        	// reported.
	        	if (failedCount > 0)
	        		throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed for " + failedCount + " VM(s).");
	        }
	    } catch (TADfDCApiException e) {
	    	m_logger.error(DefaultComputeUsage.class, "### exception while editing resource demand.", e);
	        throw e;
	    } finally {
        	 if(it!=null){
           		 it.close();
           	 }
	    }
	}

	/* (non-Javadoc)
	 * @see IComputeUsage#calculateVariance(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean calculateVariance(String paramCPUMeasurementType, String paramMemoryMeasurementType, String paramStorageMeasurementType, String paramNetworkMeasurementType) throws TADfDCApiException {
		// Stays false, with no exception, when no working set exists, because the procedure is
		// then skipped.
		boolean result = false;
		Object[] inValues = {paramCPUMeasurementType, paramMemoryMeasurementType, paramStorageMeasurementType, paramNetworkMeasurementType };				
		// All four measurement types are passed as VARCHAR (java.sql.Types 12).
		int[] types 	  = { 12,		12,		12,		12};	
		try{
		    // Unlike the compute methods, the working set is checked before connecting, so no
		    // connection is opened when there is none.
		    boolean workingSetExists = SizeVMUtil.checkIfworkingSetExists();
			if (workingSetExists) {
				dbi.getConnection();
			    dbi.executeStoredProcedure("ANL_VARIANCE", inValues,types);
			    result = true;
			}
		}catch(TADfDCDBException e){
			m_logger.error(DefaultComputeUsage.class, AnalyticsInternationalization.displayValue("CTGCP0117E"), e);
			// Error code CTGCP0171E is passed through with its message and data; every other
			// database error is replaced by the generic CTGCP0117E.
			if(e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")){
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
			}
			throw new TADfDCApiException("CTGCP0117E", AnalyticsInternationalization.displayValue("CTGCP0117E"), e);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see IComputeUsage#setTime(java.lang.String, java.lang.String)
	 */
	@Override
	public void setTime(String startTime, String endTime) throws TADfDCApiException {
		try{
			try{
				// Input strings must match the compact pattern; output uses the dashed and dotted
				// timestamp text placed in the SQL literals below.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
				SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSSS"); 
				Date startDate = dateFormat.parse(startTime);
				Date endDate = dateFormat.parse(endTime);
				
				System.out.println("parsedStartDate " +startDate + " parsedEndDate " +endDate);
				String db_start_time = dbDateFormat.format(startDate);
				String db_end_time = dbDateFormat.format(endDate);
				System.out.println("db_start_time " +db_start_time + " db_end_time " +db_end_time);
				
				String[][] attributes = new String[4][3];
				attributes[1][0] = "START_TIME";
				attributes[1][1] = db_start_time;
				attributes[1][2] = "TIMESTAMP";
				attributes[2][0] = "END_TIME";
				attributes[2][1] = db_end_time;
				attributes[2][2] = "TIMESTAMP";

				// Counts the global rows, those with null user and component, so there is exactly
				// one after this method.
				int count = getTotalUserConfiguration();
				StringBuffer strQuery = new StringBuffer();

				StringBuffer strCols = new StringBuffer();
				StringBuffer strValues = new StringBuffer();
				StringBuffer strClause = new StringBuffer();

				strCols.append("(").append("START_TIME").append(",").append("END_TIME").append(")");
				strValues.append("(TIMESTAMP(CAST('").append(db_start_time).append("' AS VARCHAR(30)))")
				.append(",").append("TIMESTAMP(CAST('").append(db_end_time).append("' AS VARCHAR(30)))").append(")");
				strClause.append(" WHERE ").append("USERNAME").append(" IS NULL")
				.append(" AND ").append("COMPONENT_NAME").append(" IS NULL");
				
				IDMAccess dma = DMAccessImpl.getInstance();
				// With no row a new one is inserted; with several, all are deleted and then one is
				// inserted.
				if (count == 0 || count > 1) {
					strQuery.append("INSERT INTO ")
					.append(dma.getSchema()).append(".")
					.append("CFG_USER_CONFIGURATION")
					.append(strCols.toString())
					.append(" VALUES ")
					.append(strValues.toString());
					if (count > 1) {
						StringBuffer strDelete = new StringBuffer();
						strDelete.append("DELETE FROM ")
						.append(dma.getSchema()).append(".")
						.append("CFG_USER_CONFIGURATION")
						.append(" ")
						.append(strClause.toString());
						// The delete runs before the insert at the end, otherwise it would remove
						// the newly inserted row too.
						dma.executeUpdate(strDelete.toString());
					}
				} else if (count == 1) {
					strQuery.append("UPDATE ")
					.append(dma.getSchema()).append(".")
					.append("CFG_USER_CONFIGURATION")
					.append(" SET ")
					.append(strCols.toString())
					.append(" = ")
					.append(strValues.toString())
					.append(" ")
					.append(strClause.toString());
				}
				// Runs the insert or update built above; count cannot be negative, so one of the
				// two branches has always filled strQuery.
				dma.executeUpdate(strQuery.toString());			
			}catch(TADfDCDBException e){
				// Database and configuration errors are rewrapped with their code, message and
				// data.
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e.getData());
			}
			catch(TADfDCConfigurationException e){
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e.getData());
			}
			catch(ParseException e){
				// An unparseable start or end time aborts before any SQL runs.
				throw new TADfDCApiException("Invalid date format", e.getMessage());
			}
		}catch (Throwable e) {
			throw e;
		}	
	}

	/**
	 * calculates the new compute or storage usage using the 
	 * current demand value and growth percentage specified 
	 * @param option
	 * @param oldValue
	 * @param growthValue
	 * @return the new usage value
	 */
	protected double getNewGrowthValue(int option, double oldValue,
			double growthValue){
		// An option other than the two constants leaves the result at 0.
		double resultValue = 0;
		switch (option) {
		case SELECT_GROWTH_PERCENTAGE:
			// Percentage growth on the old value, e.g. old 40 with growth 25 gives 40 + 40*25/100
			// = 50.
			resultValue = oldValue + (oldValue*growthValue/100);
			break;
		case SELECT_ABSOLUTE:
			// The absolute option ignores oldValue and returns the given value; the fall-through
			// into default only reaches its break.
			resultValue = growthValue;
		default:
			break;
		}
		return resultValue;
	}
	
	/**
	 * Counts the user configuration rows that have
	 * neither a user name nor a component name.
	 * 
	 * @return number of matching rows
	 * @throws TADfDCApiException
	 */
	protected int getTotalUserConfiguration()
			throws TADfDCApiException {
		// Stays 0 when the query returns no row.
		int count = 0;
		StringBuffer strQuery = new StringBuffer();
		// The table name is used without a schema prefix, while setTime prefixes it with
		// dma.getSchema().
		strQuery.append("SELECT COUNT(*) AS TOTAL").append(" FROM ")
				.append("CFG_USER_CONFIGURATION")
				.append(" WHERE ").append("USERNAME")
				.append(" IS NULL")
				.append(" AND ")
				.append("COMPONENT_NAME")
				.append(" IS NULL");
		DMResultSet dmRs = null;
		try {
			IDMAccess dma = DMAccessImpl.getInstance();
			dmRs = dma.executeQueryGetResultSet(strQuery.toString());
			ResultSet rs = dmRs.getResultSet();
			// COUNT(*) yields one row, read by column position.
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (TADfDCDBException e){
			// Database, configuration and SQL errors are all wrapped as TADfDCApiException.
			throw new TADfDCApiException(e);
		} catch (TADfDCConfigurationException e) {
			throw new TADfDCApiException(e);
		} catch (SQLException e) {
			throw new TADfDCApiException(e);
		}
		finally{
			// The result set is closed whether the query succeeded or failed.
			if (dmRs != null) {
				dmRs.close();
			}
		}
		return count;
	}
	
	/**
	 * Must run before dbi.executeStoredProcedure; each compute method calls it on entry.
	 */
	protected void getDBConnection() throws TADfDCApiException
	{
		try{
			dbi.getConnection();
		}catch(TADfDCDBException e){
			m_logger.error(DefaultComputeUsage.class, AnalyticsInternationalization.displayValue("CTGCP0116E"), e);
			// Error code CTGCP0171E is passed through; any other connection error becomes
			// CTGCP0116E, and unlike calculateVariance no error data is passed on.
			if(e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")){
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			}
			throw new TADfDCApiException("CTGCP0116E", AnalyticsInternationalization.displayValue("CTGCP0116E"), e);
		}
	}
	
	/**
	 * Prints 2.0, since Math.ceil rounds any positive fraction up to the next whole number.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(Math.ceil(1.01));
	}
}
