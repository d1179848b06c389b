/* Stand-in for Sapphire's PathBridge: converts Sapphire's Path to the platform's IPath. */
package org.eclipse.sapphire.platform;

import org.eclipse.core.runtime.IPath;
import org.eclipse.sapphire.modeling.Path;

public final class PathBridge
{
    private PathBridge()
    {
    }

    public static IPath create( final Path path )
    {
        return path == null ? null : new org.eclipse.core.runtime.Path( path.toPortableString() );
    }
}
