/*
 * Runs the web application at /AnalyticsWebUI in Jetty on a freshly installed TADFDCDB data mart
 * and checks its data jobs through the servlets, reading results both from HTTP replies and from
 * the database with SQL. Setup installs the database in a separate process, starts the monitoring
 * REST server from its sample settings, writes the provider and data-mart settings, saves
 * UI.properties, starts Jetty, runs a full DM load and puts both servers in the working set. Every
 * test shares that state. Tests that add or remove rows restore the counts that other tests
 * assert, for example three VMs in the views. After all tests, stop() shuts down both servers and
 * writes back the saved UI.properties. send returns each reply as its status code, a space and the
 * body, which is why JSON is parsed after substring(4).
 */
package com.ibm.sunset.analytics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tadfdc.data.loaders.common.ILoaderConstants;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.monitoring.RestServer;

/**
 * The data jobs of the VMware edition through its servlets in Jetty, on a data mart the installer
 * makes and the DM loader fills (through ConfigServlet) from the monitoring stand-in's sample: two
 * ESX servers esx01 (key 1) and esx02 (key 2), VMs web01 and db01 on esx01, app01 on esx02.
 */
public class WebJobsTest
{
	private static final String APP = "/AnalyticsWebUI";
	private static final String INV = APP + "/inventoryManagementServlet";
	private static final String JSON = "application/json";
	/**
	 * Header line of a benchmark CSV upload; tests add their data rows after it.
	 */
	private static final String BENCHMARK = "# ID,VENDOR,SERVER_DESCRIPTION,FAMILY,PROCESSOR,PROCESSOR_SPEED_MHZ,PROCESSOR_CHIPS,"
			+ "PROCESSOR_CORES,CPU_BENCHMARK_CAPACITY,CPU_OLTP_BENCHMARK_CAPACITY,OS,DATE,UVALUES,HEIGHT_MM,WIDTH_MM,"
			+ "DEPTH_MM,MAX_HEAT_BTU,MAX_POWER_WATTS,NOTES,MODEL\n";
	private static Server s_server;
	private static RestServer s_monitoring;
	private static int s_port;
	/**
	 * Reply of the full load from setup; it is checked in a test, so a failed load is reported
	 * with the reply text instead of stopping setup.
	 */
	private static String s_load;
	private static Path s_uiProperties;
	/**
	 * Contents of UI.properties as it was before the tests ran, restored in stop() because the
	 * property and tag tests rewrite that file.
	 */
	private static byte[] s_uiPropertiesShipped;

