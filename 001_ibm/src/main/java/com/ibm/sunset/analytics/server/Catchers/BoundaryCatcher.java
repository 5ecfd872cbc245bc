package com.ibm.sunset.analytics.server.Catchers;

import com.ibm.sunset.analytics.server.rules.Rules;
import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.TADfDCConfigurationException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects each server's Boundary values into a set and numbers the distinct sets. Id 0 is always
 * "No Boundary".
 */
public class BoundaryCatcher extends Catcher {
	
	public static final String DependentPathBoundary = "Boundary";
	public static final String NoBoundary = "No Boundary";
	public static final int NoBoundaryNumber = 0;
	
	// each boundary is an arraylist of strings, giving us the actual boundary
	// the number, i.e. the node attribute, is the number of its ID
	// boundary 0 is defined by the NoBoundary string
	public ArrayList<ArrayList<String>> allBoundaries = new ArrayList<ArrayList<String>>();
	
	// constructor
	public BoundaryCatcher() throws TADfDCApiException {
		// make the 0 element into the "No Boundary" arraylist
		ArrayList<String> temp = new ArrayList<String>();
		temp.add(NoBoundary);
		// Index 0 is reserved so that NoBoundaryNumber resolves to this list. Found sets get ids
		// from 1.
		allBoundaries.add(temp);
	}
	
	// utility function to determine if two arraylist<string> elements have the same values in some order
	private boolean arrayListHasSameElements(ArrayList<String> A, ArrayList<String> B){
		// Compares ignoring order and case, and checks membership only. So [a, a, b] and [a, b, b]
		// count as equal.
		boolean hasSameElements = true;
		boolean foundMatch = false;
		
		// everything in A is in B, and both have same number of elements
		
		// not the same size
		if(A.size() != B.size()){
			return false;
		}
		
		// now go through each element and check to see if the element in A is in some position in B
		for(int i = 0; i < A.size() && hasSameElements; i++){
			foundMatch = false;
			for(int j = 0; j < B.size() && !foundMatch; j++){
				if(A.get(i).equalsIgnoreCase(B.get(j))){
					foundMatch = true;
				}
			}
			
			// if this element of A is not in B, return false
			if(!foundMatch){
				hasSameElements = false;
			}
		}
		
		return hasSameElements;
	}
	
	// utility function to get the boundary ID
	private int getBoundaryID(ArrayList<String> newBoundary){
		int id = -1;
		int numBoundary = allBoundaries.size();
		
		// first check the existing boundaries
		// iterate
		for(int i = 0; i < numBoundary && id == -1; i++){
			if(arrayListHasSameElements(allBoundaries.get(i), newBoundary)){
				id = i;
			}
		}
		
		// else add
		if(id == -1){
			allBoundaries.add(newBoundary);
			// A new set gets the old size as its id. With "No Boundary" plus one set already
			// stored, the next new set gets 2.
			id = numBoundary;
		}
		
		return id;
	}
	
