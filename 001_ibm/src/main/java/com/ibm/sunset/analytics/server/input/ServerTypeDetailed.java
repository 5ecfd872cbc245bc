/*
 * Records a catalog server type by full type name, model, vendor, release date, processor figures,
 * capacity, dimensions, power and heat limits, and chassis and blade data. Each field is set by
 * the constructor and has its own getter and setter, and toJSON writes all of them to one JSON
 * object. equals and hashCode identify a type by model, vendor, core count, frequency and, in
 * equals only, cache, ignoring case in the text fields, so two entries that differ only in
 * capacity, size or power compare equal.
 */
package com.ibm.sunset.analytics.server.input;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ServerTypeDetailed {
	private String serverTypeComplete;
	private String modelName;
	private String vendor;
	private String releaseDate;
	private int numCores;
	private float frequency;
	private int cache;
	private float capacity;
	private int height;
	private int depth;
	private int width;
	private float maxPower;
	private int powerModelType;
	private boolean isChassis;
	private int numBlades;
	private String family;
	private String processorDetails;
	private int processorChips;
	private int uvalues;
	private long maxHeatBtu;

	/**
	 * Arguments are positional and their order differs from the field order: capacity is third,
	 * power model type eighth, vendor ninth, and frequency comes before cores, so callers must
	 * follow this list exactly.
	 */
	public ServerTypeDetailed(String serverTypeComplete, String modelName, float cap,
			int height, int depth, int width, float maxPower, int pmodelType,String vendor,
			float freq, int cores, int cache,String releaseDate,boolean isChassis,int numBlades,String family,String processorDetails,int processorChips,
			int uvalues,long maxHeatBtu) {
		this.serverTypeComplete = serverTypeComplete;
		this.capacity = cap;
		this.height = height;
		this.depth = depth;
		this.width = width;
		this.maxPower = maxPower;
		this.powerModelType = pmodelType;
		this.modelName = modelName;
		this.vendor = vendor;
		this.releaseDate = releaseDate;
		this.frequency = freq;
		this.cache = cache;
		this.numCores = cores;
		this.isChassis= isChassis;
		this.numBlades=numBlades;
		this.family=family;
		this.processorDetails=processorDetails;
		this.processorChips=processorChips;
		this.uvalues=uvalues;
		this.maxHeatBtu=maxHeatBtu;
	}

	public String getServerTypeComplete() {
		return this.serverTypeComplete;
	}

	public void setServerTypeComplete(String type) {
		this.serverTypeComplete = type;
	}

	public float getCapacity() {
		return this.capacity;
	}

	public void setCapacity(float capacity) {
		this.capacity = capacity;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDepth() {
		return this.depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public float getMaxPower() {
		return this.maxPower;
	}

	public void setMaxPower(float maxPower) {
		this.maxPower = maxPower;
	}

	public int getPowerModelType() {
		return this.powerModelType;
	}

	public void setPowerModelType(int powerModelType) {
		this.powerModelType = powerModelType;
	}
	public String getModelName(){
		return this.modelName;
	}
	public void setModelName(String modelname){
		this.modelName=modelname;
	}
	
	public String getVendor(){
		return this.vendor;
	}
	public void setVendor(String vendorName){
		this.vendor=vendorName;
	}
	
	public String getReleaseDate(){
		return this.releaseDate;
	}
	public void setReleaseDate(String rdate){
		this.releaseDate = rdate;
	}
	public float getFrequency(){
		return this.frequency;
	}
	public void setFrequency(float freq) {
		this.frequency=freq;
	}
	
	public int getCache(){
		return this.cache;
	}
	public void setCache(int cache){
		this.cache=cache;
	}
	public int getCores(){
		return this.numCores;
	}
	public void setCores(int cores){
		this.numCores=cores;
	}
	public boolean isChassis() {
		return isChassis;
	}

	/**
	 * The flag's only setter; it is spelt setisChasis, so callers must use that exact name.
	 */
	public void setisChasis(boolean chasis) {
		isChassis = chasis;
	}

	public int getNumBlades() {
		return numBlades;
	}

	public void setNumBlades(int nblades) {
		this.numBlades = nblades;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getProcessordetails() {
		return processorDetails;
	}

	public void setProcessordetails(String proc) {
		this.processorDetails = proc;
	}

	public int getProcessorchips() {
		return processorChips;
	}

	public void setProcessorchips(int chips) {
		this.processorChips = chips;
	}
	
	public int getUValues(){
		return uvalues;
	}
	public void setUValues(int uval){
		this.uvalues=uval;
	}
	public long getMaxHeatBTU(){
		return maxHeatBtu;
	}
	public void setMaxHeatBTU(long maxheat){
		this.maxHeatBtu=maxheat;
	}

	@Override
	public boolean equals(Object obj) {
		// Expects obj to be a ServerTypeDetailed, since the cast throws ClassCastException for any
		// other type; it then compares model and vendor ignoring case and cache, frequency and
		// cores exactly, returning false at the first mismatch.
		ServerTypeDetailed other = (ServerTypeDetailed) obj;
		if (!this.modelName.equalsIgnoreCase(other.modelName)) {
			return false;
		}
	
		if (this.cache != other.cache) {
			return false;
		}
		if (this.frequency != other.frequency) {
			return false;
		}
		if (this.numCores != other.numCores) {
			return false;
		}
		if (!this.vendor.equalsIgnoreCase(other.vendor)) {
			return false;
		}
		return true;
	}

	/**
	 * Sums the case-folded characters of vendor, model, core count and frequency text. Cache, which equals
	 * also checks, is left out. For vendor "A", model "B", 2 cores and 1.5, the text is "AB21.5"
	 * and the sum is 393. Any reordering of the same characters gives the same value.
	 */
	@Override
	public int hashCode() {
		int code=0;
		// Float.toString renders the frequency, e.g. 2.4f as "2.4", so equal floats give equal
		// text and so equal sums.
		String hash= this.vendor.concat(this.modelName).concat(Integer.toString(this.numCores)).concat(Float.toString(this.frequency));
		for(int i=0;i<hash.length();i++){
			// Mapping each character through upper and then lower case lets a vendor and model
			// that differ only in case, which equals accepts, add up to the same value.
			code+=Character.toLowerCase(Character.toUpperCase(hash.charAt(i)));
		}
		return code;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// Some values are read through getters and some straight from fields; both give the stored
		// value, since the getters only return it.
		json.put("capacity", getCapacity());
		json.put("height", getHeight());
		json.put("depth", getDepth());
		json.put("width", getWidth());
		json.put("maxPower", getMaxPower());
		json.put("powerModelType", getPowerModelType());
		json.put("serverTypeComplete", serverTypeComplete);
		json.put("modelName", modelName);
		json.put("frequency", frequency);
		json.put("numCores", numCores);
		json.put("cache", cache);
		// The vendor key starts with a capital V, unlike every other key, so readers of this JSON
		// must use that exact spelling.
		json.put("Vendor", vendor);
		json.put("releaseDate", releaseDate);
		json.put("isChassis", isChassis);
		json.put("numBlades", numBlades);
		json.put("family", family);
		json.put("processorDetails", processorDetails);
		json.put("processorChips", processorChips);
		json.put("uvalues", uvalues);
		json.put("maxHeatBtu", maxHeatBtu);
		return json;
	}
}
