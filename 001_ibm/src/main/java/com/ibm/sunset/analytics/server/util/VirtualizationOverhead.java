/*
 * Loads every row of the KBS_VIRTUALIZATION_OVERHEAD table into a static list, then picks the row
 * that best fits a hypervisor type, version and core count. init fills the list and is run once by
 * the lazily created singleton. getOverhead then filters the list in stages: first by core range,
 * then by the longest shared type prefix, then by the longest shared version prefix. Among the
 * survivors it picks the entry with the fewest characters left unmatched. All matching ignores
 * spaces and letter case.
 */
package com.ibm.sunset.analytics.server.util;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* Loads the virtualization overhead table and looks up matching entries */
public class VirtualizationOverhead {

	/**
	 * Created only through getInstance, so the table is loaded once unless init is called again
	 * directly.
	 */
	protected static VirtualizationOverhead m_VirtualizationOverhead = null;

	/**
	 * Replaced with a new list on each init call. getOverhead reads it without locking.
	 */
	protected static List<VirtualizationOverheadEntry> m_VirtualizationOverheadTable;

	/**
	 * May stay null if the static block fails. init then retries getting the instance.
	 */
	private static IDMAccess m_dmAccess;

	/**
	 * TADfDC Logger reference
	 */
	private static TADfDCLogger m_logger = TADfDCLogger
			.getLogger("Analytics");

	// We will get the IDMAccess instance of type DMAccessImpl
	static {

		// Errors here are only logged, so class loading still succeeds, and the failure shows up
		// again when init runs.
		try {
			m_dmAccess = DMAccessImpl.getInstance();
		} catch (TADfDCDBException ex) {
			m_logger.error(VirtualizationOverhead.class, AnalyticsInternationalization.displayValue("CTGCP0123E"),
					ex);
		} catch (TADfDCConfigurationException ex) {
			m_logger.error(VirtualizationOverhead.class, AnalyticsInternationalization.displayValue("CTGCP0123E"),
					ex);
		}
	}

	private VirtualizationOverhead() throws TADfDCApiException {
		try {
			// A configuration failure from init is rewrapped with its code, message and data, so
			// callers handle only TADfDCApiException.
			init();
		} catch (TADfDCConfigurationException ex) {
			throw new TADfDCApiException(ex.getErrorCode(), ex.getMessage(), ex,
					ex.getData());
		}

	}