	@BeforeClass
	public static void installLoadAndStart() throws Exception
	{
		String basedir = System.getProperty("basedir");
		install(basedir);
		Properties settings = new Properties();
		File sample = new File(basedir, "../stubs/monitoring/sample");
		try (InputStream in = new FileInputStream(new File(sample, "monitoring.properties")))
		{
			settings.load(in);
		}
		// The sample's own settings are kept except for the port: 0 binds a free port, which
		// start() returns.
		settings.setProperty("port", "0");
		settings.setProperty("provider.description", ILoaderConstants.ITMDP_NAME);
		s_monitoring = new RestServer(settings, sample);
		int restPort = s_monitoring.start();
		// Written to the working directory as an absolute path, and found by the loaders through
		// the system property set below.
		File providers = new File("providers.properties").getAbsoluteFile();
		Files.write(providers.toPath(), ("providers=dm\nprovider.dm.id=DM\nprovider.dm.label=DM Loader Provider\n"
				+ "provider.dm.baseURL=http://localhost:" + restPort + "/ibm/tivoli/rest\n"
				+ "provider.dm.username=sysadmin\nprovider.dm.password=sysadmin1\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("rest.providers.config", providers.getPath());
		// The console's data-mart settings the loaders read, as bin/start-webui.sh writes them.
		Path cfg = Paths.get("../../installedDashboards/com.ibm.tivoli.cpdash/dbinstaller.cfg");
		Files.createDirectories(cfg.getParent());
		Files.write(cfg, ("TADFDCDB_IPADDRESS=localhost\nTADFDCDB_PORT=50000\nTADFDCDB_NAME=TADFDCDB\nTADFDCDB_SCHEMA=TADFDC\n"
				+ "TADFDCDB_USER=db2inst1\nTADFDCDB_PASSWORD=db2inst1\n").getBytes(StandardCharsets.UTF_8));
		// The UI configuration jobs rewrite UI.properties where it was loaded from (target/classes).
		s_uiProperties = Paths.get(WebJobsTest.class.getResource("/UI.properties").toURI());
		s_uiPropertiesShipped = Files.readAllBytes(s_uiProperties);

		s_server = new Server(0);
		WebAppContext context = new WebAppContext();
		context.setContextPath(APP);
		// The servlets make their upload directory under the context's real path.
		Path root = Files.createDirectories(Paths.get(basedir, "target/webjobs-root"));
		context.setResourceBase(root.toString());
		context.setDescriptor(basedir + "/src/main/webapp/WEB-INF/web.xml");
		context.setParentLoaderPriority(true);
		s_server.setHandler(context);
		s_server.start();
		// Server(0) binds a free port; the real port can only be read from the single connector
		// once the server has started.
		s_port = ((ServerConnector) s_server.getConnectors()[0]).getLocalPort();
		s_load = call("POST", APP + "/ConfigServlet/rundmloader?selective=false", JSON, "{\"loadType\":\"-full\"}");
		// Puts both servers, keys 1 and 2, in the working set, so the VM views list all three VMs:
		// web01, db01 and app01.
		call("POST", INV + "?action=CreateWorkingSet", JSON, "{\"servers\":[{\"id\":\"1\"},{\"id\":\"2\"}]}");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		if (s_server != null)
		{
			s_server.stop();
		}
		if (s_monitoring != null)
		{
			s_monitoring.stop();
		}
		if (s_uiPropertiesShipped != null)
		{
			Files.write(s_uiProperties, s_uiPropertiesShipped);
		}
	}

	@Test
	public void dmLoaderFillsTheInventoryAndListsItsServers() throws Exception
	{
		assertTrue(s_load, s_load.contains("\"status\":\"success\""));
		assertEquals("200 {\"type\":\"PHYSICAL_SERVER\",\"items\":[\"esx01\",\"esx02\"]}",
				call("GET", APP + "/ConfigServlet/getvmwareloaderentities", null, null));
	}

	@Test
	public void kbLoaderLoadsUploadedFilesAndAServerIsMatchedWithThem() throws Exception
	{
		String upload = part("uploadFileInput1",
						"# ID,MODEL_DESCRIPTION,VENDOR,MODEL,PROCESSOR,PROCESSOR_SPEED_MHZ,PROCESSOR_CHIPS,PROCESSOR_CORES\n"
						+ "1,Acme box (2 x Xeon E5-2650),Acme,TB-1,Intel Xeon E5-2650,2000,2,16\n")
				+ part("uploadFileInput3", BENCHMARK + "1,Acme,TB-1 Xeon E5-2650,TB,Intel Xeon E5-2650,2000,2,16,"
						+ "71200,66000,Linux,04/02/2012,2,87,434,755,2891,750,Rack server,TB-1\n") + "--b0undary--\r\n";
		String reply = call("POST", APP + "/ConfigServlet/runkbloader?serverCatalogCSV=c.csv&benchmarkCSV=b.csv",
				"multipart/form-data; boundary=b0undary", upload);
		assertTrue(reply, reply.contains("\"status\":\"success\""));
		// a second load leaves no more database sessions open than the first
		String sessions = query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		assertTrue(call("POST", APP + "/ConfigServlet/runkbloader?serverCatalogCSV=c.csv&benchmarkCSV=b.csv",
				"multipart/form-data; boundary=b0undary", upload).contains("\"status\":\"success\""));
		assertEquals(sessions, query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
		// substring(4) drops the three-digit status and the space added by send. The catalogue
		// must hold exactly the one uploaded model.
		JSONArray models = new JSONObject(call("GET", INV + "/getModelCatalog", null, null).substring(4)).getJSONArray("items");
		assertEquals(1, models.length());
		assertEquals("TB-1", models.getJSONObject(0).getString("MODEL"));
		assertEquals("200 {\"result\":[\"16 cores, Intel Xeon E5-2650\"]}",
				call("POST", INV + "?action=FindBenchmarkMatches", JSON, view("inv_physicalServers", "esx01").toString()));
	}

	@Test
	public void matchedServersCatalogueEntriesAreSavedFromTheirGridAndANonNumericValueIsRefused() throws Exception
	{
		// Uploads only a benchmark file with two rows, an 8-core and a 16-core model, which the
		// grid save below matches to esx01 and esx02.
		assertTrue(call("POST", APP + "/ConfigServlet/runkbloader?benchmarkCSV=b.csv", "multipart/form-data; boundary=b0undary",
				part("uploadFileInput3", BENCHMARK + "1,Dell,R720,PowerEdge,Intel Xeon E5-2650,2500,1,8,35600,,,,,,,,,,,R720\n"
						+ "2,IBM,x3650,System x,Intel Xeon E5-2680,2500,2,16,80100,,,,,,,,,,,x3650\n") + "--b0undary--\r\n").contains("success"));
		// a save of the physical-server grid matches both servers
		assertTrue(call("POST", INV + "/view?view=inv_physicalServers", JSON, call("GET", INV + "/view?id=inv_physicalServers", null, null)
				.substring(4)).contains("success"));
		JSONObject grid = new JSONObject(call("GET", INV + "/view?id=phyServNormCapacity", null, null).substring(4));
		JSONArray rows = grid.getJSONObject("data").getJSONArray("items");
		// Rows come in server-key order, so index 1 is esx02, matched to the 16-core row with
		// capacity 80100.
		assertEquals("esx02 80100", rows.getJSONObject(1).getString("HOST_NAME") + " " + rows.getJSONObject(1).getString("CPU_BENCHMARK_CAPACITY"));
		rows.getJSONObject(0).put("CPU_BENCHMARK_CAPACITY", "36000");
		rows.getJSONObject(1).put("NOTES", "rack 4, row 2");
		assertTrue(call("POST", INV + "/view?view=phyServNormCapacity", JSON, grid.toString()).contains("success"));
		// A non-numeric capacity has to be refused. The query after it shows that the refused save
		// left 80100 and the earlier notes as they were.
		rows.getJSONObject(1).put("CPU_BENCHMARK_CAPACITY", "lots");
		assertTrue(call("POST", INV + "/view?view=phyServNormCapacity", JSON, grid.toString()).contains("can not be updated."));
		// query returns only the first column and joins rows with ", ", so the expected text holds
		// two rows even though the notes value also contains ", ".
		assertEquals("36000 -, 80100 rack 4, row 2", query("SELECT C.CPU_BENCHMARK_CAPACITY || ' ' || COALESCE(C.NOTES, '-') FROM "
				+ "TADFDC.CFG_PHYSICAL_SERVER P JOIN TADFDC.ANL_MATCHED_SERVER_CATALOG C ON C.MATCHED_SERVER_CATALOG_PK = "
				+ "P.MATCHED_SERVER_CATALOG_PK ORDER BY P.PHYSICAL_SERVER_PK"));
	}

	private static String part(String name, String csv)
	{
		// One multipart part named like the page's file input. The caller adds the closing
		// boundary after the last part.
		return "--b0undary\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"f.csv\"\r\n"
				+ "Content-Type: text/csv\r\n\r\n" + csv + "\r\n";
	}

	@Test
	public void savedAnalysisWindowIsReadBackAndABadTimeIsRefused() throws Exception
	{
		String config = APP + "/ConfigServlet";
		// Times are sent in compact form and read back as yyyy-MM-dd HH:mm:ss. A value that cannot
		// be parsed gives a failure status.
		assertTrue(call("POST", config + "/SavePreferences?start_time=20261201T000000&end_time=20261216T235959", null, null)
				.contains("\"status\":\"success\""));
		String window = call("GET", config + "/loadTimeSettings", null, null);
		assertTrue(window, window.contains("\"startTime\":\"2026-12-01 00:00:00\"") && window.contains("\"endTime\":\"2026-12-16 23:59:59\""));
		assertTrue(call("POST", config + "/SavePreferences?start_time=soon&end_time=later", null, null)
				.contains("\"status\":\"failure\""));
	}

	@Test
	public void everyViewOfTheListAnswersAndAnUnknownOneIsRefused() throws Exception
	{
		String views = call("GET", INV + "/views", null, null);
		assertTrue(views, views.contains("\"id\":\"inv_physicalServers\",\"label\":\"Physical servers\""));
		for (String view : new String[] {"inv_physicalServers", "inv_virtualMachines", "vios_partitions", "utl_virtualMachines"})
		{
			String reply = call("GET", INV + "/view?id=" + view, null, null);
			assertTrue(reply, reply.startsWith("200 {\"metadata\":["));
		}
		// The working set holds both servers, so the VM utilization view lists all three VMs.
		assertEquals(3, items("utl_virtualMachines").length());
		assertTrue(call("GET", INV + "/view?id=nosuch", null, null).contains("The view nosuch is not defined."));
	}

	@Test
	public void workingSetIsChangedAndAnEmptyServerListIsRefused() throws Exception
	{
		assertTrue(call("POST", INV + "?action=DeleteFromWorkingSet", JSON, "{\"servers\":[{\"id\":\"2\"}]}").contains("success"));
		// Taking server 2 out removes app01, leaving 2 VMs. Adding it back restores 3 for the
		// other tests. An empty server list is refused.
		assertEquals(2, items("inv_virtualMachines").length());
		assertTrue(call("POST", INV + "?action=AddToWorkingSet", JSON, "{\"servers\":[{\"id\":\"2\"}]}").contains("success"));
		assertEquals(3, items("inv_virtualMachines").length());
		assertTrue(call("POST", INV + "?action=AddToWorkingSet", JSON, "{\"servers\":[]}").contains("\"status\":\"failure\""));
	}

	@Test
	public void editedPhysicalServerRowIsSavedAndAnEmptyGridIsRefused() throws Exception
	{
		JSONObject grid = view("inv_physicalServers", "esx02");
		row(grid).put("DATA_CENTER_NAME", "DC2");
		assertTrue(call("POST", INV + "/view?view=inv_physicalServers", JSON, grid.toString()).contains("success"));
		assertEquals("DC2", row(view("inv_physicalServers", "esx02")).getString("DATA_CENTER_NAME"));
		// A name no row has gives a grid with an empty items array, which the save must refuse.
		assertTrue(call("POST", INV + "/view?view=inv_physicalServers", JSON, view("inv_physicalServers", "none").toString())
				.contains("\"status\":\"failure\""));
	}

	@Test
	public void newAndClonedVirtualMachinesAreSavedAndDeleted() throws Exception
	{
		JSONObject grid = view("inv_virtualMachines", "web01");
		JSONObject vm = row(grid);
		// The row copied from web01 is saved as a new VM called new01 with a new key, as the
		// lookup of new01 below shows; web01 itself is not changed.
		vm.put("VIRTUAL_MACHINE_PK", "-1");
		vm.put("VM_NAME", "new01");
		vm.put("CPU_MIN", "");
		vm.put("MEMORY_MIN", "512");
		vm.put("CLONE_SOURCE", "");
		vm.put("COPY_UTILIZATION_DATA", "false");
		assertTrue(call("POST", INV + "/view?view=inv_virtualMachines", JSON, grid.toString()).contains("success"));
		String key = row(view("inv_virtualMachines", "new01")).getString("VIRTUAL_MACHINE_PK");
		// its demand row starts from the minimums, an empty one as NULL
		assertEquals("- 512", query("SELECT COALESCE(CAST(CPU_DEMAND_PERCENTAGE AS VARCHAR(20)), '-') || ' ' || MEMORY_DEMAND_MB"
				+ " FROM TADFDC.ANL_RESOURCE_DEMAND WHERE DEVICE_TYPE = 'VM' AND SERVER_PK = " + key));
		// a clone of app01 that copies its demand gets a demand row of its own with app01's values
		String source = row(view("inv_virtualMachines", "app01")).getString("VIRTUAL_MACHINE_PK");
		// app01 is given a demand of 30 and 1024 before it is cloned, so the copied values can be
		// checked on the clone.
		assertTrue(call("POST", INV + "?action=EditResourceDemandForVirtualMachines&option=absolute&cpu_demand=30&memory_demand=1024",
				JSON, "{\"servers\":[{\"id\":\"" + source + "\"}]}").contains("success"));
		vm.put("VM_NAME", "clone01");
		vm.put("CLONE_SOURCE", source);
		vm.put("COPY_UTILIZATION_DATA", "true");
		assertTrue(call("POST", INV + "/view?view=inv_virtualMachines", JSON, grid.toString()).contains("success"));
		String clone = row(view("inv_virtualMachines", "clone01")).getString("VIRTUAL_MACHINE_PK");
		assertEquals(source + " 30.0 1024, " + clone + " 30.0 1024", query("SELECT SERVER_PK || ' ' || CPU_DEMAND_PERCENTAGE || ' ' || "
				+ "MEMORY_DEMAND_MB FROM TADFDC.ANL_RESOURCE_DEMAND WHERE DEVICE_TYPE = 'VM' AND SERVER_PK IN (" + source + ", " + clone
				+ ") ORDER BY SERVER_PK"));
		// Both added VMs are deleted, which brings the VM count back to the 3 that other tests
		// expect.
		assertTrue(call("POST", INV + "/view?view=inv_virtualMachines&action=delete", JSON, "{\"servers\":[{\"id\":\"" + key
				+ "\",\"name\":\"new01\"},{\"id\":\"" + clone + "\",\"name\":\"clone01\"}]}").contains("success"));
		assertEquals(3, items("inv_virtualMachines").length());
	}

	@Test
	public void utilizationAndResourceDemandRowsAreSavedToTheirDeviceRows() throws Exception
	{
		JSONObject grid = view("utl_virtualMachines", "app01");
		row(grid).put("CPU_UTIL_TYPE", "High");
		assertTrue(call("POST", INV + "/view?view=utl_virtualMachines", JSON, grid.toString()).contains("success"));
		assertEquals("High", row(view("utl_virtualMachines", "app01")).getString("CPU_UTIL_TYPE"));
		// esx01's demand row is made by the first save of its grid row and updated by the second
		JSONObject demand = view("utl_physicalServers", "esx01");
		row(demand).put("CPU_DEMAND_PERCENTAGE", "35");
		assertTrue(call("POST", INV + "/view?view=utl_physicalServers", JSON, demand.toString()).contains("success"));
		row(demand).put("CPU_DEMAND_PERCENTAGE", "45");
		assertTrue(call("POST", INV + "/view?view=utl_physicalServers", JSON, demand.toString()).contains("success"));
		assertEquals("45.0", row(view("utl_physicalServers", "esx01")).getString("CPU_DEMAND_PERCENTAGE"));
		assertEquals("45.0", query("SELECT CPU_DEMAND_PERCENTAGE FROM TADFDC.ANL_RESOURCE_DEMAND WHERE SERVER_PK = 1 AND DEVICE_TYPE = 'PS'"));
		// the server's demand row is not a VM's with the same key
		assertTrue(!items("utl_virtualMachines").toString().contains("45.0"));
	}

	@Test
	public void resourceDemandOfSelectedVirtualMachinesIsEditedBothWays() throws Exception
	{
		assertTrue(call("POST", INV + "?action=EditResourceDemandForVirtualMachines&option=absolute&cpu_demand=40&memory_demand=2048",
				JSON, "{\"servers\":[{\"id\":\"2\"}]}").contains("success"));
		// The growth option scales the current values: CPU 40 × 1.5 = 60.0, and memory 2048 × 1.1
		// = 2252.8, stored as 2253.
		assertTrue(call("POST", INV + "?action=EditResourceDemandForVirtualMachines&option=growth_percentage&cpu_demand=50&memory_demand=10",
				JSON, "{\"servers\":[{\"id\":\"2\"}]}").contains("success"));
		assertEquals("60.0 2253", query("SELECT CPU_DEMAND_PERCENTAGE || ' ' || MEMORY_DEMAND_MB FROM TADFDC.ANL_RESOURCE_DEMAND WHERE SERVER_PK = 2"));
		// Without an option the edit fails, and the query after it shows the values unchanged.
		assertTrue(call("POST", INV + "?action=EditResourceDemandForVirtualMachines&cpu_demand=40", JSON,
				"{\"servers\":[{\"id\":\"2\"}]}").contains("\"status\":\"failure\""));
		assertEquals("60.0 2253", query("SELECT CPU_DEMAND_PERCENTAGE || ' ' || MEMORY_DEMAND_MB FROM TADFDC.ANL_RESOURCE_DEMAND WHERE SERVER_PK = 2"));
	}

	@Test
	public void capacityIsValidatedForVirtualMachinesAndServers() throws Exception
	{
		JSONObject vms = view("inv_virtualMachines", "db01");
		row(vms).put("CPU_MIN", "1");
		// ValidateCapacity checks the row against its target server and returns a message. The
		// plain save that follows is what writes the row.
		assertTrue(call("POST", INV + "/view?view=inv_virtualMachines&action=ValidateCapacity", JSON, vms.toString())
				.contains("Sufficient capacity."));
		row(vms).put("MEMORY_MIN", "99999999");
		assertTrue(call("POST", INV + "/view?view=inv_virtualMachines&action=ValidateCapacity", JSON, vms.toString())
				.contains("The memory capacity of the target server esx01 is not sufficient."));
		row(vms).put("MEMORY_MIN", "4096");
		row(vms).put("CLONE_SOURCE", "");
		row(vms).put("COPY_UTILIZATION_DATA", "false");
		assertTrue(call("POST", INV + "/view?view=inv_virtualMachines", JSON, vms.toString()).contains("success"));
		JSONObject servers = view("inv_physicalServers", "esx01");
		// A memory limit of 1 on esx01 cannot hold its VMs, so validating the server row fails.
		row(servers).put("MEMORY_LIMIT", "1");
		String reply = call("POST", INV + "/view?view=inv_physicalServers&action=ValidateCapacity", JSON, servers.toString());
		assertTrue(reply, reply.contains("\"status\":\"failure\""));
	}

	@Test
	public void exportedServersAreImportedAfterAnEditAndANonZipIsRefused() throws Exception
	{
		byte[] zip = bytes("GET", INV + "/view?id=inv_physicalServers&action=ExportServers");
		String csv = null;
		try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip)))
		{
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
			{
				if (e.getName().equals("PhysicalServerData.csv"))
				{
					// Scanner with \A reads the whole entry, because ZipInputStream reports end of
					// stream where the current entry ends.
					csv = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				}
			}
		}
		assertTrue(csv, csv.contains("\"esx01\""));
		ByteArrayOutputStream edited = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(edited))
		{
			out.putNextEntry(new ZipEntry("PhysicalServerData.csv"));
			// Fills the empty quoted field that follows the host name on the row starting with key
			// 1 (esx01) with SN-1. The import has to store it as SERIAL_NUMBER.
			out.write(csv.replaceFirst("(\"1\",[^\\n]*?\"esx01\"),\"\"", "$1,\"SN-1\"").getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(upload(edited.toByteArray()).contains("\"status\":\"success\""));
		assertEquals("SN-1", row(view("inv_physicalServers", "esx01")).getString("SERIAL_NUMBER"));
		// A body that is not a zip is answered with the validation message, not with a server
		// error.
		assertTrue(upload("not a zip".getBytes(StandardCharsets.UTF_8)).contains("The ZIP file is not valid."));
	}

	@Test
	public void columnVisibilityAndANewTagAreSeenInTheViews() throws Exception
	{
		String prep = APP + "/DataPreparationServlet?operation=";
		assertTrue(call("POST", prep + "SaveUIConfigData", JSON, "{\"data\":{\"viewId\":\"inv_physicalServers\",\"configData\":"
				+ "[{\"type\":\"DB_COLUMN\",\"id\":\"SERIAL_NUMBER\",\"visible\":false}]}}").contains("success"));
		assertEquals("false", column("inv_physicalServers", "SERIAL_NUMBER").getString("visible"));
		// A new tag becomes a column of every view: visible in the view it was added from, hidden
		// in the others. Adding the same tag again is refused.
		assertTrue(call("POST", prep + "SaveTagData&tagtype=OWNER&tagdisplayname=Owner&viewname=inv_virtualMachines", JSON, "")
				.contains("success"));
		assertEquals("true", column("inv_virtualMachines", "OWNER").getString("visible"));
		assertEquals("false", column("inv_physicalServers", "OWNER").getString("visible"));
		assertTrue(call("POST", prep + "SaveTagData&tagtype=OWNER&tagdisplayname=Owner&viewname=inv_virtualMachines", JSON, "")
				.contains("The tag OWNER already exists."));
	}

	@Test
	public void propertiesAreReadAndUpdated() throws Exception
	{
		String props = APP + "/propertiesReaderServlet";
		// The expected text includes the exact key order of the reply's JSON.
		assertEquals("200 {\"value\":\"USER_DEFINED_BENCHMARK\",\"key\":\"BENCHMARK\"}",
				call("GET", props + "/analyticsConfig?property=BENCHMARK", null, null));
		assertTrue(call("POST", props + "/update", JSON, "{\"properties\":[{\"key\":\"placement_goal\",\"value\":\"LoadBalanced\"}]}")
				.contains("success"));
		assertEquals("200 {\"value\":\"LoadBalanced\",\"key\":\"placement_goal\"}",
				call("GET", props + "/uiConfig?property=placement_goal", null, null));
	}

	@Test
	public void dataProviderColumnsOfTheViewsHaveTheirLists() throws Exception
	{
		for (String pair : new String[] {"inv_virtualMachines OPERATING_SYSTEM_NAME", "inv_virtualMachines SHARED_MODE",
				"inv_virtualMachines CAPPED_MODE", "vios_partitions OPERATING_SYSTEM_NAME"})
		{
			String[] p = pair.split(" ");
			// The view's metadata has to flag the column as having a data provider, and the
			// provider servlet has to return a non-empty list for it. A column with no provider
			// gives an empty list.
			assertTrue(call("GET", INV + "/view?id=" + p[0], null, null),
					column(p[0], p[1]).getString("dataProvider").equals("true"));
			String reply = call("GET", APP + "/DataProviderServlet?view_id=" + p[0] + "&col_id=" + p[1], null, null);
			assertTrue(reply, reply.startsWith("200 {\"data\":[{"));
		}
		assertEquals("200 {\"data\":[]}", call("GET", APP + "/DataProviderServlet?view_id=inv_physicalServers&col_id=SIGNATURE", null, null));
	}

	private static JSONArray items(String view) throws Exception
	{
		return new JSONObject(call("GET", INV + "/view?id=" + view, null, null).substring(4)).getJSONObject("data").getJSONArray("items");
	}

	/** The grid of a view holding only the row whose name column has the value. */
	private static JSONObject view(String view, String name) throws Exception
	{
		JSONObject grid = new JSONObject(call("GET", INV + "/view?id=" + view, null, null).substring(4));
		JSONArray all = grid.getJSONObject("data").getJSONArray("items");
		JSONArray one = new JSONArray();
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject r = all.getJSONObject(i);
			// The name column is HOST_NAME where the row has one, and VM_NAME otherwise.
			if (name.equals(r.containsKey("HOST_NAME") ? r.get("HOST_NAME") : r.get("VM_NAME")))
			{
				one.put(r);
			}
		}
		// The grid keeps its metadata, but its items are replaced with only the matching rows; an
		// unknown name leaves the items empty.
		grid.getJSONObject("data").put("items", one);
		return grid;
	}

