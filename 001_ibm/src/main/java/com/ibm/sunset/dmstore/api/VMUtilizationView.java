package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Programmatic representation of an analytics VM utilization view
 * 
 *
 */
public class VMUtilizationView extends ResourceDemandView {

	public VMUtilizationView(String filter) throws TADfDCApiException {
		super("ANL_VIRTUAL_MACHINE_UTILIZATION_V", filter);
	}

	@Override
	protected void init() throws TADfDCApiException {
		m_tagsQuery = new StringBuilder().append("SELECT DISTINCT TAG_TYPE FROM ")
				.append(m_dmAccess.getSchema()).append(".").append("ANL_SERVER_TAGS")
				.append(" WHERE ").append("TAG_TYPE").append("<> \'").append("WorkingSet")
				.append("\'").append(" AND ").append("TAG_TYPE").append("<> \'")
				.append("Type").append("\'").toString();
		super.init();
	}
	
	@Override
	protected void initAttributeMap() {
		super.initAttributeMap();
		//utilization metrics
		m_AttributeMap.put("READ_OPS", "DOUBLE");
		m_AttributeMap.put("READ_SIZE", "DOUBLE");
		m_AttributeMap.put("WRITE_OPS", "DOUBLE");
		m_AttributeMap.put("WRITE_SIZE", "DOUBLE");
		m_AttributeMap.put("NET_OPS", "DOUBLE");
		m_AttributeMap.put("NET_OPS_SIZE", "DOUBLE");
	}
	
	/**
	 * Update analytics objects with the given attributes. To be used by data
	 * collection service to update analytics object.
	 *
	 * @param keys
	 *            : array of keys for the objects
	 * @param attributes
	 *            : attributes to be updated
	 * @return int number of rows updated
	 */
	@Override
	public int updateObjects(String[] keys, String[][] attributes) throws TADfDCApiException {
		
		m_logger.debug(VMUtilizationView.class, "Updating...");
		StringBuffer columns = new StringBuffer("(");
		StringBuffer values = new StringBuffer("(");
		String query = null;
		boolean first = true;
		//cleaning up & formatting the attributes being set
		for (int i = 0; i < attributes.length; i++){
			//TODO: It needs to be modified to handle more than 1 value per attributes
			String attribName = attributes[i][0];
			if(attribName != null && !attribName.equalsIgnoreCase("MEMORY_DEMAND_MB") && m_AttributeMap.containsKey(attributes[i][0])) {
				//Building column clause
				if (!first) {
					columns.append(", ");
					values.append(", ");
				}
				String datatype = m_AttributeMap.get(attribName);
				String value = attributes[i][1];
				//checking for the empty value 
				if(value != null) {
					if(value.trim().equals("") || value.equalsIgnoreCase("Not Available")){
						value = null;
					} else {
						//Escape against SQL injection
						if(datatype != null && (datatype.startsWith("VARCHAR") || datatype.startsWith("DATE"))){
							//Replace single quotes
							value = value.replace("\'", "\'\'");
							//add single quotes to the beginning and end of the value
							value = "\'" + value + "\'";
						} else {
							value = toNumericLiteral(value);
						}
					}
				}
				columns.append(attribName);
				values.append(value);
				//Need to update the memory demand MB as well as memory demand %.
				if(attribName.equalsIgnoreCase("MEMORY_DEMAND_PERCENTAGE")) {
					columns.append(",").append("MEMORY_DEMAND_MB");
					values.append(",").append(value);
				}
				first = false;
			}
		}//End of for loop
		
		int nUpdates = 0;
		if (keys == null) {
			m_logger.error(VMUtilizationView.class, "VM key is null");
			throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"));
		} else {
			try {
				for (int i=0; i < keys.length; i++){
					String key = toNumericLiteral(keys[i]);
					//Check to see if server exist in resource demand view.
					//only update the device type is of virtual machine = VM
					synchronized (updateLock) {
					if(checkIfExists(keys[i], DEVICE_TYPE_VM))  {
						query = new StringBuilder().append("UPDATE ").append(m_dmAccess.getSchema()).append(".")
								.append("ANL_RESOURCE_DEMAND").append(" SET ").append(columns.toString()).append(")").append(" = ")
								.append(values.toString()).append(")").append(" WHERE ").append("SERVER_PK").append(" = ")
								.append(key).append(" AND ").append("DEVICE_TYPE").append(" = '")
								.append(DEVICE_TYPE_VM).append("'").toString();
						m_logger.debug(VMUtilizationView.class, "Executing query :: " + query);
						nUpdates += m_dmAccess.executeUpdate(query);
					} else {
						//row does not exist. add a row for this vm
						//lock this block of code for update as only one thread should update 1 row at a time
						synchronized (updateLock) {
							StringBuilder insertColumns = new StringBuilder(columns).append(", ").append("DEVICE_TYPE");
							StringBuilder insertValues = new StringBuilder(values).append(",\'").append(DEVICE_TYPE_VM).append("\'");
							//add the server pk column and values
							insertColumns.append(", ").append("SERVER_PK").append(")");
							insertValues.append(",").append(key).append(")");
							query = new StringBuilder().append("INSERT INTO ").append(m_dmAccess.getSchema()).append(".")
										.append("ANL_RESOURCE_DEMAND").append(insertColumns.toString())
										.append(" VALUES ").append(insertValues.toString()).toString();
							m_logger.debug(VMUtilizationView.class, "Executing query :: " + query);
							nUpdates += m_dmAccess.executeUpdate(query);
						}
					}
					}
				} //end of for loop
			}catch (TADfDCDBException e) {
				m_logger.error(VMUtilizationView.class, "Cannot update/insert resource demand data for key : " + keys[0]);
				//TODO: Check for Specific error then return the appropriate error message
				if(e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
				} else {
					throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"), e);
				}
			}
		}
        return nUpdates;
	}
	
