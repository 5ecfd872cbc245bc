/*
 * Runs the loader manager component end to end against a freshly installed datamart and a local
 * REST server, then checks the loaded tables through JDBC. Setup runs once per class. It wipes the
 * database data directory, runs the installer in a child JVM and starts the server on a free port.
 * Before each test, fresh sample data is copied in and providers.properties is pointed at that
 * port. Each test runs one or more loads through load. Between loads it rewrites the served CSV
 * files with edit, then compares query results flattened by rows into strings such as "a b|c d".
 */
package com.ibm.tadfdc.data.loaders.dmloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tadfdc.data.loaders.common.AbstractLoaderManager;
import com.ibm.tadfdc.data.loaders.common.ILoaderConstants;
import com.ibm.tadfdc.framework.ComponentManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.monitoring.RestServer;

/**
 * Runs the DM loader as the web app does (the loader manager component) against the datamart the
 * installer makes and the monitoring REST stand-in serving stubs/monitoring/sample/data.
 */
public class DMLoaderTest
{
    /**
     * Everything the tests write (installer run directory, served data, providers file) lives
     * under the build's target directory.
     */
    private static final File TARGET = new File("target");
    private static final File DATA = new File(TARGET, "rest-data");
    /**
     * The server is shared by all tests; s_port is the port it actually bound, which
     * registerProvider writes into the providers file.
     */
    private static RestServer s_server;
    private static int s_port;

    @BeforeClass
    public static void installDatamartAndStartMonitoringServer() throws Exception
    {
        // DB_DATA_DIR must name the database's data directory. Deleting it first makes the
        // installer create the datamart from nothing.
        deleteTree(Paths.get(System.getenv("DB_DATA_DIR")));
        File runDir = new File(TARGET, "dbinstaller-run");
        copyTree(Paths.get("../004_dbcreation/src/main/resources/dbinstaller"), runDir.toPath());
        // The installer runs in its own JVM, working in a copy of its resources so the source tree
        // is not touched.
        String out = run(runDir, "com.ibm.sunset.dbcreation.LynxDatabaseInstaller", "tadfdcdbinstaller.cfg");
        // The installer's whole output is the assertion message, so a failed install shows its
        // log.
        assertTrue(out, out.contains("Closing the JDBC connection"));

        Properties settings = new Properties();
        // Port 0 lets the server pick a free port; start returns the one chosen.
        settings.setProperty("port", "0");
        settings.setProperty("user", "sysadmin");
        settings.setProperty("password", "pw1");
        settings.setProperty("provider.id", "DMPROVIDER");
        settings.setProperty("provider.description", ILoaderConstants.ITMDP_NAME);
        settings.setProperty("data.dir", DATA.getAbsolutePath());
        s_server = new RestServer(settings, TARGET);
        s_port = s_server.start();
        // The loader reads its provider list from this file, which registerProvider rewrites
        // before each test.
        System.setProperty("rest.providers.config", new File(TARGET, "providers.properties").getPath());
    }

    @AfterClass
    public static void stopMonitoringServer()
    {
        s_server.stop();
    }

    @Before
    public void serveSampleDataAt() throws Exception
    {
        // Tests edit the served CSV files in place. Recopying the sample data before every test
        // keeps one test's edits from reaching the next.
        deleteTree(DATA.toPath());
        copyTree(Paths.get("../stubs/monitoring/sample/data"), DATA.toPath());
        // Rewritten each time because the provider-down test points the file at a closed port.
        registerProvider(s_port);
    }

