package com.ibm.sunset.common.globalization.Server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.Test;

/**
 * Runs MessageRetrieval.main as the command line does and reads what it prints.
 */
public class MessageRetrievalTest {

	/** Thrown instead of ending the JVM when main calls System.exit. */
	private static class ExitCalled extends SecurityException {
		private static final long serialVersionUID = 1L;
		final int m_status;
		ExitCalled(int status) { m_status = status; }
	}

	/** Runs main with the arguments; returns the exit status and, after a space, the printed text. */
	private static String run(String... args) {
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new ExitCalled(status); }
		});
		int status = -1;
		try {
			MessageRetrieval.main(args);
		} catch (ExitCalled e) {
			status = e.m_status;
		} finally {
			System.setSecurityManager(null);
			System.setOut(oldOut);
		}
		return status + " " + out.toString().trim();
	}

	@Test
	public void printsMessageTextOrUsageLine() {
		assertEquals("0 The configuration resource {0} was not found.", run("CTGCP0179E"));
		assertEquals("1 Incorrect number of arguments. This program can have at max one argument", run());
	}
}
