/*
 * Runs the credentials page in the host's window against a profile that already holds the server's
 * profile path, profile name and server name. The credentials validator is registered on the
 * username and password fields. The page script types wasadmin and a wrong password and presses
 * the validate button, then retypes the password as admin123 and presses again. The output must
 * hold the invalid-credentials error and the valid-credentials message marked complete.
 */
package com.ibm.tivoli.monitoring.install.webapps.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;

import dcplanner.installer.Agent;
import dcplanner.installer.Example;
import dcplanner.installer.Feature;
import dcplanner.installer.Gui;
import dcplanner.installer.Job;
import dcplanner.installer.Offering;
import dcplanner.installer.Profile;
import dcplanner.installer.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The application server credentials page in the host's window (needs a display; skipped without one). */
public class WASCredentialsPanelTest {
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void validateButtonAsksTheServer() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		File work = m_folder.getRoot();
		// The folder must be laid out before the page runs; the appserver path set below points
		// into it.
		Example.layOut(work);
		// As a system property, this log directory stays set for later tests in the same JVM.
		System.setProperty("installer.log.dir", new File(work, "logs").getPath());
		Offering planner = new Offering("cp", "planner").property(Constants.SHOW_WAS_CREDENTIALS_PANEL_FOR, "core")
				.feature(new Feature("core", null));
		Profile profile = new Profile("p", new File(work, "install").getPath());
		// These three values are set in advance because the page script types only a user name and
		// a password.
		profile.setUserData(Constants.WAS_PROFILE_PATH, new File(work, "appserver").getPath());
		profile.setUserData(Constants.WAS_PROFILE_NAME, "portalProfile");
		profile.setUserData(Constants.WAS_SERVER_NAME, "server1");
		Agent agent = new Agent();
		agent.addValidator("com.ibm.tivoli.monitoring.install.webapps.common.validators.WASCredentials", null,
				Constants.WAS_USERNAME, Constants.WAS_PASSWORD);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Gui(new Session(agent, profile, new Job(Job.Kind.INSTALL, planner, profile, planner.getFeature("core"))),
				new PrintStream(out, true), new File(work, "pictures")).run(new Gui.Page(
						"com.ibm.tivoli.monitoring.install.webapps.common.panels.gui.WASCredentials",
						new String[] { "type", "0", "wasadmin" }, new String[] { "type", "1", "wrong" },
						new String[] { "press", Messages.GUI_VALIDATE_WAS_CREDENTIALS_LABEL },
						new String[] { "type", "1", "admin123" },
						new String[] { "press", Messages.GUI_VALIDATE_WAS_CREDENTIALS_LABEL }));
		String text = out.toString();
		assertTrue(text, text.contains("error: " + Messages.WAS_CREDENTIALS_ARE_INVALID));
		// The success line must carry the (complete) marker, not only the message text.
		assertTrue(text, text.contains("message: " + Messages.WAS_CREDENTIALS_ARE_VALID + " (complete)"));
	}
}