    @Test
    public void fullThenIncrementalLoadFollowsTheServedInventory() throws Exception
    {
        // A load returns 0 on success; the provider-down test shows -1 on failure.
        assertEquals(0, load("{\"loadType\":\"-full\"}"));
        assertNull(DMLoader.getErrorCode());
        // Each row's columns are joined by spaces and rows by "|", in the ORDER BY order.
        assertEquals("esx01 8 2500 65536 1 Discovery|esx02 16 2500 131072 0 Discovery",
                rows("SELECT HOST_NAME, NUM_CPUS, CPU_SPEED, MEMORY_INSTALLED, HYPER_THREADING_ENABLED, DATA_SOURCE"
                        + " FROM CFG_PHYSICAL_SERVER ORDER BY HOST_NAME"));
        // the template is left out; an unavailable limit is -1
        assertEquals("app01 esx02 8192|db01 esx01 16384|web01 esx01 -1", vms());
        assertEquals("7", rows("SELECT COUNT(*) FROM CFG_NIC"));
        assertEquals("esx01 vmhba1|esx02 vmhba1", rows("SELECT P.HOST_NAME, H.NAME FROM CFG_HBA H JOIN CFG_PHYSICAL_SERVER P"
                + " ON H.PHYSICAL_SERVER_PK = P.PHYSICAL_SERVER_PK ORDER BY 1"));
        assertEquals("ds1 1 -|nfs1 1 nas01.example.com", rows("SELECT NAME, IS_ACCESSIBLE, REMOTE_SERVER_NAME FROM CFG_DATA_STORE ORDER BY NAME"));
        assertEquals("3", rows("SELECT COUNT(*) FROM CFG_DATA_STORE_TO_PHYSICAL_SERVER_MAP"));
        assertEquals("4", rows("SELECT COUNT(*) FROM CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP"));
        assertEquals("2", rows("SELECT COUNT(*) FROM CFG_DATA_STORE_TO_STORAGE_VOLUME_MAP"));

        // db01 is gone, app01 moved to esx01, esx01 lost vmnic1
        edit("MetricGroup.KVMVM_GEN.csv", "VC1:db01:", null, null);
        // Only the app01 line is rewritten, moving it from esx02 to esx01.
        edit("MetricGroup.KVMVM_GEN.csv", "VC1:app01:", ",esx02,", ",esx01,");
        edit("MetricGroup.KVMVM_NET.csv", "db01,", null, null);
        edit("MetricGroup.KVMSVMDSUT.csv", ",db01", null, null);
        edit("MetricGroup.KVMSERVERN.csv", "esx01,vmnic1", null, null);
        // The key is taken before the incremental load so the later check can show app01 was
        // updated in place, not deleted and reinserted.
        String app01Key = rows("SELECT VIRTUAL_MACHINE_PK FROM CFG_VIRTUAL_MACHINE WHERE VM_NAME = 'app01'");
        assertEquals(0, load("{\"loadType\":\"-incremental\"}"));
        assertEquals("app01 esx01 8192|web01 esx01 -1", vms());
        assertEquals(app01Key, rows("SELECT VIRTUAL_MACHINE_PK FROM CFG_VIRTUAL_MACHINE WHERE VM_NAME = 'app01'"));
        assertEquals("esx01 vmnic0|esx02 vmnic0", rows("SELECT P.HOST_NAME, N.NAME FROM CFG_NIC N JOIN CFG_PHYSICAL_SERVER P"
                + " ON N.PHYSICAL_SERVER_PK = P.PHYSICAL_SERVER_PK ORDER BY 1"));
        // Only the NICs of the two remaining VMs keep a VM key, since db01's network rows were
        // removed.
        assertEquals("2", rows("SELECT COUNT(*) FROM CFG_NIC WHERE VIRTUAL_MACHINE_PK IS NOT NULL"));
        assertEquals("2", rows("SELECT COUNT(*) FROM CFG_DATA_STORE_TO_VIRTUAL_MACHINE_MAP"));
    }

    @Test
    public void selectiveLoadTouchesOnlyTheNamedServer() throws Exception
    {
        assertEquals(0, load("{\"loadType\":\"-full\"}"));
        edit("MetricGroup.KVMVM_GEN.csv", "VC1:db01:", null, null);
        edit("MetricGroup.KVMVM_GEN.csv", "VC1:app01:", null, null);
        // The second argument "true" marks the load selective, and the items limit it to esx02.
        assertEquals(0, load("{\"loadType\":\"-incremental\",\"type\":\"PHYSICAL_SERVER\",\"items\":[\"esx02\"]}", "true"));
        // app01 of esx02 is gone; db01 of esx01 stays, as esx01 was not loaded
        assertEquals("db01 esx01 16384|web01 esx01 -1", vms());
    }

