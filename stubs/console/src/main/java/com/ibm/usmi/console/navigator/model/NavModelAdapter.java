/* Stand-in for the dashboard console host, which is not served: only the members the project calls. */
package com.ibm.usmi.console.navigator.model;

import java.util.List;

/** Base of a navigation model; each model gives its identifier and its data sources. */
public abstract class NavModelAdapter
{
   public abstract INavIdentifier getIdentifier();

   public abstract List<INavIdentifier> getDatasourceIdentifiers();
}
