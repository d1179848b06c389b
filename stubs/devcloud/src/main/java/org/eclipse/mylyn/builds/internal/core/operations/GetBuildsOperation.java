/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.internal.core.operations.GetBuildsOperation: fetches a plan's builds from its server in a job. */
package org.eclipse.mylyn.builds.internal.core.operations;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.builds.core.IBuild;
import org.eclipse.mylyn.builds.core.spi.GetBuildsRequest;
import org.eclipse.mylyn.builds.internal.core.BuildServer;
import org.eclipse.mylyn.commons.core.operations.OperationUtil;

public class GetBuildsOperation extends AbstractOperation
{
    private final GetBuildsRequest request;
    private volatile List<IBuild> builds;

    public GetBuildsOperation( IOperationService service, GetBuildsRequest request )
    {
        super( service );
        this.request = request;
    }

    public List<IBuild> getBuilds()
    {
        return builds;
    }

    @Override
    protected List<BuildJob> init()
    {
        BuildJob job = new BuildJob( "Retrieving builds" )
        {
            @Override
            protected IStatus doExecute( IProgressMonitor monitor )
            {
                try
                {
                    BuildServer server = (BuildServer) request.getPlan().getServer();
                    builds = server.getBehaviour().getBuilds( request, OperationUtil.convert( monitor, "Retrieving builds", -1 ) );
                    return Status.OK_STATUS;
                }
                catch( CoreException e )
                {
                    return e.getStatus();
                }
            }
        };
        return Collections.singletonList( job );
    }
}
