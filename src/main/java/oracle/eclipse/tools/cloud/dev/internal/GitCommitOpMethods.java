/*
 * Commits Eclipse projects into a cloned Git repository and pushes them to the remote of a
 * developer cloud connection. execute wraps the work in one workspace operation, and
 * commitAndPushProjects clones the repository, collects each selected project with the projects it
 * references, and moves projects not yet under Git into the local clone. The whole set then goes
 * to commitProject and afterwards to pushProject, which pulls from the tracked remote and then
 * pushes in a background job it waits for. The credentials and the author identity both come from
 * the cloud profile found through the connection name on the operation that owns the Git
 * configuration.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.dev.IGitConfig;
import oracle.eclipse.tools.cloud.dev.IPushProjectsToCloudOp;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.common.util.StringInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.core.op.CommitOperation;
import org.eclipse.egit.core.op.ConnectProviderOperation;
import org.eclipse.egit.core.op.PullOperation;
import org.eclipse.egit.core.op.PushOperation;
import org.eclipse.egit.core.op.PushOperationResult;
import org.eclipse.egit.core.project.RepositoryMapping;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.egit.ui.internal.dialogs.CommitMessageComponentStateManager;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.platform.ProgressMonitorBridge;
import org.eclipse.sapphire.platform.StatusBridge;
import org.eclipse.sapphire.util.MutableReference;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.ide.undo.MoveProjectOperation;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualArchiveComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class GitCommitOpMethods {

	/**
	 * Runs the commit and push synchronously inside IWorkspace.run, with the workspace root as
	 * scheduling rule and AVOID_UPDATE, so resource change events are batched until the moves and
	 * the commit finish. The result leaves the runnable through a MutableReference, and a
	 * CoreException from run itself is converted to a Sapphire status.
	 */
	public static Status execute( final IGitConfig gitCfg, final Set<IProject> projectsToPush, ProgressMonitor monitor ) {

		final MutableReference<Status> status = new MutableReference();
		final IWorkspaceRunnable wr = new IWorkspaceRunnable() {

			@Override
			public void run( IProgressMonitor monitor2 ) throws CoreException {
				 status.set(GitCommitOpMethods.commitAndPushProjects( gitCfg, projectsToPush, monitor2 ));
			}
		};
		
		final IWorkspace ws = ResourcesPlugin.getWorkspace();
		try {	
			 ws.run(wr,ws.getRoot(), IWorkspace.AVOID_UPDATE, ProgressMonitorBridge.create(monitor) );		 
		}
		catch( CoreException ce ) {
			return StatusBridge.create(ce.getStatus());
		}
		return status.get();
	}
	
	 /**
	  * Clones the Git repository, moves the projects and their dependent projects into it,
	  * then commits and pushes them.
	  * 
	  * @param gitCfg - the Git configuration
	  * @param projectsToPush - set of projects to commit to the cloned Git repo located in the intermediate loc
	  */
	
	 private static Status commitAndPushProjects( IGitConfig gitCfg, Set<IProject> projectsToPush, IProgressMonitor monitor ) {
		 
		 // The total is 100 units; each visited project and the pull each add one unit, so the bar
		 // need not be full when done is called.
		 monitor.beginTask( "Commit projects to Git repository:", 100 );
		 
		 try {
			 final IPushProjectsToCloudOp op = (IPushProjectsToCloudOp) gitCfg.parent().element();
	        
	         // The clone runs before any project is moved, since the moves target the local
	         // repository path and connect projects to its .git folder.
	         GitCommitUtil.cloneGitRepo( op, monitor );
		    		    	
		    // Roots and their referenced projects accumulate across all iterations; the set drops
		    // duplicates, so a project shared by two roots is committed once.
		    Set<IProject> list = new HashSet<IProject>();
			for( IProject rootProject : projectsToPush ) {
			    list.add(rootProject);
			    addDependentProjects(rootProject, list);
			    for( IProject project : list ) {
			    	monitor.subTask( "commit project " + project.getName() );
			    	final RepositoryMapping mapping = RepositoryMapping.getMapping(project);
			        // Only projects without a Git mapping are moved; projects already in a
			        // repository are committed where they are.
			        if(mapping == null) {
			    	   moveProjectToGitRepo( project, gitCfg, monitor );
				    }
			        monitor.worked(1);
			     }   			    
			}
			commitProject( list, gitCfg, monitor);
			pushProject(list, gitCfg, monitor);	
		}
	    catch( CoreException ce) {
	    	return StatusBridge.create( ce.getStatus() );
	    }
		catch( Exception e ) {
			CloudPlugin.logError("Error commit project source to Git repository.", e);
			return StatusBridge.create(CloudPlugin.createErrorStatus("Error commit project source to Git repository. See Error Log view for more details.", e));
		}
		finally {
			monitor.done();
		}
		return Status.createOkStatus();
	}
	 
	 
	/**
	 * Walks component references depth first, adding each referenced workspace project to list.
	 * The contains check stops the recursion on cycles and on projects already reached from
	 * another root, and archive references are skipped.
	 */
	private static void addDependentProjects(final IProject rootProj, final Set<IProject> list) {
		// When no component can be created for the project, there are no references to follow.
		if(ComponentCore.createComponent(rootProj) == null) {
			return;
		}
		final IVirtualComponent comp = ComponentCore.createComponent(rootProj);
		final IVirtualReference[] refs = comp.getReferences();
		for(IVirtualReference ref : refs) {
			final IVirtualComponent vcomp = ref.getReferencedComponent();
			if (vcomp instanceof VirtualArchiveComponent) {
				continue;
			}
			final IProject proj = vcomp.getProject();
			if(list.contains(proj)) {
				continue;
			}
			list.add(proj);
			addDependentProjects(proj, list);
		}
	}

	/**
	 * Moves the project into a folder named after it directly under the local repository path, so
	 * project web and path R give R/web. It then connects the project to R/.git and closes and
	 * reopens it.
	 */
	private static void moveProjectToGitRepo( final IProject project, IGitConfig gitCfg,
			                           IProgressMonitor monitor ) throws CoreException {
		
		IPushProjectsToCloudOp op = (IPushProjectsToCloudOp) gitCfg.parent().element();
		final String localGitPath = op.getGitConfig().getLocalGitRepoPath().content();

		try {
			final String label = "Moving project";
			final File newProjLocation = new File(localGitPath,project.getName());
			// An existing folder aborts the move; the RuntimeException is caught below and
			// rethrown as a CoreException with a warning status asking for a rename.
			if( newProjLocation.exists() ) {
				throw new RuntimeException( "Project already exists in Git repository." );
			}
			final MoveProjectOperation moveProjOp = new MoveProjectOperation(project, newProjLocation.toURI(), label);
			moveProjOp.execute( monitor, null );
						
			final File gitProjLocation = new File( localGitPath, Constants.DOT_GIT );
			
			final ConnectProviderOperation connectOp = new ConnectProviderOperation( project, gitProjLocation);		
			
			connectOp.execute(monitor);	
			project.close(monitor);
			project.open(monitor);
			
		}
		catch( Exception ex ) {
			String msg = "Error moving projects to Git repository. One of the selected projects might already exist in Git. Please rename your projects and try again.";
			IStatus status = CloudPlugin.createWarningStatus(msg, ex);
			throw new CoreException(status);
		}
	}

    /**
     * Chooses the remote for the current branch: the remote named in branch.<name>.remote if one
     * exists, otherwise origin, otherwise null. A detached HEAD, where getBranch returns a commit
     * id, looks only for origin. An unreadable HEAD or malformed remote URIs also end in null
     * through the catch blocks.
     */
    public static RemoteConfig getConfiguredRemote(Repository repository) {
	String branch;
	try {
	    branch = repository.getBranch();
	} catch (IOException e) {
	    CloudPlugin.log(e);
	    return null;
	}
	if (branch == null)
	    return null;

	String remoteName;
	if (ObjectId.isId(branch)) {
	    // detached HEAD
	    remoteName = Constants.DEFAULT_REMOTE_NAME; // assume default
	} else {
	    remoteName =
		    repository.getConfig().getString(
			    ConfigConstants.CONFIG_BRANCH_SECTION, branch,
			    ConfigConstants.CONFIG_KEY_REMOTE);
	}

	List<RemoteConfig> allRemotes;
	try {
	    allRemotes = RemoteConfig.getAllRemoteConfigs(repository.getConfig());
	} catch (URISyntaxException e) {
	    allRemotes = new ArrayList<RemoteConfig>();
	}
	RemoteConfig defaultConfig = null;
	RemoteConfig configuredConfig = null;
	for (RemoteConfig config : allRemotes) {
	    if (config.getName().equals(Constants.DEFAULT_REMOTE_NAME))
		defaultConfig = config;
	    if (remoteName != null && config.getName().equals(remoteName))
		configuredConfig = config;
	}
	RemoteConfig configToUse = configuredConfig != null ? configuredConfig
		: defaultConfig;
	return configToUse;
    }
	
	/**
	 * Only the repository of the first project in the set is pulled and pushed.
	 */
	private static void pushProject( Set<IProject> projects, IGitConfig gitCfg, IProgressMonitor monitor ) throws CoreException {
		final Repository repo = GitCommitUtil.getRepositoriesFor(projects.iterator().next());
		
		String branchName = OracleDeveloperCloudConfigServices.getBranchName(repo);
		Config repoConfig = repo.getConfig();
		// This reads branch.<branch>.remote; when it is null the pull is skipped and the push
		// below runs directly.
		String remote = repoConfig.getString( ConfigConstants.CONFIG_BRANCH_SECTION, branchName, ConfigConstants.CONFIG_REMOTE_SECTION );
		
		ICloudProfile profile = getDeveloperCloudServiceTarget( gitCfg );	  
			if( remote != null ) {
				// A value of "." means the branch tracks a branch of the same local repository, so
				// there is no remote to pull from and the method stops with an error.
				if( ".".equals(remote)) {
					String msg = "Failed to push project to remote Git repository.\n";
					msg += "The selected branch is not configured to track any remote branch.\n";
					msg += "Please use the Git repository view to configure the tracking branch";
					IStatus status = CloudPlugin.createErrorStatus(msg,  null);					
					throw new CoreException( status );
					
				}
        		monitor.subTask( ", pull Git branch from remote repository" );
        		Set<Repository> repos = new HashSet<Repository>();
        		repos.add(repo);
        		final PullOperation pullOp = new PullOperation( repos, 30 );
				pullOp.execute(monitor);
				monitor.worked(1);
				final Map<Repository, Object> results = pullOp.getResults();
				final Object result = results.get( repo );
				// Results come back per repository, either as an IStatus or as a PullResult. A
				// non-OK status or an unsuccessful merge stops the method before any push and
				// leaves the conflict for the user.
				if ( result instanceof IStatus ) {
					IStatus sts = (IStatus) result;
					if (!sts.isOK()) {
						throw new CoreException( sts );
					}
				} 
				else if (result instanceof PullResult ) {
					PullResult ps = (PullResult) result;
					if (ps.getMergeResult() != null) {
						MergeResult.MergeStatus sts = ps.getMergeResult().getMergeStatus();
						if ( sts != null && !sts.isSuccessful()) {
							String msg = "Merge conflict is detected while pulling remote Git repo. \nPlease manually resolve the conflict before running the wizard.";
							throw new CoreException( CloudPlugin.createErrorStatus( msg, null ) );
						}
					}
				}
		   }
		
		    // The push target comes from getConfiguredRemote; if that finds no remote, the method
		    // throws even after a successful pull.
		    RemoteConfig config = getConfiguredRemote( repo );

			if( config != null ) {		    				
				monitor.subTask( "push changes to remote Git repository" );

				// This is not a dry run, and the timeout is 30 seconds. Credentials are the
				// profile user and password, and the same user value serves as the commit author
				// email.
				final PushOperation op = new PushOperation( repo, config.getName(), false, 30 );
				op.setCredentialsProvider(new UsernamePasswordCredentialsProvider(profile.getUser().content(), 
						profile.getPassword().content()));	
				startGitPush( op );
			} 
			else {
				throw new CoreException( CloudPlugin.createErrorStatus( "Remote GIT repository not configured properly", null ) );
			}    		
    }   
	
	/**
	 * Runs the push as a user-visible Job and blocks in join until it ends, so the caller learns
	 * the outcome synchronously. Failures come back through the one-element status array and are
	 * rethrown here as a CoreException.
	 */
	private static void startGitPush( final PushOperation op ) throws CoreException {

		final IStatus[] status = new IStatus[1];
		status[0] = null;

		final Job job = new Job( "Pushing GIT changes" ) {
			
			protected IStatus run( IProgressMonitor monitor ) {
				try {
					op.run( monitor );
					final PushOperationResult result = op.getOperationResult();
					final StringBuffer messages = new StringBuffer();
					// Collects the error message of every target URI, one per line, for the
					// failure text.
					for( URIish uri : result.getURIs() ) {
						String errorMessage = result.getErrorMessage( uri );
						if( errorMessage != null && errorMessage.length() > 0 ) {
							if( messages.length() > 0 ) {
								messages.append( System.getProperty( "line.separator" ) );
							}
							messages.append( errorMessage );
						}
					}
					// Only a push that reached no URI at all counts as failed; the job still
					// returns OK, and the failure reaches the caller through status[0].
					if( !result.isSuccessfulConnectionForAnyURI() ) {
						String msg = "Error push changes to remote Git repository: " + messages.toString();
						IStatus sts = CloudPlugin.createErrorStatus( msg, null );
						status[0] = sts;
						CloudPlugin.log( IStatus.ERROR, msg );
					}
				}
				catch( InvocationTargetException e ) {
					status[0] = CloudPlugin.createErrorStatus( "Error pushing to remote Git", e );
					return status[0];
				}

				return org.eclipse.core.runtime.Status.OK_STATUS;
			}

			// Membership in EGit's push job family lets code that queries or joins that family
			// include this job.
			public boolean belongsTo( Object family ) {
				if( JobFamilies.PUSH.equals( family ) ) {
					return true;
				}
				return super.belongsTo( family );
			}
		};

		job.setUser( true );
		job.schedule();

		try {
			job.join();
		}
		catch( InterruptedException e ) {
			throw new CoreException( CloudPlugin.createErrorStatus("GIT Push is interrupted", e) );
		}
		if( status[0] != null ) {
			throw new CoreException( status[0] );
		}
	}
	
	
	/**
	 * Commits the changed and untracked files of the given projects and returns the repository of
	 * the first project. A missing cloud profile throws before anything else, and an empty set
	 * returns null. When prepareCommit finds no changes, the commit amends the previous one.
	 */
	private static Repository commitProject( Set<IProject> projects, IGitConfig gitCfg, IProgressMonitor monitor ) throws CoreException {
		ICloudProfile config = getDeveloperCloudServiceTarget(gitCfg);

		if (config == null) {
			throw new RuntimeException("Error detecting Cloud project name for " + Arrays.toString(projects.toArray()));
		}
		if(projects.size() == 0) {
			return null;
		}

		final Repository repo = GitCommitUtil.getRepositoriesFor(projects.iterator().next());
		if( repo != null ) {
			monitor.subTask("Commit changes to local Git repository");

			// Create the .gitignore if not exists
			for( IProject p : projects ) {
				final IFile gitIgnore = p.getFile(".gitignore");
				if( !gitIgnore.exists() ) {
					final StringBuffer text = new StringBuffer();
					text.append( "build/\n" );
					text.append( "target/\n" );
					text.append( ".metadata\n" );
					gitIgnore.create( new StringInputStream( text.toString() ), true, new NullProgressMonitor() );
				}
			}
			
			// An empty resource array is passed here; filter then narrows the change lists to
			// files under the given projects.
			final GitCommitUtil commitUtil = new GitCommitUtil(repo, new IResource[]{}, true);
			final boolean hasChanges = commitUtil.prepareCommit(monitor);


				final Set<String> cf = commitUtil.getChanges();
				final Collection<String> nt = commitUtil.getNotTracked();
				// some sanity check. The repoInfos might contain project resources other
				// than the following projects sets. Filter out any wrong files.
				filter(cf,projects);
				filter(nt,projects);


				try {
					final String email = config.getUser().content();
					// The author name is the profile user up to the first @, so a user with @ at
					// index 4 gives its first four characters. A user without @, or one starting
					// with it, is used whole, and author and committer are the same name<user>
					// string.
					final String name = email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : email;
					final String author = name + "<" + email + ">";
					final String committer = author;
					final String message = gitCfg.getCommitMessage().content();
					final CommitOperation op = new CommitOperation(repo, cf, nt, author, committer, message);
					op.setAmending( !hasChanges );
					op.execute(monitor);

					// After a successful commit, the saved commit dialog state is discarded and
					// the mapping's fireRepositoryChanged is called by reflection. If that method
					// is missing or the call fails, the exception is swallowed and logged only in
					// debug mode.
					CommitMessageComponentStateManager.deleteState(repo);
					RepositoryMapping mapping = RepositoryMapping.findRepositoryMapping(repo);
					if (mapping != null) { 
						try {	
							@SuppressWarnings("unused")
                        final Method m = RepositoryMapping.class.getMethod("fireRepositoryChanged");
							if( m != null ) {
								m.invoke(mapping);
							}
						}
						catch( Exception e ) {
							if( OracleCloudTools.isDebugMode() ) {
								CloudPlugin.log(e);
							}
						}
					}	
					return repo;
				}
				catch( TeamException te ) {
					Throwable ex = te.getStatus().getException();

					// IGNORe no change error.
					if (ex != null && "No changes".equals(ex.getMessage())) {
						return repo;
					}
					throw new CoreException( CloudPlugin.createErrorStatus("Error commit project to Git repository:\n" + te.getMessage(), te) );
				}
				catch( Exception ge ) {
					CloudPlugin.log(ge);
					throw new CoreException( CloudPlugin.createErrorStatus("Error commit project to Git repository:\n" + ge.getMessage(), ge) );
				}
		}
		else {
			throw new CoreException( CloudPlugin.createErrorStatus( "Error commit project to Git repository", null ) );
		}
	}

	/**
	 * Removes in place each repository-relative path that does not start with some project's path
	 * plus a slash. The project path is its repository-relative path when the project is mapped,
	 * otherwise its location folder name. With path app, app/src/A.java is kept, while lib/B.java
	 * and a bare app entry are removed.
	 */
	private static void filter( final Collection<String> set, final Set<IProject> projects ) {
		for( Iterator<String> it = set.iterator(); it.hasNext(); ) {
			final String resName = it.next();
			boolean found = false;
			for( IProject proj : projects ) {
				final RepositoryMapping mapping = RepositoryMapping.getMapping(proj);
				final String path = mapping != null ? mapping.getRepoRelativePath(proj) : proj.getLocation().toFile().getName();
				if( resName.startsWith(path + "/" )) {
					found = true;
					break;
				}
			}
			if( ! found ) {
				it.remove();
			}
		}
	}
	
	
	/**
	 * Looks up the cloud connection by the name stored on the owning push operation and returns
	 * its profile.
	 */
	private static ICloudProfile getDeveloperCloudServiceTarget( IGitConfig gitCfg ) {
		  IPushProjectsToCloudOp op = (IPushProjectsToCloudOp) gitCfg.parent().element();
		  
		  return DevCloudCore.findConnection(op.getConnectionName().content()).profile();
	  }
	
}
