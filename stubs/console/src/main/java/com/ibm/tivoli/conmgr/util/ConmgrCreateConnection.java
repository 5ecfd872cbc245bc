/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.tivoli.conmgr.util;

/**
 * Opens the connection manager's configuration for a navigation model: the fields of the request, with
 * their current values, are pushed to the receiver as the connection manager's collection.
 */
public class ConmgrCreateConnection
{
   private static final String CONNECTION_MANAGER_DATASET = "_connectionmanager_";

   public static void connect(String navId, String request, ConmgrReceiveConfigInfo receiver)
   {
      receiver.setCollection(null, CONNECTION_MANAGER_DATASET, new String[] { navId }, request);
   }
}
