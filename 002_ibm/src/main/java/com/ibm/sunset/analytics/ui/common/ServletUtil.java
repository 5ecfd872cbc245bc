/*
 * Static helpers for servlets: building JSON or HTML-wrapped JSON responses, checking request
 * bodies against a configurable token list, checking the Referer header, lazily filling
 * servlet-context attributes, and saving an uploaded stream to a file. The upload path reads the
 * whole stream into memory, deletes a matching old file through cleanup, then writes the bytes.
 * getPostData passes the body through getSecureString, whose token list comes from the UIConfig
 * loaded once in the static block.
 */
package com.ibm.sunset.analytics.ui.common;

import com.ibm.sunset.analytics.server.misc.DBInteraction;
import com.ibm.sunset.analytics.server.tags.TagManipulation;
import com.ibm.sunset.analytics.ui.UIConfig;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ServletUtil {
	private static final String VULNERABLE_PARAMETER_TOKENS = "Vulnerable_Parameter_Tokens";
	/**
	 * Set once by the static block; it stays null if UIConfig.getInstance throws, and
	 * getSecureString then falls back to its default tokens.
	 */
	private static UIConfig m_uiConfig = null;
	private static TADfDCLogger logger = TADfDCLogger
			.getLogger("Analytics");
	static {
		try {
			m_uiConfig = UIConfig.getInstance();
		} catch (TADfDCUIException e) {
			e.printStackTrace();
		}
	}

	public static String createUploadResponseFromJson(JSONObject json) {

		StringBuffer sbResponse = new StringBuffer();
		// The JSON text is placed unescaped inside a textarea in a minimal HTML page, giving
		// "<html><body><textarea>{...}</textarea></body></html>".
		sbResponse.append("<html>").append("<body>").append("<textarea>")
				.append(json.toString()).append("</textarea>").append("</body>")
				.append("</html>");
		return sbResponse.toString();
	}

	public static String createUploadResponseFromText(String status,
			String message) {

		// Builds the shape {"result":{"status":...,"message":...}} and wraps it the same way as
		// createUploadResponseFromJson, with a null message written as "".
		JSONObject resultJson = new JSONObject();
		JSONObject statusJson = new JSONObject();
		try {
			statusJson.put("status", status);
			statusJson.put("message", (message != null) ? message : "");
			resultJson.put("result", statusJson);

		} catch (JSONException e) {

		}
		StringBuffer sbResponse = new StringBuffer();
		sbResponse.append("<html>").append("<body>").append("<textarea>")
				.append(resultJson.toString()).append("</textarea>")
				.append("</body>").append("</html>");
		return sbResponse.toString();
	}
	
	/**
	 * Always sets status "failure". The message is localized only for a TADfDCException with an
	 * error code, using the String[] stored under "messageParams" in its data. Any other throwable
	 * gives its own message, or "" if that is null.
	 */
	public static JSONObject createJSONErrorResponse(Locale locale, Throwable t) {

		JSONObject resultJson = new JSONObject();
		JSONObject statusJson = new JSONObject();
		try {
			statusJson.put("status", "failure");
			String message = null;

			if (t instanceof TADfDCException) {
				TADfDCException e = (TADfDCException)t;
				String[] params = null;
				
				if (e.getData() != null) {
					// The cast needs the "messageParams" entry to be a String[]. A missing entry
					// leaves params null.
					params = (String[])e.getData().get("messageParams");
				}

				if (e.getErrorCode() != null) {
					message = AnalyticsInternationalization.displayValue(locale, e.getErrorCode(), params);
				} else {
					message = (t.getMessage() != null) ? t.getMessage() : "";
				}
			} else {
				message = (t.getMessage() != null) ? t.getMessage() : "";
			}

			statusJson.put("message", message);
			resultJson.put("result", statusJson);

		} catch (JSONException e) {

		}

		return resultJson;
	}
	
	/**
	 * Same {"result":{"status","message"}} shape as the error response, but returned as a
	 * JSONObject rather than wrapped in HTML.
	 */
	public static JSONObject createJSONResponseFromMessage(String status, String message) {

		JSONObject resultJson = new JSONObject();
		JSONObject statusJson = new JSONObject();
		try {
			statusJson.put("status", status);
			statusJson.put("message", (message != null) ? message : "");
			resultJson.put("result", statusJson);

		} catch (JSONException e) {

		}

		return resultJson;
	}
	

	/**
	 * Creates each context attribute only if it is absent, so repeated calls reuse the existing
	 * objects. The order matters: CONNECTION is read from the DBINTERACTION attribute set just
	 * above. If that attribute is still null, the call fails, the exception is printed, and
	 * CONNECTION stays unset.
	 */
	public static void validateServletContect(ServletContext sc) {

		String attributeName = null;

		Object tagmanip = sc.getAttribute(attributeName = "TAGMANIPULATION");

		if (tagmanip == null) {

			try {

				sc.setAttribute(attributeName, new TagManipulation());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		Object dbi = sc.getAttribute(attributeName = "DBINTERACTION");

		if (dbi == null) {

			try {

				sc.setAttribute(attributeName, new DBInteraction());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		Object conn = sc.getAttribute(attributeName = "CONNECTION");

		if (conn == null) {

			try {
				dbi = sc.getAttribute("DBINTERACTION");
				sc.setAttribute(attributeName,
						((DBInteraction) dbi).getConnection());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Method to extract the data from the httpServletRequest's inputStream.
	 * 
	 * @param req
	 * @return String
	 */
	public static String getPostData(HttpServletRequest req) throws IOException {

		StringBuffer buf = new StringBuffer();
		Reader reader = req.getReader();

		char[] ac = new char[1024];
		// Reads in 1024-char chunks until read returns -1, so a body of 2500 chars takes three
		// reads of 1024, 1024 and 452.
		int ix = reader.read(ac, 0, 1024);

		while (ix != -1) {
			buf.append(new String(ac, 0, ix));
			ix = reader.read(ac, 0, 1024);
		}
		reader.close();
		System.out.println("### buf :: " + buf.toString());
		// The return value is ignored. The call matters only because it throws IOException when
		// the body contains a listed token, so the body is never returned in that case.
		getSecureString(buf.toString());
		return buf.toString();
	}
		

	/**
	 * Prints a sample error response built for the French locale from error code ANA00005E.
	 */
	public static void main(String[] args) throws JSONException {
		JSONObject j = ServletUtil.createJSONErrorResponse(Locale.FRENCH, new TADfDCException("ANA00005E", "tested"));
		System.out.println(j);		
	}
	
	/**
	 * Method to check for vulnerable parameter values
	 * 
	 * @param parameter
	 * @return String
	 */
	public static String getSecureString(String parameter) throws IOException {
		if(parameter == null) {
			return null;
		}
		String defaultToken = "<iframe,javascript,alert,<input,<img";  
		// The configured value, or the default, is a comma-separated list. Each entry is matched
		// as a plain, case-sensitive substring: "<img src" matches, "<IMG src" does not.
		String token = (m_uiConfig != null) ? m_uiConfig.getStringProperty(VULNERABLE_PARAMETER_TOKENS, defaultToken) : defaultToken;
		String[] vulnerableTokens=token.split(",");
		for(String value:vulnerableTokens)
		{
			if(parameter.contains(value)){
				logger.error(ServletUtil.class,"Error while in reading the input data. Vulnerable token found : " +value);
				// The IOException carries no message; the matched token appears only in the log.
				throw new IOException();
			}
		}
		return parameter;
	}
	
	/**
	 * Method to write the uploaded stream to a file in the given directory
	 * 
	 * @param in
	 * @param fileName
	 * @param directoryName
	 * @return File
	 */
	public static synchronized File writeStreamToFile(InputStream in,
			String fileName, String directoryName) throws IOException {
		System.out.println("Inside writeStreamToFile ::: ");
		String tempDir = directoryName;
		System.out.println("The destination Directory : " + tempDir);
		File f = null;
		byte[] buffer = null;
		/** for buffering the input stream read operation from **/
		int bufferLengthOfBytesRead = 0;
		/** for recording the number of bytes read in one read operation **/
		byte[] totalBytesRead = new byte[0];
		/**
		 * for recording total number of bytes read across multiple buffers of
		 * length (bufferLengthOfBytesRead)
		 **/
		int totalLengthOfBytesRead = 0;
		/** recording total lenght of bytes read across multiple buffers **/
		BufferedInputStream iStream = new BufferedInputStream(in);
		/**
		 * buffered input stream object for enhancing i/o operation from /to the
		 * stream
		 **/
		int bufferSize = (8 * 1024) > iStream.available() / 3 ? (8 * 1024)
				: iStream.available() / 3;
		/**
		 * the larger of 8192 bytes and 1/3 of the bytes currently available
		 * in the stream
		 **/
		buffer = new byte[bufferSize];
		/** now allocate the buffer of the above bytes **/

		while ((bufferLengthOfBytesRead = iStream.read(buffer)) != -1) {
			totalLengthOfBytesRead += bufferLengthOfBytesRead;
			/** track the current number of index values read **/
			logger
					.debug("&&** reading stream " + totalLengthOfBytesRead);
			// Each read allocates a new array of the running total and copies the old bytes, then
			// the new chunk, into it. The whole upload is held in memory before anything is
			// written.
			byte[] prevBytesRead = totalBytesRead;
			/** before the allocation of the size to the array **/
			totalBytesRead = new byte[totalLengthOfBytesRead];
			/**
			 * allocate to totalBytesRead of size equal to totalLengthOfBytes
			 * read in this operation
			 **/
			System.arraycopy(prevBytesRead, 0, totalBytesRead, 0,
					prevBytesRead.length);
			System.arraycopy(buffer, 0, totalBytesRead, prevBytesRead.length,
					bufferLengthOfBytesRead);
		}

		// Runs only after the stream is fully read. It removes an old entry with this name from
		// the directory before the new file is opened.
		cleanup(tempDir, ".csv", fileName);
		f = new File(tempDir, fileName);
		System.out.println("File path:" + f.getAbsolutePath());
		OutputStream out = (OutputStream) new FileOutputStream(f);
		try {
		if (out != null)

		{
			out.write(totalBytesRead, 0, totalBytesRead.length);
			out.flush();
			out.close();
			System.out.println("#### write to file operation done");
		}
		} finally {
			try {
				// Closing again here covers an exception from write. The nested finally closes the
				// input stream even if this close throws.
				out.close();
			} finally {
				iStream.close();
			}
		}
		return f;

	}

	/**
	 * Method to delete the file with the given name and extension from the
	 * directory
	 * 
	 * @param dirPath
	 * @param extn
	 * @param fileName
	 */
	public static synchronized void cleanup(String dirPath, String extn,
			String fileName) {
		try {
			System.out.println("Inside Cleanup");
			FilterExtension filter = new FilterExtension(extn);
			File f = new File(dirPath);
			// File.list returns null when the path is not a readable directory; the
			// NullPointerException that follows is caught below and reported as a missing file.
			String[] list = f.list(filter);
			if (list.length == 0)
				return;
			for (int i = 0; i < list.length; i++) {
				// The name comparison ignores case, so "Data.CSV" is deleted for fileName
				// "data.csv".
				if ((list[i]).equalsIgnoreCase(fileName)) {
					File f2 = new File(dirPath + File.separator + list[i]);
					System.out.println(dirPath + File.separator + list[i]);
					f2.delete();
				}
			}
		} catch (Exception e) {
			System.out
					.println("The file is not present on the requisite path");
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the three-argument form, this deletes every entry the filter accepts, builds paths
	 * with "/", and is not synchronized.
	 */
	public static void cleanup(String dirPath, String extn) {
		try {
			FilterExtension filter = new FilterExtension(extn);
			File f = new File(dirPath);
			String[] list = f.list(filter);
			if (list.length == 0)
				return;
			for (int i = 0; i < list.length; i++) {
				File f2 = new File(dirPath + "/" + list[i]);
				System.out.println(dirPath + "/" + list[i]);
				f2.delete();
			}
		} catch (Exception e) {
			System.out
					.println("The file is not present on the requisite path");
		}

	}

	public static void checkRequestHeader(HttpServletRequest request)
			throws ServletException {

		/**
		 * a present referer header must name the server as the host of
		 * its URL.
		 */
		String serverName = request.getServerName();
		String refererVal = request.getHeader("Referer");
		logger.debug(ServletUtil.class,"Server name "
				+ serverName);
		logger.debug(ServletUtil.class,"http referer "
				+ refererVal);
		if (refererVal != null
				&& !refererVal.equals("")
				&& !isRefererHost(refererVal, serverName)) {
			logger.error(ServletUtil.class, "Error while reading the request, incorrect referer header");
			throw new ServletException();
		}
	}

	private static boolean isRefererHost(String referer, String serverName) {
		try {
			// Only the host is compared; the scheme, port and path of the Referer are ignored. A
			// string that is not a valid URL gives false, so checkRequestHeader rejects it.
			String host = new URL(referer).getHost();
			return host != null && host.equalsIgnoreCase(serverName);
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
