/*
 * Command-line tool that downloads a CSV of processor benchmark results from the URL given as the
 * first argument. It writes a benchmark CSV to the working directory, and also a server catalog
 * CSV when the second argument is -server_cat. main reads the whole response with getResponseData,
 * splits it into lines and skips the first line. It splits each remaining line into fields with
 * parse, which copes with quoted fields that contain commas. Rows are deduplicated by processor
 * name, chip count and core count, using a map that keeps the last benchmark written for each key.
 */
package com.ibm.tadfdc.tools;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IBMArchitectureStringBuilder {    	

	/**
	 * Three alternatives are tried in order: a quoted field (which may contain commas) with an
	 * optional trailing comma, a run of non-comma characters with an optional trailing comma, or a
	 * lone comma for an empty field. The pattern is compiled once in the constructor, so changing
	 * this public field afterwards has no effect on parse.
	 */
	public String CSV_PATTERN = "\"([^\"]+?)\",?|([^,]+),?|,";
	private Pattern csvRE;
	
    public static void main(String[] args)
    {
    	IBMArchitectureStringBuilder obj = new IBMArchitectureStringBuilder();
 
    	BufferedWriter out = null;
    	BufferedWriter sCatWriter = null;
    	FileWriter fstream = null;
    	FileWriter serverCatalog = null;
    	URLConnection ucon = null;
    	boolean genServerCatalog = false;
    	try { 
    		// A missing first argument throws ArrayIndexOutOfBoundsException, which the generic
    		// catch below reports.
    		String sURL = args[0];
    		sURL = sURL.trim();
            System.out.println("Connecting to "+sURL); 
            URL url = new URL(sURL); 
            ucon=url.openConnection(); 
            
            System.out.println("Connectied to "+sURL); 
            System.out.println("Retrieving contents from "+sURL);
            String csvContents = obj.getResponseData(ucon);
            
            System.out.println("Retrieved contents from the URL"); 
           
            String fileName = "./USER_DEFINED_BENCHMARK.csv";
            
            // Splits on newline only; the loop below starts at index 1, so the first line is never
            // written.
            String [] commaSeperatedLine = csvContents.split("\n");
            System.out.println("No of records in the downloaded csv are "+commaSeperatedLine.length);
            
            fstream = new FileWriter(fileName);
            out = new BufferedWriter(fstream);
            
            // Only exactly two arguments with the second equal to -server_cat turn the catalog on.
            if(args.length==2){
            	if(args[1].trim().equals("-server_cat")){
            		genServerCatalog=true;
            	}
            }
            
            if(genServerCatalog){
            	serverCatalog =  new FileWriter("./N_SERVER_CATALOG.csv");
            	sCatWriter = new BufferedWriter(serverCatalog);
            }
            
            String sProcessorName = "";
            String sHardwareChips = "";
            String sHardwareCores = "";
            Float fCpuBenchMarkCapacity = 0.0f;
            Integer iBenchMarkValue = 0;
            String sProcessorSpeed = "";
            HashSet<String> processorNames = new HashSet<String>();
            HashMap<String, String> processorNameBenchMarkMap = new HashMap<String, String>();
            
            String sUniqueEntry = "";
            String sCpuBenchmarkValue = "";
            String sExistingBenchmarkValue  = ""; 
            // Field positions used: 1 vendor, 2 model, 3 cores, 4 chips, 7 architecture, 8 speed,
            // 20 operating system, 22 compiler, 25 benchmark. A row that is too short or has an
            // unparsable number throws and ends the whole run through the generic catch.
            for(int i=1;i<commaSeperatedLine.length;i++){
            	List<String> li = obj.parse(commaSeperatedLine[i]);
            	
            	// An empty vendor or model field parses as null and is treated as an empty string.
            	String vendor = li.get(1);
            	if(vendor == null) vendor = "";
            	// Commas become spaces, then each pair of spaces becomes one, e.g. "A, B" becomes
            	// "A  B" and then "A B".
            	vendor =vendor.replaceAll(",", " ");
            	vendor =vendor.replaceAll("  ", " ");
            	String model=li.get(2);
            	if(model == null) model = "";
            	model =model.replaceAll(",", " ");
            	model =model.replaceAll("  ", " ");
            	sProcessorName = vendor + " " + model;
            	
            	String procArch = li.get(7);
            	// For this vendor, the speed field is divided by 1000 and rounded to two places,
            	// e.g. 3550 gives "3.55GHz". A name ending in ")" gets it inside the parenthesis,
            	// e.g. "X (Y)" becomes "X (Y 3.55GHz)"; any other name has it appended with no
            	// space.
            	if(sProcessorName.contains("IBM Corporation") && !sProcessorName.contains("GHz") ){
            	 	Float fSpeed = Float.parseFloat(li.get(8))/1000;
            		fSpeed = obj.round(fSpeed,2);
            	 	sProcessorSpeed = fSpeed.toString()+"GHz";
            	 	if(sProcessorName.endsWith(")")) {
            	 		sProcessorName = sProcessorName.substring(0,sProcessorName.length()-1) + " "+ sProcessorSpeed +")";
            	 	}
            	 	else {
            	 		sProcessorName = sProcessorName + sProcessorSpeed ;
            	 	}
            	}            	
            	
            	
            	sHardwareChips = li.get(4);
            	sHardwareCores = li.get(3);
            
            	
            	// The benchmark is scaled by 1000 and truncated to an int, e.g. "12.5" gives
            	// 12500; rows that come out as 0, such as values below 0.001, are skipped.
            	fCpuBenchMarkCapacity =Float.parseFloat(li.get(25))*1000;
            	iBenchMarkValue = fCpuBenchMarkCapacity.intValue();
            	if(iBenchMarkValue != 0){
            		
            		// Incase processor name has comma
            		sProcessorName = sProcessorName.replaceAll(",", "");
            		// Commas were just removed from the name so that it occupies a single column
            		// when written out.
            		sUniqueEntry = sProcessorName + "~" + sHardwareChips + "~" + sHardwareCores;
            		sCpuBenchmarkValue = Integer.toString(iBenchMarkValue);
            		
            		if(processorNameBenchMarkMap.containsKey(sUniqueEntry)){            			
            			sExistingBenchmarkValue = processorNameBenchMarkMap.get(sUniqueEntry);
            			System.out.println("Existing benchmark value is "+sExistingBenchmarkValue +" and new one is "+ sCpuBenchmarkValue);
            			// A repeated key with the same benchmark is dropped. With a different
            			// benchmark the row is still written, but the name gets the first two
            			// whitespace-separated words of the OS and compiler fields joined by
            			// underscores, e.g. "Os A" and "Cc B" give name_Os_A_Cc_B. The map then
            			// holds the newer value.
            			if(!sCpuBenchmarkValue.equals(sExistingBenchmarkValue)){
            				String os=li.get(20);
            				String[] osSubs=os.split("\\s");
            				if(osSubs.length>=2) os=osSubs[0]+"_"+osSubs[1];
            				String compiler=li.get(22);
            				String[] compSubs=compiler.split("\\s");
            				if(compSubs.length>=2) compiler=compSubs[0]+"_"+compSubs[1];
            				
            				
            				sProcessorName = sProcessorName + "_" + os + "_"+ compiler;
            				
            				processorNameBenchMarkMap.put(sUniqueEntry, sCpuBenchmarkValue);
            				// Benchmark row layout: vendor in column 1, name in 4, chips in 6,
            				// cores in 7, benchmark in 8 and model in 19, with all other columns
            				// empty.
            				out.write(","+vendor+",,,"+sProcessorName+",,"+sHardwareChips+","+sHardwareCores+","+sCpuBenchmarkValue+",,,,,,,,,,,"+model  );
            				out.write("\n");
            				if(genServerCatalog){
	            				if(vendor.contains("IBM")) vendor="IBM";
	            				// Catalog row: vendor in column 2, model in 3, architecture in 4
	            				// and cores in 7; a vendor containing the short token is written
	            				// as just that token.
	            				sCatWriter.write(",,"+vendor+ "," + model + ","+ procArch + ",,," + sHardwareCores);
	            				sCatWriter.write("\n");
	            			}
            			}
            			
            		}
            		else{
            				            			
            			processorNameBenchMarkMap.put(sUniqueEntry, sCpuBenchmarkValue);
            			out.write(","+vendor+",,,"+sProcessorName+",,"+sHardwareChips+","+sHardwareCores+","+sCpuBenchmarkValue+",,,,,,,,,,,"+model  );
            			out.write("\n");
            			if(genServerCatalog){
            				if(vendor.contains("IBM")) vendor="IBM";
            				sCatWriter.write(",,"+vendor+ "," + model + ","+ procArch + ",,," + sHardwareCores);
            				sCatWriter.write("\n");
            			}
            			
            		}
            	}
            }
                 
        } 
    	
    	catch (IOException e) { 
            System.out.println("Please check if the URL is correct or check the internet connection "); 
            e.printStackTrace();
        } 
    	catch(Exception e){
    		System.out.println("Error during processing ....");
    		e.printStackTrace();
    		
    	}
    	
    	finally{
    		// Writers are closed even after an error, so rows written before a failure are flushed
    		// to the files.
    		try {
				if(out!=null)
				out.close();
				if(fstream!=null)
				fstream.close();
				if(genServerCatalog){
					if(sCatWriter!=null)
						sCatWriter.close();
					if(serverCatalog!=null)
						serverCatalog.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * <p>
     * Get the response content in the form of string
     * </p>
     * 
     * @param conn
     * @return String 
     * @throws Exception
     */
    private  String getResponseData(URLConnection conn) throws Exception {
        
		// Reads the whole body into memory one character at a time, then closes both the reader
		// and the stream; System.gc is only a request to the JVM.
		StringBuffer sb = new StringBuffer();
		String data = "";
		InputStream is = conn.getInputStream();
		int ch;

		// The content is decoded as UTF-8, so multi-byte characters become single chars.
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		while ((ch = reader.read()) != -1) {
			sb.append((char) ch);
		}

		data = sb.toString();
		reader.close();
		is.close();
		is = null;
		sb = null;
		System.gc();
		return data;
}
    public IBMArchitectureStringBuilder(){
    	 csvRE = Pattern.compile(CSV_PATTERN);
    }
  //  String.split(",") is not working as expected because some items also contains comma within quotes
    public List<String> parse(String line){
        // Each match yields one field with its trailing comma and surrounding quotes removed, and
        // empty fields become null, e.g. a,"b,c",,d gives [a, b,c, null, d].
        List<String> list = new ArrayList<String>();
        Matcher m = csvRE.matcher(line);
        while (m.find()) {
            String match = m.group();
            if (match == null)
                break;
            if (match.endsWith(",")) { // trim off last ,
                match = match.substring(0, match.length() - 1);
            }
            if (match.startsWith("\"")) { // trim off "
                match = match.substring(1, match.length() - 1);
            }
            if (match.length() == 0)
                match = null;
            list.add(match);
        }
        return list;
   }
    /**
     * Rounds half up to rPl decimal places by scaling, e.g. round(3.549f, 2): 354.9 rounds to 355,
     * giving 3.55. Float precision can leave the result slightly off the exact decimal value.
     */
    public float round(float rVal, int rPl) {
    	  float p = (float) Math.pow(10, rPl);
    	  rVal = rVal * p;
    	  float tmp = Math.round(rVal);
    	  return tmp / p;
    }
}
