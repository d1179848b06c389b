/* Stand-in for WST's org.eclipse.wst.validation.internal.provisional.core.IValidator: validates what a context names. */
package org.eclipse.wst.validation.internal.provisional.core;

import org.eclipse.wst.validation.internal.core.ValidationException;

public interface IValidator {

    void validate( IValidationContext helper, IReporter reporter ) throws ValidationException;
}
