/*
 * Supplies computed default values for the properties of a push-projects-to-cloud operation and
 * its Git configuration. The Maven, Hudson and remote Git URL services derive their values from
 * the selected connection's profile and the chosen cloud project, and recompute when the
 * connection name or cloud project id changes. The local repository path follows the remote URL,
 * and the branch name follows the local repository path, so a change to the remote URL ripples
 * through both. Each service falls back to an empty string, or to "master" for the branch, when it
 * cannot derive a value.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.cloud.dev.CloudProject;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;
import oracle.eclipse.tools.cloud.dev.DevServiceDesc;
import oracle.eclipse.tools.cloud.dev.IGitConfig;
import oracle.eclipse.tools.cloud.dev.IPushProjectsToCloudOp;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jgit.api.errors.DetachedHeadException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.internal.JGitText;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyContentEvent;

public class OracleDeveloperCloudConfigServices
{

    public static final class MavenUrlDefaultValueService extends DefaultValueService
    {

        @Override
        protected void initDefaultValueService()
        {
            // One listener is shared by both watched properties, so a change to either the
            // connection or the project id re-runs compute().
            Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent(final PropertyContentEvent event)
                {
                    refresh();
                }
            };

            IPushProjectsToCloudOp op = context(IPushProjectsToCloudOp.class);
            op.getConnectionName().attach(listener);
            op.getCloudProjectId().attach(listener);
        }

        @Override
        protected String compute()
        {
            IPushProjectsToCloudOp op = context(IPushProjectsToCloudOp.class);

            // The connection name selects the profile whose dev cloud base URL is required below.
            ICloudProfile config = DevCloudCore.findConnection(op.getConnectionName().content()).profile();

            String name = ""; //$NON-NLS-1$
            // Without a profile or base URL no URL can be built, so the default is the empty
            // string.
            if (config == null || config.getDevCloudBaseUrl().content() == null)
            {
                return name;
            }

            String cloudProjName = op.getCloudProjectId().content();
            // A null project id also yields the empty string, because name keeps its initial
            // value.
            if (cloudProjName != null)
            {
                // The id is lowercased for both branches, so "Demo" yields a path segment "demo".
                cloudProjName = cloudProjName.toLowerCase();
                // see if connection profile didn't update the cloudproject list
                CloudProject cp = op.getCloudProject().content();
                if (cp != null)
                {
                    // we have a candidate, lets use it
                    DevServiceDesc devService = cp.getDevServiceDesc();
                    name = DevCloudCore.getMavenUrl(devService, cloudProjName);
                }
                else
                {
                    // fallback do the best guess
                    String dcsUrl = DevCloudCore.getDevServiceUrl(config, cloudProjName);
                    // Built by hand when no CloudProject has been resolved: with a dev service URL
                    // D and id "Demo" this gives D + "s/demo/maven/".
                    name = dcsUrl + "s/" + cloudProjName + "/maven/"; //$NON-NLS-1$//$NON-NLS-2$
                }
            }

            return name;
        }
    }

    public static final class HudsonUrlDefaultValueService extends DefaultValueService
    {

        @Override
        protected void initDefaultValueService()
        {
            Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent(final PropertyContentEvent event)
                {
                    refresh();
                }
            };

            IPushProjectsToCloudOp op = context(IPushProjectsToCloudOp.class);
            op.getConnectionName().attach(listener);
            op.getCloudProjectId().attach(listener);
        }

        @Override
        protected String compute()
        {
            IPushProjectsToCloudOp op = context(IPushProjectsToCloudOp.class);

            // Unlike the Maven service, this service does not first check the profile or base URL
            // before choosing a branch.
            CloudProject cp = op.getCloudProject().content();
            String name = null;
            if (cp != null)
            {
                DevServiceDesc devService = cp.getDevServiceDesc();
                String cloudProjId = op.getCloudProjectId().content();
                // A resolved project with no id leaves name null, which the return turns into an
                // empty string.
                if (cloudProjId != null)
                {
                    name = DevCloudCore.getHudsonUrl(devService, cloudProjId);
                }
            }
            else
            {
                // The id is used here without lowercasing, so the guessed path keeps its original
                // case: D + "s/Demo/hudson/".
                String cloudProjName = op.getCloudProjectId().content();
                if (cloudProjName != null)
                {
                    ICloudProfile config = DevCloudCore.findConnection(op.getConnectionName().content()).profile();
                    String dcsUrl = DevCloudCore.getDevServiceUrl(config, cloudProjName);
                    name = dcsUrl + "s/" + cloudProjName + "/hudson/"; //$NON-NLS-1$//$NON-NLS-2$
                }
            }

            return name != null ? name : ""; //$NON-NLS-1$
        }
    }

    public static final class LocalGitRepoPathDefaultValueService extends DefaultValueService
    {

        @Override
        protected void initDefaultValueService()
        {
            IGitConfig gitConfig = context(IGitConfig.class);
            // Both the remote URL and the Git user are watched, so a change to either re-runs
            // compute().
            Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent(final PropertyContentEvent event)
                {
                    refresh();
                }
            };
            gitConfig.getRemoteUrl().attach(listener);
            gitConfig.getGitUser().attach(listener);
        }

        @Override
        protected String compute()
        {
            IGitConfig gitConfig = context(IGitConfig.class);
            String remoteUrl = gitConfig.getRemoteUrl().content();
            String gitUser = gitConfig.getGitUser().content();
            // Both the remote URL and the Git user are needed to form the local path; if either is
            // missing the default is empty.
            if (remoteUrl != null && gitUser != null)
            {
                Property parent = gitConfig.parent();
                // The Git config is assumed to be held in a property of the push operation, so its
                // parent element is cast to that type to reach the cloud project.
                IPushProjectsToCloudOp pushOp = (IPushProjectsToCloudOp) parent.element();
                if (pushOp.getCloudProject().content() == null)
                {
                    return ""; //$NON-NLS-1$
                }
                ICloudProfile profile = pushOp.getCloudProject().content().getProfile();
                String gitDir = DevCloudCore.getLocalGitPath(profile, remoteUrl, gitUser);
                // The path from DevCloudCore is resolved against the workspace root's file-system
                // location and returned as an absolute path.
                File workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
                File gitRoot = new File(workspaceRoot, gitDir);
                gitDir = gitRoot.getAbsolutePath();

                return gitDir;
            }
            return ""; //$NON-NLS-1$
        }
    }

    public static final class GitBranchNameValueService extends DefaultValueService
    {

        @Override
        protected void initDefaultValueService()
        {
            IGitConfig gitConfig = context(IGitConfig.class);
            gitConfig.getLocalGitRepoPath().attach(new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent(final PropertyContentEvent event)
                {
                    refresh();
                }
            });
        }

        @Override
        protected String compute()
        {
            // The default stays "master" when there is no path, no .git folder, or reading the
            // branch fails.
            String name = "master"; //$NON-NLS-1$
            IGitConfig gitConfig = context(IGitConfig.class);
            String gitPath = gitConfig.getLocalGitRepoPath().content();
            if (gitPath != null)
            {
                try
                {
                    // Only a folder holding a .git subfolder is opened as a repository.
                    File git = new File(gitPath, Constants.DOT_GIT);
                    if (git.exists())
                    {
                        Repository repo = new FileRepository(git);
                        try
                        {
                            name = getBranchName(repo);
                        }
                        finally
                        {
                            repo.close();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure, including the JGitInternalException thrown by getBranchName, is
                    // printed and the default is kept.
                    e.printStackTrace();
                }
            }

            return name;

        }
    }

    /**
     * Reads HEAD's full ref name and strips the "refs/heads/" prefix, so "refs/heads/dev" becomes
     * "dev". No HEAD raises NoHeadException and a detached HEAD raises DetachedHeadException.
     * Both, and any other failure, are caught below and rethrown wrapped in a
     * JGitInternalException, so callers see only that type.
     */
    public static String getBranchName(Repository repo)
    {
        try
        {
            String fullBranch = repo.getFullBranch();
            if (fullBranch == null)
            {
                throw new NoHeadException(JGitText.get().pullOnRepoWithoutHEADCurrentlyNotSupported);
            }
            if (!fullBranch.startsWith(Constants.R_HEADS))
            {
                throw new DetachedHeadException();
            }
            String branchName = fullBranch.substring(Constants.R_HEADS.length());
            return branchName;
        }
        catch (Exception e)
        {
            throw new JGitInternalException(JGitText.get().exceptionCaughtDuringExecutionOfPullCommand, e);
        }
    }

    public static final class RemoteGitRepoUrlDefaultValueService extends DefaultValueService
    {

        @Override
        protected void initDefaultValueService()
        {
            Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent(final PropertyContentEvent event)
                {
                    refresh();
                }
            };

            IPushProjectsToCloudOp op = context(IPushProjectsToCloudOp.class);
            op.getConnectionName().attach(listener);
            op.getCloudProjectId().attach(listener);
        }

        @Override
        protected String compute()
        {
            IPushProjectsToCloudOp op = context(IPushProjectsToCloudOp.class);

            // The profile only gates the lookup; the URL itself comes from the cloud project's own
            // list of remote Git URLs.
            ICloudProfile config = DevCloudCore.findConnection(op.getConnectionName().content()).profile();
            String name = config != null ? computeGitUrlString(op.getCloudProject().content())
                    : null;

            if (name == null)
            {
                return ""; //$NON-NLS-1$
            }

            return name;
        }

    }

    /**
     * Picks the remote Git URL for a cloud project. A single URL is returned as is. With several,
     * the first one ending in "/" plus the lowercased project identifier plus ".git" wins; for
     * identifier "MyApp" that is one ending "/myapp.git". A null project, an empty list or no
     * match gives null.
     */
    public static String computeGitUrlString(CloudProject cloudProj)
    {
        if (cloudProj != null)
        {
            List<String> list = cloudProj.getRemoteGitUrls();
            if (list.size() == 1)
            {
                return list.get(0);
            }
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext())
            {
                String s = iterator.next();
                if (s.endsWith("/" + cloudProj.getProject().getIdentifier().toLowerCase() + ".git")) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    return s;
                }
            }
        }
        return null;
    }

}
