/*
 * Turns lists of String arrays into JSON objects, mostly as a "rows" array. Each static method
 * builds a fresh object per call, and the methods share no state.
 */
package com.ibm.sunset.analytics.server.affinity.configuration;

import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class JSONHandler {

	
	@SuppressWarnings("unchecked")
	public static final JSONObject writeCateogriesDataToJson(final List<String[]> result) throws JSONException {
		JSONArray jsonRows = new JSONArray();
		for (String[] arr : result) {
			for (int i = 0; i < arr.length; i++) {
				jsonRows.add(arr[i]);
			}
		}
		JSONObject json = new JSONObject();
		json.put("rows", jsonRows);
		return json;

	}
	
	
	@SuppressWarnings("unchecked")
	public static final JSONObject writeConfigDataToJson(final List<String[]> result) throws JSONException {
		
		JSONArray jsonRows = new JSONArray();
		int id=0;
		for (String[] arr : result) 
		{
			JSONObject aJsonObj = new JSONObject();
			// Ids count from 0 in list order.
			aJsonObj.put("id", id++);
			aJsonObj.put("configType", arr[0]);
			aJsonObj.put("configCtgry", arr[1]);
			aJsonObj.put("configAttrb", arr[2]);
			// new Boolean(String) is true only for "true" ignoring case, and false otherwise, null
			// included.
			aJsonObj.put("configIsFiltered", new Boolean (arr[3]));
			aJsonObj.put("configColor", arr[4]);
			aJsonObj.put("configTagType", arr[5]);
			aJsonObj.put("configCtgryDN", arr[6]);
			jsonRows.add(aJsonObj);
		}
		JSONObject json = new JSONObject();
		json.put("rows", jsonRows);
		return json;
	}
	
	@SuppressWarnings("unchecked")
	public static final JSONObject writeIsDisabledDataToJson(final List<String[]> result) throws JSONException {
		
		JSONObject json = new JSONObject();
		for (String[] arr : result) 
		{
			// Puts arr[0] as the key and the flag parsed from arr[1] as its value.
			json.put(arr[0], new Boolean (arr[1]));
		}
		
		return json;
	}
	
	@SuppressWarnings("unchecked")
	public static final JSONObject writeFilterFieldDataToJson(final List<String[]> result) throws JSONException {
		
		JSONArray jsonRows = new JSONArray();
		for (String[] arr : result) 
		{
			// Keeps only the first element of each array.
			jsonRows.add(arr[0]);
		}
		JSONObject json = new JSONObject();
		json.put("rows", jsonRows);
		
		return json;
	}
	
	
}
