/*
 * Merges an older properties file into a newer one and writes the result to a third file. The new
 * file drives the output: it is reread line by line, comment lines are copied unchanged, and each
 * key line is rewritten as key=value, using the old file's value when that is non-empty and the
 * new file's value otherwise. Both files are also loaded as whole Properties tables so that any
 * key can be looked up during the line pass. The UI variant then makes a second pass over the old
 * file and appends the old keys that the new file lacks; main picks the variant from the fourth
 * argument.
 */
package com.ibm.tivoli.powervm.util;

import com.ibm.tivoli.cpdash.util.PropertiesDifference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**Compare difference between the new property file and old property file*/

public class PropertiesDifferenceP {

	/**This method passes agrs from command line
	 * @param args
	 */
	
	 public static void main(String[] args) {

		 // At least four positional arguments are expected: the old (backup) file, the new file,
		 // the output file and the type. With fewer, the array access throws
		 // ArrayIndexOutOfBoundsException, and extra arguments are ignored.
		 String backupFilePath = args[0];
		 String newFilePath = args[1];
		 String tempFilePath = args[2];
		 String propertyFileType = args[3];
		 

		/**Calls Compare function and  extract  difference of two property files*/

		PropertiesDifferenceP editfiles=new PropertiesDifferenceP();
		
		// The match is case-sensitive, so only exactly "UI" or "Other" starts a merge. Anything
		// else just prints a message and creates no output file.
		if(propertyFileType.equals("UI"))
		{
			editfiles.editUIPropertiesFile(backupFilePath, newFilePath,tempFilePath);

		}
		else if(propertyFileType.equals("Other"))
		{
			// Unlike the UI merge, this one drops keys that exist only in the old file.
			editfiles.editOtherPropertiesFile(backupFilePath, newFilePath,tempFilePath);
					
		}
		else
			System.out.println("Enter valid propertyfile type.");
		
	 }
	
	  

