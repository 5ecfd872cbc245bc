/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.usmi.console.navigator.model;

public class NavException extends Exception
{
   private static final long serialVersionUID = 1L;
}
