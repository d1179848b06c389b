/*
 * Before modules are published to an Oracle Cloud server, makes each module's web context root
 * carry the runtime's "/tenant/service/" prefix. execute reads the server and module list from the
 * task model. For each module, it checks the Java EE deployable's context root for the prefix.
 * When the prefix is absent, updateWeblogicContextRoot prepends it in the WebLogic web descriptor
 * and saves that file.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.util.List;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.weblogic.descriptors.IWebLogicWebModuleDescriptor;
import oracle.eclipse.tools.weblogic.descriptors.WebLogicDescriptorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.PublisherDelegate;

public class PreProcessPublisher extends PublisherDelegate
{
  public IStatus execute(int kind, IProgressMonitor monitor, IAdaptable info) throws CoreException {
    TaskModel taskModel = getTaskModel();
    Server server = (Server) taskModel.getObject(TaskModel.TASK_SERVER);
    IRuntime rt = server.getRuntime();

    OracleCloudRuntime runtime = rt.getAdapter(OracleCloudRuntime.class);

    @SuppressWarnings("unchecked")
    List<IModule[]> modules = (List<IModule[]>) taskModel.getObject(TaskModel.TASK_MODULES);

    for (IModule[] m : modules) {
      // Only the first module in each module path is checked, so child modules are left unchanged.
      IModule rootModule = m[0];

      J2EEFlexProjDeployable deployable = new J2EEFlexProjDeployable(rootModule.getProject());
      final String webContextRoot = deployable.getContextRoot();
      String contextRootPrefix = "/" + runtime.getTenantName() + "/" + runtime.getServiceName() + "/"; //$NON-NLS-1$

      // The prefix may appear anywhere in the root to count as present; for tenant "t1", service
      // "svc" and descriptor root "app", the descriptor gets "/t1/svc/app".
      if (webContextRoot.indexOf(contextRootPrefix) < 0) {
        updateWeblogicContextRoot(rootModule, contextRootPrefix);
      }
    }

    return Status.OK_STATUS;
  }

  /**
   * Projects with no WebLogic descriptor, or no context root in it, are left as they are; a failed
   * save is rethrown as a CoreException, and the descriptor is disposed whether the save succeeds
   * or fails.
   */
  private void updateWeblogicContextRoot(IModule module, String prefix) throws CoreException {
    IWebLogicWebModuleDescriptor descriptor = WebLogicDescriptorFactory.getWebDescriptor(module.getProject());
    if (descriptor != null) {
      String contextRoot = descriptor.getContextRoot().text(false);
      if (contextRoot != null) {
        try {
          descriptor.setContextRoot(prefix + contextRoot);
          descriptor.resource().save();
        } catch (Exception e) {
          throw new CoreException(CloudPlugin.createErrorStatus("Failed to save the context root in weblogic.xml", e));
        } finally {
          descriptor.dispose();
        }
      } else {
        descriptor.dispose();
      }
    }
  }
}
