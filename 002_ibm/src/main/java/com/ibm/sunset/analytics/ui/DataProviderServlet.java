/*
 * Answers GET requests with the selectable values for one column of one view, taken from
 * DataProvider and returned as {"data":[{"idValue":...,"displayValue":...},...]}. The view_id and
 * col_id parameters, compared case-insensitively, decide which DataProvider list is fetched. A
 * combination that matches no branch returns an empty data array. The VIOS columns return a nested
 * form in which each displayValue is itself an array. Any exception produces a plain-text message
 * instead of JSON.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.analytics.dataprovider.Data;
import com.ibm.sunset.analytics.dataprovider.DataProvider;
import com.ibm.sunset.analytics.ui.common.ServletUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * Keeps no state between requests; each branch builds its own DataProvider.
 */
public class DataProviderServlet extends HttpServlet   {

    // Keys
    static final String PARAM_COL_ID = "col_id";
    /**
     * Both parameters are read directly from the request, without passing through
     * ServletUtil.getSecureString.
     */
    static final String PARAM_VIEW = "view_id";
    static final String KEY_ID_VALUE = "idValue";
    /**
     * Together with idValue, this is the pair of keys every returned item carries.
     */
    static final String KEY_DISPLAY_VALUE = "displayValue";
    
    
    /**
     * The top-level key under which the item array is always placed.
     */
    static final String KEY_DATA = "data";
    
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ServletUtil.checkRequestHeader(req);
        // If view_id or col_id is missing, the equalsIgnoreCase calls below throw inside the try,
        // and the client gets the plain-text error.
        String viewId = req.getParameter(PARAM_VIEW);
        String colName = req.getParameter(PARAM_COL_ID);
        JSONObject topJSON = new JSONObject();
        JSONArray jsonDataArray = new JSONArray();
        
