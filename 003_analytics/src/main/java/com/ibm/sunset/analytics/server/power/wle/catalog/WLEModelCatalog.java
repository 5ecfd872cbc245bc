/*
 * Keeps a process-wide copy of the Power model catalog and answers which catalog description fits
 * a server. loadCatalog fetches the catalog XML from the estimator over HTTPS and replaces the
 * rated rows of KBS_SERVER_MODEL_CATALOG with it. It then calls readCatalog, which fills the
 * in-memory list that getPowerDesiredHumanModel searches. updatePSHumanReadableModel rereads that
 * list and writes a matched description into each CFG_PHYSICAL_SERVER row. Rows without an RPERF
 * are never read, deleted or written here.
 */
package com.ibm.sunset.analytics.server.power.wle.catalog;

import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Power model catalog the workload estimator sizes with: read from the estimator into the knowledge
 * base's KBS_SERVER_MODEL_CATALOG, its rows that carry an RPERF rating. It maps a server's model, speed and cores
 * to the human-readable model name (MODEL_DESCRIPTION) shown and stored as MODEL_NAME.
 */
public class WLEModelCatalog
{
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	private static WLEModelCatalog m_instance = null;

	/**
	 * Each entry is {MODEL, PROCESSOR_SPEED_MHZ, PROCESSOR_CORES, MODEL_DESCRIPTION} as strings,
	 * replaced as a whole by readCatalog.
	 */
	private List<String[]> m_models = new ArrayList<String[]>();

	/**
	 * True only after a read that found at least one model; while it is false, each lookup rereads
	 * the table.
	 */
	private boolean m_loaded = false;

	/** The estimator's address on the console's server, as in WLEInterfaceServlet. */
	private static final String WLE_PROTOCOL = "https://";
	private static final String WLE_CONTEXTROOT = "/wle/SCMEstimatorServlet";

	/** Attributes of the estimator's catalog models and the catalog columns they fill. */
	private static final String[] CATALOG_ATTRIBUTES = { "description", "vendor", "model", "processor", "speedMHz", "chips", "cores", "rperf",
			"property2", "property3" };
	/**
	 * Matched by index to CATALOG_ATTRIBUTES, so both arrays must keep the same order and length;
	 * index 7 is the RPERF column.
	 */
	private static final String[] CATALOG_COLUMNS = { "MODEL_DESCRIPTION", "VENDOR", "MODEL", "PROCESSOR", "PROCESSOR_SPEED_MHZ",
			"PROCESSOR_CHIPS", "PROCESSOR_CORES", "RPERF", "PROPERTY2", "PROPERTY3" };

	private WLEModelCatalog()
	{
	}

