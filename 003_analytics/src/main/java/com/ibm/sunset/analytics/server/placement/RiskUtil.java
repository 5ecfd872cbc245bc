/*
 * Computes a capacity risk figure per server and writes it to CAPACITY_VIOLATION. getViolation
 * reads three analytics properties to choose a mode (UTILIZATION or DEFAULT), a sample granularity
 * and the resources to score (CPU, memory or both). It loads each server's demand into maps keyed
 * by SERVER_PK, and in UTILIZATION mode it counts the utilization samples that exceed that demand.
 * It then queues updates for existing CAPACITY_VIOLATION rows and batch-inserts the missing ones,
 * adding an OVERALL row that holds the larger of the CPU and memory percentages.
 * deleteViolationTable empties the table, and each method opens and closes the shared
 * DBInteraction connection itself.
 */
package com.ibm.sunset.analytics.server.placement;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.misc.GenericClause;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RiskUtil {

	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	
	/**
	 * Database helper used by both methods. Each method calls getConnection first, then calls
	 * closeConnection in a finally block or before rethrowing.
	 */
	DBInteraction dbi = new DBInteraction();
	
	/**
	 * Does no work itself; the field initializer creates the DBInteraction when the object is
	 * built.
	 */
	public RiskUtil() throws TADfDCConfigurationException{
		
	}
	
	/**
	 * This function gets the capacity violation by checking the demand values against configuration values.
	 * 
	 * 
	 * It also gets the utilization data by checking the demand values against DB values.
	 * Based on No.of Utilization >Demand and Total Utilization count , % of violation is calculated.
	 * 
	 * And updates no. of violations and % of violation in Cappacity Violation Table
	 * 
	 * */
	public void getViolation()
			throws TADfDCApiException, TADfDCConfigurationException {
		m_logger.debug(RiskUtil.class, "### begin getViolation...");
		
		int violation_count=0;
		int total_count=0;
		int rows_inserted=0;
		int rows_updated=0;
		int rows_to_be_modified=0;
		// Sentinel counts for DEFAULT mode: a server gets 101 (risky) or -1 (no risk) violations
		// out of 100 samples, so its percentage comes out as 101.0 or -1.0. These fall outside the
		// 0 to 100 range that UTILIZATION counting produces.
		int dummy_no_risk_violation_count=-1;
		int dummy_risky_violation_count=101;
		int dummy_total_count=100;              
		float PERCENTAGE_VIOLATION=0,PERCENTAGE_VIOLATION_M=0;
		// init is the starting count for UTILIZATION mode; temp later holds how many demand-map
		// keys the insert loop walks.
		Integer init=0,temp=0;
		String resourcetype;
		// Property keys to read, plus the two mode values that the RISK_SCORE_CALCULATION setting
		// is compared against; enabled holds the text UTILIZATION.
		String riskcalculation="RISK_SCORE_CALCULATION",
			   timegranularity="RISK_SCORE_GRANULARITY",
			   riskscoreparameters="RISK_SCORE_PARAMETERS",
			   enabled="UTILIZATION",
			   defalt="DEFAULT";
		
		// Lower-case resource names; their upper-case forms become RESOURCE_TYPE values and table
		// aliases, e.g. cpu gives CPU and MES_VM_CPU_H.
		String typecpu="cpu";
		String typemem="mem";
		String overall="overall";
		String all = "all";
		
		String propstring,proptime;	
		
		// Allowed first letters of RISK_SCORE_GRANULARITY; the chosen letter is appended to the
		// MES_VM_CPU_ and MES_VM_MEM_ table names.
		char granularity_HOURLY='H',
			 granularity_DAILY='D',
			 granularity_WEEKLY='W',
			 granularity_MONTHLY='M',
			 granularity_QUARTERLY='Q';
		
		// Resources to score, filled with cpu, mem or both; an empty list stops getViolation
		// before any database access.
		ArrayList<String> riskscoreparams = new ArrayList<String>();
		
		char granularity='H';
		Boolean riskscoringenabled = false;
		// Chooses the capacity column for the DEFAULT comparison: false compares demand with the
		// ANL_TARGET_DESIGN requirement, true with the inventory minimum. It stays false in this
		// method.
		Boolean currentEnv=false;
		
		ArrayList<String> colnames = new ArrayList<String>();
		// Work lists for the batch write: each update entry is a clause list (SERVER_ID and
		// RESOURCE_TYPE) whose SET expressions sit at the same index of updateallSetcols, and each
		// insert entry is one row in insertsetcols order.
		ArrayList<ArrayList<Clause>> updateallClauses = new ArrayList<ArrayList<Clause>>();
		ArrayList<ArrayList<String>> updateallSetcols = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> insertcoldata = new ArrayList<ArrayList<String>>();
		ArrayList<String> insertsetcols = new ArrayList<String>();
		ArrayList<Clause> temporaryclause=new ArrayList<Clause>();
		ArrayList<String> tempStrArr = new ArrayList<String>();
		
		Clause clause=new Clause(),clause1=new Clause();
		ResultSet rs=null,res=null,res1=null,cap=null;
		
		// Per-server maps keyed by the SERVER_PK text, holding demand, samples above demand and
		// sample count: one set for CPU and one, with the mem suffix, for memory.
		Map<String, Integer> demandmap = new HashMap<String, Integer>(), violationcountmap = new HashMap<String, Integer>(), totalcountmap = new HashMap<String, Integer>(),
							 totalcountmapmem = new HashMap<String, Integer>(), demandmapmem = new HashMap<String, Integer>(), violationcountmapmem = new HashMap<String, Integer>();
		
		// Per-server flags that turn true once an existing CAPACITY_VIOLATION row of that type is
		// queued for update, so the insert pass skips it and a repeated row is not queued twice.
		Map<String,Boolean> CPUMAP = new HashMap<String,Boolean>(),MEMMAP = new HashMap<String,Boolean>(), ALLMAP = new HashMap<String,Boolean>();
		
		common com = new common();
		
		String[] propertyNames = { new String(riskcalculation), new String(
				timegranularity),new String(riskscoreparameters) };
		
		// Results are read by position, in the order of propertyNames: calculation mode,
		// granularity, resource parameter.
		String propertyValues[] = com.readAnalyticsProperties(propertyNames);
		
		m_logger.debug(RiskUtil.class, "PropertyValues = "+propertyValues+" length = "+propertyValues.length);
		
		for(int i=0; i<propertyValues.length; i++)
			m_logger.debug(RiskUtil.class, "i= "+ i+" propertyName = "+propertyNames[i]+"propertyValue = "+propertyValues[i]);
		
		propstring=propertyValues[0];
		proptime=propertyValues[1];
		resourcetype=propertyValues[2];
			
		m_logger.debug(RiskUtil.class, "risktype = "+ propstring+ " time granularity = "+proptime+" parameters = "+resourcetype);
			
		if (proptime == null || proptime.length() == 0) {
			// config mistake default to hourly
			proptime = String.valueOf(granularity_HOURLY);
		}
		
		// Case-insensitive match on UTILIZATION; a null value or any other text runs the DEFAULT
		// path below.
		if (propstring != null	&& propstring.compareToIgnoreCase(enabled) == 0){//only if UTILIZATION
			
			// Only the first letter counts and the match is case-sensitive: Daily gives 'D', but
			// daily gives 'd', which is not listed and falls back to 'H'.
			granularity = proptime.charAt(0);
			if (granularity != granularity_HOURLY
					&& granularity != granularity_DAILY
					&& granularity != granularity_WEEKLY
					&& granularity != granularity_MONTHLY
					&& granularity != granularity_QUARTERLY) {
				// should not happen as the user can only enter quarterly,
				// hourly, daily, weekly, monthly
				// if so, default to hourly
				granularity = granularity_HOURLY;
			}
			riskscoringenabled = true;
			// A missing or empty parameter, or all in any case, scores both resources.
			if(resourcetype == null || resourcetype.length() == 0 || resourcetype.compareToIgnoreCase(all)==0){
				riskscoreparams.add(typecpu);
				riskscoreparams.add(typemem);
			}else if(resourcetype!= null) {
				if(resourcetype.compareToIgnoreCase(typecpu)==0)
					riskscoreparams.add(typecpu);
				else if(resourcetype.compareToIgnoreCase(typemem)==0)
					riskscoreparams.add(typemem);
				else{
					// In UTILIZATION mode an unrecognised parameter also scores both resources.
					riskscoreparams.add(typecpu);
					riskscoreparams.add(typemem);
				}
			}
		}else{  //any other setting falls back to the DEFAULT configuration
			riskscoringenabled = true;
			propstring= defalt;
			if(resourcetype == null || resourcetype.length() == 0 || resourcetype.compareToIgnoreCase(all)==0){
				riskscoreparams.add(typecpu);
				riskscoreparams.add(typemem);
			}else if(resourcetype != null) {
				if(resourcetype.compareToIgnoreCase(typecpu)==0)
					riskscoreparams.add(typecpu);
				else if(resourcetype.compareToIgnoreCase(typemem)==0)
					riskscoreparams.add(typemem);
			}
		}
		
		if (!riskscoringenabled) {
			m_logger.warn(RiskUtil.class, "Placement : getViolation() : " +
					""+ riskcalculation +" and/or "	+ timegranularity +
					" Properties in Analytics Properties are not set properly.");
		} else {
			// Both paths above set riskscoringenabled to true, so the work below runs whenever at
			// least one resource was chosen.
			if(riskscoringenabled && riskscoreparams.size() > 0){
				
				try {
					// Every later query runs on this connection; a failure here is rethrown as
					// CTGCP0100E before anything has been read.
					dbi.getConnection();
				} catch (TADfDCDBException e) {
					m_logger.error(RiskUtil.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
					throw new TADfDCApiException("CTGCP0100E", AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
				}
				
				// DEFAULT mode reads demand and capacity in one join, while UTILIZATION mode reads
				// demand alone further down; both leave the result in rs.
				if(propstring.compareToIgnoreCase(defalt) == 0){ //Check and store MAX VM Configuration
					
					Map<String, String> tableAliases=new HashMap<String,String>();
		            ArrayList<GenericClause> clauses=new ArrayList<GenericClause>();
		            Map<String, String> colNames=new HashMap<String, String>();
		            GenericClause cl1 = new GenericClause();
		            GenericClause cl2 = new GenericClause();	            
		            
		            tableAliases.clear();
		            clauses.clear();
		            
		            // Keys are view or table names and values are their aliases; colNames maps
		            // alias.column to the label later read from the result set.
		            tableAliases.put("ANL_VIRTUAL_MACHINE_INVENTORY_V","VIRTUAL");    
		            tableAliases.put("ANL_VIRTUAL_MACHINE_UTILIZATION_V","RESOURCE");  
		            tableAliases.put("ANL_TARGET_DESIGN", "TARGET");
		            
		            colNames.clear();
					colNames.put("RESOURCE.SERVER_PK", "SERVER_PK");
					colNames.put("VIRTUAL.CPU_MIN", "CPU_MIN");
					colNames.put("VIRTUAL.MEMORY_MIN", "MEMORY_MIN");
					colNames.put("RESOURCE.CPU_DEMAND_BENCHMARK", "CPU_DEMAND_BENCHMARK");
					colNames.put("RESOURCE.MEMORY_DEMAND_MB", "MEMORY_DEMAND_MB");
					colNames.put("TARGET.CPU_BENCHMARK_CAPACITY_REQ", "CPU_BENCHMARK_CAPACITY_REQ");
					colNames.put("TARGET.MEM_CAPACITY_REQ_MB", "MEM_CAPACITY_REQ_MB");
					
					// Both clauses join on the VM key, so each row pairs a server's utilization
					// view row with its inventory row and its target design row.
					cl1.field="VIRTUAL.VIRTUAL_MACHINE_PK";     
					cl1.values=new ArrayList<String>(1);
					cl1.values.add("RESOURCE.SERVER_PK");  
					cl1.operator=" = ";
					clauses.add(cl1);

					cl2.field="VIRTUAL.VIRTUAL_MACHINE_PK";     
					cl2.values=new ArrayList<String>(1);
					cl2.values.add("TARGET.SOURCE_SERVER_ID");  
					cl2.operator=" = ";
					clauses.add(cl2);

					
		            try {
		    			m_logger.debug(RiskUtil.class, "RiskQuery tables = "+tableAliases+" clauses = "+clauses+" columns = "+colNames);
		                rs=dbi.selectJoinRecordSet(tableAliases,clauses,colNames);
		            } catch (TADfDCDBException e) {
		                m_logger.error(RiskUtil.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		                // The connection is closed here because this throw happens before the try
		                // that ends in the closing finally block.
		                dbi.closeConnection();
		                throw new TADfDCApiException("CTGCP0100E", AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
		            }
				}		
		            
				  //get DEMAND VALUES from the UTILIZATION VIEW AND STORE IT IN THE MAP	
				  
				    colnames.clear();
					// Column list used only by the UTILIZATION-mode query; SERVER_PK is always
					// included as the map key.
					if(riskscoreparams.contains(typecpu)){
						colnames.add("CPU_DEMAND_BENCHMARK");
						colnames.add("CPU_DEMAND_PERCENTAGE");
					}
					if(riskscoreparams.contains(typemem))
						colnames.add("MEMORY_DEMAND_MB");
					colnames.add("SERVER_PK");
					
					String tablename = "ANL_VIRTUAL_MACHINE_UTILIZATION_V";
					
					try {
						
					if(propstring.compareToIgnoreCase(enabled) == 0){
						m_logger.debug(RiskUtil.class, "RiskQuery tables = "+tablename+" columns = "+colnames);
						// There is no WHERE clause, so every row of the utilization view is read.
						rs = dbi.selectRecordSet(tablename, null, colnames);}
					
					if(rs != null){
						
						// Each row is compared only with the previous one, so only runs of one
						// server in adjacent rows collapse; a key that reappears later overwrites
						// its map entries.
						long prevKey=0;
						 
						while(rs.next()) {
							long vmKey = rs.getLong("SERVER_PK");
							if (vmKey==prevKey)
								continue;
							prevKey=vmKey;
							if(riskscoreparams.contains(typecpu)){
								// DEFAULT demand is the benchmark value, while UTILIZATION demand
								// is the percentage that sampled utilization is later compared
								// with.
								if(propstring.compareToIgnoreCase(defalt) == 0)
									demandmap.put(rs.getString("SERVER_PK"),rs.getInt("CPU_DEMAND_BENCHMARK"));
								else
									demandmap.put(rs.getString("SERVER_PK"),rs.getInt("CPU_DEMAND_PERCENTAGE"));
								// Every server starts unflagged; the flag turns true once an
								// existing CPU row is queued for update.
								CPUMAP.put(rs.getString("SERVER_PK"), false);
								
								if(propstring.compareToIgnoreCase(defalt) == 0)
								{
								
									// With currentEnv false, a server whose CPU_DEMAND_BENCHMARK
									// exceeds CPU_BENCHMARK_CAPACITY_REQ gets the risky sentinel.
									// For example, demand 120 against capacity 100 gives 101 of
									// 100, which is later written as 101.0 percent.
									if((!currentEnv && (rs.getInt("CPU_DEMAND_BENCHMARK") > rs.getInt("CPU_BENCHMARK_CAPACITY_REQ")))||(currentEnv && (rs.getInt("CPU_DEMAND_BENCHMARK") > rs.getInt("CPU_MIN"))))
										violationcountmap.put(rs.getString("SERVER_PK"),dummy_risky_violation_count);					// Risky
									else
										violationcountmap.put(rs.getString("SERVER_PK"),dummy_no_risk_violation_count); 					// No Risk
									totalcountmap.put(rs.getString("SERVER_PK"),dummy_total_count);
								}else{
									// UTILIZATION counts start at zero and are raised by the
									// sample loop.
									violationcountmap.put(rs.getString("SERVER_PK"),init);
									totalcountmap.put(rs.getString("SERVER_PK"),init);
								}
							}
							
							if(riskscoreparams.contains(typemem)){
								demandmapmem.put(rs.getString("SERVER_PK"),rs.getInt("MEMORY_DEMAND_MB"));
								MEMMAP.put(rs.getString("SERVER_PK"), false);								
								if(propstring.compareToIgnoreCase(defalt) == 0)
								{
								
									// Same test for memory in megabytes, against
									// MEM_CAPACITY_REQ_MB while currentEnv is false.
									if((!currentEnv && (rs.getInt("MEMORY_DEMAND_MB") > rs.getInt("MEM_CAPACITY_REQ_MB"))) ||(currentEnv && (rs.getInt("MEMORY_DEMAND_MB") > rs.getInt("MEMORY_MIN"))))
										violationcountmapmem.put(rs.getString("SERVER_PK"),dummy_risky_violation_count);
									else
										violationcountmapmem.put(rs.getString("SERVER_PK"),dummy_no_risk_violation_count);	
									totalcountmapmem.put(rs.getString("SERVER_PK"),dummy_total_count);
								}else{
									violationcountmapmem.put(rs.getString("SERVER_PK"),init);
									totalcountmapmem.put(rs.getString("SERVER_PK"),init);
								}
							}
							
							// Every server seen gets an OVERALL flag, whichever resources are
							// scored.
							ALLMAP.put(rs.getString("SERVER_PK"), false);
						}
					} 
					
					
					rs.close();	
					
					// Expected writes are one row per server for each scored resource plus
					// OVERALL, e.g. 10 servers with cpu and mem give 10 × 3 = 30. This is counted
					// before handled servers are removed from the maps.
					if(riskscoreparams.size() == 2 || riskscoreparams.contains(typecpu))
						rows_to_be_modified = demandmap.size()*(riskscoreparams.size()+1);
					else if(riskscoreparams.contains(typemem))
						rows_to_be_modified = demandmapmem.size()*(riskscoreparams.size()+1);
					
					} catch (SQLException e) {
						// Read failures before the write stage are reported as CTGCP0100E after
						// the connection is closed.
						m_logger.error(RiskUtil.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
						dbi.closeConnection();
						throw new TADfDCApiException("CTGCP0100E", AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
					} catch (TADfDCDBException e) {
						m_logger.error(RiskUtil.class, AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
						dbi.closeConnection();
						throw new TADfDCApiException("CTGCP0100E", AnalyticsInternationalization.displayValue("CTGCP0100E"), e);
					}
				
				try{
					// Sample counting runs only in UTILIZATION mode; DEFAULT mode already set its
					// counts from the join.
					if(propstring.compareToIgnoreCase(enabled) == 0){
					  
					    /* Get the start and end time from USERCONFIG table
					     */
                        ResultSet result = null;
                        String START_TIME=null, END_TIME=null;
                        
						colnames.clear();
						colnames.add("START_TIME");
						colnames.add("END_TIME");
						tablename = "CFG_USER_CONFIGURATION";
						// Only the first row's START_TIME and END_TIME are used; if neither is
						// found, counting is skipped with a warning.
						result = dbi.selectRecordSet(tablename, null, colnames);
						
						if(result != null) {							 
							if(result.next()) {
						    START_TIME=result.getString(1);
						    END_TIME=result.getString(2);
							}
						}
						
					    if(START_TIME != null && END_TIME != null){
					    

							/*UTILZITION QUERY FOR GETTING THE DATA WHERE UTILIZATION >= 0 and join it with the UTILIZATION cpu and mem
							 * 
							 * Select AVG_CPU_UTILIZATION,AVG_GUEST_UTILIZATION,VM_NAME 
							 * FROM MES_VM_CPU_H,MES_VM_MEM_H,ANL_TIME_DIM 
							 * WHERE ANL_TIME_DIM.CANDLETIMESTAMP=MES_VM_CPU_H.WRITETIME
							 * and time_range_start BETWEEN START_TIME and END_TIME
							 * and mes_vm_cpu_H.avg_cpu_utilization>-1; 
							 */
					       
					    	if(rs != null){
					    		
					    		Map<String, String> tableAliases=new HashMap<String,String>();
					            ArrayList<GenericClause> clauses=new ArrayList<GenericClause>();
					            Map<String, String> colNames=new HashMap<String, String>();
					            GenericClause cl1 = new GenericClause();
					            GenericClause cl2 = new GenericClause();
					            GenericClause cl3 = new GenericClause();
					            GenericClause cl4 = new GenericClause();
					            GenericClause cl5 = new GenericClause();
                                GenericClause cl6 = new GenericClause();
                                GenericClause cl7 = new GenericClause();

					           
					            tableAliases.clear();
					            clauses.clear();
					            
					            // The granularity letter selects the sample tables, e.g. 'D' joins
					            // MES_VM_CPU_D and MES_VM_MEM_D.
					            tableAliases.put("ANL_TIME_DIM", "TIME");
					            tableAliases.put("CFG_VIRTUAL_MACHINE", "VIRTUAL");
					            tableAliases.put("MES_VM_CPU_"+granularity, typecpu.toUpperCase());
					            tableAliases.put("MES_VM_MEM_"+granularity, typemem.toUpperCase());
					           
					            colNames.clear();
					            colNames.put(typecpu.toUpperCase() + "." + "AVG_CPU_UTILIZATION", "AVG_CPU_UTILIZATION");
					            colNames.put(typemem.toUpperCase() + "." + "AVG_GUEST_UTILIZATION", "AVG_GUEST_UTILIZATION");
					            colNames.put("VIRTUAL.VIRTUAL_MACHINE_PK", "VIRTUAL_MACHINE_PK");                    
					            
								// cl1 and cl2 tie CPU samples to the VM and to the time dimension;
								// cl4 and cl5 do the same for memory samples.
								cl1.field=typecpu.toUpperCase() + "." + "VM_NAME";     
							    cl1.values=new ArrayList<String>(1);
							    cl1.values.add("VIRTUAL.VM_NAME");  
							    cl1.operator=" = ";
							    
							    cl4.field=typemem.toUpperCase() + "." + "VM_NAME";     
							    cl4.values=new ArrayList<String>(1);
							    cl4.values.add("VIRTUAL.VM_NAME");  
							    cl4.operator=" = ";
							    
							    cl2.field=typecpu.toUpperCase() + "." + "WRITETIME";     
							    cl2.values=new ArrayList<String>(1);
							    cl2.values.add("TIME.CANDLETIMESTAMP");  
							    cl2.operator=" = ";
							    
							    cl5.field=typemem.toUpperCase() + "." + "WRITETIME";     
							    cl5.values=new ArrayList<String>(1);
							    cl5.values.add("TIME.CANDLETIMESTAMP");  
							    cl5.operator=" = ";
								
							    cl3.field= "TIME.TIME_RANGE_START";     
							    cl3.values=new ArrayList<String>(1);
							    // The BETWEEN value is prebuilt as one string: start a and end b
							    // give 'a' AND 'b', with each bound quoted by sqlLiteral.
							    cl3.values.add(sqlLiteral(START_TIME)+" AND "+sqlLiteral(END_TIME));
							    cl3.operator=" BETWEEN ";
							    
	                            // Requiring utilization greater than -1 excludes samples at -1 or
	                            // below.
	                            cl6.field= typecpu.toUpperCase() + "." + "AVG_CPU_UTILIZATION";     
	                            cl6.values=new ArrayList<String>(1);
	                            cl6.values.add("-1");
	                            cl6.operator=">";
	                            
	                            cl7.field= typemem.toUpperCase() + "." + "AVG_GUEST_UTILIZATION";     
	                            cl7.values=new ArrayList<String>(1);
	                            cl7.values.add("-1");
	                            cl7.operator=">";
							    
							    if(riskscoreparams.contains(typecpu))
							    {
							    	// The CPU query drops the memory table and column before it
							    	// runs, so it joins only the time, VM and CPU tables.
							    	tableAliases.remove("MES_VM_MEM_"+granularity);
							    	colNames.remove(typemem.toUpperCase() + "." + "AVG_GUEST_UTILIZATION");
								    clauses.add(cl1);
								    clauses.add(cl2);
								    clauses.add(cl3);
	                                clauses.add(cl6);
								    res = dbi.selectJoinRecordSet(tableAliases,clauses,colNames);
							    }
							    
							    if(riskscoreparams.contains(typemem))
							    {
							    		// The memory query puts the memory table back, removes the
							    		// CPU table and column, and replaces the clause list; this
							    		// order matters because the CPU step above edited the same
							    		// maps.
							    		tableAliases.put("MES_VM_MEM_"+granularity, typemem.toUpperCase());
							    		tableAliases.remove("MES_VM_CPU_"+granularity);
									    colNames.remove(typecpu.toUpperCase() + "." + "AVG_CPU_UTILIZATION");
									    colNames.put(typemem.toUpperCase() + "." + "AVG_GUEST_UTILIZATION", "AVG_GUEST_UTILIZATION");
									    clauses.clear();
	                                    clauses.add(cl3);
									    clauses.add(cl4);
									    clauses.add(cl5);	    
	                                    clauses.add(cl7);
									    res1 = dbi.selectJoinRecordSet(tableAliases,clauses,colNames);
							    }
							    
                           
							    tempStrArr = new ArrayList<String>();
						        colnames.clear();
						        // JDBC columns are 1-based. The CPU loop reads utilization from column
						        // 1 and the VM key from column 2; the memory loop finds its columns by
						        // name. An index of -1 stops a loop from counting.
						        int utilcpu=0,utilmem=0,vm_pk=0;
						        
							    // When CPU is not scored, no CPU query ran, res stays null and
							    // these indices are not used.
							    if(riskscoreparams.contains(typecpu)){
                                    utilcpu = 1; utilmem = -1; vm_pk = 2;
					            }
							    if(res != null){
							    	while(res.next()) {

							    		// Samples for servers missing from demandmap are ignored.
							    		// For example, demand 60 with samples 70, 50 and 80 gives
							    		// 2 violations out of 3, later about 66.67 percent.
							    		if(demandmap.get(res.getString(vm_pk)) != null && utilcpu != -1){
							    			if(res.getFloat(utilcpu) > demandmap.get(res.getString(vm_pk))){
								    			 violation_count =violationcountmap.get(res.getString(vm_pk));
									    		 violation_count ++;
									    		 violationcountmap.put(res.getString(vm_pk),violation_count);
								    		}
							    			total_count = totalcountmap.get(res.getString(vm_pk));
								    		total_count ++;
								    		totalcountmap.put(res.getString(vm_pk),total_count);
							    		}
							    			
									}
							    		// These values belong to the last server updated and are
							    		// not totals across servers.
							    		m_logger.debug(RiskUtil.class, "CPU violation count= "+violation_count+" total count = "+total_count);
							    	res.close();
							    }
							    
							    if(riskscoreparams.contains(typemem)){
                                    // The memory columns are located by label, so the column order
                                    // that colNames produces does not matter here.
                                    utilcpu = -1; utilmem = res1.findColumn("AVG_GUEST_UTILIZATION"); vm_pk = res1.findColumn("VIRTUAL_MACHINE_PK");
                                }
							    if(res1 != null){
									while(res1.next()) {
								
										if(demandmapmem.get(res1.getString(vm_pk)) != null && utilmem != -1){
											// Memory is counted the same way: a sample above
											// MEMORY_DEMAND_MB raises the violation count, and
											// every sample of a known server raises the total.
											if(res1.getFloat(utilmem) > demandmapmem.get(res1.getString(vm_pk))){
								    			violation_count =violationcountmapmem.get(res1.getString(vm_pk));
									    		 violation_count ++;
									    		 violationcountmapmem.put(res1.getString(vm_pk),violation_count);
								    		  }
													    		
									    		total_count =totalcountmapmem.get(res1.getString(vm_pk));
									    		total_count ++;
									    		totalcountmapmem.put(res1.getString(vm_pk),total_count);
										}
									}
									m_logger.debug(RiskUtil.class, "MEM violation count= "+violation_count+" total count = "+total_count);
									res1.close();
								}
					    	
					    	}
							else
							m_logger.warn(RiskUtil.class, "Error while getting UTILIZATION data.");	    
					    }
					    else
					    	m_logger.warn(RiskUtil.class, "Error while getting STARTTIME and ENDTIME.");	
					} //end of UTILIZATION, MEM and CPU
						
						
						/* Get the existing violation rows
						 * 
						 * Select (SERVER_ID,RESOURCE_TYPE)
						 * From CAPACITY_VIOLATION         
						 */
					
						colnames.clear();
						// Existing rows are fetched for the scored resource types plus OVERALL,
						// each value wrapped in single quotes, e.g. 'CPU', 'MEM', 'OVERALL'.
						colnames.add("SERVER_ID");
						colnames.add("RESOURCE_TYPE"); 	
						clause.field= "RESOURCE_TYPE";
						if(riskscoreparams.contains(typecpu))
							tempStrArr.add("\'"+typecpu.toUpperCase()+"\'");
						if(riskscoreparams.contains(typemem))
							tempStrArr.add("\'"+typemem.toUpperCase()+"\'");
						tempStrArr.add("\'"+overall.toUpperCase()+"\'");
						clause.values=tempStrArr;
						temporaryclause.add(clause);
						cap= dbi.selectRecordSet("CAPACITY_VIOLATION", temporaryclause, colnames);
						
						if(cap != null){
								
							while(cap.next()) {
		
									// Columns are read by position in colnames order: server id
									// first, then resource type.
									String tempstring = cap.getString(1);
									resourcetype=cap.getString(2);
									PERCENTAGE_VIOLATION=0;
									PERCENTAGE_VIOLATION_M=0;
									
									// Rows for servers in neither demand map are skipped,
									// including servers already fully handled and removed below.
									if((demandmapmem.containsKey(tempstring)) || (demandmap.containsKey(tempstring))) {
										if(totalcountmap.containsKey(tempstring)){
											if(totalcountmap.get(tempstring)!= 0){
												if(violationcountmap.get(tempstring) != null){
												     // Float division avoids integer truncation, so the
												     // sentinels give 101.0 or -1.0; a zero total leaves
												     // the percentage at 0.
												     PERCENTAGE_VIOLATION = (violationcountmap.get(tempstring) * 100.0f / totalcountmap.get(tempstring));
													 m_logger.debug(RiskUtil.class, "CPU violation percentage= "+ PERCENTAGE_VIOLATION);
												}
											}
										}
										
										if(totalcountmapmem.containsKey(tempstring)){
											if(totalcountmapmem.get(tempstring)!= 0 ){
												if(violationcountmapmem.get(tempstring) != null){
													PERCENTAGE_VIOLATION_M = (violationcountmapmem.get(tempstring) * 100.0f / totalcountmapmem.get(tempstring));
													m_logger.debug(RiskUtil.class, "MEM violation percentage= "+PERCENTAGE_VIOLATION_M);
												}
											}
										}
						   
								   //Adding clauses for cpu type
								   if(riskscoreparams.contains(typecpu) && !CPUMAP.get(tempstring)){	
									   // Queues an update of this server's CPU row with its count
									   // and percentage, then flags it, so neither a repeated row
									   // nor the insert pass writes it again.
									   if(resourcetype.compareToIgnoreCase(typecpu)==0){
										   clause = new Clause();
										   clause.field= "SERVER_ID";
										
										   tempStrArr = new ArrayList<String>();
										   String tempstr = new String();
										   tempstr = tempstring;
										   tempStrArr.add(tempstr);
										   clause.values=tempStrArr;
										
										   temporaryclause = new ArrayList<Clause>();
										   clause1 = new Clause();
										   clause1.field= "RESOURCE_TYPE";
										   tempstr = new String();
										   tempStrArr = new ArrayList<String>();
										   tempStrArr.add("\'"+typecpu.toUpperCase()+"\'");
										   clause1.values=tempStrArr;
										
										   temporaryclause.add(clause);	
										   temporaryclause.add(clause1);
										   
										   // The clause list and its SET list are added together,
										   // so that index i of updateallClauses matches index i
										   // of updateallSetcols.
										   updateallClauses.add(temporaryclause);
										
										   tempStrArr = new ArrayList<String>();
										   tempStrArr.add("NUMBER_OF_VIOLATIONS = "+violationcountmap.get(tempstring));
										   tempStrArr.add("AVERAGE_VIOLATION_PERCENTAGE = "+PERCENTAGE_VIOLATION);
										   updateallSetcols.add(tempStrArr);
										   CPUMAP.put(tempstring, true);
									   }
								    }
									
								   // Same as the CPU case, for MEM rows; the clause order differs,
								   // but both clauses are still present.
								   if(riskscoreparams.contains(typemem) && !MEMMAP.get(tempstring)){
									   if(resourcetype.compareToIgnoreCase(typemem)==0){

										   clause = new Clause();
										   clause.field= "SERVER_ID";
									
										   tempStrArr = new ArrayList<String>();
										   String tempstr = new String();
										   tempstr = tempstring;
										   tempStrArr.add(tempstr);
										   clause.values=tempStrArr;
									
										   temporaryclause = new ArrayList<Clause>();
										   clause1 = new Clause();
										   clause1.field= "RESOURCE_TYPE";
										   tempstr = new String();
										   tempStrArr = new ArrayList<String>();
										   tempStrArr.add("\'"+typemem.toUpperCase()+"\'");
										   clause1.values=tempStrArr;
									
										   temporaryclause.add(clause1);	
										   temporaryclause.add(clause);
									   
										   updateallClauses.add(temporaryclause);
									
										   tempStrArr = new ArrayList<String>();
										   tempStrArr.add("NUMBER_OF_VIOLATIONS = "+violationcountmapmem.get(tempstring));
										   tempStrArr.add("AVERAGE_VIOLATION_PERCENTAGE = "+PERCENTAGE_VIOLATION_M);
										   updateallSetcols.add(tempStrArr);
										   
										   MEMMAP.put(tempstring, true);
									   }
								   }
								   
								   // The OVERALL row always stores 0 violations and the larger of
								   // the two percentages, e.g. CPU 66.67 and memory 25.0 give
								   // 66.67.
								   if(resourcetype.compareToIgnoreCase("OVERALL")==0 && !ALLMAP.get(tempstring)){
									   clause = new Clause();
									   clause.field= "SERVER_ID";
										
									   tempStrArr = new ArrayList<String>();
									   String tempstr = new String();
									   tempstr = tempstring;
									   tempStrArr.add(tempstr);
									   clause.values=tempStrArr;
									
									   temporaryclause = new ArrayList<Clause>();
									   clause1 = new Clause();
									   clause1.field= "RESOURCE_TYPE";
									   tempstr = new String();
									   tempStrArr = new ArrayList<String>();
									   tempStrArr.add("\'"+overall.toUpperCase()+"\'");
									   clause1.values=tempStrArr;
									
									   temporaryclause.add(clause1);	
									   temporaryclause.add(clause);
								   
									   updateallClauses.add(temporaryclause);
								
									   tempStrArr = new ArrayList<String>();
									   tempStrArr.add("NUMBER_OF_VIOLATIONS = 0");
									   tempStrArr.add("AVERAGE_VIOLATION_PERCENTAGE = "+max(PERCENTAGE_VIOLATION,PERCENTAGE_VIOLATION_M));
									   updateallSetcols.add(tempStrArr);
									   
									   ALLMAP.put(tempstring,true);
								   }
								   
								   // Once all rows for the scored resources are queued, the server
								   // leaves the demand and count maps, so the insert pass does not
								   // see it; the flag maps are kept.
								   if(riskscoreparams.size()== 2 && CPUMAP.get(tempstring) && MEMMAP.get(tempstring) && ALLMAP.get(tempstring)){
									   demandmap.remove(tempstring);
									   demandmapmem.remove(tempstring);
									   totalcountmap.remove(tempstring);
									   totalcountmapmem.remove(tempstring);
								   }
									
								   if(riskscoreparams.size()== 1 && riskscoreparams.contains(typecpu) && CPUMAP.get(tempstring) && ALLMAP.get(tempstring)){
									   demandmap.remove(tempstring);
									   totalcountmap.remove(tempstring);
								   }
								   
								   if(riskscoreparams.size()== 1 && riskscoreparams.contains(typemem) && MEMMAP.get(tempstring) && ALLMAP.get(tempstring)){
									   demandmapmem.remove(tempstring);
									   totalcountmapmem.remove(tempstring);
								   }
								   
							   }
						    }
						}
						cap.close();
						
						 /*insert the violations for those virtual ids not present in the violation table
						  */	
						Iterator<String> i;
						
						// The insert pass walks the servers left in demandmap when CPU is scored,
						// and otherwise those left in demandmapmem.
						if(riskscoreparams.size() == 2 || riskscoreparams.contains(typecpu)){
							i = demandmap.keySet().iterator();
							temp = demandmap.size();
						}
						else {
							i = demandmapmem.keySet().iterator();
							temp = demandmapmem.size();
						}
						
						insertsetcols.add("SERVER_ID");
						insertsetcols.add("RESOURCE_TYPE");
						insertsetcols.add("NUMBER_OF_VIOLATIONS");
						insertsetcols.add("AVERAGE_VIOLATION_PERCENTAGE");
						
						m_logger.debug(RiskUtil.class, "CPU demandmap size= "+ temp);
						
						// The loop runs exactly the map's size, so the iterator is advanced once
						// per key.
						for(int j = 0; j<temp; j++) 	   {
							  String VM_ID = i.next();
							  PERCENTAGE_VIOLATION=0;
							  PERCENTAGE_VIOLATION_M=0;
						  
							  // Percentages are recomputed the same way as in the update pass.
							  if(riskscoreparams.contains(typecpu)){
								  if(totalcountmap.get(VM_ID)!= 0){
								  	  if(violationcountmap.get(VM_ID) != null)
										  PERCENTAGE_VIOLATION = (violationcountmap.get(VM_ID) * 100.0f / totalcountmap.get(VM_ID));
								  }
							  }
							  
							  if(riskscoreparams.contains(typemem)){
								  if(totalcountmapmem.get(VM_ID)!= 0){
								  	  if(violationcountmapmem.get(VM_ID) != null)
									      PERCENTAGE_VIOLATION_M = (violationcountmapmem.get(VM_ID)* 100.0f / totalcountmapmem.get(VM_ID));
								  }
							  }
							  
							  m_logger.debug(RiskUtil.class, "Demandmap loop CPU violation % = "+PERCENTAGE_VIOLATION + " MEM violation %  = "+PERCENTAGE_VIOLATION_M);
							  
							  // Only types without a queued update get an insert row, in
							  // SERVER_ID, RESOURCE_TYPE, NUMBER_OF_VIOLATIONS,
							  // AVERAGE_VIOLATION_PERCENTAGE order. Counts are written as text, so
							  // DEFAULT mode stores 101 or -1.
							  if(riskscoreparams.contains(typecpu) && (!CPUMAP.get(VM_ID))){
								  tempStrArr = new ArrayList<String>();
								  tempStrArr.add(VM_ID);
								  tempStrArr.add(typecpu.toUpperCase());
								  tempStrArr.add(String.valueOf(violationcountmap.get(VM_ID)));
								  tempStrArr.add(String.valueOf(PERCENTAGE_VIOLATION));
								  insertcoldata.add(tempStrArr);
							  }
							  
							  if(riskscoreparams.contains(typemem) && (!MEMMAP.get(VM_ID))){
								  tempStrArr = new ArrayList<String>();
								  tempStrArr.add(VM_ID);
								  tempStrArr.add(typemem.toUpperCase());
								  tempStrArr.add(String.valueOf(violationcountmapmem.get(VM_ID)));
								  tempStrArr.add(String.valueOf(PERCENTAGE_VIOLATION_M));
								  insertcoldata.add(tempStrArr);
							  }
							  
							  // A server with no OVERALL row gets one here, with 0 violations and
							  // the larger of the two percentages.
							  if(!ALLMAP.get(VM_ID)){
								  tempStrArr = new ArrayList<String>();
								  tempStrArr.add(VM_ID);
								  tempStrArr.add(overall.toUpperCase());
								  tempStrArr.add(String.valueOf(0));
								  tempStrArr.add(String.valueOf(max(PERCENTAGE_VIOLATION,PERCENTAGE_VIOLATION_M)));
								  insertcoldata.add(tempStrArr);
							  }
							  
					     }
						
						// Each batch call is made only when it has work; otherwise its row count
						// stays at 0.
						if(updateallClauses.size() != 0 && updateallSetcols.size() != 0)
							rows_updated = dbi.updateBatchRecordSet("CAPACITY_VIOLATION",updateallClauses,updateallSetcols);
						
						if(insertcoldata.size() != 0)
							rows_inserted = dbi.insertBatchRecordSet("CAPACITY_VIOLATION",insertcoldata,insertsetcols);
						
						// Success means the updates alone, or the updates plus inserts, match the
						// expected count: 30 expected with 12 updated and 18 inserted is a
						// success. Nothing written is a failure, and anything else is partial.
						if(rows_updated != rows_to_be_modified && (rows_to_be_modified - rows_updated - rows_inserted) != 0){
							if(rows_updated <= 0 && rows_inserted <= 0)
								m_logger.debug(RiskUtil.class, "Placement : Risk scoring has failed");
							else
								m_logger.debug(RiskUtil.class, "Placement : Risk scoring is partially successful");
						}
						else
							m_logger.debug(RiskUtil.class, "Placement : Risk scoring is successful");
						
						// The counts are also printed to standard output.
						System.out.println("Rows Updated = "+rows_updated);
						System.out.println("Rows Inserted ="+rows_inserted);
						System.out.println("Rows to be modified ="+rows_to_be_modified);
				} catch (SQLException e) {
					// Failures in the counting or write stage are reported as CTGCP0113E; the
					// finally block closes the connection on every exit from this stage.
					m_logger.error(RiskUtil.class, AnalyticsInternationalization.displayValue("CTGCP0113E"), e);
					throw new TADfDCApiException("CTGCP0113E", AnalyticsInternationalization.displayValue("CTGCP0113E"), e);
				} catch (TADfDCDBException e) {
					m_logger.error(RiskUtil.class, AnalyticsInternationalization.displayValue("CTGCP0113E"), e);
					throw new TADfDCApiException("CTGCP0113E", AnalyticsInternationalization.displayValue("CTGCP0113E"), e);
				} finally {
					dbi.closeConnection();
				}
			}
		}
	}
	
	/**
	 * Used for the OVERALL percentage; equal values return b.
	 */
	private float max(float a,float b) {
		return(a>b?a:b);
	}

	/**
	 * Quotes a value as an SQL string literal, doubling embedded quotes: it's becomes 'it''s'.
	 */
	private static String sqlLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	
	/**
	 * DELETES ALL THE ROWS IN CAPACITY VIOLATION TABLES
	 **/
	
	public void deleteViolationTable() throws TADfDCApiException {
		m_logger.debug(RiskUtil.class, "### begin deleteViolationTable...");
		
		ArrayList<Clause> clauses=new ArrayList<Clause>();
		try {
			dbi.getConnection();
			// An empty clause list puts no condition on the delete. Failures are rethrown as
			// CTGCP0114E, and the connection is closed either way.
			dbi.deleteRecordSet("CAPACITY_VIOLATION", clauses);
		}catch (TADfDCDBException e) {
				m_logger.error(RiskUtil.class, AnalyticsInternationalization.displayValue("CTGCP0114E"), e);
				throw new TADfDCApiException("CTGCP0114E", AnalyticsInternationalization.displayValue("CTGCP0114E"), e);
		 }finally {
			dbi.closeConnection();
		 }
	}
	
	/**
	 * Runs one scoring pass from the command line; any exception propagates out of main.
	 */
	public static void main(String[] args) throws Exception {
		
		RiskUtil r = new RiskUtil();
		r.getViolation();
	}
}