	private static JSONObject row(JSONObject grid) throws Exception
	{
		// The first row of the grid; fails on a grid with no rows.
		return grid.getJSONObject("data").getJSONArray("items").getJSONObject(0);
	}

	private static JSONObject column(String view, String id) throws Exception
	{
		JSONArray metadata = new JSONObject(call("GET", INV + "/view?id=" + view, null, null).substring(4)).getJSONArray("metadata");
		for (int i = 0; i < metadata.length(); i++)
		{
			if (metadata.getJSONObject(i).getString("id").equals(id))
			{
				return metadata.getJSONObject(i);
			}
		}
		// A column id missing from the view's metadata fails the test and shows the metadata it
		// had.
		throw new AssertionError(id + " not in " + metadata);
	}

	private static String upload(byte[] zip) throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"s.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(zip);
		body.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		// Wraps the zip as the single file part of a multipart body, with the same boundary the
		// other uploads use.
		return send("POST", INV + "/view?view=inv_physicalServers&action=ImportServers",
				"multipart/form-data; boundary=b0undary", body.toByteArray());
	}

	private static String call(String method, String path, String type, String body) throws Exception
	{
		return send(method, path, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	private static String send(String method, String path, String type, byte[] body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + s_port + path).openConnection();
		c.setRequestMethod(method);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body);
			}
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter reads the whole body as one token. An empty body has no token, so only
		// the status and a space are returned.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return c.getResponseCode() + " " + (s.hasNext() ? s.next() : "");
	}

	private static byte[] bytes(String method, String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + s_port + path).openConnection();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads the raw bytes of a successful GET; an error status throws here instead of
		// returning its body.
		try (InputStream in = c.getInputStream())
		{
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	private static String query(String sql) throws Exception
	{
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		StringBuilder rows = new StringBuilder();
		// Opens a new connection for each query, so test assertions never share a session with the
		// web application.
		try (Connection c = DriverManager.getConnection("jdbc:db2://localhost:50000/TADFDCDB", "db2inst1", "db2inst1");
				ResultSet rs = c.createStatement().executeQuery(sql))
		{
			while (rs.next())
			{
				rows.append(rows.length() > 0 ? ", " : "").append(rs.getString(1));
			}
		}
		return rows.toString();
	}

	/** Makes TADFDCDB with the installer (its own process: it ends with System.exit) on an empty DB_DATA_DIR. */
	private static void install(String basedir) throws Exception
	{
		deleteTree(Paths.get(System.getenv("DB_DATA_DIR")));
		Path run = Paths.get(basedir, "target/dbinstaller-run");
		deleteTree(run);
		URI shipped = com.ibm.sunset.dbcreation.LynxDatabaseInstaller.class.getResource("/dbinstaller").toURI();
		// A jar resource can only be walked through a zip file system opened for it. For a plain
		// directory no file system is needed; a null resource is allowed in try-with-resources,
		// and the zip file system is closed on exit.
		try (FileSystem jar = shipped.getScheme().equals("jar") ? FileSystems.newFileSystem(shipped, Collections.<String, Object>emptyMap()) : null;
				Stream<Path> files = Files.walk(Paths.get(shipped)))
		{
			Path root = Paths.get(shipped);
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// The root comes first and is copied as an empty directory, which creates the run
				// directory before the files go into it. Going through toString lets a path from
				// the jar resolve against the local directory.
				Files.copy(file, run.resolve(root.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"com.ibm.sunset.dbcreation.LynxDatabaseInstaller", "tadfdcdbinstaller.cfg")
				.directory(run.toFile()).redirectErrorStream(true).redirectOutput(run.resolve("run.log").toFile());
		// stubs/bin goes ahead of the inherited PATH, so the installer finds the commands it runs
		// there first.
		builder.environment().put("PATH", new File(basedir, "../stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process process = builder.start();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		// The exit code must be 0; the installer's whole log is the failure message.
		assertEquals(new String(Files.readAllBytes(run.resolve("run.log")), StandardCharsets.UTF_8), 0, process.exitValue());
	}

	private static void deleteTree(Path dir) throws Exception
	{
		if (Files.exists(dir))
		{
			try (Stream<Path> files = Files.walk(dir))
			{
				// Reverse order deletes children before their directories, because Files.delete
				// fails on a directory that is not empty.
				for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
				{
					Files.delete(file);
				}
			}
		}
	}
}
