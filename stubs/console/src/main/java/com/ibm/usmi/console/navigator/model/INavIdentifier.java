/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.usmi.console.navigator.model;

public interface INavIdentifier
{
   String getId();

   void setAttribute(String name, Object value);
}