	/**
	 * Rebuilds the table from scratch, one entry per row. Each row gives type and version strings
	 * with all spaces removed, with a NULL column becoming an empty string, plus seven integer
	 * columns in query order.
	 */
	public static void init() throws TADfDCConfigurationException,
			TADfDCApiException {
		m_VirtualizationOverheadTable = new ArrayList<VirtualizationOverheadEntry>();

		String Hypervisor_Type = "Hypervisor_Type";
		String Hypervisor_Version = "Hypervisor_Version";
		String CPU_Cores_Range_Lower = "CPU_Cores_Range_Lower";
		String CPU_Cores_Range_Upper = "CPU_Cores_Range_Upper";
		String Percentage_CPU_Overhead = "Percentage_CPU_Overhead";
		String Percentage_Memory_Overhead = "Percentage_Memory_Overhead";
		String Percentage_Network_Overhead = "Percentage_Network_Overhead";
		String Percentage_Internal_Disk_Overhead = "Percentage_Internal_Disk_Overhead";
		String Percentage_Disk_IO_Overhead = "Percentage_Disk_IO_Overhead";

		String TableName = "KBS_VIRTUALIZATION_OVERHEAD";

		// Constructing query

		StringBuffer strQuery = new StringBuffer();
		strQuery.append("SELECT ");
		strQuery.append(Hypervisor_Type);
		strQuery.append(", ");
		strQuery.append(Hypervisor_Version);
		strQuery.append(", ");
		strQuery.append(CPU_Cores_Range_Lower);
		strQuery.append(", ");
		strQuery.append(CPU_Cores_Range_Upper);
		strQuery.append(", ");
		strQuery.append(Percentage_CPU_Overhead);
		strQuery.append(", ");
		strQuery.append(Percentage_Memory_Overhead);
		strQuery.append(", ");
		strQuery.append(Percentage_Network_Overhead);
		strQuery.append(", ");
		strQuery.append(Percentage_Internal_Disk_Overhead);
		strQuery.append(", ");
		strQuery.append(Percentage_Disk_IO_Overhead);

		strQuery.append(" FROM ");

		strQuery.append(TableName);

		// executing query obtained above

		m_logger.debug(VirtualizationOverhead.class, "### executing query :: "
				+ strQuery.toString());

		VirtualizationOverheadEntry virtualizationOverheadEntry = null;

		DMResultSet dmRs = null;

		try {
			if (m_dmAccess == null) {
				// Retries the lookup that the static block may have failed. Its configuration
				// exception is not caught below, so it escapes to the caller.
				m_dmAccess = DMAccessImpl.getInstance();
			}
			dmRs = m_dmAccess.executeQueryGetResultSet(strQuery.toString());

			if (dmRs != null) {
				ResultSet rs = dmRs.getResultSet();

				while (rs.next()) {

					virtualizationOverheadEntry = new VirtualizationOverheadEntry();
					// storing the column values of the result set in the entry

					String hypervisorType = "";

					// Stripping spaces here and from the query strings in getOverhead lets "
					// vmware esx" and "vmwareesx" compare equal.
					if (rs.getString(1) != null)
						hypervisorType = rs.getString(1).replaceAll(" ", ""); // replace
																				// all
																				// spaces

					String hypervisorVersion = "";

					if (rs.getString(2) != null)
						hypervisorVersion = rs.getString(2).replaceAll(" ",
								"");

					virtualizationOverheadEntry.setHypervisorType(hypervisorType);

					virtualizationOverheadEntry
							.setHypervisorVersion(hypervisorVersion);

					// The column indexes 3 to 9 must follow the column order in the SELECT built
					// above.
					virtualizationOverheadEntry.setCpu_cores_Range_Lower(rs
							.getInt(3));

					virtualizationOverheadEntry.setCpu_cores_Range_Upper(rs
							.getInt(4));

					virtualizationOverheadEntry
							.setPercentageCPUOverhead(rs.getInt(5));

					virtualizationOverheadEntry
							.setPercentageMemoryOverhead(rs.getInt(6));

					virtualizationOverheadEntry
							.setPercentageNetworkOverhead(rs.getInt(7));

					virtualizationOverheadEntry
							.setPercentageInternalDiskOverhead(rs.getInt(8));

					virtualizationOverheadEntry
							.setPercentageDiskIOOverhead(rs.getInt(9));

					m_VirtualizationOverheadTable
							.add(virtualizationOverheadEntry);
				}
			}
		} catch (TADfDCDBException ex) {

			m_logger.error(VirtualizationOverhead.class,
					"Error while loading benchmark table USER_DEFINED_BENCHMARK",
					ex);
			throw new TADfDCApiException("CTGCP0123E", AnalyticsInternationalization.displayValue("CTGCP0123E"),
					ex);
		} catch (SQLException e) {

			m_logger.error(VirtualizationOverhead.class,
					"Error while loading benchmark table USER_DEFINED_BENCHMARK",
					e);
			throw new TADfDCApiException("CTGCP0123E", AnalyticsInternationalization.displayValue("CTGCP0123E"),
					e);
		} finally {
			// Closes the result set on both success and failure, after any exception has been
			// wrapped.
			if (dmRs != null)
				dmRs.close();
		}

		// Debugging
		m_logger.info(VirtualizationOverhead.class,
				"Loading Virtualization overhead table");
		// Logs each loaded row through VirtualizationOverheadEntry.toString.
		for (Iterator<VirtualizationOverheadEntry> iterator = m_VirtualizationOverheadTable
				.iterator(); iterator.hasNext();) {

			VirtualizationOverheadEntry entry = iterator.next();
			m_logger.info(VirtualizationOverhead.class, entry.toString());
		}
	}

