/*
 * At servlet start, builds the path of a dashboard installer configuration file under the home
 * directory that DashboardUtils reports, then registers an analytics navigation model with that
 * path under a fixed label. At servlet stop it calls the shared static Utils.destroy(). Entry and
 * exit are logged at FINER only.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.tadfdc.common.connection.DashboardUtils;
import com.ibm.tadfdc.common.connection.Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class AnalyticsPowerProviderServlet extends HttpServlet {

	/**
	 * The logger comes from Utils, and the entering and exiting records name CLASS_NAME as their
	 * source.
	 */
	private Logger logger = Utils.getLogger();
	private static final String CLASS_NAME = AnalyticsPowerProviderServlet.class
			.getName();
	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		super.init();
		final String METHOD = "init()";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD);
		}

		// If the home path is null, cfgFile stays empty, and the empty builder is still passed on
		// to registration.
		StringBuilder cfgFile = new StringBuilder();
		String tipHome = DashboardUtils.getTIPHomePath();
		if (tipHome != null) {
			// The separator follows the home path's own style. A home of "/opt/tip" gets the
			// forward-slash suffix, while a home such as "C:\tip", which has no '/', gets the
			// backslash suffix.
			if (tipHome.indexOf('/') > -1) {
				cfgFile.append(tipHome)
						.append("/installedDashboards/com.ibm.tivoli.cppowervm/dbinstaller_power.cfg");
			} else {
				cfgFile.append(tipHome)
						.append("\\installedDashboards\\com.ibm.tivoli.cppowervm\\dbinstaller_power.cfg");
			}
		}

		com.ibm.tadfdc.common.connection.Utils.registerAnalyticsNavModel(
				"ITMfVE Capacity Planning Datamart for PowerVM", cfgFile);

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

		// AnalyticsProviderServlet calls the same static method, so it runs once for each of these
		// servlets that is destroyed.
		com.ibm.tadfdc.common.connection.Utils.destroy();

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD);
		}
	}
}
