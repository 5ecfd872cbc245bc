/*
 * Matches a physical server's vendor, model, processor description and core count against
 * benchmark rows, and writes the chosen rating to the ANL_MATCHED_SERVER_CATALOG table. The rows
 * come from a custom table and a SPEC table, which are loaded into static structures when the
 * class is first initialized. Each table is keyed by its processor description with spaces removed
 * and lowercased. findBenchmarkData either computes a raw capacity or calls searchEx, which keeps
 * a custom result only on an exact match and otherwise runs the SPEC search; that search yields an
 * exact match, an aggregate of core-matching rows rated by their spread, or a rating interpolated
 * from rows with other core counts. The rows behind a result are kept in a static list read
 * through getMatchedEntries, and updateCatalog inserts or updates the catalog row and commits.
 */
package com.ibm.sunset.analytics.server.mapper;

import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.TADfDCDBException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class is used to update the Sunset Analytics catalog table ANL_MATCHED_SERVER_CATALOG
 * and to search through the user defined and custom benchmark data to identify if a system
 * has a matching benchmark value.
 */
public class UserDefinedMapper implements IMapper{
	/**
	 * Module name used to obtain the shared logger below.
	 */
	public static final String MODULE_USER_DEFINED_MAPPER = "Analytics";
	/**
	 * Confidence texts stored on returned BenchmarkData; searchEx compares a custom result against
	 * the exact-match text to decide whether to keep it.
	 */
	public static final String BENCHMARK_MATCH_EXACT = "EXACT MATCH";
	public static final String BENCHMARK_MATCH_FAILED = "NO MATCH IN SYSTEM NAME";
	/**
	 * The partial texts say which of vendor and model failed for a SPEC row whose architecture and
	 * core count still matched; the vendor-and-model text is used when both fail.
	 */
	public static final String BENCHMARK_MATCH_PARTIAL_VENDOR = "PARTIAL MATCH - VENDOR MISMATCH";
	public static final String BENCHMARK_MATCH_PARTIAL_MODEL = "PARTIAL MATCH - MODEL MISMATCH";
	public static final String BENCHMARK_MATCH_PARTIAL_VENDOR_MODEL = "PARTIAL MATCH - VENDOR MODEL MISMATCH";

	protected static TADfDCLogger m_logger = TADfDCLogger.getLogger(MODULE_USER_DEFINED_MAPPER);
	/**
	 * Read by findBenchmarkData for the BENCHMARK property.
	 */
	private static AnalyticsPropertyConfig m_analyticsConfig;
	/**
	 * Shared data-access object; both loaders fetch it again if it is still null.
	 */
	private static IDMAccess m_dmAccess;
	/**
	 * SPEC rows by normalized processor description; when two rows share a key, the later row
	 * replaces the earlier one here.
	 */
	private static Hashtable<String, BenchmarkData> m_specSystems;
	/**
	 * Every loaded SPEC row in load order, including rows whose key was later taken by another
	 * row; searchSPECBenchmarks reads cores and ratings from here through the index map.
	 */
	private static List<BenchmarkData> m_benchmarkTable;
	/**
	 * Position in m_benchmarkTable of the last row stored under each key, so a lookup through it
	 * reaches the same row that m_specSystems holds for that key.
	 */
	private static Hashtable<String, Integer> m_benchmarkTableIndex;
	/**
	 * Static, so all instances share one list, and each constructor call swaps in a new empty one.
	 * searchSPECBenchmarks clears it at its start, while searchCustomBenchmarks replaces its
	 * contents only on an exact match.
	 */
	private static List<String> m_matchedEntries;

	/**
	 * Custom counterparts of the three SPEC structures, filled by loadCustomBenchmark with the
	 * same key rule.
	 */
	private static Hashtable<String, BenchmarkData> m_customSPECSystems;
	private static Hashtable<String, Integer> m_customBenchmarkTableIndex;
	private static List<BenchmarkData> m_customBenchmarkTable;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	static {
		// Runs once, when the class is initialized. Custom rows load first inside their own try,
		// so a failure there is logged and the SPEC rows are still loaded. A failure in getting
		// the access objects or in loadBenchmark is only logged, and no exception leaves the
		// initializer.
		try
		{
			m_dmAccess = DMAccessImpl.getInstance();
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
			try
			{
				loadCustomBenchmark();
			} catch (TADfDCApiException e)
			{
				m_logger.error(UserDefinedMapper.class, AnalyticsInternationalization
						.displayValue("CTGCP0044E"), e);
			}
			loadBenchmark();
		} catch (TADfDCApiException e)
		{
			m_logger.error(UserDefinedMapper.class, AnalyticsInternationalization
					.displayValue("CTGCP0044E"), e);
		} catch (TADfDCConfigurationException e)
		{
			m_logger.error(UserDefinedMapper.class, AnalyticsInternationalization
					.displayValue("CTGCP0044E"), e);
		} catch (TADfDCDBException e){
			m_logger.error(UserDefinedMapper.class, AnalyticsInternationalization
					.displayValue("CTGCP0044E"), e);
		}

	};


	/**
	 * Keeps the default thresholds declared at the end of the class.
	 */
	public UserDefinedMapper()
	{
		m_matchedEntries=new ArrayList<String>();
	}


	/**
	 * Field initializers run before this body, so these arguments replace the defaults. max_cores
	 * also sizes the per-core arrays used for interpolation, and max_Rating is the start value for
	 * the minimum-rating searches.
	 */
	public UserDefinedMapper(int t_dev_lo, int t_dev_hi, int max_cores, float max_Rating)
	throws TADfDCApiException
	{
		tDevlo = t_dev_lo;
		tDevhi = t_dev_hi;
		maxCoresAllowed = max_cores;
		maxRatingAllowed = max_Rating;
		m_matchedEntries=new ArrayList<String>();
	}



