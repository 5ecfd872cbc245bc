/* Stand-in for the dashboard console's REST provider registry, which is not served: only the members the project calls. */
package com.ibm.tivoli.rest.provider;

/** A provider known to the console's registry. */
public interface IProvider
{
}