	public static synchronized WLEModelCatalog getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new WLEModelCatalog();
		}
		return m_instance;
	}

	public boolean isLoaded()
	{
		return m_loaded;
	}

	/**
	 * Reads the model catalog from the estimator served at host:port (the same server as the console)
	 * into KBS_SERVER_MODEL_CATALOG, in place of the rows of an earlier load (those with an RPERF), and
	 * then the catalog from there. RPERF is stored as RPERF:rperf:cpw.
	 */
	public synchronized void loadCatalog(String host, int port)
	{
		String url = WLE_PROTOCOL + host + ":" + port + WLE_CONTEXTROOT + "?mode=Catalog";
		m_logger.info(WLEModelCatalog.class, "Loading the model catalog from the estimator at " + url);
		InputStream in = null;
		try
		{
			in = new URL(url).openStream();
			NodeList models = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("Model");
			ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < models.getLength(); i++)
			{
				Element m = (Element) models.item(i);
				ArrayList<String> row = new ArrayList<String>();
				for (int c = 0; c < CATALOG_ATTRIBUTES.length; c++)
				{
					String v = m.getAttribute(CATALOG_ATTRIBUTES[c]).trim();
					// Blank attributes are stored as SQL nulls rather than empty strings.
					row.add(v.length() == 0 ? null : v);
				}
				// Folds cpw into the RPERF column: rperf "12.5" with no cpw gives
				// "RPERF:12.5:null", and no rperf gives "RPERF:0:…". A model with neither becomes
				// "RPERF:0:null", which readCatalog skips.
				row.set(7, "RPERF:" + (row.get(7) == null ? "0" : row.get(7)) + ":" + m.getAttribute("cpw").trim().replaceFirst("^$", "null"));
				rows.add(row);
			}
			DMAccessImpl dmAccess = DMAccessImpl.getInstance();
			// An empty reply leaves the table untouched, and a failed fetch throws before this
			// point, so the earlier load is kept in both cases.
			if (!rows.isEmpty())
			{
				// The current rated rows are saved first so they can be put back if the insert
				// fails.
				ArrayList<ArrayList<String>> previous = readCatalogRows(dmAccess);
				dmAccess.executeUpdate("delete from " + dmAccess.getSchema() + ".KBS_SERVER_MODEL_CATALOG where RPERF is not null");
				boolean inserted = false;
				try
				{
					dmAccess.executeInsertBatch("KBS_SERVER_MODEL_CATALOG", rows, new ArrayList<String>(Arrays.asList(CATALOG_COLUMNS)));
					inserted = true;
				}
				finally
				{
					// On a failed insert, any partly inserted rows are removed and the saved ones
					// restored before the exception reaches the catch below.
					if (!inserted)
					{
						dmAccess.executeUpdate("delete from " + dmAccess.getSchema() + ".KBS_SERVER_MODEL_CATALOG where RPERF is not null");
						if (!previous.isEmpty())
						{
							dmAccess.executeInsertBatch("KBS_SERVER_MODEL_CATALOG", previous, new ArrayList<String>(Arrays.asList(CATALOG_COLUMNS)));
						}
					}
				}
			}
			m_logger.info(WLEModelCatalog.class, rows.size() + " models read from the estimator");
		}
		catch (Exception e)
		{
			m_logger.error(WLEModelCatalog.class, "Model catalog could not be read from the estimator at " + url, e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		// Runs whether or not the fetch succeeded, so the in-memory list is reread from the table
		// in both cases.
		readCatalog();
	}

	private static ArrayList<ArrayList<String>> readCatalogRows(DMAccessImpl dmAccess) throws Exception
	{
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		DMResultSet dmRs = dmAccess.executeQueryGetResultSet("select MODEL_DESCRIPTION, VENDOR, MODEL, PROCESSOR, PROCESSOR_SPEED_MHZ, "
				+ "PROCESSOR_CHIPS, PROCESSOR_CORES, RPERF, PROPERTY2, PROPERTY3 from " + dmAccess.getSchema()
				+ ".KBS_SERVER_MODEL_CATALOG where RPERF is not null");
		try
		{
			if (dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				while (rs.next())
				{
					ArrayList<String> row = new ArrayList<String>();
					// Reads the columns in CATALOG_COLUMNS order, so the saved rows can be
					// reinserted with the same column list.
					for (int c = 1; c <= CATALOG_COLUMNS.length; c++)
					{
						row.add(rs.getString(c));
					}
					rows.add(row);
				}
			}
		}
		finally
		{
			if (dmRs != null)
			{
				dmRs.close();
			}
		}
		return rows;
	}

	private synchronized void readCatalog()
	{
		List<String[]> models = new ArrayList<String[]>();
		DMResultSet dmRs = null;
		try
		{
			DMAccessImpl dmAccess = DMAccessImpl.getInstance();
			// Skips rows whose RPERF is empty or carries neither rating.
			String query = "select MODEL, PROCESSOR_SPEED_MHZ, PROCESSOR_CORES, MODEL_DESCRIPTION from " + dmAccess.getSchema()
					+ ".KBS_SERVER_MODEL_CATALOG where RPERF is not null and RPERF not in ('RPERF:0:null','')";
			dmRs = dmAccess.executeQueryGetResultSet(query);
			if (dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				while (rs.next())
				{
					models.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
				}
			}
			// The list and the flag are set only after a complete read; an exception leaves the
			// previous list in use.
			m_models = models;
			m_loaded = !models.isEmpty();
			m_logger.info(WLEModelCatalog.class, "Model catalog loaded: " + models.size() + " models");
		}
		catch (Exception e)
		{
			m_logger.error(WLEModelCatalog.class, "Model catalog could not be loaded", e);
		}
		finally
		{
			if (dmRs != null)
			{
				dmRs.close();
			}
		}
	}

	/**
	 * The description of the catalog model of that name with that many cores whose speed is
	 * nearest to the given one; null when the catalog has no such model.
	 */
	public String getPowerDesiredHumanModel(String model, double speed, double cores)
	{
		if (!m_loaded)
		{
			readCatalog();
		}
		String found = null;
		double bestDiff = Double.MAX_VALUE;
		for (String[] m : m_models)
		{
			// A row qualifies only if its model matches, ignoring case and surrounding blanks, and
			// its core count equals cores as a number, so "12" and "12.0" both match 12.
			if (m[0] == null || !m[0].trim().equalsIgnoreCase(model.trim()) || m[2] == null
					|| Double.parseDouble(m[2].trim()) != cores)
			{
				continue;
			}
			// The nearest speed wins, and ties keep the earlier row. A row without a speed gets a
			// huge gap, so it is kept only when no matching row has a speed. For example, speed
			// 3500 against rows at 3520 and 3300 gives gaps of 20 and 200 and picks 3520.
			double diff = (m[1] == null) ? Double.MAX_VALUE / 2 : Math.abs(Double.parseDouble(m[1].trim()) - speed);
			if (diff < bestDiff)
			{
				bestDiff = diff;
				// A blank description falls back to the model code itself.
				found = (m[3] == null || m[3].trim().length() == 0) ? m[0] : m[3];
			}
		}
		return found;
	}

	/**
	 * Reloads the catalog and writes each physical server's human-readable model into its
	 * MODEL_NAME, as after a data load.
	 */
	public static void updatePSHumanReadableModel()
	{
		WLEModelCatalog catalog = getInstance();
		catalog.readCatalog();
		DMResultSet dmRs = null;
		try
		{
			DMAccessImpl dmAccess = DMAccessImpl.getInstance();
			String table = dmAccess.getSchema() + ".CFG_PHYSICAL_SERVER";
			dmRs = dmAccess.executeQueryGetResultSet("select PHYSICAL_SERVER_PK, MODEL, CPU_SPEED, CPU_CORES_INSTALLED from " + table);
			List<String[]> updates = new ArrayList<String[]>();
			if (dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				while (rs.next())
				{
					String model = rs.getString(2);
					double speed = rs.getDouble(3);
					double cores = rs.getDouble(4);
					// Servers without a model, speed or core count are skipped and keep their
					// MODEL_NAME, as do servers with no match.
					if (model == null || model.trim().length() == 0 || speed <= 0.0 || cores <= 0.0)
					{
						continue;
					}
					String name = catalog.getPowerDesiredHumanModel(model, speed, cores);
					if (name != null)
					{
						updates.add(new String[] { name, rs.getString(1) });
					}
				}
			}
			// Updates run only after the whole result set has been read, one statement per matched
			// server.
			for (String[] u : updates)
			{
				dmAccess.executeUpdate(new StringBuilder("update " + table + " set MODEL_NAME = ? where PHYSICAL_SERVER_PK = ?"),
						new String[] { u[0] }, new String[] { u[1] }, null);
			}
			m_logger.info(WLEModelCatalog.class, "Human-readable model updated for " + updates.size() + " servers");
		}
		catch (Exception e)
		{
			m_logger.error(WLEModelCatalog.class, "Human-readable models could not be updated", e);
		}
		finally
		{
			if (dmRs != null)
			{
				dmRs.close();
			}
		}
	}
}
