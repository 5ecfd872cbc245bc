/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.tivoli.conmgr.util;

/** Receives the connection manager's configuration as an XML document of field elements. */
public interface ConmgrReceiveConfigInfo
{
   void setCollection(String datasource, String dataset, String[] params, String collectionData);
}
