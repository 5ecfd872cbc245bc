package com.ibm.sunset.analytics.ui;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * Both editions start in Jetty from their descriptors, and a servlet of each answers under its
 * mapping (the VMware edition lists the views of UI.properties with their labels).
 */
public class WebAppDescriptorTest
{
	@Test
	public void eachEditionServesItsServletsFromItsDescriptor() throws Exception
	{
		Server server = new Server(0);
		HandlerList editions = new HandlerList();
		editions.addHandler(edition("/AnalyticsWebUI", "webapp/WEB-INF/web.xml"));
		editions.addHandler(edition("/AnalyticsWebUIPower", "power/WEB-INF/web.xml"));
		server.setHandler(editions);
		server.start();
		try
		{
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String views = get(port, "/AnalyticsWebUI/inventoryManagementServlet/views");
			assertTrue(views, views.startsWith("200 ") && views.contains("\"id\":\"inv_physicalServers\",\"label\":\"Physical servers\""));
			String power = get(port, "/AnalyticsWebUIPower/propertiesReaderServlet/analyticsConfig?property=BATCH_UPDATE_INSERT");
			assertTrue(power, power.contains("\"value\":\"TRUE\""));
		}
		finally
		{
			server.stop();
		}
	}

	private static WebAppContext edition(String contextPath, String descriptor)
	{
		String main = System.getProperty("basedir") + "/src/main/";
		WebAppContext context = new WebAppContext();
		context.setContextPath(contextPath);
		context.setResourceBase(main + "webapp");
		context.setDescriptor(main + descriptor);
		context.setParentLoaderPriority(true);
		return context;
	}

	private static String get(int port, String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return c.getResponseCode() + " " + (s.hasNext() ? s.next() : "");
	}
}
