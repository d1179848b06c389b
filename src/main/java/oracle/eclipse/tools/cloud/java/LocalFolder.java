/*
 * Exposes a local directory as a FolderFacade, building its members by listing the directory and
 * wrapping each child as a LocalFolder or LocalFile. Members keeps a name-keyed cache, so repeated
 * reads hand back the same instances, and flush disposes those that vanished or changed kind.
 * Create, rename and delete act on disk at once. delete empties the folder bottom up before it
 * removes the directory itself.
 */
package oracle.eclipse.tools.cloud.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.sapphire.util.ListFactory;

public final class LocalFolder extends FolderFacade
{
    private static final class Members extends FolderFacade.Members
    {
        /**
         * Null before the first read; after that it maps each child name to the wrapper handed out
         * by the latest read.
         */
        private Map<String,ResourceFacade> cache;

        public Members( final LocalFolder folder )
        {
            // No serializer is passed, because the listing is built from the directory on each
            // read.
            super( folder, null );
        }

        @Override
        protected List<ResourceFacade> read() throws Exception
        {
            final LocalFolder folder = (LocalFolder) folder();
            final ListFactory<ResourceFacade> membersListFactory = ListFactory.start();
            final Map<String,ResourceFacade> newCache = new HashMap<String,ResourceFacade>();

            final File[] children = folder.base().listFiles();

            if( children == null )
            {
                throw new IOException( "Cannot list directory " + folder.base() );
            }

            for( final File child : children )
            {
                final String name = child.getName();
                ResourceFacade resource = null;

                if( this.cache != null )
                {
                    resource = this.cache.get( name );
                }

                // A cached wrapper is kept only if its kind still matches the child on disk;
                // otherwise a fresh wrapper is made, and flush disposes the old one.
                if( child.isDirectory() )
                {
                    if( ! ( resource instanceof LocalFolder ) )
                    {
                        resource = new LocalFolder( folder, child );
                    }
                }
                else
                {
                    if( ! ( resource instanceof LocalFile ) )
                    {
                        resource = new LocalFile( folder, child );
                    }
                }

                membersListFactory.add( resource );
                newCache.put( name, resource );
            }

            flush( newCache );

            return membersListFactory.result();
        }

        /**
         * Disposes each old wrapper that is not the same object under its name in the new map.
         * Example: if x was a file and is now a directory, the old LocalFile for x is disposed.
         */
        private void flush( final Map<String,ResourceFacade> newCache )
        {
            if( this.cache != null )
            {
                for( final Map.Entry<String,ResourceFacade> entry : this.cache.entrySet() )
                {
                    final String name = entry.getKey();
                    final ResourceFacade resource = entry.getValue();

                    if( resource != newCache.get( name ) )
                    {
                        resource.dispose();
                    }
                }
            }

            this.cache = newCache;
        }

    }

    /**
     * The directory name becomes the member name, and the modified time starts as null.
     */
    public LocalFolder (final LocalFolder parent, final File base) {
        super( parent, base.getName(), null );

        this.base = base;
    }

    private final File base;

    public File base()
    {
        return this.base;
    }

    @Override
    protected LocalFolder.Members createMembers()
    {
    	return new LocalFolder.Members( this );
    }
    
    @Override
    protected void createFolder( final String name) 
    {
        new File( this.base, name ).mkdir();
    }

    @Override
    protected void createFile( final String name) 
    {
        try
		{
			new File( this.base, name ).createNewFile();
		}
		catch( final IOException e )
		{
            throw new RuntimeException( e );
		}
    }
    
    @Override
    protected final void renameResource( final String newName )
    {
        if( ! this.base.renameTo( new File( this.base.getParentFile(), newName ) ) )
        {
            throw new RuntimeException( new IOException( "Cannot rename " + this.base + " to " + newName ) );
        }
    }

    @Override
    public void delete()
    {
		// Members are deleted first because File.delete removes only empty directories, and each
		// nested LocalFolder recurses the same way. The double cast only views content() as a list
		// of ResourceFacade.
		for( ResourceFacade member : (List<ResourceFacade>) (List) members().content() )
		{
			member.delete();
		}

		if( ! this.base.delete() )
		{
			throw new RuntimeException( new IOException( "Cannot delete " + this.base ) );
		}

        // The parent's listing is reloaded so that this folder drops out.
        parent().members().fetch();
	}

}
