/*
 * Fails when a root directory named with three digits and an underscore has a pom.xml but is not
 * listed as a module in the root pom.xml; the stubs module must be listed too.
 */
package com.ibm.tivoli.cpdash.common;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Every numbered part that has a build file, and the stand-ins, stay in the reactor. */
public class BuildModulesTest {

	@Test
	public void everyPartWithABuildFileIsAModule() throws Exception {
		// Assumes the working directory is a module directory, whose parent is the root.
		File root = new File(System.getProperty("user.dir")).getParentFile();
		String pom = new String(Files.readAllBytes(new File(root, "pom.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(pom.contains("<module>stubs</module>"));
		for (File part : root.listFiles()) {
			if (part.getName().matches("\\d{3}_.*") && new File(part, "pom.xml").exists()) {
				assertTrue(part.getName() + " dropped out of the build",
						pom.contains("<module>" + part.getName() + "</module>"));
			}
		}
	}
}
