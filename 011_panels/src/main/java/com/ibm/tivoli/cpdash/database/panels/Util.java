package com.ibm.tivoli.cpdash.database.panels;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.tivoli.cpdash.common.DbConnection;
import com.ibm.tivoli.cpdash.database.panels.internal.Messages;

import java.io.Console;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;

public class Util {
	private Util() {

	}
	
  /**
   * Check that the status is ok. ERROR and CANCEL are not ok.
   *
   * @param status
   *          The status to check.
   * @return true if the status is ok, false otherwise.
   */
  public static boolean isStatusOK(IStatus status) {
    int severity = status.getSeverity();
    // WARNING, INFO and OK all count as ok. Only ERROR and CANCEL fail.
    return severity != IStatus.ERROR && severity != IStatus.CANCEL;
  }

  /**
   * Check that the status is NOT ok.
   *
   * @param status
   *          The status to check.
   * @return true if the status is NOT ok.
   */
  public static boolean isStatusNotOK(IStatus status) {
    return ! isStatusOK(status);
  }

  /**
   * Find an offering in a list of {@link IAgentJob}s by its identifier
   *
   * @param jobs
   *          The list of jobs to search.
   * @return The {@link IOffering} or null if not found.
   */
  public static IOffering findOffering(IAgentJob[] jobs, String id) {
	  // jobs must not be null. Jobs without an offering are skipped, and the first matching id
	  // wins.
	  for (IAgentJob j : jobs) {
	      IOffering offering = j.getOffering();
	      if (offering != null) {
	        if (offering.getIdentity().getId().equals(id)) {
	          return offering;
	        }
	      }
	    }
	
	    return null;
	  }

  /**
   * Find an offering by its identifier in a list of {@link IAgentJob}s and
   * return the {@link IAgentJob} for that offering.
   *
   * @param jobs
   *          The list of jobs to search.
   * @param offeringId
   *          The offering id.
   * @return The job or null if no job is associated with the requested
   *         offering.
   */
  public static IAgentJob findAgentJobForOffering(IAgentJob[] jobs, String offeringId) {
  		// Same search as findOffering, but this returns the job instead of its offering.
  		for (IAgentJob j : jobs) {
	      IOffering offering = j.getOffering();
	      if (offering != null) {
	        if (offering.getIdentity().getId().equals(offeringId)) {
	          return j;
	        }
	      }
	    }
		return null;
  } // End of findAgentJobForOffering

  
  /**
   * Check that the database can be connected.
   * 
   * @param host
   *            The host name.
   * @param portnum
   *            The port number.
   * @param dbName
   *            The database name.
   * @param adminName
   *            The database administrator's name.
   * @param adminPassword
   *            The database administrator's password.
   * @return True if the connection was successful.
   * @throws Exception
   *             If the connection was unsuccessful. A missing driver is
   *             reported as a <code>ClassNotFoundException</code>.
   */
  public static boolean checkConnection(String host, String portnum, String dbName,
      String adminName, String adminPassword) throws Exception {
    
	 try {
		// Success is a normal return, so this method never returns false. Every failure arrives as
		// an exception.
		DbConnection.testConnection(host, portnum, dbName, adminName, adminPassword);
		return true;
	} catch (ClassNotFoundException e) {
		// Callers print getLocalizedMessage, so this formatted driver text is what the user sees.
		throw new ClassNotFoundException(MessageFormat.format(
		          Messages.DATABASE_DRIVER_NOT_FOUND, e
		              .getLocalizedMessage()));
	} catch (Exception e) {
		throw e;
	}
  }
 
  
  /***
   * Write the specified string, and a blank line, to the console, or to
   * System.out when no console is available.
   * 
   */
  public static void writeToConsole(String string) {
	  Console console = null;

	  console = System.console();  


	  // Both branches print the text followed by one blank line.
	  if (console == null) {
	    System.out.println(string);
	    System.out.println();
	  } else {
	    console.writer().println(string);
	    console.writer().println();
	  }

  }
  
  
}
