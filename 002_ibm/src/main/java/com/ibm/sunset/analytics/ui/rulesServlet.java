/*
 * Exposes placement rules over HTTP with JSON responses. GET /ruleTypes lists the rule types from
 * Rules.getRuleTypes, and GET /ruleType lists every rule of one numeric type. POST /rule enables
 * or disables the rules listed in a JSON body. POST /ruleType adds, deletes or updates a
 * co-location or exclusion constraint through RuleManipulation, using request parameters. Each
 * handler creates a fresh Rules object per request. Exceptions caught in the handlers are logged
 * and written back as a JSON error or failure message rather than as an HTTP error status. The
 * private converters wrap rule collections in keyed JSON arrays, and one reads rule results back
 * from JSON.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.CoLocationRules.CoLocationRules;
import com.ibm.sunset.analytics.server.CoLocationRules.CoLocationRulesGeneric;
import com.ibm.sunset.analytics.server.CoLocationRules.RuleManipulation;
import com.ibm.sunset.analytics.server.input.Application;
import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.analytics.server.util.ServerUtil;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Servlet implementation class rulesServlet
 */
public class rulesServlet extends HttpServlet
{
	private static final long   serialVersionUID = 1L;
	/**
	 * Static, so one logger is shared by every request on every instance.
	 */
	protected static TADfDCLogger  m_logger   = TADfDCLogger.getLogger("Analytics");

	/**
	 * Constructor for rulesServlet.
	 *
	 * @see HttpServlet#HttpServlet()
	 */
	public rulesServlet()
	{
		super();

	}

	/**
	 * @throws IOException
	 * @throws ServletException
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		ArrayList<Rules> allRules = null;

		try
		{

			ServletUtil.checkRequestHeader(request);
			String pathInfo = request.getPathInfo();
			m_logger.debug(rulesServlet.class, "PathInfo : " + pathInfo);

			Rules r = new Rules();

			// Case is ignored when matching; a path other than these two writes nothing.
			if (pathInfo.equalsIgnoreCase("/ruleTypes"))
			{
				// convertRuleTypesToJSON produces {"RuleTypes":[{"RuleType":{"id":n,"name":s}},
				// ...]}.
				Hashtable<Integer, String> ruleTypes = r.getRuleTypes();
				String json = convertRuleTypesToJSON(ruleTypes);
				response.getWriter().print(json);
			} else if (pathInfo.equalsIgnoreCase("/ruleType"))
			{
				String type = request.getParameter("type");
				m_logger.debug(rulesServlet.class, "Type : " + type);

				String operation = request.getParameter("operation");
				m_logger.debug(rulesServlet.class, "Operation : " + operation);

				// A missing or non-numeric type makes parseInt throw, and the generic catch
				// reports that as the CTGCP0088E failure message.
				int iType = Integer.parseInt(type);
				// rule type 7 is served by the generic co-location rules
				if (iType == 7) {
					r = new CoLocationRulesGeneric();
				}
				// Rules.AllRules and the true flag go unchanged to getRules; the list is then
				// wrapped as {"rules":[{"rule":...}, ...]}.
				allRules = r.getRules(iType, Rules.AllRules,
						true);
				String json = convertAllRulesToJSON(allRules);
				response.getWriter().print(json);
			}
		} catch (TADfDCApiException e)
		{
			// API and configuration errors keep their own details through createJSONErrorResponse.
			// JSON, transform and all other exceptions collapse to the same localized CTGCP0088E
			// failure message.
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();
			json = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
			
			response.getWriter().print(json);
		} catch (TADfDCConfigurationException e)
		{
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();
			json = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
			
			response.getWriter().print(json);
		} catch (JSONException e)
		{
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();

			json = ServletUtil.createJSONResponseFromMessage("failure",
					AnalyticsInternationalization.displayValue(
							request.getLocale(),
							"CTGCP0088E"));
			response.getWriter().print(json);
		} catch (TransformerException e)
		{
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();

			json = ServletUtil.createJSONResponseFromMessage("failure",
					AnalyticsInternationalization.displayValue(
							request.getLocale(),
							"CTGCP0088E"));
			response.getWriter().print(json);
		} catch (Exception e)
		{
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();

			json = ServletUtil.createJSONResponseFromMessage("failure",
					AnalyticsInternationalization.displayValue(
							request.getLocale(),
							"CTGCP0088E"));
			response.getWriter().print(json);
		}
	}

	private String convertCompatibilityRulesToJSON(
			ArrayList<String> compatibilityRules)
	{
		return null;
	}

	/**
	 * Builds {"RuleResult":[{"RuleResultEntry":{"id":key,"name":fqdn,"value":[...]}}]}, with one
	 * entry per server key; a null table yields the empty string instead of JSON.
	 */
	private String convertRuleResultToJSON(
			Hashtable<String, ArrayList<String>> ruleResult) throws JSONException, TADfDCApiException
	{
		if (ruleResult != null) {
			JSONArray jsonArray = new JSONArray();			
			// Hashtable enumeration has no fixed order, so the entry order in the array can differ
			// from insertion order.
			Enumeration<String> keys = ruleResult.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();

				ArrayList<String> strList = ruleResult.get(key);
				JSONArray stringJsonArray = new JSONArray(strList);

				JSONObject ruleResultEntryJSON = new JSONObject();
				ruleResultEntryJSON.put("id", key);
				// The key is kept as id, while the display name comes from ServerUtil.getFQDN
				// applied to that key.
				ruleResultEntryJSON.put("name", ServerUtil.getFQDN(key));
				ruleResultEntryJSON.put("value", stringJsonArray);
				
				JSONObject ruleResultJSON = new JSONObject();
				ruleResultJSON.put("RuleResultEntry", ruleResultEntryJSON);
				jsonArray.put(ruleResultJSON);
			}

			JSONObject json = new JSONObject();
			json.put("RuleResult", jsonArray);

			return json.toString();
		}

