/*
 * Handles configuration requests from the analytics UI, choosing the work by the request's path
 * info, matched without regard to case. POST /runkbloader streams uploaded CSV files into a
 * tempdir under the web application, runs KBLoader on them and then deletes them. POST
 * /runsystemploader, /runconfigdataloader and /rundmloader check a selective flag and a JSON load
 * type, start the loader manager component and then re-run Initializer. POST /SavePreferences
 * passes start and end times to the compute-usage component, and GET /loadTimeSettings reads start
 * and end times from the database. The two GET entity routes list entities from a system-P or DM
 * loader, and most outcomes reach the UI as JSON carrying a status and a localized message.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.server.misc.Initializer;
import com.ibm.sunset.analytics.server.power.wle.catalog.WLEModelCatalog;
import com.ibm.sunset.analytics.ui.common.ServletUtil;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.sunset.common.globalization.Server.TADfDCMessageUtil;
import com.ibm.sunset.dmstore.dmaccess.DMAccessImpl;
import com.ibm.sunset.dmstore.dmaccess.DMResultSet;
import com.ibm.sunset.dmstore.dmaccess.IDMAccess;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCBusinessLogicException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;
import com.ibm.tadfdc.data.loaders.common.AbstractLoaderManager;
import com.ibm.tadfdc.data.loaders.common.ITADFDCLoader;
import com.ibm.tadfdc.data.loaders.common.TADFDCLoader;
import com.ibm.tadfdc.data.loaders.dmloader.DMLoader;
import com.ibm.tadfdc.data.loaders.kbloader.KBLoader;
import com.ibm.tadfdc.data.loaders.systemploader.SystemPDataLoader;
import com.ibm.tadfdc.framework.CapacityPlannerComponentFactory;
import com.ibm.tadfdc.framework.ComponentManager;
import com.ibm.tadfdc.sizing.IComputeUsage;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ConfigServlet extends HttpServlet {

    private static final long serialVersionUID = 1L; // making compiler happy!
    public static final String DATE_FORMAT_NOW = "yyyyMMddHHmmss";
    /**
     * One logger, named "Analytics", is shared by every instance and request; the methods below
     * also write progress to standard output.
     */
    private static TADfDCLogger m_logger = TADfDCLogger.getLogger( "Analytics" );

    public ConfigServlet() {
    }

    /**
     * This method serves the POST requests.It basically parses the POST request and sends the after parsing the request data
     * from the individual UI components to the appropriate methods of the respective components and return JSON formatted
     * data to the UI as response.
     *
     * @param request the HttpServletRequest object
     * @param response the response from the server
     */
    @Override
    protected void doPost( HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException {
        // Runs before any path is examined, so every POST route goes through the same header
        // check.
        ServletUtil.checkRequestHeader(request);

        String pathInfo = request.getPathInfo();
        // A request to the servlet root has no path info, so an empty string stands in and matches
        // none of the routes below; such a request gets an empty response body.
        if (pathInfo == null) pathInfo = "";
        boolean status = false;
        JSONObject resultJson = new JSONObject();
        JSONObject statusJson = new JSONObject();
        // The upload directory is "tempdir" inside the deployed application's real path, and it is
        // prepared on every POST, including routes that never use it.
        String contextPath = getServletContext().getRealPath("");
        System.out.println("Directory name -- real context path " + contextPath);
        contextPath = contextPath + File.separator + "tempdir";
        System.out.println("upload or download tempDir ---> " + contextPath);
        System.out.println("Check if the directory exist or not ");
        if (!(new File(contextPath)).exists()) {
            // mkdir creates only the last directory of the path, and its result is only printed,
            // so processing continues whether or not creation worked.
            boolean bFolderCreate = new File(contextPath).mkdir();
            System.out.println("Folder Created " + bFolderCreate);
        }
        System.out.println("PathInfo : " + pathInfo);

        if (pathInfo.equalsIgnoreCase("/runkbloader")) {
            System.out.println("Running KBLoader");

            // Each of these parameters acts as a switch: a file part is saved only when its
            // matching parameter is non-null, and its value is used only to name the file in the
            // upload failure message.
            final String serverCatalogCSV = request.getParameter("serverCatalogCSV");
            final String rulesCSV = request.getParameter("rulesCSV");
            final String benchmarkCSV = request.getParameter("benchmarkCSV");
            final String customBenchmarkCSV = request.getParameter("customBenchmarkCSV");
            final String voCSV = request.getParameter("voCSV");


            System.out.println("serverCatalogCSV to be uploaded : " + serverCatalogCSV);
            System.out.println("rulesCSV to be uploaded : " + rulesCSV);
            System.out.println("benchmarkCSV to be uploaded : " + benchmarkCSV);
            System.out.println("customBenchmarkCSV to be uploaded : " + customBenchmarkCSV);
            System.out.println("voCSV to be uploaded : " + voCSV);

            String dirName = contextPath;

            System.out.println("### Directory Name :: " + dirName);

            m_logger.debug(ConfigServlet.class, "### Sync the call");

            // The servlet instance is shared across requests and every upload writes the same
            // fixed file names into the one tempdir, so this lock keeps a second upload from
            // overwriting or deleting files while a KBLoader run is still reading them.
            synchronized (this) {

                // Check that we have a file upload request
                if (ServletFileUpload.isMultipartContent(request)) {

                    // The streaming iterator API is used here, so each part is read straight from
                    // the request; an item's stream must be consumed before iter.next() is called,
                    // because advancing moves past that part's data.
                    ServletFileUpload parser = new ServletFileUpload(
                            new DiskFileItemFactory());

                    // Only logs progress; pContentLength is -1 when the request does not declare
                    // its total length, which selects the shorter message.
                    ProgressListener progressListener = new ProgressListener() {

                        public void update(long pBytesRead,
                                long pContentLength, int pItems) {
                            System.out
                            .println("We are currently reading item "
                                    + pItems);
                            if (pContentLength == -1) {
                                System.out.println("So far, " + pBytesRead
                                        + " bytes have been read.");
                            } else {
                                System.out.println("So far, " + pBytesRead
                                        + " of " + pContentLength
                                        + " bytes have been read.");
                            }
                        }
                    };

                    parser.setProgressListener(progressListener);

                    List<String> argList = new ArrayList<String>();
                    // KBLoader arguments start with the fixed flags "-s" and "-load", followed by
                    // one absolute path for each CSV that was saved.
                    argList.add("-s");

                    argList.add("-load");

                    String fileBeingUploaded = null;
                    // Starts true and is cleared only by a parse failure; the loader runs only
                    // while it is still true.
                    boolean uploadedAll = true;
                    try {
                        System.out.println("Parsing the Request for uploading CSV ");
                        FileItemIterator iter = parser.getItemIterator(request);
                        System.out.println("#### parsing successful without error");
                        while (iter.hasNext()) {
                            FileItemStream item = iter.next();

                            System.out.println("### fieldname " + item.getFieldName());

                            // Plain form fields are ignored; only file parts whose field name,
                            // compared without case, is one of the five known inputs are written,
                            // and any other file part is skipped.
                            if (!item.isFormField()) {

                                // Paths are appended in the order the parts arrive, not in a fixed
                                // order; for example, if uploadFileInput2 comes before
                                // uploadFileInput1, the arguments are -s -load .../RuleDim.csv
                                // .../SERVER_MODEL_CATALOG.csv.
                                if (serverCatalogCSV != null && item.getFieldName().equalsIgnoreCase("uploadFileInput1")) {
                                    fileBeingUploaded = serverCatalogCSV;
                                    ServletUtil.writeStreamToFile(item.openStream(), "SERVER_MODEL_CATALOG.csv", contextPath);
                                    argList.add(dirName + File.separator + "SERVER_MODEL_CATALOG.csv");
                                }

                                if (rulesCSV != null && item.getFieldName().equalsIgnoreCase("uploadFileInput2")) {
                                    fileBeingUploaded = rulesCSV;
                                    ServletUtil.writeStreamToFile(item.openStream(), "RuleDim.csv", contextPath);
                                    argList.add(dirName + File.separator + "RuleDim.csv");
                                }

                                if (benchmarkCSV != null && item.getFieldName().equalsIgnoreCase("uploadFileInput3")) {
                                    fileBeingUploaded = benchmarkCSV;
                                    ServletUtil.writeStreamToFile(item.openStream(), "USER_DEFINED_BENCHMARK.csv", contextPath);
                                    argList.add(dirName + File.separator + "USER_DEFINED_BENCHMARK.csv");
                                }

                                if (customBenchmarkCSV != null && item.getFieldName().equalsIgnoreCase("uploadFileInput5")) {
                                    fileBeingUploaded = customBenchmarkCSV;
                                    ServletUtil.writeStreamToFile(item.openStream(), "CUSTOM_USER_DEFINED_BENCHMARK.csv", contextPath);
                                    argList.add(dirName + File.separator + "CUSTOM_USER_DEFINED_BENCHMARK.csv");
                                }

                                if (voCSV != null && item.getFieldName().equalsIgnoreCase("uploadFileInput4")) {
                                    fileBeingUploaded = voCSV;
                                    // Field numbers and file names do not run in step:
                                    // uploadFileInput4 maps to VIRTUALIZATION_OVERHEAD.csv and
                                    // uploadFileInput5 maps to CUSTOM_USER_DEFINED_BENCHMARK.csv.
                                    ServletUtil.writeStreamToFile(item.openStream(), "VIRTUALIZATION_OVERHEAD.csv", contextPath);
                                    argList.add(dirName + File.separator + "VIRTUALIZATION_OVERHEAD.csv");
                                }

                            }

                        }
                    } catch (FileUploadException e) {
                        // fileBeingUploaded holds the parameter value of the last part that was
                        // matched before the failure, or null if the failure came before any
                        // match.
                        uploadedAll = false;
                        try {
                            m_logger.error("error while parsing the file ");
                            statusJson.put("status", "failure");
                            statusJson.put("message", "CTGCP0136E" + fileBeingUploaded);
                        } catch (JSONException je) {
                        }
                    }

                    // Halt execution of kbloader if one or more files fail to upload properly
                    if (uploadedAll) {
                        String[] args = argList.toArray(new String[0]);
                        int returnValue = 0;
                        try {

                            // main_int returns a status code: -1 and 1 are both reported as
                            // failure with different message keys, 0 as success, and any other
                            // value leaves statusJson without a status or message.
                            returnValue = KBLoader.main_int(args);

                            System.out.println("### loader status :: " + returnValue);
                            if (returnValue == -1) {
                                System.out.println("#### kbloader failed....................");

                                statusJson.put("status", "failure");
                                statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0137E"));

                            } else if (returnValue == 1) {
                                statusJson.put("status", "failure");
                                statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0138E"));


                            } else if (returnValue == 0) {
                                statusJson.put("status", "success");
                                statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0139E"));

                            }

                        } catch (Exception e) {
                            // When the loader throws, the cleanup calls below still remove the
                            // written CSV files from tempdir.
                            System.err.println("### error file importing KB data :: " + e.getLocalizedMessage());
                            e.printStackTrace();
                            try {
                                statusJson.put("status", "failure");
                                statusJson.put("message", AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0137E"));

                            } catch (JSONException je) {
                            }
                        }
                    }

                    // Remove the uploaded CSV files from the temp directory

                    ServletUtil.cleanup(dirName, ".csv", "SERVER_MODEL_CATALOG.csv");
                    // Cleanup runs after a parse failure, after any loader result and after a
                    // loader exception alike, so the fixed-name files never carry over into the
                    // next upload.
                    ServletUtil.cleanup(dirName, ".csv", "RuleDim.csv");
                    ServletUtil.cleanup(dirName, ".csv", "USER_DEFINED_BENCHMARK.csv");
                    ServletUtil.cleanup(dirName, ".csv", "CUSTOM_USER_DEFINED_BENCHMARK.csv");
                    ServletUtil.cleanup(dirName, ".csv", "VIRTUALIZATION_OVERHEAD.csv");
                }
            } // sync end

            try {
                resultJson.put("result", statusJson);
            } catch (JSONException e) {
            }

            // Unlike the other POST routes, which print the JSON object directly, the upload route
            // sends its result through this ServletUtil helper.
            String sbResponse = ServletUtil.createUploadResponseFromJson(resultJson);
            response.getWriter().print(sbResponse);

        } else if (pathInfo.equalsIgnoreCase("/runsystemploader") || pathInfo.equalsIgnoreCase("/runconfigdataloader") || pathInfo.equalsIgnoreCase("/rundmloader")) {

            Map<String, Object> inputMap = new HashMap<String, Object>();
            String isSelective = request.getParameter("selective");
            m_logger.debug(ConfigServlet.class, "selective parameter is " + isSelective);
            // selective must be "true" or "false" in any letter case; anything else, including a
            // missing parameter, ends the request with a ServletException before the POST body is
            // read.
            if (null == isSelective || (!isSelective.equalsIgnoreCase("true") && !isSelective.equalsIgnoreCase("false"))) {
                m_logger.error(ConfigServlet.class, "Either isSelective is null or incorrect value : " + isSelective);
                throw new ServletException();
            }
            // The loader manager receives the flag as the original string, not as a boolean, so
            // its case is kept as sent.
            inputMap.put("selective", isSelective);

            // Read the load type
            String loadType = null;
            // Read the POST body as JSON
            String postParams = ServletUtil.getPostData(request);
            JSONObject loaderParams = null;
            try {
                // A body that is not valid JSON leaves loaderParams and loadType null, and the
                // load type check below then rejects the request before the loader runs.
                loaderParams = new JSONObject(postParams);
                if (loaderParams != null) {
                    loadType = (String) loaderParams.get("loadType");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            m_logger.debug(ConfigServlet.class, "load type " + loadType);
            // Only "-incremental" and "-full", compared without case, are accepted, so a missing
            // key, bad JSON or any other value ends the request here with a ServletException.
            if (loadType == null || (!loadType.equalsIgnoreCase("-incremental") && !loadType.equalsIgnoreCase("-full"))) {
                m_logger.error(ConfigServlet.class, "Error while reading loadtype value : " + loadType);
                throw new ServletException();
            }
            inputMap.put("loaderParams", loaderParams);
            // Finished reading the load type

            String message = null;
            int returnValue = -1;
            boolean loaderPartSuccess = false;
            // This single-element parameter array fills the placeholders of every localized
            // message on this route, unless an error handler below replaces it.
            Object[] params = new String[] {"Configuration data loader"};
            String m_msgResource = "TADFDCMessages";
            TADfDCMessageUtil msgUtil = null;
            try {
                msgUtil = new TADfDCMessageUtil(m_msgResource, request.getLocale());
                ComponentManager cm = new ComponentManager();
                // The loader manager is looked up by the component name "loadermanager", and start
                // returns -1, 0 or 1, which the switch below turns into a status.
                AbstractLoaderManager lm = (AbstractLoaderManager)cm.getComponent("loadermanager");
                returnValue = lm.start(inputMap);

                // Refresh human readable model for WLE
                if(request.getContextPath().equalsIgnoreCase("/AnalyticsWebUIPower")) {
                    // The WLE human-readable model is refreshed only when the application is
                    // deployed under the /AnalyticsWebUIPower context path, and this happens
                    // before the return value is checked, so it also runs after a failed load.
                    WLEModelCatalog.getInstance();
                    WLEModelCatalog.updatePSHumanReadableModel();
                }

                switch (returnValue) {
                case -1:
                    statusJson.put("status", "failure");
                    message = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0135E",params);
                    break;
                // Case 1 deliberately has no break: it sets the partial-success flag and falls
                // into case 0, so both cases share the cache re-initialisation and differ only in
                // the message key and status.
                case 1:
                    loaderPartSuccess = true;
                case 0:

                    if(loaderPartSuccess) {
                        message = AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0000W", params);
                        statusJson.put("status", "partial_success");
                    }
                    else {
                        message = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0006I", params);
                        statusJson.put("status", "success");
                    }
                    // Initialize the cache again

                    try {
                        // The loader has already run at this point. "-incremental" re-initialises
                        // from the loader's session timestamp and "-full" re-initialises
                        // everything. A missing or other loadType is rejected with
                        // ServletException before the loader runs.
                        if (loadType != null && loadType.equalsIgnoreCase("-incremental")) {
                            // The incremental path re-initialises from the timestamp TADFDCLoader
                            // recorded for its session, so it depends on lm.start having just run
                            // in this request.
                            System.out.println("## timestamp :: " + TADFDCLoader.getSessionTimeStamp());
                            Initializer.initialize(TADFDCLoader.getSessionTimeStamp());
                        } else if (loadType != null && loadType.equalsIgnoreCase("-full")) {
                            Initializer.initialize();
                        } else {

                            m_logger.error(ConfigServlet.class, "Error while reading loadtype value : " + loadType);
                            throw new ServletException();
                        }
                        // Give a success message here.
                        message = message + "\n" + AnalyticsInternationalization.displayValue(request.getLocale(),
                                "CTGCP0007I", params);
                    } catch (TADfDCBusinessLogicException e) {
                        // A re-initialisation failure downgrades even a full success to
                        // partial_success, because the data was loaded but the caches were not
                        // rebuilt.
                        statusJson.put("status", "partial_success");
                        // Give a failure message here
                        message = message + "\n" + AnalyticsInternationalization.displayValue(request.getLocale(),
                                "CTGCP0177E", params);
                    }

                    break;
                }
                // Placed after the switch so that any return value other than -1, 0 or 1 still
                // stores the message, which is then still null, with no status.
                statusJson.put("message", message);
                resultJson.put("result", statusJson);
            } catch(TADfDCConfigurationException e) {
                // The message starts from the generic loader failure text; when the exception
                // carries a non-empty error code, a space and that code's text from the
                // TADFDCMessages bundle are appended.
                message = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0135E",params);
                if (e.getErrorCode() != null && !e.getErrorCode().equals("")) {
                    message += " ";
                    Map<String, Object> errorData = e.getData();
                    // params is cleared before the lookup, so an exception without data, or
                    // without "messageParams", formats its code's message with no arguments
                    // instead of the loader-name array.
                    params = null;
                    if (errorData != null) {
                        params = (Object[]) errorData.get("messageParams");
                    }
                    String localizedErrorMessage = msgUtil.getMessage(e.getErrorCode(), params);
                    // When the bundle has no text for the code, the exception's own message is
                    // appended instead.
                    if (localizedErrorMessage != null) {
                        message += localizedErrorMessage;
                    } else {
                        message += e.getMessage();
                    }
                }
                try {

                    statusJson.put("status", "failure");
                    statusJson.put("message", message);
                    resultJson.put("result", statusJson);

                } catch (JSONException je) {

                }
            } catch (TADfDCApiException e) {
                // Handled the same way as the configuration exception above: the base failure
                // text, then the localized text for the error code, or the raw exception message
                // when none is found.
                message = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0135E", params);
                if (e.getErrorCode() != null && !e.getErrorCode().equals("")) {
                    message += " ";
                    Map<String, Object> errorData = e.getData();
                    params = null;
                    if (errorData != null) {
                        params = (Object[]) errorData.get("messageParams");
                    }
                    String localizedErrorMessage = msgUtil.getMessage(e.getErrorCode(), params);
                    if (localizedErrorMessage != null) {
                        message += localizedErrorMessage;
                    } else {
                        message += e.getMessage();
                    }
                }
                try {
                    statusJson.put("status", "failure");
                    statusJson.put("message", message);
                    resultJson.put("result", statusJson);

                } catch (JSONException je) {
                }
            } catch (JSONException e) {
                // A JSON failure while building the response replaces any partly built status with
                // a generic failure and its own message key.
                try {
                    statusJson.put("status", "failure");
                    statusJson.put("message",
                            AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0176E"));
                    resultJson.put("result", statusJson);
                } catch (JSONException je) {

                }

            }
            response.getWriter().print(resultJson);
        }

        else if (pathInfo.equalsIgnoreCase("/SavePreferences")) {
            // Both times come from request parameters, pass through getSecureString, lose every
            // "T" (String.replace removes all occurrences) and get "0000" appended; for example
            // "abcTde" becomes "abcde0000".
            String start_time = ServletUtil.getSecureString(request.getParameter("start_time"));
            String end_time = ServletUtil.getSecureString(request.getParameter("end_time"));
            start_time = start_time.replace("T", "");
            end_time = end_time.replace("T", "");

            start_time += "0000";
            end_time += "0000";

            String statusMsg = "";
            try {
                IComputeUsage cu = new CapacityPlannerComponentFactory().getComputeUsage();
                cu.setTime(start_time, end_time);
                // status is set only after setTime returns, so an API exception leaves it false,
                // and statusMsg becomes the localized text of the exception message.
                status = true;

            } catch (TADfDCApiException e) {
                status = false;
                statusMsg = AnalyticsInternationalization.displayValue(e.getMessage());
            }

            try {
                if (status) {
                    statusJson.put("status", "success");
                } else {
                    statusJson.put("status", "failure");
                }
                // On success the message is the empty string, so the UI always receives a message
                // key.
                statusJson.put("message", statusMsg);
                resultJson.put("result", statusJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            response.getWriter().print(resultJson);
        }
    }

    /**
     * This method serves the GET requests.It basically parses the GET request and returns data from the correponding components
     * and sends it back to the UI.
     *
     * @param request the HttpServletRequest object
     * @param response the response from the server
     */
    @Override
    protected void doGet( HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException {
        // Same header check and path handling as doPost; an unmatched GET path also gets an empty
        // body.
        ServletUtil.checkRequestHeader(request);

        String pathInfo = request.getPathInfo();
        if (pathInfo == null) pathInfo = "";
        JSONObject resultJson = new JSONObject();
        JSONObject statusJson = new JSONObject();
        System.out.println("PathInfo : " + pathInfo);

        if (pathInfo.equalsIgnoreCase("/loadTimeSettings")) {
            // Selects the row whose USERNAME and COMPONENT_NAME are both NULL, that is, the entry
            // not tied to any user or component.
            StringBuffer strQuery = new StringBuffer();
            strQuery.append("SELECT ").append("START_TIME").append(",").append("END_TIME");
            strQuery.append(" FROM ").append("CFG_USER_CONFIGURATION").append(" WHERE ").append("USERNAME").append(" IS NULL AND ");
            strQuery.append("COMPONENT_NAME").append(" IS NULL");

            DMResultSet dmRs = null;
            try {
                IDMAccess dma = DMAccessImpl.getInstance();
                dmRs = dma.executeQueryGetResultSet(strQuery.toString());
                ResultSet rs = dmRs.getResultSet();
                String start_time = null;
                String end_time = null;
                // Only the first matching row is read; with no row both values stay null and are
                // still written under startTime and endTime.
                if (rs != null && rs.next()) {
                    String startTimestamp = rs.getString("START_TIME");
                    System.out.println("### startTimestamp : " + startTimestamp);
                    String endTimestamp = rs.getString("END_TIME");
                    System.out.println("### endTimestamp : " + endTimestamp);
                    start_time = startTimestamp;
                    end_time = endTimestamp;
                }
                System.out.println("start_time " + start_time + " end_time " + end_time);
                // On success the response is a flat object with startTime and endTime, with no
                // result or status wrapper as the POST routes use.
                resultJson.put("startTime", start_time);
                resultJson.put("endTime", end_time);
                System.out.println(resultJson.toString());
                response.getWriter().print(resultJson);
            } catch (Exception e) {
                Locale locale = request.getLocale();
                // Any failure, including a database error, gives HTTP 500 with a localized
                // plain-text message rather than JSON.
                response.setStatus(500);
                response.getWriter().print(AnalyticsInternationalization.displayValue(locale, "CTGCP0124E"));
                System.err.println("Error while fetching start and end date from database");
                e.printStackTrace();
            } finally {
                if (dmRs != null) {
                    // Closed in finally so the result set is released on both the success and the
                    // error path.
                    dmRs.close();
                }
            }
        } else if (pathInfo.equalsIgnoreCase("/getsystemploaderentities")) {
            try {
                // The loader is created per request under the name "SystemPLoader", and the same
                // name fills the message placeholders through params.
                ITADFDCLoader loader = new SystemPDataLoader("SystemPLoader");
                String[] result = loader.getAllEntities("MANAGED_SYSTEM");
                resultJson =  new JSONObject();
                String powervmMessage = "";
                String sLoaderName = "SystemPLoader";
                String params[] = {sLoaderName};

                resultJson.put("type", "MANAGED_SYSTEM");
                // Three outcomes: a non-empty array becomes an "items" list, a null result gives
                // one message key, and an empty array gives another; the "type" member is set in
                // every case.
                if (result != null && result.length > 0) {
                    JSONArray entities = new JSONArray(Arrays.asList(result));
                    resultJson.put("items", entities);
                } else if(result == null) {
                    powervmMessage = AnalyticsInternationalization.displayValue(request.getLocale(),"CTGCP0163E", params);
                    resultJson.put("message", powervmMessage);
                } else if (result.length == 0) {
                    powervmMessage = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0164E",
                            params);
                    resultJson.put("message", powervmMessage);
                }
            } catch(TADfDCApiException e) {
                resultJson  = ServletUtil.createJSONErrorResponse(request.getLocale(), e);

            } catch (TADfDCConfigurationException e) {
                resultJson  = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
            } catch (Exception e) {
                try {
                    // Exceptions without a message get a fixed English failure under "result";
                    // those with a message go through the shared localized error builder, as the
                    // two typed exceptions above do.
                    if (e.getMessage() == null) {
                        statusJson.put("status", "failure");
                        statusJson.put("message", "Internal error occured");
                        resultJson.put("result", statusJson);

                    } else {
                        resultJson  = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
                    }
                } catch (Exception je) {
                }
            }
            response.getWriter().print(resultJson);
        } else if (pathInfo.equalsIgnoreCase("/getvmwareloaderentities")) {
            try {
                // Mirrors the system-P entity route, but uses a DMLoader named "DMLoader" and asks
                // for PHYSICAL_SERVER entities.
                ITADFDCLoader loader = new DMLoader("DMLoader");
                String[] result = loader.getAllEntities("PHYSICAL_SERVER");

                String message = "";
                String m_msgResource = "TADFDCMessages";
                new TADfDCMessageUtil(m_msgResource, request.getLocale());
                String sLoaderName = "DMLoader";
                String params[] = {sLoaderName};

                resultJson =  new JSONObject();
                resultJson.put("type", "PHYSICAL_SERVER");
                // Same three-way result as the system-P route: an items list, a message for a null
                // result, or a different message for an empty array.
                if (result != null && result.length > 0) {
                    JSONArray entities = new JSONArray(Arrays.asList(result));
                    resultJson.put("items", entities);
                } else if (result == null) {
                    message = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0163E", params);
                    resultJson.put("message", message);
                } else if (result.length == 0) {
                    message = AnalyticsInternationalization.displayValue(request.getLocale(), "CTGCP0164E", params);
                    resultJson.put("message", message);
                }
            } catch (TADfDCApiException e) {
                resultJson  = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
            } catch (TADfDCConfigurationException e) {
                resultJson  = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
            } catch (Exception e) {
                try {
                    // If the loader fails before resultJson is replaced inside the try, the
                    // generic failure goes into the empty object created at the start of doGet.
                    if (e.getMessage() == null) {
                        statusJson.put("status", "failure");
                        statusJson.put("message", "Internal error occured");
                        resultJson.put("result", statusJson);

                    } else {
                        resultJson  = ServletUtil.createJSONErrorResponse(request.getLocale(), e);
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
            response.getWriter().print(resultJson);
        }
    }
}
