/*
 * Turns an Eclipse workspace resource into the matching facade for the adapter framework, which
 * learns from getAdapterList that only ResourceFacade is offered. Files and folders are built with
 * a null first constructor argument, while a project is wrapped on its own.
 */
package oracle.eclipse.tools.cloud.java.internal;

import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.java.WorkspaceFile;
import oracle.eclipse.tools.cloud.java.WorkspaceFolder;
import oracle.eclipse.tools.cloud.java.WorkspaceProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public final class WorkspaceResourceToResourceFacadeAdapterFactory implements IAdapterFactory
{

    public Object getAdapter( final Object adaptable, final Class type )
    {
        // The type argument is ignored, and a non-IResource adaptable fails on this cast.
        final IResource resource = (IResource) adaptable;

        if( resource instanceof IFile )
        {
            return new WorkspaceFile( null, (IFile) resource );
        }
        else if( resource instanceof IFolder )
        {
            return new WorkspaceFolder( null, (IFolder) resource );
        }
        else if( resource instanceof IProject )
        {
            return new WorkspaceProject( (IProject) resource );
        }
        else
        {
            // Any other resource kind, such as the workspace root, yields no adapter.
            return null;
        }
    }

    public Class[] getAdapterList()
    {
        return new Class[]{ ResourceFacade.class };
    }

}
