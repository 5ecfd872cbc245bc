/*
 * Supplies lists of id and display-value pairs for the analytics layer from two sources: fixed SQL
 * queries run through the shared data-store access object, and comma-separated values read from
 * the analytics property configuration. The constructor runs init, which obtains the logger and
 * the data-store instance, and every query-backed method relies on that field being set.
 * Query-backed methods read the JDBC rows into Data objects and close the result wrapper in a
 * finally block. Property-backed methods split one configured string. Failures are logged and
 * rethrown as TADfDCApiException under message key CTGCP0047E.
 */
package com.ibm.sunset.analytics.dataprovider;

import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class DataProvider
{

	/**
	 * Property key whose comma-separated value getCappedModeList turns into entries.
	 */
	public static final String LPAR_CAPPED_MODE_DATA		= "LPAR_CAPPED_MODE_DATA";

	/**
	 * Property key whose comma-separated value getSharedModeList turns into entries.
	 */
	public static final String LPAR_SHARED_MODE_DATA		= "LPAR_SHARED_MODE_DATA";

	/**
	 * Property key read by getOSNameAndVersionList.
	 */
	public static final String OS_SUPPORTED					= "OS_SUPPORTED";

	/**
	 * Property key read by getStorageProtectionValues; the property is looked up by this string
	 * value, not by the constant's name.
	 */
	public static final String VIOS_STORAGE_PROTECTION      = "ALLOWED_LPAR_STORAGE_PROTECTION";

	/**
	 * Assigned only in init, so the query methods work only after construction has completed
	 * without an exception.
	 */
	IDMAccess		m_dmAccess;

	Logger			m_logger;

	/**
	 * Construction fails with TADfDCApiException if the data-store instance cannot be obtained, so
	 * no instance exists with an unset access field.
	 */
	public DataProvider() throws TADfDCApiException
	{
		init();
	}

	/**
	 * Converts both the database and the configuration failure of the data-store lookup into the
	 * single TADfDCApiException type after logging it.
	 */
	protected void init() throws TADfDCApiException
	{
		// The logger is assigned before the lookup so that the catch blocks below can use it.
		m_logger = Logger.getLogger("Analytics");
		try
		{
			m_dmAccess = DMAccessImpl.getInstance();
		}
		catch (TADfDCDBException e)
		{
			m_logger.error(e.getMessage(), e);
			throw new TADfDCApiException(e);
		}
		catch (TADfDCConfigurationException e)
		{
			m_logger.error(e.getMessage(), e);
			throw new TADfDCApiException(e);
		}
	}

	/**
	 * returns list of PhysicalServer pk-value pairs
	 *
	 * @throws TADfDCApiException
	 */
	public List<Data> getPhysicalServerData() throws TADfDCApiException
	{

		List<Data> resultList = new ArrayList<Data>();
		StringBuffer query = new StringBuffer();
		// The select order matters because column 1 becomes the id and column 2 becomes the
		// display value in the loop below.
		query.append("SELECT ").append("PHYSICAL_SERVER_PK").append(", ").append("HOST_NAME").append(" FROM ")
				.append("ANL_WORKING_SET_V");

		DMResultSet dmRs = null;
		try
		{
			dmRs = m_dmAccess.executeQueryGetResultSet(query.toString());
			// A null wrapper is treated as no rows and gives an empty list, not an error.
			if (dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				while (rs.next())
				{
					String id = rs.getString(1);
					String value = rs.getString(2);
					Data d = new Data(id, value);
					resultList.add(d);
				}
			}
		}
		catch (TADfDCDBException e)
		{
			m_logger.error("getPhysicalServerData() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		catch (SQLException e)
		{
			m_logger.error("getPhysicalServerData() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		finally
		{
			// Closing in finally releases the wrapper even when reading a row throws SQLException.
			if (dmRs != null)
			{
				dmRs.close();
			}
		}

		return resultList;
	}

	/**
	 * return the list of utilization type as pk-value pairs
	 *
	 * @throws TADfDCApiException
	 */
	public List<Data> getUtilTypeList() throws TADfDCApiException
	{

		List<Data> resultList = new ArrayList<Data>();
		StringBuffer query = new StringBuffer();
		// DISTINCT keeps each DESC value once, and each value then serves as both id and display
		// text.
		query.append("SELECT DISTINCT ").append("DESC").append(" FROM ").append("ANL_THRESHOLDS");

		DMResultSet dmRs = null;
		try
		{
			dmRs = m_dmAccess.executeQueryGetResultSet(query.toString());
			if (dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				while (rs.next())
				{
					String id = rs.getString(1);
					// There is no separate key column, so the id is reused as the display value.
					String value = id;
					Data d = new Data(id, value);
					resultList.add(d);
				}
			}
		}
		catch (TADfDCDBException e)
		{
			m_logger.error("getPhysicalServerData() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		catch (SQLException e)
		{
			m_logger.error("getPhysicalServerData() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		finally
		{
			if (dmRs != null)
			{
				dmRs.close();
			}
		}

		return resultList;
	}

	/**
	 * return the list of utilization variable as pk-value pairs
	 *
	 * @throws TADfDCApiException
	 */
	public List<Data> getUtilVarList() throws TADfDCApiException
	{
		List<Data> resultList = new ArrayList<Data>();
		StringBuffer query = new StringBuffer();
		// Same pattern as getUtilTypeList, over the DESC_VAR column of the same table.
		query.append("SELECT DISTINCT ").append("DESC_VAR").append(" FROM ").append("ANL_THRESHOLDS");

		DMResultSet dmRs = null;
		try
		{
			dmRs = m_dmAccess.executeQueryGetResultSet(query.toString());
			if (dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				while (rs.next())
				{
					String id = rs.getString(1);
					String value = id;
					Data d = new Data(id, value);
					resultList.add(d);
				}
			}
		}
		catch (TADfDCDBException e)
		{
			m_logger.error("getPhysicalServerData() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		catch (SQLException e)
		{
			m_logger.error("getPhysicalServerData() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		finally
		{
			if (dmRs != null)
			{
				dmRs.close();
			}
		}

		return resultList;

	}

	/**
	 * For the listing the shared mode data
	 *
	 * @throws TADfDCApiException
	 */
	public List<Data> getSharedModeList() throws TADfDCApiException
	{
		List<Data> resultList = new ArrayList<Data>();
		try
		{
			AnalyticsPropertyConfig config = AnalyticsPropertyConfig.getInstance();
			// A missing property gives an empty list rather than an exception.
			String share_modes = config.getProperty(LPAR_SHARED_MODE_DATA);
			if (share_modes == null) { return resultList; }
			// The split does not trim, so "Shared, Uncapped" produces " Uncapped" with its leading
			// space in both id and value.
			String[] array_shared_modes = share_modes.split(",");
			for (int i = 0; i < array_shared_modes.length; i++)
			{
				String value = array_shared_modes[i];
				// Example: "Shared,Dedicated" gives the ids "shared" and "dedicated" with the
				// display values "Shared" and "Dedicated".
				String id = value.toLowerCase(); // lower case value is used as id
				Data d = new Data(id, value);
				resultList.add(d);
			}

		}
		catch (TADfDCApiException e)
		{
			// A failure from the configuration lookup is logged and wrapped again under message
			// key CTGCP0047E.
			m_logger.error("getSharedModeList() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		return resultList;
	}

	/**
	 * For the listing the Capped mode values
	 *
	 * @throws TADfDCApiException
	 */
	public List<Data> getCappedModeList() throws TADfDCApiException
	{
		List<Data> resultList = new ArrayList<Data>();
		try
		{
			AnalyticsPropertyConfig config = AnalyticsPropertyConfig.getInstance();
			String capped_modes = config.getProperty(LPAR_CAPPED_MODE_DATA);
			// Same as the shared-mode list, so an absent property yields an empty list.
			if (capped_modes == null) { return resultList; }
			String[] array_capped_modes = capped_modes.split(",");
			for (int i = 0; i < array_capped_modes.length; i++)
			{
				String value = array_capped_modes[i];
				// The id is the lowercased value, so two entries that differ only in letter case
				// get the same id.
				String id = value.toLowerCase(); // lower case value is used as id
				Data d = new Data(id, value);
				resultList.add(d);
			}

		}
		catch (TADfDCApiException e)
		{
			m_logger.error("getCappedModeList() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		return resultList;
	}

	/**
	 * For the listing the STORAGE_PROTECTION values
	 * 
	 * @throws TADfDCApiException
	 */
	public List<Data> getStorageProtectionValues() throws TADfDCApiException
	{
		List<Data> resultList = new ArrayList<Data>();
		try
		{
			AnalyticsPropertyConfig config = AnalyticsPropertyConfig.getInstance();
			String protection_values = config.getProperty(VIOS_STORAGE_PROTECTION);
			// An absent property yields an empty list.
			if (protection_values == null) { return resultList; }
			String[] array_protection_values = protection_values.split(",");
			for (int i = 0; i < array_protection_values.length; i++)
			{
				String value = array_protection_values[i];
				// Unlike the mode lists, the id keeps the value's original case, so id and display
				// are identical.
				Data d = new Data(value, value);
				resultList.add(d);
			}

		}
		catch (TADfDCApiException e)
		{
			m_logger.error("getStorageProtectionValues() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		return resultList;

	}

	/**
	 * returns set of OS name and versions
	 *
	 * @throws TADfDCApiException
	 */
	public List<Data> getOSNameAndVersionList() throws TADfDCApiException
	{
		List<Data> resultList = new ArrayList<Data>();
		try
		{
			AnalyticsPropertyConfig config = AnalyticsPropertyConfig.getInstance();
			String os_name_version_value = config.getProperty(OS_SUPPORTED);
			// An absent property yields an empty list.
			if (os_name_version_value == null) { return resultList; }
			// Example: "AIX 7.1,Linux" gives two entries, each with its id equal to its display
			// value.
			String[] array_os_name_version_list = os_name_version_value.split(",");
			for (int i = 0; i < array_os_name_version_list.length; i++)
			{
				String value = array_os_name_version_list[i];
				Data d = new Data(value, value);
				resultList.add(d);
			}

		}
		catch (TADfDCApiException e)
		{
			m_logger.error("getOSNameAndVersionList() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		return resultList;
	}

	/**
	 * Map of the mapping, physicalserver - > viosList if physical server
	 * had n VIOS"es, n Viosinstance will be returned. if physical server had no
	 * VIOS instance, NO Vio instance will be returned.
	 * 
	 * @throws TADfDCApiException
	 */
	public Map<String, List<Data>> getPhysicalServerViosList() throws TADfDCApiException
	{
		Map<String, List<Data>> resultMap = new HashMap<String, List<Data>>();
		StringBuffer query = new StringBuffer();
		// Column 1 is the grouping key, column 2 the VIOS id and column 3 its display name. Only
		// rows whose operating system is VIOS are returned.
		query.append("SELECT ").append("PHYSICAL_SERVER_PK").append(", ").append("VIRTUAL_MACHINE_PK").append(", ")
				.append("VM_NAME").append(" FROM ").append("ANL_VIRTUAL_MACHINE_INVENTORY_V").append(" WHERE ")
				.append("OPERATING_SYSTEM_NAME").append(" = ").append(" 'VIOS' ");

		DMResultSet dmRs = null;
		try
		{
			dmRs = m_dmAccess.executeQueryGetResultSet(query.toString());
			if (dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				while (rs.next())
				{
					// A physical server with no VIOS rows never becomes a key, so callers must
					// treat an absent key as an empty list.
					List<Data> resultList = null;

					String psKey = rs.getString(1);
					String id = rs.getString(2);
					String value = rs.getString(3);
					Data d = new Data(id, value);
					// Groups rows by server key. Example: rows (P1,V1,a), (P1,V2,b) and (P2,V3,c)
					// give P1 mapped to [V1/a, V2/b] and P2 mapped to [V3/c], each list in row
					// order.
					if (resultMap.containsKey(psKey))
					{
						resultList = resultMap.get(psKey);
					}
					else
					{
						resultList = new ArrayList<Data>();
					}

					resultList.add(d);
					// Putting the list back on every row is needed only for a newly created list.
					// For an existing key it stores the same list again.
					resultMap.put(psKey, resultList);

				}
			}
		}
		catch (TADfDCDBException e)
		{
			m_logger.error("getPhysicalServerViosList() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		catch (SQLException e)
		{
			m_logger.error("getPhysicalServerViosList() : " + AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		finally
		{
			if (dmRs != null)
			{
				dmRs.close();
			}
		}

		// The map is a HashMap, so the order of its server keys is unspecified.
		return resultMap;
	}

	/**
	 * Command-line driver that needs a reachable data store. It prints each server's VIOS list and
	 * then the whole grouping as a JSON array.
	 */
	public static void main(String[] args) throws Exception
	{
		JSONArray resultArray = new JSONArray();

		DataProvider dp = new DataProvider();
		Map<String, List<Data>> map = dp.getPhysicalServerViosList();

		Set<String> keySet = map.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			List<Data> values = map.get(key);

			JSONObject physJSON = new JSONObject();
			JSONArray viosArray = new JSONArray();
			System.out.println("### PS id :: " + key);
			// The raw Iterator returns Object, hence the cast to Data below.
			for (Iterator iterator2 = values.iterator(); iterator2.hasNext();)
			{
				JSONObject json = new JSONObject();
				Data data = (Data) iterator2.next();
				json.put("idValue", data.getId());
				json.put("displayValue", data.getDisplayValue());
				viosArray.add(json);
			}
			System.out.println("## vios :: " + viosArray);
			physJSON.put("idValue", key);
			// Here displayValue holds the nested VIOS array instead of a string, unlike in each
			// VIOS entry.
			physJSON.put("displayValue", viosArray);
			resultArray.put(physJSON);

		}
		// Prints one object per physical server with at least one VIOS, in the map's iteration
		// order.
		System.out.println("### result is :: " + resultArray);

	}

}
