/*
 * Holds an application's name and version in public fields, treats two instances as equal when
 * both fields match ignoring case, and writes them to a JSON object under appName and appVersion.
 */
package com.ibm.sunset.analytics.server.input;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Application {
	public Application(String name, String version) {
		this.appName = name;
		this.appVersion = version;
	}
	public String appName;
	public String appVersion;
	public boolean equals(Application app2){
		if(this.appName.equalsIgnoreCase(app2.appName) && this.appVersion.equalsIgnoreCase(app2.appVersion)){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Sums the two lengths, e.g. "App" and "1.0" give 6; equalsIgnoreCase only matches strings of
	 * equal length, so equal instances share this value.
	 */
	public int hashcode(){
		return appName.length() + appVersion.length();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Application && equals((Application) obj);
	}

	@Override
	public int hashCode() {
		return hashcode();
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appName", appName);
		json.put("appVersion", appVersion);
		return json;
	}
}
