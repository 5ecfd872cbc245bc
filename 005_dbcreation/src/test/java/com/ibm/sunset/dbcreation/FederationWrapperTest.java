package com.ibm.sunset.dbcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.db2.clp.CommandLine;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FederationWrapper run as fed_admin runs it, in its own process, with tadfdc_setup_fed.sh in its working
 * directory and the database stand-in (DB_DATA_DIR and PATH set by the pom) holding the datamart schema
 * TADFDC and the warehouse stand-in schema ITMUSER (stubs/warehouse/warehouse.sql).
 */
public class FederationWrapperTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File cfgDir;

	@BeforeClass
	public static void datamartAndWarehouse() throws Exception {
		CommandLine db2 = new CommandLine(System.out);
		db2.run("drop database TADFDCDB");
		assertEquals(0, db2.run("create database TADFDCDB"));
		assertEquals(0, db2.run("connect to TADFDCDB"));
		for (String schema : new String[] { "TADFDC", "DBACHECK" }) {
			assertEquals(0, db2.run("CREATE SCHEMA " + schema));
			assertEquals(0, db2.run("CREATE TABLE " + schema + ".ANL_TIME_DIM (CANDLETIMESTAMP CHAR(16), TIME_RANGE_START TIMESTAMP,"
					+ " CURRENT_HOUR INT, DAY_OF_WEEK INT, WEEK_OF_MONTH INT, CURRENT_MONTH INT, CURRENT_QUARTER INT, CURRENT_YEAR INT)"));
		}
		for (String line : Files.readAllLines(new File("../stubs/warehouse/warehouse.sql").toPath())) {
			if (!line.startsWith("--")) {
				assertEquals(line, 0, db2.run(line));
			}
		}
		db2.run("connect reset");
		cfgDir = tmp.newFolder("cfg");
	}

	private static class Run {
		String out;
		int exit;
		File dir;
	}

	/** Runs the tool in a new working directory, with cfgDir on its class path for -f. */
	private static Run fedAdmin(String stdin, String... args) throws Exception {
		Run r = new Run();
		r.dir = tmp.newFolder();
		File script = new File(r.dir, "tadfdc_setup_fed.sh");
		Files.copy(new File("tadfdc_setup_fed.sh").toPath(), script.toPath(), StandardCopyOption.REPLACE_EXISTING);
		script.setExecutable(true);
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(cfgDir + File.pathSeparator + System.getProperty("java.class.path"));
		cmd.add(FederationWrapper.class.getName());
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).directory(r.dir).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		in.write(stdin.getBytes(StandardCharsets.UTF_8));
		in.close();
		byte[] out = new byte[1 << 20];
		int n = 0;
		for (int k; (k = p.getInputStream().read(out, n, out.length - n)) > 0; n += k) {
		}
		r.out = new String(out, 0, n, StandardCharsets.UTF_8);
		r.exit = p.waitFor();
		return r;
	}

	/** fed_config.cfg with one key changed, or dropped when value is null, written to cfgDir. */
	private static void cfg(String name, String key, String value) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(new File("src/main/resources/fed_config.cfg").toPath())) {
			lines.add(line.startsWith(key + "=") ? (value == null ? "" : key + "=" + value) : line);
		}
		Files.write(new File(cfgDir, name).toPath(), lines);
	}

	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		Connection c = DriverManager.getConnection("jdbc:db2://localhost:50000/TADFDCDB", "db2inst1", "db2inst1");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append(i > 1 ? "," : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		} finally {
			c.close();
		}
		return rows;
	}

	private static List<String> views(String schema) throws Exception {
		return rows("SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = '" + schema + "' AND NAME LIKE 'MES%' ORDER BY NAME");
	}

	/** No flags: the server is configured and every link with a warehouse table becomes a view of its rows. */
	@Test
	public void configuresTheServerAndAddsAllLinks() throws Exception {
		Run r = fedAdmin("");
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, r.out.contains("The federation server WHSERVER was configured successfully."));
		assertTrue(r.out, r.out.contains("For NETWORK\nINFO  Success"));
		assertEquals(30, views("TADFDC").size());
		assertEquals("[app01,1261215010000000,10.0, app01,1261215020000000,15.0, app01,1261215030000000,25.0]",
				rows("SELECT * FROM TADFDC.MES_VM_CPU_H WHERE VM_NAME = 'app01' ORDER BY WRITETIME").toString());
		assertEquals("[web01,50.0, db01,65.0, app01,35.0]", rows("SELECT VM_NAME, AVG_GUEST_UTILIZATION FROM TADFDC.MES_VM_MEM_D").toString());
	}

	/** The menu, one choice a run: update the user mapping, add two links, delete one, exit. */
	@Test
	public void menuUpdatesTheMappingAddsAndDeletesLinks() throws Exception {
		Run r = fedAdmin("2\n", "-i");
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, r.out.contains("The federation server was updated successfully."));
		r = fedAdmin("3\nPS_CPU_H VM_CPU_D\n", "-i");
		assertTrue(r.out, r.out.contains("The link MES_PS_CPU_H was added successfully."));
		assertTrue(r.out, r.out.contains("All the links were added successfully."));
		assertEquals("[35.0]", rows("SELECT AVG_CPU_UTILIZATION FROM TADFDC.MES_PS_CPU_H").toString());
		r = fedAdmin("4\nVM_CPU_D\n", "-i");
		assertTrue(r.out, r.out.contains("The link MES_VM_CPU_D was deleted successfully."));
		assertFalse(views("TADFDC").contains("MES_VM_CPU_D"));
		r = fedAdmin("5\n", "-i");
		assertEquals(r.out, 0, r.exit);
	}

	/** -v with another cfg: the statements go to federationqueries.ddl and none is run. */
	@Test
	public void dbaModeWritesTheStatementsOfAnotherCfg() throws Exception {
		cfg("dba.cfg", "CP_DB_SCHEMA_NAME", "DBACHECK");
		Run r = fedAdmin("", "-v", "-f", "dba.cfg");
		assertEquals(r.out, 0, r.exit);
		String ddl = new String(Files.readAllBytes(new File(r.dir, "federationqueries.ddl").toPath()), StandardCharsets.UTF_8);
		assertTrue(ddl, ddl.contains("db2 CATALOG TCPIP NODE WHNODE REMOTE localhost SERVER 50000\n"));
		assertTrue(ddl, ddl.contains("CREATE SERVER WHSERVER TYPE DB2/UDB VERSION '9.5' WRAPPER DRDA AUTHORIZATION \"itmuser\""));
		assertTrue(ddl, ddl.contains("CREATE OR REPLACE VIEW DBACHECK.MES_VM_MEM_Y AS SELECT * FROM ITMUSER.VM_MEM_Y;\n"));
		assertEquals(0, views("DBACHECK").size());
	}

	/** A bad link name is refused with its message; a missing key takes its default (the warehouse schema here). */
	@Test
	public void badLinkNameAndMissingKey() throws Exception {
		cfg("missing.cfg", "TDW_REMOTE_DB_SCHEMA_NAME", null);
		Run r = fedAdmin("3\nVM_FOO VM_MEM_W\n", "-i", "-f", "missing.cfg");
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out, r.out.contains("(TDW_REMOTE_DB_SCHEMA_NAME) not found. Using Default (ITMUSER"));
		assertTrue(r.out, r.out.contains("The link name VM_FOO is not valid."));
		assertTrue(r.out, r.out.contains("The link MES_VM_MEM_W was added successfully."));
		assertTrue(r.out, r.out.contains("Some of the links were not added."));
	}

	/** The script's exit code 7 (no such datamart schema) ends the tool with that code and its message. */
	@Test
	public void missingDatamartSchemaEndsWithCodeSeven() throws Exception {
		cfg("noschema.cfg", "CP_DB_SCHEMA_NAME", "NOSCHEMA");
		Run r = fedAdmin("3\nVM_CPU_H\n", "-i", "-f", "noschema.cfg");
		assertEquals(r.out, 7, r.exit);
		assertTrue(r.out, r.out.contains("The schema NOSCHEMA was not found."));
	}
}
