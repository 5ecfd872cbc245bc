/*
 * Stand-in for the workload estimator web application that the Power edition's console host serves at
 * /wle/SCMEstimatorServlet (not to be had here), answering the requests of 002 WLEInterfaceServlet and 003
 * WLEModelCatalog. Deployed as the war target/wle.war at /wle, on the same https port as the web application
 * (the code builds the estimator's address from the request's host and port).
 *
 * Its model catalogue: models.csv on the classpath (header line of the names below, then one model
 * configuration a line, # comments).
 *
 * GET  ?mode=Catalog    the catalogue as XML: <ModelCatalog><Model description vendor model processor speedMHz
 *                       chips cores rperf cpw property2 property3/>...</ModelCatalog>
 * POST mode=Estimator, data=<WLEInput> XML (multipart form): sizes each <System> of the input on the
 *                       catalogue, keeps the result in the session and answers the HTML page of the estimate
 * GET  ?mode=Result     the session's result: a zip holding wle.xml, <WLEResult> with per system
 *                       <System name model cores cpuUtilization> and its <Partition name entitlement
 *                       cpuUtilization/>, or <Error> elements for what could not be sized
 * Sizing: a system's demand in rPerf is the sum of its partitions' entitlements times the rPerf per core of
 * its own model (the catalogue row of that model with its installed cores, else the nearest speed); the
 * estimate is the smallest catalogue model carrying that demand at no more than 80% utilization.
 */
package standin.estimator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SCMEstimatorServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = { "description", "vendor", "model", "processor", "speedMHz", "chips", "cores", "rperf", "cpw",
			"property2", "property3" };
	private static final double TARGET_UTILIZATION = 0.8;
	private static final String RESULT = "wle.xml";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		String mode = req.getParameter("mode");
		if ("Catalog".equalsIgnoreCase(mode))
		{
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ModelCatalog>\n");
			for (String[] m : catalogue())
			{
				xml.append("  <Model");
				for (int i = 0; i < COLUMNS.length; i++)
				{
					xml.append(' ').append(COLUMNS[i]).append("=\"").append(esc(m[i])).append('"');
				}
				xml.append("/>\n");
			}
			send(resp, "text/xml", xml.append("</ModelCatalog>\n").toString().getBytes(StandardCharsets.UTF_8));
		}
		else if ("Result".equalsIgnoreCase(mode))
		{
			byte[] result = req.getSession(false) == null ? null : (byte[]) req.getSession(false).getAttribute(RESULT);
			if (result == null)
			{
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No estimate in this session");
				return;
			}
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip))
			{
				out.putNextEntry(new ZipEntry(RESULT));
				out.write(result);
			}
			resp.setHeader("Content-Disposition", "attachment; filename=wle.zip");
			send(resp, "application/zip", zip.toByteArray());
		}
		else
		{
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown mode " + mode);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		String data = req.getParameter("data");
		if (!"Estimator".equalsIgnoreCase(req.getParameter("mode")) || data == null)
		{
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Expected mode=Estimator and the input in data");
			return;
		}
		String result;
		try
		{
			result = estimate(data);
		}
		catch (Exception e)
		{
			result = "<WLEResult><Error>" + esc("Unreadable estimator input: " + e.getMessage()) + "</Error></WLEResult>";
		}
		req.getSession(true).setAttribute(RESULT, result.getBytes(StandardCharsets.UTF_8));
		String link = req.getContextPath() + req.getServletPath() + "?mode=Result";
		String page = "<html><head><title>Workload Estimator</title></head><body><h2>Workload Estimator</h2><pre>" + esc(result)
				+ "</pre><a id=\"result\" href=\"" + link + "\">wle.zip</a></body></html>";
		send(resp, "text/html", page.getBytes(StandardCharsets.UTF_8));
	}

	private String estimate(String input) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(input)));
		List<String[]> catalogue = catalogue();
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WLEResult>\n");
		NodeList systems = doc.getElementsByTagName("System");
		for (int i = 0; i < systems.getLength(); i++)
		{
			Element sys = (Element) systems.item(i);
			String name = sys.getAttribute("name");
			String[] own = nearest(catalogue, sys.getAttribute("model"), num(sys.getAttribute("coresInstalled")), num(sys.getAttribute("speedMHz")));
			if (own == null)
			{
				out.append("  <Error>").append(esc("System " + name + ": model " + sys.getAttribute("model") + " is not in the catalogue"))
						.append("</Error>\n");
				continue;
			}
			double perCore = num(own[7]) / num(own[6]);
			NodeList parts = sys.getElementsByTagName("Partition");
			double demand = 0;
			for (int j = 0; j < parts.getLength(); j++)
			{
				demand += num(((Element) parts.item(j)).getAttribute("entitlement")) * perCore;
			}
			String[] fit = null;
			for (String[] m : catalogue)
			{
				if (num(m[7]) * TARGET_UTILIZATION >= demand && (fit == null || num(m[7]) < num(fit[7])))
				{
					fit = m;
				}
			}
			if (fit == null)
			{
				out.append("  <Error>").append(esc(String.format(Locale.ROOT, "System %s: no catalogue model carries %.2f rPerf", name, demand)))
						.append("</Error>\n");
				continue;
			}
			double newPerCore = num(fit[7]) / num(fit[6]);
			out.append(String.format(Locale.ROOT, "  <System name=\"%s\" model=\"%s\" cores=\"%s\" cpuUtilization=\"%.1f\">\n", esc(name),
					esc(fit[0]), fit[6], 100 * demand / num(fit[7])));
			for (int j = 0; j < parts.getLength(); j++)
			{
				Element p = (Element) parts.item(j);
				double entitlement = num(p.getAttribute("entitlement")) * perCore / newPerCore;
				out.append(String.format(Locale.ROOT, "    <Partition name=\"%s\" entitlement=\"%.2f\" cpuUtilization=\"%.1f\"/>\n",
						esc(p.getAttribute("name")), entitlement, 100 * entitlement / num(fit[6])));
			}
			out.append("  </System>\n");
		}
		return out.append("</WLEResult>\n").toString();
	}

	/** The catalogue row of that model with those cores, else of that model, nearest in speed; null if none. */
	private static String[] nearest(List<String[]> catalogue, String model, double cores, double speed)
	{
		String[] found = null;
		double best = Double.MAX_VALUE;
		for (String[] m : catalogue)
		{
			if (m[2].equalsIgnoreCase(model.trim()))
			{
				double diff = (num(m[6]) == cores ? 0 : 1e9) + Math.abs(num(m[4]) - speed);
				if (diff < best)
				{
					best = diff;
					found = m;
				}
			}
		}
		return found;
	}

	private static List<String[]> catalogue() throws IOException
	{
		List<String[]> rows = new ArrayList<String[]>();
		try (InputStream in = SCMEstimatorServlet.class.getResourceAsStream("/models.csv");
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			String line;
			boolean header = true;
			while ((line = r.readLine()) != null)
			{
				if (line.startsWith("#") || line.trim().isEmpty())
				{
					continue;
				}
				if (!header)
				{
					rows.add(java.util.Arrays.copyOf(line.split(",", -1), COLUMNS.length));
				}
				header = false;
			}
		}
		return rows;
	}

	private static void send(HttpServletResponse resp, String type, byte[] body) throws IOException
	{
		resp.setContentType(type + (type.startsWith("text") ? ";charset=UTF-8" : ""));
		resp.setContentLength(body.length);
		resp.getOutputStream().write(body);
	}

	private static double num(String s)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