	/**
	 * Update analytics objects with the given attributes. Should be used for
	 * batch updates by data collection service to update analytics object.
	 *
	 * @param keys
	 *            : array of keys for the objects
	 * @param attributes
	 *            : attributes to be updated
	 * @return int number of rows updated
	 */
	@Override
	public int updateObjectsBatch(String[] keys, String[][] attributes) throws TADfDCApiException {
		
		int nUpdates = 0;
		int nInserts = 0;
		
		m_logger.debug(VMUtilizationView.class, "updateObjectsBatch number of keys : " + (keys != null ? keys.length : 0) + " number of values "+
				attributes.length);
		if (keys == null) {
			m_logger.error(new StringBuilder().append("VM key is null").append(keys).toString());
			throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"));
		} else {
			try {
				//update the rows for existing keys, insert new rows for keys that are -1
				ArrayList<ArrayList<String>> updateSetList = new ArrayList<ArrayList<String>>();
				ArrayList<ArrayList<Clause>> updateClauseList = new ArrayList<ArrayList<Clause>>();
				
				ArrayList<ArrayList<String>> insertValuesList = new ArrayList<ArrayList<String>>();
				ArrayList<String> insertColumnList = new ArrayList<String>();
				insertColumnList.add("DEVICE_TYPE");
				insertColumnList.add("SERVER_PK");
				insertColumnList.add(attributes[0][0].toString());
				for(int i=0;i<keys.length;i++)
				{
					m_logger.debug(VMUtilizationView.class, "inside loop i= : " + i + " key "+ keys[i] + "  Attributes  " +attributes[i][0]+ "   " +attributes[i][1]);
					//do an insert if the key is -1
					if(!"-1".equals(keys[i])) {
						Clause clause1 = new Clause();
						clause1.field="SERVER_PK";
						ArrayList<String> tmpStrArr1 = new ArrayList<String>();
						tmpStrArr1.add(toNumericLiteral(keys[i]));
						clause1.values=tmpStrArr1;
						
						Clause clause2 = new Clause();
						clause2.field="DEVICE_TYPE";
						ArrayList<String> tmpStrArr2 = new ArrayList<String>();
						tmpStrArr2.add(new String("\'" + DEVICE_TYPE_VM + "\'"));
						clause2.values=tmpStrArr2;
						
						ArrayList<Clause> tmpClauseList = new ArrayList<Clause>();
						tmpClauseList.add(clause1);
						tmpClauseList.add(clause2);
						updateClauseList.add(tmpClauseList);
						m_logger.debug(VMUtilizationView.class, "update clause : " + tmpStrArr1 + "  "+ tmpStrArr2);
						
						 String setValue = attributes[i][1].toString();
						 String setType = m_AttributeMap.get(attributes[i][0].toString());
						 if(setType == null || !(setType.startsWith("VARCHAR") || setType.startsWith("DATE"))) {
							 setValue = toNumericLiteral(setValue);
						 } else if(!setValue.trim().equalsIgnoreCase("null")) {
							 setValue = "\'" + setValue.replace("\'", "\'\'") + "\'";
						 }
						 String tmpString = new String(attributes[i][0].toString() + " = " + setValue);
						 ArrayList<String> tmpStringList = new ArrayList<String>();
						 tmpStringList.add(tmpString);
						 updateSetList.add(tmpStringList);
						 m_logger.debug(VMUtilizationView.class, "updateSetList : " + tmpStringList);
					}
					else
					{
						ArrayList<String> insertClause = new ArrayList<String>();
						insertClause.add(DEVICE_TYPE_VM);
						insertClause.add(keys[i]);
						insertClause.add(attributes[i][1].toString());
						insertValuesList.add(insertClause);
						m_logger.debug(VMUtilizationView.class, "insert : " + insertClause + " insertValues "+ insertValuesList);
					}
				}
				
				nUpdates = m_dmAccess.executeUpdateBatch("ANL_RESOURCE_DEMAND", updateClauseList, updateSetList);
				//Insert the new records
				nInserts = m_dmAccess.executeInsertBatch("ANL_RESOURCE_DEMAND", insertValuesList, insertColumnList);
				
				m_logger.debug(VMUtilizationView.class, "Number of successful updates = " + nUpdates +
						" Number of successful inserts = " + nInserts);
				
			}
			catch (TADfDCDBException e) {
				m_logger.error("VMUtilizationView- Error during batch update of keys and attributes");
				//TODO: Check for Specific error then return the appropriate error message
				if(e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {
					throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
				} else {
					throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"), e);
				}
			}  
		}//end of else loop when keys is not null only
		return nUpdates+nInserts;
	}

	public void copyUtilizationData (long sourceServerKey, long targetServerKey) throws TADfDCApiException {
		
		m_logger.debug(VMUtilizationView.class, ": Copying utilization data: ");
		String columnNames = m_dictionary.getColumnsForView("ANL_RESOURCE_DEMAND_UTILLIZATION");
		StringBuilder updateQuery = new StringBuilder();
		StringBuilder selectQuery = new StringBuilder();
		String[] updateWhereClause = new String[1];
		DMResultSet resultSet = null;
		ResultSet rs = null;
		int nRows = -1;
		String[] columns = columnNames.toString().split(",");
		String[] values = new String[columns.length];
		
		selectQuery.append("SELECT ").append(columnNames).append(" FROM ");
		selectQuery.append(m_dmAccess.getSchema()).append(".ANL_RESOURCE_DEMAND WHERE SERVER_PK=");
		selectQuery.append(sourceServerKey);
		
		try {
			resultSet = m_dmAccess.executeQueryGetResultSet(selectQuery.toString(), this);
		} catch (TADfDCDBException e1) {
			m_logger.error(new StringBuilder().append(VMUtilizationView.class).append(": Error while executing query").append(e1.getLocalizedMessage()).toString());
			throw new TADfDCApiException(e1.getErrorCode(), e1.getMessage(), e1, e1.getData());
		}finally {
			if(m_dmAccess != null) {
				m_dmAccess.detachConnection(this);
			}
		}
		
		if(resultSet != null) {
			rs = resultSet.getResultSet();
		}
		
		updateQuery.append("UPDATE ").append(m_dmAccess.getSchema()).append(".ANL_RESOURCE_DEMAND SET (");
		updateQuery.append(columnNames.toString()).append(") = (");
		for(int index=0 ; index < columns.length ; index++) {
			updateQuery.append("?,");
		}
		updateQuery.replace(updateQuery.lastIndexOf(","), updateQuery.lastIndexOf(",")+1, ")");
		updateQuery.append("WHERE SERVER_PK=?");
		updateWhereClause[0] = new String(String.valueOf(targetServerKey));
		String[] params = {updateQuery.toString()};
		try {
			if(rs != null && rs.next()) {
				for(int i=0; i< columns.length; i++) {
					String value = rs.getString(columns[i]);
					if(value != null) {
						values[i] = value;
					}else {
						values[i] = "null";
					}
				}
			}else{
				//no source data to copy
				m_logger.debug(new StringBuilder().append(VMUtilizationView.class).append("CTGCP0041E").toString());
				return;
			}
		}catch(SQLException e) {
			e.printStackTrace();
			throw new TADfDCApiException("CTGCP0041E",
					AnalyticsInternationalization.displayValue("CTGCP0041E", params), e);
		}finally {
			try {
				if(m_dmAccess != null) {
					m_dmAccess.detachConnection(this);
				}
				if(rs != null) {
					rs.close();
				}
			}catch (SQLException e) {
				m_logger.debug(new StringBuilder().append(VMUtilizationView.class).append(": Error while closing resultset. ").append(e.getLocalizedMessage()).toString());
			}
		}
		try {
			nRows = m_dmAccess.executeUpdate(updateQuery, values, updateWhereClause, this);
			m_dmAccess.commit(this);
			m_logger.debug(VMUtilizationView.class, "Rows updated : " + nRows);
			if (nRows <= 0 && !columns.toString().equals("")) {
				m_logger.error(VMUtilizationView.class, "No rows updated.");
				throw new TADfDCApiException("CTGCP0041E",
						AnalyticsInternationalization.displayValue("CTGCP0041E", params));
			}
		} catch (TADfDCDBException e) {
			m_logger.error(VMUtilizationView.class, "### Update failed.", e);
			throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
		} finally {
			if(m_dmAccess != null) {
				m_dmAccess.detachConnection(this);
			}
		}
	}
	
	private static String toNumericLiteral(String value) throws TADfDCApiException {
		if(value == null || value.trim().equalsIgnoreCase("null")) {
			return value;
		}
		try {
			new BigDecimal(value.trim());
			return value.trim();
		} catch (NumberFormatException e) {
			throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"), e);
		}
	}
	
	//Used for testing purpose only.
	public static void main(String[] args) throws Exception {
		for(int i=0; i<100; i++) {
			System.out.println("### updating :: "+ (i+1));
			String[][] attributes = new String[1][2];
			attributes[0][0] = "MEMORY_DEMAND_PERCENTAGE";
			attributes[0][1] = String.valueOf(i+1);
			VMUtilizationView vmUtilizationView = new VMUtilizationView(null);
			vmUtilizationView.updateObjects(new String[]{"42"}, attributes);
		}
	}
	
}
