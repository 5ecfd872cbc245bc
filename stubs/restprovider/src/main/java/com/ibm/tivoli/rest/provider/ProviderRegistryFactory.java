/* Stand-in for the dashboard console's REST provider registry, which is not served: only the members the project calls. */
package com.ibm.tivoli.rest.provider;

/** Hands out the console's provider registry. */
public abstract class ProviderRegistryFactory
{
   public abstract ProviderRegistry getProviderRegistry();
}
