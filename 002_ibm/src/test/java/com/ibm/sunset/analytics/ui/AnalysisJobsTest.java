/*
 * Runs the web application end to end: a DB2 database is dropped and rebuilt from the installer
 * scripts plus test rows, the webapp is served by an embedded Jetty, and each test calls servlets
 * over HTTP and then checks tables through a direct JDBC connection. All tests share that one
 * database, so a test that changes rows puts them back in a finally block for the tests after it.
 * Small helpers at the end turn HTTP replies and the first row of a query into strings that the
 * assertions compare.
 */
package com.ibm.sunset.analytics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.db2.clp.CommandLine;

/**
 * The analysis jobs of the VMware edition through its servlets, on a datamart made from the
 * installer's DDL and DML with the benchmarks, servers, VMs, rule and measurements of
 * analysis-data.sql (window December 2026; an hourly row of vmA1 on 30 November lies outside it).
 */
public class AnalysisJobsTest
{
	/**
	 * Hourly granularity for all four resources and average aggregation for memory, storage and
	 * network; tests append the CPU aggregation and edit the CPU parts with replace or
	 * replaceFirst.
	 */
	private static final String ALL_HOURLY = "cpuGranularity=Hourly&memoryGranularity=Hourly&storageGranularity=Hourly"
			+ "&networkGranularity=Hourly&memoryAggregationType=average&storageAggregationType=average&networkAggregationType=average";
	/**
	 * Set once in start and shared by every test.
	 */
	private static Server s_server;
	private static Connection s_db;
	private static int s_port;

