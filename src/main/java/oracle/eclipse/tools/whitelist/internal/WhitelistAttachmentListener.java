/*
 * Keeps WhitelistBuilder in step with a faceted project's targets. On each PROJECT_MODIFIED event
 * for an accessible project, it installs the builder when the project has a cloud target and
 * uninstalls it otherwise. Other event types and inaccessible projects are ignored, and a
 * CoreException from either call is logged rather than rethrown.
 */
package oracle.eclipse.tools.whitelist.internal;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.whitelist.WhitelistBuilder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;

public final class WhitelistAttachmentListener implements
        IFacetedProjectListener {
    public void handleEvent(IFacetedProjectEvent event) {
        try {
            if (event.getType() == IFacetedProjectEvent.Type.PROJECT_MODIFIED) {
                IFacetedProject fproj = event.getProject();
                IProject proj = fproj.getProject();

                if (proj.isAccessible()) {
                    if (OracleCloudTools.hasCloudTarget(event.getProject())) {
                        WhitelistBuilder.install(proj);
                    } else {
                        WhitelistBuilder.uninstall(proj);
                    }
                }
            }
        } catch (CoreException e) {
            CloudPlugin.log(e);
        }
    }
}
