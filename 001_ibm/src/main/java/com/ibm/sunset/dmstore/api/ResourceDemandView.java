/*
 * Reads and writes server resource demand rows. init builds a row count query and a page query
 * over the configured view, with rows numbered by SERVER_PK and the page size taken from
 * DMStoreConfig. updateObjects turns name/value attribute pairs into one SQL column list and one
 * value list, using the type table from initAttributeMap to quote or parse each value. For each
 * key it then either updates or inserts a row in ANL_RESOURCE_DEMAND, depending on checkIfExists.
 * For each key, the existence check and the write run under one lock shared by all instances.
 */
package com.ibm.sunset.dmstore.api;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.config.DMStoreConfig;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ResourceDemandView extends DefaultDMView {

    public static final String VIEW_RESOURCE_DEMAND = "ResourceDemandView";

    /**
     * Built by each instance's constructor.
     */
    protected Map<String, String> m_AttributeMap;
    protected static String DEVICE_TYPE_VM = "VM";
    protected static String DEVICE_TYPE_PHYSICAL_SERVER = "PS";
    protected String m_deviceType = DEVICE_TYPE_PHYSICAL_SERVER;
    /**
     * Static, so one monitor is shared by every instance in the class loader; two callers
     * therefore cannot both see no row for a key and both insert it.
     */
    protected static Object updateLock = new Object();

    public ResourceDemandView() throws TADfDCApiException {
        super("ANL_RESOURCE_DEMAND_V", null);
        initAttributeMap();
    }

    public ResourceDemandView(String viewName, String filter) throws TADfDCApiException {
        super(viewName, filter);
        initAttributeMap();
    }

    @Override
    protected void init() throws TADfDCApiException {
        m_logger.debug(DefaultDMView.class, m_iteratableName + ": Initializing the instance...");
        setViewColumns();
        setViewTags();
        setPrimaryKey();
        setKeyIndex();

        try {
            // A configuration failure is rethrown as an API exception that keeps its error code
            // and data.
            m_pageSize = DMStoreConfig.getInstance().getIntegerProperty(DMStoreConfig.PARAM_PAGE_SIZE, DMStoreConfig.DEFAULT_PARAM_PAGE_SIZE);
        } catch (TADfDCConfigurationException e) {
            m_logger.error(DefaultDMView.class, e.getMessage());
            throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e, e.getData());
        }

        // set column for ROWNUMBER()
        m_pageColumn = "RN";
        m_currentPageNum = 0;

        // Counts primary key values, relying on setPrimaryKey having assigned m_primaryKey a few
        // lines above.
        m_countQuery = new StringBuilder().append("SELECT COUNT(").append(m_primaryKey).append(") ")
                .append(" AS ").append("TOTAL").append(" FROM ").append(m_dmAccess.getSchema())
                .append(".").append(m_iteratableName).toString();
        // Every row gets an RN number ordered by SERVER_PK, and m_pageColumn holds that same name.
        m_pageQuery = new StringBuilder().append("SELECT ").append(m_columns).append(", ")
                .append(" ROWNUMBER() OVER (ORDER BY ").append("SERVER_PK").append(")").append(" AS ")
                .append(m_pageColumn).append("  FROM (SELECT ").append(m_columns).append(" FROM ")
                .append(m_dmAccess.getSchema()).append(".").append(m_iteratableName).toString();
        // Both queries are assigned before these two steps run.
        addFilters();
        extractTotalNumberOfRows();
    }

    /**
     * The keys are the only attribute names updateObjects accepts, matched exactly and
     * case-sensitively. The type decides how a value is written: VARCHAR values are quoted, and
     * INTEGER and BIGINT values are parsed as numbers.
     */
    protected void initAttributeMap() {
        m_AttributeMap = new HashMap<String, String>();
        m_AttributeMap.put("CPU_DEMAND_PERCENTAGE", "INTEGER");
        m_AttributeMap.put("CPU_DEMAND_BENCHMARK", "BIGINT");
        m_AttributeMap.put("MEMORY_DEMAND_PERCENTAGE", "INTEGER");

        m_AttributeMap.put("MEMORY_DEMAND_MB", "BIGINT");
        m_AttributeMap.put("DISK_DEMAND_MBPS", "BIGINT");
        m_AttributeMap.put("NETWORK_DEMAND_MBPS", "BIGINT");

        m_AttributeMap.put("SERVER_PK", "BIGINT");

        m_AttributeMap.put("DEVICE_TYPE", "VARCHAR");
        m_AttributeMap.put("CPU_UTIL_TYPE", "VARCHAR");
        m_AttributeMap.put("MEM_UTIL_TYPE", "VARCHAR");
        m_AttributeMap.put("DISK_UTIL_TYPE", "VARCHAR");
        m_AttributeMap.put("NETWORK_UTIL_TYPE", "VARCHAR");

        m_AttributeMap.put("CPU_VAR", "VARCHAR");
        m_AttributeMap.put("MEM_VAR", "VARCHAR");
        m_AttributeMap.put("DISK_VAR", "VARCHAR");
        m_AttributeMap.put("NETWORK_VAR", "VARCHAR");

    }

    /**
     * Update or insert resource demand rows
     *
     * @param keys
     *            Object keys
     * @param attributes
     *            Object attributes
     */
    @Override
    public int updateObjects(String[] keys,
                             String[][] attributes) throws TADfDCApiException {
        m_logger.debug(ResourceDemandView.class, "Updating...");

        StringBuffer columns = new StringBuffer("(");
        StringBuffer values = new StringBuffer("(");

        boolean first = true;
        int pkOffset = -1;
        for (int i = 0; i < attributes.length; i++) {
            String attribName = attributes[i][0];
            // Unknown names are dropped without error. If no name is known, both lists stay "()".
            if (!m_AttributeMap.containsKey(attributes[i][0])) { // skip for unknown attr
                continue;
            }
            if (first == false) {
                columns.append(", ");
                values.append(", ");
            }
            String datatype = m_AttributeMap.get(attribName);

            String value = attributes[i][1];
            if (value != null) {
                // A blank value or "Not Available" in any case becomes null. StringBuffer.append
                // then writes the text null, which the SQL reads as NULL.
                if (value.trim().equals("") || value.equalsIgnoreCase("Not Available"))
                    value = null;
                else if (datatype != null && (datatype.startsWith("VARCHAR") || datatype.startsWith("DATE"))) {
                    // escape any apostrophes that may be in the string
                    value = value.replace("'", "''");
                    value = "'" + value + "'";
                } else {
                    // Non-numeric input for a numeric column throws CTGCP0042E. This also applies
                    // to SERVER_PK, which is parsed before it is discarded below.
                    value = toNumericLiteral(value, "CTGCP0042E");
                }
            }

            // Only when SERVER_PK is among the attributes, its value is replaced by the key of each
            // row written, whatever the caller sent.
            if (attribName.equalsIgnoreCase("SERVER_PK")) {
                // Records where the key goes. With attributes CPU_DEMAND_PERCENTAGE=40 and
                // SERVER_PK=7, values is "(40, " here, so pkOffset is 5 and the list ends as "(40,
                // )". Key 123 then yields "(40, 123)".
                pkOffset = values.length();
                value = "";
            }

            columns.append(attribName);
            values.append(value);

            first = false;
        }
        columns.append(")");
        values.append(")");

        int nUpdates = 0;
        // keys is checked only after every attribute value has been parsed.
        if (keys == null) {
            m_logger.error(ResourceDemandView.class, "Physical server key is null");
            throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"));
        }

        try {
            for (int i = 0; i < keys.length; i++) {
                String query = null;
                String keyValues = values.toString();
                // Without a SERVER_PK attribute the lists carry no key column, so an insert writes
                // no SERVER_PK.
                if (pkOffset >= 0) {
                    keyValues = keyValues.substring(0, pkOffset) + toNumericLiteral(keys[i], "CTGCP0042E")
                            + keyValues.substring(pkOffset);
                }
                // The lock covers the existence check and the write.
                synchronized (updateLock) {
                    // Only rows with DEVICE_TYPE 'PS' count as existing. The update uses the
                    // row-value form SET (a, b) = (x, y).
                    if (checkIfExists(keys[i], DEVICE_TYPE_PHYSICAL_SERVER)) { // already exists
                        query = new StringBuilder().append("UPDATE ").append(m_dmAccess.getSchema()).append(".")
                                .append("ANL_RESOURCE_DEMAND").append(" SET ").append(columns.toString())
                                .append(" = ").append(keyValues).append(" WHERE ").append("SERVER_PK")
                                .append(" = ").append(toNumericLiteral(keys[i], "CTGCP0042E")).append(" AND ").append("DEVICE_TYPE")
                                .append(" = '").append(DEVICE_TYPE_PHYSICAL_SERVER).append("'").toString();
                        m_logger.debug(ResourceDemandView.class, "Executing query :: " + query);
                        nUpdates += m_dmAccess.executeUpdate(query);

                    } else {
                        // insert resource demand object for server
                        query = new StringBuilder().append("INSERT INTO ").append(m_dmAccess.getSchema())
                                .append(".").append("ANL_RESOURCE_DEMAND").append(columns.toString())
                                .append(" VALUES ").append(keyValues).toString();
                        m_logger.debug(ResourceDemandView.class, "Executing query :: " + query);
                        nUpdates += m_dmAccess.executeUpdate(query);
                    }
                }
            }
            // The sum of the counts that executeUpdate reported for each key, or 0 for an empty
            // key array.
            return nUpdates;
        } catch (TADfDCDBException e) {
            // An error stops the loop. Nothing in this method undoes rows already written for
            // earlier keys, and the log names only the first key.
            m_logger.error(ResourceDemandView.class, "Cannot update/insert resource demand data for key : "
                    + keys[0]);
            // CTGCP0171E passes through with its own message. Every other database error becomes
            // CTGCP0042E.
            if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {
                throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
            }
            throw new TADfDCApiException("CTGCP0042E", AnalyticsInternationalization.displayValue("CTGCP0042E"),
                    e);
        }

    }

    protected boolean checkIfExists(String key,
                                    String deviceType) throws TADfDCApiException {

        boolean isExist = false;
        final String RESULTSET_COUNT = "CNT";
        StringBuffer sbuff = new StringBuffer();
        // The key is parsed as a number, so a non-numeric key fails with CTGCP0043E before any
        // query runs.
        sbuff.append("SELECT COUNT(*) AS ").append(RESULTSET_COUNT).append(" FROM ").append(m_dmAccess.getSchema())
                .append(".").append("ANL_RESOURCE_DEMAND").append(" WHERE ").append("SERVER_PK").append(" = ")
                .append(toNumericLiteral(key, "CTGCP0043E"));

        // A null or empty deviceType counts rows for the key across all device types.
        if (deviceType != null && !deviceType.equals(""))
            sbuff.append(" AND ").append("DEVICE_TYPE").append(" = '").append(deviceType.replace("'", "''"))
                    .append("'");
        DMResultSet rs = null;
        try {
            rs = m_dmAccess.executeQueryGetResultSet(sbuff.toString());

            // A missing result set or an empty one leaves the answer false.
            if (rs != null && rs.getResultSet() != null) {
                if (rs.getResultSet().next()) {
                    int numrows = rs.getResultSet().getInt(RESULTSET_COUNT);
                    if (numrows > 0)
                        isExist = true;
                }
            }
        } catch (TADfDCDBException e) {
            m_logger.error(ResourceDemandView.class, "Failed to check if physical server exist.", e);
            if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) {
                throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
            }
            throw new TADfDCApiException("CTGCP0043E", AnalyticsInternationalization.displayValue("CTGCP0043E"),
                    e);
        } catch (SQLException e) {
            m_logger.error(ResourceDemandView.class, "Failed to check if physical server exist.", e);
            throw new TADfDCApiException("CTGCP0043E", AnalyticsInternationalization.displayValue("CTGCP0043E"),
                    e);
        } finally {
            // Runs on every path, including when the query or the read throws.
            if (rs != null) {
                rs.close();
            }
        }

        return isExist;
    }

    /**
     * Parses with BigDecimal, so only a number can reach the SQL text, and prints it without an
     * exponent. For example, " 1E3 " becomes "1000" and "007" becomes "7". A null input returns
     * null.
     */
    static String toNumericLiteral(String value,
                                   String errorCode) throws TADfDCApiException {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            throw new TADfDCApiException(errorCode, AnalyticsInternationalization.displayValue(errorCode), e);
        }
    }

}
