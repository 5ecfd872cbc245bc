/*
 * Serves configuration properties over HTTP as JSON. A GET on /analyticsConfig or /uiConfig
 * returns one named property from AnalyticsPropertyConfig or UIConfig, and a POST on /update
 * writes a batch of UIConfig properties. Both configuration singletons are fetched once in the
 * constructor and shared by every request. If either lookup failed there, the field stays null,
 * and each handler that needs it answers with a localized CTGCP0179E error that carries the
 * configuration database name. Request bodies are read whole by getPostData and passed through
 * ServletUtil.getSecureString before JSON parsing.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.misc.AnalyticsPropertyConfig;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.analytics.ui.common.TADfDCUIException;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Servlet implementation class propertiesReaderServlet
 */
public class propertiesReaderServlet extends HttpServlet
{
	private static final long            serialVersionUID = 1L;
	/**
	 * Null when AnalyticsPropertyConfig.getInstance threw during construction; doGet checks for
	 * that before each lookup.
	 */
	private AnalyticsPropertyConfig      m_analyticsConfig;
	/**
	 * Null when UIConfig.getInstance threw during construction; both the /uiConfig read and the
	 * /update write check it first.
	 */
	private UIConfig                     m_uiConfig;
	private static TADfDCLogger          logger           = TADfDCLogger.getLogger("Analytics");

