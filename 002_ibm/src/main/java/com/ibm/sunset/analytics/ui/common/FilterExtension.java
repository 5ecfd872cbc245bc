package com.ibm.sunset.analytics.ui.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given extension (for example ".csv").
 */
public class FilterExtension implements FilenameFilter
{
	private String m_extension;

	public FilterExtension(String extension)
	{
		m_extension = extension;
	}

	public boolean accept(File dir, String name)
	{
		return name.endsWith(m_extension);
	}
}
