/*
 * Holds one placement constraint between two servers together with the host names those ids
 * resolve to. The constructor stores the ids, constraint type and dependent type, then queries the
 * database for both host names, so building an instance costs one connection and two selects.
 * Getters, a few setters and toJSON expose the data, with toJSON turning the dependent-type code
 * into a readable label.
 */
package com.ibm.sunset.analytics.server.CoLocationRules;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class CoLocationRules extends Rules {

	long server1Id;
	long server2Id;
	/**
	 * Names stay null when no matching row is found; the setters change only the fields they name
	 * and never repeat the lookup.
	 */
	String server1Name;
	String server2Name;
	String constraintType;
	String dependentType;

	public CoLocationRules(long ruleIdValue, long id1, long id2, String constraintTypeValue, String dependentTypeValue) 
			throws TADfDCConfigurationException, TADfDCApiException 
	{
		super();
		ruleId = ruleIdValue;
		server1Id = id1;
		server2Id = id2;
		constraintType = constraintTypeValue;
		dependentType = dependentTypeValue;
		DBInteraction dbi = new DBInteraction();
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<Clause> clauses = new ArrayList<Clause>();
		Clause c = new Clause();
		// Both lookups filter on Physical_Server_PK and read only Host_name; the same Clause
		// object is reused for the second query by clearing and refilling its value list.
		c.field = "Physical_Server_PK";
		c.values = new ArrayList<String>();
		c.values.add(new Long(id1).toString());
		colNames.add("Host_name");
		clauses.add(c);

		try{
			dbi.getConnection();
			String tableName = "SourceView";
			ResultSet rs;		
			rs = dbi.selectRecordSet(tableName, clauses, colNames);
			// Only the first matching row is read; if none exists the name stays null.
			if (rs.next()){
				server1Name = rs.getString(1);
			}
			dbi.cleanup(rs);

			// Now find the name of server2 in the desired view
			c.values.clear();
			c.values.add(new Long(id2).toString());

			// S2S looks the second server up in SourceView and S2T in TargetView, both
			// case-insensitively; any other value leaves tableName at SourceView from the first
			// query.
			if (dependentType.equalsIgnoreCase("S2S"))
				tableName = "SourceView";
			else if (dependentType.equalsIgnoreCase("S2T"))
				tableName = "TargetView";

			rs = dbi.selectRecordSet(tableName, clauses, colNames);
			if (rs.next()){
				server2Name = rs.getString(1);
			}
			dbi.cleanup(rs);
		} catch(TADfDCDBException e){
			m_logger.error(CoLocationRules.class, e.getMessage(), e);
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());			
		} catch(SQLException e){
			m_logger.error(CoLocationRules.class, e.getMessage(), e);
			throw new TADfDCApiException(null, e.getMessage(), e);			
		} finally {
			// The connection is closed whether the lookups succeed or fail.
			dbi.closeConnection();
		}
	}

	public long getServer1Id(){
		return this.server1Id;
	}

	public long getServer2Id(){
		return this.server2Id;
	}

	public String getServer1Name(){
		return this.server1Name;
	}

	public String getServer2Name(){
		return this.server2Name;
	}

	public String getConstraintType(){
		return this.constraintType;
	}

	public String getDependentType(){
		return this.dependentType;
	}

	public void setServer1Id(long id){
		this.server1Id = id;
	}

	public void setServer2Id(long id){
		this.server2Id = id;
	}

	public void setConstraintType(String value){
		this.constraintType = value;
	}

	public void setServer2Name(String value){
		this.server2Name = value;
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("ruleId", ruleId);
		json.put("server1Id", server1Id);
		json.put("server2Id", server2Id);
		json.put("server1Name", server1Name);
		json.put("server2Name", server2Name);
		json.put("constraintType", constraintType);
		// Only the exact code S2S gets the Source to Source label; every other value is reported
		// as Source to Target.
		if (dependentType.equals("S2S"))
			json.put("dependentType", "Source to Source");
		else	
			json.put("dependentType", "Source to Target");
		
		return json;
	}
}
