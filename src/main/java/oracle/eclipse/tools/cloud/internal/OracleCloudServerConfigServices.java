/*
 * Checks that a server name entered in the server configuration is unique among all Eclipse
 * servers. It compares the name case-insensitively with each server's id and name. The server
 * whose id equals the edited working copy's original is skipped, so a server keeping its own name
 * is not flagged.
 */
package oracle.eclipse.tools.cloud.internal;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

public final class OracleCloudServerConfigServices 
{
    public static final class NameValidationService extends ValidationService
    {
        @Override
        protected Status compute()
        {
            final Value<?> name = context( Value.class );
            
            if ( name.text() != null )
            {
                // The server being edited is skipped by comparing against its original's id
                final IServerWorkingCopy wc = name.element().adapt( IServerWorkingCopy.class );
                // When the element does not adapt to a working copy or has no original, the id
                // stays null and no server is skipped.
                final IServer original = wc == null ? null : wc.getOriginal();
                final String originalServerId = original == null ? null : original.getId();
                for (final IServer server : ServerCore.getServers())
                {
                    final String id = server.getId();
                    // Example: the name "MyCloud" clashes with a server named "mycloud" or with id
                    // "MYCLOUD". Servers with a null id are never compared.
                    if ( id != null && !id.equals( originalServerId ) && ( id.equalsIgnoreCase( name.text() ) || name.text().equalsIgnoreCase( server.getName() ) ) )
                    {
                        // The message is bound with the rejected name.
                        return Status.createErrorStatus( NLS.bind( Resources.notUniqueMessage, name.text() ) );
                    }
                }
            }
            
            return Status.createOkStatus();
        }
    }
    
    private static final class Resources extends NLS
    {
        public static String notUniqueMessage;
        
        static
        {
            initializeMessages( OracleCloudServerConfigServices.class.getName(), Resources.class );
        }
    }
    
}
