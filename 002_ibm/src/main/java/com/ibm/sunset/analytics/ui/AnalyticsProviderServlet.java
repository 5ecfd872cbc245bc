/*
 * Does the same startup work as AnalyticsPowerProviderServlet, but with a different configuration
 * file and navigation model label. The path of dbinstaller.cfg under the reported home directory
 * is built and passed, together with the label, to Utils.registerAnalyticsNavModel. On destroy it
 * calls the shared Utils.destroy(), with FINER entry and exit tracing around both methods.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.tadfdc.common.connection.DashboardUtils;
import com.ibm.tadfdc.common.connection.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class AnalyticsProviderServlet extends HttpServlet {

	private Logger logger = Utils.getLogger();
	private static final String CLASS_NAME = AnalyticsProviderServlet.class
			.getName();
	private static final long serialVersionUID = 1L;


	@Override
	public void init() throws ServletException {
		super.init();
		final String METHOD = "init()";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD);
		}

		
		StringBuilder cfgFile = new StringBuilder();
		String tipHome = DashboardUtils.getTIPHomePath();
		// A null home path leaves cfgFile empty, and the empty builder is still registered below.
		if (tipHome != null){
			// For example, "/opt/tip" becomes
			// "/opt/tip/installedDashboards/com.ibm.tivoli.cpdash/dbinstaller.cfg", and any path
			// without '/' gets backslashes.
			if (tipHome.indexOf('/') > -1) {
				cfgFile.append(tipHome).append("/installedDashboards/com.ibm.tivoli.cpdash/dbinstaller.cfg");
			} else {
				cfgFile.append(tipHome).append("\\installedDashboards\\com.ibm.tivoli.cpdash\\dbinstaller.cfg");
			}
		}
		
		com.ibm.tadfdc.common.connection.Utils.registerAnalyticsNavModel(
				"ITMfVE Capacity Planning Datamart for VMware", cfgFile);


		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		final String METHOD = "destroy()";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD);
		}

		// This static call is also made by AnalyticsPowerProviderServlet's destroy.
		com.ibm.tadfdc.common.connection.Utils.destroy();

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD);
		}
	}	
}
