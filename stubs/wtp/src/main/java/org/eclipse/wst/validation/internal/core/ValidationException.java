/* Stand-in for WST's org.eclipse.wst.validation.internal.core.ValidationException: a validator gave up. */
package org.eclipse.wst.validation.internal.core;

import org.eclipse.wst.validation.internal.provisional.core.IMessage;

/**
 * Its message is the IMessage's text, or null when the IMessage is null.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException( final IMessage message, final Throwable cause ) {
        super( message == null ? null : message.getText(), cause );
    }
}
