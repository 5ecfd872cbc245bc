/*
 * Drives the database connection page through the host's window. It first recreates an empty CPGUI
 * database with the command-line processor. It then builds a one-feature offering whose property
 * names that feature, and registers a host-name validator for the database host field. The
 * scripted steps type db2inst1 twice and CPGUI into fields 2 to 4, then type the host and press
 * the check button. The output must hold the missing-host error, the success message and the
 * enabled Next button, and the profile must keep the admin password encrypted.
 */
package com.ibm.tivoli.cpdash.database.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.db2.clp.CommandLine;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import dcplanner.installer.Agent;
import dcplanner.installer.Feature;
import dcplanner.installer.Gui;
import dcplanner.installer.Job;
import dcplanner.installer.Offering;
import dcplanner.installer.Profile;
import dcplanner.installer.Session;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The database connection page in the host's window (needs a display; skipped without one). */
public class UpdateSchemaPanelTest {
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void pageRefusesAnEmptyHostThenChecksTheConnection() {
		assumeTrue(System.getenv("DISPLAY") != null);
		CommandLine db2 = new CommandLine(System.out);
		// The drop's exit code is ignored, so a first run with no database yet still goes on; the
		// create after it must give 0.
		db2.run("drop database CPGUI");
		assertEquals(0, db2.run("create database CPGUI"));
		// The property names cp.database, which is the offering's only feature and the one the job
		// installs.
		Offering planner = new Offering(Constants.OFFERING_ID, "planner")
				.property(Constants.SHOW_CONNECT_TO_DATABASE_PANEL_FOR, "cp.database").feature(new Feature("cp.database", null));
		Profile profile = new Profile("p", "/opt/planner");
		Agent agent = new Agent();
		agent.addValidator("com.ibm.tivoli.cpdash.database.panels.validators.HostNameValidator", Constants.OFFERING_ID,
				Constants.DB_HOST_NAME);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The host is typed only after the other fields, which is why the output is expected to
		// hold both the missing-host error and, after the press, the success message.
		new Gui(new Session(agent, profile, new Job(Job.Kind.INSTALL, planner, profile, planner.getFeature("cp.database"))),
				new PrintStream(out, true), m_folder.getRoot()).run(new Gui.Page(UpdateSchemaPanel.class.getName(),
						new String[] { "type", "2", "db2inst1" }, new String[] { "type", "3", "db2inst1" },
						new String[] { "type", "4", "CPGUI" }, new String[] { "type", "0", "localhost" },
						new String[] { "press", Messages.CHECK_DB_CONNECTION_BUTTON_LABEL }));
		String text = out.toString();
		assertTrue(text, text.contains("error: " + Messages.DATABASE_HOST_NAME_MISSING));
		assertTrue(text, text.contains(Messages.DATABASE_CONNECTION_CHECK_SUCCESS));
		assertTrue(text, text.contains("Next is enabled"));
		// The stored admin password must decrypt to db2inst1, the value typed into fields 2 and 3.
		assertEquals("db2inst1", EncryptionUtils.decrypt(profile.getOfferingUserData(Constants.DB_ADMIN_PASSWORD,
				Constants.OFFERING_ID)));
	}
}
