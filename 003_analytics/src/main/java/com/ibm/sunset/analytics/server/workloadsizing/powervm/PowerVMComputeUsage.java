/*
 * Edits stored per-VM network and storage demand and builds time-filter fragments for queries.
 * Both edit methods turn the server keys into a "SERVER_PK IN (...)" filter, read the matching
 * rows of the virtual machine utilization view, find the target columns by name, and for each row
 * combine the stored value with the supplied one through the inherited getNewGrowthValue, round up
 * and write the result back. A failure on one row is logged and counted, not thrown, and one
 * exception reports the total after the loop; the row iterator is closed on every path. The column
 * names formTimeColname returns are the names validate range-checks and formFilterClause joins
 * into an OR group.
 */
package com.ibm.sunset.analytics.server.workloadsizing.powervm;

import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.api.DMStore;
import com.ibm.sunset.dmstore.api.IDMIterator;
import com.ibm.sunset.dmstore.api.IDMView;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;
import com.ibm.tadfdc.sizing.DefaultComputeUsage;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Inherits getNewGrowthValue from DefaultComputeUsage, which every edited value passes through
 * before being written back.
 */
public class PowerVMComputeUsage extends DefaultComputeUsage {

	private DBInteraction dbi = new DBInteraction();
	/**
	 * One static logger named "Analytics" is shared by all instances.
	 */
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	
	// ----------------- Growth option type ------------------
    private static final int SELECT_GROWTH_PERCENTAGE = 1;
    private static final int SELECT_ABSOLUTE = 2;
	
	/**
	 * The body is empty, so the declared exception can come only from the implicit superclass
	 * constructor call.
	 */
	public PowerVMComputeUsage() throws TADfDCConfigurationException {
	}


	/**
	 * Validate time attributes like CURRENT_HOUR, DAY_OF_WEEK, CURRENT_MONTH, WEEK_OF_MONTH etc
	 */
	protected boolean validate(String tg /*time granularity*/, int t /*time value*/)
	{
		// Stays false for any granularity name not listed below, so an unknown column name rejects
		// every value. Names match case-insensitively: ("current_hour", 0) passes, but
		// ("DAY_OF_WEEK", 0) fails because days start at 1.
		boolean validated = false;
		
		if(tg.compareToIgnoreCase("CURRENT_HOUR") == 0)
		{
			if( (t >= 0) && (t <= 23) )
				validated = true;
		}
		else if(tg.compareToIgnoreCase("DAY_OF_WEEK") == 0)
		{
			if( (t >= 1) && (t <= 7) )
				validated = true;
		}
		else if(tg.compareToIgnoreCase("WEEK_OF_MONTH") == 0)
		{
			//A month can span up to 6 weeks
			if( (t >= 1) && (t <= 6) )
				validated = true;
		}
		else if(tg.compareToIgnoreCase("CURRENT_MONTH") == 0)
		{
			if( (t >= 1) && (t <= 12) )
				validated = true;
		}
		else if(tg.compareToIgnoreCase("CURRENT_QUARTER") == 0)
		{
			// Only 1 to 4 passes for CURRENT_QUARTER.
			if( (t >= 1) && (t <= 4) )
				validated = true;
		}
		else if(tg.compareToIgnoreCase("CURRENT_YEAR") == 0)
		{
			//Any year value is accepted
			validated = true;
		}
		
		return validated;
	}
	
