/*
 * Starts the web application at /AnalyticsWebUIPower in Jetty on a fresh TADFDCPW data mart and
 * checks its servlets and database writes over HTTP and HTTPS. The class setup runs in a fixed
 * order: wipe the database data directory, run the installer, start the monitoring REST server,
 * and write the provider and data-mart settings. It then makes a certificate, starts Jetty with
 * the estimator application at /wle beside it, and runs a full system loader load through the
 * configuration servlet. Every test uses that shared server and database, so changes a test makes
 * stay in place for the tests after it. The helper call sends requests, query reads back rows, and
 * run starts external processes.
 */
package com.ibm.sunset.analytics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.monitoring.RestServer;

/**
 * The Power edition (its descriptor and WEB-INF/classes settings) on the installer's TADFDCPW datamart,
 * served over http and https with the workload estimator stand-in at /wle on the same https port, and
 * the monitoring REST stand-in serving stubs/monitoring/sample/data. Its two Power systems, loaded through
 * the configuration servlet: Server-8203-E4A-SN0601FE5 (key 1, 4 cores) with lpar1 and lpar2 (keys 1, 2),
 * Server-8203-E4A-SN064BED2 (key 2) whose lpar3 has no memory.
 */
public class PowerEditionTest
{
	/**
	 * Surefire's test classpath when it is set, otherwise the JVM's own; used both to launch the
	 * installer and as the web application's extra classpath.
	 */
	private static final String CLASSPATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
	private static final File TARGET = new File(System.getProperty("basedir"), "target");
	private static Server s_server;
	private static RestServer s_rest;
	private static int s_http;
	private static int s_https;

