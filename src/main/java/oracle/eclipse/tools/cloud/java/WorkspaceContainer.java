/*
 * Wraps an Eclipse workspace container, either a project or a folder, as a FolderFacade whose
 * members come from IContainer.members(). Child folders become WorkspaceFolder and all other
 * children become WorkspaceFile, with the same name-keyed cache reuse and flush disposal as the
 * other folder kinds. Rename and delete go through the workspace API, and delete removes members
 * before the container and then reloads the parent's listing. Subclasses narrow the base type and
 * supply folder and file creation.
 */
package oracle.eclipse.tools.cloud.java;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.sapphire.util.ListFactory;

public abstract class WorkspaceContainer extends FolderFacade
{
    private static final class Members extends FolderFacade.Members
    {
        /**
         * Null before the first read; after that it maps each child name to the wrapper from the
         * latest read.
         */
        private Map<String,ResourceFacade> cache;

        public Members( final WorkspaceContainer folder )
        {
            super( folder, null );
        }

        @Override
        protected List<ResourceFacade> read() throws Exception
        {
            final WorkspaceContainer folder = (WorkspaceContainer) folder();
            final ListFactory<ResourceFacade> membersListFactory = ListFactory.start();
            final Map<String,ResourceFacade> newCache = new HashMap<String,ResourceFacade>();

            // members() throws a CoreException when the container does not exist or its project is
            // closed, and read() passes that exception on.
            for( final IResource child : folder.base().members() )
            {
                final String name = child.getName();
                ResourceFacade resource = null;

                if( this.cache != null )
                {
                    resource = this.cache.get( name );
                }

                if( child instanceof IFolder )
                {
                    // Any cached container wrapper under the same name is kept. A child that is
                    // not an IFolder is treated as an IFile.
                    if( ! ( resource instanceof WorkspaceContainer ) )
                    {
                        resource = new WorkspaceFolder( folder, (IFolder) child );
                    }
                }
                else
                {
                    if( ! ( resource instanceof WorkspaceFile ) )
                    {
                        resource = new WorkspaceFile( folder, (IFile) child );
                    }
                }

                membersListFactory.add( resource );
                newCache.put( name, resource );
            }

            flush( newCache );

            return membersListFactory.result();
        }

        /**
         * Disposes each old wrapper that is no longer the same object under its name, then
         * installs the new map.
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

    protected WorkspaceContainer( final WorkspaceContainer parent, final IContainer base )
    {
        super( parent, base.getName(), null );

        this.base = base;
    }

    private final IContainer base;

    public IContainer base()
    {
        return this.base;
    }

    @Override
    protected WorkspaceContainer.Members createMembers()
    {
    	return new WorkspaceContainer.Members( this );
    }
  
    /**
     * A CoreException from the forced move is rethrown wrapped in a RuntimeException.
     */
    @Override
    protected final void renameResource( final String newName )
    {
        try 
        {
        	base.move( base.getFullPath().removeLastSegments( 1 ).append( newName ), true, null );
		} 
        catch ( final CoreException e ) 
        {
            throw new RuntimeException( e );
		}
    }

    @Override
    public void delete()
    {
		// Each member is deleted through its own delete, which also reloads this container's
		// listing, and then the container itself goes.
		for( ResourceFacade member : (List<ResourceFacade>) (List) members().content() )
		{
			member.delete();
		}

		try 
        {
			// force=true deletes the container even when the workspace is out of sync with the
			// file system.
			this.base.delete( true, null );
		} 
        catch ( final CoreException e ) 
        {
            throw new RuntimeException( e );
		}

        parent().members().fetch();
	}

}