	/**
	 * This method is to load the Benchmark data into special data the structures for
	 * quick searching
	 */
	public static void  loadBenchmark()
	throws TADfDCApiException, TADfDCConfigurationException 
	{
		// New structures are assigned before the query runs, so a reload drops every earlier row;
		// if the query fails, they hold only the rows read before the failure.
		m_specSystems = new Hashtable<String, BenchmarkData>();
		m_benchmarkTableIndex = new Hashtable<String, Integer>();
		m_benchmarkTable= new ArrayList<BenchmarkData>();
		StringBuffer strQuery = new StringBuffer();
		strQuery.append("SELECT ");
		strQuery.append("USER_DEFINED_BENCHMARK_PK").append(", ");
		strQuery.append("CPU_BENCHMARK_CAPACITY").append(", ");
		strQuery.append("PROCESSOR").append(", ");
		strQuery.append("PROCESSOR_CHIPS").append(", ");
		strQuery.append("PROCESSOR_CORES").append(", ");
		strQuery.append("PROCESSOR_SPEED_MHZ").append(", ");
		strQuery.append("VENDOR").append(", ");
		strQuery.append("MODEL");
		strQuery.append(" FROM ");
		strQuery.append("USER_DEFINED_BENCHMARK");

		m_logger.debug(UserDefinedMapper.class, "### executing query :: " + strQuery.toString());
		BenchmarkData bd = null;
		DMResultSet dmRs = null;
		try{
			if(m_dmAccess == null)
			{
				m_dmAccess = DMAccessImpl.getInstance();
			}
			dmRs = m_dmAccess.executeQueryGetResultSet(strQuery.toString());
			if(dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();

				// Column positions follow the SELECT list above; PROCESSOR_CORES is read as text
				// and converted to an Integer.
				while(rs.next()){
					bd = new BenchmarkData();
					bd.setPrimaryKey(String.valueOf(rs.getInt(1)));
					bd.setCpuBenchmarkCapacity(rs.getFloat(2));
					bd.setArchitecture(rs.getString(3));
					bd.setProcessorChips(rs.getString(4));
					bd.setProcessorCores(new Integer(rs.getString(5)));
					bd.setProcessorSpeedMHZ(rs.getString(6));
					bd.setVendor(rs.getString(7));
					bd.setModel(rs.getString(8));

					// Rows without a vendor or model are dropped before indexing, so neither the
					// SPEC table nor its maps contain them.
					if (bd.getVendor() == null || bd.getModel() == null)
					{
						m_logger.debug(UserDefinedMapper.class,"Skipping the record as either Vendor Name or model is null ");
						continue;
					}

					m_benchmarkTable.add(bd);
					// Key rule: "Intel Xeon E5-2690" becomes "intelxeone5-2690". The index entry
					// points at the row just appended, which is size minus one.
					String s1 = bd.getArchitecture().replaceAll(" ", "").toLowerCase();
					m_benchmarkTableIndex.put(s1, new Integer(m_benchmarkTable.size() - 1));
					m_specSystems.put(s1, bd);
				}
			}
		} catch (TADfDCDBException e)
		{
			m_logger.error(UserDefinedMapper.class, "Error while loading benchmark table USER_DEFINED_BENCHMARK", e);
			// A database error with code CTGCP0171E keeps its own code and message; any other
			// database or SQL error is rethrown under the CTGCP0044E message.
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) 
			{
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			}
			throw new TADfDCApiException("CTGCP0044E",
					AnalyticsInternationalization.displayValue("CTGCP0044E"), e);
		} catch (SQLException e)
		{
			m_logger.error(UserDefinedMapper.class, "Error while loading benchmark table USER_DEFINED_BENCHMARK", e);
			throw new TADfDCApiException("CTGCP0044E",
					AnalyticsInternationalization.displayValue("CTGCP0044E"), e);
		}finally {
			// Closes the result set whether loading succeeded or failed.
			if (dmRs != null)
				dmRs.close();
		}
	}

	/**
	 * Works like loadBenchmark but reads CUSTOM_USER_DEFINED_BENCHMARK and keeps rows whose vendor
	 * or model is null; searchCustomBenchmarks skips rows with a null vendor itself.
	 */
	public static void  loadCustomBenchmark()
	throws TADfDCApiException, TADfDCConfigurationException 
	{
		m_customSPECSystems = new Hashtable<String, BenchmarkData>();
		m_customBenchmarkTableIndex = new Hashtable<String, Integer>();
		m_customBenchmarkTable= new ArrayList<BenchmarkData>();
		StringBuffer strQuery = new StringBuffer();
		strQuery.append("SELECT ");
		strQuery.append("USER_DEFINED_BENCHMARK_PK").append(", ");
		strQuery.append("CPU_BENCHMARK_CAPACITY").append(", ");
		strQuery.append("PROCESSOR").append(", ");
		strQuery.append("PROCESSOR_CHIPS").append(", ");
		strQuery.append("PROCESSOR_CORES").append(", ");
		strQuery.append("PROCESSOR_SPEED_MHZ").append(", ");
		strQuery.append("VENDOR").append(", ");
		strQuery.append("MODEL");
		strQuery.append(" FROM ");
		strQuery.append("CUSTOM_USER_DEFINED_BENCHMARK");

		m_logger.debug(UserDefinedMapper.class, "### executing query :: " + strQuery.toString());
		BenchmarkData bd = null;
		DMResultSet dmRs = null;
		try{
			if(m_dmAccess == null)
			{
				m_dmAccess = DMAccessImpl.getInstance();
			}
			dmRs = m_dmAccess.executeQueryGetResultSet(strQuery.toString());
			if(dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();

				while(rs.next()){
					bd = new BenchmarkData();
					bd.setPrimaryKey(String.valueOf(rs.getInt(1)));
					bd.setCpuBenchmarkCapacity(rs.getFloat(2));
					bd.setArchitecture(rs.getString(3));
					bd.setProcessorChips(rs.getString(4));
					bd.setProcessorCores(new Integer(rs.getString(5)));
					bd.setProcessorSpeedMHZ(rs.getString(6));
					bd.setVendor(rs.getString(7));
					bd.setModel(rs.getString(8));

					m_customBenchmarkTable.add(bd);
					String s1 = bd.getArchitecture().replaceAll(" ", "").toLowerCase();
					m_customBenchmarkTableIndex.put(s1, new Integer(m_customBenchmarkTable.size() - 1));
					m_customSPECSystems.put(s1, bd);
				}
			}
		} catch (TADfDCDBException e)
		{
			m_logger.error(UserDefinedMapper.class, "Error while loading custom benchmark table CUSTOM_USER_DEFINED_BENCHMARK", e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) 
			{
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			}
			throw new TADfDCApiException("CTGCP0044E",
					AnalyticsInternationalization.displayValue("CTGCP0044E"), e);
		} catch (SQLException e)
		{
			m_logger.error(UserDefinedMapper.class, "Error while loading custom benchmark table CUSTOM_USER_DEFINED_BENCHMARK", e);
			throw new TADfDCApiException("CTGCP0044E",
					AnalyticsInternationalization.displayValue("CTGCP0044E"), e);
		}finally {
			if (dmRs != null)
				dmRs.close();
		}
	}
	/**
	 * Search for a benchmark matching the physical server: the custom benchmarks are
	 * searched first and used if they give an exact match, otherwise the SPEC benchmarks
	 * are searched.
	 * 
	 * @param	psDetails Physical Server Details
	 *
	 * @return  benchmark data object
	 */
	public BenchmarkData searchEx(PhysicalServerDetails psDetails)
	{
		m_logger.debug(UserDefinedMapper.class, "Physical Server Details: \t"
				+ "Hostname: " + psDetails.getHostName() + "\t"
				+ "Vendor: " + psDetails.getVendor() + "\t"
				+ "Model: " + psDetails.getModel() + "\t"
				+ "Architecture: " + psDetails.getArchitecture() + "\t"
				+ "Cores: " + psDetails.getNumCpus());
		
		//Search benchmark data for a match
		
		BenchmarkData result = searchCustomBenchmarks(psDetails);
		
		
		// The custom result is used only when it is an exact match. A no-match or null result
		// falls through to the SPEC search, which repeats the input checks and so also returns
		// null for the same invalid input.
		if(result != null && result.getConfidenece().equals("EXACT MATCH"))
			return result;
		else{
			return searchSPECBenchmarks(psDetails);
		}
	}
	
	/**
	 * Returns the first custom row, in Hashtable iteration order, that passes the vendor, model,
	 * architecture and exact core checks. If none passes, it returns a result with rating 0 and
	 * the no-match confidence. It returns null only when an input field fails the checks below.
	 */
	public BenchmarkData searchCustomBenchmarks(PhysicalServerDetails psDetails)
	{
		m_logger.info(UserDefinedMapper.class, "Searching the custom benchmarks data...");

		if (psDetails == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server details.");
			return null;
		}

		String psVendor = psDetails.getVendor();
		if (psVendor == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server vendor.");
			return null;
		}

		String psModel = psDetails.getModel();
		if (psModel == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server model.");
			return null;
		}

		String psProcArch = psDetails.getArchitecture();
		if (psProcArch == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server processor architecture.");
			return null;
		}

		int nCores = psDetails.getNumCpus();
		if (nCores <= 0) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server processor cores.");
			return null;
		}
		
		String model = psModel;
		
		// Eliminate the serial number from model if any
		if (psVendor.contains("IBM") && psModel.endsWith("]-") && psModel.contains("-["))
		{
			m_logger.debug(UserDefinedMapper.class, "Eliminating serial number from model: " + psModel);
			// For IBM vendors, a model ending in a "-[...]-" serial suffix is cut at its first
			// "-[", so "Model 7 -[A1]-" becomes "Model 7 ".
			model = psModel.substring(0, psModel.indexOf("-["));
		}
		
		// Splits on single whitespace characters and drops trailing empty strings. A blank model
		// gives one empty word, which every benchmark model contains, so it scores 100.
		String[] psModelSplit = model.split("\\s");
		// The result carries the server's own architecture and core count, not those of the
		// benchmark row.
		BenchmarkData result = new BenchmarkData();
		result.setArchitecture(psProcArch);
		result.setProcessorCores(nCores);

		//Parse the processor architecture description and create a set of unique tokens

		String lproc = new String(psProcArch.toLowerCase());

		// Normalization example: "Intel(R) Xeon(R) CPU E5-2690 @ 2.90GHz" ends as "intel xeon
		// e5-2690 2.90ghz", giving the tokens intel, xeon, e5-2690 and 2.90ghz.
		lproc = lproc.replaceAll("\\(r\\)","");
		lproc = lproc.replaceAll("\\(tm\\)","");
		lproc = lproc.replaceAll("@","");
		lproc = lproc.replaceAll("cpu","");
		lproc = lproc.replaceAll("processor","");
		// Each pair of spaces left by the removals collapses to one; StringTokenizer skips any
		// remaining runs of spaces as well.
		lproc = lproc.replaceAll("(  )+", " ");	
		StringTokenizer st_proc = new StringTokenizer(lproc, " ");

		// As a set, a word repeated in the description counts once in the architecture score.
		HashSet<String> psProcArchStrings = new HashSet<String>();
		while (st_proc.hasMoreTokens())
		{
			String nextString = st_proc.nextToken();
			if (!nextString.equals(" "))
			{
				psProcArchStrings.add(nextString);
			}
		}

		//Now search for an exact match

		for (Map.Entry<String, BenchmarkData> entry : m_customSPECSystems.entrySet()) 
		{
			String systemName = entry.getKey();
			BenchmarkData bmData = entry.getValue();
			String bmVendor = bmData.getVendor();
			String bmModel = bmData.getModel();

			// Custom rows may lack a vendor because loadCustomBenchmark keeps them, so they are
			// skipped here.
			if (bmVendor == null) continue;

			m_logger.debug(UserDefinedMapper.class, "Custom Benchmark Record: \t"
					+ "Vendor: " + bmVendor + "\t" 
					+ "Architecture: " + bmData.getArchitecture() + "\t"
					+ "Model: " + bmModel);

			// Only the first word of the benchmark vendor must occur in the server vendor: "IBM
			// Corporation" gives "IBM", which "IBM" contains.
			String[] bmVendorSplit = bmVendor.split("\\s");

			// Check if Vendor names match
			if (!psVendor.contains(bmVendorSplit[0]))
			{
				continue;
			}

			m_logger.debug(UserDefinedMapper.class, "Server vendor: " + psVendor 
					+ " matched with benchmark data: " + bmVendor);

			//Check model number matching among the words in the model field

			int total_words = 0 ;
			int matched_words = 0;
			for(int i = 0;i < psModelSplit.length; i++)
			{
				total_words += 1;
				if(bmModel.toLowerCase().contains(psModelSplit[i].toLowerCase()))
				{
					matched_words +=1;
				}
			}

			// Share of server model words found, case-insensitively, inside the benchmark model,
			// cut to a whole percent. Four of five words give 80 and pass; three of four give 75
			// and fail.
			int score = (int) (((float)matched_words/(float)total_words) * 100.0f);

			//If the match is less than 80 then it is a mismatch 	

			if (score < 80)
			{
				m_logger.debug(UserDefinedMapper.class, ": Model mismatch. Skipping current benchmark record.");
				continue;
			}

			m_logger.debug(UserDefinedMapper.class, "Server model: " + psModel
					+ " matched with benchmark data: " + bmModel );

			//See if all the words in the processor architecture field match

			score = 0;
			matched_words = 0;
			total_words = 0;

			for(Iterator<String> words = psProcArchStrings.iterator(); words.hasNext();)
			{
				total_words += 1;
				String proc_word = words.next();
				// The key has no spaces, so each token is tested as a substring of it. intel, xeon
				// and e5-2690 all lie inside "intelxeone5-2690", but an extra 2.90ghz token that
				// is absent drops the score to 75.
				if(systemName.contains(proc_word))
				{
					matched_words +=1;
				}
			}
			// With no tokens, 0/0 is NaN and the cast yields 0, so a description made only of
			// removed words never matches.
			score = (int)(((float)matched_words/(float)total_words) * 100);

			m_logger.debug(UserDefinedMapper.class, "Server architecture matches: " + score + "%" +
					" of benchmark record signature: " + systemName);

			if (score == 100)
			{
				// Now check if the number of cores match
				int index = m_customBenchmarkTableIndex.get(systemName).intValue() ; 

				// The core count must be equal; a row with the right architecture but another core
				// count is not used, and the search goes on.
				if(nCores == m_customBenchmarkTable.get(index).getProcessorCores())
				{
					// An exact custom match replaces the shared list with this single row.
					m_matchedEntries.clear();
					m_matchedEntries.add(m_customBenchmarkTable.get(index).getProcessorCores() + " cores, " + m_customBenchmarkTable.get(index).getArchitecture());
					result.setConfidenece(BENCHMARK_MATCH_EXACT);
					float rating = m_customBenchmarkTable.get(index).getCpuBenchmarkCapacity();
					result.setCpuBenchmarkCapacity(rating);
					m_logger.info(UserDefinedMapper.class, "Found a matching custom benchmark: " + rating);
					return result;
				}
			}
		}

		//If we fall through all the above steps, we have no match

		result.setCpuBenchmarkCapacity(0.0f);
		result.setConfidenece(BENCHMARK_MATCH_FAILED);
		m_logger.info(UserDefinedMapper.class, "No matching custom benchmark.");

		return result;
	}

	/**
	 * Same input checks and normalization as the custom search, but a vendor or model mismatch
	 * does not skip a row. Rows with a full architecture match are gathered and then rated by the
	 * stages below.
	 */
	public BenchmarkData searchSPECBenchmarks(PhysicalServerDetails psDetails)
	{
		m_logger.info(UserDefinedMapper.class, "Searching the SPEC benchmark data...");

		if (psDetails == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server details.");
			return null;
		}

		String psVendor = psDetails.getVendor();
		if (psVendor == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server vendor.");
			return null;
		}

		String psModel = psDetails.getModel();
		if (psModel == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server model.");
			return null;
		}

		String psProcArch = psDetails.getArchitecture();
		if (psProcArch == null) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server processor architecture.");
			return null;
		}

		int nCores = psDetails.getNumCpus();
		if (nCores <= 0) 
		{
			m_logger.error(UserDefinedMapper.class, "Invalid physical server processor cores.");
			return null;
		}
		
		String model = psModel;
		
		// Eliminate the serial number from model if any
		if (psVendor.contains("IBM") && psModel.endsWith("]-") && psModel.contains("-["))
		{
			m_logger.debug(UserDefinedMapper.class, "Eliminating serial number from model: " + psModel);
			model = psModel.substring(0, psModel.indexOf("-["));
		}
		
		String[] psModelSplit = model.split("\\s");
		BenchmarkData result = new BenchmarkData();
		result.setArchitecture(psProcArch);
		result.setProcessorCores(nCores);

		//Parse the processor architecture description and create a set of unique tokens
		m_matchedEntries.clear();

		String lproc = new String(psProcArch.toLowerCase());

		lproc = lproc.replaceAll("\\(r\\)","");
		lproc = lproc.replaceAll("\\(tm\\)","");
		lproc = lproc.replaceAll("@","");
		lproc = lproc.replaceAll("cpu","");
		lproc = lproc.replaceAll("processor","");
		lproc = lproc.replaceAll("(  )+", " ");	
		StringTokenizer st_proc = new StringTokenizer(lproc, " ");

		HashSet<String> psProcArchStrings = new HashSet<String>();
		while (st_proc.hasMoreTokens())
		{
			String nextString = st_proc.nextToken();
			if (!nextString.equals(" "))
			{
				psProcArchStrings.add(nextString);
			}
		}

		//Now search for an exact match
		int[][] matches = new int[m_benchmarkTable.size()][2];
		int numMatches = 0; /* keep count of matches */

		// Reset for each row, then set by the vendor check and widened by the model check.
		String bPartialStatus = null; /* status of matching vendor, model, processor architecture*/
		List<String> mEVendorModelStatus = new ArrayList<String>(); /* collect status of multiple matches where vendor or model do not match */

		for (Map.Entry<String, BenchmarkData> entry : m_specSystems.entrySet()) 
		{
			String systemName = entry.getKey();
			BenchmarkData bmData = entry.getValue();
			String bmVendor = bmData.getVendor();
			String bmModel = bmData.getModel();

			if (bmVendor == null || bmModel == null) continue;

			m_logger.debug(UserDefinedMapper.class, "System Name: " + systemName +
					"\nBenchmark data: \t" + "Vendor: " + bmVendor + "\t"
					+ "Architecture: " + bmData.getArchitecture() + "\t" 
					+ "Model: " + bmModel);

			String[] bmVendorSplit = bmVendor.split("\\s");
			if (bmVendorSplit == null)
			{
				m_logger.debug(UserDefinedMapper.class, "bmVendorSplit is null");
			}

			// Check if Vendor names match
			bPartialStatus = null;
			String msg = " matched with benchmark vendor: ";
			// A vendor mismatch is only recorded, so the row can still count through its
			// architecture and cores.
			if (!psVendor.contains(bmVendorSplit[0]))
			{
				bPartialStatus = BENCHMARK_MATCH_PARTIAL_VENDOR;
				msg = " did not match with benchmark vendor: ";
			}
			//Partial status can be either Not MAtching Vendor or Model

			m_logger.debug(UserDefinedMapper.class, "Server vendor: " + psVendor
					+ msg + bmVendor);

			//Check model number matching among the words in the model field

			int total_words = 0 ;
			int matched_words = 0;
			for(int i = 0;i < psModelSplit.length; i++)
			{
				total_words += 1;
				if(bmModel.toLowerCase().contains(psModelSplit[i].toLowerCase()))
				{
					matched_words +=1;
				}
			}

			int score = (int) (((float)matched_words/(float)total_words) * 100.0f);

			//if model does not match  	

			msg = " matched with benchmark model: ";
			// Below 80 the model fails; combined with an earlier vendor failure this gives the
			// vendor-and-model text.
			if (score < 80)
			{
				msg = " did not match with benchmark model: ";
				if (bPartialStatus != null)
				{
					bPartialStatus = BENCHMARK_MATCH_PARTIAL_VENDOR_MODEL;
				}
				else
				{
					bPartialStatus = BENCHMARK_MATCH_PARTIAL_MODEL;
				}
			}

			m_logger.debug(UserDefinedMapper.class, ": Server model: " + psModel
					+ msg + bmModel );

			//See if all the words in the processor architecture field match

			score = 0;
			matched_words = 0;
			total_words = 0;

			for(Iterator<String> words = psProcArchStrings.iterator(); words.hasNext();)
			{
				total_words += 1;
				String proc_word = words.next();
				if(systemName.contains(proc_word))
				{
					matched_words +=1;
				}
			}
			score = (int)(((float)matched_words/(float)total_words) * 100);
			m_logger.debug(UserDefinedMapper.class, "Server architecture matches: " + score + "%" 
					+ " of benchmark record signature: " + systemName);

			// Only rows whose benchmark key contains every server token are collected.
			if (score == 100)
			{
				// Now check if the number of cores match
				int index = m_benchmarkTableIndex.get(systemName).intValue() ; 

				if(nCores == m_benchmarkTable.get(index).getProcessorCores())
				{
					String matchEntry = m_benchmarkTable.get(index).getProcessorCores()
					+ " cores, " + m_benchmarkTable.get(index).getArchitecture();
					m_matchedEntries.add(matchEntry);
					// Marks a core match. A row that also matched vendor and model returns at
					// once, as an exact match with only itself in the list; otherwise its partial
					// status is queued.
					score = 200;
					if (bPartialStatus == null)
					{
						m_matchedEntries.clear();
						m_matchedEntries.add(matchEntry);
						result.setConfidenece(BENCHMARK_MATCH_EXACT);
						float rating = m_benchmarkTable.get(index).getCpuBenchmarkCapacity();
						result.setCpuBenchmarkCapacity(rating);
						m_logger.info(UserDefinedMapper.class, "Found a matching SPEC benchmark: " + rating);
						return result;
					}
					mEVendorModelStatus.add(bPartialStatus);
				}
				// Every full-architecture row is recorded, with score 200 or 100.
				matches[numMatches][0] = index;
				matches[numMatches][1] = score;
				numMatches += 1;
			}
		}

		//Not all the same processor architecture, vendor and model match, found multiple matches with exact processor core count

		float minRating = maxRatingAllowed;
		float maxRating = 0;
		float totalRating = 0;
		float currating = 0;
		int count = 0;

		for(int m = 0; m < numMatches; m++ )
		{
			if(matches[m][1] == 200)
			{
				currating = m_benchmarkTable.get(matches[m][0]).getCpuBenchmarkCapacity();
				if (currating < minRating)
				{ 
					minRating = currating;
				}
				if (currating > maxRating)
				{
					maxRating = currating;
				}
				totalRating += currating;
				count += 1;
			}
		}

		if (count > 0)
		{
			// Entries were added only for core-matching rows after the clear, so the list size
			// equals count here. With a single row, its recorded partial status becomes the
			// confidence.
			if (m_matchedEntries.size() == 1)
			{
				if (mEVendorModelStatus.size() > 0) 
				{
					result.setConfidenece(mEVendorModelStatus.get(0));
				}
				else
				{
					result.setConfidenece(BENCHMARK_MATCH_EXACT);
				}
			} 
			else
			{
				//See if the spread of the ratings relative to their average is within tDevlo or tDevhi

				float avgRating = totalRating/count;
				// Spread relative to the mean: ratings 100, 110 and 120 give (120-100)/110*100,
				// about 18.2, which falls between the defaults 10 and 20, so the result is medium
				// deviation.
				float deviation = (maxRating - minRating)/avgRating*100.0f;
				if ( deviation <= tDevlo )
				{
					result.setConfidenece("PARTIAL MATCH - CORES MATCH - LOW DEVIATION");
				}
				else if(deviation <= tDevhi)
				{
					result.setConfidenece("PARTIAL MATCH - CORES MATCH - MED DEVIATION");
				}
				else
				{
					result.setConfidenece("NO MATCH - CORES MATCH - HI DEVIATION");
				}
			}

			// The reported rating is the highest among the core-matching rows: 120 in the example
			// above.
			result.setCpuBenchmarkCapacity(maxRating);
			m_logger.info(UserDefinedMapper.class, "Found a matching SPEC benchmark: " + maxRating);
			return result;

		}

		//May have to interpolate based on matching processor architecture and vendor and no cores match.

		int minCores = maxCoresAllowed+1;
		int maxCores = 0;
		int loCores = 0;
		int hiCores = maxCoresAllowed+1 ;
		int curCores = 0;
		float[] avg = new float[maxCoresAllowed+1];
		float[] max = new float[maxCoresAllowed+1];
		float[] min = new float[maxCoresAllowed+1];


		// Index 0 is left untouched; min starts at maxRatingAllowed so that the first rating
		// replaces it.
		for (int k = 1; k <= maxCoresAllowed; k++) avg[k]=0;
		for (int k = 1; k <= maxCoresAllowed; k++) max[k]=0;
		for (int k = 1; k <= maxCoresAllowed; k++) min[k]=maxRatingAllowed;

		count = 0;
		for(int m = 0; m < numMatches; m++ )
		{
			if(matches[m][1] == 100)
			{
				count += 1;
				curCores = m_benchmarkTable.get(matches[m][0]).getProcessorCores();
				currating = m_benchmarkTable.get(matches[m][0]).getCpuBenchmarkCapacity();
				m_logger.debug(UserDefinedMapper.class, "cores=" + curCores +" rating="+currating);	    	    
				// Kept per core count: the highest, the lowest and a running average. The running
				// average halves at each new row, so ratings 100, 200 and 300 give 150 and then
				// 225.
				if (max[curCores] < currating) max[curCores] = currating;
				if (min[curCores] > currating) min[curCores] = currating;
				if (avg[curCores] == 0) 
				{
					avg[curCores] = currating;
				} 
				else
				{
					avg[curCores] = (avg[curCores]+currating)/2;
				}
				if (curCores < minCores) minCores = curCores;
				if (curCores > maxCores) maxCores = curCores;
				// Finds the nearest counts above and below the server's cores; loCores starts at
				// 0, so the first lower count always wins. For 6 cores and rows with 4, 8 and 16
				// cores, loCores is 4 and hiCores is 8.
				if (curCores-nCores > 0 && curCores-nCores < hiCores-nCores) hiCores = curCores; /*upper bound*/
				if (nCores-curCores > 0 && nCores-curCores < nCores-loCores) loCores = curCores; /*lower bound*/
			}
		}

		if(count > 0)
		{
			// If the server lies outside the benchmark range, the smallest and largest counts
			// become endpoints for extrapolation: 32 cores with rows of 4, 8 and 16 cores gives 4
			// and 16.
			if ( (minCores > nCores) || (maxCores < nCores) )
			{  /*not within the bounds of this component*/	    
				loCores = minCores; /* default lower bound*/
				hiCores = maxCores; /* default upper bound*/
			}

			for(int m = 0; m < numMatches; m++ )
			{
				if(matches[m][1] == 100)
				{
					curCores = m_benchmarkTable.get(matches[m][0]).getProcessorCores();
					// Records every row lying at either endpoint as a basis for the estimate.
					if (curCores == loCores || curCores == hiCores)
					{
						m_matchedEntries.add(m_benchmarkTable.get(matches[m][0]).getProcessorCores() 
								+ " cores, " + m_benchmarkTable.get(matches[m][0]).getArchitecture());
					}
				}
			}
			// Equal endpoints leave no slope: if every row has 8 cores and the server has 4, both
			// endpoints are 8, and this method sets no rating.
			if (loCores == hiCores) /*interpolation endpoints the same*/
			{
				result.setConfidenece("NO MATCH - NO POINTS TO INTERPOLATE");
				return result;
			}   
			else if ( min[loCores] > min[hiCores] )
			{
				// The lowest rating at the smaller core count must not exceed that at the larger
				// count, or the line would slope downward.
				m_logger.error(UserDefinedMapper.class, "min[loCores]="+min[loCores]+
						"min[hiCores]="+min[hiCores]);
				result.setConfidenece("NO MATCH - RATING NON-MONOTONIC WITH #CORES");
				return result;
			}
			else 
			{
				/*check the deviation over several configurations */
				float deviationLoCores = ( (max[loCores]-min[loCores])*100 )/avg[loCores];
				float deviationHiCores = ( (max[hiCores]-min[hiCores])*100 )/avg[hiCores];

				if ((deviationLoCores > tDevhi) || (deviationHiCores > tDevhi))
				{
					m_logger.error(UserDefinedMapper.class, "hi="+hiCores+" lo="+loCores+" "+
							" devlo="+deviationLoCores+" devhi="+deviationHiCores);
					result.setConfidenece("NO MATCH - HI DEVIATION for END-POINTS to INTERPOLATE");
					return result;
				} 
				else 
				{
					// Low deviation needs both endpoints strictly below tDevlo.
					if (deviationLoCores < tDevlo && deviationHiCores < tDevlo)
					{
						result.setConfidenece("PARTIAL MATCH - ESTIMATED CORES - LO DEVIATION");
					}
					else 
					{
						result.setConfidenece("PARTIAL MATCH - ESTIMATED CORES - MED DEVIATION");
					}

					/* interpolate using minimum ratings */
					if (nCores > loCores && nCores < hiCores) /* interpolate */
					{
						// A straight line through the endpoint minimums. With 4 cores at 100 and 8
						// cores at 180 the slope is 20 per core, so 6 cores give 140, 10 cores
						// extrapolate to 220, and 2 cores give 60. The endpoints were built to
						// differ from the server's count, so one of the three branches applies.
						currating = min[loCores] + ((min[hiCores]-min[loCores])/
								(hiCores-loCores))*(nCores-loCores);	      
						result.setCpuBenchmarkCapacity(currating);
					} 
					else if (nCores > hiCores)
					{
						/* extrapolate above the upper point */
						currating = min[hiCores] + ((min[hiCores]-min[loCores])/
								(hiCores-loCores))*(nCores-hiCores);
						result.setCpuBenchmarkCapacity(currating);
					} 
					else if (nCores < loCores)
					{
						m_logger.error(UserDefinedMapper.class, ""+min[loCores]+" "+
								min[hiCores] + " " + loCores+ " "+ hiCores + " "+ nCores);
						/* extrapolate below the lower point */
						currating = min[loCores] - ((min[hiCores]-min[loCores])/
								(hiCores-loCores))*(loCores-nCores);
						result.setCpuBenchmarkCapacity(currating);
					}
					return result;
				}
			}
		}

		// No row matched the full architecture, so the result has no rating set by this method.
		m_logger.info(UserDefinedMapper.class, "No matching SPEC benchmark.");
		result.setConfidenece(BENCHMARK_MATCH_FAILED);

		return result;

	}


	/**
	 * Finds the benchmark data for a physical server. If the BENCHMARK property is NONE,
	 * the raw capacity (speed x cores) is used, otherwise the benchmark tables are searched.
	 *
	 * @param	serverDetails physical server details
	 *
	 * @return  benchmark data object, or null if the server details are not valid
	 */
	@Override
	public BenchmarkData findBenchmarkData(PhysicalServerDetails serverDetails)
	throws TADfDCApiException {

		// Returns null when the description is missing or empty, or when the core count exceeds
		// maxCoresAllowed.
		if(!validatePhysicalServerDetails(serverDetails)) // checks the processor architecture and the core count
		{
			return null;
		}
		BenchmarkData bd;

		// With BENCHMARK set to NONE, no table is searched: the capacity is the speed in MHz as an
		// int, times the cores, times RAW_CAPACITY_CONSTANT. For example, 2900 MHz and 8 cores
		// give 23200, reported as an exact match.
		if (m_analyticsConfig.getProperty("BENCHMARK").equalsIgnoreCase(
				"NONE")){
			// Workaround to pick benchmark capacity value to be total processor capacity
			bd = new BenchmarkData();
			bd.setArchitecture(serverDetails.getArchitecture());
			bd.setProcessorCores(serverDetails.getNumCpus());
			bd.setProcessorSpeedMHZ(serverDetails.getCpuSpeed());
			bd.setVendor(serverDetails.getVendor());
			bd.setModel(serverDetails.getModel());
			bd.setCpuBenchmarkCapacity(
					(new Integer(serverDetails.getCpuSpeed()).intValue())*
					(serverDetails.getNumCpus())*RAW_CAPACITY_CONSTANT);
			bd.setConfidenece("EXACT MATCH");
			m_logger.error(UserDefinedMapper.class, 
					"Using Raw Capacity option and set benchmark to " + bd.getCpuBenchmarkCapacity());
		}
		else
		{
			// Any other property value uses the custom-then-SPEC search.
			bd= searchEx(serverDetails);
		}

		return bd;
	}

	/**
	 * Fetches the primary key for the record if it already exists or else inserts and returns the newly added primary key
	 * @param bd Benchmark Data
	 * @return primary key of the updated/inserted record
	 * @throws TADfDCApiException if the catalog update fails
	 */
	@Override
	public long updateCatalog( BenchmarkData bd ) throws TADfDCApiException 
	{
		// -1 means no catalog row was found; it is replaced by the selected key or by the key read
		// after the insert.
		long catalogKey = -1;
		// Both values are prepared before the try, so an unparsable speed throws without a
		// rollback or a detach.
		String architecture = escapeSqlLiteral(bd.getArchitecture());
		String processorSpeed = toNumericLiteral(bd.getProcessorSpeedMHZ());
		StringBuffer strQuery = new StringBuffer();
		strQuery.append("SELECT ");
		strQuery.append("MATCHED_SERVER_CATALOG_PK");
		strQuery.append(" FROM ");
		strQuery.append("ANL_MATCHED_SERVER_CATALOG");
		strQuery.append(" WHERE ");
		strQuery.append("SERVER_DESCRIPTION").append(" = '").append(architecture).append("'");
		strQuery.append(" AND ");
		strQuery.append("PROCESSOR_CORES").append(" = ").append(bd.getProcessorCores());
		strQuery.append(" AND ");
		strQuery.append("PROCESSOR_SPEED_MHZ");
		// SQL equality never matches NULL, so a missing speed is matched with IS NULL.
		if (processorSpeed != null) {
			strQuery.append(" = ").append(processorSpeed);
		}
		else {
			strQuery.append(" IS NULL");
		}
		m_logger.debug(UserDefinedMapper.class, "### executing query :: " + strQuery.toString());
		DMResultSet dmRs = null;
		try{
			dmRs = m_dmAccess.executeQueryGetResultSet(strQuery.toString());

			if(dmRs != null)
			{
				ResultSet rs = dmRs.getResultSet();
				if(rs.next())
				{
					catalogKey = rs.getLong(1);
				}
			}

			// Insert path. A null speed is appended as the text null, which the statement reads as
			// SQL NULL.
			if (catalogKey == -1)
			{
				StringBuffer strUpdateQuery = new StringBuffer();
				strUpdateQuery.append("INSERT INTO ").append("ANL_MATCHED_SERVER_CATALOG").append("(");

				strUpdateQuery.append("SERVER_DESCRIPTION").append(", ");
				strUpdateQuery.append("PROCESSOR_CORES").append(", ");	    	   
				strUpdateQuery.append("PROCESSOR_SPEED_MHZ").append(", ");
				strUpdateQuery.append("CPU_BENCHMARK_CAPACITY").append(")");

				strUpdateQuery.append(" VALUES (");

				strUpdateQuery.append("'").append(architecture).append("'").append(",");
				strUpdateQuery.append(bd.getProcessorCores()).append(",");
				strUpdateQuery.append(processorSpeed).append(",");
				strUpdateQuery.append(bd.getCpuBenchmarkCapacity());
				strUpdateQuery.append(")");

				m_dmAccess.executeUpdate(strUpdateQuery.toString(),this);
				String CPUSpeedCriteria = null;
				if (processorSpeed != null) {
					CPUSpeedCriteria = "PROCESSOR_SPEED_MHZ = " + processorSpeed;
				}else {
					CPUSpeedCriteria = "PROCESSOR_SPEED_MHZ IS NULL";
				}

				String[] clauses = {"SERVER_DESCRIPTION = '" + architecture + "'",
						"PROCESSOR_CORES = " + bd.getProcessorCores(),
						CPUSpeedCriteria};

				// The new key is read back with the same three conditions as the first lookup. It
				// is read before the commit below, with this as the owner, just as the insert ran.
				catalogKey = getPrimaryKeyValueForTable("MATCHED_SERVER_CATALOG_PK",
						"ANL_MATCHED_SERVER_CATALOG", clauses);

			}
			else 
			{
				// Existing row: only its capacity is overwritten.
				StringBuffer strUpdateQuery = new StringBuffer();
				strUpdateQuery.append("UPDATE ").append("ANL_MATCHED_SERVER_CATALOG").append(" SET ");

				strUpdateQuery.append("(").append("CPU_BENCHMARK_CAPACITY").append(") = (");
				strUpdateQuery.append(bd.getCpuBenchmarkCapacity());
				strUpdateQuery.append(")");
				strUpdateQuery.append(" WHERE ").append("MATCHED_SERVER_CATALOG_PK").append(" = ").append(catalogKey);

				m_dmAccess.executeUpdate(strUpdateQuery.toString(),this);
			}
			// One commit covers either path.
			m_dmAccess.commit(this);
		} catch (TADfDCDBException e)
		{
			m_logger.error(UserDefinedMapper.class, AnalyticsInternationalization
					.displayValue("CTGCP0045E"), e);

			try
			{
				// A failed rollback is ignored, so the original error is the one rethrown.
				m_dmAccess.rollBack(this);
			}
			catch(TADfDCDBException sqle)
			{

			}
			// As in the loaders, CTGCP0171E passes through unchanged and other errors are rethrown
			// under CTGCP0045E.
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) 
			{
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			}
			throw new TADfDCApiException("CTGCP0045E",
					AnalyticsInternationalization
					.displayValue("CTGCP0045E"), e);
		} catch (SQLException e)
		{
			m_logger.error(UserDefinedMapper.class, AnalyticsInternationalization
					.displayValue("CTGCP0045E"), e);
			try
			{
				m_dmAccess.rollBack(this);
			}
			catch(TADfDCDBException sqle)
			{

			}
			throw new TADfDCApiException("CTGCP0045E",
					AnalyticsInternationalization
					.displayValue("CTGCP0045E"), e);
		}finally{
			if(dmRs != null)
				dmRs.close();

			// Releases the connection held for this object on every exit from the try.
			if(m_dmAccess != null)
			{
				m_dmAccess.detachConnection(this);
			}

		}
		return catalogKey;
	}

	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String value)
	{
		// Each single quote is doubled, so a'b becomes a''b inside the quoted literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Converts a numeric value to its SQL literal form, or null if the value is empty.
	 */
	private static String toNumericLiteral(String value) throws TADfDCApiException
	{
		// A null or blank speed gives null, which the caller turns into an IS NULL test or a NULL
		// value.
		if (value == null || value.trim().length() == 0)
		{
			return null;
		}
		try
		{
			// BigDecimal accepts only numeric text, and its plain form drops exponents: " 1E+3 "
			// becomes "1000".
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e)
		{
			throw new TADfDCApiException("CTGCP0045E",
					AnalyticsInternationalization.displayValue("CTGCP0045E"), e);
		}
	}

	/**
	 * Looks up a primary key value with a query of the form
	 * SELECT primaryKey FROM schema.table WHERE clause1 AND clause2 ...
	 *
	 * @param primaryKey primary key column name
	 * @param table table name
	 * @param clauses conditions joined with AND, may be null or empty
	 * @return the primary key value of the first row found, or -1 if none
	 * @throws TADfDCApiException if the query fails
	 */
	private int getPrimaryKeyValueForTable(String primaryKey, String table, String[] clauses) throws TADfDCApiException
	{
		// With three clauses this builds "SELECT pk FROM schema.table WHERE c1 AND c2 AND c3";
		// unlike the query in updateCatalog, the table name is prefixed with the schema.
		StringBuffer latestKeyQuery = new StringBuffer();
		latestKeyQuery.append("SELECT ")
		.append(primaryKey)
		.append(" FROM ")
		.append(m_dmAccess.getSchema()).append(".").append(table);

		if(clauses != null && clauses.length > 0)
		{
			boolean first = true;
			latestKeyQuery.append(" WHERE ");

			for(int i=0; i < clauses.length; i++)
			{
				if(!first)
				{
					latestKeyQuery.append(" AND ");
				}
				latestKeyQuery.append(clauses[i]);
				first = false;
			}

		}

		// Stays -1 when no row comes back; otherwise the first row's key is read as an int.
		int pkValue = -1;
		DMResultSet rs = null;
		try 
		{
			m_logger.debug(UserDefinedMapper.class, "Executing query :: " + latestKeyQuery.toString());
			rs = m_dmAccess.executeQueryGetResultSet(latestKeyQuery.toString(),this);
			if( rs != null && rs.getResultSet() != null &&
					rs.getResultSet().next())
			{
				pkValue = rs.getResultSet().getInt(1);
			}
		} catch (SQLException e)
		{
			m_logger.error(UserDefinedMapper.class, "Failed to retrieve primary key value.", e);
			throw new TADfDCApiException("CTGCP0043E",
					AnalyticsInternationalization.displayValue("CTGCP0043E"), e);
		} catch (TADfDCDBException e)
		{
			m_logger.error(UserDefinedMapper.class, "Failed to retrieve primary key value.", e);
			if (e.getErrorCode() != null && e.getErrorCode().equals("CTGCP0171E")) 
			{
				throw new TADfDCApiException(e.getErrorCode(), e.getMessage(), e);
			}
			throw new TADfDCApiException("CTGCP0043E",
					AnalyticsInternationalization.displayValue("CTGCP0043E"), e);
		}finally
		{
			if(rs != null)
			{
				rs.close();
			}
		}
		return pkValue;
	}

	/**
	 * Zero or negative core counts pass this check; the search methods return null for them
	 * instead.
	 */
	protected boolean validatePhysicalServerDetails(PhysicalServerDetails psd)
	{
		boolean result = true;
		if (psd.getArchitecture() == null || psd.getArchitecture().equals(""))
		{
			result = false;
		}

		if (psd.getNumCpus() > maxCoresAllowed)
		{
			result = false;
		}
		return result;
	}


	@Override
	public List<String> getMatchedEntries()
	{
		// Returns the shared static list itself, holding what the latest search left in it.
		return m_matchedEntries;
	}

	/**
	 * Used by both deviation tests: a spread strictly below this counts as low in interpolation,
	 * while a spread up to and including it counts as low among core matches.
	 */
	private int tDevlo = 10; /* deviation percentage up to this value is low */
	/**
	 * A spread above this rejects interpolation endpoints and marks core matches as high
	 * deviation.
	 */
	private int tDevhi = 20; /* deviation percentage above tDevlo and up to this value is medium */
	/**
	 * Upper bound on server cores in validation, and the size minus one of the per-core arrays.
	 */
	private int maxCoresAllowed = 128;
	/**
	 * Start value for minimum-rating searches, so that any real rating lowers it.
	 */
	private float maxRatingAllowed = 100000;
	/** 
	 * Scaling factor applied to the raw capacity (processor speed x number of cores)
	 * used when benchmark matching is turned off.
	 */
	private int RAW_CAPACITY_CONSTANT = 1;
	
	public static void main(String[] args){
		
	}
	}
