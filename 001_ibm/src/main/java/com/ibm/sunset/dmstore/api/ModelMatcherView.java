/*
 * Updates a server's matched-catalogue record from attribute name and value pairs, registered with
 * DefaultDMView under the ANL_NORMALIZED_CAPACITY_V view name. The constructor runs
 * initAttributeMap to fill the lookup of accepted attribute names to SQL types. updateObjects uses
 * that lookup to drop unknown attributes and to choose how each value is converted, then runs one
 * parameterised UPDATE per physical server key.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelMatcherView extends DefaultDMView {
	public static final String VIEW_MODEL_MATCHER = "ModelMatcherView";
	/**
	 * Static, so every instance shares one map; each constructor call replaces it with a fresh map
	 * holding the same entries. Keys are attribute names with their underscores removed.
	 */
	private static Map<String, String> m_AttributeMap;
	
	public ModelMatcherView() throws TADfDCApiException {
		super(IDMSchema.VIEW_MODEL_MATCHER, null);
		initAttributeMap();
	}
	
	protected void initAttributeMap() {
		m_AttributeMap = new HashMap<String, String>();
		m_AttributeMap.put("CPUBENCHMARKCAPACITY", "BIGINT");
		m_AttributeMap.put("CPUOLTPBENCHMARKCAPACITY", "BIGINT");
		m_AttributeMap.put("DATE", "DATE");
		m_AttributeMap.put("DEPTHMM", "INTEGER");
		m_AttributeMap.put("FAMILY", "VARCHAR(20)");
		m_AttributeMap.put("HEIGHTMM", "INTEGER");
		m_AttributeMap.put("MATCHEDSERVERCATALOG_PK", "BIGINT");
		m_AttributeMap.put("MAXHEATBTU", "BIGINT");
		m_AttributeMap.put("MAXPOWERWATTS", "BIGINT");
		m_AttributeMap.put("MODEL", "VARCHAR(50)");
		m_AttributeMap.put("NOTES", "VARCHAR(50)");
		m_AttributeMap.put("OS", "VARCHAR(50)");
		m_AttributeMap.put("PROCESSOR", "VARCHAR(50)");
		m_AttributeMap.put("PROCESSORCHIPS", "INTEGER");
		m_AttributeMap.put("PROCESSORCORES", "INTEGER");
		m_AttributeMap.put("PROCESSORSPEEDMHZ", "INTEGER");
		m_AttributeMap.put("SERVERDESCRIPTION", "VARCHAR(50)");
		m_AttributeMap.put("UVALUES", "INTEGER");
		m_AttributeMap.put("VENDOR", "VARCHAR(20)");
		m_AttributeMap.put("WIDTHMM", "INTEGER");
	}

	/**
	 * Writes the attributes that m_AttributeMap names to the matched catalogue entry
	 * (ANL_MATCHED_SERVER_CATALOG) of each physical server key; unknown attributes are skipped.
	 */
	@Override
	public int updateObjects(String[] keys, String[][] attributes) throws TADfDCApiException {
		m_logger.debug(ModelMatcherView.class, "Updating...");
		if (keys == null) {
			m_logger.error(ModelMatcherView.class, "Physical server key is null");
			throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"));
		}
		StringBuilder query = new StringBuilder().append("UPDATE ").append(m_dmAccess.getSchema())
				.append(".ANL_MATCHED_SERVER_CATALOG SET ");
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < attributes.length; i++) {
			String attribName = attributes[i][0];
			// Example: PROCESSOR_SPEED_MHZ is looked up as PROCESSORSPEEDMHZ and found as INTEGER,
			// but the SET clause below still uses the name as given, underscores included.
			String datatype = attribName == null ? null : m_AttributeMap.get(attribName.replace("_", ""));
			if (datatype == null) { // skip for unknown attr
				continue;
			}
			String value = attributes[i][1];
			// A null value becomes the text null; VARCHAR and DATE values have each LYNX_COMMA
			// placeholder turned back into a comma; every other type goes through
			// ResourceDemandView.toNumericLiteral with error code CTGCP0042E.
			if (value == null) {
				value = "null";
			} else if (datatype.startsWith("VARCHAR") || datatype.startsWith("DATE")) {
				value = value.replaceAll("LYNX_COMMA", ",");
			} else {
				value = ResourceDemandView.toNumericLiteral(value, "CTGCP0042E");
			}
			// Every accepted attribute but the first gets a leading comma, so PROCESSOR_CORES and
			// VENDOR give PROCESSOR_CORES = ?, VENDOR = ?, with values in placeholder order.
			query.append(values.isEmpty() ? "" : ", ").append(attribName).append(" = ?");
			values.add(value);
		}
		// The key does not name a catalogue row directly: the subquery looks up the
		// MATCHED_SERVER_CATALOG_PK stored on that server's CFG_PHYSICAL_SERVER row.
		query.append(" WHERE MATCHED_SERVER_CATALOG_PK = (SELECT MATCHED_SERVER_CATALOG_PK FROM ")
				.append(m_dmAccess.getSchema()).append(".CFG_PHYSICAL_SERVER WHERE PHYSICAL_SERVER_PK = ?)");
		int nUpdates = 0;
		try {
			// The same statement and values run once per key, with only the key bound to the last
			// placeholder; the counts are summed, so an empty key array returns 0.
			for (int i = 0; i < keys.length; i++) {
				m_logger.debug(ModelMatcherView.class, "Executing query :: " + query);
				nUpdates += m_dmAccess.executeUpdate(query, values.toArray(new String[values.size()]),
						new String[] {String.valueOf(keys[i])}, null);
			}
		} catch (TADfDCDBException e) {
			m_logger.error(ModelMatcherView.class, "Cannot update matched catalogue data for key : " + keys[0]);
			// CTGCP0171E keeps its own code and message; any other database error is reported as
			// CTGCP0042E with the cause attached.
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			}
			throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"), e);
		}
		return nUpdates;
	}
}
