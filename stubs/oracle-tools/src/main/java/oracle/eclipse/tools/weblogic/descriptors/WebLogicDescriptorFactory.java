/*
 * Stand-in for WebLogicDescriptorFactory of the sibling plug-in oracle.eclipse.tools.weblogic: opens
 * the WEB-INF/weblogic.xml of a web project's component as a Sapphire model (the file is created on
 * save when it does not exist yet).
 */
package oracle.eclipse.tools.weblogic.descriptors;

import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;
import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.workspace.WorkspaceFileResourceStore;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

@SuppressWarnings("restriction")
public final class WebLogicDescriptorFactory {

    public static final String WEB_DESCRIPTOR_PATH = "WEB-INF/weblogic.xml";

    private WebLogicDescriptorFactory() {
    }

    /** The weblogic.xml of a web project, or null when the project is not a web project. */
    public static IWebLogicWebModuleDescriptor getWebDescriptor(final IProject project) {
        if (project == null || !WtpProjectUtil.isDynamicWebProject(project)) {
            return null;
        }
        final IVirtualComponent component = ComponentCore.createComponent(project);
        final IFile file = component instanceof VirtualComponent
            ? ((VirtualComponent) component).findFile(new Path(WEB_DESCRIPTOR_PATH))
            : project.getFile("WebContent/" + WEB_DESCRIPTOR_PATH);
        try {
            return IWebLogicWebModuleDescriptor.TYPE.instantiate(new RootXmlResource(new XmlResourceStore(new WorkspaceFileResourceStore(file))));
        } catch (final ResourceStoreException e) {
            WlsCorePlugin.logException(e);
            return null;
        }
    }
}
