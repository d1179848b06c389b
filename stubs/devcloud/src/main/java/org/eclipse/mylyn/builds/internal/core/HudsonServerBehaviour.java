/* Stand-in for Mylyn's Hudson connector (org.eclipse.mylyn.hudson): reads jobs and builds from a Hudson server's JSON API
   ({url}/api/json, {url}/job/{name}/api/json) with the location's HTTP credentials. */
package org.eclipse.mylyn.builds.internal.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.mylyn.builds.core.IBuild;
import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.IBuildServerConfiguration;
import org.eclipse.mylyn.builds.core.spi.BuildServerBehaviour;
import org.eclipse.mylyn.builds.core.spi.GetBuildsRequest;
import org.eclipse.mylyn.commons.core.operations.IOperationMonitor;
import org.eclipse.mylyn.commons.repositories.core.auth.AuthenticationType;
import org.eclipse.mylyn.commons.repositories.core.auth.UserCredentials;

class HudsonServerBehaviour extends BuildServerBehaviour
{
    private final BuildServer server;

    HudsonServerBehaviour( BuildServer server )
    {
        this.server = server;
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public IBuildServerConfiguration refreshConfiguration( IOperationMonitor monitor ) throws CoreException
    {
        Map<String, Object> answer = get( server.getUrl() + "/api/json" );
        List<IBuildPlan> plans = new ArrayList<IBuildPlan>();
        // Each job gives a plan with only its name as id and its url, where Mylyn's Hudson
        // connector also reads more of the job's details.
        for( Map<String, Object> job : (List<Map<String, Object>>) answer.get( "jobs" ) )
        {
            BuildPlan plan = new BuildPlan( (String) job.get( "name" ), (String) job.get( "url" ) );
            plan.setServer( server );
            plans.add( plan );
        }
        return new BuildServerConfiguration( plans );
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public List<IBuild> getBuilds( GetBuildsRequest request, IOperationMonitor monitor ) throws CoreException
    {
        String job;
        try
        {
            job = URIUtil.encodePath( request.getPlan().getId(), "UTF-8" );
        }
        catch( IOException e )
        {
            throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.mylyn.hudson", e.getMessage(), e ) );
        }
        Map<String, Object> answer = get( server.getUrl() + "/job/" + job + "/api/json" );
        List<IBuild> builds = new ArrayList<IBuild>();
        for( Map<String, Object> b : (List<Map<String, Object>>) answer.get( "builds" ) )
        {
            Build build = new Build( ( (Number) b.get( "number" ) ).intValue(), (String) b.get( "url" ) );
            build.setPlan( request.getPlan() );
            build.setServer( server );
            builds.add( build );
        }
        return builds;
    }

    @SuppressWarnings( "unchecked" )
    private Map<String, Object> get( String url ) throws CoreException
    {
        HttpClient client = new HttpClient();
        UserCredentials credentials = server.getLocation().getCredentials( AuthenticationType.HTTP );
        if( credentials != null )
        {
            client.getParams().setAuthenticationPreemptive( true );
            client.getState().setCredentials( AuthScope.ANY,
                    new UsernamePasswordCredentials( credentials.getUserName(), credentials.getPassword() ) );
        }
        GetMethod get = new GetMethod( url );
        try
        {
            int status = client.executeMethod( get );
            String body = get.getResponseBodyAsString();
            if( status != 200 )
            {
                throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.mylyn.hudson",
                        "Hudson answered " + status + " for " + url ) );
            }
            return new ObjectMapper().readValue( body, Map.class );
        }
        catch( IOException e )
        {
            throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.mylyn.hudson", e.getMessage(), e ) );
        }
        finally
        {
            get.releaseConnection();
        }
    }
}
