/* Stand-in for Mylyn's org.eclipse.mylyn.commons.net.AuthenticationCredentials: a user name and password. */
package org.eclipse.mylyn.commons.net;

public class AuthenticationCredentials
{
    private final String userName;
    private final String password;

    /**
     * Null values pass here; Mylyn's class throws IllegalArgumentException for them.
     */
    public AuthenticationCredentials( String userName, String password )
    {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }
}
