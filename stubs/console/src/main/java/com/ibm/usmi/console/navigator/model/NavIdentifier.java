/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.usmi.console.navigator.model;

import java.util.HashMap;
import java.util.Map;

/** Identifies a navigation model, data source or collection; labels are bundle keys or plain text. */
public class NavIdentifier implements INavIdentifier
{
   private final String m_id;
   private final Map<String, Object> m_attributes = new HashMap<String, Object>();

   public NavIdentifier(String id, String type, ClassLoader loader, String bundle, String labelKey, String descKey)
   {
      m_id = id;
   }

   public NavIdentifier(String id, ClassLoader loader, String bundle, String label, String description)
   {
      m_id = id;
   }

   public String getId()
   {
      return m_id;
   }

   public void setAttribute(String name, Object value)
   {
      m_attributes.put(name, value);
   }
}
