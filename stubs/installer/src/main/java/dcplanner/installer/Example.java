/* Part of the stand-in installer host (not served): the example install that drives the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.common.core.api.utils.EncryptionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Installs the capacity planner offering on the stand-in host: Example WORK [silent] [gui] [console] [actions].
 * WORK gets the stand-in application server, portal and deployment engine, the install location and the logs.
 * The databases TADFDC (with the planner's tables) and EMPTYDB are expected on the database stand-in (example.sh
 * makes them). silent: the selector and the validators on the response of user data (and refused variants of it);
 * gui: the wizard pages in a window, played by steps (pictures in WORK/pictures); console: the console panels in
 * this terminal; actions: the custom actions, then the jobs are recorded in the profile.
 */
public final class Example {
	static final String CP = "com.ibm.tivoli.monitoring.cpdashboard";
	static final String TIP = "com.ibm.tivoli.tacct.psc.tip.install";
	static final String TIP_CONFIG = "com.ibm.tivoli.tacct.psc.install.server.feature.tip.config";
	static final String P011 = "com.ibm.tivoli.cpdash.database.panels.";
	static final String P012 = "com.ibm.tivoli.monitoring.install.webapps.common.";
	static final String A013 = P012 + "actions.";
	static final PrintStream OUT = System.out;

	private Example() {
	}

	public static void main(String[] args) throws Exception {
		File work = new File(args.length > 0 ? args[0] : "installer-example").getAbsoluteFile();
		List<String> phases = Arrays.asList(args.length > 1 ? Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "silent", "gui", "console", "actions" });
		layOut(work);
		System.setProperty("installer.log.dir", new File(work, "logs").getPath());
		Map<String, String> offeringData = new LinkedHashMap<String, String>();
		Map<String, String> commonData = new LinkedHashMap<String, String>();
		readResponse(work, offeringData, commonData);

		Agent agent = new Agent();
		String[][] validators = { { "VersionValidatorForCP", "user.database.name" },
				{ "HostNameValidator", "user.database.host.name" }, { "PortNumberValidator", "user.database.port.number" },
				{ "DbAdminNameValidator", "user.database.admin.name" },
				{ "DbAdminPasswordValidator", "user.database.admin.password" },
				{ "DatabaseNameValidator", "user.database.name" } };
		for (String[] validator : validators) {
			agent.addValidator(P011 + "validators." + validator[0], CP, validator[1]);
		}
		agent.addValidator(P012 + "validators.WASCredentials", null, "user.WAS_USER_NAME", "user.WAS_PASSWORD");
		Offering planner = planner("7.2.0.100");
		Offering portal = new Offering(TIP, "Portal").feature(new Feature("portal.server", null))
				.feature(new Feature(TIP_CONFIG, null));

		// 1: install on a profile whose portal lacks its configuration feature; 3: one whose portal has it.
		Profile profile = profile(work, "install", portal, "portal.server");
		Session install = new Session(agent, profile, job(Job.Kind.INSTALL, planner, profile, "cp.core",
				"cp.database", "cp.portal.config"));
		Profile configured = profile(work, "install-configured", portal, "portal.server", TIP_CONFIG);
		Session configuredInstall = new Session(agent, configured, job(Job.Kind.INSTALL, planner, configured,
				"cp.core", "cp.database", "cp.portal.config"));
		// 2: update of an installed planner.
		Profile installed = profile(work, "install-update", portal, "portal.server", TIP_CONFIG);
		installed.install(planner, Arrays.asList(planner.getFeature("cp.core"), planner.getFeature("cp.database")));
		installed.getUserData().putAll(commonData);
		Offering newer = planner("7.2.0.200");
		Session update = new Session(agent, installed, job(Job.Kind.UPDATE, newer, installed, "cp.core",
				"cp.database"));

