/*
 * Checks that the feature selector drops the planner's configuration feature from an install job
 * when the portal on the profile lacks its own configuration feature, and that the console warning
 * panel then runs instead of being skipped. install builds both offerings and installs the portal
 * with or without that feature. It starts a job with both planner features, lets the host select
 * features and run the warning panel, and returns the job's remaining features.
 */
package com.ibm.tivoli.monitoring.install.webapps.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;

import dcplanner.installer.Agent;
import dcplanner.installer.Feature;
import dcplanner.installer.Installer;
import dcplanner.installer.Job;
import dcplanner.installer.Offering;
import dcplanner.installer.Profile;
import dcplanner.installer.Session;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** The selector leaves out the configuration feature; the console warning is then shown, else skipped. */
public class ConfigurationFeatureJobTest {
	private static final String CONFIG = "cp.portal.config";

	@Test
	public void warningFollowsTheFeatureTheSelectorLeftOut() {
		// Without the portal's configuration feature the selector removes cp.portal.config, so
		// only cp.core is left; with it, both features stay.
		assertEquals("[cp.core]", install(false));
		assertEquals("[cp.core, " + CONFIG + "]", install(true));
	}

	/** Installs the planner on a profile with the portal (with or without its configuration feature). */
	private static String install(boolean portalConfigured) {
		Offering portal = new Offering(Constants.TIP_OFFERING_ID, "portal").feature(new Feature("server", null))
				.feature(new Feature(Constants.TIP_CONFIGURATION_FEATURE_ID, null));
		// The warning property and the selector both belong to CONFIG, the feature whose removal
		// the test watches.
		Offering planner = new Offering("cp", "planner")
				.property(Constants.SHOW_CONFIGURATION_FEATURE_WARNING_PANEL_FOR, CONFIG)
				.feature(new Feature("cp.core", null)).feature(new Feature(CONFIG,
						"com.ibm.tivoli.monitoring.install.webapps.common.selectors.ConfigurationFeatureSelector"));
		Profile profile = new Profile("p", "/opt/planner");
		// Which portal features get installed is the only difference between the two runs.
		profile.install(portal, portalConfigured ? Arrays.asList(portal.getFeature("server"),
				portal.getFeature(Constants.TIP_CONFIGURATION_FEATURE_ID)) : Arrays.asList(portal.getFeature("server")));
		Job job = new Job(Job.Kind.INSTALL, planner, profile, planner.getFeature("cp.core"), planner.getFeature(CONFIG));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Installer host = new Installer(new Session(new Agent(), profile, job), new PrintStream(out, true));
		// Features are selected before the console panel runs, so the returned list shows the
		// selector's result.
		host.selectFeatures();
		host.runConsolePanels("com.ibm.tivoli.monitoring.install.webapps.common.panels.cli.ConfigurationFeatureWarning");
		String text = out.toString();
		// The not-applicable message is required only when the portal is unconfigured; otherwise
		// it is not checked either way.
		assertTrue(text, portalConfigured || text.contains(Messages.CONFIGURATION_FEATURE_IS_NOT_APPLICABLE));
		// The panel's status line must end in skipped when the portal is configured and in done
		// otherwise.
		assertTrue(text, text.contains(": " + (portalConfigured ? "skipped" : "done")));
		return job.getFeatures().toString();
	}
}
