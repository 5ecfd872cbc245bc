package com.ibm.sunset.analytics.server.augment;

import com.ibm.sunset.common.globalization.Server.AnalyticsInternationalization;
import com.ibm.tadfdc.common.TADfDCApiException;
import com.ibm.tadfdc.common.logging.TADfDCLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers that move files between a working directory and ZIP archives or class path
 * resources. Every IOException is logged and rethrown as TADfDCApiException with a message key.
 */
public class Zipper
{
	private static TADfDCLogger m_logger = TADfDCLogger.getLogger("Analytics");

	/** Unzips a ZIP file located in the given directory into that same directory.
	 * Directory entries are skipped.
	 * @param dirPath Directory containing the ZIP file and receiving the extracted files
	 * @param inzipFileName File to be unzipped
	 * @throws TADfDCApiException if the ZIP file cannot be read or a file cannot be written
	 */
	public static void unZip(String dirPath, String inzipFileName) throws TADfDCApiException {	
		m_logger.debug(Zipper.class,  "__BEGIN unZip()__");

		try {
			byte[] buffer = new byte[1024];
			ZipFile zipFile;
			BufferedOutputStream outEntry;
			String outFileName;
			m_logger.debug(Zipper.class,  "Zip File Name = " + inzipFileName);
			// The archive path is built as dirPath + "/" + name, so inzipFileName is relative to
			// dirPath and the extracted files land beside the archive.
			zipFile = new ZipFile(dirPath + "/" + inzipFileName);			
			try {
			Enumeration entries = zipFile.entries();
			// The trailing separator matters for the prefix test. With "/data/dt/", a sibling such
			// as "/data/dt2/x" does not match, but it would match the bare "/data/dt".
			String canonicalDir = new File(dirPath).getCanonicalPath() + File.separator;
			while(entries.hasMoreElements()){
				ZipEntry entry = (ZipEntry)entries.nextElement();		    
				// No directories are created here. An entry "sub/a.txt" needs dirPath/sub to exist
				// already, or FileOutputStream throws and the whole unzip aborts.
				if(entry.isDirectory()){
					m_logger.warn(Zipper.class, entry.getName() + " is a directory");
					continue;
				}

				// An entry name such as "../x" resolves outside dirPath. It is skipped with a
				// warning and the remaining entries are still extracted.
				outFileName = dirPath + "/" + entry.getName();
				// Skip entries whose path would resolve outside the target directory
				if (!new File(outFileName).getCanonicalPath().startsWith(canonicalDir)) {
					m_logger.warn(Zipper.class, entry.getName() + " is outside the target directory");
					continue;
				}
		
				InputStream in = zipFile.getInputStream(entry);
				try {
				// An existing file of the same name is overwritten.
				outEntry = new BufferedOutputStream(new FileOutputStream(outFileName));
				try {

				if (in != null) {
					int len;
					while((len=in.read(buffer)) >= 0) outEntry.write(buffer,0,len);
				}
				} finally {
				outEntry.close();
				}
				} finally {
				in.close();
				}
				m_logger.debug(Zipper.class,  "Unzipped File Name = " + entry.getName());
			}
			} finally {
			zipFile.close();		
			}
		}catch (IOException ioe){
			m_logger.error(Zipper.class, AnalyticsInternationalization.displayValue("CTGCP0076E"), ioe);
			throw new TADfDCApiException("CTGCP0076E", AnalyticsInternationalization.displayValue("CTGCP0076E"), ioe);
		}
		m_logger.debug(Zipper.class, "unZip is successful");
		m_logger.debug(Zipper.class,  "__END unZip()__");		
	}

	
	/** Zips the given files of a directory into a ZIP file in that same directory.
	 * @param dirPath Directory containing the files and receiving the ZIP file
	 * @param inFileNames Names of the files to be zipped
	 * @param outzipFileName Output Zip File Name
	 * @throws TADfDCApiException if a file cannot be read or the ZIP file cannot be written
	 */
	public static void Zip(String dirPath, String [] inFileNames, String outzipFileName) 
			throws TADfDCApiException{
		
		m_logger.debug(Zipper.class,  "__BEGIN Zip()__");
		
		try {
			byte[] buffer = new byte[1024];
			FileInputStream in;
			ZipOutputStream out;
			ZipEntry entry;

			// The output archive is created or truncated before any input is opened. The first
			// unreadable input aborts the loop and the later files are not added.
			out = new ZipOutputStream(new FileOutputStream(dirPath + "/" + outzipFileName));
			try {
			for (int i = 0; i < inFileNames.length; i++) {
				in = new FileInputStream(dirPath + "/" + inFileNames[i]);
				try {
				// The entry name is the file name exactly as given, so a name with a subpath keeps
				// that path inside the archive.
				entry = new ZipEntry(inFileNames[i]);
				out.putNextEntry(entry);
				int len;
				while((len = in.read(buffer)) > 0) out.write(buffer,0,len);
				out.closeEntry();
				} finally {
				in.close();
				}
			}
			} finally {
			out.close();
			}
		} catch (IOException ioe){
			m_logger.error(Zipper.class, AnalyticsInternationalization.displayValue("CTGCP0077E"), ioe);
			throw new TADfDCApiException("CTGCP0077E", AnalyticsInternationalization.displayValue("CTGCP0077E"), ioe);
		}
		
		m_logger.debug(Zipper.class,  "__END Zip()__");
		
		m_logger.debug(Zipper.class, "Zip is Successful");		
	}

