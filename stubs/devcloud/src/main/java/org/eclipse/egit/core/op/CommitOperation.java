/* Stand-in for EGit's org.eclipse.egit.core.op.CommitOperation: adds the given changed and untracked files to the index and commits
   them with JGit (amending when asked). */
package org.eclipse.egit.core.op;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.team.core.TeamException;

public class CommitOperation
{
    private final Repository repo;
    private final Collection<String> files = new ArrayList<String>();
    private final String author;
    private final String committer;
    private final String message;
    private boolean amending;

    public CommitOperation( Repository repository, Collection<String> filesToCommit, Collection<String> notTracked,
            String author, String committer, String message ) throws CoreException
    {
        this.repo = repository;
        this.files.addAll( filesToCommit );
        for( String f : notTracked )
        {
            if( !files.contains( f ) )
            {
                files.add( f );
            }
        }
        this.author = author;
        this.committer = committer;
        this.message = message;
    }

    public void setAmending( boolean amending )
    {
        this.amending = amending;
    }

    /** "Name <mail>" as a JGit person. */
    private static PersonIdent person( String text )
    {
        int lt = text.indexOf( '<' );
        int gt = text.lastIndexOf( '>' );
        if( lt < 0 || gt < lt )
        {
            return new PersonIdent( text.trim(), "" );
        }
        return new PersonIdent( text.substring( 0, lt ).trim(), text.substring( lt + 1, gt ).trim() );
    }

    public void execute( IProgressMonitor monitor ) throws CoreException
    {
        try( Git git = new Git( repo ) )
        {
            for( String f : files )
            {
                if( new File( repo.getWorkTree(), f ).exists() )
                {
                    git.add().addFilepattern( f ).call();
                }
                else
                {
                    git.rm().setCached( true ).addFilepattern( f ).call();
                }
            }
            // This stub commits the whole index, unlike EGit, which passes each chosen file with
            // setOnly so that other staged changes stay out of the commit.
            git.commit().setAuthor( person( author ) ).setCommitter( person( committer ) ).setMessage( message )
                    .setAmend( amending ).call();
        }
        catch( GitAPIException e )
        {
            throw new TeamException( new Status( IStatus.ERROR, "org.eclipse.egit.core", e.getMessage(), e ) );
        }
    }
}
