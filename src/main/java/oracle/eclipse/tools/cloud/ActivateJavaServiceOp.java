/*
 * Sapphire model element for an executable operation that takes a service descriptor and records
 * the server it produces. Both values are transient properties, held in memory rather than written
 * to the model's resource. It also inherits the properties of Debuggable and
 * JavaServiceConnection. The work itself happens in execute.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.ActivateJavaServiceOpMethods;
import oracle.eclipse.tools.cloud.common.CloudService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ExecutableElement;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.wst.server.core.IServer;

public abstract interface ActivateJavaServiceOp
  extends Debuggable, JavaServiceConnection, ExecutableElement
{
  public static final ElementType TYPE = new ElementType(ActivateJavaServiceOp.class);
  
  @Type(base=CloudService.class)
  public static final TransientProperty PROP_SERVICE = new TransientProperty(TYPE, "Service");
  
  public abstract Transient<CloudService> getService();
  
  public abstract void setService(CloudService service);
  
  @Type(base=IServer.class)
  public static final TransientProperty PROP_SERVER_CREATED = new TransientProperty(TYPE, "ServerCreated");
  
  public abstract Transient<IServer> getServerCreated();
  
  public abstract void setServerCreated(IServer server);
  
  /**
   * The annotation routes this call to ActivateJavaServiceOpMethods, which receives this element
   * and so can read Service and set ServerCreated.
   */
  @DelegateImplementation(ActivateJavaServiceOpMethods.class)
  public abstract Status execute(ProgressMonitor monitor);
}
