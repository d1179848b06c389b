/*
 * Base class for a file in a remote-backed resource tree, keeping its type and size beside the
 * modification data held by ResourceFacade. A copy runs in a fixed order: refresh the
 * destination's member list, settle any name clash through the ConflictResolver, call copyFile,
 * then refresh again and look the new file up. Subclasses supply content and write, and may
 * replace copyFile. The accessors and update are synchronized, so a reader never sees the type
 * from one update paired with the size from another.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.InputStream;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class FileFacade extends ResourceFacade
{
    private String type;
    private long size;
    
    protected FileFacade( final FolderFacade parent, final String name, final String modified, final String type, final long size )
    {
        super( parent, name, modified );
        this.type = type;
        this.size = size;
    }
    
    protected synchronized void update( final String modified, final String type, final long size )
    {
        super.update( modified );
        this.type = type;
        this.size = size;
    }

    public final synchronized String type() 
    {
        return this.type;
    }
    
    public synchronized long size()
    {
        return this.size;
    }

    public abstract InputStream content();
    
    public abstract void write( InputStream content );

    @Override
    public final FileFacade copy( final FolderFacade destination, final String name, final ConflictResolver conflictResolver, final IProgressMonitor monitor )
    {
        if( monitor.isCanceled() )
        {
            throw new RuntimeException( "Copy operation is canceled" );
        }
        if( destination == null )
        {
            throw new IllegalArgumentException();
        }
        monitor.worked(5);
        ConflictResolver conflictResolverNonNull = conflictResolver;

        // With no resolver given, the default one throws on any existing target, so a clash fails
        // the copy instead of overwriting.
        if( conflictResolverNonNull == null )
        {
            conflictResolverNonNull = new ConflictResolver();
        }

        // Refreshing first lets the clash check below see the destination's current contents
        // rather than a stale list.
        destination.members().fetch();

        monitor.worked(5);

        final String targetName = ( name == null ? name() : name );
        final ResourceFacade existing = destination.member( targetName );
        if( monitor.isCanceled() )
        {
            throw new RuntimeException( "Copy operation is canceled" );
        }

        if( existing != null )
        {
            final ConflictResolver.Resolution res = conflictResolverNonNull.resolve( destination.path().append( targetName ) );

            // Skip and abort both return null without copying; a null resolution falls through to
            // IllegalStateException.
            if( res == ConflictResolver.Resolution.SKIP || res == ConflictResolver.Resolution.ABORT )
            {
                return null;
            }
            else if( res == ConflictResolver.Resolution.OVERWRITE )
            {
                existing.delete();
            }
            else
            {
                throw new IllegalStateException();
            }
        }
        copyFile( destination, targetName, monitor );
        // The refetch lets the lookup find the new file; the result is null if the name now
        // resolves to a folder or to nothing.
        destination.members().fetch();
        final ResourceFacade resource = destination.member( targetName );
        
        return ( resource instanceof FileFacade ? (FileFacade) resource : null );
    }
    protected void copyFile( final FolderFacade destination, final String name, IProgressMonitor monitor )
    {
        // Only the part after the last slash is kept, and only when that slash is not the first
        // character: "a/b.txt" gives "b.txt", while "/b.txt" stays unchanged.
        final int index = name.lastIndexOf( '/' );
        final String fileName = ( index > 0 ? name.substring(index + 1) : name );
        FileFacade newFile = null;
        
        try
        {
            newFile = destination.file( fileName, true );
        }
        catch( final Exception e )
        {
            throw new RuntimeException( "Error creating file '" + fileName + "' in target folder. Please check the user permission.", e );
        }
        if( newFile == null )
        {
            throw new RuntimeException( "Error creating file '" + fileName + "' in target folder. Please check the user permission." );
        }
        monitor.worked(10);
        // Failures while reading or uploading are logged and rethrown, so copy fails;
        // try-with-resources closes the source stream either way.
        try
        {
            try(InputStream in = content())
            {
                newFile.write(in);
            }
            
        }
        catch( final Exception e )
        {
            CloudPlugin.log( e );
            throw new RuntimeException( "Error writing file '" + fileName + "' in target folder.", e );
        }
    }

}