	@BeforeClass
	public static void startPowerEditionWithEstimator() throws Exception
	{
		// DB_DATA_DIR must be set, because Paths.get fails on null. Contents are deleted deepest
		// first so each directory is already empty when File::delete reaches it.
		Path data = Paths.get(System.getenv("DB_DATA_DIR"));
		if (Files.exists(data))
		{
			try (Stream<Path> s = Files.walk(data))
			{
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		File inst = new File(TARGET, "power-dbinstaller");
		// The installer reads its configuration from its working directory, so its resources are
		// copied into a directory of its own under target.
		copyTree(Paths.get(System.getProperty("basedir"), "../004_dbcreation/src/main/resources/dbinstaller"), inst.toPath());
		String out = run(inst, "java", "-cp", CLASSPATH, "com.ibm.sunset.dbcreation.LynxDatabaseInstaller",
				"tadfdcdbinstaller_p.cfg");
		// The installer's output (stdout and stderr merged) has to contain its final log line; the
		// whole output is the failure message.
		assertTrue(out, out.contains("Closing the JDBC connection"));

		Properties rest = new Properties();
		// Port 0 lets the REST server bind any free port; start() returns the real one, which goes
		// into the provider baseURL below.
		rest.setProperty("port", "0");
		rest.setProperty("user", "sysadmin");
		rest.setProperty("password", "pw1");
		rest.setProperty("provider.id", "DMPROVIDER");
		rest.setProperty("provider.description", com.ibm.tadfdc.data.loaders.common.ILoaderConstants.ITMDP_NAME);
		rest.setProperty("data.dir", new File(System.getProperty("basedir"), "../stubs/monitoring/sample/data").getCanonicalPath());
		s_rest = new RestServer(rest, TARGET);
		File providers = new File(TARGET, "power-providers.properties");
		try (FileWriter w = new FileWriter(providers))
		{
			w.write("providers=dm\nprovider.dm.id=DM\nprovider.dm.label=DM Loader Provider\nprovider.dm.username=sysadmin\n"
					+ "provider.dm.password=pw1\nprovider.dm.baseURL=http://localhost:" + s_rest.start() + "/ibm/tivoli/rest\n");
		}
		// The web application's loaders find the providers file through this system property, so
		// it must be set before Jetty starts.
		System.setProperty("rest.providers.config", providers.getPath());

		// the console's settings of the Power datamart, as the start command writes them
		File cfg = new File(TARGET, "console/installedDashboards/com.ibm.tivoli.cppowervm/dbinstaller_power.cfg");
		cfg.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(cfg))
		{
			w.write("TADFDCDB_IPADDRESS=localhost\nTADFDCDB_PORT=50000\nTADFDCDB_NAME=TADFDCPW\nTADFDCDB_SCHEMA=TADFDC\n"
					+ "TADFDCDB_USER=db2inst1\nTADFDCDB_PASSWORD=db2inst1\n");
		}

		// the console's certificate for localhost, trusted by the web application's estimator client
		File ks = new File(TARGET, "power-webui.p12");
		// keytool -genkeypair refuses an alias that already exists in the keystore, so a leftover
		// file from an earlier run is removed first.
		ks.delete();
		run(TARGET, new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "webui", "-keyalg", "RSA",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "webuipw", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost");
		// The keystore that the HTTPS connector serves also becomes the JVM-wide trust store. Both
		// this test's HTTPS calls and the web application's own HTTPS calls to /wle run in this
		// JVM, so they accept the self-signed localhost certificate.
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "webuipw");

		s_server = new Server();
		// Neither connector is given a port, so each binds a free one; the ports are read after
		// start().
		ServerConnector http = new ServerConnector(s_server);
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(ks.getPath());
		ssl.setKeyStorePassword("webuipw");
		ServerConnector https = new ServerConnector(s_server, ssl);
		s_server.addConnector(http);
		s_server.addConnector(https);
		String main = System.getProperty("basedir") + "/src/main/";
		// the Power edition's settings (WEB-INF/classes) ahead of the classpath's, as in its war
		WebAppContext power = new WebAppContext();
		power.setContextPath("/AnalyticsWebUIPower");
		power.setResourceBase(main + "webapp");
		power.setDescriptor(main + "power/WEB-INF/web.xml");
		// With child-first loading, classes and settings from the application's own classpath win
		// over Jetty's parent loader. The edition's WEB-INF/classes is first in that classpath.
		power.setParentLoaderPriority(false);
		// Jetty takes the extra classpath as a ';'-separated list, so the JVM path separators are
		// converted and the edition's classes directory is placed ahead of the test classpath.
		power.setExtraClasspath(main + "power/WEB-INF/classes;" + CLASSPATH.replace(File.pathSeparatorChar, ';'));
		WebAppContext wle = new WebAppContext();
		wle.setContextPath("/wle");
		wle.setResourceBase(System.getProperty("basedir") + "/../stubs/estimator/src/main/webapp");
		// The estimator application uses the test classpath through its parent loader and has no
		// classpath of its own.
		wle.setParentLoaderPriority(true);
		HandlerList handlers = new HandlerList();
		handlers.addHandler(power);
		handlers.addHandler(wle);
		// HandlerList tries the handlers in order, so requests for /AnalyticsWebUIPower and /wle
		// each reach their own context.
		s_server.setHandler(handlers);
		s_server.start();
		s_http = http.getLocalPort();
		s_https = https.getLocalPort();
		// the first estimator request reads the estimator's model catalogue
		call("https", "GET", "/AnalyticsWebUIPower/WLEInterfaceServlet", null, null);
		// The first load runs through the servlet, so it has to come after the server has started.
		runSystemPLoader("-full");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.stop();
		s_rest.stop();
	}

	@Test
	public void estimatorGetListsValidationErrorsElsePassesTheEstimatorPageAndCookieBack() throws Exception
	{
		workingSet("{\"servers\":[{\"id\":\"1\"},{\"id\":\"2\"}]}");
		String errors = call("https", "GET", "/AnalyticsWebUIPower/WLEInterfaceServlet", null, null);
		// Of the two servers, only the one holding the partition with no memory appears in the
		// error list.
		assertTrue(errors, errors.contains("<b>SERVER::Server-8203-E4A-SN064BED2</b>") && errors.contains("LPAR::lpar3")
				&& errors.contains("The memory value is not valid.") && !errors.contains("SERVER::Server-8203-E4A-SN0601FE5"));

		workingSet("{\"servers\":[{\"id\":\"1\"}]}");
		// Once only the first server is in the working set, validation passes and the servlet
		// returns the estimator page with the estimator's session cookie scoped to /wle.
		String page = call("https", "GET", "/AnalyticsWebUIPower/WLEInterfaceServlet", null, null);
		// 2.5 cores of lpar1 and lpar2 at 31.69/4 rPerf a core fit the 4-core model at 62.5%
		assertTrue(page, page.contains("Set-Cookie: [JSESSIONID=") && page.contains("path=/wle")
				&& page.contains("IBM Power 520 (8203-E4A 4-core 4.2 GHz)&quot; cores=&quot;4&quot; cpuUtilization=&quot;62.5"));
	}

	@Test
	public void estimatorResultZipIsParsedAndAZipWithoutWleXmlIsRefused() throws Exception
	{
		String result = "<WLEResult><System name=\"p1\" model=\"IBM Power S814\" cores=\"6\" cpuUtilization=\"40.1\">"
				+ "<Partition name=\"lpar1\" entitlement=\"0.75\" cpuUtilization=\"12.5\"/></System></WLEResult>";
		// A POST of a zip holding wle.xml is turned into an HTML table: one row per system and one
		// per partition.
		String table = call("https", "POST", "/AnalyticsWebUIPower/WLEInterfaceServlet", "application/zip", zip("wle.xml", result));
		assertTrue(table, table.contains("<td>p1</td><td>IBM Power S814</td><td>6</td><td>40.1</td>")
				&& table.contains("<td>12.5</td><td>lpar1</td><td>0.75</td>"));
		// The same content under a different entry name is refused, so the servlet looks the
		// result up by the entry name wle.xml.
		String refused = call("https", "POST", "/AnalyticsWebUIPower/WLEInterfaceServlet", "application/zip", zip("other.xml", result));
		assertTrue(refused, refused.contains("Error :: Invalid data received"));
	}

	@Test
	public void configServletListsManagedSystemsAndItsLoaderRunLoadsThemInPlaceWithTheirModelNames() throws Exception
	{
		String systems = call("http", "GET", "/AnalyticsWebUIPower/ConfigServlet/getsystemploaderentities", null, null);
		assertTrue(systems, systems.contains("\"items\":[\"Server-8203-E4A-SN0601FE5\",\"Server-8203-E4A-SN064BED2\"]"));
		// An incremental load after the full one from setup must keep the existing primary keys.
		// The expected strings below list each row's columns joined by spaces and the rows joined
		// by '|'.
		runSystemPLoader("-incremental");
		// the HMC's systems and partitions only, under the keys of the first load
		assertEquals("1 Server-8203-E4A-SN0601FE5 IBM Power 520 (8203-E4A 4-core 4.2 GHz)|2 Server-8203-E4A-SN064BED2 IBM Power 520"
				+ " (8203-E4A 2-core 4.2 GHz)", query("select PHYSICAL_SERVER_PK, HOST_NAME, MODEL_NAME from CFG_PHYSICAL_SERVER order by 1"));
		assertEquals("1 lpar1 1|2 lpar2 1|3 lpar3 2", query("select VIRTUAL_MACHINE_PK, VM_NAME, PHYSICAL_SERVER_PK from CFG_VIRTUAL_MACHINE order by 1"));
	}

	@Test
	public void powerModelCatalogListsTheEstimatorsModelsNewestGenerationFirst() throws Exception
	{
		String json = call("http", "GET", "/AnalyticsWebUIPower/inventoryManagementServlet/getPowerModelCatalog", null, null);
		// Only the first positions of the two generation values are compared, so the first entry
		// of the newer one must come before the first entry of the older one.
		assertTrue(json, json.indexOf("\"PROPERTY3\":\"POWER8\"") < json.indexOf("\"PROPERTY3\":\"POWER6\""));
		assertTrue(json, json.contains("\"RPERF\":\"RPERF:15.85:8800\"") && json.contains("\"MODEL\":\"8286-42A\"")
				&& !json.contains("\"MODEL\":\"7945-AC1\""));
	}

	@Test
	public void resourceDemandOfPartitionsTakesTheStorageAndNetworkFields() throws Exception
	{
		workingSet("{\"servers\":[{\"id\":\"1\"}]}");
		String edit = call("http", "POST", "/AnalyticsWebUIPower/inventoryManagementServlet?action=EditResourceDemandForVirtualMachines"
				+ "&option=absolute&readOps=120&readSize=16&writeOps=80&writeSize=32&netOps=500&netSize=1.5", "application/json",
				"{\"servers\":[{\"id\":\"1\"},{\"id\":\"2\"}]}".getBytes(StandardCharsets.UTF_8));
		assertTrue(edit, edit.contains("\"status\":\"success\""));
		// values are rounded up
		assertEquals("lpar1 120.0 16.0 80.0 32.0 500.0 2.0|lpar2 120.0 16.0 80.0 32.0 500.0 2.0", query("select VM_NAME, READ_OPS,"
				+ " READ_SIZE, WRITE_OPS, WRITE_SIZE, NET_OPS, NET_OPS_SIZE from ANL_VIRTUAL_MACHINE_UTILIZATION_V order by 1"));
	}

	/**
	 * Takes a load type such as -full or -incremental and runs it unselectively; anything other
	 * than a success reply fails the caller.
	 */
	private static void runSystemPLoader(String loadType) throws Exception
	{
		String run = call("http", "POST", "/AnalyticsWebUIPower/ConfigServlet/runsystemploader?selective=false", "application/json",
				("{\"loadType\":\"" + loadType + "\"}").getBytes(StandardCharsets.UTF_8));
		assertTrue(run, run.contains("\"status\":\"success\""));
	}

	/**
	 * Replaces the working set with the given server ids, which is what the estimator and the
	 * resource-demand views then read.
	 */
	private static void workingSet(String servers) throws Exception
	{
		String set = call("http", "POST", "/AnalyticsWebUIPower/inventoryManagementServlet?action=CreateWorkingSet", "application/json",
				servers.getBytes(StandardCharsets.UTF_8));
		assertTrue(set, set.contains("\"status\":\"success\""));
	}

	private static byte[] zip(String name, String content) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream writes the zip's central directory; the bytes are read only after
		// that, otherwise the archive would be incomplete.
		try (ZipOutputStream z = new ZipOutputStream(bytes))
		{
			z.putNextEntry(new ZipEntry(name));
			z.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** The response's Set-Cookie headers, then its body. */
	private static String call(String scheme, String method, String path, String type, byte[] body) throws Exception
	{
		// The scheme picks the port: HTTPS goes to the SSL connector and anything else goes to the
		// plain one.
		HttpURLConnection c = (HttpURLConnection) new URL(scheme + "://localhost:" + ("https".equals(scheme) ? s_https : s_http) + path)
				.openConnection();
		c.setRequestMethod(method);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream o = c.getOutputStream())
			{
				o.write(body);
			}
		}
		StringBuilder out = new StringBuilder();
		// Cookie headers come first in the returned text, so tests can find the session cookie and
		// its path in the same string as the body.
		if (c.getHeaderFields().get("Set-Cookie") != null)
		{
			out.append("Set-Cookie: ").append(c.getHeaderFields().get("Set-Cookie")).append('\n');
		}
		// Replies with status 400 or above have their body on the error stream, so error pages are
		// returned as text instead of being thrown as exceptions.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return out.append(read(in)).toString();
		}
	}

	private static Connection connect() throws Exception
	{
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		return DriverManager.getConnection("jdbc:db2://localhost:50000/TADFDCPW:currentSchema=TADFDC;", "db2inst1", "db2inst1");
	}

	/**
	 * Joins the columns of each row with spaces and the rows with '|'. A SQL NULL shows up as the
	 * text null.
	 */
	private static String query(String select) throws Exception
	{
		StringBuilder out = new StringBuilder();
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(select))
		{
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					row.append(i > 1 ? " " : "").append(rs.getString(i));
				}
				out.append(out.length() > 0 ? "|" : "").append(row);
			}
		}
		return out.toString();
	}

	private static String run(File dir, String... command) throws Exception
	{
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
		// The stubs/bin directory is put ahead of the inherited PATH, so commands the child
		// process runs by name are found there first.
		builder.environment().put("PATH", new File(System.getProperty("basedir"), "../stubs/bin").getCanonicalPath() + File.pathSeparator
				+ System.getenv("PATH"));
		Process process = builder.start();
		// Output is read to its end before waiting, so the child cannot block on a full pipe. The
		// wait then has to finish within 120 seconds.
		String out = read(process.getInputStream());
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		return out;
	}

	private static String read(InputStream in) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream; a 4096-byte buffer never gives 0, so the loop stops
		// only at the end.
		for (int n; (n = in.read(buffer)) > 0;)
		{
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void copyTree(Path from, Path to) throws Exception
	{
		try (Stream<Path> s = Files.walk(from))
		{
			// Files.walk returns a directory before anything inside it, so each target directory
			// exists before its files are copied.
			for (Path p : (Iterable<Path>) s::iterator)
			{
				// The relative path goes through toString so it can be resolved against a target
				// on another file system.
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
				{
					Files.createDirectories(t);
				}
				else
				{
					Files.copy(p, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
