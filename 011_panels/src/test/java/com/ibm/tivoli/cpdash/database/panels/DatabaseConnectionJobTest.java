/*
 * Builds an install host with the database validators registered, feeds it silent-mode responses,
 * and checks the returned status and the user data stored in the profile. Two databases are
 * created once: CPTEST holds the TADFDC schema with one table, CPEMPTY has none. Each refused
 * response is a good one with a single value replaced, so the message can be tied to that value.
 */
package com.ibm.tivoli.cpdash.database.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.db2.clp.CommandLine;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The database connection validators as the host runs them on a response (silent mode), on the database stand-in. */
public class DatabaseConnectionJobTest {
	private static final String CP = Constants.OFFERING_ID;
	private static final Map<String, String> NONE = new HashMap<String, String>();

	@BeforeClass
	public static void createDatabases() {
		CommandLine db2 = new CommandLine(System.out);
		for (String db : new String[] { "CPTEST", "CPEMPTY" }) {
			// The drop may fail when the database does not exist yet, so only the create is
			// checked.
			db2.run("drop database " + db);
			assertEquals(0, db2.run("create database " + db));
		}
		db2.run("connect to CPTEST");
		db2.run("create schema TADFDC");
		assertEquals(0, db2.run("create table TADFDC.CFG_PHYSICAL_SERVER (ID INT)"));
		// Ends the session opened by connect.
		db2.run("terminate");
	}

	@Test
	public void installKeepsGoodValuesWithThePasswordEncryptedAndRefusesBadOnes() {
		Offering planner = planner("7.2.0.100");
		Profile profile = new Profile("p", "/opt/planner");
		Installer host = host(new Session(agent(), profile, new Job(Job.Kind.INSTALL, planner, profile,
				planner.getFeature("cp.database"))));
		// An empty host name, a non-numeric port and a password that does not match each give
		// their own message.
		assertEquals(Messages.DATABASE_HOST_NAME_MISSING, refusal(host, planner, Constants.DB_HOST_NAME, ""));
		assertEquals(Messages.PORT_NUMERIC_VALUE_FAILURE, refusal(host, planner, Constants.DB_PORT_NUMBER, "50k"));
		assertEquals(Messages.VALIDATION_FAILED, refusal(host, planner, Constants.DB_ADMIN_PASSWORD,
				EncryptionUtils.encrypt("wrong")));
		// With every value good the response is accepted; the stored password differs from the
		// plain one but decrypts back to it.
		assertTrue(host.applyResponse(planner, response("CPTEST"), NONE).isOK());
		String stored = profile.getOfferingUserData(Constants.DB_ADMIN_PASSWORD, CP);
		assertNotEquals("db2inst1", stored);
		assertEquals("db2inst1", EncryptionUtils.decrypt(stored));
		assertEquals("localhost", profile.getOfferingUserData(Constants.DB_HOST_NAME, CP));
	}

	@Test
	public void updateChecksTheTablesAndRecordsWhatItFound() {
		Offering installed = planner("7.2.0.100");
		Offering newer = planner("7.2.0.200");
		Profile profile = new Profile("p", "/opt/planner");
		profile.install(installed, Arrays.asList(installed.getFeature("cp.database")));
		Installer host = host(new Session(agent(), profile, new Job(Job.Kind.UPDATE, newer, profile,
				newer.getFeature("cp.database"))));
		// The database without the table is refused, yet the finding is still recorded.
		assertFalse(host.applyResponse(newer, response("CPEMPTY"), NONE).isOK());
		assertEquals("Not_Exists", profile.getOfferingUserData(Constants.TABLE_PRESENT, CP));
		// Accepting CPTEST also records both the target and the installed version.
		assertTrue(host.applyResponse(newer, response("CPTEST"), NONE).isOK());
		assertEquals("Exists", profile.getOfferingUserData(Constants.TABLE_PRESENT, CP));
		assertEquals("7.2.0.200", profile.getOfferingUserData(Constants.CP_TARGET_VERSION, CP));
		assertEquals("7.2.0.100", profile.getOfferingUserData(Constants.CP_INSTALLED_VERSION, CP));
	}

	/**
	 * Returns the host's message for a response that differs from the good one only at key.
	 */
	private static String refusal(Installer host, Offering planner, String key, String value) {
		Map<String, String> data = response("CPTEST");
		data.put(key, value);
		return host.applyResponse(planner, data, NONE).getMessage();
	}

	private static Map<String, String> response(String db) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put(Constants.DB_HOST_NAME, "localhost");
		data.put(Constants.DB_PORT_NUMBER, "50000");
		data.put(Constants.DB_ADMIN_NAME, "db2inst1");
		// Encrypted here, as in the stored profile data the install test decrypts.
		data.put(Constants.DB_ADMIN_PASSWORD, EncryptionUtils.encrypt("db2inst1"));
		data.put(Constants.DATABASE_NAME, db);
		return data;
	}

	private static Agent agent() {
		Agent agent = new Agent();
		// Each pair names a validator class in the validators package and the response key it is
		// bound to; the version validator is bound to the database name.
		String[][] validators = { { "VersionValidatorForCP", Constants.DATABASE_NAME },
				{ "HostNameValidator", Constants.DB_HOST_NAME }, { "PortNumberValidator", Constants.DB_PORT_NUMBER },
				{ "DbAdminNameValidator", Constants.DB_ADMIN_NAME },
				{ "DbAdminPasswordValidator", Constants.DB_ADMIN_PASSWORD },
				{ "DatabaseNameValidator", Constants.DATABASE_NAME } };
		for (String[] validator : validators) {
			agent.addValidator("com.ibm.tivoli.cpdash.database.panels.validators." + validator[0], CP, validator[1]);
		}
		return agent;
	}

	private static Offering planner(String version) {
		// offering.efdVersion carries the version the update test expects recorded; the panel
		// property names the cp.database feature.
		return new Offering(CP, "planner").property("offering.efdVersion", version)
				.property(Constants.SHOW_CONNECT_TO_DATABASE_PANEL_FOR, "cp.database")
				.feature(new Feature("cp.database", null));
	}

	private static Installer host(Session session) {
		// Host output goes to a discarded buffer.
		return new Installer(session, new PrintStream(new ByteArrayOutputStream()));
	}
}