	public static synchronized VirtualizationOverhead getInstance()
			throws TADfDCApiException {
		if (m_VirtualizationOverhead == null) {
			m_VirtualizationOverhead = new VirtualizationOverhead();
		}
		return m_VirtualizationOverhead;
	}

	/**
	 * Returns null when no core range contains ncores, when hypervisorType is null or empty, or
	 * when no entry shares even the first type character. If a version is given, the version stage
	 * is used. Otherwise the best type match is returned.
	 */
	public VirtualizationOverheadEntry getOverhead(String hypervisorType,
			String hypervisorVersion, int ncores) throws TADfDCApiException {

		List<VirtualizationOverheadEntry> matchingCoresEntries = new ArrayList<VirtualizationOverheadEntry>();

		VirtualizationOverheadEntry matchingVirtualizationOverheadEntry = null;

		// Selecting data elements that matches the user query
		for (Iterator<VirtualizationOverheadEntry> iterator = m_VirtualizationOverheadTable
				.iterator(); iterator.hasNext();) {

			VirtualizationOverheadEntry entry = iterator.next();

			// Comparing Number of CPU cores
			if (entry.getCpu_cores_Range_Lower() <= ncores
					&& entry.getCpu_cores_Range_Upper() >= ncores) {
				matchingCoresEntries.add(entry);
			}

		}

		// Comparing Hypervisor type
		List<VirtualizationOverheadEntry> matchingHypervisorTypeEntries = new ArrayList<VirtualizationOverheadEntry>();

		if (hypervisorType != null
				&& !hypervisorType.equalsIgnoreCase("")) {

			hypervisorType = hypervisorType.replaceAll(" ", "");

			// Starting at 1 drops entries that share no leading character with the requested type.
			// Entries sharing the longest prefix found so far are kept together.
			int longestPrefix = 1;

			for (Iterator<VirtualizationOverheadEntry> iterator = matchingCoresEntries
					.iterator(); iterator.hasNext();) {
				VirtualizationOverheadEntry entry = iterator.next();

				int prefixLength = VirtualizationOverhead.sharedPrefixLength(
						entry.getHypervisorType(), hypervisorType);
				// Example: for input "vmwareesx", entries "vmwareesxi" (shared 9) and "vmwareesx"
				// (shared 9) both survive, while "vmware" (shared 6) is cleared out.
				if (prefixLength == longestPrefix) {
					matchingHypervisorTypeEntries.add(entry);

				} else if (prefixLength > longestPrefix) {
					matchingHypervisorTypeEntries.clear();
					longestPrefix = prefixLength;
					matchingHypervisorTypeEntries.add(entry);
				}

			}
		}

		// Comparing Hypervisor version

		List<VirtualizationOverheadEntry> matchingHypervisorVersionEntries = new ArrayList<VirtualizationOverheadEntry>();

		if (hypervisorVersion != null
				&& !hypervisorVersion.equalsIgnoreCase("")) {

			hypervisorVersion = hypervisorVersion.replaceAll(" ", "");

			// Starting at 0 means that, among type matches, the entries sharing the longest
			// version prefix survive even when that length is 0. So this list is non-empty
			// whenever the type list is non-empty and a version was given.
			int longestPrefix = 0;

			for (Iterator<VirtualizationOverheadEntry> iterator = matchingHypervisorTypeEntries
					.iterator(); iterator.hasNext();) {
				VirtualizationOverheadEntry entry = iterator.next();

				int prefixLength = VirtualizationOverhead.sharedPrefixLength(
						entry.getHypervisorVersion(), hypervisorVersion);
				if (prefixLength == longestPrefix) {
					matchingHypervisorVersionEntries.add(entry);

				} else if (prefixLength > longestPrefix) {
					matchingHypervisorVersionEntries.clear();
					longestPrefix = prefixLength;
					matchingHypervisorVersionEntries.add(entry);
				}

			}
		}

		// ****** Choosing Hypervisor Entry ****** //

		// We prefer the closest match on version, otherwise the closest type

		// Version Match if not empty
		if (matchingHypervisorVersionEntries.size() > 0) {

			// Because the version list is drawn from the type matches, choosing on version still
			// respects the type filter.
			matchingVirtualizationOverheadEntry = getClosestHypervisorVersionMatch(
					matchingHypervisorVersionEntries, hypervisorVersion);

		} else if (matchingHypervisorTypeEntries.size() > 0) {

			matchingVirtualizationOverheadEntry = getClosestHypervisorTypeMatch(
					matchingHypervisorTypeEntries, hypervisorType);
		}
		// else returns null

		return matchingVirtualizationOverheadEntry;
	}

