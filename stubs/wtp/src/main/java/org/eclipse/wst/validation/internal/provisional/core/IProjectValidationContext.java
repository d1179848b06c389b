/* Stand-in for WST's org.eclipse.wst.validation.internal.provisional.core.IProjectValidationContext: a validation
   context of one project. */
package org.eclipse.wst.validation.internal.provisional.core;

import org.eclipse.core.resources.IProject;

public interface IProjectValidationContext extends IValidationContext {

    IProject getProject();
}
