/*
 * Parses the estimator's result XML into a DOM and raises any Error elements as one exception.
 * Otherwise it renders each System, with its Partitions, as rows of an HTML table. Both the error
 * text and every attribute value are HTML-escaped before they reach the output.
 */
package com.ibm.sunset.analytics.server.power.wle.parser;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the workload estimator's result (the wle.xml member of the zip it posts back) and turns
 * it into the HTML summary shown to the user: per estimated system its model, cores and
 * utilization, and per partition its entitlement. An &lt;Error&gt; element of the result is raised
 * with code "-12345", whose message the servlet shows as it is.
 */
public class WLEParser
{
	public static final String SHOW_AS_IS = "-12345";

	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	public String parse(String xml) throws TADfDCException
	{
		Document doc;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// These settings leave entity references unexpanded and stop the parser from loading
			// external entities or an external DTD while it reads the result.
			dbf.setExpandEntityReferences(false);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Trimmed first because an XML declaration preceded by whitespace is not well-formed.
			doc = db.parse(new InputSource(new StringReader(xml.trim())));
		}
		catch (Exception e)
		{
			m_logger.error(WLEParser.class, "Estimator result is not well-formed XML", e);
			throw new TADfDCException("CTGCP0141E", AnalyticsInternationalization.displayValue("CTGCP0141E"), e);
		}

		NodeList errors = doc.getElementsByTagName("Error");
		if (errors.getLength() > 0)
		{
			// All Error texts are joined, each followed by "<br>", so "a" and "b<c" give
			// "a<br>b&lt;c<br>".
			StringBuilder msg = new StringBuilder();
			for (int i = 0; i < errors.getLength(); i++)
			{
				msg.append(esc(errors.item(i).getTextContent().trim())).append("<br>");
			}
			throw new TADfDCException(SHOW_AS_IS, msg.toString());
		}

		NodeList systems = doc.getElementsByTagName("System");
		if (systems.getLength() == 0)
		{
			// A result with neither an error nor a system is also reported with SHOW_AS_IS.
			throw new TADfDCException(SHOW_AS_IS, "Error :: the estimator result holds no system");
		}
		StringBuilder html = new StringBuilder("<table border=\"1\" role=\"presentation\">");
		html.append("<tr><th>System</th><th>Model</th><th>Cores</th><th>CPU utilization %</th><th>Partition</th><th>Entitlement</th></tr>");
		for (int i = 0; i < systems.getLength(); i++)
		{
			Element sys = (Element) systems.item(i);
			// A system row fills the first four columns and leaves Partition and Entitlement
			// empty.
			html.append("<tr><td>").append(esc(sys.getAttribute("name"))).append("</td><td>")
					.append(esc(sys.getAttribute("model"))).append("</td><td>").append(esc(sys.getAttribute("cores")))
					.append("</td><td>").append(esc(sys.getAttribute("cpuUtilization"))).append("</td><td></td><td></td></tr>");
			// Collects Partition elements at any depth below this System.
			NodeList parts = sys.getElementsByTagName("Partition");
			for (int j = 0; j < parts.getLength(); j++)
			{
				Element p = (Element) parts.item(j);
				// A partition row puts its cpuUtilization in the fourth column, under the
				// system's, and leaves the first three columns empty.
				html.append("<tr><td></td><td></td><td></td><td>").append(esc(p.getAttribute("cpuUtilization")))
						.append("</td><td>").append(esc(p.getAttribute("name"))).append("</td><td>")
						.append(esc(p.getAttribute("entitlement"))).append("</td></tr>");
			}
		}
		html.append("</table>");
		m_logger.debug(WLEParser.class, "Parsed " + systems.getLength() + " estimated systems");
		return html.toString();
	}

	private static String esc(String s)
	{
		// The ampersand is replaced first so the entities added for < and > are not escaped again;
		// getAttribute yields "" for an absent attribute, so s is not null here.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
