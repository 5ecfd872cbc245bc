/*
 * Runs the custom actions by class name through the host against a laid-out work folder and checks
 * their effects on disk. Before each test, layOut builds the folder and points the log directory
 * into it. It also gives a profile the server path, server name, user and encrypted password that
 * the restart test relies on. runAction returns null when an action succeeds and otherwise an
 * exception, which the tests check by type.
 */
package com.ibm.tivoli.monitoring.install.webapps.common.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;

import dcplanner.installer.Agent;
import dcplanner.installer.Example;
import dcplanner.installer.Installer;
import dcplanner.installer.Offering;
import dcplanner.installer.Profile;
import dcplanner.installer.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The custom actions as the host runs them (by reflection), on the stand-in portal, deployment engine and server. */
public class ActionsJobTest {
	/**
	 * Package prefix; each action is named by appending its simple class name.
	 */
	private static final String ACTIONS = "com.ibm.tivoli.monitoring.install.webapps.common.actions.";

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	/**
	 * These three fields are set anew by layOut before each test, so no test sees another's files
	 * or host.
	 */
	private File m_work;
	private String m_portal;
	private Installer m_host;

	@Before
	public void layOut() throws Exception {
		m_work = m_folder.getRoot();
		Example.layOut(m_work);
		System.setProperty("installer.log.dir", new File(m_work, "logs").getPath());
		m_portal = new File(m_work, "portal").getPath();
		Profile profile = new Profile("p", new File(m_work, "install").getPath());
		profile.setUserData("user.WAS_PROFILE_PATH", new File(m_work, "appserver").getPath());
		profile.setUserData("user.WAS_SERVER_NAME", "server1");
		profile.setUserData("user.WAS_USER_NAME", "wasadmin");
		profile.setUserData("user.WAS_PASSWORD", EncryptionUtils.encrypt("admin123"));
		m_host = new Installer(new Session(new Agent(), profile), new PrintStream(new ByteArrayOutputStream()));
	}

	@Test
	public void registrationsAreMadeAndUndone() {
		// Registering the product creates this file under the portal, and deregistering deletes
		// it.
		File product = new File(m_portal, "registry/planner.properties");
		assertNull(m_host.runAction(ACTIONS + "TipRegistration", m_portal, "planner", "Planner", "7.2"));
		assertTrue(product.exists());
		assertNull(m_host.runAction(ACTIONS + "DERegistration", m_portal));
		// Registering with the deployment engine adds exactly one entry under de/iu; deregistering
		// brings the count back to 0.
		assertEquals(1, new File(m_work, "de/iu").list().length);
		assertNull(m_host.runAction(ACTIONS + "DEDeregistration", m_portal));
		assertEquals(0, new File(m_work, "de/iu").list().length);
		// A second deregistration, with nothing left to remove, ends in OperationCanceledException
		// instead of succeeding.
		assertTrue(m_host.runAction(ACTIONS + "DEDeregistration", m_portal) instanceof OperationCanceledException);
		assertNull(m_host.runAction(ACTIONS + "TipDeregistration", m_portal, "planner"));
		assertFalse(product.exists());
	}

	@Test
	public void setPermissionsAppliesTheChmodLines() throws Exception {
		// The second argument names the file of chmod lines for the install folder.
		assertNull(m_host.runAction(ACTIONS + "SetPermissions", m_work + "/install", "permissions.txt"));
		// rwxr-xr-x is mode 755, and rw------- below is mode 600.
		assertEquals("rwxr-xr-x", mode("install/bin/start.sh"));
		assertEquals("rw-------", mode("install/config/secret.properties"));
	}

	@Test
	public void tipRestartStopsAndStartsTheServerWithTheCredentials() throws Exception {
		File pid = new File(m_work, "appserver/logs/server1/server1.pid");
		pid.getParentFile().mkdirs();
		// The pid file is seeded with 1, so a different pid after the restart shows that the
		// server was started anew.
		Files.write(pid.toPath(), "1\n".getBytes(StandardCharsets.UTF_8));
		File props = new File(m_work, "appserver/properties/soap.client.props");
		// The client properties are read first; every restart, whether it succeeds or fails, must
		// leave them exactly as they were.
		String before = new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8);
		assertNull(m_host.runAction(ACTIONS + "TipRestart", "true"));
		assertNotEquals("1", new String(Files.readAllBytes(pid.toPath()), StandardCharsets.UTF_8).trim());
		assertEquals(before, new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8));
		// an encoder that fails stops the restart before the server is touched
		File encoder = new File(m_work, "appserver/bin/PropFilePasswordEncoder.sh");
		byte[] encoderScript = Files.readAllBytes(encoder.toPath());
		// Replacing the encoder with a script that exits 1 makes the encoding step fail.
		Files.write(encoder.toPath(), "#!/bin/sh\nexit 1\n".getBytes(StandardCharsets.UTF_8));
		String pidBefore = new String(Files.readAllBytes(pid.toPath()), StandardCharsets.UTF_8);
		assertTrue(m_host.runAction(ACTIONS + "TipRestart", "true") instanceof java.io.IOException);
		// The pid is unchanged, so the server was neither stopped nor started.
		assertEquals(pidBefore, new String(Files.readAllBytes(pid.toPath()), StandardCharsets.UTF_8));
		assertEquals(before, new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8));
		// The working encoder is put back, so the next failure comes only from the missing stop
		// script.
		Files.write(encoder.toPath(), encoderScript);
		// delete gives true only if the file was there, so this also checks that the stop script
		// existed.
		assertTrue(new File(m_work, "appserver/bin/stopServer.sh").delete());
		// Without the stop script the restart fails with IOException, and the properties file is
		// still unchanged.
		assertTrue(m_host.runAction(ACTIONS + "TipRestart", "true") instanceof java.io.IOException);
		assertEquals(before, new String(Files.readAllBytes(props.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aWrongArgumentCountGivesTheActionsOwnError() {
		// Each call passes one argument too few or too many against the counts that succeed above:
		// TipRegistration takes four, TipDeregistration two, DERegistration one and SetPermissions
		// two, and DEDeregistration fails with four.
		assertTrue(m_host.runAction(ACTIONS + "TipRegistration", m_portal, "planner") instanceof IllegalArgumentException);
		assertTrue(m_host.runAction(ACTIONS + "TipDeregistration", m_portal) instanceof IllegalArgumentException);
		assertTrue(m_host.runAction(ACTIONS + "DERegistration") instanceof IllegalArgumentException);
		assertTrue(m_host.runAction(ACTIONS + "DEDeregistration", m_portal, "de", "true", "x") instanceof IllegalArgumentException);
		assertTrue(m_host.runAction(ACTIONS + "SetPermissions", m_portal) instanceof IllegalArgumentException);
	}

	private String mode(String path) throws Exception {
		// toString gives the nine-letter form, such as rw-r--r--; getPosixFilePermissions throws
		// UnsupportedOperationException on a file system without POSIX attributes.
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(m_work, path).toPath()));
	}
}
