/*
 * Turns each working-set server and its partitions into the estimator's input XML while checking
 * their numbers. It runs one query for the servers and one query per server for its partitions.
 * extractXMLData walks the servers by host name, runs the server checks and writes a System
 * element. appendPartitions then adds the Partition elements and the checks that need partition
 * totals. Each failed check appends a ValidationErrorMessage to the caller's list, and the XML is
 * written regardless, with unreadable numbers as -1.0.
 */
package com.ibm.sunset.analytics.server.power;

import com.ibm.sunset.analytics.server.power.valueobjects.ValidationErrorMessage;
import com.ibm.sunset.analytics.server.power.valueobjects.ValidationErrorMessage.ErrorType;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Builds the workload estimator's input XML from the Power servers of the working set
 * (ANL_WORKING_SET_V) and their partitions (CFG_VIRTUAL_MACHINE). Values the estimator
 * cannot size with are recorded as ValidationErrorMessages instead; the XML is only of use when
 * none was recorded.
 */
public class PowerSystemExtractionHelper
{
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	/**
	 * Returns the input XML, or "" when the working set holds no server.
	 */
	public String extractXMLData(ArrayList<ValidationErrorMessage> errs) throws TADfDCApiException
	{
		StringBuilder xml = new StringBuilder();
		// Counts the servers read, so that an empty working set returns "" instead of a WLEInput
		// with no System.
		int systems = 0;
		DMResultSet srvRs = null;
		try
		{
			DMAccessImpl dmAccess = DMAccessImpl.getInstance();
			String schema = dmAccess.getSchema();
			srvRs = dmAccess.executeQueryGetResultSet("select PHYSICAL_SERVER_PK, HOST_NAME, MODEL, CPU_CORES_INSTALLED, CPU_CORES_ENABLED, CPU_SPEED, MEMORY_INSTALLED from "
					+ schema + ".ANL_WORKING_SET_V order by HOST_NAME");
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WLEInput>\n");
			ResultSet rs = srvRs.getResultSet();
			while (rs.next())
			{
				systems++;
				String server = rs.getString(2);
				String model = rs.getString(3);
				// A null or non-numeric column becomes -1 and so trips the <= 0 checks below.
				double installed = number(rs.getString(4));
				double enabled = number(rs.getString(5));
				double speed = number(rs.getString(6));
				double memory = number(rs.getString(7));
				if (model == null || model.trim().length() == 0)
				{
					errs.add(serverError("CTGCP4008E", server));
				}
				if (installed <= 0)
				{
					errs.add(serverError("CTGCP4010E", server));
				}
				// Enabled cores above installed ones only count when installed is known. Installed
				// 8 with enabled 10 adds CTGCP4002E, while installed -1 adds only CTGCP4010E.
				if (enabled <= 0 || (installed > 0 && enabled > installed))
				{
					errs.add(serverError("CTGCP4002E", server));
				}
				if (speed <= 0)
				{
					errs.add(serverError("CTGCP4006E", server));
				}
				if (memory <= 0)
				{
					errs.add(serverError("CTGCP4004E", server));
				}
				// Numbers are appended as doubles, so 8 cores is written as "8.0" and a missing
				// speed as "-1.0".
				xml.append("  <System name=\"").append(esc(server)).append("\" model=\"").append(esc(model))
						.append("\" coresInstalled=\"").append(installed).append("\" coresActive=\"").append(enabled)
						.append("\" speedMHz=\"").append(speed).append("\" memoryMB=\"").append(memory).append("\">\n");
				appendPartitions(dmAccess, schema, rs.getString(1), server, enabled, memory, xml, errs);
				xml.append("  </System>\n");
			}
			xml.append("</WLEInput>\n");
		}
		catch (Exception e)
		{
			// Any SQL or read failure, including one from appendPartitions, is logged and rethrown
			// as CTGCP0047E; messages already added to errs stay in the list.
			m_logger.error(PowerSystemExtractionHelper.class, AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
			throw new TADfDCApiException("CTGCP0047E", AnalyticsInternationalization.displayValue("CTGCP0047E"), e);
		}
		finally
		{
			if (srvRs != null)
			{
				srvRs.close();
			}
		}
		// errs.size() also counts any messages the caller had in the list before this call.
		m_logger.debug(PowerSystemExtractionHelper.class, "Estimator input for " + systems + " systems, " + errs.size() + " validation errors");
		return systems == 0 ? "" : xml.toString();
	}

	private void appendPartitions(DMAccessImpl dmAccess, String schema, String serverKey, String server, double enabled, double memory,
			StringBuilder xml, ArrayList<ValidationErrorMessage> errs) throws Exception
	{
		DMResultSet vmRs = dmAccess.executeQueryGetResultSet("select VM_NAME, OPERATING_SYSTEM_NAME, OPERATING_SYSTEM_VERSION, CPU_DESIRED, NUM_CPUS, MEMORY_DESIRED from "
				+ schema + ".CFG_VIRTUAL_MACHINE where PHYSICAL_SERVER_PK = ? order by VM_NAME", new String[] { serverKey }, null);
		try
		{
			ResultSet rs = vmRs.getResultSet();
			int lpars = 0;
			double entitlementTotal = 0;
			double memoryTotal = 0;
			while (rs.next())
			{
				lpars++;
				String vm = rs.getString(1);
				String os = rs.getString(2);
				String osVersion = rs.getString(3);
				double entitlement = number(rs.getString(4));
				double vcpus = number(rs.getString(5));
				double vmMemory = number(rs.getString(6));
				// Entitlement must be positive and, when the virtual processor count is known, no
				// greater than that count; 2.5 against 2 virtual processors adds CTGCP4003E.
				if (entitlement <= 0 || (vcpus > 0 && entitlement > vcpus))
				{
					errs.add(vmError("CTGCP4003E", server, vm));
				}
				if (osVersion == null || osVersion.trim().length() == 0)
				{
					errs.add(vmError("CTGCP4009E", server, vm));
				}
				if (vmMemory <= 0)
				{
					errs.add(vmError("CTGCP4004E", server, vm));
				}
				// Negative placeholders are clamped to 0, so an unreadable partition does not
				// lower the totals compared below.
				entitlementTotal += Math.max(entitlement, 0);
				memoryTotal += Math.max(vmMemory, 0);
				xml.append("    <Partition name=\"").append(esc(vm)).append("\" os=\"").append(esc(os)).append("\" osVersion=\"")
						.append(esc(osVersion)).append("\" entitlement=\"").append(entitlement).append("\" virtualProcessors=\"")
						.append(vcpus).append("\" memoryMB=\"").append(vmMemory).append("\"/>\n");
			}
			if (lpars == 0)
			{
				errs.add(serverError("CTGCP4011E", server));
			}
			// Total checks run only after every partition is read, and only when the server's own
			// figure is known. For example, enabled 4 with entitlements 1.5, 2 and 1 sums to 4.5
			// and adds CTGCP4013E.
			if (enabled > 0 && entitlementTotal > enabled)
			{
				errs.add(serverError("CTGCP4013E", server));
			}
			if (memory > 0 && memoryTotal > memory)
			{
				errs.add(serverError("CTGCP4016E", server));
			}
		}
		finally
		{
			// Closed per server, before the caller moves on to the next server row.
			vmRs.close();
		}
	}

	private static ValidationErrorMessage serverError(String code, String server)
	{
		return new ValidationErrorMessage(ErrorType.SERVER, AnalyticsInternationalization.displayValue(code, new String[] { server }), server, null);
	}

	private static ValidationErrorMessage vmError(String code, String server, String vm)
	{
		// The message is formatted with the partition name, while the server name is kept in its
		// own field.
		return new ValidationErrorMessage(ErrorType.VM, AnalyticsInternationalization.displayValue(code, new String[] { vm }), server, vm);
	}

	/** -1 for a missing or unreadable number, so that it fails every check. */
	private static double number(String value)
	{
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	private static String esc(String s)
	{
		// Escapes the characters that would end or break a double-quoted attribute; null becomes
		// an empty attribute value.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
