/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.profile.service.ProfileWebServiceClient:
   GET {baseUrl}/projects?organization=..&relationship=.. on the developer cloud service. */
package com.tasktop.c2c.server.profile.service;

import java.util.List;

import com.tasktop.c2c.server.common.service.domain.QueryResult;
import com.tasktop.c2c.server.common.service.web.ApacheHttpRestClientDelegate;
import com.tasktop.c2c.server.profile.domain.project.Project;
import com.tasktop.c2c.server.profile.domain.project.ProjectsQuery;

import org.apache.commons.httpclient.util.URIUtil;
import org.codehaus.jackson.type.TypeReference;

public class ProfileWebServiceClient implements ProfileWebService
{
    private String baseUrl;
    private ApacheHttpRestClientDelegate delegate;

    public void setBaseUrl( String baseUrl )
    {
        this.baseUrl = baseUrl;
    }

    public void setRestClientDelegate( ApacheHttpRestClientDelegate delegate )
    {
        this.delegate = delegate;
    }

    @Override
    public QueryResult<Project> findProjects( ProjectsQuery query )
    {
        try
        {
            String url = baseUrl + "/projects?relationship=" + query.getProjectRelationship().name();
            if( query.getOrganizationIdentifier() != null )
            {
                url += "&organization=" + URIUtil.encodeWithinQuery( query.getOrganizationIdentifier(), "UTF-8" );
            }
            List<Project> projects = delegate.getForObject( url, new TypeReference<List<Project>>() {} );
            return new QueryResult<Project>( projects );
        }
        catch( org.apache.commons.httpclient.URIException e )
        {
            throw new IllegalArgumentException( e );
        }
    }
}
