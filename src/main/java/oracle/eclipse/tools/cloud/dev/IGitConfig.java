/*
 * Sapphire model element for committing and pushing local projects to a remote Git repository. It
 * holds the remote URL, user, local repository path, branch and commit message. Service classes in
 * OracleDeveloperCloudConfigServices supply the values of the URL, local path and branch, so the
 * user need not enter them. The branch is read-only, and the commit message is required.
 */
package oracle.eclipse.tools.cloud.dev;

import oracle.eclipse.tools.cloud.dev.internal.OracleDeveloperCloudConfigServices;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

public interface IGitConfig extends Element {

	ElementType TYPE = new ElementType(IGitConfig.class);

	@Label(standard = "&Remote Git URL")
	@Service(impl = OracleDeveloperCloudConfigServices.RemoteGitRepoUrlDefaultValueService.class)
	ValueProperty PROP_REMOTE_URL = new ValueProperty(TYPE, "RemoteUrl");

	Value<String> getRemoteUrl();
	void setRemoteUrl(String value);

	/**
	 * No label, default or service is attached, so this value stays empty until a caller sets it.
	 */
	ValueProperty PROP_GIT_USER = new ValueProperty(TYPE, "GitUser");

	Value<String> getGitUser();
	void setGitUser(String value);

	@Label(standard = "&Local Git repository path")
	@Documentation(content = "Local GIT repository")
	@Service (impl = OracleDeveloperCloudConfigServices.LocalGitRepoPathDefaultValueService.class)	
	ValueProperty PROP_LOCAL_GIT_REPO_PATH = new ValueProperty(TYPE, "LocalGitRepoPath");

	Value<String> getLocalGitRepoPath();
	void setLocalGitRepoPath(String value);

	@Label(standard = "Git &branch")
	@Documentation(content = "Branch name")
	@ReadOnly
	@Service (impl = OracleDeveloperCloudConfigServices.GitBranchNameValueService.class)	
	ValueProperty PROP_BRANCH_NAME = new ValueProperty(TYPE, "BranchName");

	Value<String> getBranchName();
	void setBranchName(String value);

	@Label(standard = "Git commi&t message")
	@Documentation(content = "Commit Message")
	@LongString
	@Required	
	ValueProperty PROP_COMMIT_MESSAGE = new ValueProperty(TYPE, "CommitMessage");

	Value<String> getCommitMessage();
	void setCommitMessage(String value);
}
