/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.tivoli.conmgr.util;

/** Builds the XML request naming the configuration fields of one navigation model. */
public class ConmgrCreateConfigurationRequest
{
   private final StringBuilder m_request = new StringBuilder();

   public ConmgrCreateConfigurationRequest(String navId)
   {
      m_request.append("<configuration navId=\"").append(escape(navId)).append("\">");
   }

   public void addField(String name, String label, boolean required, String defaultValue)
   {
      addField(name, label, required, defaultValue, false, false);
   }

   public void addField(String name, String label, boolean required, String defaultValue, boolean numeric,
         boolean password)
   {
      m_request.append("<field fieldName=\"").append(escape(name)).append("\" label=\"").append(escape(label))
            .append("\" required=\"").append(required).append("\" numeric=\"").append(numeric)
            .append("\" password=\"").append(password).append("\" currentValue=\"").append(escape(defaultValue))
            .append("\"/>");
   }

   public void terminateRequest()
   {
      m_request.append("</configuration>");
   }

   public String getRequest()
   {
      return m_request.toString();
   }

   private static String escape(String s)
   {
      if (s == null)
         return "";
      return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
   }
}
