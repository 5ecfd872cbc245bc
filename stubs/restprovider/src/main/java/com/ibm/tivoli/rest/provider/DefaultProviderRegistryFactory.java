/* Stand-in for the dashboard console's REST provider registry, which is not served: only the members the project calls. */
package com.ibm.tivoli.rest.provider;

/** The console's one registry factory. */
public class DefaultProviderRegistryFactory extends ProviderRegistryFactory
{
   private static final DefaultProviderRegistryFactory INSTANCE = new DefaultProviderRegistryFactory();
   private final ProviderRegistry m_registry = new ProviderRegistry();

   public static ProviderRegistryFactory getInstance()
   {
      return INSTANCE;
   }

   @Override
   public ProviderRegistry getProviderRegistry()
   {
      return m_registry;
   }
}
