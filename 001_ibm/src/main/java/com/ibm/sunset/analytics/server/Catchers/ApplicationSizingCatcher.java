package com.ibm.sunset.analytics.server.Catchers;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Runs rule type 10 and keeps, for each server, one row per target: the row with the largest "Set"
 * value. Results go to the RuleOutput table.
 */
public class ApplicationSizingCatcher extends Catcher {
	

	public static final String DependentConceptTarget        = "Target";
	public static final String DependentTermUtilization       = "Capacity";
	public static final String UtilizationOperator_Set      = "Set";
	
	
	/**
	 * Constructor
	 * @throws TADfDCApiException 
	 */
	public ApplicationSizingCatcher() throws TADfDCApiException{
	}
	
	@Override
	@SuppressWarnings("unchecked")	
	public Hashtable<String, ArrayList<String[]>> execute() throws TADfDCApiException{
		m_logger.debug(ApplicationSizingCatcher.class, "__BEGIN ApplicationSizingCatcher.execute __");

		Rules r = null;
		try {
			r = new Rules();
		} catch (TADfDCConfigurationException e) {
			m_logger.error(ApplicationSizingCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
			throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
		}

		Hashtable<String,ArrayList<String[]>> updateHT = new Hashtable<String,ArrayList<String[]>>();

		// Rule type 10 here is the same one main passes to writeResultInDB.
		Hashtable<String, ArrayList<String[]>> ht = r.getAllServers(App_Sizing_Rule);
		
		Enumeration<String> keys = ht.keys();
		while(keys.hasMoreElements()) {
			String hashKey = keys.nextElement();
			// Every server key gets an entry in the result, even when all its rows are skipped. In
			// that case the list is empty.
			ArrayList<String[]> hashValue = ht.get(hashKey);


			/* for each hashKey (each SERVER), we have to go through ArrayList of
			 * all of its dependents.  find the KEY with the MAX value.
			 */
			
			//store just the max value for a target.  so if multiple targets, just 1!.  since this is the max utilization
			Map<String, String[]> targetCols = new HashMap<String, String[]>();
			
			
			//for each dependent (row)
			for (int i = 0; i < hashValue.size(); i++) {
				
				String[] values = hashValue.get(i);
				String[] currentValues = new String[3]; // "Target.WWN_ID", "Set", "100"
				
				// Only "Set" rows count, matched without regard to case. Any other operator is
				// logged and dropped for that row.
				if (values[1].equalsIgnoreCase(UtilizationOperator_Set)) {

					String maxUtilHashValue = values[2];
					Double maxUtil = null;
					
					try 
					{
						// A value that does not parse as a number is read as a TABLE.COLUMN path.
						// It is then looked up for this server's key. A null or empty lookup skips
						// the row.
						maxUtil = new Double(maxUtilHashValue); // dependent (row.value)
					}
					catch(Exception e) {
						//get value from dynamic path; if value is null, skip
						maxUtilHashValue = this.getValueFromDynamicPath(values[2], hashKey);
						if(maxUtilHashValue==null || maxUtilHashValue.equals(""))
						{
							m_logger.error("Value obtained from "+values[2]+"is null. Skipping");
							continue;	//goto next iteration
						}
						
						// A looked-up value that is not numeric throws NumberFormatException out
						// of execute.
						maxUtil = new Double(maxUtilHashValue);
					}
					
					// set the updated capacity to the value derived from the dynamic path
					values[2] = maxUtilHashValue;
					
					
					//check contains
					if (targetCols.containsKey(values[0])) {

						//if already contains, check if current util > prev util
					
						currentValues = targetCols.get(values[0]);
						Double currentUtil = new Double(currentValues[2]);// existing max, dependent (existing max.value)
						// Only a strictly larger existing value keeps the old row. An equal value
						// replaces it, so for values 80, 100, 100 on one target the last 100 row
						// is kept.
						if (currentUtil > maxUtil) { // this value is smaller than current max, so skip it
							
							continue;
							
						}
					}
					
					//not defined previously, or larger than the previous max
					
					targetCols.put(values[0], values);
					
					
				}// end if SET
				else{
					m_logger.error("Operator other than SET is not allowed in Application sizing rule. Skipping");
				}
				
			}
			
			//once complete (row1:rown) for this nodeid, add it to a new HT
			updateHT.put(hashKey, new ArrayList(targetCols.values() )) ;
			
		}
		
		m_logger.debug(ApplicationSizingCatcher.class, "__END UtilizationCatcher.execute__");
		return updateHT;
	}

	@Override
	public void writeResultInDB(Hashtable<String,ArrayList<String[]>> h, int ruleType) throws TADfDCApiException {
		// Earlier results for this rule type are cleared before the base class writes.
		clearResult(ruleType);
		super.writeResultInDB(h, ruleType);
	}

	
	/**
	 * Writes result in database
	 * @param h Hashtable of result
	 * @param ruleType rule type written with each row
	 * @throws TADfDCApiException 
	 */
	@Override
	protected void writeResultInDBClean(Hashtable<String,ArrayList<String[]>> h, int ruleType) throws TADfDCApiException {

		m_logger.debug(ApplicationSizingCatcher.class, "__BEGIN writeResultInDBclean__");
		Map<String,Object> data = new HashMap<String,Object>();
		String[] params = {String.valueOf(ruleType)};
		data.put("messageParams", params);
		try {
			String tablename = "RuleOutput";
			ArrayList<String> setCols = new ArrayList<String> ();
			setCols.clear();
			// Column order must match the order in which colData is filled below: key, table,
			// field, value, rule type.
			setCols.add("hashkey");
			setCols.add("TARGET_TABLE");
			setCols.add("TARGET_FIELD");
			setCols.add("hashvalue");
			setCols.add("ruletype");
			
			ArrayList< ArrayList<String> > allColData = new ArrayList< ArrayList<String> >();
			
			String hashKey = "";
			Enumeration<String> e = h.keys();
			while(e.hasMoreElements()) {
				hashKey = e.nextElement();
				ArrayList<String[]> hashValue = h.get(hashKey);
				// Servers with an empty list write no rows.
				if (hashValue.size() != 0)
				{
					
					//row: STORAGE.WWN_ID, Set, 100
					
					for(int i = 0; i < hashValue.size(); i++){
						ArrayList<String> colData = new ArrayList<String>();
						
						colData.add(hashKey);
					
						String[] values = hashValue.get(i);
						// The target must be exactly TABLE.FIELD. For example, "STORAGE.WWN_ID"
						// gives "storage" and "wwn_id". "A" or "A.B.C" is skipped with a warning.
						String[] target = values[0].split("[.]");
						if(target.length != 2)
						{
							m_logger.warn("## Invalid target, skipping : "+values[0]);
							continue;
						}
						else
						{
							colData.add(target[0].toLowerCase());
							colData.add(target[1].toLowerCase());
							/* add the max util value to rulestable */
							for(int j=1; j<values.length; j++)
							{
								// Drops the operator, so a three-element row adds only its value,
								// filling the fourth column.
								if(values[j].equalsIgnoreCase(UtilizationOperator_Set)) continue;
								
								colData.add(values[j]);
							}
							colData.add(Rules.getRuleTypeFull(ruleType));
							allColData.add(colData);
						}
					}
				}
			}
			// All rows from every server go in one batch after the loop.
			dbi.insertBatchRecordSet(tablename, allColData, setCols);
		} catch (TADfDCDBException e) {
            m_logger.error(ApplicationSizingCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0084E", params),e);
            throw new TADfDCApiException("CTGCP0084E", AnalyticsInternationalization.displayValue("CTGCP0084E", params), e, data);
		} finally {
			dbi.closeConnection();
		}

		m_logger.debug(ApplicationSizingCatcher.class, "__END writeResultInDBClean__");
	}
	
	
	
	/**
	 * Writes result in database
	 * @param h Hashtable of result
	 * @param ruleType Not used
	 * @throws TADfDCApiException 
	 */
	@Override
	protected void writeResultInDBScratch(Hashtable<String,ArrayList<String[]>> h, int ruleType) throws TADfDCApiException {
		m_logger.debug(ApplicationSizingCatcher.class, "__BEGIN writeResultInDBScratch__");
		// Scratch mode writes nothing and only logs a warning.
		m_logger.warn("## Updating/overwriting existing application sizing rule results is not supported.");
		m_logger.debug(ApplicationSizingCatcher.class, "__END writeResultInDBScratch__");
	}
	
	
	
	
	/**
	 * Return the value indicated by dynamic path
	 * @param path path of the form TABLE.COLUMN
	 * @param hashKey is the NODE_ID for which the max utilization is found
	 * @return the column value for hashKey, or null if not found
	 * @throws TADfDCApiException 
	 */
	private String getValueFromDynamicPath(String path, String hashKey) throws TADfDCApiException 
	{
		String result = null;

		// A null or blank path fails with CTGCP0143E instead of being looked up.
		if(path==null||path.trim().equals(""))
		{
			Map<String,Object> data = new HashMap<String,Object>();
			String[] params = {"dependent"};
			data.put("messageParams", params);
			m_logger.error(AnalyticsInternationalization.displayValue("CTGCP0143E", params));
			throw new TADfDCApiException("CTGCP0143E",
				   AnalyticsInternationalization.displayValue("CTGCP0143E", params),data);
		}
		
		//get table name
		if(path.indexOf(".") < 0)
		{
			m_logger.error("Path of dependent has no column name. Path format is CFG_VIRTUAL_MACHINE.<column_name>");
			return null;
		}
		String tableName = path.substring(0, path.indexOf("."));
		// A path such as ".COL" gives an empty table name.
		if(tableName.equals(""))
		{
			m_logger.error("Table name in path of dependent cannot be blank. Path format is CFG_VIRTUAL_MACHINE.<column_name>");
			throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"));
		}
		//get col name
		String colName = path.substring(path.indexOf(".")+1);
		// The column is everything after the first dot, so "T.B.C" gives "B.C". A path such as
		// "T." leaves it empty.
		if(colName.equals(""))
		{
			m_logger.error("Column name in path of dependent cannot be blank. Path format is CFG_VIRTUAL_MACHINE.<column_name>");
			throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"));
		}

		//fetch capacity from (tableName, colName) for hashKey 
		
		String pKeyName = null;
		try {
			dbi.getConnection();
			// The row is found by the table's primary key being equal to the server key.
			pKeyName = dbi.getPrimaryKey(tableName);
			ArrayList<String> colNames = new ArrayList<String>();
			colNames.add(colName);
			
			ArrayList<Clause> clauses = new ArrayList<Clause>();
			Clause c1 = new Clause();
			c1.field = pKeyName;
			c1.values = new ArrayList<String>();
			c1.values.add(hashKey);
			
			clauses.add(c1);
			
			ResultSet rs = dbi.selectRecordSet(tableName, clauses, colNames);
			if(rs!=null)
			{
				// Only the first row is read. No row leaves the result null, which execute then
				// skips.
				if(rs.next())
				{
					result = rs.getString(1);
				}
			}
			
		} catch (TADfDCDBException e) {
			throw new TADfDCApiException(e);
		} catch (SQLException e) {
			throw new TADfDCApiException(e);
		} finally{
			// Runs on every path, including the exception paths.
			dbi.closeConnection();
		}

		return result;
		
	}

	/**
	 * standalone for debugging purpose 
	 */
	public static void main(String []argv) throws Exception {
		ApplicationSizingCatcher m = new ApplicationSizingCatcher();
		Hashtable<String,ArrayList<String[]>> ht = m.execute();
		int ruleType = App_Sizing_Rule;
		Enumeration<String> keys = ht.keys();
		while(keys.hasMoreElements()) {
			String server = keys.nextElement();
			ArrayList<String[]> OS = ht.get(server);
			System.out.print(server + " : ");
			for(int i = 0; i < OS.size(); i++) {
				System.out.println(OS.get(i));
			}
		}
		m.writeResultInDB(ht, ruleType);
	}
	
	
	


}
