/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.usmi.console.navigator.model;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** The console's registry of navigation models, keyed by the id of each model's identifier. */
public class NavModelRegistry implements INavModelRegistry
{
   private static final NavModelRegistry INSTANCE = new NavModelRegistry();
   private final Map<String, NavModelAdapter> m_models = new ConcurrentHashMap<String, NavModelAdapter>();

   public static INavModelRegistry getInstance()
   {
      return INSTANCE;
   }

   public NavModelAdapter getNavModel(String navId)
   {
      return m_models.get(navId);
   }

   public void registerNavModel(NavModelAdapter model)
   {
      m_models.put(model.getIdentifier().getId(), model);
   }
}
