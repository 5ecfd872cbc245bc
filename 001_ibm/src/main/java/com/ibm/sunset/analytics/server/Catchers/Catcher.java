/*
 * Reads and writes per-server rule results in the RuleOutput table. Each row holds a server key
 * string (hashkey), its values joined into one comma-separated string (hashvalue), and the rule
 * type's full name (ruletype). The constructor caches server keys to host names from
 * ANL_WORKING_SET_V. writeResultInDB checks whether rows already exist for a rule type, then
 * either inserts straight away or deletes the matching rows first; loadResults splits the stored
 * strings back into lists. The addMissingServers methods give servers a rule left out a
 * NO_RULE_MATCH entry, and database failures are logged and rethrown as TADfDCApiException.
 */
package com.ibm.sunset.analytics.server.Catchers;

import com.ibm.sunset.analytics.server.input.Inventory;
import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.analytics.server.tags.Tag;
import com.ibm.sunset.analytics.server.tags.TagManipulation;
import com.ibm.sunset.analytics.server.util.ServerUtil;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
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

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Catcher {
	/**
	 * Connection helper kept for the object's lifetime. The constructor closes its connection, so
	 * writeResultInDB and clearResult call getConnection on it again before use.
	 */
	DBInteraction dbi;
	/**
	 * Placeholder value recorded for a server that no rule matched; the addMissingServers methods
	 * insert it into the result maps.
	 */
	public static final String NullMatch = "NO_RULE_MATCH";
	public static final String ServerKey = "PHYSICAL_SERVER_PK";
	public static final String OSTable = "OSDIM";
	public static final String OSKey = "OSDimKey";
	public static final String AppName = "SoftwareName";
	public static final String AppVersion = "Version";
	public static final String AppTable = "SoftwareDim";
	public static final String SourceTable = "SourceView";
	public static final String FQDNcol = "FQDN";
	public static final String HostNamecol = "HOST_NAME";
	public static final String OSLongNameCol = "OSLongName";
	public static final String SoftwareNameCol = "SoftwareName";
	public static final String VersionCol = "Version";
	public static final String RuleOutputTable = "RuleOutput";
	public static final String TargetAppTable = "TargetSoftwareDim";
	public static final String TargetOSTable = "TargetOSDim";
	public static final String RuleOutputKey = "hashkey";
	public static final String RuleOutputValues = "hashvalue";
	public static final String RuleOutputTargetTable = "TARGET_TABLE";
	public static final String RuleOutputTargetField = "TARGET_FIELD";
	public static final String RuleOutputType = "ruletype";
	public static final String RuleOutputPK = "selectedservers_pk";
	/**
	 * Rule type codes. loadResults and clearResult accept only 1 through 10, the span these
	 * constants cover, and Rules.getRuleTypeFull turns a code into the name stored in the ruletype
	 * column.
	 */
	public static final int Migration_Eligibility_Rule = 1;
	public static final int Migration_Type_Selection_Rule = 2;
	public static final int App_Selection_Rule = 3;
	public static final int OS_Selection_Rule = 4;
	public static final int Platform_Selection_Rule = 5;
	public static final int Configuration_Selection_Rule = 6;
	public static final int CoLocation_Rule = 7;
	public static final int Utilization_Rule = 8;
	public static final int Boundary_Rule = 9;
	public static final int App_Sizing_Rule = 10;

	public static final String DependentOperatorEqualTo = "EQ";
	public static final String DependentOperatorNotEqualTo = "NEQ";
	public static final String DependentOperatorLessThanEqualTo = "LEQ";
	
	//this table maps the server keys to their host names
	public Hashtable<Integer, String> keyFQDNMap;
	
	public static final int dependentElementWindowSize = 3;
	
	protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	
	/**
	 * Fills keyFQDNMap with one entry per row of ANL_WORKING_SET_V, taking the int from the first
	 * selected column (PHYSICAL_SERVER_PK) and the string from the second (HOST_NAME); a repeated
	 * key keeps the last row's name. An SQL, configuration or database failure is logged and
	 * rethrown as TADfDCApiException, and the connection is closed either way.
	 */
	public Catcher() throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN Catcher__");
		keyFQDNMap = new Hashtable<Integer, String>();
		ResultSet rs = null;
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> cols = new ArrayList<String>();
		cols.add(ServerKey);
		cols.add(HostNamecol);
		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			rs = dbi.selectRecordSet("ANL_WORKING_SET_V", clauses, cols);
			while(rs.next()){
				keyFQDNMap.put(rs.getInt(1), rs.getString(2));
			}
			dbi.cleanup(rs);
		} catch (SQLException e) {
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0080E"), e);
			throw new TADfDCApiException("CTGCP0080E",AnalyticsInternationalization.displayValue("CTGCP0080E"),e);
		} catch (TADfDCConfigurationException e) {
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0080E"), e);
			throw new TADfDCApiException("CTGCP0080E",AnalyticsInternationalization.displayValue("CTGCP0080E"),e);
		} catch(TADfDCDBException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0080E"), e);
			throw new TADfDCApiException("CTGCP0080E",AnalyticsInternationalization.displayValue("CTGCP0080E"),e);
		}finally{
			if(dbi != null)
				dbi.closeConnection();
			m_logger.debug(Catcher.class, "__END Catcher__");
		}
	}

	/**
	 * Adds a NO_RULE_MATCH entry for each primary key in SourceView that matched lacks; keys
	 * already present keep their values. The key is the long written as decimal text, so 17
	 * becomes "17", which must match how callers keyed matched.
	 */
	public void addMissingServers(Hashtable<String, ArrayList<String>> matched) throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN addMissingServers__");
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		DBInteraction dbi = null;
		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			// One list is shared by every added key, so changing it through one key changes it for
			// all of them.
			ArrayList<String> nmatch = new ArrayList<String>();
			nmatch.add(NullMatch);
			ArrayList<String> cols = new ArrayList<String>();
			cols.add(dbi.getPrimaryKey(SourceTable));
			ResultSet rs = dbi.selectRecordSet(SourceTable, clauses, cols);
			while(rs.next()){
				long pkey = rs.getLong(1);
				// Hashtable never stores null values, so get returning null means the key is
				// absent.
				if(matched.get(pkey+"") == null)
					matched.put(pkey+"", nmatch);
			}
			dbi.cleanup(rs);		
			}catch(SQLException e){
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			} catch (TADfDCDBException e) {
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			} catch (TADfDCConfigurationException e) {
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			}finally{
				if(dbi != null)
					dbi.closeConnection();
				m_logger.debug(Catcher.class, "__END addMissingServers__");
			}
	}
	
	/**
	 * Same fill-in for String[]-valued maps, reading SERVER_PK from the named table. Each added
	 * entry is a list holding the one-element array {NO_RULE_MATCH}, which the write methods
	 * flatten to the string NO_RULE_MATCH.
	 */
	public void addMissingServers(Hashtable<String, ArrayList<String[]>> matched, String tablename) throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN addMissingServers__");
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		DBInteraction dbi = null;
		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			ArrayList<String[]> nmatch = new ArrayList<String[]>();
			nmatch.add(new String[]{NullMatch});
			ArrayList<String> cols = new ArrayList<String>();
			cols.add("SERVER_PK");
			ResultSet rs = dbi.selectRecordSet(tablename, clauses, cols);
			while(rs.next()){
				long pkey = rs.getLong(1);
				if(matched.get(pkey+"") == null)
					matched.put(pkey+"", nmatch);
			}
			dbi.cleanup(rs);		
			}catch(SQLException e){
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			} catch (TADfDCDBException e) {
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			} catch (TADfDCConfigurationException e) {
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			}finally{
				if(dbi != null)
					dbi.closeConnection();
				m_logger.debug(Catcher.class, "__END addMissingServers__");
			}
	}
	
	/**
	 * Same fill-in, but the server set comes from TagManipulation.listServersForTag, using each
	 * Inventory's number as the key; no connection is opened here. An incoming TADfDCApiException
	 * is rewrapped under the same message code as the configuration failure.
	 */
	public void addMissingServersFotTag(Hashtable<String, ArrayList<String>> matched, ArrayList<Tag> tags) throws TADfDCApiException{
		try {
			TagManipulation t = new TagManipulation();
			ArrayList<Inventory> list = t.listServersForTag(tags);
			ArrayList<String> nmatch = new ArrayList<String>();
			nmatch.add(NullMatch);
			for(int i=0;i<list.size();i++){
				long pkey = (list.get(i)).getNumber();
				if(!(matched.containsKey(new Long(pkey).toString())))
					matched.put(pkey+"", nmatch);
			}
			} catch (TADfDCConfigurationException e) {
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			} catch (TADfDCApiException e) {
				m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0081E"), e);
				throw new TADfDCApiException("CTGCP0081E",AnalyticsInternationalization.displayValue("CTGCP0081E"),e);
			}
	}
	
	/**
	 * Returns a map from hashkey to the values stored for the given rule type. Each stored
	 * hashvalue is split on commas, so a row written from [{"A","B"},{"C"}] reads back as
	 * ["A","B","C"]: the grouping into arrays is not kept. A null hashvalue gives an empty list.
	 */
	public Hashtable<String, ArrayList<String>> loadResults(int ruleType) throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN loadResults__");
		Map<String,Object> data = new HashMap<String,Object>();
		String[] params = new String[]{String.valueOf(ruleType)};
		data.put("messageParams", params);
		
		// Codes outside 1 to 10 fail with CTGCP0082E before any connection is made.
		if(ruleType < 1 || ruleType > 10){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0082E",params));	
			throw new TADfDCApiException("CTGCP0082E",AnalyticsInternationalization.displayValue("CTGCP0082E",params),data);
		}
		
		String server = "";
		Hashtable<String, ArrayList<String>> ht = new Hashtable<String, ArrayList<String>>();
		DBInteraction dbi = null;
		try{
			dbi = new DBInteraction();
			ResultSet rs;
			ArrayList<String> setCols = new ArrayList<String>();
			setCols.add(RuleOutputKey);
			setCols.add(RuleOutputValues);
			ArrayList<Clause> clauses = new ArrayList<Clause>();
			Clause clause1 = new Clause();
			clause1.field = RuleOutputType;
			clause1.values = new ArrayList<String>();
			// The full rule-type name is wrapped in single quotes before going into the clause;
			// writeResultInDB, writeResultInDBScratch and clearResult build their rule-type clause
			// the same way, while the inserts write the name unquoted.
			clause1.values.add("'" + Rules.getRuleTypeFull(ruleType) + "'");
			clauses.add(clause1);
			dbi.getConnection();
			rs = dbi.selectRecordSet(RuleOutputTable, clauses, setCols);
			String rawvalue;
			while(rs.next()){
				server = rs.getString(1);
				rawvalue = rs.getString(2);
				ArrayList<String> values = new ArrayList<String>();
				if(rawvalue != null){
					// A non-null empty string splits into one empty token, giving a one-element
					// list rather than an empty one.
					String [] tokens = rawvalue.split(",");
					for (int i=0; i<tokens.length; i++)
						values.add(tokens[i]);
				}
				// If two rows share a key, the last one read wins.
				ht.put(server, values);
			}
			dbi.cleanup(rs);
		}catch(SQLException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0083E",params), e);
			throw new TADfDCApiException("CTGCP0083E",AnalyticsInternationalization.displayValue("CTGCP0083E",params),e,data);
		}catch(TADfDCDBException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0083E",params), e);
			throw new TADfDCApiException("CTGCP0083E",AnalyticsInternationalization.displayValue("CTGCP0083E",params),e,data);
		}catch(TADfDCConfigurationException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0083E",params), e);
			throw new TADfDCApiException("CTGCP0083E",AnalyticsInternationalization.displayValue("CTGCP0083E",params),e,data);
		}finally{
			if(dbi != null)
				dbi.closeConnection();
			m_logger.debug(Catcher.class, "__END LoadResults__");
		}
		return ht;
	}

	/**
	 * Stores h under the given rule type. If no rows of that type exist yet, writeResultInDBClean
	 * only inserts; if any do, writeResultInDBScratch deletes the rows for h's keys before
	 * inserting.
	 */
	public void writeResultInDB(Hashtable<String, ArrayList<String[]>> h, int ruleType) throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN writeResultInDB__");
		String tablename = RuleOutputTable;
		boolean clean = false;
		ResultSet rs;
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> colnames = new ArrayList<String>();
		Clause c2 = new Clause();
		c2.field = RuleOutputType;
		c2.values = new ArrayList<String>();
		c2.values.add("'" + Rules.getRuleTypeFull(ruleType) + "'");
		clauses.add(c2);
		colnames.add(RuleOutputPK);
		Map<String,Object> data = new HashMap<String,Object>();
		String[] params = new String[]{String.valueOf(ruleType)};
		data.put("messageParams", params);
		try{
			// The connection opened here stays open for the chosen helper, which uses it and
			// closes it in its finally block.
			dbi.getConnection();
			rs = dbi.selectRecordSet(tablename, clauses, colnames);
			// Only whether a row exists matters; the selected column's value is never read.
			if(rs.next()){
				clean = false;
			}else{
				clean = true;
			}
			dbi.cleanup(rs);
			if(clean){
				this.writeResultInDBClean(h, ruleType);
			}else{
				writeResultInDBScratch(h, ruleType);
			}
		}catch(SQLException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0084E",params), e);
			throw new TADfDCApiException("CTGCP0084E",AnalyticsInternationalization.displayValue("CTGCP0084E",params),e,data);
		}catch(TADfDCDBException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0084E",params), e);
			throw new TADfDCApiException("CTGCP0084E",AnalyticsInternationalization.displayValue("CTGCP0084E",params),e,data);
		}
		m_logger.debug(Catcher.class, "__END writeResultInDB__");
	}
	
	/**
	 * Builds one row per key of h (the key, the flattened values, the rule type's full name) and
	 * inserts them all in one batch. Values are flattened by joining every array's elements with
	 * commas, so [{"A","B"},{"C"}] becomes "A,B,C", and an empty list becomes an empty string. It
	 * relies on the caller having opened dbi's connection.
	 */
	protected void writeResultInDBClean(Hashtable<String, ArrayList<String[]>> h, int ruleType) throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN writeResultInDBclean__");
		Map<String,Object> data = new HashMap<String,Object>();
		String[] params = new String[]{String.valueOf(ruleType)};
		data.put("messageParams", params);
		try{
			String tablename = RuleOutputTable;
			ArrayList<String> setCols = new ArrayList<String>();
			setCols.clear();
			setCols.add(RuleOutputKey);
			setCols.add(RuleOutputValues);
			setCols.add(RuleOutputType);
			ArrayList<ArrayList<String>> allColData = new ArrayList<ArrayList<String>>();
			// hashValueString is reassigned at i == 0 for each key, so text never carries over
			// from the previous key.
			String hashKey = "", hashValueString = "";
			Enumeration<String> e = h.keys();
			while(e.hasMoreElements()){
				hashKey = e.nextElement();
				ArrayList<String> colData = new ArrayList<String>();
				colData.add(hashKey);
				ArrayList<String[]> hashValue = h.get(hashKey);
				if(hashValue.size() != 0){
					for(int i=0;i<hashValue.size();i++){
						String [] values = hashValue.get(i);
						hashValueString = (i == 0) ? values[0] : hashValueString.concat(",").concat(values[0]);
						for(int j=1; j<values.length; j++){
							hashValueString = hashValueString.concat(",");
							hashValueString = hashValueString.concat(values[j]);
						}
					}
				}else
					hashValueString = "";
				colData.add(hashValueString);
				colData.add(Rules.getRuleTypeFull(ruleType));
				allColData.add(colData);
			}
			// Each colData list must follow the order of setCols: key, values, rule type.
			dbi.insertBatchRecordSet(tablename, allColData, setCols);
		}catch(TADfDCDBException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0084E",params), e);
			throw new TADfDCApiException("CTGCP0084E",AnalyticsInternationalization.displayValue("CTGCP0084E",params),e,data);
		}finally{
			dbi.closeConnection();
		}
		m_logger.debug(Catcher.class, "__END writeResultInDBClean__");
	}
	

	/**
	 * Builds the same rows as writeResultInDBClean and, while doing so, collects every key,
	 * quoted, into clause c2 alongside the rule-type clause c1. The delete then runs with both
	 * clauses, before the batch insert.
	 */
	protected void writeResultInDBScratch(Hashtable<String, ArrayList<String[]>> h, int ruleType) throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN writeResultInDBScratch__");
		Map<String,Object> data = new HashMap<String,Object>();
		String[] params = new String[]{String.valueOf(ruleType)};
		data.put("messageParams", params);
		try{
			ArrayList<Clause> clauses = new ArrayList<Clause>();
			Clause c1 = new Clause();
			c1.field = RuleOutputType;
			c1.values = new ArrayList<String>();
			c1.values.add("'" + Rules.getRuleTypeFull(ruleType) + "'");
			clauses.add(c1);
			Clause c2 = new Clause();
			c2.field = RuleOutputKey;
			c2.values = new ArrayList<String>();
			// c2 starts with no values and is filled inside the loop below, so the clause is
			// complete only once every key has been visited.
			clauses.add(c2);
			String tablename = RuleOutputTable;
			ArrayList<String> setCols = new ArrayList<String>();
			setCols.clear();
			setCols.add(RuleOutputKey);
			setCols.add(RuleOutputValues);
			setCols.add(RuleOutputType);
			ArrayList<ArrayList<String>> allColData = new ArrayList<ArrayList<String>>();
			String hashKey = "", hashValueString = "";
			Enumeration<String> e = h.keys();
			while(e.hasMoreElements()){
				hashKey = e.nextElement();
				c2.values.add("'" + hashKey + "'");
				ArrayList<String> colData = new ArrayList<String>();
				colData.add(hashKey);
				ArrayList<String[]> hashValue = h.get(hashKey);
				if(hashValue.size() != 0){
					for(int i=0;i<hashValue.size();i++){
						String [] values = hashValue.get(i);
						hashValueString = (i == 0) ? values[0] : hashValueString.concat(",").concat(values[0]);
						for(int j=1; j<values.length; j++){
							hashValueString = hashValueString.concat(",");
							hashValueString = hashValueString.concat(values[j]);
						}
					}
				}else
					hashValueString = "";
				colData.add(hashValueString);
				colData.add(Rules.getRuleTypeFull(ruleType));
				allColData.add(colData);
			}
			// replace the existing rows for these servers and this rule type
			dbi.deleteRecordSet(tablename, clauses);
			// Deleting first leaves one row per key and rule type instead of adding a second copy
			// beside the old one.
			dbi.insertBatchRecordSet(tablename, allColData, setCols);
		}catch(TADfDCDBException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0084E",params), e);
			throw new TADfDCApiException("CTGCP0084E",AnalyticsInternationalization.displayValue("CTGCP0084E",params),e,data);
		}finally{
			dbi.closeConnection();
		}
		m_logger.debug(Catcher.class, "__END writeResultInDBScratch__");
	}
	
	/**
	 * This base version returns null, so callers of a plain Catcher get no result map.
	 */
	public Hashtable<String, ArrayList<String[]>> execute() throws TADfDCApiException{
		return null;
	}
	
	/**
	 * Deletes the RuleOutput rows whose ruletype matches the quoted full name, after the same 1 to
	 * 10 check as loadResults. The shared dbi is reconnected here and closed in finally.
	 */
	public void clearResult(int ruleType) throws TADfDCApiException{
		m_logger.debug(Catcher.class, "__BEGIN clearResult__");
		Map<String,Object> data = new HashMap<String,Object>();
		String[] params = new String[]{String.valueOf(ruleType)};
		data.put("messageParams", params);
		
		if(ruleType < 1 || ruleType > 10){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0082E",params));	
			throw new TADfDCApiException("CTGCP0082E",AnalyticsInternationalization.displayValue("CTGCP0082E",params),data);
		}
		String tablename = RuleOutputTable;
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause c1 = new Clause();
		c1.field = RuleOutputType;
		c1.values = new ArrayList<String>();
		c1.values.add("'" + Rules.getRuleTypeFull(ruleType) + "'");
		clauses.add(c1);
		try{
			dbi.getConnection();
			dbi.deleteRecordSet(tablename, clauses);
		}catch(TADfDCDBException e){
			m_logger.error(Catcher.class,AnalyticsInternationalization.displayValue("CTGCP0084E",params), e);
			throw new TADfDCApiException("CTGCP0084E",AnalyticsInternationalization.displayValue("CTGCP0084E",params),e,data);
		} finally{
			dbi.closeConnection();
			m_logger.debug(Catcher.class, "__END clearResult__");
		}
	}
	
	/**
	 * This base version returns null.
	 */
	public JSONObject generateRulesOutputJSON(Hashtable<String, ArrayList<String>> result)throws JSONException{
		return null;
	}
		
	/**
	 * Loads the stored results for App_Selection_Rule and prints each server key with the FQDN
	 * that ServerUtil.getFQDN returns for it, followed by its values one per line. Constructing
	 * the Catcher first already needs database access.
	 */
	public static void main(String [] args) throws Exception{
		Catcher ch = new Catcher();
		Hashtable<String, ArrayList<String>> ht1 = ch.loadResults(App_Selection_Rule);
		Enumeration<String> keys = ht1.keys();
		ArrayList<String> OS;
		String server;
		System.out.println("Printing results");
		while(keys.hasMoreElements()){
			server = keys.nextElement();
			OS = ht1.get(server);
			System.out.println(server + ", FQDN: " + ServerUtil.getFQDN(server));
			for(int i=0;i<OS.size();i++)
				System.out.println(OS.get(i));
		}
	}
}