        try {
            // These two views share the same column value lists.
            if(viewId.equalsIgnoreCase("inv_virtualMachines") || viewId.equalsIgnoreCase("vios_partitions")) {
                
                if(colName.equalsIgnoreCase("PS_HOST_NAME")) {
                    
                    DataProvider dp = new DataProvider();
                    List<Data> resultList = dp.getPhysicalServerData();
                    for(Data data : resultList) {
                        JSONObject json = new JSONObject();
                        json.put(KEY_ID_VALUE, data.getId());
                        json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                        jsonDataArray.put(json);
                    }
                    
                } else if(colName.equalsIgnoreCase("STORAGE_PROTECTION")) {
                    
                    DataProvider dp = new DataProvider();
                    List<Data> resultList = dp.getStorageProtectionValues();
                    for(Data data : resultList) {
                        JSONObject json = new JSONObject();
                        json.put(KEY_ID_VALUE, data.getId());
                        json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                        jsonDataArray.put(json);
                    }
                    
                } else if(colName.equalsIgnoreCase("SHARED_MODE")) {
                    
                    DataProvider dp = new DataProvider();
                    List<Data> resultList = dp.getSharedModeList();
                    for(Data data : resultList) {
                        JSONObject json = new JSONObject();
                        json.put(KEY_ID_VALUE, data.getId());
                        json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                        jsonDataArray.put(json);
                    }
                    
                } else if(colName.equalsIgnoreCase("CAPPED_MODE")) {
                    
                    DataProvider dp = new DataProvider();
                    List<Data> resultList = dp.getCappedModeList();
                    for(Data data : resultList) {
                        JSONObject json = new JSONObject();
                        json.put(KEY_ID_VALUE, data.getId());
                        json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                        jsonDataArray.put(json);
                    }
                } else if(colName.equalsIgnoreCase("OPERATING_SYSTEM_NAME")) {
                    
                    DataProvider dp = new DataProvider();
                    List<Data> resultList = dp.getOSNameAndVersionList();
                    for(Data data : resultList) {
                        JSONObject json = new JSONObject();
                        json.put(KEY_ID_VALUE, data.getId());
                        json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                        // The id is split on "-": "AIX-7.1" adds osname "AIX" and version "7.1".
                        // "Red-Hat-8" splits into three parts, so only idValue and displayValue
                        // are sent.
                        String osNameAndVersion =  data.getId();
                        if (osNameAndVersion!=null){
                            String[] array_osNameAndVersion = osNameAndVersion.split("-");
                            if (array_osNameAndVersion.length == 2){
                                json.put("osname", array_osNameAndVersion[0]);
                                json.put("version", array_osNameAndVersion[1]);
                            }
                        }
                        jsonDataArray.put(json);
                    }
                }
                else if(colName.equalsIgnoreCase("VIOS_STORAGE_NAME") || colName.equalsIgnoreCase("VIOS_NETWORK_NAME")) {
                    /*
                     * Result format: one entry per physical server, whose
                     * displayValue holds the list of its VIOS entries.
                     *
                        [{
                            idValue: 'ps1',
                            displayValue: [{
                                idValue: 'vios1',
                                displayValue: 'vios1'
                            }, {
                                idValue: 'vios2',
                                displayValue: 'xyz1_VIOS'
                            }]
                        }, {
                            idValue: 'ps2',
                            displayValue: [{
                                idValue: 'vios3',
                                displayValue: 'vios3'
                            }, {
                                idValue: 'vios4',
                                displayValue: 'vios4'
                            }]
                        }];
                     */
                    
                    DataProvider dp = new DataProvider();
                    // Maps each physical server id to its VIOS entries; the order of the output
                    // follows the iteration order of the returned map.
                    Map<String, List<Data>> map = dp.getPhysicalServerViosList();
                    Set<String> keySet = map.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        List<Data> values = map.get(key);
                        JSONObject physJSON = new JSONObject();
                        JSONArray viosArray = new JSONArray();
                        for (Iterator viosIterator = values.iterator(); viosIterator.hasNext();) {
                            JSONObject json = new JSONObject();
                            Data data = (Data)viosIterator.next();
                            json.put(KEY_ID_VALUE, data.getId());
                            json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                            // add and put both append the item to the array here.
                            viosArray.add(json);
                            
                        }
                        System.out.println("## vios :: "+viosArray);
                        physJSON.put(KEY_ID_VALUE, key);
                        // Unlike the other branches, displayValue here holds an array of VIOS
                        // items instead of a string.
                        physJSON.put(KEY_DISPLAY_VALUE, viosArray);
                        jsonDataArray.put(physJSON);
                    }
                }
                
            } else if(viewId.equalsIgnoreCase("utl_virtualMachines")) {
                // The four utilization-type columns share one value list.
                if(colName.equalsIgnoreCase("CPU_UTIL_TYPE") || colName.equalsIgnoreCase("MEM_UTIL_TYPE")
                        || colName.equalsIgnoreCase("DISK_UTIL_TYPE") || colName.equalsIgnoreCase("NETWORK_UTIL_TYPE")) {
                    
                    DataProvider dp = new DataProvider();
                    List<Data> resultList = dp.getUtilTypeList();
                    for(Data data : resultList) {
                        JSONObject json = new JSONObject();
                        json.put(KEY_ID_VALUE, data.getId());
                        json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                        jsonDataArray.put(json);
                    }
                    
                } else if(colName.equalsIgnoreCase("CPU_VAR") || colName.equalsIgnoreCase("MEM_VAR")
                        || colName.equalsIgnoreCase("DISK_VAR") || colName.equalsIgnoreCase("NETWORK_VAR")) {
                    
                    DataProvider dp = new DataProvider();
                    List<Data> resultList = dp.getUtilVarList();
                    for(Data data : resultList) {
                        JSONObject json = new JSONObject();
                        json.put(KEY_ID_VALUE, data.getId());
                        json.put(KEY_DISPLAY_VALUE, data.getDisplayValue());
                        jsonDataArray.put(json);
                    }
                } 
            }
            
            // The array is wrapped even when empty, giving {"data":[]}.
            topJSON.put(KEY_DATA, jsonDataArray);
            resp.getWriter().print(topJSON);
        } 
        catch (Exception e) {
            // Every exception, including one from DataProvider or JSON building, ends here, and
            // the client gets plain text instead of JSON.
            resp.getWriter().print("Error while executing data provider.");
        }
    }
}
