/*
 * Adapts a single RemoteData into a one-element RemoteDataSet, so code that asks for a set can
 * accept a lone item.
 */
package oracle.eclipse.tools.cloud.internal;

import oracle.eclipse.tools.cloud.RemoteData;
import oracle.eclipse.tools.cloud.RemoteDataSet;

import org.eclipse.core.runtime.IAdapterFactory;

public final class RemoteDataToRemoteDataSetAdapterFactory implements IAdapterFactory
{
    @Override
    public Object getAdapter( final Object adaptable, @SuppressWarnings( "rawtypes" ) final Class type )
    {
        if( type == RemoteDataSet.class )
        {
            // The adaptable object is cast to RemoteData, so this factory must be registered only
            // for that type.
            return new RemoteDataSet( new RemoteData[] {(RemoteData) adaptable} );
        }

        // Any other requested type gets null, which means no adapter.
        return null;
    }

    @Override
    @SuppressWarnings( "rawtypes" )
    public Class[] getAdapterList()
    {
        // Must list exactly the types that getAdapter handles.
        return new Class[] {RemoteDataSet.class};
    }
}
