/*
 * Provides the shared name rule for the messaging name validators: a name may contain only
 * letters, digits and underscores. Subclasses call this compute first and stop at its error before
 * running their own checks.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public abstract class MessagingNameValidator extends ValidationService
{
    @Override
    protected Status compute()
    {
        final Value<String> obj = context( Value.of( String.class ) );
        final String name = obj.content();
        // A null name passes here, so subclasses handle null on their own. The error message is
        // bound with the offending name.
        if( name != null && containsIllegalChar( name ) )
        {
            final String msg = NLS.bind( Resources.nameContainsIllegalChar, name );
            return Status.createErrorStatus( msg );
        }
        return Status.createOkStatus();
    }

    /**
     * Returns true at the first character that is neither '_' nor a letter or digit. For example,
     * "my_queue2" gives false, "my queue" gives true at the space, and an empty string gives
     * false. Character.isLetterOrDigit also accepts non-ASCII letters and digits.
     */
    public boolean containsIllegalChar( final String name )
    {
        int size = name.length();
        for( int i = 0; i < size; i++ )
        {
            final char ch = name.charAt( i );
            if( '_' == ch || Character.isLetterOrDigit( ch ) )
            {
                continue;
            }
            return true;
        }
        return false;
    }
    
    private static final class Resources extends NLS
    {
        public static String nameContainsIllegalChar;
        
        static
        {
            initializeMessages( MessagingNameValidator.class.getName(), 
                                                    Resources.class );
        }
    }
}
