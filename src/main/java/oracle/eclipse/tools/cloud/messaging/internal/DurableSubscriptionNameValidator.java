/*
 * Checks that a durable subscription name uses only letters, digits and underscores, and returns
 * an error status otherwise. A null name is accepted.
 */
package oracle.eclipse.tools.cloud.messaging.internal;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class DurableSubscriptionNameValidator extends ValidationService
{
    @Override
    protected Status compute()
    {
        final Value<String> obj = context( Value.of( String.class ) );
        final String name = obj.content();
        // A null name passes. Only a non-null name is scanned for characters.
        if( name != null && containsIllegalChar( name ) )
        {
            return Status.createErrorStatus( Resources.nameContainsIllegalChar );
        }
        return Status.createOkStatus();
    }
    
    /**
     * The method stops at the first character that is neither '_' nor a letter or digit. For
     * example, "sub_1" returns false, while "sub-1" returns true at the '-'. An empty string has
     * no characters to scan and returns false.
     */
    public boolean containsIllegalChar( String name )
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
            initializeMessages( DurableSubscriptionNameValidator.class.getName(), 
                                                    Resources.class );
        }
    }
}
