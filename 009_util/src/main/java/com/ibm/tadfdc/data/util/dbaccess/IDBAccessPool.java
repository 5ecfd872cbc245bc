/*
 * Hands out and takes back IDBAccess sessions, and tears them all down on destroy.
 */
package com.ibm.tadfdc.data.util.dbaccess;

import com.ibm.sunset.common.WorkbenchException;

public interface IDBAccessPool {
	public int getSize();
	
	public IDBAccess getDBAccess();
	
	public void returnDBAccess(final IDBAccess dbAccess);
	
	public void destroy() throws WorkbenchException;
}
