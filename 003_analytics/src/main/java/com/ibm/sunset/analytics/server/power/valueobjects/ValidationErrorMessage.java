package com.ibm.sunset.analytics.server.power.valueobjects;

/**
 * One validation failure found while the estimator input is built: a general one, one about a
 * server, or one about a partition (VM) of a server.
 */
public class ValidationErrorMessage
{
	public enum ErrorType
	{
		GEN, SERVER, VM
	}

	private ErrorType m_typeOfMessage;
	private String m_msg;
	private String m_serverName;
	private String m_vMName;

	public ValidationErrorMessage(ErrorType typeOfMessage, String msg, String serverName, String vMName)
	{
		m_typeOfMessage = typeOfMessage;
		m_msg = msg;
		m_serverName = serverName;
		m_vMName = vMName;
	}

	public ErrorType getTypeOfMessage()
	{
		return m_typeOfMessage;
	}

	public String getMsg()
	{
		return m_msg;
	}

	public String getServerName()
	{
		return m_serverName;
	}

	public String getvMName()
	{
		return m_vMName;
	}
}
