/*
 * Base class for a folder in a remote-backed resource tree whose children live in a Members list
 * that subclasses supply and that fetch refreshes on demand. Lookups scan the current member list
 * by exact name. When createIfNecessary is set, folder and file ask the subclass to create the
 * entry remotely, refetch the list and scan again. Copy resolves a clash at the target, creates or
 * reuses the target folder, then copies each child into it, sharing one resolver and one monitor.
 */
package oracle.eclipse.tools.cloud.java;

import java.util.List;

import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class FolderFacade extends ResourceFacade
{
    private final Members members;
    
    protected FolderFacade( final FolderFacade parent, final String name, final String modified )
    {
        super( parent, name, modified );
        // createMembers runs while this constructor is still executing, before any subclass
        // constructor body, so an override must not rely on subclass fields; a null result is
        // rejected at once.
        this.members = createMembers();

        if( this.members == null )
        {
            throw new IllegalStateException();
        }
    }
    
    public final Members members()
    {
        return this.members;
    }
    
    public final ResourceFacade member( final String name )
    {
        if( name == null )
        {
            throw new IllegalArgumentException();
        }
        
        // Returns the first member whose name matches exactly, or null when none does; this method
        // does no refetch.
        for( ResourceFacade r : members().content() )
        {
            if( r.name().equals( name ) )
            {
                return r;
            }
        }
        
        return null;
    }

    protected abstract Members createMembers();

    public final boolean contains( final String name )
    {
        if( name == null )
        {
            throw new IllegalArgumentException();
        }
        
        for( ResourceFacade r : members().content() )
        {
            if( r.name().equals( name ) )
            {
                return true;
            }
        }
        
        return false;
    }
    
    public final FolderFacade folder( final String name )
    {
        return folder( name, false );
    }
    
    public final FolderFacade folder( final String name, final boolean createIfNecessary )
    {
        FolderFacade folder = null;
        
        for( ResourceFacade r : members().content() )
        {
            if( r.name().equals( name ) )
            {
                // A file with the same name stops the lookup with IllegalArgumentException instead
                // of being skipped.
                if( r instanceof FolderFacade )
                {
                    folder = (FolderFacade) r;
                }
                else
                {
                    throw new IllegalArgumentException( "File " + name + " already exists." );
                }
                break;
            }
        }
        
        if( folder == null && createIfNecessary )
        {
            // An empty name creates nothing and, after the refetch, yields this folder itself, so
            // an empty target maps onto the folder it is resolved in.
            if (name.length() > 0) 
            {
                createFolder(name);
            }
            members().fetch();
            if (name.length() > 0) 
            {
                // This lookup does not create anything; it returns null if the remote side did not
                // produce the folder.
                folder = folder(name, false);
            }
            else
            {
                folder = this;
            }
        }
        return folder;
    }
    
    protected abstract void createFolder(String name);

    public FileFacade file( final String name )
    {
        return file( name, false );
    }
    
    public final FileFacade file( final String name, final boolean createIfNecessary )
    {
        FileFacade file = null;
        
        for( ResourceFacade r : members().content() )
        {
            if( r.name().equals( name ) )
            {
                if( r instanceof FileFacade )
                {
                    file = (FileFacade) r;
                }
                else
                {
                    throw new IllegalArgumentException( "Folder " + name + " already exists." );
                }
                break;
            }
        }
        
        if( file == null && createIfNecessary )
        {
            createFile( name );
            members().fetch();
            // This goes through the overridable file(String), so a subclass override decides what
            // is returned after creation; the result is null if the file did not appear.
            file = file( name );
        }
        
        return file;
    }
    
    protected abstract void createFile( String name );

    @Override
    public final FolderFacade copy( final FolderFacade destination, final String name, final ConflictResolver conflictResolver, final IProgressMonitor monitor )
    {
        if( monitor.isCanceled() )
        {
            throw new RuntimeException( "Copy operation is canceled" );
        }
        if( destination == null )
        {
            throw new IllegalArgumentException();
        }
        ConflictResolver conflictResolverNonNull = conflictResolver;

        if( conflictResolverNonNull == null )
        {
            conflictResolverNonNull = new ConflictResolver();
        }

        destination.members().fetch();
        
        if( monitor.isCanceled() )
        {
            throw new RuntimeException( "Copy operation is canceled" );
        }

        final String targetName = ( name == null ? name() : name );
        final ResourceFacade existing = destination.member( targetName );

        if( existing != null )
        {
            final ConflictResolver.Resolution res = conflictResolverNonNull.resolve( destination.path().append( targetName ) );

            if( res == ConflictResolver.Resolution.SKIP || res == ConflictResolver.Resolution.ABORT )
            {
                return null;
            }
            else if( res == ConflictResolver.Resolution.OVERWRITE )
            {
                // Only a file is deleted on overwrite; an existing folder is kept, and the copy
                // merges into it through folder(targetName, true) below.
                if( existing instanceof FileFacade )
                {
                    existing.delete();
                }
            }
            else
            {
                throw new IllegalStateException();
            }
        }

        // The source's own list is refetched so that the children copied are the current ones.
        this.members.fetch();

        final FolderFacade folder = destination.folder( targetName, true );

        for( ResourceFacade r : this.members.content() )
        {
            // Cancellation inside the loop returns the partly filled folder instead of throwing,
            // unlike the checks made before copying starts.
            if( monitor.isCanceled() )
            {
                return folder;
            }
            monitor.setTaskName( "Copying " + r.name() );
            r.copy( folder, conflictResolverNonNull, monitor );

            // Lets a resolver stop the remaining siblings after one child is copied; the default
            // resolver never does.
            if( conflictResolverNonNull.aborted() )
            {
                break;
            }
            
        }

        return folder;
    }

    @Override
    public void dispose() 
    {
        this.members.dispose();
    }
    
    public static abstract class Members extends RemoteData<List<ResourceFacade>>
    {
        /**
         * Back-reference to the folder whose children this list holds.
         */
        private final FolderFacade folder;

        protected Members(final FolderFacade folder, final Serializer<List<ResourceFacade>> serializer)
        {
            super("folder members", serializer);
            this.folder = folder;
        }

        public final FolderFacade folder()
        {
            return this.folder;
        }
    }

    /**
     * Accepts every name; the method is non-final, so subclasses can narrow it.
     */
    public boolean accept(String name) 
    {
        return true;
    }
}
