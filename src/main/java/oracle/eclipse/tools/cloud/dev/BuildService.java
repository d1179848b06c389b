/*
 * Represents the build part of a cloud project's services and owns its BuildPlans list. Activating
 * it creates a build server and passes it to BuildPlans. Deactivating closes any open build
 * editors for that server, removes the server from the Mylyn builds model, saves the model,
 * refreshes the builds view, and clears the plan list.
 */
package oracle.eclipse.tools.cloud.dev;

import com.tasktop.c2c.server.profile.domain.project.ProjectService;

import java.io.IOException;

import oracle.eclipse.tools.cloud.CloudPlugin;

import org.eclipse.mylyn.builds.core.IBuildServer;
import org.eclipse.mylyn.builds.ui.BuildsUi;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiPlugin;
import org.eclipse.mylyn.internal.builds.ui.editor.BuildEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

public class BuildService extends CloudProjectService {
	
	/**
	 * Built with this service, so BuildPlans can check the activation flag and reach the project
	 * service.
	 */
	BuildPlans buildPlans = new BuildPlans(this);

	public BuildService(CloudProject cp, ProjectService ps) {
		super(cp, ps);
	}

	public BuildPlans buildPlans() {
		return buildPlans;
	}
	
	public void setActivated(boolean val) {
		// The flag is updated first because BuildPlans.read checks buildSvc.isActivated.
		super.setActivated(val);
		
		if (val) {
			IBuildServer server = DevCloudCore.createBuildServer(this);
			buildPlans.setBuildServer(server); 
		} else {
			// A missing server means there is nothing to close or remove; only the plan list is
			// cleared.
			IBuildServer buildServer = DevCloudCore.findBuildServer(this);
			try {
				if (buildServer != null) {
					// first close all editor associated with this server
					IEditorReference[] editorReferences = PlatformUI
							.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().getEditorReferences();
					for (IEditorReference e : editorReferences) {
						IEditorPart part = e.getEditor(false);
						if (part != null) {
							Object in = part.getEditorInput();
							if (in instanceof BuildEditorInput) {
								BuildEditorInput buildIn = (BuildEditorInput) in;
								// Servers are compared by identity, so only editors showing plans
								// of this exact server instance are closed.
								if (buildServer == buildIn.getPlan().getServer()) {
									PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getActivePage()
											.closeEditor(part, false);

								}
							}
						}
					}
					BuildsUi.getModel().getServers().remove(buildServer);
					// Saves the model so that the server's removal persists.
					BuildsUiInternal.save(); // save to persist
					BuildsUiPlugin.getDefault().refreshBuilds();
					// With the server reset to null, a later read would look up or create a server
					// again.
					buildPlans.setBuildServer(null);
				}
			} catch (IOException ioe) {
				CloudPlugin.log(ioe);
			}
			// Runs on every deactivation, even when no server was found or saving threw an
			// IOException.
			buildPlans().clear();
		}

	}

}