	/** Copies a class path resource into the Data Transformation Dir for processing.
	 * @param dtDir Data transformation directory
	 * @param fileName Name of the resource to be copied
	 * @return TRUE if the resource was copied, FALSE otherwise
	 * @throws TADfDCApiException if the resource cannot be read or the file cannot be written
	 */
	public static boolean LoadFile(String dtDir,  String fileName) 
			throws TADfDCApiException{
		boolean flag = false;
		
		m_logger.debug(Zipper.class,  "__BEGIN LoadFile()__");		
		
		byte[] buf = new byte[1024];
		Map<String, Object> data = new HashMap<String, Object>();
		
		String [] params = null;	
		try {
			// getClassLoader returns null for classes on the bootstrap loader, hence the fallback
			// to the system loader.
			ClassLoader loader = Zipper.class.getClassLoader ();
			if (loader == null) {
				loader = ClassLoader.getSystemClassLoader();
			}
			URL url = loader.getResource(fileName);
			if (url == null) {
				throw new FileNotFoundException(fileName);
			}
			InputStream in = url.openStream();
			try {
			// The resource name is reused as the target file name under dtDir. A name like
			// "a/b.xml" needs dtDir/a to exist.
			OutputStream out = new FileOutputStream (new File(dtDir + "/" + fileName));
			try {
			if (in != null) {
				int len;
				while ((len = in.read (buf)) > 0) {
					out.write (buf, 0, len);
				}
				// The method returns true only after the whole resource has been copied. Every
				// failure throws rather than returning false.
				flag = true;
				m_logger.debug(Zipper.class,  "File Load is successful");
			}
			} finally {
				out.close();
			}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException ex) {
			params = new String []{dtDir + File.separator + fileName};
			data.put("messageParams", params);
			m_logger.error(Zipper.class, AnalyticsInternationalization.displayValue("CTGCP0078E", params), ex);
			throw new TADfDCApiException("CTGCP0078E", AnalyticsInternationalization.displayValue("CTGCP0078E", params), data);
		} 
		catch (IOException e) { 
			params = new String []{dtDir + File.separator + fileName};
			data.put("messageParams", params);
			m_logger.error(Zipper.class, AnalyticsInternationalization.displayValue("CTGCP0079E", params), e);
			throw new TADfDCApiException("CTGCP0079E", AnalyticsInternationalization.displayValue("CTGCP0079E", params), data);
		}
		
		m_logger.debug(Zipper.class,  "__End LoadFile()__");
		return flag;
	}

}
