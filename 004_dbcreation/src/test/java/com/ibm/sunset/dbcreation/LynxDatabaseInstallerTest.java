/*
 * Installs the two databases once, from a fresh copy of the shipped installer folder and an
 * emptied data directory. The tests then check the row counts of the installed tables, the exit
 * code 3 and messages of reruns against an existing database or with a wrong password, and a read
 * through DBInteraction. Each installer run is a separate java process; its combined output is
 * returned and its exit code is left in the shared static s_lastExit. The rerun tests depend on
 * the install that @BeforeClass does before any test runs.
 */
package com.ibm.sunset.dbcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.sunset.analytics.server.misc.Clause;
import com.ibm.sunset.analytics.server.misc.DBInteraction;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the installer through its main, in its own process (main ends with System.exit), from a copy of
 * the shipped dbinstaller folder, against the database stand-in under DB_DATA_DIR (set by the pom) with
 * stubs/bin on PATH for its db2 commands.
 */
public class LynxDatabaseInstallerTest {

	/**
	 * Working directory of every installer run; the path is relative, so it lies under the test
	 * JVM's working directory.
	 */
	private static final File RUN_DIR = new File("target/dbinstaller-run");
	/**
	 * Exit code of the initial install, saved here because every later runInstaller call
	 * overwrites s_lastExit.
	 */
	private static int s_firstExit;
	private static String s_firstOutput;

	@BeforeClass
	public static void installOnAnEmptyDataDirectory() throws Exception {
		// Both are wiped so the first run finds neither a database nor leftover files; deleteTree
		// does nothing for a path that does not exist.
		deleteTree(Paths.get(System.getenv("DB_DATA_DIR")));
		deleteTree(RUN_DIR.toPath());
		Path shipped = Paths.get(LynxDatabaseInstallerTest.class.getResource("/dbinstaller").toURI());
		try (Stream<Path> files = Files.walk(shipped)) {
			// Files.walk yields the root first and each directory before its contents, so copying
			// a directory (which creates an empty one) makes every parent before its files; the
			// root relativizes to the empty path and resolves to RUN_DIR itself.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, RUN_DIR.toPath().resolve(shipped.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		s_firstOutput = runInstaller();
		s_firstExit = s_lastExit;
		// Loads the DB2 JDBC driver so that DriverManager can open the connections in count.
		Class.forName("com.ibm.db2.jcc.DB2Driver");
	}

	@Test
	public void createsBothDatabasesRunsDdlAndDmlAndLoadsTheKnowledgeBase() throws Exception {
		// The output is the assertion message, so a failed install shows its log.
		assertEquals(s_firstOutput, 0, s_firstExit);
		for (String db : new String[] {"TADFDCDB", "TADFDCPW"}) {
			assertEquals(5, count(db, "KBS_SERVER_MODEL_CATALOG"));
			assertEquals(4, count(db, "KBS_VIRTUALIZATION_OVERHEAD"));
			assertEquals(3, count(db, "RULEDIM"));
			assertEquals(3, count(db, "USER_DEFINED_BENCHMARK"));
			// count appends its second argument to SELECT COUNT(*) FROM, so a WHERE clause can be
			// passed along with the table name.
			assertEquals(1, count(db, "CFG_USER_CONFIGURATION WHERE USERNAME IS NULL AND COMPONENT_NAME IS NULL"));
			assertEquals(0, count(db, "ANL_VIRTUAL_MACHINE_UTILIZATION_V"));
		}
	}

	@Test
	public void secondRunTakesTheDatabaseExistsPathAndKeepsTheData() throws Exception {
		// The databases from the install are still there, so this run must stop at the exists
		// check with exit 3 and leave RULEDIM at the 3 rows loaded by the first run.
		String output = runInstaller("tadfdcdbinstaller.cfg");
		assertEquals(output, 3, s_lastExit);
		assertTrue(output, output.contains("Database already exists before creation"));
		assertEquals(3, count("TADFDCDB", "RULEDIM"));

		try (Writer cfg = new FileWriter(new File(RUN_DIR, "lowercase.cfg"))) {
			cfg.write("DB_EXISTS_ERR=exit\n");
		}
		output = runInstaller("lowercase.cfg");
		assertEquals(output, 3, s_lastExit);
		assertTrue(output, output.contains("Database already exists before creation"));
		assertEquals(3, count("TADFDCDB", "RULEDIM"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		try (Writer cfg = new FileWriter(new File(RUN_DIR, "wrongpw.cfg"))) {
			// Credentials that do not match; the run must end with 3 and leave the installed
			// knowledge base, 5 catalog rows, untouched.
			cfg.write("TADFDCDB_USER=db2inst1\nTADFDCDB_PASSWORD=not-the-password\n");
		}
		String output = runInstaller("wrongpw.cfg");
		assertEquals(output, 3, s_lastExit);
		assertTrue(output, output.contains("username/password is incorrect"));
		assertEquals(5, count("TADFDCDB", "KBS_SERVER_MODEL_CATALOG"));
	}

	@Test
	public void dbInteractionReadsAnInstalledTable() throws Exception {
		DBInteraction dbi = new DBInteraction();
		dbi.getConnection();
		ResultSet rs = dbi.selectRecordSet("KBS_VIRTUALIZATION_OVERHEAD", new ArrayList<Clause>(),
				new ArrayList<String>(Arrays.asList("Hypervisor_Type", "Percentage_CPU_Overhead")));
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			// Each row becomes the type and the overhead joined by a space, e.g. PowerVM with 3
			// gives PowerVM 3.
			rows.add(rs.getString(1) + " " + rs.getInt(2));
		}
		dbi.cleanup(rs);
		dbi.closeConnection();
		assertEquals(4, rows.size());
		assertTrue(rows.toString(), rows.contains("PowerVM 3"));
	}

	/**
	 * Holds the exit code of whichever runInstaller call ran last, so read it right after the
	 * call.
	 */
	private static int s_lastExit;

	private static String runInstaller(String... cfgs) throws Exception {
		// The child JVM uses the running JVM's java binary, with surefire's test class path when
		// that property is set and this JVM's class path otherwise.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				LynxDatabaseInstaller.class.getName()));
		command.addAll(Arrays.asList(cfgs));
		ProcessBuilder builder = new ProcessBuilder(command).directory(RUN_DIR).redirectErrorStream(true);
		// The stubs directory is resolved against the test JVM's working directory, not RUN_DIR,
		// and is put first so that its db2 commands come before any others on the inherited PATH.
		builder.environment().put("PATH",
				new File("../stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process process = builder.start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The output is drained before waiting, so a child that writes a lot cannot block on a
		// full pipe; read returns -1 at the end of the stream, which ends the loop.
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				output.write(buffer, 0, n);
			}
		}
		// Fails the test if the installer has not ended within 120 seconds; exitValue is only
		// valid after the process has ended.
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		s_lastExit = process.exitValue();
		return output.toString();
	}

	private static int count(String db, String table) throws Exception {
		// Sets TADFDC as the current schema, so unqualified table names resolve there.
		try (Connection c = DriverManager.getConnection("jdbc:db2://localhost:50000/" + db + ":currentSchema=TADFDC;",
				"db2inst1", "db2inst1");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
			// COUNT(*) returns exactly one row, so next is called once without checking its
			// result.
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void deleteTree(Path dir) throws Exception {
		if (Files.exists(dir)) {
			try (Stream<Path> files = Files.walk(dir)) {
				// In reverse order, each child path, which is longer and has its parent as a
				// prefix, comes before its directory, so every directory is empty by the time it
				// is deleted.
				for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(file);
				}
			}
		}
	}
}
