/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.scm.service.ScmServiceClient: GET {baseUrl}/repositories of a project's SCM service. */
package com.tasktop.c2c.server.scm.service;

import java.util.List;

import com.tasktop.c2c.server.common.service.web.ApacheHttpRestClientDelegate;
import com.tasktop.c2c.server.scm.domain.ScmRepository;

import org.codehaus.jackson.type.TypeReference;

public class ScmServiceClient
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

    public List<ScmRepository> getScmRepositories()
    {
        return delegate.getForObject( baseUrl + "/repositories", new TypeReference<List<ScmRepository>>() {} );
    }
}
