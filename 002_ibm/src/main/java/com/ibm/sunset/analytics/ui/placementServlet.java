/*
 * Generates or deletes a placement and its target design. GET reads a goal and an incremental
 * flag, falling back to UIConfig properties. It checks that a working set and target servers exist
 * and that the goal is one of three known algorithms, optionally deletes the previous design and
 * violation table, then runs Placement.generateP2VPlacement with the goal's number and has
 * RiskUtil compute violations. POST deletes the design and violations on request. Every handled
 * GET path answers with one JSON message, localized where message keys are used.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.placement.CommonUtility;
import com.ibm.sunset.analytics.server.placement.Placement;
import com.ibm.sunset.analytics.server.placement.RiskUtil;
import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.analytics.ui.common.TADfDCUIException;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONObject;

public class placementServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Loaded once in the constructor; if loading fails it stays null and the failure is only
	 * logged. A request that then needs a default throws NullPointerException, which doGet's last
	 * catch turns into the CTGCP0109E failure.
	 */
	private UIConfig m_uiConfig;
       
	private static TADfDCLogger logger = TADfDCLogger.getLogger("Analytics");
	
    public placementServlet() {
        super();
        try {
			m_uiConfig = UIConfig.getInstance();
		} catch (TADfDCUIException e) {
			logger.error(placementServlet.class, "Servlet initialization failed.", e);
		}
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        JSONObject json = new JSONObject();
        boolean delTargetDesign = false;
        
        // This check runs outside the try, so anything it throws is not handled by the catch
        // blocks below.
        ServletUtil.checkRequestHeader(request);
		try {
			String algorithm = request.getParameter("goal");
			String incremental = request.getParameter("incremental");
			
			// Request parameters take priority; the configured properties are used only when a
			// parameter is absent.
			if (algorithm == null)
				algorithm = m_uiConfig.getProperty("placement_goal");
			if (incremental == null)
				incremental = m_uiConfig.getProperty("placement_incrementalValue");
			
			if (algorithm == null || incremental == null) {
				json = ServletUtil.createJSONResponseFromMessage("failure", "Invalid placement parameters.");
				response.getWriter().print(json);
				return;
			}

			Placement placement = new Placement();
			
			RiskUtil riskUtil = new RiskUtil();
	
			// A missing working set gives CTGCP0115E, and a working set without target servers
			// gives CTGCP0121E.
			if (placement.checkIfworkingSetExists()) {
				if (!placement.checkIftargetServerExists()) {
					logger.error(placementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0121E"));
					json = ServletUtil.createJSONResponseFromMessage("failure", 
							AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0121E"));
					response.getWriter().print(json);
					return;
				}
				
				// Goal names are matched case-sensitively, so "balanced" is rejected.
				if (!algorithm.equals("pMapper") && !algorithm.equals("Visian") && !algorithm.equals("BALANCED")) {
					json = ServletUtil.createJSONResponseFromMessage("failure", "Invalid placement algorithm.");
					response.getWriter().print(json);
					return;
				}
				// Any active boundary rule blocks the balanced placement.
				if (algorithm.equals("BALANCED") && new Rules().getRules(9, Rules.ActiveRules, true).size() != 0) {
					json = ServletUtil.createJSONResponseFromMessage("failure", 
							AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0122E"));
					response.getWriter().print(json);
					return;
				}
				
				// Only the exact string "true" keeps the existing design; any other value, such as
				// "TRUE", deletes it. The goal is checked before deletion, so an invalid goal or a
				// rejected BALANCED run keeps the old design.
				if (!incremental.equals("true")) {
					// For a non-incremental run, delete the old placement first
					CommonUtility.deleteTargetDesign();
					// The violation table is cleared together with the design, and delTargetDesign
					// records this for the success message.
					riskUtil.deleteViolationTable(); 
					delTargetDesign = true;
				}
				
		        // Each goal maps to the number passed to generateP2VPlacement: pMapper 1, Visian
		        // 2, BALANCED 3. Violations are recomputed after the placement in every case.
		        if (algorithm.equals("pMapper")){
		        	placement.generateP2VPlacement(1);
		        	riskUtil.getViolation();
		        }
		        else if (algorithm.equals("Visian")){
		        	placement.generateP2VPlacement(2);
		        	riskUtil.getViolation();
		        }
		        
		        else if (algorithm.equals("BALANCED")) {
		            placement.generateP2VPlacement(3);
		            riskUtil.getViolation();
		        }

		        // For a non-incremental run the text becomes "Target Design Deleted.Placement
		        // Generated." with no space between the sentences.
		        String mesg = "Placement Generated.";
		        if (delTargetDesign) {
		        	mesg = "Target Design Deleted." + mesg;
		        }
		        
	        	json = ServletUtil.createJSONResponseFromMessage("success", mesg);
	        	response.getWriter().print(json);
	        	
			} else {
				logger.error(placementServlet.class, AnalyticsInternationalization.displayValue("CTGCP0115E"));
				json = ServletUtil.createJSONResponseFromMessage("failure", 
						AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0115E"));
	        	response.getWriter().print(json);
			}
		} catch (TADfDCApiException e) {
			// API failures and unexpected exceptions share the CTGCP0109E message, while
			// configuration failures report their own error through createJSONErrorResponse.
			logger.error(placementServlet.class, e.getMessage(), e);
			json = ServletUtil.createJSONResponseFromMessage("failure", 
					AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0109E"));
        	response.getWriter().print(json);
		} catch (TADfDCConfigurationException e) {
			logger.error(placementServlet.class, e.getMessage(), e);
        	json = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
        	response.getWriter().print(json);
		} catch (Exception e) {
			logger.error(placementServlet.class, e.getMessage(), e);
			json = ServletUtil.createJSONResponseFromMessage("failure", 
					AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0109E"));
        	response.getWriter().print(json);
		}
	}
	
	/**
	 * Acts only on operation deleteTargetDesign, clearing the design and then the violations as a
	 * non-incremental GET does, and prints plain text. Other values write nothing; every exception
	 * sets status 500 and writes a JSON error body.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			ServletUtil.checkRequestHeader(request);
			String operation = ServletUtil.getSecureString(request.getParameter("operation"));
			
			RiskUtil riskUtil = new RiskUtil();
			
			if (operation.equals("deleteTargetDesign")){
				
				//Delete the existing target design
				CommonUtility.deleteTargetDesign();
				
				//Delete the existing violations
				riskUtil.deleteViolationTable();
				
				response.getWriter().print("Target Design Deleted");
			}
		} catch (TADfDCApiException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	logger.error(placementServlet.class, e.getMessage(), e);
        	response.getWriter().print(ServletUtil.createJSONErrorResponse(request.getLocale(), e));
		} catch (TADfDCConfigurationException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	logger.error(placementServlet.class, e.getMessage(), e);
        	response.getWriter().print(ServletUtil.createJSONErrorResponse(request.getLocale(), e));
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	logger.error(placementServlet.class, e.getMessage(), e);
        	response.getWriter().print(ServletUtil.createJSONErrorResponse(request.getLocale(), e));
		}
	}
}
