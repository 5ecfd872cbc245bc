/*
 * Runs PropertiesDifferenceP.main with the same argument order as the UI-mode tests (old file, new
 * file, output, mode). Each test checks either the output text or, for a missing input, what is
 * printed to System.err. Every test writes its inputs into a temporary folder that the rule
 * deletes afterwards.
 */
package com.ibm.tivoli.powervm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesDifferencePTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Other mode keeps old values but, unlike UI mode, drops the keys the new file no longer has. */
	@Test
	public void otherModeDropsOldOnlyKeys() throws Exception
	{
		// OLDONLY is absent from the new file and must vanish from the output, while B's empty old
		// value still yields to "newb".
		File old = write("old.properties", "A=1\nB=\nOLDONLY=x\n");
		File nu = write("new.properties", "# new\nA=2\nB=newb\n");
		File out = new File(dir.getRoot(), "out.properties");
		PropertiesDifferenceP.main(new String[] { old.getPath(), nu.getPath(), out.getPath(), "Other" });
		assertEquals("# new\nA=1\nB=newb\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	/** A missing input file is reported and no output is written. */
	@Test
	public void missingInputIsReportedWithoutOutput() throws Exception
	{
		File nu = write("new.properties", "A=2\n");
		File out = new File(dir.getRoot(), "out.properties");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// System.err is redirected to capture the report and restored in finally, so later tests
		// print normally even when main throws.
		PrintStream saved = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try
		{
			PropertiesDifferenceP.main(new String[] { new File(dir.getRoot(), "missing.properties").getPath(), nu.getPath(), out.getPath(), "UI" });
		}
		finally
		{
			System.setErr(saved);
		}
		String text = new String(err.toByteArray(), StandardCharsets.UTF_8);
		// Only the file name and the reason need to appear; the wording around them is not
		// checked.
		assertTrue(text.contains("missing.properties (No such file or directory)"));
		// No output file at all may be left behind, not even an empty one.
		assertFalse(out.exists());
	}

	/** Keys after ':' or a space, a continued line and a Windows path come out as Properties reads them in. */
	@Test
	public void separatorsContinuationsAndBackslashesSurviveTheMerge() throws Exception
	{
		File old = write("old.properties", "DIR=C:\\\\old\\\\logs\nHOST: oldhost\n");
		File nu = write("new.properties", "DIR=C:\\\\new\nHOST: newhost\nPORT 8080\nLIST=a,\\\n    b\n");
		File out = new File(dir.getRoot(), "out.properties");
		// Old and new share every key here, so Other mode must give the same output that UI mode
		// gives for these inputs.
		PropertiesDifferenceP.main(new String[] { old.getPath(), nu.getPath(), out.getPath(), "Other" });
		assertEquals("DIR=C:\\\\old\\\\logs\nHOST=oldhost\nPORT=8080\nLIST=a,b\n",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	private File write(String name, String text) throws Exception
	{
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
