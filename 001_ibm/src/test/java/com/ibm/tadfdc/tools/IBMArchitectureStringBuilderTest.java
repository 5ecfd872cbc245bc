/*
 * Writes a small benchmark table into a temporary folder, runs IBMArchitectureStringBuilder in a
 * separate JVM with the table's file: URL and the -server_cat flag, and compares the two CSV files
 * it leaves in its working directory line by line.
 */
package com.ibm.tadfdc.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBMArchitectureStringBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one 27-field CSV line in which every field not passed in is "z", with the given
	 * values at positions 1 to 4, 7, 8, 20, 22 and 25; a value holding a comma, such as "R730
	 * (Xeon, 2.3 GHz)", is quoted so that it stays one field.
	 */
	private static String row(String vendor, String model, String cores, String chips, String arch, String mhz,
			String os, String compiler, String bench) {
		String[] r = new String[27];
		Arrays.fill(r, "z");
		r[1] = vendor; r[2] = model; r[3] = cores; r[4] = chips; r[7] = arch; r[8] = mhz;
		r[20] = os; r[22] = compiler; r[25] = bench;
		StringBuilder sb = new StringBuilder();
		for (String f : r) {
			sb.append(sb.length() > 0 ? "," : "").append(f.contains(",") ? "\"" + f + "\"" : f);
		}
		return sb.toString();
	}

	/** The benchmark table read from a file: URL becomes the benchmark and server catalogue CSVs. */
	@Test
	public void writesBenchmarkAndCatalogueFromTable() throws Exception {
		File table = tmp.newFile("bench.csv");
		// The first line is a header. Two rows share vendor and model and differ only in OS and
		// compiler, and the expected output has no line for the last row.
		Files.write(table.toPath(), Arrays.asList("header",
				row("IBM Corporation", "Power E870 (POWER8)", "80", "8", "POWER", "4190", "AIX 7.1", "XL C", "1234.5"),
				row("Dell Inc.", "R730 (Xeon, 2.3 GHz)", "36", "2", "x86", "2300", "Red Hat", "Intel C", "987.25"),
				row("Dell Inc.", "R730 (Xeon, 2.3 GHz)", "36", "2", "x86", "2300", "SUSE Linux Server", "GCC 5", "990.5"),
				row("Acme", "Tiny", "1", "1", "x86", "1000", "X", "Y", "0.0001")), StandardCharsets.UTF_8);
		File dir = tmp.newFolder("out");
		// The output files are written to the process's working directory, set here to dir; stderr
		// is merged into stdout so that a single drain loop empties both.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), IBMArchitectureStringBuilder.class.getName(),
				table.toURI().toString(), "-server_cat").directory(dir).redirectErrorStream(true).start();
		// Reads the output to its end so the child cannot stall on a full pipe before exiting.
		while (p.getInputStream().read() != -1) {
		}
		assertEquals(0, p.waitFor());

		List<String> bench = Files.readAllLines(new File(dir, "USER_DEFINED_BENCHMARK.csv").toPath());
		// In the expected lines the benchmark value is multiplied by 1000 (1234.5 gives 1234500),
		// the first name shows 4190 MHz as 4.19GHz, the comma is gone from the model, and the
		// repeated model gets an OS and compiler suffix.
		assertEquals(Arrays.asList(
				",IBM Corporation,,,IBM Corporation Power E870 (POWER8 4.19GHz),,8,80,1234500,,,,,,,,,,,Power E870 (POWER8)",
				",Dell Inc.,,,Dell Inc. R730 (Xeon 2.3 GHz),,2,36,987250,,,,,,,,,,,R730 (Xeon 2.3 GHz)",
				",Dell Inc.,,,Dell Inc. R730 (Xeon 2.3 GHz)_SUSE_Linux_GCC_5,,2,36,990500,,,,,,,,,,,R730 (Xeon 2.3 GHz)"),
				bench);
		List<String> catalogue = Files.readAllLines(new File(dir, "N_SERVER_CATALOG.csv").toPath());
		// Vendor, model, architecture and core count for each of the three benchmark lines; the
		// first vendor is shortened in the catalogue.
		assertEquals(Arrays.asList(",,IBM,Power E870 (POWER8),POWER,,,80", ",,Dell Inc.,R730 (Xeon 2.3 GHz),x86,,,36",
				",,Dell Inc.,R730 (Xeon 2.3 GHz),x86,,,36"), catalogue);
	}
}
