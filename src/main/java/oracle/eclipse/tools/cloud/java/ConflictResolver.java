/*
 * Default conflict policy for copy operations: resolve never returns a Resolution but always
 * throws IllegalArgumentException naming the clashing path, and aborted always reports false, so
 * copy loops never stop early.
 */
package oracle.eclipse.tools.cloud.java;

import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.sapphire.modeling.Path;

public class ConflictResolver
{
    public enum Resolution
    {
        OVERWRITE, SKIP, ABORT
    }

    @Text( "Resource \"{0}\" already exists." )
    private static LocalizableText resourceAlreadyExistsMessage;

    static
    {
        LocalizableText.init( ConflictResolver.class );
    }

    public Resolution resolve( final Path path )
    {
        throw new IllegalArgumentException( resourceAlreadyExistsMessage.format( path.toPortableString() ) );
    }

    public boolean aborted()
    {
        return false;
    }

}
