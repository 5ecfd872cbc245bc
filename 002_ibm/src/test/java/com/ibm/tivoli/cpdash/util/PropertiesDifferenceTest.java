/*
 * Runs PropertiesDifference.main end to end with the old file, the new file, the output path and
 * mode "UI", then compares the output file's exact UTF-8 text.
 */
package com.ibm.tivoli.cpdash.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesDifferenceTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** UI mode: the new file's lines and comments, old non-empty values winning, old-only keys appended. */
	@Test
	public void uiModeMergesOldValuesIntoTheNewFile() throws Exception
	{
		// B is empty in the old file, so the new "newb" must survive, while OLDONLY exists only in
		// the old file and is expected last in the output.
		File old = write("old.properties", "# old\nA=1\nB=\nC=old\nOLDONLY=x\n");
		File nu = write("new.properties", "# new\nA=2\nB=newb\n\n# kept\nC=new\nD=4\n");
		File out = new File(dir.getRoot(), "out.properties");
		PropertiesDifference.main(new String[] { old.getPath(), nu.getPath(), out.getPath(), "UI" });
		// The old file's "# old" comment is gone, while the new file's comments and blank line
		// stay in place.
		assertEquals("# new\nA=1\nB=newb\n\n# kept\nC=old\nD=4\nOLDONLY=x\n",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	/** Keys after ':' or a space, a continued line and a Windows path come out as Properties reads them in. */
	@Test
	public void separatorsContinuationsAndBackslashesSurviveTheMerge() throws Exception
	{
		// Each doubled backslash in the Java literal puts two into the file, which Properties
		// reads as one, so the output must write it back escaped.
		File old = write("old.properties", "DIR=C:\\\\old\\\\logs\nHOST: oldhost\n");
		File nu = write("new.properties", "DIR=C:\\\\new\nHOST: newhost\nPORT 8080\nLIST=a,\\\n    b\n");
		File out = new File(dir.getRoot(), "out.properties");
		PropertiesDifference.main(new String[] { old.getPath(), nu.getPath(), out.getPath(), "UI" });
		// Both the ':' and the space separator come out as '=', and the continued line is joined
		// as "a,b".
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
