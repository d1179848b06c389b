/* Stand-in for EGit UI's org.eclipse.egit.ui.internal.credentials.EGitCredentialsProvider: answers JGit's credential requests with
   the given user and password. */
package org.eclipse.egit.ui.internal.credentials;

import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

public class EGitCredentialsProvider extends UsernamePasswordCredentialsProvider
{
    public EGitCredentialsProvider( String user, String password )
    {
        super( user, password );
    }
}
