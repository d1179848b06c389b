/* Stand-in for EGit's org.eclipse.egit.core.op.CloneOperation: clones a remote repository into a working directory with JGit
   and checks out the given branch. */
package org.eclipse.egit.core.op;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

public class CloneOperation
{
    private final URIish uri;
    private final boolean allSelected;
    private final Collection<Ref> selectedBranches;
    private final File workdir;
    private final String refName;
    private final String remoteName;
    private final int timeout;
    private CredentialsProvider credentialsProvider;
    private boolean cloneSubmodules;

    public CloneOperation( URIish uri, boolean allSelected, Collection<Ref> selectedBranches, File workdir, String refName,
            String remoteName, int timeout )
    {
        this.uri = uri;
        this.allSelected = allSelected;
        this.selectedBranches = selectedBranches;
        this.workdir = workdir;
        this.refName = refName;
        this.remoteName = remoteName;
        this.timeout = timeout;
    }

    public void setCredentialsProvider( CredentialsProvider credentialsProvider )
    {
        this.credentialsProvider = credentialsProvider;
    }

    public void setCloneSubmodules( boolean cloneSubmodules )
    {
        this.cloneSubmodules = cloneSubmodules;
    }

    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
    {
        List<String> branches = new ArrayList<String>();
        for( Ref r : selectedBranches )
        {
            branches.add( r.getName() );
        }
        CloneCommand clone = Git.cloneRepository().setURI( withoutAccount( uri ).toString() ).setDirectory( workdir )
                .setRemote( remoteName ).setBranch( refName ).setCloneAllBranches( allSelected ).setTimeout( timeout )
                .setCredentialsProvider( credentialsProvider ).setCloneSubmodules( cloneSubmodules )
                .setProgressMonitor( new EclipseGitProgressTransformer( monitor ) );
        if( !allSelected )
        {
            clone.setBranchesToClone( branches );
        }
        try( Git git = clone.call() )
        {
            // the clone is complete; the caller registers it
        }
        catch( Exception e )
        {
            // The partly written working directory stays on disk in this stub, unlike EGit, which
            // deletes it when the clone fails.
            throw new InvocationTargetException( e, e.getMessage() );
        }
    }

    /** A local (file) remote has no accounts: the user name and password the caller put into its URI are left out. */
    static URIish withoutAccount( URIish uri )
    {
        return "file".equals( uri.getScheme() ) ? uri.setUser( null ).setPass( null ) : uri;
    }
}