	/**
	 * Each lookup sits in its own try block, so a failure of one still lets the other be fetched;
	 * errors are only logged and the constructor does not rethrow them.
	 */
	public propertiesReaderServlet()
	{
		super();
		try
		{
			m_analyticsConfig = AnalyticsPropertyConfig.getInstance();
		} catch (TADfDCApiException e)
		{
			logger.error(propertiesReaderServlet.class,
					"Servlet initialization failed.", e);
		}
		try
		{
			m_uiConfig = UIConfig.getInstance();
		} catch (TADfDCUIException e)
		{
			logger.error(propertiesReaderServlet.class,
					"Servlet initialization failed.", e);
		}
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		JSONObject resultJson = new JSONObject();
		ServletUtil.checkRequestHeader(request);
		String pathInfo = request.getPathInfo();

		logger.debug(propertiesReaderServlet.class, "PathInfo : " + pathInfo);

		try {
			Map<String, Object> data = new HashMap<String, Object>();

			// Path matching ignores case, so /AnalyticsConfig is served too; any other path, or
			// none, leaves the response body empty.
			if (pathInfo != null
					&& pathInfo.equalsIgnoreCase("/analyticsConfig")) {
				// The error is thrown rather than written here so that the outer catch formats it
				// the same way as in the /uiConfig branch.
				if (m_analyticsConfig == null) {
					String[] params = { AnalyticsPropertyConfig
							.getAnalyticsDB() };
					data.put("messageParams", params);
					logger.error(propertiesReaderServlet.class,
							"Analytics configuration database is null.");
					TADfDCConfigurationException ce = new TADfDCConfigurationException(
							"CTGCP0179E",
							AnalyticsInternationalization.displayValue(
									"CTGCP0179E", params),
							data);
					throw ce;
				}
				// The name passed through getSecureString is both the lookup key and the echoed
				// key, giving a body like {"key":"x","value":"v"}.
				String property = ServletUtil.getSecureString(request.getParameter("property"));
				String value = m_analyticsConfig.getProperty(property);
				JSONObject json = new JSONObject();
				try {
					json.put("key", property);
					json.put("value", value);
					response.getWriter().print(json.toString());
				} catch (JSONException e) {
					logger.error(propertiesReaderServlet.class, e.getMessage(),
							e);
					resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(),e);
					response.getWriter().print(resultJson);
				}

			} else if (pathInfo != null
					&& pathInfo.equalsIgnoreCase("/uiConfig")) {
				String property = ServletUtil.getSecureString(request.getParameter("property"));
				if (m_uiConfig == null) {
					String[] params = { UIConfig.getConfigDB() };
					data.put("messageParams", params);
					TADfDCConfigurationException ce = new TADfDCConfigurationException(
							"CTGCP0179E",
							AnalyticsInternationalization.displayValue(
									"CTGCP0179E", params),
							data);
					throw ce;
				}
				String value = m_uiConfig.getProperty(property);
				JSONObject json = new JSONObject();
				try {
					json.put("key", property);
					json.put("value", value);
					response.getWriter().print(json.toString());
				} catch (JSONException e) {
					logger.error(propertiesReaderServlet.class, e.getMessage(),
							e);
					resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(),e);
					response.getWriter().print(resultJson);
				}
			}
		} catch (TADfDCConfigurationException e) {
			// Both missing-configuration branches end here and become a locale-specific JSON error
			// body, without the response status being changed.
			logger.error(inventoryManagementServlet.class, e.getMessage(), e);			
			response.getWriter().print(ServletUtil.createJSONErrorResponse(request.getLocale(),e));
		}
	}

	/**
	 * Accepts a body like {"properties":[{"key":"k","value":"v"}]} on /update; other paths produce
	 * no output.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		JSONObject resultJson = new JSONObject();
		JSONObject statusJson = new JSONObject();

		ServletUtil.checkRequestHeader(request);
		String pathInfo = request.getPathInfo();

		logger.debug(propertiesReaderServlet.class, "PathInfo : " + pathInfo);

		if (pathInfo != null && pathInfo.equalsIgnoreCase("/update")) {
			if (m_uiConfig == null) {
				try {
					Map<String, Object> data = new HashMap<String, Object>();
					String[] params = { UIConfig.getConfigDB() };
					data.put("messageParams", params);
					// Thrown and caught at once, so the CTGCP0179E error goes through the same
					// logging and JSON error formatting as in doGet; the return then skips reading
					// the body.
					throw new TADfDCConfigurationException(
							"CTGCP0179E",
							AnalyticsInternationalization.displayValue(
									"CTGCP0179E", params),
							data);
				} catch (TADfDCConfigurationException e) {
					logger.error(propertiesReaderServlet.class, e.getMessage(), e);
					response.getWriter().print(ServletUtil.createJSONErrorResponse(request.getLocale(),e));
				}
				return;
			}
			String confProperties = this.getPostData(request);

			try {
				JSONObject json = new JSONObject(confProperties);
				JSONArray propJson = (JSONArray) json.get("properties");
				// An empty properties array writes nothing and sends no success body.
				if (propJson != null && propJson.length() > 0) {
					for (int i = 0; i < propJson.length(); i++) {
						JSONObject propObject = (JSONObject) propJson.get(i);
						String key = (String) propObject.get("key");
						String value = (String) propObject.get("value");

						m_uiConfig.setProperty(key, value);
						// update runs after every single setProperty, so if a later entry fails,
						// the earlier entries have already been set and updated.
						m_uiConfig.update();
					}
					// Response for successfully saving the properties
					statusJson.put("status", "success");
					statusJson.put("message",
							"Analytics Configuration Saved Successfully");

					// The success body is {"result":{"status":"success","message":...}}, sent once
					// after the whole array is processed.
					resultJson.put("result", statusJson);
					response.getWriter().print(resultJson);
				}
			} catch (JSONException e) {
				// A body that does not parse as JSON ends here and gets a localized JSON error
				// body.
				logger.error(propertiesReaderServlet.class, e.getMessage(), e);
				resultJson = ServletUtil.createJSONErrorResponse(request.getLocale(),e);;
				response.getWriter().print(resultJson);		
			} catch (TADfDCUIException e) {
				// Set the response code, because the properties could not be saved
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				// When UIConfig rejects a property or an update, only the 500 status and this log
				// entry report it; no JSON body is written.
				logger.error(propertiesReaderServlet.class,
						"Servlet initialization failed.", e);
			}

		}
	}

	/**
	 * Reads the whole request body in 1024-character chunks until the reader returns -1. For
	 * example, a 2500-character body takes reads of 1024, 1024 and 452 characters, if each read
	 * fills its buffer. The text is passed through getSecureString before it is returned.
	 */
	private String getPostData(HttpServletRequest req) throws IOException {
		// To store post data value
		StringBuffer buf = new StringBuffer();
		Reader reader = req.getReader();
		char[] chars = new char[1024];
		int charsRead = reader.read(chars, 0, 1024);
		logger.debug(propertiesReaderServlet.class, "### ix :: " + charsRead);
		while (charsRead != -1) {
			buf.append(new String(chars, 0, charsRead));
			charsRead = reader.read(chars, 0, 1024);			
		}
		reader.close();
		logger.debug(propertiesReaderServlet.class, "### buf :: "+buf.toString());
		return ServletUtil.getSecureString(buf.toString());
	}

}