		return "";
	}

	/**
	 * Each Rules object supplies its own JSON through toJSON, which can raise
	 * TransformerException. Null input gives the empty string, which doGet then prints as an empty
	 * body.
	 */
	private String convertAllRulesToJSON(ArrayList<Rules> allRules)  throws TransformerException, JSONException 
	{
		if (allRules != null) {
			JSONArray jsonArray = new JSONArray();
			Iterator<Rules> iterator = allRules.iterator();
			while (iterator.hasNext()) {
				Rules rule = iterator.next();
				
				JSONObject ruleJSON = new JSONObject();
				ruleJSON.put("rule", rule.toJSON());
				jsonArray.put(ruleJSON);
			}
			JSONObject json = new JSONObject();
			json.put("rules", jsonArray);

			return json.toString();
		}

		return "";
	}

	/**
	 * Each id/name pair becomes {"RuleType":{...}} inside a RuleTypes array. The order follows
	 * Hashtable enumeration, not the type number.
	 */
	private String convertRuleTypesToJSON(
			Hashtable<Integer, String> ruleTypes) throws JSONException
	{
		if (ruleTypes != null) {
			JSONArray jsonArray = new JSONArray();
			
			Enumeration<Integer> keys = ruleTypes.keys();
			while (keys.hasMoreElements()) {
				Integer key = keys.nextElement();
				String str = ruleTypes.get(key);
				
				JSONObject ruleTypeEntryJSON = new JSONObject();
				ruleTypeEntryJSON.put("id", key);
				ruleTypeEntryJSON.put("name", str);
				
				JSONObject ruleTypeJSON = new JSONObject();
				ruleTypeJSON.put("RuleType", ruleTypeEntryJSON);
				jsonArray.put(ruleTypeJSON);
			}
			
			JSONObject json = new JSONObject();
			json.put("RuleTypes", jsonArray);


			return json.toString();
		}

		return "";
	}

	/**
	 * Builds one entry per application: its toJSON form plus its operating system names joined by
	 * commas, all under a rules array.
	 */
	private String convertCompatibilityRulesToJSON(
			Hashtable<Application, String[]> rules) throws JSONException
	{
		if (rules != null) {
			JSONArray jsonArray = new JSONArray();
			
			Enumeration<Application> keys = rules.keys();
			while (keys.hasMoreElements()) {
				Application app = keys.nextElement();
				String[] osList = rules.get(app);				
				String strOSList = "";
				// An empty array leaves OSList as the empty string. Otherwise every element but
				// the last gets a trailing comma and the last is appended bare, so {"a","b","c"}
				// becomes "a,b,c" and a single {"a"} becomes "a".
				if (osList.length > 0) {
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < osList.length - 1; i++) {
						
						builder.append(osList[i] + ",");						
					}
					builder.append(osList[osList.length-1]);
					strOSList = builder.toString();
				}							
				
				JSONObject compatibilityRuleEntryJSON = new JSONObject();
				compatibilityRuleEntryJSON.put("Application", app.toJSON());
				compatibilityRuleEntryJSON.put("OSList", strOSList);
				
				JSONObject compatibilityRuleJSON = new JSONObject();
				compatibilityRuleJSON.put("CompatibilityRule", compatibilityRuleEntryJSON);
				jsonArray.put(compatibilityRuleJSON);
			}
			
			JSONObject json = new JSONObject();
			json.put("rules", jsonArray);

			return json.toString();
		}

		return "";
	}

	/**
	 * Wraps each CoLocationRules toJSON result under a CoLocationRules key inside a rules array;
	 * null input gives the empty string.
	 */
	private String convertCollocationRulesToJSON(
			List<CoLocationRules> rules) throws JSONException
	{
		if (rules != null) {
			JSONArray jsonArray = new JSONArray();
			Iterator<CoLocationRules> iterator = rules.iterator();
			while (iterator.hasNext()) {
				CoLocationRules coLocationRule = iterator.next();
				JSONObject ruleJSON = new JSONObject();
				ruleJSON.put("CoLocationRules", coLocationRule.toJSON());
				jsonArray.put(ruleJSON);
			}			
			JSONObject json = new JSONObject();
			json.put("rules", jsonArray);

			return json.toString();
		}

		return "";
	}
	
	/**
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		try{
			ServletUtil.checkRequestHeader(request);
			String pathInfo = request.getPathInfo();

			m_logger.debug(rulesServlet.class, "PathInfo : " + pathInfo);
			// A fresh Rules per request performs the enable and disable calls.
			Rules rules = new Rules();

			if (pathInfo.equalsIgnoreCase("/rule"))
			{				
				// Expects a body like {"ruleOperations":[{"ruleId":n,"operation":"enable"}, ...]}.
				String ruleStatus = this.getPostData(request);		
				
				try
				{
					JSONObject json = new JSONObject(ruleStatus);
					JSONArray propJson = (JSONArray) json.get("ruleOperations");
					JSONObject jsonStat = new JSONObject();					
					String msgStr = "";
			
					if (propJson != null && propJson.length() > 0)
					{
						for (int i = 0; i < propJson.length(); i++)
						{
							JSONObject propObject = (JSONObject) propJson.get(i);
							// ruleId must come out of the parser as an Integer, which is then
							// turned into the Long id that enableRule and disableRule take. A
							// value of any other type makes the cast throw, and the outer generic
							// catch reports that as CTGCP0176E.
							String id = Integer.toString((Integer)propObject.get("ruleId"));							
							Long ruleId = new Long(id);	
							String operation = (String) propObject.get("operation");
							m_logger.debug(rulesServlet.class, "Operation : "+operation);
							// Operations other than enable or disable, and null ones, are skipped
							// without adding any message.
							if (operation != null)
							{
								if (operation.equalsIgnoreCase("enable")) {									
									rules.enableRule(ruleId);
									// Messages are appended with no separator, so two enables
									// yield the CTGCP0016I text twice, back to back, in one
									// string.
									msgStr += AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0016I");
								} else if (operation.equalsIgnoreCase("disable")){									
									rules.disableRule(ruleId);
									msgStr += AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0019I");
								}						
							} 												
						}						

						// Success is reported only when the array has at least one element; an
						// empty array writes nothing.
						jsonStat = ServletUtil.createJSONResponseFromMessage("success", msgStr);
						response.getWriter().print(jsonStat);			
					}			
				} catch (JSONException e) { 
					m_logger.error(rulesServlet.class, e.getMessage(), e); 
					JSONObject json = new JSONObject(); 
					json = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
					response.getWriter().print(json);
				} catch (TADfDCApiException e) { 
					m_logger.error(rulesServlet.class, e.getMessage(), e); 
					JSONObject json = new JSONObject(); 
					json = ServletUtil.createJSONErrorResponse(request.getLocale(), e);          
					response.getWriter().print(json);
				} 
			} else if (pathInfo.equalsIgnoreCase("/ruleType")) {
				String type = request.getParameter("type");
				String operation = request.getParameter("operation");
				
				// Only this type string is handled; any other type writes no response.
				if (type.equals("Co-locationAndExclusion")) {					
					
					// Both server ids are parsed for every operation, including delete. A missing
					// or non-numeric id therefore fails the request through the generic catch,
					// even when only ruleId is used.
					long server1Id = new Long(request.getParameter("server1Id"));
					long server2Id = new Long(request.getParameter("server2Id"));
					String constraintType = request.getParameter("constraintType");
					String dependentTypeStr = request.getParameter("dependentType");
					// Stays empty when dependentType matches neither label, and is then passed on
					// empty to RuleManipulation.
					String dependentType = "";
					// equals is case-sensitive here, unlike the path checks, so the labels must
					// match exactly.
					if (dependentTypeStr.equals("Source to Source")){					
						dependentType = "S2S";
					} else if (dependentTypeStr.equals("Source to Target")){					
						dependentType = "S2T";
					}
					
					boolean status = false;
					// add uses no ruleId and delete uses only ruleId. Any other operation value,
					// not just an update value, goes to updatePlacementConstraintRule.
					if (operation.equals("add")) {						 
					
						m_logger.debug(rulesServlet.class, "addPlacementConstraintRule:"+ server1Id + ":"+ server2Id+ ":"+ constraintType+":"+ dependentType);						 
						status = RuleManipulation.addPlacementConstraintRule(server1Id, server2Id, constraintType, dependentType);
					} else if (operation.equals("delete")) {
						
						long ruleId = new Long(request.getParameter("ruleId"));
						m_logger.debug(rulesServlet.class, "deletePlacementConstraintRule:"+ server1Id + ":"+ server2Id+ ":"+ constraintType+":"+dependentType);
								
						status = RuleManipulation.deletePlacementConstraintRule(ruleId);
						
					} else {
						
						long ruleId = new Long(request.getParameter("ruleId"));	
						
						m_logger.debug(rulesServlet.class, "updatePlacementConstraintRule:"+ server1Id + ":"+ server2Id+ ":"+ constraintType+":"+dependentType);						 
						status = RuleManipulation.updatePlacementConstraintRule(ruleId, server1Id, server2Id, constraintType, dependentType);							 
					}										
					// The body is the bare boolean text true or false, not JSON.
					response.getWriter().print(status);
				}
			} 
		} catch (TADfDCApiException e)
		{
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();
			json = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
			response.getWriter().print(json);
		} catch (TADfDCConfigurationException e)
		{
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();
			json = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
			response.getWriter().print(json);
		} catch (Exception e)
		{
			// Exceptions not caught above, including number parsing failures, become a localized
			// CTGCP0176E failure message.
			m_logger.error(rulesServlet.class, e.getMessage(), e);
			JSONObject json = new JSONObject();

			json = ServletUtil.createJSONResponseFromMessage("failure",
					AnalyticsInternationalization.displayValue(
							request.getLocale(),
							"CTGCP0176E"));
			response.getWriter().print(json);
		}
	}

	/**
	 * Turns the RuleResult layout back into a map from server id to chosen values. For each entry,
	 * only non-empty "selected" strings of its value objects are kept, so
	 * [{"selected":"a"},{"selected":""}] gives ["a"]. A null argument returns null, and a repeated
	 * id replaces the earlier list.
	 */
	private Hashtable<String, ArrayList<String>> convertJsonToRuleResult(
			JSONObject json) throws JSONException
	{
		if (json != null) {
			JSONArray ruleResult = (JSONArray) json.get("RuleResult");
			Hashtable<String, ArrayList<String>> result = new Hashtable<String, ArrayList<String>>();

			for (int i = 0; i < ruleResult.length(); i++) {
				JSONObject ruleEntry = (JSONObject) ruleResult.get(i);
				JSONObject ruleEntryValue = (JSONObject) ruleEntry.get("RuleResultEntry");  

				String serverkey = ruleEntryValue.getString("id");
				JSONArray valueJSONArray = (JSONArray) ruleEntryValue.get("value");
				
				ArrayList<String> hashvalue = new ArrayList<String>();
				for (int j =0; j < valueJSONArray.length(); j++) {
					JSONObject valueJsonObject = (JSONObject) valueJSONArray.get(j);
					
					String selectedValue = valueJsonObject.getString("selected");
					if (selectedValue != null && selectedValue.length() !=0) {
						hashvalue.add(selectedValue);
					}
				}
				result.put(serverkey, hashvalue);				
			}
			return result;
		}
		return null;
	}	
	
	/**
	 * Reads the full body in 1024-character chunks until the reader returns -1, closes the reader,
	 * and returns the text after ServletUtil.getSecureString.
	 */
	private String getPostData(HttpServletRequest req) throws IOException {
		// To store post data value
		StringBuffer buf = new StringBuffer();
		Reader reader = req.getReader();
		char[] chars = new char[1024];
		int charsRead = reader.read(chars, 0, 1024);
		while (charsRead != -1) {
			buf.append(new String(chars, 0, charsRead));
			charsRead = reader.read(chars, 0, 1024);			
		}
		reader.close();
		return ServletUtil.getSecureString(buf.toString());
	}
	
}
