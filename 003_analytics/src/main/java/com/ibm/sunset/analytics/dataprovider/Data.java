package com.ibm.sunset.analytics.dataprovider;

/**
 * One id-value pair read by DataProvider: the key a selection sends back and the text it shows.
 */
public class Data
{
	private String m_id;
	private String m_displayValue;

	public Data(String id, String value)
	{
		m_id = id;
		m_displayValue = value;
	}

	public String getId()
	{
		return m_id;
	}

	public String getDisplayValue()
	{
		return m_displayValue;
	}
}