    /**
     * Comparing property and update the property file to same as new property file 
     * It basically merge changes from the oldfile entered by customer to the new file
     * @param backupFilePath,newFilePath,tempFilePath
     */
    public void editOtherPropertiesFile(String backupFilePath,String newFilePath, String tempFilePath) {
        // Both tables are filled once and used only for lookups. The order and layout of the
        // output come from rereading the new file line by line below.
        Properties propertiesOld = new Properties();
        Properties propertiesNew = new Properties();
       
        File fileOld = new File(backupFilePath);
        File fileNew = new File(newFilePath);
        File tempFile = new File(tempFilePath); 
           

        
        try {
        	
         propertiesOld.load(new FileInputStream(fileOld));
         // The new file is opened again for readerNew, because Properties.load keeps neither line
         // order nor comments.
         propertiesNew.load(new FileInputStream(fileNew));
        
         // FileOutputStream creates or truncates the output file here, after both inputs have
         // loaded.
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile)));
         
      
         BufferedReader readerNew = new BufferedReader(new InputStreamReader(new DataInputStream(
				new FileInputStream(fileNew)))); 
          
          String valueNew = null;
         
          String valueOld = null;
         
          String propertyName = null;
          
          
          // readPropertyLine returns null at end of input, which ends the pass.
          while((propertyName=PropertiesDifference.readPropertyLine(readerNew))!= null){
		      	   
        	  valueNew=null;
          	  valueOld=null;
          	
          	  // Only lines whose first non-blank character is '#' count as comments here; they are
          	  // written out as read.
          	  if(!propertyName.trim().startsWith("#"))
          	  {
                	propertyName=PropertiesDifference.keyOf(propertyName);
              	
              	   	// Values come from the loaded tables, not from the line itself. So if a key
              	   	// repeats in a file, every occurrence gets the single value Properties kept
              	   	// for it, the last one loaded.
              	   	valueOld= propertiesOld.getProperty(propertyName);
            	  	valueNew= propertiesNew.getProperty(propertyName);
            	  	
            	  	// The old value wins unless it is missing or empty. Example: old has port=8080
            	  	// and new has port=9090, so the output is port=8080; if old has "port=" with
            	  	// nothing after it, the output is port=9090.
            	  	if(valueOld==null || valueOld.equals(""))
            	  	{
            	  		// A blank or whitespace-only line gives an empty key and is kept as an
            	  		// empty line.
            	  		if(propertyName.equals(""))
            	  			writer.append("\n");
            	  		else
            	  		{
            	  	
            	  	     // escape gets true for the key and false for the value, so the two sides
            	  	     // can be escaped differently before they are joined with '='.
            	  	     writer.append(PropertiesDifference.escape(propertyName, true) + "=" + PropertiesDifference.escape(valueNew, false));
            	  	     writer.append("\n");
            	  		}
            	  	}  
            	  	else
            		{
            	  		   
            	  	     writer.append(PropertiesDifference.escape(propertyName, true) + "=" + PropertiesDifference.escape(valueOld, false));
            	  	     writer.append("\n");
            		}
            	  	
          	  }
          	  
          	  else
          	  {
          		writer.append(propertyName);
          		writer.append("\n");
         	  }
            
          }
          
          // Flushing pushes the buffered text into the output file before the method returns.
          writer.flush();
         
          }
      	  catch (FileNotFoundException e) {
              // Errors are only printed. A missing input file stops the merge at load, before the
              // output file is opened, and the method still returns normally.
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          }
          
      }
    
    
    
    /**
     * Comparing property and update the property file to same as new property file
     * It basically merge changes from the oldfile entered by customer to the new file
     * @param backupFilePath,newFilePath,tempFilePath
     */
    public void editUIPropertiesFile(String backupFilePath,String newFilePath, String tempFilePath) {
        Properties propertiesOld = new Properties();
        Properties propertiesNew = new Properties();
       
        File fileOld = new File(backupFilePath);
        File fileNew = new File(newFilePath);
        File tempFile = new File(tempFilePath); 
           
        try {
        
        	   propertiesOld.load(new FileInputStream(fileOld));
               propertiesNew.load(new FileInputStream(fileNew));
             
               BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile))); 
               
               BufferedReader readerNew = new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(fileNew))));
               // Only this variant needs readerOld, for the second pass that finds keys absent
               // from the new file.
               BufferedReader readerOld = new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(fileOld))));
               
               String valueNew = null;
               
               String valueOld = null;
               
               String propertyName = null;
              /*write all the Properties from New property File, keeping old values where set*/ 
              while((propertyName=PropertiesDifference.readPropertyLine(readerNew))!= null){
    	      	   
            	  valueNew=null;
              	  valueOld=null;
              	  
              	  if(!propertyName.trim().startsWith("#"))
              	  {
                    	propertyName=PropertiesDifference.keyOf(propertyName);
                  	
                  	   	valueOld= propertiesOld.getProperty(propertyName);
                	  	valueNew= propertiesNew.getProperty(propertyName);
                	  	
                	  	if(valueOld==null || valueOld.equals(""))
                	  	{
                	  		if(propertyName.equals(""))
                	  			writer.append("\n");
                	  		else
                	  		{
                	  	
                	  	     writer.append(PropertiesDifference.escape(propertyName, true) + "=" + PropertiesDifference.escape(valueNew, false));
                	  	     writer.append("\n");
                	  		}
                	  	}  
                	  	else
                		{
                	  		   
                	  	     writer.append(PropertiesDifference.escape(propertyName, true) + "=" + PropertiesDifference.escape(valueOld, false));
                	  	     writer.append("\n");
                		}
                	  	
              	  }
              	  
              	  else
              	  {
              		writer.append(propertyName);
              		writer.append("\n");
             	  }
                
              }      
              	  /*only retain the properties from old file which are not
              	   * present in the new file*/        
                  while((propertyName=PropertiesDifference.readPropertyLine(readerOld))!= null){
        	       	  // In this pass, old-file comments and blank lines are skipped rather than
        	       	  // copied.
        	       	  valueNew=null;
                  	  valueOld=null;
                  	
                  	  if(!propertyName.trim().startsWith("#"))
                  	  {
                        	propertyName=PropertiesDifference.keyOf(propertyName);
                      	
                      	   	valueOld= propertiesOld.getProperty(propertyName);
                    	  	valueNew= propertiesNew.getProperty(propertyName);
                    	  	
                    	  	// A key is appended only when the new file has no entry for it at all;
                    	  	// a key present there with an empty value counts as present. Example:
                    	  	// old has extra=5 and new lacks extra, so extra=5 is added after every
                    	  	// new-file line. A key repeated in the old file is appended once per
                    	  	// occurrence.
                    	  	if(valueNew==null && !propertyName.equals(""))
                    	  	{
                    	  		writer.append(PropertiesDifference.escape(propertyName, true) + "=" + PropertiesDifference.escape(valueOld, false));
                    	  		writer.append("\n");                 	  		
                    	  	}     
                     }
                  }
               writer.flush();
              
        }catch (FileNotFoundException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          }  
    
    }

}