	/**
	* Form the time filter clause from the valid values in the filter list
	*/
	protected String formFilterClause(String tg, ArrayList<Integer> filter, String Aggregation)
	{
		// Stays empty when filter is null or no value passes, so callers can append the result to
		// a query unconditionally.
		String clause = "";
		boolean atleastoneelement = false;
		if(filter != null)
		{
			// A non-empty aggregation builds an AND group on "TIME."-prefixed columns with
			// per-granularity range checks; an empty one builds a WHERE group and keeps only
			// values in the 0..23 hour range.
			if(Aggregation.compareToIgnoreCase("") != 0 )
			{
				//Perform aggregation and form appropriate where clause
				for(int i =0; i<filter.size(); i++)
				{
					if(validate(tg, filter.get(i).intValue()))
					{
						// Example: tg "CURRENT_MONTH", filter [13, 2, 5], aggregation "AVG". 13
						// fails validation and adds nothing; 2 is the first pass, so " AND ( "
						// opens with no OR; 5 adds " OR "; the last index closes it, giving " AND
						// ( TIME.CURRENT_MONTH=2 OR TIME.CURRENT_MONTH=5 ) ".
						if(atleastoneelement)
							clause += " OR ";
							
						if((i == 0) || (!atleastoneelement) ) 
						{							
							clause += " AND ( ";
							atleastoneelement = true;
						}						
						clause += "TIME."+tg + "=" + filter.get(i);						
					}	
					// Closes the group only on the last index and only if it was opened, so no
					// unmatched parenthesis is left when every value fails.
					if(i == filter.size() -1 && atleastoneelement)
						clause += " ) "; 
				}				
			}
			else
			{
				//Perform no aggregation and form appropriate where clause
				//Purge time elements that cannot be present in an hour
				for(int i =0; i<filter.size(); i++)
				{
					// The 0..23 range applies whatever tg is, and tg is written without the
					// "TIME." prefix, matching the substring expression formTimeColname returns
					// for an empty aggregation.
					if(filter.get(i) >=0 && filter.get(i) <=23)
					{
						if(atleastoneelement)
							clause += " OR ";
							
						if((i == 0) || (!atleastoneelement) )
						{							
							clause += " WHERE ( ";
							atleastoneelement = true;
						}						
						clause += tg + "=" + filter.get(i);
					}	
					if(i == filter.size() -1 && atleastoneelement)
						clause += " ) ";
				}
			}
		}
		
		//Return the filterstring
		return clause;
	}
	
	/**
	* Form temperory time column based on aggregation 
	*/
	public String formTimeColname(String granularity, String aggregation)
	{
		String colname = "";
		// Granularity letters H, D, W, M, Q, Y match case-insensitively; with a non-empty
		// aggregation any other letter leaves the name empty.
		if(aggregation.equalsIgnoreCase("") == false )
		{
			if(granularity.compareToIgnoreCase("H") == 0)
			{
				colname = "CURRENT_HOUR";
			}
			else if(granularity.compareToIgnoreCase("D") == 0)
			{
				colname = "DAY_OF_WEEK";
			}
			else if(granularity.compareToIgnoreCase("W") == 0)
			{
				colname = "WEEK_OF_MONTH";
			}
			else if(granularity.compareToIgnoreCase("M") == 0)
			{
				colname = "CURRENT_MONTH";
			}
			else if(granularity.compareToIgnoreCase("Q") == 0)
			{
				colname = "CURRENT_QUARTER";
			}
			else if(granularity.compareToIgnoreCase("Y") == 0)
			{
				colname = "CURRENT_YEAR";
			}
		}
		else
		{
			//Make use of sub-string function to derive time value from the writetime string format
			colname = "INT(SUBSTR(WRITETIME,8,2))";
		}		
		
		return colname;
	}


