/* Stand-in for Sapphire's StatusBridge: converts between Sapphire's Status and the platform's IStatus. */
package org.eclipse.sapphire.platform;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.sapphire.modeling.Status;

public final class StatusBridge
{
    private static final String PLUGIN_ID = "org.eclipse.sapphire";

    private StatusBridge()
    {
    }

    public static IStatus create( final Status status )
    {
        switch( status.severity() )
        {
            case OK:
                return org.eclipse.core.runtime.Status.OK_STATUS;
            case INFO:
                return new org.eclipse.core.runtime.Status( IStatus.INFO, PLUGIN_ID, status.message(), status.exception() );
            case WARNING:
                return new org.eclipse.core.runtime.Status( IStatus.WARNING, PLUGIN_ID, status.message(), status.exception() );
            default:
                return new org.eclipse.core.runtime.Status( IStatus.ERROR, PLUGIN_ID, status.message(), status.exception() );
        }
    }

    public static Status create( final IStatus status )
    {
        switch( status.getSeverity() )
        {
            case IStatus.OK:
                return Status.createOkStatus();
            case IStatus.INFO:
                return Status.createInfoStatus( status.getMessage() );
            case IStatus.WARNING:
                return Status.createWarningStatus( status.getMessage() );
            case IStatus.CANCEL:
                return Status.createErrorStatus( status.getMessage() );
            default:
                return Status.createErrorStatus( status.getMessage(), status.getException() );
        }
    }
}
