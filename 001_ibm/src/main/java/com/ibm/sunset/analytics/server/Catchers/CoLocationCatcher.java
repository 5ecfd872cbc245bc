/*
 * Turns the active co-location rules into a map from server pairs to rule values, then stores that
 * map in the colocationrules table. execute builds a CoLocationRulesGeneric helper. It asks the
 * helper for the server pairs of each active rule and merges the per-rule maps into one.
 * writeExpandedRulesInDB takes that merged map, clears the table and inserts one row per pair
 * using the inherited dbi. main runs the two steps in that order, which is the order they need:
 * the write consumes the execute result.
 */
package com.ibm.sunset.analytics.server.Catchers;

import com.ibm.sunset.analytics.server.CoLocationRules.CoLocationRulesGeneric;
import com.ibm.sunset.analytics.server.CoLocationRules.ServerPair;
import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.analytics.server.util.HashtableOperations;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CoLocationCatcher extends Catcher {

	/**
	 * Table and column names used by writeExpandedRulesInDB; the last three column names must stay
	 * in the same order as the per-pair values appended after the two ids.
	 */
	public static String CoLocationRulesTable = "colocationrules";
	public static String ServerId1Column = "serverid1";
	public static String ServerId2Column = "serverid2";
	public static String ConstraintTypeColumn = "constrainttype";
	public static String DependentTypeColumn = "dependenttype";
	public static String RuleDimKeyColumn = "ruledimkey";

	public CoLocationCatcher() throws TADfDCApiException 
	{
	}

	public Hashtable execute() throws TADfDCApiException 
	{
		m_logger.debug(CoLocationCatcher.class, "__BEGIN CoLocationCatcher.execute __");
		// Constructing the rule helper is the only step here that can raise a configuration error;
		// it is rethrown as the API exception CTGCP0086E so callers see one exception type.
		CoLocationRulesGeneric r = null;
		try {
			r = new CoLocationRulesGeneric();
		} catch(TADfDCConfigurationException e) {
			m_logger.error(CoLocationCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
			throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"), e);			
		}
		// Only active co-location rules are fetched; with an empty list the loop never runs and
		// the empty result built below is returned.
		ArrayList<Rules> ruleList = r.getRules(CoLocation_Rule, Rules.ActiveRules);
		Hashtable<ServerPair,ArrayList<String>> result = new Hashtable<ServerPair,ArrayList<String>>();
		Hashtable<ServerPair,ArrayList<String>> h = new Hashtable<ServerPair,ArrayList<String>>();
		for (int i=0; i< ruleList.size(); i++){
			try {
				h = r.getServerPairsSatisfyingRule(ruleList.get(i));
				// The first rule's map is taken as is, and each later map is merged into the
				// running result with HashtableOperations.union; because ServerPair equality
				// ignores order, pairs (12,7) and (7,12) share one key.
				if (i==0)
					result = h;
				else 
					result = HashtableOperations.union(result, h);
			} catch(TADfDCApiException e) {
				// A failure on any single rule aborts the whole run rather than skipping that
				// rule.
				m_logger.error(CoLocationCatcher.class, 
						AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
				throw new TADfDCApiException("CTGCP0086E", 
						AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
			}
		}
		m_logger.debug(CoLocationCatcher.class, "__END CoLocationCatcher.execute__");
		return result;
	}

	public void writeExpandedRulesInDB(Hashtable<ServerPair,ArrayList<String>> h) throws TADfDCApiException 
	{
		m_logger.debug(CoLocationCatcher.class, "__BEGIN writeExpandedRulesInDB__" );
		try{
			dbi.getConnection();
			String tableName = CoLocationRulesTable;
			// An empty clause list is passed, so the whole table is cleared before the fresh rows
			// go in; the result is a full replacement, not a merge.
			dbi.deleteRecordSet(tableName, new ArrayList<>());

			ArrayList<String> setCols = new ArrayList<String>();
			setCols.add(ServerId1Column);
			setCols.add(ServerId2Column);
			setCols.add(ConstraintTypeColumn);
			setCols.add(DependentTypeColumn);
			setCols.add(RuleDimKeyColumn);

			ArrayList<ArrayList<String>> allColData = new ArrayList<ArrayList<String>>();
			ServerPair hashKey = null;
			ArrayList<String> hashValue = new ArrayList<String>();
			Enumeration<ServerPair> e = h.keys();
			while(e.hasMoreElements()) {
				hashKey = e.nextElement();
				hashValue = h.get(hashKey);
				// getIds returns [id1, id2] in construction order, so each pair is written in the
				// orientation its key object holds.
				Long id1 = new Long(hashKey.getIds().get(0)), id2 = new Long(hashKey.getIds().get(1));
				ArrayList<String> colData = new ArrayList<String>();
				colData.add(id1.toString());
				colData.add(id2.toString());
				// Example: key (12,7) with value [a, b, c] becomes row [12, 7, a, b, c], matching
				// the five entries of setCols.
				for(int i=0; i<hashValue.size(); i++){
					colData.add(hashValue.get(i));
				}
				allColData.add(colData);				
			}
			// All rows go in one batch call after the loop; the connection is closed here only on
			// success, and the catch below handles the failure path.
			dbi.insertBatchRecordSet(tableName,allColData,setCols);
			dbi.closeConnection();
		} catch(TADfDCDBException e){
			// Closing is attempted before rethrowing; a failure while closing is only logged, so
			// the original database error stays the one reported.
			try {
				dbi.closeConnection();
			} catch(Exception ce) {
				m_logger.error(CoLocationCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0133E"), ce);
			}
			m_logger.error(CoLocationCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0133E"), e);
			throw new TADfDCApiException("CTGCP0133E", AnalyticsInternationalization.displayValue("CTGCP0133E"), e);
		}
		m_logger.debug(CoLocationCatcher.class, "__END writeExpandedRulesInDB__" );
	}

	/**
	 * Command-line driver: computes the expanded pairs, prints each pair's ids and values, then
	 * rewrites the table with them.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable<ServerPair, ArrayList<String>> h = new Hashtable<ServerPair, ArrayList<String>>();
		CoLocationCatcher m = new CoLocationCatcher();
		h = m.execute();
		Enumeration e = h.keys();
		while (e.hasMoreElements()){
			ServerPair sPair = (ServerPair) e.nextElement();
			System.out.print(sPair.getIds()+":");
			System.out.println(h.get(sPair));
		}
		m.writeExpandedRulesInDB(h);
	}
}