		// The application server's location comes from earlier pages of the installer.
		for (Profile each : new Profile[] { profile, configured, installed }) {
			for (String key : new String[] { "user.WAS_PROFILE_PATH", "user.WAS_PROFILE_NAME", "user.WAS_SERVER_NAME" }) {
				each.setUserData(key, commonData.get(key));
			}
		}
		Installer installer = new Installer(install, OUT);
		heading("Selector of the configuration feature");
		installer.selectFeatures();
		new Installer(configuredInstall, OUT).selectFeatures();
		if (phases.contains("silent")) {
			heading("Silent: validators on the response of user data");
			respond(installer, planner, offeringData, "user.database.host.name", "", null);
			respond(installer, planner, offeringData, "user.database.port.number", "50k", null);
			respond(installer, planner, offeringData, "user.database.admin.password", EncryptionUtils.encrypt("wrongpw"), null);
			respond(installer, planner, offeringData, null, null, null);
			respond(installer, planner, commonData, "user.WAS_PASSWORD", EncryptionUtils.encrypt("wrongpw"), "common");
			respond(installer, planner, commonData, null, null, "common");
			heading("Silent: update job");
			Installer updater = new Installer(update, OUT);
			respond(updater, newer, offeringData, "user.database.name", "EMPTYDB", null);
			show(installed, "user.table.present", "user.cp.target.version", "user.cp.installed.version");
			respond(updater, newer, offeringData, null, null, null);
			show(installed, "user.table.present", "user.cp.target.version", "user.cp.installed.version");
		}
		if (phases.contains("gui")) {
			heading("GUI: wizard pages");
			if (System.getenv("DISPLAY") == null) {
				OUT.println("  no display: start the example under xvfb-run, or on a desktop");
			} else {
				File pictures = new File(work, "pictures");
				new Gui(install, OUT, pictures).run(
						new Gui.Page(P011 + "UpdateSchemaPanel", type(0, ""), type(0, "localhost"), type(1, "50k"),
								type(1, "50000"), type(2, "db2inst1"), type(3, "wrongpw"), type(4, "TADFDC"),
								press("Check database connection"), type(3, "db2inst1"), press("Check database connection")),
						new Gui.Page(P012 + "panels.gui.WASCredentials", type(0, "wasadmin"), type(1, "wrongpw"),
								press("Validate"), type(1, "admin123"), press("Validate")),
						new Gui.Page(P012 + "panels.gui.ConfigurationFeatureWarning"));
				show(profile, "user.database.host.name", "user.database.port.number", "user.database.admin.password");
				new Gui(configuredInstall, OUT, pictures).run(new Gui.Page(P012 + "panels.gui.ConfigurationFeatureWarning"));
				new Gui(update, OUT, pictures).run(new Gui.Page(P011 + "UpdateSchemaPanel", type(0, "localhost"),
						type(2, "db2inst1"), type(3, "db2inst1"), type(4, "TADFDC"), press("Check database connection")));
				show(installed, "user.table.present");
			}
		}
		if (phases.contains("console")) {
			heading("Console: panels in this terminal");
			if (System.console() == null) {
				OUT.println("  no terminal: start the example in a terminal");
			} else {
				installer.runConsolePanels(P011 + "UpdateSchemaPanelCli", P012 + "panels.cli.WASCredentials",
						P012 + "panels.cli.ConfigurationFeatureWarning");
				new Installer(configuredInstall, OUT).runConsolePanels(P012 + "panels.cli.ConfigurationFeatureWarning");
				show(profile, "user.database.host.name", "user.database.port.number", "user.database.admin.password");
			}
		}
		if (phases.contains("actions")) {
			heading("Actions");
			if (profile.getUserData("user.WAS_USER_NAME") == null) {
				OUT.println("  (no panel has run: the response's common data goes to the profile)");
				profile.getUserData().putAll(commonData);
			}
			String location = profile.getInstallLocation();
			String portalPath = new File(work, "portal").getPath();
			installer.runAction(A013 + "SetPermissions", location, "permissions.txt");
			run("ls", "-l", location + "/bin/start.sh", location + "/config/secret.properties");
			installer.runAction(A013 + "TipRegistration", portalPath, "cpdashboard", "Capacity planner dashboard", "7.2.0.100");
			run("cat", portalPath + "/registry/cpdashboard.properties");
			installer.runAction(A013 + "DERegistration", portalPath);
			run("sh", "-c", "cat " + work + "/de/iu/*.iu");
			installer.runAction(A013 + "TipRestart", "true");
			run("sh", "-c", "ls " + work + "/appserver/logs/*/; grep -h ADMU " + work + "/logs/st*Server_*.out");
			installer.runAction(A013 + "TipRestart", "true", "extra");
			installer.runAction(A013 + "SetPermissions", location);
			installer.runAction(A013 + "TipRegistration", portalPath, "cpdashboard");
			installer.runAction(A013 + "DERegistration");
			installer.runAction(A013 + "TipDeregistration", portalPath);
			installer.runAction(A013 + "DEDeregistration", portalPath, "de", "false", "extra");
			installer.runAction(A013 + "DEDeregistration", portalPath);
			installer.runAction(A013 + "DEDeregistration", portalPath);
			installer.runAction(A013 + "TipDeregistration", portalPath, "cpdashboard");
			run("ls", portalPath + "/registry", work + "/de/iu");
			installer.commit();
			OUT.println("  installed in profile: " + Arrays.toString(profile.getInstalledOfferings()) + " with "
					+ profile.getInstalledFeatures(CP));
		}
		heading("Profile " + profile.getId());
		OUT.println("  common data: " + profile.getUserData());
		OUT.println("  offering data: " + profile.getOfferingUserData(CP));
		OUT.println("  logs: " + new File(work, "logs"));
	}

	private static Offering planner(String version) {
		return new Offering(CP, "Capacity planner dashboard").property("offering.efdVersion", version)
				.property("itm.showConnectToDatabasePanelFor", "cp.database")
				.property("showWASCredentialsPanelFor", "cp.core")
				.property("showConfigurationFeatureWarningPanelFor", "cp.portal.config")
				.feature(new Feature("cp.core", null)).feature(new Feature("cp.database", null))
				.feature(new Feature("cp.portal.config", P012 + "selectors.ConfigurationFeatureSelector"))
				.userDataDefault("user.database.port.number", "50000");
	}

	private static Profile profile(File work, String location, Offering portal, String... features) {
		Profile profile = new Profile(location, new File(work, location).getPath());
		Job job = job(Job.Kind.INSTALL, portal, profile, features);
		profile.install(portal, job.getFeatures());
		return profile;
	}

	private static Job job(Job.Kind kind, Offering offering, Profile profile, String... features) {
		Feature[] selected = new Feature[features.length];
		for (int i = 0; i < features.length; i++) {
			selected[i] = offering.getFeature(features[i]);
		}
		return new Job(kind, offering, profile, selected);
	}

	/** Applies the response, with KEY set to VALUE when KEY is given; common data when kind is "common". */
	private static void respond(Installer installer, Offering offering, Map<String, String> response, String key,
			String value, String kind) {
		Map<String, String> data = new LinkedHashMap<String, String>(response);
		if (key != null) {
			data.put(key, value);
		}
		OUT.println(" " + (kind == null ? "offering data" : "common data")
				+ (key == null ? " as in the response" : " with " + key + "=" + value) + ":");
		Map<String, String> none = new LinkedHashMap<String, String>();
		installer.applyResponse(offering, kind == null ? data : none, kind == null ? none : data);
	}

	private static String[] type(int field, String value) {
		return new String[] { "type", String.valueOf(field), value };
	}

	private static String[] press(String label) {
		return new String[] { "press", label };
	}

	private static void heading(String title) {
		OUT.println();
		OUT.println("== " + title);
	}

	private static void show(Profile profile, String... keys) {
		for (String key : keys) {
			OUT.println("  profile " + profile.getId() + ": " + key + "=" + profile.getOfferingUserData(key, CP));
		}
	}

	private static void run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		for (String line : new String(readAll(process.getInputStream()), StandardCharsets.UTF_8).split("\n")) {
			OUT.println("    | " + line);
		}
		process.waitFor();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void readResponse(File work, Map<String, String> offeringData, Map<String, String> commonData)
			throws IOException {
		Properties response = new Properties();
		try (InputStream in = Example.class.getResourceAsStream("/example-response.properties")) {
			response.load(in);
		}
		for (String key : response.stringPropertyNames()) {
			String value = response.getProperty(key).replace("@WORK@", work.getPath());
			(key.startsWith("common.") ? commonData : offeringData).put(key.substring(key.indexOf('.') + 1), value);
		}
	}

	/** The stand-in programs and the files the actions work on, under WORK. */
	public static void layOut(File work) throws IOException {
		String[][] programs = { { "appserver", "common.sh", "wsadmin.sh", "startServer.sh", "stopServer.sh",
				"PropFilePasswordEncoder.sh" }, { "portal", "tipRegister.sh", "tipDeregister.sh" }, { "de", "manageIU.sh" } };
		for (String[] home : programs) {
			for (int i = 1; i < home.length; i++) {
				File file = new File(work, home[0] + "/bin/" + home[i]);
				file.getParentFile().mkdirs();
				try (InputStream in = Example.class.getResourceAsStream("/programs/" + home[i])) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				file.setExecutable(true);
			}
		}
		write(work, "appserver/properties/soap.client.props", "com.ibm.SOAP.securityEnabled=false\n"
				+ "com.ibm.SOAP.loginUserid=\ncom.ibm.SOAP.loginPassword=\ncom.ibm.SOAP.requestTimeout=180\n");
		write(work, "appserver/properties/security.props", "adminUser=wasadmin\nadminPassword={b64}"
				+ Base64.getEncoder().encodeToString("admin123".getBytes(StandardCharsets.UTF_8)) + "\n");
		new File(work, "appserver/temp").mkdirs();
		write(work, "portal/properties/de_home.properties", "IAGLOBAL_ACU_INSTALL_LOCATION=" + work + "/de\n");
		write(work, "install/de/packagedIU.xml", "<iu name=\"cpdashboard\" version=\"7.2.0.100\"/>\n");
		write(work, "install/bin/start.sh", "#!/bin/sh\necho started\n");
		write(work, "install/config/secret.properties", "key=value\n");
		write(work, "install/permissions.txt", "# modes of the installed files\n755 bin/start.sh\n600 config/secret.properties\n");
		for (String location : new String[] { "install-configured", "install-update" }) {
			new File(work, location).mkdirs();
		}
	}

	private static void write(File work, String path, String text) throws IOException {
		File file = new File(work, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
