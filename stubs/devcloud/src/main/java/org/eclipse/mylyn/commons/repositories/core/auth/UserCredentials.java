/* Stand-in for Mylyn's org.eclipse.mylyn.commons.repositories.core.auth.UserCredentials: user name, password and whether to save them. */
package org.eclipse.mylyn.commons.repositories.core.auth;

public class UserCredentials
{
    private final String userName;
    private final String password;
    private final boolean savePassword;

    public UserCredentials( String userName, String password, boolean savePassword )
    {
        this.userName = userName;
        this.password = password;
        this.savePassword = savePassword;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public boolean getSavePassword()
    {
        return savePassword;
    }
}
