/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.sysmgmt.utils;

import java.util.Locale;

public class ThreadContextService
{
   /** The locale of the request the console thread serves; outside a request, the JVM default. */
   public static Locale getLocale()
   {
      return Locale.getDefault();
   }
}
