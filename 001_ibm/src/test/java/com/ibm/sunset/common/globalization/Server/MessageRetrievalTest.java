package com.ibm.sunset.common.globalization.Server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs MessageRetrieval as the command line does and reads what it prints.
 */
public class MessageRetrievalTest {

	/** Runs the program with the arguments; returns the exit status and, after a space, the printed text. */
	private static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java")
				.getPath(), "-Duser.language=en", "-cp", System.getProperty("java.class.path"),
				MessageRetrieval.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		for (int c; (c = in.read()) != -1;) {
			out.write(c);
		}
		return p.waitFor() + " " + out.toString().trim();
	}

	@Test
	public void printsMessageTextOrUsageLine() throws Exception {
		assertEquals("0 The configuration resource {0} was not found.", run("CTGCP0179E"));
		assertEquals("1 Incorrect number of arguments. This program can have at max one argument", run());
	}
}
