package com.ibm.tivoli.cpdash.util;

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
import java.io.StringReader;
import java.util.Properties;

public class PropertiesDifference {

	public static void main(String[] args) {
		String backupFilePath = args[0];
		String newFilePath = args[1];
		String tempFilePath =args[2];
		String propertyFileType= args[3];
		
		PropertiesDifference editfiles= new PropertiesDifference();
		
		if(propertyFileType.equals("UI"))
		{
			editfiles.editUIPropertiesFile(backupFilePath, newFilePath, tempFilePath);
		}
		else if(propertyFileType.equals("Other")){
			editfiles.editOtherPropertiesFile(backupFilePath,newFilePath,tempFilePath);
		}
		else
		{
			System.out.println("Enter valid propertyfile type.");
		}
	}
	
	/*
	 * This method edits properties files other than the UI properties file.
	 * if property is present in old properties file with a value then it takes value from old file and put in new file.
	 * if is commented then retains in new file.
	 * otherwise takes the value from new file.
	 */

	public void editOtherPropertiesFile(String backupFilePath, String newFilePath, String tempFilePath) {
		Properties propertiesOld=new Properties();
		Properties propertiesNew=new Properties();
		File fileOld= new File(backupFilePath);
		File fileNew= new File(newFilePath);
		File tempFile= new File(tempFilePath);
		try {
			propertiesOld.load(new FileInputStream(fileOld));
			propertiesNew.load(new FileInputStream(fileNew));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile)));
			BufferedReader readerNew=new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(fileNew))));
			String valueNew=null,valueOld=null,propertyName=null;
			while((propertyName=readPropertyLine(readerNew))!=null)
			{
				valueNew=null;
				valueOld=null;
				if(!propertyName.trim().startsWith("#"))
				{
					propertyName=keyOf(propertyName);
					valueOld=propertiesOld.getProperty(propertyName);
					valueNew= propertiesNew.getProperty(propertyName);
					if(valueOld!=null && !(valueOld.equals(""))){
						writer.append(escape(propertyName, true)+"="+escape(valueOld, false));
						writer.append("\n");
					}
					else{
						if(propertyName.equals("")){
							writer.append("\n");
						}
						else{
						writer.append(escape(propertyName, true)+"="+escape(valueNew, false));
						writer.append("\n");
						}
					}
				}
				else
				{
					writer.append(propertyName);
					writer.append("\n");
				}
			}
			writer.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/*
	 * This method is for the UI properties file.
	 * if property is present in old properties file with a value then it takes value from old file and put in new file.
	 * if is commented then retains in new file.
	 * if not present property in new properties file then adds at end of file.
	 */

	public void editUIPropertiesFile(String backupFilePath, String newFilePath, String tempFilePath) {
		Properties propertiesOld=new Properties();
		Properties propertiesNew=new Properties();
		File fileOld= new File(backupFilePath);
		File fileNew= new File(newFilePath);
		File tempFile= new File(tempFilePath);
		try {
			propertiesOld.load(new FileInputStream(fileOld));
			propertiesNew.load(new FileInputStream(fileNew));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile)));
			BufferedReader readerNew=new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(fileNew))));
			BufferedReader readerOld=new BufferedReader(new InputStreamReader(new DataInputStream(new FileInputStream(fileOld))));

			String valueNew=null,valueOld=null,propertyName=null;

			while((propertyName=readPropertyLine(readerNew))!=null)
			{
				valueNew=null;
				valueOld=null;
				if(!propertyName.trim().startsWith("#"))
				{
					propertyName=keyOf(propertyName);
					valueOld=propertiesOld.getProperty(propertyName);
					valueNew= propertiesNew.getProperty(propertyName);
					if(valueOld!=null && !(valueOld.equals(""))){
						writer.append(escape(propertyName, true)+"="+escape(valueOld, false));
						writer.append("\n");
					}
					else{
						if(propertyName.equals("")){
							writer.append("\n");
						}
						else{
							writer.append(escape(propertyName, true)+"="+escape(valueNew, false));
							writer.append("\n");
						}
					}
				}
				else
				{
					writer.append(propertyName);
					writer.append("\n");
				}
			}
			while((propertyName=readPropertyLine(readerOld))!=null)
			{
				valueNew=null;
				valueOld=null;
				if(!propertyName.trim().startsWith("#"))
				{
					propertyName=keyOf(propertyName);
					valueOld=propertiesOld.getProperty(propertyName);
					valueNew= propertiesNew.getProperty(propertyName);
					if((valueNew==null) && !(propertyName.equals(""))){
						writer.append(escape(propertyName, true)+"="+escape(valueOld, false));
						writer.append("\n");
					}
				}
			}
			writer.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/*
	 * The next line of the file, joined with the lines that a trailing backslash continues it by,
	 * as Properties.load reads them; null at the end of the file.
	 */
	public static String readPropertyLine(BufferedReader reader) throws IOException {
		String line=reader.readLine();
		while(line!=null && !line.trim().startsWith("#") && line.matches("(?s)(.*[^\\\\])?(\\\\\\\\)*\\\\")){
			String next=reader.readLine();
			if(next==null)
				break;
			line=line+"\n"+next;
		}
		return line;
	}

	/*
	 * The key of a property line as Properties.load reads it: up to the first '=', ':' or white space.
	 */
	public static String keyOf(String line) throws IOException {
		Properties property=new Properties();
		property.load(new StringReader(line));
		return property.isEmpty() ? "" : (String) property.keys().nextElement();
	}

	/*
	 * The text that Properties.load reads back as s: a backslash, a leading space, a control or
	 * non-ASCII character and, in a key, '=', ':' and a space are escaped.
	 */
	public static String escape(String s, boolean key) {
		StringBuilder text=new StringBuilder();
		for(char c : s.toCharArray()){
			if(c=='\\' || (key && (c=='=' || c==':' || c==' ')) || (c==' ' && text.length()==0))
				text.append('\\').append(c);
			else if(c<' ' || c>'~')
				text.append(String.format("\\u%04x", (int) c));
			else
				text.append(c);
		}
		return text.toString();
	}

}
