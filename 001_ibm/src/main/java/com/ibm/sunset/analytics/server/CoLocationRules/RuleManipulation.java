/*
 * Creates, updates, deletes and lists rows of the CoLocationRules table through DBInteraction.
 * Each method opens its own connection, maps configuration and database errors to a
 * TADfDCApiException with a fixed message code, and closes the connection in finally. The three
 * write methods return false when the database reports zero affected rows. getAllRules turns every
 * row into a CoLocationRules object, and each of those performs further name lookups of its own.
 */
package com.ibm.sunset.analytics.server.CoLocationRules;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RuleManipulation {

	/**
	 * Shared logger for all the static methods, under the Analytics category.
	 */
	protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	// Doubles single quotes so the value stays a single SQL string literal
	private static String escapeSqlLiteral(String value) {
		// String.valueOf turns null into the text null, so a null argument is stored as that word
		// rather than as SQL NULL. Example: a'b becomes a''b, written as 'a''b'.
		return String.valueOf(value).replace("'", "''");
	}

	public static boolean addPlacementConstraintRule(long serverId1, long serverId2, 
			String ConstraintType, String TargetType) throws TADfDCApiException 
	{
		DBInteraction dbi = null;
		boolean success = true;
		String tableName = "CoLocationRules";
		// colData and setCols are parallel lists: the value at each index goes into the column at
		// the same index.
		ArrayList<String> colData = new ArrayList<String>();
		ArrayList<String> setCols = new ArrayList<String>(); 
		setCols.add("ServerId1");
		setCols.add("ServerId2");
		setCols.add("ConstraintType");
		setCols.add("DependentType");

		// Ids go in unquoted as numbers; the two text values are escaped and wrapped in single
		// quotes here, so they reach insertRecordSet already in literal form.
		colData.add(String.valueOf(serverId1));
		colData.add(String.valueOf(serverId2));
		colData.add("'"+escapeSqlLiteral(ConstraintType)+"'");
		colData.add("'"+escapeSqlLiteral(TargetType)+"'");

		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			int result = dbi.insertRecordSet(tableName, colData, setCols);
			// A count of zero or less is reported as false rather than thrown, so callers must
			// check the return value.
			if(result <= 0) {
				success = false;
			}
		} catch(TADfDCDBException e) {
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
			throw new TADfDCApiException("CTGCP0087E", AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
		} catch(TADfDCConfigurationException e) {
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
			throw new TADfDCApiException("CTGCP0087E", AnalyticsInternationalization.displayValue("CTGCP0087E"), e);			
		} finally {
			if(dbi != null)
				dbi.closeConnection();
		}

		return success;
	}

	public static boolean updatePlacementConstraintRule(long ruleId, long serverId1, 
			long serverId2, String ConstraintType, String TargetType) throws TADfDCApiException 
	{
		DBInteraction dbi = null;
		boolean success = true;
		String tableName = "CoLocationRules";
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		ArrayList<String> setCols = new ArrayList<String>();
		Clause c = new Clause();
		// Unlike the insert, each set entry is a complete column = value assignment, for example
		// ServerId1 = 42 or ConstraintType = 'x'.
		setCols.add("ServerId1 = "+serverId1);
		setCols.add("ServerId2 = "+serverId2);
		setCols.add("ConstraintType = '"+escapeSqlLiteral(ConstraintType)+"'");
		setCols.add("DependentType = '"+escapeSqlLiteral(TargetType)+"'");
		// The update is limited to the row whose primary key equals ruleId; an unknown id affects
		// nothing and returns false.
		c.field = "CoLocationRules_PK";
		c.values = new ArrayList<String>();
		c.values.add(new Long(ruleId).toString());
		clauses.add(c);

		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			int result = dbi.updateRecordSet(tableName, clauses, setCols);
			if(result <= 0)
				success = false;
		} catch (TADfDCConfigurationException e) {
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
			throw new TADfDCApiException("CTGCP0087E", AnalyticsInternationalization.displayValue("CTGCP0087E"), e);			
		} catch(TADfDCDBException e) {
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0087E"), e);			
			throw new TADfDCApiException("CTGCP0087E", AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
		} finally {
			if(dbi != null)
				dbi.closeConnection();
		}
		return success;
	}

	public static boolean deletePlacementConstraintRule(long ruleId) throws TADfDCApiException 
	{
		DBInteraction dbi = null;
		boolean success = true;
		String tableName = "CoLocationRules";
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause c1 = new Clause();
		// Deletes by primary key; false means no row had that key.
		c1.field = "CoLocationRules_PK";
		c1.values = new ArrayList<String>();
		c1.values.add(new Long(ruleId).toString());
		clauses.add(c1);

		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			int result = dbi.deleteRecordSet(tableName, clauses);
			if(result <= 0)
				success = false;			
		} catch(TADfDCConfigurationException e) {
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
			throw new TADfDCApiException("CTGCP0087E", AnalyticsInternationalization.displayValue("CTGCP0087E"), e);			
		} catch(TADfDCDBException e) {
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
			throw new TADfDCApiException("CTGCP0087E", AnalyticsInternationalization.displayValue("CTGCP0087E"), e);
		} finally {
			// dbi is null here only if the constructor failed.
			if(dbi != null)
				dbi.closeConnection();
		}
		return success;
	}

	public static ArrayList<CoLocationRules> getAllRules() throws TADfDCApiException 
	{
		DBInteraction dbi = null;
		ArrayList <CoLocationRules> allRules = new ArrayList<CoLocationRules>();
		String tableName = "CoLocationRules";
		// Column order here fixes the indexes read below: 1 the key, 2 and 3 the server ids, 4 the
		// constraint type, 5 the dependent type.
		ArrayList<String> colnames = new ArrayList<String>();
		colnames.add("CoLocationRules_PK");
		colnames.add("ServerId1");
		colnames.add("ServerId2");
		colnames.add("ConstraintType");
		colnames.add("DependentType");
		try {
			dbi = new DBInteraction();
			dbi.getConnection();
			// No filter is built here, and the loop reads every row the select returns.
			ResultSet rs = dbi.selectRecordSet(tableName, null, colnames);			
			while(rs.next()){
				// Each CoLocationRules constructor opens its own connection for the two host-name
				// lookups while this connection is still open, so n rules mean n extra connections
				// and 2n selects.
				allRules.add(new CoLocationRules(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4), rs.getString(5)));
			}
		} catch(TADfDCConfigurationException e) {
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0097E"), e);
			throw new TADfDCApiException("CTGCP0097E", AnalyticsInternationalization.displayValue("CTGCP0097E"), e);			
		} catch(TADfDCDBException e){
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0097E"), e);
			throw new TADfDCApiException("CTGCP0097E", AnalyticsInternationalization.displayValue("CTGCP0097E"), e);			
		} catch(SQLException e){
			m_logger.error(RuleManipulation.class, AnalyticsInternationalization.displayValue("CTGCP0097E"), e);
			throw new TADfDCApiException("CTGCP0097E", AnalyticsInternationalization.displayValue("CTGCP0097E"), e);			
		} finally {
			if(dbi != null)
				dbi.closeConnection();
		}
		return allRules;
	}

	/**
	 * Command-line driver that lists every rule with its ids, resolved names, constraint type and
	 * dependent type.
	 */
	public static void main(String[] args) throws Exception {
		ArrayList<CoLocationRules> rules = new ArrayList<CoLocationRules>();
		rules = getAllRules();
		for (int i=0;i<rules.size();i++){
			System.out.println("RuleId : "+rules.get(i).getRuleId()
					+"\nServer 1 : "+rules.get(i).getServer1Id()+"("+rules.get(i).getServer1Name()+")"
					+"\n Server 2 : "+rules.get(i).getServer2Id()+"("+rules.get(i).getServer2Name()+")"+
					"\nRule : "+rules.get(i).getConstraintType()+" "+rules.get(i).getDependentType());
		}
	}
}
