/*
 * Base for every file and folder in these trees, holding the parent link, the name and a
 * last-modified string, and deriving root, path and ancestry by walking up through parents. rename
 * checks the parent's freshly fetched listing for a name clash and asks a ConflictResolver what to
 * do. It then leaves the actual move to the subclass's renameResource and returns whatever the
 * parent lists under the new name. All copy overloads lead to one abstract four-argument form.
 */
package oracle.eclipse.tools.cloud.java;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.sapphire.modeling.Path;

public abstract class ResourceFacade
{
    private final FolderFacade parent;
    private final String name;
    /**
     * This is the only mutable field. update and modified() are synchronized, so a refresh on one
     * thread and a read on another see a consistent value.
     */
    private String modified;

    protected ResourceFacade( final FolderFacade parent, final String name, final String modified )
    {
        this.parent = parent;
        this.name = name;
        this.modified = modified;
    }

    protected final synchronized void update( final String modified )
    {
        this.modified = modified;
    }

    /**
     * Delegates up the parent chain, and a resource with no parent returns null here.
     */
    public FolderFacade root()
    {
        if( this.parent == null )
        {
            return null;
        }
        else
        {
            return this.parent.root();
        }
    }

    public final FolderFacade parent()
    {
        return this.parent;
    }

    /**
     * Compares ancestors by identity, starting from the parent, so a folder is never reported as a
     * descendant of itself. A null argument is refused.
     */
    public final boolean descendant( final FolderFacade folder )
    {
        if( folder == null )
        {
            throw new IllegalArgumentException();
        }

        for( FolderFacade ancestor = parent(); ancestor != null; ancestor = ancestor.parent() )
        {
            if( ancestor == folder )
            {
                return true;
            }
        }

        return false;
    }

    public final String name()
    {
        return this.name;
    }

    /**
     * Built recursively from the parents. For example, r containing a containing b gives the path
     * r/a/b.
     */
    public final Path path()
    {
        if( this.parent != null )
        {
            return this.parent.path().append( this.name );
        }
        else
        {
            return new Path( this.name );
        }
    }

    public final synchronized String modified()
    {
        return this.modified;
    }

    public final ResourceFacade rename( final String newName )
    {
        return rename( newName, null );
    }

    public final ResourceFacade rename( final String newName, ConflictResolver conflictResolver )
    {
        if( newName == null )
        {
            throw new IllegalArgumentException();
        }

        if( conflictResolver == null )
        {
            conflictResolver = new ConflictResolver();
        }

        final FolderFacade parent = parent();

        // The parent is fetched first so the clash check sees the current listing rather than a
        // stale one.
        parent.members().fetch();

        final ResourceFacade existing = parent.member(newName);

        if ( existing != null ) 
        {
            final ConflictResolver.Resolution resolution = conflictResolver.resolve(parent.path().append(newName)); 
  
            // SKIP and ABORT both return null without renaming. OVERWRITE deletes the clashing
            // entry first, and any other resolution is refused.
            if( resolution == ConflictResolver.Resolution.SKIP || resolution == ConflictResolver.Resolution.ABORT )
            {
                return null;
            }
            else if( resolution == ConflictResolver.Resolution.OVERWRITE )
            {
                existing.delete();
            }
            else
            {
                throw new IllegalStateException();
            }
        }

        renameResource( newName );

        // The listing is fetched again so that member(newName) can find the renamed entry; the
        // result is null if the listing lacks it.
        parent.members().fetch();

        return parent.member( newName );
    }

    protected abstract void renameResource( String newName );

    public final ResourceFacade copy( final FolderFacade destination, final IProgressMonitor monitor )
    {
        return copy( destination, null, monitor );
    }

    public final ResourceFacade copy( final FolderFacade destination, final ConflictResolver conflictResolver, final IProgressMonitor monitor )
    {
        return copy( destination, null, conflictResolver, monitor );
    }

    public abstract ResourceFacade copy( FolderFacade destination, String name, ConflictResolver conflictResolver, IProgressMonitor monitor );

    public abstract void delete();

    /**
     * Does nothing by default. The folders' member caches call it when this instance drops out of
     * a listing.
     */
    public void dispose()
    {
    }

}
