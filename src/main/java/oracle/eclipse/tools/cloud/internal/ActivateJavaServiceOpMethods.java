/*
 * Carries out the activate-Java-service operation: it finds or registers a JVM for the operation's
 * Java location, creates a server for the selected cloud service, and records that server on the
 * operation before reporting success.
 */
package oracle.eclipse.tools.cloud.internal;

import oracle.eclipse.tools.cloud.ActivateJavaServiceOp;
import oracle.eclipse.tools.cloud.CloudProfileUtils;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.util.JdtUtil;

import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.wst.server.core.IServer;

public final class ActivateJavaServiceOpMethods
{
    public static Status execute( final ActivateJavaServiceOp op, final ProgressMonitor pm )
    {
        final CloudService service = op.getService().content();
        JdtUtil.findOrCreateJvm( op.getJavaLocation().content().toPortableString() );
        final IServer server = CloudProfileUtils.createServer( service );
        // The caller reads the new server back from the operation.
        op.setServerCreated( server );
        return Status.createOkStatus();
    }
}
