/* Stand-in for the dashboard console's REST provider registry, which is not served: only the members the project calls. */
package com.ibm.tivoli.rest.provider;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The providers registered with the console, read from a settings file on each call:
 * <pre>
 * providers=dm,itmsd
 * provider.dm.id=DM
 * provider.dm.label=DM Loader Provider
 * provider.dm.baseURL=http://localhost:15210/ibm/tivoli/rest
 * provider.dm.username=sysadmin
 * provider.dm.password=secret
 * </pre>
 * The file is named by the system property {@value #CONFIG_PROPERTY}, else {@value #DEFAULT_CONFIG} in the
 * working directory. A missing file means no providers.
 */
public class ProviderRegistry
{
   public static final String CONFIG_PROPERTY = "rest.providers.config";
   public static final String DEFAULT_CONFIG = "providers.properties";

   public List<IProvider> getProviders()
   {
      Properties props = new Properties();
      String file = System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG);
      try (InputStream in = new FileInputStream(file))
      {
         props.load(in);
      }
      catch (IOException e)
      {
         return null;
      }
      List<IProvider> providers = new ArrayList<IProvider>();
      for (String key : props.getProperty("providers", "").split(","))
      {
         key = key.trim();
         if (key.length() == 0)
         {
            continue;
         }
         String p = "provider." + key + ".";
         providers.add(new RestProvider(props.getProperty(p + "id"), props.getProperty(p + "label"),
               props.getProperty(p + "baseURL"), props.getProperty(p + "username"),
               props.getProperty(p + "password")));
      }
      return providers;
   }
}
