/* Stand-in for Mylyn's org.eclipse.mylyn.commons.repositories.core.auth.AuthenticationType: kinds of credentials of a repository location, each with its storage key. */
package org.eclipse.mylyn.commons.repositories.core.auth;

public final class AuthenticationType
{
    public static final AuthenticationType HTTP = new AuthenticationType( "org.eclipse.mylyn.repositories.http" );

    private final String key;

    private AuthenticationType( String key )
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
