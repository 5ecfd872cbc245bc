/* Stand-in for the installer host, which is not served: only the members the plug-ins call. */
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

/** Decides whether a feature may be selected: a status that is not OK makes the host leave the feature out. */
public interface ISelectionExpression {
	IStatus evaluate(EvaluationContext context);

	/** The context of an evaluation; the host's object also adapts to the job, its profile and the agent. */
	interface EvaluationContext {
	}
}