	@BeforeClass
	public static void start() throws Exception
	{
		new CommandLine(System.out).run("drop database TADFDCDB");
		new CommandLine(System.out).run("create database TADFDCDB");
		s_db = DriverManager.getConnection("jdbc:db2://localhost:50000/TADFDCDB", "db2inst1", "db2inst1");
		Statement st = s_db.createStatement();
		st.execute("SET SCHEMA TADFDC");
		String base = System.getProperty("basedir");
		// Both installer scripts are split on ';' after read has removed their comment lines;
		// statements containing "UPDATE DB" are not run. DDL comes before DML because the DML
		// fills the tables the DDL creates.
		for (String file : new String[] { "tadfdcdb_ddl.sql", "tadfdcdb_dml.sql" })
			for (String sql : read(base + "/../004_dbcreation/src/main/resources/dbinstaller/" + file).split(";"))
				if (sql.trim().length() > 0 && !sql.contains("UPDATE DB"))
					st.execute(sql);
		// The test data holds one statement per line, so it is split on newlines rather than ';'.
		for (String sql : read(base + "/src/test/resources/analysis-data.sql").split("\n"))
			if (sql.length() > 0)
				st.execute(sql);
		// Sets the global sizing window that the sizing procedures read; the hourly rows the tests
		// count fall inside it.
		st.execute("UPDATE CFG_USER_CONFIGURATION SET START_TIME = '2026-12-01 00:00:00', END_TIME = '2026-12-31 23:59:59'");
		// placement reads analytics.properties from the working directory first: risk scored on the measurements
		Files.write(Paths.get("analytics.properties"), read(base + "/src/main/resources/analytics.properties")
				.replace("RISK_SCORE_CALCULATION=DEFAULT", "RISK_SCORE_CALCULATION=UTILIZATION").getBytes("UTF-8"));
		// Port 0 lets the OS pick a free port; the real port is read back from the connector only
		// after start.
		s_server = new Server(0);
		WebAppContext context = new WebAppContext();
		context.setContextPath("/AnalyticsWebUI");
		context.setResourceBase(base + "/src/main/webapp");
		context.setDescriptor(base + "/src/main/webapp/WEB-INF/web.xml");
		// The parent class loader is consulted first, so the webapp uses the classes already on
		// the test's class path.
		context.setParentLoaderPriority(true);
		s_server.setHandler(context);
		s_server.start();
		s_port = ((ServerConnector) s_server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Removes the properties file that start wrote into the working directory.
		s_server.stop();
		s_db.close();
		Files.delete(Paths.get("analytics.properties"));
	}

	/** Demand of each aggregation matches the measurements worked out by hand. */
	@Test
	public void resourceDemandIsComputedFromTheMeasurements() throws Exception
	{
		// averages of the four hourly rows in the window: vmA1 cpu (10+20+30+80)/4, memory (40+40+60+60)/4,
		// disk (1.5+2.5+3.5+4.5)/4, network 10; vmA2 cpu (5+15+25+35)/4, memory (10+30+50+70)/4,
		// network (1+2+3+4)/4 rounded up, no disk measurement
		assertTrue(size(ALL_HOURLY + "&cpuAggregationType=average").contains("success"));
		// Memory's single value fills both its percentage and MB columns, and the MB and MBPS
		// columns are rounded up, e.g. disk 3.0 gives 3.
		assertEquals("35.0 50.0 50 3 10", demand(11));
		// Network (1+2+3+4)/4 = 2.5 is rounded up to 3; disk stays null because no disk
		// measurement produces a value for that column.
		assertEquals("20.0 40.0 40 null 3", demand(12));
		// 90th percentile (nearest rank) of hours 1 and 3 only: vmA1 {10,30}, vmA2 {5,25}
		size(ALL_HOURLY.replaceFirst("Hourly&", "Hourly&cpuTimeFilter=%221,3%22&") + "&cpuAggregationType=percentile");
		assertEquals("30.0 25.0", demand(11).split(" ")[0] + " " + demand(12).split(" ")[0]);
		// daily maximum: vmA1 max(35, 45), its 30 November row (90) outside the window
		size(ALL_HOURLY.replace("cpuGranularity=Hourly", "cpuGranularity=Daily") + "&cpuAggregationType=maximum");
		assertEquals("45.0 20.0", demand(11).split(" ")[0] + " " + demand(12).split(" ")[0]);

		// With no start time the sizing window cannot be read, and the servlet reply reports it;
		// the finally block restores the value so later tests still have a window.
		execute("UPDATE CFG_USER_CONFIGURATION SET START_TIME = NULL");
		try {
			assertTrue(size(ALL_HOURLY + "&cpuAggregationType=average").contains("set the time period first"));
		} finally {
			execute("UPDATE CFG_USER_CONFIGURATION SET START_TIME = '2026-12-01 00:00:00'");
		}
	}

	/** Spread (standard deviation over mean) of the hourly measurements: below 0.25 Low, 0.5 Medium. */
	@Test
	public void varianceRatesTheSpreadOfEachResource() throws Exception
	{
		// A resource is skipped only when its measurement type is absent, so giving all four types
		// rates all four resources whatever the types are.
		String reply = get("/WorkloadSizingServlet?operation=CalculateVariance&cpuMeasurementType=average"
				+ "&memoryMeasurementType=maximum&storageMeasurementType=minimum&networkMeasurementType=percentile");
		assertTrue(reply, reply.contains("The variance analysis ran successfully."));
		// vmA1: cpu 0.77, memory 0.2, disk 0.37, network 0; vmA2: cpu 0.56, memory 0.56, network 0.45
		assertEquals("High Low Medium Low", query("SELECT CPU_VAR, MEM_VAR, DISK_VAR, NETWORK_VAR FROM ANL_RESOURCE_DEMAND WHERE SERVER_PK = 11"));
		// DISK_VAR of VM 12 stays null because that VM has no disk measurements to rate.
		assertEquals("High High null Medium", query("SELECT CPU_VAR, MEM_VAR, DISK_VAR, NETWORK_VAR FROM ANL_RESOURCE_DEMAND WHERE SERVER_PK = 12"));
	}

	@Test
	public void rulesAreListedSwitchedAndCoLocationsKept() throws Exception
	{
		assertTrue(get("/rulesServlet/ruleTypes").contains("{\"name\":\"Colocation\",\"id\":7}"));
		assertTrue(get("/rulesServlet/ruleType?type=7").contains("\"ruleName\":\"Keep vmA1 apart from vmA2\""));
		// An unknown type number gives a not-found message instead of an error.
		assertTrue(get("/rulesServlet/ruleType?type=99").contains("No rule of type Invalid was found."));
		// query returns only the first row, which is the rule that the next requests disable and
		// then enable again.
		long rule = Long.parseLong(query("SELECT RULEDIMKEY FROM RULEDIM"));
		post("/rulesServlet/rule", "{\"ruleOperations\":[{\"ruleId\":" + rule + ",\"operation\":\"disable\"}]}");
		assertEquals("0", query("SELECT ISACTIVE FROM RULEDIM"));
		post("/rulesServlet/rule", "{\"ruleOperations\":[{\"ruleId\":" + rule + ",\"operation\":\"enable\"}]}");
		assertEquals("1", query("SELECT ISACTIVE FROM RULEDIM"));

		String colocation = "/rulesServlet/ruleType?type=Co-locationAndExclusion&server1Id=11&server2Id=12&constraintType=Exclusion";
		// Add returns "true". The update sends a new dependent type, which is stored as S2T, and
		// delete then leaves the table empty.
		assertEquals("true", post(colocation + "&operation=add&dependentType=Source%20to%20Source", ""));
		String id = query("SELECT COLOCATIONRULES_PK FROM COLOCATIONRULES");
		post(colocation + "&operation=update&ruleId=" + id + "&dependentType=Source%20to%20Target", "");
		assertEquals("11 12 Exclusion S2T", query("SELECT SERVERID1, SERVERID2, CONSTRAINTTYPE, DEPENDENTTYPE FROM COLOCATIONRULES"));
		post(colocation + "&operation=delete&ruleId=" + id + "&dependentType=Source%20to%20Target", "");
		assertEquals("0", query("SELECT COUNT(*) FROM COLOCATIONRULES"));
	}

	/**
	 * Average hourly demand (memory 50 and 40 MB, cpu benchmark ceil(35 / (2400 MHz * 8) * 38500) = 71
	 * and ceil(20 / 19200 * 38500) = 41) on two targets of 200 MB: the exclusion rule keeps the two
	 * VMs apart, without it they share a target. Risk: hours above the demand, vmA1 cpu 1 of 4 (80),
	 * memory 2 of 4 (60, 60). Target esxt2 has no pool (SERVER_POOL_NAME NULL), as one the user adds.
	 */
	@Test
	public void placementFollowsCapacityAndTheCoLocationRule() throws Exception
	{
		// Sizing runs first so that demand rows exist; both algorithms must then give the same
		// requirements and keep the two VMs on different targets.
		size(ALL_HOURLY + "&cpuAggregationType=average");
		for (String goal : new String[] { "pMapper", "Visian" }) {
			assertTrue(get("/placementServlet?goal=" + goal + "&incremental=false").contains("Placement Generated."));
			assertEquals("71 50 41 40 TRUE", design());
		}
		// Rows for VM 11, compared as "count percentage", from the risk scoring that start
		// switched to UTILIZATION.
		assertEquals("1 25.0", query("SELECT NUMBER_OF_VIOLATIONS, AVERAGE_VIOLATION_PERCENTAGE FROM CAPACITY_VIOLATION WHERE SERVER_ID = 11 AND RESOURCE_TYPE = 'CPU'"));
		assertEquals("2 50.0", query("SELECT NUMBER_OF_VIOLATIONS, AVERAGE_VIOLATION_PERCENTAGE FROM CAPACITY_VIOLATION WHERE SERVER_ID = 11 AND RESOURCE_TYPE = 'MEM'"));
		// An unknown goal is refused and the previous design stays as it was.
		assertTrue(get("/placementServlet?goal=nosuch&incremental=false").contains("Invalid placement algorithm."));
		assertEquals("71 50 41 40 TRUE", design());
		// With the rule off the two VMs may share a target (FALSE). The steps that follow delete
		// the design and then remove working-set row 1, after which placement reports the working
		// set missing.
		execute("UPDATE RULEDIM SET ISACTIVE = '0'");
		try {
			get("/placementServlet?goal=pMapper&incremental=false");
			assertEquals("71 50 41 40 FALSE", design());
			assertTrue(get("/placementServlet?goal=BALANCED&incremental=true").contains("\"success\""));
			assertTrue(post("/placementServlet?operation=deleteTargetDesign", "").contains("Target Design Deleted"));
			assertEquals("0", query("SELECT COUNT(*) FROM ANL_TARGET_DESIGN"));
			execute("DELETE FROM ANL_SERVER_TAG_MAP WHERE SERVER_TAGS_PK = 1");
			assertTrue(get("/placementServlet?goal=pMapper&incremental=false").contains("The working set was not found."));
		} finally {
			execute("UPDATE RULEDIM SET ISACTIVE = '1'");
			// Deleting before the insert keeps row (1, 1) from being added twice when the test
			// failed before removing it.
			execute("DELETE FROM ANL_SERVER_TAG_MAP WHERE SERVER_TAGS_PK = 1");
			execute("INSERT INTO ANL_SERVER_TAG_MAP (PHYSICAL_SERVER_PK, SERVER_TAGS_PK) VALUES (1, 1)");
		}
	}

	/** An application-sizing rule whose Set value is neither a number nor a path is skipped, not fatal to placement. */
	@Test
	public void applicationSizingValueThatIsNoPathIsSkipped() throws Exception
	{
		// Single quotes inside the XML are doubled because the XML sits inside an SQL string
		// literal; the Set term "large" is neither a number nor a path.
		execute("INSERT INTO RULEDIM (RULENAME, PRIORITY, SOURCE, ISACTIVE, RULETYPE, RULEXML) VALUES ('size', 5, 'General', '1', 'Application Sizing', "
				+ "'<?xml version=''1.0'' encoding=''UTF-8''?><rule><if><antecedent operator=''and''><literal><path>ANL_PLACEMENT_SET_V.VM_NAME</path>"
				+ "<operator>EQ</operator><term>vmA1</term></literal></antecedent></if><then><dependent><literal><path>Target.CPU</path>"
				+ "<operator>Set</operator><term>large</term></literal></dependent></then></rule>')");
		try {
			size(ALL_HOURLY + "&cpuAggregationType=average");
			assertTrue(get("/placementServlet?goal=pMapper&incremental=false").contains("Placement Generated."));
		} finally {
			execute("DELETE FROM RULEDIM WHERE RULENAME = 'size'");
		}
	}

	/** The installer's sample co-location rule 3 (SunOS apart from WebLogic-tagged VMs) keeps vmA1 and vmA2 apart. */
	@Test
	public void sampleCoLocationRuleIsApplied() throws Exception
	{
		// Takes the third line of the sample CSV and cuts out the XML, from "<?xml" to the last
		// double quote, which closes the CSV field.
		String sample = read(System.getProperty("basedir") + "/../004_dbcreation/src/main/resources/dbinstaller/samples/RuleDim.csv").split("\n")[2];
		try (java.sql.PreparedStatement ps = s_db.prepareStatement("INSERT INTO RULEDIM (RULENAME, PRIORITY, SOURCE, ISACTIVE, RULETYPE, RULEXML)"
				+ " VALUES ('sample', 3, 'General', '1', 'Colocation', ?)")) {
			// Passing the XML as a parameter means its quotes need no escaping.
			ps.setString(1, sample.substring(sample.indexOf("<?xml"), sample.lastIndexOf('"')));
			ps.execute();
		}
		// Only the sample rule stays active. VM 11 gets the SunOS name and VM 12 the WebLogic
		// application tag so that the rule matches them.
		execute("UPDATE RULEDIM SET ISACTIVE = '0' WHERE RULENAME <> 'sample'");
		execute("UPDATE CFG_VIRTUAL_MACHINE SET OPERATING_SYSTEM_NAME = 'SunOS' WHERE VIRTUAL_MACHINE_PK = 11");
		execute("INSERT INTO ANL_SERVER_TAGS (SERVER_TAGS_PK, TAG_TYPE, TAG_NAME) VALUES (90, 'CUST_PRIMARY_BUSINESS_APP', 'Weblogic Server')");
		execute("INSERT INTO ANL_VIRTUAL_MACHINE_TAG_MAP (VIRTUAL_MACHINE_PK, SERVER_TAGS_PK) VALUES (12, 90)");
		try {
			size(ALL_HOURLY + "&cpuAggregationType=average");
			assertTrue(get("/placementServlet?goal=pMapper&incremental=false").contains("Placement Generated."));
			assertEquals("71 50 41 40 TRUE", design());
		} finally {
			execute("DELETE FROM RULEDIM WHERE RULENAME = 'sample'");
			execute("UPDATE RULEDIM SET ISACTIVE = '1'");
			execute("UPDATE CFG_VIRTUAL_MACHINE SET OPERATING_SYSTEM_NAME = 'Linux' WHERE VIRTUAL_MACHINE_PK = 11");
			execute("DELETE FROM ANL_VIRTUAL_MACHINE_TAG_MAP WHERE SERVER_TAGS_PK = 90");
			execute("DELETE FROM ANL_SERVER_TAGS WHERE SERVER_TAGS_PK = 90");
		}
	}

	@Test
	public void locksAreReleasedAndTheWorkspaceInitialised() throws Exception
	{
		// The first release removes this session's lock, so the second finds none ("nolock"); the
		// other hypervisor gives "failure".
		execute("INSERT INTO USER_LOCKS VALUES ('VMWARE', 'alice', 'sess-1', CURRENT TIMESTAMP)");
		String release = "/adminServlet?action=releaseLock&id=sess-1&hypervisor=";
		assertTrue(get(release + "VMWARE").contains("\"status\":\"success\""));
		assertTrue(get(release + "VMWARE").contains("\"status\":\"nolock\""));
		assertTrue(get(release + "HYPERV").contains("\"status\":\"failure\""));

		try {
			assertEquals("Successfully initialized.", post("/adminServlet?operation=initialize", ""));
			// every discovered or edited server joins the working set; Discovery ones are sources
			assertEquals("1 2 3 4", query("SELECT LISTAGG(M.PHYSICAL_SERVER_PK, ' ') WITHIN GROUP (ORDER BY M.PHYSICAL_SERVER_PK) FROM ANL_SERVER_TAG_MAP M"
					+ " JOIN ANL_SERVER_TAGS T ON T.SERVER_TAGS_PK = M.SERVER_TAGS_PK WHERE T.TAG_TYPE = 'WorkingSet'"));
			assertEquals("1 4", query("SELECT LISTAGG(M.PHYSICAL_SERVER_PK, ' ') WITHIN GROUP (ORDER BY M.PHYSICAL_SERVER_PK) FROM ANL_SERVER_TAG_MAP M"
					+ " JOIN ANL_SERVER_TAGS T ON T.SERVER_TAGS_PK = M.SERVER_TAGS_PK WHERE T.TAG_NAME = 'Source'"));
		} finally {
			execute("DELETE FROM ANL_SERVER_TAG_MAP");
			execute("DELETE FROM ANL_SERVER_TAGS");
			// The prefix matches the inserts of both ANL_SERVER_TAGS and ANL_SERVER_TAG_MAP, which
			// rebuilds the tags that initialize replaced.
			for (String sql : read(System.getProperty("basedir") + "/src/test/resources/analysis-data.sql").split("\n"))
				if (sql.startsWith("INSERT INTO TADFDC.ANL_SERVER_TAG"))
					execute(sql);
		}
	}

	private static String size(String params) throws Exception
	{
		return get("/WorkloadSizingServlet?operation=GenerateResourceDemand&" + params);
	}

	/**
	 * The five demand columns of one VM, in the order the assertions spell them.
	 */
	private static String demand(long vm) throws Exception
	{
		return query("SELECT CPU_DEMAND_PERCENTAGE, MEMORY_DEMAND_PERCENTAGE, MEMORY_DEMAND_MB, DISK_DEMAND_MBPS,"
				+ " NETWORK_DEMAND_MBPS FROM ANL_RESOURCE_DEMAND WHERE SERVER_PK = " + vm);
	}

	/** Requirements of vmA1 and vmA2 on their targets, and whether the targets differ. */
	private static String design() throws Exception
	{
		// Self-join of the two VMs' design rows on targets 2 and 3; the last column is TRUE when
		// they were placed on different targets.
		return query("SELECT A.CPU_BENCHMARK_CAPACITY_REQ, A.MEM_CAPACITY_REQ_MB, B.CPU_BENCHMARK_CAPACITY_REQ, B.MEM_CAPACITY_REQ_MB,"
				+ " A.TARGET_SERVER_ID <> B.TARGET_SERVER_ID FROM ANL_TARGET_DESIGN A, ANL_TARGET_DESIGN B"
				+ " WHERE A.SOURCE_SERVER_ID = 11 AND B.SOURCE_SERVER_ID = 12 AND A.TARGET_SERVER_ID IN (2, 3) AND B.TARGET_SERVER_ID IN (2, 3)");
	}

	private static void execute(String sql) throws Exception
	{
		try (Statement st = s_db.createStatement()) {
			st.execute(sql);
		}
	}

	/** The first row's values separated by blanks, "null" for none. */
	private static String query(String sql) throws Exception
	{
		try (Statement st = s_db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			StringBuilder row = new StringBuilder();
			// No row leaves the builder empty, so an empty string is returned.
			if (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? " " : "").append(rs.getString(i));
			return row.toString();
		}
	}

	private static String get(String path) throws Exception
	{
		return reply((HttpURLConnection) new URL("http://localhost:" + s_port + "/AnalyticsWebUI" + path).openConnection());
	}

	private static String post(String path, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + s_port + "/AnalyticsWebUI" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		return reply(c);
	}

	private static String reply(HttpURLConnection c) throws Exception
	{
		// Replies with status 400 or higher are read from the error stream, so their messages can
		// still be checked.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter makes the whole stream a single token; an empty body gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	private static String read(String file) throws Exception
	{
		// Removes comment lines that start with "--", so that a ';' inside a comment does not
		// split a statement.
		return new String(Files.readAllBytes(Paths.get(file)), "UTF-8").replaceAll("(?m)^--.*$", "");
	}
}
