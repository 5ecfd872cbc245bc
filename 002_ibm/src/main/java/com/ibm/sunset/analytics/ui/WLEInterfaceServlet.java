/*
 * Sits between the UI and a WLE estimator servlet on the same server. A GET makes sure the model
 * catalog is loaded and extracts system XML through PowerSystemExtractionHelper. If that step
 * reports validation errors, they are rendered as an HTML table. Otherwise the XML is posted as a
 * multipart form over HTTPS to localhost on the request's local port, and the estimator's cookies
 * and response body are copied back to the caller. A POST takes a zip upload, parses its first
 * wle.xml entry with WLEParser, and writes the result or an error text. The catalog lives in a
 * static field shared by every instance and request.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.power.PowerSystemExtractionHelper;
import com.ibm.sunset.analytics.server.power.valueobjects.ValidationErrorMessage;
import com.ibm.sunset.analytics.server.power.wle.catalog.WLEModelCatalog;
import com.ibm.sunset.analytics.server.power.wle.parser.WLEParser;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class WLEInterfaceServlet extends HttpServlet {
	
	/** The entry point for the WLE Model Catalog Ingestion servlet
	 * 
	 * */
	private static final long serialVersionUID = 1L;
	
	/** WLE webapp Context Root. **/
	private static final String WLE_CONTEXTROOT = "/wle/SCMEstimatorServlet";
	
	/** Protocol to be used. **/
	private static final String WLE_PROTOCOL = "https://";
	/**
	 * The estimator is always reached at this host name, both when posting in doGet and when
	 * loading the catalog; only the port varies, taken from the request's local port.
	 */
	private static final String WLE_HOST = "localhost";
	
	/**
	 * Appended twice after the POST response text, so a body of "OK" is sent as "OK\r\n\r\n", six
	 * bytes in all.
	 */
	private static final String CRLF = "\r\n";    
	
	/**   The below section contains all the parameters that are sent to the WLE estimator.     **/
	private static final String WLE_GET_PARAM_MODE = "mode";
	private static final String WLE_GET_PARAM_MODE_VALUE = "Estimator";
	private static final String WLE_GET_PARAM_CURPGNUM = "CurPgNum";
	private static final String WLE_GET_PARAM_CURPGNUM_VALUE = "54";
	private static final String WLE_GET_PARAM_PGTITLE = "pgTitle";
	private static final String WLE_GET_PARAM_PGTITLE_VALUE = "Clean Restore";
	private static final String WLE_GET_PARAM_COUNTRY = "country";
	private static final String WLE_GET_PARAM_COUNTRY_VALUE = "United States";
	private static final String WLE_GET_PARAM_USERTYPE = "userType";
	private static final String WLE_GET_PARAM_USERTYPE_VALUE = "IBMer";
	private static final String WLE_GET_PARAM_CONTINUE = "Continue";
	private static final String WLE_GET_PARAM_CONTINUE_VALUE = "0";
	/**
	 * The data part is the only one whose value is not a constant: doGet fills it with the
	 * extracted XML, while every other part is sent unchanged on each call.
	 */
	private static final String WLE_GET_PARAM_DATA = "data";
	private static final String WLE_GET_PARAM_CONTENT = "content";
	private static final String WLE_GET_PARAM_CONTENT_VALUE = "xml";

	private static TADfDCLogger logger=TADfDCLogger.getLogger("Analytics");
	
	/**
	 * Instance of the WLEModelCatalog object 
	 */
	private static WLEModelCatalog wleModelCatalog=null;
	
	 
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		logger.debug(WLEInterfaceServlet.class,"doGet:: Enter");
		
		// Declared outside the try so the finally block can shut down the client and close the
		// writer and reader on every path, including early returns and exceptions.
		DefaultHttpClient httpClient = null;
		PrintWriter pw = null;
		BufferedReader buffRead = null;
		
		try {
			// If this check throws, the catch blocks below turn the failure into an HTML error
			// message on the response.
			ServletUtil.checkRequestHeader(request);
			//load the model catalog if it is not loaded yet
			loadModelCatalog(request);
			
			PowerSystemExtractionHelper sysHelp= new PowerSystemExtractionHelper(); 
			ArrayList<ValidationErrorMessage> errs= new ArrayList<ValidationErrorMessage>(); 
			// extractXMLData returns the XML and also adds validation messages to errs. If any
			// message was added, the XML is not sent at all and the errors are shown instead.
			String inputXML=sysHelp.extractXMLData(errs);
			ValidationErrorMessage vem =null;
			// These hold the last server and LPAR headings printed. A heading row is written only
			// when the name changes (ignoring case), so messages for servers A, A, B, A produce
			// three server headings.
			String currServer=null;
			String currLpar=null;
			
			if (errs.size()>0 ){
				response.getWriter().print("<table border=\"0\" height=\"60\" style='width:100%' role=\"presentation\">"+
				        "<tr><td colspan='3'><font color='red'><b>" + AnalyticsInternationalization.displayValue("CTGCP4005E")  + "</b></font></td><tr>");
				for (int i=0; i< errs.size();i++){
					vem=errs.get(i);
					// GEN messages are general rows spanning the table, with no server or LPAR
					// heading.
					if (vem.getTypeOfMessage()==ValidationErrorMessage.ErrorType.GEN){
						response.getWriter().print("<tr><td colspan='3' width='2%'>"+vem.getMsg()+"<br></td></tr>");
						
					}
					// SERVER messages print a server heading when the name changes, then the
					// message indented one level.
					if (vem.getTypeOfMessage()==ValidationErrorMessage.ErrorType.SERVER){
						if (currServer==null ||(!currServer.equalsIgnoreCase(vem.getServerName()))  ){
							response.getWriter().print("<tr height=\"40\"><td width='1%' >&nbsp;</td><td colspan='2' bgcolor='#A5A598'>"+
						        "<b>SERVER::"+vem.getServerName()	+"</b></td></tr>");
							currServer=vem.getServerName();
						}
						response.getWriter().print("<tr><td width='6%'>&nbsp;</td><td colspan='2'>"+vem.getMsg()+"</td></tr>");
						
					}
					// VM messages nest two levels: the server heading, then an LPAR heading, each
					// printed only on a change, followed by the message indented further.
					if (vem.getTypeOfMessage()==ValidationErrorMessage.ErrorType.VM){
						if (currServer==null ||(!currServer.equalsIgnoreCase(vem.getServerName()))  ){
							response.getWriter().print("<tr height=\"40\"><td width='1%' >&nbsp;</td><td colspan='2' bgcolor='#A5A598'>"+
						        "<b>SERVER::"+vem.getServerName()	+"</b></td></tr>");
							currServer=vem.getServerName();
						}
						
						if (currLpar==null ||(!currLpar.equalsIgnoreCase(vem.getvMName())) ){
							response.getWriter().print("<tr ><td width='9%' colspan='2'/>&nbsp;"+
						      "<td bgcolor='#DEDEDA'> LPAR::"+vem.getvMName() +"<br></td></tr>");
							currLpar=vem.getvMName();
						}
						
						
						response.getWriter().print("<tr ><td width='12%' colspan='2'/>&nbsp;<td  >"+vem.getMsg()+ "</td></tr>");
						
					}
					
				}
				response.getWriter().print("</table>");		
				
				
				// Returning here means the estimator is never called when validation failed.
				return ;
			} else {
				// With no errors but null or empty XML, the CTGCP0140E message is shown instead of
				// posting.
				if (inputXML==null || inputXML.equals("")){
					logger.error(WLEInterfaceServlet.class,"No input data");
					response.getWriter().print("<font color='red'>"+AnalyticsInternationalization.displayValue("CTGCP0140E")+"<font>");		
					return;
				} 
				
				
				
			}
			//The estimator runs on this server: it is reached on the port the request came in on, never at the
			//host that the request's Host header names
			String serverName=WLE_HOST;
			int serverPort=request.getLocalPort();
			
			httpClient = new DefaultHttpClient();
			SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
			// The scheme name is the text before the colon in WLE_PROTOCOL, "https". It is
			// registered for the local port with the default SSL socket factory so the client
			// opens TLS connections to that port.
			Scheme httpsScheme = new Scheme(WLE_PROTOCOL.split(":")[0], serverPort, sslFactory);
			httpClient.getConnectionManager().getSchemeRegistry().register(httpsScheme);
			String wleURL=WLE_PROTOCOL+serverName+":"+serverPort+WLE_CONTEXTROOT;
			HttpPost httpPost = new HttpPost(wleURL);
			logger.info(WLEInterfaceServlet.class,"WLE URL:"+wleURL);
			
			httpClient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			
			// Browser-compatible multipart, with one text part per form field; the estimator
			// receives them as ordinary form parameters.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart(WLE_GET_PARAM_MODE,new StringBody(WLE_GET_PARAM_MODE_VALUE));
			entity.addPart(WLE_GET_PARAM_CURPGNUM,new StringBody(WLE_GET_PARAM_CURPGNUM_VALUE));
			entity.addPart(WLE_GET_PARAM_PGTITLE,new StringBody(WLE_GET_PARAM_PGTITLE_VALUE));
			entity.addPart(WLE_GET_PARAM_COUNTRY,new StringBody(WLE_GET_PARAM_COUNTRY_VALUE));
			entity.addPart(WLE_GET_PARAM_USERTYPE,new StringBody(WLE_GET_PARAM_USERTYPE_VALUE));
			entity.addPart(WLE_GET_PARAM_CONTINUE,new StringBody(WLE_GET_PARAM_CONTINUE_VALUE));
			entity.addPart(WLE_GET_PARAM_DATA,new StringBody(inputXML));
			entity.addPart(WLE_GET_PARAM_CONTENT,new StringBody(WLE_GET_PARAM_CONTENT_VALUE));
			
			httpPost.setEntity(entity);
			
				
			// Send the request to the WLE servlet
			HttpResponse wleResponse = httpClient.execute(httpPost);
			// The client's cookie store is read after execute, so it holds the cookies the
			// estimator set during this one call.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			
			if (cookies == null || cookies.isEmpty()) {
				logger.debug(WLEInterfaceServlet.class,"No cookies are set");
				
			} else {
				logger.debug(WLEInterfaceServlet.class,"Number of cookies = "+ cookies.size());
				// Each estimator cookie is reissued to the browser as a raw Set-Cookie header. It
				// keeps the name, value and path, but takes the incoming request's server name as
				// domain and has no expiry attribute, so it lasts only for the browser session.
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String name= cookie.getName();
					String val=cookie.getValue();
					String path=cookie.getPath();
					// the browser keeps the cookie for the host it called
					String domain=request.getServerName();
					javax.servlet.http.Cookie myCookie = new javax.servlet.http.Cookie(name, val);
					myCookie.setDomain(domain);
					myCookie.setMaxAge(-1);
					myCookie.setPath(path);
					
					// Add the send-cookie string to the header
					response.addHeader("Set-Cookie", name + "=" + val + ";"
								+ " path=" + path + ";" + " domain=" + domain);
					
					logger.debug(WLEInterfaceServlet.class,"Set the cookie with Name= " + cookie.getName()
							+ " value= " + cookie.getValue()
							+ " domain = " + domain);
				
				}
				
			}
			
			// Get the response
			byte[] b = new byte[(int) Math.max(0, wleResponse.getEntity()
			          .getContentLength())];
			// The body is copied line by line. readLine drops line terminators, so "a\nb" reaches
			// the caller as "ab". The reader decodes with the platform default charset.
			pw = response.getWriter();
			buffRead = new BufferedReader(new InputStreamReader(wleResponse.getEntity().getContent()));

			String content = null;
            while ((content = buffRead.readLine()) != null) {
            	pw.print(content);
            }
            pw.flush();
			
		} catch (TADfDCApiException ae) {
			logger.error(WLEInterfaceServlet.class,ae.getMessage(),ae);
			// With an error code, the general CTGCP0141E text is followed by the code's own
			// message, formatted with the "messageParams" entry of getData cast to String[].
			// Without a code, only the general text is printed.
			if (ae.getErrorCode()!=null){
				Map<String, Object> data=ae.getData();
				String[] params=(data!=null)?(String[])data.get("messageParams"):null;
				response.getWriter().print("<font color='red'>"+
			AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0141E")+"\n"+AnalyticsInternationalization.displayValue(request.getLocale(), ae.getErrorCode(),params)+"<font>");		
			} else {
				response.getWriter().print("<font color='red'>"+AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0141E") + "<font>");		
			}
		} catch (Exception ex) {
			logger.error(WLEInterfaceServlet.class, ex.getMessage());
			ex.printStackTrace();
			response.getWriter().print("<font color='red'>"+AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0141E")+"<font>");		
		}
		finally {
			// Cleanup failures are logged but not propagated, so the response already written is
			// left as it is.
			try {
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
				if (pw != null)
					pw.close();
				if (buffRead != null) {
					buffRead.close();
				}
			} catch (Exception ex) {
				logger.error(WLEInterfaceServlet.class, ex.getMessage());
				ex.printStackTrace();
			}
			logger.debug(WLEInterfaceServlet.class,"doGet:: Exit");
		}
	}
	
	
	@Override
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {

		logger.debug(WLEInterfaceServlet.class, "doPost:: Enter");		
		// This check sits outside the try, so anything it throws leaves doPost directly instead of
		// becoming error text in the response.
		ServletUtil.checkRequestHeader(request); 
		OutputStream out = null;
		ServletInputStream stream = null;
		ZipInputStream zin = null;
		InputStream in = null;
		String WLEResponse = "";
		String xml = "";
		try {

			stream = request.getInputStream();
			in = stream;
			ZipEntry entry;
			ByteArrayOutputStream zipOut = new ByteArrayOutputStream(0);
			out = response.getOutputStream();
			int count;
			int c = -1;

			// The whole request body is buffered in memory, one byte per read call, before the zip
			// is opened. Upload size is therefore bounded by the heap.
			while ((c = in.read()) != -1) {
				zipOut.write(c);
			}
			zipOut.flush();
			zin = new ZipInputStream(new ByteArrayInputStream(zipOut.toByteArray()));

			// Entries are scanned in archive order, and names are compared exactly and
			// case-sensitively. Only the first wle.xml is read; an archive without one leaves xml
			// empty and yields "Error :: Invalid data received".
			while ((entry = zin.getNextEntry()) != null) {
				if (!entry.getName().equals("wle.xml")) {
					continue;
				}

				// Read the contents of the first wle.xml entry
				ByteArrayOutputStream xmlOut = new ByteArrayOutputStream();
				byte[] data = new byte[4096];
				while ((count = zin.read(data, 0, data.length)) != -1) {
					xmlOut.write(data, 0, count);
				}
				// Bytes are decoded with the platform default charset.
				xml = xmlOut.toString();
				break;
			}
			logger.debug("Received XML:::" + xml);
			if (xml == null || xml.equals("")) {
				WLEResponse = "Error :: Invalid data received";
			} else {
				WLEParser wleParser = new WLEParser();
				WLEResponse = wleParser.parse(xml);
			}

		}catch (TADfDCException e) {
			e.printStackTrace();
			// For the error code "-12345", the exception message is returned alone. Any other code
			// gets the CTGCP0141E text and a <br> before the message.
			if (e.getErrorCode().equalsIgnoreCase("-12345")) {
				WLEResponse = e.getMessage();
			} else {
				WLEResponse = AnalyticsInternationalization.displayValue("CTGCP0141E")+"<br> "+e.getMessage();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			WLEResponse=AnalyticsInternationalization.displayValue("CTGCP0141E")+"<br> "+ ex.getMessage();
		} finally {
			try {
				// The response is written in finally, so success and error texts go out the same
				// way. Content-Length is the byte count of the text plus the two CRLFs and is set
				// before writing, e.g. 6 for "OK".
				byte[] respBytes = (WLEResponse + CRLF + CRLF).getBytes();
				response.setHeader("Content-Length",respBytes.length + "");
				out.write(respBytes);
				out.flush();
				if (out != null) {
					out.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}
		logger.debug(WLEInterfaceServlet.class, "doPost:: Exit");
	}
	
	/**
	 * Fetches the catalog singleton into the static field on first use, then loads it from
	 * localhost on the request's local port, the same endpoint doGet posts to.
	 */
	private void loadModelCatalog(HttpServletRequest request) {
		if (this.wleModelCatalog==null){
			logger.debug("WLEModelCatalog is null; Getting the instance..");
			this.wleModelCatalog =WLEModelCatalog.getInstance();
		}
		// This check runs on every call, so a catalog that still reports itself unloaded is loaded
		// again on the next GET.
		if (! this.wleModelCatalog.isLoaded()) {			
			this.wleModelCatalog.loadCatalog(WLE_HOST,request.getLocalPort());
		}
		
	}
}
