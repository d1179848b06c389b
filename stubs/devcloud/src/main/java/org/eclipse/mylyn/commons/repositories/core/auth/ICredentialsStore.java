/* Stand-in for Mylyn's org.eclipse.mylyn.commons.repositories.core.auth.ICredentialsStore: a store of secrets for one repository. */
package org.eclipse.mylyn.commons.repositories.core.auth;

import java.io.IOException;

public interface ICredentialsStore
{
    void put( String key, String value, boolean encrypt );

    String get( String key, String def );

    void flush() throws IOException;
}
