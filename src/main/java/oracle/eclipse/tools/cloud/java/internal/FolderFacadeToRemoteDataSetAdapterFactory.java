/*
 * Adapts a storage service description or a folder facade to a RemoteDataSet holding a single
 * entry, that object's members(). The Eclipse adapter framework calls getAdapterList to learn
 * which type is offered and getAdapter to build it.
 */
package oracle.eclipse.tools.cloud.java.internal;

import oracle.eclipse.tools.cloud.java.FolderFacade;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;
import oracle.eclipse.tools.cloud.RemoteData;
import oracle.eclipse.tools.cloud.RemoteDataSet;

import org.eclipse.core.runtime.IAdapterFactory;

public final class FolderFacadeToRemoteDataSetAdapterFactory implements IAdapterFactory
{

    public Object getAdapter( final Object adaptable, final Class type )
    {
        if( type == RemoteDataSet.class )
        {
            if( adaptable instanceof StorageServiceDesc )
            {
                final StorageServiceDesc storageSystem = (StorageServiceDesc) adaptable;
                return new RemoteDataSet( new RemoteData[]{storageSystem.members()} );
            }

            // Any adaptable that is not a StorageServiceDesc is cast to FolderFacade, so other
            // kinds throw ClassCastException here.
            return new RemoteDataSet( new RemoteData[]{((FolderFacade) adaptable).members()} );
        }

        return null;
    }

    public Class[] getAdapterList()
    {
        return new Class[]{ RemoteDataSet.class };
    }

}
