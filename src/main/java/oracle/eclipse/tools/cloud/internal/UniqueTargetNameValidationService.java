/*
 * Rejects a name that equals, ignoring case, the ID of an existing server runtime, while exempting
 * the runtime being edited.
 */
package oracle.eclipse.tools.cloud.internal;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

public final class UniqueTargetNameValidationService extends ValidationService
{
    @Override
    protected Status compute()
    {
        final Value<?> name = context( Value.class );

        if( name.text() != null )
        {
            final IRuntimeWorkingCopy wc = name.element().adapt( IRuntimeWorkingCopy.class );
            // When the element does not adapt to a working copy, originalRuntimeId stays null and
            // every runtime is checked.
            final IRuntime original = ( wc == null ? null : wc.getOriginal() );
            final String originalRuntimeId = ( original == null ? null : original.getId() );
            
            for( IRuntime runtime : ServerCore.getRuntimes() )
            {
                final String id = runtime.getId();
                
                if (id != null)
                {
                    // For example, an existing ID "MyRuntime" and a name "myruntime" give an error
                    // unless that runtime is the one being edited.
                    if (id.equals(originalRuntimeId) == false && id.equalsIgnoreCase( name.text() ))
                    {
                        return Status.createErrorStatus( NLS.bind( Resources.message, name.text() ) );
                    }
                }
            }
        }

        return Status.createOkStatus();
    }

    private static final class Resources extends NLS
    {
        /**
         * Bound with the offending name through NLS.bind when the error is reported.
         */
        public static String message;

        static
        {
            initializeMessages( UniqueTargetNameValidationService.class.getName(), Resources.class );
        }
    }
}