	@Override
	public Hashtable<String, ArrayList<String[]>> execute() throws TADfDCApiException {

		m_logger.debug(BoundaryCatcher.class, "__BEGIN BoundaryCatcher.Execute __");
		
		Hashtable<String, ArrayList<String[]>> result = new Hashtable<String, ArrayList<String[]>>();
		Hashtable<String, ArrayList<String[]>> h = null;

		Rules r;
		try {
			r = new Rules();
			// Rule type 9 here is the same one main passes to writeResultInDB.
			h = r.getAllServers(Boundary_Rule);
			
		} catch (TADfDCConfigurationException e) {
			m_logger.error(BoundaryCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
			throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
			
		} catch (TADfDCApiException e) {
			m_logger.error(BoundaryCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
			throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
		}
		
		
		
		
		String hashKey = "";
		ArrayList<String[]> hashValue = null;
		ArrayList<String> boundary = null;

		
		try 
		{
			// each value holds rows of Boundary, EQ, <boundary value>
			// or a single NO_RULE_MATCH
		
			// need to add servers otherwise default servers to Boundary = "No Boundary"
			addMissingServers(h, "ANL_PLACEMENT_SET_V");
			
			Enumeration<String> e = h.keys();
			while(e.hasMoreElements()) {
				hashKey = e.nextElement();
				hashValue = h.get(hashKey);
				
				// check for no rule match first 
				// if none of the rules matched for this given node
				if(hashValue != null && hashValue.get(0) != null && hashValue.get(0).length == 1){
					// if no rule matched
					if(hashValue.get(0)[0].equals("NO_RULE_MATCH")){
						// must make the string = 0 for boundary ID
						hashValue = new ArrayList<String[]>();
						String[] value = new String[1];
						// Produces "Boundary 0 ([No Boundary])".
						value[0] = DependentPathBoundary + " " + NoBoundaryNumber + " " + "(" + allBoundaries.get(NoBoundaryNumber) + ")";
						hashValue.add(value);
						result.put(hashKey, hashValue);
					}
				}
				
				// else write out boundary + ID, similar to capacity
				else	
				{
					// If no row is valid this stays empty. An empty set still gets its own id,
					// written as "Boundary N ([])".
					boundary = new ArrayList<String>();
	
					for(int i = 0; i < hashValue.size(); i++){
						String[] values = hashValue.get(i); // values[2] is the boundary value
						
						// Rows whose length is not a multiple of three are ignored without a
						// warning. Only the first three elements are read.
						if((values.length%3)==0)
						{
							// Boundary, EQ, PM
							if(values[0].equalsIgnoreCase(DependentPathBoundary) && values[1].equalsIgnoreCase("EQ")){
								boundary.add(values[2]);
							}
							else
							{
								m_logger.warn("Invalid keywords used."); // keywords wrong
							}
						}
					}
					
					// make a new hashValue
					hashValue = new ArrayList<String[]>();
					// make a new array of length 1, all we need is the ID
					hashValue.add(new String[]{DependentPathBoundary + " " + getBoundaryID(boundary) + " " + "(" + boundary + ")"});
					
					// add to result
					result.put(hashKey, hashValue);
				}
				
				// A single-element row other than NO_RULE_MATCH reaches here. The server then gets
				// an empty list and a warning.
				if(!result.containsKey(hashKey)){
					// do not write the value that was previously here because it is malformed
					hashValue = new ArrayList<String[]>();
					result.put(hashKey, hashValue);
					// All rules for this nodetype don't contain the proper attributes
					m_logger.warn(BoundaryCatcher.class, "BoundaryCatcher.Execute() : " + "Malformed dependent for server " + hashKey);
				}
			}
		}
		
		catch (TADfDCApiException e) {
			m_logger.error(BoundaryCatcher.class, AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
			throw new TADfDCApiException("CTGCP0086E", AnalyticsInternationalization.displayValue("CTGCP0086E"), e);
		}

		m_logger.debug(BoundaryCatcher.class, "__END BoundaryCatcher.Execute__");
		
		return result;
	}

	@Override
	public void writeResultInDB(Hashtable<String, ArrayList<String[]>> h,
			int ruleType) throws TADfDCApiException {

		m_logger.debug(BoundaryCatcher.class, "__BEGIN BoundaryCatcher.writeResultInDB __");
		// Earlier results for this rule type are cleared before the base class writes.
		clearResult(ruleType);
		super.writeResultInDB(h, ruleType);
		m_logger.debug(BoundaryCatcher.class, "__END BoundaryCatcher.writeResultInDB__");

	}


	
	/**
	 * standalone for debugging purpose 
	 */
	public static void main(String []argv) throws Exception {
		Hashtable<String, ArrayList<String[]>> h = new Hashtable<String, ArrayList<String[]>>();
		int ruleType = Boundary_Rule;
		
		BoundaryCatcher m = new BoundaryCatcher();
		// Clears before execute as well, so this run starts with no results stored for rule type
		// 9.
		m.clearResult(ruleType);

		h = m.execute();
		Enumeration<String> e = h.keys();
		while(e.hasMoreElements()) {
			String server = e.nextElement();
			System.out.println( server + " : " + h.get(server) );
		}
		System.out.println();
		for(int i=0;i<m.allBoundaries.size();i++)
		{
			System.out.println(m.allBoundaries.get(i));
		}
		m.writeResultInDB(h, ruleType);
	}

}