	/**
	 * newUsage[0] is the new net ops value and newUsage[1] the new net ops size; a null entry
	 * keeps that column's stored value unchanged.
	 */
	@Override
	public void editNetworkUsage(int option, Double[] newUsage,
			Collection<String> serverKeys) throws TADfDCApiException {
		// two values are read: net ops and net ops size
		if (newUsage == null || newUsage.length < 2)
	    {
			m_logger.error(DefaultComputeUsage.class, "not enough data provided to compute network demand");
			throw (new TADfDCApiException("CTGCP0178E", AnalyticsInternationalization.displayValue("CTGCP0178E")));
	    }
		// Declared outside the try so the finally block can close the iterator.
		IDMIterator it = null;
		int failedCount = 0;		
		try
		{
			String rowKey = "SERVER_PK";
			int numServers = serverKeys.size();
			StringBuffer sid = new StringBuffer();
			sid.append("(");
			
			int count = 0;
			// Each non-null key must parse as an int or the call fails before any query is run. A
			// comma follows every key but the last, so keys ["2", "15"] build "(2,15)".
			for(String key : serverKeys) {
				// Validate the server key
		        if (key != null)
		        {
		        	try {
		        		Integer.parseInt(key);
		        	}
		        	catch (NumberFormatException e) {
		        		throw (new TADfDCApiException("CTGCP0178E", AnalyticsInternationalization.displayValue("CTGCP0178E")));
		        	}
		        }
		        // append current key
		        sid.append(key);
		        if(count<numServers-1)
		        	sid.append(",");
		        
		        count++;
			}
	        sid.append(")");
	        
	        m_logger.debug(PowerVMComputeUsage.class, "### Server ids are :: " +  sid.toString());
			// Get view
	        
	        IDMView utilView = DMStore.getInstance().getVirtualMachineUtilization(rowKey + " IN " + sid.toString());
			// The view returned is filtered to the servers built above.
			it = utilView.getRows();
			// With no iterator nothing is updated and the method returns normally.
			if (it != null)
			{	
				String[] attributes = it.getAttributes();
				if (attributes == null)
				{
					m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0178E"));
					throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed.");
				}
				int nwOpsIndex = -1;
				int nwOpsSizeIndex = -1;				
				// Columns are found by case-insensitive name, so their order in the view does not
				// matter.
				for (int i=0; i < attributes.length; ++i)
				{
					if (attributes[i].equalsIgnoreCase("NET_OPS"))
                        nwOpsIndex = i;
                    else if (attributes[i].equalsIgnoreCase("NET_OPS_SIZE"))
                        nwOpsSizeIndex = i;
				}
				
				Double newNwOps = newUsage[0];
                Double newNwOpsSize = newUsage[1];
				
				while (it.hasNext())
				{
					String[] row = it.next();
					// Only TADfDCApiException from this row's update is caught; it is counted and
					// the loop goes on to the next VM.
					try
					{
						// Each row of newData holds {column name, new value, type}; row 0 is
						// NET_OPS and row 1 NET_OPS_SIZE.
						String newData[][] = new String[2][3];  // we will update two attibute, net_ops, net_ops_size
                        String strOldNwOps = row[nwOpsIndex];
                        double oldNwOps = 0;
                        // A null stored value counts as 0 in the growth calculation.
                        if (strOldNwOps != null)
                            oldNwOps = Double.parseDouble(strOldNwOps);
                       
                        // Math.ceil rounds up before conversion, so a growth result of 10.2 is
                        // written as the string "11.0".
                        if (newNwOps != null)                                             
                           newData[0][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldNwOps, newNwOps)));
                        else
                            newData[0][1] = strOldNwOps;
                        newData[0][0] = "NET_OPS";
                        newData[0][2] = "DOUBLE";
						
                        String strOldNwOpsSize = row[nwOpsSizeIndex];
                        double oldNwOpsSize = 0;
                        if (strOldNwOpsSize != null)
                            oldNwOpsSize = Double.parseDouble(strOldNwOpsSize);
                        
                        if (newNwOpsSize != null)                                             
                        	newData[1][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldNwOpsSize, newNwOpsSize)));
                        else
                            newData[1][1] = strOldNwOpsSize;
                        newData[1][0] = "NET_OPS_SIZE";
                        newData[1][2] = "DOUBLE";
                        
                        // The row's first column is used as the key of the object to update.
                        utilView.updateObjects(new String[]{row[0]}, newData);
					}
					catch(TADfDCApiException e)
					{
						m_logger.error(PowerVMComputeUsage.class, "## failed to edit resource demand for VM with key [" + row[0] + "]");
						failedCount++;
					}
				}
				// Runs only after every row has been tried, so one failure does not stop the
				// others from updating.
				if (failedCount > 0)
					throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed for " + failedCount + " VM(s).");
			}
		}
		catch (TADfDCApiException e)
		{
			// Catches both the early validation failures and the summary failure, logs with the
			// stack trace and rethrows the same exception.
			m_logger.error(PowerVMComputeUsage.class, "### exception while editing resource demand.", e);
			throw (e);	
		}
		finally
		{
			if (it != null)
				it.close();
		}
	}

	/**
	 * newUsage holds, in order, read ops, read size, write ops and write size; a null entry keeps
	 * that column's stored value.
	 */
	@Override
	public void editStorageUsage(int option, Double[] newUsage,
			Collection<String> serverKeys) throws TADfDCApiException {		
		// four values are read: read ops, read size, write ops, write size
		if (newUsage == null || newUsage.length < 4)
	    {
			m_logger.error(DefaultComputeUsage.class, "not enough data provided to compute storage demand");
			throw (new TADfDCApiException("CTGCP0178E", AnalyticsInternationalization.displayValue("CTGCP0178E")));
	    }
		
		IDMIterator it = null;
		int failedCount = 0;		
		try
		{
			String rowKey = "SERVER_PK";
			
			int numServers = serverKeys.size();
			StringBuffer sid = new StringBuffer();
			sid.append("(");
			
			int count = 0;
			for(String key : serverKeys) {
				// Validate the server key
		        if (key != null)
		        {
		        	try {
		        		// A non-numeric key fails the whole call before the view is queried.
		        		Integer.parseInt(key);
		        	}
		        	catch (NumberFormatException e) {		        		
		        		throw (new TADfDCApiException("CTGCP0178E", AnalyticsInternationalization.displayValue("CTGCP0178E")));
		        	}
		        }
		        // append current key
		        sid.append(key);
		        if(count<numServers-1)
		        	sid.append(",");
		        
		        count++;
			}
	        sid.append(")");
	        
	        m_logger.debug(PowerVMComputeUsage.class, "### Server ids are :: " +  sid.toString());

			// Get view
			IDMView utilView = DMStore.getInstance().getVirtualMachineUtilization(rowKey + " IN " + sid.toString());
			it = utilView.getRows();
			// With no iterator nothing is updated and the method returns normally.
			if (it != null)
			{
				String[] attributes = it.getAttributes();
				if (attributes == null)
				{
					m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0178E"));
					throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed.");
				}
				int diskReadOpsIndex = -1;
				int diskReadOpsSizeIndex = -1;				
				int diskWriteOpsIndex = -1;
				int diskWriteOpsSizeIndex = -1;
				
				// Columns are found by case-insensitive name, so their order in the view does not
				// matter.
				for (int i=0; i < attributes.length; ++i)
				{
					if (attributes[i].equalsIgnoreCase("READ_OPS"))
						diskReadOpsIndex = i;
					else if (attributes[i].equalsIgnoreCase("READ_SIZE"))
						diskReadOpsSizeIndex = i;
					else if (attributes[i].equalsIgnoreCase("WRITE_OPS"))
						diskWriteOpsIndex = i;
					else if (attributes[i].equalsIgnoreCase("WRITE_SIZE"))
						diskWriteOpsSizeIndex = i;
				}
				
				Double newReadOpsValue = newUsage[0];
				Double newReadOpsSizeValue = newUsage[1];
				Double newWriteOpsValue = newUsage[2];
				Double newWriteOpsSizeValue = newUsage[3];
				
				while (it.hasNext())
				{
					String[] row = it.next();					
					try
					{
						// newData rows 0 to 3 hold {column name, new value, type} for READ_OPS,
						// READ_SIZE, WRITE_OPS and WRITE_SIZE.
						String newData[][] = new String[4][3];  // we will update four attibutes, all the above indexes	
						
						String strOldDiskReadOps = row[diskReadOpsIndex];
						String strOldDiskReadOpsSize = row[diskReadOpsSizeIndex];
						String strOldDiskWriteOps = row[diskWriteOpsIndex];						
						String strOldDiskWriteOpsSize = row[diskWriteOpsSizeIndex];
						
						// A null stored value counts as 0 in the growth calculation.
						double oldValue = 0;
						if (strOldDiskReadOps != null)
							oldValue = Double.parseDouble(strOldDiskReadOps);
		               
			        	if (newReadOpsValue != null)                           
			                newData[0][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldValue, newReadOpsValue)));
			            else
			                newData[0][1] = strOldDiskReadOps;
			        	
			        	newData[0][0] = "READ_OPS";
			        	newData[0][2] = "DOUBLE";
		            
			        	// Reset before each column so a null stored value does not carry over the
			        	// previous column's number.
			        	oldValue = 0;
			        	if (strOldDiskReadOpsSize != null)
							oldValue = Double.parseDouble(strOldDiskReadOpsSize);
			        	
						if (newReadOpsSizeValue != null)                           
			                newData[1][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldValue, newReadOpsSizeValue)));
			            else
			                newData[1][1] = strOldDiskReadOpsSize;
						
						newData[1][0] = "READ_SIZE";
			        	newData[1][2] = "DOUBLE";
						
			        	oldValue = 0;
			        	if (strOldDiskWriteOps != null)
							oldValue = Double.parseDouble(strOldDiskWriteOps);
			        	
						if (newWriteOpsValue != null)                           
			                newData[2][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldValue, newWriteOpsValue)));
			            else
			                newData[2][1] = strOldDiskWriteOps;
						
						newData[2][0] = "WRITE_OPS";
			        	newData[2][2] = "DOUBLE";
		            
			        	oldValue = 0;
			        	if (strOldDiskWriteOpsSize != null)
							oldValue = Double.parseDouble(strOldDiskWriteOpsSize);
			        	
						if (newWriteOpsSizeValue != null)                           
			                newData[3][1] = String.valueOf(Math.ceil(getNewGrowthValue(option, oldValue, newWriteOpsSizeValue)));
			            else
			                newData[3][1] = strOldDiskWriteOpsSize;
						
						newData[3][0] = "WRITE_SIZE";
			        	newData[3][2] = "DOUBLE";
						
						// All four columns of one VM go in one update, keyed by the row's first
						// column.
						utilView.updateObjects(new String[]{row[0]}, newData);
					}
					catch (TADfDCApiException ex)
					{
						m_logger.error(PowerVMComputeUsage.class, "## failed to edit resource demand for VM with key [" + row[0] + "]");
						failedCount++;
					}
				}
				// Runs only after every row has been tried; the message reports how many VMs
				// failed.
				if (failedCount > 0)
					throw new TADfDCApiException("CTGCP0178E", "Edit resource demand failed for " + failedCount + " VM(s).");
				
			}
		}
		catch (TADfDCApiException e)
		{
			m_logger.error(PowerVMComputeUsage.class, "### exception while editing resource demand.", e);
			throw (e);	
		}
		finally
		{
			// Closes the iterator on success and on every exception path.
			if (it != null)
				it.close();
		}
	}	
	
	public static void main(String args[]) throws Exception {
		// Sample run against server key "2" with the growth-percentage option. The null second
		// entry leaves READ_SIZE at its stored value.
		PowerVMComputeUsage cu = new PowerVMComputeUsage();
		ArrayList<String> server = new ArrayList<String>();
		server.add("2");
		cu.editStorageUsage(SELECT_GROWTH_PERCENTAGE, new Double[] { Double.valueOf(11), null, Double.valueOf(13), Double.valueOf(14) }, server);
		
		// Prints 2.0, showing that Math.ceil rounds any fraction up, as the edit methods do before
		// writing.
		System.out.println(Math.ceil(1.01));
	}
}
