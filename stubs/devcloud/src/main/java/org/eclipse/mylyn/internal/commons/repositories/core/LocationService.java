/* Stand-in for Mylyn's org.eclipse.mylyn.internal.commons.repositories.core.LocationService: credential stores per repository id,
   kept in Equinox secure storage under "org.eclipse.mylyn.commons.repositories/<id>". */
package org.eclipse.mylyn.internal.commons.repositories.core;

import java.io.IOException;

import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.mylyn.commons.repositories.core.auth.ICredentialsStore;

public class LocationService
{
    private static final LocationService DEFAULT = new LocationService();

    public static LocationService getDefault()
    {
        return DEFAULT;
    }

    private static ISecurePreferences root()
    {
        return SecurePreferencesFactory.getDefault().node( "org.eclipse.mylyn.commons.repositories" );
    }

    /** Removes the credential store of the id, if there is one. */
    public void removeCredentialsStore( String id )
    {
        String name = EncodingUtils.encodeSlashes( id );
        if( root().nodeExists( name ) )
        {
            root().node( name ).removeNode();
        }
    }

    public ICredentialsStore getCredentialsStore( String id )
    {
        final ISecurePreferences node = root().node( EncodingUtils.encodeSlashes( id ) );
        return new ICredentialsStore()
        {
            public void put( String key, String value, boolean encrypt )
            {
                try
                {
                    node.put( key, value, encrypt );
                }
                catch( StorageException e )
                {
                    throw new IllegalStateException( e );
                }
            }

            public String get( String key, String def )
            {
                try
                {
                    return node.get( key, def );
                }
                catch( StorageException e )
                {
                    return def;
                }
            }

            public void flush() throws IOException
            {
                node.flush();
            }
        };
    }
}