	// This function compares the Hypervisor Version field
	// Finds the hypervisor which has the closest match and returns that entry
	private VirtualizationOverheadEntry getClosestHypervisorVersionMatch(
			List<VirtualizationOverheadEntry> matchingEntries, String input) {

		// Score = entry length − shared prefix, the count of unmatched entry characters, and lower
		// is better. The strict comparison keeps the first entry on ties. Example: for input
		// "5.1", entry "5.1" scores 0 and "5.1.2" scores 2, so "5.1" is chosen.
		int minScore = 9999;

		int longestPrefix;

		VirtualizationOverheadEntry matchingVirtualizationOverheadEntry = null;

		// Finds the shared prefix length

		for (Iterator<VirtualizationOverheadEntry> iterator = matchingEntries
				.iterator(); iterator.hasNext();) {
			VirtualizationOverheadEntry entry = iterator.next();

			longestPrefix = VirtualizationOverhead.sharedPrefixLength(
					entry.getHypervisorVersion(), input);

			int score = entry.getHypervisorVersion().length() - longestPrefix;

			if (minScore > score) {
				matchingVirtualizationOverheadEntry = entry;
				minScore = score;
			}

		}
		return matchingVirtualizationOverheadEntry;

	}

	// This function compares the Hypervisor Type field
	// Finds the hypervisor which has the closest match and returns that entry
	private VirtualizationOverheadEntry getClosestHypervisorTypeMatch(
			List<VirtualizationOverheadEntry> matchingEntries, String input) {

		// Same scoring on the type string: every survivor shares the same prefix length, so the
		// shortest type string wins. Example: for input "vmwareesx", "vmwareesx" scores 0 and
		// beats "vmwareesxi", which scores 1.
		int minScore = 9999;

		int longestPrefix;

		VirtualizationOverheadEntry matchingVirtualizationOverheadEntry = null;

		// Finds the shared prefix length

		for (Iterator<VirtualizationOverheadEntry> iterator = matchingEntries
				.iterator(); iterator.hasNext();) {
			VirtualizationOverheadEntry entry = iterator.next();

			longestPrefix = VirtualizationOverhead.sharedPrefixLength(
					entry.getHypervisorType(), input);

			int score = entry.getHypervisorType().length() - longestPrefix;

			if (minScore > score) {
				matchingVirtualizationOverheadEntry = entry;
				minScore = score;
			}

		}
		return matchingVirtualizationOverheadEntry;

	}

	/**
	 * This function finds the shared prefix length of input strings 'a' and 'b'
	 * 'a' is the string from Entries 'b' is the string from user query
	 */
	public static int sharedPrefixLength(String a, String b) {

		// Compares at most the shorter length, one character at a time and case-insensitively. It
		// returns the index of the first difference, or the shorter length. Example: "ESX5" and
		// "esx4" give 3. Entries loaded by init never hold null strings.
		int end = Math.min(a.length(), b.length());

		for (int i = 0; i < end; i++) {
			String aChar = "" + a.charAt(i);
			String bChar = "" + b.charAt(i);

			if (!aChar.equalsIgnoreCase(bChar))
				return i;
		}
		return end;

	}

	// Main Function
	public static void main(String[] args) throws Exception {

		// Builds the instance directly and queries with a leading space, which getOverhead removes
		// before matching.
		VirtualizationOverhead ov = new VirtualizationOverhead();
		System.out.println(ov.getOverhead(" vmwareesx", "5", 2));
	}

}
