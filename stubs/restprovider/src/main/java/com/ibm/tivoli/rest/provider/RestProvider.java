/* Stand-in for the dashboard console's REST provider registry, which is not served: only the members the project calls. */
package com.ibm.tivoli.rest.provider;

/** A provider reached over REST: its id, label, base URL and credentials. */
public class RestProvider implements IProvider
{
   private final String m_id;
   private final String m_label;
   private final String m_baseURL;
   private final String m_username;
   private final String m_password;

   public RestProvider(String id, String label, String baseURL, String username, String password)
   {
      m_id = id;
      m_label = label;
      m_baseURL = baseURL;
      m_username = username;
      m_password = password;
   }

   public String getProviderId()
   {
      return m_id;
   }

   public String getProviderLabel()
   {
      return m_label;
   }

   public String getProviderBaseURL()
   {
      return m_baseURL;
   }

   public String getProviderUsername()
   {
      return m_username;
   }

   public String getProviderPassword()
   {
      return m_password;
   }
}
