/*
 * Offers two admin endpoints. A GET with action releaseLock validates a hypervisor parameter and
 * asks UserLockHandler to release a lock, reporting success, nolock or failure as JSON. A POST
 * with operation initialize runs Initializer and prints a plain-text result.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.misc.Initializer;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONObject;

public class adminServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");
	
    public adminServlet() {
        super();
    }

	/**
	 * Requests with any other action, or none, get no response body.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		ServletUtil.checkRequestHeader(request);
		String action = ServletUtil.getSecureString(request.getParameter("action"));
		
		if (action != null && action.equalsIgnoreCase("releaseLock")) {
			JSONObject json = new JSONObject();
			try {
				String id = request.getParameter("id");
				// usr is set from the remote user only when no id is given; both are passed on,
				// with the remote user again as the last argument.
				String usr = null;
				if (id == null) {
					usr = request.getRemoteUser();
				}
				
				String hypervisor = ServletUtil.getSecureString(request.getParameter("hypervisor"));
				
				m_logger.debug(adminServlet.class, "hypervisor value " + hypervisor);
				// Only the two listed names are accepted, ignoring case. Anything else, including
				// a missing value, throws ServletException, which the catch below turns into a
				// failure response with its message.
				if (hypervisor != null
						&& (hypervisor.equalsIgnoreCase("POWERVM")
								|| hypervisor.equalsIgnoreCase("VMWARE"))) {
					// valid values
				} else {
					m_logger.error(adminServlet.class,
							"Error reading hypervisor value " + hypervisor);
					throw new ServletException();
				}

				int ret = UserLockHandler.releaseLock(hypervisor, usr, id, request.getRemoteUser());
				
				// Return code 0 reports success and 1 reports nolock; every other value reports
				// failure.
				if (ret == 0) {
					json = ServletUtil.createJSONResponseFromMessage("success", "");
				} else if (ret == 1) {
					json = ServletUtil.createJSONResponseFromMessage("nolock", "");
				} else {
					json = ServletUtil.createJSONResponseFromMessage("failure", "");
				}	
			} catch (Exception e) {
				json = ServletUtil.createJSONResponseFromMessage("failure", e.getMessage());
			}
			response.getWriter().print(json);

		}
	}

	/**
	 * Any exception prints the failure text with status 500 and a stack trace; an operation other
	 * than initialize writes nothing.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			ServletUtil.checkRequestHeader(request);
			String operation = ServletUtil.getSecureString(request.getParameter("operation"));

			if (operation.equals("initialize")) {
				Initializer.initialize();
				response.getWriter().print("Successfully initialized.");
			}
		} catch (Exception e) {
			response.getWriter().print("Initialization failed.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			e.printStackTrace();
		}		
	}
}
