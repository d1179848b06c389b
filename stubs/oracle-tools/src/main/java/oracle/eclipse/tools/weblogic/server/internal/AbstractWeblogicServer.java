/*
 * Stand-in for AbstractWeblogicServer of the sibling plug-in oracle.eclipse.tools.weblogic: the
 * WTP server delegate shared by WebLogic servers; accepts the Java EE module types its server type
 * names and treats every module as a root module without children.
 */
package oracle.eclipse.tools.weblogic.server.internal;

import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.model.ServerDelegate;

public abstract class AbstractWeblogicServer extends ServerDelegate {

    @Override
    public IStatus canModifyModules(final IModule[] add, final IModule[] remove) {
        if (add != null) {
            final IModuleType[] supported = getServer().getServerType().getRuntimeType().getModuleTypes();
            for (final IModule module : add) {
                if (!ServerUtil.isSupportedModule(supported, module.getModuleType())) {
                    return new Status(IStatus.ERROR, WlsCorePlugin.PLUGIN_ID, "Module " + module.getName() + " of type "
                        + module.getModuleType().getId() + " is not supported by " + getServer().getServerType().getName());
                }
            }
        }
        return Status.OK_STATUS;
    }

    @Override
    public IModule[] getChildModules(final IModule[] module) {
        return new IModule[0];
    }

    @Override
    public IModule[] getRootModules(final IModule module) throws CoreException {
        return new IModule[] { module };
    }
}
