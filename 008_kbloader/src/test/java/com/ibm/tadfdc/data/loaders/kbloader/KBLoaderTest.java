/*
 * Installs a fresh datamart once by running the database installer in a child JVM, then drives
 * KBLoader.main_int with command-line arguments and checks the tables through JDBC queries. Tests
 * that compare against earlier contents read those rows first, so they hold in any order on the
 * shared database.
 */
package com.ibm.tadfdc.data.loaders.kbloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the knowledge-base loader as the web app does (main_int with -s -load files) against the
 * datamart the installer makes, on the CSV files of src/test/resources/kb.
 */
public class KBLoaderTest
{
    private static final String KB = "src/test/resources/kb/";

    @BeforeClass
    public static void installDatamart() throws Exception
    {
        // Removes the data directory of an earlier run so the installer creates the database anew;
        // DB_DATA_DIR must be set, since Paths.get rejects null.
        deleteTree(Paths.get(System.getenv("DB_DATA_DIR")));
        Path from = Paths.get("../004_dbcreation/src/main/resources/dbinstaller");
        File runDir = new File("target/dbinstaller-run");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The walk yields the source root first, whose relative path is empty, so runDir
                // itself is created before any file is copied into it.
                Path dest = runDir.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The child gets the test's class path, preferring the one Surefire reports, and runs in
        // the copy so the relative config file name resolves there.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "com.ibm.sunset.dbcreation.LynxDatabaseInstaller", "tadfdcdbinstaller.cfg")
                .directory(runDir).redirectErrorStream(true);
        // Puts stubs/bin ahead of the inherited PATH so commands the installer launches are found
        // there first.
        builder.environment().put("PATH", new File("../stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Draining the output before waitFor keeps the child from blocking on a full pipe; stderr
        // is merged in, so the assertion message below shows all of it.
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                output.write(buffer, 0, n);
            }
        }
        // waitFor returns false if the child has not exited within 120 seconds, failing the setup.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        assertTrue(output.toString(), output.toString().contains("Closing the JDBC connection"));
    }

    @Test
    public void loadReplacesTheKnowledgeBaseTablesOfTheGivenFiles() throws Exception
    {
        // -s skips the confirmation prompt; RuleDim.csv goes through the rule import, and the
        // custom benchmark file uses the benchmark table's columns.
        int rc = KBLoader.main_int(new String[] {"-s", "-load", KB + "SERVER_MODEL_CATALOG.csv", KB + "RuleDim.csv",
                KB + "USER_DEFINED_BENCHMARK.csv", KB + "CUSTOM_USER_DEFINED_BENCHMARK.csv", KB + "VIRTUALIZATION_OVERHEAD.csv"});
        assertEquals(0, rc);
        // Expected strings join rows with | and columns with a space.
        assertEquals("Dell R720 16|HP DL380p Gen8 16", rows("SELECT VENDOR, MODEL, PROCESSOR_CORES FROM KBS_SERVER_MODEL_CATALOG ORDER BY 1"));
        assertEquals("Windows guests keep 25 percent headroom Utilization", rows("SELECT RULENAME, RULETYPE FROM RULEDIM"));
        assertEquals("Dell 2012-04-02", rows("SELECT VENDOR, DATE FROM USER_DEFINED_BENCHMARK"));
        assertEquals("HP 2012-03-14", rows("SELECT VENDOR, DATE FROM CUSTOM_USER_DEFINED_BENCHMARK"));
        assertEquals("VMware ESXi 7", rows("SELECT HYPERVISOR_TYPE, PERCENTAGE_CPU_OVERHEAD FROM KBS_VIRTUALIZATION_OVERHEAD"));
    }

    @Test
    public void updateAddsTheRowsOfTheFileAndKeepsThoseThere() throws Exception
    {
        String query = "SELECT MODEL FROM KBS_SERVER_MODEL_CATALOG ORDER BY SERVER_MODEL_CATALOG_PK";
        String before = rows(query);
        assertEquals(0, KBLoader.main_int(new String[] {"-s", "-update", KB + "update/SERVER_MODEL_CATALOG.csv"}));
        // The update appends the file's two models, which sort last by generated key, and deletes
        // none of the earlier rows.
        assertEquals(before + "|R730|x3650 M5", rows(query));
        assertEquals(0, KBLoader.main_int(new String[] {"-s", "-update", KB + "update/USER_DEFINED_BENCHMARK.csv"}));
        assertEquals("O'Neil 1900-02-15", rows("SELECT VENDOR, DATE FROM USER_DEFINED_BENCHMARK WHERE MODEL = 'M1'"));
    }

    @Test
    public void malformedFileFailsAndKeepsTheTable() throws Exception
    {
        String before = rows("SELECT MODEL FROM KBS_SERVER_MODEL_CATALOG ORDER BY 1");
        // A load that fails returns -1 and the catalog keeps its earlier rows.
        assertEquals(-1, KBLoader.main_int(new String[] {"-s", "-load", KB + "bad/SERVER_MODEL_CATALOG.csv"}));
        assertEquals(before, rows("SELECT MODEL FROM KBS_SERVER_MODEL_CATALOG ORDER BY 1"));
    }

    @Test
    public void fileOfUnknownNameFailsBeforeLoading() throws Exception
    {
        String before = rows("SELECT MODEL FROM KBS_SERVER_MODEL_CATALOG ORDER BY 1");
        // The unknown name makes the file-to-table mapping fail before any load starts, so even
        // the valid first file leaves the table untouched.
        assertEquals(-1, KBLoader.main_int(new String[] {"-s", "-load", KB + "SERVER_MODEL_CATALOG.csv", "catalog.csv"}));
        assertEquals(before, rows("SELECT MODEL FROM KBS_SERVER_MODEL_CATALOG ORDER BY 1"));
    }

    private static String rows(String query) throws Exception
    {
        StringBuilder b = new StringBuilder();
        try (Connection c = DriverManager.getConnection("jdbc:db2://localhost:50000/TADFDCDB:currentSchema=TADFDC;",
                "db2inst1", "db2inst1");
                ResultSet rs = c.createStatement().executeQuery(query)) {
            // Example: rows (A, 1) and (B, 2) give "A 1|B 2"; a SQL NULL is appended as the text
            // null.
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                b.append(b.length() == 0 ? "" : "|");
                for (int i = 1; i <= n; i++) {
                    b.append(i > 1 ? " " : "").append(rs.getString(i));
                }
            }
        }
        return b.toString();
    }

    private static void deleteTree(Path dir) throws Exception
    {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Sorting in reverse puts every entry before the directory holding it, so each
                // directory is empty when deleted; a missing directory is skipped.
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }
}
