package com.ibm.sunset.dmstore.api;

import com.ibm.tadfdc.common.TADfDCApiException;

import java.util.HashMap;
import java.util.Map;

public class ModelMatcherView extends DefaultDMView {
	public static final String VIEW_MODEL_MATCHER = "ModelMatcherView";
	/**
	 * This map is static, so each new instance replaces the map shared by all instances.
	 */
	private static Map<String, String> m_AttributeMap;
	
	public ModelMatcherView() throws TADfDCApiException {
		// Passes the database view name ANL_NORMALIZED_CAPACITY_V, not the VIEW_MODEL_MATCHER
		// declared above.
		super(IDMSchema.VIEW_MODEL_MATCHER, null);
		initAttributeMap();
	}
	
	protected void initAttributeMap() {
		// Keys are attribute names without underscores, each mapped to its SQL column type.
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
}
