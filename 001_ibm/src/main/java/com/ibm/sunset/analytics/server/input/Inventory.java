/*
 * Describes one inventoried server by key, name, number, vendor, model, core count, CPU frequency,
 * cache, memory, date and chassis, filled by one of two constructors and written out by toJSON.
 * The full constructor and setModelType pass the model name through the same pattern, so stored
 * model types share one spacing rule. Equality and hashing depend only on the inventory key.
 */
package com.ibm.sunset.analytics.server.input;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Inventory {
	private long inventoryPrimaryKey;
	private String name;
	private int number;
	private String vendor;
	private int cache;
	private String modelType;
	private int numCores;
	private float cpuFreq;
	private String chassis;
	private long memory;
	private String date;
	/**
	 * Sets only number and name; the key stays 0 and the other fields null or zero, so any two
	 * instances built this way are equal.
	 */
	public Inventory(int n, String x) {
		this.number = n;
		this.name = x;
	}

	public Inventory(int n, long key,String name, String vendor, String modelname, int cores, float freq, int cache, long memory, String date,String chassis) {
		this.number = n;
		this.inventoryPrimaryKey=key;
		this.vendor=vendor;
		
		// Matches one or more non-digits, then digits, then anything; the first digit run is then
		// padded with spaces, so "ab12c" becomes "ab 12 c", while "12ab", which starts with a
		// digit, and "abc", which has none, are kept unchanged.
		Pattern p = Pattern.compile("([^0-9])+([0-9])+(.)*");
		Matcher matcher = p.matcher(modelname);
		if(matcher.matches()){
		this.modelType = modelname.replaceFirst("[0-9]+", " $0 ");
		}
		else{
			this.modelType=modelname;
		}
		
		this.numCores = cores;
		this.cpuFreq = freq;
		this.cache = cache;
		this.date=date;
		this.name=name;
		this.chassis=chassis;
		this.memory=memory;
	}
	
	public long getInventoryKey(){
		return this.inventoryPrimaryKey;
	}
	public String getModelType(){
		return this.modelType;
	}
	
	/**
	 * Applies the same pattern and padding as the full constructor, so a model type set here is
	 * spaced the same way.
	 */
	public void setModelType(String modelType){
		Pattern p = Pattern.compile("([^0-9])+([0-9])+(.)*");
		Matcher matcher = p.matcher(modelType);
		if(matcher.matches()){
		this.modelType = modelType.replaceFirst("[0-9]+", " $0 ");
		}
		else{
			this.modelType=modelType;
		}
	}

	public int getCores() {
		return this.numCores;
	}

	public String getVendor() {
		return this.vendor;
	}

	public float getFreq() {
		return this.cpuFreq;
	}

	public int getCache() {
		return this.cache;
	}

	public int getNumber() {
		return this.number;
	}

	public String getName() {
		return this.name;
	}
	public String getChassis(){
		return this.chassis;
	}
	public long getMemory(){
		return this.memory;
	}
	public void setName(String x) {
		this.name = x;
	}

	public void setNumber(int n) {
		this.number = n;
	}

	@Override
	public boolean equals(Object obj) {
		Inventory other = (Inventory) obj;
		if (this.inventoryPrimaryKey != other.inventoryPrimaryKey) {
			return false;
		}
		
		return true;
	}

	/**
	 * Keeps only the low 32 bits of the key; equal keys still give equal codes, as equals
	 * requires.
	 */
	@Override
	public int hashCode() {
		return (int) this.inventoryPrimaryKey;
	}
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("number",number);
		json.put("name",name);
		json.put("vendor",vendor);
		json.put("modelType",modelType);
		json.put("num_cores",numCores);
		json.put("cpu_freq",cpuFreq);
		json.put("cache",cache);
		json.put("memory",memory);
		json.put("date",date);
		json.put("chassis", chassis);
		json.put("inventoryPrimaryKey",inventoryPrimaryKey);
		return json;
	}
}
