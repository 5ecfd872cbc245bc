/*
 * Sends three responses for the planner offering through the host, with the credentials validator
 * registered on the username and password fields, and checks each result. The responses differ
 * only in the password or user name. A wrong password gives the invalid-credentials message,
 * admin123 is accepted, and an empty user name gives the missing-username message. The server's
 * pid file is absent before the first response and present after it. response builds the field map
 * with the password encrypted, and withUser overwrites the user name in place.
 */
package com.ibm.tivoli.monitoring.install.webapps.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.tivoli.monitoring.install.webapps.common.nls.Messages;

import dcplanner.installer.Agent;
import dcplanner.installer.Example;
import dcplanner.installer.Feature;
import dcplanner.installer.Installer;
import dcplanner.installer.Job;
import dcplanner.installer.Offering;
import dcplanner.installer.Profile;
import dcplanner.installer.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The application server credentials validator as the host runs it on a response, against the stand-in programs. */
public class WASCredentialsJobTest {
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void credentialsAreCheckedByTheServerWhichIsStartedWhenStopped() throws Exception {
		File work = m_folder.getRoot();
		// The folder is laid out before anything reads it; the appserver and logs paths below
		// point into it.
		Example.layOut(work);
		// A system property stays set for the rest of the JVM, so later tests in the same run see
		// this log directory too.
		System.setProperty("installer.log.dir", new File(work, "logs").getPath());
		Offering planner = new Offering("cp", "planner").property(Constants.SHOW_WAS_CREDENTIALS_PANEL_FOR, "core")
				.feature(new Feature("core", null));
		Profile profile = new Profile("p", new File(work, "install").getPath());
		Agent agent = new Agent();
		agent.addValidator("com.ibm.tivoli.monitoring.install.webapps.common.validators.WASCredentials", null,
				Constants.WAS_USERNAME, Constants.WAS_PASSWORD);
		Installer host = new Installer(new Session(agent, profile, new Job(Job.Kind.INSTALL, planner, profile,
				planner.getFeature("core"))), new PrintStream(new ByteArrayOutputStream()));
		// No extra properties go with any response; this one empty map is passed to all three
		// calls.
		Map<String, String> none = new HashMap<String, String>();
		File pid = new File(work, "appserver/logs/server1/server1.pid");
		// The server starts out stopped: there is no pid file yet.
		assertFalse(pid.exists());

		assertEquals(Messages.WAS_CREDENTIALS_ARE_INVALID,
				host.applyResponse(planner, none, response(work, "wrong")).getMessage());
		// Even the rejected response leaves the pid file behind, so the server was started before
		// the credentials were judged.
		assertTrue(pid.exists());
		assertTrue(host.applyResponse(planner, none, response(work, "admin123")).isOK());
		// A fresh response with the right password but an empty user gives the missing-user
		// message rather than an invalid-credentials one.
		assertEquals(Messages.WAS_USERNAME_MISSING, host.applyResponse(planner, none,
				withUser(response(work, "admin123"), "")).getMessage());
	}

	/**
	 * LinkedHashMap keeps the fields in insertion order, with the profile path first and the
	 * password last.
	 */
	private static Map<String, String> response(File work, String password) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put(Constants.WAS_PROFILE_PATH, new File(work, "appserver").getPath());
		data.put(Constants.WAS_PROFILE_NAME, "portalProfile");
		data.put(Constants.WAS_SERVER_NAME, "server1");
		data.put(Constants.WAS_USERNAME, "wasadmin");
		// The response carries the password encrypted, not as plain text.
		data.put(Constants.WAS_PASSWORD, EncryptionUtils.encrypt(password));
		return data;
	}

	private static Map<String, String> withUser(Map<String, String> data, String user) {
		// Changes the given map itself and returns it, rather than a copy.
		data.put(Constants.WAS_USERNAME, user);
		return data;
	}
}
