/*
 * Wraps EGit and JGit to check a Git repository for pending changes, to clone a cloud-hosted
 * remote into the workspace, and to take a local repository down again. An instance is built for
 * one Repository. prepareCommit clears its path sets, diffs HEAD, index and working tree, and
 * exposes the result through getChanges and getNotTracked. The static clone path returns early
 * when a .git folder already exists, finds the remote head, and, when there is none, pushes an
 * initial commit from a scratch folder before cloning in a background job. deactivateGitRepo uses
 * prepareCommit to warn about uncommitted work before it schedules deletion of the projects and
 * repository files.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.dev.CloudRepositoryNode;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.dev.IGitConfig;
import oracle.eclipse.tools.cloud.dev.IPushProjectsToCloudOp;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.common.util.fileio.FileUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.core.EclipseGitProgressTransformer;
import org.eclipse.egit.core.IteratorService;
import org.eclipse.egit.core.RepositoryUtil;
import org.eclipse.egit.core.op.CloneOperation;
import org.eclipse.egit.core.op.ListRemoteOperation;
import org.eclipse.egit.core.project.RepositoryMapping;
import org.eclipse.egit.core.securestorage.UserPasswordCredentials;
import org.eclipse.egit.ui.internal.commit.CommitHelper;
import org.eclipse.egit.ui.Activator;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.egit.ui.internal.credentials.EGitCredentialsProvider;
import org.eclipse.egit.ui.internal.repository.tree.RepositoryNode;
import org.eclipse.egit.ui.internal.repository.tree.RepositoryTreeNodeType;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.FileUtils;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings({"deprecation", "restriction"})
public class GitCommitUtil {

	// Result of the last diff; null after resetState until buildIndexHeadDiffList runs.
	private IndexDiff indexDiff;

	// Paths missing or modified in the working tree compared with the index, meaning unstaged
	// changes.
	private Set<String> notIndexed;
	// Paths added, changed or removed in the index compared with HEAD, meaning staged changes.
	private Set<String> indexChanges;
	// Paths in the working tree that neither the index nor HEAD knows.
	private Set<String> notTracked;
	private Repository repo;
	private IResource[] selectedResources;

	// Returns the repository EGit has mapped to the project, or null when the project has no Git
	// mapping.
	public static Repository getRepositoriesFor(final IProject project) {
		RepositoryMapping repositoryMapping = RepositoryMapping.getMapping(project);
		if(repositoryMapping != null){
			return repositoryMapping.getRepository();
		} else {
			return null;
		}
	}
	
	// The array is copied shallowly, so later writes to the caller's array do not reach this
	// instance; a null array fails at its length.
	public GitCommitUtil(Repository repo, IResource[] selectedResources, boolean preselectAll) {
		super();
		this.repo = repo;
		this.selectedResources = new IResource[selectedResources.length];
		System.arraycopy(selectedResources, 0, this.selectedResources, 0, selectedResources.length);
	}

	// Returns true only when the diff finishes, CommitHelper allows a commit, and at least one
	// path changed. A cancelled diff or an I/O error prints the trace and returns false. The
	// monitor may be null, as deactivateGitRepo passes.
	public boolean prepareCommit(IProgressMonitor monitor){
		resetState();

		// The projects only set the size of the progress estimate; the diff itself covers the
		// whole repository.
		IProject[] projects = getProjectsOfRepositories();
	
		try {
			buildIndexHeadDiffList(projects, monitor);
		} catch (OperationCanceledException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		
		CommitHelper commitHelper = new CommitHelper(repo);
		if(commitHelper.canCommit() == false) {
			return false;
		}
		// files is the union of all categories, including untracked paths, so untracked files
		// alone are enough to return true.
		if(files.isEmpty()) {
			return false;
		}
		return true;
	}
	// Ordered union of every path found in any category: staged first, then unstaged, then
	// untracked, each path once at its first position.
	private Set<String> files;
	
	// Returns the live set, not a copy; it is null until prepareCommit has run once.
	public Set<String> getChanges(){
		return files;
	}
	
	public Set<String> getNotTracked(){
		return notTracked;
	}
	
	// Matching uses reference identity with repo, so only projects whose mapping returns this very
	// Repository instance are counted.
	private IProject[] getProjectsOfRepositories() {
		Set<IProject> ret = new HashSet<IProject>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
	
		for (IProject project : projects) {
			RepositoryMapping mapping = RepositoryMapping.getMapping(project);
			if(mapping != null){
				if(mapping.getRepository() == repo){
					ret.add(project);
				}
			}
		}
		return ret.toArray(new IProject[ret.size()]);
	}

	// Runs at the start of every prepareCommit so results never pile up across calls;
	// LinkedHashSet keeps insertion order and drops duplicates.
	private void resetState() {
		files = new LinkedHashSet<String>();
		notIndexed = new LinkedHashSet<String>();
		indexChanges = new LinkedHashSet<String>();
		notTracked = new LinkedHashSet<String>();
		indexDiff = null;
		
	}

	private void buildIndexHeadDiffList(final IProject[] selectedProjects, final IProgressMonitor monitor)
			throws IOException, OperationCanceledException {
		EclipseGitProgressTransformer jgitMonitor = null;
		if (monitor != null) {
			// Reserves 1000 units for the whole calculation.
			monitor.beginTask("calculatingChanges",1000); //$NON-NLS-1$
			jgitMonitor = new EclipseGitProgressTransformer(monitor);
		}

		// The number of resources visited becomes the work total handed to the diff for progress
		// reporting; visit returns true, so each project is walked down to its leaves.
		CountingVisitor counter = new CountingVisitor();

		for (IProject p : selectedProjects) {
			try {
				p.accept(counter);
			} catch (CoreException e) {
				// A project whose walk fails is skipped, which only lowers the progress estimate.
				continue;
			}
		}

		// IndexDiff compares HEAD, the index and a working-tree iterator chosen by EGit's
		// IteratorService.
		indexDiff = new IndexDiff(repo, Constants.HEAD,
				IteratorService.createInitialIterator(repo));
		// jgitMonitor is null when no monitor was given, and the diff then runs without progress.
		indexDiff
				.diff(jgitMonitor, counter.count, 0, NLS.bind("Repository: {0}", repo.getDirectory().getPath()));

		// A file that was staged and then edited again shows up in both changed and modified, so
		// it lands in indexChanges and notIndexed but appears once in files.
		includeList(indexDiff.getAdded(), indexChanges);
		includeList(indexDiff.getChanged(), indexChanges);
		includeList(indexDiff.getRemoved(), indexChanges);

		includeList(indexDiff.getMissing(), notIndexed);
		includeList(indexDiff.getModified(), notIndexed);

		includeList(indexDiff.getUntracked(), notTracked);
		// Cancellation is checked only after the whole diff has finished.
		if (monitor != null) {
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			monitor.done();
		}
	}

	// Counts every resource it is shown and never stops descent, giving a rough size of the
	// projects.
	static class CountingVisitor implements IResourceVisitor {
		int count;

		@Override
		public boolean visit(IResource resource) throws CoreException {
			count++;
			return true;
		}

	}

	// Adds each path to the shared union and to the given category; order of calls fixes the order
	// in files.
	private void includeList(Set<String> added, Set<String> category) {
		for (String filename : added) {
			if (!files.contains(filename))
				files.add(filename);
			category.add(filename);
		}
	}

	// Resolves the connection's profile, the remote URL and the user into a local path under the
	// workspace root, then hands off to the overload below.
	public static void cloneGitRepo(IPushProjectsToCloudOp pushToCloudOp, IProgressMonitor monitor) throws CoreException {
		// name of Cloud project to be checked out
		String cloudProjectName =
				pushToCloudOp.getCloudProjectId().content();
		
		// Get connection to Cloud
		String connection = pushToCloudOp.getConnectionName().content();
		ICloudProfile devCloudTarget = DevCloudCore.findConnection(connection).profile();
		
		// Git config
		IGitConfig gitConfig = pushToCloudOp.getGitConfig();
		String remoteUrl = gitConfig.getRemoteUrl().content();
		
		String user = devCloudTarget.getUser().content();
		File workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		String gitDir = DevCloudCore.getLocalGitPath(devCloudTarget, remoteUrl, user);
		File file = new File(workspaceRoot, gitDir);
		String localGitPath = file.getAbsolutePath();

		// clone git repo
		cloneGitRepo(devCloudTarget, localGitPath, cloudProjectName, gitConfig.getRemoteUrl().content(), monitor);
	}

	// Does nothing when localGitPath already holds a .git repository. When the remote has no head,
	// it creates one by pushing an initial commit and then looks the head up again. An
	// InvocationTargetException is reported with its target's message; any other exception,
	// including a CoreException from the clone job, is rewrapped with a generic message and its
	// cause.
	public static void cloneGitRepo(ICloudProfile config, String localGitPath, String cloudProjectName, String remoteUrl, IProgressMonitor monitor) throws CoreException {
		File workdir = new File(localGitPath);
		File gitFolder = new File(localGitPath, ".git");
		boolean isGitRepo =  RepositoryCache.FileKey.isGitRepository(gitFolder, FS.DETECTED);
		if(isGitRepo){
			return;
		}

		try {
			// get the head branch
			Ref idHEAD = getHeadReference(config, remoteUrl, monitor);
			
			List<Ref> refs = new ArrayList<Ref>();
			if(idHEAD != null){
				refs.add(idHEAD);
				cloneRemoteRepo(refs, idHEAD, config, workdir, remoteUrl, monitor);
			} else {
				// initialize empty git repo
				initEmptyGitRepo(config, cloudProjectName, remoteUrl);
				// retry
				idHEAD = getHeadReference(config, remoteUrl, monitor);
				refs.add(idHEAD);
				cloneRemoteRepo(refs, idHEAD, config, workdir, remoteUrl, monitor);
			}
		} catch(InvocationTargetException ie){
			String msg = new StringBuilder()
				.append("Error accessing remote GIT repository: ")
				.append(ie.getTargetException().getMessage())
				.toString();
			throw new CoreException(CloudPlugin.createErrorStatus(msg, null));
		} catch (Exception e) {
			String msg = "Error accessing remote GIT repository";
			throw new CoreException(CloudPlugin.createErrorStatus(msg, e));
		}
	}
	
	// The scratch folder "c2c" in the plugin state area is wiped and recreated; the throwaway
	// FileRepository only hosts ListRemoteOperation and is closed in finally. Among refs/heads
	// entries pointing at the same commit as HEAD, refs/heads/master wins, otherwise the first
	// match in listing order. Example: HEAD, dev and master all at one commit gives master; only
	// dev matching gives dev. With no match the HEAD ref itself is returned, which is null for an
	// empty remote.
	public static Ref getHeadReference(ICloudProfile devConfig, String url, IProgressMonitor monitor)
			throws CoreException, URISyntaxException, IOException,
			InvocationTargetException, InterruptedException {
		
		// List branches in remote GIT repository
		File stateLoc = CloudPlugin.getDefault().getStateLocation().toFile();
		File c2cDir = new File(stateLoc, "c2c");
		if(c2cDir.exists()){
			FileUtil.delete(c2cDir);
		}
		FileUtil.mkdirsWithStatus(c2cDir).required();
		
		ICloudProfile config = devConfig;
		URIish uri = new URIish(url);
		UserPasswordCredentials credentials = new UserPasswordCredentials(config.getUser().content(), config.getPassword().content());
		Repository repo = new FileRepository(c2cDir);
		ListRemoteOperation listRemoteOp;
		try {
			// Timeout comes from EGit's UI preference "remote_connection_timeout".
			int timeout = Activator.getDefault().getPreferenceStore().getInt("remote_connection_timeout");
			listRemoteOp = new ListRemoteOperation(repo, uri, timeout);
			listRemoteOp.setCredentialsProvider(new EGitCredentialsProvider(credentials.getUser(), credentials.getPassword()));
			listRemoteOp.run(monitor);
		} finally {
			repo.close();
		}
		Ref idHEAD = listRemoteOp.getRemoteRef("HEAD");
		Ref head = null;
		boolean headIsMaster = false;
		for (Ref r : listRemoteOp.getRemoteRefs()) {
			String n = r.getName();
			if (n.startsWith("refs/heads/")) {
				// Once headIsMaster becomes true the condition fails for every later ref, so
				// master cannot be replaced.
				if (idHEAD != null && !headIsMaster && r.getObjectId().equals(idHEAD.getObjectId())){
					headIsMaster = "refs/heads/master".equals(r.getName());
					if (head == null || headIsMaster) {
						head = r;
					}
				}
			}
		}
		if(head != null){
			return head;
		}
		return idHEAD;
	}

	// Credentials go into EGit's secure store under the URI with the user set, before any branch
	// check. An empty branch list returns right after storing them, so allSelected is always false
	// when the CloneOperation is built. The monitor must be non-null.
	public static void cloneRemoteRepo(List<Ref> selectedBranches, Ref initialBranch, ICloudProfile devConfig, File workdir,
			String url, IProgressMonitor monitor) throws CoreException,
			URISyntaxException, IOException, InvocationTargetException,
			InterruptedException {
		
		ICloudProfile config = devConfig;
		URIish uri = new URIish(url).setUser(config.getUser().content());

		UserPasswordCredentials credentials = new UserPasswordCredentials(
			config.getUser().content(), 
			config.getPassword().content()
		);
		storeCredentials(uri, credentials);

		boolean allSelected = selectedBranches.size() == 0;
		if (selectedBranches.size() == 0) {
			return;
		}

		// where is master?
		String refToCheckout = selectedBranches.get(0).getName();
		if (initialBranch == null) {
			for (Ref ref : selectedBranches) {
				if (ref.getName().endsWith("/master")) {
					refToCheckout = ref.getName();
					break;
				}
			}
		} else {
			refToCheckout = initialBranch.getName();
		}
		
		monitor.worked(10);
		monitor.subTask("Start clone operation");

		String remoteName = "origin";
		boolean isCloneSubmodules = false;
		int timeout = Activator.getDefault().getPreferenceStore().getInt("remote_connection_timeout");
		CloneOperation cloneOp = new CloneOperation(uri, allSelected, selectedBranches, workdir, refToCheckout, remoteName, timeout);
		cloneOp.setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials.getUser(), credentials.getPassword()));
		cloneOp.setCloneSubmodules(isCloneSubmodules);
		
		// join blocks the caller until the clone job ends; an error or cancel status, both not OK,
		// is thrown as a CoreException.
		Job job = runAsJob(cloneOp);
		job.join();
		IStatus result = job.getResult();
		if (result != null && !result.isOK()) {
			throw new CoreException(result);
		}

		// configure repository so EGit is aware
		RepositoryUtil util = Activator.getDefault().getRepositoryUtil();
		util.addConfiguredRepository(new File(workdir, ".git"));
	}

	// Runs the clone as a user-visible job. Interruption maps to a cancel status and an
	// InvocationTargetException to an error status carrying its cause. Membership in EGit's CLONE
	// family lets code that waits on or cancels clone jobs find this one.
	private static Job runAsJob(final CloneOperation op) {
		Job job = new Job("Cloning Git repository") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					op.run(monitor);
					return Status.OK_STATUS;
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				} catch (InvocationTargetException e) {
					Throwable thr = e.getCause();
					return new Status(IStatus.ERROR, Activator.getPluginId(), 0, thr.getMessage(), thr);
				}
			}

			public boolean belongsTo(Object family) {
				if (JobFamilies.CLONE.equals(family))
					return true;
				return super.belongsTo(family);
			}
		};
		job.setUser(true);
		job.schedule();
		return job;
	}
	
	
	// Storage failures are reported through EGit's error handler rather than thrown, so the clone
	// still goes ahead.
	private static void storeCredentials(URIish uri, UserPasswordCredentials credentials) {
		try {
			org.eclipse.egit.core.Activator.getDefault().getSecureStore().putCredentials(uri, credentials);
		} catch (StorageException e) {
			Activator.handleError("Failed while storing credentials.", e, true);
		} catch (IOException e) {
			Activator.handleError("Failed while storing credentials.", e, true);
		}
	}

	// Shares the "c2c" scratch folder with getHeadReference; each call wipes whatever the other
	// left there. It creates a local repository, commits a README.md, points remote "origin" at
	// url, and pushes with the profile's credentials. The committer name and email are both the
	// user name.
	public static void initEmptyGitRepo(ICloudProfile devConfig,
			String cloudProjName, String url) throws URISyntaxException,
		IOException, GitAPIException {
	
		File stateLoc = CloudPlugin.getDefault().getStateLocation().toFile();
		File c2cDir = new File(stateLoc, "c2c");
		if(c2cDir.exists()){
			FileUtil.delete(c2cDir);
		}
		FileUtil.mkdirsWithStatus(c2cDir).required();
		
		ICloudProfile config = devConfig;
		UserPasswordCredentials credentials = new UserPasswordCredentials(config.getUser().content(), config.getPassword().content());
		InitCommand init = Git.init();
		init.setDirectory(c2cDir);
		Git git = init.call();
		try {
		File readme = new File(c2cDir, "README.md");
		if (!readme.exists()) {
			FileUtil.writeTextFile(readme, "Generated by OEPE.");
		}
		AddCommand add = git.add();
		add.addFilepattern(readme.getName());
		add.call();

		CommitCommand commit = git.commit();
		commit.setMessage("initial commit")
				.setCommitter(config.getUser().content(), config.getUser().content());
		commit.call();
		StoredConfig sconfig = git.getRepository().getConfig();
		sconfig.setString("remote", "origin", "url", url);
		sconfig.save();

		PushCommand push = git.push();
		push.setRemote("origin").setCredentialsProvider(new EGitCredentialsProvider(credentials.getUser(), credentials.getPassword()));
		Iterable<PushResult> results = push.call();
		// Push messages are gathered only for the debug-mode log entry.
		StringBuffer sb = new StringBuffer();
		for (PushResult ps : results) {
			sb.append(ps.getMessages());
		}
		if(OracleCloudTools.isDevCloudDebugMode()){
			CloudPlugin.logInfo(new StringBuilder("Empty Git repository initialized: ").append(sb.toString()).toString());
		}
		} finally {
			git.close();
		}
	}
	
	// Deletes every project inside one workspace operation that holds the root rule and uses
	// AVOID_UPDATE, so change notifications are batched. The delete flag controls removal of
	// content. A failure stops the loop at that project and is logged, not thrown.
	public static void deleteProjects(final boolean delete, final List<IProject> projectsToDelete, IProgressMonitor monitor){
		IWorkspaceRunnable wsr = new IWorkspaceRunnable() {
			public void run(final IProgressMonitor actMonitor)
					throws CoreException {
				for (IProject prj : projectsToDelete) {
					prj.delete(delete, false, actMonitor);
				}
			}
		};
		try {
			ResourcesPlugin.getWorkspace().run(
					wsr,
					ResourcesPlugin.getWorkspace().getRoot(),
					IWorkspace.AVOID_UPDATE, monitor);
		} catch (CoreException e1) {
			Activator.logError(e1.getMessage(), e1);
		}		
	}
	// Taken once, when the class loads; used to unregister repositories from EGit.
	protected static final RepositoryUtil util = Activator.getDefault().getRepositoryUtil();
	
	// Both fields are filled by LocalizableText.init in the static block below; {0} receives the
	// repository's parent folder.
	@Text("Are you sure you want to delete the Git repository and working directory under \"{0}\"?")
	private static LocalizableText deleteGitRepoWarning;
	@Text("There are uncommitted changes in the working directory. Are you sure you want to continue?")
	private static LocalizableText deleteGitRepoWithChangeWarning;
	
	static {
		LocalizableText.init( GitCommitUtil.class );
	}
	
	// Returns false when the user declines either prompt, and true when there is no repository or
	// the removal job has been scheduled. The prompts open SWT dialogs, so this runs on the UI
	// thread.
	public static boolean deactivateGitRepo(RepositoryNode gitLocal, IJobChangeListener listener) {
		final List<RepositoryNode> selectedNodes = new ArrayList<RepositoryNode>();
		selectedNodes.add(gitLocal);

		final boolean deleteWorkingDir;
		final boolean removeProjects;

		Repository repository = gitLocal.getRepository();
		if(repository == null){
			return true;
		}
		// find projects to delete
		final List<IProject> projectsToDelete = findProjectsToDelete(repository);
		// ask user to continue
		String msg = deleteGitRepoWarning.format(repository.getDirectory().getParent());
		if(!promptConfirmationDialog(msg)){
			return false;
		}
		// check for uncommitted changes
		final GitCommitUtil gitUtil = new GitCommitUtil(repository, projectsToDelete.toArray(new IProject[projectsToDelete.size()]), false);
		// A true result means the repository has changes and could commit them, which triggers the
		// second warning.
		if(gitUtil.prepareCommit(null)){
			// ask user to continue
			String msg2 = deleteGitRepoWithChangeWarning.text();
			if(!promptConfirmationDialog(msg2)){
				return false;
			}
		}
		// Both choices are fixed to true and copied into finals so the job's inner class can read
		// them.
		deleteWorkingDir = true;
		removeProjects = true;
		
		final boolean deleteWorkDir = deleteWorkingDir;
		final boolean removeProj = removeProjects;
		Job job = new Job("Remove Git Repository"){
	
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Order: projects are removed from the workspace first, then EGit forgets the
				// repository, and only then are files deleted.
				monitor.setTaskName("Delete Repository");
				if(removeProj){
					deleteProjects(true, projectsToDelete, monitor);
				}
				// deconfigure repository so EGit is unaware
				util.removeDir(repository.getDirectory());

				try {
					deleteRepositoryContent(selectedNodes, deleteWorkDir);
				} catch (IOException e) {
					return Activator.createErrorStatus(e.getMessage(), e);
				}
				return Status.OK_STATUS;
			}
			
			public boolean belongsTo(Object family) {
				if (JobFamilies.REPOSITORY_DELETE.equals(family))
					return true;
				return super.belongsTo(family);
			}
			
		};
		if(listener != null){
			job.addJobChangeListener(listener);
		}
		// delete reference in dev connection
		if(gitLocal instanceof CloudRepositoryNode){
			((CloudRepositoryNode)gitLocal).getGitRepoNode().reset();
		}
		job.schedule();
		return true;
	}
	
	// Only top-level entries tracked in HEAD or the index are deleted, so untracked files survive.
	// Example: a work tree with tracked src and untracked notes.txt loses src, keeps notes.txt,
	// and therefore keeps the work tree folder. The repository and its submodules are closed
	// before the .git folder is deleted.
	private static void deleteRepositoryContent(List<RepositoryNode> selectedNodes, final boolean deleteWorkDir) throws IOException {
		for (RepositoryNode node : selectedNodes) {
			Repository repo = node.getRepository();
			File workTree = deleteWorkDir && !repo.isBare() ? repo
					.getWorkTree() : null;

			// delete only the tracked top-level entries of the working tree
			if (workTree != null) {
				File[] files = workTree.listFiles();
				if (files != null)
					for (File file : files)
						if (isTracked(file, repo)) {
							FileUtils.delete(file, FileUtils.RECURSIVE
									| FileUtils.RETRY);
						}
			}

			repo.close();

			if (!repo.isBare())
				closeSubmoduleRepositories(repo);

			FileUtils.delete(repo.getDirectory(), FileUtils.RECURSIVE
					| FileUtils.RETRY | FileUtils.SKIP_MISSING);

			if (workTree != null) {
				// A submodule's work tree is removed entirely, and its parent repository is told
				// that its index changed.
				if (node.getParent() != null
						&& node.getParent().getType() == RepositoryTreeNodeType.SUBMODULES) {
					FileUtils.delete(workTree, FileUtils.RECURSIVE
							| FileUtils.RETRY | FileUtils.SKIP_MISSING);
					// in case of submodules, notify the parent repository
					node.getParent().getRepository().notifyIndexChanged();
				}
				// The work tree folder itself goes only when nothing is left in it.
				String[] files = workTree.list();
				boolean isWorkingDirEmpty = files != null && files.length == 0;
				if (isWorkingDirEmpty)
					FileUtils.delete(workTree, FileUtils.SKIP_MISSING
							| FileUtils.RETRY);
			}
		}
	}
	
	// For each submodule in the index that has a repository, closes both EGit's cached instance
	// and the walk's own instance, so no open handles remain on its files.
	private static void closeSubmoduleRepositories(Repository repo)
			throws IOException {
		SubmoduleWalk walk = SubmoduleWalk.forIndex(repo);
		try {
			while (walk.next()) {
				Repository subRepo = walk.getRepository();
				if (subRepo != null) {
					org.eclipse.egit.core.RepositoryCache cache = null;
					try {
						cache = org.eclipse.egit.core.Activator.getDefault()
								.getRepositoryCache();
					} finally {
						if (cache != null) {
							cache.lookupRepository(subRepo.getDirectory())
									.close();
						}
						subRepo.close();
					}
				}
			}
		} finally {
			walk.close();
		}
	}
	
	// A file counts as tracked when its work-tree-relative path appears in HEAD's tree or in the
	// index. An empty tree stands in when HEAD does not resolve, as in a repository with no
	// commits. With recursive walking, a folder counts when any file below it is tracked.
	private static boolean isTracked(final File file, final Repository repo)
			throws IOException {
		ObjectId objectId = repo.resolve(Constants.HEAD);
		RevTree tree = null;
		if (objectId != null) {
			RevWalk revWalk = new RevWalk(repo);
			try {
				tree = revWalk.parseTree(objectId);
			} finally {
				revWalk.close();
			}
		}

		TreeWalk treeWalk = new TreeWalk(repo);
		try {
		treeWalk.setRecursive(true);
		if (tree != null) {
			treeWalk.addTree(tree);
		} else {
			treeWalk.addTree(new EmptyTreeIterator());
		}
		treeWalk.addTree(new DirCacheIterator(repo.readDirCache()));

		treeWalk.setFilter(PathFilterGroup.createFromStrings(Collections
				.singleton(Repository.stripWorkDir(repo.getWorkTree(), file))));
		return treeWalk.next();
		} finally {
			treeWalk.close();
		}
	}
	
	// Collects projects whose location lies inside the repository's work tree by path prefix;
	// projects without a location are skipped, and a null or bare repository yields an empty list.
	public static List<IProject> findProjectsToDelete(Repository repository) {
		List<IProject> projectsToDelete = new ArrayList<IProject>();
		if (repository == null || repository.isBare()) {
			return projectsToDelete;
		}
		File workDir = repository.getWorkTree();
		final IPath wdPath = new Path(workDir.getAbsolutePath());
		for (IProject prj : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			IPath location = prj.getLocation();
			if(location != null && wdPath.isPrefixOf(location)){
				projectsToDelete.add(prj);
			}
		}
		return projectsToDelete;
	}
	
	// Returns true when the user presses OK in the confirmation dialog.
	public static boolean promptConfirmationDialog(String message){
		return MessageDialog.openConfirm(
				Display.getDefault().getActiveShell(), 
				"Confirm", 
				message);
	}

}