    @Test
    public void managedSystemLoadWritesTheNamedSystemsAndTheirPartitionsFromTheHmcData() throws Exception
    {
        String fe5 = "Server-8203-E4A-SN0601FE5";
        String added = "Server-8286-42A-SN0612345";
        // A full selective load of only the one managed system named in items.
        assertEquals(0, load("{\"loadType\":\"-full\",\"type\":\"MANAGED_SYSTEM\",\"items\":[\"" + fe5 + "\"]}", "true"));
        // once, from the first of the two HMCs listing it
        assertEquals(fe5 + " hmc01 8203-E4A 0601FE5 8203-E4A*0601FE5 POWER6 4200 4 4 32768", rows("SELECT HOST_NAME, HMC_HOST_NAME,"
                + " MODEL, SERIAL_NUMBER, MACHINE_ID, ARCHITECTURE, CPU_SPEED, CPU_CORES_INSTALLED, CPU_CORES_ENABLED, MEMORY_INSTALLED"
                + " FROM CFG_PHYSICAL_SERVER WHERE MANAGED_SYSTEM_NAME IS NOT NULL"));
        assertEquals("lpar1 " + fe5 + " 1 AIX 7.1 shared uncap 0.5 1.5 2.0 2 4096 8192 16384|lpar2 " + fe5
                + " 2 AIX 6.1 shared cap 0.5 1.0 2.0 2 2048 4096 8192", lpars());
        // Kept to prove after the incremental load that lpar1 keeps its primary key.
        String lpar1Key = rows("SELECT VIRTUAL_MACHINE_PK FROM CFG_VIRTUAL_MACHINE WHERE VM_NAME = 'lpar1'");

        // lpar2 is no longer reported; a system is added with a partition
        edit("MetricGroup.KPHLPAR.csv", ",lpar2,", null, null);
        // The managed-system datasets are served from the HMC directory, as edit also assumes for
        // names starting with MetricGroup.KPH.
        Path hmc = DATA.toPath().resolve("HMC");
        // Appending a line adds a new managed system reported by hmc02. Its columns follow the
        // order the first lpars query checks: name, HMC, state, model, serial, architecture,
        // speed, cores and memory.
        Files.write(hmc.resolve("MetricGroup.KPHSERVER.csv"), (added + ",hmc02,Operating,8286-42A,0612345,POWER8,3500,6,6,65536\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // The new system's partition lpar4; this line is what puts lpar4 in the expected lpars()
        // result.
        Files.write(hmc.resolve("MetricGroup.KPHLPAR.csv"), (added + ",lpar4,1,AIX,7.2,shared,uncap,1.0,2.0,4.0,4,8192,16384,32768\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        assertEquals(0, load("{\"loadType\":\"-incremental\",\"type\":\"MANAGED_SYSTEM\",\"items\":[\"" + fe5 + "\",\"" + added + "\"]}",
                "true"));
        assertEquals("lpar1 " + fe5 + " 1 AIX 7.1 shared uncap 0.5 1.5 2.0 2 4096 8192 16384|lpar4 " + added
                + " 1 AIX 7.2 shared uncap 1.0 2.0 4.0 4 8192 16384 32768", lpars());
        assertEquals(lpar1Key, rows("SELECT VIRTUAL_MACHINE_PK FROM CFG_VIRTUAL_MACHINE WHERE VM_NAME = 'lpar1'"));
    }

    @Test
    public void providerThatIsDownGivesTheErrorCodeAndLeavesTheDatamart() throws Exception
    {
        assertEquals(0, load("{\"loadType\":\"-full\"}"));
        String before = vms();
        // The port was bound and then released, so nothing should be listening there when the
        // loader connects.
        registerProvider(closedPort());
        // A load against the unreachable provider fails with -1, and the loader's error code is
        // set to the message id checked next.
        assertEquals(-1, load("{\"loadType\":\"-full\"}"));
        assertEquals("CTGCP0032E", DMLoader.getErrorCode());
        // The failed full load must not have cleared or changed the rows the first load wrote.
        assertEquals(before, vms());
    }

    /** Starts the loader manager component as the web app's configuration servlet does. */
    private static int load(String loaderParams, String... selective) throws Exception
    {
        // With no selective argument the load is not selective; only the first extra argument is
        // used.
        Map<String, Object> input = new HashMap<String, Object>();
        input.put("selective", selective.length > 0 ? selective[0] : "false");
        input.put("loaderParams", new JSONObject(loaderParams));
        // A new ComponentManager on each call looks up the component registered as loadermanager,
        // the same way the web app starts a load.
        AbstractLoaderManager manager = (AbstractLoaderManager) new ComponentManager().getComponent("loadermanager");
        return manager.start(input);
    }

    private static String vms() throws Exception
    {
        return rows("SELECT V.VM_NAME, P.HOST_NAME, V.MEMORY_LIMIT FROM CFG_VIRTUAL_MACHINE V JOIN CFG_PHYSICAL_SERVER P"
                + " ON V.PHYSICAL_SERVER_PK = P.PHYSICAL_SERVER_PK ORDER BY V.VM_NAME");
    }

    private static String lpars() throws Exception
    {
        return rows("SELECT V.VM_NAME, P.HOST_NAME, V.LPAR_NUMBER, V.OPERATING_SYSTEM_NAME, V.OPERATING_SYSTEM_VERSION, V.SHARED_MODE,"
                + " V.CAPPED_MODE, V.CPU_MIN, V.CPU_DESIRED, V.CPU_MAX, V.NUM_CPUS, V.MEMORY_MIN, V.MEMORY_DESIRED, V.MEMORY_MAX"
                + " FROM CFG_VIRTUAL_MACHINE V JOIN CFG_PHYSICAL_SERVER P ON V.PHYSICAL_SERVER_PK = P.PHYSICAL_SERVER_PK"
                + " WHERE P.MANAGED_SYSTEM_NAME IS NOT NULL ORDER BY V.VM_NAME");
    }

    /** Drops the lines of a served dataset holding a text, or replaces a text in them. */
    private static void edit(String dataset, String match, String from, String to) throws Exception
    {
        // the KPH datasets are the HMC's
        Path file = DATA.toPath().resolve(dataset.startsWith("MetricGroup.KPH") ? "HMC" : "VMware VI").resolve(dataset);
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // Lines without the match are kept unchanged. A matching line is dropped when from is
            // null; otherwise only that line gets from replaced by to.
            if (!line.contains(match)) {
                lines.add(line);
            } else if (from != null) {
                lines.add(line.replace(from, to));
            }
        }
        // The file is rewritten in UTF-8, with a line separator after each line.
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    private static void registerProvider(int port) throws Exception
    {
        // FileWriter truncates the file, so each call replaces the single provider entry,
        // including its port.
        try (Writer w = new FileWriter(new File(TARGET, "providers.properties"))) {
            w.write("providers=dm\nprovider.dm.id=DM\nprovider.dm.label=" + DMLoaderProviderUtil.DM_LOADER_PROVIDER
                    + "\nprovider.dm.baseURL=http://localhost:" + port + "/ibm/tivoli/rest\n"
                    + "provider.dm.username=sysadmin\nprovider.dm.password=pw1\n");
        }
    }

    private static int closedPort() throws Exception
    {
        // The socket is closed when the try block ends, so the port returned is free and unbound.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String rows(String query) throws Exception
    {
        StringBuilder b = new StringBuilder();
        // Connects to the datamart on the local database at port 50000 with TADFDC as the current
        // schema; the connection and result set close after each query.
        try (Connection c = DriverManager.getConnection("jdbc:db2://localhost:50000/TADFDCDB:currentSchema=TADFDC;",
                "db2inst1", "db2inst1");
                ResultSet rs = c.createStatement().executeQuery(query)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                // The "|" goes before every row but the first; a query with no rows returns an
                // empty string.
                b.append(b.length() == 0 ? "" : "|");
                for (int i = 1; i <= n; i++) {
                    // SQL NULL is written as "-", which is how an empty remote server name shows
                    // as "ds1 1 -".
                    b.append(i > 1 ? " " : "").append(rs.getString(i) == null ? "-" : rs.getString(i));
                }
            }
        }
        return b.toString();
    }

    private static String run(File dir, String mainClass, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        // The child JVM gets the test classpath, from surefire's property when set and otherwise
        // from java.class.path.
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add(mainClass);
        for (String a : args) {
            command.add(a);
        }
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        // ../stubs/bin is put first on PATH, so commands the installer runs are found there before
        // the system's.
        builder.environment().put("PATH", new File("../stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // stderr is merged into stdout, and the output is read to end of stream before waiting, so
        // the child cannot block on a full pipe.
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                output.write(buffer, 0, n);
            }
        }
        // The test fails if the installer has not exited within 120 seconds.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        return output.toString();
    }

    private static void copyTree(Path from, Path to) throws Exception
    {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is re-resolved as a string, so each source entry maps to the
                // same place under the target.
                Path dest = to.resolve(from.relativize(file).toString());
                // Files.walk lists a directory before its contents, so each directory exists
                // before files are copied into it; REPLACE_EXISTING overwrites earlier copies.
                if (Files.isDirectory(file)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws Exception
    {
        // A directory that does not exist is left alone, as on the very first run.
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts each child path before its parent, whose path is a prefix of
                // the child's, so directories are empty when deleted.
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }
}
