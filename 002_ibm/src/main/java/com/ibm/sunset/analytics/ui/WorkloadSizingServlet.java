/*
 * Serves workload-sizing requests. doPost reads an operation parameter and either computes
 * resource usage for CPU, memory, storage and network, or asks for a variance calculation; doGet
 * simply delegates to it. Before they reach the compute-usage component from the component
 * factory, UI labels for granularity and aggregation type are mapped to short stored codes by the
 * two lookup helpers, and time-filter strings are parsed into integer lists. Usage generation runs
 * only once a working set exists and sizing readiness is confirmed. Both handled exits end by
 * printing a JSON object built by ServletUtil to the response writer.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;
import com.ibm.tadfdc.framework.CapacityPlannerComponentFactory;
import com.ibm.tadfdc.sizing.IComputeUsage;
import com.ibm.tadfdc.sizing.SizeVMUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONObject;

public class WorkloadSizingServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Accepted values of the operation parameter, matched ignoring case in doPost.
	 */
	private static final String OPERATION_GENERATE_RESOURCE_DEMAND = "GenerateResourceDemand";
	private static final String OPERATION_CALCULATE_VARIANCE = "CalculateVariance";
	private static final String OPERATION_CORRELATION_GROUPING = "CorrelationGrouping";

	/**
	 * Granularity labels sent by the UI; getDBGranularityValue maps each one to the one-letter
	 * code in the same position below, e.g. Weekly to W.
	 */
	private static final String GRANULARITY_UI_VALUE_YEARLY = "Yearly";
	private static final String GRANULARITY_UI_VALUE_MONTHLY = "Monthly";
	private static final String GRANULARITY_UI_VALUE_WEEKLY = "Weekly";
	private static final String GRANULARITY_UI_VALUE_DAILY = "Daily";
	private static final String GRANULARITY_UI_VALUE_HOURLY = "Hourly";

	private static final String GRANULARITY_DB_VALUE_YEARLY = "Y";
	private static final String GRANULARITY_DB_VALUE_MONTHLY = "M";
	private static final String GRANULARITY_DB_VALUE_WEEKLY = "W";
	private static final String GRANULARITY_DB_VALUE_DAILY = "D";
	private static final String GRANULARITY_DB_VALUE_HOURLY = "H";

	/**
	 * Aggregation labels from the UI; percentile has no stored counterpart here and is mapped to
	 * an empty string.
	 */
	private static final String AGGREGATIONTYPE_UI_VALUE_AVG = "average";
	private static final String AGGREGATIONTYPE_UI_VALUE_MAX = "maximum";
	private static final String AGGREGATIONTYPE_UI_VALUE_MIN = "minimum";
	private static final String AGGREGATIONTYPE_UI_VALUE_PERCENTILE = "percentile";

	private static final String AGGREGATIONTYPE_DB_VALUE_AVG = "avg";
	private static final String AGGREGATIONTYPE_DB_VALUE_MAX = "max";
	private static final String AGGREGATIONTYPE_DB_VALUE_MIN = "min";
    
    /**
     * A time filter equal to this, or containing All, makes getFilterValueList return null instead
     * of a list.
     */
    private static final String TIME_FILTER_UI_VALUE_ALL = "All";
    
	protected static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	/**
	 * GET is handled exactly like POST, so both accept the same parameters.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}


	/**
	 * Builds one JSON result per request. A TADfDCApiException from any step becomes a localized
	 * error response. A ServletException from an unknown granularity or aggregation label, or a
	 * NumberFormatException from a non-numeric time filter, is not caught here and leaves the
	 * method before anything is written.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		JSONObject resultJson = new JSONObject();

		try {
			ServletUtil.checkRequestHeader(request);

			// The operation is compared case-insensitively. A request without it gets a failure
			// response.
			String operation = request.getParameter("operation");
			// status starts true and is cleared by any failing step; statusMsg stays null when no
			// branch sets it.
			String statusMsg = null;
			boolean status = true;

			if (OPERATION_GENERATE_RESOURCE_DEMAND.equalsIgnoreCase(operation)) {
				// Get parameters for the CPU
				String paramCPUGranularity = request.getParameter("cpuGranularity");
				// A missing label stays null. An unrecognised one throws ServletException, so a
				// bad value for any of the four resources aborts the request before any
				// computation starts.
				paramCPUGranularity = getDBGranularityValue(paramCPUGranularity);
				String paramCPUAggregationType = request.getParameter("cpuAggregationType");
				paramCPUAggregationType = getDBAggregationTypeValue(paramCPUAggregationType);
				// the measurement type is the same as the aggregation type
				String paramCPUMeasurementType = paramCPUAggregationType;

				// Get parameters for the Memory
				String paramMemoryGranularity = request.getParameter("memoryGranularity");
				paramMemoryGranularity = getDBGranularityValue(paramMemoryGranularity);
				String paramMemoryAggregationType = request.getParameter("memoryAggregationType");
				paramMemoryAggregationType = getDBAggregationTypeValue(paramMemoryAggregationType);
				// the measurement type is the same as the aggregation type
				String paramMemoryMeasurementType = paramMemoryAggregationType;

				// Get parameters for the Storage
				String paramStorageGranularity = request.getParameter("storageGranularity");
				paramStorageGranularity = getDBGranularityValue(paramStorageGranularity);
				String paramStorageAggregationType = request.getParameter("storageAggregationType");
				paramStorageAggregationType = getDBAggregationTypeValue(paramStorageAggregationType);
				// the measurement type is the same as the aggregation type
				String paramStorageMeasurementType = paramStorageAggregationType;

				// Get parameters for the Network
				String paramNetworkGranularity = request.getParameter("networkGranularity");
				paramNetworkGranularity = getDBGranularityValue(paramNetworkGranularity);
				String paramNetworkAggregationType = request.getParameter("networkAggregationType");
				paramNetworkAggregationType = getDBAggregationTypeValue(paramNetworkAggregationType);
				// the measurement type is the same as the aggregation type
				String paramNetworkMeasurementType = paramNetworkAggregationType;
				
				// Get parameters for the time filter
				String paramCPUTimeFilter = request.getParameter("cpuTimeFilter");
				// Each list is null for a missing parameter or an All selection, and otherwise
				// holds the parsed integers.
				ArrayList<Integer> paramFilterCPUList = getFilterValueList(paramCPUTimeFilter);
				String paramMemoryTimeFilter = request.getParameter("memoryTimeFilter");
				ArrayList<Integer> paramFilterMemoryList = getFilterValueList(paramMemoryTimeFilter);
				String paramStorageTimeFilter = request.getParameter("storageTimeFilter");
				ArrayList<Integer> paramFilterStorageList = getFilterValueList(paramStorageTimeFilter);
				String paramNetworkTimeFilter = request.getParameter("networkTimeFilter");
				ArrayList<Integer> paramFilterNetworkList = getFilterValueList(paramNetworkTimeFilter);
				
				String finalMesg = "";

				// The two preconditions are checked in order, and either failure sets a localized
				// error without creating the compute component.
				if (!SizeVMUtil.checkIfworkingSetExists()) {
					m_logger.error(WorkloadSizingServlet.class, AnalyticsInternationalization.displayValue("CTGCP0115E"));
					status = false;
					statusMsg = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0115E");					
				} else if (!SizeVMUtil.isReadyForWorkloadSizing()) {
					m_logger.error(WorkloadSizingServlet.class, AnalyticsInternationalization.displayValue("CTGCP0175E"));
					status = false;
					statusMsg = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0175E");
				} else {
					// One component instance serves all four computations below.
					IComputeUsage cu = new CapacityPlannerComponentFactory().getComputeUsage();

					// For CPU
					try {
						// Each resource is computed in its own try block so that one failure does
						// not stop the others; a failure is logged and clears status.
						cu.computeCPUUsage(paramCPUGranularity, paramCPUAggregationType,
								paramCPUMeasurementType, paramFilterCPUList);
					} catch (TADfDCApiException e) {
						m_logger.error(WorkloadSizingServlet.class, e.getMessage());
						m_logger.debug(WorkloadSizingServlet.class, e.getMessage(), e);
						status = false;
						finalMesg = finalMesg + "CPU, ";
					}

					// For Memory
					try {
						cu.computeMemoryUsage(paramMemoryGranularity, paramMemoryAggregationType,
								paramMemoryMeasurementType, paramFilterMemoryList);
					} catch (TADfDCApiException e) {
						m_logger.error(WorkloadSizingServlet.class, e.getMessage());
						m_logger.debug(WorkloadSizingServlet.class, e.getMessage(), e);
						status = false;
						finalMesg = finalMesg + "Memory, ";
					}

					// For Storage
					try {
						cu.computeStorageUsage(paramStorageGranularity, paramStorageAggregationType,
								paramStorageMeasurementType, paramFilterStorageList);
					} catch (TADfDCApiException e) {
						m_logger.error(WorkloadSizingServlet.class, e.getMessage());
						m_logger.debug(WorkloadSizingServlet.class, e.getMessage(), e);
						status = false;
						finalMesg = finalMesg + "Storage, ";
					}

					// For Network
					try {
						cu.computeNetworkUsage(paramNetworkGranularity, paramNetworkAggregationType,
								paramNetworkMeasurementType, paramFilterNetworkList);
					} catch (TADfDCApiException e) {
						m_logger.error(WorkloadSizingServlet.class, e.getMessage());
						m_logger.debug(WorkloadSizingServlet.class, e.getMessage(), e);
						status = false;
						finalMesg = finalMesg + "Network ";
					}

					// A single summary message covers all four computations: CTGCP0017I only when
					// none failed, otherwise CTGCP0116E.
					if (status) {
						statusMsg = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0017I");
					} else {
						statusMsg = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0116E");
					}
				}
			} else if (OPERATION_CALCULATE_VARIANCE.equalsIgnoreCase(operation)) {
				// Get parameters for the CPU
				String paramCPUMeasurementType = request.getParameter("cpuMeasurementType");
				// Variance uses only measurement types, mapped with the aggregation lookup, so
				// "maximum" becomes "max" and "percentile" becomes an empty string.
				paramCPUMeasurementType = getDBAggregationTypeValue(paramCPUMeasurementType);

				// Get parameters for the Memory
				String paramMemoryMeasurementType = request.getParameter("memoryMeasurementType");
				paramMemoryMeasurementType = getDBAggregationTypeValue(paramMemoryMeasurementType);

				// Get parameters for the Storage
				String paramStorageMeasurementType = request.getParameter("storageMeasurementType");
				paramStorageMeasurementType = getDBAggregationTypeValue(paramStorageMeasurementType);

				// Get parameters for the Network
				String paramNetworkMeasurementType = request.getParameter("networkMeasurementType");
				paramNetworkMeasurementType = getDBAggregationTypeValue(paramNetworkMeasurementType);

				IComputeUsage cu = new CapacityPlannerComponentFactory().getComputeUsage();
				// The returned boolean becomes the status directly; on false no message is set,
				// and the response carries a null message.
				status = cu.calculateVariance(paramCPUMeasurementType, paramMemoryMeasurementType,
						paramStorageMeasurementType, paramNetworkMeasurementType);
				
				if (status) {
					statusMsg = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0018I");
				}
			} else {
				// Reached for a missing or unknown operation, including any value other than the
				// two handled ones.
				status = false;
			}

			// status picks the result word, and statusMsg supplies a localized message or null.
			resultJson = ServletUtil.createJSONResponseFromMessage(status ? "success" : "failure", statusMsg);
		} catch (TADfDCApiException e) {

			m_logger.error(WorkloadSizingServlet.class, e.getMessage(), e);
			resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
		}

		// Printed once, after either the normal path or the API error path.
		response.getWriter().print(resultJson);
	}

	/**
	 * Turns a time-filter parameter into integers. Example: "\"1,3,5\"" loses its quotes in
	 * trimQuotes, splits on commas and yields [1, 3, 5]. Null input or any value containing All
	 * yields null, and null also replaces an empty list, so callers never receive an empty list.
	 * Elements are parsed untrimmed, so "1, 3" throws NumberFormatException on " 3".
	 */
	private ArrayList<Integer> getFilterValueList(String uiValue) {
		ArrayList<Integer> filterList = new ArrayList<Integer>();
		if (uiValue != null) {
			uiValue = trimQuotes(uiValue);
			// give precedence to All
			if (uiValue.equalsIgnoreCase(TIME_FILTER_UI_VALUE_ALL) || uiValue.contains("All")) {
				return null;
			} 
			
			String[] filterValues = uiValue.split(",");
			
			for (int i = 0; i < filterValues.length; i++) {
				filterList.add(Integer.parseInt(filterValues[i]));
			}
		}
		
		if (filterList.size() == 0) {
			return null;
		} else {
			return filterList;
		}

	}

	/**
	 * Strips one pair of double quotes only when the value both starts and ends with one; "\"x" is
	 * returned unchanged.
	 */
	private String trimQuotes(String uiValue) {
		if ((uiValue != null) && (uiValue.startsWith("\""))  && (uiValue.endsWith("\""))) {
			uiValue = uiValue.substring(1, uiValue.length() -1);
		}
		return uiValue;
	}
	
	
	/**
	 * Maps a granularity label, ignoring case, to its one-letter code, e.g. "monthly" to M. Null
	 * passes through unchanged; any other text is logged and throws a ServletException with no
	 * message.
	 */
	private String getDBGranularityValue(String uiValue) throws ServletException {
		m_logger.debug(WorkloadSizingServlet.class, "granularity value "+uiValue);
		if (uiValue != null) {
			if (uiValue.equalsIgnoreCase(GRANULARITY_UI_VALUE_YEARLY)) {
				uiValue = GRANULARITY_DB_VALUE_YEARLY;
			} else if (uiValue.equalsIgnoreCase(GRANULARITY_UI_VALUE_MONTHLY)) {
				uiValue = GRANULARITY_DB_VALUE_MONTHLY;
			} else if (uiValue.equalsIgnoreCase(GRANULARITY_UI_VALUE_WEEKLY)) {
				uiValue = GRANULARITY_DB_VALUE_WEEKLY;
			} else if (uiValue.equalsIgnoreCase(GRANULARITY_UI_VALUE_DAILY)) {
				uiValue = GRANULARITY_DB_VALUE_DAILY;
			} else if (uiValue.equalsIgnoreCase(GRANULARITY_UI_VALUE_HOURLY)) {
				uiValue = GRANULARITY_DB_VALUE_HOURLY;
			} else {
				// unknown granularity value: reject the request
				m_logger.error("Error reading granularity value "+uiValue);
				throw new ServletException();  
			}
		}

		return uiValue;
	}

	/**
	 * Uses the same pattern for aggregation labels: "Average" becomes avg, "maximum" max,
	 * "minimum" min and "percentile" an empty string. Null passes through unchanged, and anything
	 * else is logged and throws ServletException.
	 */
	private String getDBAggregationTypeValue(String uiValue) throws ServletException {
		m_logger.debug(WorkloadSizingServlet.class, "aggregation type value "+uiValue);
		if (uiValue != null) {
			if (uiValue.equalsIgnoreCase(AGGREGATIONTYPE_UI_VALUE_AVG)) {
				uiValue = AGGREGATIONTYPE_DB_VALUE_AVG;
			} else if (uiValue.equalsIgnoreCase(AGGREGATIONTYPE_UI_VALUE_MAX)) {
				uiValue = AGGREGATIONTYPE_DB_VALUE_MAX;
			} else if (uiValue.equalsIgnoreCase(AGGREGATIONTYPE_UI_VALUE_MIN)) {
				uiValue = AGGREGATIONTYPE_DB_VALUE_MIN;
			} else if (uiValue.equalsIgnoreCase(AGGREGATIONTYPE_UI_VALUE_PERCENTILE)) {
				// percentile has no aggregation value
				uiValue = "";  
			} else {
				// unknown aggregation type value: reject the request
				m_logger.error("Error reading aggregation type value "+uiValue);
				throw new ServletException();
			}
		}

		return uiValue;
	}
}
